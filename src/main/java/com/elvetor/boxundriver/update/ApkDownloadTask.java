/*
 * Downloads a file with HTTP GET on its own thread into a local path and reports to an
 * ApkDownloadListener on the main thread through a Handler. run streams the body in 1 KB chunks,
 * posts progress about every 200 ms and once more at the end, then posts either success or
 * failure, never both. On any exception or non-200 status the partial file is deleted before
 * failure is reported.
 */
package com.elvetor.boxundriver.update;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * apk下载
 */

public class ApkDownloadTask extends Thread {
    private String downloadUrl;
    private String localFilePath;
    private Handler handler;
    private ApkDownloadListener apkDownloadListener;

    public ApkDownloadTask(ApkDownloadListener apkDownloadListener, String downloadUrl, String
            localFilePath) {
        // All three arguments are required, so a missing one fails at construction rather than on
        // the worker thread.
        if (apkDownloadListener == null || downloadUrl == null || localFilePath == null) {
            throw new NullPointerException();
        }
        this.apkDownloadListener = apkDownloadListener;
        this.downloadUrl = downloadUrl;
        this.localFilePath = localFilePath;
        // Bound to the main looper so every listener callback runs on the UI thread, whichever
        // thread constructs the task.
        handler = new Handler(Looper.getMainLooper());
    }

    private void onSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                apkDownloadListener.onApkDownLoadSuccess(localFilePath);
            }
        });
    }

    private void onApkProgressChange(final int maxProgress, final int currentProgress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                apkDownloadListener.onApkProgressChange(maxProgress, currentProgress);
            }
        });
    }

    private void onError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                apkDownloadListener.onApkDownLoadFailure();
            }
        });
    }

    /**
     * Close errors are only logged, so cleanup in finally cannot change the download's result.
     */
    private void closeStream(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        boolean isOnError = false;
        File file = new File(localFilePath);
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(downloadUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(5 * 1000);
            httpURLConnection.setReadTimeout(5 * 1000);
            httpURLConnection.setRequestMethod("GET");
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = httpURLConnection.getInputStream();
                // An existing file is removed and recreated empty; otherwise its parent
                // directories are created first so createNewFile can succeed.
                if (file.exists()) {
                    file.delete();
                } else {
                    File parent = file.getParentFile();
                    parent.mkdirs();
                }
                file.createNewFile();

                fileOutputStream = new FileOutputStream(file);
                byte[] bytes = new byte[1024];
                int read = -1;
                // getContentLength returns -1 when the server sends no length, and that value is
                // passed on as the maximum.
                int maxProgress = httpURLConnection.getContentLength();
                int currentProgress = 0;

                long start = System.currentTimeMillis();
                long current;
                while ((read = inputStream.read(bytes)) != -1) {

                    fileOutputStream.write(bytes, 0, read);
                    currentProgress += read;
                    current = System.currentTimeMillis();
                    // Throttles updates: only a read finishing more than 200 ms after the last
                    // report posts progress.
                    if (current - start > 200) {
                        start = current;
                        onApkProgressChange(maxProgress, currentProgress);
                    }
                }
                fileOutputStream.flush();
                // The final report uses the byte count for both values, so the listener sees a
                // full bar even if the interim maximum was -1.
                onApkProgressChange(currentProgress, currentProgress);
            } else {
                isOnError = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isOnError = true;
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            closeStream(fileOutputStream);

            // Deleting inside finally means no partial file is left when failure is reported
            // below.
            if (isOnError) {
                file.delete();
            }
        }
        // Callbacks are posted after cleanup, so the file is complete and closed when success
        // reaches the listener.
        if (isOnError) {
            onError();
        } else {
            onSuccess();
        }
    }
}
