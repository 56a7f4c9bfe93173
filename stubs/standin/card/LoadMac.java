/*
 * Stand-in key handling shared by the stand-in cards and the server replacements (stubs/): the
 * electronic-purse load MACs, computed for real from one load key that both hold, so that a card
 * refuses a MAC2 that the server did not make for it.
 */
package standin.card;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LoadMac {

    /** The load key (3DES, 16 bytes) of every stand-in card. */
    public static final String LOAD_KEY = "3C4F1A2B5D6E7F8091A2B3C4D5E6F708";
    /** The terminal number that the Yulin INITIALIZE FOR LOAD sends. */
    public static final String TERMINAL = "000000000000";

    /** Session key: 3DES of random(4) || online counter(2) || 8000 under the load key. */
    public static byte[] sessionKey(String random, String counter) {
        byte[] k = hex(LOAD_KEY);
        byte[] k24 = new byte[24];
        System.arraycopy(k, 0, k24, 0, 16);
        System.arraycopy(k, 0, k24, 16, 8);
        return crypt("DESede/ECB/NoPadding", k24, hex(random + counter + "8000"));
    }

    /** MAC1 of the card's INITIALIZE FOR LOAD answer. */
    public static String mac1(byte[] sk, String balance, String amount, String terminal) {
        return mac(sk, balance + amount + "02" + terminal);
    }

    /** MAC2 that CREDIT FOR LOAD carries. */
    public static String mac2(byte[] sk, String amount, String terminal, String dateTime) {
        return mac(sk, amount + "02" + terminal + dateTime);
    }

    /** MAC1 that a cash withdraw (DEBIT) carries. */
    public static String withdrawMac(byte[] sk, String amount, String terminal, String dateTime) {
        return mac(sk, amount + "03" + terminal + dateTime);
    }

    /** MAC of a secured UPDATE BINARY / UPDATE RECORD, over the card's challenge and the command. */
    public static String writeMac(String challenge, String command) {
        return mac(java.util.Arrays.copyOf(hex(LOAD_KEY), 8), challenge + command);
    }

    /** DES CBC MAC (ISO 9797 method 2 padding), the first 4 bytes, upper-case hex. */
    public static String mac(byte[] key8, String data) {
        StringBuilder padded = new StringBuilder(data).append("80");
        while (padded.length() % 16 != 0) {
            padded.append("00");
        }
        byte[] out = crypt("DES/CBC/NoPadding", key8, hex(padded.toString()));
        return toHex(out).substring(out.length * 2 - 16, out.length * 2 - 8);
    }

    /** A DESFire key (16 bytes) of one card, by kind ("consume", "recharge", "value") and UID. */
    public static byte[] desfireKey(String kind, String uid) {
        try {
            return java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("MD5")
                    .digest((kind + ":" + uid.toUpperCase() + ":" + LOAD_KEY).getBytes("UTF-8")), 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A Mifare Classic key A (6 bytes) of one card's sector, by the sector's code. */
    public static byte[] m1Key(String uid, String sectorCode) {
        return java.util.Arrays.copyOf(desfireKey("m1:" + sectorCode.toUpperCase(), uid), 6);
    }

    /** 3DES (K1K2K1) of 8 or 16 bytes: ECB, or CBC with a zero IV when cbc; decrypt when !encrypt. */
    public static byte[] des3(byte[] key16, byte[] data, boolean cbc, boolean encrypt) {
        byte[] k = new byte[24];
        System.arraycopy(key16, 0, k, 0, 16);
        System.arraycopy(key16, 0, k, 16, 8);
        try {
            Cipher c = Cipher.getInstance(cbc ? "DESede/CBC/NoPadding" : "DESede/ECB/NoPadding");
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (cbc) {
                c.init(mode, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
            } else {
                c.init(mode, new SecretKeySpec(k, "DESede"));
            }
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reader's second authentication frame: 3DES-CBC of RndA || RndB rotated, RndB from ek(RndB). */
    public static String desfireAuthFrame(byte[] key16, String eRndB) {
        byte[] rndB = des3(key16, hex(eRndB), false, false);
        byte[] frame = new byte[16];
        new java.security.SecureRandom().nextBytes(frame);
        for (int i = 0; i < 8; i++) {
            frame[8 + i] = rndB[(i + 1) % 8];
        }
        return toHex(des3(key16, frame, true, true));
    }

    private static byte[] crypt(String alg, byte[] key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance(alg);
            String name = alg.substring(0, alg.indexOf('/'));
            if (alg.contains("CBC")) {
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, name), new IvParameterSpec(new byte[8]));
            } else {
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, name));
            }
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
