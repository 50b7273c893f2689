/*
 * Drives the bank card binding form: it shows the chosen bank and card number, collects ID, phone,
 * expiry, CVV, name and SMS code, and decides which of these are shown and required from the
 * bank's flag string. Input watchers and listeners in this package call back into updateButtons
 * and move focus from field to field. Tapping next or send checks the input and builds a BankCard.
 * Next passes that card to the handler as message 4. Send instead starts the countdown and posts a
 * JSON request handled by PayCallback. Bank logos load on a BitmapLoader that reports back through
 * onLoaded.
 */
package com.zenbevio.secure.bankcard2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.zenbevio.secure.widget.LLPasswordTransformationImage;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 显示所选银行的信息及填写绑卡信息的界面。
 */
public class BankCardPanel2 extends BasePanel implements View.OnClickListener,
		BitmapListener {

	private PayRequest payRequest;
	private BankCardItem selectedItem;
	private BankCardCacheManager cacheManager;
	private BitmapLoader logoLoader;
	private ImageView bankLogo;
	/**
	 * Set by setBankCard. It starts as "" so that formatting and the duplicate check never see
	 * null before a card is chosen.
	 */
	private String cardNo = "";
	final BaseActivity activity;
	private TextView bankType;
	private TextView bankName;
	private Button changeButton;
	private Handler handler;
    LLKeyboardInputEditText idCardInput;
    LLKeyboardInputEditText cv2Input;
    LLKeyboardInputEditText phoneInput;
	private TextView bankNo;
	/**
	 * Captured once at construction. It feeds the current year-month in validateInput, the default
	 * expiry text in clearInputs and the date picker's starting values.
	 */
	final java.util.Calendar calendar = java.util.Calendar.getInstance();

	private InputEditText  nameInput;

	/**
	 * Ensures payRequest's name and ID are filled in only on the first setBankCard call, unless
	 * flag_modify is "1", which prefills and locks them on every call.
	 */
	private boolean prefillPending = true;
	private View rootView = null;
	
	private InputEditText smsInput;

	private LLPasswordTransformationImage passwordEye;
	Button sendSmsButton;
	InputEditText validInput;
	private CountdownTimer countdown;
	EditText hiddenInput;
	private View smsLayout;

	/**
	 * These four flags are overwritten from the bank's flag string in setBankCard. The initial
	 * values match the defaults passed to CommonUtils.readFlag1, readFlag5, readFlag6 and
	 * readFlag7.
	 */
	private boolean nameRequired = false;
	boolean cv2Required = true;
	boolean validRequired = true;
    private boolean smsRequired = false;
	private Button nextButton;

	public BankCardPanel2(BaseActivity activity, int layoutId, Handler handler) {
		super(activity);
		payRequest = activity.getPayRequest(BaseActivity.KEY_PAY_REQUEST);
		rootView = activity.findViewById(layoutId);
		this.activity = activity;
		this.handler = handler;
		cacheManager = BankCardCacheManager.get(this.activity);
		bankLogo = (ImageView) rootView.findViewById(R.id.bank_logo);
		bankName = (TextView) rootView.findViewById(R.id.bank_name);
		bankType = (TextView) rootView.findViewById(R.id.bank_type);
		changeButton = (Button) rootView.findViewById(R.id.bank_type_change);
		hiddenInput = (EditText) rootView.findViewById(R.id.ll_stand_pre_edit);
		bankNo = (TextView) rootView.findViewById(R.id.bank_no);
		nameInput = (InputEditText) rootView.findViewById(R.id.bankcard_name);
		smsInput = (InputEditText) rootView.findViewById(R.id.bankcard_sms);
		smsLayout = rootView.findViewById(R.id.bankcard_sms_layout);
		sendSmsButton = (Button) rootView.findViewById(R.id.bankcard_sms_send);
		idCardInput = (LLKeyboardInputEditText) rootView
				.findViewById(R.id.bankcard_idcard);
		phoneInput = (LLKeyboardInputEditText) rootView
				.findViewById(R.id.bankcard_phone);
		validInput = (InputEditText) rootView
				.findViewById(R.id.bankcard_valid);
		validInput.setInputType(InputType.TYPE_NULL);// 设置不使用输入法
		cv2Input = (LLKeyboardInputEditText) rootView
				.findViewById(R.id.bankcard_cv2);
		nextButton = (Button) rootView.findViewById(R.id.ll_stand_btn_next);
		passwordEye = (LLPasswordTransformationImage) rootView.findViewById(R.id.ll_stand_eye);
		// Next stays disabled until updateButtons finds the input complete.
		nextButton.setEnabled(false);
		bindListeners();
		initLogoLoader();
		// The timer's listener is attached in setBankCard and detached in release.
		countdown = CountdownTimer.create(1);
		passwordEye.hidePassword();
	}

	
	private void showAlert(Context context, String msg) {
		LLAlertDialog dialog = new LLAlertDialog(context);
		dialog.setTitle("提示");
		dialog.setIcon(0);
		dialog.setMessageIcon(0);
		dialog.setMessage(msg);
		// The single confirm button only dismisses this dialog.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogDismissListener2(this,dialog));
		dialog.show();
	}

	/*
	 * 绑定事件监听器
	 */
	private void bindListeners() {
		changeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		sendSmsButton.setOnClickListener(this);
		nameInput.addTextChangedListener(new PanelTextWatcher(this));
		smsInput.addTextChangedListener(new PanelTextWatcher(this));
		TextView serviceLink = ((TextView) rootView
				.findViewById(R.id.ll_stand_agreement));
		String agreeHtml = "<font color='#999999'>同意</font>";
		String agreementHtml = "<font color='#519ff9'>《服务协议》</font>";
		serviceLink.setText(Html.fromHtml(new StringBuilder(agreeHtml).append(agreementHtml)
				.toString()));
		rootView.findViewById(R.id.ll_stand_agreement).setOnClickListener(
				new AgreementLinkListener(this));
		idCardInput.addTextChangedListener(new IdCardInputWatcher(this,this));
		phoneInput.addTextChangedListener(new PhoneInputWatcher(this,this));
		cv2Input.addTextChangedListener(new CvvInputWatcher(this,this));
		// The expiry field takes no keyboard input, so its text changes only through the date
		// picker. Focus and click both open the picker, and one DatePickedListener writes the
		// result back.
		validInput.addTextChangedListener(new PanelTextWatcher(this));
		DatePickedListener dateListener = new DatePickedListener(this);
		validInput.setOnFocusChangeListener(new DateFocusListener(this,dateListener));
		validInput.setOnClickListener(new DateClickListener(this,dateListener));
	}

/**
 * Shared by DateClickListener, DateFocusListener and DatePickedListener so that only one date
 * picker is tracked at a time.
 */
Dialog dialog;

	/*
	 * 构造出创建绑卡所需的卡数据
	 */
	private BankCard buildBankCard() {
		BankCard bankcard = new BankCard();
		// 银行编码和银行名称
		if (selectedItem != null) {
			bankcard.setBank_code(selectedItem.getCode());
			bankcard.setBank_name(selectedItem.getName());
		}
		// 卡号
		bankcard.setCard_no(cardNo);
		// 卡类型
		bankcard.setCard_type("1");
		// 银行预留手机号
		String phone = phoneInput.getText().toString();
		phone = phone.replaceAll(" ", "");
		phone = phone.trim();
		bankcard.setBind_phone(phone);
		// cv2
		String cv2 = "";
		// Fields a bank does not require are sent as "" rather than left unset. This holds for
		// CVV, expiry, name and SMS code.
		if (cv2Required) {
			cv2 = cv2Input.getText().toString();
			cv2 = cv2.replaceAll(" ", "");
			cv2 = cv2.trim();
		}
		bankcard.setCredit_cv2_code(cv2);

		// 有效期处理
		String expiry = "";
		if (validRequired) {
			String valid = validInput.getText().toString();
			expiry = CommonUtils.expiryDate(valid);
		}
		bankcard.setCredit_valid(expiry);
		// 证件号码
		String id_card = idCardInput.getText().toString();
		id_card = id_card.replaceAll(" ", "");
		bankcard.setId_card(id_card);

		String name = "";
		if (nameRequired) {
			name = nameInput.getText().toString().trim();
		}
		bankcard.setAcctname(name);
		// 设置是否为备份卡
		bankcard.setIs_backup(true);

		// 短信验证码
		String sms_code = "";
		if (smsRequired) {
			sms_code = smsInput.getText().toString();
			sms_code = sms_code.replaceAll(" ", "");
			sms_code = sms_code.trim();
		}
		bankcard.setSms_code(sms_code);
		return bankcard;
	}

	/*
	 * 加载所选银行的图标
	 */
	private void refreshLogo() {
		if (selectedItem == null) {
			bankLogo.setImageDrawable(null);
			return;
		}
		String logoUrl = cacheManager.getLogoUrlByCode(selectedItem.getCode());
		String md5Checksum = selectedItem.icon_md5;
		String bankcode = selectedItem.getCode();

		// A bundled resource takes priority over a download. Setting the tag to "" means that any
		// logo request still in flight no longer matches in onLoaded and is dropped.
		int resId = cacheManager.getLogoByCode(bankcode);
		if (resId != 0) {
			bankLogo.setTag("");
			bankLogo.setImageDrawable(null);
			Drawable drawable = activity.getResources().getDrawable(resId);
			bankLogo.setBackgroundDrawable(drawable);
			return;
		}
		// The tag is bank code plus icon checksum. onLoaded rebuilds the same key from the
		// finished request, so a late result for a previously selected bank is ignored.
		bankLogo.setTag(new StringBuilder(String.valueOf(bankcode)).append(
				md5Checksum).toString());
		logoLoader.enqueue(new BankLogoRequest(this, selectedItem, logoUrl));
	}

	/*
	 * 检查所有输入是否有不完整的地方
	 */
	private boolean isInputComplete() {
		String valid = validInput.getText().toString().trim();
		String cv2 = cv2Input.getText().toString().trim();
		String id_card = idCardInput.getText().toString();
		id_card = id_card.replaceAll(" ", "");
		// 卡号
		String card_no = cardNo;
		// 银行预留手机号
		String phone = phoneInput.getText().toString();
		phone = phone.replaceAll(" ", "");
		// 持卡人姓名
		String name = nameInput.getText().toString().trim();

		// The lengths are counted after spaces are removed: 18 for the ID and 11 for the phone.
		// The three optional checks only block completion when their flag is set; && binds tighter
		// than ||, so each pair is grouped as written.
		if ((selectedItem != null) && (id_card.length() == 18)
				&& (phone.length() == 11)) {
			if (validRequired && "".equals(valid)
					|| (nameRequired && "".equals(name))
					|| (cv2Required && cv2.length() < 3)) {
				return false;
			}
			return true;
		}
		return false;
	}

	/*
	 * 检查所有输入是否有未填写正确的地方
	 */
	private boolean validateInput() {
		// This builds YYMM for comparison with the parsed expiry. A month below 10 gets a leading
		// zero, so month 7 becomes "07". substring(2) then drops the first two year digits.
		int year = calendar.get(java.util.Calendar.YEAR);
		int month = calendar.get(java.util.Calendar.MONTH)+1;
		String ym = "";
		if (month < 10) {
			ym = String.valueOf(year) + "0" + String.valueOf(month);
		} else {
			ym = String.valueOf(year) + String.valueOf(month);
		}

		ym = ym.substring(2);

		String valid = validInput.getText().toString().trim();
		String expiry = CommonUtils.expiryDate(valid);
		String cv2 = cv2Input.getText().toString();
		cv2 = cv2.replaceAll(" ", "");
		String id_card = idCardInput.getText().toString();
		id_card = id_card.replaceAll(" ", "");
		// 银行预留手机号
		String phone = phoneInput.getText().toString();
		phone = phone.replaceAll(" ", "");
		// 卡号
		String card_no = cardNo;
		// 持卡人姓名
		String name = nameInput.getText().toString().trim();

		// Checks run in a fixed order: bank, ID, phone, expiry not in the past, expiry present,
		// CVV and name. Only the first failure is reported, as a dialog, field error or toast.
		if (selectedItem == null) {
			this.showAlert(activity,"请选择支付银行!");
			return false;
		}

		if (!(IdCardValidator.getInstance().isValid(id_card))) {
			idCardInput.setError("请输入有效身份证号!");
			return false;
		}

		if (!FieldValidator.isValidPhone(phone)) {
			phoneInput.setError("请输入有效的手机号!");
			return false;
		}

		if (Integer.parseInt(expiry) < Integer.parseInt(ym)) {
			Toast.makeText(activity, R.string.ll_credit_error_toast,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (validRequired && valid.equals("")) {
			validInput.setError("请输入有效的信用卡到期日期！");
			return false;
		}
		if (this.cv2Required) {
			if (cv2.equals("") || cv2.length() < 3) {
				cv2Input.setError("请输入有效的银行卡背面三位数字！");
				return false;
			}
		}
		if (nameRequired) {
			if (!FieldValidator.isValidName(name)) {
				nameInput.setError("请输入有效的持卡人姓名！");
				return false;
			}
		}
		return true;
	}

	/**
	 * Called after every text change and when the countdown ends. Send SMS needs complete input
	 * and an idle countdown. Next also needs an SMS code when smsRequired is set.
	 */
	void updateButtons() {
		boolean inputComplete = isInputComplete();
        boolean isSmsInputComplete = !(smsRequired && TextUtils
                .isEmpty(smsInput.getText().toString()));
        if (countdown.isFinished()) {
            sendSmsButton.setText("获取");
        }
        if (inputComplete && countdown.isFinished()) {
            sendSmsButton.setEnabled(true);
        } else {
            sendSmsButton.setEnabled(false);
        }
        if (inputComplete && isSmsInputComplete) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
		}
	}

	@Override
	public void clearInputs() {
		idCardInput.setText("");
		phoneInput.setText("");
		// Written in the same month/year text format that DatePickedListener produces, so the
		// expiry starts at the current month.
		validInput.setText(new StringBuilder(String.valueOf(calendar
				.get(java.util.Calendar.MONTH)+1))
		.append("月  / ")
		.append(calendar.get(java.util.Calendar.YEAR)).append("年").toString());
		cv2Input.setText("");
		smsInput.setText("");
		idCardInput.clearError();
		phoneInput.clearError();
	}

	/**
	 * Resets the form only when the bank name differs from the one shown. Re-selecting the same
	 * bank keeps the typed input.
	 */
	public void setBankCard(BankCardItem item, String cardNo) {
		countdown.setListener(new CountdownCallback(this));
		// This runs before selectedItem is replaced, so it reflects the previous selection. The
		// updateButtons call at the end reflects the new one.
		updateButtons();
		this.selectedItem = item;
		this.cardNo = cardNo;
		if (selectedItem == null) {
			bankName.setText("");
		} else {
			if (!bankName.getText().toString()
					.equals(selectedItem.bankname)) {
				clearInputs();
			}
			bankName.setText(selectedItem.bankname);
			BankCardCacheManager bankcardmgr = BankCardCacheManager
					.get(activity);
			String bankpara = bankcardmgr
					.getBankPara(item.bankcode, item.card_type);
			// The bank's flag string decides which fields are required. The same flags decide
			// which fields are visible, so a hidden field is never required.
			nameRequired = CommonUtils.readFlag1(bankpara, false);
			cv2Required = CommonUtils.readFlag5(bankpara, true);
			validRequired = CommonUtils.readFlag6(bankpara, true);
			smsRequired = CommonUtils.readFlag7(bankpara, false);
			nameInput.setVisibility(nameRequired ? View.VISIBLE : View.GONE);
			rootView.findViewById(R.id.bankcard_cv2_layout).setVisibility(
					cv2Required ? View.VISIBLE : View.GONE);
			validInput.setVisibility(validRequired ? View.VISIBLE : View.GONE);
			smsLayout.setVisibility(smsRequired ? View.VISIBLE : View.GONE);
		    // The agreement link is shown only when the bank requires an SMS code.
		    rootView.findViewById(R.id.ll_stand_agreement).setVisibility(
                    smsRequired ? View.VISIBLE : View.GONE);
			if (payRequest != null) {
				// When flag_modify is "1", the name and ID come from payRequest and the fields are
				// made unfocusable with key listeners removed, so the user cannot edit them.
				if (payRequest.getFlag_modify().equals("1")) {
							if (nameRequired)
								nameInput.setText(payRequest.getAcct_name());
							idCardInput.setText(payRequest.getId_no());
							nameInput.setOnKeyListener(null);
							nameInput.setFocusable(false);
							idCardInput.setOnKeyListener(null);
							idCardInput.setFocusable(false);
                } else if (prefillPending) {
					prefillPending = false;
					if (nameRequired)
						nameInput.setText(payRequest.getAcct_name());
					idCardInput.setText(payRequest.getId_no());
				}
			}
		}
		bankNo.setText(CommonUtils.formatCardNumber(this.cardNo));
		refreshLogo();
		updateButtons();
	};

	@Override
	public void onLoaded(BitmapRequest request) {
		// A failed load leaves the current logo unchanged because onFailed does nothing.
		if (request.bitmap != null) {
			String currentCode = ((BankLogoRequest) request).getBankCode();
			String filekey = new StringBuilder(String.valueOf(currentCode))
					.append(request.getChecksum()).toString();
			if (filekey.equals(bankLogo.getTag())) {
				bankLogo.setImageBitmap(request.bitmap);
			}
		}
	}

	protected void initLogoLoader() {
		logoLoader = new BitmapLoader(activity);
		logoLoader.setListener(this);
		// Downloaded logos are cached under a banklogo folder in the app cache. The directory is
		// passed with a trailing slash.
		File logoDir = new File(activity.getCacheDir(), "banklogo");
		logoLoader.setDirectory(new StringBuilder(logoDir.getAbsolutePath())
				.append("/").toString());
		logoLoader.start();
	}

	@Override
	public void onFailed(BitmapRequest request) {

	}

	/**
	 * Stops the loader started in initLogoLoader and takes this panel off the shared countdown.
	 */
	public void release() {
		if (logoLoader != null) {
			logoLoader.quit();
		}
		countdown.setListener(null);
	}

	@Override
	public void onClick(View v) {
		if (v == changeButton) {
			BankCardSelection selection = new BankCardSelection(selectedItem,
					cardNo);
			// The current bank and card number go to the handler as message 2 with a
			// BankCardSelection.
			handler.obtainMessage(2,
					selection).sendToTarget();
		} else if (v == nextButton) {
			if (!validateInput()) {
				return;
			}
			// 重复银行卡检测
			List<BankCard> bankCards = activity.getBankCards();
			// A card counts as already bound when both its last four digits and its bank code
			// match an existing card. The check then shows a toast and stops without sending
			// anything.
			for (int i = 0; i < bankCards.size(); i++) {
				BankCard bankcard = bankCards.get(i);
				String newCard = cardNo;
				String newBank = selectedItem.bankcode;
				String lastFour1 = CommonUtils.lastFour(newCard);
				String lastFour2 = CommonUtils.lastFour(bankcard.getCard_no());
				if (lastFour1.equals(lastFour2)
						&& bankcard.getBank_code().equals(newBank)) {
					Toast toast = Toast.makeText(activity, "该卡已被绑定",
							Toast.LENGTH_LONG);
					toast.show();
					return;
				}
			}
			BankCard card = buildBankCard();
			handler.obtainMessage(4, card)
					.sendToTarget();
		} else if (v == sendSmsButton) {
			if (!validateInput()) {
				return;
			}
			// The countdown starts before the request is sent. This disables the button through
			// updateButtons and onTick even if the request then fails.
			countdown.start();
			BankCard card = buildBankCard();
			JSONObject body = new JSONObject();
			JsonUtil.put(body, "oid_userno", JsonUtil.getString(
					activity.getInitData(), "oid_userno"));
			// buildBankCard always sets card type "1", so this puts "3".
			JsonUtil.put(body, "pay_type", "0".equals(card.getCard_type()) ? "2" : "3");
			JsonUtil.put(body, "cardno", card.getCard_no());
			// 银行编号
			JsonUtil.put(body, "bankcode", card.getBank_code());
			// 用户名
			JsonUtil.put(body, "cust_name", "");
			JsonUtil.put(body, "cardtype", card.getCard_type());
			JsonUtil.put(body, "acctname", card.getAcctname());
			// 绑定手机号
			JsonUtil.put(body, "bind_mob", card.getBind_phone());
			// 信用卡有效期信息
			JsonUtil.put(body, "validate", card.getCredit_valid());
			// 信用卡CVV号
			JsonUtil.put(body, "cvv2", card.getCredit_cv2_code());
			// 证件类型
			JsonUtil.put(body, "idtype", "0");
			// 证件号码
			JsonUtil.put(body, "idno", card.getId_card());
			// 用户登录号
			JsonUtil.put(body, "user_login", JsonUtil.getString(
					activity.getInitData(), "user_login"));
			JsonUtil.put(body, "pay_chnl", "10");
			JsonUtil.put(body, "flag_kyc", "1");
			JsonUtil.put(body, "transcode",
					TransCode.TRANS_BANKCARD_PAY.code);
			activity.sendRequest(body, "正在下发短信",
					new PayCallback(this));
		}
	}
}
