/*
 * Serializable result of one location fix, storing latitude and longitude as Strings together with
 * a city, a description and a type.
 */
package com.solvivo.travel.location;

import java.io.Serializable;

/**
 * 一次定位的结果：经纬度、城市、位置描述
 */
public class LocationInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String latitude;
	private String longitude;
	private String city;
	private String locationDesc;
	private String locationType;

	/**
	 * Sets everything but locationType, which stays null until setLocationType. Latitude and
	 * longitude have no setters, so they are fixed at construction.
	 */
	public LocationInfo(String latitude, String longitude, String city, String locationDesc) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.locationDesc = locationDesc;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLocationDesc() {
		return locationDesc;
	}

	public void setLocationDesc(String locationDesc) {
		this.locationDesc = locationDesc;
	}

	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}
}
