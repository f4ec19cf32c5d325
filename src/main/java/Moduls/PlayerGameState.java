/*
 * Holds the player's single current mode (start, map, battle or after-battle) as a singleton. set
 * records the mode being left and calls onChanged, which runs the transition side effects. Leaving
 * START into any other mode first starts the game map. Entering a battle brings up the battle, and
 * after-battle finishes it. revert goes back one step, and only once.
 */
package Moduls;

import Base.Com;

import Moduls.otherheroes.HeroesOnMapManager;

import ralroto.BattleManager;
import ralroto.calls.BattleCallsHero;
import ralroto.client.BattleTh;

public class PlayerGameState {

    public static final int PLAYER_STATE_START = -1;
    public static final int PLAYER_STATE_MAP = 0;
    public static final int PLAYER_STATE_BATTLE = 1;
    public static final int PLAYER_STATE_AFTER_BATTLE = 2;

    private int state = PLAYER_STATE_START;
    /**
     * -2 marks that there is nothing to revert to; revert acts only on values 0 or above, so START
     * (-1) can never be restored.
     */
    private int prevState = -2;

    private PlayerGameState() {
        reset();
    }

    public void reset() {
        state = PLAYER_STATE_START;
        prevState = -2;
        BattleCallsHero.instance.reset();
    }

    public static void onChanged(int previousState, int currentState) {
        if (currentState == PlayerGameState.PLAYER_STATE_MAP) {
            HeroesOnMapManager.instance.markHeroesAsOldTilNextLoad();
        }

	if (currentState == PlayerGameState.PLAYER_STATE_BATTLE && previousState != PlayerGameState.PLAYER_STATE_BATTLE) {
            // From START, every target mode (battle, map, after-battle) first calls
            // Com.startGameMap(false).
            if (previousState == PlayerGameState.PLAYER_STATE_START) {
                Com.startGameMap(false);
            }
            BattleManager.appearBattle();
        }
        
        if (currentState == PlayerGameState.PLAYER_STATE_MAP && previousState == PlayerGameState.PLAYER_STATE_START) {
            Com.startGameMap(false);
        }

	if (currentState == PlayerGameState.PLAYER_STATE_AFTER_BATTLE) {
            if (previousState == PlayerGameState.PLAYER_STATE_START) {
                Com.startGameMap(false);
            }
	    BattleTh.finishRealBattle();
	}
    }

    public void revert() {
        if (prevState >= 0) {
            set(prevState);
            prevState = -2;
        }
    }

    public void set(int newState) {
        // Setting the current mode again fires no transition and keeps prevState.
        if (newState == state) {
            return;
        }
        int was = state;
        prevState = was;
        state = newState;
        onChanged(was, newState);
    }

    /**
     * Created when the class loads, which also resets BattleCallsHero.instance through the
     * constructor.
     */
    public static PlayerGameState instance = new PlayerGameState();

}
