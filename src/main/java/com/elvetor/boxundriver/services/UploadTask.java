/*
 * Uploads one image file in the background as a multipart form POST and returns the server's
 * parsed reply, with code -1281 standing for every local or remote failure. onPreExecute builds an
 * OkHttp client whose interceptor swaps each request body for an UploadBody tied to this task, so
 * the client exists before doInBackground runs. doInBackground can compress the file, checks it,
 * sends it with buildPostRequest, maps the reply to a BaseResponse and deletes the file. Progress
 * goes through onProgress, which publishes only rising values, and cancelTask stops both the HTTP
 * call and the task.
 */
package com.elvetor.boxundriver.services;

import android.os.AsyncTask;

import com.elvetor.boxundriver.dialog.PhotoOptionMenus;
import com.elvetor.boxundriver.http.Http;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.http.updown.UploadBody;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.entity.result.UploadResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadTask extends AsyncTask<String, Integer,BaseResponse<UploadResult>> {

    //图片压缩的最大大小，可以自定义
    public static final int MAX = 500;
    /**
     * Highest progress value published so far; onProgress drops any value not above it, so the
     * published sequence only rises.
     */
    private int preProgress = 0;
    /**
     * Set in doInBackground once the request is built and null until then, which is why cancelTask
     * checks it.
     */
    private Call call;
    private OkHttpClient HTTP;

    private String path;
    private String key;
    /**
     * When true, cancelByNet does nothing and the upload keeps running.
     */
    private boolean isAnyDownload = false;
    /**
     * True by default; only the constructor taking a boolean can turn compression off.
     */
    private boolean isCompress = true;
    private static final Gson GSON = new Gson();
    private UploadInterceptor interceptor;



    /**
     * Cancels through cancelTask unless setAnyDownload(true) was called.
     */
    public void cancelByNet() {
        if(!isAnyDownload){
            cancelTask();
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The interceptor is handed this task so its UploadBody can be linked to it.
        interceptor = new UploadInterceptor(this);
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(interceptor);
        // Connect and read timeouts are each 300 seconds, that is five minutes.
        builder.connectTimeout(300, TimeUnit.SECONDS);
        builder.readTimeout(300, TimeUnit.SECONDS);
        HTTP = builder.build();
    }

    @Override
    protected void onPostExecute(BaseResponse<UploadResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Leaves isCompress at true, so this path is compressed before upload.
     */
    public UploadTask(String key, String path) {
        this.key = key;
        this.path = path;
    }

    public UploadTask(boolean isCompress, String path) {
        this.path = path;
        this.isCompress = isCompress;
    }

    /**
     * Cancels the in-flight OkHttp call first, so a blocked execute() in doInBackground ends with
     * an IOException, then marks the AsyncTask cancelled with interruption.
     */
    public final void cancelTask() {
        if (this.call != null && !this.call.isCanceled()) {
            this.call.cancel();
        }
        this.cancel(true);
    }

    @Override
    protected BaseResponse doInBackground(String... params) {
        // Starts as the failure result, so every early return yields code -1281 with no message.
        BaseResponse<UploadResult> response = new BaseResponse<>();
        response.setCode(-1281);
        if(path==null){
            return response;
        }
        if (isCompress) {
            // path is replaced by the returned path, and that file is the one uploaded and later
            // deleted.
            path = PhotoOptionMenus.pictureCompress(path, MAX);
        }
        File upfile = new File(path);
        if (!upfile.exists()) {
            return response;
        }
        if(!upfile.isFile()){
            return response;
        }
        // No extra form fields are sent, only the file part.
        Request request = buildPostRequest(upfile, null);

        call = HTTP.newCall(request);
        try {
            Response exeRes = call.execute();
            if (exeRes.isSuccessful()) {
                // A 2xx reply's body is read as JSON into BaseResponse<UploadResult>; a zero code
                // stays 0, and any other code becomes -1281 with the server message logged.
                String result = exeRes.body().string();
                Type type = new TypeToken<BaseResponse<UploadResult>>() {}.getType();
                response = GSON.fromJson(result, type);
                if (response.getCode() == 0) {
                    response.setCode(0);
                } else {
                    response.setCode(-1281);
                    LogUtils.d("上传失败:" + response.getMsg());
                }
            } else {
                // A non-2xx HTTP status keeps the earlier response object and adds a fixed error
                // message.
                response.setCode(-1281);
                response.setMsg("请求错误");
            }

        } catch (IOException e) {
            response.setCode(-1281);
            e.printStackTrace();
        }finally {
            //删除失败了就算了不管
            if(upfile.exists()){
                upfile.delete();
            }
        }
        return response;
    }

    /**
     * Example: calls with 10, 8 and 25 publish 10 and 25, and 8 is dropped; a first call with 0
     * publishes nothing because preProgress starts at 0.
     */
    public void onProgress(int progress) {
        if (progress > preProgress) {
            this.preProgress = progress;
            publishProgress(progress);
        }
    }

    @Override
    protected void onCancelled(BaseResponse<UploadResult> result) {
        super.onCancelled(result);
    }

    public void setAnyDownload(boolean isAnyDownload) {
        this.isAnyDownload = isAnyDownload;
    }

    /**
     * Wraps the outgoing body instead of the whole request: the original body is stored in the
     * UploadBody, and the request is rebuilt with the same method and the wrapper as its body.
     */
    private static class UploadInterceptor implements Interceptor {
        private UploadBody body;

        public UploadInterceptor(UploadTask task) {
            body = new UploadBody();
            body.setUploadTask(task);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request.Builder build = originalRequest.newBuilder();
            body.setRequestBody(originalRequest.body());
            return chain.proceed(build.method(originalRequest.method(), body).build());

        }
    }

    /**
     * params may be null; otherwise each entry adds a plain text form field after the file part.
     */
    private Request buildPostRequest( File upfile, Map<String,String> params) {

        //创建MultipartBody.Builder，用于添加请求的数据
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if(upfile != null) {
            // The file is sent with the wildcard image type under the form field name file,
            // keeping its own file name.
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), upfile);
            builder.addFormDataPart("file", upfile.getName(), fileBody);
        }

        if(params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }

        return new Request.Builder()
                .url(Http.host("https://api.parking-service.example/apporder/order/index/upload"))
                .post(builder.build())
                .build();
    }

}
