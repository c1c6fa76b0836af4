/*
 * Process-wide wrapper over the preferences file named aliguli: getInstance builds the single
 * instance on the first call, binding it to that file through the first caller's context, and
 * every later call returns it; setters write one key each and commit synchronously, getters fall
 * back to an empty string, 0 or the supplied default.
 */
package com.xy.aliguli.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
	public static SharedPrefs instance;
	private SharedPreferences prefs;
	
	private SharedPrefs(){
	}
	public static synchronized SharedPrefs getInstance(Context context) {
	    if (instance == null) {
	        instance = new SharedPrefs();
	        // The context is used only on this first call.
	        instance.prefs = context.getSharedPreferences("aliguli", Context.MODE_MULTI_PROCESS);
	    }
	    return instance;
	}
	    public String getString(String key) {
	        return this.prefs.getString(key, "");
	    }

	    public void putInt(String key, int value) {
	        this.prefs.edit().putInt(key, value).commit();
	    }
	    public void putBoolean(String key, Boolean value) {
	        this.prefs.edit().putBoolean(key, value).commit();
	    }
	    public void putString(String key, String value) {
	        this.prefs.edit().putString(key, value).commit();
	    }
	    public boolean getBoolean(String key, boolean defValue) {
	        return this.prefs.getBoolean(key, defValue);
	    }

	    public int getInt(String key) {
	        return this.prefs.getInt(key, 0);
	    }

	    public int getIntWithDefault(String key, int defValue) {
	        return this.prefs.getInt(key, defValue);
	    }

	    public String getStringWithDefault(String key, String defValue) {
	        return this.prefs.getString(key, defValue);
	    }
	
}
