package com.elvetor.boxundriver.core.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that reads itself from and writes itself to a JSONObject. Implementations need a
 * public no-argument constructor so JsonUtils can create them.
 */
public interface Jsonable {

    void createFromJson(JSONObject json) throws JSONException;

    void writeToJson(JSONObject json) throws JSONException;
}
