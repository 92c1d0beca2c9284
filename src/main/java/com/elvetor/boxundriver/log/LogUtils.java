/*
 * Static wrappers that forward each message unchanged to the matching Logger method. json hands
 * the text to Logger's JSON formatter.
 */
package com.elvetor.boxundriver.log;

import com.orhanobut.logger.Logger;

public class LogUtils {
    public static void e(String msg) {
        Logger.e(msg);
    }

    public static void d(String msg) {
        Logger.d(msg);
    }

    public static void w(String msg) {
        Logger.w(msg);
    }

    public static void v(String msg) {
        Logger.v(msg);
    }

    public static void json(String msg) {
        Logger.json(msg);
    }
}
