/*
 * Holds one bank card's details as string fields named after their JSON keys. The card is either a
 * bound card read from the init data's resultList or one the user is entering. Every string starts
 * as "" rather than null, so a getter returns "" until a setter or the JSON mapping fills it. copy
 * gives a separate instance, so edits to the copy never reach the card in the shared list.
 */
package com.zenbevio.secure.domain;

import java.io.Serializable;

/**
 * 银行卡信息：已绑定的卡（来自初始化的 resultList）或用户新填写的卡
 */
public class BankCard implements Serializable {

    /**
     * A fixed value, so Java serialization does not derive one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * There is no setter here; copy carries it over to the new card.
     */
    private long id;
    private String agreementno = "";   // 签约协议号
    private String card_no = "";       // 卡号
    private String id_card = "";       // 证件号码
    private String bind_phone = "";    // 银行预留手机号
    private String card_type = "";     // 0 借记卡，1 信用卡
    private String bank_code = "";
    private String bank_name = "";
    private String acctname = "";      // 持卡人姓名
    private String credit_valid = "";  // 信用卡有效期 YYMM
    private String credit_cv2_code = "";
    private String sms_code = "";
    /**
     * Read-only here like id, with only a getter and the copy below.
     */
    private String flag_vdate = "";    // 2 表示信用卡已过期
    private String pay_passwd = "";
    /**
     * Has a setter but no getter in this class.
     */
    private boolean is_backup;

    public long getId() {
        return id;
    }

    public String getAgreementno() {
        return agreementno;
    }

    public void setAgreementno(String agreementno) {
        this.agreementno = agreementno;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getBind_phone() {
        return bind_phone;
    }

    public void setBind_phone(String bind_phone) {
        this.bind_phone = bind_phone;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getAcctname() {
        return acctname;
    }

    public void setAcctname(String acctname) {
        this.acctname = acctname;
    }

    public String getCredit_valid() {
        return credit_valid;
    }

    public void setCredit_valid(String credit_valid) {
        this.credit_valid = credit_valid;
    }

    public String getCredit_cv2_code() {
        return credit_cv2_code;
    }

    public void setCredit_cv2_code(String credit_cv2_code) {
        this.credit_cv2_code = credit_cv2_code;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public String getFlag_vdate() {
        return flag_vdate;
    }

    public String getPay_passwd() {
        return pay_passwd;
    }

    public void setPay_passwd(String pay_passwd) {
        this.pay_passwd = pay_passwd;
    }

    public void setIs_backup(boolean is_backup) {
        this.is_backup = is_backup;
    }

    /**
     * Copies field by field. Every field is a primitive or an immutable String, so changing the
     * copy later never alters this card.
     */
    public BankCard copy() {
        BankCard card = new BankCard();
        card.id = id;
        card.agreementno = agreementno;
        card.card_no = card_no;
        card.id_card = id_card;
        card.bind_phone = bind_phone;
        card.card_type = card_type;
        card.bank_code = bank_code;
        card.bank_name = bank_name;
        card.acctname = acctname;
        card.credit_valid = credit_valid;
        card.credit_cv2_code = credit_cv2_code;
        card.sms_code = sms_code;
        card.flag_vdate = flag_vdate;
        card.pay_passwd = pay_passwd;
        card.is_backup = is_backup;
        return card;
    }
}
