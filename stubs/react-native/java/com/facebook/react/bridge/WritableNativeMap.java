/*
 * Stand-in for React Native's WritableNativeMap: the map kept in a LinkedHashMap (insertion
 * order). Values are String, Boolean, Number, ReadableMap, List or null. toString() is the JSON
 * text JS would see.
 */
package com.facebook.react.bridge;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WritableNativeMap implements WritableMap {

    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public WritableNativeMap() {
    }

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    private Object value(String name, Class<?> type) {
        if (!mValues.containsKey(name) || mValues.get(name) == null) {
            // A missing or null key throws IllegalArgumentException here, whereas React Native
            // throws its own NoSuchKeyException.
            throw new IllegalArgumentException("NoSuchKeyException: " + name);
        }
        Object value = mValues.get(name);
        if (!type.isInstance(value)) {
            throw new ClassCastException("Value for " + name + " cannot be cast from "
                    + value.getClass().getSimpleName() + " to " + type.getSimpleName());
        }
        return value;
    }

    @Override
    public String getString(String name) {
        // A missing key gives null in this stub, unlike React Native, which throws.
        return mValues.get(name) == null ? null : (String) value(name, String.class);
    }

    @Override
    public int getInt(String name) {
        return ((Number) value(name, Number.class)).intValue();
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) value(name, Boolean.class);
    }

    @Override
    public ReadableMap getMap(String name) {
        return mValues.get(name) == null ? null : (ReadableMap) value(name, ReadableMap.class);
    }

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        // Any ReadableMap is stored as given, whereas React Native accepts only its native map
        // type here.
        mValues.put(key, value);
    }

    /** Arguments and the bridge store converted values here. */
    void putValue(String key, Object value) {
        mValues.put(key, value);
    }

    /** A value as plain Java (maps as LinkedHashMaps, lists as ArrayLists). */
    static Object plain(Object value) {
        if (value instanceof WritableNativeMap) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((WritableNativeMap) value).mValues.entrySet()) {
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(plain(item));
            }
            return list;
        }
        return value;
    }

    /** JSON text of any bridge value. */
    public static String toJson(Object value) {
        return new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(plain(value));
    }

    @Override
    public String toString() {
        return toJson(this);
    }
}
