/*
 * Serializable record of one location with public string fields; the comment below shows an XML
 * element whose child names match the fields, so coordinates and times are kept as text.
 */
package com.solvivo.travel.util;

import java.io.Serializable;

public class Location implements Serializable{
	/**
	 * <Location> <LocationID></LocationID> <LocationName></LocationName>
	 * <CategoryID>-1</CategoryID> <Lat>36.15269</Lat> <Lng>120.442188</Lng>
	 * <ParentLocationID>-1</ParentLocationID>
	 * <Path>山东-青岛-黄岛-石老人</Path>
	 * <UpdateTime>0001-01-01T00:00:00</UpdateTime> </Location>
	 */

	public String LocationID;

	public String LocationName;

	public String CategoryID;

	public String Lat;

	public String Lng;

	public String ParentLocationID;

	public String Path;

	public String UpdateTime;
}
