/*
 * Details of a bound Alipay account: id, account, real name and status. It is Serializable so it
 * can travel as an Intent extra.
 */
package com.elvetor.boxundriver.model.entity;

import java.io.Serializable;

/**
 * 绑定的支付宝账户，作为 Intent 的 "Finacct" 传递。
 */
public class FinAcct implements Serializable {
    private String id;
    private String accInfo;//支付宝账号
    private String realname;
    /**
     * Boxed, so it is null when absent; unboxing it without a check throws.
     */
    private Integer accStatus;//3 时账号显示为红色

    public String getId() {
        return id;
    }

    public String getAccInfo() {
        return accInfo;
    }

    public String getRealname() {
        return realname;
    }

    public Integer getAccStatus() {
        return accStatus;
    }
}
