/*
 * Watches the decor view's global layouts, takes the decor height minus the visible window frame
 * as the covered height, and reports changes relative to the first measurement. setListener must
 * come before the first layout after observeSoftKeyboard, because onGlobalLayout calls the
 * listener without a null check.
 */
package com.branomex.www;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardUtil {

    private OnSoftKeyboardChangeListener listener;


    private int baseHeight;
    private boolean isFirst = true;

    public void setListener(
            OnSoftKeyboardChangeListener listener) {
        this.listener = listener;
    }

    public void observeSoftKeyboard(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            // Starts at -1 so that the first layout normally reports.
            int previousKeyboardHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                // rect 获取 decorView 显示的区域
                decorView.getWindowVisibleDisplayFrame(rect);
                int displayHeight = rect.bottom - rect.top;
                int height = decorView.getHeight();
                int keyboardHeight = height - displayHeight;
                // The first gap, for example system bars, becomes the baseline; baseHeight and
                // isFirst are fields, so every observer registered through this instance shares
                // them.
                if (isFirst) {
                    baseHeight = keyboardHeight;
                    isFirst = false;
                }
                if (previousKeyboardHeight != keyboardHeight) {
                    // Example: a 2000 px decor view with a 1200 px visible frame gives 0.6, so
                    // visible is true; a 1900 px frame gives 0.95, so the keyboard counts as
                    // hidden.
                    boolean hide = (double) displayHeight / height > 0.8;
                    listener.onSoftKeyBoardChange(keyboardHeight - baseHeight, !hide);
                }
                previousKeyboardHeight = keyboardHeight;
            }
        };
        decorView.getViewTreeObserver()
                .addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
    }
}
