package Moduls;

/**
 * Told about every enabled enemy near the player each frame.
 */
public interface EnemysMapListener
{
	void processEnemy(int ind, Enemy enemy);
}
