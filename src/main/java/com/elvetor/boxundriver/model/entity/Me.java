/*
 * Holds the signed-in user's profile, worker and station data in one shared instance backed by a
 * private SharedPreferences file. init must run before any method that touches sp, or those calls
 * throw a NullPointerException. loadCache reads the stored strings, then parses the roles JSON and
 * lets the first role override worker and station values. update writes one key and reloads
 * everything, updateWorkState rewrites the roles JSON, and logout swaps in a blank instance and
 * wipes the file.
 */
package com.elvetor.boxundriver.model.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 用户登录信息单例
 */

public class Me {
    private static final String USER_CACHE = "clb_auto_check_user";
    //用户基本信息
    public static final String USER_PHONE = "clb_auto_check_user_phone";
    public static final String USER_AVATAR = "clb_auto_check_user_avatar";
    public static final String USER_INTRO = "clb_auto_check_user_intro";
    public static final String USER_NICK = "clb_auto_check_user_nick";
    public static final String USER_ID = "clb_auto_check_user_id";
    public static final String USER_BIND_LICENCE = "clb_auto_check_user_bind_licence";
    public static final String USER_TOKEN = "clb_auto_check_user_token";
    public static final String USER_ROLES_INFO = "clb_auto_check_user_roles_info";
    //巡检员信息
    public static final String USER_WORKER_NAME = "clb_auto_check_worker_name";
    public static final String USER_WORKER_PHONE = "clb_auto_check_worker_phone";
    public static final String USER_STATION_ID = "clb_auto_check_worker_station_id";
    public static final String USER_STATION_NAME = "clb_auto_check_worker_station_name";
    public static final String USER_STATION_LOGO = "clb_auto_check_worker_station_logo";
    public static final String USER_DRIVER_ID = "clb_auto_check_worker_driver_id";
    public static final String USER_DRIVER_TYPE = "clb_auto_check_worker_driver_type";
    /**
     * This field is static and is set only by init, so every instance shares the same preferences
     * file, including the one created by logout.
     */
    private static SharedPreferences sp;
    private static Me me;
    public static final Gson GSON = new Gson();

    /**
     * Lazily creates the single instance, and synchronized stops two threads from each creating
     * one. Nothing is read from storage here, so loadCache must be called before the fields hold
     * saved values.
     */
    public static synchronized Me info() {
        if (me == null) {
            me = new Me();
        }
        return me;
    }

    //完成sp初始化
    public static void init(Context context) {
        sp = context.getSharedPreferences(USER_CACHE, Context.MODE_PRIVATE);
    }

    //记录我的数据
    public String phone;
    public String id;
    public String token;
    public String licence;
    public String intro;
    public String nick;
    public String avatar;

    //记录职工身份信息
    private String workerName;
    private String workerPhone;
    private int workerState;
    private String errMsg;


    //记录Station信息
    public String stationId;
    public String stationName;
    public String stationLogo;
    public String driverType;
    //巡检员工id，非用户id
    public String driverId;

    //保存原始未转换json
    public String rolesJson;

    /**
     * 巡检员列表
     */
    public List<Role> roles;

    //更新用户
    public void update(User user) {
    }

