/*
 * Wraps another OkHttp RequestBody so that sending it reports upload progress to an UploadTask.
 * setRequestBody must be called before the request is sent, because contentType, contentLength and
 * writeTo all delegate to the inner body. writeTo routes the inner body's bytes through a
 * ForwardingSink, which adds up the bytes written and turns the running total into a percentage
 * for the task.
 */
package com.elvetor.boxundriver.http.updown;

import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.services.UploadTask;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class UploadBody extends RequestBody {

    private RequestBody requestBody;

    private UploadTask uploadTask;

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A fresh wrapper for each call, so a retried or redirected request writes to its own sink
        // and counts its progress from zero.
        BufferedSink bufferedSink = Okio.buffer(sink(sink));
        requestBody.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    /**
     * Each write goes to the real sink first; only then is the running byte total turned into a
     * percentage for the task.
     */
    private Sink sink(Sink sink) {
        return new ForwardingSink(sink) {
            float bytesWritten = 0;//当前写入字节数
            float contentLength = 0;//总字节长度

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total length is read on the first write and kept, so later writes reuse the
                // cached value.
                if(contentLength==0){
                    contentLength = contentLength();//获得contentLength的值，后续不再调用
                }
                bytesWritten += byteCount;
                LogUtils.d("上传进度："+bytesWritten+"---"+contentLength);
                // Float division keeps the fraction, e.g. 500 of 2000 bytes gives 0.25 * 100 = 25,
                // and the cast then drops any decimals.
                int progress = (int) ((bytesWritten / contentLength) * 100);
                // Without a task the bytes are still written and logged, but no progress is
                // reported.
                if(uploadTask!=null) {
                    uploadTask.onProgress(progress);
                }
            }
        };
    }


    public void setRequestBody(RequestBody requestBody) {
        this.requestBody= requestBody;
    }

    public void setUploadTask(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }
}
