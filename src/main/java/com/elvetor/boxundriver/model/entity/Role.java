/*
 * A user's reviewer role: its id, its status, its review details in Info and its bound station in
 * Station. Apart from the getters, only status and the memo can be changed after creation.
 */
package com.elvetor.boxundriver.model.entity;

/**
 * 用户的代审员身份。由 Me 以 Gson 存取（roles 列表），嵌套类需保持静态且有无参构造。
 */
public class Role {
    private String id;//代审员 id
    /**
     * Mutable through setStatus, so a role can change state in place.
     */
    private int status;//0..5，见 Me.WorkerState
    private Info info;
    private Station station;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Info getInfo() {
        return info;
    }

    public Station getStation() {
        return station;
    }

    /**
     * 审核信息
     */
    public static class Info {
        private String memo;//审核意见
        private String name;
        private String phone;
        /**
         * Compared as text, so the values must be the strings "1" or "2", not numbers.
         */
        private String driverType;//"1" 绑定检测站 "2" 自由司机

        public String getMemo() {
            return memo;
        }

        /**
         * The memo is the one Info field that can be changed after creation.
         */
        public void setMemo(String memo) {
            this.memo = memo;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getDriverType() {
            return driverType;
        }
    }

    /**
     * 绑定的检测站
     */
    public static class Station {
        private String id;
        private String name;
        private String logo;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }
    }
}
