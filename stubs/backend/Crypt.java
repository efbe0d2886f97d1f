// Backend replacement used for development and tests, not the real service: the video URL cipher
// that the app's utils/RijndaelCrypt undoes.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts playable URLs: AES/ECB/NoPadding with the MD5 of the shared key string as the key, the
 * URL's UTF-8 bytes padded with zero bytes to a multiple of 16, the result in Base64 without line
 * breaks. The app decrypts and trims the zero bytes.
 */
final class Crypt {

    /** The same literal as Consts.CRYPT_KEY in the app. */
    static final String KEY = "stub-video-key-1";

    private Crypt() {
    }

    static String encrypt(String url) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(KEY.getBytes(StandardCharsets.UTF_8));
            byte[] text = url.getBytes(StandardCharsets.UTF_8);
            // zero padding up to the next block (a whole extra block is never added)
            byte[] padded = Arrays.copyOf(text, (text.length + 15) / 16 * 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(padded));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES is not available", e);
        }
    }
}
