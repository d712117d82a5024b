/*
 * Wraps one private SharedPreferences file, named at construction, as a string store: save writes
 * one key synchronously through a fresh editor, and load reads a key back or returns the given
 * fallback.
 */
package com.vellatra.recocmsdemo.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public PreferenceStore(Context context, String prefsName) {
		this.context = context;
		preferences = this.context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
	}

	public synchronized void save(String key, String value){
		this.editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public synchronized String load(String key, String defaultValue){
		return preferences.getString(key, defaultValue);
	}

}
