/*
 * Gathers static pass-throughs behind one class name. Each method forwards its arguments unchanged
 * to the static method of the same name on p_2, r_2, g_2, h_2, n_2 or o_2 in this package, and
 * returns that method's result. Because f_2 is abstract and extends r_2, callers reach all of
 * these entry points through f_2 without choosing the class that implements each one.
 */
package c5;

import java.io.IOException;

public abstract class f_2 extends r_2 {
    /**
     * Arguments pass through in the same order. No checks or defaults are applied here.
     */
    public static int E(CharSequence text, String part, int index, boolean flag, int mask, Object extra) {
        return p_2.E(text, part, index, flag, mask, extra);
    }

    public static String J(String text, int length, char ch) {
        return p_2.J(text, length, ch);
    }

    public static String T(String text, char ch, String part, int mask, Object extra) {
        return p_2.T(text, ch, part, mask, extra);
    }

    public static String U(String text, String first, String second, int mask, Object extra) {
        return p_2.U(text, first, second, mask, extra);
    }

    public static String V(String text, char ch, String part) {
        return p_2.V(text, ch, part);
    }

    public static String W(String text, char ch, String part, int mask, Object extra) {
        return p_2.W(text, ch, part, mask, extra);
    }

    public static String Z(String text, char ch, String part, int mask, Object extra) {
        return p_2.Z(text, ch, part, mask, extra);
    }

    /**
     * Declares IOException because g_2.a writes to an Appendable, and Appendable's methods can
     * throw it.
     */
    public static void a(Appendable appendable, Object element, v4.l_2 transform) throws IOException {
        g_2.a(appendable, element, transform);
    }

    public static String a0(String text, String first, String second, int mask, Object extra) {
        return p_2.a0(text, first, second, mask, extra);
    }

    public static CharSequence b0(CharSequence text) {
        return p_2.b0(text);
    }

    public static char d0(CharSequence text) {
        // Forwards to the superclass r_2, so f_2.d0 and r_2.d0 reach the same code.
        return r_2.d0(text);
    }

    public static String e(String text) {
        return h_2.e(text);
    }

    /**
     * Same call shape as d0, plus the x4.c_2 value, which is passed on to r_2 untouched.
     */
    public static char e0(CharSequence text, x4.c_2 value) {
        return r_2.e0(text, value);
    }

    public static Long f(String text) {
        return n_2.f(text);
    }

    /**
     * Returns whatever array o_2.h produces for the text. Nothing is copied or checked here.
     */
    public static byte[] h(String text) {
        return o_2.h(text);
    }

    public static String l(String text, String first, String second, boolean flag, int mask, Object extra) {
        return o_2.l(text, first, second, flag, mask, extra);
    }

    public static boolean n(String text, String part, boolean flag, int mask, Object extra) {
        return o_2.n(text, part, flag, mask, extra);
    }

    public static boolean q(CharSequence text, CharSequence part, boolean flag, int mask, Object extra) {
        return p_2.q(text, part, flag, mask, extra);
    }
}
