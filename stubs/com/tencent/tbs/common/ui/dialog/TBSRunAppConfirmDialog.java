// Stand-in for the host shell's TBSRunAppConfirmDialog: a dialog built in code with the title, a
// cancel and a confirm button.
package com.tencent.tbs.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The layout is built in code with fixed button labels; a click only calls the listener when one
 * is set, and neither button dismisses the dialog here.
 */
public class TBSRunAppConfirmDialog extends Dialog {
    public interface RunAppConfirmBtnClickListener {
        void onCancel();

        void onSure();
    }

    private RunAppConfirmBtnClickListener listener;

    public TBSRunAppConfirmDialog(Context context, String title) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        layout.addView(titleView);
        layout.addView(button(context, "取消", false));
        layout.addView(button(context, "允许", true));
        setContentView(layout);
    }

    private Button button(Context context, String text, final boolean sure) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (sure) {
                    listener.onSure();
                } else {
                    listener.onCancel();
                }
            }
        });
        return button;
    }

    public void setRunAppConfirmBtnClickListener(RunAppConfirmBtnClickListener listener) {
        this.listener = listener;
    }
}
