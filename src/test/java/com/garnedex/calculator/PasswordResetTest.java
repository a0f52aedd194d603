/*
 * Robolectric tests for recovering the vault through the security question. Typing "11223344=" on
 * the calculator opens CalculatorPasswordResetActivity. A wrong answer puts an error on the field,
 * and the right one swaps the content holder from PasswordRestFragment to
 * ResetSecurityHolderFragment. There the user chooses a form: a new PIN or a new question. form
 * finds that form's page inside the holder's child fragments, and submitting it finishes the
 * activity. Afterwards the calculator is driven again to prove which PIN unlocks and which
 * question and answer are in force.
 */
package com.garnedex.calculator;

import static com.garnedex.calculator.VaultHelper.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garnedex.calculator.fragments.ChangePasswordSetting;
import com.garnedex.calculator.fragments.PasswordRestFragment;
import com.garnedex.calculator.fragments.innerfrahments.FragmentChangePassword;
import com.garnedex.calculator.fragments.innerfrahments.ResetSecurityHolderFragment;
import com.garnedex.myapplication.R;

import app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    /**
     * The application's preferences are read below to check that a rejected PIN leaves the stored
     * "password" unchanged.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void answer(Activity reset, String text) {
        ((EditText) reset.findViewById(R.id.reset_answer)).setText(text);
        click(reset.findViewById(R.id.reset_submit));
    }

    private static Fragment content(Activity reset) {
        return ((AppCompatActivity) reset).getSupportFragmentManager().findFragmentById(R.id.content_holder);
    }

    /** The view of the holder page whose form is of the given kind. */
    private static View form(Activity reset, Class<?> kind) {
        // Only pages that already have a view and hold a form of the requested class in
        // R.id.fragment_place match, and null is returned if none does.
        for (Fragment page : content(reset).getChildFragmentManager().getFragments()) {
            if (page instanceof ChangePasswordSetting && page.getView() != null
                    && kind.isInstance(page.getChildFragmentManager().findFragmentById(R.id.fragment_place))) {
                return page.getView();
            }
        }
        return null;
    }

    @Test
    public void rightAnswerLetsTheUserSetANewPinThatAloneUnlocks() throws Exception {
        // setUp stores PIN 1234 along with the question "Pet?", whose accepted answer here is
        // "cat".
        AppStart.setUp("1234");
        Activity reset = CalculatorKeys.enter(new AppStart(), "11223344=");
        assertEquals(CalculatorPasswordResetActivity.class, reset.getClass());
        assertEquals("Pet?", ((TextView) reset.findViewById(R.id.reset_question)).getText().toString());
        answer(reset, "dog");
        // The wrong answer keeps the question fragment and marks the answer field with an error.
        assertEquals("Wrong answer", ((EditText) reset.findViewById(R.id.reset_answer)).getError().toString());
        assertTrue(content(reset) instanceof PasswordRestFragment);
        answer(reset, "cat");
        assertTrue(content(reset) instanceof ResetSecurityHolderFragment);

        click(AppStart.press(reset.getWindow().getDecorView(), "Set a new PIN"));
        View form = form(reset, FragmentChangePassword.class);
        ((EditText) form.findViewById(R.id.new_password)).setText("5678");
        ((EditText) form.findViewById(R.id.confirm_new_password)).setText("5678");
        click(form.findViewById(R.id.fab));
        // Saving a valid, confirmed PIN finishes the reset activity straight away.
        assertTrue(reset.isFinishing());

        // Entering the old PIN opens no activity, while the new one opens MainActivity.
        assertNull(CalculatorKeys.enter(new AppStart(), "1234="));
        assertEquals(MainActivity.class, CalculatorKeys.enter(new AppStart(), "5678=").getClass());
    }

    @Test
    public void newPinAndQuestionFormsCheckTheirInput() throws Exception {
        AppStart.setUp("1234");
        AppStart start = new AppStart();
        Activity reset = CalculatorKeys.enter(start, "11223344=");
        answer(reset, "cat");
        click(AppStart.press(reset.getWindow().getDecorView(), "Set a new PIN"));
        View form = form(reset, FragmentChangePassword.class);
        TextView error = form.findViewById(R.id.change_password_error);
        // Each row gives the new PIN, its confirmation and the error expected: non-digits, fewer
        // than 4 digits, then two valid PINs that differ.
        String[][] pins = {{"12a4", "12a4", "Please enter digits only"}, {"123", "123", "The PIN must have 4 to 10 digits"},
                {"12345", "12346", "The PINs do not match"}};
        for (String[] pin : pins) {
            ((EditText) form.findViewById(R.id.new_password)).setText(pin[0]);
            ((EditText) form.findViewById(R.id.confirm_new_password)).setText(pin[1]);
            click(form.findViewById(R.id.fab));
            assertEquals(pin[2], error.getText().toString());
        }
        // None of the rejected PINs finish the activity or replace the stored "1234".
        assertFalse(reset.isFinishing());
        assertEquals("1234", AppUtils.getStringPref(app, "password", null));

        // Back from the PIN form returns the pager to its options page once the main looper has
        // run the pending work.
        reset.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(ResetSecurityHolderFragment.PAGE_OPTIONS, ((ResetSecurityHolderFragment) content(reset)).getCurrentItem());
        click(AppStart.press(reset.getWindow().getDecorView(), "Set a new security question"));
        form = form(reset, com.garnedex.calculator.fragments.innerfrahments.FragmentChangeSecurity.class);
        // The question form checks the question before the answer, so each empty field is reported
        // on its own in that order.
        click(form.findViewById(R.id.fab));
        assertEquals("Enter a question", ((EditText) form.findViewById(R.id.new_question)).getError().toString());
        ((EditText) form.findViewById(R.id.new_question)).setText("Town?");
        click(form.findViewById(R.id.fab));
        assertEquals("Enter an answer", ((EditText) form.findViewById(R.id.new_answer)).getError().toString());
        ((EditText) form.findViewById(R.id.new_answer)).setText("Oslo");
        click(form.findViewById(R.id.fab));
        assertTrue(reset.isFinishing());

        // The same AppStart is reused to open the reset flow again and check that the new question
        // replaced the old one.
        Activity again = CalculatorKeys.enter(start, "11223344=");
        assertEquals("Town?", ((TextView) again.findViewById(R.id.reset_question)).getText().toString());
        // The old answer "cat" no longer passes, so the page stays on PasswordRestFragment.
        answer(again, "cat");
        assertTrue(content(again) instanceof PasswordRestFragment);
    }
}
