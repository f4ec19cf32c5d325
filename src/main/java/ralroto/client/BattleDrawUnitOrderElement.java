/*
 * Pooled draw-order entry that stands for one battle unit. getInstance takes an element from the
 * shared factory and fills it with the unit, battle and the unit's paddings; draw hands painting
 * to the unit; the visual-frame getters turn the paddings into a box around rx, ry. returnInstance
 * clears the references and gives the element back to the factory.
 */
package ralroto.client;

import Moduls.DrawOrderElement;
import Moduls.DrawOrderElementFactory;

import ralroto.Battle;
import ralroto.BattleUnit;

import javax.microedition.lcdui.Graphics;

public class BattleDrawUnitOrderElement extends DrawOrderElement {

	/**
	 * The factory is built from an empty element whose unit and battle are null.
	 */
	private static final DrawOrderElementFactory factory = new DrawOrderElementFactory(
		new BattleDrawUnitOrderElement((short)-1, (short)-1, (short)-1, null, null));
	
	private BattleUnit unit;
	private int[] paddings;
	private Battle battle;

	private BattleDrawUnitOrderElement(short rx, short ry, short sortInd, BattleUnit  unit, Battle battle) {
		super(rx, ry, sortInd);
		this.unit = unit;
		this.battle = battle;
		
		this.paddings = null;
		// Paddings stay null without a unit, so the frame getters must not be called on such an
		// element.
		if(unit != null)
			this.paddings = unit.getPaddings();
	}

	public void draw(Graphics g) {
		unit.draw(g, battle.drawUnDoneAct, battle);
	}

	public boolean isHaveVisualFrame() {
		return true;
	}

	/**
	 * Paddings hold left, right, top and bottom distances from the anchor: rx 100 with paddings[0]
	 * 16 gives a left edge of 84.
	 */
	public int getVisualFrameLeft() {
		return rx - paddings[0];
	}

	public int getVisualFrameRight() {
		return rx + paddings[1];
	}

	public int getVisualFrameTop() {
		return ry - paddings[2];
	}

	public int getVisualFrameBottom() {
		return ry + paddings[3];
	}

	public DrawOrderElement newInstance() {
		return new BattleDrawUnitOrderElement(
			(short)-1, (short)-1, (short)-1, null, null);
	}

	/**
	 * References are cleared so a pooled element holds no unit or battle; the caller must not use
	 * it after this call.
	 */
	public void returnInstance() {
		this.battle = null;
		this.unit = null;
		this.paddings = null;
		factory.returnInstance(this);
	}

	/**
	 * unit must be non-null because its paddings are read here; every field is overwritten, so a
	 * reused element carries nothing over.
	 */
	public static BattleDrawUnitOrderElement getInstance(short rx, short ry, short sortInd, BattleUnit unit, Battle battle){
		BattleDrawUnitOrderElement res = (BattleDrawUnitOrderElement)factory.getInstance();
			res.rx = rx;
			res.ry = ry;
			res.sortInd = sortInd;
			res.unit = unit;
			res.paddings = unit.getPaddings();
			res.battle = battle;
		return res;
	}
}
