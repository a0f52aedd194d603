package com.garnedex.calculator.calculator;

/**
 * Pad calculator for Lollipop (API 21, 22): results and clears appear at once, as in CalculatorGB.
 */
public class CalculatorL extends CalculatorGB {
}
