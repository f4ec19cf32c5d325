/*
 * Adds one free decoration at the read coordinates when the current map's server index equals the
 * event's map id; otherwise apply does nothing.
 */
package Moduls.indirectevents;

import Base.Com;

import Moduls.TileMapElement;

import java.io.DataInputStream;

public class WorldHeroEventCreateSkeletor extends HeroEvent {

	private int mapId;
	private short x;
	private short y;
	private short decorId;

	@Override
	public void loadFromStream(DataInputStream dis) throws Exception {
		// Stream order is the int map id, then short x, y and decoration id.
		mapId = dis.readInt();
		x = dis.readShort();
		y = dis.readShort();
		decorId = dis.readShort();
	}

	@Override
	public void apply() throws Exception {
		if (Com.currentGameMap.serverIndex == mapId) {
			Com.currentGameMap.addFreeDecors(new TileMapElement[] { new TileMapElement(x, y, decorId, (short) 0) });
		}
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	}

}
