/*
 * Runs the vault's main screen. A navigation drawer swaps locker, note, settings and info
 * fragments into one container, and users whose stored "pur_key" is "free_forever" get a banner
 * and interstitial ads. onCreate sets things up in a fixed order: sign-in client, silent Google
 * sign-in, billing check, locale, layout, circular reveal, first fragment, then the welcome or
 * what's-new dialog. The sign-in callbacks fill the drawer header and update any settings fragment
 * on top, and all fragment switches share one counter that decides when an interstitial appears.
 * The static adAllowed flag links everything to onPause: while it is true, leaving the screen
 * closes the whole task, so every own screen or ad launched from here clears it first.
 */
package com.garnedex.calculator;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.anim.ReverseInterpolator;
import app.callbacks.DialogHost;
import app.callbacks.DriveAccountListener;
import app.callbacks.FragmentChanger;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.DialogViewHolder;

import app.ui.styles.BaseActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.garnedex.calculator.fragments.AboutUs;
import com.garnedex.calculator.fragments.AppLockerFragment;
import com.garnedex.calculator.fragments.ContactLock;
import com.garnedex.calculator.fragments.FolderViewFragmentPhoto;
import com.garnedex.calculator.fragments.HintFragment;
import com.garnedex.calculator.fragments.PhotoLockerFragment;
import com.garnedex.calculator.fragments.PrivacyPolicy;
import com.garnedex.calculator.fragments.PurchhaseFragment;
import com.garnedex.calculator.fragments.SettingFragment;
import com.garnedex.calculator.fragments.SettingMainFragment;
import com.garnedex.calculator.fragments.ThemeFragment;
import com.garnedex.calculator.notes.NoteEditor;
import com.garnedex.calculator.notes.NoteFragment;
import com.garnedex.calculator.notes.NoteVisibilityListener;
import com.garnedex.calculator.safebrowser.MainBrowserActivity;
import com.garnedex.calculator.views.EmptyActivity;
import com.garnedex.myapplication.R;

import java.util.List;
import java.util.Locale;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import org.json.JSONObject;

import com.bumptech.glide.MemoryCategory;

/**
 * Fragments call back into this host to change, add or pop fragments, show dialogs and read Drive
 * account state. It is also the listener for the silent sign-in task's success and failure.
 */
