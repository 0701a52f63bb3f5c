/*
 * Debug switches read from config_debug_mode: 1 or more turns on console logging, and 2 or more
 * adds the file copy. The fields are implicitly final.
 */
package com.ixnevex.android.framework.utilities;

import com.ixnevex.android.framework.proxy.ConnectionConfiguration;

public interface DebugConstants {
    static boolean DEBUG_ON = ConnectionConfiguration.getProperty("config_debug_mode", 0) >= 1;
    static boolean DEBUG_ON_FILE = ConnectionConfiguration.getProperty("config_debug_mode", 0) >= 2;
    static String DEBUG_TAG_TRACE = "TRACE";
    static String DEBUG_TAG_EXCEPTION = "EXCEPTION";
    static String DEBUG_TAG_DEFAULT = "DEFAULT";
}
