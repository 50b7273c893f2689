/*
 * Serializable reply with result and message, two counts, weitype, huodongname and huodongurl, all
 * kept as text.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class EvalutionDetail implements Serializable {

	private static final long serialVersionUID = 7012837169241538553L;
	public String result;
	public String message;
	public String totalcount;  //写点评 
	public String weicount;  //为点评
	public String weitype;
	public String huodongname; 
	public String huodongurl;
}
