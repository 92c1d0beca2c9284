/*
 * Read-only review state of a worker application, with the reviewer's memo, the applicant's name
 * and phone, and the chosen station's id and name. status follows the 0 to 5 codes listed below,
 * and only 3 means approved.
 */
package com.elvetor.boxundriver.model.entity.result;

/**
 * 代审员审核状态：status 0 未申请 1 已提交 2 资料不通过 3 通过 4 面试不通过 5 已注销。
 */
public class WorkerStateResult {
    private int status;
    private String memo;//审核意见
    private String name;
    private String phone;
    private String stationId;
    private String checkStation;//检测站名称

    public int getStatus() {
        return status;
    }

    public String getMemo() {
        return memo;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getStationId() {
        return stationId;
    }

    public String getCheckStation() {
        return checkStation;
    }
}
