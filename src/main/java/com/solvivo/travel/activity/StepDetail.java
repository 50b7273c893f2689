/*
 * Plain value holder pairing one route step's text with the distance it covers.
 */
package com.solvivo.travel.activity;

class StepDetail {
	public String step;// 步骤
	public String distance;// 步骤所走距离

	public StepDetail(String step, String distance) {
		this.step = step;
		this.distance = distance;
	}
}
