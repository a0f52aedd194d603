/*
 * Shows a password field and a confirmation field for setup and checks them on demand.
 * checkPasswordIntegrity returns the password only when it is all digits, 4 to 8 characters long
 * and equal to the confirmation. Otherwise it shows a toast for the first rule that fails and
 * returns null.
 */
package com.garnedex.calculator.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.garnedex.myapplication.R;

import java.util.regex.Pattern;

public class CreatePasswordCalculatorFragment extends Fragment {
    /**
     * These fields stay null until onCreateView has run.
     */
    EditText password,conformPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vv=inflater.inflate(R.layout.create_password_calculator,null,false);
        password=(EditText)vv.findViewById(R.id.password);
        conformPassword=(EditText)vv.findViewById(R.id.cpassword);
        return vv;
    }

    public String checkPasswordIntegrity(){

        // matches() requires the whole input to be digits, so empty input fails here and gets the
        // numbers-only message rather than the length message. "12345" confirmed as "12354" passes
        // the first two checks and fails equality.
        Pattern p = Pattern.compile("^[0-9]+");
        // This local shadows the field and stays null unless every check passes.
        String password=null;
        if(!p.matcher(this.password.getText().toString()).matches()){

            Toast.makeText(getActivity(), R.string.please_enter_only_number,Toast.LENGTH_SHORT).show();
        }else if(this.password.getText().toString().length()<4||this.password.getText().toString().length()>8){
            Toast.makeText(getActivity(), R.string.password_length_msg,Toast.LENGTH_SHORT).show();
        }else if(!this.password.getText().toString().equals(this.conformPassword.getText().toString())){
            Toast.makeText(getActivity(), R.string.passwrod_dont_match,Toast.LENGTH_SHORT).show();
        }else {
            password=this.password.getText().toString();
        }

        return password;

    }

}
