/*
 * Runs a working calculator screen whose equals key also unlocks: the typed text is checked
 * against the stored passwords before it is evaluated. Digit, dot, bracket, operator and function
 * buttons all edit the expression EditText. The shared InputState decides whether the next digit
 * or bracket starts a fresh expression after an answer or an error. onCreate must apply the saved
 * locale before setupLayout inflates the layout, and setupLayout must assign the toolbar before
 * initViews colors it. The background color lives in the "sel" preference, either as an
 * "R.G.B/suffix" tag from the color views or as a packed int from the color picker.
 */
package com.garnedex.calculator;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ExpressionEvaluator;
import app.util.FingerprintCallback;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnedex.calculator.fristsetup.FristLaunchActivity;
import com.garnedex.calculator.service.LockerServiceOld;
import com.garnedex.myapplication.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import auth.AuthCallback;

public class CalculatorClassBackWord extends AppCompatActivity implements AuthCallback {

    /**
     * A successful external authentication goes straight to MainActivity as a real, non-fake
     * session.
     */
    @Override
    public void onAuthSucceeded() {
        openMainActivity();
    }

    static HashMap basicOperators = new HashMap();

    static {
        basicOperators.put("+", "+");
        basicOperators.put("/", "/");
        basicOperators.put("*", "*");
    }

    /**
     * Every token the expression treats as an operator, including "-"; isOperator and the dot and
     * operator handlers look up single characters here, so changing this map changes which
     * trailing characters get replaced or block a dot.
     */
    static HashMap operators = new HashMap();

    static {
        operators.put("+", "+");
        operators.put("/", "/");
        operators.put("*", "*");
        operators.put("-", "-");
    }

    /**
     * Set to input in setupLayout; answer or error makes the next digit or bracket clear the
     * expression first.
     */
    InputState state;
    EditText resultView;
    /**
     * Layout that currently holds the indicator image; colorClickListener removes the indicator
     * from it, so it must be set before any color view is tapped.
     */
    RelativeLayout selectedLayout;
    private AlertDialog dialog;
    Toolbar toolbar;
    EditText expressionView;
    FloatingActionButton favButton;
    FingerprintCallback lockListener;
    ImageView indicator;
    AlertDialog colorDialog;
    int[] colorIds = {

            R.id.pink, R.id.red,
            R.id.blue, R.id.pine_green,
            R.id.dodger_blue, R.id.hoki,
            R.id.orange, R.id.green, R.id.rich_blue};
    boolean flag = false;
    /**
     * Handles taps on the color layouts: it moves the indicator to the tapped one, reads its
     * String tag in "R.G.B/suffix" form, repaints, saves the tag under "sel" and closes
     * colorDialog if it is showing.
     */
    View.OnClickListener colorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            RelativeLayout imageView = (RelativeLayout) v;

