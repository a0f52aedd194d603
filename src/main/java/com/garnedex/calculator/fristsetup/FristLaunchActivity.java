/*
 * Runs the first-launch setup. onCreate loads a banner ad, applies the saved language, creates the
 * private media folders and writes default settings, then wires a four-page pager driven by the
 * Next and Back buttons and the back key. Next checks the shown page through its fragment before
 * advancing, and keeps the password, question and answer in fields. saveSetupAndFinish then writes
 * these fields to preferences, opens the calculator and finishes. Pages can trigger the same
 * checked step through performNext from SetupInterface.
 */
package com.garnedex.calculator.fristsetup;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.AppConstants;
import app.util.AppUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.garnedex.calculator.CalculatorApplication;
import com.garnedex.calculator.CalculatorActivity;
import com.garnedex.calculator.CalculatorClassBackWord;
import com.garnedex.calculator.fristsetup.fragments.CreatePasswordCalculatorFragment;
import com.garnedex.calculator.fristsetup.fragments.CreateSecurityQuestion;
import com.garnedex.calculator.fristsetup.fragments.EmailAddressFragment;
import com.garnedex.calculator.fristsetup.fragments.SelectLanguageFristLaunchFragment;
import com.garnedex.calculator.views.CustomViewPager;
import com.garnedex.myapplication.R;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import setup.SetupInterface;

/**
 * First-run wizard with four pages: language (0), password (1), email (2) and security question
 * (3). Completing it saves the credentials and opens the calculator: CalculatorActivity from API
 * 23, CalculatorClassBackWord below.
 */
