/*
 * Security-question check for the reset flow. onCreateView shows the question stored under
 * questionKey and wires both the submit button and the keyboard's Done action to checkAnswer.
 * checkAnswer compares the input with answerKey and, on a match, calls the FragmentChanger kept
 * from onAttach with null. Both preferences are read each time they are used.
 */
package com.garnedex.calculator.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callbacks.FragmentChanger;
import app.util.AppConstants;
import app.util.AppUtils;

import com.garnedex.myapplication.R;

/**
 * First screen of the password reset: shows the stored security question and asks for its answer.
 * A correct answer asks the host to show the reset screens (changeFragment(null)).
 */
public class PasswordRestFragment extends Fragment {

    private EditText answerInput;
    private FragmentChanger changer;

    /**
     * Factory that returns a fresh instance with no arguments.
     */
    public static Fragment getInstance() {
        return new PasswordRestFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentChanger, or this cast fails on attach.
        changer = (FragmentChanger) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.password_reset_fragment, container, false);
        TextView questionView = (TextView) view.findViewById(R.id.reset_question);
        answerInput = (EditText) view.findViewById(R.id.reset_answer);
        Button submit = (Button) view.findViewById(R.id.reset_submit);

        String question = AppUtils.getStringPref(getActivity(), AppConstants.questionKey, "");
        // With a missing or empty question a fixed message is shown instead, but the answer field
        // still works, and checkAnswer decides on the stored answer alone.
        if (question == null || question.length() == 0) {
            questionView.setText(R.string.no_security_question);
        } else {
            questionView.setText(question);
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer();
            }
        });
        answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkAnswer();
                }
                // Returns true for every action, so the field consumes all of them; only Done runs
                // the check.
                return true;
            }
        });
        return view;
    }

    /**
     * Compares the typed answer with the stored one. Without a stored answer the reset cannot go
     * on.
     */
    public boolean checkAnswer() {
        String savedAnswer = AppUtils.getStringPref(getActivity(), AppConstants.answerKey, "");
        // An empty stored answer always fails, so an empty typed answer can never pass.
        if (savedAnswer == null || savedAnswer.length() == 0) {
            answerInput.setError(getString(R.string.no_security_question));
            return false;
        }
        // Exact, case-sensitive comparison with no trimming: with "Paris" stored, "paris" and
        // "Paris " both fail.
        if (!savedAnswer.equals(answerInput.getText().toString())) {
            answerInput.setError(getString(R.string.wrong_answer));
            // Focus goes back to the field so the answer can be typed again.
            answerInput.requestFocus();
            return false;
        }
        // null tells the host to move on to the reset screens; this fragment does not choose which
        // ones.
        changer.changeFragment(null);
        return true;
    }
}
