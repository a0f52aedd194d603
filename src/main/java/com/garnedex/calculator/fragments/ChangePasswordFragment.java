/*
 * Lets the user replace the app's lock password, either a four-digit PIN or a drawn pattern,
 * picked by the stored "passwordtype" preference. Unless built through
 * getInstanceForPasswordReset, the user must first match the stored password. Then the new value
 * must be entered twice and both entries must agree before it is saved under
 * AppConstants.PASSWORD_KEY and the fragment is popped through FragmentChanger. PIN digits arrive
 * in onPress and go to confirmPinProtocol, then to changePinPotocol, sharing one password buffer
 * and the Indicator dots. Pattern input switches MaterialLockView listeners from conformListner to
 * setPasswordListner. While alive, the fragment registers itself in
 * AppConstants.changePasswordFragment and keeps the drawer locked.
 */
package com.garnedex.calculator.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AppConstants;
import app.util.AppUtils;

import com.garnedex.calculator.fragments.innerfrahments.ThemeSelectFragment;
import com.garnedex.calculator.views.BigButtonView;
import com.garnedex.calculator.views.Indicator;
import com.garnedex.calculator.views.MaterialLockView;
import com.garnedex.myapplication.R;

import java.io.File;
import java.util.List;

import app.callbacks.FragmentChanger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ChangePasswordFragment extends Fragment implements BigButtonView.OnPressListener
{


    /**
     * Sets "without" so onCreateView skips the old-password check and asks straight for the new
     * one.
     */
    public static Fragment getInstanceForPasswordReset()
    {
        Fragment fragment = new ChangePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("without", true);
        fragment.setArguments(bundle);
        return fragment;

    }

    private boolean withoutConformation = false;

    /**
     * Compares the drawn pattern's string form with the stored password. On a match, after 1 s the
     * view is cleared and switched to setPasswordListner. On a mismatch it is cleared after 1 s;
     * nothing here counts failed tries.
     */
    MaterialLockView.OnPatternListener conformListner = new MaterialLockView.OnPatternListener()
    {
        @Override
        public void onPatternDetected(List patternList, String simplePattern)
        {
            if (currentPassword.equals(simplePattern))
            {
                materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                // A no-argument Handler posts to the current thread's looper, here the UI thread,
                // so the delayed view updates are allowed.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        materialLockView.clearPattern();
                        materialLockView.setOnPatternListener(setPasswordListner);
                        messagePattern.setText(getString(R.string.enter_new_password));
                    }
                }, 1000);
            } else
            {
                messagePattern.setText(getString(R.string.wrong_password));
                materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        materialLockView.clearPattern();
                    }
                }, 1000);
            }
        }

        @Override
        public void onPatternCleared()
        {

        }

        @Override
        public void onPatternCellAdded(List patternList, String simplePattern)
        {

        }

        @Override
        public void onPatternStart()
        {

        }
    };



    private FragmentChanger changer;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        changer = (FragmentChanger) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.authtcation_screen, null, false);
        view.findViewById(R.id.custom_action_bar_my_app).setVisibility(View.VISIBLE);
        indicator = (Indicator) view.findViewById(R.id.indicator);
        // Four dots, matching the four-digit limit in both PIN protocols.
        indicator.setPasswordLength(4);

        AppUtils.getStringPref(getActivity(), "THEME_FINAL", "11v0");
        backgroundView = view.findViewById(R.id.main_back);

        // Needs backgroundView, so it must follow the lookup above.
        setTheme();
        ((BigButtonView) view.findViewById(R.id.button_1)).setOnPressListener(this);
        ((BigButtonView) view.findViewById(R.id.button_2)).setOnPressListener(this);
        ((BigButtonView) view.findViewById(R.id.button_3)).setOnPressListener(this);
        ((BigButtonView) view.findViewById(R.id.button_4)).setOnPressListener(this);
        ((BigButtonView) view.findViewById(R.id.button_5)).setOnPressListener(this);
        ((BigButtonView) view.findViewById(R.id.button_6)).setOnPressListener(this);
        ((BigButtonView) view.findViewById(R.id.button_7)).setOnPressListener(this);
        ((BigButtonView) view.findViewById(R.id.button_8)).setOnPressListener(this);
        ((BigButtonView) view.findViewById(R.id.button_9)).setOnPressListener(this);
        ((BigButtonView) view.findViewById(R.id.button_0)).setOnPressListener(this);
        ((BigButtonView) view.findViewById(R.id.button_b)).setOnPressListener(new BigButtonView.OnPressListener()
        {
            // Backspace drops the last digit and one dot in either PIN phase; it does nothing on
            // an empty buffer.
            @Override
            public void onPress(String input)
            {
                if (password.length() != 0)
                {
                    password = password.substring(0, password.length() - 1);
                    indicator.delete();
                }

            }
        });

       // Without arguments the old password must be confirmed first.
       if(getArguments()!=null)
           withoutConformation = getArguments().getBoolean("without");




       pinView = view.findViewById(R.id.lock_view__pin);
        patternView = view.findViewById(R.id.lock_view__patten);

        messagePin = (TextView) pinView.findViewById(R.id.message_pin);
        messagePattern = (TextView) patternView.findViewById(com.google.android.material.R.id.message);

        // Both are hidden, then only the view for the stored type is shown; any other type value
        // leaves both hidden.
        pinView.setVisibility(View.GONE);
        patternView.setVisibility(View.GONE);

        // With no stored type, the pattern screen is used.
        passwordType = AppUtils.getStringPref(getActivity(), "passwordtype", "PASSWORD_TYPE_PATTERN");
        currentPassword = AppUtils.getStringPref(getActivity(), AppConstants.PASSWORD_KEY, "");

        if (passwordType.equals("PASSWORD_TYPE_PIN"))
        {
            pinView.setVisibility(View.VISIBLE);
            if(withoutConformation)
            {
                messagePin.setText(R.string.enter_nnew_password);
                // Marks the old password as confirmed, so onPress sends digits straight to
                // changePinPotocol.
                passwordConfirmed = true;

            }else
                messagePin.setText(R.string.enter_old_passward);

        } else if (passwordType.equals("PASSWORD_TYPE_PATTERN"))
        {
            patternView.setVisibility(View.VISIBLE);
            // Only assigned in the pattern branch; the PIN path never touches materialLockView.
            materialLockView = (MaterialLockView) patternView.findViewById(R.id.pattern);
            if(withoutConformation)
            {
                messagePattern.setText(R.string.enter_nnew_password);
                materialLockView.setOnPatternListener(setPasswordListner);
            }else
            {
                messagePattern.setText(R.string.enter_old_passward);
                materialLockView.setOnPatternListener(conformListner);
            }

        }

        return view;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Static handle to the live instance; onDestroy sets it back to null.
        AppConstants.changePasswordFragment = this;
        // Paired with UnlockDrawer in onDestroy.
        changer.LockDrawer();


    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        changer.UnlockDrawer();
        AppConstants.changePasswordFragment = null;
    }

    // theme pref has the form "<type>v<value>": 11 built-in image, 12 built-in colour, 14 custom file
    private void setTheme()
    {
        String currentTheme = AppUtils.getStringPref(getActivity(), "THEME_FINAL", "11v0");
        // Splits on "v": "12v3" gives type 12 and index 3, so the background becomes
        // themeColors[3]. "14vbg.jpg" loads the file bg.jpg from the app's "theme" directory. A
        // non-numeric prefix throws NumberFormatException. An unmatched type leaves the background
        // as it is.
        int type = Integer.parseInt(currentTheme.split("v")[0]);
        if (type == ThemeSelectFragment.REQUEST_CLASSIC_THEME)
        {
            int themePos = Integer.parseInt(currentTheme.split("v")[1]);
            // Index into the built-in image table, loaded without Glide's disk cache.
            Glide.with(getActivity()).load(AppConstants.iconResIds[themePos]).diskCacheStrategy(DiskCacheStrategy.NONE).into(backgroundView);
        } else if (type == ThemeSelectFragment.REQUEST_COLOR_THEME)
        {
            int themePos = Integer.parseInt(currentTheme.split("v")[1]);
            backgroundView.setImageResource(AppConstants.themeColors[themePos]);
        } else if (type == ThemeSelectFragment.REQUEST_CUSTOM_THEME)
        {

            File themeDirectory = new File(getActivity().getFilesDir(), "theme");
            Glide.with(getActivity()).load(new File(themeDirectory, currentTheme.split("v")[1])).into(backgroundView);

        }
    }

    View pinView, patternView;

    MaterialLockView materialLockView;
    TextView messagePin;
    TextView messagePattern;


    @Override
    public void onPress(String digit)
    {
        // The confirmation flag decides the phase: old-PIN check first, then new-PIN entry.
        if (!passwordConfirmed)
        {
            confirmPinProtocol(digit);
        } else
            changePinPotocol(digit);

    }

    ImageView backgroundView;
    String password = "";
    String passwordMain = "";
    int passwordSteps = 0;
    boolean passwordConfirmed = false;
    private String passwordType;

    /**
     * passwordSteps 0 collects the first new PIN and step 1 the repeat. Typing 1234 stores
     * passwordMain "1234" and empties the buffer. Typing 1234 again saves it, while 1243 shows a
     * mismatch and clears the buffer after 1 s, staying in step 1. Because the first block empties
     * the buffer, the second block cannot fire on the same digit.
     */
    public void changePinPotocol(String digit)
    {
        // Digits past the fourth are ignored until the buffer is emptied.
        if (password.length() < 4)
        {
            password += digit;
            indicator.add();
        }

        if (passwordSteps == 0 && password.length() == 4)
        {
            indicator.clear();
            messagePin.setText(getString(R.string.repeat_new_password));
            passwordMain = password;
            password = "";
            passwordSteps = 1;
        }
        if (passwordSteps == 1 && password.length() == 4)
        {
            if (password.equals(passwordMain))
            {
                // Type and password are saved together so the lock screen reads a PIN under the
                // PIN type.
                AppUtils.saveString(getActivity(), "passwordtype", "PASSWORD_TYPE_PIN");
                AppUtils.saveString(getActivity(), AppConstants.PASSWORD_KEY, password);
                Toast.makeText(getActivity(), R.string.password_set_sucess, Toast.LENGTH_SHORT).show();

                // Leaving through FragmentChanger runs onDestroy, which unlocks the drawer.
                changer.popFragment();
            } else
            {
                messagePin.setText(getString(R.string.wrong_match));
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        indicator.clear();
                        password = "";
                        messagePin.setText(getString(R.string.repeat_new_password));
                    }
                }, 1000);
            }
        }
    }


    Indicator indicator;
    private String currentPassword;

    /**
     * Once four digits are collected, compares them with the password loaded in onCreateView. A
     * match flips passwordConfirmed, so the next onPress goes to changePinPotocol.
     */
    public void confirmPinProtocol(String digit)
    {

        if (password.length() < 4)
        {
            password += digit;
            indicator.add();
        }

        if (password.length() == 4)
        {
            // The dots clear at once on both outcomes, but after a wrong entry the buffer itself
            // is emptied only when the 1 s delay ends.
            indicator.clear();
            if (currentPassword.equals(password))
            {
                passwordConfirmed = true;
                // Cleared at once: the next digit already starts the new PIN.
                password = "";
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        messagePin.setText(getString(R.string.enter_nnew_password));
                    }
                }, 1000);
            } else
            {
                messagePin.setText(getString(R.string.wrong_password));
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        indicator.clear();
                        password = "";
                    }
                }, 1000);
            }
        }
    }

    /**
     * Pattern phase: 0 waits for the first new pattern, 1 for the repeat. A mismatch does not
     * reset it, so the user keeps confirming against the first pattern.
     */
    int step = 0;

    MaterialLockView.OnPatternListener setPasswordListner = new MaterialLockView.OnPatternListener()
    {
        @Override
        public void onPatternDetected(List patternList, String simplePattern)
        {
            // Patterns with fewer than four cells are rejected and step stays unchanged.
            if (patternList.size() >= 4)
            {
                if (step == 0)
                {
                    // The shared password field holds the first pattern's string until the repeat
                    // is compared.
                    password = simplePattern;
                    materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                    messagePattern.setText(R.string.please_confirm);
                    step++;
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            materialLockView.clearPattern();
                            materialLockView.setEnabled(true);
                        }
                    }, 800);

                } else if (step == 1)
                {
                    if (password.equals(simplePattern))
                    {
                        AppUtils.saveString(getActivity(), AppConstants.PASSWORD_KEY, password);
                        AppUtils.saveString(getActivity(), "passwordtype", "PASSWORD_TYPE_PATTERN");
                        Toast.makeText(getActivity(), R.string.password_set, Toast.LENGTH_SHORT).show();
                        changer.popFragment();
                    } else
                    {
                        messagePattern.setText(R.string.wrong_match);
                        materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        // Drawing is blocked for the 800 ms before the wrong pattern is cleared.
                        materialLockView.setEnabled(false);
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                materialLockView.clearPattern();
                                materialLockView.setEnabled(true);
                            }
                        }, 800);

                    }
                }
            } else
            {
                messagePattern.setText(R.string.connect_at_least);
                materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        materialLockView.clearPattern();
                    }
                }, 800);
            }
        }

        @Override
        public void onPatternCleared()
        {

        }

        @Override
        public void onPatternCellAdded(List patternList, String simplePattern)
        {

        }

        @Override
        public void onPatternStart()
        {
            // Each new stroke replaces any earlier message with the release hint.
            messagePattern.setText(R.string.release_finder_when_done);

        }
    };
}
