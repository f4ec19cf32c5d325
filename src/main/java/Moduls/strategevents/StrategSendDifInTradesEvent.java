/*
 * Applies one change to the player's trade list. loadFromStream reads an action byte and then
 * either a whole PlayersTrade or just a trade id. applyForStrateg adds or replaces the trade in
 * Strategist or removes it, shows a float text for some changes and notifies TradeMenuList.
 */
package Moduls.strategevents;

import Base.GameCommons;

import Engine.Mystery;

import SyleNor.ListTypes.TradeMenuList;

import Moduls.Strategist;
import Moduls.trading.PlayersTrade;
import Moduls.trading.TradeSuggestion;

import java.io.DataInputStream;

public class StrategSendDifInTradesEvent extends StrategSendEvent {

  public PlayersTrade trade;
  public byte action;
  public int tradeId;

  public static final byte ADD_OR_CHANGE = 0;
  public static final byte REMOVE = 1;

  protected StrategSendDifInTradesEvent(byte elementId) {
    super(elementId);
  }

  public void loadFromStream(DataInputStream dis) throws Exception {
    this.action = dis.readByte();
    // Unknown action values read nothing more and are also ignored when applied.
    switch (action) {
      case ADD_OR_CHANGE:
        this.trade = new PlayersTrade(dis);
        break;
      case REMOVE:
        this.tradeId = dis.readInt();
        break;
      default:
    }
  }

  public void applyForStrateg() throws Exception {
    switch (this.action) {
      case ADD_OR_CHANGE:
        this.trade.haveNew = true;
        //add
        PlayersTrade prevTrade;
        // A non-null result from tradeAdd is taken as the earlier version of this trade that was
        // replaced.
        if ((prevTrade = Strategist.instance.tradeAdd(this.trade)) != null) {
          //Replaced with new version
          //change state and show hint if needed
          TradeSuggestion tmpOtherSuggestion = this.trade.findInvertSuggestion(Strategist.instance.id);
          TradeSuggestion tmpPrevOtherSuggestion = prevTrade.findInvertSuggestion(Strategist.instance.id);
          boolean suggModChanged = false;
          // Only a change on the other player's side marks it new; if the player's own acceptance
          // was also cleared, a float text names the other player.
          if (tmpOtherSuggestion.isChanged(tmpPrevOtherSuggestion)) {
            tmpOtherSuggestion.markNew();
            suggModChanged = true;
          }
          if (suggModChanged) {
            if (prevTrade.findSuggestion(Strategist.instance.id).isAccept && !this.trade.findSuggestion(Strategist.instance.id).isAccept) {
              GameCommons.instance.showFloatText(Mystery.stringFormat("\u0423\u0441\u043b\u043e\u0432\u0438\u044f \u043e\u0431\u043c\u0435\u043d\u0430\n\u0441 % \u0438\u0437\u043c\u0435\u043d\u0438\u043b\u0438\u0441\u044c", tmpOtherSuggestion.playerName));
            }
          }
        } else {
          // For a trade not seen before, the hint shows only when the player is suggestion2; the
          // other side is marked new only if it offers gold or items.
          if (this.trade.suggestion2.playerId == Strategist.instance.id) {
            TradeSuggestion otherSuggestion = this.trade.findInvertSuggestion(Strategist.instance.id);
            if (otherSuggestion.gold != 0 || otherSuggestion.items.length != 0) {
              otherSuggestion.markNew();
            }
            GameCommons.instance.showFloatText(Mystery.stringFormat("\u041d\u043e\u0432\u0430\u044f \u0441\u0434\u0435\u043b\u043a\u0430\n\u0441 %\n(\u041c\u0415\u041d\u042e-\u041c\u0438\u0440-\u0421\u0434\u0435\u043b\u043a\u0438)", (otherSuggestion == null) ? "ERROR" : otherSuggestion.playerName));
          }
        }

        //notify trades menu
        TradeMenuList.instance.onTradeChanged(this.trade.id);
        break;
      // Removal needs only the id read in loadFromStream; trade stays null for this action.
      case REMOVE:
        Strategist.instance.tradeRemove(this.tradeId);
        //notify trades menu
        TradeMenuList.instance.onTradeRemove(this.tradeId);
        break;
      default:
    }
  }

}
