/*
 * Plays an AnimSprite once at a fixed position: update adds each tick's time to an elapsed counter
 * until the sprite reports its last frame, then returns true, and draw renders the frame for that
 * elapsed time.
 */
package Base;

import Engine.AnimSprite;

import Moduls.DrawOrderElement;

import javax.microedition.lcdui.Graphics;

public class GameSimpleObjectAnimate extends GameSimpleObject
{
	private AnimSprite sprite;
	private int accTime = 0;
	
	public GameSimpleObjectAnimate(short rx, short ry, short sortInd, AnimSprite sprite)
	{
		super(rx, ry, sortInd);
		
		this.sprite = sprite;
	}
	public boolean update(int deltaTime)
	{
		if (sprite.isLastFrameByTime(accTime))
			return true;
			
		accTime += deltaTime;	
		
		return false;
	}
	public void draw(Graphics g)
	{		
		sprite.draw(g, accTime, false, rx, ry, false);
	}
	public DrawOrderElement newInstance() { return new GameSimpleObjectAnimate((short) -1, (short) -1, (short) -1, null); }
	public void returnInstance() {  }
}
