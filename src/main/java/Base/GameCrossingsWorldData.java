package Base;

import Moduls.Enemy;
import Moduls.otherheroes.HeroOnMap;

/**
 * What the player touches in the current frame; refilled by Game every frame.
 */
public class GameCrossingsWorldData
{
	public Enemy crossWithEnemy;
	public int crossWithEnemyInd = -1;
	public HeroOnMap crossWithStrategForJoin;
	public HeroOnMap crossWithStrategFromParty;
	public HeroOnMap crossWithStrategForQuest;
	/** -1 none, -2 inactive town, otherwise the town index. */
	public int crossWithTownInd = -1;
	/** -1 none, otherwise TileMap.MOVE_*. */
	public int nextMapMoveDirect = -1;
}
