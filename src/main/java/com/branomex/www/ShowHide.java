/*
 * Shows or hides one static progress dialog shared by all callers; show(context, true) builds a
 * new dialog unless one is already showing, and show(context, false) dismisses it.
 */
package com.branomex.www;

import android.content.Context;
import android.view.View;

public class ShowHide {
    private static ShowProgressDialog dialog;

    public static void show(Context context, boolean isShow) {
        if (context == null) {
            return;
        }
        if (isShow) {
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            dialog = new ShowProgressDialog(context, R.style.customDialog, R.layout.layout_progressbar);
            if (CommonUtil.isPad(context)) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                // The listener reads the static field when it fires, and it re-applies the
                // immersive flags whenever the system bars reappear.
                dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION));
            }
            dialog.show();
        } else {
            // A dismissed dialog stays in the field, but isShowing is false, so the next
            // show(true) replaces it.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else {
                dialog = null;
            }
        }
    }
}
