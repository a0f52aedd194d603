/*
 * Sets up a two-tab backup screen, with local backup on tab 0 and cloud-drive backup on tab 1,
 * through a ViewPager linked to a TabLayout. A single DriveBackUpFragment is created with each
 * view and returned for tab 1, and switching to that tab asks it to fetch the file list from the
 * drive. The host activity must implement FragmentChanger.
 */
package com.garnedex.calculator.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garnedex.myapplication.R;

import app.callbacks.FragmentChanger;

public class BackUpMainFragmnet extends Fragment
{
    TabLayout tabs;
    ViewPager pager;

    FragmentChanger changer;




    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        changer = (FragmentChanger) context;
    }
    DriveBackUpFragment driveBackUpFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.theme_fragment_layout, container, false);
        // New instance per view creation; the pager adapter returns this same object for page 1,
        // so onPageSelected calls the fragment being shown.
        driveBackUpFragment = new DriveBackUpFragment();
        tabs = view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // With only two pages, a limit of 2 keeps both pages alive once created.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new BackUpPagerAdapter(getChildFragmentManager()));
        // Tab labels come from the adapter's getPageTitle.
        tabs.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position)
            {

                // The drive list is fetched only when the user switches to the drive tab; showing
                // page 0 first triggers nothing.
                if(position == 1) driveBackUpFragment.getFileFromDrive();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });


        getActivity().setTitle(R.string.manage_back_up);
        return view;
    }



    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        changer = (FragmentChanger) activity;
    }

    class BackUpPagerAdapter extends FragmentPagerAdapter
    {

        public BackUpPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }


        @Override
        public int getCount()
        {
            // Exactly two pages: 0 local, 1 drive.
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position)
        {
            // getString needs an attached fragment; while detached the title is "".
            if (getActivity() != null)
            {
                if (position == 0)
                {
                    return getString(R.string.local_back_up);
                } else

                    return getString(R.string.goolge_drive_back_up);
            }
            return "";
        }



        @Override
        public Fragment getItem(int position)
        {
            if (position == 0)
            {
                // A fresh LocalBackup for each getItem call on page 0.
                return new LocalBackup();

            } else
            {
                return driveBackUpFragment;
            }
        }
    }
}
