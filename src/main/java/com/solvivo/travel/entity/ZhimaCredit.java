/*
 * Serializable pair of para and sign strings, with no other fields or behaviour.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

/**
 * 
 * 芝麻信用
 */
public class ZhimaCredit implements Serializable {
	/**
	 * zhima信用
	 */
	private static final long serialVersionUID = 1l;

	public String para;
	public String sign;
}
