/*
 * Turns text into URL-safe, unwrapped Base64 of its UTF-8 bytes and back again. decrypt trims its
 * input and maps any input that Base64 rejects to an empty string.
 */
package com.pd.widget;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Codes the payload of an AP device share QR code: URL-safe Base64 of the UTF-8 text, so the
 * result is plain QR-safe text and decrypt(encrypt(s)) gives s back.
 */
public class D5HomeCoder {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(UTF8), FLAGS);
    }

    /**
     * @return the decoded text, "" when coded is not such a payload (e.g. another QR code)
     */
    public static String decrypt(String coded) {
        // coded must not be null: only IllegalArgumentException is caught, so a
        // NullPointerException from trim propagates.
        try {
            return new String(Base64.decode(coded.trim(), FLAGS), UTF8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
