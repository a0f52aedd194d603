/*
 * Lets the user set a pattern password by drawing it twice. The first drawing of at least four
 * cells is held in memory, and a matching second drawing is saved to preferences and returned as
 * the activity result. stage and firstPattern carry state between the two drawings, and the
 * background comes from the THEME_FINAL preference. Any pause finishes the activity, which
 * abandons an unfinished setup.
 */
package com.garnedex.calculator;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConstants;
import app.util.AppUtils;

import com.garnedex.calculator.views.MaterialLockView;
import com.garnedex.myapplication.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class LockScreenPattern extends AppCompatActivity {

    MaterialLockView lockView;
    TextView messageView;
    ImageView backgroundImage;
    String firstPattern;
    /**
     * 0 while waiting for the first drawing, 1 while waiting for the confirmation drawing.
     */
    int stage = 0;
    boolean saved = false;
    Handler handler;


    /**
     * THEME_FINAL holds "<type>v<value>": the default "11v0" gives type 11 and value 0, so
     * iconResIds[0] is loaded through Glide without disk caching. Type 12 uses the value as an
     * index into themeColors, and type 14 treats it as a file name under files/theme. Any other
     * type leaves the image as inflated.
     */
    private void applyTheme() {

        String theme = AppUtils.getStringPref(this, "THEME_FINAL", "11v0");
        int themeId = Integer.parseInt(theme.split("v")[0]);
        String backImgType = themeId + "";

        if (backImgType.equals("11")) {

            int indexForImages = Integer.parseInt(theme.split("v")[1]);
            Glide.with(this).load(AppConstants.iconResIds[indexForImages]).diskCacheStrategy(DiskCacheStrategy.NONE).into(backgroundImage);

        } else if (backImgType.equals("12")) {

            int indexForImages = Integer.parseInt(theme.split("v")[1]);
            backgroundImage.setImageResource(AppConstants.themeColors[indexForImages]);

        } else if (backImgType.equals("14")) {

            File path = new File(getFilesDir(), "theme");
            File f = new File(path, theme.split("v")[1]);

            Glide.with(this).load(f).into(backgroundImage);

        }
    }

    public void setLocale() {

        Locale myLocale = new Locale(AppUtils.getStringPref(getApplicationContext(), "lang", "en"));
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout's strings use the saved language.
        setLocale();
        handler = new Handler();
        setContentView(R.layout.lock_screen_pattern);
        lockView = (MaterialLockView) findViewById(R.id.pattern);
        messageView = (TextView) findViewById(com.google.android.material.R.id.message);
        backgroundImage = findViewById(R.id.back);
        applyTheme();

        lockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                messageView.setText(R.string.release_finder_when_done);
            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List progressPattern, String simplePattern) {

            }

            @Override
            public void onPatternDetected(List pattern, String simplePattern) {
                // A pattern under four cells is rejected in either stage and does not change
                // stage.
                if (pattern.size() >= 4) {


                    if (stage == 0) {

                        firstPattern = simplePattern;

                        lockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                        messageView.setText(R.string.confirm_pattern);
                        stage = stage + 1;

                        // After 800 ms the first drawing is cleared and the view re-enabled, so
                        // the confirmation starts on an empty grid.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lockView.clearPattern();
                                lockView.setEnabled(true);
                            }
                        }, 800);

                    } else if (stage == 1) {

                        // The two drawings must produce the same simplePattern string to count as
                        // a match.
                        if (firstPattern.equals(simplePattern)) {

                            //put the pattern password to result intent and set the result ok
                            Intent i = new Intent();
                            // The pattern is returned to the caller with RESULT_OK and also
                            // written to preferences along with the password type, before the
                            // activity finishes.
                            i.putExtra("passwordtype", "PASSWORD_TYPE_PATTERN");
                            i.putExtra(AppConstants.passwordPatternKey, firstPattern);
                            setResult(RESULT_OK, i);
                            saved = true;
                            Toast.makeText(LockScreenPattern.this, R.string.password_set_sucess, Toast.LENGTH_SHORT).show();
                            AppUtils.saveString(LockScreenPattern.this, AppConstants.passwordPatternKey, firstPattern);
                            AppUtils.saveString(LockScreenPattern.this, "passwordtype", "PASSWORD_TYPE_PATTERN");
                            finish();
                        } else {
                            // A mismatch sends the user back to drawing a new first pattern.
                            stage = 0;
                            messageView.setText(R.string.please_draw_a_pattern_to_set_password);
                            lockView.clearPattern();
                        }
                    }

                } else {
                    messageView.setText(R.string.connect_at_least);
                    lockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    // Uses the activity's handler to clear the rejected drawing after 800 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lockView.clearPattern();
                        }
                    }, 800);
                }
            }
        });

    }

    /**
     * Finishing on every pause means that switching away discards a half-finished setup, and the
     * caller gets RESULT_CANCELED unless a result was already set.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }


}
