/*
 * Generic serializable page of results from the collection service: a typed list, plus string
 * fields for paging counters, prices, map zoom, city and district, and flags. Every scalar arrives
 * as a String, so callers must parse numeric values themselves.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 采集服务返回结果集
 *
 */
public class QueryResult<T> implements Serializable {
	private static final long serialVersionUID = 350954527188831321L;
	public String message;
	public String result;
	public String houseprice;
	public String count;
	public String pagecount;
	public String pageindex;
	public String rowscount;
	public String totalpay;
	public String cleanPrice;
	public String ltp;
	public String cp;
	public String rbp;
	public String extraprice;
	public String zoom;
	public String qcity;
	public String qdistrict;
	public String isshowbutton;
	public String totalcount;
	public String ticketcount;
	public String fanxiancashcount;
	public String totalmoney;
	public String paycodestr;
	public String havenew;
	public String ismore;
	/**
	 * The only private data field; reached through getList and setList, and null until set.
	 */
	private ArrayList<T> list;

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}

}
