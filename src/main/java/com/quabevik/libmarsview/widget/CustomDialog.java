/*
 * Builds a two-button message dialog from string resource ids. Builder collects a message id and,
 * for each button, a text id and an optional listener. create sets the layout, puts in the message
 * and wires both buttons through bindButton. A tap on a button runs its listener with the dialog
 * and the button's DialogInterface constant, then dismisses the dialog.
 */
package com.quabevik.libmarsview.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.quabevik.libmarsview.R;

/**
 * A message with a negative and a positive button; a button calls its listener, where there is
 * one, and dismisses the dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.creditPromoteDialog);
    }

    public static class Builder {

        private final Context context;
        /**
         * create passes these ids to TextView.setText(int), so each is expected to name a string
         * resource by the time create runs.
         */
        private int messageId;
        private int negativeTextId;
        private int positiveTextId;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeTextId = textId;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveTextId = textId;
            this.positiveListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // The content view must be in place before the findViewById calls below, which look up
            // the message and button views inside it.
            dialog.setContentView(R.layout.fw__dialog_custom);
            ((TextView) dialog.findViewById(R.id.msg_message)).setText(messageId);
            bindButton(dialog, R.id.msg_negative, negativeTextId, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            bindButton(dialog, R.id.msg_positive, positiveTextId, positiveListener, DialogInterface.BUTTON_POSITIVE);
            return dialog;
        }

        /**
         * The dialog and listener are final because the click listener below captures them; which
         * is the constant the listener receives.
         */
        private void bindButton(final CustomDialog dialog, int viewId, int textId,
                                final DialogInterface.OnClickListener listener, final int which) {
            TextView button = dialog.findViewById(viewId);
            button.setText(textId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A button may have no listener; a tap on it then only dismisses.
                    if (listener != null) {
                        // which is BUTTON_NEGATIVE or BUTTON_POSITIVE, so one listener set on both
                        // buttons can tell them apart.
                        listener.onClick(dialog, which);
                    }
                    // Dismissal follows the listener on every tap, so a listener cannot keep the
                    // dialog open.
                    dialog.dismiss();
                }
            });
        }
    }
}
