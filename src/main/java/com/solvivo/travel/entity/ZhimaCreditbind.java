/*
 * Serializable holder of a single score string, with no behaviour.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

/**
 * 
 * 芝麻信用绑定分数
 */
public class ZhimaCreditbind implements Serializable {
	/**
	 * zhima信用分数绑定
	 */
	private static final long serialVersionUID = 1l;

	public String score;
}
