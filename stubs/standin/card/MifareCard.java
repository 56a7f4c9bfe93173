/*
 * Stand-in Mifare Classic 1K card (a device): 16 sectors of 4 blocks, each sector behind its own
 * key A. Sector 0 (the directory: UID, issue data, the sector codes) is under the MAD key, sector 1
 * under the key the reader derives from the UID, the others under the keys the card-operation
 * server answers for their sector codes (LoadMac.m1Key). It records which sectors were read.
 */
package standin.card;

import java.util.Arrays;
import java.util.TreeSet;

public class MifareCard implements StandInCards.Card {

    public static final byte[] MAD_KEY = LoadMac.hex("A0A1A2A3A4A5");

    final byte[][] blocks = new byte[64][16];
    /**
     * Key A is kept here, apart from the sector trailers, which stay zero; a real Mifare Classic
     * card keeps key A in each sector's trailer block.
     */
    final byte[][] keys = new byte[16][];
    private int authenticated = -1;
    /** Sectors read so far. */
    public final TreeSet<Integer> sectorsRead = new TreeSet<>();

    /** @param uid 4 bytes, hex */
    public MifareCard(String uid, int issueSeq) {
        blocks[0] = LoadMac.hex(uid + "00" + "0804006263646566676869");
        blocks[1] = LoadMac.hex("0000000000000000" + "0001" + "12345678" + "00000000");
        StringBuilder codes = new StringBuilder();
        for (int s = 0; s < 16; s++) {
            codes.append(String.format("%02X", 0x10 + s));
        }
        blocks[2] = LoadMac.hex(codes.toString());
        blocks[4] = LoadMac.hex("00000000" + String.format("%08X", issueSeq) + "0000000000000000");
        blocks[61] = LoadMac.hex("3104000000000123" + "0000000000000000");
        keys[0] = MAD_KEY;
        keys[1] = LoadMac.hex(uid + uid.substring(0, 4));
        for (int s = 2; s < 16; s++) {
            keys[s] = LoadMac.m1Key(uid, codes.substring(2 * s, 2 * s + 2));
        }
    }

    /** Key A of one sector, to make a card whose key the server does not know. */
    public void setKey(int sector, byte[] key) {
        keys[sector] = key;
    }

    public boolean authenticate(int sector, byte[] key) {
        authenticated = Arrays.equals(keys[sector], key) ? sector : -1;
        return authenticated == sector;
    }

    /** @return the block, or null when its sector is not the authenticated one */
    public byte[] read(int block) {
        if (block / 4 != authenticated) {
            return null;
        }
        sectorsRead.add(authenticated);
        return blocks[block].clone();
    }

    @Override
    public byte[] transceive(byte[] apdu) {
        return LoadMac.hex("6D00");
    }
}
