/*
 * Serializable voucher record: type, source, money, tid, code, a check flag, and begin, create and
 * finish times, all kept as strings.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class Voucher implements Serializable {
	private static final long serialVersionUID = 1L;
	public String type;
	public String begintime;
	public String isCheck;
	public String source;
	public String money;
	public String tid;
	public String code;
	public String createtime;
	public String finishtime;
}
