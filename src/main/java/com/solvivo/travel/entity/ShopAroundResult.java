/*
 * Serializable response of nearby places, split into food, shop and leisure lists; each list
 * starts empty rather than null, so a fresh instance can be iterated without null checks.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopAroundResult implements Serializable {

	private static final long serialVersionUID = 4321961988199637032L;
	public String result;
	public String message;
	public ArrayList<Food> foods=new ArrayList<Food>();
	public ArrayList<Shop> shops=new ArrayList<Shop>();
	public ArrayList<Leisure> leisures=new ArrayList<Leisure>();

	/**
	 * Prints only the three lists and leaves out result and message.
	 */
	@Override
	public String toString() {
		return "ShopAroundResult [  foods=" + foods + ", shops="
				+ shops + ", leisures=" + leisures + "]";
	}

}
