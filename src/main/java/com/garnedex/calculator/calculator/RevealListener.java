/*
 * Callback that a reveal animation calls when its fade-out begins.
 */
package com.garnedex.calculator.calculator;

public interface RevealListener {
    void onRevealStart();
}
