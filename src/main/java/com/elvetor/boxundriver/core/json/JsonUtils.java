/*
 * Converts between Jsonable objects and org.json values. changeList writes each value into a fresh
 * JSONObject. changeJsonArray and changeJsonObject both go through create, which makes an instance
 * by reflection and has it fill itself from one JSONObject.
 */
package com.elvetor.boxundriver.core.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between Jsonable objects and org.json values.
 */
public class JsonUtils {

    /**
     * Each element is written into its own JSONObject, in list order.
     */
    public static <V extends Jsonable> JSONArray changeList(List<V> values) throws JSONException {
        JSONArray array = new JSONArray();
        for (V value : values) {
            JSONObject json = new JSONObject();
            value.writeToJson(json);
            array.put(json);
        }
        return array;
    }

    /**
     * Every element of the array must be a JSON object.
     */
    public static <V extends Jsonable> List<V> changeJsonArray(JSONArray array, Class<V> clazz) throws JSONException {
        List<V> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, so the whole
            // call fails and no partial list is returned.
            list.add(create(array.getJSONObject(i), clazz));
        }
        return list;
    }

    public static <V extends Jsonable> V changeJsonObject(String json, Class<V> clazz) throws JSONException {
        return create(new JSONObject(json), clazz);
    }

    private static <V extends Jsonable> V create(JSONObject json, Class<V> clazz) throws JSONException {
        V value;
        try {
            // newInstance needs an accessible no-argument constructor. Reflection failures, such
            // as an abstract class or a private constructor, surface as an unchecked
            // RuntimeException, not as JSONException.
            value = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Any JSONException thrown by the object's own parsing passes straight to the caller.
        value.createFromJson(json);
        return value;
    }
}
