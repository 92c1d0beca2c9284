/*
 * Downloads the file at url with a POST request on a background thread and writes it under the
 * app's external Downloads directory, named by Util.Str2MD5 of the url. onPreExecute builds an
 * OkHttp client whose interceptor swaps each response body for a DownloadBody holding this task.
 * doInBackground deletes any earlier file, executes the call and hands the response to save. save
 * streams the body to disk and, for APK downloads, shows a notification with the file path.
 * cancelTask stops both the OkHttp call and the AsyncTask, and onCancelled then removes the
 * partial file.
 */
package com.elvetor.boxundriver.services;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.elvetor.boxundriver.core.app.MyApplication;
import com.elvetor.boxundriver.http.updown.DownloadBody;
import com.elvetor.boxundriver.model.entity.singleton.INotification;
import com.elvetor.boxundriver.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends AsyncTask<String, Integer, String> {
    public String url;
    /**
     * Set in doInBackground; cancelTask cancels it only once it exists.
     */
    private Call call;
    /**
     * Derived from the url, so the same url always maps to the same file, and a repeat download
     * first deletes the earlier copy.
     */
    private String fileName;
    /**
     * Highest progress published so far; onProgress drops any value not above it.
     */
    private int preProgress = 0;
    private DownloadInterceptor interceptor;
    private OkHttpClient HTTP;
    /**
     * Evaluated when the class loads, through MyApplication.getInstance(), so the application
     * instance must exist before DownloadTask is first used.
     */
    public static final File DOWNLOAD = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    /**
     * isAnyDownload holds the constructor's isShowNotification flag; when it is true, cancelByNet
     * does nothing. isApk decides whether save shows a notification.
     */
    private boolean isAnyDownload = false, isApk = false;
    /**
     * Stay empty unless doInBackground receives exactly two parameters.
     */
    private String title = "", summary = "";

    public DownloadTask(String url, boolean isShowNotification, boolean isApk) {
        this.url = url;
        this.isAnyDownload = isShowNotification;
        this.isApk = isApk;
        fileName = Util.Str2MD5(url);
    }

    /**
     * Only downloads created with isShowNotification false are cancelled here.
     */
    public void cancelByNet() {
        if (!isAnyDownload) {
            cancelTask();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A new interceptor and client are built for each execution, each tied to this task.
        interceptor = new DownloadInterceptor(this);
        HTTP = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        // Clears a stale file of the same name before the download starts.
        File file = new File(DOWNLOAD, fileName);
        if (file.exists() && file.isFile())
            file.delete();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Cancelling the call first makes a blocking execute or read fail with an IOException.
     * cancel(true) then interrupts the worker thread and leads to onCancelled, which deletes the
     * partial file.
     */
    public final void cancelTask() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        cancel(true);
    }

    @Override
    protected String doInBackground(String... params) {
        // 可选参数：通知标题与摘要
        if (params != null && params.length == 2) {
            title = params[0];
            summary = params[1];
        }
        // An empty url returns "-1" without sending any request.
        if (TextUtils.isEmpty(url)) return "-1";
        File file = new File(DOWNLOAD, fileName);
        if (file.exists() && file.isFile())
            file.delete();
        // Null params give a POST with an empty form body.
        final Request request = buildPostRequest(url, null);
        call = HTTP.newCall(request);
        try {
            // save handles its own stream errors, so the IOException caught here comes from
            // execute. "1" is returned even when save returned early on a non-successful status.
            save(call.execute());
        } catch (IOException e) {
            e.printStackTrace();
            return "-1";
        }
        return "1";
    }

    /**
     * Example: calls with 10, 10 and 5 after 0 publish only the first 10.
     */
    public void onProgress(int progress) {
        if (progress > preProgress) {
            preProgress = progress;
            publishProgress(progress);
        }
    }

    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
        // Runs after cancel, so it removes whatever part of the file was written.
        File file = new File(DOWNLOAD, fileName);
        if (file.exists() && file.isFile())
            file.delete();
    }

    // 设置请求的url和请求的参数
    private Request buildPostRequest(String apiUrl, Map<String, String> params) {
        // Each entry becomes one form field; for example {"a":"1"} yields the body a=1.
        if (params == null) {
            params = new HashMap<>();
        }
        Request request = null;
        if (params != null) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : entrySet) {
                builder.add(entry.getKey(), entry.getValue());
            }
            request = new Request.Builder().url(apiUrl).post(builder.build()).build();
        }
        return request;
    }

    /**
     * 写文件
     */
    private void save(Response response) {
        // Closing releases the response; no file is written for a non-2xx status.
        if (!response.isSuccessful()) {
            response.close();
            return;
        }
        if (!DOWNLOAD.exists()) {
            DOWNLOAD.mkdirs();
        }
        File file = new File(DOWNLOAD, fileName);
        InputStream in = response.body().byteStream();
        OutputStream out = null;
        try {
            // Creates the file in the directory made just above.
            file.createNewFile();
            out = new FileOutputStream(file);
            // Copies in 1 KB chunks until read returns -1.
            byte[] buff = new byte[1024];
            int bytes = 0;
            while ((bytes = in.read(buff)) != -1) {
                out.write(buff, 0, bytes);
            }
            out.flush();
            // Makes the file readable by every user, not only the owner.
            file.setReadable(true, false);
        } catch (InterruptedIOException e) {
            // A read timeout (5 s) or thread interruption ends here and the partial file is
            // deleted.
            if (file.exists() && file.isFile())
                file.delete();
            return; // no install notification for a deleted or partial file
        } catch (SocketException e) {
            // A socket closed mid-download, for example by cancelTask, also removes the partial
            // file.
            if (file.exists() && file.isFile())
                file.delete();
            return;
        } catch (IOException e) {
            // Other write errors return without deleting the file.
            e.printStackTrace();
            return;
        } finally {
            // Both streams are closed on every path, including the early returns above.
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (isApk) {
            // The full path is built from DOWNLOAD and fileName.
            INotification.getAppNotification().showNotification(title, summary, DOWNLOAD.getAbsolutePath() + File.separator + fileName);
        }
    }

    /**
     * 数据流解析
     */
    private static class DownloadInterceptor implements Interceptor {
        private DownloadBody body;

        public DownloadInterceptor(DownloadTask task) {
            body = new DownloadBody();
            body.setTask(task);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The request proceeds unchanged; only the response body is replaced.
            Response original = chain.proceed(request);
            body.setResponseBody(original.body());
            // 用带进度回调的响应体替换原响应体
            return original.newBuilder().body(body).build();
        }
    }

}
