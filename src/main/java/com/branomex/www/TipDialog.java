/*
 * Shows the app_tip string in a dialog that neither back nor an outside touch can close; the ok
 * button dismisses it and then calls the Exit callback if one is set.
 */
package com.branomex.www;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

public class TipDialog extends Dialog {
    TextView title;
    TextView content;
    TextView ok;
    Context context;

    public TipDialog(Context context) {
        super(context);
        init(context);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void init(Context context) {
        // Must come before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        this.context = context;
        setContentView(R.layout.dialog_alert);
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        ok = findViewById(R.id.ok);
        content.setText(context.getString(R.string.app_tip));

        ok.setOnClickListener(v -> {
            dismiss();
            if (exit != null) {
                exit.exit();
            }
        });
    }

    /**
     * Read at click time, so setExit may be called any time before the button is pressed.
     */
    private Exit exit;

    public void setExit(Exit exit) {
        this.exit = exit;
    }

    public interface Exit {
        void exit();
    }
}
