/*
 * Decodes a full enemy record while the stream is read. If the named map is current, apply copies
 * the record into the matching enemy slot and accepts the respawn.
 */
package Moduls.indirectevents;

import Base.Com;

import Moduls.Enemy;

import java.io.DataInputStream;

public class HeroEventRespawnEnemy extends HeroEvent {

	private String mapName;
	private int enemyInd;
	private Enemy enemy;

	@Override
	public void loadFromStream(DataInputStream dis) throws Exception {
		mapName = dis.readUTF();
		enemyInd = dis.readInt();
		
		enemy = new Enemy();
		// The record is parsed whatever the map, so the stream position moves past it.
		enemy.LoadFromStream(dis, false, false);
	}

	@Override
	public void apply() throws Exception {
		if (!Com.currentGameMap.nameId.equals(mapName))
			return;

		Enemy enemy = Com.EnsMap.Enemys[enemyInd];
		enemy.applyFrom(this.enemy);
		enemy.acceptRespaun();
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	}

}
