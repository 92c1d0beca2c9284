/*
 * Abstract RxJava observer for BXResponse streams that turns each delivery into one of two
 * subclass callbacks. A response whose state is "success" or "200" goes to onSuccess. Any other
 * state, and any stream error, goes to onErr(status, message). Subscription and completion are
 * ignored.
 */
package com.elvetor.boxundriver.http;

import android.text.TextUtils;

import com.elvetor.boxundriver.http.response.BXResponse;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public abstract class BXObserver implements Observer<BXResponse> {

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onNext(@NonNull BXResponse response) {
        if (response == null) {
            onErr("empty", "response is null");
            return;
        }
        // TextUtils.equals is null-safe, so a null state does not throw here; it falls through to
        // onErr with a null status.
        if (TextUtils.equals("success", response.getState()) || TextUtils.equals("200", response.getState())) {
            onSuccess(response);
        } else {
            onErr(response.getState(), response.getMessage());
        }
    }

    protected abstract void onSuccess(BXResponse response);

    @Override
    public void onError(@NonNull Throwable e) {
        // Matching is by substring of e.toString() and the first branch wins, so branch order
        // picks the message; text such as "HTTP 404 Not Found" reaches the 404 branch before the
        // 400 test. Every branch reports status "bad_request".
        if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("ConnectException")) {
            onErr("bad_request", "无法连接服务器");
        } else if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("SocketTimeoutException")) {
            onErr("bad_request", "连接服务器超时");
        } else if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("EOFException")) {
            onErr("bad_request", "数据异常");
        } else if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("404")) {
            onErr("bad_request", "未找到服务器");
        } else if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("400")) {
            onErr("bad_request", "参数错误");
        } else if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("UnknownHostException")) {
            onErr("bad_request", "无法连接服务器");
        } else {
            onErr("bad_request", e.toString());
        }
    }

    protected abstract void onErr(String status, String message);

    @Override
    public void onComplete() {
    }
}
