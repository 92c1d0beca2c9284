/*
 * Shows notifications that, when tapped, open a downloaded APK file in the system package
 * installer. init must run first: it stores the Context, fetches the NotificationManager and loads
 * the ticker text, and the static fields keep these for every later call. showInstallNotification
 * posts a persistent notification, and showNotification posts a custom-layout one that cancels on
 * tap. Both post with id 0, so each replaces the one shown before. Two checks report whether the
 * app may post notifications.
 */
package com.elvetor.boxundriver.model.entity.singleton;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.elvetor.boxundriver.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class INotification {

    /**
     * Lazily created holder; all its state lives in the static fields below, which init sets.
     */
    private static INotification notification;
    private static NotificationManager notificationManager;
    private static Context context;

    /**
     * Ticker text used until init replaces it with the string resource.
     */
    private static String defaultDownloadTip = "apk downloaded";

    public static INotification getAppNotification(){
        if (notification == null){
            notification = new INotification();
        }
        return  notification;
    }
    public static void init(Context context){
        INotification.context = context;
        notificationManager = (NotificationManager) INotification.context.getSystemService(Context.NOTIFICATION_SERVICE);
        defaultDownloadTip = INotification.context.getString(R.string.download_complete_tip);
    }

    public void showInstallNotification(String title, String message,String url){
        Notification.Builder builder = new Notification.Builder(context);
        // Tapping opens the installer for url through the intent built by install.
        builder.setContentIntent(PendingIntent.getActivity(context,0,install(context,url),PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        builder.setTicker(defaultDownloadTip);
        builder.setOngoing(true);
        builder.setNumber(20);
        Notification notification = builder.build();
        // Assignment replaces every flag the builder set, leaving FLAG_NO_CLEAR as the only one.
        notification.flags = Notification.FLAG_NO_CLEAR;
        if (notificationManager!=null) {
            // Id 0 is shared with showNotification, so either call replaces the other's
            // notification.
            notificationManager.notify(0,notification);
        }
    }


    /**
     * On Android N and later a file URI cannot be passed to another app, so a FileProvider content
     * URI with a read grant is used. Older versions pass the file URI directly.
     */
    private static Intent install(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(context, "com.elvetor.boxundriver.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        if (data == null) {
            intent = null;
        } else {
            // Added, not set, so the read grant for the content URI above stays.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
        }
        return intent;
    }

    public void showNotification(String title, String message,String url) {
        // Title and summary go into the custom layout, and tapping its root view opens the
        // installer the same way as the other notification.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
        contentView.setTextViewText(R.id.title,title);
        contentView.setTextViewText(R.id.summary,message);
        contentView.setOnClickPendingIntent(R.id.notification_view,PendingIntent.getActivity(context,0,install(context,url),PendingIntent.FLAG_UPDATE_CURRENT));
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setTicker(title);
        builder.setAutoCancel(true);
        builder.setContent(contentView);
        builder.setDefaults((Notification.DEFAULT_SOUND));
        Notification notification;
        notification = builder.build();
        // As above, assignment leaves FLAG_AUTO_CANCEL as the only flag.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // There is no null check here, unlike in showInstallNotification, so init must have run.
        notificationManager.notify(0, notification);
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean isNotificationEnable(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            // checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached by reflection
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the argument passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the reflective lookup throws, in which case notifications are reported
        // as enabled.
        return true;
    }
    public boolean isNoticeEable(){
       // Support-library check that uses the context stored by init.
       return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
