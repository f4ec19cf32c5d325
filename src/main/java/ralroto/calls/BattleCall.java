/*
 * Records one duel offer with another player, stamped with the current time when created, and
 * builds the title shown for it in quick info.
 */
package ralroto.calls;

import Engine.Mystery;

public class BattleCall {
	public boolean initiator;
	public int withPlayerId;
	public String withPlayerName;
	public long sinceTime;
	
	public BattleCall(boolean initiator, int withPlayerId, String withPlayerName){
		this.initiator = initiator;
		this.withPlayerId = withPlayerId;
		this.withPlayerName = withPlayerName;
		
		sinceTime = Mystery.currentTimeMillis;
	}
	
	public String getTitleForFastInfo(){
		// For the first 1800 ms the prefix blinks: at age 400 ms, 400 % 600 = 400 ≥ 300, so two
		// spaces replace the two-character prefix.
		return ((Mystery.currentTimeMillis - sinceTime < 1800) && ((Mystery.currentTimeMillis - sinceTime) % 600 >= 300)
				? "  " : "\u0370\u0371") + withPlayerName;
	}
	
}
