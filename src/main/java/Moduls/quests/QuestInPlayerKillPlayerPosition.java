package Moduls.quests;

import java.io.DataInputStream;

/**
 * Where the server knows a kill-player target to be.
 * Stream layout: ways as QuestInPlayer.readWaysToMap (byte n, n x (byte code, [code 0: short townInd])),
 * int posX, int posY (pixels, used with way code 6), boolean hasWorldCoord, [hasWorldCoord: short x, short y].
 */
public class QuestInPlayerKillPlayerPosition {

	public int[] ways = new int[0];
	public int posX;
	public int posY;
	public short[] mapWorldCoord;

	public void loadFromStream(DataInputStream dis) throws Exception {
		ways = QuestInPlayer.readWaysToMap(dis);
		posX = dis.readInt();
		posY = dis.readInt();
		if (dis.readBoolean())
			mapWorldCoord = new short[] { dis.readShort(), dis.readShort() };
		else
			mapWorldCoord = null;
	}
}
