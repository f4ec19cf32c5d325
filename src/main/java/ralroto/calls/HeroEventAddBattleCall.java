/*
 * Reads a duel offer from the stream and, when applied, registers it with the shared list of
 * offers, optionally showing a floating notice with the player's name. loadFromStream must run
 * before apply, since apply uses only the fields it fills.
 */
package ralroto.calls;

import Base.GameCommons;

import Engine.Mystery;

import Moduls.indirectevents.HeroEvent;

import java.io.DataInputStream;

public class HeroEventAddBattleCall extends HeroEvent {
	
	private boolean withNotify;
	private boolean initiator;
	private int withPlayerId;
	private String withPlayerName;

	/**
	 * The read order must match the stream layout exactly: two booleans, an int, then a UTF
	 * string.
	 */
	public void loadFromStream(DataInputStream dis) throws Exception {
		withNotify = dis.readBoolean();
		initiator = dis.readBoolean();
		withPlayerId = dis.readInt();
		withPlayerName = dis.readUTF();
	}
	
	public void apply() throws Exception {
		// Adding replaces any earlier offer from the same player and puts this one first.
		BattleCallsHero.instance.addBattleCall(new BattleCall(initiator, withPlayerId, withPlayerName));
		
		if(withNotify)
			GameCommons.instance.showFloatText(Mystery.stringFormat(
					"Предложение дуэли\n%", withPlayerName));
	}
	
	public void onAfterDataVersionApply() throws Exception {}

}
