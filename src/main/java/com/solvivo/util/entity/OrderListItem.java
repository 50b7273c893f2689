/*
 * Serializable holder for one order list row plus the reply's result and message.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

/*
 * 订单列表实体类
 */
public class OrderListItem implements Serializable {
	private static final long serialVersionUID = 350954527188831321L;
	public String housetitle,message,ostate,sumprice,begintime,endtime,oid,result,shanding;
}
