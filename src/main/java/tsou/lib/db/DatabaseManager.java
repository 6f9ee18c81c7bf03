/*
 * Wraps a DatabaseHelper behind one shared instance and runs queries over province, city and area
 * tables plus a search_history table. Region lookups chain by passing a parent row's value as
 * father. History rows are appended by insert, trimmed by delete and read newest first by
 * history_select. Callers own the returned cursors and must close them.
 */
package tsou.lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
 // 静态单例
    private static DatabaseManager mInstance;
    private Context mContext;
    private DatabaseHelper mOpenHelper;
 // 使用单例模式获得操作数据库的对象

    private DatabaseManager(Context context) {
        mContext = context;
        mOpenHelper = new DatabaseHelper(mContext);

    }

    public static DatabaseManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseManager(context);
        }
        return mInstance;
    }
    
public Cursor province_select() {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();// 获得数据库
		
		return db.query("hat_province"
				, null, null, null, null, null, null);
	}
public Cursor city_select(String father) {

	SQLiteDatabase db = mOpenHelper.getReadableDatabase();// 获得数据库
	
	// Returns only rows whose father column equals the argument; the value is bound as a
	// parameter, not concatenated into the SQL.
	return db.query("hat_city"
			, null, "father = ?", new String[] { father }, null, null, null);
}
public Cursor area_select(String father) {
	SQLiteDatabase db = mOpenHelper.getReadableDatabase();// 获得数据库
	
	return db.query("hat_area"
			, null, "father = ?", new String[] { father }, null, null, null);
}
public void insert(String id,String text) {

	SQLiteDatabase db = mOpenHelper.getWritableDatabase();// 获得数据库写的对象

	db.beginTransaction(); // 开始事务
	try {
		// The null first value lets SQLite assign _id, so ids grow in insertion order. If this
		// throws, the transaction is never marked successful, so endTransaction rolls it back and
		// the error is dropped.
		db.execSQL("INSERT INTO search_history VALUES(null, ?,?)",
				new Object[] { id,text });
		db.setTransactionSuccessful(); // 设置事务成功完成
	} catch (Exception e) {
		e.getMessage();
	} finally {
		db.endTransaction(); // 结束事务
	}
}
public void delete(int _id) {

	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	// Removes every history row whose _id is at or above the argument, not only that one row.
	db.delete("search_history", "_id>= ?", new String[] { String.valueOf(_id) });
	
}
/**
 * Returns history newest first, or null when the table is empty (that cursor is closed first).
 * With isadVertisement the cut is 3 rows; otherwise it is 13, 23, 33, 43 or 53 for pageindex 1 to
 * 5. Any other pageindex returns the full cursor.
 */
public Cursor history_select(boolean isadVertisement,int pageindex) {
	Cursor c = null;
	int _id = 0;
	SQLiteDatabase db = mOpenHelper.getReadableDatabase();

	c = db.query("search_history", null, null, null, null, null, "_id" + " desc");
	if (c.getCount() >= 1) {
		if (isadVertisement) {
			if (c.getCount() > 3) {
				// Keeps rows whose _id is above count minus the cut. For example, 10 rows with a
				// cut of 3 give _id > 7, which is ids 8 to 10 when the ids run 1..10 without gaps.
				_id = c.getCount()-3;
				c.close();
				c = db.rawQuery("select * from search_history where _id>? order by _id desc", new String[] {String.valueOf(_id)});
			}
		} else {
			if (pageindex == 1) {
				if (c.getCount() > 13) {
					_id = c.getCount()-13;
					c.close();
					c = db.rawQuery("select * from search_history where _id>? order by _id desc", new String[] {String.valueOf(_id)});
				}
			} else if (pageindex == 2) {
				if (c.getCount() > 23) {
					_id = c.getCount()-23;
					c.close();
					c = db.rawQuery("select * from search_history where _id>? order by _id desc", new String[] {String.valueOf(_id)});
				}
			} else if (pageindex == 3) {
				if (c.getCount() > 33) {
					_id = c.getCount()-33;
					c.close();
					c = db.rawQuery("select * from search_history where _id>? order by _id desc", new String[] {String.valueOf(_id)});
				}
			} else if (pageindex == 4) {
				if (c.getCount() > 43) {
					_id = c.getCount()-43;
					c.close();
					c = db.rawQuery("select * from search_history where _id>? order by _id desc", new String[] {String.valueOf(_id)});
				}
			} else if (pageindex==5) {
				if (c.getCount() > 53) {
					_id = c.getCount()-53;
					c.close();
					c = db.rawQuery("select * from search_history where _id>? order by _id desc", new String[] {String.valueOf(_id)});
				}
			}
		}
		return c;
	}
	c.close();
	return null;
}
// 关闭数据库
public void closeDB() {

	// Closes the helper's handle; the next getReadableDatabase or getWritableDatabase call opens a
	// new one.
	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	db.close();
}
}
