/*
 * Shows a short toast from any thread, switching to the main thread when needed. It uses the
 * application context so a pending toast does not keep an Activity alive.
 */
package com.elvetor.boxundriver.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shows a short toast; safe to call from any thread. A null context shows nothing.
     */
    public static void showToast(Context context, final String msg) {
        if (context == null) {
            return;
        }
        // Falls back to the given context when it has no application context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Already on the main thread, so show directly; otherwise post, because Toast needs a
        // Looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
