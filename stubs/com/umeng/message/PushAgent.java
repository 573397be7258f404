// Stand-in for the Umeng push service (the served push SDK 6.0.1 lacks this API). register answers
// on a worker thread, as the service does, with a device token derived from this device: a
// SHA-256 digest of ANDROID_ID (or, on a device without one, of an id kept for this install) and
// the package name.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.umeng.message.api.UPushRegisterCallback;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class PushAgent {
    private final Context context;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context.getApplicationContext());
    }

    public void register(UPushRegisterCallback callback) {
        new Thread(() -> {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                SharedPreferences install = context.getSharedPreferences("push_agent", Context.MODE_PRIVATE);
                androidId = install.getString("install_id", UUID.randomUUID().toString());
                install.edit().putString("install_id", androidId).commit();
            }
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256")
                        .digest((androidId + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
                callback.onSuccess(String.format("%064x", new BigInteger(1, digest)));
            } catch (Exception e) {
                callback.onFailure("-2", e.toString());
            }
        }, "push-register").start();
    }
}
