/*
 * Lets the user pick an image through a content chooser or take one with the system camera, and
 * hands the result back through startActivityForResult on the owning Fragment, or on the Activity
 * when there is none. The show overloads record crop mode and an optional index or category id. In
 * onActivityResult the caller reads these back with the getters, together with getTempUri and
 * getCapturePath, and the request code tells it which source and crop mode were used. Static
 * helpers build a shareable Uri for a File and shrink a bitmap until its JPEG fits a KB limit,
 * writing it under CACHE.
 */
package com.elvetor.boxundriver.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoOptionMenus extends Dialog implements View.OnClickListener {
    /**
     * Album picks send REQUEST_PHOTO_CODE, or REQUEST_PHOTO_CROP_CODE when isCrop is set. Camera
     * shots send REQUEST_CAPTURE_CODE or REQUEST_CAPTURE_CROP_CODE. The caller matches on these.
     */
    public static final int REQUEST_PHOTO_CODE = 21031;
    public static final int REQUEST_CAPTURE_CODE = 21032;
    public static final int REQUEST_PHOTO_CROP_CODE = 21033;
    public static final int REQUEST_CAPTURE_CROP_CODE = 21040;
    public static final int REQUEST_CROP_CODE = 21041;
    public static final int REQUEST_PREVIEW_CODE = 21042;
    public static final String TEMP_PHOTO_NAME = "temp_capture_photo.png";
    /**
     * -1 means no index was given, and the camera then reuses the fixed TEMP_PHOTO_NAME file.
     * show(boolean) leaves an index set by an earlier show in place.
     */
    private int index = -1;
    /**
     * When null, both actions launch through getOwnerActivity instead.
     */
    private Fragment fragment = null;
    private boolean isCrop = false;
    private String title;
    private Uri tempUri = null;
    /**
     * Null until a camera intent has actually been launched, so it stays null after an album pick
     * or when no Uri could be built.
     */
    private String capturePath = null;
    private String categoryId;

    public static final String TAG = "PhotoOptionMenus";

    /**
     * Computed once at class load. The trailing slash lets pictureCompress append file names
     * directly.
     */
    public static String CACHE = PhotoOptionMenus.getSDPath() + "/boxundriver/";


    public PhotoOptionMenus(Activity activity) {
        super(activity, R.style.menusDialog);
        // Required because both actions call getOwnerActivity when no fragment is set.
        setOwnerActivity(activity);
        fragment = null;
        title = activity.getString(R.string.system_photo_title);
        init();
    }


    public PhotoOptionMenus(@NonNull Fragment fragment) {
        // The fragment must already be attached, or getActivity gives no context for the dialog.
        super(fragment.getActivity(), R.style.menusDialog);
        this.fragment = fragment;
        title = fragment.getString(R.string.system_photo_title);
        init();
    }

    private void init() {
        setContentView(R.layout.ui_photo_option_menus);
        // root_view and cancel only close the dialog, since onClick falls through to dismiss for
        // any id other than the two actions.
        findViewById(R.id.root_view).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.open_album).setOnClickListener(this);
        findViewById(R.id.open_camera).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open_album) {
            onAlbumAction();
        } else if (v.getId() == R.id.open_camera) {
            onCameraAction();
        }
        // Runs after the intent is launched, including when the camera action returned early.
        dismiss();

    }

    public void show(boolean isCrop) {
        this.isCrop = isCrop;
        // Each overload clears capturePath so a path from an earlier shot is not read back for
        // this one.
        capturePath = null;
        super.show();
    }

    public void show(boolean isCrop, int index) {
        this.isCrop = isCrop;
        this.index = index;
        capturePath = null;
        super.show();
    }

    public void show(boolean isCrop, String categoryId) {
        this.isCrop = isCrop;
        this.categoryId = categoryId;
        capturePath = null;
        super.show();
    }


    private final void onAlbumAction() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Crop mode is folded into the request code rather than into the intent.
        int requestcode = isCrop ? REQUEST_PHOTO_CROP_CODE : REQUEST_PHOTO_CODE;
        if (fragment != null) {
            fragment.startActivityForResult(Intent.createChooser(intent, title), requestcode);
        } else {
            getOwnerActivity().startActivityForResult(Intent.createChooser(intent, title), requestcode);
        }

    }

    private final void onCameraAction() {
        capturePath = null;
        //调用系统相机
        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File dir = new File(CACHE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        LogUtils.d("dir:" + dir.getPath());
        // With index 2, for example, the shot goes to temp_photo_<millis>.png so each indexed slot
        // keeps its own file. Without an index, each shot overwrites the same file.
        File file = index != -1 ? new File(dir, "temp_photo_" + System.currentTimeMillis() + ".png") : new File(dir, TEMP_PHOTO_NAME);
        tempUri = PhotoOptionMenus.getUriForFile(getContext(), file);
        LogUtils.d("路径" + capturePath);
        // Nothing is launched and capturePath stays null, but onClick still dismisses the dialog.
        if (tempUri == null) {
            return;
        }
        int requestcode = isCrop ? REQUEST_CAPTURE_CROP_CODE : REQUEST_CAPTURE_CODE;
        // The camera app writes the full image to tempUri, so the caller reads it from that file
        // rather than from the result intent.
        intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        if (fragment != null) {
            fragment.startActivityForResult(intentCapture, requestcode);
        } else {
            getOwnerActivity().startActivityForResult(intentCapture, requestcode);
        }
        // Set only after the launch call, so a failed Uri never leaves a path behind.
        capturePath = file.getAbsolutePath();
    }


    public Uri getTempUri() {
        return tempUri;
    }

    public int getIndex() {
        return index;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCapturePath() {
        return capturePath;
    }

    public static Uri getUriForFile(Context ctx, File file) {
        // Null arguments fail immediately rather than inside FileProvider.
        if (ctx == null || file == null) {
            throw new NullPointerException();
        }
        final int SDK_INT = android.os.Build.VERSION.SDK_INT;
        Uri uri = null;
        if (SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0适配，使用FileProvider
            uri = FileProvider.getUriForFile(ctx.getApplicationContext(), "com.elvetor.boxundriver.fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    /**
     * 照片压缩到指定大小
     *
     * @param path
     * @param size
     */
    public static String pictureCompress(String path, int size) {
        // Decodes the file, shrinks it with scalePic starting at 0.8, and writes JPEG bytes at
        // quality 90 to a new timestamped file under CACHE. The path is returned even when writing
        // failed.
        String picPath = CACHE + "upload_photo_" + System.currentTimeMillis() + ".png";
        File dir = new File(CACHE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel and drops alpha, which halves decode memory compared
        // with ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // scalePic recycles the decoded bitmap before returning, so only bm is usable afterwards.
        Bitmap bm = scalePic(bitmap, 0.8f, size);

        // Same format and quality that scalePic measured, so the written size matches its check.
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(picPath);
            out.write(bos.toByteArray());
            out.flush();

        } catch (IOException e) {
            e.printStackTrace();
            // No partial file stays at the returned path, so callers find nothing to upload.
            new File(picPath).delete();
        } finally {
            // The scaled copy is recycled whether or not the write succeeded.
            if (bm != null) {
                bm.recycle();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return picPath;
    }

    public static String pictureCompress(Bitmap mBitmap, int size) {
        // scalePic recycles the caller's mBitmap, so the caller must not draw or reuse it after
        // this call.
        String picPath = CACHE + "upload_photo_" + System.currentTimeMillis() + ".png";
        File dir = new File(CACHE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Bitmap bm = scalePic(mBitmap, 0.8f, size);
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(picPath);
            out.write(bos.toByteArray());
            out.flush();

        } catch (IOException e) {
            e.printStackTrace();
            // No partial file stays at the returned path, so callers find nothing to upload.
            new File(picPath).delete();
        } finally {
            if (bm != null) {
                bm.recycle();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return picPath;

    }

    /**
     * Scales, JPEG-encodes at quality 90 and measures the result. If it is over size KB, it
     * retries from the original at scale minus 0.1, e.g. 0.8, then 0.7, then 0.6, down to 0.1,
     * whose copy is returned even if still over size. Length uses integer division, so 2047
     * bytes counts as 1 KB.
     */
    public static Bitmap scalePic(Bitmap mBitmap, float scale, int size) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The cast truncates, so a 1080x1920 bitmap at 0.8 becomes 864x1536.
        int bmWidth = (int) (mBitmap.getWidth() * scale);
        int bmHeight = (int) (mBitmap.getHeight() * scale);
        Bitmap bm = Bitmap.createScaledBitmap(mBitmap, bmWidth, bmHeight, true);
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        byte[] byteArr = bos.toByteArray();
        int length = byteArr.length / 1024;
        LogUtils.d("缩小" + scale + "倍后的体积：" + length + "KB");
        // The scale guard ends the recursion after at most eight attempts from 0.8.
        if (length <= size || scale <= 0.1f) {
            // The original is recycled only when a fitting (or the smallest) copy is returned.
            // Rejected copies are recycled on each retry.
            mBitmap.recycle();
            return bm;
        } else {
            bm.recycle();
            return scalePic(mBitmap, scale - 0.1f, size);
        }
    }

    /**
     * Returns the external storage root when it is mounted, otherwise the system root directory.
     * It is only called when CACHE is initialized.
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
            return sdDir.getPath();
        } else {
            sdDir = Environment.getRootDirectory();
            return sdDir.getAbsolutePath();
        }
    }

}
