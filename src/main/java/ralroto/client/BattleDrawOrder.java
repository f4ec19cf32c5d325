package ralroto.client;

import Base.ImagesGlobal;

import Engine.AnimSost;
import Engine.AnimSprite;

import Moduls.DrawOrderElement;

import javax.microedition.lcdui.Graphics;

/**
 * Short marker where a unit was ordered to go (targetInd -1) or to attack (the target unit's
 * index, which the marker follows). sprite indexes ImagesGlobal.animClientSprites and plays once
 * through aSost; BattleTh drops the marker when aSost.WasLoop. It lives in BattleTh's order list
 * across frames, so it is neither pooled nor reset when a frame's draw list is cleared.
 */
public class BattleDrawOrder extends DrawOrderElement {

	public int sprite;
	public int targetInd;
	public AnimSost aSost = new AnimSost(0);

	public BattleDrawOrder(int sprite, int targetInd, int targetX, int targetY) {
		super((short) targetX, (short) targetY, (short) targetY);
		this.sprite = sprite;
		this.targetInd = targetInd;
	}

	public void set(int x, int y) {
		rx = (short) x;
		ry = (short) y;
		sortInd = (short) y;
	}

	/**
	 * The current frame is centred on (rx, ry).
	 */
	public void draw(Graphics g) {
		AnimSprite animSprite = ImagesGlobal.animClientSprites[sprite];
		animSprite.draw(g, aSost, rx - animSprite.swHalf, ry - animSprite.shHalf);
	}

	public DrawOrderElement newInstance() {
		return null;
	}

	public void returnInstance() {
	}
}
