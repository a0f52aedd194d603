/*
 * Runs the calculator screen's animations and watches what is typed, so that entering a stored
 * password opens the hidden screen. animateToResult and revealFrom both store their AnimatorSet in
 * runningAnimator, which cancelAnimation ends and each set's end listener clears. onButtonClick
 * compares the formula text with the real and fake passwords and starts MainActivity on a match.
 * onResume may start fingerprint listening in a fixed order: startFingerprintAuth checks the
 * device, createFingerprintKey creates the keystore key, initCipher builds a cipher on it, and a
 * FingerprintCallback is given that cipher; onPause cancels the listening.
 */
package com.garnedex.calculator.calculator;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroupOverlay;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import auth.AuthCallback;

import com.garnedex.calculator.MainActivity;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FingerprintCallback;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@TargetApi(23)
public class CalculatorM extends CalculatorBase implements AuthCallback {

    /**
     * The animation now running, or null once it has ended; shared by the result and reveal
     * animations so one call can stop either.
     */
    private Animator runningAnimator;
    private KeyStore keyStore;
    private Cipher fingerprintCipher;
    /**
     * Set only when fingerprint listening starts; it stays null if the device or settings never
     * allow it, hence the null checks before cancel.
     */
    FingerprintCallback fingerprintAuthenticator;

    @Override
    void cancelAnimation() {
        // end() rather than cancel() so the end listeners still run, resetting the views and
        // clearing this field.
        if (runningAnimator != null) runningAnimator.end();
    }

