/*
 * Builds an RSAPublicKey from a Base64 X.509 key, Base64-decodes the data, then decrypts it with
 * PKCS#1 v1.5 padding in chunks the size of the modulus, joining the plain bytes before the UTF-8
 * decoding.
 */
package com.torberel.scale.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA for the server's answers, which it encrypts with its private key. */
public class RsaUtils {

    /**
     * Decrypts Base64 data that was encrypted block by block with the private key, using the
     * Base64 X.509 public key, one key-sized block at a time, and returns the UTF-8 text.
     */
    public static String decryptByPublicKeyForSpilt(String data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // The modulus length in bytes, rounded up: a 1024-bit key gives (1024 + 7) / 8 = 128, so
        // 256 bytes of data decrypt as two blocks.
        int blockSize = (key.getModulus().bitLength() + 7) / 8;
        byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < encrypted.length; offset += blockSize) {
            out.write(cipher.doFinal(encrypted, offset, Math.min(blockSize, encrypted.length - offset)));
        }
        // Decoding only after joining keeps whole a multi-byte character that spans two blocks.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
