package com.garnedex.calculator.calculator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroupOverlay;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Pad calculator for Lollipop (API 21, 22): the result slides up into the formula line, and
 * clears and errors spread over the display as a circular reveal from the pressed key.
 */
@TargetApi(21)
public class CalculatorL extends CalculatorBase {

    private Animator runningAnimator;

    @Override
    void cancelAnimation() {
        if (runningAnimator != null) runningAnimator.end();
    }

    @Override
    public void animateToResult(final String result) {
        final float scale = formulaText.getVariableTextSize(result) / resultText.getTextSize();
        final float translationY = formulaText.getBottom() - resultText.getBottom();
        resultText.setText(result);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(resultText, "scaleX", scale),
                ObjectAnimator.ofFloat(resultText, "scaleY", scale),
                ObjectAnimator.ofFloat(resultText, "translationY", translationY),
                ObjectAnimator.ofFloat(formulaText, View.ALPHA, 0f));
        set.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resultText.setScaleX(1.0f);
                resultText.setScaleY(1.0f);
                resultText.setTranslationY(0.0f);
                resultText.setText("");
                formulaText.setAlpha(1.0f);
                formulaText.setText(result);
                setState(DisplayState.RESULT);
                runningAnimator = null;
            }
        });
        runningAnimator = set;
        set.start();
    }

    @Override
    public void revealFrom(View reveal, int revealColor, final RevealListener listener) {
        final ViewGroupOverlay overlay = (ViewGroupOverlay) getWindow().getDecorView().getOverlay();
        final Rect displayRect = new Rect();
        displayView.getGlobalVisibleRect(displayRect);
        final View revealView = new View(this);
        revealView.setLeft(displayRect.left);
        revealView.setTop(displayRect.top);
        revealView.setRight(displayRect.right);
        revealView.setBottom(displayRect.bottom);
        revealView.setBackgroundColor(getResources().getColor(revealColor));
        overlay.add(revealView);

        final int[] center = new int[2];
        reveal.getLocationInWindow(center);
        final int centerX = center[0] + reveal.getWidth() / 2 - revealView.getLeft();
        final int centerY = center[1] + reveal.getHeight() / 2 - revealView.getTop();
        final float radius = (float) Math.hypot(
                Math.max(centerX, revealView.getWidth() - centerX),
                Math.max(centerY, revealView.getHeight() - centerY));

        final Animator revealAnimator =
                ViewAnimationUtils.createCircularReveal(revealView, centerX, centerY, 0, radius);
        revealAnimator.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        final Animator fadeAnimator = ObjectAnimator.ofFloat(revealView, View.ALPHA, 0f);
        fadeAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onRevealStart();
            }
        });
        final AnimatorSet set = new AnimatorSet();
        set.play(revealAnimator).before(fadeAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                overlay.remove(revealView);
                runningAnimator = null;
            }
        });
        runningAnimator = set;
        set.start();
    }
}
