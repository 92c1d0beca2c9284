/*
 * Reacts to JPush broadcasts. For each notification received, it checks the extra payload and
 * either forces the driver out to the login screen or plays the order alert sound. A forced logout
 * clears the session, asks JPushManager to delete the alias, closes the app's tasks and then
 * starts LoginActivity in a new task. Message-received and notification-opened broadcasts are
 * matched but take no action. processCustomMessage builds and posts a notification of its own from
 * a push bundle.
 */
package com.elvetor.boxundriver.jpush;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.elvetor.boxundriver.EntryActivity;
import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.index.MainActivity;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.view.activity.LoginActivity;

import java.util.List;

public class MyReceiver extends BroadcastReceiver {
    /**
     * Used both as the count shown on the notification and as its notification ID.
     */
    private static final int NOTIFICATION_SHOW_SHOW_AT_MOST = 3;
    private static final String TAG = "MyReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        // Title and alert text are read only for the log line; the branch below depends on the
        // extra alone.
        if (intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
            LogUtils.d("接收到了通知");
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);

            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

            LogUtils.d("标题:【" + title + "】，内容：【" + content + "】，附加参数:【" + extra + "】");
            // Any extra containing the text updateUser anywhere in it triggers a forced logout. A
            // null or empty extra falls through to the order sound.
            if (!TextUtils.isEmpty(extra) && extra.contains("updateUser")){
                Me.info().logout();
                // The local logout runs first. The alias delete then goes through the handler and
                // is skipped if no alias index was cached.
                JPushManager.getManager().removeAlias();
                ToastUtils.showToast(context,"司机信息变更，强制退出，请重新登录");

                // getAppTasks and finishAndRemoveTask exist from API 21. Older devices ask
                // EntryActivity to exit via the isExit extra, with CLEAR_TOP and SINGLE_TOP so the
                // existing instance receives it, and NEW_TASK as a receiver's context needs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityManager activityManager = (ActivityManager)
                            context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
                    if (appTaskList != null && appTaskList.size() > 0) {
                        // Every task of this app is finished and removed from recents, not only
                        // the one in front.
                        for (int i = 0; i < appTaskList.size(); i++) {
                            appTaskList.get(i).finishAndRemoveTask();
                        }
                    }
                } else {
                    Intent i = new Intent(context, EntryActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("isExit", true);
                    context.startActivity(i);
                }

                // Runs on both paths once the old tasks are closed, so the user ends on the login
                // screen. A receiver's context can start it only in a new task.
                Intent i = new Intent(context, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else {
                // Each non-logout notification creates a new player for the order sound. The
                // listener releases it once playback ends, so finished players do not pile up.
                MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.order_tips);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mediaPlayer.start();
            }

        } else if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {

        } else if (intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {

        }
    }

    /**
     * Plays the default notification ringtone, then posts a notification whose tap opens
     * MainActivity with the push bundle copied into its extras.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
        r.play();

        //构建一个通知对象
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
        final String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setContentText(alert)
                .setContentTitle(TextUtils.isEmpty(title) ? "title" : title)
                .setSmallIcon(R.mipmap.ic_launcher)//设置通知小图标
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert)) //多行显示ALERT
                .setNumber(NOTIFICATION_SHOW_SHOW_AT_MOST);//通知上显示的数量

        LogUtils.d("processCustomMessage: extras----->" + extra);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the fixed ID 3 replaces any notification already shown with that ID
        // instead of adding a second one.
        manager.notify(NOTIFICATION_SHOW_SHOW_AT_MOST, builder.build()); //第一个参数表示通知消息的ID，后面的参数就是上面Notification的引用

    }
}
