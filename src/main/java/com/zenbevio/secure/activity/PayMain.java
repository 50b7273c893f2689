/*
 * Runs a new-card payment across a ViewFlipper: child 0 takes the card number, child 1 the debit
 * card details and child 2 the credit card details. The three panels share one PayMainHandler.
 * showCardSelection, which the bank list dialog also reaches, picks the next child by card type.
 * submitCardPay sends TRANS_BANKCARD_PAY with a PayMainResultCallback for the card. On a
 * failure-page result, the activity either finishes with a failure PayResult or clears every panel
 * and returns to child 0.
 */
package com.zenbevio.secure.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenbevio.secure.R;
import com.zenbevio.secure.bankcard2.BankCardNoPanel;
import com.zenbevio.secure.bankcard2.BankCardPanel;
import com.zenbevio.secure.bankcard2.BankCardPanel2;
import com.zenbevio.secure.bankcard2.BasePanel;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.constant.TransCode;
import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.domain.BankCardItem;
import com.zenbevio.secure.domain.PayResult;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.util.ResultCode;
import com.zenbevio.secure.widget.LLBankListDailog;
import com.zenbevio.secure.widget.LLKeyboardView;
import com.zenbevio.secure.widget.ProductInfoLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 新卡支付：第一页输入卡号，第二页按卡类型填写借记卡或信用卡信息后支付
 */
public class PayMain extends BaseActivity {

