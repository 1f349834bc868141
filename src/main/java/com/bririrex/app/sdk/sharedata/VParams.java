/*
 * Keeps app settings in one private SharedPreferences file opened through the context AppLib
 * holds. The key's suffix picks the typed read or write; keys without a known suffix are read as
 * whatever was stored and written by the value's own Java type. With no context, reads give the
 * default and writes do nothing.
 */
package com.bririrex.app.sdk.sharedata;

import android.content.Context;
import android.content.SharedPreferences;

import com.bririrex.app.sdk.AppLib;

/**
 * Persistent settings in SharedPreferences; the key's suffix (_tagstring, _tagint, _tagboolean, _taglong) gives the stored type.
 */
public class VParams {

    private static final String PREFS_NAME = "vparams";

    private static SharedPreferences prefs() {
        Context context = AppLib.getInstance().context;
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or def when the key is absent
     */
    public static Object getParam(String key, Object def) {
        SharedPreferences sp = prefs();
        if (sp == null || key == null || !sp.contains(key)) {
            return def;
        }
        // A stored value of another type than the suffix names makes the getter throw
        // ClassCastException, which returns def below; because contains passed, the 0 and false
        // defaults here are never used.
        try {
            if (key.endsWith("_tagstring")) {
                return sp.getString(key, (String) def);
            } else if (key.endsWith("_tagint")) {
                return sp.getInt(key, 0);
            } else if (key.endsWith("_tagboolean")) {
                return sp.getBoolean(key, false);
            } else if (key.endsWith("_taglong")) {
                return sp.getLong(key, 0L);
            }
            // For example a Float stored under an unsuffixed key comes back as a Float.
            Object value = sp.getAll().get(key);
            return value != null ? value : def;
        } catch (ClassCastException e) {
            return def;
        }
    }

    /**
     * Stores the value under the key; a null value removes the key.
     */
    public static void putParam(String key, Object value) {
        SharedPreferences sp = prefs();
        if (sp == null || key == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (value == null) {
            editor.remove(key);
        } else if (key.endsWith("_tagstring")) {
            editor.putString(key, value.toString());
        } else if (key.endsWith("_tagint")) {
            // A value of the wrong type, such as a String for an _tagint key, throws
            // ClassCastException from the cast and nothing is stored.
            editor.putInt(key, ((Number) value).intValue());
        } else if (key.endsWith("_tagboolean")) {
            editor.putBoolean(key, (Boolean) value);
        } else if (key.endsWith("_taglong")) {
            editor.putLong(key, ((Number) value).longValue());
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
