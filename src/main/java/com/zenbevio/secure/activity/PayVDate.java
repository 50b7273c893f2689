/*
 * Runs the credit-card verification step of quick pay. onCreate builds the layout, the product
 * info from the saved init data, and a BankCardPanel3 controller that is given this activity's
 * handler. On the first attach to a window, the card from the "bankcard" extra goes to the
 * controller and the buttons are bound. submitCardPay builds and sends the card-pay request, and
 * startSmsAuthWithoutPassword opens PaySendSMS under request code 1. onActivityResult turns the
 * results of that screen and of request codes 9, 16 and 17 into a PayResult, and in most branches
 * finishes.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zenbevio.secure.R;
import com.zenbevio.secure.bankcard2.BankCardPanel3;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.constant.TransCode;
import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.domain.PayResult;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.util.ResultCode;
import com.zenbevio.secure.widget.LLKeyboardView;
import com.zenbevio.secure.widget.ProductInfoLayout;

import org.json.JSONObject;

/**
 * 信用卡-----验证--快捷
 */
public class PayVDate extends BaseActivity {

    /**
     * Controller for the card-entry panel; it is released in onDestroy.
     */
    private BankCardPanel3 cardPayController;
    /** 商品信息界面 **/
    private ProductInfoLayout productInfoLayout;
    /** 键盘控件 **/
    private LLKeyboardView keyboardView;
    private Button backButton;
    private String passwordText = "";
    /**
     * Success result built by handlePayResult; the request code 17 branch hands this same field to
     * setPayResult.
     */
    private PayResult payResult;
    /**
     * Handler passed to BankCardPanel3 in onCreate.
     */
    private Handler handler = new PayVDateHandler(this);
    /**
     * Makes the setup in onAttachedToWindow run only on the first attach.
     */
    private boolean initPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_stand_pay_vdate);
        keyboardView = (LLKeyboardView) findViewById(R.id.ll_keyboardview);
        // Product info is built from the saved init data returned by getInitData().
        productInfoLayout = new ProductInfoLayout(PayVDate.this, R.id.ll_stand_layout_product_info, getInitData());
        backButton = (Button)findViewById(R.id.ll_stand_back_btn);
        cardPayController = new BankCardPanel3(this, R.id.ll_stand_layout_first_pay_credit_card, handler);
    }

    @Override
    protected void onDestroy() {
        // The panel controller is released before the base class teardown runs.
        cardPayController.release();
        super.onDestroy();
    }

    private void bindButtons() {
        backButton.setOnClickListener(new PayVDateCloseClick(this));
        findViewById(R.id.ll_stand_intro_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_stand_intro_btn).setOnClickListener(new PayVDateIntroClick(this));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The card is applied and the buttons are bound after the view is attached; clearing the
        // flag stops this from running again if the window is attached a second time.
        if(initPending){
            initPending = false;
            BankCard bankCard = (BankCard) getIntent().getSerializableExtra("bankcard");
            // Without the extra the controller keeps its starting state, but the buttons are still
            // bound.
            if(bankCard != null){
                cardPayController.setCard(bankCard);
            }
            bindButtons();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first hides a visible custom keyboard and consumes the key; only when the keyboard
        // is already hidden does back get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the PaySendSMS screen opened by startSmsAuth; codes 9, 16 and 17 are
        // handled in the branches below.
        switch (requestCode) {
            case 1: {// authentication result
                if (resultCode == RESULT_OK) {
                    // Both auth_state and smsAuth_status must match exact strings; any other pair,
                    // or a resultCode other than RESULT_OK, leaves the activity open with no
                    // result set.
                    if ("true".equals(intent.getStringExtra("auth_state"))) { // for success
                        if ("pay_sucess".equals(intent.getStringExtra("smsAuth_status"))) {
                            handlePayResult(intent);
                        }
                    } else if ("false".equals(intent.getStringExtra("auth_state"))) { // for failure
                        if ("pay_interrupt".equals(intent.getStringExtra("smsAuth_status"))) {
                            // cancel the sms authentication
                            setPayResult(new PayResult(ResultCode.USER_CANCEL));
                            finish();
                        } else if ("pay_tokenmis".equals(intent.getStringExtra("smsAuth_status"))) {
                            // Both pay_tokenmis and pay_exception are reported as PAY_TIMEOUT.
                            finish();
                            setPayResult(new PayResult(ResultCode.PAY_TIMEOUT));
                        } else if ("pay_failure".equals(intent.getStringExtra("smsAuth_status"))) {
                            // For pay_failure, handlePayFailure reads click_btn to decide between
                            // exiting, clearing the inputs and doing nothing.
                            handlePayFailure(intent);
                        } else if ("pay_exception".equals(intent.getStringExtra("smsAuth_status"))) {
                            finish();
                            setPayResult(new PayResult(ResultCode.PAY_TIMEOUT));
                        }
                    }
                }
                break;
            }
            case 9: {
                if (resultCode == RESULT_OK) {
                    // The exit choice turns the order fields in the ret_msg JSON string into a
                    // PayResult, takes ret_code and ret_msg from TRANS_FAILURE, and closes; unlike
                    // handlePayFailure, this branch does not copy oid_paybill.
                    if ("pay_failure_exit".equals(intent.getStringExtra("click_btn"))) { // 退出按钮
                        PayResult payResult = new PayResult();
                        JSONObject json = JsonUtil.parse(intent.getStringExtra("ret_msg"));
                        payResult.setDt_order(JsonUtil.getString(json, "dt_order"));
                        payResult.setInfo_order(JsonUtil.getString(json, "info_order"));
                        payResult.setMoney_order(JsonUtil.getString(json, "money_order"));
                        payResult.setNo_order(JsonUtil.getString(json, "no_order"));
                        payResult.setOid_partner(JsonUtil.getString(json, "oid_partner"));
                        payResult.setResult_pay(JsonUtil.getString(json, "result_pay"));
                        payResult.setSettle_date(JsonUtil.getString(json, "settle_date"));
                        payResult.setSign(JsonUtil
                                .getString(json, "partner_sign"));
                        payResult.setSign_type(JsonUtil.getString(json, "partner_sign_type"));
                        payResult.setRet_code(ResultCode.TRANS_FAILURE.getCode());
                        payResult.setRet_msg(ResultCode.TRANS_FAILURE.getMessage());
                        setPayResult(payResult);
                        finish();
                    } else if ("pay_failure_othercard".equals(intent.getStringExtra("click_btn"))) { // 使用其他信用卡
                        // Choosing another card clears the panel's inputs and keeps this screen
                        // open.
                        cardPayController.clearInputs();
                    } else if ("pay_failure_modifycardinfo".equals(intent.getStringExtra("click_btn"))) { // 修改卡信息
                    }
                }
                break;
            }
            case 17: {
                // Returns the payResult field that handlePayResult filled in.
                if (resultCode == RESULT_OK) { // 支付成功
                    setPayResult(payResult);
                    finish();
                }
                break;
            }
            case 16: {
                if (resultCode == RESULT_OK) {
                    // Request code 16 with RESULT_OK is reported as PAY_TIMEOUT.
                    finish();
                    setPayResult(new PayResult(ResultCode.PAY_TIMEOUT));
                }
                break;
            }
            default : break;
        }
    }

    /**
     * Builds a success PayResult: the order fields are copied from the parsed returnBean, and
     * ret_code and ret_msg come from TRANS_SUCC. The result is kept in the payResult field and set
     * before the activity finishes.
     */
    private void handlePayResult(Intent data) {
        // The returnBean extra is required; its toString() form is what gets parsed as JSON.
        String json = data.getSerializableExtra("returnBean").toString();
        JSONObject jsonobj = JsonUtil.parse(json);
        payResult = new PayResult();
        payResult.setDt_order(JsonUtil.getString(jsonobj, "dt_order"));
        payResult.setMoney_order(JsonUtil.getString(jsonobj, "money_order"));
        payResult.setNo_order(JsonUtil.getString(jsonobj, "no_order"));
        payResult.setOid_partner(JsonUtil.getString(jsonobj, "oid_partner"));
        payResult.setResult_pay(JsonUtil.getString(jsonobj, "result_pay"));
        payResult.setSettle_date(JsonUtil.getString(jsonobj, "settle_date"));
        payResult.setSign(JsonUtil.getString(jsonobj, "partner_sign"));
        payResult.setSign_type(JsonUtil.getString(jsonobj, "partner_sign_type"));
        payResult.setRet_code(ResultCode.TRANS_SUCC.getCode());
        payResult.setRet_msg(ResultCode.TRANS_SUCC.getMessage());
        payResult.setInfo_order(JsonUtil.getString(jsonobj, "info_order"));
        payResult.setOid_paybill(JsonUtil.getString(jsonobj, "oid_paybill"));
        setPayResult(payResult);
        finish();
    }

    /**
     * Uses the same exit handling as the request code 9 branch but also copies oid_paybill; the
     * other-card choice clears the inputs, and modify-card-info does nothing.
     */
    private void handlePayFailure(Intent data) {
        if ("pay_failure_exit".equals(data.getStringExtra("click_btn"))) { // 退出按钮
            PayResult payResult = new PayResult();
            JSONObject json = JsonUtil.parse(data.getStringExtra("ret_msg"));
            payResult.setDt_order(JsonUtil.getString(json, "dt_order"));
            payResult.setInfo_order(JsonUtil.getString(json, "info_order"));
            payResult.setMoney_order(JsonUtil.getString(json, "money_order"));
            payResult.setNo_order(JsonUtil.getString(json, "no_order"));
            payResult.setOid_partner(JsonUtil.getString(json, "oid_partner"));
            payResult.setResult_pay(JsonUtil.getString(json, "result_pay"));
            payResult.setSettle_date(JsonUtil.getString(json, "settle_date"));
            payResult.setSign(JsonUtil
                    .getString(json, "partner_sign"));
            payResult.setSign_type(JsonUtil.getString(json, "partner_sign_type"));
            payResult.setOid_paybill(JsonUtil.getString(json, "oid_paybill"));

            payResult.setRet_code(ResultCode.TRANS_FAILURE.getCode());
            payResult.setRet_msg(ResultCode.TRANS_FAILURE.getMessage());

            setPayResult(payResult);
            finish();
        } else if ("pay_failure_othercard".equals(data.getStringExtra("click_btn"))) { // 使用其他信用卡
            cardPayController.clearInputs();
        } else if ("pay_failure_modifycardinfo".equals(data.getStringExtra("click_btn"))) { // 修改卡信息
        }
    }

    /**
     * Builds the TRANS_BANKCARD_PAY request from the card and the saved init data, then sends it
     * with a PayVDateCallback that receives the same card.
     */
    void submitCardPay(BankCard paybank) {

        JSONObject initData = getInitData();
        JSONObject params = new JSONObject();

        JsonUtil.put(params, "oid_userno", JsonUtil.getString(initData, "oid_userno"));

        // pay_type is "2" when the card type is "0" and "3" otherwise; for example, card type "1"
        // sends pay_type "3".
        JsonUtil.put(params, "pay_type", "0".equals(paybank.getCard_type()) ? "2" : "3");
        JsonUtil.put(params, "cardno", paybank.getCard_no());
        JsonUtil.put(params, "bankcode", paybank.getBank_code());
        // cust_name is always sent empty, while idtype, pay_chnl and flag_kyc are fixed values.
        JsonUtil.put(params, "cust_name", "");
        JsonUtil.put(params, "cardtype", paybank.getCard_type());
        JsonUtil.put(params, "acctname", paybank.getAcctname());
        JsonUtil.put(params, "bind_mob", paybank.getBind_phone());
        JsonUtil.put(params, "validate", paybank.getCredit_valid());
        JsonUtil.put(params, "cvv2", paybank.getCredit_cv2_code());
        JsonUtil.put(params, "idtype", "0"); // 固定传0
        JsonUtil.put(params, "idno", paybank.getId_card());
        JsonUtil.put(params, "user_login", JsonUtil.getString(initData, "user_login"));
        JsonUtil.put(params, "pay_chnl", "10");
        JsonUtil.put(params, "flag_kyc", "1");
        // verify_code carries the SMS code stored on the card object.
        JsonUtil.put(params, "verify_code", paybank.getSms_code());

        JsonUtil.put(params, "transcode", TransCode.TRANS_BANKCARD_PAY.code);
        sendRequest(params, "正在支付确认", new PayVDateCallback(this, paybank));
    }

    /**
     * Opens PaySendSMS with the card and a password extra under request code 1; the code 1 branch
     * of onActivityResult handles what it returns.
     */
    private void startSmsAuth(BankCard bankcard, String payPwd) {
        Intent intent = new Intent();
        intent.setClass(PayVDate.this, PaySendSMS.class);
        intent.putExtra("PAY_CARD_REQ", bankcard);
        intent.putExtra("EXTRA_TYPE_PASSWD", payPwd);
        startActivityForResult(intent, 1);
        // overridePendingTransition has to follow the start call directly to replace the default
        // transition.
        overridePendingTransition(R.anim.ll_stand_slide_in_up, R.anim.ll_stand_slide_out_down);
    }

    /**
     * Starts SMS authentication with an empty string as the password extra.
     */
    void startSmsAuthWithoutPassword(BankCard bankcard) {
        startSmsAuth(bankcard, "");
    }
}
