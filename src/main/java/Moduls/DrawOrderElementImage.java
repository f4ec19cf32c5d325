package Moduls;

import javax.microedition.lcdui.Graphics;

/**
 * Draw-order element for a single image (quest ring, sign and quester indicators), drawn centred
 * horizontally with its bottom at (rx, ry). Pooled.
 */
public class DrawOrderElementImage extends DrawOrderElement
{
	private static final DrawOrderElementFactory factory= new DrawOrderElementFactory ( new DrawOrderElementImage((short)-1,(short)-1, (short)-1) );

	private ImageLevelAreaDesc img;

	private DrawOrderElementImage( short rx, short ry, short sortInd )
	{super(rx,ry,sortInd);}

	public void draw( Graphics gc )
	{
		img.drawHCenterBottom( gc, rx, ry, 0 );
	}

	public DrawOrderElement newInstance()
	{ return new DrawOrderElementImage( (short)-1,(short)-1, (short)-1 ); }
	public void returnInstance()
	{ factory.returnInstance( this ); }

	public static DrawOrderElementImage getInstance( short rx, short ry, short sortInd, ImageLevelAreaDesc img )
	{
		DrawOrderElementImage res = (DrawOrderElementImage)factory.getInstance();
		res.rx=rx; res.ry=ry; res.sortInd=sortInd; res.img=img;
		return res;
	}
}
