/*
 * Serializable holder for one voucher's id, money, source, type, times, code and check flag.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

/*
 * 优惠券实体类
 */
public class Voucher implements Serializable{

	private static final long serialVersionUID = 1L;
	public String tid,money,source,type,createtime,finishtime,code,isCheck;

}
