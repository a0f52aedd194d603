/*
 * Dialog-style activity that asks whether to lock the app named by the "pkg" extra, and appends
 * that app's label to its message. If the "pur_key" preference is "free_forever", it loads an
 * interstitial ad in the background. Each button then shows that ad if it has arrived, or finishes
 * at once. OK first sends the com.garnedex.LOCK_APP broadcast with the package name. onPause
 * finishes the activity, so any pause closes the dialog.
 */
package com.garnedex.calculator;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.garnedex.myapplication.R;

public class AlertDialogNewInstallLock extends AppCompatActivity {
    InterstitialAd interstitialAd;
    boolean adShown = false ;


    @Override
    public void onBackPressed() {
        // Back runs the normal back handling first, then shows the ad if one is loaded, or
        // finishes.
        super.onBackPressed();

        if( interstitialAd != null ){
            interstitialAd.show(this);
            adShown = false ;
        }else {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Taps outside the dialog window don't dismiss it. Only the buttons or back close it.
        setFinishOnTouchOutside(false);
        // The activity must be started with extras, because getExtras() returns null otherwise. A
        // missing "pkg" gives an empty string.
        final String pkg = getIntent().getExtras().getString("pkg", "");
        setContentView(R.layout.lock_activity_dialog_layout);



        TextView cancel = (TextView) findViewById(R.id.cancel);
        TextView ok = (TextView) findViewById(R.id.ok);
        TextView msg = (TextView)findViewById(R.id.msg);

        // The ad loads only for "free_forever", which is also the default when the preference is
        // unset.
        if( AppUtils.getStringPref(this, "pur_key", "free_forever").equals("free_forever") ){
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdManagerAdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    // The ad arrives asynchronously. A tap before this runs finds the field null
                    // and finishes without an ad.
                    AlertDialogNewInstallLock.this.interstitialAd = interstitialAd ;

                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);

                }
            });
        }


        // OK sends the lock broadcast first: the ad, when one is loaded, covers this dialog and
        // onPause then finishes it. Without an ad the dialog finishes at once.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        "com.garnedex.LOCK_APP");
                // setPackage limits delivery to receivers inside this app.
                intent.setPackage(getPackageName());
                intent.putExtra("pkg", pkg);
                sendBroadcast(intent);
                if( interstitialAd != null ){
                    interstitialAd.show(AlertDialogNewInstallLock.this);
                    adShown = true ;
                }else {
                    AlertDialogNewInstallLock.this.finish();
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( interstitialAd != null ){
                    interstitialAd.show(AlertDialogNewInstallLock.this);
                    adShown = false ;
                }else {
                    AlertDialogNewInstallLock.this.finish();
                }

            }
        });

        PackageManager packageManager = getPackageManager();

        try {

            // An unknown or empty package throws NameNotFoundException. The message then stays
            // without an app name.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg,
                    PackageManager.GET_META_DATA);
            String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
            // Adds a new line holding the app's label and a question mark after the layout's
            // message text.
            msg.setText(msg.getText()+"\n"+applicationName+" ?");


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // This includes the pause caused by the ad opening over the dialog, so the user never
        // returns here after an ad.
        finish();
    }

}
