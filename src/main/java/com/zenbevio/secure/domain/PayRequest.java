/*
 * Holds the merchant's order data, mapped from the caller's JSON by BaseActivity.getPayRequest.
 * Every field starts as an empty string. Only the name, ID number and modify flag have getters
 * here.
 */
package com.zenbevio.secure.domain;

/**
 * 商户的支付请求（由调用方以 JSON 传入）
 */
public class PayRequest {

    private String oid_partner = "";   // 商户号
    private String user_id = "";       // 商户用户号
    private String no_order = "";      // 商户订单号
    private String dt_order = "";      // 订单时间
    private String name_goods = "";    // 商品名称
    private String info_order = "";    // 订单描述
    private String money_order = "";   // 金额（元）
    private String flag_modify = "";   // 1 表示姓名、证件号不可修改
    private String acct_name = "";     // 持卡人姓名
    private String id_no = "";         // 身份证号

    public String getFlag_modify() {
        return flag_modify;
    }

    public String getAcct_name() {
        return acct_name;
    }

    public String getId_no() {
        return id_no;
    }
}
