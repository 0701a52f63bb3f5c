/*
 * Turns a string into Base64 text, either by triple-DES encryption, by MiyoCipher.encode, or by an
 * MD5 or SHA digest, always reading the clear value as UTF-8 bytes first. encodeDes and
 * encodeCredential share the same three-way switch on the algo constants and differ only in where
 * the key comes from. encodeDes decodes a hex string from the ConnectionConfiguration property
 * through decodeHex and toDigit. encodeCredential Base64-decodes the AppParam value through
 * getTripleKey. The digest methods need no key.
 */
package com.ixnevex.android.framework.proxy;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ClientAuthentication {
    /**
     * Selector values for the algo parameter of encodeDes and encodeCredential; any other byte
     * reaches the default branch and throws IllegalStateException.
     */
    public static final byte TDES_ECB_PKCS5 = 0;
    public static final byte MIYO_XOR = 1;
    public static final byte TDES_CBC_PKCS5 = 2;

    public static final String encodeDes(byte algo, String clearValue) throws Exception {
        String key = ConnectionConfiguration.getProperty("config_encrypt_value");
        switch (algo) {
            case TDES_ECB_PKCS5 /*0*/:
                Cipher ecbCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                // The property must hold an even number of hex characters, or decodeHex throws
                // IllegalArgumentException; the decoded length must also be one that Cipher.init
                // accepts for DESede.
                ecbCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(decodeHex(key.toCharArray()), "DESede"));
                return Base64.encode(ecbCipher.doFinal(clearValue.getBytes("UTF-8")));
            case MIYO_XOR /*1*/:
                return Base64.encode(MiyoCipher.encode(clearValue.getBytes("UTF-8")));
            case TDES_CBC_PKCS5 /*2*/:
                Cipher cbcCipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
                // The IV is eight zero bytes, one DES block, so CBC output for a given key and
                // clear value is the same on every call.
                byte[] iv = new byte[8];
                cbcCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(decodeHex(key.toCharArray()), "DESede"), new IvParameterSpec(iv, 0, iv.length));
                return Base64.encode(cbcCipher.doFinal(clearValue.getBytes("UTF-8")));
            default:
                // For example, algo 3 fails here with the message ending in 3.
                throw new IllegalStateException(String.format("Unknown algorithm. Please add algorithm name for: %d", new Object[]{Byte.valueOf(algo)}));
        }
    }

    public static final String encodeMD5(String clearValue) throws Exception {
        MessageDigest digestService = MessageDigest.getInstance("MD5");
        digestService.reset();
        digestService.update(clearValue.getBytes("UTF-8"));
        // An MD5 digest is 16 bytes, which Base64 turns into 24 characters.
        return Base64.encode(digestService.digest());
    }

    public static final String encodeSHA(String clearValue) throws Exception {
        // "SHA" is the JCA name for SHA-1, so the 20-byte digest becomes 28 Base64 characters.
        MessageDigest digestService = MessageDigest.getInstance("SHA");
        digestService.reset();
        digestService.update(clearValue.getBytes("UTF-8"));
        return Base64.encode(digestService.digest());
    }

    public static final String encodeCredential(byte algo, String clearValue) throws Exception {
        switch (algo) {
            case TDES_ECB_PKCS5 /*0*/:
                Cipher ecbCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                ecbCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getTripleKey(), "DESede"));
                return Base64.encode(ecbCipher.doFinal(clearValue.getBytes("UTF-8")));
            case MIYO_XOR /*1*/:
                return Base64.encode(MiyoCipher.encode(clearValue.getBytes("UTF-8")));
            case TDES_CBC_PKCS5 /*2*/:
                Cipher cbcCipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
                byte[] iv = new byte[8];
                cbcCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getTripleKey(), "DESede"), new IvParameterSpec(iv, 0, iv.length));
                return Base64.encode(cbcCipher.doFinal(clearValue.getBytes("UTF-8")));
            default:
                throw new IllegalStateException(String.format("Unknown algorithm. Please add algorithm name for: %d", new Object[]{Byte.valueOf(algo)}));
        }
    }

    /**
     * Reads the characters in pairs, high nibble first, so "0aF3" yields {0x0A, 0xF3}; the assert
     * only runs when assertions are enabled.
     */
    private static final byte[] decodeHex(char[] data) {
        assert data != null : "Data parameter must not be null";
        int len = data.length;
        if ((len & 1) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }
        byte[] output = new byte[(len >> 1)];
        int i = 0;
        int j = 0;
        while (j < len) {
            int j2 = j + 1;
            // For the pair "0a", (0 << 4) | 10 gives 10.
            int value = (toDigit(data[j], j) << 4) | toDigit(data[j2], j2);
            j = j2 + 1;
            output[i] = (byte) (value & 255);
            i++;
        }
        return output;
    }

    /**
     * Character.digit returns 0 to 15 for a hex digit and -1 otherwise; the index in the message
     * is the position within the whole key string.
     */
    private static final int toDigit(char ch, int index) {
        int digit = Character.digit(ch, 16);
        if (-1 != digit) {
            return digit;
        }
        throw new IllegalArgumentException(String.format("Illegal hexadecimal character [%c] at index %d", new Object[]{Character.valueOf(ch), Integer.valueOf(index)}));
    }

    /** Expands a 16-byte two-key 3DES key to 24 bytes (K1|K2|K1); other lengths are used as is. */
    private static final byte[] getTripleKey() {
        byte[] k = Base64.decode(AppParam.APP_PARAM.get("M_USER_KEY"));
        // A 24-byte key passes through unchanged, and any other length is left for Cipher.init to
        // accept or reject.
        if (16 != k.length) {
            return k;
        }
        byte[] triplekey = new byte[24];
        System.arraycopy(k, 0, triplekey, 0, k.length);
        // The second copy writes bytes 0 to 7 again into positions 16 to 23.
        System.arraycopy(k, 0, triplekey, k.length, 8);
        return triplekey;
    }
}
