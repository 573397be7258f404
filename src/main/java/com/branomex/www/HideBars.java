/*
 * Hides the status bar by adding the full-screen flag to the activity's window; a null activity is
 * ignored.
 */
package com.branomex.www;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 隐藏状态栏
 */

public class HideBars {
    public static void hideBars(Activity activity){
        if(activity == null){
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
