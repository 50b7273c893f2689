/*
 * Serializable holder for a dated listing result: status, message and row count strings.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

/**
 * 排期房源列表的结果信息
 */
public class DateListResult implements Serializable {

	private static final long serialVersionUID = 1L;
	public String result;
	public String message;
	public String rowscount;
}
