/*
 * Shows a chosen bank and card number and collects the ID number and phone. Where the bank's
 * parameter flags require them, it also collects the account holder's name and an SMS code, then
 * posts a built BankCard to the handler. loadCard must be called to supply the bank item and card
 * number. It reads the bank's flags to decide which fields are shown and calls refreshButtons
 * before and after the change. The send-code and next buttons are enabled only while
 * isFormComplete holds, and the send-code button also needs the countdown to be finished. The SMS
 * button sends its request through the activity with SmsRequestCallback. The logo comes from a
 * bundled drawable or from a background BitmapLoader.
 */
package com.zenbevio.secure.bankcard2;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.secure.R;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.constant.TransCode;
import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.domain.BankCardCacheManager;
import com.zenbevio.secure.domain.BankCardItem;
import com.zenbevio.secure.domain.PayRequest;
import com.zenbevio.secure.util.BitmapListener;
import com.zenbevio.secure.util.BitmapLoader;
import com.zenbevio.secure.util.BitmapRequest;
import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.util.CountdownTimer;
import com.zenbevio.secure.util.FieldValidator;
import com.zenbevio.secure.util.IdCardValidator;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.widget.InputEditText;
import com.zenbevio.secure.widget.LLAlertDialog;
import com.zenbevio.secure.widget.LLKeyboardInputEditText;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class BankCardPanel extends BasePanel implements View.OnClickListener, BitmapListener {

    /**
     * Package-visible so the helper listeners here can launch activities, show toasts and set the
     * pay result through it.
     */
    final BaseActivity activity;
    private final BankCardCacheManager cacheManager;
    private final ImageView logoView;
    private final TextView bankNameView, bankTypeView;
    private final Button changeButton;
    private final TextView cardNoView;
    private final InputEditText accountNameInput;
    private final View smsLayout;
    /**
     * Package-visible because IdCardWatcher and PhoneWatcher read these fields and move focus
     * between them.
     */
    final LLKeyboardInputEditText idCardInput,phoneInput;
    private final InputEditText smsInput;
    /**
     * Package-visible so SmsCountdownListener can write the remaining seconds into its label.
     */
    final Button smsButton;
    private final Button nextButton;
    private final Handler handler;
    View view;

    /**
     * Bank chosen for this card; null until loadCard supplies one, and while null the form can
     * never be complete.
     */
    private BankCardItem cardItem;
    /**
     * Card number without spaces, set only by loadCard and shown formatted in cardNoView.
     */
    private String cardNo;
    /**
     * Written by the watchers on every edit; buildBankCard and the checks below re-read the fields
     * instead.
     */
    String idCard,phone;// 身份证号码，手机号码
    /**
     * Set from the bank's flags in loadCard; decides whether the name field is shown and required.
     */
    private boolean needsAccountName;
    /**
     * Lets the pay request prefill name and ID only on the first loadCard when those fields stay
     * editable.
     */
    private boolean firstFill = true;
    
    /**
     * When non-null, its account name and ID number prefill the form in loadCard.
     */
    private PayRequest payRequest;
    
    private CountdownTimer countdown;   // 验证码倒计时
    
    /**
     * Set from the bank's flags in loadCard; when true, the next button also waits for a non-empty
     * SMS code and the card carries it.
     */
    private boolean needsSmsCode = false;
    
    /**
     * Fetches remote bank logos in the background; started in the constructor and ended by
     * stopLogoLoader.
     */
    private BitmapLoader logoLoader;
    
    public BankCardPanel(BaseActivity activity, int viewId, Handler handler) {
        super(activity);
        payRequest = activity.getPayRequest(BaseActivity.KEY_PAY_REQUEST);
        view = activity.findViewById(viewId);
        this.activity = activity;
        this.handler = handler;
        this.cacheManager = BankCardCacheManager.get(this.activity);
        
        logoView = (ImageView) view.findViewById(R.id.ll_stand_debit_bank_logo);
        bankNameView = (TextView) view.findViewById(R.id.ll_stand_debit_bank_name);
        bankTypeView = (TextView) view.findViewById(R.id.ll_stand_debit_bank_type);
        changeButton = (Button) view.findViewById(R.id.ll_stand_debit_bank_type_change);
        cardNoView = (TextView) view.findViewById(R.id.ll_stand_debit_bank_no);
        accountNameInput = (InputEditText) view.findViewById(R.id.bankcard_name);
        smsLayout = view.findViewById(R.id.bankcard_sms_layout);
        idCardInput = (LLKeyboardInputEditText) view.findViewById(R.id.ll_stand_debit_bankcard_idcard);
        phoneInput = (LLKeyboardInputEditText) view.findViewById(R.id.ll_stand_debit_bankcard_phone);
        smsInput = (InputEditText) view.findViewById(R.id.bankcard_sms);
        smsButton = (Button) view.findViewById(R.id.bankcard_sms_send);
        nextButton = (Button) view.findViewById(R.id.ll_stand_debit_btn_next);

        // Starts disabled; only refreshButtons enables it once the form is complete.
        nextButton.setEnabled(false);
        changeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);

        TextView txt = (TextView) view.findViewById(R.id.ll_stand_agreement);
        txt.setText(Html.fromHtml("<font color='#999999'>同意</font><font color='#519ff9'>《服务协议》</font>"));
        view.findViewById(R.id.ll_stand_agreement).setOnClickListener(new AgreementClickListener(this));      

        accountNameInput.addTextChangedListener(new PanelTextWatcher(this));
        smsInput.addTextChangedListener(new PanelTextWatcher(this));
        idCardInput.addTextChangedListener(new IdCardWatcher(this, this));
        phoneInput.addTextChangedListener(new PhoneWatcher(this, this));
        initLogoLoader();

        // Created up front so refreshButtons can query isFinished before any code has been
        // requested.
        countdown = CountdownTimer.create(1);
        
    }
    
    /**
     * 显示简单的对话框
     * @param context   当前上下文
     * @param message   对话框内容
     */
    private void showDialog(Context context, final String message) {
        final LLAlertDialog dlg = new LLAlertDialog(context);
        dlg.setTitle("提示");
        dlg.setIcon(0);
        dlg.setMessageIcon(0);
        dlg.setMessage(message);
        // The only button just dismisses the dialog.
        dlg.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogDismissListener(this ,dlg));
        dlg.show();
    }
    
    /**
     * Assembles the card from the current field text. Bank code and name stay unset when no bank
     * is chosen, and name and SMS code are blank unless the bank requires them.
     */
    private BankCard buildBankCard() {
        BankCard bankCard = new BankCard();
        if (cardItem != null) {
            bankCard.setBank_code(cardItem.getCode());
            bankCard.setBank_name(cardItem.getName());
        }
        bankCard.setCard_no(cardNo);
        // With type "0", the SMS request in onClick always sends pay_type "2".
        bankCard.setCard_type("0");
        bankCard.setBind_phone(phoneInput.getText().toString().trim().replaceAll(" ", ""));
        bankCard.setId_card(idCardInput.getText().toString().trim().replaceAll(" ", ""));
        bankCard.setAcctname(needsAccountName ? accountNameInput.getText().toString().trim() : "");
        bankCard.setSms_code(needsSmsCode ? smsInput.getText().toString().trim() : "");
        bankCard.setIs_backup(true);
        bankCard.setSms_code(needsSmsCode ? smsInput.getText().toString().replaceAll(" ", "").trim() : "");
        return bankCard;
    }

    /**
     * Completeness check used only for enabling buttons, and it tests lengths alone. For example,
     * an 18-character ID and an 11-digit phone pass even if invalid. validateInput does the real
     * checks on click.
     */
    private boolean isFormComplete() {
        String idCard = idCardInput.getText().toString().trim().replaceAll(" ","");
        String cardNo = this.cardNo;
        String phone = phoneInput.getText().toString().trim().replaceAll(" ","");
        BankCardItem cardItem = this.cardItem;
        
        String accName = accountNameInput.getText().toString().trim();
        
            return (cardItem != null) &&
                    (idCard.length() == 18) &&
                    (phone.length() == 11) &&
                    (!needsAccountName || !"".equals(accName));   
        
    }

    /**
     * Checks fields in a fixed order and reports only the first failure, so one error shows at a
     * time. Returns true only when every check passes.
     */
    private boolean validateInput() {
        String idCard = idCardInput.getText().toString().trim().replaceAll(" ", "");
        String cardNo = this.cardNo;
        String phone = phoneInput.getText().toString().trim().replaceAll(" ", "");
        BankCardItem cardItem = this.cardItem;
        String accName = accountNameInput.getText().toString().trim();
        boolean isValid = false;

        if (cardItem == null ) {
            showDialog(activity, "请选择支付银行!");
        } else if (!IdCardValidator.getInstance().isValid(idCard)) {
            idCardInput.setError("请输入有效身份证号!");
        } else if (needsAccountName && !FieldValidator.isValidName(accName)) {
        	accountNameInput.setError("请输入有效的持卡人姓名！");
        } else if (!FieldValidator.isValidPhone(phone)) {
        	phoneInput.setError("请输入有效的手机号!");
            // Makes the view with id ll_keyboardview visible again alongside the phone error.
            activity.findViewById(R.id.ll_keyboardview).setVisibility(View.VISIBLE);
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * A bundled drawable for the bank code takes priority. Otherwise the logo is queued on
     * logoLoader and applied later in onLoaded.
     */
    private void updateLogo() {
        if (cardItem == null) {
            logoView.setImageDrawable(null);
        } else {
            String url = cacheManager.getLogoUrlByCode(cardItem.getCode());
            String md5 = cardItem.icon_md5;

            String bankCode = cardItem.getCode();
            int iconId = cacheManager.getLogoByCode(bankCode);
            if (iconId != 0) {
                // Clearing the tag makes any fetch still running for an earlier bank fail the tag
                // match in onLoaded.
                logoView.setTag("");
                logoView.setImageDrawable(null);
                Drawable drawable = activity.getResources().getDrawable(iconId);
                logoView.setBackgroundDrawable(drawable);
            } else {
                // The tag is the bank code plus the icon checksum, the same key onLoaded rebuilds
                // from the request, so only the latest bank's logo is applied.
                logoView.setTag(bankCode + md5);
                logoLoader.enqueue(new BankLogoRequest(this, cardItem, url));
            }
        }
    }

    /**
     * Recomputes both button states from the form; called from loadCard and when the countdown
     * finishes.
     */
    void refreshButtons() {
        boolean isComplete = isFormComplete();
        // When no SMS code is required this is true, so the next button depends on completeness
        // alone.
        boolean needSms = needsSmsCode ? !TextUtils.isEmpty(smsInput.getText().toString())
                                       : true;
        // The label is restored only after the countdown, since onTick writes the remaining
        // seconds into it.
        if (countdown.isFinished()) {
            smsButton.setText("获取");
        }

        // Send-code needs a complete form and no countdown running; a running countdown keeps it
        // disabled even with every field filled.
        if (isComplete && countdown.isFinished()) {
            smsButton.setEnabled(true);
        } else {
            smsButton.setEnabled(false);
        }

        if (isComplete && needSms) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * Clears the ID, phone and name fields and their errors; the SMS field keeps its text.
     */
    @Override
    public void clearInputs() {
        idCardInput.setText("");
        phoneInput.setText("");
        accountNameInput.setText("");
        idCardInput.clearError();
        phoneInput.clearError();
        accountNameInput.clearError();
    }

    /**
     * Must run before the form can complete, since it is the only place cardItem and cardNo are
     * set.
     */
    public void loadCard(BankCardItem item, String cardNo) {
        countdown.setListener(new SmsCountdownListener(this));

        // This refresh still sees the previously loaded card; the refresh at the end uses the new
        // one.
        refreshButtons();

        cardItem = item;
        this.cardNo = cardNo;
        if (cardItem == null) {
            bankNameView.setText("");
        } else {
            // Switching to a different bank wipes the entered details; reloading the same bank
            // keeps them.
            if (!bankNameView.getText().toString().equals(cardItem.bankname)) {
                clearInputs();
            }

            String bankPara = BankCardCacheManager.get(activity).getBankPara(item.bankcode, item.card_type);
            needsAccountName = CommonUtils.readFlag1(bankPara, false);    // 开户姓名
            accountNameInput.setVisibility(needsAccountName ? View.VISIBLE : View.GONE);
            bankNameView.setText(cardItem.bankname);
            needsSmsCode = CommonUtils.readFlag7(bankPara, false);      // 验证码
            smsLayout.setVisibility(needsSmsCode ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.ll_stand_agreement).setVisibility(needsSmsCode ? View.VISIBLE : View.GONE);

            if( payRequest != null ) {
                // With modify flag "1", name and ID are filled from the pay request and made
                // unfocusable on every load. Otherwise they are prefilled only on the first load.
                if( payRequest.getFlag_modify().equals("1") ) {
                    if( needsAccountName) { accountNameInput.setText(payRequest.getAcct_name()); }
                    idCardInput.setText(payRequest.getId_no());
                    accountNameInput.setOnKeyListener(null);
                    accountNameInput.setFocusable(false);
                    idCardInput.setOnKeyListener(null);
                    idCardInput.setFocusable(false);
                } else { 
                    if(firstFill) {
                        firstFill = false;
                        if( needsAccountName) { accountNameInput.setText(payRequest.getAcct_name()); }
                        idCardInput.setText(payRequest.getId_no());
                    }
                }
            }
        }
        cardNoView.setText(CommonUtils.formatCardNumber(this.cardNo));
        updateLogo();
        refreshButtons();
    }

    /**
     * Runs when logoLoader finishes a fetch. The bitmap is applied only if the view's tag still
     * matches this request, so a late logo for a previously shown bank is dropped. The cast holds
     * because this panel enqueues only BankLogoRequest objects.
     */
    @Override
    public void onLoaded(BitmapRequest request) {
        if (request.bitmap != null) {
            String checksum = request.getChecksum();
            String bankCode = ((BankLogoRequest) request).getBankCode();
            String tag = bankCode + checksum;
            if (tag.equals(logoView.getTag())) {
                logoView.setImageBitmap(request.bitmap);
            }
        }
    }

    /**
     * A failed fetch leaves the logo view as it was.
     */
    @Override
    public void onFailed(BitmapRequest request) {
    }
    
    /**
     * Logos are cached as files under a banklogo folder in the app cache directory, passed with a
     * trailing slash. start begins the loader.
     */
    protected void initLogoLoader() {
        logoLoader = new BitmapLoader(activity);
        logoLoader.setListener(this);
        String logoDirPath = new File(activity.getCacheDir(), "banklogo").getAbsolutePath();
        logoLoader.setDirectory(logoDirPath+"/");
        logoLoader.start();
    }
    
    /**
     * Ends the loader; does nothing when it was never created.
     */
    public void stopLogoLoader() {
        if ( logoLoader != null ) {
            logoLoader.quit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == changeButton) {
            // Posts the current bank and card number to the handler as message code 2.
            handler.obtainMessage(2, new BankCardSelection(cardItem, cardNo)).sendToTarget();
        } else if (v == nextButton) {
            if (validateInput()) {
            	// Refuses a card that is already bound, where a match means the same last four
            	// digits and the same bank code. For example, a card ending 1234 at a bank matches
            	// a bound card ending 1234 with that bank code.
            	List<BankCard> bankcards = activity.getBankCards();
            	
            	for(int i = 0; i < bankcards.size(); i++) {
                    BankCard bankcard = bankcards.get(i);
                    
                    String card_no = cardNo;
                    String bank_code = cardItem.bankcode;
                    
                    String curCard_no_lastfour = CommonUtils.lastFour(card_no);
                    String bankcard_no_lastfour = CommonUtils.lastFour(bankcard.getCard_no());
                    if (curCard_no_lastfour.equals(bankcard_no_lastfour)
        					&& bankcard.getBank_code().equals(bank_code)) {
                    	
                    	Toast.makeText(activity, "该卡已被绑定", Toast.LENGTH_LONG).show();
                    	
                    	return;
        			}
        		}
                
                // Reached only when no bound card matches; the handler receives the built BankCard
                // as message code 4.
                handler.obtainMessage(4, buildBankCard()).sendToTarget();
            }
        } else if (v == smsButton) {
            if (validateInput()) {
                // The countdown starts before the request is sent, so the button stays locked even
                // if the request then fails.
                countdown.start();

                BankCard card = buildBankCard();

                JSONObject json = new JSONObject();
                // oid_userno and user_login come from the activity's init data, while cust_name,
                // idtype, pay_chnl and flag_kyc are fixed values.
                JsonUtil.put(json, "oid_userno", JsonUtil.getString(activity.getInitData(), "oid_userno"));
                // Card type "0" maps to pay_type "2"; any other type would map to "3".
                JsonUtil.put(json, "pay_type", "0".equals(card.getCard_type()) ? "2" : "3");
                JsonUtil.put(json, "cardno", card.getCard_no());
                JsonUtil.put(json, "bankcode", card.getBank_code());
                JsonUtil.put(json, "cust_name", "");
                JsonUtil.put(json, "cardtype", card.getCard_type());
                JsonUtil.put(json, "acctname", card.getAcctname());
                JsonUtil.put(json, "bind_mob", card.getBind_phone());
                JsonUtil.put(json, "validate", card.getCredit_valid());
                JsonUtil.put(json, "cvv2", card.getCredit_cv2_code());
                JsonUtil.put(json, "idtype", "0");
                JsonUtil.put(json, "idno", card.getId_card());
                JsonUtil.put(json, "user_login", JsonUtil.getString(activity.getInitData(), "user_login"));
                JsonUtil.put(json, "pay_chnl", "10");
                JsonUtil.put(json, "flag_kyc", "1");

                JsonUtil.put(json, "transcode", TransCode.TRANS_BANKCARD_PAY.code);
                
                // The reply goes to SmsRequestCallback, not to this panel's own onSuccess and
                // onFailure.
                activity.sendRequest(json, "正在下发短信", new SmsRequestCallback(this));
            }
        }
    }
    
}
