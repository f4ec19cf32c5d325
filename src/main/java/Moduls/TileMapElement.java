package Moduls;

/**
 * One decor placed on the map: pixel anchor, index into Com.Decors (-1 none) and height shift.
 * Built straight from the stream, so the parameter order is the wire order (short x, y, sprite, addHeight).
 */
public class TileMapElement
{
	public short x;
	public short y;
	public short sprite;
	public short addHeight;

	public TileMapElement(short x, short y, short sprite, short addHeight)
	{
		this.x = x;
		this.y = y;
		this.sprite = sprite;
		this.addHeight = addHeight;
	}
}
