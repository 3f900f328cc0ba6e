/*
 * Holds a static key and a character-wise XOR transform; decrypt runs decode with that key, while
 * encrypt returns its input unchanged.
 */
package com.pd.jlm.common;

public class Su {
    static String key;
    static {
        key = "";
    }

    public static String decrypt(String encrypted) {
        return decode(encrypted, key);
    }

    public static String encrypt(String plain) {
        return plain;
    }

    /**
     * Each character is XORed with the integer average of the key's characters and then with the
     * key character at its index modulo the key length. For key "ab" (97, 98) the average is 97,
     * so data[0] gets ^97^97 and data[1] gets ^97^98. XOR undoes itself, so running this twice
     * with the same key restores the input.
     */
    private static String decode(String target, String key) {
        char[] data = target.toCharArray();
        char[] keyarr = key.toCharArray();
        int keysize = keyarr.length;
        int datasize = data.length;
        int keysum = 0;
        for (int i = 0; i < keysize; i++) {
            keysum += keyarr[i];
        }
        keysum /= keysize;
        for (int i = 0; i < datasize; i++) {
            data[i] ^= keysum;
            data[i] ^= keyarr[i % keysize];
        }
        String ret=new String(data);
        return ret;
    }

    /**
     * Same steps as decode, so either one reverses the other for the same key.
     */
    private static String encode(String target, String key) {
        char[] data = target.toCharArray();
        char[] keyarr = key.toCharArray();
        int keysize = keyarr.length;
        int datasize = data.length;
        int keysum = 0;
        for (int i = 0; i < keysize; i++) {
            keysum += keyarr[i];
        }
        keysum /= keysize;
        for (int i = 0; i < datasize; i++) {
            data[i] ^= keysum;
            data[i] ^= keyarr[i % keysize];
        }
        String ret=new String(data);
        return ret;
    }
}
