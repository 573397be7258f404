package com.branomex.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import example.api.ApiServer;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app under Robolectric as Android does, from the manifest's launcher
 * intent, with the API server stand-in on this machine, then plays the Dart side's first calls
 * (nativeHost, onReady) and prints each message that the app sends to the Dart side.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final String CHANNEL = "briretix_inner_module";

    @Test
    public void start() throws Exception {
        ApiServer api = ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(activityClass, launch).setup().get();
        System.out.println("started " + app.getClass().getName() + " and " + activity.getClass().getName());

        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        dart.call(CHANNEL, "nativeHost", Map.of("host", api.host()), answer -> { });
        dart.call(CHANNEL, "onReady", null, answer -> { });
        int printed = 0;
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (; printed < dart.received.size(); printed++) {
                MethodCall call = dart.received.get(printed);
                System.out.println("to Dart: " + call.method + " " + call.arguments);
            }
        }
        api.stop();
    }
}
