/*
 * Robolectric tests of the update flow against the local ApiServer. checkUpdate on MainActivity is
 * expected to start UpdateActivity for a newer release, and clicking its OK button to download the
 * release file and start one package-installer intent through the app's FileProvider. A newer
 * minVer, or force, is expected to make the update forced, which hides the cancel button and keeps
 * back from closing the activity. Other tests cover the up-to-date toast, versionCompare and a
 * failed download.
 */
package com.branomex.www;

import static com.branomex.www.Launch.call;
import static com.branomex.www.Launch.started;
import static com.branomex.www.Launch.waitFor;
import static com.branomex.www.update.Version.versionCompare;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.branomex.www.update.UpdateActivity;

import example.api.ApiServer;

import java.io.InputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** Launches the app with the stand-in holding release ver, minVer, and calls checkUpdate. */
    private static MainActivity checkUpdate(String ver, String minVer, boolean force) throws Exception {
        MainActivity activity = Launch.launch().get();
        ApiServer api = Launch.api();
        // release is the JSONObject that getVersion reads on each request, so these puts change
        // what checkUpdate receives. file must name a resource beside ApiServer, or serving it
        // throws and the server answers 400.
        api.release.put("ver", ver).put("minVer", minVer).put("file", "branomex-1.2.0.apk");
        call(activity, "checkUpdate", Map.of("force", force));
        return activity;
    }

    private static UpdateActivity open(Intent update) {
        // Checks that the intent targets UpdateActivity before building the activity from it, so a
        // wrong start fails here rather than inside setup.
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
    }

    private static String content(UpdateActivity update) {
        return ((TextView) update.findViewById(R.id.u_content)).getText().toString();
    }

    @Test
    public void newerReleaseDownloadsAndStartsOneInstall() throws Exception {
        MainActivity activity = checkUpdate("1.2.0", "1.0.0", false);
        UpdateActivity update = open(started(activity));
        // The dialog text must be the release content exactly as served in getVersion's
        // obj.content.
        assertEquals(Launch.api().release.getString("content"), content(update));
        assertEquals(View.VISIBLE, update.findViewById(R.id.u_cancel).getVisibility());

        update.findViewById(R.id.u_ok).performClick();
        Intent install = started(update);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is offered through a content Uri under the app's fileprovider authority rather
        // than as a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.branomex.www.fileprovider", install.getData().getAuthority());
        // The content text must already hold the final progress message when the install intent is
        // checked, so the download has completed by then.
        assertEquals("正在下载，请稍候...100%", content(update));
        try (InputStream in = update.getContentResolver().openInputStream(install.getData());
             InputStream release = ApiServer.class.getResourceAsStream("branomex-1.2.0.apk")) {
            // The file behind the install Uri must match the served release resource byte for
            // byte.
            assertArrayEquals(release.readAllBytes(), in.readAllBytes());
        }
        // After the looper is idled no further activity start may follow, so the install is
        // started only once.
        shadowOf(update.getMainLooper()).idle();
        assertNull(shadowOf(update).getNextStartedActivity());
    }

    @Test
    public void newerMinVerOrForceMakesTheUpdateForced() throws Exception {
        UpdateActivity update = open(started(checkUpdate("1.2.0", "1.2.0", false)));
        // A forced update hides both the cancel button and its divider, and after a full BACK
        // press (down and up) the activity must still not be finishing.
        assertEquals(View.GONE, update.findViewById(R.id.u_cancel).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.u_divider_c).getVisibility());
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(update.isFinishing());

        // Here minVer is 1.0.0 and force is true, and the started intent must still carry
        // UPGRADE_LABEL as true.
        Intent forced = started(checkUpdate("1.2.0", "1.0.0", true));
        assertTrue(forced.getBooleanExtra(UpdateActivity.UPGRADE_LABEL, false));
    }

    @Test
    public void releaseNotNewerThanTheInstalledVersionWithForceToastsUpToDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the installed versionName to the release's 1.2.0, so the release is not newer than
        // what is installed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.0";
        checkUpdate("1.2.0", "1.0.0", true);
        // waitFor polls until the expected text is the latest toast, so the check does not depend
        // on when the version reply arrives.
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void versionsCompareBySegmentNumbersThenLength() {
        assertEquals(-1, versionCompare("1.1.23", "1.2.0"));
        assertEquals(-1, versionCompare("1.1.9", "1.1.23"));
        assertEquals(0, versionCompare("1.1.23", "1.1.23"));
        // When the shared segments are equal the longer version is greater, and a null version
        // compares as equal (0).
        assertEquals(1, versionCompare("1.1.23.1", "1.1.23"));
        assertEquals(0, versionCompare(null, "1.0.0"));
    }

    @Test
    public void failedDownloadToastsAndCloses() throws Exception {
        // The URL points under csvr/ at release/missing.apk, which is not the release's file path,
        // so handle matches no route and replies 404.
        UpdateActivity update = open(new Intent(Launch.launch().get(), UpdateActivity.class)
                .putExtra(UpdateActivity.FILE_URL, Launch.api().host() + "csvr/release/missing.apk"));
        update.findViewById(R.id.u_ok).performClick();
        // Both the finishing state and the failure toast are awaited in one condition, because
        // both come only after the download fails.
        waitFor(() -> update.isFinishing() && "升级失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
