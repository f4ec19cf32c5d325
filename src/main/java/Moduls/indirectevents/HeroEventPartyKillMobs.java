/*
 * Reads matching lists of map names and enemy indexes. On apply, each entry for the current map
 * disables that enemy and starts a death effect at its position.
 */
package Moduls.indirectevents;

import Base.Com;
import Base.GameEffects;

import java.io.DataInputStream;

public class HeroEventPartyKillMobs extends HeroEvent {

	private String[] maps;

	private int[] inds;

	@Override
	public void loadFromStream(DataInputStream dis) throws Exception {
		// maps and inds share the count c, so index i pairs a map name with an enemy slot.
		int c = dis.readInt();
		maps = new String[c];
		inds = new int[c];

		for (int i = 0; i < c; i++) {
			maps[i] = dis.readUTF();
			inds[i] = dis.readInt();
		}
	}

	@Override
	public void apply() throws Exception {
		for (int i = 0; i < maps.length; i++) {
			int mob_id = inds[i];
			if (Com.currentGameMap.nameId.equals(maps[i])) {
				Com.EnsMap.Enemys[mob_id].Enable = false;
				GameEffects.instance.startDeadMob(Com.EnsMap.Enemys[mob_id].cx, Com.EnsMap.Enemys[mob_id].cy);
			}
		}
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	}

}
