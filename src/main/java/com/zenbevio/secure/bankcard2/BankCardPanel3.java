/*
 * Drives a bank card entry form. The constructor finds each input view under the given root and
 * starts a logo loader. setCard then fills the form from an existing BankCard, reads per-bank
 * flags that decide which fields are required and shown (holder name, CVV2, expiry, SMS code),
 * updates the logo and attaches the listeners. The listener classes in this package read and
 * change the package-visible fields. Tapping next validates the form and posts message 4 with a
 * built BankCard to the handler. Tapping the SMS button validates, starts the countdown and sends
 * a request whose reply goes to SmsCallback.
 */
package com.zenbevio.secure.bankcard2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import com.zenbevio.secure.util.BitmapListener;
import com.zenbevio.secure.util.BitmapLoader;
import com.zenbevio.secure.util.BitmapRequest;
import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.util.CountdownTimer;
import com.zenbevio.secure.util.FieldValidator;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.widget.InputEditText;
import com.zenbevio.secure.widget.LLAlertDialog;
import com.zenbevio.secure.widget.LLKeyboardInputEditText;
import com.zenbevio.secure.widget.LLPasswordTransformationImage;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 快捷支付银行卡信息管理面板
 */
public class BankCardPanel3 extends BasePanel implements View.OnClickListener,
		BitmapListener {

	/**
	 * Host activity; the listener classes also use it to start screens, show date pickers and send
	 * requests.
	 */
	final BaseActivity activity;
	/**
	 * Bank taken from the card given to setCard; while it is null the form is never complete and
	 * validation stops at the bank check.
	 */
	private BankCardItem selectedBank;
	/**
	 * Loads logos that are not bundled as resources; finished images come back through onLoaded.
	 */
	private BitmapLoader logoLoader;

	/**
	 * Receives message 4 carrying the built BankCard once the next button passes validation.
	 */
	private final Handler handler;
    /**
     * Created once with the panel; this class reads the current month and year from it instead of
     * asking for the time again.
     */
    final Calendar calendar = Calendar.getInstance();
	private final BankCardCacheManager cacheManager;

	private final ImageView logoView;
	private final TextView bankNameView;
	private final TextView bankTypeView;
	/**
	 * Fallback focus target used by the CVV2 watcher when the view to the left of the CVV2 field
	 * takes no text input.
	 */
	final EditText preEdit;
	final LLKeyboardInputEditText cardNoEdit;
	final InputEditText nameEdit;
	private final InputEditText smsEdit;
	private final View smsLayout;
	private final Button smsButton;
	private final TextView idCardView;
	final LLKeyboardInputEditText phoneEdit;
	final InputEditText expiryEdit;
	final LLKeyboardInputEditText cvv2Edit;
	private final Button nextButton;
	/**
	 * Last date picker opened by the expiry listeners; they check isShowing on it, and
	 * DatePickedListener2 dismisses it after a date is picked.
	 */
	Dialog datePickerDialog;
	/**
	 * Per-bank requirement flags, overwritten in setCard from the bank parameter string; they
	 * drive field visibility, completeness, validation and which values buildCard sends.
	 */
	boolean nameRequired = false;
	boolean cvv2Required = true;
	boolean expiryRequired = true;
	private boolean smsRequired = false;
	
	private LLPasswordTransformationImage passwordToggle;

	/**
	 * Countdown for the SMS button; refreshButtons keeps that button disabled and leaves its label
	 * alone until isFinished returns true.
	 */
	private CountdownTimer smsTimer;
	/**
	 * Card given to setCard; buildCard copies its agreement number, so setCard must run before
	 * buildCard.
	 */
	private BankCard bankCard;

	/**
	 * Root of the form, found from rootResId; every child view is looked up under it.
	 */
	private View view = null;

	/**
	 * 银行卡管理面板构造方法
	 * 
	 * @param activity
	 * @param rootResId
	 * @param handler
	 */
	public BankCardPanel3(BaseActivity activity, int rootResId, Handler handler) {
		super(activity);

		// The root is found first because every view lookup below goes through it.
		view = activity.findViewById(rootResId);

		this.activity = activity;
		this.handler = handler;

		this.cacheManager = BankCardCacheManager.get(activity);

		this.logoView = (ImageView) view.findViewById(R.id.bank_logo);
		this.bankNameView = (TextView) view.findViewById(R.id.bank_name);
		this.bankTypeView = (TextView) view.findViewById(R.id.bank_type);
		this.preEdit = (EditText) view.findViewById(R.id.ll_stand_pre_edit);
		this.cardNoEdit = (LLKeyboardInputEditText) view
				.findViewById(R.id.bank_no);
		this.nameEdit = (InputEditText) view
				.findViewById(R.id.bankcard_name);
		this.smsEdit = (InputEditText) view
				.findViewById(R.id.bankcard_sms);
		this.smsLayout = view.findViewById(R.id.bankcard_sms_layout);
		this.smsButton = (Button) view.findViewById(R.id.bankcard_sms_send);
		this.idCardView = (TextView) view.findViewById(R.id.bankcard_idcard);
		this.phoneEdit = (LLKeyboardInputEditText) view
				.findViewById(R.id.bankcard_phone);
		this.expiryEdit = (InputEditText) view.findViewById(R.id.bankcard_valid);
        // TYPE_NULL keeps the keyboard away from the expiry field; its text is set through the
        // date picker, clearInputs or setCard's flow instead.
        expiryEdit.setInputType(InputType.TYPE_NULL);
		this.cvv2Edit = (LLKeyboardInputEditText) view
				.findViewById(R.id.bankcard_cv2);
		this.nextButton = (Button) view.findViewById(R.id.ll_stand_btn_next);
		this.passwordToggle = (LLPasswordTransformationImage)view.findViewById(R.id.ll_stand_eye);

		// Next stays disabled until refreshButtons finds the form complete.
		this.nextButton.setEnabled(false);
		this.smsTimer = CountdownTimer.create(1);
		
		initLogoLoader();
		this.passwordToggle.hidePassword();
	}
	
	/**
	 * 初始化银行logo图片异步加载器
	 */
	protected void initLogoLoader() {
		// The loader is started here and must be stopped with release. Logos are cached in a
		// banklogo folder under the app cache directory, passed with a trailing slash.
		this.logoLoader = new BitmapLoader(activity);
		logoLoader.setListener(this);
		String cache = new File(activity.getCacheDir(), "banklogo")
				.getAbsolutePath();
		logoLoader.setDirectory(cache + "/");
		logoLoader.start();
	}

	/**
	 * Shows a one-button alert titled 提示 whose OK button only dismisses it; validateForm uses it
	 * when no bank is selected.
	 */
	private void showAlert(Context context, String message) {
		LLAlertDialog dialog = new LLAlertDialog(context);
		dialog.setTitle("提示");
		dialog.setIcon(0);
		dialog.setMessageIcon(0);
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogOkListener(this,dialog));
		dialog.show();
	}

	/**
	 * 注册相关事件监听器
	 */
	private void bindListeners() {
		// Runs at the end of each setCard; addTextChangedListener adds rather than replaces, so
		// each setCard call adds one more watcher per field.
		nameEdit.addTextChangedListener(new PanelTextWatcher2(this));
		smsEdit.addTextChangedListener(new PanelTextWatcher2(this));

		((TextView) view.findViewById(R.id.ll_stand_agreement))
		.setText(Html
				.fromHtml("<font color='#999999'>同意</font><font color='#519ff9'>《服务协议》</font>"));
		// Tapping the styled agreement line (grey 同意 followed by a blue 《服务协议》) opens the
		// agreement screen through AgreementClickListener2.
		view.findViewById(R.id.ll_stand_agreement).setOnClickListener(
				new AgreementClickListener2(this));

		// Card number, phone and CVV2 watchers also check the input or move focus when it reaches
		// full length.
		cardNoEdit.addTextChangedListener(new CardNoTextWatcher(this, this));
		phoneEdit.addTextChangedListener(new PhoneTextWatcher(this, this));
		cvv2Edit.addTextChangedListener(new Cvv2TextWatcher(this, this));

		nextButton.setOnClickListener(this);
		smsButton.setOnClickListener(this);

		// One date-set listener is shared by the focus and click handlers, so either way of
		// opening the picker writes the chosen month back in the same format.
		DatePickedListener2 pickedListener = new DatePickedListener2(this);
		expiryEdit.setOnFocusChangeListener(new ExpiryFocusListener(this, pickedListener));
		expiryEdit.setOnClickListener(new ExpiryClickListener(this, pickedListener));
		expiryEdit.addTextChangedListener(new PanelTextWatcher2(this));
	}

	/**
	 * 根据用户输入的信息建立BankCard对象
	 * @return BankCard对象，用于提交
	 */
	private BankCard buildCard() {
		// Spaces are stripped from number fields, fields the bank does not require are sent as
		// empty strings, and the card type is fixed to 1.
		BankCard card = new BankCard();
		if (selectedBank != null) {
			card.setBank_code(selectedBank.getCode());
			card.setBank_name(selectedBank.getName());
		}
		card.setCard_no(
				cardNoEdit.getText().toString().trim().replaceAll(" ", ""));
		card.setCard_type("1");
		card.setBind_phone(
				phoneEdit.getText().toString().replaceAll(" ", "").trim());
		card.setCredit_cv2_code(
				cvv2Required ? cvv2Edit.getText().toString().replaceAll(" ", "").trim() : "");
		card.setCredit_valid(
				expiryRequired ? CommonUtils.expiryDate(expiryEdit.getText().toString()) :"");
		card.setId_card("");
		card.setAcctname(nameRequired ? nameEdit.getText().toString().trim() : "");
		card.setIs_backup(true);
		// Needs setCard to have run, since bankCard supplies the agreement number.
		card.setAgreementno(bankCard.getAgreementno());
		card.setSms_code(
				smsRequired ? smsEdit.getText().toString().replaceAll(" ", "").trim() : "");
		// Overwrites the empty id card set above with the displayed id number, with spaces
		// removed.
		card.setId_card(idCardView.getText().toString().replaceAll(" ", ""));

		return card;
	}

	/**
	 * 更新银行logo
	 */
	private void updateLogo() {
		// With no bank only the image is cleared.
		if (selectedBank == null) {
			logoView.setImageDrawable(null);
			return;
		}

		String logoUrl = cacheManager.getLogoUrlByCode(selectedBank.getCode());
		String iconMd5 = selectedBank.icon_md5;
		String bankCode = selectedBank.getCode();

		// 获取内置小图标资源ID
		int logoResId = cacheManager.getLogoByCode(bankCode);

		if (logoResId != 0) {
			// An empty tag makes any remote logo still loading for another bank fail the tag match
			// in onLoaded.
			logoView.setTag("");

			Resources res = activity.getResources();
			Drawable base = res.getDrawable(logoResId);
			logoView.setBackgroundDrawable(base);
		} else {
			// Tag is bank code plus icon checksum; onLoaded shows a bitmap only when the finished
			// request's code plus checksum equals it, so a late image for another bank is dropped.
			logoView.setTag(bankCode + iconMd5);
			logoLoader.enqueue(new BankLogoRequest(this, selectedBank, logoUrl));
		}
	}

	/**
	 * 重置表单
	 */
	@Override
	public void clearInputs() {
		// Resets the card-specific fields, but not the card number or name. Expiry goes back to
		// the current month and year in the same '月  / 年' text the picker writes; Calendar months
		// start at 0, so index 4 shows as 5月.
		idCardView.setText("");
		phoneEdit.setText("");
        expiryEdit.setText(
                (calendar.get(Calendar.MONTH) + 1) + "月  / "
                        + calendar.get(Calendar.YEAR) + "年");

		cvv2Edit.setText("");
		smsEdit.setText("");
		phoneEdit.clearError();
	}

	/**
	 * 表单内容是否完整
	 */
	private boolean isFormComplete() {
		// Looser than validateForm and used only to enable buttons. It needs a bank, at least 15
		// card digits, an 11-character phone without spaces, a non-empty expiry and name when
		// required, and at least 3 CVV2 characters when required. For example, a 15-digit number
		// typed as '1234 5678 9012 345' strips to 15 digits and passes.
		String expiry = expiryEdit.getText().toString().trim();
		String cavVal = cvv2Edit.getText().toString().trim();
		String cardNo = cardNoEdit.getText().toString().trim()
				.replaceAll(" ", "");
		String phone = phoneEdit.getText().toString().replaceAll(" ", "");
		String name = nameEdit.getText().toString().trim();

		boolean complete = true;
		complete = complete
				&& (selectedBank != null && cardNo.length() >= 15 && phone
						.length() == 11);
		complete = complete && (!expiryRequired || !"".equals(expiry));
		complete = complete && (!nameRequired || !"".equals(name));

		complete = complete && (!cvv2Required || cavVal.length() >= 3);

		return complete;
	}

	/**
	 * 检验表单各输入框的内容是否有效
	 */
	private boolean validateForm() {
        // Builds yyyyMM for now, zero-padding the month, and drops the first two digits to get
        // yyMM. For example, month 3 of a year ending in 31 gives ...3103 and then 3103.
        int yr = calendar.get(Calendar.YEAR);
        int mon = calendar.get(Calendar.MONTH) + 1;

		String mouth = null;

		if (mon < 10) {
			mouth = String.valueOf(yr) + "0" + String.valueOf(mon);
		} else {
			mouth = String.valueOf(yr) + String.valueOf(mon);
		}
		String yearDate = mouth.substring(2);

		String expiry = expiryEdit.getText().toString().trim();
		// Both values are later compared as integers, so an expiry whose number is below the
		// current yyMM value is rejected.
		String inputDate = CommonUtils.expiryDate(expiry);
		String cavVal = cvv2Edit.getText().toString().replaceAll(" ", "");
		String cardNo = cardNoEdit.getText().toString().trim()
				.replaceAll(" ", "");
		String phone = phoneEdit.getText().toString().replaceAll(" ", "");
		String name = nameEdit.getText().toString().trim();

		// 银行，类型判断
		if (selectedBank == null) {
			showAlert(activity, "请选择支付银行!");
			return false;
		}

		// 手机号判断
		if (!FieldValidator.isValidPhone(phone)) {
			phoneEdit.setError("请输入有效的手机号!");
			return false;
		}

		// 卡号判断
		if (cardNo.length() < 15 || cardNo.substring(1).matches("(\\d)(\\1)+")) {
			cardNoEdit.setError("请输入有效的银行卡号!");
			return false;
		}
		
		// 信用卡有效期判断
		if (Integer.parseInt(inputDate) < Integer.parseInt(yearDate)) {
			Toast.makeText(activity, R.string.ll_credit_error_toast,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// 信用卡有效期判断
		if (expiryRequired && expiry.equals("")) {
			expiryEdit.setError("请输入有效的信用卡到期日期！");
			return false;
		}

		// 信用卡安全码判断
		if (cvv2Required && (cavVal.equals("") || cavVal.length() < 3)) {
			cvv2Edit.setError("请输入有效的银行卡背面三位数字！");
			return false;
		}

		// 姓名判断
		if (nameRequired && !FieldValidator.isValidName(name)) {
			nameEdit.setError("请输入有效的持卡人姓名！");
			return false;
		}

		return true;
	}

	/**
	 * Enables SMS only when the form is complete and no countdown is running. Enables next when
	 * the form is complete and, for banks that need SMS, a code has been typed; the code is only
	 * checked for being non-empty.
	 */
	final void refreshButtons() {
		boolean complete = isFormComplete();
		
		boolean smscodeOk = true;
		if (smsRequired) {
			String smsInput = smsEdit.getText().toString();
			
			smscodeOk = !(TextUtils.isEmpty(smsInput));
		}
		
		// Restores the label once the countdown is over.
		if (smsTimer.isFinished()) {
			smsButton.setText("获取");
		}

		if (complete && smsTimer.isFinished()) {
			smsButton.setEnabled(true);
		} else {
			smsButton.setEnabled(false);
		}

		if (complete && smscodeOk) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
	}

	/**
	 * 设置要显示、编辑的银行卡信息
	 * 
	 * @param card
	 */
	public void setCard(BankCard card) {
		// Builds selectedBank from the card's own bank name, code and type.
		bankCard = card;

		BankCardItem bankcardItem = new BankCardItem();
		bankcardItem.bankname = card.getBank_name();
		bankcardItem.bankcode = card.getBank_code();
		bankcardItem.card_type = card.getCard_type();

		this.selectedBank = bankcardItem;
		if (selectedBank == null) {
			bankNameView.setText("");
		} else {
			// Clears the dependent fields only when the bank name changes, so showing the same
			// bank again keeps typed values.
			if (!bankNameView.getText().toString().equals(selectedBank.bankname)) {
				clearInputs();
			}
			bankNameView.setText(selectedBank.bankname);
				
			String key = selectedBank.bankcode;
			String type = selectedBank.card_type;
			BankCardCacheManager bm = BankCardCacheManager.get(activity);
			// Parameter string for this bank code and card type; each readFlag call gets a flag
			// from it, and the second argument is the default for that call.
			String paraString = bm.getBankPara(key, type);
			
			nameRequired = CommonUtils.readFlag1(paraString, false);		//持有人姓名
			
			cvv2Required = CommonUtils.readFlag5(paraString, true);
			expiryRequired = CommonUtils.readFlag6(paraString, true);
			smsRequired = CommonUtils.readFlag7(paraString, false);
			smsLayout.setVisibility(smsRequired ? View.VISIBLE : View.GONE);
			// The agreement line is shown only for banks that need an SMS code.
			this.view.findViewById(R.id.ll_stand_agreement).setVisibility(smsRequired ? View.VISIBLE : View.GONE);
			nameEdit.setVisibility(nameRequired ? View.VISIBLE : View.GONE);
			this.view.findViewById(R.id.bankcard_cv2_layout).setVisibility(cvv2Required ? View.VISIBLE : View.GONE);
			expiryEdit.setVisibility(expiryRequired ? View.VISIBLE : View.GONE);
		}

		// Card number, name, id and phone are refilled from the card after any clear above.
		cardNoEdit.setDefaultCardno(card.getCard_no());

		nameEdit.setText(card.getAcctname());
		idCardView.setText(card.getId_card());
		phoneEdit.setText(card.getBind_phone());

		cardNoEdit.closing();
		nameEdit.closing();
		phoneEdit.closing();
		
		updateLogo();

		// On the first call the listeners are attached after the fields are filled, so filling
		// them does not set off the watchers' focus moves and error checks.
		bindListeners();
	}

	@Override
	public void onClick(View v) {
		if (v == nextButton) {
			if (validateForm()) {
				// Message what=4 carries the BankCard built from the current inputs to the
				// handler.
				handler.obtainMessage(4, buildCard())
						.sendToTarget();
			}
		} 
		
		else if (v == smsButton) {
			if (validateForm()) {
				// The countdown starts before the request is sent, whatever the reply turns out to
				// be.
				smsTimer.start();
				
				BankCard card = buildCard();

				// The request mixes card values from buildCard with the user number and login
				// copied from the activity's init data.
				JSONObject object = new JSONObject();
				JsonUtil.put(object, "oid_userno",
						JsonUtil.getString(activity.getInitData(), "oid_userno"));
				// pay_type is 2 for card type 0 and 3 otherwise; buildCard always sets type 1, so
				// 3 is sent.
				JsonUtil.put(object, "pay_type",
						"0".equals(card.getCard_type()) ? "2" : "3");
				JsonUtil.put(object, "cardno", card.getCard_no());
				JsonUtil.put(object, "bankcode", card.getBank_code());
				JsonUtil.put(object, "cust_name", "");
				JsonUtil.put(object, "cardtype", card.getCard_type());
				JsonUtil.put(object, "acctname", card.getAcctname());
				JsonUtil.put(object, "bind_mob", card.getBind_phone());
				JsonUtil.put(object, "validate", card.getCredit_valid());
				JsonUtil.put(object, "cvv2", card.getCredit_cv2_code());
				JsonUtil.put(object, "idtype", "0");
				JsonUtil.put(object, "idno", card.getId_card());

				JsonUtil.put(object, "user_login",
						JsonUtil.getString(activity.getInitData(), "user_login"));
				JsonUtil.put(object, "pay_chnl", "10");
				JsonUtil.put(object, "flag_kyc", "1");
				JsonUtil.put(object, "transcode",
						TransCode.TRANS_BANKCARD_PAY.code);

				// The reply goes to SmsCallback, which acts only on failures.
				activity.sendRequest(object, "正在下发短信", new SmsCallback(
						this));
			}
		}
	}

	/**
	 * Skips empty bitmaps and any logo whose code plus checksum no longer matches the tag set by
	 * updateLogo. The cast holds because this class enqueues only BankLogoRequest objects.
	 */
	@Override
	public void onLoaded(BitmapRequest request) {
		if (request.bitmap == null) {
			return;
		}

		String checksum = request.getChecksum();
		BankLogoRequest r = (BankLogoRequest) request;
		String code = r.getBankCode();

		if ((code + checksum).equals(logoView.getTag())) {
			logoView.setImageBitmap(request.bitmap);
		}
	}

	/**
	 * A failed load leaves the logo view as it is.
	 */
	@Override
	public void onFailed(BitmapRequest request) {
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Stops the loader started in initLogoLoader; call it when the panel is discarded.
		if (logoLoader != null) {
			logoLoader.quit();
		}
	}

}
