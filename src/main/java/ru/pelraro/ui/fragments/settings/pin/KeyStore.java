/*
 * Supplies the secret key for PIN data through two SecretKeyProvider strategies. PIN keeps an RSA
 * key pair in the Android key store under the given alias and creates it on first use. It turns
 * the private key's string form into a DES key, and its remove deletes that entry. LEGACY ignores
 * alias and context and builds a DES key from a constant byte array; its remove does nothing.
 * Failures are logged or printed and surface as a null key rather than an exception.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.support.annotation.Nullable;

import com.google.api.client.util.Charsets;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.security.auth.x500.X500Principal;

import ru.pelraro.util.log.Log;

public enum KeyStore implements SecretKeyProvider{

    PIN{
        // Used both to open the store and as the KeyPairGenerator provider, so generated pairs
        // land in the same store that getKeyEntry reads.
        public static final String ANDROID_KEY_STORE = "AndroidKeyStore";
        
        public final transient Log LOG = Log.getLog(KeyStore.class);

        @Override
        @Nullable
        public SecretKey getSecretKey(String alias, Context context) {
            // getKeyEntry returns null on any error, and null fails the instanceof test, so every
            // failure ends in a null key.
            java.security.KeyStore.Entry entry = getKeyEntry(context, alias);
            if (!(entry instanceof java.security.KeyStore.PrivateKeyEntry)) {
                LOG.e("Not an instance of a PrivateKeyEntry");
                return null;
            }
            //The DES key is derived from the string form of the stored private key.
            java.security.KeyStore.PrivateKeyEntry privateKeyEntry = (java.security.KeyStore.PrivateKeyEntry) entry;
            // Only the text returned by toString is used; the key's encoded bytes are never read.
            String s = privateKeyEntry.getPrivateKey().toString();
            byte[] bytes = s.getBytes(Charsets.UTF_8);
            return getSecretKeyFromByteArray(bytes);
        }

        // DESKeySpec uses the first eight bytes of the array. An array shorter than eight throws
        // InvalidKeyException, which is caught and turned into null.
        private SecretKey getSecretKeyFromByteArray(byte[] bytes) {
            try {
                SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
                DESKeySpec keyspec = new DESKeySpec(bytes);
                return  factory.generateSecret(keyspec);
            } catch (InvalidKeySpecException e) {
                LOG.e("getSecretKey ", e );
            } catch (NoSuchAlgorithmException e) {
                LOG.e("getSecretKey ", e );
            } catch (InvalidKeyException e) {
                LOG.e("getSecretKey ", e );
            }
            return null;
        }

        // Each call opens the store afresh. load(null) is required before any other KeyStore
        // method. A missing alias triggers generation first, so the following getEntry finds the
        // new pair. Any exception yields null.
        private java.security.KeyStore.Entry getKeyEntry(Context context, String alias) {
            try {
                java.security.KeyStore ks = java.security.KeyStore.getInstance(ANDROID_KEY_STORE);
                ks.load(null);
                if (!ks.containsAlias(alias)) {
                    generateKey(context, alias);
                }
                // There is no protection parameter, since entries in the Android key store are not
                // password-protected.
                return ks.getEntry(alias, null);
            } catch (IOException e) {
                LOG.e("getKeyEntry error ", e);
            } catch (CertificateException e) {
                LOG.e("getKeyEntry error ", e);
            } catch (NoSuchAlgorithmException e) {
                LOG.e("getKeyEntry error ", e);
            } catch (UnrecoverableEntryException e) {
                LOG.e("getKeyEntry error ", e);
            } catch (InvalidAlgorithmParameterException e) {
                LOG.e("getKeyEntry error ", e);
            } catch (NoSuchProviderException e) {
                LOG.e("getKeyEntry error ", e);
            } catch (KeyStoreException e) {
                LOG.e("getKeyEntry error ", e);
            }
            return null;
        }

        @SuppressLint("NewApi")
        AlgorithmParameterSpec getAlgorithmParameterSpec(Context context, String alias) {
            Calendar start = Calendar.getInstance();
            Date startDate = start.getTime();
            // startDate has already captured the instant, and getTime returns a new Date, so
            // moving the calendar forward changes only endDate.
            start.add(Calendar.YEAR, 999);
            Date endDate = start.getTime();
            return new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setStartDate(startDate)
                    .setEndDate(endDate)
                    .setSerialNumber(BigInteger.ONE)
                    .setSubject(new X500Principal("CN=ru.pelraro.pin")).build();
        }

        private void generateKey(Context context, String alias) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {

            // Generating the pair stores it in the key store under the alias as a side effect,
            // which is why the returned pair is discarded.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
            kpg.initialize(getAlgorithmParameterSpec(context, alias));
            kpg.generateKeyPair();
        }

        // Deletes only an existing alias, so removing a missing key is a no-op. Errors are
        // printed, not thrown.
        public void remove(String alias) {
            java.security.KeyStore keyStore;
            try {
                keyStore = java.security.KeyStore.getInstance(ANDROID_KEY_STORE);
                keyStore.load(null);
                if(keyStore.containsAlias(alias)) {
                    keyStore.deleteEntry(alias);
                }
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    },LEGACY{

        @Override
        public SecretKey getSecretKey(String alias, Context context) {
            try {
                SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
                byte hardCoded[] = {0,0,0,0,0,0,0,0};
                DESKeySpec keyspec = new DESKeySpec(hardCoded);
                return  factory.generateSecret(keyspec);
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            return null;
        }

        // LEGACY stores nothing, so there is nothing to delete.
        public void remove(String alias) {
            //do nothing
        }
    };

}
