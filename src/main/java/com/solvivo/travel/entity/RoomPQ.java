package com.solvivo.travel.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RoomPQ implements Serializable {
	private static final long serialVersionUID = 7460474018849326777L;
	//套数
	public String taoshu;
	//是否已预定
	public String isyuding;
	//房间id
	public String childid;
	//房间名
	public String roomtitle;
	//房间是否可住的map
	public LinkedHashMap<String,ArrayList<RoomStatus>> map = new LinkedHashMap<String,ArrayList<RoomStatus>>();
	//子房源id map
	public LinkedHashMap<String,String> childMap = new LinkedHashMap<String,String>();
	public String result;
	public String message;
	//获取第一组房源信息
	public ArrayList<RoomStatus> getFirstList(){
		ArrayList<RoomStatus> value=null;
		if(map!=null && !map.isEmpty()){
			Iterator<?> iter = map.entrySet().iterator();
	
			// The map holds at least one entry here, as an empty map is
			// skipped above and yields null.
			Map.Entry<String,ArrayList<RoomStatus>> item = (Map.Entry<String,ArrayList<RoomStatus>>) iter.next();
			value =item.getValue();
		}
		return value;
	}
	//根据房间标记获取相应房间id
	public String getHouseID(int row){
		String houseID=null;
		if(map!=null){
			// Child ids are indexed in insertion order, so row must run from 0 to childMap size
			// minus one.
			List<String> houseIDList=new ArrayList<String>(childMap.keySet());
			 houseID=houseIDList.get(row).toString();
		}
		return houseID;
	}
}
