package com.ms.engage.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts chat message text before it goes into MAMessagesTable (AES-GCM, a random IV in front).
 * The key is made once per installation and kept in the app's private preferences.
 */
public class Crypto {

    private static final String PREFS = "db_crypto";
    private static final String KEY = "db_key";
    private static final int IV_LENGTH = 12;
    private static SecretKeySpec key;

    public Crypto(Context context) {
        synchronized (Crypto.class) {
            if (key == null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String stored = prefs.getString(KEY, null);
                if (stored == null) {
                    byte[] bytes = new byte[32];
                    new SecureRandom().nextBytes(bytes);
                    stored = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    prefs.edit().putString(KEY, stored).commit();
                }
                key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            }
        }
    }

    /** The stored form of the bytes; null for null. */
    public byte[] dbEncrypt(byte[] plain) {
        if (plain == null)
            return null;
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain);
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes that dbEncrypt was given; null for null or for data it did not write. */
    public byte[] dbDecrypt(byte[] stored) {
        if (stored == null || stored.length <= IV_LENGTH)
            return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, stored, 0, IV_LENGTH));
            return cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