            selectedLayout.removeView(indicator);
            imageView.addView(indicator);
            selectedLayout = imageView;
            String colorTag = (String) imageView.getTag();
            applyColorTag(colorTag);
            AppUtils.saveString(CalculatorClassBackWord.this, "sel", colorTag);
            if (colorDialog != null && colorDialog.isShowing()) {
                colorDialog.dismiss();
            }

        }
    };

    /**
     * Gives the color picker its starting color by parsing the tag form first: "84.100.178/j"
     * drops everything after "/" and splits on dots into 84, 100 and 178 for Color.rgb. A value
     * saved by the picker is a packed int with no dots, so valsSplit[1] throws and the catch
     * parses the whole string as an int instead.
     */
    private int getSavedColor() {

        try {

            String vals = AppUtils.getStringPref(this, "sel", "84.100.178/j");
            vals = vals.split("/")[0];
            String[] valsSplit = vals.split("\\.");
            return Color.rgb(Integer.parseInt(valsSplit[0]), Integer.parseInt(valsSplit[1]), Integer.parseInt(valsSplit[2]));

        } catch (Exception e) {

            return Integer.parseInt(AppUtils.getStringPref(this, "sel", Color.argb(0, 84, 100, 178) + ""));

        }
    }

    /**
     * The dialog cannot be cancelled and keeps appearing on every launch until its OK button
     * stores "ftm" as true.
     */
    private void showFirstStartDialog() {

        if (!AppUtils.getBooleanPref(CalculatorClassBackWord.this, "ftm")) {

            AlertDialog.Builder build = new AlertDialog.Builder(this);

            if (AppUtils.getBooleanPref(CalculatorClassBackWord.this, "equlsToEnter")) {

                build.setMessage(getString(R.string.first_start_one) + "\n\n" + getString(R.string.frist_start_two));

            } else {

                build.setMessage(getString(R.string.first_start_one) + "\n\n" + getString(R.string.frist_start_two));

            }

            build.setTitle(R.string.frist_start_information);
            build.setCancelable(false);

            build.setPositiveButton(R.string.ok_got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.saveBoolean(CalculatorClassBackWord.this, "ftm", true);
                }
            });

            build.create().show();
        }

    }

    /**
     * Used for the live preview from the color picker; it paints the same four views that
     * applyColorTag and initViews paint.
     */
    public void applyBackgroundColor(int color) {

        resultView.setBackgroundColor(color);
        expressionView.setBackgroundColor(color);
        toolbar.setBackgroundColor(color);
        favButton.setBackgroundTintList(ColorStateList.valueOf(color));

    }

    /**
     * Parses a swatch tag the same way getSavedColor does; a component that is not a number leaves
     * the current colors unchanged.
     */
    public void applyColorTag(String colorTag) {

        colorTag = colorTag.split("/")[0];
        String[] valsSplit = colorTag.split("\\.");

        try {

            int color = Color.rgb(Integer.parseInt(valsSplit[0]), Integer.parseInt(valsSplit[1]), Integer.parseInt(valsSplit[2]));
            resultView.setBackgroundColor(color);
            expressionView.setBackgroundColor(color);
            toolbar.setBackgroundColor(color);
            favButton.setBackgroundTintList(ColorStateList.valueOf(color));

        } catch (NumberFormatException ex) {


        }


    }

    /**
     * Looks only at the number being typed: splitting on any operator and taking the last piece
     * turns "12.5+3" into "3" and returns false, so the second operand can still get its own dot.
     */
    public boolean hasDecimal(String value) {

        String[] tokens = value.split("[/*+-]");
        int decIndex = tokens[tokens.length - 1].indexOf(".");

        return decIndex >= 0;
    }


    /**
     * Returns the final character as a one-character string, or "" for an empty expression, so
     * callers can use equals and isOperator without a length check.
     */
    public String lastChar() {

        if (!expressionView.getText().toString().equals("")) {
            return expressionView.getText().toString().charAt(expressionView.length() - 1) + "";
        }

        return "";
    }

    /**
     * Must run after setupLayout has assigned toolbar, because both branches paint it. The tag
     * form is tried first; a packed int stored by the color picker fails the split or the parse
     * and falls through to the catch, which reads the whole preference as an int.
     */
    public void initViews() {

        resultView = (EditText) findViewById(R.id.resultview);
        expressionView = (EditText) findViewById(R.id.exprersionview);
        favButton = (FloatingActionButton) findViewById(R.id.fav);
        
        String vals = AppUtils.getStringPref(this, "sel", "84.100.178/j");
        vals = vals.split("/")[0];
        String[] valsSplit = vals.split("\\.");
        try {

            int color = Color.rgb(Integer.parseInt(valsSplit[0]), Integer.parseInt(valsSplit[1]), Integer.parseInt(valsSplit[2]));
            resultView.setBackgroundColor(color);
            expressionView.setBackgroundColor(color);
            toolbar.setBackgroundColor(color);
            favButton.setBackgroundTintList(ColorStateList.valueOf(color));

        } catch (Exception ex) {

            int color = Integer.parseInt(AppUtils.getStringPref(this, "sel", Color.argb(0, 84, 100, 178) + ""));
            resultView.setBackgroundColor(color);
            expressionView.setBackgroundColor(color);
            toolbar.setBackgroundColor(color);
            favButton.setBackgroundTintList(ColorStateList.valueOf(color));

        }
    }

    /**
     * First launch is detected only by the firstRunKey preference being absent; any stored value
     * counts as set up.
     */
    public Boolean isFirstLaunch() {

        String pin = AppUtils.getStringPref(this, AppConstants.firstRunKey, null);
        if (pin == null)
            return true;

        return false;
    }

    public boolean isOperator(String str) {
        return operators.get(str) != null ? true : false;
    }


    public void setLocale() {

        // Updating the resource configuration affects strings loaded afterwards, which is why
        // onCreate calls this before setupLayout inflates the layout.
        Locale myLocale = new Locale(AppUtils.getStringPref(getApplicationContext(), "lang", "en"));
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    public void openPasswordReset() {

        Intent intent = new Intent(CalculatorClassBackWord.this, CalculatorPasswordResetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

    }

    public void openMainActivity() {

        Intent intent = new Intent(CalculatorClassBackWord.this, MainActivity.class);
        intent.putExtra("fromFake", false);
        startActivity(intent);
        overridePendingTransition(0, 0);

    }


    /**
     * On a first launch it hands over to FristLaunchActivity and finishes, skipping initViews, so
     * none of the calculator views are looked up in that case.
     */
    public void setupLayout() {

        state = InputState.input;


        setContentView(R.layout.calculator_flow);

        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        if (isFirstLaunch()) {

            Intent intent = new Intent(CalculatorClassBackWord.this, FristLaunchActivity.class);
            startActivity(intent);
            finish();

        } else {

            AppUtils.getSoundPool(getAssets());

            if (!AppUtils.getBooleanPref(CalculatorClassBackWord.this, "audiosettings")) {
                AppConstants.clickSoundId = 0;
            }

            initViews();

            showFirstStartDialog();

            // The LockerServiceOld service is started only when the "apin" preference is true.
            if (AppUtils.getBooleanPref(CalculatorClassBackWord.this, "apin")) {

                startService(new Intent(CalculatorClassBackWord.this, LockerServiceOld.class));
            }


        }
    }

    /**
     * Brackets are appended with no balance or position check; after an answer or an error they
     * start a new expression.
     */
    public void handleBracket(View view) {

        if (state == InputState.error || state == InputState.answer) {

            state = InputState.input;
            expressionView.setText("");

        }

        //get the user selection (button tag)
        String token = (String) view.getTag();

        //append the user selection to the current expression
        expressionView.setText(expressionView.getText().toString() + token);

        //move the cursor to the end
        expressionView.setSelection(expressionView.getText().length());

    }


    /**
     * Only an empty expression becomes "0."; otherwise a dot is refused after an operator, after
     * another dot, or when the current number already has one, so "3+" and "3.5" stay unchanged
     * while "3+4" becomes "3+4.".
     */
    public void handleDotClick(View view) {

        String expression = expressionView.getText().toString();

        if (expression.equals("")) {
            expressionView.setText("0.");
        } else {
            if (isOperator(lastChar())) {
                return;
            } else if (hasDecimal(expression)) {
                return;
            } else if (lastChar().equals(".")) {
                return;
            } else {
                // An expression that is one whole decimal number, such as "12.5", is rejected here
                // as well.
                if (Pattern.compile("^\\d+(\\.\\d{1,})$").matcher(expression).matches())
                    return;
                expressionView.setText(expression + ".");
                expressionView.setSelection(expressionView.getText().length());
            }
        }
    }

    /**
     * The fav button acts as equals: the text is compared first with the stored real password and
     * the fake password, then with a fixed code string, and it is evaluated only if none of these
     * match.
     */
    public void handleFunctionCLick(View view) {

        switch (view.getId()) {

            case R.id.clear:
                expressionView.setText("");
                resultView.setText("");
                state = InputState.input;
                break;

            case R.id.cancel:
                // Removes one trailing character; an empty expression is left alone so substring
                // never gets an end index of -1.
                if (!expressionView.getText().toString().equals(""))
                    expressionView.setText(expressionView.getText().toString().
                            substring(0, expressionView.getText().toString().length() - 1));
                break;

            case R.id.fav:

                String passwrod = AppUtils.getStringPref(CalculatorClassBackWord.this, AppConstants.passwordKey, "");
                // When no fake password is stored, the default "com" is compared instead.
                String fakePasswrod = AppUtils.getStringPref(CalculatorClassBackWord.this, "FAKE_PASSWORD", "com");

                if (expressionView.getText().toString().equals(passwrod) ||
                        expressionView.getText().toString().equals(fakePasswrod)) {
                    if (lockListener != null) {
                        lockListener.cancel();
                    }
                    Intent intent = new Intent(CalculatorClassBackWord.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // fromFake is true only when the text matched the fake password, so
                    // MainActivity can tell which password opened it.
                    intent.putExtra("fromFake", expressionView.getText().toString().equals(fakePasswrod));
                    startActivity(intent);
                    expressionView.setText("");
                } else if (expressionView.getText().toString().equals("11223344")) {
                    expressionView.setText("");
                    openPasswordReset();
                } else {

                    try {

                        // The original expression moves to resultView and the answer replaces it
                        // in expressionView; state becomes answer, so typing a digit next starts
                        // over.
                        resultView.setText(expressionView.getText().toString());
                        ExpressionEvaluator parser = new ExpressionEvaluator();
                        String ans = parser.evaluate(expressionView.getText().toString());
                        expressionView.setText(ans);
                        state = InputState.answer;
                        expressionView.setSelection(expressionView.getText().length());
                        resultView.setSelection(resultView.getText().length());

                    } catch (Exception e) {
                        expressionView.setText(R.string.error);
                        state = InputState.error;
                    }
                }

                break;
        }

    }

    /**
     * Digits are appended without validation; only the answer and error states reset the
     * expression first.
     */
    public void handleNumberClick(View view) {

        if (state == InputState.error || state == InputState.answer) {

            state = InputState.input;
            expressionView.setText("");

        }

        //get the expression TextView current text
        String expression = expressionView.getText().toString();

        //get the user selection (button tag)
        String token = (String) view.getTag();

        //append the user selection to it
        expressionView.setText(expression + token);

        //move the cursor to the end
        expressionView.setSelection(expressionView.getText().length());

    }

    /**
     * Unlike a digit, an operator after an answer continues from the result: state goes back to
     * input without clearing the text, so answer "8" followed by "+" gives "8+".
     */
    public void handleOperaterClick(View view) {
        //get the operator sign the user clicked
        String operator = (String) view.getTag();

        //get the expression TextView current text and saved it into a variable
        String expression = expressionView.getText().toString();

        if (state == InputState.answer) {

            state = InputState.input;

        }

        //nothing is added while the expression ends with a dot

        //if operator == - and expression == "" then add it to expression any way
        //if operator == - and last char is any other operator
        //remove the last operator and add (-) to expresion

        //any other operator is appended after a digit or a closing bracket, or replaces
        //an operator at the end of the expression

        if (!lastChar().equals(".")) {
            if (operator.equals("-")) {
                if (expression.equals("")) {
                    expressionView.setText(expression + operator);
                } else if (isOperator(lastChar())) {

                    // Replaces a trailing operator, so "5*" followed by "-" becomes "5-" rather
                    // than "5*-".
                    expression = expression.substring(0, expression.length() - 1);
                    expressionView.setText(expression + operator);
                } else {
                    expressionView.setText(expression + operator);
                }


                expressionView.setSelection(expressionView.getText().length());

            } else {

                String lastToken = lastChar();

                // lastChar is at most one character, so this matches a trailing digit or ")"; an
                // empty expression matches neither branch, so "+", "*" and "/" are ignored at the
                // start while "-" above is allowed.
                if (Pattern.compile("^[0-9)]").matcher(lastToken).matches()) {

                    expressionView.setText(expression + operator);
                    expressionView.setSelection(expressionView.getText().length());

                } else if (isOperator(lastToken)) {

                    expression = expression.substring(0, expression.length() - 1);
                    expressionView.setText(expression + operator);
                    expressionView.setSelection(expressionView.getText().length());
                }
            }
        }
    }


    @Override
    public void onAuthFailed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setupLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_calculator, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The picker previews each chosen color through applyBackgroundColor, but only OK saves
        // it, as the packed int in string form, which getSavedColor and initViews read through
        // their fallback parse.
        if (item.getItemId() == R.id.change_color) {
            ColorPickerDialogBuilder.with(this).lightnessSliderOnly().setTitle(getString(R.string.choose_color)).initialColor(getSavedColor()).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {
                            applyBackgroundColor(selectedColor);
                        }
                    }).setPositiveButton(getString(R.string.ok), new ColorPickerClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    AppUtils.saveString(CalculatorClassBackWord.this, "sel", selectedColor + "");
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).build().show();

            return true;

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels the fingerprint callback and dismisses dialog so neither outlives the paused
        // screen; dialog is cleared so a later pause does not touch it again.
        if (lockListener != null) {
            lockListener.cancel();
        }

        if ((dialog != null) && dialog.isShowing()) {

            dialog.dismiss();
            dialog = null;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * error and answer both make the next digit or bracket clear the expression, while an operator
     * after answer keeps it.
     */
    enum InputState {

        error,
        input,
        answer
    }
}
