/*
 * Stores the app PIN encrypted in the default shared preferences, together with the name of the
 * key provider that encrypted it. savePin tries the PIN key store first and falls back to the
 * legacy one, and it records which one it used; checkPin reads that record and decrypts with the
 * same provider, then compares the result with the typed PIN. The fingerprint switch and the lock
 * timeout are kept next to the PIN, and clearPin removes the PIN with its provider name, turns the
 * switch off and drops the key. The PIN methods are synchronized on the instance, so one instance
 * never reads a PIN while it is half rewritten.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Keeps the app's PIN protection: the PIN itself, encrypted with a key from the Android key store
 * (or the legacy fixed key where the key store gives none), the fingerprint switch and the lock
 * timeout. A PIN is set while one is stored.
 */
@LogConfig(logLevel = Level.D, logTag = "PinCallback")
public class PinCallback {

    private static final Log LOG = Log.getLog(PinCallback.class);

    /**
     * The preference keys below share the default preferences with the rest of the app, so their
     * names must stay unique there.
     */
    private static final String KEY_PIN = "app_protection_pin_code";
    private static final String KEY_PIN_KEY_PROVIDER = "app_protection_pin_key_provider";
    private static final String KEY_FINGERPRINT = "app_protection_fingerprint_enable";
    private static final String KEY_LOCK_TIMEOUT = "app_protection_pin_lock_timeout";
    private static final String KEY_ALIAS = "ru.pelraro.pin";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Context context;

    public PinCallback(Context context) {
        // Keeps only the application context, so a PinCallback made from an activity never holds
        // that activity.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only whether the key is present counts, whatever its value; clearPin removes the key rather
     * than blanking it.
     */
    public synchronized boolean isPinEnabled() {
        return prefs().contains(KEY_PIN);
    }

    /**
     * If neither provider gives a key, encrypt returns null and the old PIN, if any, stays as it
     * was.
     */
    public synchronized void savePin(PinCode pinCode) {
        KeyStore provider = KeyStore.PIN;
        SecretKey key = provider.getSecretKey(KEY_ALIAS, context);
        if (key == null) {
            provider = KeyStore.LEGACY;
            key = provider.getSecretKey(KEY_ALIAS, context);
        }
        String encrypted = encrypt(key, pinCode.getPin());
        if (encrypted == null) {
            LOG.e("PIN not saved: cannot encrypt");
            return;
        }
        // Both values go in one edit, so the provider name never disagrees with the PIN it
        // encrypted.
        prefs().edit()
                .putString(KEY_PIN, encrypted)
                .putString(KEY_PIN_KEY_PROVIDER, provider.name())
                .apply();
    }

    /**
     * ERROR means no PIN is stored or it cannot be decrypted; INVALID means it decrypted but
     * differs from the typed one.
     */
    public synchronized CheckPinStatus checkPin(PinCode pinCode) {
        String stored = prefs().getString(KEY_PIN, null);
        if (stored == null) {
            return CheckPinStatus.ERROR;
        }
        // A stored PIN with no provider name is read with LEGACY.
        KeyStore provider = KeyStore.valueOf(prefs().getString(KEY_PIN_KEY_PROVIDER, KeyStore.LEGACY.name()));
        String pin = decrypt(provider.getSecretKey(KEY_ALIAS, context), stored);
        if (pin == null) {
            return CheckPinStatus.ERROR;
        }
        // Plain string equality: "1234" typed against a stored "1234" gives VALID, and "1243"
        // gives INVALID.
        return pin.equals(pinCode.getPin()) ? CheckPinStatus.VALID : CheckPinStatus.INVALID;
    }

    /**
     * Removes the PIN and what goes with it: the fingerprint switch and the key.
     */
    public synchronized void clearPin() {
        // The fingerprint switch is written false rather than removed, and isFingerprintEnabled
        // already answers false once no PIN is stored.
        prefs().edit()
                .remove(KEY_PIN)
                .remove(KEY_PIN_KEY_PROVIDER)
                .putBoolean(KEY_FINGERPRINT, false)
                .apply();
        // Only the PIN provider's key is removed; the legacy key is left alone.
        KeyStore.PIN.remove(KEY_ALIAS);
    }

    /**
     * After "forgot PIN" the protection is dropped with the accounts.
     */
    public void resetPin() {
        clearPin();
    }

    /**
     * The switch counts only while a PIN exists, so a switch left on alone never turns fingerprint
     * unlock on.
     */
    public boolean isFingerprintEnabled() {
        return isPinEnabled() && prefs().getBoolean(KEY_FINGERPRINT, false);
    }

    public void setFingerprintEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_FINGERPRINT, enabled).apply();
    }

    public void setLockTimeout(String timeout) {
        prefs().edit().putString(KEY_LOCK_TIMEOUT, timeout).apply();
    }

    @Nullable
    public String getLockTimeout() {
        return prefs().getString(KEY_LOCK_TIMEOUT, null);
    }

    /**
     * Returns null with no key or on any cipher failure, and savePin treats that as "do not save".
     */
    @Nullable
    private static String encrypt(@Nullable SecretKey key, String pin) {
        if (key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Encodes the UTF-8 bytes of the ciphertext as single-line Base64, so the result can
            // be stored as a preference string.
            return Base64.encodeToString(cipher.doFinal(pin.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            LOG.e("encrypt", e);
            return null;
        }
    }

    @Nullable
    private static String decrypt(@Nullable SecretKey key, String encrypted) {
        if (key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Also catches IllegalArgumentException, which Base64.decode throws on a stored value
            // that is not valid Base64, so such a value ends as ERROR in checkPin.
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LOG.e("decrypt", e);
            return null;
        }
    }
}
