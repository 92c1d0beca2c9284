// Stand-in for the JPush client SDK (not served by any registry here): only the members this app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * Keeps the alias in the stand-in's own prefs and answers set/delete, as the SDK does, with a
 * broadcast to the app's JPushMessageReceiver. Pushes themselves reach the app only as broadcasts
 * with the actions and extras below (sent by a test or adb).
 */
public class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** Prefs of the stand-in and the key holding the current alias (absent when none is set). */
    private static final String PREFS = "jpush_stand_in";
    private static final String PREF_ALIAS = "alias";

    private static final String TAG = "JPush";
    private static boolean debug = false;
    private static Context appContext;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        log("init " + appContext.getPackageName());
    }

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(PREF_ALIAS, alias).apply();
        log("setAlias " + alias + " sequence " + sequence);
        answer(context, JPushMessageReceiver.OPERATION_SET_ALIAS, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .remove(PREF_ALIAS).apply();
        log("deleteAlias sequence " + sequence);
        // A delete answers with no alias, as the SDK does.
        answer(context, JPushMessageReceiver.OPERATION_DELETE_ALIAS, sequence, null);
    }

    private static void answer(Context context, String operation, int sequence, String alias) {
        Intent intent = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(JPushMessageReceiver.EXTRA_OPERATION, operation);
        intent.putExtra(JPushMessageReceiver.EXTRA_SEQUENCE, sequence);
        intent.putExtra(JPushMessageReceiver.EXTRA_ALIAS, alias);
        intent.putExtra(JPushMessageReceiver.EXTRA_ERROR_CODE, 0);
        context.sendBroadcast(intent);
    }

    private static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
