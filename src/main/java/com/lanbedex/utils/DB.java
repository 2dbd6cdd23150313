/*
 * Stores named string preferences as name/value rows in one SQLite table, with typed put and get
 * wrappers that convert values to and from text. Writes go through prefsUpdatePref, which updates
 * rows for a name and inserts one when nothing matched. Reads go through getPref, which also
 * inserts the default for a missing name, so the first read persists it. Separate readable and
 * writable handles are opened lazily and reused until close.
 */
package com.lanbedex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DB extends SQLiteOpenHelper {

	private static final String TAG = "DB";

	private static final String DATABASE_NAME = "voicechangedb";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_PREFS = "prefs";	

	/**
	 * Names are not unique in the schema; an update changes every row with that name, and a read
	 * takes the first.
	 */
	private static final String SQL_CREATE_PREFS = "create table "+TABLE_PREFS+" (_id integer primary key autoincrement, "+PrefsColumn.PARAM_NAME+" text not null, "+PrefsColumn.PARAM_VAL+" text not null);";
	private static final String SQL_DROP_PREFS = "drop table if exists "+TABLE_PREFS+";";

	public static class PrefsColumn{
		public static final String _ID = "_id";
		public static final String PARAM_NAME = "param_name";
		public static final String PARAM_VAL = "param_val";		
	}
	
	private SQLiteDatabase dbread;
	private SQLiteDatabase dbwrite; 
	private Context context;
	/**
	 * Creation timestamp used only to tell instances apart in the log.
	 */
	private long instanceName = System.nanoTime();

	public DB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
		Log.d(TAG, "db instance created: " + instanceName);
	}

	public DB(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);		
	}	

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "Create DB");
		db.execSQL(SQL_CREATE_PREFS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "Update DB, "+oldVersion+", "+newVersion);
		// Upgrading drops the table, so every stored preference is lost on any version change.
		db.execSQL(SQL_DROP_PREFS);
		onCreate(db);
	}

	public long prefsUpdatePref(String param, String value){

		long result = 0;
		try {

			openWriteable();
			SQLiteDatabase db = dbwrite;
			ContentValues cv = new ContentValues();
			cv.put(PrefsColumn.PARAM_VAL, value);			
			// update returns the number of rows changed; 0 means no row has that name, so the pair
			// is inserted and the insert's row id becomes the result.
			result = db.update(TABLE_PREFS, cv, PrefsColumn.PARAM_NAME+"=?", new String[] { param });
			if(result == 0){
				result = addPref(param, value);
			}


		} catch (Exception e) {
			// Errors become a result of 0 instead of propagating to putString and the other
			// setters.
			Log.d(TAG,e.getMessage());
			result = 0;			
		}
		return result;
	}	

	public void putString(String param, String value){
		prefsUpdatePref(param, value);
	}

	public void putInt(String param, int value){

		String tempVal = String.valueOf(value);		
		prefsUpdatePref(param, tempVal);
	}

	public void putFloat(String param, float value){

		String tempVal = String.valueOf(value);
		prefsUpdatePref(param, tempVal);
	}

	public void putBoolean(String param, boolean value){

		// Booleans are stored as "1" or "0".
		int val = value ? 1 : 0;
		putInt(param, val);
	}

	public long addPref(String param, String value){

		long result = 0;

		// Unlike prefsUpdatePref, this has no catch, so errors from opening reach the caller;
		// insert itself returns -1 when the row cannot be added.
		openWriteable();
		SQLiteDatabase db = dbwrite;
		ContentValues cv = new ContentValues();
		cv.put(PrefsColumn.PARAM_NAME, param);
		cv.put(PrefsColumn.PARAM_VAL, value);
		result = db.insert(TABLE_PREFS, null, cv);

		return result;
	}

	public String getPref(String param, String defVal){

		Cursor cursor = null;
		String result = null;
		try {
			openReadonly();
			SQLiteDatabase db = dbread;
			cursor = db.query(TABLE_PREFS, null, PrefsColumn.PARAM_NAME+"=?", new String[] { param }, null, null, null);
			if(cursor.moveToFirst()){
				int col = cursor.getColumnIndex(PrefsColumn.PARAM_VAL);
				result = cursor.getString(col);
				cursor.close();
			}else{
				cursor.close();
				// A missing name is saved with this default, so later reads return it even when
				// they pass a different default.
				addPref(param, defVal);
				result = defVal;
			}

		} catch (Exception ex) {			
			if(cursor != null){
				cursor.close();
			}
			Log.d(TAG, ex.getMessage());
			// On failure the default is returned but not stored.
			result = defVal;
		}
		return result;
	}

	public String getString(String param, String defVal){
		return getPref(param, defVal);
	}

	public int getInt(String param, int defVal){
		String tempVal = String.valueOf(defVal);
		String tempRet = getPref(param, tempVal);  
		// parseInt throws NumberFormatException if the stored text is not an integer, e.g. "2.5"
		// saved with putFloat under the same name.
		int result = Integer.parseInt(tempRet);
		return result;
	}

	public float getFloat(String param, float defVal){
		String tempVal = String.valueOf(defVal);
		String tempRet = getPref(param, tempVal);  
		float result = Float.parseFloat(tempRet);
		return result;
	}

	public boolean getBoolean(String param, boolean defVal){

		int val = defVal ? 1 : 0;
		// Only a stored 1 reads as true; any other integer reads as false.
		return getInt(param, val) == 1;
	}	

	@Override
	public void close() {		
		if (dbread != null)
			dbread.close();
		if (dbwrite != null)
			dbwrite.close();
		Log.d(TAG, "db instance close  :" + instanceName);
	}

	public void openReadonly() {
		// Reopens when the handle was never opened or has been closed, so calls still work after
		// close.
		if (dbread == null || (!dbread.isOpen())) {
			dbread = this.getReadableDatabase();
		}
	}

	public void openWriteable() {
		if (dbwrite == null || (!dbwrite.isOpen())) {
			dbwrite = this.getWritableDatabase();
		}
	}
}
