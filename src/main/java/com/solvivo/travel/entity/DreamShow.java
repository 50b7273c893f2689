/*
 * Serializable reply holding a show-button flag plus result and message strings, and no other
 * state.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

// 梦想小鱼人实体类
public class DreamShow implements Serializable {

	/*
    <isshowbutton>是否展示储值按钮</isshowbutton>
    <result>返回值</result>
    <message>错误信息</message>
	 */
	public String isshowbutton;
	
	public String result;

	public String message;
}
