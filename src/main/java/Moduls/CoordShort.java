package Moduls;

/**
 * A pixel offset of a program animation frame; read as short x, short y.
 */
public class CoordShort
{
	public short x;
	public short y;

	public CoordShort(short x, short y)
	{
		this.x = x;
		this.y = y;
	}
}
