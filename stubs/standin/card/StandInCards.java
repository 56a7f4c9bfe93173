/*
 * Stand-in transit cards (a device, not rebuilt): the cards that a test or a run taps, held per
 * tag UID, each answering APDUs from its own state. tapIntent() makes the NFC intent that the
 * system would hand the foreground activity: a Tag with IsoDep (MifareClassic for a MifareCard),
 * and EXTRA_ID.
 */
package standin.card;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInCards {

    /** A card that answers command APDUs. */
    public interface Card {
        byte[] transceive(byte[] apdu);
    }

    /** TagTechnology.ISO_DEP and MIFARE_CLASSIC */
    private static final int ISO_DEP = 3;
    private static final int MIFARE_CLASSIC = 8;

    private static final Map<String, Card> CARDS = new ConcurrentHashMap<>();

    public static <T extends Card> T put(String uid, T card) {
        CARDS.put(uid.toUpperCase(), card);
        return card;
    }

    public static Card get(String uid) {
        return CARDS.get(uid.toUpperCase());
    }

    /** The intent of a tap of the card with this UID (hex). */
    public static Intent tapIntent(String uid) {
        byte[] id = LoadMac.hex(uid);
        int tech = get(uid) instanceof MifareCard ? MIFARE_CLASSIC : ISO_DEP;
        // Only one tech is listed, without the NfcA or NfcB a real tag also reports.
        Tag tag = Tag.createMockTag(id, new int[]{tech}, new Bundle[]{new Bundle()}, 1L);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, id);
    }
}
