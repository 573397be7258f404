/*
 * Tests the permission calls on the Dart channel. Check calls answer the current grant state at
 * once without requesting anything. Authorization calls request the missing permissions with a
 * fixed request code and answer only when the result arrives, or at once when everything is
 * already granted. Results are replayed as Android's permission screen returns them, through an
 * activity result carrying the permission names and grant codes.
 */
package com.branomex.www;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.branomex.www.Launch.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * The extra under which Android's request intent carries the permission names; it is copied
     * into the replayed result.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * Grants and denies permissions for the whole application.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void checksAnswerTheGrantStateWithoutAsking() throws Exception {
        MainActivity activity = Launch.launch().get();
        app.denyPermissions(RECORD_AUDIO, CAMERA);
        // A check answers synchronously, so the list holds its answer right after the call.
        assertEquals(List.of(false), call(activity, "android_checkAudio", null));
        assertEquals(List.of(false), call(activity, "android_checkCamera", null));
        app.grantPermissions(RECORD_AUDIO, CAMERA);
        assertEquals(List.of(true), call(activity, "android_checkAudio", null));
        assertEquals(List.of(true), call(activity, "android_checkCamera", null));
        // No check ever issued a permission request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void authorizationsAskWhenMissingAnswerTheResultAndAnswerAtOnceWhenGranted() throws Exception {
        MainActivity activity = Launch.launch().get();
        // Each case lists the method, the request code it must use and the permissions it must ask
        // for, in order.
        Object[][] cases = {
                {"android_AudioAuthorization", 0, new String[]{RECORD_AUDIO}},
                {"android_LiveAuthorization", 1, new String[]{CAMERA, RECORD_AUDIO}},
                {"android_CameraAuthorization", 2, new String[]{CAMERA}},
                {"android_StorageAuthorization", 16, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}},
        };
        for (Object[] c : cases) {
            String[] permissions = (String[]) c[2];
            app.denyPermissions(permissions);
            List<Object> answers = call(activity, (String) c[0], null);
            // A missing permission leaves the call unanswered until the request returns.
            assertTrue(answers.isEmpty());
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(c[1], request.requestCode);
            assertArrayEquals(permissions, request.requestedPermissions);
            // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so this answers "all
            // granted".
            answerRequest(activity, new int[permissions.length]);
            assertEquals(List.of(true), answers);
            // Still denied in the shadow, so a second call requests again, and an all-denied
            // result answers false.
            List<Object> deniedAnswers = call(activity, (String) c[0], null);
            int[] denied = new int[permissions.length];
            Arrays.fill(denied, PERMISSION_DENIED);
            answerRequest(activity, denied);
            assertEquals(List.of(false), deniedAnswers);
            app.grantPermissions(permissions);
            // Once granted, the call answers true without a request.
            assertEquals(List.of(true), call(activity, (String) c[0], null));
        }
    }

    @Test
    public void getPermissionsAsksForAllFourOnlyWhenOneIsMissing() throws Exception {
        MainActivity activity = Launch.launch().get();
        app.grantPermissions(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        call(activity, "getPermissions", null);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        app.denyPermissions(READ_EXTERNAL_STORAGE);
        List<Object> answers = call(activity, "getPermissions", null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(17, request.requestCode);
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                request.requestedPermissions);
        answerRequest(activity, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED);
        // Even after the result arrives, getPermissions sends no answer back.
        assertTrue(answers.isEmpty());
    }

    @Test
    public void liveResultIsFalseWhenOneIsDeniedAndCancelledRequestsAnswerFalse() throws Exception {
        MainActivity activity = Launch.launch().get();
        // By default nothing is granted, so live asks for both, and one denial among two results
        // makes the answer false.
        List<Object> oneDenied = call(activity, "android_LiveAuthorization", null);
        answerRequest(activity, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertEquals(List.of(false), oneDenied);
        // A second request while one is pending is cancelled by Android with empty results.
        for (String method : new String[]{"android_LiveAuthorization", "android_AudioAuthorization"}) {
            call(activity, method, null);
            // The first call leaves a request pending; the second is answered false at once.
            assertEquals(List.of(false), call(activity, method, null));
        }
    }

    /** Answers the pending permission request as Android's permission screen does. */
    private static void answerRequest(MainActivity activity, int... results) {
        // The request intent Android started for result, which holds the requested permission
        // names.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Replays the screen's reply with the same names and the given grant codes, in request
        // order.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(NAMES, request.getStringArrayExtra(NAMES))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }
}
