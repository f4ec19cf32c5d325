/*
 * Reads a player id from the stream and, when applied, drops that player's duel offer from the
 * shared list, optionally announcing the refusal.
 */
package ralroto.calls;

import Base.GameCommons;

import Engine.Mystery;

import Moduls.indirectevents.HeroEvent;

import java.io.DataInputStream;

public class HeroEventRemoveBattleCall extends HeroEvent {
	
	private boolean withNotify;
	private int withPlayerId;

	public void loadFromStream(DataInputStream dis) throws Exception {
		withNotify = dis.readBoolean();
		withPlayerId = dis.readInt();
	}
	
	public void apply() throws Exception {
		BattleCall battleCall = BattleCallsHero.instance.removeBattleCall(withPlayerId);
		
		// The notice needs the name stored in the removed offer, so nothing is shown when no offer
		// existed for that id.
		if(withNotify && battleCall != null)
			GameCommons.instance.showFloatText(Mystery.stringFormat(
					"Дуэль отклонена\n%", battleCall.withPlayerName));
	}
	
	public void onAfterDataVersionApply() throws Exception {}

}
