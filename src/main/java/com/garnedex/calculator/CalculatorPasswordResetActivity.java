/*
 * Hosts the password reset flow, starting with PasswordRestFragment in content_holder and
 * switching to ResetSecurityHolderFragment when a fragment calls changeFragment with null.
 * Fragments call back through DialogHost and FragmentChanger to show dialogs, get a shared
 * progress dialog or close the screen. Dialogs shown through the host are tracked so onPause can
 * dismiss them, and while the static finishOnPause flag is true, pausing also closes the activity.
 */
package com.garnedex.calculator;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.garnedex.calculator.fragments.PasswordRestFragment;
import com.garnedex.calculator.fragments.innerfrahments.ResetSecurityHolderFragment;
import com.garnedex.myapplication.R;

import java.util.Locale;

import app.callbacks.DialogHost;
import app.callbacks.FragmentChanger;

public class CalculatorPasswordResetActivity extends AppCompatActivity implements
        DialogHost, FragmentChanger {

    /**
     * Public and static, so it is shared across instances and any code can change it; while it is
     * true, every onPause ends the activity.
     */
    public static boolean finishOnPause = true;

    /**
     * On API levels above Lollipop the whole task is removed as well; at Lollipop and below only
     * this activity finishes.
     */
    public void closeActivity() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    AlertDialog alertDialog;
    ProgressDialog progressDialog;

    public void setLocale() {

        Locale myLocale = new Locale(AppUtils.getStringPref(getApplicationContext(), "lang", "en"));
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.caluclator_rest_password_layout);
        getSupportFragmentManager().beginTransaction().add(R.id.content_holder, PasswordRestFragment.getInstance()).
                commit();

    }

    @Override
    public void changeFragment(Fragment fragment, View v) {

    }

    @Override
    public void updateAdapter(int id) {

    }

    @Override
    public void add(Fragment fragment) {

    }


    @Override
    public void onBackPressed() {

        // Inside the security holder, back first returns to page 1 and leaves only when that page
        // is already showing; on any other fragment, a yes/no confirmation comes before the
        // default back action.
        Fragment contentHolderFragment = getSupportFragmentManager().findFragmentById(R.id.content_holder);

        if (contentHolderFragment instanceof ResetSecurityHolderFragment) {

            ResetSecurityHolderFragment holderFragment = (ResetSecurityHolderFragment) contentHolderFragment;

            if (holderFragment.getCurrentItem() != 1) {

                holderFragment.setCurrentItem(1);

            } else {

                super.onBackPressed();

            }


        } else {


            AlertDialog.Builder build = new AlertDialog.Builder(CalculatorPasswordResetActivity.this)
                    .setMessage(R.string.are_u_sure_cancle_action)
                    .setNegativeButton(R.string.no, null);
            build.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    CalculatorPasswordResetActivity.super.onBackPressed();
                }
            }).show();


        }
    }

    /**
     * Only a null argument does anything: it replaces the content with a new
     * ResetSecurityHolderFragment and adds the transaction to the back stack, so the default back
     * action returns to the earlier fragment.
     */
    @Override
    public void changeFragment(Fragment fragment) {

        if (fragment == null) {

            getSupportFragmentManager().beginTransaction().replace(R.id.content_holder, new ResetSecurityHolderFragment()).
                    addToBackStack(null).
                    commit();

        }
    }

    @Override
    public void LockDrawer() {

    }

    @Override
    public void UnlockDrawer() {

    }


    @Override
    public void popFragment() {
        // Closing is done by finishing the whole activity rather than popping a fragment.
        finish();
    }

    @Override
    public void showDialog(AlertDialog dialog) {

        // Kept so onPause can dismiss it; only the most recent dialog is remembered.
        alertDialog = dialog;
        dialog.show();

    }

    @Override
    public Context getDialogContext() {
        return this;
    }

    @Override
    public ProgressDialog getProgressDialog() {

        // Created lazily and then reused, so every caller shares one progress dialog that onPause
        // can dismiss.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        return progressDialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (finishOnPause) {
            closeActivity();
        }
    }


}
