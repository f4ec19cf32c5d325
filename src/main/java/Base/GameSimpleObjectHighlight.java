/*
 * Draws four corner pieces around a point in one of three colours, pushing them outward by
 * separate left, right, top and bottom paddings; update always returns false.
 */
package Base;

import Moduls.DrawOrderElement;
import Moduls.ImageLevelAreaDesc;

import javax.microedition.lcdui.Graphics;

public class GameSimpleObjectHighlight extends GameSimpleObject {

	public static final int TYPE_YELLOW = 2;
	public static final int TYPE_GREEN = 3;
	public static final int TYPE_RED = 4;

	private int type = TYPE_YELLOW;

	private int paddingLeft = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;
	private int paddingTop = 0;

	public GameSimpleObjectHighlight(short rx, short ry, short sortInd, int paddingLeft, int paddingRight,
			int paddingBottom, int paddingTop, int type) {
		super(rx, ry, sortInd);

		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
		this.paddingTop = paddingTop;
		this.type = type;
	}

	public boolean update(int deltaTime) {
		return false;
	}

	public void draw(Graphics g) {

		ImageLevelAreaDesc spriteT;
		ImageLevelAreaDesc spriteB;

		// Each type picks a top and a bottom corner sprite from the global table, and any unknown
		// type falls back to the yellow pair.
		switch (type) {

		case TYPE_YELLOW:

			spriteT = ImagesGlobal.addingAnimSprites[35];
			spriteB = ImagesGlobal.addingAnimSprites[38];
			break;

		case TYPE_GREEN:

			spriteT = ImagesGlobal.addingAnimSprites[34];
			spriteB = ImagesGlobal.addingAnimSprites[37];
			break;

		case TYPE_RED:

			spriteT = ImagesGlobal.addingAnimSprites[33];
			spriteB = ImagesGlobal.addingAnimSprites[36];
			break;

		default:

			spriteT = ImagesGlobal.addingAnimSprites[35];
			spriteB = ImagesGlobal.addingAnimSprites[38];
		}

		// Left corners use the last argument 0 and sit at rx minus the sprite's x adding and
		// paddingLeft; right corners use 2 and are placed from frW minus that adding, then moved
		// right by paddingRight.
		spriteT.draw(g, rx - spriteT.getAdding(0) - paddingLeft, ry - paddingTop - spriteT.getAdding(1),
				0);
		spriteT.draw(g, rx - (spriteT.frW - spriteT.getAdding(0)) + paddingRight, ry - paddingTop - spriteT.getAdding(1),
				2);

		// Bottom corners sit paddingBottom below ry and top corners paddingTop above it, each
		// moved up by the sprite's y adding.
		spriteB.draw(g, rx - spriteB.getAdding(0) - paddingLeft, ry + paddingBottom - spriteB.getAdding(1),
				0);
		spriteB.draw(g, rx - (spriteB.frW - spriteB.getAdding(0)) + paddingRight, ry + paddingBottom - spriteB.getAdding(1),
				2);
	}

	public DrawOrderElement newInstance() {
		return null;
	}

	public void returnInstance() {
	}
}
