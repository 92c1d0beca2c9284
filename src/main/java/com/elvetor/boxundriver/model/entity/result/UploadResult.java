/*
 * Read-only result of an image upload, giving the stored image path.
 */
package com.elvetor.boxundriver.model.entity.result;

/**
 * 图片上传结果，path 为图片地址。
 */
public class UploadResult {
    private String path;

    public String getPath() {
        return path;
    }
}
