/*
 * Stand-in CPU transit card (a device) for the card-operation screens: the application
 * A00000063201010500 with its files 15 (issuer), 16 (holder), 17 (management), 19 (extension),
 * the transaction records (SFI 18), the metro-rights record file (SFI 07), and an electronic purse.
 * It keeps balance, online and offline counters, files and records; loads and cash withdraws take
 * MACs made from the shared load key, and secured writes a MAC over its own challenge (LoadMac).
 */
package standin.card;

import java.util.ArrayList;
import java.util.List;

public class CpuCard implements StandInCards.Card {

    public String file15;
    public String file16;
    public String file17;
    public String file19;
    /** Metro-rights record 2 of SFI 07, 64 bytes. */
    public String metroRights;
    public int balance;
    public int onlineCounter;
    public int offlineCounter;
    /** Transaction records, newest first, 23 bytes each. */
    public final List<String> records = new ArrayList<>();

    private boolean selected;
    private String challenge;
    /** The load or withdraw under way: "02" or "03", amount, terminal and session key. */
    private String pendingType;
    private String pendingAmount;
    private String pendingTerminal;
    private byte[] pendingKey;

    /**
     * @param cardNo    19 digits
     * @param cardClass the class byte as files 17 and 19 hold it (2 hex)
     */
    public CpuCard(String cardNo, String enableDate, String validDate, String cardClass, int balance) {
        file15 = "3104" + "00000000000000000" + cardNo + enableDate + validDate + "0000";
        file16 = "0000" + pad("4E414D45", 40) + pad("19900101", 64) + "01";
        file17 = "00000000" + "3201" + "3201" + "0000" + cardClass + pad("", 98);
        file19 = "00000" + "001" + "00000001" + "12345678" + pad("", 54) + cardClass + pad("", 48);
        metroRights = pad("", 128);
        this.balance = balance;
    }

    @Override
    public byte[] transceive(byte[] apdu) {
        return LoadMac.hex(answer(LoadMac.toHex(apdu)));
    }

    private String answer(String c) {
        if (c.startsWith("00A4040008A000000632010105")) {
            selected = true;
            return "9000";
        }
        if (!selected) {
            return "6A82";
        }
        if (c.equals("805C000204")) {
            return hex8(balance) + "9000";
        }
        if (c.startsWith("00B0") && c.length() == 10) {
            String file = file(c.substring(4, 6));
            int length = Integer.parseInt(c.substring(8, 10), 16) * 2;
            return file == null ? "6A82" : file.substring(0, Math.min(length, file.length())) + "9000";
        }
        if (c.startsWith("00B2") && c.substring(6, 8).equals("C4")) {
            int n = Integer.parseInt(c.substring(4, 6), 16);
            // A record number beyond the stored records gives 23 zero bytes and 9000 here, whereas
            // a card following ISO 7816-4 answers that the record is not found.
            return (n <= records.size() ? records.get(n - 1) : pad("", 46)) + "9000";
        }
        if (c.equals("00B2023C40")) {
            return metroRights + "9000";
        }
        if (c.equals("0084000004")) {
            challenge = hex8((int) (Math.random() * Integer.MAX_VALUE));
            return challenge + "9000";
        }
        if (c.startsWith("04D6") || c.startsWith("04DC")) {
            return securedWrite(c);
        }
        if (c.startsWith("805000020B01") || c.startsWith("805003020B01")) {
            return initialize(c);
        }
        if (c.startsWith("805001020B01")) {
            return hex8(balance) + String.format("%04X", offlineCounter) + "000000" + "01" + "00" + hex8(0) + "9000";
        }
        if (c.startsWith("805200000B") && "02".equals(pendingType)) {
            return credit(c.substring(10, 24), c.substring(24, 32));
        }
        // The command's data is acknowledged but not stored, so nothing written this way can be
        // read back, unlike a card, which keeps the updated record.
        if (c.startsWith("80DC00F030")) {
            return "9000";
        }
        if (c.startsWith("805401000F") && "03".equals(pendingType)) {
            return withdraw(c.substring(18, 32), c.substring(32, 40));
        }
        return "6D00";
    }

    private String file(String p1) {
        switch (p1) {
            case "95":
                return file15;
            case "96":
                return file16;
            case "97":
                return file17;
            case "99":
                return file19;
            default:
                return null;
        }
    }

    /** INITIALIZE FOR LOAD (P1 00) or FOR CASH WITHDRAW (P1 03). */
    private String initialize(String c) {
        boolean load = c.startsWith("805000");
        String amount = c.substring(12, 20);
        if (!load && Integer.parseInt(amount, 16) > balance) {
            return "9401";
        }
        int counter = onlineCounter;
        String random = hex8((int) (Math.random() * Integer.MAX_VALUE));
        pendingType = load ? "02" : "03";
        pendingAmount = amount;
        pendingTerminal = c.substring(20, 32);
        pendingKey = LoadMac.sessionKey(random, String.format("%04X", counter));
        String bal = hex8(balance);
        if (load) {
            return bal + String.format("%04X", counter) + "01" + "00" + random
                    + LoadMac.mac1(pendingKey, bal, amount, pendingTerminal) + "9000";
        }
        return bal + String.format("%04X", counter) + "000000" + "01" + "00" + random + "9000";
    }

    private String credit(String dateTime, String mac2) {
        byte[] key = pendingKey;
        pendingType = null;
        if (!LoadMac.mac2(key, pendingAmount, pendingTerminal, dateTime).equals(mac2)) {
            return "9302";
        }
        balance += Integer.parseInt(pendingAmount, 16);
        record("02", dateTime);
        return LoadMac.mac(key, hex8(balance) + pendingAmount + dateTime) + "9000";
    }

    private String withdraw(String dateTime, String mac1) {
        byte[] key = pendingKey;
        pendingType = null;
        if (!LoadMac.withdrawMac(key, pendingAmount, pendingTerminal, dateTime).equals(mac1)) {
            return "9302";
        }
        balance -= Integer.parseInt(pendingAmount, 16);
        record("06", dateTime);
        String tac = LoadMac.mac(key, hex8(balance) + pendingAmount + dateTime);
        return tac + LoadMac.mac(key, pendingAmount + dateTime) + "9000";
    }

    private void record(String type, String dateTime) {
        records.add(0, String.format("%04X", onlineCounter) + "000000" + pendingAmount + type
                + pendingTerminal + dateTime);
        onlineCounter++;
    }

    /** UPDATE BINARY / UPDATE RECORD with a MAC over the last challenge. */
    private String securedWrite(String c) {
        String command = c.substring(0, c.length() - 8);
        String mac = c.substring(c.length() - 8);
        String expected = challenge == null ? null : LoadMac.writeMac(challenge, command);
        challenge = null;
        if (!mac.equals(expected)) {
            return "6988";
        }
        String data = command.substring(10);
        if (c.startsWith("04DC023C")) {
            metroRights = data;
            return "9000";
        }
        String file = file(c.substring(4, 6));
        if (file == null) {
            return "6A82";
        }
        String updated = data + file.substring(Math.min(data.length(), file.length()));
        switch (c.substring(4, 6)) {
            case "95":
                file15 = updated;
                break;
            case "96":
                file16 = updated;
                break;
            case "97":
                file17 = updated;
                break;
            default:
                file19 = updated;
                break;
        }
        return "9000";
    }

    public String validDate() {
        return file15.substring(48, 56);
    }

    private static String hex8(int v) {
        return String.format("%08X", v);
    }

    private static String pad(String s, int length) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < length) {
            sb.append('0');
        }
        return sb.toString();
    }
}
