/*
 * Response model that carries a list of DetailInfoEntity records on top of BXResponse, storing and
 * returning the list reference exactly as given.
 */
package com.elvetor.boxundriver.http.response;

import com.elvetor.boxundriver.model.entity.DetailInfoEntity;

import java.util.List;

public class WalletDetailResponse extends BXResponse {

    private List<DetailInfoEntity> list;

    public List<DetailInfoEntity> getList() {
        return list;
    }

    public void setList(List<DetailInfoEntity> list) {
        this.list = list;
    }
}
