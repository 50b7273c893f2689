/*
 * Plain pair of strings, lettercity and hotcityname, with no behavior.
 */
package com.solvivo.travel.entity;

public class HotCity {

	public String lettercity;//字母城市列表
	public String hotcityname;//热门城市列表
}
