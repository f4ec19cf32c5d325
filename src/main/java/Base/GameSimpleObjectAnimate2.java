/*
 * Plays a level-area image sequence once, centred on its position, working out each frame from the
 * descriptor's frame count and frame time.
 */
package Base;

import Engine.AnimSprite;

import Moduls.DrawOrderElement;
import Moduls.ImageLevelAreaDesc;

import javax.microedition.lcdui.Graphics;

public class GameSimpleObjectAnimate2 extends GameSimpleObject
{
	private ImageLevelAreaDesc sprite;
	private int accTime = 0;		
	
	public GameSimpleObjectAnimate2(short rx, short ry, short sortInd, ImageLevelAreaDesc sprite)
	{
		super(rx, ry, sortInd);
		
		this.sprite = sprite;
	}
	public boolean update(int deltaTime)
	{		
		// The check runs before deltaTime is added, so the call that moves the counter into the
		// final frame still returns false and the next call returns true.
		if (AnimSprite.isLastFrame(accTime, sprite.numFrames, sprite.frameTime))
			return true;
			
		accTime += deltaTime;	
		
		return false;
	}
	public void draw(Graphics g)
	{		
		short frameNum = AnimSprite.getFrameNum(accTime, false, sprite.numFrames, sprite.frameTime);
		
		sprite.drawCenter(g, rx, ry, frameNum, 0);		
	}
	public DrawOrderElement newInstance() { return new GameSimpleObjectAnimate2((short) -1, (short) -1, (short) -1, null); }
	public void returnInstance() {  }
}
