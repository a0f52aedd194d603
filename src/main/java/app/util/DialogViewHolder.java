/*
 * Wraps an AlertDialog.Builder around a custom view and finds its title, message, cancel and ok
 * text views once, in the constructor. The dialog itself is built lazily by the first getDialog
 * call. Callers set up the views through the getters, then call getDialog and get the same dialog
 * every time.
 */
package app.util;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.R;

public class DialogViewHolder {
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private TextView messageView;
    private TextView titleView;
    private TextView cancelButton;
    private TextView okButton;

    public DialogViewHolder(AlertDialog.Builder builder, View dialogView) {

        builder.setView(dialogView);
        // Title and message ids come from the Material library's R, and cancel and ok from the
        // app's R. findViewById returns null for any id the layout lacks.
        this.titleView = (TextView) dialogView.findViewById(R.id.title);
        this.messageView = (TextView) dialogView.findViewById(R.id.message);
        this.cancelButton = (TextView) dialogView.findViewById(com.garnedex.myapplication.R.id.cancel);
        this.okButton = (TextView) dialogView.findViewById(com.garnedex.myapplication.R.id.ok);
        this.builder = builder;


    }

    /**
     * Creates the dialog only on the first call and caches it, so builder changes made after that
     * call have no effect. The transparent window background lets the custom view's own shape show
     * instead of the default dialog frame.
     */
    public AlertDialog getDialog() {
        if (dialog == null) {
            dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        return dialog;
    }

    public AlertDialog.Builder getBuilder() {
        return builder;
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public TextView getOkButton() {
        return okButton;
    }

    public TextView getTitleView() {
        return titleView;
    }
}
