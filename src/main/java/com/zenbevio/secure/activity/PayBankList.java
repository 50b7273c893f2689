/*
 * Pays with one of the user's bound bank cards. onCreate builds a collapsed detail of the selected
 * card and an expandable card list backed by BankCardAdapter. It selects the first card and opens
 * PatternLock when a gesture hash exists for the user. Selecting a card may prompt for setting a
 * pay password or a gesture, limited by a 24-hour interval kept in shared preferences. Server
 * replies for unbind and pay reach onSuccess and onFailure, and each is routed by transcode and
 * ret_code. Child screens report back through request codes in onActivityResult. Every exit path
 * that decides the payment calls setPayResult before finish.
 */
package com.zenbevio.secure.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.secure.R;
import com.zenbevio.secure.bankcard.BankCardAdapter;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.constant.TransCode;
import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.domain.PayResult;
import com.zenbevio.secure.network.ResponseHandler;
import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.util.CountdownTimer;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.util.Md5Signer;
import com.zenbevio.secure.util.ResultCode;
import com.zenbevio.secure.widget.LLAlertDialog;
import com.zenbevio.secure.widget.ProductInfoLayout;

import org.json.JSONObject;

/**
 * 已绑定银行卡支付：选卡、过期卡更新有效期、解绑、支付密码、手势密码提示
 */
public class PayBankList extends BaseActivity {

    /** 提示设置支付密码、手势密码后“暂不设置”的间隔 **/
    private static final long PROMPT_INTERVAL = 24 * 60 * 60 * 1000L;

