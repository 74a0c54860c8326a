/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, taking the key and IV
 * from caller strings, and hashes strings to a hex prefix with SHA-256. encrypt and decrypt both
 * run through transform, which refills the instance's key and IV buffers on every call, so decrypt
 * reverses encrypt only when given the same key and IV strings. The cipher and buffers belong to
 * the instance and are overwritten by each call. sha256Prefix is static and needs no instance.
 */
package com.evberen.yuppflix.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptLib {

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
    }

    /**
     * Field initializers run before the constructor body, so Cipher.getInstance runs during
     * construction; that is why the empty constructor declares its two exceptions.
     */
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    /**
     * Sized for a 256-bit key and the 16-byte AES block used as the IV; transform copies into
     * these arrays rather than allocating new ones.
     */
    byte[] keyBytes = new byte[32];
    byte[] ivBytes = new byte[16];

    /**
     * Shared helper for encrypt and decrypt. Key bytes past 32 and IV bytes past 16 are ignored.
     * Ciphertext travels as Base64 text.
     */
    private String transform(String text, String mainKey, EncryptMode mode, String iv) throws UnsupportedEncodingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Length in UTF-8 bytes, not characters, is what gets capped at the 32-byte key buffer.
        int len = mainKey.getBytes("UTF-8").length;
        // For example, a 40-byte key copies only its first 32 bytes, while a 20-byte key copies
        // all 20.
        if (mainKey.getBytes("UTF-8").length > keyBytes.length)
            len = keyBytes.length;

        // Same cap for the IV: at most 16 UTF-8 bytes are copied.
        int ivlen = iv.getBytes("UTF-8").length;
        if (iv.getBytes("UTF-8").length > ivBytes.length)
            ivlen = ivBytes.length;

        // The buffers are cleared first, so a shorter key or IV leaves no bytes of an earlier one.
        Arrays.fill(keyBytes, (byte) 0);
        Arrays.fill(ivBytes, (byte) 0);
        System.arraycopy(mainKey.getBytes("UTF-8"), 0, keyBytes, 0, len);
        System.arraycopy(iv.getBytes("UTF-8"), 0, ivBytes, 0, ivlen);

        // The key is always built from the full 32-byte buffer, so AES runs with a 256-bit key
        // whatever the key string's length.
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        String res = "";
        // Exactly one of the two branches runs, since EncryptMode has only these two values.
        if (mode.equals(EncryptMode.ENCRYPT)) {


            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // With PKCS5 padding the output is the next multiple of 16 bytes. For example, 5 input
            // bytes give 16 and 16 give 32, before Base64.
            byte[] results = cipher.doFinal(text.getBytes("UTF-8"));
            // Base64.DEFAULT wraps long output with line breaks and ends it with a newline, and
            // decoding with DEFAULT accepts that form.
            res = Base64.encodeToString(results, Base64.DEFAULT);

        }
        if (mode.equals(EncryptMode.DECRYPT)) {


            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            // Input must be the Base64 produced by encrypt. A wrong key, IV or truncated text
            // surfaces as BadPaddingException from doFinal.
            byte[] decodedValue = Base64.decode(text.getBytes(), Base64.DEFAULT);
            byte[] original = cipher.doFinal(decodedValue);
            res = new String(original);

        }
        return res;
    }

    /**
     * These public entry points only fix the mode; both can throw the checked cipher exceptions
     * listed, which callers must handle.
     */
    public String encrypt(String text, String key, String iv) throws InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return this.transform(text, key, EncryptMode.ENCRYPT, iv);
    }

    public String decrypt(String text, String key, String iv) throws InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return this.transform(text, key, EncryptMode.DECRYPT, iv);
    }

    /**
     * Returns the first len lowercase hex characters of the SHA-256 of the UTF-8 input. The full
     * digest is 64 characters, so any len over 64 returns all 64.
     */
    public static String sha256Prefix(String input, int len) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // A new digest object is created on each call, so no state carries over between calls.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");

        digest.update(input.getBytes("UTF-8"));
        byte[] hash = digest.digest();
        StringBuffer hexString = new StringBuffer();

        for (byte b : hash) {
            // Two hex digits per byte, zero-padded, so 32 bytes always make 64 characters.
            String h = String.format("%02x", b);
            hexString.append(h);
        }
        // A negative len reaches substring and throws StringIndexOutOfBoundsException.
        if (len > hexString.toString().length())
            return hexString.toString();
        else
            return hexString.toString().substring(0, len);
    }

    /**
     * Private selector passed from encrypt and decrypt into transform.
     */
    private enum EncryptMode {
        ENCRYPT, DECRYPT;
    }
}
