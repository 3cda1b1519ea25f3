/* Stand-in for React Native's ReadableMap: a JS object as a plain Java map. */
package com.facebook.react.bridge;

public interface ReadableMap {

    boolean hasKey(String name);

    /** null when the key is missing or null */
    String getString(String name);

    /** throws when the key is missing; JS numbers are cut to int */
    int getInt(String name);

    boolean getBoolean(String name);

    /** null when the key is missing or null */
    ReadableMap getMap(String name);
}
