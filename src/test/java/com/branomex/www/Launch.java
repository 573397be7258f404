package com.branomex.www;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import example.api.ApiServer;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does and talks to it as its Dart side would.
 */
final class Launch {
    static final String CHANNEL = "briretix_inner_module";
    private static ApiServer api;

    /** One API stand-in for the whole run, since OkHttpOperation builds its URLs once. */
    static ApiServer api() throws Exception {
        if (api == null) {
            api = ApiServer.start();
        }
        return api;
    }

    static ActivityController<MainActivity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Builds the activity that the manifest resolves intent to, then points the app at the API stand-in. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getPackageManager().resolveActivity(intent.setPackage(app.getPackageName()), 0).activityInfo.name;
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity((Class<MainActivity>) Class.forName(name), intent).setup();
        call(controller.get(), "nativeHost", Map.of("host", api().host()));
        return controller;
    }

    /** Installs the app named packageName on this device. */
    static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    static DartExecutor dart(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor();
    }

    /** Calls method on the app's channel; the answers collect in the list returned. */
    static List<Object> call(MainActivity activity, String method, Object arguments) {
        List<Object> answers = new ArrayList<>();
        dart(activity).call(CHANNEL, method, arguments, answers::add);
        return answers;
    }

    /** The arguments of each message named method that the app sent to the Dart side. */
    static List<Object> sent(MainActivity activity, String method) {
        List<Object> arguments = new ArrayList<>();
        for (MethodCall call : dart(activity).received) {
            if (call.method.equals(method)) {
                arguments.add(call.arguments);
            }
        }
        return arguments;
    }

    /** The next activity that activity starts, once it has started one. */
    static Intent started(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper until done holds, while worker threads and the API stand-in answer. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
