/*
 * Serializable row for an order awaiting evaluation: order, house, user and target user ids, user
 * name and icon, house title and end time, as strings.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

/**
 *待评价订单，实体类
 */
public class WaitEvalutionListItem implements Serializable {

	private static final long serialVersionUID = -4185872312623536142L;
	public String usericon;
	public String houseid;
	public String username;
	public String orderid;
	public String endtime;
	public String userid;
	public String housetitle;
	public String touserid;
}
