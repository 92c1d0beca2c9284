/*
 * Holds an account's name and two status strings and maps them to and from JSON. The keys are
 * user_name, user_status and user_wallet_status. A user name of "0" marks the no-user state;
 * createEmpty builds that state and isEmpty tests for it.
 */
package com.elvetor.boxundriver.manager.user;

import com.elvetor.boxundriver.core.json.Jsonable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Jsonable {
    /**
     * The user name acts as the sentinel: isEmpty checks only this value and ignores both
     * statuses.
     */
    public static final String EMPTY_USER_NAME = "0";
    public static final String EMPTY_USER_STATUS = "";
    public static final String EMPTY_USER_WALLET_STATUS = "";

    private String userName;
    private String status;
    private String meStatus;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMeStatus() {
        return meStatus;
    }

    public void setMeStatus(String meStatus) {
        this.meStatus = meStatus;
    }

    public static UserInfo createEmpty(){
        UserInfo userInfo = new UserInfo();
        userInfo.setUserName(EMPTY_USER_NAME);
        userInfo.setStatus(EMPTY_USER_STATUS);
        userInfo.setMeStatus(EMPTY_USER_WALLET_STATUS);
        return userInfo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * getString throws JSONException when a key is missing, so all three keys must be present or
     * the whole read fails, possibly after the earlier setters have already run.
     */
    @Override
    public void createFromJson(JSONObject json) throws JSONException {
        setUserName(json.getString("user_name"));
        setStatus(json.getString("user_status"));
        setMeStatus(json.getString("user_wallet_status"));
    }

    @Override
    public void writeToJson(JSONObject json) throws JSONException {
        json.put("user_name", this.getUserName());
        json.put("user_status", this.getStatus());
        json.put("user_wallet_status", this.getMeStatus());
    }

    /**
     * Returns false when the name is null, since the check is made on the constant.
     */
    public boolean isEmpty() {
        return EMPTY_USER_NAME.equals(this.getUserName());
    }
}
