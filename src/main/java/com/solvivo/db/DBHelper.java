/*
 * Opens the app's local SQLite database and makes sure its chat_trust, chat and notice tables
 * exist. onCreate and onUpgrade run the same steps: for each table they ask sqlite_master whether
 * it exists and create it only if it is missing, all in one transaction. Upgrades therefore add
 * missing tables but never drop or alter existing ones. createTable builds a CREATE TABLE
 * statement by reflection from an object's public fields; each instance builds one for Sift when
 * it is constructed.
 */
package com.solvivo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvivo.util.common.UtilLog;
import com.solvivo.util.entity.Sift;

import java.lang.reflect.Field;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "YoutxData.db";
	/**
	 * When an existing database file has a lower stored version than this, the framework calls
	 * onUpgrade on open, so raising it is what makes upgrade logic run.
	 */
	private static final int DB_VERSION = 24;
	private Context mContext;

	/**
	 * Field initializers run before the constructor body, so every DBHelper instance reflects over
	 * Sift once, at construction.
	 */
	private String SiftHistory_SQL = createTable(new Sift());

	public DBHelper(Context context) {
		// A null factory means the default cursor factory is used; the file is only opened or
		// created later, when a database is first requested from this helper.
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
		UtilLog.e("url", "2222222222222222222222222");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		UtilLog.e("url", "1111111111111111111111111111");
		// If any statement throws, setTransactionSuccessful is never reached and endTransaction in
		// the finally block rolls back every table created so far.
		db.beginTransaction();

		// chat_trust and chat have identical column lists, and onUpgrade holds its own copies of
		// all three statements, so a schema change must be made in all matching places.
		String chat_trust_sql = "CREATE TABLE chat_trust (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                +"command varchar(20),"
				+"messageid varchar(20), "
				+"form varchar(20), "
				+"sendto varchar(20), "
				+"message TEXT, "
				+"messagetime varchar(30),"
				+"datetime varchar(30),"
				+"type varchar(30),"
				+"clienttype varchar(30),"
				+"sendtime varchar(30),"
                +"state integer default 0,"
				+"typeid varchar(20),"
				+"isComMsg integer default 0,"
				+"newcount integer default 0,"
				+"username varchar(20),"
                +"tousername varchar(20),"
				+"user_key varchar(200),"
				+"houseid varchar(20),"
				+"agentname varchar(50),"
				+"agentId varchar(20),"
				+"agentcity varchar(20),"
				+"falg varchar(4),"
                +"messagekey varchar(50), "
                +"messagetype varchar, "
                +"dataname varchar, "
                +"videoinfo varchar,"
				+"ficon varchar)";
		
		String chat_sql = "CREATE TABLE chat (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                +"command varchar(20),"
	            +"messageid varchar(20), "
				+"form varchar(20), "
				+"sendto varchar(20), "
				+"message TEXT, "
				+"messagetime varchar(30),"
				+"datetime varchar(30),"
				+"type varchar(30),"
				+"clienttype varchar(30),"
				+"sendtime varchar(30),"
				+"state integer default 0,"
				+"typeid varchar(20),"
				+"isComMsg integer default 0,"
				+"newcount integer default 0,"
				+"username varchar(20),"
                +"tousername varchar(20),"
				+"user_key varchar(200),"
				+"houseid varchar(20),"
				+"agentname varchar(50),"
				+"agentId varchar(20),"
				+"agentcity varchar(20),"
				+"falg varchar(4),"
				+"messagekey varchar(50), "
				+"messagetype varchar, "
				+"dataname varchar, "
				+"videoinfo varchar,"
				+"ficon varchar)";
		
		String notice_sql = "CREATE TABLE notice (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+"nid varchar(20), "
				+"form varchar(20), "
				+"sendto varchar(20), "
				+"message TEXT, "
				+"messagetime varchar(30),"
				+"type varchar(30),"
				+"orderid varchar(30),"
				+"houseid varchar(20),"
				+"isread integer default 0,"
				+"typename varchar)";
		try 
		{
			// count(*) always returns exactly one row, with 0 or 1 for a given table name. For
			// example, if chat already exists its count is 1 and its CREATE is skipped, so
			// rerunning this method is harmless.
			String sql1 = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='chat_trust'";
			Cursor cursor = db.rawQuery(sql1, null);
			if (cursor.moveToNext()) {
			  int count = cursor.getInt(0);
			  if (count == 0) {
				  db.execSQL(chat_trust_sql);
			  }
			}
			String sql2 = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='chat'";
			Cursor cursor2 = db.rawQuery(sql2, null);
			if (cursor2.moveToNext()) {
			  int count = cursor2.getInt(0);
			  if (count == 0) {
				  db.execSQL(chat_sql);
			  }
			}
			String sql3 = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='notice'";
			Cursor cursor3 = db.rawQuery(sql3, null);
			if (cursor3.moveToNext()) {
			  int count = cursor3.getInt(0);
			  if (count == 0) {
				  db.execSQL(notice_sql);
			  }
			}
			// The cursors are closed only after all three checks have run.
			cursor.close();
			cursor2.close();
			cursor3.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are not read, so every version step does the same work. A
		// column added to one of these strings does not reach a table that already exists, because
		// that table is skipped.
		db.beginTransaction();
		
		String chat_trust_sql = "CREATE TABLE chat_trust (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                +"command varchar(20),"
				+"messageid varchar(20), "
				+"form varchar(20), "
				+"sendto varchar(20), "
				+"message TEXT, "
				+"messagetime varchar(30),"
				+"datetime varchar(30),"
				+"type varchar(30),"
				+"clienttype varchar(30),"
				+"sendtime varchar(30),"
				+"state integer default 0,"
				+"typeid varchar(20),"
				+"isComMsg integer default 0,"
				+"newcount integer default 0,"
				+"username varchar(20),"
                +"tousername varchar(20),"
				+"user_key varchar(200),"
				+"houseid varchar(20),"
				+"agentname varchar(50),"
				+"agentId varchar(20),"
				+"agentcity varchar(20),"
				+"falg varchar(4),"
				+"messagekey varchar(50), "
				+"messagetype varchar, "
				+"dataname varchar, "
				+"videoinfo varchar,"
				+"ficon varchar)";
			
		String chat_sql = "CREATE TABLE chat (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+"command varchar(20),"
                +"messageid varchar(20), "
				+"form varchar(20), "
				+"sendto varchar(20), "
				+"message TEXT, "
				+"messagetime varchar(30),"
				+"datetime varchar(30),"
				+"type varchar(30),"
				+"clienttype varchar(30),"
				+"sendtime varchar(30),"
				+"state integer default 0,"
				+"typeid varchar(20),"
				+"isComMsg integer default 0,"
				+"newcount integer default 0,"
				+"username varchar(20),"
                +"tousername varchar(20),"
				+"user_key varchar(200),"
				+"houseid varchar(20),"
				+"agentname varchar(50),"
				+"agentId varchar(20),"
				+"agentcity varchar(20),"
				+"falg varchar(4),"
				+"messagekey varchar(50), "
				+"messagetype varchar, "
				+"dataname varchar, "
				+"videoinfo varchar,"
				+"ficon varchar)";
		
		String notice_sql = "CREATE TABLE notice (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+"nid varchar(20), "
				+"form varchar(20), "
				+"sendto varchar(20), "
				+"message TEXT, "
				+"messagetime varchar(30),"
				+"type varchar(30),"
				+"orderid varchar(30),"
				+"houseid varchar(20),"
				+"isread integer default 0,"
				+"typename varchar)";
		
		try 
		{
			UtilLog.e("url", "===================================");
			String sql1 = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='chat_trust'";
			Cursor cursor = db.rawQuery(sql1, null);
			if (cursor.moveToNext()) {
			  int count = cursor.getInt(0);
			  if (count == 0) {
				  db.execSQL(chat_trust_sql);
			  }
			}
			String sql2 = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='chat'";
			Cursor cursor2 = db.rawQuery(sql2, null);
			if (cursor2.moveToNext()) {
			  int count = cursor2.getInt(0);
			  if (count == 0) {
				  db.execSQL(chat_sql);
			  }
			}
			String sql3 = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='notice'";
			Cursor cursor3 = db.rawQuery(sql3, null);
			if (cursor3.moveToNext()) {
			  int count = cursor3.getInt(0);
			  if (count == 0) {
				 db.execSQL(notice_sql);
			  }
			}
			cursor.close();
			cursor2.close();
			cursor3.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Names the table after the object's simple class name and adds an _ID autoincrement key.
	 * Every public field, including inherited and static ones, except id, CREATOR,
	 * CONTENTS_FILE_DESCRIPTOR and PARCELABLE_WRITE_RETURN_VALUE, becomes a TEXT column. For
	 * example, a class Foo with public fields id and name gives "CREATE TABLE Foo (_ID INTEGER
	 * PRIMARY KEY AUTOINCREMENT NOT NULL,name TEXT);". getFields returns fields in no guaranteed
	 * order, so the column order can vary.
	 */
	private String createTable(Object object){
		StringBuffer sBuffer=new StringBuffer();
		sBuffer.append("CREATE TABLE "+object.getClass().getSimpleName()+" (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
		for(Field property :object.getClass().getFields()){
			if(!property.getName().equals("id")&&!"CREATOR".equals(property.getName())&&!"CONTENTS_FILE_DESCRIPTOR".equals(property.getName())&&!"PARCELABLE_WRITE_RETURN_VALUE".equals(property.getName())){
				sBuffer.append(property.getName()+" TEXT,");
			}
		}
		// Removes the trailing comma. If no field qualifies, the comma removed is the one after
		// NOT NULL, which still leaves a valid single-column statement.
		sBuffer.deleteCharAt(sBuffer.length()-1);
		sBuffer.append(");");
		return sBuffer.toString();
	}
}
