/*
 * Encrypts raw bytes to Base64 text and decrypts Base64 text back to a UTF-8 string using AES in
 * ECB mode with no padding. The constructor derives the key and gets the cipher, and stores both
 * in static fields, so every instance uses the key of the most recently constructed one. Each
 * encrypt or decrypt call re-initializes the shared cipher for its own direction before using it.
 */
package uz.ssd.onlinetvmobile.utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class RijndaelCrypt {

    /**
     * Static, so it is shared by all instances and replaced each time the constructor runs.
     */
    private static Cipher _cipher;
    private static SecretKey _key;
    private static String TRANSFORMATION = "AES/ECB/NoPadding";
    private static String ALGORITHM = "AES";
    private static String DIGEST = "MD5";

    public RijndaelCrypt(String key) {
        try {
            // the AES key is the MD5 digest of the given key string
            MessageDigest md = MessageDigest.getInstance(DIGEST);
            // MD5 always yields 16 bytes, so this is a 128-bit AES key, and getBytes uses the
            // platform default charset.
            _key = new SecretKeySpec(md.digest(key.getBytes()), ALGORITHM);
            // initialize the encryption cipher
            _cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (NoSuchAlgorithmException ex) {
            Log.e("ONLINETV", "No such algorithm " + ALGORITHM, ex);
        } catch (NoSuchPaddingException ex) {
            Log.e("ONLINETV", "No such padding PKCS7", ex);
        }

    }

    public String encrypt(byte[] text) {
        try {
            _cipher.init(Cipher.ENCRYPT_MODE, _key);
            // With no padding, the input must be a whole number of 16-byte blocks: 32 bytes works,
            // but 20 bytes throws IllegalBlockSizeException and the method returns null.
            byte[] encText = _cipher.doFinal(text);
            return Base64.encodeToString(encText, Base64.DEFAULT);
        } catch (InvalidKeyException ex) {
            Log.e("ONLINETV", "Invalid key  (invalid encoding, wrong length, uninitialized, etc).", ex);
        } catch (IllegalBlockSizeException ex) {
            Log.e("ONLINETV", "The length of data provided to a block cipher is incorrect", ex);
        } catch (BadPaddingException ex) {
            Log.e("ONLINETV", "The input data but the data is not padded properly.", ex);
        }
        return null;
    }

    public String decrypt(String text) {
        try {
            _cipher.init(Cipher.DECRYPT_MODE, _key);
            // The decoded length must also be a multiple of 16, or doFinal fails and the method
            // returns null.
            byte[] decodedValue = Base64.decode(text.getBytes(), Base64.DEFAULT);
            byte[] decryptedVal = _cipher.doFinal(decodedValue);
            // Every decrypted byte is kept, because NoPadding strips nothing.
            return new String(decryptedVal, "UTF-8");
        } catch (InvalidKeyException ex) {
            Log.e("ONLINETV", "Invalid key  (invalid encoding, wrong length, uninitialized, etc).", ex);
        } catch (IllegalBlockSizeException ex) {
            Log.e("ONLINETV", "The length of data provided to a block cipher is incorrect", ex);
        } catch (BadPaddingException ex) {
            Log.e("ONLINETV", "The input data but the data is not padded properly.", ex);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
