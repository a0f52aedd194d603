/*
 * A keypad screen that builds a string in a TextView from input the host forwards. As soon as the
 * string equals the stored password, the host ShareReciver activity is asked to show its folder
 * page. The password and the field's background colour are read from preferences when the view is
 * created.
 */
package com.garnedex.calculator.share.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.AppConstants;
import app.util.AppUtils;

import com.garnedex.calculator.share.ShareReciver;
import com.garnedex.myapplication.R;

public class SharePassword extends Fragment {

    TextView inputText;
    String password;


    public void handleClear() {
        inputText.setText("");
    }

    /**
     * Removes the last character, acting as a backspace; an empty field is left unchanged.
     */
    public void handleEnter() {
        if(inputText.getText().toString().length()>0)
            inputText.setText(inputText.getText().toString().substring(0, inputText.getText().toString().length()-1));
    }

    public void handleNumberClick(String number) {
        inputText.setText(inputText.getText().toString()+number);
        // Checked after every digit, so a match fires at once with no submit step; the host must
        // be a ShareReciver or the cast throws.
        if(inputText.getText().toString().equals(password)){
            ((ShareReciver)getActivity()).showFolderPage();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_password_layout,container,false);
        inputText = (TextView) view.findViewById(R.id.inputText);
        inputText.setText("");
        setColor();
         // Read under AppConstants.passwordKey, with a fixed fallback when the preference is
         // unset.
         password = AppUtils.getStringPref(getActivity(),AppConstants.passwordKey,"abcd");

        return view;
    }

    public void setColor(){
        try {
            // Takes the part of the "sel" preference before '/' and splits it on dots. The default
            // 84.100.178/j yields 84, 100 and 178, so the colour is Color.rgb(84,100,178).
            String[] color_data = AppUtils.getStringPref(getActivity(), "sel", 84 + "." + 100 + "." + 178 + "/" + "j").split("/")[0].split("\\.");
            int color = Color.rgb(Integer.parseInt(color_data[0]), Integer.parseInt(color_data[1]), Integer.parseInt(color_data[2]));
            inputText.setBackgroundColor(color);
        } catch (Exception ex) {
            // When that parse fails, the preference is read as a decimal packed colour; its
            // default is Color.argb(0,84,100,178) written as a string.
            int color = Integer.parseInt(AppUtils.getStringPref(getActivity(), "sel", Color.argb(0, 84, 100, 178) + ""));
            inputText.setBackgroundColor(color);

        }
    }
}
