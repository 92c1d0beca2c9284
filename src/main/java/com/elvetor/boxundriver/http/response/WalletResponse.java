/*
 * Response model that carries one WalletInfo, kept in the walletAmount field, on top of whatever
 * BXResponse holds.
 */
package com.elvetor.boxundriver.http.response;

import com.elvetor.boxundriver.model.entity.WalletInfo;

public class WalletResponse extends BXResponse {

    private WalletInfo walletAmount;

    public WalletInfo getWalletAmount() {
        return walletAmount;
    }

    public void setWalletAmount(WalletInfo walletAmount) {
        this.walletAmount = walletAmount;
    }
}
