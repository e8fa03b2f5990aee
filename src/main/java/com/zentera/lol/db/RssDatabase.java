/*
 * Opens the SQLite database lolvideo at version 1 and, the first time the file is made, creates
 * its single miss table of text columns.
 */
package com.zentera.lol.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RssDatabase extends SQLiteOpenHelper {

	public RssDatabase(Context context) {
                super(context, "lolvideo", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns match the fields DBHelper fills, plus guid.
		String sql = " create table miss( title varchar(20), link varchar(20), description varchar(50), duration varchar(20), " +
				"author varchar(10) , pubdate varchar(20), guid varchar(10) )   ";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
