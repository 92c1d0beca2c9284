/*
 * Receives JPush's answers to the alias requests sent through JPushManager and keeps the cache and
 * retries in line with them. Tag and mobile-number results go straight to the base class.
 */
package com.elvetor.boxundriver.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.entity.Me;

public class JPushReceiver extends JPushMessageReceiver{

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    /**
     * 别名操作的结果，errorCode 为 0 表示设置或删除 alias 成功；
     如果 errorCode 不为 0，表示操作失败。
     调用 set/delete 接口，都会触发这个回调。
     */

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);

        LogUtils.d("别名操作结果消息");

        // An empty alias in a successful result marks a delete. A non-empty one marks a set, whose
        // sequence is cached so removeAlias can reuse it.
        if(jPushMessage.getErrorCode() == 0) { //操作成功
            if(TextUtils.isEmpty(jPushMessage.getAlias())) { //删除成功，并从缓存中删除
                JPushManager.getManager().removeAliasFromCache();
            }else { //添加成功，将成功后序列和别名存到缓存中
                JPushManager.getManager().addAliasToCache(jPushMessage.getSequence(),jPushMessage.getAlias());
            }
        }else { //操作失败
            LogUtils.d("别名操作失败");

            // A failed set is retried with the current driver's id rather than the alias in the
            // result. A failed delete reissues removeAlias. Each retry ends back in this callback.
            if(!TextUtils.isEmpty(jPushMessage.getAlias())) { //设置别名
                JPushManager.getManager().setAlias(Me.info().id);

            }else { //删除别名
                JPushManager.getManager().removeAlias();
            }

        }
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);

    }
}
