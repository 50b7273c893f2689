/*
 * Plain holder for one bank list entry, filled by BankCardCacheManager.toItem. Every field starts
 * as "", and icon_md5 is read directly because it has no getter.
 */
package com.zenbevio.secure.domain;

/**
 * 银行列表中的一项（银行编码、名称、卡类型、图标MD5）
 */
public class BankCardItem {

    public String bankcode = "";
    public String bankname = "";
    public String card_type = "";
    public String icon_md5 = "";

    public BankCardItem() {
    }

    public String getCode() {
        return bankcode;
    }

    public String getName() {
        return bankname;
    }

    public String getCardType() {
        return card_type;
    }
}
