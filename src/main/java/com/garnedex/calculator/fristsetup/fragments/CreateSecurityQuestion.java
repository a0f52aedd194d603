/*
 * Collects a free-text security question and its answer. The fields are bound in onCreateView, and
 * the host, cast to SetupInterface on attach, gets performNext when Done is pressed on the answer
 * field. getQuestionAndAnswer validates both fields, moves focus to the first empty one and
 * returns null, or returns both values when they are filled in.
 */
package com.garnedex.calculator.fristsetup.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnedex.myapplication.R;

import setup.SetupInterface;

public class CreateSecurityQuestion extends Fragment {

    private EditText question;
    private EditText answer;
    private SetupInterface setupInterface;

    public String[] getQuestionAndAnswer() {
        // Text is not trimmed, so a question made only of spaces passes. An empty question gets
        // both a toast and an inline field error.
        if (question.getText().toString().length() < 1) {
            Toast.makeText(getContext(), R.string.enter_valid_question,
                    Toast.LENGTH_SHORT).show();
            question.setError(getString(R.string.enter_valid_question));
            question.requestFocus();

            return null;

        }
        // An empty answer gets only an inline error, with no toast.
        if (answer.getText().toString().length() == 0) {
            answer.setError(getString(R.string.enter_a_answer));
            answer.requestFocus();
            return null;
        }


        // Index 0 holds the question and index 1 the answer.
        return new String[]{question.getText().toString(),
                answer.getText().toString()};

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement SetupInterface.
        setupInterface = (SetupInterface) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_security_password, null, false);
        question = (EditText) view.findViewById(R.id.sec_question);
        answer = (EditText) view.findViewById(R.id.sec_question_answer);
        answer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done advances, yet true is returned for every action, so other keyboard
                // actions are swallowed.
                if(actionId== EditorInfo.IME_ACTION_DONE){
                    setupInterface.performNext();
                }
                return true;
            }
        });
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the same field through the older Activity callback.
        setupInterface = (SetupInterface) activity;
    }
}
