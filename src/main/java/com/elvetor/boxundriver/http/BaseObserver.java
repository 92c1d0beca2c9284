/*
 * Abstract RxJava observer for BaseResponse<T> that logs each response and hands it to a
 * subclass's onSuccess or onErr(code, msg). Codes 200 and 0 both count as success, and any other
 * code goes to onErr with the server's msg. Stream errors are mapped to the fixed code -1281, with
 * a readable message chosen from the exception text.
 */
package com.elvetor.boxundriver.http;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<BaseResponse<T>> {

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onNext(@NonNull BaseResponse<T> response) {
        LogUtils.d("返回结果：" + response.toString());
        if (response == null) {
            onErr(-1028, "response is null");
            return;
        }
        // A response is an error only when its code is neither 200 nor 0; for example, code 401
        // gives onErr(401, msg).
        if (response.getCode() != 200 && response.getCode() != 0) {
            onErr(response.getCode(), response.getMsg());
        } else {
            onSuccess(response);
        }
    }

    protected abstract void onSuccess(BaseResponse<T> response);

    @Override
    public void onError(@NonNull Throwable e) {
        // The first substring of e.toString() that matches wins, so "502" and "404" are tested
        // before "400". Text that matches none of the names is passed through unchanged as the
        // message.
        if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("ConnectException")) {
            onErr(-1281, "无法连接服务器");
        } else if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("EOFException")) {
            onErr(-1281, "数据异常");
        } else if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("JsonSyntaxException")) {
            onErr(-1281, "数据异常");
        } else if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("502")) {
            onErr(-1281, "服务器拒绝访问");
        } else if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("SocketTimeoutException")) {
            onErr(-1281, "连接服务器超时");
        } else if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("404")) {
            onErr(-1281, "未找到服务器");
        } else if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("400")) {
            onErr(-1281, "服务器异常(400)");
        } else if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("UnknownHostException")) {
            onErr(-1281, "无法连接服务器");
        } else {
            onErr(-1281, e.toString());
        }
    }

    protected abstract void onErr(int code, String msg);

    @Override
    public void onComplete() {
    }
}
