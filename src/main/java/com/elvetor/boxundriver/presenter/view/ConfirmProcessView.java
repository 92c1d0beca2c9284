package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;

import java.util.List;

public interface ConfirmProcessView {
    void onLoadProcessFormSuccess(MeetCheckItem checkItem,
                                  List<CheckPic> upCarArraived, //到达
                                  List<CheckPic> upCarLeaved, //机构
                                  List<CheckPic> downCarArriveStore, //机构
                                  List<CheckPic> downCarArraived);//到达

    void onLoadProcessFormFailed(int code, String msg);

    void onConfirmProcessSuccess();

    void onConfirmProcessFailed(int code, String msg);
}
