package Moduls;

import javax.microedition.lcdui.Graphics;

/**
 * Draw-order element for a map decor anchored at (rx, ry): the image's top-left is (rx - w2, ry - Offset).
 * Its visual frame lets TileMap switch it to the see-through image when a unit stands behind it. Pooled.
 */
public class DrawOrderElementDecor extends DrawOrderElement
{
	private static final DrawOrderElementFactory factory= new DrawOrderElementFactory ( new DrawOrderElementDecor((short)-1,(short)-1, (short)-1) );

	private Decor decor;
	private boolean drawTransporant;

	private DrawOrderElementDecor( short rx, short ry, short sortInd )
	{super(rx,ry,sortInd);}

	public void draw( Graphics gc )
	{
		int x = rx - decor.w2;
		int y = ry - decor.Offset;
		if ( drawTransporant && decor.imgDescTransporant!=null )
			decor.imgDescTransporant.draw( gc, x, y, decor.Self.CurFrameI, 0 );
		else
			decor.Self.draw( gc, x, y );
	}

	public void setDrawTransporant( boolean drawTransporant )
	{ this.drawTransporant = drawTransporant; }

	public boolean isHaveVisualFrame()
	{return true;}
	public int getVisualFrameLeft()
	{return rx-decor.w2;}
	public int getVisualFrameRight()
	{return rx-decor.w2+decor.width;}
	public int getVisualFrameTop()
	{return ry-decor.Offset;}
	public int getVisualFrameBottom()
	{return ry-decor.Offset+decor.height;}

	public DrawOrderElement newInstance()
	{ return new DrawOrderElementDecor( (short)-1,(short)-1, (short)-1 ); }
	public void returnInstance()
	{ factory.returnInstance( this ); }

	public static DrawOrderElementDecor getInstance( short rx, short ry, short sortInd, Decor decor, boolean drawTransporant )
	{
		DrawOrderElementDecor res = (DrawOrderElementDecor)factory.getInstance();
		res.rx=rx; res.ry=ry; res.sortInd=sortInd; res.decor=decor; res.drawTransporant=drawTransporant;
		return res;
	}
}
