/*
 * Hosts one of two child forms, either the vault password form or the security question form,
 * based on the request string passed to getInstance. The floating button asks that form to
 * validate and save, and pops this screen only when validation succeeds. The drawer stays locked
 * from activity creation until destroy.
 */
package com.garnedex.calculator.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnedex.calculator.fragments.innerfrahments.FragmentChangePassword;
import com.garnedex.calculator.fragments.innerfrahments.FragmentChangeSecurity;
import com.garnedex.myapplication.R;
import app.callbacks.FragmentChanger;

public class ChangePasswordSetting extends Fragment {
    public static final String REQUEST_TYPE = "req";
    Fragment fragment = null;
    private FloatingActionButton submit;
    FragmentChanger changer;
    /**
     * Use this factory: onCreateView reads REQUEST_TYPE from the arguments, and only "password"
     * selects the password form. Any other value selects the security form.
     */
    public static Fragment getInstance(String req){
        Fragment changePasswordSetting = new ChangePasswordSetting();
        Bundle bundle = new Bundle();
        bundle.putString(REQUEST_TYPE, req);
        changePasswordSetting.setArguments(bundle);
        return changePasswordSetting;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // changer is set in onAttach, which runs before this callback, so it is non-null here. The
        // matching UnlockDrawer call is in onDestroy.
        changer.LockDrawer();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentChanger, or this cast throws.
        changer = ((FragmentChanger)activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_password_setting, null, false);
        submit = view.findViewById(R.id.fab);
        // The listener is registered before fragment is assigned below, but a click can only come
        // after the view is shown, by which time fragment holds the chosen form.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment instanceof FragmentChangePassword){
                    if(((FragmentChangePassword) fragment).validateInput()){
                        changer.popFragment();
                    }
                }else{
                    if(((FragmentChangeSecurity) fragment).validateInput()){
                        changer.popFragment();
                    }
                }
            }
        });
        if(getArguments().getString(REQUEST_TYPE).equals("password")){
            fragment = new FragmentChangePassword();
            // Any exception from the title update, such as the activity having no support action
            // bar, is ignored and the title is left as it was.
            try{
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.change_calculator_vault_password_applocker_setting);
            }catch (Exception ex){}
        }else{
            fragment = new FragmentChangeSecurity();
            try{
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.change_secqurity_question_applocker_setting);
            }catch (Exception ex){}
        }
        // The chosen form is placed in R.id.fragment_place of this fragment's own layout through
        // the child manager.
        getChildFragmentManager().beginTransaction().
                replace(R.id.fragment_place, fragment).commit();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        changer.UnlockDrawer();
    }
}
