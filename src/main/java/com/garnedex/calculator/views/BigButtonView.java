/*
 * All three constructors end in init, which centres the text, makes the view clickable and
 * focusable, and adds the theme's borderless ripple only when the layout gave no background. A tap
 * goes through performClick, so the key also answers accessibility clicks and runs the regular
 * OnClickListener before the label is passed on.
 */
package com.garnedex.calculator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A key of a PIN pad: its label is centred, and a tap reports the label to the OnPressListener
 * (a digit, or whatever the key shows, such as the backspace sign).
 */
public class BigButtonView extends AppCompatTextView {

    private OnPressListener onPressListener;

    public BigButtonView(Context context) {
        super(context);
        init(context);
    }

    public BigButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BigButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        if (getBackground() == null) {
            TypedValue value = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)) {
                setBackgroundResource(value.resourceId);
            }
        }
    }

    public void setOnPressListener(OnPressListener listener) {
        onPressListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onPressListener != null) {
            // The label is read at tap time, so a key whose text changes reports its new text.
            onPressListener.onPress(getText().toString());
            // With a listener set, the press always counts as handled, even when no
            // OnClickListener exists.
            return true;
        }
        return handled;
    }

    public interface OnPressListener {
        /** what: the label of the key pressed. */
        void onPress(String what);
    }
}
