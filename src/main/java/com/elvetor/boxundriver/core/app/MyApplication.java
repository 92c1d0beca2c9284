/*
 * Application singleton that sets up analytics, HTTP, the cached user profile, JPush, Fresco and
 * the image loader at startup. In the main process only, it also builds the manager registry. It
 * exposes a static main-looper handler and helpers to run or post work on the UI thread. Managers
 * are stored by class name, and getManager returns null for classes never registered or in other
 * processes.
 */
package com.elvetor.boxundriver.core.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import cn.jpush.android.api.JPushInterface;

import com.elvetor.boxundriver.core.imageloader.ImageLoader;
import com.elvetor.boxundriver.http.Http;
import com.elvetor.boxundriver.jpush.JPushManager;
import com.elvetor.boxundriver.manager.cache.CacheManager;
import com.elvetor.boxundriver.manager.setting.SettingManager;
import com.elvetor.boxundriver.manager.user.UserManager;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.singleton.AMP;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so it is null until Application.onCreate has run.
     */
    private static MyApplication myApplication;

    public static MyApplication getInstance() {
        return myApplication;
    }

    private static final Handler handler = new Handler(
            Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }

    /**
     * True only when the caller is the thread that owns the main looper.
     */
    public static boolean isRunOnUIThread() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        AMP.init(this);
        Http.init(this);
        // Me must be initialized before loadCache; loading here fills in the cached user fields
        // before EntryActivity reads them to pick a screen.
        Me.init(this);
        Me.info().loadCache();
        // 这里实现SDK初始化
        JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(getApplicationContext());     		// 初始化 JPush
        JPushManager.getManager().init(this);//处理消息

        // 重置VmPolicy，避免拍照时文件uri暴露导致的异常
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        //fresco初始化和配置
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(getApplicationContext())
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(getApplicationContext(), config);
        ImageLoader.getInstance().init(MyApplication.this);
        // getUIPName returns an empty string when its pid is not found, so in that case, and in
        // any other process, the managers are not created.
        if (getUIPName().equals(this.getPackageName()))
            initManager();
    }

    /**
     * Runs inline on the main thread and queues otherwise; post always queues, even when called
     * from the main thread.
     */
    public void runOnUiThread(Runnable runnable) {
        if (isRunOnUIThread())
            runnable.run();
        else
            handler.post(runnable);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelay(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * getAbsolutePath drops the trailing separator, so "…/boxun/inspect" gains a final '/' and
     * callers can append file names directly.
     */
    public String getApplicationSdCardPath() {
        String path = new File(Environment.getExternalStorageDirectory(), "boxun/inspect/")
                .getAbsolutePath();
        if (!path.endsWith(File.separator)) {
            path += '/';
        }
        return path;
    }

    /**
     * Finds the running process whose pid matches this one and returns its name.
     */
    private String getUIPName() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return "";
    }

    /**
     * Keys come from getClass().getName(), so a lookup must use the exact concrete class; passing
     * a superclass returns null.
     */
    private HashMap<String, BaseManager> managers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <V extends BaseManager> V getManager(Class<V> clazz) {
        return (V) this.managers.get(clazz.getName());
    }

    /**
     * Two passes: each manager is created and then stored, and only after all are stored does
     * onAllManagerCreated run, in HashMap order, which is unspecified.
     */
    private void initManager() {
        List<BaseManager> list = new ArrayList<>();
        this.registerManager(list);
        for (BaseManager manager : list) {
            manager.onCreate(this);
            this.managers.put(manager.getClass().getName(), manager);
        }

        for (Map.Entry<String, BaseManager> entry : this.managers.entrySet()) {
            entry.getValue().onAllManagerCreated();
        }
    }

    /**
     * List order sets onCreate order: UserManager first, then SettingManager, then CacheManager.
     */
    private void registerManager(List<BaseManager> managers) {
        managers.add(new UserManager());
        managers.add(new SettingManager());
        managers.add(new CacheManager());
    }
}
