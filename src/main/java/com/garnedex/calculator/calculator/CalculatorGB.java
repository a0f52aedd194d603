/*
 * Pad calculator variant whose transitions take effect at once: it fills CalculatorBase's
 * animation hooks with direct updates.
 */
package com.garnedex.calculator.calculator;

import android.view.View;

/**
 * Pad calculator for releases before Lollipop: the same behaviour as the others, without
 * animations. Results and clears appear at once.
 */
public class CalculatorGB extends CalculatorBase {

    @Override
    void cancelAnimation() {
        // Nothing is ever animated here.
    }

    @Override
    public void animateToResult(String result) {
        // The result replaces the formula line, the result line is emptied, and then the state
        // becomes RESULT.
        formulaText.setText(result);
        resultText.setText("");
        setState(DisplayState.RESULT);
    }

    @Override
    public void revealFrom(View reveal, int revealColor, RevealListener listener) {
        // No reveal is drawn. The listener is told at once, so the caller goes on without waiting.
        listener.onRevealStart();
    }
}
