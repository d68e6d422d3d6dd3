package com.project.masterapp.Util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts each request value with AES (CBC, PKCS5 padding); the backend shares the key and IV.
 * Values are sent as hex.
 */
public class MyEncrypt {

    private static final byte[] KEY = "mAsTeRaPp5ecr3tK".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "InitVector4Mastr".getBytes(StandardCharsets.UTF_8);

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
