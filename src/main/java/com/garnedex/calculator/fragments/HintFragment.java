/*
 * Opens the system usage-access settings screen 1.5 seconds after the fragment's activity is
 * created, then pops itself when the user comes back. MainActivity.adAllowed is false while the
 * settings screen is open and is set back to true on return or when the screen can't be opened. If
 * no activity can handle the settings intent, a dialog explains this and its OK button pops the
 * fragment.
 */
package com.garnedex.calculator.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.garnedex.calculator.MainActivity;
import com.garnedex.myapplication.R;
import app.callbacks.DialogHost;
import app.callbacks.FragmentChanger;

public class HintFragment extends Fragment {
    FragmentChanger changer;
    DialogHost dailogSafeInterface;
    Handler handler;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // handler is created in onCreateView, which runs before this callback, so it is non-null
        // here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay means the fragment may have been detached by the time this runs.
                if(getActivity() != null){
                    try{
                        MainActivity.adAllowed = false;
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // Any request code leads to the same handling in onActivityResult, which
                        // does not check it.
                        startActivityForResult(intent,12343);
                    }catch (Exception ex){
                        // Starting the intent failed, so adAllowed is restored here because
                        // onActivityResult won't be called.
                        MainActivity.adAllowed = true;
                        dailogSafeInterface.showDialog(new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.access_usage_intent_not_found)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        changer.popFragment();
                                    }
                                }).create());
                    }
                }
            }
        }, 1500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity.adAllowed = true;
        // The fragment is popped whatever the result code is.
        changer.popFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        changer = ((FragmentChanger)activity);
        dailogSafeInterface = (DialogHost)activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // A Handler created with no arguments binds to the looper of the current thread, which here is
    // the UI thread.
    handler = new Handler();
        return inflater.inflate(R.layout.hint_fragment, container, false);
    }
}
