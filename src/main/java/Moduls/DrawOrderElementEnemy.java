package Moduls;

import Base.Com;

import javax.microedition.lcdui.Graphics;

/**
 * Draw-order element for an enemy on the world map; ind indexes Com.EnsMap.Enemys. Pooled.
 */
public class DrawOrderElementEnemy extends DrawOrderElement
{
	private static final DrawOrderElementFactory factory= new DrawOrderElementFactory ( new DrawOrderElementEnemy((short)-1,(short)-1, (short)-1, (short)-1) );

	public short ind;

	private DrawOrderElementEnemy( short rx, short ry, short sortInd, short ind )
	{super(rx,ry,sortInd);this.ind=ind;}

	/**
	 * The level cloud shows only while the camera rests, like the other heroes' level badge.
	 */
	public void draw( Graphics gc )
	{
		Com.EnsMap.Enemys[ind].draw( gc, Com.cameraWorld.isActiveLongStay() );
	}

	public DrawOrderElement newInstance()
	{ return new DrawOrderElementEnemy( (short)-1,(short)-1, (short)-1, (short)-1 ); }
	public void returnInstance()
	{ factory.returnInstance( this ); }

	public static DrawOrderElementEnemy getInstance( short rx, short ry, short sortInd, short ind )
	{
		DrawOrderElementEnemy res = (DrawOrderElementEnemy)factory.getInstance();
		res.rx=rx; res.ry=ry; res.sortInd=sortInd; res.ind=ind;
		return res;
	}
}
