package com.solvivo.travel.entity;

/**
 * Not Serializable; writing it with ObjectOutputStream throws NotSerializableException. All
 * values, the level included, are text.
 */
public class HightAssess {

	public String result;//返回的数据
	public String message;//信息

	public String houseid;//- 过来的房源id
	public String zkid;//- 房源下，当前点评用户id
	public String zkname;//- 房源下，当前点评用户名称
	public String zkicon;//- 房源下，当前点评用户头像
	public String zklevel;//- 房源下，当前点评用户等级
	public String pjcontext;//- 房源下，当前点评用户描述点评

	public String pjtime;//点评时间：
	/*{
		房东回复数据一组
		replycontext//房东回复信息
		replytime//房东回复时间
		pjhousetitle//点评房源标题
	    }*/
	public String replycontext;
	public String replytime;
	public String pjhousetitle;
}
