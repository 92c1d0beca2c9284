/*
 * Deprecated response model that carries two string amounts, an amount and a present amount, on
 * top of whatever BXResponse holds, through plain getters and setters.
 */
package com.elvetor.boxundriver.http.response;

@Deprecated
public class RefreshPayResponse extends BXResponse {

    private String amount;
    private String presentAmount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPresentAmount() {
        return presentAmount;
    }

    public void setPresentAmount(String presentAmount) {
        this.presentAmount = presentAmount;
    }
}
