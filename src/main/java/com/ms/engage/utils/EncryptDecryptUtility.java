package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps secrets (the password under "password_key", the Okta user name and password under
 * "O_UN_KEY" and "O_PW_KEY") in the session preferences, encrypted with AES-GCM. The key is
 * derived with PBKDF2 from the device's id and the app's package, with a random salt kept beside
 * the values; it is never stored.
 */
public class EncryptDecryptUtility {

    private static final String TAG = "EncryptDecryptUtility";
    private static final String SALT_KEY = "crypto_salt";
    private static final int IV_LENGTH = 12;
    private static SecretKey cachedKey;
    private static String cachedSalt;

    /** Encrypts value, stores it under key and returns the stored (Base64) form; null on failure. */
    public static String getEncryptedValue(String key, String value, Context context) {
        if (value == null || context == null)
            return null;
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            String encoded = Base64.encodeToString(out, Base64.NO_WRAP);
            PulsePreferencesUtility.INSTANCE.get(context).edit().putString(key, encoded).apply();
            return encoded;
        } catch (Exception e) {
            Log.e(TAG, "getEncryptedValue: " + e);
            return null;
        }
    }

    /** The value stored under key, decrypted; "" when there is none or it can't be read. */
    public static String getDecryptedValue(String key, Context context) {
        if (context == null)
            return "";
        String stored = PulsePreferencesUtility.INSTANCE.get(context).getString(key, null);
        if (stored == null || stored.isEmpty())
            return "";
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(context), new GCMParameterSpec(128, in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "getDecryptedValue: " + e);
            return "";
        }
    }

    /** Deletes the file name in folder path, if there is one. */
    public static void deleteFile(String path, String name) {
        if (path == null || name == null)
            return;
        File file = new File(path, name);
        if (file.exists() && !file.delete())
            Log.w(TAG, "deleteFile: could not delete " + file);
    }

    private static synchronized SecretKey getKey(Context context) throws Exception {
        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(context);
        String salt = prefs.getString(SALT_KEY, null);
        if (salt == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString(SALT_KEY, salt).commit();
        }
        if (cachedKey != null && salt.equals(cachedSalt))
            return cachedKey;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        char[] secret = ((deviceId != null ? deviceId : "") + ":" + context.getPackageName()).toCharArray();
        PBEKeySpec spec = new PBEKeySpec(secret, Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
        byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        cachedKey = new SecretKeySpec(keyBytes, "AES");
        cachedSalt = salt;
        return cachedKey;
    }
}
