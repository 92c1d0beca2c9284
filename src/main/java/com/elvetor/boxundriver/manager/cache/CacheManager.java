/*
 * Stores string values in an ACache store chosen per user, with helpers that turn Jsonable objects
 * and lists into JSON text and back. Every public method goes through getCache, which looks up the
 * store again on each call using the current user name from UserManager. A user change therefore
 * moves later reads and writes to a different store. Missing keys come back as the caller's
 * default, as null for typed objects, or as an empty list for lists. JSON errors are rethrown
 * unchecked.
 */
package com.elvetor.boxundriver.manager.cache;

import com.elvetor.boxundriver.core.app.BaseManager;
import com.elvetor.boxundriver.core.app.MyApplication;
import com.elvetor.boxundriver.core.json.JsonUtils;
import com.elvetor.boxundriver.core.json.Jsonable;
import com.elvetor.boxundriver.manager.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager extends BaseManager {

    @Override
    protected void onCreate(MyApplication application) {

    }

    // each user gets a separate cache directory
    private ACache getCache(){
        UserManager userManager = this.getManager(UserManager.class);
        // The store name is "cache_" plus the user name; for the empty user made by
        // UserInfo.createEmpty the name is "0", giving "cache_0".
        return ACache.get(this.getMyApplication(), "cache_" + userManager.getUserInfo().getUserName());
    }

    public void put(String key, String value){
        this.getCache().put(key, value);
    }

    /**
     * The seconds argument is passed to ACache unchanged; this class never reads it back.
     */
    public void put(String key, String value, int seconds){
        this.getCache().put(key, value, seconds);
    }

    /**
     * A null object is ignored, so any value already stored under the key stays as it was;
     * otherwise the object writes itself into a fresh JSONObject, which is stored as text.
     */
    public void put(String key, Jsonable object) {
        if(object == null) {
            return;
        } else {
            try {
                JSONObject json = new JSONObject();
                object.writeToJson(json);
                this.put(key, json.toString());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A missing key and a stored empty string both yield null. The class needs a public no-arg
     * constructor for newInstance, and any failure, including malformed JSON, is wrapped in a
     * RuntimeException.
     */
    public <V extends Jsonable> V get(String key, Class<V> clazz) {
        String value = this.get(key, "");
        if("".equals(value)) {
            return null;
        } else {
            try {
                Jsonable jsonable = clazz.newInstance();
                jsonable.createFromJson(new JSONObject(value));
                return (V) jsonable;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A null list is skipped like a null object; otherwise the text of JsonUtils.changeList's
     * result is stored.
     */
    public <V extends Jsonable> void putList(String key, List<V> values) {
        if(values == null) {
            return;
        } else {
            try {
                this.put(key, JsonUtils.changeList(values).toString());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Never returns null: a new list is built on each call and stays empty when the key is absent
     * or holds an empty string.
     */
    public <V extends Jsonable> List<V> getList(String key, Class<V> clazz) {
        ArrayList arr = new ArrayList();
        String value = this.get(key, "");
        if(!value.equals("")) {
            try {
                arr.addAll(JsonUtils.changeJsonArray(new JSONArray(value), clazz));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return arr;
    }

    /**
     * A null from getAsString, meaning nothing is stored under the key, is replaced with
     * defaultValue.
     */
    public String get(String key, String defaultValue) {
        String value = this.getCache().getAsString(key);
        return value == null?defaultValue:value;
    }

    public void remove(String key){
        this.getCache().remove(key);
    }

    /**
     * Clears only the store of the user who is current at the time of the call.
     */
    public void clear(){
        this.getCache().clear();
    }
}
