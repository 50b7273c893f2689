/*
 * Serializable record of one payout account: a pay type code and its display name, an isself flag,
 * the bank, province, city and branch, the account number, a user name, recAccountID and a default
 * flag. All eleven fields are public Strings that start null.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

/*
 *       <paytype>Int型,1=“支付宝银行卡”,2=“普通银行卡”</paytype>
        <paytypename>普通银行卡</paytypename>
        <isself>是否扣除服务费</isself>
        <bankaccount>银行账号</bankaccount>
        <bankname>开户行</bankname>
        <province>省份</province>
        <city>城市</city>
        <subbranch>支行名称</subbranch>
        <username>注册用户名</username>
        <recAccountID>银行卡账号ID</recAccountID>
        <defaultType>是否默认</defaultType>
 */
@SuppressWarnings("serial")
public class AccountListInfo implements Serializable{
	
	/**
	 * The type code is held as text, so compare it with string equality or parse it; paytypename
	 * is a separate label that nothing here keeps in step with it.
	 */
	public String paytype;		

	public String paytypename;
	
	public String isself;
	
	public String bankaccount;
	
	public String bankname;
	
	public String province;
	
	public String city;
	
	public String subbranch;
	
	public String username;
	
	public String recAccountID;
	
	public String defaultType;
}
