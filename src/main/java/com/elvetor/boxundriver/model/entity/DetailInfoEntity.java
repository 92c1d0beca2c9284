/*
 * One wallet ledger entry: direction, change type, withdrawal state, amount and creation time, all
 * read only through getters. The Integer fields are boxed and stay null when they are absent.
 */
package com.elvetor.boxundriver.model.entity;

/**
 * 钱包流水的一条记录。
 */
public class DetailInfoEntity {
    private Integer seqflag;//1 增加 2 减少 3 无变化
    private Integer changeType;
    private Integer state;//提现：1 完成 2 处理中 0 失败
    /**
     * The amount and creation time are kept as text and are not parsed here.
     */
    private String money;
    private String createTime;

    public Integer getSeqflag() {
        return seqflag;
    }

    public Integer getChangeType() {
        return changeType;
    }

    public Integer getState() {
        return state;
    }

    public String getMoney() {
        return money;
    }

    public String getCreateTime() {
        return createTime;
    }
}
