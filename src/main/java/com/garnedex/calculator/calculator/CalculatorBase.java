/*
 * Turns each pad press into text in the formula line and moves a small state machine forward.
 * Presses go through onButtonClick. The states INPUT, EVALUATE, RESULT and ERROR decide whether
 * the delete or the clear button shows and whether the text turns red. onEquals checks the stored
 * passwords and the reset code before any arithmetic, so a secret code is never evaluated.
 * Subclasses provide the animations, and their reveal callbacks and the end of animateToResult are
 * what finally set the ERROR, INPUT or RESULT state.
 */
package com.garnedex.calculator.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garnedex.calculator.CalculatorPasswordResetActivity;
import com.garnedex.calculator.MainActivity;
import com.garnedex.calculator.fristsetup.FristLaunchActivity;
import com.garnedex.myapplication.R;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ExpressionEvaluator;

/**
 * Shared part of the pad calculators (CalculatorM, CalculatorL, CalculatorGB): a formula line, a
 * result line and the pads. "=" evaluates the formula, or opens the vault when the formula is
 * the stored password (the decoy vault for the fake one), or the password reset screen for the
 * reset code. Subclasses supply the animations.
 */
public abstract class CalculatorBase extends AppCompatActivity {

    /**
     * Typing this exact code and "=" opens the password reset screen instead of evaluating it,
     * unless it is also a vault password.
     */
    static final String RESET_CODE = "11223344";

    /**
     * The view fields are assigned in onCreate and stay null if the first-run redirect finishes
     * the activity first.
     */
    protected View displayView;
    protected CalculatorEditText formulaText;
    protected TextView resultText;
    protected View deleteButton;
    protected View clearButton;
    protected View equalButton;
    /**
     * Null until onCreate sets INPUT; setState compares against it.
     */
    protected DisplayState state;
    private final ExpressionEvaluator evaluator = new ExpressionEvaluator();
    /**
     * The layout's text colours, saved so that leaving the ERROR state can restore them.
     */
    private int formulaColor;
    private int resultColor;

    /**
     * Ends any running animation at its final state.
     */
    abstract void cancelAnimation();

    /**
     * Moves the result into the formula line and sets the RESULT state when done.
     */
    public abstract void animateToResult(String result);

    /**
     * Covers the display with the colour resource revealColor, starting at the given view, and
     * tells the listener once it is covered.
     */
    public abstract void revealFrom(View reveal, int revealColor, RevealListener listener);

