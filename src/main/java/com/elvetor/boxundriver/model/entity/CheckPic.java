/*
 * One photo in a gallery. It holds either a local uri and path waiting for upload, or the url of
 * an already uploaded image. The uploading flag and the UploadTask handle track an upload in
 * progress so it can be cancelled. A local photo gets its url later through setUrl.
 */
package com.elvetor.boxundriver.model.entity;

import android.net.Uri;

import com.elvetor.boxundriver.services.UploadTask;

/**
 * 相册中的一张照片：本地 uri/path（待上传）或已上传的 url。
 */
public class CheckPic {
    private Uri uri;
    private String path;
    private String url;
    /**
     * Kept apart from uploadTask, so cancelUpload does not reset it; callers update it themselves.
     */
    private boolean uploading = false;
    private UploadTask uploadTask;

    public CheckPic(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
    }

    /**
     * A photo made from a url has null uri and path.
     */
    public CheckPic(String url) {
        this.url = url;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public void setUploadTask(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    /**
     * 取消进行中的上传
     */
    public void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.cancelTask();
            // The handle is cleared, so a second cancelUpload does nothing.
            uploadTask = null;
        }
    }
}
