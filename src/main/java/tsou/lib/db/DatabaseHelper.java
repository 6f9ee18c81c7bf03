package tsou.lib.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import tsou.lib.R;

/*
 * Sets up the SQLite database: holds the table and column names and creates the
 * schema when the database is first made.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";
	private static final String DB_NAME = "TSOU";
	private static final int DB_VERSION = 1;

	/**
	 * Keywords carry their own surrounding spaces so they can be concatenated directly between
	 * terms; SQL_KEY_EQUAL has none.
	 */
	public static String SQL_KEY_OR = " or ";
	public static String SQL_KEY_AND = " and ";
	public static String SQL_KEY_LIKE = " like ";
	public static String SQL_KEY_EQUAL = "=";
	public static String SQL_KEY_NOT_LIKE = " not like ";

	public static String TABLE_BITMAP_CACHE = "bitmpacache";
	public static String FIELD_BITMAP_MD5 = "bitmap_md5";
	public static String FIELD_BITMAP_RECENTLY_USED_TIME = "bitmap_recently_user_time";
	public static String FIELD_BITMAP_LOCAL_PATH = "bitmap_local_path";
	
	public static String TABLE_PAY_INFO = "payinfo";

	public static String FIELD_PAY_USER_ORDER_ID = "pay_user_order_id";

	public static String FIELD_PAY_UNIT_PRICE = "pay_unitPrice";

	public static String FIELD_PAY_QUANTITY = "pay_quantity";

	public static String FIELD_PAY_GOODS_ID = "pay_goods_id";

	public static String FIELD_PAY_IS_SERVER_RECORD = "pay_is_server_record";

	public static String FIELD_PAY_LOTTERY_TYPE = "pay_lottery_type";

	public static String FIELD_PAY_IS_PAY_SUCC = "pay_is_succ";
	public static String FIELD_PAY_ERROR_CODE = "pay_error_code";
	public static String FIELD_PAY_TIME = "pay_time";
	public static String FIELD_PAY_SEND_TIMES = "pay_send_times";
	public static String FIELD_PAY_CHANNEL_TYPE = "pay_channel_type";

	private Context mContext;

	/**
	 * The file name and version are fixed here; raising DB_VERSION makes SQLiteOpenHelper call
	 * onUpgrade on existing databases instead of onCreate.
	 */
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	/** 从 raw/city 填入省、市、区县表 */
	private void insertData(SQLiteDatabase db) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					mContext.getResources().openRawResource(R.raw.city), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// split drops trailing empty fields, so "C,a,b," yields three entries, not four. P
				// lines need at least three fields and C and A lines at least four.
				String[] f = line.split(",");
				// Lines with any other tag are skipped.
				if (f[0].equals("P")) {
					// A null first value lets SQLite assign _id, since INTEGER PRIMARY KEY aliases
					// the rowid.
					db.execSQL("INSERT INTO hat_province VALUES(null, ?, ?)", new Object[] { f[1], f[2] });
				} else if (f[0].equals("C")) {
					db.execSQL("INSERT INTO hat_city VALUES(null, ?, ?, ?)", new Object[] { f[1], f[2], f[3] });
				} else if (f[0].equals("A")) {
					db.execSQL("INSERT INTO hat_area VALUES(null, ?, ?, ?)", new Object[] { f[1], f[2], f[3] });
				}
			}
			reader.close();
		} catch (IOException e) {
			// Rows inserted before the read failure stay in the tables.
			Log.e(TAG, "insertData " + e.toString());
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The bitmap cache and pay info statements are built but not executed.
		String sqlBitmapCache = "CREATE TABLE " + TABLE_BITMAP_CACHE + "("
				+ FIELD_BITMAP_MD5 + " text primary key, "
				+ FIELD_BITMAP_RECENTLY_USED_TIME + " interger, "
				+ FIELD_BITMAP_LOCAL_PATH + " text not null);";

		String sqlPayInfo = "CREATE TABLE " + TABLE_PAY_INFO + "("
				+ FIELD_PAY_USER_ORDER_ID + " text primary key, " + FIELD_PAY_TIME
				+ " interger, " + FIELD_PAY_UNIT_PRICE + " interger, " + FIELD_PAY_QUANTITY
				+ " interger, " + FIELD_PAY_GOODS_ID + " text not null, "
				+ FIELD_PAY_LOTTERY_TYPE + " interger, " + FIELD_PAY_IS_SERVER_RECORD
				+ " interger, " + FIELD_PAY_ERROR_CODE + " text not null, " 
				+ FIELD_PAY_SEND_TIMES + " interger, "
				+ FIELD_PAY_CHANNEL_TYPE + " interger, "
				+ FIELD_PAY_IS_PAY_SUCC + " interger);";

		String sqlArea= "create table hat_area ("
               + "_id INTEGER PRIMARY KEY   NOT NULL,"
               + "areaID varchar(50) not NULL," 
               + "  area varchar(60) not NULL,"
               + " father varchar(6) not NULL)";
		String sqlCity= "create table hat_city ("
	               + "_id INTEGER PRIMARY KEY   NOT NULL,"
	               + " cityID varchar(50) not NULL," 
	               + "  city  varchar(60) not NULL,"
	               + " father varchar(6) not NULL)";
		String sqlProvince= "create table hat_province ("
	               + "_id INTEGER PRIMARY KEY  NOT NULL,"
	               + " provinceID varchar(50) not NULL,"
	               + " province varchar(60) not NULL)";
		// Unlike the other tables, this one is created only if absent.
		String sqlSearchHistory= "create table IF NOT EXISTS search_history ("
	               + "_id INTEGER PRIMARY KEY  NOT NULL,"
	               + "searchID varchar(50) not NULL,"
	               + " searchtext varchar(60) not NULL)";

		// The tables must exist before insertData fills them. A failing statement skips every
		// later one, including the data load.
		try {
			db.execSQL(sqlArea);
			db.execSQL(sqlCity);
			db.execSQL(sqlProvince);
			db.execSQL(sqlSearchHistory);
			insertData(db);
		} catch (SQLException e) {
			Log.e(TAG, "onCreate " + TABLE_BITMAP_CACHE + "Error"
					+ e.toString());
		}
		
	}

	/**
	 * Nothing is changed when the version rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
