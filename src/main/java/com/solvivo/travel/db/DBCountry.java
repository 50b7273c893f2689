/*
 * Reads the country and nationality reference tables YTXCountry and YTXNation from the database
 * opened through YoutxDBHelper; each instance opens its own handle, which dbClose closes. Country
 * lists are sorted by capital letter and then RecNum, and getCountryListWithC turns that order
 * into a sectioned list with header entries. The getters that return lists of strings store each
 * new result in the public list field before returning it. They return null rather than an empty
 * list when no row matches or the query fails. Single-value lookups match rows by exact Name.
 */
package com.solvivo.travel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvivo.travel.entity.NationalCode;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.UtilLog;

import java.util.ArrayList;

/**
 * 数据库操作类
 * */
public class DBCountry {

	private YoutxDBHelper dbHelper = null;
	private SQLiteDatabase db = null;
	/**
	 * Replaced by each string-list getter, so it holds the result of the latest such call, the
	 * same object that call returned.
	 */
	public ArrayList<String> list = new ArrayList<String>();

	public DBCountry(Context context) {
		this.dbHelper = new YoutxDBHelper(context);
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * When withChina is false, rows with RecNum of -4 or lower are left out. Returns null when
	 * there are no rows or the query fails; a null withChina fails on unboxing inside the try and
	 * also gives null.
	 */
	public ArrayList<NationalCode> getCountryList(Boolean withChina) {
		
		ArrayList<NationalCode> list = new ArrayList<NationalCode>();
		try{
			String condition = "";
			if(!withChina) {
				condition = "and RecNum>-4";
			}
			String select = "select Name,MobileCode,capitalLetter,countryid from YTXCountry where capitalLetter is not null " + condition + " order by capitalLetter, RecNum";
		    Cursor cursor = db.rawQuery(select, null);
	    
		    while (cursor.moveToNext()) {
		    	NationalCode nationalCode = new NationalCode();
		    	nationalCode.Name = cursor.getString(0);
		    	nationalCode.MobileCode = cursor.getString(1);
		    	nationalCode.CapitalLetter = cursor.getString(2);
		    	nationalCode.CountryId = cursor.getString(3);
		    	list.add(nationalCode);
		    }
		    cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		if (list.isEmpty()) {
			list = null;
		}
		return list;
	}
	
	/**
	 * Puts a header entry, with only Name set, before each letter group. Example: rows with
	 * letters A, A, B give header "常用", A-row, A-row, header "B", B-row, so the first group is
	 * headed "常用" rather than by its letter. Returns an empty list, not null, when nothing is
	 * found.
	 */
	public ArrayList<NationalCode> getCountryListWithC(Boolean withChina) {
		ArrayList<NationalCode> list = getCountryList(withChina);
		ArrayList<NationalCode> newList = new ArrayList<NationalCode>();
		if (list == null) {
			return newList;
		}
		
		for(int i = 0;i<list.size();i++){
			if(i==0){
				NationalCode n = new NationalCode();
				n.Name = "常用";
				newList.add(n);
				newList.add(list.get(i));
			}else if(!list.get(i).CapitalLetter.equals(list.get(i-1).CapitalLetter)){
				NationalCode n = new NationalCode();
				n.Name = list.get(i).CapitalLetter;
				newList.add(n);
				newList.add(list.get(i));
			}else{
				newList.add(list.get(i));	
			}
		}
		return newList;
	}
	
	

	/**
	 * 查询底层数据国家数据的个数
	 * */
	public long getCount() {
		// Counts all YTXCountry rows, including those without a capital letter.
		Cursor cursor = db.rawQuery("select count(*) from YTXCountry; ", null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		if (cursor != null)
			cursor.close();
		return count;
	}
	
	
	/**
	 * 查询底层数据国籍数据的个数
	 * */
	public long getNationCount() {
		Cursor cursor = db.rawQuery("select count(*) from YTXNation; ", null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		if (cursor != null)
			cursor.close();
		return count;
	}
	


   /**
    * 查询底层数据的国家数据
    */
   public ArrayList<String> getFromDBCountry() {
		list = new ArrayList<String>();
      try{
    	  Cursor cursor=  db.rawQuery("select Name,MobileCode from YTXCountry where CapitalLetter is not null order by CapitalLetter,RecNum",null);
    	  while(cursor.moveToNext()){
    		  // Each entry reads "Name +MobileCode"; for example, France with code 33 gives
    		  // "France +33".
    		  list.add(cursor.getString(0)+" +"+cursor.getString(1));
    	  }
    	  cursor.close();
      }catch (Exception e){
    	  e.printStackTrace();
      }
      if(!list.isEmpty()){
          UtilLog.i("查询的数据-->", list.size() + "");
          return list;
      }
	 return null;
   }
   
   
   /**
    * 查询底层数据的国家代码数据
    */
   public ArrayList<String> getCodesFromDBCountry() {
		list = new ArrayList<String>();
      try{
    	  Cursor cursor=  db.rawQuery("select CountryID,MobileCode from YTXCountry where CapitalLetter is not null order by CapitalLetter,RecNum",null);
    	  while(cursor.moveToNext()){
    		  // Each entry reads "CountryID_MobileCode"; for example, ID 12 with code 33 gives
    		  // "12_33". The rows and their order are the same as in getFromDBCountry.
    		  list.add(cursor.getString(0)+"_"+cursor.getString(1));
    	  }
    	  cursor.close();
      }catch (Exception e){
    	  e.printStackTrace();
      }
      if(!list.isEmpty()){
          UtilLog.i("查询的数据-->", list.size() + "");
          return list;
      }
	 return null;
   }
   
   /**
    * 查询国家名称
    */
   public ArrayList<String> getCountryName() {
		list = new ArrayList<String>();
      try{
    	  // Takes every row, with or without a capital letter, in RecNum order, and keeps only the
    	  // Name.
    	  Cursor cursor=  db.rawQuery("select Name,MobileCode from YTXCountry order by RecNum",null);
    	  while(cursor.moveToNext()){
    		  list.add(cursor.getString(0));
    	  }
    	  cursor.close();
      }catch (Exception e){
    	  e.printStackTrace();
      }
      if(!list.isEmpty()){
          UtilLog.i("查询的数据-->", list.size() + "");
          return list;
      }
	 return null;
   }
   
   public ArrayList<String> getNation() {
		list = new ArrayList<String>();
      try{
    	  // Returns nationality names in NationNumber order; unlike the country getters, this one
    	  // logs nothing.
    	  Cursor cursor=  db.rawQuery("select Name,FirstLetter,NationNumber from YTXNation order by NationNumber",null);
    	  while(cursor.moveToNext()){
    		  list.add(cursor.getString(0));
    	  }
    	  cursor.close();
      }catch (Exception e){
    	  e.printStackTrace();
      }
      if(!list.isEmpty()){
          return list;
      }
	 return null;
   }
   
   /**
    * 查询国家id
    * */
   public String getCountryId(String countryName){
	   // If several rows share the name, the last one read wins; no match or an empty ID returns
	   // null.
	   String countryId = "";
	   try{
		   Cursor cursor = db.query("YTXCountry", new String[]{"CountryID"}, "Name=?", new String[]{countryName}, null, null, null);
		   while(cursor.moveToNext()){
			   countryId = cursor.getString(0);
		   }
		   cursor.close();
	   }catch(Exception e){
		   e.printStackTrace();
	   }
	   if(Common.isNullOrEmpty(countryId)){
		   UtilLog.e("查询数据", countryId);
		   countryId = null;
	   }else{
		   UtilLog.e("查询数据", countryId);
	   } 
	   return countryId;
   }
   
   /**
    * 查询国家的电话区号
    * */
   public String getMobileIdFromCountry(String countryName){
	   String mobileCode = "";
	   try{
		   // Matches the same way as getCountryId; an absent or empty code comes back as null.
		   Cursor cursor = db.query("YTXCountry", new String[]{"MobileCode"}, "Name=?", new String[]{countryName}, null, null, null);
		   while(cursor.moveToNext()){
			   mobileCode = cursor.getString(0);
		   }
		   cursor.close();
	   }catch(Exception e){
		   e.printStackTrace();
	   }
	   if(Common.isNullOrEmpty(mobileCode)){
		   mobileCode = null;
	   }
	   return mobileCode;
   }
   
   /**
    * 查询国籍id
    * */
   public String getNationId(String nationName){
	   String nationId = "";
	   try{
		   // Reads NationalitiesID from YTXNation; returns null when the name has no row or the ID
		   // is empty.
		   Cursor cursor = db.query("YTXNation", new String[]{"NationalitiesID"}, "Name=?", new String[]{nationName}, null, null, null);
		   while(cursor.moveToNext()){
			   nationId = cursor.getString(0);
		   }
		   cursor.close();
	   }catch(Exception e){
		   e.printStackTrace();
	   }
	   if(Common.isNullOrEmpty(nationId)){
		   UtilLog.e("查询数据", nationId);
		   nationId = null;
	   }else{
		   UtilLog.e("查询数据", nationId);
	   }
	   return nationId;
   }
   
   public void dbClose(){
	   db.close();
   }

}
