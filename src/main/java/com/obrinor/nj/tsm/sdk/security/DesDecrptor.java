/*
 * Decrypts server replies with DES in ECB mode. The UTF-8 bytes of the key string form the key;
 * the Base64 text is decoded and deciphered, and the result is read back as UTF-8. Any failure
 * ends in the single catch.
 */
package com.obrinor.nj.tsm.sdk.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 服务器返回报文的 DES 解密：DES/ECB/PKCS5Padding，密文为 Base64，明文为 UTF-8。
 */
public class DesDecrptor {

    /**
     * @return 明文；解密失败时返回空串，调用方据此判定为失败
     */
    public static String decrypt(String key, String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // DESKeySpec uses the first eight key bytes. A key shorter than eight bytes throws,
            // and the catch turns that into the failure result.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            // trim removes surrounding whitespace, such as a trailing newline, before Base64
            // decoding. A wrong key or damaged text can fail the padding check in doFinal and land
            // in the catch.
            byte[] plain = cipher.doFinal(Base64.decode(cipherText.trim(), Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
