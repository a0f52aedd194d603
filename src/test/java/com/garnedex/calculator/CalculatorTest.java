/*
 * Robolectric tests of the calculator front: the simple, older and scientific calculators must
 * evaluate typed expressions and show Error on bad input. They must also open the vault, the decoy
 * vault or the reset screen only on the right key sequences. Each test seeds the PIN through
 * AppStart.setUp and preferences through AppUtils before launching, because the launch reads them
 * to choose the calculator and what a PIN opens. Results are read from view text, and started
 * activities are taken one at a time from the shadow's queue.
 */
package com.garnedex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.garnedex.calculator.calculator.CalculatorM;
import com.garnedex.calculator.views.EmptyActivity;
import com.garnedex.myapplication.R;

import app.util.AppUtils;
import app.util.ExpressionEvaluator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    /**
     * The Robolectric application, whose shared preferences the tests write before any calculator
     * is started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Callers pass only ids of text displays, since the view is cast to TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Removes and returns the oldest intent the activity started, or null when there is none, so
     * two calls read two different intents.
     */
    private static Intent next(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void simpleCalculatorComputesWhatIsTyped() throws Exception {
        AppStart.setUp("1234");
        Activity calculator = new AppStart().run(AppStart.launcherIntent());
        assertEquals(CalculatorActivity.class, calculator.getClass());
        CalculatorKeys.type(calculator, "12+3*4=");
        // After '=', exprersionview holds the result and resultview the expression that was
        // evaluated, the reverse of what the ids suggest.
        assertEquals("24", text(calculator, R.id.exprersionview));
        assertEquals("12+3*4", text(calculator, R.id.resultview));
        CalculatorKeys.type(calculator, "(2+3)*4=");
        assertEquals("20", text(calculator, R.id.exprersionview));
        // Plain arithmetic matches no PIN, so nothing was started.
        assertNull(next(calculator));
    }

    @Test
    public void simpleCalculatorKeysFollowTheirRules() throws Exception {
        AppStart.setUp("1234");
        Activity calculator = new AppStart().run(AppStart.launcherIntent());
        // Trace: '.' starts "0.", '5' gives "0.5", the second '.' is ignored in a number that has
        // one, '*' replaces '+', and '⌫' removes the '2', leaving "0.5*4".
        CalculatorKeys.type(calculator, ".5.+*2⌫4");
        assertEquals("0.5*4", text(calculator, R.id.exprersionview));
        CalculatorKeys.type(calculator, "=");
        assertEquals("2", text(calculator, R.id.exprersionview));
        // C clears the previous result first; division by zero and then an unclosed bracket each
        // end in Error.
        CalculatorKeys.type(calculator, "C5/0=");
        assertEquals("Error", text(calculator, R.id.exprersionview));
        CalculatorKeys.type(calculator, "(2+3=");
        assertEquals("Error", text(calculator, R.id.exprersionview));
        // A digit typed after Error replaces it instead of being appended to it.
        CalculatorKeys.type(calculator, "7");
        assertEquals("7", text(calculator, R.id.exprersionview));
    }

    @Test
    public void clearAfterAResultLetsANumberStartWithTheDot() throws Exception {
        AppStart.setUp("1234");
        // The launcher's simple calculator and CalculatorClassBackWord must treat the same keys
        // alike.
        Activity[] calculators = {new AppStart().run(AppStart.launcherIntent()),
                Robolectric.buildActivity(CalculatorClassBackWord.class).setup().get()};
        for (Activity calculator : calculators) {
            // "2+3=" leaves 5 and C clears it, so ".5*4=" is read as 0.5*4 and gives 2; the dot
            // does not attach to the old result.
            CalculatorKeys.type(calculator, "2+3=C.5*4=");
            assertEquals("2", text(calculator, R.id.exprersionview));
        }
    }

    @Test
    public void evaluatorKeepsPrecedenceAndRejectsMalformedInput() throws Exception {
        ExpressionEvaluator evaluator = new ExpressionEvaluator();
        // Precedence: 3*4 is taken first, so 12+12 gives 24.
        assertEquals("24", evaluator.evaluate("12+3*4"));
        assertEquals("20", evaluator.evaluate("(2+3)*4"));
        assertEquals("8", evaluator.evaluate("2^3"));
        // "2(3+4)" multiplies implicitly to 14, "10-2-3" associates left to 5, not 11, "3*-2"
        // takes a unary minus, and 1/3 keeps ten decimals.
        assertEquals("14", evaluator.evaluate("2(3+4)"));
        assertEquals("5", evaluator.evaluate("10-2-3"));
        assertEquals("-6", evaluator.evaluate("3*-2"));
        assertEquals("0.3333333333", evaluator.evaluate("1/3"));
        // Each malformed string must throw; fail throws an AssertionError, which is not an
        // Exception, so the empty catch never swallows it.
        for (String malformed : new String[]{"(2+3", "2+3)", "5/0", "2+"}) {
            try {
                evaluator.evaluate(malformed);
                fail(malformed);
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void fakePinResetCodeAndPinWithoutEqualsDecideWhatOpens() throws Exception {
        AppStart.setUp("1234");
        // 9999 is saved as the decoy PIN, so typing it with '=' must open MainActivity flagged
        // fromFake.
        AppUtils.saveString(app, "FAKE_PASSWORD", "9999");
        AppStart start = new AppStart();
        Activity calculator = start.run(AppStart.launcherIntent());
        CalculatorKeys.type(calculator, "9999=");
        Activity vault = start.run(next(calculator));
        assertEquals(MainActivity.class, vault.getClass());
        assertTrue(vault.getIntent().getBooleanExtra("fromFake", false));

        // equlsToEnter has not been saved as false yet, so the real PIN without '=' starts
        // nothing.
        CalculatorKeys.type(calculator, "1234");
        assertNull(next(calculator));
        // C empties the display first, so the reset code is not appended to the 1234 already
        // typed; with '=' it opens CalculatorPasswordResetActivity.
        CalculatorKeys.type(calculator, "C11223344=");
        assertEquals(CalculatorPasswordResetActivity.class.getName(), next(calculator).getComponent().getClassName());

        // Once equlsToEnter is false, the PIN alone opens the real vault, with fromFake false.
        AppUtils.saveBoolean(app, "equlsToEnter", false);
        CalculatorKeys.type(calculator, "1234");
        Intent opened = next(calculator);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(false, opened.getBooleanExtra("fromFake", true));
    }

    @Test
    public void olderSimpleCalculatorComputesAndUnlocks() {
        AppStart.setUp("1234");
        // The older calculator is built directly rather than chosen by the launcher.
        Activity calculator = Robolectric.buildActivity(CalculatorClassBackWord.class).setup().get();
        CalculatorKeys.type(calculator, "(2+3)*4=");
        assertEquals("20", text(calculator, R.id.exprersionview));
        CalculatorKeys.type(calculator, "5/0=");
        assertEquals("Error", text(calculator, R.id.exprersionview));
        // After an Error, the PIN and '=' still unlock, so the error does not block the next
        // entry.
        CalculatorKeys.type(calculator, "1234=");
        Intent opened = next(calculator);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(false, opened.getBooleanExtra("fromFake", true));
    }

    @Test
    public void advancedCalculatorComputesAndUnlocks() throws Exception {
        AppStart.setUp("1234");
        // type_of_c set to Scientific makes the launcher open CalculatorM.
        AppUtils.saveString(app, "type_of_c", "Scientific");
        AppStart start = new AppStart();
        Activity calculator = start.run(AppStart.launcherIntent());
        assertEquals(CalculatorM.class, calculator.getClass());
        CalculatorKeys.type(calculator, "12+3*4=");
        // Runs main-looper tasks scheduled within the next two seconds before the display is read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // On CalculatorM the value appears in the formula view, while errors appear in the result
        // view.
        assertEquals("24", text(calculator, R.id.formula));
        CalculatorKeys.type(calculator, "1234=");
        Activity vault = start.run(next(calculator));
        assertEquals(MainActivity.class, vault.getClass());
        assertEquals(false, vault.getIntent().getBooleanExtra("fromFake", true));
    }

    @Test
    public void advancedCalculatorTakesANumberThatBeginsWithTheDot() throws Exception {
        AppStart.setUp("1234");
        AppUtils.saveString(app, "type_of_c", "Scientific");
        Activity calculator = new AppStart().run(AppStart.launcherIntent());
        // The leading dot must become 0.5, so 0.5+1 gives 1.5.
        CalculatorKeys.type(calculator, ".5+1=");
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("1.5", text(calculator, R.id.formula));
    }

    @Test
    public void advancedCalculatorErrorFakePinResetCodeAndPinWithoutEquals() throws Exception {
        AppStart.setUp("1234");
        AppUtils.saveString(app, "type_of_c", "Scientific");
        AppUtils.saveString(app, "FAKE_PASSWORD", "9999");
        Activity calculator = new AppStart().run(AppStart.launcherIntent());
        CalculatorKeys.type(calculator, "5/0=");
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Error", text(calculator, R.id.result));
        // No C is typed between sequences here; each sequence is entered after the previous '='.
        CalculatorKeys.type(calculator, "9999=");
        assertEquals(true, next(calculator).getBooleanExtra("fromFake", false));
        CalculatorKeys.type(calculator, "11223344=");
        assertEquals(CalculatorPasswordResetActivity.class.getName(), next(calculator).getComponent().getClassName());
        AppUtils.saveBoolean(app, "equlsToEnter", false);
        CalculatorKeys.type(calculator, "1234");
        assertEquals(false, next(calculator).getBooleanExtra("fromFake", true));
    }

    @Test
    public void everyStartPathGivesTheCalculatorTheSettingNames() throws Exception {
        AppStart.setUp("1234");
        // Each calculator type runs through three start paths: the launcher intent, an intent with
        // extras, and the route through EmptyActivity's permission result.
        for (String type : new String[]{"Simple", "Scientific"}) {
            AppUtils.saveString(app, "type_of_c", type);
            Class<?> expected = type.equals("Simple") ? CalculatorActivity.class : CalculatorM.class;
            assertEquals(type, expected, new AppStart().run(AppStart.launcherIntent()).getClass());
            // A pos extra of -1 must not change which calculator opens.
            Intent withExtras = new Intent(app, EmptyActivity.class).putExtra("pos", -1);
            assertEquals(type, expected, new AppStart().run(withExtras).getClass());
            Activity empty = Robolectric.buildActivity(EmptyActivity.class).setup().get();
            // Discards what EmptyActivity started during setup, so the next read returns the
            // intent sent after the permission result.
            next(empty);
            // A permission result with no permissions must still lead on to the configured
            // calculator.
            empty.onRequestPermissionsResult(1, new String[0], new int[0]);
            assertEquals(type, expected, new AppStart().run(next(empty)).getClass());
        }
    }

    @Test
    public void changeColourStoresAndShowsThePickedColour() throws Exception {
        AppStart.setUp("1234");
        Activity calculator = new AppStart().run(AppStart.launcherIntent());
        // The change_color menu item opens an AlertDialog that holds a ColorPickerView, found by a
        // tree search.
        Shadows.shadowOf(calculator).clickMenuItem(R.id.change_color);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at the right edge and half height selects a colour; the toolbar must
        // already show it before the dialog is confirmed.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                picker.getWidth() - 1, picker.getHeight() / 2f, 0));
        int picked = picker.getSelectedColor();
        assertEquals(picked, ((ColorDrawable) calculator.findViewById(R.id.toolbar).getBackground()).getColor());
        // Confirming saves the colour under sel as the decimal string of its int value.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(String.valueOf(picked), AppUtils.getStringPref(app, "sel", null));

        // A fresh launch reads sel back and paints resultview with the same colour.
        Activity again = new AppStart().run(AppStart.launcherIntent());
        assertEquals(picked, ((ColorDrawable) again.findViewById(R.id.resultview).getBackground()).getColor());
    }

    /**
     * Depth-first, pre-order search: returns the view itself when it matches, else the first match
     * among its children in child order, or null.
     */
    private static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
