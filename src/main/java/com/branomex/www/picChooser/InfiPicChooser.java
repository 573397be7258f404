package com.branomex.www.picChooser;

import android.app.Activity;

import com.branomex.www.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/**
 * Picks one image from the gallery through MainActivity's PictureProcess and answers the Dart call
 * with its file path, or with null when nothing was picked.
 */
public class InfiPicChooser {
    private final Activity activity;
    private final MethodChannel.Result result;

    public InfiPicChooser(Activity activity, MethodChannel.Result result) {
        this.activity = activity;
        this.result = result;
    }

    public void picImage() {
        ((MainActivity) activity).mPictureProcess.pickFromGallery(result::success);
    }
}
