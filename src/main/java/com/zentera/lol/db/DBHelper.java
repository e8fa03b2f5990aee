/*
 * Stores parsed RSS items as rows of the miss table, opening the database through RssDatabase and
 * closing it after the batch.
 */
package com.zentera.lol.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zentera.lol.parserss.entity.RssItem;

import java.util.List;

public class DBHelper {
    public void in(Context context,List<RssItem> rssList){
        RssDatabase rssDatabase = new RssDatabase(context);
        SQLiteDatabase db = rssDatabase.getWritableDatabase();
        
        try {
            // Adds one row per item, in list order; no transaction is opened, so each insert
            // commits on its own.
            for(int i=0;i<rssList.size();i++){
                ContentValues values = new ContentValues();
                values.put("title", rssList.get(i).getTitle());
                values.put("link", rssList.get(i).getLink());
                values.put("description", rssList.get(i).getDescription());
                values.put("duration", rssList.get(i).getDuration());
                values.put("author", rssList.get(i).getAuthor());
                values.put("pubdate", rssList.get(i).getPubDate());
                // insert returns -1 for a row it cannot add rather than throwing, so the loop
                // carries on with the next item.
                db.insert("miss", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
        rssDatabase.close();
        db.close();
        }
    }
}
