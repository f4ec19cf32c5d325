package Moduls.strategevents;

import Moduls.Strategist;
import Moduls.trading.PlayersTrade;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Key -65: the whole list of the player's trades, replacing the current one (newest first, as
 * tradeAdd keeps it).
 *
 * Payload after the key byte:
 *   byte n; n x PlayersTrade (int id; TradeSuggestion s1; TradeSuggestion s2; bool inClan;
 *   long expireTimeOnLoad), TradeSuggestion = int playerId; UTF playerName; long gold;
 *   bool isAccept; long msSinceLastChange; byte m; m x INV
 */
public class StrategTradesFullSynchEvent extends StrategSendEvent {

  public Vector trades;

  protected StrategTradesFullSynchEvent(byte elementId) {
    super(elementId);
  }

  public void loadFromStream(DataInputStream dis) throws Exception {
    this.trades = new Vector();
    byte count = dis.readByte();
    for (int i = 0; i < count; i++) {
      this.trades.addElement(new PlayersTrade(dis));
    }
  }

  public void applyForStrateg() throws Exception {
    Strategist.instance.applyIncomeTrades(this.trades);
  }
}
