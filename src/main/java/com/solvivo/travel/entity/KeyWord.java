/*
 * A keyword entry; whether path is set is what tells a plain description apart from a selectable
 * keyword.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class KeyWord implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String path; 
	//是否描述底下的一条属性或者是个关键字底下的
	//如果是个描述description 就跟名字一样没有path，就是个文本，这样去区分的
	//如果没有path，就是描述，如果有点path，就是跟fixImg，跟键盘统一一下，弹出键盘时用statusChange状态判断键盘的使用方式
	
}
