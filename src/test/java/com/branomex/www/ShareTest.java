/*
 * Robolectric tests of sharing. shareToThirdPlatform with type 0 is expected to start an activity
 * in the QQ package that carries the title, summary and target URL as QQShare extras. When the
 * arguments carry a Base64 image, it should instead save the image as share.jpg under getFilesDir
 * and share that local path as an image. Without the QQ package installed it should only toast. A
 * further test calls ShareOperation.share directly with a schemeless image URL and checks that no
 * new background thread dies with an uncaught exception.
 */
package com.branomex.www;

import static com.branomex.www.Launch.call;
import static com.branomex.www.Launch.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.branomex.www.share.ShareInfo;
import com.branomex.www.share.ShareOperation;
import com.tencent.connect.share.QQShare;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Builds the channel arguments for a type 0 share: the tests pass null for imageByteBase64 to
     * expect a page share, and a Base64 string to expect an image share.
     */
    private static Map<String, Object> share(String imageByteBase64) {
        Map<String, Object> args = new HashMap<>();
        args.put("type", 0);
        args.put("title", "星期五数学作业3");
        args.put("shareDesc", "asd");
        args.put("shareUrl", "https://web.example/static/share/?sfId=1");
        args.put("imageByteBase64", imageByteBase64);
        return args;
    }

    @Test
    public void qqShareHandsThePageToQQ() throws Exception {
        MainActivity activity = Launch.launch().get();
        // Marks the QQ package as installed; without this the share is expected only to toast, as
        // qqShareWithoutQQToasts checks.
        Launch.install("com.tencent.mobileqq");
        call(activity, "shareToThirdPlatform", share(null));
        Intent intent = started(activity);
        assertEquals("com.tencent.mobileqq", intent.getPackage());
        assertEquals(QQShare.SHARE_TO_QQ_TYPE_DEFAULT, intent.getIntExtra(QQShare.SHARE_TO_QQ_KEY_TYPE, -1));
        assertEquals("星期五数学作业3", intent.getStringExtra(QQShare.SHARE_TO_QQ_TITLE));
        assertEquals("asd", intent.getStringExtra(QQShare.SHARE_TO_QQ_SUMMARY));
        assertEquals("https://web.example/static/share/?sfId=1", intent.getStringExtra(QQShare.SHARE_TO_QQ_TARGET_URL));
    }

    @Test
    public void qqShareOfAnImageSavesItAndSharesTheLocalFile() throws Exception {
        MainActivity activity = Launch.launch().get();
        Launch.install("com.tencent.mobileqq");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 ARGB bitmap compressed as PNG gives a small valid image to send as Base64.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        call(activity, "shareToThirdPlatform", share(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)));
        Intent intent = started(activity);
        File saved = new File(activity.getFilesDir(), "share.jpg");
        assertTrue(saved.length() > 0);
        assertEquals(QQShare.SHARE_TO_QQ_TYPE_IMAGE, intent.getIntExtra(QQShare.SHARE_TO_QQ_KEY_TYPE, -1));
        // The image is passed as a file path in SHARE_TO_QQ_IMAGE_LOCAL_URL, so it must equal the
        // saved file's path exactly.
        assertEquals(saved.getPath(), intent.getStringExtra(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL));
    }

    @Test
    public void wechatShareOfAMalformedImageUrlDoesNotCrash() throws Exception {
        MainActivity activity = Launch.launch().get();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // An exception thrown on a background thread would not fail this test by itself, so the
        // default handler collects it instead; the finally block restores the previous handler so
        // later tests get it back.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ShareInfo info = new ShareInfo(1, "星期五数学作业3", "asd", "https://web.example/?sfId=1", R.mipmap.logo);
            info.imageUrl = "web.example/a.png";
            // Snapshot of the live threads before the share, so that only threads started
            // afterwards are joined below.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            ShareOperation.share(info, activity);
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Only new threads with the default Thread- name prefix are joined, so the crash
                // check runs after their whole run. A thread that has already ended is not listed,
                // but any crash it had is already recorded.
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join();
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing with an empty list makes a failure print every throwable that was collected.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void qqShareWithoutQQToasts() throws Exception {
        MainActivity activity = Launch.launch().get();
        call(activity, "shareToThirdPlatform", share(null));
        // No install call is made here, so the QQ package is absent and only the latest toast text
        // is checked.
        assertEquals(activity.getString(R.string.install_qq_share), ShadowToast.getTextOfLatestToast());
    }
}
