/*
 * Robolectric tests of the choosePic channel method. Each test launches MainActivity, invokes
 * choosePic through Launch.call, takes the content-picker intent the activity started, and feeds a
 * result back with receiveResult. One test checks that the picked image's bytes end up in a file
 * whose path is the single answer, and the other that a cancelled pick answers null.
 */
package com.branomex.www;

import static com.branomex.www.Launch.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicChooserTest {

    @Test
    public void choosePicAnswersWithThePathOfThePickedImage() throws Exception {
        MainActivity activity = Launch.launch().get();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] image = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        // Registers the bytes the content resolver returns for the picked Uri, so the file named
        // in the answer can be compared byte for byte at the end.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        List<Object> answers = call(activity, "choosePic", null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Delivering RESULT_OK with the Uri as data runs the activity's result handling, and the
        // test expects exactly one answer only after this.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertArrayEquals(image, Files.readAllBytes(Paths.get((String) answers.get(0))));
    }

    @Test
    public void cancelledPickAnswersNull() throws Exception {
        MainActivity activity = Launch.launch().get();
        List<Object> answers = call(activity, "choosePic", null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // singletonList(null) checks in one assertion that there is exactly one answer and that it
        // is null.
        assertEquals(Collections.singletonList(null), answers);
    }
}
