/*
 * Holds one player's side of a trade: gold, offered items, acceptance state and timing.
 * readForClient parses it from the stream. markNew and fixNew set and clear the flag that
 * getTitleForFastInfo uses to choose what appears before the name. isChanged compares gold and
 * items against another suggestion.
 */
package Moduls.trading;

import Engine.Mystery;

import Moduls.InventoryItem;
import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class TradeSuggestion {

    public int playerId;
    public String playerName;
    public long gold = 0;
    public InventoryItem[] items = new InventoryItem[0];
    public boolean isAccept = false;
    public long lastChangeTime = 0;
    public boolean haveNew = false;
    public long haveNewSinceTime = 0;

    protected TradeSuggestion(DataInputStream dis) throws IOException {
        readForClient(dis);
    }

    public void readForClient(DataInputStream dis) throws IOException {
        playerId = dis.readInt();
        playerName = dis.readUTF();
        gold = dis.readLong();
        isAccept = dis.readBoolean();
        // The stream sends how long ago this side last changed, and subtracting that from the
        // local clock gives a local timestamp; for example, a clock of 100000 minus 4000 gives
        // 96000.
        lastChangeTime = System.currentTimeMillis() - dis.readLong();
        // The item count is a signed byte, and each item is parsed in order by
        // Strategist.loadIndventoryItem.
        items = new InventoryItem[dis.readByte()];
        for (int i = 0; i < items.length; i++) {
            items[i] = Strategist.loadIndventoryItem(dis);
        }
    }

    /**
     * Two spaces replace the marker only while haveNew holds and fewer than 1800 units of
     * Mystery.currentTimeMillis have passed since markNew, and then only in the second half of
     * each 600-unit cycle. An elapsed time of 450 gives spaces, while 700 (100 after the modulo)
     * gives the marker. When the flag is clear or 1800 units have passed, the marker always shows.
     */
    public String getTitleForFastInfo() {
        // the marker blinks for a while after the suggestion was marked as new
        return ((haveNew && (Mystery.currentTimeMillis-haveNewSinceTime)<30*60 && ((Mystery.currentTimeMillis-haveNewSinceTime)%600)>=300) ?"  ":"\u036a\u036b")+playerName;
    }

    public void fixNew() {
        haveNew = false;
    }

    public void markNew() {
        haveNew = true;
        haveNewSinceTime = Mystery.currentTimeMillis;
    }

    /**
     * Only gold, the item count and each slot's id and count are compared, slot by slot; isAccept
     * and playerName are ignored, and the same items in a different order count as a change.
     */
    public boolean isChanged(TradeSuggestion compare) {
        if (gold!=compare.gold)
            return true;
        if (items.length!=compare.items.length)
            return true;
        for (int i = 0; i < items.length; i++) {
            InventoryItem item1 = items[i];
            InventoryItem item2 = compare.items[i];
            if (item1.id!=item2.id)
                return true;
            if (item1.count!=item2.count)
                return true;
        }
        return false;
    }
}
