/*
 * Stand-in card link (a device): a Robolectric shadow of MifareClassic that hands key-A
 * authentication and block reads to the stand-in MifareCard of the tag's UID (StandInCards).
 */
package standin.card;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

@Implements(MifareClassic.class)
public class StandInMifareClassic extends ShadowBasicTagTechnology {

    private String uid;

    @Implementation
    protected void __constructor__(Tag tag) {
        uid = LoadMac.toHex(tag.getId());
    }

    private MifareCard card() throws IOException {
        StandInCards.Card card = StandInCards.get(uid);
        if (!(card instanceof MifareCard)) {
            throw new IOException("Tag was lost.");
        }
        return (MifareCard) card;
    }

    /**
     * Type and size are fixed at Classic 1K here, while MifareClassic derives them from the tag's
     * SAK.
     */
    @Implementation
    protected int getType() {
        return MifareClassic.TYPE_CLASSIC;
    }

    @Implementation
    protected int getSize() {
        return MifareClassic.SIZE_1K;
    }

    @Implementation
    protected int getSectorCount() {
        return 16;
    }

    @Implementation
    protected int getBlockCount() {
        return 64;
    }

    @Implementation
    protected int sectorToBlock(int sector) {
        return sector * 4;
    }

    @Implementation
    protected boolean authenticateSectorWithKeyA(int sector, byte[] key) throws IOException {
        return card().authenticate(sector, key);
    }

    @Implementation
    protected byte[] readBlock(int block) throws IOException {
        byte[] data = card().read(block);
        if (data == null) {
            throw new IOException("Transceive failed");
        }
        return data;
    }
}
