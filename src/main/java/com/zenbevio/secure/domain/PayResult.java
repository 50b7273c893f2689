/*
 * Result handed back to the merchant: ret_code and ret_msg describe the outcome, and the other
 * fields carry order and settlement details. BaseActivity.finish reads ret_code to choose
 * RESULT_OK or failure, and ret_code is the only field with a getter here.
 */
package com.zenbevio.secure.domain;

import com.zenbevio.secure.util.ResultCode;

/**
 * 交给商户的支付结果
 */
public class PayResult {

    /**
     * BaseActivity.finish compares this with ResultCode.TRANS_SUCC; any other value reports
     * failure.
     */
    private String ret_code = "";
    private String ret_msg = "";
    private String result_pay = "";
    private String oid_partner = "";
    private String no_order = "";
    private String dt_order = "";
    private String money_order = "";
    private String info_order = "";
    private String oid_paybill = "";
    private String settle_date = "";
    private String sign_type = "";
    private String sign = "";

    public PayResult() {
    }

    public PayResult(ResultCode code) {
        // Only the code and message come from the ResultCode; every other field stays "".
        ret_code = code.getCode();
        ret_msg = code.getMessage();
    }

    public String getRet_code() {
        return ret_code;
    }

    public void setRet_code(String ret_code) {
        this.ret_code = ret_code;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    public void setResult_pay(String result_pay) {
        this.result_pay = result_pay;
    }

    public void setOid_partner(String oid_partner) {
        this.oid_partner = oid_partner;
    }

    public void setNo_order(String no_order) {
        this.no_order = no_order;
    }

    public void setDt_order(String dt_order) {
        this.dt_order = dt_order;
    }

    public void setMoney_order(String money_order) {
        this.money_order = money_order;
    }

    public void setInfo_order(String info_order) {
        this.info_order = info_order;
    }

    public void setOid_paybill(String oid_paybill) {
        this.oid_paybill = oid_paybill;
    }

    public void setSettle_date(String settle_date) {
        this.settle_date = settle_date;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
