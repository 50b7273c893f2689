/*
 * Serializable state of a room on one day: date, week, state and price, all as strings.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class RoomStatus implements Serializable {

	/**
	 * 每一天的租房状态
	 */
	private static final long serialVersionUID = -4116395453497041935L;
	public String date;
	public String week;
	public String state;
	public String price;
}
