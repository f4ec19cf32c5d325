/*
 * Keeps a single shared list of duel offers, newest first, with at most one entry per player id as
 * long as entries are added only through addBattleCall. Events add and remove entries by player
 * id, and reset empties the list.
 */
package ralroto.calls;

import java.util.Vector;

public class BattleCallsHero {

	public static final BattleCallsHero instance = new BattleCallsHero();
	private final Vector calls = new Vector();
	
	private BattleCallsHero(){}
	
	public void reset(){
		calls.removeAllElements();
	}
	
	public boolean containsBattleCall(int withPlayerId){
		for(int i = 0; i < calls.size(); i++)
			if(((BattleCall)calls.elementAt(i)).withPlayerId == withPlayerId)
				return true;
		return false;
	}
	
	/**
	 * Returns the live vector itself, so changes made by a caller alter the stored list.
	 */
	public Vector getCalls(){
		return calls;
	}
	
	public int getCallsCount(){
		return calls.size();
	}
	
	public void addBattleCall(BattleCall battleCall){
		// Any earlier offer from the same player is dropped first; i-- re-checks the index that
		// the removal shifted down.
		for(int i = 0; i < calls.size(); i++)
			if(((BattleCall)calls.elementAt(i)).withPlayerId == battleCall.withPlayerId){
				calls.removeElementAt(i);
				i--;
			}
		calls.insertElementAt(battleCall, 0);
	}
	
	/**
	 * Returns the last matching entry removed, or null when no entry has that player id.
	 */
	public BattleCall removeBattleCall(int withPlayerId){
		BattleCall res = null;
		for(int i = 0; i < calls.size(); i++)
			if(((BattleCall)calls.elementAt(i)).withPlayerId == withPlayerId){
				res = (BattleCall)calls.elementAt(i);
				calls.removeElementAt(i);
				i--;
			}
		return res;
	}

}
