/*
 * Plain data holder for a battle's outcome, with exitReason taking one of the EXIT_REASON
 * constants.
 */
package ralroto;

public class BattleResult
{

	public static final int EXIT_REASON_NONE=0;
	public static final int EXIT_REASON_SURRENDER=1;
	public static final int EXIT_REASON_STEPBACK=2;
	public static final int EXIT_REASON_LOSE=3;
	public static final int EXIT_REASON_WIN=4;
	public static final int EXIT_REASON_TIMEOUT=5;
	public static final int EXIT_REASON_DRAW=6;
	/**
	 * Starts at EXIT_REASON_NONE until a reason is assigned.
	 */
	public int exitReason=EXIT_REASON_NONE;
	public int prisons;
	public int exps;
	public int money;
	public int enemyLevel;
	public int frendlyLevel;
	public String trophyText;
	public int changeFire;
	public int changeIce;
	public int changeHero;
}
