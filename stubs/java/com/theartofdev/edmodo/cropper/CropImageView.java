// Stand-in for Android-Image-Cropper (not served by any registry here): only the members this app calls.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the loaded image fitted into the view with the crop window marked: the largest centred
 * region of the image with the set aspect ratio (the whole image while none is set).
 * getCroppedImage returns that region of the loaded bitmap.
 */
public class CropImageView extends View {

    private static final String TAG = "CropImageView";
    /** Larger images are decoded with a sample size so neither side exceeds this. */
    private static final int MAX_DECODE_SIDE = 2048;

    private Bitmap bitmap;
    private int aspectX;
    private int aspectY;
    private LoadTask loadTask;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Fixes the crop window to aspectRatioX : aspectRatioY. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("aspect ratio must be positive");
        }
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        invalidate();
    }

    /** Decodes the image off the main thread, then shows it. */
    public void setImageUriAsync(Uri uri) {
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        loadTask = new LoadTask(this, uri);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The crop window's region of the loaded bitmap, or null while no image is loaded. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect r = cropRegion(bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        // createBitmap hands back the source itself for a full region; callers may recycle theirs.
        if (cropped == bitmap) {
            cropped = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return cropped;
    }

    /** Largest centred rectangle of a width x height image with the set ratio. */
    private Rect cropRegion(int width, int height) {
        int w = width;
        int h = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                w = (int) Math.max(1, Math.round((double) height * aspectX / aspectY));
            } else {
                h = (int) Math.max(1, Math.round((double) width * aspectY / aspectX));
            }
        }
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    private void onLoaded(Bitmap loaded) {
        bitmap = loaded;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (vw <= 0 || vh <= 0) {
            return;
        }
        // Fit centre.
        float scale = Math.min(vw / bitmap.getWidth(), vh / bitmap.getHeight());
        float dw = bitmap.getWidth() * scale;
        float dh = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (vw - dw) / 2f;
        float top = getPaddingTop() + (vh - dh) / 2f;
        imageRect.set(left, top, left + dw, top + dh);
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);

        Rect r = cropRegion(bitmap.getWidth(), bitmap.getHeight());
        cropRect.set(left + r.left * scale, top + r.top * scale,
                left + r.right * scale, top + r.bottom * scale);
        // Dim the image outside the crop window, then frame it.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect, framePaint);
    }

    private static class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final CropImageView view;
        private final Context context;
        private final Uri uri;

        LoadTask(CropImageView view, Uri uri) {
            this.view = view;
            this.context = view.getContext().getApplicationContext();
            this.uri = uri;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                decode(bounds);
                int sample = 1;
                while (bounds.outWidth / sample > MAX_DECODE_SIDE || bounds.outHeight / sample > MAX_DECODE_SIDE) {
                    sample *= 2;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                return decode(options);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "cannot load " + uri, e);
                return null;
            }
        }

        private Bitmap decode(BitmapFactory.Options options) throws IOException {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (view.loadTask == this) {
                view.loadTask = null;
                if (result != null) {
                    view.onLoaded(result);
                }
            }
        }
    }
}
