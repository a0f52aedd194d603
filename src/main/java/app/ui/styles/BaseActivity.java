package app.ui.styles;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.util.DialogViewHolder;

import com.garnedex.myapplication.R;

/**
 * Base of the vault's activities: shows dialogs on their behalf, builds the app's styled message
 * dialog, and shows or hides the banner ad of a screen that has one.
 */
public class BaseActivity extends AppCompatActivity {

    private AlertDialog shownDialog;

    /** Shows the dialog; the last one shown is dismissed when the activity is destroyed. */
    public void showAlertDialog(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        shownDialog = dialog;
        if (!isFinishing()) {
            dialog.show();
        }
    }

    public void showDialog(AlertDialog dialog) {
        showAlertDialog(dialog);
    }

    public Context getDialogContext() {
        return this;
    }

    /**
     * Builds (does not show) the app's message dialog: a title, a message and cancel/ok buttons
     * from R.layout.dialog_layout.
     */
    public DialogViewHolder showDialog(boolean cancelable) {
        View view = getLayoutInflater().inflate(R.layout.dialog_layout, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(cancelable);
        return new DialogViewHolder(builder, view);
    }

    /** Shows or hides the screen's banner ad (the view with id adView), when it has one. */
    public void setAdVisible(boolean visible) {
        View adView = findViewById(R.id.adView);
        if (adView != null) {
            adView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (shownDialog != null && shownDialog.isShowing()) {
            shownDialog.dismiss();
        }
        shownDialog = null;
        super.onDestroy();
    }
}
