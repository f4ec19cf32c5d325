/*
 * Draws another player's hero on the strategy map as one entry of a draw-order list, and can build
 * a hit-effect entry while that hero fights an enabled enemy. Elements are pooled: getInstance
 * refills the position, sort index and hero index, and returnInstance hands the object back to the
 * shared factory. Each call looks the hero up by ind in HeroesOnMapManager and does nothing unless
 * that data belongs to the current map. The pet is drawn before the hero when it stands at or
 * above the hero's y and after it otherwise, so the nearer figure overlaps the farther one.
 */
package Moduls;

import Base.Com;
import Base.ImagesGlobal;

import Engine.MystFont;
import Engine.Mystery;

import Moduls.otherheroes.HeroOnMap;
import Moduls.otherheroes.HeroesOnMapManager;

import ralroto.Battle;

import javax.microedition.lcdui.Graphics;

public class DrawOrderElementOtherStrateg extends DrawOrderElement
{
	/**
	 * Pool shared by every element of this class, seeded with a prototype holding -1 in all
	 * fields; getInstance overwrites all four fields, so a reused object keeps nothing from its
	 * previous use.
	 */
	private static final DrawOrderElementFactory factory= new DrawOrderElementFactory ( new DrawOrderElementOtherStrateg((short)-1,(short)-1, (short)-1, -1) );
	
	/**
	 * Index into HeroesOnMapManager.instance.heroes; it is -1 only on the prototype.
	 */
	public int ind;
	
	private DrawOrderElementOtherStrateg( short rx, short ry, short sortInd, int ind )
	{super(rx,ry,sortInd);this.ind=ind;}

	public void draw( Graphics gc )
	{
		// The heroes list belongs to the map in forMapInd; when that differs from the current map,
		// ind would point into another map's list, so nothing is drawn.
		if ( HeroesOnMapManager.instance.forMapInd!=Com.currentGameMap.serverIndex ) return; 

		HeroOnMap hero = (HeroOnMap)HeroesOnMapManager.instance.heroes.elementAt( ind );
		if ( hero==null ) return;
		int cx=hero.cx;
		int cy=hero.cy;

		// A pet is drawn only when both petB and petH are above -1 and petX is above -1.
		int petB = hero.petB;
		int petH = hero.petH;
		//pet behind the hero is drawn first
		if ( petB>-1 && petH>-1 )
		{
			int petX = hero.petX;
			int petY = hero.petY;
			int petDir = hero.petDirect;
			if ( petX>-1 )
			{
				if ( petY<=cy )
				{
					// A walking hero's pet gets Com.petOffBody as the first offset and 0 as the
					// second; in any other state it gets 0 and Com.petOffHead.
					if ( hero.animationState==StrategAnimGroup.ANIMATION_STATE_WALK )
					{
						Legionery.draw( gc, petX, petY, petB, petH, petDir, Com.petOffBody, 0 );
					}	
					else
					{
						Legionery.draw( gc, petX, petY, petB, petH, petDir, 0, Com.petOffHead );
					}		
				}
			}		
		}
		// Bit 4 of addHighlighFlags puts sprite 14 under the hero before the hero itself is drawn;
		// bit 2 is passed to every hero draw as the last argument.
		if ((hero.addHighlighFlags&4)!=0)
		{
			ImagesGlobal.addingAnimSprites[14].drawCenter( gc, cx, cy, 0 );
		}
		//draw legionery
		if ( hero.swords!=0 && hero.fightingWithMobInd>=0 && hero.fightingWithMobInd<Com.EnsMap.Enemys.length )
		{
			// Reached only when the hero has swords and fightingWithMobInd is a valid index into
			// Com.EnsMap.Enemys; an out-of-range index falls through to the plain draw.
			Enemy enemy = Com.EnsMap.Enemys[hero.fightingWithMobInd];
			// The phase repeats every 4 attack times and the attack animation fills only the first
			// quarter: with an attack time of 500 ms the cycle is 2000 ms, so 2300 ms after
			// visibleSinceTime gives 300 and an attack frame, while 1300 gives the normal
			// animation.
			int time = (int)((Mystery.currentTimeMillis-hero.visibleSinceTime)%(4*Battle.c_all_apply_atacks_time));
			if ( enemy.Enable )
			{
				if ( time<Battle.c_all_apply_atacks_time ) 
				{
					hero.strategGraphic.draw(gc, cx, cy, hero.watchDirection, 
							StrategAnimGroup.ANIMATION_STATE_ATACK, time, false,
							(hero.addHighlighFlags&2)!=0 );
				}		
				else
					hero.strategGraphic.draw(gc, cx, cy, hero.watchDirection,
							hero.animationState, hero.animationTime, true,
							(hero.addHighlighFlags&2)!=0 );
			}
			else
				hero.strategGraphic.draw(gc, cx, cy, hero.watchDirection,
						hero.animationState, hero.animationTime, true,
						(hero.addHighlighFlags&2)!=0 );
		}	
		else
			hero.strategGraphic.draw(gc, cx, cy, hero.watchDirection,
					hero.animationState, hero.animationTime, true,
					(hero.addHighlighFlags&2)!=0 );
		// Shared vertical offset that places the sword icon, head message and level badge relative
		// to the hero's graphic.
		int vertOff = Legionery.getUnitInfoVerticalOffset( 1, -1, -1, hero.strategGraphic );
		if ( hero.swords!=0 )
		{
			int addXX=0;
			// While the long-stay labels are shown, the sword icon moves 4 px right.
			if ( Com.cameraWorld.isActiveLongStay() )
				addXX = 4; 
			// swords equal to 1 uses sprite 25; any other non-zero value uses sprite 24.
			if ( hero.swords==1 )
			{
				ImagesGlobal.addingAnimSprites[25].drawHCenterBottom( gc, cx+3+addXX, cy+vertOff-7-2+3+8, 0 );
			}
			else
			{
				ImagesGlobal.addingAnimSprites[24].drawHCenterBottom( gc, cx+3+addXX, cy+vertOff-7-2+3+8, 0 );
			}	
		}
		if ( Com.cameraWorld.isActiveLongStay() )
		{
		//DRAW NICK CLAN LEVEL
			String name = hero.name;
			String clan = hero.clan;
			// Names are cut to 8 characters and centred on cx: a 6-character name with a font
			// width of 6 is 36 px wide, so nameX is cx-18.
			if ( name.length()>8 )
				name = name.substring(0, 8);
			int nameX = cx - MystFont.getStringLengthSpecSymb( name, Com.fontSmall )*Com.c_font_width/2;
			Com.fontSmall.writeText( gc, name, nameX, cy+2 );
			// The clan text ends where the name begins, one font width per character, and is
			// skipped when null or empty.
			if ( clan!=null&&!clan.equals("") )
				Com.fontClan.writeText( gc, clan, nameX-clan.length()*Com.c_font_width, cy+2 );
			//head message or level
			if ( hero.headMessage!=null )
			{
				// The message text is laid out in a 124 by 18 box from cx-63 and centred
				// vertically: a text height of 10 gives (18-10)/2 = 4 px of top padding.
				ImagesGlobal.addingAnimSprites[5].drawHCenterBottom(gc, cx, cy+vertOff+2, 0 );
				int h = hero.headMessage.headText.getMaxHeight(Com.fontSmall);
				hero.headMessage.headText.draw(gc, cx-63, 
						cy+vertOff+2-ImagesGlobal.addingAnimSprites[5].rh+1+(18-h)/2, 
						124, 18, 0, 0, Com.fontSmall );
			}
			else
			{
				int addXX=0;
				// The level badge moves 6 px left when a sword icon is shown, and is hidden for
				// levels of 0 or below.
				if ( hero.swords!=0 )
					addXX = -6;
				if ( hero.level>0 )
				{
					ImagesGlobal.addingAnimSprites[10].draw(gc, cx-12+addXX, cy+vertOff-19+4, 0 );
					Com.fontSmall.writeText( gc, Integer.toString(hero.level), 
						cx-Integer.toString(hero.level).length()*Com.c_font_width/2+addXX, cy+vertOff-19+4 );
				}
			}
		}		
		else
		{
			// Without long-stay labels a pending head message is shown only as sprite 4.
			if ( hero.headMessage!=null )
				ImagesGlobal.addingAnimSprites[4].drawHCenterBottom(gc, cx+3, cy+vertOff-7-2+3+8, 0);
		}	
		//pet in front of the hero is drawn last
		if ( petB>-1 && petH>-1 )
		{
			int petX = hero.petX;
			int petY = hero.petY;
			int petDir = hero.petDirect;
			if ( petX>-1 )
			{
				// Mirror of the first pet check: a pet below the hero is drawn on top of it.
				if ( petY>cy )
				{
					if ( hero.animationState==StrategAnimGroup.ANIMATION_STATE_WALK )
					{
						Legionery.draw( gc, petX, petY, petB, petH, petDir, Com.petOffBody, 0 );
					}	
					else
					{
						Legionery.draw( gc, petX, petY, petB, petH, petDir, 0, Com.petOffHead );
					}		
				}
			}		
		}
	}

