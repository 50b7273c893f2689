/*
 * Serializable holder for a reply's result, message, price, usericon, otherpay and oauthid
 * strings.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class Prompt implements Serializable{

	private static final long serialVersionUID = 350954527188831321L;
	public String result,message;
	public String price, usericon, otherpay, oauthid;

}
