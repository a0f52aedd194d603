/*
 * Shows a lock screen inside an empty holder layout and passes its outcome to the host activity.
 * The stored "passwordtype" preference picks a pattern or a PIN LockView when the view is created.
 * The host supplies the icon through AuthCallback and is told on unlock. A failed attempt is
 * reported through the activity's auth.AuthCallback, so the host must implement both interfaces.
 */
package com.garnedex.calculator.fragments.authanticatinscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.garnedex.myapplication.R;

import app.lockscreen.LockView;
import app.lockscreen.PatternLockScreen;
import app.lockscreen.PinLockScreen;

public class AuthanticateFragment extends Fragment implements LockView.Listener {

    LockView lockScreenBase;
    AuthCallback autCallBack;

    /**
     * Redraws the lock screen with a new icon; any exception is caught and ignored, so a call made
     * before onCreateView has built lockScreenBase does nothing.
     */
    public void changeIcon(String icon){
        try{
            lockScreenBase.show(icon);
        }catch (Exception e){
        }
    }

    public interface  AuthCallback{
        void onUnlocked();
        String getIcon();
        void move(boolean hide);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not implement AuthCallback; the
        // Activity overload below does the same for older callers.
        autCallBack = (AuthCallback) activity;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        autCallBack = (AuthCallback) activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.holder_view_empty,null,false);

            // Only the exact value PASSWORD_TYPE_PATTERN selects the pattern screen; a missing
            // preference (read as "") or any other value falls back to the PIN screen.
            if(AppUtils.getStringPref(getActivity(),"passwordtype","").equals("PASSWORD_TYPE_PATTERN")){
                lockScreenBase = new PatternLockScreen(getActivity());
            }else {
                lockScreenBase = new PinLockScreen(getActivity());
            }

            ((ViewGroup)view).addView(lockScreenBase.getView());
        // The listener must be set before show so that onSuccess and onFailed reach this fragment.
        lockScreenBase.setListener(this);
        lockScreenBase.show(autCallBack.getIcon());

        return view;
    }

    @Override
    public void onSuccess(String packageName) {
        // The package name is not used here; on a wrong try the lock screen stays up and the
        // host is told (intruder selfie).
        autCallBack.onUnlocked();
    }

    /**
     * Casts the host activity to auth.AuthCallback and reports the failure.
     */
    @Override
    public void onFailed() {
        ((auth.AuthCallback) getActivity()).onAuthFailed();
    }
}
