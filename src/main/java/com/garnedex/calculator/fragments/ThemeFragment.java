/*
 * Shows classic, color and custom theme pickers as three tabbed pages and acts as their
 * FragmentChanger and ThemeApplier. onCreateView builds the current Theme from the "THEME_FINAL"
 * preference, and setCurrentTheme replaces it later. Navigation and drawer calls from the pages
 * are passed on to the host activity's changer. updateAdapter refreshes the two pages that did not
 * report the change and then passes the id on. Arguments from getInstanceForThemeWithoutToolbar
 * decide whether the in-layout header with its back button and the extra strip are shown.
 */
package com.garnedex.calculator.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;

import com.google.android.material.tabs.TabLayout;
import com.garnedex.calculator.fragments.authanticatinscreen.AuthanticateFragment;
import com.garnedex.calculator.fragments.innerfrahments.ThemeSelectFragment;
import com.garnedex.calculator.themer.CustomThemeFragment;
import com.garnedex.myapplication.R;

import app.callbacks.FragmentChanger;
import callbacks.ThemeApplier;
import model.Theme;

/**
 * This Fragment is used to select calculator theme
 */
public class ThemeFragment extends Fragment implements FragmentChanger, ThemeApplier {

    ThemePagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    ThemeSelectFragment classicTheme;
    ThemeSelectFragment colorTheme;
    CustomThemeFragment customThemeFragment;

    /**
     * Always sets "key", so onCreateView shows the header with its back button. "ex" is added only
     * when showtheme is true; for example, false gives a bundle holding "key" alone and no extra
     * strip.
     */
    public static Fragment getInstanceForThemeWithoutToolbar(boolean showtheme) {
        ThemeFragment fragment = new ThemeFragment();
        Bundle bundle = new Bundle();
        if (showtheme) {
            bundle.putString("ex", "yes");
        }
        bundle.putString("key", "yes");
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Host activity callback, set in onAttach and cleared in onDestroy; the forwarding methods
     * need it to be set.
     */
    FragmentChanger changer;
    /**
     * The Theme that getcurrentTheme hands out to the pages.
     */
    Theme themeModel;

    @Override
    public void LockDrawer() {
        changer.LockDrawer();
    }

    @Override
    public void UnlockDrawer() {
        changer.UnlockDrawer();
    }

    @Override
    public void changeFragment(Fragment fragment, View sharedElement) {

    }

    @Override
    public Theme getcurrentTheme() {
        return themeModel;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement FragmentChanger.
        changer = (FragmentChanger) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.theme_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to "11v0" when no theme has been stored.
        String pref = AppUtils.getStringPref(getActivity(), "THEME_FINAL", "11v0");
        View view = inflater.inflate(R.layout.theme_fragment_layout, null, false);
        themeModel = new Theme(pref);
        try {
            // If the cast fails or there is no support action bar, the exception is ignored and
            // the title stays unchanged.
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            appCompatActivity.getSupportActionBar().setTitle(R.string.themes);
        } catch (Exception e) {

        }
        viewPager = view.findViewById(R.id.pager);
        tabLayout = view.findViewById(R.id.tabs);
        // New page fragments are made each time the view is created, and the adapter hands out
        // these fields.
        classicTheme = ThemeSelectFragment.getInstance(ThemeSelectFragment.REQUEST_CLASSIC_THEME);
        colorTheme = ThemeSelectFragment.getInstance(ThemeSelectFragment.REQUEST_COLOR_THEME);
        customThemeFragment = new CustomThemeFragment();
        RelativeLayout relativeLayout = view.findViewById(R.id.cust);
        if (getArguments() != null) {
            // "key" is always "yes" when the fragment is built by
            // getInstanceForThemeWithoutToolbar, so those instances show the header.
            if ("yes".equals(getArguments().getString("key"))) {
                relativeLayout.setVisibility(View.VISIBLE);
                view.findViewById(R.id.pic_click).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inside the authentication flow the back button calls move(false) on that
                        // flow; elsewhere it pops this fragment through the host.
                        if (getActivity() instanceof AuthanticateFragment.AuthCallback) {
                            ((AuthanticateFragment.AuthCallback) getActivity()).move(false);
                        } else {
                            changer.popFragment();
                        }
                    }
                });
            }
            // Set only when getInstanceForThemeWithoutToolbar received showtheme as true.
            if ("yes".equals(getArguments().getString("ex"))) {
                view.findViewById(R.id.ex).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ex).setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }
        pagerAdapter = new ThemePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

            }
        });
        // With three pages, a limit of 3 keeps all of them created.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        changer = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.pic_theme) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void popFragment() {
        changer.popFragment();
    }

    @Override
    public void setCurrentTheme(Theme theme) {
        themeModel = theme;

    }

    // refreshes the theme lists other than the one that changed
    @Override
    public void updateAdapter(int id) {
        // The id names the page that changed. REQUEST_CLASSIC_THEME refreshes the color and custom
        // pages, REQUEST_COLOR_THEME refreshes classic and custom, and any other id refreshes
        // classic and color.
        if (id == ThemeSelectFragment.REQUEST_CLASSIC_THEME) {
            colorTheme.notifyDataSetChanged();
            customThemeFragment.notifyDataSetChanged();
        } else if (id == ThemeSelectFragment.REQUEST_COLOR_THEME) {
            classicTheme.notifyDataSetChanged();
            customThemeFragment.notifyDataSetChanged();
        } else {
            colorTheme.notifyDataSetChanged();
            classicTheme.notifyDataSetChanged();
        }
        // The host gets the same id after the pages have refreshed.
        changer.updateAdapter(id);
    }

    @Override
    public void changeFragment(Fragment fragment) {
        changer.changeFragment(fragment);
    }

    @Override
    public void add(Fragment fragment) {

    }

    @Override
    public int getCurrentMenuActive() {
        // Returns 0 until setCurrentActiveMenu stores a value.
        return currentMenu;
    }

    @Override
    public void setCurrentActiveMenu(int currentMenu) {
        this.currentMenu = currentMenu;
    }

    private int currentMenu;

    class ThemePagerAdapter extends FragmentPagerAdapter {

        public ThemePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getString needs an attached activity; while the fragment is detached the title is
            // empty.
            if (getActivity() != null) {
                if (position == 0) {
                    return getString(R.string.classic_theme);
                } else if (position == 1) {
                    return getString(R.string.color_theme);
                } else {
                    return getString(R.string.custom);
                }
            }
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            // Page order is 0 classic, 1 color and 2 custom, matching getPageTitle.
            if (position == 0) {
                return classicTheme;
            } else if (position == 1) {
                return colorTheme;
            } else {
                return customThemeFragment;
            }
        }
    }
}