public class FristLaunchActivity extends AppCompatActivity implements
    SetupInterface {

    /**
     * Its current item tells the Next and Back handlers which page's check to run.
     */
    private CustomViewPager pager;
    private Button nextButton, backButton;
    private View indicator1, indicator2, indicator3, indicator4;

    /**
     * Created in onCreate and later replaced by instantiateItem with the instances the pager
     * actually shows.
     */
    private CreatePasswordCalculatorFragment passwordFragment;
    private CreateSecurityQuestion securityQuestionFragment;
    private SelectLanguageFristLaunchFragment languageFragment;
    /**
     * The pager's pages, kept by its adapter as it shows them, so their state is read directly
     * from them.
     */
    private EmailAddressFragment emailFragment = new EmailAddressFragment();

    /**
     * Filled by Next on pages 1 and 3 and written out by saveSetupAndFinish.
     */
    private String password;
    private String question;
    private String answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frist_launch_activity);

        nextButton = (Button) findViewById(R.id.nextButton);
        backButton = (Button) findViewById(R.id.backButton);

        indicator1 = findViewById(R.id.one);
        indicator2 = findViewById(R.id.two);
        indicator3 = findViewById(R.id.three);
        indicator4 = findViewById(R.id.four);

        // Starts the ads SDK with an empty completion callback; the banner request below is issued
        // without waiting for it.
        MobileAds.initialize(this.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);

        // Runs before the page fragments are created, so their text resolves in the saved
        // language.
        applySavedLanguage();

        passwordFragment = new CreatePasswordCalculatorFragment();
        securityQuestionFragment = new CreateSecurityQuestion();
        languageFragment = new SelectLanguageFristLaunchFragment();

        pager = (CustomViewPager) findViewById(R.id.content_view);

        // Stores a fixed value under the "sel" key each time the activity is created.
        AppUtils.saveString(FristLaunchActivity.this, "sel", "84.100.178/j");

        // Folders and defaults are written on each creation of this activity, before setup is
        // finished.
        createFolders();

        saveDefaultSettings();

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Page 0 has no check, so the final else simply moves to the password page.
                int current = pager.getCurrentItem();

                if (current == 1) {
                    // Returns the entered password, or null when it fails the fragment's checks,
                    // which leaves the page in place.
                    password = passwordFragment.checkPasswordIntegrity();
                    if (password != null) {
                        pager.setCurrentItem(2);
                    }
                } else if (current == 2) {
                    // Advances only when the email fragment reports a successful save.
                    if (emailFragment.saveEmail())
                        pager.setCurrentItem(3);
                } else if (current == 3) {
                    // The array holds the question at 0 and the answer at 1, or is null when input
                    // is incomplete; a valid pair ends setup.
                    String[] questionAnswer = securityQuestionFragment
                        .getQuestionAndAnswer();
                    if (questionAnswer != null) {
                        question = questionAnswer[0];
                        answer = questionAnswer[1];
                        saveSetupAndFinish(questionAnswer);
                    }
                } else {
                    pager.setCurrentItem(1);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing on page 0 and otherwise scrolls one page back with animation.
                if (pager.getCurrentItem() != 0)
                    pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }
        });

        pager.setAdapter(new FragmentPagerAdapter(
            getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public Fragment getItem(int position) {
                // Positions run from 0 to 3 because getCount returns 4, so the final return serves
                // position 3.
                if (position == 0) {
                    return languageFragment;
                }
                if (position == 1) {
                    return passwordFragment;
                } else if (position == 2) {
                    return emailFragment;
                }

                return securityQuestionFragment;
            }

            // After a recreation the pager shows the restored pages, not getItem's; Next must
            // check the ones shown.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment page = (Fragment) super.instantiateItem(container, position);
                if (position == 1) {
                    passwordFragment = (CreatePasswordCalculatorFragment) page;
                } else if (position == 2) {
                    emailFragment = (EmailAddressFragment) page;
                } else if (position == 3) {
                    securityQuestionFragment = (CreateSecurityQuestion) page;
                }
                return page;
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Back is disabled on the language page, and the dot for the new page is
                // highlighted.
                backButton.setEnabled(position != 0);
                updateIndicators(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pager.beginFakeDrag();

    }

    /**
     * Highlights exactly one of the four dots; e.g. position 2 colours indicator3 and greys the
     * other three.
     */
    private void updateIndicators(int position) {
        indicator1.setBackgroundResource(position == 0 ? R.color.colorPrimary
            : R.color.low_gray);
        indicator2.setBackgroundResource(position == 1 ? R.color.colorPrimary
            : R.color.low_gray);
        indicator3.setBackgroundResource(position == 2 ? R.color.colorPrimary
            : R.color.low_gray);
        indicator4.setBackgroundResource(position == 3 ? R.color.colorPrimary
            : R.color.low_gray);
    }

    /**
     * Persists the credentials and the flags that mark setup as done, records the launcher icon
     * alias index, then opens the calculator for the device's API level and finishes so Back
     * cannot return to the wizard.
     */
    private void saveSetupAndFinish(String[] questionAnswer) {

        AppUtils.saveString(this, AppConstants.passwordKey,
            password);
        AppUtils.saveString(this, "finger", "no");
        AppUtils.saveString(this, AppConstants.questionKey,
            question);
        AppUtils.saveString(this, AppConstants.answerKey, answer);
        AppUtils.saveString(this, AppConstants.firstRunKey, "done");
        AppUtils.saveString(this, "pur_key", "free_forever");
        // Stored as the negation of isXiaomiDevice, so it is true on devices that method does not
        // match.
        AppUtils.saveBoolean(this, "xiomi", !isXiaomiDevice());
        AppUtils.saveBoolean(FristLaunchActivity.this, "equlsToEnter", true);


        // Saves the index of the alias that uses the default launcher icon, as looked up by
        // CalculatorApplication.
        AppUtils.saveInt(this, AppConstants.appIconKey,
            CalculatorApplication
                .indexOfAlias(R.mipmap.ic_launcher));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(this, CalculatorActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CalculatorClassBackWord.class);
            startActivity(intent);
        }
        FristLaunchActivity.this.finish();
    }

    /**
     * For each type in AppConstants.folderTypes, creates a folder under the app's private files
     * directory and, inside it, the subfolders listed for that type in the embedded JSON; e.g.
     * type "video" gets "My Videos" and "Cam Recorded". Existing folders are kept, so repeated
     * runs add nothing.
     */
    public void createFolders() {
        try {
            File filesDir = getFilesDir();
            JSONObject config = new JSONObject("{\"photo\":[{\"name\":\"My Photos\"},{\"name\":\"Camera Snaps\"},{\"name\":\"intruder selfies\"},{\"name\":\"Downloads\"}],\"video\":[{\"name\":\"My Videos\"},{\"name\":\"Cam Recorded\"}],\"audio\":[{\"name\":\"My Files\"},{\"name\":\"New Folder\"}],\"file\":[{\"name\":\"My Files\"},{\"name\":\"New Folder\"}]}");
            for (int i = 0; i < AppConstants.folderTypes.length; i++) {
                // getJSONArray throws when a type has no key in the JSON, which ends in the
                // RuntimeException below.
                JSONArray array = config.getJSONArray(AppConstants.folderTypes[i]);
                File typeFolder = new File(filesDir, AppConstants.folderTypes[i]);
                if (!typeFolder.exists()) {
                    // The type folder is made first because mkdir creates only one level.
                    typeFolder.mkdir();
                }
                for (int j = 0; j < array.length(); j++) {
                    JSONObject folderDetails = array.getJSONObject(j);
                    File f = new File(typeFolder, folderDetails.getString("name"));
                    if (!f.exists()) {
                        f.mkdir();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, JSON or file, aborts onCreate with an unchecked exception that carries
            // no cause.
            throw new RuntimeException();
        }
    }

    public boolean isXiaomiDevice() {
        // Case-insensitive match on Build.MANUFACTURER.
        if ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }


    /**
     * Turns off audio, vibration and stealth display, and sets slide speed "2" and theme "11v0".
     * In the "<category>v<index>" format of the theme screen, "11v0" is the first classic theme
     * (code 11).
     */
    public void saveDefaultSettings() {
        AppUtils.saveBoolean(FristLaunchActivity.this,
            "audiosettings", false);
        AppUtils.saveBoolean(FristLaunchActivity.this,
            "vibratesettting", false);
        AppUtils.saveBoolean(FristLaunchActivity.this,
            "stealthsettings_show", false);
        AppUtils.saveString(FristLaunchActivity.this,
            "slidespeed", "2");
        AppUtils.saveString(
            FristLaunchActivity.this, "THEME_FINAL", "11v0");
    }

    public void applySavedLanguage() {

        // Reads the "lang" preference, or "en" when it is unset, and pushes it into the resources
        // configuration through the deprecated locale field and updateConfiguration.
        Locale myLocale = new Locale(AppUtils.getStringPref(
            getApplicationContext(), "lang", "en"));
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    public void performNext() {
        nextButton.performClick();
    }

    @Override
    public void onBackPressed() {
        // The back key steps back one page and leaves the activity only from page 0.
        if (pager.getCurrentItem() > 0)
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        else {
            super.onBackPressed();
        }
    }

}
