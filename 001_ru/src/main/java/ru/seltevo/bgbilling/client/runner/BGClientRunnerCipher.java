/*
 * Turns a saved login or password into AES ciphertext carried as Base64 text, and back again. The
 * same method handles both directions, chosen by the decrypt flag. Any failure is printed to
 * standard error and returned as null.
 */
package ru.seltevo.bgbilling.client.runner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Обратимое кодирование сохраняемых логина и пароля (AES, текст в Base64).
 * Возвращает null, если текст не удалось закодировать/раскодировать.
 */
public class BGClientRunnerCipher {

    /**
     * The 16 ASCII characters give a 16-byte key, so AES-128 is used.
     */
    private static final byte[] KEY = "bgc-runner-auth!".getBytes(StandardCharsets.US_ASCII);

    public static String cipher(String text, boolean decrypt) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            if (decrypt) {
                // trim drops surrounding whitespace, which the basic Base64 decoder would
                // otherwise reject with an exception.
                return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
            }
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            System.err.println("error cipher auth [" + e.getLocalizedMessage() + "]");
            return null;
        }
    }
}
