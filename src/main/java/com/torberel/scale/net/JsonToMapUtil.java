/*
 * Walks org.json trees recursively and maps each value by its runtime type into React Native's
 * WritableMap and WritableArray. Nested objects and arrays recurse through jsonToMap and
 * parseJsonArray. The two walkers test types in the same order, so a change to one belongs in the
 * other.
 */
package com.torberel.scale.net;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns the server's JSON answers into the maps and arrays that the promises hand to JavaScript.
 * Whole numbers that fit an int stay ints; other numbers become doubles.
 */
public class JsonToMapUtil {

    public static WritableMap jsonToMap(JSONObject json) {
        return jsonToMap(json, null);
    }

    /** Every member but skipKey, which the caller puts in itself. */
    public static WritableMap jsonToMap(JSONObject json, String skipKey) {
        // Members are copied in the iterator's order, and JSONObject does not promise any fixed
        // order.
        WritableMap map = Arguments.createMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A null skipKey matches no key, so every member is copied.
            if (key.equals(skipKey)) {
                continue;
            }
            // opt gives null for an absent key and JSONObject.NULL for an explicit JSON null.
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                map.putMap(key, jsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, parseJsonArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value == null || value == JSONObject.NULL) {
                map.putNull(key);
            } else {
                // Anything else, mainly strings, goes in as its toString text.
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    public static WritableArray parseJsonArray(JSONArray json) {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.opt(i);
            if (value instanceof JSONObject) {
                array.pushMap(jsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(parseJsonArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value == null || value == JSONObject.NULL) {
                array.pushNull();
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }

    /** The member's value as text, or null when it is missing. */
    public static String getJsonValue(String key, JSONObject json) {
        Object value = json.opt(key);
        // A JSON null also gives null, and a number comes back as its text, so 12 gives "12".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}
