/*
 * Robolectric tests of push registration and UMeng set-up as MainActivity drives them.
 * Registration answers on another thread, so the tests poll with waitFor until an
 * updateDeviceToken call has been sent to the Dart side. They then compare that call with the
 * token saved in PreferenceHelper. onReady is expected to resend the saved token, and initUMeng to
 * leave UMConfigure initialised.
 */
package com.branomex.www;

import static com.branomex.www.Launch.call;
import static com.branomex.www.Launch.dart;
import static com.branomex.www.Launch.sent;
import static com.branomex.www.Launch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.umeng.commonsdk.UMConfigure;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void launchRegistersSavesTheTokenAndSendsIt() throws Exception {
        MainActivity activity = Launch.launch().get();
        waitFor(() -> !sent(activity, "updateDeviceToken").isEmpty());
        String token = PreferenceHelper.getInstance(activity).getDeviceToken();
        // The token must be exactly 64 lowercase hex digits, and passing it as the message shows
        // the bad value when the match fails.
        assertTrue(token, token.matches("[0-9a-f]{64}"));
        assertEquals(List.of(Map.of("deviceToken", token)), sent(activity, "updateDeviceToken"));
    }

    @Test
    public void onReadySendsTheSavedTokenAgainAndNoInviteWithoutLink() throws Exception {
        MainActivity activity = Launch.launch().get();
        waitFor(() -> !sent(activity, "updateDeviceToken").isEmpty());
        // Clearing the recorded calls leaves only what onReady sends, so the updateDeviceToken
        // call made during launch cannot satisfy the later assertion.
        dart(activity).received.clear();
        // An empty sOperateCode is the case in which no inviteAction call is expected.
        MainActivity.sOperateCode = "";
        call(activity, "onReady", null);
        // Advances the main looper by 300 ms and runs the tasks due in that time, so sends that
        // onReady delays can happen before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        String token = PreferenceHelper.getInstance(activity).getDeviceToken();
        assertEquals(List.of(Map.of("deviceToken", token)), sent(activity, "updateDeviceToken"));
        assertTrue(sent(activity, "inviteAction").isEmpty());
    }

    @Test
    public void initUMengInitialisesUMConfigure() throws Exception {
        MainActivity activity = Launch.launch().get();
        call(activity, "initUMeng", null);
        // Runs anything initUMeng posted to the main looper before the init status is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UMConfigure.getInitStatus());
    }
}
