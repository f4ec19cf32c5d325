package ralroto.client;

import Base.GameSimpleObjectHighlight;

import Moduls.DrawOrderElement;

import com.welvoto.framework.extend.GraphicsEx;

import javax.microedition.lcdui.Graphics;

/**
 * Range circle of a skill around (cx, cy) in world pixels, made anew every frame. Units of the
 * marked kinds inside it get the highlight of its type: 0 red (attack, rage and bottles against
 * enemies), 1 green (bottles for own units), 2 yellow (the avatar's reach, which marks nothing).
 * The lowest sort key keeps it under units and decor.
 */
public class BattleSkillCircle extends DrawOrderElement {

	private int type;
	public short cx;
	public short cy;
	public short radius;
	public int ovenrUnit;
	public int ovnerSide;
	public boolean markEnemys;
	public boolean markFriends;
	public boolean markSelf;

	public BattleSkillCircle(int type, short cx, short cy, short radius, int ovenrUnit, int ovnerSide,
			boolean markEnemys, boolean markFriends, boolean markSelf) {
		super(cx, cy, Short.MIN_VALUE);
		this.type = type;
		this.cx = cx;
		this.cy = cy;
		this.radius = radius;
		this.ovenrUnit = ovenrUnit;
		this.ovnerSide = ovnerSide;
		this.markEnemys = markEnemys;
		this.markFriends = markFriends;
		this.markSelf = markSelf;
	}

	public int getGameSimpleObjectHighlightType() {
		switch (type) {
		case 0:
			return GameSimpleObjectHighlight.TYPE_RED;
		case 1:
			return GameSimpleObjectHighlight.TYPE_GREEN;
		default:
			return GameSimpleObjectHighlight.TYPE_YELLOW;
		}
	}

	/**
	 * Types 0 and 1 get a translucent fill under the ring; type 2 is the ring alone.
	 */
	public void draw(Graphics g) {
		if (type != 2) {
			new GraphicsEx(g).fillCircleTransparent(cx - radius, cy - radius, radius * 2, radius * 2,
					type == 0 ? 0x40FF0000 : 0x4000FF00);
		}
		g.setColor(type == 0 ? 0xFF0000 : type == 1 ? 0x00FF00 : 0xFFFF00);
		g.drawArc(cx - radius, cy - radius, radius * 2, radius * 2, 0, 360);
	}

	public DrawOrderElement newInstance() {
		return null;
	}

	/**
	 * Circles are not pooled.
	 */
	public void returnInstance() {
	}
}
