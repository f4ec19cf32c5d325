package Moduls.otherheroes;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * The other players' heroes on the current map. loadHeroes reads a list on the GlobalMapTh thread;
 * applyHeroes takes it over on the main thread, keeping the HeroOnMap object of a hero already shown.
 *
 * Stream layout (reply 1400001, after the indirect events block and before flag1):
 * short mapServerIndex (the map the list belongs to), short n, then n heroes, each:
 * int id, UTF name, UTF clan ("" none), int level, int partyId (-1 none), boolean availAtack,
 * StrategGraphic (byte auraInd, 17 x short itemsSprites), int petBody, int petHead (-1 no pet),
 * byte swords (0 none, 1 fighting a mob and joinable, 2 fighting), int fightingWithMobInd (-1 none),
 * int atackSprite, int atackBaseX, int atackBaseY, int atackLatency (the hero's attack, as Strategist),
 * short x, short y, byte watchDirection (the position before the samples),
 * short m, m x (short x, short y, byte watchDirection) (the 50 ms samples since the last reply, oldest first).
 */
public class HeroesOnMapManager
{
	public static final HeroesOnMapManager instance = new HeroesOnMapManager();

	public short forMapInd = -1;
	public Vector heroes = new Vector();

	private Vector loadedHeroes;
	private short loadedForMapInd;
	private boolean oldHeroesTilNextLoad;

	public synchronized boolean isFreeForLoad()
	{
		return loadedHeroes == null;
	}

	public void loadHeroes(DataInputStream dis) throws Exception
	{
		short mapInd = dis.readShort();
		Vector res = new Vector();
		int n = dis.readShort();
		for (int i = 0; i < n; i++)
			res.addElement(new HeroOnMap(dis));
		synchronized (this)
		{
			loadedForMapInd = mapInd;
			loadedHeroes = res;
		}
	}

	public void applyHeroes()
	{
		Vector loaded;
		short mapInd;
		synchronized (this)
		{
			loaded = loadedHeroes;
			if (loaded == null)
				return;
			mapInd = loadedForMapInd;
			loadedHeroes = null;
			oldHeroesTilNextLoad = false;
		}
		Vector res = new Vector();
		for (int i = 0; i < loaded.size(); i++)
		{
			HeroOnMap hero = (HeroOnMap) loaded.elementAt(i);
			if (mapInd == forMapInd)
			{
				for (int j = 0; j < heroes.size(); j++)
				{
					HeroOnMap old = (HeroOnMap) heroes.elementAt(j);
					if (old.id == hero.id)
					{
						old.update(hero);
						hero = old;
						break;
					}
				}
			}
			res.addElement(hero);
		}
		heroes = res;
		forMapInd = mapInd;
	}

	public synchronized void markHeroesAsOldTilNextLoad()
	{
		oldHeroesTilNextLoad = true;
	}

	public synchronized boolean isOldHeroesTilNextLoad()
	{
		return oldHeroesTilNextLoad;
	}
}
