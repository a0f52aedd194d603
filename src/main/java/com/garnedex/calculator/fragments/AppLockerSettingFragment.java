/*
 * Settings page that loads two boolean preferences into switches and writes each change straight
 * back. onAttach keeps the host as a FragmentChanger, which the change-password row uses to swap
 * in ChangePasswordFragment.
 */
package com.garnedex.calculator.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.callbacks.FragmentChanger;
import app.util.AppUtils;

import com.garnedex.myapplication.R;

/**
 * Tab 1 of SettingMainFragment: the app locker's own settings. The app-lock secret (pattern or
 * PIN, under passwordPatternKey and "passwordtype") is changed through ChangePasswordFragment,
 * "randomKeys" shuffles the keys of the PIN lock screen, and "intruderselfie" lets
 * AuthanticationBackWard photograph a wrong entry.
 */
public class AppLockerSettingFragment extends Fragment {

    private FragmentChanger changer;

    public AppLockerSettingFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentChanger, or this cast throws ClassCastException
        // on attach.
        changer = (FragmentChanger) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_locker_setting_layout, container, false);
        view.findViewById(R.id.changeLockPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host decides how the page is shown. Each click supplies a new
                // ChangePasswordFragment.
                changer.changeFragment(new ChangePasswordFragment());
            }
        });
        SwitchCompat randomKeys = view.findViewById(R.id.randomKeysSwitch);
        // The switch state is set before the listener is attached, so this initial setChecked does
        // not write the preference back.
        randomKeys.setChecked(AppUtils.getBooleanPref(getActivity(), "randomKeys"));
        randomKeys.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is saved as soon as the switch flips; there is no separate save
                // step.
                AppUtils.saveBoolean(getActivity(), "randomKeys", isChecked);
            }
        });
        SwitchCompat intruderSelfie = view.findViewById(R.id.intruderSelfieSwitch);
        // Same load-then-listen order as randomKeys, for the intruder selfie key.
        intruderSelfie.setChecked(AppUtils.getBooleanPref(getActivity(), "intruderselfie"));
        intruderSelfie.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.saveBoolean(getActivity(), "intruderselfie", isChecked);
            }
        });
        return view;
    }
}
