/*
 * Stand-in DESFire transit card (a device): application 000001 with its data files 01 (value
 * loading), 05 (blacklist), 13 (holder), 14 (sale), 15 (issuer), record file 04, value files 00
 * (balance) and 03 (sequence), and application 000003. It answers the native commands wrapped in
 * ISO 7816 (CLA 90) or bare, as Config.desfireOldFlag makes the reader send them: select
 * application, authenticate with its additional frame (3DES with the card's own keys, LoadMac
 * .desfireKey), read data, read records, get value, credit, debit and write data or record with
 * their MACs, and commit. Changes wait for the commit.
 */
package standin.card;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesfireCard implements StandInCards.Card {

    private final byte[] consumeKey;
    private final byte[] rechargeKey;
    private final byte[] valueKey;

    /** Committed state. */
    public final Map<Integer, String> files = new HashMap<>();
    public final List<String> records = new ArrayList<>();
    public int balance;
    public long sequence = 0xFFFFFFFFL;

    /** The transaction under way, applied by commit. */
    private Map<Integer, String> workFiles;
    private List<String> workRecords;
    private int workBalance;
    private long workSequence;

    private int app;
    private int authKey;
    private int pendingKey;
    private byte[] rndB;
    private String frames = "";

    /**
     * @param alias 16 digits, the last 12 the card number
     * @param cardClass the class byte as file 14 holds it (2 hex)
     */
    public DesfireCard(String uid, String alias, String validDate, String enableDate, String cardClass, int balance) {
        consumeKey = LoadMac.desfireKey("consume", uid);
        rechargeKey = LoadMac.desfireKey("recharge", uid);
        valueKey = LoadMac.desfireKey("value", uid);
        files.put(1, checked(validDate + "00000000" + zeros(14) + "0000" + "0000" + "00000000" + "0000"
                + hex8le(balance) + "00000000" + "00000000" + "00000000"));
        files.put(5, checked("00" + zeros(40)));
        files.put(13, "01" + "11010119900101123400" + zeros(10));
        files.put(14, checked(enableDate + zeros(30) + cardClass + zeros(6)));
        files.put(15, checked("0000" + "3201" + "0" + "001" + "00000001" + "00" + "00000001" + zeros(16) + alias));
        this.balance = balance;
        abort();
    }

    @Override
    public byte[] transceive(byte[] apdu) {
        String c = LoadMac.toHex(apdu);
        boolean wrapped = c.startsWith("90");
        String ins = wrapped ? c.substring(2, 4) : c.substring(0, 2);
        String data = wrapped ? c.substring(10, 10 + Integer.parseInt(c.substring(8, 10), 16) * 2) : c.substring(2);
        if (c.startsWith("00A4")) {
            return LoadMac.hex("6A82");
        }
        String[] answer = answer(ins, data);
        return LoadMac.hex(wrapped ? answer[1] + "91" + answer[0] : answer[0] + answer[1]);
    }

    /** {status, data} */
    private String[] answer(String ins, String d) {
        if (ins.equals("AF") && frames.length() > 0) {
            return nextFrame();
        }
        switch (ins) {
            case "5A":
                // Only the first byte of the three-byte AID is kept, and an AID the card lacks is
                // still selected, whereas a real DESFire card answers A0.
                app = Integer.parseInt(d.substring(0, 2), 16);
                authKey = 0;
                abort();
                return ok("");
            case "0A":
                pendingKey = Integer.parseInt(d, 16);
                authKey = 0;
                rndB = new byte[8];
                new java.security.SecureRandom().nextBytes(rndB);
                return new String[]{"AF", LoadMac.toHex(LoadMac.des3(key(pendingKey), rndB, false, true))};
            case "AF":
                return authenticate(d);
            case "BD": {
                // The whole file comes back in one answer with no authentication, and offset and
                // length are ignored; a real card returns the bytes requested.
                String file = workFiles.get(Integer.parseInt(d.substring(0, 2), 16));
                return app != 1 || file == null ? new String[]{"F0", ""} : ok(file);
            }
            case "BB": {
                // The file number, offset and count are ignored and every record is sent, unlike a
                // real card, which reads only those asked for.
                StringBuilder all = new StringBuilder();
                for (String r : workRecords) {
                    all.append(r);
                }
                frames = all.toString();
                return nextFrame();
            }
            case "6C":
                if (authKey == 0) {
                    return new String[]{"AE", ""};
                }
                // Any file number other than 00 gives the sequence value here, where a real card
                // reports a missing file.
                return ok(d.equals("00") ? hex8le(workBalance) : hex8le((int) workSequence));
            case "0C":
            case "DC":
                return value(ins.equals("0C"), d);
            case "3D":
            case "3B":
                if (authKey == 0) {
                    return new String[]{"AE", ""};
                }
                int fileNo = Integer.parseInt(d.substring(0, 2), 16);
                // The offset is skipped, so data always lands at the file's start, where a real
                // card writes at the given offset.
                String body = d.substring(14);
                if (ins.equals("3B")) {
                    workRecords.add(body);
                } else {
                    String old = workFiles.get(fileNo);
                    workFiles.put(fileNo, body + (old == null ? "" : old.substring(Math.min(body.length(), old.length()))));
                }
                return ok("");
            case "C7":
                files.clear();
                files.putAll(workFiles);
                records.clear();
                records.addAll(workRecords);
                balance = workBalance;
                sequence = workSequence;
                return ok("");
            default:
                return new String[]{"1C", ""};
        }
    }

    private String[] authenticate(String frame) {
        if (rndB == null) {
            return new String[]{"AE", ""};
        }
        byte[] plain = LoadMac.des3(key(pendingKey), LoadMac.hex(frame), true, false);
        byte[] rotated = new byte[8];
        for (int i = 0; i < 8; i++) {
            rotated[i] = rndB[(i + 1) % 8];
        }
        rndB = null;
        if (!Arrays.equals(Arrays.copyOfRange(plain, 8, 16), rotated)) {
            return new String[]{"AE", ""};
        }
        authKey = pendingKey;
        byte[] rndA = Arrays.copyOfRange(plain, 0, 8);
        byte[] rndA2 = new byte[8];
        for (int i = 0; i < 8; i++) {
            rndA2[i] = rndA[(i + 1) % 8];
        }
        return ok(LoadMac.toHex(LoadMac.des3(key(pendingKey), rndA2, false, true)));
    }

    /** CREDIT (recharge key) or DEBIT of value file 00 or 03, with its MAC under the value key. */
    private String[] value(boolean credit, String d) {
        if (authKey == 0 || (credit && authKey != 2)) {
            return new String[]{"AE", ""};
        }
        int fileNo = Integer.parseInt(d.substring(0, 2), 16);
        String amountLe = d.substring(2, 10);
        // The MAC is checked under the card's fixed value key, whereas a real card uses the
        // session key from authentication.
        String mac = LoadMac.toHex(LoadMac.des3(valueKey, LoadMac.hex(amountLe + "00000000"), true, true)).substring(0, 8);
        if (!mac.equals(d.substring(10, 18))) {
            return new String[]{"1E", ""};
        }
        long amount = Long.parseLong(amountLe.substring(6, 8) + amountLe.substring(4, 6) + amountLe.substring(2, 4) + amountLe.substring(0, 2), 16);
        long after = (fileNo == 0 ? workBalance : workSequence) + (credit ? amount : -amount);
        if (after < 0) {
            return new String[]{"BE", ""};
        }
        if (fileNo == 0) {
            workBalance = (int) after;
        } else {
            workSequence = after;
        }
        return ok("");
    }

    private String[] nextFrame() {
        int n = Math.min(frames.length(), 96);
        String frame = frames.substring(0, n);
        frames = frames.substring(n);
        return new String[]{frames.isEmpty() ? "00" : "AF", frame};
    }

    private byte[] key(int no) {
        return no == 2 ? rechargeKey : consumeKey;
    }

    private void abort() {
        workFiles = new HashMap<>(files);
        workRecords = new ArrayList<>(records);
        workBalance = balance;
        workSequence = sequence;
    }

    private static String[] ok(String data) {
        return new String[]{"00", data};
    }

    private static String checked(String body) {
        int x = 0;
        for (byte b : LoadMac.hex(body)) {
            x ^= b & 0xFF;
        }
        return body + String.format("%02X", x);
    }

    private static String hex8le(int v) {
        return String.format("%02X%02X%02X%02X", v & 0xFF, (v >> 8) & 0xFF, (v >> 16) & 0xFF, (v >>> 24) & 0xFF);
    }

    private static String zeros(int n) {
        return new String(new char[n]).replace('\0', '0');
    }
}
