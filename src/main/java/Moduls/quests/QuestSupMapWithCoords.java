/*
 * A map name with an optional world coordinate pair, present when a flag is set, and a list of
 * cell coordinate pairs stored as ints; calculateWays uses the pairs as [x][y] cell indices.
 */
package Moduls.quests;

import java.io.DataInputStream;
import java.io.IOException;

public class QuestSupMapWithCoords {
	public String map;
	public short[] mapWorldCoord = null;
	public int[][] coords = new int[0][2];

	public QuestSupMapWithCoords(DataInputStream dis) throws Exception {
		loadForStream(dis);
	}

	public void loadForStream(DataInputStream dis) throws IOException {
		map = dis.readUTF();
		if (dis.readBoolean()) {
			mapWorldCoord = new short[] { dis.readShort(), dis.readShort() };
		} else {
			mapWorldCoord = null;
		}
		coords = new int[dis.readShort()][];
		for (int i2 = 0; i2 < coords.length; i2++) {
			coords[i2] = new int[] { dis.readShort(), dis.readShort() };
		}
	}
}
