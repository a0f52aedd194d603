/*
 * Static page. onCreateView inflates the privacy policy layout, and onActivityCreated sets the
 * title on the host's support action bar, leaving it as it is when there is none. The host must be
 * an AppCompatActivity.
 */
package com.garnedex.calculator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garnedex.myapplication.R;

/**
 * Drawer page showing the app's privacy policy.
 */
public class PrivacyPolicy extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All content comes from the layout; nothing is filled in by code.
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.vault_privacy_policy_title);
        }
    }
}
