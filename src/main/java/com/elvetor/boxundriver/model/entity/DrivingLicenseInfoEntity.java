/*
 * Result of reading a vehicle licence. Fields named in snake_case hold the plate, type, dates,
 * engine number, VIN and capacities. All values are text and are read only through getters.
 */
package com.elvetor.boxundriver.model.entity;

/**
 * 行驶证识别结果。字段名与服务端一致（含拼写 appproved）；全部为字符串，供 setText 使用。
 */
public class DrivingLicenseInfoEntity {
    /**
     * The side is found by checking whether this text contains a word, not by comparing it for
     * equality.
     */
    private String config_str;//含 "face" 或 "back"
    private String plate_num;
    private String vehicle_type;
    private String register_date;
    private String engine_num;
    private String vin;
    /**
     * Renaming this field or its getter breaks the match with the server key.
     */
    private String appproved_passenger_capacity;
    private String approved_load;

    public String getConfig_str() {
        return config_str;
    }

    public String getPlate_num() {
        return plate_num;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }

    public String getRegister_date() {
        return register_date;
    }

    public String getEngine_num() {
        return engine_num;
    }

    public String getVin() {
        return vin;
    }

    public String getAppproved_passenger_capacity() {
        return appproved_passenger_capacity;
    }

    public String getApproved_load() {
        return approved_load;
    }
}