    //加载数据
    public void loadCache() {
        // The editor is committed only when the roles JSON parses to a non-empty list; otherwise
        // nothing read here is written back.
        SharedPreferences.Editor editor = sp.edit();
        id = sp.getString(USER_ID, null);
        avatar = sp.getString(USER_AVATAR, null);
        intro = sp.getString(USER_INTRO, null);
        nick = sp.getString(USER_NICK, null);
        phone = sp.getString(USER_PHONE, null);
        licence = sp.getString(USER_BIND_LICENCE, null);
        token = sp.getString(USER_TOKEN, null);
        rolesJson = sp.getString(USER_ROLES_INFO, null);
        workerName = sp.getString(USER_WORKER_NAME, null);
        // Falls back to the phone read a few lines above when no worker phone is stored, so phone
        // must be loaded first.
        workerPhone = sp.getString(USER_WORKER_PHONE, phone);
        stationId = sp.getString(USER_STATION_ID, null);
        stationName = sp.getString(USER_STATION_NAME, null);
        stationLogo = sp.getString(USER_STATION_LOGO, null);
        driverId = sp.getString(USER_DRIVER_ID, null);
        driverType = sp.getString(USER_DRIVER_TYPE, null);
        // Values from the first role win over the separately stored ones. If storage holds station
        // id A and the first role's station has id B, stationId becomes B and B is written back.
        if (!TextUtils.isEmpty(rolesJson)) {
            Type type = new TypeToken<List<Role>>() {
            }.getType();
            try {
                roles = GSON.fromJson(rolesJson, type);
                if (roles != null && roles.size() > 0) {
                    Role role = roles.get(0);
                    workerState = role.getStatus();
                    // driverId is overwritten from the role, but unlike driverType and the station
                    // fields it is not written back to storage.
                    driverId = role.getId();
                    if (role.getInfo() != null) {
                        errMsg = role.getInfo().getMemo();
                        workerName = role.getInfo().getName();
                        workerPhone = role.getInfo().getPhone();
                        driverType = role.getInfo().getDriverType();
                        editor.putString(USER_DRIVER_TYPE, driverType);
                    }
                    if (role.getStation() != null) {
                        stationId = role.getStation().getId();
                        stationName = role.getStation().getName();
                        stationLogo = role.getStation().getLogo();
                        // Null station values are stored as empty strings, so a later read of
                        // these keys returns an empty string rather than null.
                        editor.putString(USER_STATION_ID, stationId != null ? stationId : "");
                        editor.putString(USER_STATION_NAME, stationName != null ? stationName : "");
                        editor.putString(USER_STATION_LOGO, stationLogo != null ? stationLogo : "");
                    }
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes only the first role's status and stores the whole roles list as JSON, so the next
     * loadCache derives workerState from the new status. With no roles, the worker fields are
     * cleared.
     */
    public void updateWorkState(int status, String msg) {
        SharedPreferences.Editor editor = sp.edit();
        if (roles != null && roles.size() > 0) {
            Role role = roles.get(0);
            role.setStatus(status);
            workerState = status;
            // A null or empty message keeps the previous errMsg and memo, so only the status
            // changes.
            if (!TextUtils.isEmpty(msg)) {
                errMsg = msg;
                if (role.getInfo() != null) {
                    role.getInfo().setMemo(msg);
                    workerName = role.getInfo().getName();
                }
            }
            editor.putString(USER_ROLES_INFO, GSON.toJson(roles));
        } else {
            workerState = 0;
            errMsg = null;
            workerName = null;
            editor.putString(USER_ROLES_INFO, null);
        }
        editor.commit();
    }

    /**
     * Writes one key, then rereads every field. Keys that loadCache derives from the first role,
     * such as the station id, are overwritten again during that reread whenever the role carries
     * them.
     */
    public void update(String key, String value) {
        sp.edit().putString(key, value).commit();
        loadCache();
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    public String getWorkerName() {
        return workerName;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }

    public String getWorkerPhone() {
        return workerPhone;
    }

    public void setWorkerPhone(String workerPhone) {
        this.workerPhone = workerPhone;
    }

    public int getWorkerState() {
        return workerState;
    }

    public void setWorkerState(int workerState) {
        this.workerState = workerState;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    //清空缓存数据
    public void logout() {
        // Later info() calls see an empty instance, but a reference taken before logout still
        // holds the old data. sp stays set, so init need not run again.
        me = new Me();
        sp.edit().clear().commit();
    }

    /**
     * States are matched by position: MEMBER is 0, SUBMIT 1, FAILED 2, OK 3, REFUSE 4 and OFF 5.
     * Reordering the constants changes which stored status each one matches.
     */
    public enum WorkerState {
        MEMBER("未提交"), SUBMIT("已提交审核中"), FAILED("(材料)审核不通过"), OK("审核通过，已可以抢单"), REFUSE("(面试)审核不通过"),OFF("注销资格，半年不得再审请");
        private String desc;

        WorkerState(String desc) {
            this.desc = desc;
        }

        public boolean equalTo(int state) {
            return this.ordinal() == state;
        }
    }

}
