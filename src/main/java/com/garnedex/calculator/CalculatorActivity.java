/*
 * Runs a calculator screen that builds an arithmetic expression from button taps in expressionView
 * and evaluates it with ExpressionEvaluator. It also treats certain typed entries as codes that
 * open MainActivity or the password reset screen. The InputState field ties the tap handlers
 * together: after an answer or an error, the next digit or bracket starts a fresh expression,
 * while an operator continues from the answer. onCreate applies the saved locale, then calls
 * setupScreen, which either redirects to first-launch setup or inflates the layout and tints it
 * with the saved color. onResume may start fingerprint unlock through a keystore key and cipher,
 * or hand off to another calculator activity, and onPause cancels the fingerprint listener.
 */
package com.garnedex.calculator;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ExpressionEvaluator;
import app.util.FingerprintCallback;

import auth.AuthCallback;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnedex.calculator.calculator.CalculatorGB;
import com.garnedex.calculator.calculator.CalculatorL;
import com.garnedex.calculator.calculator.CalculatorM;
import com.garnedex.calculator.fristsetup.FristLaunchActivity;
import com.garnedex.calculator.service.LockerService;
import com.garnedex.calculator.service.LockerServiceOld;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class CalculatorActivity extends AppCompatActivity implements AuthCallback {
    /**
     * Every binary operator the keypad can insert; isOperator only checks for a non-null lookup,
     * so the values matter only for being non-null.
     */
    static final HashMap operators;
    static HashMap shortOperators;

    static {
        shortOperators = new HashMap();
        shortOperators.put("+", "+");
        shortOperators.put("/", "/");
        shortOperators.put("*", "*");
        operators = new HashMap();
        operators.put("+", "+");
        operators.put("/", "/");
        operators.put("*", "*");
        operators.put("-", "-");
    }

    FloatingActionButton fab;
    /**
     * Null until startFingerprintAuth begins a session; every place that cancels it checks for
     * null first.
     */
    FingerprintCallback fingerprintHelper;
    /**
     * Set by initCipher and wrapped in the CryptoObject handed to the fingerprint sensor.
     */
    private Cipher cipher;
    private AlertDialog dialog;
    EditText expressionView;
    /**
     * Assigned by generateFingerprintKey and read by initCipher, so key generation must run first.
     */
    private KeyStore keyStore;
    EditText resultView;
    /**
     * Set to input by setupScreen before any tap handler can run.
     */
    InputState state;
    Toolbar toolbar;
    boolean busy = false;

    /**
     * Reads the theme color stored under "sel" in either of two formats. A dotted form such as the
     * default "84.100.178/j" takes the text before the slash and gives Color.rgb(84, 100, 178).
     * The color dialog saves a plain int string instead. For that form, splitting on the dot
     * yields one element, colorVals[1] throws, and the catch parses the whole string as the color.
     */
    private int getSavedColor() {
        try {
            String[] parts = AppUtils.getStringPref(this, "sel", "84.100.178/j").split("/");
            String[] colorVals = parts[0].split("\\.");
            return Color.rgb(Integer.parseInt(colorVals[0]), Integer.parseInt(colorVals[1]), Integer.parseInt(colorVals[2]));
        } catch (Exception e) {
            return Integer.parseInt(AppUtils.getStringPref(this, "sel", Color.argb(0, 84, 100, 178) + ""));
        }
    }

    /**
     * Shows a one-time notice that cannot be cancelled, until OK stores true under "ftm"; the
     * cancel view is hidden, so OK is the only way out.
     */
    private void showFirstStartDialog() {
        if (!AppUtils.getBooleanPref(this, "ftm")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
            View getView = getLayoutInflater().inflate(com.garnedex.myapplication.R.layout.dialog_layout, null, false);
            builder.setCancelable(false);
            builder.setView(getView);
            final AlertDialog alert = builder.create();
            TextView title = (TextView) getView.findViewById(R.id.title);
            TextView message = (TextView) getView.findViewById(R.id.message);
            TextView cancel = (TextView) getView.findViewById(com.garnedex.myapplication.R.id.cancel);
            TextView ok = (TextView) getView.findViewById(com.garnedex.myapplication.R.id.ok);
            cancel.setVisibility(View.GONE);
            if (AppUtils.getBooleanPref(this, "equlsToEnter")) {
                message.setText(HtmlCompat.fromHtml(getString(com.garnedex.myapplication.R.string.first_start_one) + "<br><br>" + getString(com.garnedex.myapplication.R.string.frist_start_two), HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                message.setText(HtmlCompat.fromHtml(getString(com.garnedex.myapplication.R.string.first_start_one) + "<br><br>" + getString(com.garnedex.myapplication.R.string.frist_start_two), HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
            title.setText(getString(com.garnedex.myapplication.R.string.frist_start_information));
            ok.setText(com.garnedex.myapplication.R.string.ok_got_it);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.saveBoolean(CalculatorActivity.this, "ftm", true);
                    alert.dismiss();
                }
            });
            // A transparent window background lets the inflated layout's own background show
            // instead of the default dialog frame.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();
        }
    }

    /**
     * Previews a color from the picker on the same four views initViews tints, without saving
     * anything.
     */
    public void applyColor(int p) {
        this.resultView.setBackgroundColor(p);
        this.expressionView.setBackgroundColor(p);
        this.toolbar.setBackgroundColor(p);
        this.fab.setBackgroundTintList(ColorStateList.valueOf(p));
    }

    /**
     * Loads the Android keystore and initializes the AES/CBC cipher for encryption with the
     * "finger" key. Returns false only when the key has been permanently invalidated, which
     * Android does when biometric enrollment changes. Any other keystore or key failure becomes a
     * RuntimeException. Requires keyStore to have been set by generateFingerprintKey.
     */
    public boolean initCipher() {
        try {
            this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            try {
                this.keyStore.load(null);
                this.cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) this.keyStore.getKey("finger", null));
                return true;
            } catch (KeyPermanentlyInvalidatedException e) {
                return false;
            } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e2) {
                throw new RuntimeException("Failed to init Cipher", e2);
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e3) {
            throw new RuntimeException("Failed to get Cipher", e3);
        }
    }

    /**
     * Splits on the four operators and checks only the last operand. "12+3.5" gives ["12","3.5"]
     * and returns true, while "3.5+4" returns false, so a new decimal point is allowed. Split
     * drops trailing empty strings, so "3.5+" checks "3.5".
     */
    public boolean lastNumberHasDecimal(String q) {
        String[] numbers = q.split("[/*+-]");
        if (numbers[numbers.length - 1].indexOf(".") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Generates the keystore AES key named "finger", limited to CBC with PKCS7 padding and
     * requiring user authentication, so it is usable only through a fingerprint-authorized cipher.
     * It runs on every startFingerprintAuth call, so each session gets a freshly generated key
     * under the same alias.
     */
    protected void generateFingerprintKey() {
        try {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            try {
                this.keyStore.load(null);
                keyGenerator.init(new KeyGenParameterSpec.Builder("finger",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                )
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                keyGenerator.generateKey();
            } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e2) {
                throw new RuntimeException(e2);
            }
        } catch (NoSuchAlgorithmException | NoSuchProviderException e3) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e3);
        }
    }

    /**
     * Returns the final character as a one-character string, or an empty string for an empty
     * expression, so callers can compare it without a bounds check.
     */
    public String getLastChar() {
        if (this.expressionView.getText().toString().equals("")) {
            return "";
        }
        return this.expressionView.getText().toString().charAt(this.expressionView.length() - 1) + "";
    }

    /**
     * Looks up the display views and the button and tints them with the saved color, parsed in the
     * same two ways as getSavedColor. The toolbar field must already be assigned, which
     * setupScreen does first.
     */
    public void initViews() {
        this.resultView = (EditText) findViewById(com.garnedex.myapplication.R.id.resultview);
        this.expressionView = (EditText) findViewById(com.garnedex.myapplication.R.id.exprersionview);
        this.fab = (FloatingActionButton) findViewById(com.garnedex.myapplication.R.id.fav);
        try {
            String[] parts = AppUtils.getStringPref(this, "sel", "84.100.178/j").split("/");
            String[] colorVals = parts[0].split("\\.");
            int mColor = Color.rgb(Integer.parseInt(colorVals[0]), Integer.parseInt(colorVals[1]), Integer.parseInt(colorVals[2]));
            this.resultView.setBackgroundColor(mColor);
            this.expressionView.setBackgroundColor(mColor);
            this.toolbar.setBackgroundColor(mColor);
            this.fab.setBackgroundTintList(ColorStateList.valueOf(mColor));
        } catch (Exception e) {
            int c = Integer.parseInt(AppUtils.getStringPref(this, "sel", Color.argb(0, 84, 100, 178) + ""));
            this.resultView.setBackgroundColor(c);
            this.expressionView.setBackgroundColor(c);
            this.toolbar.setBackgroundColor(c);
            this.fab.setBackgroundTintList(ColorStateList.valueOf(c));
        }
    }

    /**
     * A missing first-run preference means setup has not finished, and setupScreen then redirects
     * to FristLaunchActivity.
     */
    public boolean isFirstLaunch() {
        if (AppUtils.getStringPref(this, AppConstants.firstRunKey, null) == null) {
            return true;
        }
        return false;
    }

    public boolean isOperator(String s) {
        return operators.get(s) != null;
    }

    /**
     * Applies the saved language code, English by default, to the resource configuration. onCreate
     * calls this before setupScreen so the layout and strings inflate in that language.
     */
    public void setLocale() {
        Locale locale = new Locale(AppUtils.getStringPref(getApplicationContext(), "lang", "en"));
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, dm);
    }

    public void openPasswordReset() {
        Intent intent = new Intent(this, CalculatorPasswordResetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // This is the fingerprint success path, so it always opens MainActivity with fromFake
        // false.
        intent.putExtra("fromFake", false);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * The toolbar is set up before the first-launch check and before initViews, since initViews
     * tints it. On a first launch the activity finishes right after starting setup, and views and
     * services are left untouched.
     */
    public void setupScreen() {
        this.state = InputState.input;
        setContentView(com.garnedex.myapplication.R.layout.calculator_flow);
        this.toolbar = (Toolbar) findViewById(com.garnedex.myapplication.R.id.toolbar);
        this.toolbar.setTitle("");
        setSupportActionBar(this.toolbar);
        if (isFirstLaunch()) {
            startActivity(new Intent(this, FristLaunchActivity.class));
            finish();
            return;
        }
        AppUtils.getSoundPool(getAssets());
        if (!AppUtils.getBooleanPref(this, "audiosettings")) {
            // With click sounds off, the shared sound id becomes 0, and that is the id the color
            // dialog's OK button then passes to play.
            AppConstants.clickSoundId = 0;
        }
        initViews();
        showFirstStartDialog();
        // When the "apin" preference is on, the locker service starts, with the class chosen by
        // whether the device runs at least Android M.
        if (AppUtils.getBooleanPref(this, "apin")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.startService(new Intent(this, LockerService.class));
            } else {
                this.startService(new Intent(this, LockerServiceOld.class));
            }
        }
    }

    /**
     * Starts fingerprint listening only when fingerprints are enrolled, the permission is granted,
     * hardware exists and the lock screen is secured; any failed check returns silently. The key
     * is generated, then the cipher is initialized with it, and only a valid cipher goes into the
     * CryptoObject. Any exception is swallowed, so a failure leaves typed codes as the only way
     * through.
     */
    public void startFingerprintAuth() {
        try {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (fingerprintManager.hasEnrolledFingerprints()) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (fingerprintManager.isHardwareDetected()) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED && fingerprintManager.hasEnrolledFingerprints() && keyguardManager.isKeyguardSecure()) {
                        generateFingerprintKey();
                        if (initCipher()) {
                            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(this.cipher);
                            this.fingerprintHelper = new FingerprintCallback(this);
                            this.fingerprintHelper.startAuthentication(fingerprintManager, cryptoObject);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends the bracket from the button's tag without checking balance; after an answer or error
     * it starts a new expression first.
     */
    public void handleBracket(View view) {
        if (this.state == InputState.error || this.state == InputState.answer) {
            this.state = InputState.input;
            this.expressionView.setText("");
        }
        String bracket = (String) view.getTag();
        this.expressionView.setText(this.expressionView.getText().toString() + bracket);
        this.expressionView.setSelection(this.expressionView.getText().length());
    }

    /**
     * An empty expression becomes "0.". Otherwise a dot is added only when the expression ends in
     * neither an operator nor a dot and its last operand has no decimal yet. So "12+3" becomes
     * "12+3.", but "12+3.5" is left alone.
     */
    public void handleDotClick(View view) {
        String curText = this.expressionView.getText().toString();
        if (curText.equals("")) {
            this.expressionView.setText("0.");
        } else if (!isOperator(getLastChar()) && !lastNumberHasDecimal(curText) && !getLastChar().equals(".") && !Pattern.compile("^\\d+(\\.\\d{1,})$").matcher(curText).matches()) {
            this.expressionView.setText(curText + ".");
            this.expressionView.setSelection(this.expressionView.getText().length());
        }
    }

    public void handleFunctionCLick(View v) {
        int id = v.getId();
        // Cancel acts as backspace and removes one character; in the error state it wipes both
        // views instead.
        if (id == com.garnedex.myapplication.R.id.cancel) {
            if (this.state == InputState.error) {
                this.expressionView.setText("");
                this.resultView.setText("");
                return;
            } else if (!this.expressionView.getText().toString().equals("")) {
                this.expressionView.setText(this.expressionView.getText().toString().substring(0, this.expressionView.getText().toString().length() - 1));
                return;
            } else {
                return;
            }
        } else if (id == com.garnedex.myapplication.R.id.clear) {
            this.expressionView.setText("");
            this.resultView.setText("");
            this.state = InputState.input;
            return;
        } else if (id == com.garnedex.myapplication.R.id.fav) {
            String normalPassword = AppUtils.getStringPref(this, AppConstants.passwordKey, "");
            String fakePassword = AppUtils.getStringPref(this, "FAKE_PASSWORD", "com");
            if (this.expressionView.getText().toString().equals(normalPassword) || this.expressionView.getText().toString().equals(fakePassword)) {
                // Stops any running fingerprint session before leaving the calculator.
                if (this.fingerprintHelper != null) {
                    this.fingerprintHelper.cancel();
                }
                Intent returnMainIntent = new Intent(this, MainActivity.class);
                returnMainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // fromFake tells MainActivity which of the two codes was entered, and both views
                // are cleared so the code is not left on screen.
                returnMainIntent.putExtra("fromFake", this.expressionView.getText().toString().equals(fakePassword));
                startActivityForResult(returnMainIntent, 1254);
                this.expressionView.setText("");
                this.resultView.setText("");
                return;
            } else if (this.expressionView.getText().toString().equals("11223344")) {
                // Reset code opens the password reset screen
                this.expressionView.setText("");
                openPasswordReset();
                return;
            } else {
                try {
                    if (!this.expressionView.getText().toString().equals("")) {
                        // The typed expression moves to resultView and the evaluator's output
                        // replaces it in expressionView. For example, "2+3*4" ends up in
                        // resultView with its value below it and state set to answer.
                        this.resultView.setText(this.expressionView.getText().toString());
                        this.expressionView.setText(new ExpressionEvaluator().evaluate(this.expressionView.getText().toString()));
                        this.state = InputState.answer;
                        this.expressionView.setSelection(this.expressionView.getText().length());
                        this.resultView.setSelection(this.resultView.getText().length());
                        return;
                    }
                    return;
                } catch (Exception e) {
                    this.expressionView.setText(com.garnedex.myapplication.R.string.error);
                    this.state = InputState.error;
                    return;
                }
            }
        }
    }

    /**
     * Appends the digit from the button's tag, first clearing both views when the previous entry
     * was an answer or an error.
     */
    public void handleNumberClick(View view) {
        if (this.state == InputState.error || this.state == InputState.answer) {
            this.state = InputState.input;
            this.expressionView.setText("");
            this.resultView.setText("");
        }
        String curText = this.expressionView.getText().toString();
        String num = (String) view.getTag();
        this.expressionView.setText(curText + num);
        this.expressionView.setSelection(this.expressionView.getText().length());
        if (AppUtils.getBooleanPref(this, "equlsToEnter")) {
            return;
        }
        // Without "equals to enter" a matching password unlocks as soon as it is typed
        String normalPassword = AppUtils.getStringPref(this, AppConstants.passwordKey, "");
        String fakePassword = AppUtils.getStringPref(this, "FAKE_PASSWORD", "com");
        // Both codes are re-read from preferences on every tap and compared with the whole
        // expression, so the unlock happens the moment the text equals either one.
        if (this.expressionView.getText().toString().equals(normalPassword) || this.expressionView.getText().toString().equals(fakePassword)) {
            if (this.fingerprintHelper != null) {
                this.fingerprintHelper.cancel();
            }
            Intent returnMainIntent = new Intent(this, MainActivity.class);
            returnMainIntent.putExtra("fromFake", this.expressionView.getText().toString().equals(fakePassword));
            returnMainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            this.expressionView.setText("");
            startActivity(returnMainIntent);
        }
    }

    /**
     * Inserts an operator, but does nothing when the expression ends in a dot. Plus, times and
     * divide follow a digit or ')' and replace a trailing operator, so "5+" then "*" gives "5*";
     * on an empty expression or after '(' they are ignored. Minus may also start an expression or
     * follow '(' to write a negative, and it replaces a trailing operator, so "5*" then "-" gives
     * "5-".
     */
    public void handleOperaterClick(View view) {
        String operater = (String) view.getTag();
        String curText = this.expressionView.getText().toString();
        // Leaving the answer state while keeping the text lets an operator continue from the
        // result, so "12" then "+" gives "12+".
        if (this.state == InputState.answer) {
            this.state = InputState.input;
        }
        if (!getLastChar().equals(".")) {
            if (!operater.equals("-")) {
                String lastChar = getLastChar();
                if (Pattern.compile("^[0-9)]").matcher(lastChar).matches()) {
                    this.expressionView.setText(curText + operater);
                    this.expressionView.setSelection(this.expressionView.getText().length());
                } else if (isOperator(lastChar)) {
                    this.expressionView.setText(curText.substring(0, curText.length() - 1) + operater);
                    this.expressionView.setSelection(this.expressionView.getText().length());
                }
            } else if (curText.equals("")) {
                this.expressionView.setText(curText + operater);
                this.expressionView.setSelection(this.expressionView.getText().length());
            } else if (isOperator(getLastChar())) {
                this.expressionView.setText(curText.substring(0, curText.length() - 1) + operater);
                this.expressionView.setSelection(this.expressionView.getText().length());
            } else {
                this.expressionView.setText(curText + operater);
                this.expressionView.setSelection(this.expressionView.getText().length());
            }
        }
    }

    /**
     * Fingerprint success, from the AuthCallback interface, opens MainActivity as the real-code
     * entry.
     */
    @Override
    public void onAuthSucceeded() {
        openMain();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden, since input comes from the on-screen buttons that feed
        // the EditText views.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
        setLocale();
        setupScreen();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.garnedex.myapplication.R.menu.menu_calculator, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shortOperators = null;
        // Drops the cipher and keystore references when the activity is destroyed.
        this.cipher = null;
        this.keyStore = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the change-color item is handled here; other items go to the superclass.
        if (item.getItemId() != com.garnedex.myapplication.R.id.change_color) {
            return super.onOptionsItemSelected(item);
        }
        // Opens a color picker that starts at the saved color, and each selection is previewed at
        // once through applyColor. OK plays the click sound and stores the color as a plain int
        // string, the form getSavedColor reads in its fallback branch. Cancel stores nothing, so
        // the preview stays until initViews next applies the saved color.
        ColorPickerDialogBuilder.with(this)
                .lightnessSliderOnly()
                .setTitle(getString(com.garnedex.myapplication.R.string.choose_color))
                .initialColor(getSavedColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int newColor) {
                        CalculatorActivity.this.applyColor(newColor);
                    }
                })
                .setPositiveButton(getString(com.garnedex.myapplication.R.string.ok), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        AppUtils.getSoundPool(CalculatorActivity.this.getAssets()).play(AppConstants.clickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                        AppUtils.saveString(CalculatorActivity.this, "sel", selectedColor + "");
                    }
                })
                .setNegativeButton(getString(com.garnedex.myapplication.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops fingerprint listening whenever the activity leaves the foreground, including the
        // handoff in onResume.
        if (this.fingerprintHelper != null) {
            this.fingerprintHelper.cancel();
        }
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fingerprint unlock needs the device unlocked, Android M or later, and the "finger"
        // preference set to "yes".
        if (!((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AppUtils.getStringPref(this, "finger", "no").equals("yes")) {
            startFingerprintAuth();
        }
        // Any calculator type other than "Simple" hands off to CalculatorM, CalculatorL or
        // CalculatorGB by API level and finishes this activity. Its onPause then cancels any
        // fingerprint session started just above.
        if (!AppUtils.getStringPref(this, "type_of_c", "Simple").equals("Simple")) {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent = new Intent(this, CalculatorM.class);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent = new Intent(this, CalculatorL.class);
            } else {
                intent = new Intent(this, CalculatorGB.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onAuthFailed() {
    }

    /**
     * input while typing, answer after a successful evaluation, error after a failed one; the tap
     * handlers reset to input when the next entry begins.
     */
    enum InputState {
        error,
        input,
        answer;
    }
}
