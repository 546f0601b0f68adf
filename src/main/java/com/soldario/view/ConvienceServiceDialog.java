/*
 * Defines a dialog that cancels when touched outside, plus a Builder that fills it with the
 * convenience-service layout and routes the message and phone buttons to listeners supplied by the
 * caller. create inflates the layout into a dialog themed with R.style.DevicesDialog, registers
 * the Builder as the click listener on both buttons, and keeps the dialog. onClick forwards that
 * dialog to the matching listener. Each listener must be set before its button is pressed.
 */
package com.soldario.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.soldario.app.R;

public class ConvienceServiceDialog extends Dialog {

    public ConvienceServiceDialog(Context context) {
        super(context);
        this.setCanceledOnTouchOutside(true);
    }

    public ConvienceServiceDialog(Context context, int theme) {
        super(context, theme);
        this.setCanceledOnTouchOutside(true);
    }

    public static class Builder implements View.OnClickListener {
        private Context context;
        private DialogInterface.OnClickListener msgListener;
        private DialogInterface.OnClickListener phoneListener;
        /**
         * Set by create so that onClick can pass the dialog to the listeners, for example so they
         * can dismiss it.
         */
        private ConvienceServiceDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the msg listener.
         */
        public Builder setMsgListener(DialogInterface.OnClickListener listener) {
            this.msgListener = listener;
            return this;
        }

        /**
         * Set the phone listener.
         */
        public Builder setPhoneListener(DialogInterface.OnClickListener phoneListener) {
            this.phoneListener = phoneListener;
            return this;
        }

        @SuppressWarnings("deprecation")
        public ConvienceServiceDialog create() {

            // Each create call builds a new dialog and replaces the stored one, so every click
            // reports the most recently created dialog.
            dialog = new ConvienceServiceDialog(context, R.style.DevicesDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_convience_service, null);
            dialog.addContentView(layout, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT));
            layout.findViewById(R.id.btn_msg).setOnClickListener(this);
            layout.findViewById(R.id.btn_phone).setOnClickListener(this);
            dialog.setContentView(layout);
            return dialog;
        }

        @Override
        public void onClick(View v) {
            // btn_msg maps to BUTTON_POSITIVE and btn_phone to BUTTON_NEGATIVE, so one listener
            // set for both buttons can tell them apart by the which argument. Any other id is
            // ignored.
            switch (v.getId()) {
                case R.id.btn_msg:
                    msgListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    break;
                case R.id.btn_phone:
                    phoneListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    break;
            }
        }
    }
}
