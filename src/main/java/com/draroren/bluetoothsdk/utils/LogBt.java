/*
 * Forwards info-level messages to android.util.Log unchanged.
 */
package com.draroren.bluetoothsdk.utils;

import android.util.Log;

/**
 * The SDK's log.
 */
public class LogBt {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
