/*
 * Gives every vault activity a way to build the styled message dialog and a set of dialog hooks
 * that do nothing by default. showDialog(AlertDialog) forwards to showAlertDialog, which is empty
 * here, so only a subclass that overrides it actually shows dialogs. showDialog(boolean) just
 * wraps a builder and an inflated view in a DialogViewHolder for the caller to fill in.
 */
package app.ui.styles;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.util.DialogViewHolder;

import com.garnedex.myapplication.R;

/**
 * Base of the vault's activities: builds the app's styled message dialog. MainActivity, the one
 * that hosts dialogs and a banner ad, shows them itself.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Empty in this class, so showDialog(AlertDialog) shows nothing unless a subclass overrides
     * this.
     */
    public void showAlertDialog(AlertDialog dialog) {
    }

    public void showDialog(AlertDialog dialog) {
        showAlertDialog(dialog);
    }

    /**
     * The activity itself serves as the dialog context.
     */
    public Context getDialogContext() {
        return this;
    }

    /**
     * Builds (does not show) the app's message dialog: a title, a message and cancel/ok buttons
     * from R.layout.dialog_layout.
     */
    public DialogViewHolder showDialog(boolean cancelable) {
        // The layout is inflated with no parent, so the dialog supplies its layout params once the
        // view is set on it.
        View view = getLayoutInflater().inflate(R.layout.dialog_layout, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(cancelable);
        // The caller receives the builder and the view together and must create and show the
        // dialog itself.
        return new DialogViewHolder(builder, view);
    }

    /**
     * Does nothing here; there is no ad in this base class.
     */
    public void setAdVisible(boolean visible) {
    }
}