    @Override
    public void animateToResult(final String result) {
        // The formula text's size for this result, divided by the result view's size, gives the
        // factor the result view grows by; e.g. 48px over 24px gives 2.
        final float expressionScale = formulaText.getVariableTextSize(result) / resultText.getTextSize();
        // The view scales around its center, so this shift keeps its end edge (inside the padding)
        // in place; with scale 2, width 1000 and end padding 20, the shift is (1 − 2) × (500 − 20)
        // = −480.
        final float expressionTranslationX = (1.0f - expressionScale) *
                (resultText.getWidth() / 2.0f - resultText.getPaddingEnd());
        // Moves the result view so its bottom lines up with the formula view's bottom, plus the
        // same center-scaling correction as for X.
        final float expressionTranslationY =
                ((formulaText.getBottom() - resultText.getBottom()) + (resultText.getPaddingBottom() - formulaText.getPaddingBottom())) +
                        (1.0f - expressionScale) *
                                (resultText.getHeight() / 2.0f - resultText.getPaddingBottom());
        // Slides the formula view up by its own bottom, so it leaves through the top while the
        // result takes its place.
        final float resultTranslationY = -formulaText.getBottom();
        final int expressionFinalColor = resultText.getCurrentTextColor();
        final int resultInitialColor = formulaText.getCurrentTextColor();

        // The result text changes color from its own to the formula text's color while it moves;
        // onAnimationEnd restores its own color.
        final ValueAnimator textColorAnimator =
                ValueAnimator.ofObject(new ArgbEvaluator(), expressionFinalColor, resultInitialColor);
        textColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                resultText.setTextColor((int) animation.getAnimatedValue());
            }
        });
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                textColorAnimator,
                ObjectAnimator.ofFloat(resultText, "scaleX", expressionScale),
                ObjectAnimator.ofFloat(resultText, "scaleY", expressionScale),
                ObjectAnimator.ofFloat(resultText, "translationX", expressionTranslationX),
                ObjectAnimator.ofFloat(resultText, "translationY", expressionTranslationY),
                ObjectAnimator.ofFloat(formulaText, "translationY", resultTranslationY));
        animatorSet.setDuration(
                getResources().getInteger(android.R.integer.config_longAnimTime));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The result is set when the animation starts, so it is visible for the whole
                // move.
                resultText.setText(result);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Every transform is reset and the formula view takes the result text, so the
                // final layout looks the same as the end of the animation without any offsets.
                resultText.setTextColor(expressionFinalColor);
                resultText.setScaleX(1.0f);
                resultText.setScaleY(1.0f);
                resultText.setTranslationX(0.0f);
                resultText.setTranslationY(0.0f);
                formulaText.setTranslationY(0.0f);
                formulaText.setText(result);
                setState(DisplayState.RESULT);
                runningAnimator = null;
            }
        });
        runningAnimator = animatorSet;
        animatorSet.start();
    }


    @Override
    public void revealFrom(View reveal, int revealColor, final RevealListener listener) {
        // Create a reveal view which will be animated on top of the Calculator UI
        final ViewGroupOverlay overlay = (ViewGroupOverlay) getWindow().getDecorView().getOverlay();

        // The reveal view covers the display area's visible bounds in window coordinates; its top
        // is never set and stays 0.
        final Rect revealBounds = new Rect();
        displayView.getGlobalVisibleRect(revealBounds);
        final View revealView = new View(this);
        revealView.setBottom(revealBounds.bottom);
        revealView.setLeft(revealBounds.left);
        revealView.setRight(revealBounds.right);
        revealView.setBackgroundColor(getResources().getColor(revealColor));
        overlay.add(revealView);

        // Find the center from which to start the reveal
        final int[] revealCenter = new int[2];
        reveal.getLocationInWindow(revealCenter);
        // Turns the tapped view's top-left corner into its center, which is where the circle grows
        // from.
        revealCenter[0] += reveal.getWidth() / 2;
        revealCenter[1] += reveal.getHeight() / 2;
        // The circle's center, converted to coordinates relative to the reveal view.
        final int xOffset = revealCenter[0] - revealView.getLeft();
        final int yOffset = revealCenter[1] - revealView.getTop();
        // The end radius is the larger of two corner distances; e.g. with left 0, top 0, right
        // 1080 and center offsets (540, 1200), both distances are about 1316.
        final double revealRadius = Math.max(
                Math.sqrt(Math.pow(revealView.getLeft() - xOffset, 2) + Math.pow(revealView.getTop() - yOffset, 2)),
                Math.sqrt(Math.pow(revealView.getRight() - xOffset, 2) + Math.pow(revealView.getTop() - yOffset, 2)));

        final Animator revealAnimator = ViewAnimationUtils.createCircularReveal(
                revealView, xOffset, yOffset, 0, (float) revealRadius);
        revealAnimator.setDuration(
                getResources().getInteger(android.R.integer.config_longAnimTime));

        // After the circle is complete the overlay fades out, so the display underneath shows
        // through again.
        final Animator alphaAnimator = ObjectAnimator.ofFloat(revealView, View.ALPHA, 0);
        alphaAnimator.setDuration(
                getResources().getInteger(android.R.integer.config_mediumAnimTime));
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The listener is told when the fade begins, while the overlay still covers the
                // display, so it can change the display out of sight.
                listener.onRevealStart();
            }
        });
        final AnimatorSet set = new AnimatorSet();
        set.play(revealAnimator).before(alphaAnimator);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The overlay view is removed only after the fade ends, so nothing stays drawn
                // over the calculator.
                overlay.remove(revealView);
                runningAnimator = null;
            }
        });
        this.runningAnimator = set;
        set.start();
    }

    @Override
    public void clearEntry() {

        onClear();


    }


    @Override
    public void onButtonClick(View view) {
        // The base class handles the key first, so the formula text already contains this key when
        // it is compared below.
        super.onButtonClick(view);

        // Typing the real or the fake password opens the hidden part of the app
        if(!AppUtils.getBoolean(this, "equlsToEnter")) {
            String originalPass = AppUtils.getString(this, AppConstants.passwordKey, "");
            String fakePass = AppUtils.getString(this, "FAKE_PASSWORD", "com");

            // The whole formula text must equal one of the two stored strings exactly.
            if (formulaText.getText().toString().equals(originalPass) || formulaText.getText().toString().equals(fakePass)) {
                // Fingerprint listening is stopped before leaving this screen so it doesn't keep
                // the sensor.
                if(fingerprintAuthenticator != null){
                    fingerprintAuthenticator.cancel();
                }

                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // MainActivity gets "fromFake" as true whenever the text matched the fake
                // password.
                intent.putExtra("fromFake", formulaText.getText().toString().equals(fakePass)  );
                startActivity(intent);
                // The formula is emptied so the password isn't left on the calculator display.
                formulaText.setText("");
                return;
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the cipher and keystore references, which are only set while fingerprint auth is
        // in use.
        fingerprintCipher = null;
        keyStore = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listening stops whenever the screen is paused; onResume starts it again.
        if(fingerprintAuthenticator != null){
            fingerprintAuthenticator.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Fingerprint listening isn't started while the device's lock screen is limiting input.
        if (!keyguardManager.inKeyguardRestrictedInputMode()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                String finger = AppUtils.getString(this, "finger", "no");
                // Only runs when the "finger" setting is the string "yes".
                if(finger.equals("yes")){
                    startFingerprintAuth();
                }
            }

        }

    }

    /**
     * Failed fingerprint attempts do nothing here.
     */
    @Override
    public void onAuthFailed() {
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean initCipher() {
        try {
            // The transformation must match the block mode and padding the key was created with in
            // createFingerprintKey.
            fingerprintCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            // An AndroidKeyStore must be loaded, with a null parameter, before keys can be read
            // from it.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("finger", null);
            fingerprintCipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Called on each startFingerprintAuth, so a key is generated under the "finger" alias every
     * time; the key can only be used after the user authenticates, which is why it is handed to
     * the fingerprint prompt through a CryptoObject.
     */
    protected void createFingerprintKey() {

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            // On failure the error is only printed and keyStore stays at its previous value.
            e.printStackTrace();
        }

        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }

        try {
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder("finger",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    /**
     * Each check that fails ends the method without an error, so fingerprint listening just
     * doesn't start; it needs the permission, sensor hardware, at least one enrolled fingerprint
     * and a secure lock screen.
     */
    public void startFingerprintAuth() {

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (!fingerprintManager.isHardwareDetected()) {
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (!fingerprintManager.hasEnrolledFingerprints()) {
            } else {
                if (!keyguardManager.isKeyguardSecure()) {

                } else {
                    createFingerprintKey();
                    // If the key has been invalidated, no prompt starts.
                    if (initCipher()) {

                        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(fingerprintCipher);
                        // The callback is kept in the field so onPause and a password match can
                        // cancel it.
                        fingerprintAuthenticator = new FingerprintCallback(this);
                        fingerprintAuthenticator.startAuthentication(fingerprintManager, cryptoObject);
                    }
                }
            }
        }
    }

}
