/*
 * Registers the device for push as soon as the application process starts. On success the token is
 * stored through PreferenceHelper and also posted to FlutterHelper.sendMessage. That call does
 * nothing until the Flutter channel exists, so the stored copy is what the onReady handler resends
 * later.
 */
package com.branomex.www;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;

import io.flutter.app.FlutterApplication;

import java.util.HashMap;

public class App extends FlutterApplication {

    public static final String TAG = App.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        registerPushAgent();
    }

    void registerPushAgent() {
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "deviceToken --> " + deviceToken);
                PreferenceHelper.getInstance(getApplicationContext()).setDeviceToken(deviceToken);
                HashMap<String, Object> map = new HashMap<>();
                map.put("deviceToken", deviceToken);
                // Posted to the main looper because Flutter channel calls must run on the main
                // thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    FlutterHelper.sendMessage("updateDeviceToken", map);
                });
            }

            @Override
            public void onFailure(String code, String desc) {
                Log.e(TAG, "register failure：--> code:" + code + ",desc:" + desc);
            }
        });
    }
}
