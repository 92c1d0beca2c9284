/*
 * Holds a wallet's balances as strings plus one nested FinAcct object, with getters and setters
 * and no logic. The balance fields are never parsed here, so any arithmetic or formatting is left
 * to callers.
 */
package com.elvetor.boxundriver.model.entity;

import java.io.Serializable;

public class WalletInfo implements Serializable {
    private String id;
    private String userid;
    /**
     * Balances are Strings, not numbers, so a value such as "12.50" is stored and returned exactly
     * as given, and is null when unset.
     */
    private String balance;
    private String cashBalance;
    private String frozenBalance;
    private String notCashBalance;
    private String topupBalance;
    private String prepaidBalance;
    /**
     * Held by reference: the getter returns the same object, so changes made through it show in
     * this wallet. Serializing a wallet whose finAcct is non-null needs FinAcct to be
     * Serializable, or writeObject throws NotSerializableException.
     */
    private FinAcct finAcct;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCashBalance() {
        return cashBalance;
    }

    public void setCashBalance(String cashBalance) {
        this.cashBalance = cashBalance;
    }

    public String getFrozenBalance() {
        return frozenBalance;
    }

    public void setFrozenBalance(String frozenBalance) {
        this.frozenBalance = frozenBalance;
    }

    public String getNotCashBalance() {
        return notCashBalance;
    }

    public void setNotCashBalance(String notCashBalance) {
        this.notCashBalance = notCashBalance;
    }

    public String getTopupBalance() {
        return topupBalance;
    }

    public void setTopupBalance(String topupBalance) {
        this.topupBalance = topupBalance;
    }

    public String getPrepaidBalance() {
        return prepaidBalance;
    }

    public void setPrepaidBalance(String prepaidBalance) {
        this.prepaidBalance = prepaidBalance;
    }

    public FinAcct getFinAcct() {
        return finAcct;
    }

    public void setFinAcct(FinAcct finAcct) {
        this.finAcct = finAcct;
    }
}
