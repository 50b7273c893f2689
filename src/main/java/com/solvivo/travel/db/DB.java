/*
 * Keeps one shared writable handle on the database opened through YoutxDBHelper and maps entity
 * objects to tables by reflection. The class's simple name is the table name, and its public
 * fields are the column names, read and written as strings. insertSearchOrSift caps a table by
 * removing its lowest _id before inserting. updateLoc and insertLoc add CategoryID 4 Location rows
 * under a parent inside one transaction, numbering them up from the current highest LocationID.
 * Every method uses the same handle; closeDB closes it, and getInstance does not reopen it.
 */
package com.solvivo.travel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solvivo.travel.entity.City_Area;
import com.solvivo.travel.util.Common;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DB {
	private YoutxDBHelper dbHelper = null;
	private SQLiteDatabase db = null;
	/**
	 * Created on the first getInstance call; only the Context given then is used, and later
	 * arguments are ignored.
	 */
	private static DB mDb ;

	private DB(Context context) {
		this.dbHelper = new YoutxDBHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public static DB getInstance(Context context) {
		if (mDb == null) {
			mDb = new DB(context);
		}
		return mDb;
	}

	/**
	 * Keeps the table at ten rows by deleting the oldest before inserting: with 10 rows holding
	 * _id 5 to 14, _id 5 goes and the new row is added, leaving 10. Only one row is deleted per
	 * call, so a table already above ten stays above it. A null obj does nothing.
	 */
	public void insertSearchOrSift(Object obj) {
		Cursor cursor = null;
		if (obj != null) {
			String tabName = obj.getClass().getSimpleName();
			if (getCount(obj, tabName) >= 10) {
				// The table must have an _id column; the lowest _id counts as the oldest entry.
				cursor = db.rawQuery("select min(_id) from " + tabName, null);
				cursor.moveToFirst();
				int id = cursor.getInt(0);
				db.execSQL("delete from " + tabName + " where _id=?",new Object[] { id });
			}
			insert(obj);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	// 查询,执行sql
	public void execSQL(String sql) {
		// Null or empty SQL is skipped; a failing statement is logged and not rethrown.
		if (!Common.isNullOrEmpty(sql)) {
			try {
				db.execSQL(sql);
			} catch (Exception e) {
				Log.e("DB", e.getMessage());
			}
		}
	}

	/**
	 * 查询底层数据LocationID的最大值
	 * */
	public long getMaxID(String tabName) {
		Cursor cursor = db.rawQuery("select max(LocationID) from " + tabName,
				null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		if (cursor != null)
			cursor.close();
		return count;
	}

	/**
	 * 添加底层数据，常用景区和指定的地市景区
	 * */
	public void updateLoc(String UpdateTime, String city, String parentID,
			ArrayList<City_Area> list) {
		// The update, the delete and the inserts share one transaction, so an exception before
		// setTransactionSuccessful rolls all of them back.
		db.beginTransaction();
		try {
			String sql = "update Location set UpdateTime=?"
					+ " where LocationName=? and CategoryID=3;";
			db.execSQL(sql, new Object[] { UpdateTime, city });
			// Clears the parent's previous areas so the new list replaces them instead of adding
			// duplicates.
			sql = "delete from Location where CategoryID = 4 and parentLocationID = ?";
			db.execSQL(sql, new Object[] { parentID });
			// 获取最大的LocationID
			long maxID = getMaxID("Location");

			// The max is read after the delete, so new IDs start just above the highest remaining
			// LocationID: with a maximum of 120 and three areas, they get 121, 122 and 123.
			for (int i = 0; i < list.size(); i++) {
				City_Area ca = list.get(i);
				maxID++;
				sql = "insert into Location(LocationID,LocationName,lat,lng,parentLocationID,CategoryID) values("
						+ maxID
						+ ",?,?,?,?,4);";
				db.execSQL(sql, new Object[] { ca.areaname, ca.arealat, ca.arealng, parentID });
			}

			db.setTransactionSuccessful();
		} finally {

			db.endTransaction();
		}
	}

	/**
	 * 指定景区
	 * */
	public void insertLoc(ArrayList<City_Area> list, String parentID,
			String UpdateTime) {
		// Appends the areas as CategoryID 4 children of parentID without removing earlier ones,
		// numbering them from the current highest LocationID the same way as updateLoc.
		db.beginTransaction();
		try {
			// 获取最大的LocationID
			long maxID = getMaxID("Location");

			for (int i = 0; i < list.size(); i++) {
				City_Area ca = list.get(i);
				maxID++;
				String sql = "insert into Location(LocationID,LocationName,lat,lng,parentLocationID,CategoryID) values("
						+ maxID
						+ ",?,?,?,?,4);";
				db.execSQL(sql, new Object[] { ca.areaname, ca.arealat, ca.arealng, parentID });
			}

			db.setTransactionSuccessful();
		} finally {

			db.endTransaction();
		}
	}

	/**
	 * 查询表中记录的个数
	 * */
	public long getCount(Object obj, String tabName) {

		// Counts the rows of tabName only; obj plays no part in the query.
		Cursor cursor = db.rawQuery("select count(*) from " + tabName, null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}

	/**
	 * 插入,通过反射生成的insert
	 * */
	public long insert(Object obj) {
		// Builds one column per public field, including inherited ones, and skips id and the
		// Parcelable constants. Each value is cast to String, so a field of another type throws,
		// is printed and left out while the rest still go in. Returns the new row ID, or -1 when
		// the insert fails.
		ContentValues values = new ContentValues();
		String tabName = obj.getClass().getSimpleName();
		List<Field> fieldList = getObjFields(obj.getClass());
		for (Field f : fieldList) {
			String name = f.getName();
			try {
				if (!"id".equals(name) && !"CREATOR".equals(name)
						&& !"CONTENTS_FILE_DESCRIPTOR".equals(name) && !"PARCELABLE_WRITE_RETURN_VALUE".equals(name)) {
					Object objValue = f.get(obj);
					values.put(name, (String)objValue );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		long rowId = -1;
		if (tabName.length() > 0) {
			rowId = db.insert(tabName, "", values);
		}
		return rowId;
	}

	/**
	 * Returns null for Object itself; otherwise returns every public field of the class and its
	 * superclasses, in the order getFields gives.
	 */
	public static List<Field> getObjFields(Class<?> cls) {
		List<Field> list = null;
		if (cls.equals(Object.class)) {
			return null;
		} else {
			list = new ArrayList<Field>();
			Field[] fds = cls.getFields();
			for (int i = 0; i < fds.length; i++) {
				list.add(fds[i]);
			}
		}
		return list;
	}

	public void deleteHis(Class clazz) {
		try {
			// With an empty where clause the delete removes every row of the table named after the
			// class; any error is ignored.
			db.delete(clazz.getSimpleName(), "", null);
		} catch (Exception e) {
		}
	}

	/**
	 * 查询所有,通过反射
	 * */
	@SuppressWarnings("unchecked")
	public <T> List<T> queryAll(Class<T> clazz, String where) {
		// where is appended after the table name as written, so it must carry its own keyword,
		// such as "where x='1' order by _id". Each row becomes a new instance from the no-argument
		// constructor, with every field set from the column of the same name. A field with no
		// matching column makes getString fail; that exception ends the loop, and the rows read so
		// far are returned.
		ArrayList<T> objs = new ArrayList<T>();
		String s = Common.isNullOrEmpty(where) ? "" : where;
		Cursor cursor = db.rawQuery("SELECT * FROM " + clazz.getSimpleName()
				+ " " + s, null);
		try {
			Field[] fields = clazz.getFields();
			while (cursor.moveToNext()) {
				T obj = clazz.newInstance();
				for (Field field : fields) {
					if (!"CREATOR".equals(field.getName())
							&& !"CONTENTS_FILE_DESCRIPTOR".equals(field.getName())
							&& !"PARCELABLE_WRITE_RETURN_VALUE".equals(field.getName())
							&& !"id".equals(field.getName())) {
						String string = cursor.getString(cursor
								.getColumnIndex(field.getName()));
						field.set(obj, string);
					}
				}
				// 添加到集合中
				if (obj != null) {
					objs.add(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return objs;
	}

	/**
	 * 查询单个对象,通过反射
	 * */
	@SuppressWarnings("unchecked")
	public Object queryObj(Class clazz, String where) {
		// Maps only the first matching row. With no match it still returns a fresh instance with
		// default field values; it returns null only when the class cannot be instantiated.
		String s = Common.isNullOrEmpty(where) ? "" : where;
		Object obj = null;
		Cursor cursor = db.rawQuery("SELECT * FROM " + clazz.getSimpleName()
				+ " " + s, null);
		try {
			obj = clazz.newInstance();
			Field[] fields = clazz.getFields();
			if (cursor.moveToFirst()) {
				for (Field field : fields) {
					if (!"CREATOR".equals(field.getName())
							&& !"CONTENTS_FILE_DESCRIPTOR".equals(field.getName())
							&& !"PARCELABLE_WRITE_RETURN_VALUE".equals(field.getName())
							&& !"id".equals(field.getName())) {
						String string = cursor.getString(cursor
								.getColumnIndex(field.getName()));
						field.set(obj, string);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return obj;
	}
	
	public void closeDB(){
		db.close();
	}

}
