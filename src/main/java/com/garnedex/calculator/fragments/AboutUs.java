/*
 * Inflates the about page and fills its version line from the package manager. Once the activity
 * exists, it puts the page title into the host's support action bar, which requires the host to be
 * an AppCompatActivity.
 */
package com.garnedex.calculator.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garnedex.myapplication.R;

/**
 * Drawer page showing the app's name, its installed version and a short description.
 */
public class AboutUs extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        TextView version = view.findViewById(R.id.about_version);
        try {
            // Reads this app's own package info with no flags, and formats versionName into the
            // vault_version_label string.
            PackageInfo info = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
            version.setText(getString(R.string.vault_version_label, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the version line is hidden instead of showing an empty
            // label.
            version.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the activity is created, so its action bar is available. When the host has
        // none, the title is left as it is.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.vault_about_us_title);
        }
    }
}
