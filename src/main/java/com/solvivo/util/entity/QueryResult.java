/*
 * Generic Serializable envelope for a list reply: result, message, paging counts and other
 * strings, plus a list of T kept behind getList and setList.
 */
package com.solvivo.util.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryResult<T> implements Serializable {

	private static final long serialVersionUID = 350954527188831321L;
	public String result, message,count,ismore;
	public String zoom, qdistrict, qcity, cp, ltp, rbp,rowscount;
	public String totalmoney;
	public String ticketcount;
	public String havenew;
	public String housepic,housearea,housetitle3; 
	public String pagecount;
	/**
	 * Stays null until setList runs, and serializing the envelope needs the elements to be
	 * Serializable too.
	 */
	private ArrayList<T> list;
	public ArrayList<T> getList() {
	
		return list;
	}

	public void setList(ArrayList<T> list) {
	
		this.list = list;
	}

}
