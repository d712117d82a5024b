/*
 * Wraps one named private SharedPreferences file with typed get and set overloads. Every method is
 * synchronized on the store. Each write takes a fresh editor, applies one change and commits it
 * synchronously before returning, so a later read on the same store sees the value. The editor
 * field is reassigned on every write and carries nothing between calls.
 */
package com.vellatra.recointelligence.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Thread safe store using SharedPreferences
 */
public class PrefStore {
    protected Context context;
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor editor;

    public PrefStore(Context context, String name) {
        this.context = context;
        prefs = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public synchronized void clearAll() {
        editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public synchronized boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * The typed getters follow SharedPreferences: a key stored under another type throws
     * ClassCastException, which RecoPreferences.isAlreadySentRegion catches.
     */
    public synchronized float get(String key, float defVal) {
        return prefs.getFloat(key, defVal);
    }

    public synchronized int get(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public synchronized long get(String key, long defVal) {
        return prefs.getLong(key, defVal);
    }

    public synchronized String get(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    public synchronized boolean get(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

    public synchronized Map getAll() {
        return prefs.getAll();
    }

    /**
     * The keys are copied into a new HashSet, so callers may remove entries from the store while
     * iterating the result, as RegionListManager.loadPreviousRegions does.
     */
    public synchronized Set getAllKeys() {
        Set set = new HashSet();

        Map map = getAll();

        Iterator iterator = map.entrySet().iterator();

        while ( iterator.hasNext() ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            set.add( entry.getKey() );
        }

        return set;
    }


    public synchronized void remove(String key) {
        editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public synchronized void set(String key, float value) {
        editor = prefs.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public synchronized void set(String key, int value) {
        editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public synchronized void set(String key, long value) {
        editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public synchronized void set(String key, String value) {
        editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public synchronized void set(String key, boolean value) {
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
