/*
 * Names one private SharedPreferences file and the key strings used in it, so callers read and
 * write settings through get with these constants.
 */
package com.lanbedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
	/**
	 * Not final, so reassigning it changes which preferences file every later get call opens.
	 */
	public static String PREF_NAME = "BgSound";	
	// shared preference keys
	public final static String KEY_APP_VERSION = "AppVersion";
	public final static String KEY_INITIAL_PREFIX = "InitialPrefix";
	public final static String KEY_INITIAL_COUNTRY = "InitialCountry";
	public final static String KEY_SEL_PREFIX = "SelPrefix";
	public final static String KEY_SEL_COUNTRY = "SelCountry";
	public final static String PREF_KEY_NEW_INSTALL = "NewInstall";
	public final static String KEY_INTERNAL_ID = "Timeout";	
	// /shared preference keys
	public static final String APPB = "bgsound";
	
	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
