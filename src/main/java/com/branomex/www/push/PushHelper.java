/*
 * Holds the key, secret and channel passed to UMConfigure and wraps its two calls: preInit takes
 * only the key and channel, while init also sets the phone device type and the message secret.
 */
package com.branomex.www.push;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * Umeng set-up; registration for push itself stays in App.
 */
public class PushHelper {
    public static String APP_KEY = "YOUR_UMENG_APP_KEY";
    public static String MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";
    public static String CHANNEL = "Umeng";

    public static void preInit(Context context) {
        UMConfigure.preInit(context, APP_KEY, CHANNEL);
    }

    public static void init(Context context) {
        UMConfigure.init(context, APP_KEY, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, MESSAGE_SECRET);
    }
}
