/*
 * Key strings for saving a card's number, expiry date and balance under a "card" section, plus
 * integer codes for the on and off states.
 */
package app.nfc.config;

public final class CardKeys {
    public static final String CARD_SECTION_KEY = "card";

    public static final String CARD_NUMBER_KEY = "card_num";

    public static final String CARD_EXPIRY_KEY = "card_expiry_date";

    public static final String CARD_BALANCE_KEY = "card_balance";

    public static final int STATUS_ON = 1;

    public static final int STATUS_OFF = 0;

}
