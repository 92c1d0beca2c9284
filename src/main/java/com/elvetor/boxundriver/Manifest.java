/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.elvetor.boxundriver;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.elvetor.boxundriver.permission.JPUSH_MESSAGE";
    }
}
