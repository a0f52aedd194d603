/*
 * Shows two settings pages in a tabbed ViewPager and keeps the second page behind a saved password
 * pattern. Selecting page 1 with no saved pattern starts LockScreenPattern for a result.
 * onActivityResult then saves the returned type and pattern on success, or moves the pager back to
 * page 0. setDriveActive forwards to the page 0 fragment. The host activity must implement
 * FragmentChanger, because both onAttach overloads cast it.
 */
package com.garnedex.calculator.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.AppConstants;
import app.util.AppUtils;

import com.google.android.material.tabs.TabLayout;
import com.garnedex.calculator.LockScreenPattern;
import com.garnedex.calculator.MainActivity;
import com.garnedex.myapplication.R;

import app.callbacks.FragmentChanger;

/**
 * This class represents the main fragment which is used to switch between setting
 * fragment and applocker setting fragment
 */
public class SettingMainFragment extends Fragment {

    //fragment for setting vault
    SettingFragment fragment = new SettingFragment();

    //fragment for app locker setting
    AppLockerSettingFragment appLockerFragment = new AppLockerSettingFragment();

    //viewpage for combining both fragments
    ViewPager pager;

    TabLayout tabs;

    public SettingMainFragment() {

    }

    /**
     * True once a non-empty pattern is stored under AppConstants.passwordPatternKey.
     */
    public boolean isPasswordSet() {
        String savedPassword = AppUtils.getStringPref(getActivity(), AppConstants.passwordPatternKey, "");
        return !savedPassword.equals("");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Turns ads back on, since onPageSelected turned them off before launching the pattern
        // screen.
        MainActivity.adAllowed = true;
        // The request code is not checked, so any successful child result saves both extras.
        if (resultCode == Activity.RESULT_OK) {
            try {
                AppUtils.saveString(getActivity(), "passwordtype", data.getStringExtra("passwordtype"));
                AppUtils.saveString(getActivity(), AppConstants.passwordPatternKey, data.getStringExtra(AppConstants.passwordPatternKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Cancelling the pattern screen leaves no password, so the pager goes back to the
            // vault page.
            pager.setCurrentItem(0);
        }
    }

    FragmentChanger changer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement FragmentChanger.
        changer = (FragmentChanger) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_fragment_layout, container, false);
        pager = view.findViewById(R.id.pager);
        tabs = view.findViewById(R.id.tabs);
        pager.setAdapter(new SettingsPagerAdapter(getChildFragmentManager()));
        // With two pages, a limit of 2 keeps both created while either one is shown.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // the app locker tab needs a password to be set first
            @Override
            public void onPageSelected(int i) {
                // Page 1 is the app locker page; page 0 needs no check.
                if (i == 1) {
                    if (!isPasswordSet()) {
                        // Ads stay off while the pattern screen is in front.
                        MainActivity.adAllowed = false;
                        startActivityForResult(new Intent(getActivity(), LockScreenPattern.class), 23);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabs.setupWithViewPager(pager);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setDriveActive(boolean active) {
        // Reaches whichever SettingFragment instance instantiateItem last returned for page 0.
        fragment.setDriveActive(active);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        changer = (FragmentChanger) activity;
    }

    private class SettingsPagerAdapter extends FragmentPagerAdapter {

        public SettingsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two fixed pages, 0 for vault settings and 1 for app locker settings, matching
            // getPageTitle and getItem.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.vault_setting);
            } else {
                return getString(R.string.app_locker_setting);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment manager calls getItem only when it has no fragment for the page yet.
            if (position == 0) {
                return fragment;
            } else {
                return appLockerFragment;
            }
        }

        // After a recreation the pager shows the restored page, not getItem's; setDriveActive
        // must reach the one shown.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment page = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                fragment = (SettingFragment) page;
            }
            return page;
        }
    }
}
