/*
 * Serializable order summary: house title, total price, state and state tag, days, rooms, order
 * id, user name, uimg, pay code, and begin, end and order times.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class CustomerOrder implements Serializable {
	public String housetitle;
	
	public String sumprice;
	
	public String orderstatetag;
	
	public String days;
	
	public String orderstate;
	
	public String orderid;
	
	public String realusername;
	
	public String rooms;

    public String paycode;
    
    public String uimg;
    
    public String begintime;
    
    public String endtime;
    
    public String ordertime;
    
}
