package Moduls.quests;

import Moduls.StrategGraphic;

import java.io.DataInputStream;

/**
 * The player whom a kill-player quest targets.
 * Stream layout: int needToKillPlayerId (-1 = no target yet); only when it is >= 0 there follow
 * UTF needToKillPlayerName, int needToKillPlayerLevel, boolean needToKillPlayerOnline, boolean hasGraphics,
 * [hasGraphics: StrategGraphic = byte auraInd, 17 x short itemsSprites].
 */
public class QuestInPlayerKillPlayerDesc {

	public int needToKillPlayerId = -1;
	public String needToKillPlayerName;
	public int needToKillPlayerLevel;
	public boolean needToKillPlayerOnline;
	public StrategGraphic needToKillPlayerGraphics;

	public void loadFromStream(DataInputStream dis) throws Exception {
		needToKillPlayerId = dis.readInt();
		if (needToKillPlayerId >= 0) {
			needToKillPlayerName = dis.readUTF();
			needToKillPlayerLevel = dis.readInt();
			needToKillPlayerOnline = dis.readBoolean();
			if (dis.readBoolean())
				needToKillPlayerGraphics = new StrategGraphic(dis);
		}
	}
}
