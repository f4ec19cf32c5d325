package Moduls.quests;

import Moduls.ItemSimple;

import java.io.DataInputStream;

/**
 * An item a quest needs.
 * Stream layout: ItemSimple (long typeId, int count, UTF nameVis), boolean availableInMarket, short n,
 * n x QuestSupMapWithCoords (UTF map, boolean hasWorldCoord, [short x, short y], short m, m x (short cx, short cy)).
 */
public class QuestSupItemNeed extends ItemSimple {

	public boolean availableInMarket;
	public QuestSupMapWithCoords[] onMaps;

	public QuestSupItemNeed(DataInputStream dis) throws Exception {
		read(dis);
		availableInMarket = dis.readBoolean();
		onMaps = new QuestSupMapWithCoords[dis.readShort()];
		for (int i = 0; i < onMaps.length; i++) {
			onMaps[i] = new QuestSupMapWithCoords(dis);
		}
	}
}
