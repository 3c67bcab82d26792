/*
 * Decrypts AES-CBC content with PKCS5 padding. Both the ciphertext and a combined key-and-IV value
 * are Base64 text, decoded without padding or line wraps.
 */
package rennevia.banner;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BannerDecryptor {

    public static String decrypt(String encryptedContent, String encodedKey) {
        try {
            byte[] encrypted = Base64.decode(encryptedContent.getBytes("UTF-8"), Base64.NO_PADDING | Base64.NO_WRAP);
            byte[] keyAndIv = Base64.decode(encodedKey.getBytes("UTF-8"), Base64.NO_PADDING | Base64.NO_WRAP);
            // The first 16 bytes form an AES-128 key and the next 16 form the IV, so 32 decoded
            // bytes are expected. A shorter value is zero-padded by copyOfRange, or below 16 bytes
            // it throws and lands in the catch.
            byte[] key = Arrays.copyOfRange(keyAndIv, 0, 16);
            byte[] iv = Arrays.copyOfRange(keyAndIv, 16, 32);

            final IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            final SecretKeySpec secretKey = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            // getOutputSize gives an upper bound, so the buffer can exceed the plaintext length.
            // The offset tracks the bytes actually written, and the final copy trims the buffer to
            // it.
            byte[] result = new byte[cipher.getOutputSize(encrypted.length)];
            int offset = cipher.update(encrypted, 0, encrypted.length, result, 0);
            offset += cipher.doFinal(result, offset);
            return new String(Arrays.copyOf(result, offset), "UTF-8");
        } catch (Exception ex) {
            // any failure yields an empty string
        }
        return "";
    }
}
