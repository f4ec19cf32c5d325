package Base;

/**
 * One 50 ms sample of the player's own position, sent in 1400000 as short x, short y, byte watchDirection.
 */
public class GameWalkPathElement
{
	public short x;
	public short y;
	public byte watchDirection;

	public GameWalkPathElement(short x, short y, byte watchDirection)
	{
		this.x = x;
		this.y = y;
		this.watchDirection = watchDirection;
	}
}
