/*
 * Wraps Android's Log so each message carries a fixed tag and is built with String.format; the
 * DEBUG constant gates all four levels.
 */
package com.elvetor.boxundriver.core.app;

import android.util.Log;

public class Logger {
    private static final boolean DEBUG = true;
    private String             tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    /**
     * The tag becomes the runtime class's simple name, not the declared type's.
     */
    public Logger(Object c) {
        this(c.getClass());
    }

    public Logger(Class<?> c) {
        this(c.getSimpleName());
    }

    /**
     * The text is a format pattern, so a literal percent sign must be written as %%.
     */
    public void d(String text, Object... args) {
        if (DEBUG) Log.d(tag, String.format(text, args));
    }

    public void e(String text, Object... args) {
        if (DEBUG) Log.e(tag, String.format(text, args));
    }

    public void i(String text, Object... args) {
        if (DEBUG) Log.i(tag, String.format(text, args));
    }

    public void w(String text, Object... args) {
        if (DEBUG) Log.w(tag, String.format(text, args));
    }
}
