/*
 * Serializable row of an order list: the order id, guest name, house, times, total price, state,
 * shanding and pay code, all as strings, plus a result and message.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class OrderListItem implements Serializable {

    private static final long serialVersionUID = 350954527188831321L;

    public String oid;
    public String zukename;
    public String houseid;
    public String housetitle;
    public String begintime;
    public String checkouttime;
    public String sumprice;
    public String ordertime;
    public String endtime;
    public String ostate;
    public String shanding;
    public String paycode;


    public String result;
    public String message;
}
