/*
 * Collects a replacement security question and answer in two text fields and, when the host asks,
 * checks and persists them. The fields are looked up only when the view is inflated, so
 * validateInput may be called only after onCreateView. The values go through AppUtils.saveString
 * under AppConstants.questionKey and answerKey.
 */
package com.garnedex.calculator.fragments.innerfrahments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AppConstants;
import app.util.AppUtils;

import com.garnedex.myapplication.R;

/**
 * Form for a new security question and answer. The host's button calls validateInput, which
 * stores both when both are filled in.
 */
public class FragmentChangeSecurity extends Fragment {

    private EditText question;
    private EditText answer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_security, container, false);
        // These references stay null until the view exists, and validateInput uses them without a
        // null check.
        question = (EditText) view.findViewById(R.id.new_question);
        answer = (EditText) view.findViewById(R.id.new_answer);
        return view;
    }

    /**
     * Both fields are required; the first empty one is flagged and focused. When both are filled
     * they are saved and true is returned.
     */
    public boolean validateInput() {
        String newQuestion = question.getText().toString();
        String newAnswer = answer.getText().toString();
        // The question is checked before the answer, so when both are empty only the question
        // shows an error. Text made only of spaces has a length above zero and passes.
        if (newQuestion.length() == 0) {
            question.setError(getString(R.string.enter_valid_question));
            question.requestFocus();
            return false;
        }
        if (newAnswer.length() == 0) {
            answer.setError(getString(R.string.enter_a_answer));
            answer.requestFocus();
            return false;
        }
        // Both values are written only after both checks pass, so a rejected form never leaves a
        // half-updated pair.
        AppUtils.saveString(getActivity(), AppConstants.questionKey, newQuestion);
        AppUtils.saveString(getActivity(), AppConstants.answerKey, newAnswer);
        Toast.makeText(getActivity(), R.string.security_question_saved, Toast.LENGTH_SHORT).show();
        return true;
    }
}
