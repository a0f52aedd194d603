/*
 * Runs a screen that changes the app's lock secret between a 4-digit PIN and a drawn pattern, and
 * hands the new secret back to the caller through setResult. The intent's "change_pass_key" picks
 * the route. With 100 the current pattern is checked against the "pass" extra and a new PIN is
 * then typed twice; with 101 the current PIN is checked and a new pattern is then drawn twice. The
 * ten digit buttons feed onPress, which routes by isSettingNewPin, while the pattern view's
 * listener is swapped from the verify version to the setup version. The fields enteredPin and
 * setupStep are shared by these steps, so each step resets them before reusing them.
 */
package com.garnedex.calculator;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConstants;
import app.util.AppUtils;

import com.garnedex.calculator.views.BigButtonView;
import com.garnedex.calculator.views.Indicator;
import com.garnedex.calculator.views.MaterialLockView;
import com.garnedex.myapplication.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class LockScreenPin extends AppCompatActivity implements BigButtonView.OnPressListener {
    Indicator indicator;
    /**
     * Digits typed so far, at most 4; during pattern setup it instead holds the first drawn
     * pattern string while the confirmation is awaited.
     */
    private String enteredPin;
    /**
     * First complete new PIN, kept so the repeated entry can be compared against it.
     */
    private String firstPin;
    /**
     * 0 while the first new PIN or pattern is collected, 1 while its confirmation is expected;
     * setupNewPattern resets it to 0.
     */
    private int setupStep = 0;
    View pinLayout, patternLayout;
    private TextView pinMessage;
    ImageView backgroundImage;
    MaterialLockView patternView;
    private TextView patternMessage;
    /**
     * Current secret from the "pass" extra, compared as a plain string with either the typed PIN
     * or the pattern's simplePattern string.
     */
    String storedPassword;
    /**
     * Stays 0 when there are no extras, in which case neither branch at the end of onCreate runs
     * and both layouts keep the visibility set in the layout file.
     */
    int changePassMode;
    /**
     * Chooses which PIN handler onPress uses: true in mode 100, where digits form a new PIN, and
     * false in mode 101, where digits check the old PIN.
     */
    private boolean isSettingNewPin = false;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        // Applied before setContentView so the inflated layout and its strings use the saved
        // language.
        applySavedLanguage();
        storedPassword = getIntent().getStringExtra("pass");
        if (extras != null) {
            changePassMode = extras.getInt("change_pass_key");
        }
        setContentView(R.layout.authtcation_screen);
        findViewById(R.id.custom_action_bar_my_app).setVisibility(View.VISIBLE);
        // The custom back control reports RESULT_CANCELED with no data intent.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        ((BigButtonView) findViewById(R.id.button_1)).setOnPressListener(this);
        ((BigButtonView) findViewById(R.id.button_2)).setOnPressListener(this);
        ((BigButtonView) findViewById(R.id.button_3)).setOnPressListener(this);
        ((BigButtonView) findViewById(R.id.button_4)).setOnPressListener(this);
        ((BigButtonView) findViewById(R.id.button_5)).setOnPressListener(this);
        ((BigButtonView) findViewById(R.id.button_6)).setOnPressListener(this);
        ((BigButtonView) findViewById(R.id.button_7)).setOnPressListener(this);
        ((BigButtonView) findViewById(R.id.button_8)).setOnPressListener(this);
        ((BigButtonView) findViewById(R.id.button_9)).setOnPressListener(this);
        ((BigButtonView) findViewById(R.id.button_0)).setOnPressListener(this);

        ((BigButtonView) findViewById(R.id.button_b)).setOnPressListener(new BigButtonView.OnPressListener() {

            @Override
            public void onPress(String number) {
                // Backspace drops the last digit and one indicator dot; it is ignored when nothing
                // has been typed, which avoids calling substring(0, -1).
                if (enteredPin.length() != 0) {
                    enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                    indicator.delete();
                }
            }
        });

        pinLayout = findViewById(R.id.lock_view__pin);
        patternLayout = findViewById(R.id.lock_view__patten);
        pinMessage = pinLayout.findViewById(R.id.message_pin);
        patternMessage = patternLayout.findViewById(com.google.android.material.R.id.message);
        backgroundImage = findViewById(R.id.main_back);
        indicator = findViewById(R.id.indicator);
        // The indicator is sized for the fixed 4-digit PIN that both PIN handlers count to.
        indicator.setPasswordLength(4);
        // The theme preference has the form number, 'v', value; for example "12v3" gives theme 12
        // and index 3 into AppConstants.themeColors, while for theme 14 the part after 'v' is a
        // file name in the app's files/theme folder. Any other number leaves the layout's
        // background as it is.
        String theme=AppUtils.getStringPref(this, "THEME_FINAL", "11v0");
        int themeNumber=Integer.parseInt(theme.split("v")[0]);
        if(themeNumber==11){
            int positon=Integer.parseInt(theme.split("v")[1]);
            Glide.with(this)
                    .load(AppConstants.iconResIds[positon])
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(backgroundImage);
        } else if(themeNumber==12){
            int positon=Integer.parseInt(theme.split("v")[1]);
            backgroundImage.setImageResource(AppConstants.themeColors[positon]);
        }else if(themeNumber==14){
            File dir = new File(getFilesDir(), "theme");
            File path = new File(dir, theme.split("v")[1]);
            Glide.with(this).load(path).into(backgroundImage);
        }

        // Must start empty before any press, since both PIN handlers and backspace call length()
        // on it.
        enteredPin = "";

        // Mode 100 starts on the pattern layout; new-PIN entry is armed now, so once the old
        // pattern is accepted, digit presses go straight to enterNewPinDigit.
        if (changePassMode == 100) {
            patternLayout.setVisibility(View.VISIBLE);
            pinLayout.setVisibility(View.GONE);
            isSettingNewPin = true;
            verifyOldPattern();
        } else if (changePassMode == 101) {
            // Mode 101 starts by asking for the current PIN, which verifyOldPinDigit checks.
            pinLayout.setVisibility(View.VISIBLE);
            pinMessage.setText(R.string.enter_old_password);
            patternLayout.setVisibility(View.GONE);
            isSettingNewPin = false;
        }
    }

    /**
     * Collects a new PIN in two rounds: the first four digits are kept in firstPin, and the next
     * four must match them. Example: typing 1234 and then 1243 shows the mismatch message and, one
     * second later, clears only the second entry, so the user retries the confirmation rather than
     * starting over.
     */
    public void enterNewPinDigit(String number) {
        // for each entered digit, add indicator and check if step is finish
        if (enteredPin.length() < 4) {
            enteredPin = enteredPin + number;
            indicator.add();
        }

        // Set new pin mode
        // first entry complete: keep it and ask for the pin again
        if (this.setupStep == 0 && enteredPin.length() == 4) {
            // The first-round block empties enteredPin before the second-round check below runs,
            // so the press that completes round one cannot also be judged as the confirmation.
            indicator.clear();
            pinMessage.setText(R.string.repeat_new_password);
            this.firstPin = this.enteredPin;
            this.enteredPin = "";
            this.setupStep = 1;
        }

        //Repeat new pin
        if (this.setupStep == 1 && enteredPin.length() == 4) {
            if (this.enteredPin.equals(firstPin)) {
                // Success returns the PIN under AppConstants.passwordPatternKey, and the
                // passwordtype extra marks which kind of secret the value is.
                Intent i = new Intent();
                i.putExtra("passwordtype", "PASSWORD_TYPE_PIN");
                i.putExtra(AppConstants.passwordPatternKey, this.enteredPin);
                Toast.makeText(LockScreenPin.this, R.string.password_set_sucess, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK, i);
                finish();
            } else {
                pinMessage.setText(R.string.wrong_match);
                (new Handler()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        indicator.clear();
                        enteredPin = "";
                        pinMessage.setText(R.string.repeat_new_password);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Checks the current PIN once four digits are typed. A match hides the PIN layout, shows the
     * pattern layout and installs the new-pattern listener; a mismatch shows the error and wipes
     * the entry after one second.
     */
    public void verifyOldPinDigit(String number) {
        // for each entered digit, add indicator and check if step is finish
        if (enteredPin.length() < 4) {
            enteredPin = enteredPin + number;
            indicator.add();
        }

        // Finish insert pin of 4 digit
        if (enteredPin.length() == 4) {
            // Clear pin from indicator
            indicator.clear();

            // Validate the entered pin
            if (this.storedPassword.equals(this.enteredPin)) {
                patternLayout.setVisibility(View.VISIBLE);
                pinLayout.setVisibility(View.GONE);

                setupNewPattern();
            } else {
                pinMessage.setText(R.string.wrong_match);
                // Do a little delay before resetting the entered pin
                (new Handler()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        indicator.clear();
                        enteredPin = "";
                    }
                }, 1000);
            }
        }
    }

    /**
     * Installs a listener that checks a drawn pattern's simplePattern string against
     * storedPassword. On a match the PIN layout replaces the pattern layout, and no further switch
     * is needed because isSettingNewPin was already set true in onCreate. A wrong pattern is
     * marked Wrong and cleared after one second, and the listener stays in place for another try.
     */
    public void verifyOldPattern() {
        patternMessage = patternLayout.findViewById(com.google.android.material.R.id.message);
        patternMessage.setText(R.string.draw_old_unlock_pattern);
        patternView = patternLayout.findViewById(R.id.pattern);

        patternView.setOnPatternListener(new MaterialLockView.OnPatternListener() {

            @Override
            public void onPatternStarted() {

            }

            @Override
            public void onPatternDetected(List pattern, String simplePattern) {
                if (storedPassword.equals(simplePattern)) {
                    patternLayout.setVisibility(View.GONE);
                    pinLayout.setVisibility(View.VISIBLE);
                    pinMessage.setText(R.string.enter_new_password);
                } else {
                    patternMessage.setText(R.string.wrong_password);
                    patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    // Do a little delay before clearing the pattern
                    (new Handler()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            patternView.clearPattern();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onPatternCleared() {
                // Restores the default drawing hint whenever the view reports a cleared pattern.
                patternMessage.setText(R.string.release_finder_when_done);
            }

            @Override
            public void onPatternCellAdded(List pattern, String simplePattern) {

            }
        });
    }

    /**
     * Replaces the pattern listener with one that records a new pattern and then asks for it
     * again; setupStep is reset here because PIN setup uses the same field.
     */
    public void setupNewPattern() {
        setupStep = 0;
        patternView = patternLayout.findViewById(R.id.pattern);
        patternView.setOnPatternListener(new MaterialLockView.OnPatternListener() {

            @Override
            public void onPatternStarted() {

            }

            @Override
            public void onPatternDetected(List pattern, String simplePattern) {
                // At least four cells in your pattern
                if (pattern.size() >= 4) {
                    // The first drawing is stored in enteredPin and the step advances; 800 ms
                    // later the grid is cleared and re-enabled for the confirmation.
                    if (setupStep == 0) {
                        enteredPin = simplePattern;

                        patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                        patternMessage.setText(R.string.confirm_pattern);
                        setupStep++;

                        (new Handler()).postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                patternView.clearPattern();
                                patternView.setEnabled(true);
                            }
                        }, 800);
                    } else if (setupStep == 1) {
                        // A mismatch keeps setupStep at 1 and keeps the stored first pattern, so
                        // only the confirmation has to be redrawn.
                        if (enteredPin.equals(simplePattern)) {
                            Intent i = new Intent();
                            i.putExtra("passwordtype", "PASSWORD_TYPE_PATTERN");
                            i.putExtra(AppConstants.passwordPatternKey, enteredPin);
                            setResult(RESULT_OK, i);
                            Toast.makeText(LockScreenPin.this, R.string.password_set_sucess, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                            patternMessage.setText(R.string.wrong_match);
                            (new Handler()).postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    patternView.clearPattern();
                                    patternMessage.setText(R.string.confirm_pattern);
                                }
                            }, 800);
                        }
                    }
                } else {
                    // Fewer than four cells is rejected at either step without changing setupStep;
                    // for example, a 3-cell drawing during confirmation is just cleared, and the
                    // view waits for another.
                    patternMessage.setText(R.string.connect_at_least);
                    patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    // Do a little delay before clearing the pattern
                    (new Handler()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            patternView.clearPattern();
                        }
                    }, 800);
                }
            }

            @Override
            public void onPatternCleared() {
                patternMessage.setText(R.string.release_finder_when_done);
            }

            @Override
            public void onPatternCellAdded(List pattern, String simplePattern) {

            }
        });
    }

    @Override
    public void onPress(String number) {
        // Only the ten digit buttons reach here, because backspace has its own listener.
        if (isSettingNewPin) {
            enterNewPinDigit(number);
        } else {
            verifyOldPinDigit(number);
        }
    }

    /**
     * Reads the "lang" preference, defaulting to "en", and writes that locale into the resources'
     * configuration, so string lookups on this activity's resources afterwards use it.
     */
    public void applySavedLanguage() {
        String language = AppUtils.getStringPref(getApplicationContext(), "lang", "en");
        Locale locale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = locale;
        resources.updateConfiguration(conf, dm);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }
}
