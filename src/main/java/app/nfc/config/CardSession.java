/*
 * Static holder, shared by the whole process, for the current card's uid, number, expiry and
 * balance, along with the fixed AID of the traffic card application; any code can read or
 * overwrite these fields.
 */
package app.nfc.config;

/**
 * 当前应用卡片信息
 */
public class CardSession {
    public static String cardUid;

    public static String cardNumber;

    public static String expiryDate;

    public static String balance;

    /**
     * 交通卡AID
     */
    public static final String TRAFFIC_CARD_AID = "A00000063201010501078060FF000000";
}
