/*
 * Encrypts and decrypts strings with a key string. encrypt makes a fresh IV on each call, puts it
 * before the ciphertext and Base64-encodes the whole; decrypt expects exactly that layout and
 * splits it back apart. Both sides must use the same key.
 */
package kr.talrero.zyraqw.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with PKCS5 padding. The key's UTF-8 bytes are the AES key, so it must be 16, 24 or 32
 * bytes long. The text form is Base64 (no line breaks, so no spaces) of a random 16-byte IV
 * followed by the ciphertext.
 */
public class MyCrypt {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public String encrypt(String data, String key) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV per call means the same data encrypted twice gives different texts.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
        // PKCS5 padding rounds up to whole 16-byte blocks: 5 bytes of data give 16 bytes, and 16
        // bytes give 32.
        byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
        // The output is 16 bytes plus the ciphertext; for 5 bytes of data that is 32 bytes, which
        // Base64 turns into 44 characters.
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String data, String key) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] in;
        try {
            in = Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Malformed text surfaces as a GeneralSecurityException, so callers catch one type for
            // every bad input.
            throw new GeneralSecurityException("Not Base64", e);
        }
        // At least one block must follow the IV; 16 bytes or fewer hold no ciphertext.
        if (in.length <= IV_LENGTH) throw new GeneralSecurityException("Too short");
        Cipher cipher = Cipher.getInstance(CIPHER);
        // The IV is read in place from the first 16 bytes and doFinal reads the rest; a wrong key
        // or damaged text usually fails on the padding with BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
    }
}
