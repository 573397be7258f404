/*
 * Tests MainActivity started through Launch, as the Dart side sees it. They cover the Dart engine
 * running and the keyboard height message at start, full screen and landscape on tablets, and
 * invite links arriving at launch, on onReady and through new intents. They also cover jumpPage
 * commands and the tip dialog that only its OK button closes.
 */
package com.branomex.www;

import static com.branomex.www.Launch.call;
import static com.branomex.www.Launch.dart;
import static com.branomex.www.Launch.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Used as a mask so the checks look at the full-screen bit alone.
     */
    private static final int FULLSCREEN = WindowManager.LayoutParams.FLAG_FULLSCREEN;

    @Test
    public void startRunsDartAndSendsTheKeyboardHeight() throws Exception {
        MainActivity activity = Launch.launch().get();
        assertTrue(dart(activity).isExecutingDart());
        assertNotNull(activity.mPictureProcess);
        // The first keyboard height message carries a Float under "height".
        assertTrue(((Map<?, ?>) sent(activity, "getKeyboardHeight").get(0)).get("height") instanceof Float);
        // With default phone qualifiers the window is not full screen.
        assertEquals(0, activity.getWindow().getAttributes().flags & FULLSCREEN);
    }

    /**
     * The xlarge qualifier makes Robolectric present a tablet-sized screen.
     */
    @Test
    @Config(qualifiers = "xlarge")
    public void tabletIsFullScreenLandscapeAndHidesTheBarsWhenFocusReturns() throws Exception {
        MainActivity activity = Launch.launch().get();
        assertEquals(FULLSCREEN, activity.getWindow().getAttributes().flags & FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Clearing the flag by hand mimics the bars coming back; regaining focus must restore full
        // screen within 500 ms of looper time.
        activity.getWindow().clearFlags(FULLSCREEN);
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(FULLSCREEN, activity.getWindow().getAttributes().flags & FULLSCREEN);
    }

    @Test
    public void launchLinkSendsInviteActionAndOnReadySendsItAgainLater() throws Exception {
        MainActivity activity = Launch.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("infi://s/CODE1"))).get();
        assertEquals(List.of(Map.of("actionCode", "CODE1")), sent(activity, "inviteAction"));
        // Cleared so that only messages sent after onReady are counted.
        dart(activity).received.clear();
        call(activity, "onReady", null);
        // The resend is delayed by 300 ms: after 299 ms nothing has been sent, and one more
        // millisecond delivers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertTrue(sent(activity, "inviteAction").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of(Map.of("actionCode", "CODE1")), sent(activity, "inviteAction"));
    }

    @Test
    public void newIntentsSendTheirLinkAndJumpPage() throws Exception {
        ActivityController<MainActivity> controller = Launch.launch();
        MainActivity activity = controller.get();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("infi://s/OTHER")));
        assertEquals(List.of(Map.of("actionCode", "OTHER")), sent(activity, "inviteAction"));
        controller.newIntent(new Intent().putExtra("msgCmd", 7));
        // The launch intent had no msgCmd extra and produced 0; the new intent brings 7.
        assertEquals(List.of(Map.of("msgCmd", 0), Map.of("msgCmd", 7)), sent(activity, "jumpPage"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.example/s/NOPE")));
        assertEquals(1, sent(activity, "inviteAction").size());
    }

    @Test
    public void tipDialogShowsTheTipAndClosesOnlyThroughOk() throws Exception {
        MainActivity activity = Launch.launch().get();
        TipDialog dialog = new TipDialog(activity);
        int[] exits = {0};
        dialog.setExit(() -> exits[0]++);
        dialog.show();
        assertEquals(activity.getString(R.string.app_tip), dialog.content.getText().toString());
        // Back is ignored, and the dialog stays until OK is pressed.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.ok.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, exits[0]);
    }
}
