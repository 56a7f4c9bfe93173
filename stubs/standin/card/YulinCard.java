/*
 * Stand-in Yulin transit card (a device): an electronic purse behind either the PSE application
 * (1PAY.SYS.DDF01, AID A000000632010105, owner "1") or the 住建部 application (MF 3F00, AID
 * A00000000386980701, owner "0", PIN 123456 before a load). It keeps its number, type, balance
 * and online counter, and loads only with a MAC2 made from the shared load key (LoadMac).
 */
package standin.card;

public class YulinCard implements StandInCards.Card {

    public final boolean pse;
    public final String cardNo;
    public final String cardType;
    public int balance;
    public int onlineCounter;

    private boolean appSelected;
    private boolean pinVerified;
    /** The load under way: amount (8 hex) and session key, set by INITIALIZE FOR LOAD. */
    private String loadAmount;
    private byte[] loadKey;

    /**
     * @param pse    true for the PSE card (a 19-digit number), false for the 住建部 card (16 digits)
     * @param cardType 4 hex characters, as file 05 holds it
     */
    public YulinCard(boolean pse, String cardNo, String cardType, int balance) {
        this.pse = pse;
        this.cardNo = cardNo;
        this.cardType = cardType;
        this.balance = balance;
    }

    @Override
    public byte[] transceive(byte[] apdu) {
        return LoadMac.hex(answer(LoadMac.toHex(apdu)));
    }

    private String answer(String c) {
        if (c.equals("00A404000E325041592E5359532E4444463031")) {
            return pse ? "6F00" + "9000" : "6A82";
        }
        if (c.equals("00A4040008A000000632010105") || c.equals("00A4040009A00000000386980701")) {
            appSelected = pse == c.endsWith("A000000632010105");
            return appSelected ? "9000" : "6A82";
        }
        if (c.equals("00A40000023F00")) {
            return "9000";
        }
        if (c.equals("00B095001E") && appSelected) {
            // File 15: the card number ends at character 40, then the start and end dates.
            return zeros(40 - cardNo.length()) + cardNo + "20200101" + "20301231" + "0000" + "9000";
        }
        if (c.equals("00B085001E")) {
            return zeros(32) + cardType + zeros(24) + "9000";
        }
        if (c.equals("805C000204") && appSelected) {
            return String.format("%08X", balance) + "9000";
        }
        // Only PIN 123456 is handled; a wrong PIN falls through to 6D00, where an ISO 7816 card
        // answers 63Cx.
        if (c.equals("0020000003123456")) {
            pinVerified = true;
            return "9000";
        }
        if (c.startsWith("805000020B01") && c.length() == 34 && appSelected) {
            if (!pse && !pinVerified) {
                return "6982";
            }
            loadAmount = c.substring(12, 20);
            String counter = String.format("%04X", onlineCounter);
            String random = String.format("%08X", (int) (Math.random() * Integer.MAX_VALUE));
            loadKey = LoadMac.sessionKey(random, counter);
            String bal = String.format("%08X", balance);
            return bal + counter + "01" + "00" + random + LoadMac.mac1(loadKey, bal, loadAmount, LoadMac.TERMINAL) + "9000";
        }
        if (c.startsWith("805200000B") && c.length() == 34 && loadKey != null) {
            String dateTime = c.substring(10, 24);
            String mac2 = c.substring(24, 32);
            byte[] key = loadKey;
            loadKey = null;
            if (!LoadMac.mac2(key, loadAmount, LoadMac.TERMINAL, dateTime).equals(mac2)) {
                return "9302";
            }
            balance += Integer.parseInt(loadAmount, 16);
            onlineCounter++;
            return LoadMac.mac(key, String.format("%08X", balance) + loadAmount + dateTime) + "9000";
        }
        return "6D00";
    }

    private static String zeros(int n) {
        return new String(new char[n]).replace('\0', '0');
    }
}
