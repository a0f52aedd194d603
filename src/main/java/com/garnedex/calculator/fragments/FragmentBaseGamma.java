/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.garnedex.calculator.fragments;

public abstract class FragmentBaseGamma {}
