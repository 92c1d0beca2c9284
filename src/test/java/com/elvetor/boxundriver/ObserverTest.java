/*
 * Feeds hand-built replies and exceptions straight into three observer subclasses. Each subclass
 * records success as "ok" and failure as "status:message" in one shared list, and that list is
 * compared in order at the end. BXObserver accepts state "success" or "200", BaseObserver accepts
 * code 0 or 200, and InspectBaseObserver accepts errcode 200 but treats 0 as an error. Transport
 * failures become fixed codes with their own messages.
 */
package com.elvetor.boxundriver;

import com.elvetor.boxundriver.http.BXObserver;
import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.InspectBaseObserver;
import com.elvetor.boxundriver.http.response.BXResponse;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.http.response.InspectBaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;

/** The reply envelopes each observer accepts, and how transport errors become messages. */
@RunWith(RobolectricTestRunner.class)
public class ObserverTest {

    @After
    public void end() {
        Host.end();
    }
    /**
     * Plain Gson builds each reply from a JSON string; any field the JSON leaves out keeps its
     * default.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void envelopesAndErrorMapping() {
        // All three observers append to this list, so its order is the order of the onNext and
        // onError calls below.
        List<String> got = new ArrayList<>();
        BXObserver bx = new BXObserver() {
            @Override
            protected void onSuccess(BXResponse response) {
                got.add("ok");
            }

            @Override
            protected void onErr(String status, String message) {
                got.add(status + ":" + message);
            }
        };
        bx.onNext(GSON.fromJson("{\"state\":\"success\"}", BXResponse.class));
        // A state of "200" also counts as success, next to "success".
        bx.onNext(GSON.fromJson("{\"state\":\"200\"}", BXResponse.class));
        bx.onNext(GSON.fromJson("{\"state\":\"fail\",\"message\":\"验证码错误\"}", BXResponse.class));
        // Connection failures and timeouts both report status "bad_request", each with its own
        // message.
        bx.onError(new ConnectException("Failed to connect"));
        bx.onError(new SocketTimeoutException("timeout"));

        BaseObserver<Object> base = new BaseObserver<Object>() {
            @Override
            protected void onSuccess(BaseResponse<Object> response) {
                got.add("ok");
            }

            @Override
            protected void onErr(int code, String msg) {
                got.add(code + ":" + msg);
            }
        };
        // Raw BaseResponse.class is parsed here, so the payload type is unchecked and only the
        // code and msg fields matter.
        base.onNext(GSON.fromJson("{\"code\":0}", BaseResponse.class));
        base.onNext(GSON.fromJson("{\"code\":200}", BaseResponse.class));
        base.onNext(GSON.fromJson("{\"code\":409,\"msg\":\"资料审核中\"}", BaseResponse.class));
        // A 404 HTTP error and a JSON syntax error both map to code -1281, told apart only by
        // their messages.
        base.onError(new HttpException(Response.error(404, ResponseBody.create(null, ""))));
        base.onError(new JsonSyntaxException("bad"));

        InspectBaseObserver<Object> inspect = new InspectBaseObserver<Object>() {
            @Override
            protected void onSuccess(InspectBaseResponse<Object> response) {
                got.add("ok");
            }

            @Override
            protected void onErr(int code, String msg) {
                got.add(code + ":" + msg);
            }
        };
        inspect.onNext(GSON.fromJson("{\"errcode\":200}", InspectBaseResponse.class));
        // Unlike BaseObserver, errcode 0 here reaches onErr with the reply's own errmsg.
        inspect.onNext(GSON.fromJson("{\"errcode\":0,\"errmsg\":\"失败\"}", InspectBaseResponse.class));
        inspect.onError(new HttpException(Response.error(502, ResponseBody.create(null, ""))));

        // Thirteen entries: five from bx, five from base and three from inspect, in call order.
        assertEquals(Arrays.asList("ok", "ok", "fail:验证码错误", "bad_request:无法连接服务器", "bad_request:连接服务器超时",
                "ok", "ok", "409:资料审核中", "-1281:未找到服务器", "-1281:数据异常",
                "ok", "0:失败", "-1281:服务器拒绝访问"), got);
    }
}
