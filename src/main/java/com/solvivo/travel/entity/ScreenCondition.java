/*
 * Filter option bean holding name and type strings, plus the usual result and message.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

/**
 * 房源筛选条件
 */
public class ScreenCondition implements Serializable {
	public String message;
	//筛选项名称
	public String tagname;
	//筛选项类型
	public String housetype;
	public String result;
}
