/*
 * Plain holder for one lower-level review, with the reviewer, the review, the host's reply and a
 * result and message.
 */
package com.solvivo.travel.entity;

// 低层评价
public class LowAssess {
    public String houseid;

    public String zkid;
    public String zkname;
    public String zkicon;
    public String zklevel;
    public String pjtime;
    public String pjcontext;
    public String pjhousetitle;

    public String replytime;
    public String replycontext;

    public String result;
    public String message;


}
