/*
 * Keeps the device's JPush alias in step with the driver. setAlias and removeAlias post messages
 * to a handler, which calls the JPush set or delete alias API. JPushReceiver gets the result later
 * and writes the alias and its returned sequence into the jpush_cache preferences, or clears them.
 * removeAlias reads that cached sequence back as the delete request's sequence. init must run
 * before any other call, because it supplies the context and preferences the other methods use.
 */
package com.elvetor.boxundriver.jpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.elvetor.boxundriver.log.LogUtils;

public class JPushManager {

    public static final String JPUSH_CACHE = "jpush_cache";
    public static final String JPUSH_CACHE_ALIAS = "jpush_cache_alias";
    public static final String JPUSH_CACHE_ALIAS_INDEX = "jpush_cache_alias_index";

    private  final int MSG_SET_ALIAS = 1002;
    private  final int MSG_DEL_ALIAS = 1003;
    private Context context;
    private static JPushManager manager;
    private SharedPreferences sp;
    /**
     * Sequence number passed with every set request. It starts equal to MSG_SET_ALIAS, which
     * setAlias compares it against to decide whether to delay.
     */
    private int count = 1002;

    /**
     * Built with no Looper argument, so it binds to the thread that first calls getManager, and
     * that thread must have a Looper.
     */
    private Handler aliasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS: {
                    LogUtils.d("调用 JPush 接口来设置别名" + msg.obj);
                    if (msg.obj != null) {
                        JPushInterface.setAlias(context, count, msg.obj.toString());
                    }
                    break;
                }
                case MSG_DEL_ALIAS: {
                    LogUtils.d("调用 JPush 接口来删除别名");
                    JPushInterface.deleteAlias(context, msg.arg1);
                    break;
                }
            }
        }
    };

    public static JPushManager getManager() {
        if (manager == null) {
            manager = new JPushManager();
        }
        return manager;
    }


    public void init(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(JPUSH_CACHE,Context.MODE_PRIVATE);

    }

    public void setAlias(String alias) {
        Message message = aliasHandler.obtainMessage();
        message.obj = alias;
        message.what = MSG_SET_ALIAS;
        // The 60-second delay applies only when count exceeds 1002. With count at its starting
        // 1002, the message goes out at once.
        if(count > MSG_SET_ALIAS) {
            aliasHandler.sendMessageDelayed(message,60 * 1000);
        }else {
            aliasHandler.sendMessage(message);
        }
    }

    public void removeAlias() {



        // -1 means no successful set has been cached, so there is no sequence to delete with and
        // the request is skipped.
        int aliasIndex = sp.getInt(JPUSH_CACHE_ALIAS_INDEX,-1);
        if (aliasIndex == -1) {
            return;
        }

        Message message = aliasHandler.obtainMessage();
        message.arg1 = aliasIndex;
        message.what = MSG_DEL_ALIAS;
        aliasHandler.sendMessage(message);

    }

    public void removeAliasFromCache () {
        sp.edit().remove(JPUSH_CACHE_ALIAS).apply();
        sp.edit().remove(JPUSH_CACHE_ALIAS_INDEX).apply();
    }

    /**
     * 添加别名到缓存中
     * @param index 此次的索引点，保证别名的设置情况，下次取消别名时需要用到
     * @param alias 别名
     */
    public void addAliasToCache(int index,String alias) {
        sp.edit().putString(JPUSH_CACHE_ALIAS,alias).apply();
        sp.edit().putInt(JPUSH_CACHE_ALIAS_INDEX,index).apply();
    }
}