    ViewFlipper viewFlipper;
    /** 借记卡信息面板 **/
    BasePanel cardInfoPanel;
    /** 信用卡信息面板 **/
    BasePanel userInfoPanel;
    private BankCardNoPanel cardNoPanel;
    private BankCardPanel debitPanel;
    private BankCardPanel2 creditPanel;
    private LLKeyboardView keyboardView;
    /** 打开本页的页面（从已绑卡列表来时返回即可，不必取消支付） **/
    private final List<String> failureActivityList = new ArrayList<String>();
    /**
     * A single handler instance is passed to all three panels, so their messages reach this
     * activity through the same object.
     */
    private final Handler handler = new PayMainHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_stand_pay_main);
        // The caller's source_act, when present, is stored in failureActivityList, which
        // getFailureActivityList exposes.
        if (getIntent().getStringExtra("source_act") != null) {
            failureActivityList.add(getIntent().getStringExtra("source_act"));
        }
        keyboardView = (LLKeyboardView) findViewById(R.id.ll_keyboardview);
        new ProductInfoLayout(this, R.id.ll_stand_layout_product_info, getInitData());
        ((TextView) findViewById(R.id.ll_stand_title_txt)).setText(R.string.ll_stand_paytype_bankcard);
        viewFlipper = (ViewFlipper) findViewById(R.id.ll_stand_paymain_flipper);
        cardNoPanel = new BankCardNoPanel(this, R.id.ll_stand_layout_first_pay, handler);
        debitPanel = new BankCardPanel(this, R.id.ll_stand_layout_first_pay_debit_card, handler);
        creditPanel = new BankCardPanel2(this, R.id.ll_stand_layout_first_pay_credit_card, handler);
        // The BasePanel aliases let onActivityResult clear the debit and credit panels without
        // using their concrete types.
        cardInfoPanel = debitPanel;
        userInfoPanel = creditPanel;
        ((Button) findViewById(R.id.ll_stand_back_btn)).setOnClickListener(new PayMainBackClick(this));
        findViewById(R.id.ll_stand_intro_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_stand_intro_btn).setOnClickListener(new OpenIntroFromMainClick(this));
    }

    @Override
    protected void onDestroy() {
        // Each detail panel releases its own resources before the activity is destroyed.
        debitPanel.stopLogoLoader();
        creditPanel.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first hides a visible custom keyboard; only a press while the keyboard is
            // hidden runs the back-button handler.
            if (keyboardView.getVisibility() == View.VISIBLE) {
                keyboardView.setVisibility(View.GONE);
            } else {
                new PayMainBackClick(this).onClick(null);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void showPreviousView() {
        // The keyboard is hidden before flipping back to the card-number page at child 0.
        keyboardView.setVisibility(View.GONE);
        viewFlipper.setDisplayedChild(0);
    }

    List<String> getFailureActivityList() {
        return failureActivityList;
    }

    void showCancelDialog() {
        Dialog dialog = new Dialog(this, R.style.ll_stand_default_alertDialog);
        dialog.setContentView(R.layout.ll_stand_alert_view);
        ((TextView) dialog.findViewById(R.id.ll_stand_message)).setText(R.string.ll_stand_exit_title);
        Button ok = (Button) dialog.findViewById(R.id.ll_stand_button1);
        Button cancel = (Button) dialog.findViewById(R.id.ll_stand_button2);
        ok.setText(R.string.ll_stand_btn_sure);
        cancel.setText(R.string.ll_stand_btn_cancel);
        // Both buttons get the dialog itself along with the activity.
        ok.setOnClickListener(new UserCancelClick(this, dialog));
        cancel.setOnClickListener(new CancelDialogClick(this, dialog));
        dialog.show();
    }

    /**
     * 卡号校验后按卡类型显示借记卡或信用卡页，未识别出银行时按借记卡页显示并请用户选择银行
     */
    void showCardSelection(BankCardItem item, String cardNo) {
        keyboardView.setVisibility(View.GONE);
        // Card type 1 shows the credit page (child 2). A null item or any other type shows the
        // debit page (child 1), so a card whose bank was not recognised, with item null, lands on
        // the debit page.
        if (item != null && "1".equals(item.getCardType())) {
            creditPanel.setBankCard(item, cardNo);
            viewFlipper.setDisplayedChild(2);
        } else {
            debitPanel.loadCard(item, cardNo);
            viewFlipper.setDisplayedChild(1);
        }
    }

    void selectCard(BankCardItem item, String cardNo) {
        // With no item, the dialog starts from an empty bank code and card type 0.
        new LLBankListDailog(this, item == null ? "" : item.getCode(), item == null ? "0" : item.getCardType(),
                new BankCardSelectHandler(this, cardNo)).show();
    }

    void onBankCardSelected(BankCardItem item, String cardNo) {
        // A bank chosen in the dialog goes through the same selection path as a recognised card.
        showCardSelection(item, cardNo);
    }

    /**
     * 提交新卡支付
     */
    void submitCardPay(BankCard card) {
        JSONObject initData = getInitData();
        JSONObject params = new JSONObject();
        JsonUtil.put(params, "oid_userno", JsonUtil.getString(initData, "oid_userno"));
        // Card type 0 sends pay_type 2; any other card type sends 3.
        JsonUtil.put(params, "pay_type", "0".equals(card.getCard_type()) ? "2" : "3");
        JsonUtil.put(params, "cardno", card.getCard_no());
        JsonUtil.put(params, "bankcode", card.getBank_code());
        // cust_name is always empty and idtype is fixed at 0, the same as in the new-card branch
        // of PaySendSMS.
        JsonUtil.put(params, "cust_name", "");
        JsonUtil.put(params, "cardtype", card.getCard_type());
        JsonUtil.put(params, "acctname", card.getAcctname());
        JsonUtil.put(params, "bind_mob", card.getBind_phone());
        JsonUtil.put(params, "validate", card.getCredit_valid());
        JsonUtil.put(params, "cvv2", card.getCredit_cv2_code());
        JsonUtil.put(params, "idtype", "0");
        JsonUtil.put(params, "idno", card.getId_card());
        JsonUtil.put(params, "user_login", JsonUtil.getString(initData, "user_login"));
        JsonUtil.put(params, "pay_chnl", "10");
        JsonUtil.put(params, "flag_kyc", "1");
        JsonUtil.put(params, "verify_code", card.getSms_code());
        JsonUtil.put(params, "transcode", TransCode.TRANS_BANKCARD_PAY.code);
        // The callback is given the card so its result handling can refer to the card that was
        // paid with.
        sendRequest(params, getString(R.string.ll_stand_pay_processing), new PayMainResultCallback(this, card));
    }

    void openPayFailurePage(BankCard card) {
        Intent intent = new Intent(this, PayFailure.class);
        intent.putExtra("source_act", "PayMain");
        intent.putExtra("PAY_CARD_REQ", card);
        // onActivityResult looks for request code 9 to recognise the failure page.
        startActivityForResult(intent, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, non-OK results and a null intent are all ignored.
        if (requestCode != 9 || resultCode != RESULT_OK || data == null) {
            return;
        }
        String clickBtn = data.getStringExtra("click_btn");
        if ("pay_failure_exit".equals(clickBtn)) { // 退出
            // The failure page returns the server response as a JSON string in ret_msg. Its order
            // fields are copied into a TRANS_FAILURE PayResult before the activity finishes.
            JSONObject json = JsonUtil.parse(data.getStringExtra("ret_msg"));
            PayResult payResult = new PayResult(ResultCode.TRANS_FAILURE);
            payResult.setDt_order(JsonUtil.getString(json, "dt_order"));
            payResult.setInfo_order(JsonUtil.getString(json, "info_order"));
            payResult.setMoney_order(JsonUtil.getString(json, "money_order"));
            payResult.setNo_order(JsonUtil.getString(json, "no_order"));
            payResult.setOid_partner(JsonUtil.getString(json, "oid_partner"));
            payResult.setResult_pay(JsonUtil.getString(json, "result_pay"));
            setPayResult(payResult);
            finish();
        } else if ("pay_failure_othercard".equals(clickBtn)) { // 使用其他银行卡
            // All three panels are cleared and the card-number page is shown again. Any other
            // click_btn value falls through with no action.
            cardNoPanel.clearInputs();
            cardInfoPanel.clearInputs();
            userInfoPanel.clearInputs();
            showPreviousView();
        }
    }
}