	/**
	 * Returns a pooled hit element at this element's position with Short.MAX_VALUE as sort index
	 * and the same attack phase as draw, or null when off-map, the hero is missing, it is not
	 * fighting, or the enemy is disabled.
	 */
	public DrawOrderElementHitBullt createAniBush()
	{
		if ( HeroesOnMapManager.instance.forMapInd!=Com.currentGameMap.serverIndex ) return null; 

		HeroOnMap hero = (HeroOnMap)HeroesOnMapManager.instance.heroes.elementAt( ind );
		if ( hero==null ) return null;
		if ( hero.swords!=0 && hero.fightingWithMobInd>=0 && hero.fightingWithMobInd<Com.EnsMap.Enemys.length )
		{
			Enemy enemy = Com.EnsMap.Enemys[hero.fightingWithMobInd];
			int time = (int)((Mystery.currentTimeMillis-hero.visibleSinceTime)%(4*Battle.c_all_apply_atacks_time));
			if ( enemy.Enable )
			{
				return DrawOrderElementHitBullt.getInstance( rx, ry, (short)Short.MAX_VALUE, ind, hero.fightingWithMobInd, time );
			}
		}		
		return null;
	}
	
	public DrawOrderElement newInstance() 
	{ return new DrawOrderElementOtherStrateg( (short)-1,(short)-1, (short)-1, -1); }
	public void returnInstance() 
	{ factory.returnInstance( this ); }
	
	/**
	 * Takes an element from the pool and sets every field, as the pooled object may hold an
	 * earlier hero's values.
	 */
	public static DrawOrderElementOtherStrateg getInstance( short rx, short ry, short sortInd, int ind )
	{
		DrawOrderElementOtherStrateg res = (DrawOrderElementOtherStrateg)factory.getInstance();
		res.rx=rx; res.ry=ry; res.sortInd=sortInd; res.ind=ind;
		return res;
	}
}
