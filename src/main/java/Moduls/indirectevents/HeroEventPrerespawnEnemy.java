/*
 * Resets an enemy slot on the current map to a new position and starts its respawn; events for
 * another map are ignored.
 */
package Moduls.indirectevents;

import Base.Com;

import java.io.DataInputStream;

public class HeroEventPrerespawnEnemy extends HeroEvent {

	private String mapName;
	private int enemyInd;
	private int coordX;
	private int coordY;

	@Override
	public void loadFromStream(DataInputStream dis) throws Exception {
		mapName = dis.readUTF();
		enemyInd = dis.readInt();
		coordX = dis.readInt();
		coordY = dis.readInt();
	}

	@Override
	public void apply() throws Exception {
		if (!Com.currentGameMap.nameId.equals(mapName))
			return;
		
		Com.EnsMap.Enemys[enemyInd].Enable = true;
        Com.EnsMap.Enemys[enemyInd].Atacking = false;
        // The coordinates are read as ints but narrowed to short for cx and cy, while reinitParams
        // gets the full int values.
        Com.EnsMap.Enemys[enemyInd].cx = (short)coordX;
        Com.EnsMap.Enemys[enemyInd].cy = (short)coordY;
        Com.EnsMap.Enemys[enemyInd].reinitParams(coordX, coordY);
        Com.EnsMap.Enemys[enemyInd].beginRespaun();
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	}

}
