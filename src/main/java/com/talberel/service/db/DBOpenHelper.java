/*
 * Manages the local SQLite database "dbconfig.db" through Android's SQLiteOpenHelper. A fresh
 * install runs onCreate, which creates eight tables: open-box, repair and in-warranty return
 * orders, each with a product-info table, plus messages and conversations. An install upgrading
 * from schema 7 runs onUpgrade, which adds only the two in-warranty return tables. The framework
 * picks which method runs by comparing the stored schema version with version_code.
 */
package com.talberel.service.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * The file name is fixed, so every instance opens the same database.
	 */
	private static final String DATABASE_NAME = "dbconfig.db";

	/**
	 * version_code is the schema version; raising it past the stored value triggers onUpgrade.
	 */
	public DBOpenHelper(Context context, int version_code) {
		super(context, DATABASE_NAME, null, version_code);
	}

	/**
	 * Every statement uses IF NOT EXISTS, so rerunning it on a database that already has these
	 * tables does nothing. Product rows link to their order only through the shared openbox_id or
	 * maintain_id text column; no foreign key is declared.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/** 开箱单 **/
		db.execSQL("CREATE TABLE IF NOT EXISTS dbopenbox "
				+ " (_id integer primary key autoincrement,"
				+ "openbox_id varchar(40), "
				+ "status INTEGER,"
				+ "user varchar(40), "
				+ "phone varchar(40),"
				+ "region varchar(50),"
				+ "address varchar(40), "
				+ "time varchar(40),"
				+ "iconurl varchar(60))");

		/** 开箱信息 **/
		db.execSQL("CREATE TABLE IF NOT EXISTS dbobproductinfo "
				+ "(_id integer primary key autoincrement,"
				+ "openbox_id varchar(40),"
				+ "type varchar(60),"
				+ "serialnumber varchar(60),"
				+ "code varchar(60),"
				+ "line varchar(60),"
				+ "des varchar(400),"
				+ "icons varchar(200),"
				+ "iconurl varchar(60) )"
				);

		/** 维修单 **/
		db.execSQL("CREATE TABLE IF NOT EXISTS dbmaintain "
				+ " (_id integer primary key autoincrement,"
				+ "maintain_id varchar(40), "
				+ "status INTEGER,"
				+ "express varchar(40), "
				+ "expressnum varchar(40),"
				+ "username varchar(40),"
				+ "userphone varchar(20),"
				+ "region varchar(50),"
				+ "address varchar(50), "
				+ "network varchar(100),"
				+ "time varchar(40),"
				+ "iconurl varchar(60))");

		/** 维修信息 **/
		db.execSQL("CREATE TABLE IF NOT EXISTS dbmtproductinfo "
				+ "(_id integer primary key autoincrement,"
				+ "maintain_id varchar(40),"
				+ "type varchar(60),"
				+ "serialnumber varchar(60),"
				+ "line varchar(60),"
				+ "des varchar(400),"
				+ "icons varchar(200),"
				+ "iconurl varchar(60))");
		
		/** 消息 **/
		db.execSQL("CREATE TABLE IF NOT EXISTS dbmessage "
				+ "(_id integer primary key autoincrement,"
				+ "conversation_id varchar(40),"
				+ "message_id varchar(60),"
				+ "sender varchar(60),"
				+ "receiver varchar(60),"
				+ "body varchar(400),"
				+ "timeStamp varchar(60),"
				+ "type varchar(20),"
				+ "direct varchar(20),"
				+ "status varchar(20))");
		
		/** 会话 **/
		db.execSQL("CREATE TABLE IF NOT EXISTS dbconversation "
				+ "(_id integer primary key autoincrement,"
				+ "conversation_id varchar(40),"
				+ "servicename varchar(60),"
				+ "username varchar(60))");
		
		
		/** 保内返修 **/
		db.execSQL("CREATE TABLE IF NOT EXISTS dblc "
				+ " (_id integer primary key autoincrement,"
				+ "maintain_id varchar(40), "
				+ "status INTEGER,"
				+ "express varchar(40), "
				+ "expressnum varchar(40),"
				+ "username varchar(40),"
				+ "userphone varchar(20),"
				+ "region varchar(50),"
				+ "address varchar(50), "
				+ "network varchar(100),"
				+ "time varchar(40),"
				+ "iconurl varchar(60),"
                + "customer_req varchar(60),"
                + "readdress varchar(150))");

		/** 保内返修货物信息 **/
		db.execSQL("CREATE TABLE IF NOT EXISTS dblcproductinfo "
				+ "(_id integer primary key autoincrement,"
				+ "maintain_id varchar(40),"
				+ "type varchar(60),"
				+ "serialnumber varchar(60),"
				+ "line varchar(60),"
				+ "des varchar(400),"
				+ "icons varchar(200),"
				+ "iconurl varchar(60))");

	}

	/**
	 * Upgrades handle only a stored schema of 7. Any other old version, such as 6, runs no
	 * statements and adds no tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The branch checks only the starting version, not newVersion, so a jump from 7 straight
		// to 9 also takes it.
		int updateVersion = oldVersion;
		// The two CREATE statements match the dblc tables in onCreate, so upgraded and fresh
		// databases end with the same schema for them.
		if (updateVersion == 7) { // 从版本7升级
			try {
				// Both tables are created inside one transaction, so they are committed together.
				db.beginTransaction();
				/** 保内返修 **/
				db.execSQL("CREATE TABLE IF NOT EXISTS dblc "
						+ " (_id integer primary key autoincrement,"
						+ "maintain_id varchar(40), "
						+ "status INTEGER,"
						+ "express varchar(40), "
						+ "expressnum varchar(40),"
						+ "username varchar(40),"
						+ "userphone varchar(20),"
						+ "region varchar(50),"
						+ "address varchar(50), "
						+ "network varchar(100),"
						+ "time varchar(40),"
						+ "iconurl varchar(60),"
		                + "customer_req varchar(60),"
		                + "readdress varchar(150))");

				/** 保内返修货物信息 **/
				db.execSQL("CREATE TABLE IF NOT EXISTS dblcproductinfo "
						+ "(_id integer primary key autoincrement,"
						+ "maintain_id varchar(40),"
						+ "type varchar(60),"
						+ "serialnumber varchar(60),"
						+ "line varchar(60),"
						+ "des varchar(400),"
						+ "icons varchar(200),"
						+ "iconurl varchar(60))");

				// setTransactionSuccessful must come before endTransaction, or the table creation
				// is rolled back.
				db.setTransactionSuccessful(); 
				db.endTransaction(); 
			} catch (Exception e) {
				// The failure is only logged with the old version, and onUpgrade still returns
				// normally.
				Log.e("guolei", "funck" + updateVersion );;
			}
		}
	}

}
