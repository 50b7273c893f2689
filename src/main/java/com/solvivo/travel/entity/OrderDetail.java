/*
 * Serializable detail of one order, covering the house, the guest, the check-in and check-out
 * times, payment state, fees, deposits, coupons, red packets, cashback and promotion values. Every
 * field is a String, including the money amounts and the 0/1 flags, so callers must parse amounts
 * before doing arithmetic. Flags must be compared as text, for example "1".equals(isUseAccount).
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class OrderDetail implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized orders readable as long as the value
     * stays the same, even after fields are added.
     */
    private static final long serialVersionUID = 1L;
    public String message;
    public String point;
    public String iscancancel;
    public String result;
    public String oid;
    public String orderid;
    public String houseid;
    public String housetitle;
    public String housepic;
    public String yjmoney;
    public String yjdisplay;
    public String housecity;
    public String ishui;
    public String handlefee;
    public String checkin;
    public String checkout;
    public String shouyi;
    public String countdown;
    public String ispingjia;
    public String ticket;
    public String ticketID;
    public String paystate;
    public String firstname;
    public String lastname;
    public String telphone;
    public String usericon;
    public String cost;
    public String zijin;// 代表代付的钱
    public String otherpay;
    public String punishment;
    public String margin;
    public String discount;
    public String isUseCashback;// 0 没用 1 用了
    public String isUseAccount;// 0 没用1 用了
    public String from;
    public String paymentdaynum;//房主已付款天数
    public String usefanxian;// 使用返现的金额
    public String cashpledge;
    public String fuwufeides;
    public String redpacketamount;
    public String remark;
    public String service;
    public String shanding;//闪定状态：0不是闪定，1闪定申请中，2闪定接受，-1闪定拒绝/不可用'
    public String ticketcount;
    public String ticketmoney;
    public String cashamount;
    public String cashamount2;
    public String punishmentdaynum;//房主赔付天数
    public String housearea;
    public String oldprice;
    public String state;
    public String xianshangshouru;
    public String ctime;
    public String email;
    public String uid;
    public String RedPaperValue;
    public String RedPaperID;
    public String expirehours;//过期时间：小时, 如：25536.0 结构如：900(天)小时
    public String ispromocode;//是否可以为使用了优惠码
    /**
     * The amount due here and the amount received in sumprice are separate strings; nothing in
     * this class keeps them consistent.
     */
    public String sumpay;//应收金额
    public String sumprice;//实收金额
    public String fanxian;//是否可以使用房返现，0 不可用；1 可用
    public String promotiontype;//促销类型
    public String usedzijinzhanghu;//0 使用信用付款 1 使用资金账户
    public String usedthreemoney;//是否已转移3万限额
    public String promotiondiscount;//有优惠时显示
}
