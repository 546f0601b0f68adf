/*
 * Provides a dialog that cancels when touched outside, plus a Builder that inflates the
 * check-update layout into a themed ConvienceServiceDialog and wires up its update button. The
 * Builder itself is the click listener. create stores the dialog it returns, and onClick passes
 * that dialog to the listener given to setUpdateListener. That listener must therefore be set
 * before the button is pressed.
 */
package com.soldario.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.soldario.app.R;

public class CheckUpdateDialog extends Dialog {

    public CheckUpdateDialog(Context context) {
        super(context);
        // Both constructors let a touch outside the window cancel the dialog.
        this.setCanceledOnTouchOutside(true);
    }

    public CheckUpdateDialog(Context context, int theme) {
        super(context, theme);
        this.setCanceledOnTouchOutside(true);
    }

    public static class Builder implements View.OnClickListener {
        private Context context;
        private DialogInterface.OnClickListener updateListener;
        /**
         * Holds the dialog from the latest create call so onClick can hand it to the listener.
         */
        private ConvienceServiceDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the update now listener.
         */
        public Builder setUpdateListener(DialogInterface.OnClickListener updateListener) {
            this.updateListener = updateListener;
            return this;
        }

        @SuppressWarnings("deprecation")
        public ConvienceServiceDialog create() {

            dialog = new ConvienceServiceDialog(context, R.style.DevicesDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_check_update, null);
            dialog.addContentView(layout, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT));
            layout.findViewById(R.id.btn_update).setOnClickListener(this);
            dialog.setContentView(layout);
            return dialog;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_update:
                    // The listener receives the created dialog and BUTTON_NEGATIVE as the button
                    // code. If setUpdateListener was never called, updateListener is null at this
                    // point.
                    updateListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    break;
            }
        }
    }
}
