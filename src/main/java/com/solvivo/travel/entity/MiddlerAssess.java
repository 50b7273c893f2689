/*
 * Plain holder for one middle-level review, with the same fields as LowAssess in a different
 * order.
 */
package com.solvivo.travel.entity;

// 中间层评价
public class MiddlerAssess {
    public String zkid;
    public String zkname;
    public String zkicon;
    public String zklevel;
    public String pjhousetitle;
    public String houseid;
    public String pjcontext;
    public String pjtime;
    public String replytime;
    public String replycontext;

    public String result;
    public String message;
}
