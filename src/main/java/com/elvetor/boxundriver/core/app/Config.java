/*
 * Compile-time flag that BaseManager copies into its DEBUG constant; currently true.
 */
package com.elvetor.boxundriver.core.app;

public class Config {
    public static final boolean DEBUG = true;
}
