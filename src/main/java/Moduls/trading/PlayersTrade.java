/*
 * Holds one trade between two players as parsed from the stream: an id, each side's
 * TradeSuggestion, a clan flag and an expiry time. The constructor parses immediately, and
 * readForClient can be called again to refresh the same object in place. The find methods pick a
 * side by player id, and getTax chooses the clan tax constant or the normal one.
 */
package Moduls.trading;

import Base.Com;

import java.io.DataInputStream;
import java.io.IOException;

public class PlayersTrade {

    public int id;
    public TradeSuggestion suggestion1;
    public TradeSuggestion suggestion2;
    public boolean inClan = false;
    /**
     * loadTime holds the local clock reading from when this trade was read, so it pairs with
     * expireTimeOnLoad.
     */
    public long loadTime;
    public long expireTimeOnLoad;
    public boolean haveNew = false;

    public PlayersTrade(DataInputStream dis) throws IOException {
        readForClient(dis);
    }

    public void readForClient(DataInputStream dis) throws IOException {
        id = dis.readInt();
        suggestion1 = new TradeSuggestion(dis);
        suggestion2 = new TradeSuggestion(dis);
        inClan = dis.readBoolean();
        expireTimeOnLoad = dis.readLong();
        // Recording the local time in the same call keeps loadTime and expireTimeOnLoad from the
        // same moment.
        loadTime = System.currentTimeMillis();
    }

    /**
     * suggestion1 is checked first, so if both sides had the same player id, suggestion1 would be
     * returned.
     */
    public TradeSuggestion findSuggestion(int playerId) {
        if (suggestion1.playerId==playerId)
            return suggestion1;
        if (suggestion2.playerId==playerId)
            return suggestion2;
        return null;
    }

    /**
     * Returns the other party's side: a playerId that matches suggestion1 gives suggestion2, and
     * an id that matches neither side gives null.
     */
    public TradeSuggestion findInvertSuggestion(int playerId) {
        if (suggestion1.playerId==playerId)
            return suggestion2;
        if (suggestion2.playerId==playerId)
            return suggestion1;
        return null;
    }

    public int getTax() {
        return inClan?Com.c_trade_offer_tax_clan:Com.c_trade_offer_tax;
    }
}
