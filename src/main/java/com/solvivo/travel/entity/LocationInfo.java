package com.solvivo.travel.entity;

import java.io.Serializable;

/**
 * 房源发布的区县/商圈: 列表项 districtname 或 area, 城市信息 province.
 */
public class LocationInfo implements Serializable {

	public String districtname;

	public String area;

	public String province;
}
