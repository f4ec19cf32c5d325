/*
 * A monster kill target: name, visible name, required count and two int indices, then a maps array
 * with a world-coordinate array running in step with it. A false flag leaves a null coordinate,
 * and calculateWays skips those nulls.
 */
package Moduls.quests;

import java.io.DataInputStream;

public class QuestSupMonsterTarget {
	public String monsterName;
	public String monsterVis;
	public short count;
	public int headInd;
	public int bodyInd;
	
	public String[] maps = new String[0];
	public short[][] mapsWorldCoords = new short[0][];
	
	public QuestSupMonsterTarget(DataInputStream dis) throws Exception{
		loadFromStream(dis);
	}
	
	public void loadFromStream(DataInputStream dis) throws Exception{
		monsterName = dis.readUTF();
		monsterVis = dis.readUTF();
		count = dis.readShort();
		headInd = dis.readInt();
		bodyInd = dis.readInt();
		// add map to kill it
		maps = new String[dis.readShort()];
		mapsWorldCoords = new short[maps.length][];
		for (short i2 = 0; i2 < maps.length; i2++) {
			maps[i2] = dis.readUTF();
			if (dis.readBoolean()) {
				mapsWorldCoords[i2] = new short[] { dis.readShort(),
						dis.readShort() };
			} else {
				mapsWorldCoords[i2] = null;
			}
		}
	}
}
