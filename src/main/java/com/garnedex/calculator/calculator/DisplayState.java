/*
 * One value at a time describes the display. CalculatorGB sets RESULT once it has shown a result.
 */
package com.garnedex.calculator.calculator;

/**
 * What the calculator display currently shows: a formula being typed, a formula being evaluated,
 * a result, or an error.
 */
public enum DisplayState {
    INPUT,
    EVALUATE,
    RESULT,
    ERROR
}
