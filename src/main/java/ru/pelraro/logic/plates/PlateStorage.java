/*
 * Declares typed get and put access for per-plate values, plus two implementations that store each
 * key as "profileName_name_key". This lets plates sharing one backing store keep separate entries.
 * SharedPrefsStorage writes through to a single preferences file, and MemoryStorage writes to one
 * static map guarded by its own lock. Both return the given default, or null for strings, when a
 * key is absent.
 */
package ru.pelraro.logic.plates;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-value storage for one plate's counters and marks. Keys are scoped by the profile (plate id)
 * and name the storage was created for.
 */
public interface PlateStorage {

    /**
     * Null when the key has never been written.
     */
    String getString(String key);

    void putString(String key, String value);

    long getLong(String key, long defaultValue);

    void putLong(String key, long value);

    int getInt(String key, int defaultValue);

    void putInt(String key, int value);

    /**
     * Shared preferences file "plates", so values survive restarts.
     */
    class SharedPrefsStorage implements PlateStorage {
        private static final String PREFS_NAME = "plates";

        private final SharedPreferences prefs;
        private final String prefix;

        public SharedPrefsStorage(String profileName, String name, Context context) {
            // The application context is kept, so holding this storage does not pin a
            // shorter-lived context.
            this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Example: profile "42" and name "counter" store the key "count" as
            // "42_counter_count".
            this.prefix = profileName + "_" + name + "_";
        }

        @Override
        public String getString(String key) {
            return prefs.getString(prefix + key, null);
        }

        @Override
        public void putString(String key, String value) {
            // apply updates the in-memory preferences at once and writes the file in the
            // background, so a read right after sees the new value.
            prefs.edit().putString(prefix + key, value).apply();
        }

        @Override
        public long getLong(String key, long defaultValue) {
            return prefs.getLong(prefix + key, defaultValue);
        }

        @Override
        public void putLong(String key, long value) {
            prefs.edit().putLong(prefix + key, value).apply();
        }

        @Override
        public int getInt(String key, int defaultValue) {
            return prefs.getInt(prefix + key, defaultValue);
        }

        @Override
        public void putInt(String key, int value) {
            prefs.edit().putInt(prefix + key, value).apply();
        }
    }

    /**
     * Process-wide memory shared by all instances with the same profile and name; lost on restart,
     * so it lives for one session.
     */
    class MemoryStorage implements PlateStorage {
        /**
         * Static, so every MemoryStorage in the process shares it and only the prefix keeps them
         * apart. All access locks on the map itself, since HashMap is not thread-safe.
         */
        private static final Map<String, Object> VALUES = new HashMap<>();

        private final String prefix;

        public MemoryStorage(String profileName, String name) {
            this.prefix = profileName + "_" + name + "_";
        }

        private Object get(String key) {
            synchronized (VALUES) {
                return VALUES.get(prefix + key);
            }
        }

        private void put(String key, Object value) {
            synchronized (VALUES) {
                VALUES.put(prefix + key, value);
            }
        }

        @Override
        public String getString(String key) {
            Object value = get(key);
            // A key holding a value of another type reads as null.
            return value instanceof String ? (String) value : null;
        }

        @Override
        public void putString(String key, String value) {
            put(key, value);
        }

        @Override
        public long getLong(String key, long defaultValue) {
            Object value = get(key);
            // Values stay boxed as they were put. A key written with putInt holds an Integer and
            // reads here as the default, and the reverse holds for getInt.
            return value instanceof Long ? (Long) value : defaultValue;
        }

        @Override
        public void putLong(String key, long value) {
            put(key, value);
        }

        @Override
        public int getInt(String key, int defaultValue) {
            Object value = get(key);
            return value instanceof Integer ? (Integer) value : defaultValue;
        }

        @Override
        public void putInt(String key, int value) {
            put(key, value);
        }
    }
}
