/* Stand-in for React Native's Arguments: makes the maps sent to JS. */
package com.facebook.react.bridge;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    /**
     * Copies a Java map: nested maps become WritableNativeMaps, collections and arrays lists,
     * numbers stay numbers (big decimals become doubles), anything else its text.
     */
    public static WritableNativeMap makeNativeMap(Map<String, Object> map) {
        WritableNativeMap nativeMap = new WritableNativeMap();
        if (map == null) {
            return nativeMap;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            nativeMap.putValue(String.valueOf(entry.getKey()), convert(entry.getValue()));
        }
        return nativeMap;
    }

    @SuppressWarnings("unchecked")
    static Object convert(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof ReadableMap) {
            return value;
        }
        if (value instanceof BigDecimal || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof BigInteger) {
            return ((BigInteger) value).longValue();
        }
        if (value instanceof Number) {
            return value;
        }
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(convert(item));
            }
            return list;
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(convert(Array.get(value, i)));
            }
            return list;
        }
        // Any other object becomes its String.valueOf text in this stub, whereas React Native does
        // not turn arbitrary objects into strings.
        return String.valueOf(value);
    }
}
