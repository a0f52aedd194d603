/*
 * Collects a security question and its answer, and getQuestionAndAnswer returns them as {question,
 * answer} only when both are non-empty. Otherwise it shows a toast, marks the first empty field
 * with an error and focuses it, then returns null.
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

public class CreateSecurityQuestion extends Fragment {
   EditText question,answer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vl=inflater.inflate(R.layout.create_security_password,null,false);
        question=(EditText)vl.findViewById(R.id.sec_question);
        answer=(EditText)vl.findViewById(R.id.sec_question_answer);
        return vl;
    }

    public String[] getQuestionAndAnswer(){
        String[] response = null;
        // Only the length is checked, so a question made of spaces passes. The question is checked
        // before the answer, so at most one field is flagged per call.
        if(question.getText().toString().length()<1){
            Toast.makeText(getActivity(),R.string.enter_valid_question,Toast.LENGTH_SHORT).show();
            question.setError(getString(R.string.enter_valid_question));
            question.requestFocus();
        }else if(answer.getText().toString().length()==0){
            Toast.makeText(getActivity(),R.string.enter_a_answer,Toast.LENGTH_SHORT).show();
            answer.setError(getString(R.string.enter_a_answer));
            answer.requestFocus();
        }else {
            response=new String[]{question.getText().toString(),answer.getText().toString()};
        }
        return response;
    }
}
