/*
 * Runs the two first-launch wizards, com.garnedex.calculator.fristsetup.FristLaunchActivity and
 * com.garnedex.calculator.FristLaunchActivity, page by page through AppStart or Robolectric. Page
 * 0 picks the language, and choosing one restarts the wizard in that locale. The pages that follow
 * take the PIN twice, the recovery email, and then the security question and answer. The tests
 * check each page's validation, the preferences written at the end, and that the calculator then
 * opens the vault with the new PIN. walkSteps fills the pages after the language page with one
 * fixed set of valid answers.
 */
package com.garnedex.calculator;

import static com.garnedex.calculator.VaultHelper.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.garnedex.calculator.fristsetup.FristLaunchActivity;
import com.garnedex.myapplication.R;

import app.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Grants storage, camera and contacts permissions before each test, so the wizard always finds
     * them already held.
     */
    @Before
    public void permissions() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    private static void fill(Activity wizard, int id, String text) {
        ((EditText) wizard.findViewById(id)).setText(text);
    }

    /**
     * Returns the ViewPager's current index: 0 is the language page, 1 the PIN, 2 the email and 3
     * the question.
     */
    private static int page(Activity wizard) {
        return ((ViewPager) wizard.findViewById(R.id.content_view)).getCurrentItem();
    }

    /**
     * Checks every preference the finished wizard writes. The value "done" under frist marks setup
     * as finished.
     */
    private void assertStored(String pin) {
        assertEquals(pin, AppUtils.getStringPref(app, "password", null));
        assertEquals("done", AppUtils.getStringPref(app, "frist", null));
        assertEquals("Pet?", AppUtils.getStringPref(app, "question", null));
        assertEquals("cat", AppUtils.getStringPref(app, "answer", null));
        assertEquals("me@example.com", AppUtils.getStringPref(app, "remail", null));
        assertTrue(AppUtils.getBooleanPref(app, "equlsToEnter"));
    }

    @Test
    public void wizardFromTheLauncherStoresTheSetupAndOpensTheCalculator() throws Exception {
        AppStart start = new AppStart();
        Activity wizard = start.run(AppStart.launcherIntent());
        assertEquals(FristLaunchActivity.class, wizard.getClass());
        View spanish = AppStart.press(wizard.getWindow().getDecorView(), "Spanish");
        click((View) spanish.getParent());
        assertEquals("es", AppUtils.getStringPref(app, "lang", null));
        wizard = start.run(Shadows.shadowOf(wizard).getNextStartedActivity());
        assertEquals(FristLaunchActivity.class, wizard.getClass());
        assertEquals("es", wizard.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Siguiente", ((TextView) wizard.findViewById(R.id.nextButton)).getText().toString());

        View next = wizard.findViewById(R.id.nextButton);
        walkSteps(wizard, next);
        assertStored("4321");
        // This wizard stores icon position 1, whereas the older one stores a mipmap resource id.
        assertEquals(1, AppUtils.getIntPref(app, "appicononeaplfa", -1));
        Activity calculator = start.run(Shadows.shadowOf(wizard).getNextStartedActivity());
        assertEquals(CalculatorActivity.class, calculator.getClass());
        // Typing the new PIN followed by "=" into the calculator opens the vault.
        assertEquals(MainActivity.class, CalculatorKeys.enter(new AppStart(), "4321=").getClass());
    }

    @Test
    public void eachWizardPageKeepsTheUserUntilItsInputIsValid() throws Exception {
        Activity wizard = new AppStart().run(AppStart.launcherIntent());
        View next = wizard.findViewById(R.id.nextButton);
        click(next);
        TextView error = wizard.findViewById(R.id.error);
        String[][] pins = {{"123", "123", "The PIN must have 4 to 10 digits"},
                {"12a4", "12a4", "Please enter digits only"}, {"12345", "12346", "The PINs do not match"}};
        for (String[] pin : pins) {
            fill(wizard, R.id.password, pin[0]);
            fill(wizard, R.id.cpassword, pin[1]);
            click(next);
            assertEquals(pin[2], error.getText().toString());
            assertEquals(1, page(wizard));
        }
        fill(wizard, R.id.password, "1234567890");
        fill(wizard, R.id.cpassword, "1234567890");
        click(next);
        assertEquals(2, page(wizard));

        EditText email = wizard.findViewById(R.id.email);
        fill(wizard, R.id.email, "not-an-address");
        click(next);
        assertEquals("Enter a valid email address", email.getError().toString());
        assertEquals(2, page(wizard));
        // With a Google account present, the choose button's sign-in picker result is fed back to
        // the wizard, which fills the email field with that account's name.
        Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("me@gmail.com", "com.google"));
        click(wizard.findViewById(R.id.choose));
        Intent picker = Shadows.shadowOf(wizard).getNextStartedActivity();
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, new Intent(picker)).setup().get();
        Shadows.shadowOf(wizard).receiveResult(picker, Shadows.shadowOf(hub).getResultCode(),
                Shadows.shadowOf(hub).getResultIntent());
        assertEquals("me@gmail.com", email.getText().toString());
        click(next);
        assertEquals("me@gmail.com", AppUtils.getStringPref(app, "remail", null));
        assertEquals(3, page(wizard));

        // An empty question shows a toast, while a missing answer sets an error on the answer
        // field. Until the wizard finishes, frist stays unset.
        click(next);
        assertEquals("Enter a question", ShadowToast.getTextOfLatestToast());
        fill(wizard, R.id.sec_question, "Pet?");
        click(next);
        assertEquals("Enter an answer", ((EditText) wizard.findViewById(R.id.sec_question_answer)).getError().toString());
        assertEquals(3, page(wizard));
        assertNull(AppUtils.getStringPref(app, "frist", null));
    }

    @Test
    public void olderWizardStoresWhatTheCalculatorsRead() throws Exception {
        AppStart start = new AppStart();
        Activity wizard = start.run(new Intent(app, com.garnedex.calculator.FristLaunchActivity.class));
        click(AppStart.press(wizard.getWindow().getDecorView(), "Spanish"));
        assertEquals("es", AppUtils.getStringPref(app, "lang", null));
        wizard = start.run(Shadows.shadowOf(wizard).getNextStartedActivity());
        assertEquals(com.garnedex.calculator.FristLaunchActivity.class, wizard.getClass());

        View next = AppStart.press(wizard.getWindow().getDecorView(), "Siguiente");
        walkSteps(wizard, next);
        assertStored("4321");
        assertEquals(R.mipmap.ic_launcher, AppUtils.getIntPref(app, "appicononeaplfa", -1));
        assertEquals(CalculatorActivity.class, start.run(Shadows.shadowOf(wizard).getNextStartedActivity()).getClass());
        assertEquals(MainActivity.class, CalculatorKeys.enter(new AppStart(), "4321=").getClass());
    }

    @Test
    public void bothWizardsCheckTheirPagesAfterTheScreenIsMadeAgain() throws Exception {
        Activity wizard = Robolectric.buildActivity(FristLaunchActivity.class).setup().recreate().get();
        walkSteps(wizard, wizard.findViewById(R.id.nextButton));
        assertTrue(wizard.isFinishing());
        wizard = Robolectric.buildActivity(com.garnedex.calculator.FristLaunchActivity.class).setup().recreate().get();
        walkSteps(wizard, wizard.findViewById(R.id.next));
        assertTrue(wizard.isFinishing());
    }

    /** Past the language page: PIN twice, email, question and answer. */
    private static void walkSteps(Activity wizard, View next) {
        // The first click leaves the language page without choosing a language.
        click(next);
        fill(wizard, R.id.password, "4321");
        fill(wizard, R.id.cpassword, "4321");
        click(next);
        fill(wizard, R.id.email, "me@example.com");
        click(next);
        fill(wizard, R.id.sec_question, "Pet?");
        fill(wizard, R.id.sec_question_answer, "cat");
        click(next);
    }
}
