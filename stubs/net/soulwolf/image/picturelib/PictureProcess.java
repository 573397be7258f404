// Stand-in for PictureLib (not served by any registry here): asks the system for an image with an
// intent and, in onProcessResult, copies the picked content into the app's cache and hands its
// listener that file's path, or null when nothing was picked.
package net.soulwolf.image.picturelib;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PictureProcess {
    public static final int REQUEST_GALLERY = 0x5a;

    private final Activity activity;
    private OnPictureListener listener;

    public PictureProcess(Activity activity) {
        this.activity = activity;
    }

    /**
     * The stand-in shows no picker screen of its own, so the orientation has nothing to turn.
     */
    public void setOrientation(int orientation) {
    }

    public void pickFromGallery(OnPictureListener listener) {
        this.listener = listener;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void onProcessResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY || listener == null) {
            return;
        }
        OnPictureListener picked = listener;
        listener = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            picked.onPicture(null);
            return;
        }
        File file = new File(activity.getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            picked.onPicture(null);
            return;
        }
        picked.onPicture(file.getPath());
    }

    public interface OnPictureListener {
        void onPicture(String path);
    }
}
