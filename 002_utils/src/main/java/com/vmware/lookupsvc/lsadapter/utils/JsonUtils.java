package com.vmware.lookupsvc.lsadapter.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities for dealing with json strings.
 */
public class JsonUtils {

    private final static Logger logger = LoggerFactory.getLogger(JsonUtils.class);

    /**
     * Convert json object to map of string to string.
     *
     * @param jsonObj json object
     * @return
     * @throws JSONException
     */
    private static Map<String, String> toMap(JSONObject jsonObj) throws JSONException {
        // String values are kept, arrays are kept as their JSON text, JSON null maps to null, and
        // anything else throws. Example: {"a":"x","b":["y"],"c":null} gives a="x", b="[\"y\"]",
        // c=null, while {"n":1} throws.
        Map<String, String> result = new HashMap<String, String>();
        for (final Iterator<String> iter = jsonObj.keys(); iter.hasNext();) {
            String key = iter.next();
            Object value = jsonObj.get(key);

            String strValue = null;
            if (value instanceof String) {
                strValue = value.toString();
            } else if (value instanceof JSONArray) {
                // Handle and array
                strValue = value.toString();
            } else if (!jsonObj.isNull(key)) {
                // Numbers, booleans and nested objects end up here.
                throw new JSONException("Unexpected json map value: " + value);
            }

            result.put(key, strValue);
        }
        return result;
    }

    /**
     * Convert map of string to object, in object values can be limited to string or arrays of string.
     *
     * @param map
     * @return
     */
    public static String mapToJson(Map<String, ?> map) {
        JSONObject jsonObj = new JSONObject(map);
        return jsonObj.toString();
    }

    /**
     * Convert list of objects to json array string
     *
     * @param mapArray list of objects
     * @return string in form of [object1, object2, ... objectN]
     */
    public static String arrayToJson(Collection<?> mapArray) {
        // JSONArray serializes the elements. buildServiceInfo uses this method for the sslTrust
        // string arrays.
        JSONArray jsonArray = new JSONArray(mapArray);
        return jsonArray.toString();
    }

    /**
     * Convert string to map.
     *
     * @param jsonString
     * @return
     * @throws java.lang.IllegalArgumentException If {@code jsonString} cannot
     * be converted to the JSON.
     */
    public static Map<String, String> jsonToMap(String jsonString) {
        if (jsonString == null) {
            // Null input gives an empty map instead of an exception.
            return new HashMap<String, String>();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            return toMap(jsonObj);
        } catch (JSONException e) {
            String err = String.format("Cannot convert to json given input '%s'", jsonString);
            logger.error(err, e);
            // The JSONException is logged but not attached as the cause.
            throw new IllegalArgumentException(err);
        }
    }

    /**
     * Convert string to list of maps by applying json translation of map
     * structure.<br>
     *
     * Using '{a:b, c:d}, {...} => {{Pair(a, b), Pair(c, d)}, {...}}'
     *
     * @param jsonString
     * @return
     * @throws java.lang.IllegalArgumentException If {@code jsonString} cannot
     * be converted to the JSON.
     */
    public static Collection<Map<String, String>> jsonToMapAray(String jsonString) {
        if (jsonString == null) {
            return new LinkedList<Map<String, String>>();
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            Collection<Map<String, String>> result = new ArrayList<Map<String, String>>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); ++i) {
                // A JSON null element becomes a null map, which keeps result positions aligned
                // with the input.
                if (jsonArray.isNull(i)) {
                    result.add(null);
                } else {
                    Object value = jsonArray.get(i);
                    // Each non-null element must be an object, and its values follow the rules in
                    // toMap.
                    result.add(toMap((JSONObject) value));
                }
            }

            return result;
        } catch (JSONException | ClassCastException e) {
            String err = String.format("Cannot convert from json given input '%s'", jsonString);
            logger.error(err, e);
            throw new IllegalArgumentException(err);
        }

    }

    /**
     * Convert list in form of json string to flat java array.
     *
     * Using 'x, y, z => [x', 'y', 'z]'
     *
     * @param jsonString
     * @return
     * @throws java.lang.IllegalArgumentException If {@code jsonString} cannot
     * be converted to the JSON.
     */
    public static <T> List<T> jsonToFlatArray(String jsonString) {
        if (jsonString == null) {
            return new ArrayList<>();
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            List<T> result = new ArrayList<T>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); ++i) {
                if (jsonArray.isNull(i)) {
                    result.add(null);
                } else {
                    // The cast is unchecked because of erasure. Elements are whatever
                    // JSONArray.get holds, so a nested array stays a JSONArray.
                    @SuppressWarnings("unchecked")
                    T value = (T) jsonArray.get(i);
                    result.add(value);
                }
            }

            return result;
        } catch (JSONException | ClassCastException e) {
            String err = String.format("Cannot convert from json given input '%s'", jsonString);
            logger.error(err, e);
            throw new IllegalArgumentException(err);
        }
    }
}
