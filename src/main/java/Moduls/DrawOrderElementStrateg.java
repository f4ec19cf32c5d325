/*
 * Draws the player's own strategist as a pooled draw-order element, with an optional fast-fight
 * highlight under it and, during a long camera stay, its name and clan icon. It reports a visual
 * frame built from the avatar's padding array around rx and ry.
 */
package Moduls;

import Base.Com;
import Base.ImagesGlobal;

import Engine.MystFont;

import javax.microedition.lcdui.Graphics;

public class DrawOrderElementStrateg extends DrawOrderElement
{
	private static final DrawOrderElementFactory factory= new DrawOrderElementFactory ( new DrawOrderElementStrateg((short)-1,(short)-1, (short)-1) );
	
	private DrawOrderElementStrateg( short rx, short ry, short sortInd )
	{super(rx,ry,sortInd);}

	public void draw( Graphics gc )
	{
		// Sprite 14 is drawn first so the strategist covers it; it marks a party ready for fast
		// fight.
		if ( Com.GameTh.isHavePartyForFastFight )
			ImagesGlobal.addingAnimSprites[14].drawCenter( gc, Strategist.instance.cx, Strategist.instance.cy, 0 );
		// The figure is placed at the element's rx, ry, while the highlight and the label use the
		// strategist's own cx, cy.
		Strategist.instance.draw( gc, rx, ry );
		if ( Com.cameraWorld.isActiveLongStay() )
		{
			//nick with clan icon
			String name = MystFont.getStringLengthSpecSymb( Strategist.instance.GP_Name, Com.fontSmall )>8?Strategist.instance.GP_Name.substring( 0, 8 ):Strategist.instance.GP_Name;
			// The name is cut to its first 8 characters when getStringLengthSpecSymb reports more
			// than 8.
			int iconWidth = Com.fontClan.getTextWidth( Strategist.instance.clanIcon );
			// The icon and name are centred as one block with the icon on the left: name length 5,
			// width 6 and icon 10 give 40, so labelX=cx-20 and the name starts at cx-10.
			int labelX = Strategist.instance.cx - ( MystFont.getStringLengthSpecSymb( name, Com.fontSmall )*Com.c_font_width + iconWidth )/2;
			Com.fontSmall.writeText( gc, name, labelX + iconWidth, Strategist.instance.cy+2 );				
			Com.fontClan.writeText( gc, Strategist.instance.clanIcon, labelX, Strategist.instance.cy+2 );				
		}
	}

	public boolean isHaveVisualFrame()
	{return true;}
	/**
	 * Frame edges come from basePaddingsSimetric in the order left, right, top, bottom, each
	 * measured from rx or ry.
	 */
	public int getVisualFrameLeft()
	{return rx-Strategist.instance.avatarGraphic.basePaddingsSimetric[0];}
	public int getVisualFrameRight()
	{return rx+Strategist.instance.avatarGraphic.basePaddingsSimetric[1];}
	public int getVisualFrameTop()
	{return ry-Strategist.instance.avatarGraphic.basePaddingsSimetric[2];}
	public int getVisualFrameBottom()
	{return ry+Strategist.instance.avatarGraphic.basePaddingsSimetric[3];}		
	
	public DrawOrderElement newInstance() 
	{ return new DrawOrderElementStrateg( (short)-1,(short)-1, (short)-1 ); }
	public void returnInstance() 
	{ factory.returnInstance( this ); }
	
	/**
	 * Every field is overwritten, since the factory may return a recycled element.
	 */
	public static DrawOrderElementStrateg getInstance( short rx, short ry, short sortInd )
	{
		DrawOrderElementStrateg res = (DrawOrderElementStrateg)factory.getInstance();
		res.rx=rx; res.ry=ry; res.sortInd=sortInd;
		return res;
	}
}
