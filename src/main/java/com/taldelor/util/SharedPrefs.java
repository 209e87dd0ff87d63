/*
 * Wraps SharedPreferences files, keeping one cached wrapper per file name, each created through
 * getInstance. Creation uses the Context from AppContext, which must be set before the first
 * wrapper is built. Each typed put writes through a fresh editor, by default with apply(), an
 * asynchronous disk write, or, when isCommit is true, with commit(), whose boolean result is
 * dropped. Getters pass their defaults straight through.
 */
package com.taldelor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.util.SimpleArrayMap;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * 主要功能
 * 操作SharedPreferences
 */

public class SharedPrefs {
    /**
     * Keyed by file name only, so the mode given on the first call for a name is the one kept;
     * later calls with another mode get the same wrapper.
     */
    private static SimpleArrayMap<String, SharedPrefs> instances = new SimpleArrayMap<>();
    private SharedPreferences prefs;

    public static SharedPrefs getInstance() {
        return getInstance("", Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance(int mode) {
        return getInstance("", mode);
    }

    public static SharedPrefs getInstance(String name) {
        return getInstance(name, Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance(String name, int mode) {
        // A null, empty or all-whitespace name falls back to the file "spUtils", so getInstance()
        // and getInstance("  ") share one file.
        name = isBlank(name) ? "spUtils" : name;
        SharedPrefs sp = instances.get(name);
        if (sp == null) {
            sp = new SharedPrefs(name, mode);
            instances.put(name, sp);
        }
        return sp;
    }

    public static Context getContext() {
        return AppContext.getAppContext();
    }

    private SharedPrefs(String name) {
        prefs = getContext().getSharedPreferences(
                name, Context.MODE_PRIVATE);
    }

    private SharedPrefs(String name, int mode) {
        prefs = getContext().getSharedPreferences(
                name, mode);
    }

    public void putString(@NonNull String key, String value) {
        putString(key, value, false);
    }

    /**
     * Each call opens its own editor, so writing several keys means several separate writes;
     * commit blocks the calling thread until its write finishes.
     */
    public void putString(@NonNull String key, String value, boolean isCommit) {
        if (isCommit) {
            prefs.edit().putString(key, value).commit();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public String getString(@NonNull String key) {
        return getString(key, "");
    }

    public String getString(@NonNull String key, String defaultValue) {
        // defaultValue is returned only when the key is absent; a key holding another type makes
        // SharedPreferences throw ClassCastException.
        return prefs.getString(key, defaultValue);
    }

    public void putInt(@NonNull String key, int value) {
        putInt(key, value, false);
    }

    public void putInt(@NonNull String key, int value, boolean isCommit) {
        if (isCommit) {
            prefs.edit().putInt(key, value).commit();
        } else {
            prefs.edit().putInt(key, value).apply();
        }
    }

    /**
     * -1 doubles as the missing-value default, so a stored -1 cannot be told from an absent key
     * without contains(); getLong and getFloat share this.
     */
    public int getInt(@NonNull String key) {
        return getInt(key, -1);
    }

    public int getInt(@NonNull String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putLong(@NonNull String key, long value) {
        putLong(key, value, false);
    }

    public void putLong(@NonNull String key, long value, boolean isCommit) {
        if (isCommit) {
            prefs.edit().putLong(key, value).commit();
        } else {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public long getLong(@NonNull String key) {
        return getLong(key, -1);
    }

    public long getLong(@NonNull String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putFloat(@NonNull String key, float value) {
        putFloat(key, value, false);
    }

    public void putFloat(@NonNull String key, float value, boolean isCommit) {
        if (isCommit) {
            prefs.edit().putFloat(key, value).commit();
        } else {
            prefs.edit().putFloat(key, value).apply();
        }
    }

    public float getFloat(@NonNull String key) {
        return getFloat(key, -1f);
    }

    public float getFloat(@NonNull String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public void putBoolean(@NonNull String key, boolean value) {
        putBoolean(key, value, false);
    }

    public void putBoolean(@NonNull String key, boolean value, boolean isCommit) {
        if (isCommit) {
            prefs.edit().putBoolean(key, value).commit();
        } else {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public boolean getBoolean(@NonNull String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putStringSet(@NonNull String key, Set<String> value) {
        putStringSet(key, value, false);
    }

    public void putStringSet(@NonNull String key, Set<String> value, boolean isCommit) {
        if (isCommit) {
            prefs.edit().putStringSet(key, value).commit();
        } else {
            prefs.edit().putStringSet(key, value).apply();
        }
    }

    /**
     * Collections.emptySet() is immutable, so callers must not add to the set returned for a
     * missing key.
     */
    public Set<String> getStringSet(@NonNull String key) {
        Set<String> def = Collections.emptySet();
        return getStringSet(key, def);
    }

    public Set<String> getStringSet(@NonNull String key, Set<String> defaultValue) {
        return prefs.getStringSet(key, defaultValue);
    }

    /**
     * Returns every key of this one file with its stored value, whatever its type.
     */
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public boolean contains(@NonNull String key) {
        return prefs.contains(key);
    }

    public void remove(@NonNull String key) {
        remove(key, false);
    }

    public void remove(@NonNull String key, boolean isCommit) {
        if (isCommit) {
            prefs.edit().remove(key).commit();
        } else {
            prefs.edit().remove(key).apply();
        }
    }

    public void clear() {
        clear(false);
    }

    /**
     * Empties only this wrapper's file; other named files are untouched.
     */
    public void clear(boolean isCommit) {
        if (isCommit) {
            prefs.edit().clear().commit();
        } else {
            prefs.edit().clear().apply();
        }
    }

    /**
     * Character.isWhitespace counts tabs and newlines as blank too, and null counts as blank.
     */
    private static boolean isBlank(String str) {
        if (str == null) return true;
        int length = str.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
