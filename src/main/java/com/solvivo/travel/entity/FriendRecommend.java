/*
 * Plain, non-serializable record for one review and its reply: result, message, zkid, context,
 * name, icon, houseid, time, zklevel, reply text, reply time and house title.
 */
package com.solvivo.travel.entity;

public class FriendRecommend {

    public String message;

    public String result;
	
	public String zkid;
	
	public String context;
	
	public String name;
	
	public String icon;
	
	public String houseid;
	
	public String time;
	
	public String zklevel;
		
	/*
	 <replycontext>房东回复信息</replycontext>
    <replytime>房东回复时间</replytime>
    <pjhousetitle>点评房源标题</pjhousetitle>
	 */
	
	public String replycontext;
	
	public String replytime;

	public String pjhousetitle;
	
}
