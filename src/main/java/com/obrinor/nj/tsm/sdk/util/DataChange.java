package com.obrinor.nj.tsm.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 数据转换：十六进制、校验码、金额小端格式、敏感数据 AES 与 3DES-CBC。
 *
 * 敏感数据的 AES 密钥由卡号 aliasCode 与随机数 randomCode 得出：MD5(aliasCode + randomCode) 的 16 字节，
 * AES/ECB/PKCS5Padding，密文为大写十六进制。nanJingAesDec 生成请求里携带的敏感数据，
 * nanJingAesEnc 还原应答里的敏感数据，两者互逆，业务服务器用同一算法。
 */
public class DataChange {

    public static String nanJingAesDec(String data, String aliasCode, String randomCode) {
        return aes(Cipher.ENCRYPT_MODE, data, aliasCode, randomCode);
    }

    public static String nanJingAesEnc(String data, String aliasCode, String randomCode) {
        return aes(Cipher.DECRYPT_MODE, data, aliasCode, randomCode);
    }

    private static String aes(int mode, String data, String aliasCode, String randomCode) {
        if (data == null) {
            return null;
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5")
                    .digest((aliasCode + randomCode).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return bytesToHexString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(HexStringToByteArray(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e("DataChange", "aes: " + e);
            return null;
        }
    }

    public static String bytesToHexString(byte[] b) {
        return HexUtils.bytesToHexString(b);
    }

    public static byte[] HexStringToByteArray(String hex) {
        return HexUtils.hexStringToBytes(hex);
    }

    /**
     * 校验码：各字节异或，2 位十六进制
     */
    public static String getCheckCode(String hexData) {
        int x = 0;
        for (byte b : HexUtils.hexStringToBytes(hexData)) {
            x ^= b & 0xFF;
        }
        return String.format("%02X", x);
    }

    /**
     * 文件校验：最后一字节为前面各字节的异或
     */
    public static boolean nanJingFileCheckCode(String hex) {
        if (hex == null || hex.length() < 4) {
            return false;
        }
        String body = hex.substring(0, hex.length() - 2);
        return getCheckCode(body).equalsIgnoreCase(hex.substring(hex.length() - 2));
    }

    /**
     * 整数转 4 字节低位在前的 8 位十六进制，如 100 为 "64000000"
     */
    public static String nanJingInt2String8LSB(int v) {
        return String.format("%02X%02X%02X%02X", v & 0xFF, (v >> 8) & 0xFF, (v >> 16) & 0xFF, (v >>> 24) & 0xFF);
    }

    /**
     * 3DES-CBC 加密，无填充；16 字节密钥按 K1K2K1 使用
     */
    public static byte[] des3EncodeCBC(byte[] key, byte[] iv, byte[] data) {
        try {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, key.length >= 24 ? 16 : 0, k, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtil.e("DataChange", "des3EncodeCBC: " + e);
            return null;
        }
    }
}
