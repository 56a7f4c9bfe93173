/*
 * Stand-in card link (a device): a Robolectric shadow of IsoDep that hands each APDU to the
 * stand-in card of the tag's UID (StandInCards). A tag with no card there answers nothing: the
 * transceive fails as a card taken away would.
 */
package standin.card;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

@Implements(IsoDep.class)
public class StandInIsoDep extends ShadowBasicTagTechnology {

    private String uid;

    @Implementation
    protected void __constructor__(Tag tag) {
        uid = LoadMac.toHex(tag.getId());
    }

    @Implementation
    protected byte[] transceive(byte[] apdu) throws IOException {
        StandInCards.Card card = StandInCards.get(uid);
        if (card == null) {
            // A plain IOException here, where Android throws TagLostException, its subclass, for a
            // lost tag.
            throw new IOException("Tag was lost.");
        }
        return card.transceive(apdu);
    }

    @Implementation
    protected void setTimeout(int timeout) {
    }
}
