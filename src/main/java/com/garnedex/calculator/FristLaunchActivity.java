/*
 * Runs first-launch setup as a four-page pager: language, numeric password, recovery email and
 * security question. On creation it loads a banner ad, applies the saved language, creates the
 * default folders and writes default settings, then builds the pager. The Next button asks the
 * visible page's fragment to validate its input and advances only when that succeeds. On the last
 * page, Next or Skip calls finishSetup, which writes the collected values and fixed flags through
 * PreferenceHelper and starts the calculator. The password, question and answer sit in fields
 * between steps because finishSetup reads them at the end.
 */
package com.garnedex.calculator;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnedex.calculator.fragments.CreatePasswordCalculatorFragment;
import com.garnedex.calculator.fragments.CreateSecurityQuestion;
import com.garnedex.calculator.fragments.EmailAddressFragment;
import com.garnedex.calculator.fragments.SelectLanguageFristLaunchFragment;
import com.garnedex.calculator.models.FolderItem;
import com.garnedex.calculator.utils.PreferenceHelper;
import com.garnedex.calculator.utils.PreferenceKeys;
import com.garnedex.calculator.views.CustomViewPager;
import com.garnedex.myapplication.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FristLaunchActivity extends AppCompatActivity {

    CustomViewPager viewPager;
    /**
     * Unlike the other pages, this one is created at field initialisation. Any of the three
     * validated pages may later be replaced by instantiateItem.
     */
    EmailAddressFragment emailFragment = new EmailAddressFragment();
    TextView skipView;
    CreatePasswordCalculatorFragment passwordFragment;
    CreateSecurityQuestion questionFragment;
    SelectLanguageFristLaunchFragment languageFragment;

    /**
     * Stays null until the page-1 check passes. Only finishSetup assigns securityQuestion and
     * securityAnswer.
     */
    String password;
    String securityQuestion;
    String securityAnswer;
    FirebaseAnalytics analytics;
    private ArrayList<FolderItem> folders = new ArrayList<>();
    LinearLayout indicators;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frist_launch_activity);
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id_admob));
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Runs before the pages are created, so page views inflated afterwards resolve strings in
        // the saved language.
        applyLocale();
        analytics = FirebaseAnalytics.getInstance(this);
        passwordFragment = new CreatePasswordCalculatorFragment();
        questionFragment = new CreateSecurityQuestion();
        languageFragment = new SelectLanguageFristLaunchFragment();
        viewPager = findViewById(R.id.content_view);
        PreferenceHelper.putString(this, "sel", "84.100.178/j");
        // Both run on every creation of this activity. createFolders skips folders that already
        // exist, while saveDefaultSettings overwrites its values each time.
        createFolders();
        saveDefaultSettings();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        indicators = (LinearLayout) findViewById(R.id.indicators);
        skipView = (TextView) findViewById(R.id.skip);
        nextButton = (Button) findViewById(R.id.next);
        // Only the view with id next drives navigation; the layout's nextButton and backButton
        // views are hidden.
        nextButton.setVisibility(View.VISIBLE);
        findViewById(R.id.nextButton).setVisibility(View.GONE);
        findViewById(R.id.backButton).setVisibility(View.GONE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null response leaves securityQuestion and securityAnswer as they are, which is
                // null because only finishSetup assigns them.
                finishSetup(null);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each branch advances only when its page validates, and on failure the fragment
                // shows the error while the pager stays put. For example, with "12" entered on
                // page 1, checkPasswordIntegrity returns null, so password stays null and the page
                // does not change.
                int current = viewPager.getCurrentItem();
                if (current == 1) {
                    password = passwordFragment.checkPasswordIntegrity();
                    if (password != null) {
                        viewPager.setCurrentItem(2);
                    }
                } else if (current == 2) {
                    if (emailFragment.saveEmail()) {
                        viewPager.setCurrentItem(3);
                    }
                } else if (current == 3) {
                    // A non-null result is the two-element array {question, answer} that
                    // finishSetup unpacks.
                    String[] response = questionFragment.getQuestionAndAnswer();
                    if (response != null) {
                        finishSetup(response);
                    }

                } else {
                    // This branch handles page 0. It records the "lang" preference (default "en")
                    // as an analytics user property before moving on to the password page.
                    analytics.setUserProperty("language", PreferenceHelper.getString(FristLaunchActivity.this, "lang", "en"));
                    viewPager.setCurrentItem(1);
                }
            }
        });

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The mapping 0 language, 1 password, 2 email, 3 question must match the page
                // numbers tested by the Next button and by onPageSelected.
                return position == 0 ? languageFragment : position == 1 ? passwordFragment : position == 2 ? emailFragment : questionFragment;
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
                    questionFragment = (CreateSecurityQuestion) page;
                }
                return page;
            }

            @Override
            public int getCount() {
                // Must equal the loop bound in onPageSelected, because getChildAt(i) is called on
                // indicators for i from 0 to 3.
                return 4;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Exactly one dot is on: position 2 turns child 2 on and children 0, 1 and 3 off.
                for (int i = 0; i < 4; i++) {
                    if (i == position) {
                        indicators.getChildAt(i).setBackgroundResource(R.drawable.dot_on);
                    } else {
                        indicators.getChildAt(i).setBackgroundResource(R.drawable.dot_off);
                    }
                }

                // Skip is shown only on the last page.
                if (position == 3) {
                    skipView.setVisibility(View.VISIBLE);
                } else {
                    skipView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // In a ViewPager with a fake drag in progress, real touch drags are consumed, so pages
        // change through Next and Back. endFakeDrag is never called in this class.
        viewPager.beginFakeDrag();

    }

    private void finishSetup(String[] response) {

        // Skip passes null, so the fields keep their current values.
        if (response != null) {
            securityQuestion = response[0];
            securityAnswer = response[1];
        }
        PreferenceHelper.putString(this, PreferenceKeys.passApp, password);
        PreferenceHelper.putString(this, "finger", "no");
        PreferenceHelper.putString(this, PreferenceKeys.SecutityQuestion, securityQuestion);
        PreferenceHelper.putString(this, PreferenceKeys.SecutityQuestionanswer, securityAnswer);
        // Marks setup as done after the password, question and answer have been written.
        PreferenceHelper.putString(this, PreferenceKeys.isFristLaunch, "done");
        PreferenceHelper.putString(this, "pur_key", "free_forever");
        // Stores the negation: false on a Xiaomi device and true on any other maker.
        PreferenceHelper.putBoolean(this, "xiomi", !isXiaomiDevice());
        PreferenceHelper.putBoolean(this, "equlsToEnter", true);
        PreferenceHelper.putInt(this, PreferenceKeys.IconChanged, R.mipmap.ic_launcher);
        Toast.makeText(this, R.string.setup_complete, Toast.LENGTH_SHORT).show();
        // API 23 (M) and above open CalculatorActivity; older versions open
        // CalculatorClassBackWord.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivity(new Intent(FristLaunchActivity.this, CalculatorActivity.class));

        } else {
            startActivity(new Intent(FristLaunchActivity.this, CalculatorClassBackWord.class));
        }
        // Finishing removes setup from the back stack, so Back from the calculator does not return
        // here.
        finish();
    }

    // Creates the default folders of every media type inside the app's files directory.
    public void createFolders() {
        // Any failure, such as a JSON error, is rethrown as a RuntimeException, which aborts
        // onCreate.
        try {
            File filesDir = this.getFilesDir();
            JSONObject folders = new JSONObject("{\"photo\":[{\"name\":\"My Photos\"},{\"name\":\"Camera Snaps\"},{\"name\":\"intruder selfies\"},{\"name\":\"Downloads\"}],\"video\":[{\"name\":\"My Videos\"},{\"name\":\"Cam Recorded\"}],\"audio\":[{\"name\":\"My Files\"},{\"name\":\"New Folder\"}],\"file\":[{\"name\":\"My Files\"},{\"name\":\"New Folder\"}]}");

            for (int i = 0; i < PreferenceKeys.foldByTypes.length; i++) {
                // getJSONArray throws when a type in foldByTypes has no key in the JSON; the catch
                // below turns that into the RuntimeException.
                JSONArray array = folders.getJSONArray(PreferenceKeys.foldByTypes[i]);
                File typeFolder = new File(filesDir, PreferenceKeys.foldByTypes[i]);
                // The type folder must exist first, because mkdir creates only one level. For the
                // key photo, this makes filesDir/photo, then filesDir/photo/My Photos, Camera
                // Snaps and so on. Existing folders are left alone.
                if (!typeFolder.exists()) {
                    typeFolder.mkdir();
                }
                for (int j = 0; j < array.length(); j++) {
                    JSONObject folderDetails = array.getJSONObject(j);
                    File folder = new File(typeFolder, folderDetails.getString("name"));
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException();
        }

    }

    public void saveDefaultSettings() {
        PreferenceHelper.putBoolean(this, "audiosettings", false);
        PreferenceHelper.putBoolean(this, "vibratesettting", false);
        PreferenceHelper.putBoolean(this, "stealthsettings_show", false);
        PreferenceHelper.putString(this, "slidespeed", "2");
        PreferenceHelper.putString(this, "THEME_FINAL", "11v0");

    }

    @Override
    public void onBackPressed() {
        // Back steps one page left. On page 0 it falls through to the default, which leaves setup
        // without writing isFristLaunch.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }


    public void applyLocale() {
        // Builds a Locale from the "lang" preference (default "en") and updates this activity's
        // Resources, so later string lookups use that language.
        String languageToLoad = PreferenceHelper.getString(getApplicationContext(), "lang", "en");
        Locale locale = new Locale(languageToLoad);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    public boolean isXiaomiDevice() {
        // Comparing against the constant is case-insensitive, so both "Xiaomi" and "XIAOMI" match.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