    /**
     * Index of selectedCard in getBankCards(), set by processEvent.
     */
    int selectedPosition;
    /**
     * Position of the card being unbound. It must be set before processUnBindCard reads it.
     */
    int unbindPosition;
    BankCard selectedCard;
    /**
     * The list adapter, also asked whether a card is suspended. It is released in onDestroy.
     */
    BankCardAdapter cardStatusHelper;
    Dialog payPasswordDialog;
    Dialog smsCodeDialog;
    Dialog gestureDialog;
    /**
     * Gate for request code 5: only when this is true does a passed verification continue to
     * SetPayPwd. Codes 6 and 20 clear it.
     */
    boolean settingPayPassword;
    /**
     * Both fields come from the most recent non-"4" createPayPasswordDialog call and stay null
     * until then.
     */
    Button payButton;
    EditText payPasswordInput;
    final Md5Signer passwordCipher = new Md5Signer();
    /**
     * collapsedView shows the selected card, while expandedView (the ListView) and
     * expandedExtraView (the add-card button) form the expanded state. showSelectedCard switches
     * back to the collapsed state.
     */
    View collapsedView;
    View expandedView;
    View expandedExtraView;
    /**
     * Built when the pay reply succeeds and held until PaySuccess returns on request code 17.
     */
    private PayResult payResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_stand_pay_banklist);
        new ProductInfoLayout(this, R.id.ll_stand_layout_product_info, getInitData());
        ((TextView) findViewById(R.id.ll_stand_title_txt)).setText(R.string.ll_stand_select_pay_bank_title);
        findViewById(R.id.ll_stand_back_btn).setOnClickListener(new CancelPayClick(this));
        findViewById(R.id.ll_stand_intro_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_stand_intro_btn).setOnClickListener(new IntroClickListener(this));

        collapsedView = findViewById(R.id.ll_stand_card_detail);
        expandedView = findViewById(R.id.ll_stand_cardlist);
        expandedExtraView = findViewById(R.id.ll_stand_bcb_add_btn);
        collapsedView.setOnClickListener(new ToggleViewClickListener(this));
        expandedExtraView.setOnClickListener(new ActionClickListener(this));
        findViewById(R.id.ll_stand_detail_pay_btn).setOnClickListener(new PayPasswordClickListener(this));

        ListView list = (ListView) expandedView;
        cardStatusHelper = new BankCardAdapter(this, getBankCards());
        list.setAdapter(cardStatusHelper);
        list.setOnItemClickListener(new BankCardItemClickListener(this));
        list.setOnItemLongClickListener(new BankCardLongClickListener(this));

        // An empty card list leaves nothing selected and shows no prompts.
        if (!getBankCards().isEmpty()) {
            BankCard first = getBankCards().get(0);
            // A first card whose flag_vdate is "2", or that the adapter reports as suspended, is
            // shown without any prompt. Any other first card goes through processEvent. mod_passwd
            // must then hold an integer string, because Integer.parseInt throws
            // NumberFormatException otherwise.
            if (!"2".equals(first.getFlag_vdate()) && !cardStatusHelper.isSuspended(first)) {
                processEvent(Integer.parseInt(JsonUtil.getString(getPayData(), "mod_passwd")), first);
            } else {
                selectedCard = first;
                showSelectedCard();
            }
        }
        // When the user already has a gesture hash, PatternLock opens in check mode on request
        // code 8.
        if (getSharedPrefs().contains(PatternLock.gestureKey(this))) {
            startActivityForResult(new Intent(this, PatternLock.class), 8);
        }
    }

    @Override
    protected void onDestroy() {
        cardStatusHelper.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The system back key opens the same confirmation as the title back button instead of
        // finishing right away.
        new CancelPayClick(this).onClick(null);
    }

    /**
     * 显示选中的卡，收起卡列表
     */
    private void showSelectedCard() {
        // With no card selected the views keep their current state.
        if (selectedCard == null) {
            return;
        }
        ((TextView) findViewById(R.id.ll_stand_detail_bank_name)).setText(selectedCard.getBank_name());
        ((TextView) findViewById(R.id.ll_stand_detail_card_type)).setText(
                "0".equals(selectedCard.getCard_type()) ? "借记卡" : "信用卡");
        ((TextView) findViewById(R.id.ll_stand_detail_card_no_interception)).setText(
                "**** **** **** " + CommonUtils.lastFour(selectedCard.getCard_no()));
        // The background uses the credit drawable only for type "1", and the debit drawable for
        // any other value.
        findViewById(R.id.ll_stand_detail_bank_card_bg).setBackgroundResource("1".equals(selectedCard.getCard_type())
                ? R.drawable.ll_stand_detail_creditcard_bg : R.drawable.ll_stand_detail_debitcard_bg);
        collapsedView.setVisibility(View.VISIBLE);
        expandedView.setVisibility(View.GONE);
        expandedExtraView.setVisibility(View.GONE);
    }

    JSONObject getPayData() {
        // Writes through getPayData (mod_passwd, need_paypasswd, need_signcode) go into the object
        // that getInitData returns.
        return getInitData();
    }

    BankCard getCurrentCard() {
        return selectedCard;
    }

    /**
     * 用新卡支付
     */
    void onActionClick() {
        // Opens PayMain marked with source_act "PayBankList". This screen is left open except in
        // the unbind path, which finishes right after.
        Intent intent = new Intent(this, PayMain.class);
        intent.putExtra("source_act", "PayBankList");
        startActivity(intent);
    }

    private boolean promptedLately(String key) {
        // -1 means the key was never stored. The stored value is compared with
        // SystemClock.elapsedRealtime, so it must be on that clock. A value above the current
        // clock (after a reboot) does not count as recent. For example, stored 1,000,000 and now
        // 50,000,000 gives a 49,000,000 ms gap, which is under 86,400,000, so the prompt is
        // skipped.
        long last = getSharedPrefs().getLong(key, -1);
        return last >= 0 && last <= SystemClock.elapsedRealtime()
                && SystemClock.elapsedRealtime() - last < PROMPT_INTERVAL;
    }

    /**
     * 选中一张卡；未设置支付密码（4）时提示设置，未设置手势密码时提示设置手势密码
     */
    void processEvent(int modPasswd, BankCard card) {
        // Selection and display happen for every mode value. Only 4, or 1 without a stored
        // gesture, adds a prompt.
        selectedCard = card;
        selectedPosition = getBankCards().indexOf(card);
        showSelectedCard();
        if (modPasswd == 4) {
            if (!promptedLately("pay_pwd")) {
                // The dialog is kept in payPasswordDialog, which the pay reply handlers dismiss
                // later.
                payPasswordDialog = createPayPasswordDialog(card, "4");
                payPasswordDialog.show();
            }
        } else if (modPasswd == 1 && !getSharedPrefs().contains(PatternLock.gestureKey(this))) {
            if (!promptedLately("gesture_pwd")) {
                gestureDialog = createDialog(getString(R.string.ll_stand_gesture_dialog_title),
                        getString(R.string.ll_stand_btn_setting), getString(R.string.ll_stand_no_set_btn));
                gestureDialog.findViewById(R.id.ll_stand_button1).setOnClickListener(new OpenGestureSetupClick(this, card));
                gestureDialog.findViewById(R.id.ll_stand_button2).setOnClickListener(new GesturePwdTimeClick(this, "4"));
                gestureDialog.show();
            }
        }
    }

    /**
     * 插件样式的对话框（内容、两个按钮），支付密码输入框默认隐藏
     */
    private Dialog createDialog(String message, String positive, String negative) {
        // All plain dialogs on this screen share this layout. ll_stand_button1 is the positive
        // button and ll_stand_button2 the negative one, and callers attach their own click
        // listeners.
        Dialog dialog = new Dialog(this, R.style.ll_stand_default_alertDialog);
        dialog.setContentView(R.layout.ll_stand_alert_view);
        ((TextView) dialog.findViewById(R.id.ll_stand_message)).setText(message);
        ((Button) dialog.findViewById(R.id.ll_stand_button1)).setText(positive);
        ((Button) dialog.findViewById(R.id.ll_stand_button2)).setText(negative);
        return dialog;
    }

    void handleExpiredCard(BankCard card, int position) {
        LLAlertDialog dialog = new LLAlertDialog(this);
        dialog.setTitle(getString(R.string.ll_stand_alert_title));
        dialog.setIcon(0);
        dialog.setMessageIcon(0);
        // The message names the card's last four digits.
        dialog.setMessage("您的信用卡尾号" + CommonUtils.lastFour(card.getCard_no()) + "已过期，请更新有效期");
        // Confirming hands the dialog, list position and card to BankCardConfirmDialogListener.
        // Cancel passes a null listener.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ll_stand_btn_sure),
                new BankCardConfirmDialogListener(this, dialog, position, card));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ll_stand_btn_cancel), null);
        dialog.show();
    }

    void queryCardInfo(String agreementNo, String flag, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        JsonUtil.put(params, "oid_userno", JsonUtil.getString(getInitData(), "oid_userno"));
        JsonUtil.put(params, "no_agree", agreementNo);
        JsonUtil.put(params, "transcode", TransCode.TRANS_BANKCARD_QUERY.code);
        // The reply goes to the supplied handler, not to this activity's onSuccess.
        sendRequest(params, getString(R.string.ll_stand_load_processing), handler);
    }

    Dialog createUnBindCardDialog(View view, int position) {
        BankCard card = getBankCards().get(position);
        // The message looks like "<unbind text> Bank(6789)", built from the bank name and the last
        // four digits.
        Dialog dialog = createDialog(getString(R.string.ll_stand_unbind_card_text) + " " + card.getBank_name()
                + "(" + CommonUtils.lastFour(card.getCard_no()) + ")",
                getString(R.string.ll_stand_btn_sure), getString(R.string.ll_stand_btn_cancel));
        dialog.findViewById(R.id.ll_stand_button1).setOnClickListener(new UnbindCardClickListener(this, dialog, view, position));
        dialog.findViewById(R.id.ll_stand_button2).setOnClickListener(new DialogDismissListener(this, dialog));
        return dialog;
    }

    /**
     * 解绑前再确认一次（flag 0）
     */
    void processUnBindCard(String agreementNo, String flag) {
        // Reads unbindPosition, so the field must already point at the card being unbound.
        BankCard card = getBankCards().get(unbindPosition);
        LLAlertDialog dialog = new LLAlertDialog(this);
        dialog.setTitle(getString(R.string.ll_stand_alert_title));
        dialog.setIcon(0);
        dialog.setMessageIcon(0);
        dialog.setMessage(getString(R.string.ll_stand_unbind_message));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ll_stand_btn_sure),
                new BankCardUnbindDialogListener(this, dialog, unbindPosition, card));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ll_stand_btn_cancel), null);
        dialog.show();
    }

    /**
     * 确认后解绑（flag 1）
     */
    void unbindCard(String agreementNo, String flag) {
        // The reply comes back to onSuccess under the TRANS_BANKCARD_UNBIND transcode.
        JSONObject params = new JSONObject();
        JsonUtil.put(params, "oid_userno", JsonUtil.getString(getInitData(), "oid_userno"));
        JsonUtil.put(params, "no_agree", agreementNo);
        JsonUtil.put(params, "transcode", TransCode.TRANS_BANKCARD_UNBIND.code);
        sendRequest(params, getString(R.string.ll_stand_unbind_processing));
    }

    /**
     * 支付前的短信验证提示，下一步发送验证码
     */
    Dialog getSMSCodeDialog(BankCard card, String type) {
        // The prompt ends with the masked bound phone of the given card.
        Dialog dialog = createDialog(getString(R.string.ll_stand_send_sms_hint) + CommonUtils.maskPhone(card.getBind_phone()),
                getString(R.string.ll_stand_next), getString(R.string.ll_stand_btn_cancel));
        dialog.findViewById(R.id.ll_stand_button1).setOnClickListener(new PayBankListNextClickListener(this));
        dialog.findViewById(R.id.ll_stand_button2).setOnClickListener(new DialogDismissClickListener(this, dialog));
        return dialog;
    }

    /**
     * Needs smsCodeDialog and selectedCard to be set. The dialog is dismissed before the request
     * so that it doesn't stay behind the progress message.
     */
    void onNext() {
        smsCodeDialog.dismiss();
        JSONObject params = new JSONObject();
        JsonUtil.put(params, "oid_userno", JsonUtil.getString(getInitData(), "oid_userno"));
        JsonUtil.put(params, "no_agree", selectedCard.getAgreementno());
        JsonUtil.put(params, "bind_mob", selectedCard.getBind_phone());
        JsonUtil.put(params, "transcode", TransCode.TRANS_SMS_SEND.code);
        // SendSmsCallback gets the selected card and handles the send reply, so onSuccess is not
        // used for it.
        sendRequest(params, getString(R.string.ll_stand_sendsms_processing), new SendSmsCallback(this, selectedCard));
    }

    /**
     * 支付密码对话框；type 4 时为提示设置支付密码
     */
    Dialog createPayPasswordDialog(BankCard card, String type) {
        // Type "4" yields only a prompt to set a pay password, with set and not-now buttons. No
        // password is entered here.
        if ("4".equals(type)) {
            LLAlertDialog dialog = new LLAlertDialog(this);
            dialog.setTitle(getString(R.string.ll_stand_setting_paypwd_title));
            dialog.setIcon(0);
            dialog.setMessageIcon(0);
            dialog.setMessage(getString(R.string.ll_stand_paypwd_tip));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ll_stand_btn_setting),
                    new SetPayPasswordClickListener(this, type, card));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ll_stand_no_set_btn),
                    new DismissPayPasswordListener(this, type));
            return dialog;
        }
        Dialog dialog = createDialog(getString(R.string.ll_stand_paypwd_dialog_title),
                getString(R.string.ll_stand_paypwd_pay_btn), getString(R.string.ll_stand_btn_cancel));
        // The input and the forgot-password link are visible only in this variant. The pay button
        // starts disabled, and both views are stored in fields for later enabling.
        payPasswordInput = (EditText) dialog.findViewById(R.id.ll_stand_pay_pass_word_et);
        payPasswordInput.setVisibility(View.VISIBLE);
        payPasswordInput.addTextChangedListener(new PayBankListTextWatcher(this));
        payButton = (Button) dialog.findViewById(R.id.ll_stand_button1);
        payButton.setEnabled(false);
        payButton.setOnClickListener(new PayPasswordSubmitListener(this));
        dialog.findViewById(R.id.ll_stand_button2).setOnClickListener(new DialogDismissClickListener(this, dialog));
        View forgot = dialog.findViewById(R.id.ll_stand_next);
        forgot.setVisibility(View.VISIBLE);
        // The forgot-password link gets the dialog so its listener can act on it.
        forgot.setOnClickListener(new OpenFindPasswdClick(this, dialog));
        return dialog;
    }

    /**
     * 用已绑定的卡支付
     */
    void payWithCard(BankCard card) {
        JSONObject params = new JSONObject();
        JsonUtil.put(params, "oid_userno", JsonUtil.getString(getInitData(), "oid_userno"));
        JsonUtil.put(params, "no_agree", card.getAgreementno());
        // Card type "0" pays as pay_type "2", and any other type as "3". pay_chnl is always "10".
        JsonUtil.put(params, "pay_type", "0".equals(card.getCard_type()) ? "2" : "3");
        JsonUtil.put(params, "bankcode", card.getBank_code());
        JsonUtil.put(params, "cardtype", card.getCard_type());
        // The password is read from the card object, so it must be set on the card before this
        // call.
        JsonUtil.put(params, "pay_passwd", card.getPay_passwd());
        JsonUtil.put(params, "user_login", JsonUtil.getString(getInitData(), "user_login"));
        JsonUtil.put(params, "pay_chnl", "10");
        JsonUtil.put(params, "transcode", TransCode.TRANS_BANKCARD_PAY.code);
        sendRequest(params, getString(R.string.ll_stand_pay_processing));
    }

    @Override
    public void onSuccess(JSONObject response) {
        String transcode = JsonUtil.getString(response, "transcode");
        // Unbind success removes the entry at selectedPosition, refreshes the list and shows the
        // server message.
        if (TransCode.TRANS_BANKCARD_UNBIND.code.equals(transcode)) {
            getBankCards().remove(selectedPosition);
            cardStatusHelper.notifyDataSetChanged();
            Toast.makeText(this, JsonUtil.getString(response, "ret_msg"), Toast.LENGTH_SHORT).show();
            // With no cards left the user is sent to pay with a new card, and this screen closes.
            if (getBankCards().isEmpty()) {
                onActionClick();
                finish();
            } else if (!getBankCards().contains(selectedCard)) {
                selectedCard = getBankCards().get(0);
                showSelectedCard();
            }
        } else if (TransCode.TRANS_BANKCARD_PAY.code.equals(transcode)) {
            if (payPasswordDialog != null) {
                payPasswordDialog.dismiss();
            }
            // The payment result is only built here and delivered later, when PaySuccess returns
            // on request code 17.
            payResult = new PayResult(ResultCode.TRANS_SUCC);
            payResult.setDt_order(JsonUtil.getString(response, "dt_order"));
            payResult.setMoney_order(JsonUtil.getString(response, "money_order"));
            payResult.setNo_order(JsonUtil.getString(response, "no_order"));
            payResult.setOid_partner(JsonUtil.getString(response, "oid_partner"));
            payResult.setResult_pay(JsonUtil.getString(response, "result_pay"));
            payResult.setSettle_date(JsonUtil.getString(response, "settle_date"));
            payResult.setSign(JsonUtil.getString(response, "partner_sign"));
            payResult.setSign_type(JsonUtil.getString(response, "partner_sign_type"));
            payResult.setInfo_order(JsonUtil.getString(response, "info_order"));
            payResult.setOid_paybill(JsonUtil.getString(response, "oid_paybill"));
            startActivityForResult(new Intent(this, PaySuccess.class), 17);
        }
    }

    @Override
    public void onFailure(JSONObject response) {
        // A null reply is ignored.
        if (response == null) {
            return;
        }
        if (response.has("mod_passwd")) {
            // Keeps the server's current password mode in the pay data so later reads of
            // mod_passwd see it.
            JsonUtil.put(getPayData(), "mod_passwd", JsonUtil.getString(response, "mod_passwd"));
        }
        String transcode = JsonUtil.getString(response, "transcode");
        String retCode = JsonUtil.getString(response, "ret_code");
        // ret_code "888888" on a pay reply means SMS verification is needed. The password dialog
        // closes, a countdown starts, and PaySendSMS opens on request code 1 with the card and its
        // password.
        if (TransCode.TRANS_BANKCARD_PAY.code.equals(transcode) && "888888".equals(retCode)) {
            // 需要短信验证
            if (payPasswordDialog != null) {
                payPasswordDialog.dismiss();
            }
            CountdownTimer.getInstance(3).start();
            Intent intent = new Intent(this, PaySendSMS.class);
            intent.putExtra("PAY_CARD_REQ", selectedCard);
            intent.putExtra("EXTRA_TYPE_PASSWD", selectedCard.getPay_passwd());
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.ll_stand_slide_in_up, R.anim.ll_stand_slide_out_down);
        } else if ("999998".equals(retCode)) {
            setPayResult(new PayResult(ResultCode.PAY_TIMEOUT));
            finish();
        } else {
            // Any other failure re-enables the pay button, if one exists, and shows ret_msg.
            if (payButton != null) {
                payButton.setEnabled(true);
            }
            Toast.makeText(this, JsonUtil.getString(response, "ret_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // authed needs RESULT_OK, a non-null intent and auth_state "true". Codes 3 to 6, 19 and 20
        // depend on it.
        boolean authed = resultCode == RESULT_OK && data != null && "true".equals(data.getStringExtra("auth_state"));
        switch (requestCode) {
            case 1: // 短信验证支付
                if (resultCode == RESULT_OK && data != null) {
                    handleSmsPayResult(data);
                }
                break;
            case 3: // 找回手势密码
            case 4: // 设置手势密码
                // A verified user's old gesture hash is deleted, so PatternLock on code 8 opens in
                // set mode, and the card is forwarded.
                if (authed) {
                    getSharedPrefs().edit().remove(PatternLock.gestureKey(this)).commit();
                    Intent intent = new Intent(this, PatternLock.class);
                    intent.putExtra("PAY_CARD_REQ", data.getSerializableExtra("PAY_CARD_REQ"));
                    startActivityForResult(intent, 8);
                }
                break;
            case 5: // 设置支付密码
                // Continues to SetPayPwd only while a pay-password setup is in progress.
                if (authed && settingPayPassword) {
                    Intent intent = new Intent(this, SetPayPwd.class);
                    intent.putExtra("PAY_CARD_REQ", data.getSerializableExtra("PAY_CARD_REQ"));
                    startActivityForResult(intent, 6);
                }
                break;
            case 6:
            case 20: // 支付密码已设置或已重置
                // The flag is cleared on every code 6 or 20 result. Only a verified result
                // switches the pay data to password mode "1".
                settingPayPassword = false;
                if (authed) {
                    JsonUtil.put(getPayData(), "mod_passwd", "1");
                    JsonUtil.put(getPayData(), "need_paypasswd", "true");
                    JsonUtil.put(getPayData(), "need_signcode", "false");
                }
                break;
            case 19: // 短信验证通过
                if (authed) {
                    // After the SMS check passes, the payment is sent again with the selected
                    // card.
                    payWithCard(selectedCard);
                }
                break;
            case 17: // 支付成功页
                // Only a RESULT_OK from PaySuccess hands back the stored success result.
                if (resultCode == RESULT_OK) {
                    setPayResult(payResult);
                    finish();
                }
                break;
            // Other codes, 8 included, need no action here.
            default:
                break;
        }
    }

    private void handleSmsPayResult(Intent data) {
        String status = data.getStringExtra("smsAuth_status");
        // Success needs both auth_state "true" and status "pay_sucess". The order fields are read
        // from the string form of the returnBean extra.
        if ("true".equals(data.getStringExtra("auth_state")) && "pay_sucess".equals(status)) {
            JSONObject json = JsonUtil.parse(data.getSerializableExtra("returnBean").toString());
            PayResult result = new PayResult(ResultCode.TRANS_SUCC);
            result.setDt_order(JsonUtil.getString(json, "dt_order"));
            result.setMoney_order(JsonUtil.getString(json, "money_order"));
            result.setNo_order(JsonUtil.getString(json, "no_order"));
            result.setOid_partner(JsonUtil.getString(json, "oid_partner"));
            result.setResult_pay(JsonUtil.getString(json, "result_pay"));
            result.setSettle_date(JsonUtil.getString(json, "settle_date"));
            result.setSign(JsonUtil.getString(json, "partner_sign"));
            result.setSign_type(JsonUtil.getString(json, "partner_sign_type"));
            result.setInfo_order(JsonUtil.getString(json, "info_order"));
            result.setOid_paybill(JsonUtil.getString(json, "oid_paybill"));
            setPayResult(result);
            finish();
        } else if ("pay_interrupt".equals(status)) {
            setPayResult(new PayResult(ResultCode.USER_CANCEL));
            finish();
        } else if ("pay_tokenmis".equals(status) || "pay_exception".equals(status)) {
            setPayResult(new PayResult(ResultCode.PAY_TIMEOUT));
            finish();
        } else if ("pay_failure".equals(status) && "pay_failure_exit".equals(data.getStringExtra("click_btn"))) {
            JSONObject json = JsonUtil.parse(data.getStringExtra("ret_msg"));
            PayResult result = new PayResult(ResultCode.TRANS_FAILURE);
            result.setDt_order(JsonUtil.getString(json, "dt_order"));
            result.setInfo_order(JsonUtil.getString(json, "info_order"));
            result.setMoney_order(JsonUtil.getString(json, "money_order"));
            result.setNo_order(JsonUtil.getString(json, "no_order"));
            result.setOid_partner(JsonUtil.getString(json, "oid_partner"));
            result.setResult_pay(JsonUtil.getString(json, "result_pay"));
            result.setOid_paybill(JsonUtil.getString(json, "oid_paybill"));
            // Any other status leaves the screen open with no result set.
            setPayResult(result);
            finish();
        }
    }

    /**
     * 退出支付前确认
     */
    void showCancelDialog() {
        Dialog dialog = createDialog(getString(R.string.ll_stand_exit_title),
                getString(R.string.ll_stand_btn_sure), getString(R.string.ll_stand_btn_cancel));
        // Confirming goes to PayCancelClickListener with the dialog, and cancelling dismisses it.
        dialog.findViewById(R.id.ll_stand_button1).setOnClickListener(new PayCancelClickListener(this, dialog));
        dialog.findViewById(R.id.ll_stand_button2).setOnClickListener(new DismissDialogClick(this, dialog));
        dialog.show();
    }
}
