package ralroto;

/**
 * All events of one 50 ms battle tick, in stream order. battleEvents is never null: an empty tick
 * is an empty array. The end of the battle is a null in the queue, never an instance of this class.
 */
public class BattleQuantumEvent {

    public BattleEvent[] battleEvents;

    public BattleQuantumEvent(BattleEvent[] battleEvents) {
        this.battleEvents = battleEvents;
    }

    /**
     * Applies, in array order, only the events whose getEventPhase() equals phase; events of an
     * unknown phase (-1) are never applied.
     */
    public void applyEvents(Battle battle, int phase) {
        for (int i = 0; i < battleEvents.length; i++) {
            if (battleEvents[i].getEventPhase() == phase) {
                battle.applyEvent(battleEvents[i]);
            }
        }
    }

    /**
     * Deep copy, so a rollback snapshot shares no event with the running battle.
     */
    public BattleQuantumEvent cloneTo() throws Exception {
        BattleEvent[] res = new BattleEvent[battleEvents.length];
        for (int i = 0; i < battleEvents.length; i++) {
            res[i] = battleEvents[i].cloneTo();
        }
        return new BattleQuantumEvent(res);
    }
}
