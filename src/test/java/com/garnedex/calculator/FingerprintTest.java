/*
 * Checks that the calculator screen, in both its default and its Scientific form, opens the vault
 * when a fingerprint is recognised and opens nothing when an attempt fails. Before each test,
 * device() grants the fingerprint permission, reports detected hardware with one enrolled print
 * and a secure keyguard, and registers a JCA provider named "AndroidKeyStore" so that keystore and
 * AES key generator lookups under that name work off-device. The provider's Generator and Store
 * meet only through the static KEYS map: a generated key is filed under the alias from its
 * KeyGenParameterSpec, and the store reads it back by alias. After each test, the provider is
 * removed so the next test can register it again.
 */
package com.garnedex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;

import com.garnedex.calculator.calculator.CalculatorM;

import app.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** The device: Robolectric's fingerprint shadow, a secure keyguard and a small key store. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    /**
     * The JCA builds Generator and Store itself from the class names that DeviceKeyStore
     * registers, so neither can reach a test instance's fields; this static map is the only state
     * they share.
     */
    private static final Map<String, Key> KEYS = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the real FingerprintManager service object, so the success and failure results
     * triggered through it reach whatever callback the activity registered on that service.
     */
    private ShadowFingerprintManager fingers;

    @Before
    public void device() {
        // Installed before any activity starts, so the first keystore or key generator lookup the
        // app makes during the test already resolves to this provider.
        Security.addProvider(new DeviceKeyStore());
        AppStart.setUp("1234");
        AppUtils.saveString(app, "finger", "yes");
        // Every fingerprint precondition (permission, detected hardware, one enrolled print and a
        // secure keyguard) is set before the calculator is created, so it finds fingerprint unlock
        // available when it starts.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        fingers = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingers.setIsHardwareDetected(true);
        fingers.setDefaultFingerprints(1);
        Shadows.shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    @After
    public void removeKeyStore() {
        // Security.addProvider returns -1 and changes nothing when a provider of the same name is
        // already installed, so without this removal the next test's registration would silently
        // have no effect.
        Security.removeProvider("AndroidKeyStore");
    }

    /**
     * A failure is sent first and must start nothing; only then is a success sent. A non-null
     * result therefore comes from the success alone, and a null result makes the callers'
     * getComponent() throw.
     */
    private Intent fingerOn(Activity calculator) {
        fingers.authenticationFails();
        assertNull(Shadows.shadowOf(calculator).getNextStartedActivity());
        fingers.authenticationSucceeds();
        return Shadows.shadowOf(calculator).getNextStartedActivity();
    }

    @Test
    public void recognisedFingerOpensTheVaultAndAFailureDoesNot() throws Exception {
        Activity calculator = new AppStart().run(AppStart.launcherIntent());
        // With no "type_of_c" stored, the launcher lands on the basic CalculatorActivity; the next
        // test stores "Scientific" under that key and gets CalculatorM.
        assertEquals(CalculatorActivity.class, calculator.getClass());
        Intent opened = fingerOn(calculator);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The default of true makes this check strict: "fromFake" must be present and false,
        // because a missing extra would read as true.
        assertEquals(false, opened.getBooleanExtra("fromFake", true));
    }

    @Test
    public void advancedCalculatorListensForTheFingerToo() throws Exception {
        AppUtils.saveString(app, "type_of_c", "Scientific");
        Activity calculator = new AppStart().run(AppStart.launcherIntent());
        assertEquals(CalculatorM.class, calculator.getClass());
        Intent opened = fingerOn(calculator);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(false, opened.getBooleanExtra("fromFake", true));
    }

    /** The device's "AndroidKeyStore": AES keys kept in memory under their alias. */
    public static final class DeviceKeyStore extends Provider {
        /**
         * The "KeyStore.AndroidKeyStore" and "KeyGenerator.AES" entries route
         * KeyStore.getInstance("AndroidKeyStore") and KeyGenerator.getInstance("AES") to the
         * classes below.
         */
        public DeviceKeyStore() {
            super("AndroidKeyStore", 1.0, "device key store");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }
    }

    public static final class Generator extends KeyGeneratorSpi {
        /**
         * Only the AlgorithmParameterSpec overload of engineInit sets this; after either of the
         * other overloads it stays null, and a generated key is then filed under a null alias.
         */
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // The cast means any spec other than a KeyGenParameterSpec throws ClassCastException
            // here.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // Each call creates a new 16-byte AES key and replaces any key already filed under the
            // alias, so a later getKey returns the most recent one.
            SecretKey key = new SecretKeySpec(new byte[16], "AES");
            KEYS.put(alias, key);
            return key;
        }
    }

    /**
     * Reads and writes the same KEYS map as Generator, so a freshly generated key is visible here
     * with no load step. Certificates are never kept: every certificate query answers null or
     * false.
     */
    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored; an unknown alias gives null.
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Only this overload stores anything; the byte[] overload below drops its input.
            KEYS.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every entry is a key entry, so this is the same test as engineContainsAlias.
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