public class MainActivity extends BaseActivity implements FragmentChanger, DialogHost, NoteVisibilityListener, DriveAccountListener,
        OnFailureListener, OnSuccessListener<GoogleSignInAccount> {
    /**
     * Static and shared across the app; true means the next onPause counts as leaving the app and
     * closes the task. It is cleared before showing an interstitial or starting the browser,
     * EmptyActivity or the sign-in screen. The ad's dismiss or show-failure callback and the
     * sign-in result set it back.
     */
    public static  boolean adAllowed=true;
    public static boolean returningFromNote;
    /**
     * Set to this activity in onCreate and cleared in onDestroy, so code reaching it statically
     * sees null once the activity is gone.
     */
    public static MainActivity instance;
    /**
     * Both changeFragment overloads and showFragment share this counter. Each call that holds a
     * loaded ad bumps it and tests its own modulus (3, 4 and 2). Starting at 1, the first such
     * changeFragment makes it 2 (2 % 3 != 0, no ad) and the second makes it 3, which shows the ad.
     */
    int adCounter=1;
    Toolbar toolbar;
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    FrameLayout contentFrame;
    ActionBarDrawerToggle drawerToggle;
    View rootView;
    ProgressDialog progressDialog;
    boolean driveConnected;
    View headerView;
    GoogleSignInClient signInClient;
    private BillingClient billingClient;
    /**
     * Either 0 or 1: it counts back presses at the root of the back stack, and a posted runnable
     * resets it to 0 after 2000 ms.
     */
    private int backPressCount = 0;
    /**
     * Read from the launching intent's "fromFake" extra and passed to every PhotoLockerFragment
     * created here.
     */
    private boolean fromFake = false;
    InterstitialAd interstitialAd;
    /**
     * Centre and radius of the circular reveal. They are computed once in onCreate from the
     * display size and reused by exitWithReveal, so the exit animation mirrors the entrance.
     */
    int revealCenterX;
    int revealCenterY;
    float revealRadius;
    /**
     * Filled from GoogleSignIn's last signed-in account on success and cleared by signOut;
     * getSignedInAccount hands it to fragments.
     */
    private GoogleSignInAccount signedInAccount;

    /**
     * Asks for profile, email and the Drive app-folder scope, so the signed-in account can read
     * and write the app's own hidden Drive data folder.
     */
    private GoogleSignInClient createSignInClient() {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestProfile()
                        .requestEmail()
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build();
        return GoogleSignIn.getClient(this, signInOptions);
    }

    /**
     * Signs in without UI, and the outcome arrives at this activity's onSuccess or onFailure.
     * signInClient must already exist, which onCreate ensures by creating it just before this
     * call.
     */
    private void silentSignIn() {
        signInClient.silentSignIn()
                .addOnFailureListener(this)
                .addOnSuccessListener(this);
    }

    /**
     * Loads an interstitial only for free users and only when none is held, so repeated calls from
     * showFragment or the billing disconnect path never stack loads. A failed load leaves the
     * field null, so the next showFragment call tries again.
     */
    private void loadInterstitialAd(){
        if(AppUtils.getStringPref(this,"pur_key","free_forever").equals("free_forever")) {
            if(interstitialAd==null){
                String adUnit="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
                InterstitialAd.load(this, adUnit, new AdManagerAdRequest.Builder().build()
                        , new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd ad) {
                                super.onAdLoaded(ad);
                                // Holding the ad lets the next fragment changes count towards
                                // showing it; its callbacks release it after one display.
                                interstitialAd =ad;
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        // Restores the leave-closes-task behaviour that was
                                        // switched off just before the ad was shown. Dropping the
                                        // reference makes the next showFragment request a fresh
                                        // ad.
                                        adAllowed=true;
                                        interstitialAd =null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        adAllowed=true;
                                        interstitialAd =null;
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                interstitialAd =null;

                            }

                        });
            }

        }
    }


    AlertDialog whatsNewDialog;

    /**
     * Shows only when the "whats" preference differs from the fixed marker. The preference is
     * overwritten before the dialog appears, so the dialog won't return on the next launch even if
     * onPause dismisses it. OK is the only button: it closes the dialog and opens EmptyActivity
     * with "pos" 1, clearing adAllowed first so leaving for that screen doesn't close the task.
     */
    private void showWhatsNewDialog() {
        if (!AppUtils.getStringPref(this, "whats", "").equals("2.6.2")) {
            AppUtils.saveString(this, "whats", "2.6.2");
            final DialogViewHolder dialogHolder = showDialog(true);
            dialogHolder.getCancelButton().setVisibility(View.GONE);
            dialogHolder.getTitleView().setText(getString(R.string.whats_new_header) + " 2.6.2");
            dialogHolder.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (dialogHolder.getDialog() != null && dialogHolder.getDialog().isShowing()) {
                        dialogHolder.getDialog().dismiss();
                    }
                    Intent intent = new Intent(MainActivity.this, EmptyActivity.class);
                    intent.putExtra("pos", 1);
                    MainActivity.adAllowed = false;
                    MainActivity.this.startActivityForResult(intent, 1321);
                }
            });
            dialogHolder.getMessageView().setText(R.string.whats_new);
            dialogHolder.getOkButton().setText(R.string.ok);
            dialogHolder.getBuilder().setCancelable(false);
            // Keeping the dialog in whatsNewDialog lets onPause dismiss it and onDestroy release
            // it.
            whatsNewDialog = dialogHolder.getDialog();
            whatsNewDialog.show();
        }
    }


    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and ignores swipes until UnlockDrawer restores
     * the default mode.
     */
    @Override
    public void LockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void UnlockDrawer() {
        // The null check covers a call arriving after onDestroy has cleared drawerLayout.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
        }
    }

    /**
     * Connects to the Play Billing library and checks subscriptions only, to decide whether ads
     * are shown. Purchase updates sent to this listener are ignored, so only the query below
     * refreshes the stored "pur_key". The library requires enablePendingPurchases before build.
     */
    public void initBilling() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

                    }
                })
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 0 is BillingResponseCode.OK; with any other setup result no query runs and
                // "pur_key" keeps its previous value.
                if (billingResult.getResponseCode() == 0) {

                    // Stores the active subscription, or marks the app as free when there is none
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                            // Only the first purchase is examined. If its state is 1 (PURCHASED),
                            // its first SKU is stored as "pur_key", which turns off every ad path
                            // that compares against "free_forever", and the connection is closed.
                            // A first purchase in any other state leaves "pur_key" unchanged,
                            // while an empty or null list resets it to "free_forever".
                            if (purchases != null) {
                                if (purchases.size() > 0) {
                                    if (purchases.get(0).getPurchaseState() == 1) {
                                        String sku = purchases.get(0).getSkus().get(0);
                                        AppUtils.saveString(MainActivity.this, "pur_key", sku);
                                        billingClient.endConnection();

                                    }
                                } else {
                                    AppUtils.saveString(MainActivity.this, "pur_key", "free_forever");

                                }
                            } else {
                                AppUtils.saveString(MainActivity.this, "pur_key", "free_forever");

                            }
                        }

                    });

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The client is dropped on disconnect. If no subscription is recorded, an
                // interstitial is requested here so ads still work without billing.
                billingClient = null;

                if(AppUtils.getStringPref(MainActivity.this,"pur_key","free_forever").equalsIgnoreCase("free_forever")){
                    loadInterstitialAd();
                }
            }
        });
    }

    /**
     * Finishes the activity and removes its task from recents; onPause calls it when the user
     * leaves, and so does the face-down sensor listener.
     */
    public void closeTask() {
        finishAndRemoveTask();
    }

    /**
     * Adds on top of the current fragment instead of replacing it, so the one below stays attached
     * and back pops only the new one.
     */
    @Override
    public void add(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.activity_main, fragment).addToBackStack(null).commit();
    }

    /**
     * Plays the entrance reveal in reverse: the circle shrinks from revealRadius to 0 around the
     * screen centre over 500 ms. Only when it ends is the root hidden and the activity finished,
     * and overridePendingTransition(0, 0) suppresses the window's own exit animation so the circle
     * is the only transition seen.
     */
    public void exitWithReveal() {
        Animator anim = ViewAnimationUtils.createCircularReveal(rootView, revealCenterX, revealCenterY, revealRadius, 0);
        anim.setInterpolator(new ReverseInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                if (rootView != null) {
                    rootView.setVisibility(View.INVISIBLE);
                }
                MainActivity.this.finish();
                MainActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.setDuration(500);
        anim.start();
    }


    @Override
    public ProgressDialog getProgressDialog() {
        // Created lazily for callers that ask before onResume has made one; onResume replaces it
        // with a new instance on every resume.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        return progressDialog;
    }

    /**
     * Replaces the container and records the change on the back stack. A loaded interstitial shows
     * on every third count of the shared counter, with adAllowed cleared so the ad's own screen
     * doesn't trigger closeTask in onPause. commitAllowingStateLoss lets the switch go through
     * even after state is saved, but such a change is not restored later.
     */
    @Override
    public void changeFragment(Fragment fragment) {

        if(interstitialAd!=null){

            adCounter=adCounter+1;
            if(adCounter%3==0) {
                adAllowed=false;
                interstitialAd.show(this);
            }
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void clickNumpad(View view) {
    }

    public void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        contentFrame = findViewById(R.id.activity_main);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                    // Locker items reuse PhotoLockerFragment with an entry from
                    // AppConstants.folderTypes (index 0 to 3 for the file, photo, audio and video
                    // items) plus fromFake. Every fragment item goes through showFragment, so none
                    // of them adds a back-stack entry.
                    switch (item.getItemId()) {
                        case R.id.about_us:
                            showFragment(new AboutUs());
                            break;
                        case R.id.applock:
                            showFragment(new AppLockerFragment());
                            break;
                        case R.id.contactLock:
                            showFragment(new ContactLock());
                            break;
                        case R.id.filelocker:
                            showFragment(PhotoLockerFragment.getInstance(AppConstants.folderTypes[0], fromFake));
                            break;
                        case R.id.photolocker:
                            showFragment(PhotoLockerFragment.getInstance(AppConstants.folderTypes[1], fromFake));
                            break;
                        case R.id.audiolocker:
                            showFragment(PhotoLockerFragment.getInstance(AppConstants.folderTypes[2], fromFake));
                            break;
                        case R.id.videolocker:
                            showFragment(PhotoLockerFragment.getInstance(AppConstants.folderTypes[3], fromFake));
                            break;
                        case R.id.browser:
                            // The browser is a separate activity, so adAllowed is cleared to keep
                            // onPause from closing the task as it opens.
                            adAllowed = false;
                            startActivity(new Intent(MainActivity.this, MainBrowserActivity.class));
                            break;
                        case R.id.setting:
                            showFragment(new SettingMainFragment());
                            break;
                        case R.id.privacy_policy:
                                showFragment(new PrivacyPolicy());
                            break;
                        case R.id.notes:
                            showFragment(new NoteFragment());
                            break;
                        case R.id.version:
                            showFragment(new PurchhaseFragment());
                            break;
                        case R.id.themes:
                            showFragment(new ThemeFragment());
                            break;
                    }
                    // Every selection rebuilds the options menu and closes the drawer, including
                    // ids that match no case.
                    invalidateOptionsMenu();
                    drawerLayout.closeDrawers();
                    return true;
                }
            });
        headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);

        AdView mAdView =  findViewById(R.id.adView);

        // Free users get the Mobile Ads SDK initialised, ad sound muted and the banner loaded; any
        // other stored "pur_key" hides the banner entirely.
        if(AppUtils.getStringPref(this,"pur_key","free_forever").equals("free_forever")) {
            MobileAds.initialize(this.getApplicationContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            MobileAds.setAppVolume(0f);
            MobileAds.setAppMuted(true);
            mAdView.loadAd(new AdRequest.Builder().build());
        }else {
            mAdView.setVisibility(View.GONE);
        }

        // While this screen is in front, the hardware volume keys adjust media volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(R.string.applocker);
        // The toggle ties the toolbar's navigation icon to the drawer, and syncState makes the
        // icon match the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);

        drawerToggle.syncState();
    }

    /**
     * Runs when silent sign-in succeeds, including the one started after a successful interactive
     * sign-in. It marks Drive connected, tells a SettingMainFragment on top, and fills the drawer
     * header with name, email and photo. The Glide photo load is skipped while finishing, so no
     * image request starts for an activity being torn down.
     */
    @Override
    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
        driveConnected = true;
        signedInAccount = GoogleSignIn.getLastSignedInAccount(MainActivity.this);
        Fragment settingFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main);
        if (settingFragment instanceof SettingMainFragment) {
            ((SettingMainFragment) settingFragment).setDriveActive(driveConnected);
        }
        TextView name = headerView.findViewById(R.id.name);
        name.setText(googleSignInAccount.getDisplayName());
        TextView email = headerView.findViewById(R.id.email);
        email.setText(googleSignInAccount.getEmail());
        if (!isFinishing()) {
            com.bumptech.glide.Glide.with(MainActivity.this).load(googleSignInAccount.getPhotoUrl()).into((ImageView) headerView.findViewById(R.id.userImage));
        }
    }

    /**
     * Switches the container without adding a back-stack entry. Asking again for the fragment
     * class already on top keeps the current one, except for a PhotoLockerFragment with a
     * different folder. For example, with the photo locker showing, tapping the video item
     * compares different folders and replaces it. Afterwards a held interstitial shows on every
     * second count, or one is requested if none is held, so the first call normally only starts
     * the load.
     */
    public void showFragment(Fragment fragment) {

        Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main);
        if (topFragment != null) {
            if (!topFragment.getClass().getName().equals(fragment.getClass().getName())) {
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main, fragment).commit();
            } else {
                // Same locker type: only replace when a different folder is requested
                if (fragment instanceof PhotoLockerFragment && topFragment instanceof PhotoLockerFragment) {
                    if (!((PhotoLockerFragment) fragment).getFolder().equals(((PhotoLockerFragment) topFragment).getFolder())) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main, fragment).commit();
                    }
                }
            }
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_main, fragment).commit();
        }


        if(interstitialAd!=null){
            adCounter=adCounter+1;
            if(adCounter%2==0) {
                adAllowed=false;
                interstitialAd.show(this);
            }

        }else{
            loadInterstitialAd();

        }
    }


    /**
     * Reads the "lang" preference (default "en") into the resources configuration. onCreate calls
     * this before setContentView, so the inflated layout and its strings use that language.
     */
    public void applyLocale() {
        DisplayMetrics dm;
        String languageCode = AppUtils.getStringPref(getApplicationContext(), "lang", "en");
        Locale locale = new Locale(languageCode);
        dm = getResources().getDisplayMetrics();
        Configuration conf = getResources().getConfiguration();
        conf.locale = locale;
        getResources().updateConfiguration(conf, dm);
    }

    @Override
    public GoogleSignInAccount getSignedInAccount() {
        return signedInAccount;
    }

    @Override
    public void setAdVisible(boolean visibility) {

        if (visibility) {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the interactive sign-in screen only while Drive is not connected. If no activity on
     * the device can handle the intent, a toast reports the device unsupported instead. adAllowed
     * is cleared so leaving for sign-in doesn't close the task, and onActivityResult restores it
     * for request code 1231.
     */
    @Override
    public void startSignIn() {
        if (!driveConnected) {
            Intent signInIntent = signInClient.getSignInIntent();
            if (signInIntent.resolveActivity(getPackageManager()) == null) {
                Toast.makeText(this, R.string.device_not_supported_google, Toast.LENGTH_SHORT).show();
            } else {
                adAllowed = false;
                startActivityForResult(signInIntent, 1231);
            }
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 1231, the sign-in request from startSignIn, is handled. On RESULT_OK the account is
        // fetched through silentSignIn, whose callbacks update the UI; any other result marks
        // Drive inactive on a SettingMainFragment on top. adAllowed is restored either way.
        if (requestCode == 1231) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_main);
            if (resultCode == android.app.Activity.RESULT_OK) {
                silentSignIn();
            } else {
                if (fragment instanceof SettingMainFragment) {
                    ((SettingMainFragment) fragment).setDriveActive(false);
                }
            }
            adAllowed = true;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. With back-stack entries, a HintFragment on top swallows
        // back entirely, a NoteEditor is popped through popFragment, and anything else is popped
        // at once with the action bar shown again. With an empty back stack, presses 1.5 s apart
        // exit through the reveal, while presses 2.5 s apart just show the toast twice.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            int backstackSize = getSupportFragmentManager().getBackStackEntryCount();
            if (backstackSize > 0) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_main);
                if (!(fragment instanceof HintFragment)) {
                    if (fragment instanceof NoteEditor) {
                        popFragment();
                    } else {
                        Handler handler = new Handler();
                        // The 50 ms delay lets the pop below take effect before the new top is
                        // checked. If that top is an AppLockerFragment, its data is refreshed and
                        // the action bar shown.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Fragment fragmentTemp = getSupportFragmentManager().findFragmentById(R.id.activity_main);
                                if (fragmentTemp instanceof AppLockerFragment) {
                                    ((AppLockerFragment) fragmentTemp).refreshData();
                                    getSupportActionBar().show();
                                }
                            }
                        }, 50);
                        getSupportFragmentManager().popBackStack();
                        getSupportActionBar().show();
                    }
                }
            } else {
                // Exit only on a second back press within two seconds
                Handler handler = new Handler();
                if (backPressCount == 0) {
                    Toast.makeText(MainActivity.this, R.string.press_back_twice, Toast.LENGTH_SHORT).show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressCount = 0;
                        }
                    }, 2000);
                    backPressCount++;
                } else {
                    exitWithReveal();
                }


            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Seeds AppConstants.json with a fixed map of app names set to true; a parse failure
            // is only printed and leaves the previous value in place.
            AppConstants.json = new JSONObject("{\"WhatsApp\":true,\"Gallery\":true,\"Gmail\":true,\"Settings\":true,\"Instagram\":true,\"Google Pay\":true,\"Facebook\":true,\"Chrome\":true}");
        } catch (Exception e) {
            e.printStackTrace();
        }

        fromFake = getIntent().getBooleanExtra("fromFake", false);
        instance = this;
        // The sign-in client must exist before silentSignIn uses it on the next line.
        signInClient = createSignInClient();
        silentSignIn();
        initBilling();
        applyLocale();
        setContentView(R.layout.activity_main);
        rootView = findViewById(R.id.drawer_layout);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Centre and radius come from the full display. On 1080 x 1920 pixels the centre is (540,
        // 960) and the radius 1920, which exceeds the roughly 1101-pixel distance to any corner,
        // so the circle covers the whole screen.
        revealCenterX = width / 2;
        revealCenterY = height / 2;
        revealRadius = Math.max(width, height);
        // The listener removes itself on the first layout, so the entrance reveal plays once, when
        // the root is attached and has a size.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                view.removeOnLayoutChangeListener(this);
                Animator anim = ViewAnimationUtils.createCircularReveal(rootView, revealCenterX, revealCenterY, 0, revealRadius);
                anim.setInterpolator(new ReverseInterpolator());
                anim.setDuration(700);
                rootView.setVisibility(View.VISIBLE);
                anim.start();
            }
        });
        initViews();
        // An existing fragment means state was restored after recreation, so the default photo
        // locker appears only on a fresh start. A restored folder view keeps the action bar
        // hidden.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_main);
        if (fragment == null) {
            showFragment(PhotoLockerFragment.getInstance(AppConstants.folderTypes[1], fromFake));
        } else {

            if (fragment instanceof FolderViewFragmentPhoto) {
                getSupportActionBar().hide();
            }
        }

        // The welcome note appears while "fslocker" is still "yes". Its OK button stores "no" and
        // then calls showWhatsNewDialog, so on first run the two dialogs appear one after the
        // other rather than together.
        if (AppUtils.getStringPref(getApplication(), "fslocker", "yes").equals("yes")) {
            View view = LayoutInflater.from(this).inflate(R.layout.waring_dialog_lay, null, false);
            final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
            ImageView warning = view.findViewById(R.id.warning);
            warning.setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
            TextView message = view.findViewById(com.google.android.material.R.id.message);
            message.setText(HtmlCompat.fromHtml(getString(R.string.welcome_note), HtmlCompat.FROM_HTML_MODE_LEGACY));
            TextView ok = view.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    AppUtils.saveString(MainActivity.this, "fslocker", "no");
                    showWhatsNewDialog();
                }
            });
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Going through showAlertDialog stores this dialog in whatsNewDialog, so onPause
            // dismisses it as well.
            showAlertDialog(dialog);
        } else {
            showWhatsNewDialog();
        }

    }

    @Override
    protected void onDestroy() {
        // Drops view and dialog references, empties Glide's memory cache and bitmap pool, and
        // lowers its memory category before requesting a garbage collection. instance is cleared
        // last, so static callers see null only after this teardown.
        super.onDestroy();
        toolbar = null;
        interstitialAd=null;
        navigationView = null;
        drawerLayout = null;
        contentFrame = null;
        drawerToggle = null;
        rootView = null;
        progressDialog = null;
        whatsNewDialog=null;
        com.bumptech.glide.Glide.get(MainActivity.this).clearMemory();
        com.bumptech.glide.Glide.get(MainActivity.this).getBitmapPool().clearMemory();
        com.bumptech.glide.Glide.get(MainActivity.this).clearMemory();
        com.bumptech.glide.Glide.get(MainActivity.this).setMemoryCategory(MemoryCategory.LOW);
        System.gc();
        instance = null;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // Silent sign-in failed, for example when no account was signed in before. Drive is marked
        // disconnected and a SettingMainFragment on top is told so.
        driveConnected = false;
        Fragment settingFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main);
        if (settingFragment instanceof SettingMainFragment) {
            ((SettingMainFragment) settingFragment).setDriveActive(driveConnected);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home button is handled, opening the drawer; anything else returns
        // false so other handlers can take it.
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return false;
    }

    /**
     * Registered in onResume for the "com.garnedex.synccompleted" action. It tells a
     * PhotoLockerFragment on top that a sync finished and does nothing on other screens.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_main);
            if (fragment instanceof PhotoLockerFragment) {
                ((PhotoLockerFragment) fragment).doneSync();
            }
        }
    };

    @Override
    protected void onPause() {
        // onPause mirrors onResume: the receiver and sensor listener registered there are removed
        // here, and unregisterReceiver would throw if onResume had not registered the receiver.
        // Open dialogs are dismissed so none outlives the paused window.
        super.onPause();
        unregisterReceiver(syncReceiver);
        sensorManager.unregisterListener(faceDownListener);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (whatsNewDialog != null && whatsNewDialog.isShowing()) {
            whatsNewDialog.dismiss();
        }

        // Leaving the app (not for an ad or an own screen) closes the task
        if(adAllowed){
            // adAllowed is still true here only when nothing launched from this class is in front,
            // such as after Home, recents or a switch to another app, so the next launch starts a
            // new task.
            closeTask();
        }

        System.gc();

    }

    @Override
    protected void onResume() {

        super.onResume();
        final IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.garnedex.synccompleted");
        // From API 26 the overload that takes flags is used with an explicit export flag; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(syncReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(syncReceiver, mIntentFilter);
        }
        // A new ProgressDialog on each resume replaces the one onPause may have dismissed.
        progressDialog = new ProgressDialog(this);
        // Re-reads the face-down setting on every resume, so a change made on another screen takes
        // effect on returning here.
        refreshFaceDown();
    }

    @Override
    public void signOut() {
        // Signs out without waiting for the task's result. Local state, any settings fragment on
        // top and the drawer header are reset at once to the not-connected texts and placeholder
        // image.
        signInClient.signOut();
        driveConnected = false;
        signedInAccount = null;
        Fragment settingFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main);
        if (settingFragment instanceof SettingMainFragment) {
            ((SettingMainFragment) settingFragment).setDriveActive(driveConnected);
        }
        TextView name = headerView.findViewById(R.id.name);
        name.setText(R.string.drive_not_connected);
        TextView email = headerView.findViewById(R.id.email);
        email.setText(R.string.online_backup_not);
        com.bumptech.glide.Glide.with(MainActivity.this).load(R.drawable.ic_user_place_holder).into((ImageView) headerView.findViewById(R.id.userImage));
    }

    @Override
    public void updateAdapter(int position) {

    }

    @Override
    public void popFragment() {


        // Posting to the main-thread handler defers the pop until the current message finishes. A
        // fragment calling this from its own callback is therefore not removed while that callback
        // is still running.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MainActivity.this.getSupportFragmentManager().popBackStack();
                MainActivity.this.getSupportActionBar().show();
            }
        };

        new Handler().post(runnable);

    }

    @Override
    public String getAccountEmail() {

        // Falls back to the not-connected string whenever driveConnected is false.
        if (isConnected()) {
            return signedInAccount.getEmail();
        }
        return getString(R.string.drive_not_connected);
    }

    @Override
    public void showAlertDialog(AlertDialog dialog) {
        // Null dialogs are ignored. The dialog replaces any earlier reference in whatsNewDialog,
        // so onPause and onDestroy act on the most recent one shown.
        if (dialog != null) {
            this.whatsNewDialog = dialog;
            whatsNewDialog.show();
        }
    }

    @Override
    public void changeFragment(Fragment fragment, View v) {
        // Like the one-argument changeFragment, but the view is unused and the ad comes on every
        // fourth count. Plain commit is used, which throws IllegalStateException if called after
        // the activity's state is saved.
        if(interstitialAd!=null){
            adCounter=adCounter+1;
            if(adCounter%4==0) {
                interstitialAd.show(this);
                adAllowed=false;
            }

        }

        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main, fragment).addToBackStack(null).commit();

    }

    @Override
    public boolean isConnected() {
        return driveConnected;
    }

    /**
     * Obtained lazily in refreshFaceDown, which onResume calls, so it exists before onPause first
     * unregisters from it.
     */
    private SensorManager sensorManager;

    private final SensorEventListener faceDownListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Lying screen down: gravity pulls along the negative z axis.
            if (event.values[2] < -9f) {
                // Runs on every qualifying event; once the task finishes, onPause unregisters the
                // listener.
                closeTask();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Starts or stops closing the vault when the phone is put face down, as the "face_down"
     * setting says.
     */
    public void refreshFaceDown() {
        // Unregistering first means repeated calls never leave two registrations. A device without
        // an accelerometer, or the "face_down" preference off, leaves the listener unregistered.
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        sensorManager.unregisterListener(faceDownListener);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null && AppUtils.getBooleanPref(this, "face_down")) {
            sensorManager.registerListener(faceDownListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
}
