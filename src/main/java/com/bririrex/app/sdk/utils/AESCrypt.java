package com.bririrex.app.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES encryption of values the app keeps, such as the camera's serial number. */
public class AESCrypt {
    private static final String TAG = "AESCrypt";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "ddpplugins5.sn.k".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "ddpplugins5.sn.v".getBytes(StandardCharsets.UTF_8);

    /** Base64 text of the encrypted value; "" for null. */
    public static String encrypt(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return "";
        }
    }

    /** The plain value; "" for null, and the input itself when it is not something encrypt made. */
    public static String decrypt(String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return "";
        }
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return encrypted;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance(TRANSFORMATION);
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return c;
    }
}
