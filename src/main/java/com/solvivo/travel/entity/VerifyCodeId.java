/*
 * Identity check response: result and message, plus idcode, real name, uid, paper type,
 * nationalities and countryid2 strings.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

/**
 * 
 * 身份核实验证码
 */
public class VerifyCodeId implements Serializable {

	public String result;
	public String message;
	public String idcode;
	public String realusername;
	public String uid;
	public String papertype;
	public String nationalities;
	public String countryid2;
}
