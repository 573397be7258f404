/*
 * Dialog that inflates the layout given at construction, layout_progressbar by default, in
 * onCreate; back dismisses it but a touch outside does not.
 */
package com.branomex.www;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class ShowProgressDialog extends Dialog{
    private int resId;

    public ShowProgressDialog(Context context, int theme) {
        this(context, theme, R.layout.layout_progressbar);
    }

    public ShowProgressDialog(Context context, int theme, int resid) {
        super(context, theme);
        this.resId = resid;
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resId);
    }
}