    /**
     * Clears the display.
     */
    public void clearEntry() {
        // Runs the same animated clear as the clear button, which does nothing when both lines are
        // already empty.
        onClear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the first-run preference is unset, the setup screen starts and this activity ends
        // before any view is inflated.
        if (AppUtils.getStringPref(this, AppConstants.firstRunKey, null) == null) {
            startActivity(new Intent(this, FristLaunchActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.calculator_pad);

        displayView = findViewById(R.id.display);
        formulaText = (CalculatorEditText) findViewById(R.id.formula);
        resultText = (TextView) findViewById(R.id.result);
        deleteButton = findViewById(R.id.del);
        clearButton = findViewById(R.id.clr);
        equalButton = findViewById(R.id.eq);
        formulaColor = formulaText.getCurrentTextColor();
        resultColor = resultText.getCurrentTextColor();

        // A long press on delete clears the whole formula instead of one character.
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearEntry();
                return true;
            }
        });
        // Because state starts null, this call is never skipped, so the button visibility and
        // colours always get their first values here.
        setState(DisplayState.INPUT);
    }

    protected void setState(DisplayState newState) {
        // Setting the current state again does nothing, so visibility and colours are not
        // reapplied.
        if (state == newState) {
            return;
        }
        state = newState;
        // In RESULT and ERROR the clear button replaces the delete button; in INPUT and EVALUATE
        // the delete button shows.
        boolean finished = newState == DisplayState.RESULT || newState == DisplayState.ERROR;
        deleteButton.setVisibility(finished ? View.GONE : View.VISIBLE);
        clearButton.setVisibility(finished ? View.VISIBLE : View.GONE);
        if (newState == DisplayState.ERROR) {
            int errorColor = getResources().getColor(R.color.calculator_error_color);
            formulaText.setTextColor(errorColor);
            resultText.setTextColor(errorColor);
        } else {
            formulaText.setTextColor(formulaColor);
            resultText.setTextColor(resultColor);
        }
    }

    public void onButtonClick(View view) {
        // Ending any running animation first lets its final state, such as RESULT from
        // animateToResult, apply before the press is handled.
        cancelAnimation();
        int id = view.getId();
        if (id == R.id.eq) {
            onEquals();
        } else if (id == R.id.del) {
            onDelete();
        } else if (id == R.id.clr) {
            onClear();
        } else {
            // The token is the view's tag if it has one, otherwise its Button text; any other view
            // sent here must be a Button or carry a tag.
            String token = view.getTag() != null ? view.getTag().toString() : ((Button) view).getText().toString();
            boolean operator = isOperator(token);
            // After an error, or after a result when a digit is pressed, the input starts over;
            // for example, with a result shown, pressing 5 leaves just "5".
            if (state == DisplayState.ERROR || (state == DisplayState.RESULT && !operator)) {
                setState(DisplayState.INPUT);
                formulaText.setText("");
                resultText.setText("");
            } else if (state == DisplayState.RESULT) {
                setState(DisplayState.INPUT);
                resultText.setText("");
            }
            formulaText.append(token);
        }
    }

    private static boolean isOperator(String token) {
        return token.equals("+") || token.equals("-") || token.equals("*") || token.equals("/");
    }

    protected void onEquals() {
        // Pressing "=" with an empty formula does nothing.
        String formula = formulaText.getText().toString();
        if (formula.isEmpty()) {
            return;
        }
        String password = AppUtils.getStringPref(this, AppConstants.passwordKey, "");
        String fakePassword = AppUtils.getStringPref(this, "FAKE_PASSWORD", "com");
        // The password checks come before any evaluation and work in any display state. If both
        // stored passwords are equal, the decoy vault opens, because fromFake also tests the fake
        // password.
        if (formula.equals(password) || formula.equals(fakePassword)) {
            // Both lines are cleared right after the vault opens, so the code does not stay
            // visible when the user comes back.
            openVault(formula.equals(fakePassword));
            formulaText.setText("");
            resultText.setText("");
            return;
        }
        // Checked only after the passwords, so a password equal to the reset code opens the vault
        // instead.
        if (formula.equals(RESET_CODE)) {
            // Only the formula line is cleared here; the result line keeps its text.
            formulaText.setText("");
            Intent intent = new Intent(this, CalculatorPasswordResetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        }
        // Only typed input is evaluated; pressing "=" again during an evaluation, or while a
        // result or error is shown, does nothing.
        if (state != DisplayState.INPUT) {
            return;
        }
        setState(DisplayState.EVALUATE);
        final String result;
        try {
            // Any exception from the evaluator, for example a malformed formula, becomes the error
            // display rather than a crash.
            result = evaluator.evaluate(formula);
        } catch (Exception e) {
            onError(R.string.error);
            return;
        }
        // The result line is cleared so the subclass animation can show the value on its way to
        // the formula line.
        resultText.setText("");
        animateToResult(result);
    }

    private void onError(final int errorResourceId) {
        // The error state and text are set when the red reveal starts, so they appear together
        // with the animation.
        revealFrom(equalButton, R.color.calculator_error_color, new RevealListener() {
            @Override
            public void onRevealStart() {
                setState(DisplayState.ERROR);
                resultText.setText(errorResourceId);
            }
        });
    }

    protected void onDelete() {
        Editable formula = formulaText.getEditableText();
        int length = formula.length();
        // Removes only the last character, and does nothing on an empty formula; the state does
        // not change.
        if (length > 0) {
            formula.delete(length - 1, length);
        }
    }

    protected void onClear() {
        // When both lines are empty there is nothing to clear, and no reveal runs.
        if (formulaText.getText().length() == 0 && resultText.getText().length() == 0) {
            return;
        }
        // The reveal starts from whichever of clear or delete is currently shown.
        View source = clearButton.getVisibility() == View.VISIBLE ? clearButton : deleteButton;
        revealFrom(source, R.color.calculator_accent_color, new RevealListener() {
            @Override
            public void onRevealStart() {
                setState(DisplayState.INPUT);
                formulaText.setText("");
                resultText.setText("");
            }
        });
    }

    /**
     * Opens the vault; the decoy one when the fake password was typed.
     */
    protected void openVault(boolean fromFake) {
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP reuses a MainActivity that is already on top instead of stacking a new one,
        // and NO_ANIMATION suppresses the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // MainActivity reads the "fromFake" extra to pick the real or the decoy vault.
        intent.putExtra("fromFake", fromFake);
        startActivity(intent);
    }

    /**
     * A fingerprint match opens the real vault.
     */
    public void onAuthSucceeded() {
        // Fingerprint success always opens the real vault, never the decoy one.
        openVault(false);
    }
}
