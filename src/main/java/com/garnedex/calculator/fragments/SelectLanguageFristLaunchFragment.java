/*
 * Lets the user choose the app language on first launch. It checks the radio button for the code
 * stored under "lang", with "en" as the default, and only then listens for changes. A new choice
 * saves its language code and applies it to the app resources. The change then restarts
 * FristLaunchActivity and finishes the current activity, so the screen is built again in the new
 * language.
 */
package com.garnedex.calculator.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garnedex.calculator.FristLaunchActivity;
import com.garnedex.calculator.utils.PreferenceHelper;
import com.garnedex.myapplication.R;

import java.util.Locale;

public class SelectLanguageFristLaunchFragment extends Fragment {

    RadioButton en;
    RadioButton es;
    RadioButton it;
    RadioButton fr;
    RadioButton hi;
    RadioButton ru;
    RadioButton pt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows the radio group and hides the langRec view.
        View view = inflater.inflate(R.layout.frist_launch_select_language, null, false);
        RadioGroup group = (RadioGroup) view.findViewById(R.id.languageGroup);
        group.setVisibility(View.VISIBLE);
        view.findViewById(R.id.langRec).setVisibility(View.GONE);
        en = (RadioButton) view.findViewById(R.id.radioEnglish);
        es = (RadioButton) view.findViewById(R.id.radioSpanish);
        it = (RadioButton) view.findViewById(R.id.radioItalian);
        fr = (RadioButton) view.findViewById(R.id.radioFrench);
        hi = (RadioButton) view.findViewById(R.id.radioHindi);
        ru = (RadioButton) view.findViewById(R.id.radioRussia);
        pt = (RadioButton) view.findViewById(R.id.radioPortuguese);

        // Runs before the change listener is attached. Otherwise, checking the stored language
        // here would save it again and restart the activity while the screen is still being built.
        checkRadioas(PreferenceHelper.getString(getActivity(), "lang", "en"));
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button maps to one language code, which is both applied and saved. An id
                // not listed here changes nothing.
                switch (checkedId) {
                    case R.id.radioEnglish:
                        PreferenceHelper.putString(getActivity(), "lang", "en");
                        setLocale("en");
                        break;
                    case R.id.radioSpanish:
                        setLocale("es");
                        PreferenceHelper.putString(getActivity(), "lang", "es");
                        break;
                    case R.id.radioItalian:
                        setLocale("it");
                        PreferenceHelper.putString(getActivity(), "lang", "it");
                        break;
                    case R.id.radioFrench:
                        setLocale("fr");
                        PreferenceHelper.putString(getActivity(), "lang", "fr");
                        break;
                    case R.id.radioHindi:
                        setLocale("hi");
                        PreferenceHelper.putString(getActivity(), "lang", "hi");
                        break;
                    case R.id.radioRussia:
                        setLocale("ru");
                        PreferenceHelper.putString(getActivity(), "lang", "ru");
                        break;
                    case R.id.radioPortuguese:
                        setLocale("pt");
                        PreferenceHelper.putString(getActivity(), "lang", "pt");
                        break;
                }
            }
        });
        return view;
    }

    /**
     * Builds a Locale from the bare language code (for example "pt", with no country) and writes
     * it into the app resources. It then starts FristLaunchActivity again and finishes this
     * activity, so the fragment must still be attached.
     */
    public void setLocale(String s) {
        Locale locale = new Locale(s);
        Resources resources = getResources();

        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        startActivity(new Intent(getActivity(), FristLaunchActivity.class));
        getActivity().finish();
    }

    /**
     * Checks the button matching a stored code. A code not listed leaves every button unchecked.
     * equals is called on s, so s must not be null.
     */
    public void checkRadioas(String s) {
        if (s.equals("en")) {
            en.setChecked(true);
        } else if (s.equals("it")) {
            it.setChecked(true);
        } else if (s.equals("hi")) {
            hi.setChecked(true);
        } else if (s.equals("fr")) {
            fr.setChecked(true);
        } else if (s.equals("es")) {
            es.setChecked(true);
        } else if (s.equals("pt")) {
            pt.setChecked(true);
        } else if (s.equals("ru")) {
            ru.setChecked(true);
        }
    }
}
