/*
 * Tracks one player's progress on one quest and turns it into map markers. loadFromStream reads,
 * in a fixed order, the quest, timers, kill-target data, per-name counters and way lists.
 * addKilledMonster and the tryAdd*Use methods then raise those counters during play. calculateWays
 * reads the counters, the player's item totals from Strategist and the way lists, and rebuilds
 * calcWaysTowns, calcWaysEnemys, calcWaysDirects and calcWaysToMaps. The way lists must be loaded
 * before calculateWays runs, and each ways* row lines up with the quest need at the same index.
 */
package Moduls.quests;

import Engine.Mystery;

import Moduls.EnemysMap;
import Moduls.Strategist;
import Moduls.TileMap;
import Moduls.Town;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class QuestInPlayer {

	public QuestSingle questSingle;
	/**
	 * timeLeft comes from the stream, and timeOnLoad stores Mystery.currentTimeMillis at that
	 * moment, so elapsed time can be taken from the load point.
	 */
	public long timeLeft = 0;
	public long timeOnLoad = 0;
	public QuestInPlayerKillPlayerDesc needToKillPlayer = null;
	/**
	 * Created once and reused: loadFromStream overwrites it only when the target id is
	 * non-negative and the target is not killed, so otherwise it keeps its earlier contents.
	 */
	public QuestInPlayerKillPlayerPosition needToKillPlayerPos = new QuestInPlayerKillPlayerPosition();
	public boolean isTargetPlayerKilled = false;
	/**
	 * Maps a monster name to an Integer kill count; the three used* tables below map a name to an
	 * Integer use count in the same way.
	 */
	public Hashtable killedMonsters = new Hashtable();
	public Hashtable usedDecorators = new Hashtable();
	public Hashtable usedChests = new Hashtable();
	public Hashtable usedQuesters = new Hashtable();
	/**
	 * Maps a map name to a Vector of Short town indices already counted, so the same quester town
	 * is counted once per map.
	 */
	public Hashtable visitedQuesters = new Hashtable();
	// пути для подсчетов
	public int waysItemsDrop[][] = new int[0][];
	/**
	 * Row i of each list belongs to need i of the same kind, for example waysNeedMonsters[i] to
	 * questSingle.needMonsters[i], and holds codes built by readWaysToMap.
	 */
	public int waysNeedMonsters[][] = new int[0][];
	public int waysNeedDecors[][] = new int[0][];
	public int waysNeedChests[][] = new int[0][];
	public int waysNeedQuesters[][] = new int[0][];
	// Итемы покупка
	public int waysNeedItems[][] = new int[0][];
	/**
	 * A single way list with no per-need rows, used only once the quest is done, to point back to
	 * the quester.
	 */
	public int waysQuester[] = new int[0];
	// пути для отрисовки
	public int calcWaysTowns[] = new int[0];
	public int calcWaysEnemys[] = new int[0];
	public int calcWaysDirects[] = new int[0];
	public short[][] calcWaysToMaps = new short[0][];
	/**
	 * -1 means no player marker; it is set together with the server position only when a kill way
	 * has code 6.
	 */
	public int calcWaysPlayerId = -1;
	public int calcWaysPlayerPosXServer = -1;
	public int calcWaysPlayerPosYServer = -1;
	public int calcWaysPlayerPosXClient = -1;
	public int calcWaysPlayerPosYClient = -1;
	public boolean calcWaysPlayerVisibleClient = false;

	public long lastTimeTryToFinishWithError = -1;

	public boolean isDoneCach = false; // кэшированая готовность квеста

	/*
	 * только проверяем, что данного игрока надо убивать
	 */
	public boolean isNeedToKillPlayer() {
		// Needs needToKillPlayer to be set; loadFromStream always creates it, so any constructed
		// instance has it. True only for a kill quest whose live target has an id of 0 or more and
		// is online.
		return questSingle.isNeedToKillPlayer && isTargetPlayerKilled == false
				&& needToKillPlayer.needToKillPlayerId >= 0
				&& needToKillPlayer.needToKillPlayerOnline;
	}

	/**
	 * Returns the count after this kill: the first kill of a name stores 1, and a third kill of
	 * the same name returns 3.
	 */
	public int addKilledMonster(String monsterName) {
		Object monsterTarget = killedMonsters.get(monsterName);
		if (monsterTarget != null) {
			int count = ((Integer) monsterTarget).intValue() + 1;
			killedMonsters.put(monsterName, new Integer(count));
			return count;
		} else {
			killedMonsters.put(monsterName, new Integer(1));
		}
		return 1;
	}

	/**
	 * @return использовали или нет
	 */
	public boolean tryAddChestUse(String mapName, short townInd, String chestName) {
		// No visited table is passed, so every matching chest use counts again.
		return tryAddTypeUse(mapName, townInd, chestName, null, usedChests,
				questSingle.needChests);
	}

	public boolean tryAddDecoratorUse(String mapName, short townInd,
			String decoratorName) {
		return tryAddTypeUse(mapName, townInd, decoratorName, null, usedDecorators,
				questSingle.needDecorators);
	}

	public boolean tryAddQuesterUse(String mapName, short townInd, String questerName) {
		// Passing visitedQuesters makes a quester town count once per map; a second call from the
		// same town and map returns false.
		return tryAddTypeUse(mapName, townInd, questerName,
				visitedQuesters, usedQuesters,
				questSingle.needQuesters);
	}

	/**
	 * @return использовали или нет
	 */
	private boolean tryAddTypeUse(String mapName, short townInd, String nameId,
			Hashtable visitedMap, Hashtable usedMap,
			QuestSupTextIdsNeed[] questNeeds) {
		// A null or empty name never counts.
		if (nameId == null || nameId.length() == 0) {
			return false;
		}
		Vector list = visitedMap == null ? null : (Vector) visitedMap
				.get(mapName);
		// When a visited table is given and this town is already listed for the map, nothing is
		// counted and the method returns false.
		if (list == null || list.contains(new Short(townInd)) == false) {
			boolean need = false;
			// need becomes true only when some need entry has this exact name and also lists
			// mapName in its maps.
			for (int i = 0; i < questNeeds.length; i++) {
				QuestSupTextIdsNeed el = questNeeds[i];
				if (el.name.equals(nameId)) {
					if (Mystery.isContainsStringInArray(el.maps, mapName)) {
						need = true;
						break;
					}
				}
			}
			if (need == true) {
				// Raises an existing count by one, from 2 to 3 for example, or stores 1 for a name
				// not seen before.
				before: {
					if (usedMap.containsKey(nameId)) {
						int count = ((Integer) usedMap.get(nameId)).intValue() + 1;
						usedMap.put(nameId, new Integer(count));
						break before;
					}
					usedMap.put(nameId, new Integer(1));
				}
				// The town is recorded only after counting, so the next call from the same town on
				// the same map stops at the visited check.
				if (visitedMap != null) {
					if (list == null) {
						list = new Vector();
						visitedMap.put(mapName, list);
					}
					list.addElement(new Short(townInd));
				}
				return true;
			}
		}
		return false;
	}

	public QuestInPlayer(DataInputStream dis) throws Exception {
		loadFromStream(dis);
	}

	public void loadFromStream(DataInputStream dis) throws Exception {
		// The read order must match the writer: quest, timeLeft, killed flag, kill description, an
		// optional position, five name tables, then the way lists.
		questSingle = new QuestSingle(dis);
		timeLeft = dis.readLong();
		timeOnLoad = Mystery.currentTimeMillis;
		isTargetPlayerKilled = dis.readBoolean();
		needToKillPlayer = new QuestInPlayerKillPlayerDesc();
		needToKillPlayer.loadFromStream(dis);
		// The position block is present in the stream only for a live target with an id of 0 or
		// more.
		if (needToKillPlayer.needToKillPlayerId >= 0 && !isTargetPlayerKilled) {
			needToKillPlayerPos.loadFromStream(dis);
		}

		// Clearing first makes a reload replace the counters instead of adding to them.
		killedMonsters.clear();
		usedChests.clear();
		usedDecorators.clear();
		usedQuesters.clear();
		visitedQuesters.clear();
		// Each name table starts with a short entry count, followed by that many pairs of a UTF
		// name and a short value.
		int size = dis.readShort();
		for (int i = 0; i < size; i++) {
			killedMonsters.put(dis.readUTF(), new Integer(dis.readShort()));
		}
		size = dis.readShort();
		for (int i = 0; i < size; i++) {
			usedDecorators.put(dis.readUTF(), new Integer(dis.readShort()));
		}
		size = dis.readShort();
		for (int i = 0; i < size; i++) {
			usedQuesters.put(dis.readUTF(), new Integer(dis.readShort()));
		}
		// The visited table holds, for each map name, a short count followed by that many short
		// town indices.
		size = dis.readShort();
		for (int i = 0; i < size; i++) {
			Vector items = new Vector();
			visitedQuesters.put(dis.readUTF(), items);
			int itemsSize = dis.readShort();
			for (int j = 0; j < itemsSize; j++) {
				items.addElement(new Short(dis.readShort()));
			}
		}
		size = dis.readShort();
		for (int i = 0; i < size; i++) {
			usedChests.put(dis.readUTF(), new Integer(dis.readShort()));
		}

		loadWays(dis);
	}

	/**
	 * The six per-need tables come first in this order; the quester list that follows is a single
	 * list with no outer count.
	 */
	public void loadWays(DataInputStream dis) throws IOException {
		waysItemsDrop = readWays(dis);
		waysNeedMonsters = readWays(dis);
		waysNeedDecors = readWays(dis);
		waysNeedChests = readWays(dis);
		waysNeedQuesters = readWays(dis);
		waysNeedItems = readWays(dis);
		waysQuester = readWaysToMap(dis);
	}

	/**
	 * The outer count is one signed byte, and each entry is a full readWaysToMap list.
	 */
	private int[][] readWays(DataInputStream dis) throws IOException {
		byte size = dis.readByte();
		int[][] res = new int[size][];
		for (int i = 0; i < size; i++) {
			res[i] = readWaysToMap(dis);
		}
		return res;
	}

	/**
	 * Reads a one-byte count of codes. Code 0 becomes a town index times ten, so index 0 gives 0
	 * and higher indices give 10 or more, which keeps them clear of codes 1 to 4 and 6. Bytes 2,
	 * 0, short 7, 3 give {70, 3}; calculateWays then sends 3 to the directions and 70 to town
	 * 70/10 = 7.
	 */
	public static int[] readWaysToMap(DataInputStream dis) throws IOException {
		byte size = dis.readByte();
		int[] res = new int[size];
		for (int i = 0; i < size; i++) {
			byte directCode = dis.readByte();
			// code 0 is followed by a town index, stored multiplied by 10
			if (directCode == 0) {
				res[i] = dis.readShort() * 10;
			} else {
				res[i] = directCode;
			}
		}
		return res;
	}

	/**
	 * Returns the stored count for the name, or 0 when the name is absent.
	 */
	public static int getFullCountForNameMapCountMap(String name,
			Hashtable inMap) {
		int count = 0;
		Integer c = ((Integer) inMap.get(name));
		if (c != null) {
			count += c.intValue();
		}
		return count;
	}

	// quests markers
	public void calculateWays(TileMap map, EnemysMap enemysMap, Strategist strateg) {
		// All four results are rebuilt from empty on every call, and the vectors drop duplicates
		// as they fill.
		Vector calcWaysTownsV = new Vector();
		Vector calcWaysEnemysV = new Vector();
		Vector calcWaysDirectsV = new Vector();
		Vector calcWaysToMapsV = new Vector();
		// Reset here so a player marker exists only when this call meets a kill way with code 6.
		calcWaysPlayerId = -1;

		// The cached done flag is refreshed on each call; a done quest shows only the way back to
		// the quester and skips every need.
		isDoneCach = questSingle.isDone(strateg, this);
		if (isDoneCach)
		{
			int len = waysQuester.length;
			for (int i = 0; i < len; i++) {
				int ind = waysQuester[i];
				// Codes 1 to 4 are directions, code 6 is resolved against the current map, and any
				// other value is a town index times ten.
				switch (ind) {
				case 1:
				case 2:
				case 3:
				case 4: {
					tryAddWay(calcWaysDirectsV, ind);
					break;
				}
				case 6: {
					for (int ti = 0; ti < map.towns.length; ti++) {
						Town t = map.towns[ti];
						// Matches towns of type 409 by backToOtherQuester name when that name is
						// set, otherwise by typeInd equal to inMapQuesterInd.
						if (t.type == 409) {
							if (questSingle.backToOtherQuester.length() > 0) {
								if (t.typeIdName
										.equals(questSingle.backToOtherQuester)) {
									tryAddWay(calcWaysTownsV, ti);
								}
							} else if (t.typeInd == questSingle.inMapQuesterInd) {
								tryAddWay(calcWaysTownsV, ti);
							}
						}
					}
					break;
				}
				default: {
					tryAddWay(calcWaysTownsV, ind / 10);
					break;
				}
				}
			}

			if (questSingle.questerMapWorldCoord != null) {
				tryAddToVector(calcWaysToMapsV, questSingle.questerMapWorldCoord);
			}

			{
				// The early return keeps the kill and need ways out of the result for a done
				// quest.
				calcWaysTowns = vectorToIntArray(calcWaysTownsV);
				calcWaysEnemys = vectorToIntArray(calcWaysEnemysV);
				calcWaysDirects = vectorToIntArray(calcWaysDirectsV);
				calcWaysToMaps = vectorToShortShortArray(calcWaysToMapsV);
				return;
			}
		}

		// kill players
		if (needToKillPlayerPos != null && !isTargetPlayerKilled
				&& needToKillPlayer.needToKillPlayerId >= 0) {
			int len = needToKillPlayerPos.ways.length;
			for (int i = 0; i < len; i++) {
				int ind = needToKillPlayerPos.ways[i];
				switch (ind) {
				case 1:
				case 2:
				case 3:
				case 4: {
					tryAddWay(calcWaysDirectsV, ind);
					break;
				}
				case 6: {
					// Only the server position is stored; the client coordinates stay at -1 here.
					calcWaysPlayerId = needToKillPlayer.needToKillPlayerId;
					calcWaysPlayerPosXServer = needToKillPlayerPos.posX;
					calcWaysPlayerPosYServer = needToKillPlayerPos.posY;
					// conv on client
					calcWaysPlayerPosXClient = -1;
					calcWaysPlayerPosYClient = -1;
					break;
				}
				default: {
					tryAddWay(calcWaysTownsV, ind / 10);
					break;
				}
				}
			}
			if (needToKillPlayerPos.mapWorldCoord != null) {
				tryAddToVector(calcWaysToMapsV, needToKillPlayerPos.mapWorldCoord);
			}
		}

		// startDropItems[i] pairs with waysItemsDrop[i].
		int len = questSingle.startDropItems.length;
		for (int i = 0; i < len; i++) {
			QuestSupStartDropItem el = questSingle.startDropItems[i];

			// The target amount is the drop's own count when positive, otherwise the largest count
			// among needItems with the same typeId. With counts 3 and 5 it is 5, so a player
			// holding 4 still sees the ways; if no such need exists it stays -1 and the ways are
			// always shown.
			int countQnt = -1;
			if (el.count > 0) {
				countQnt = Math.max(countQnt, el.count);
			} else {
				for (int ni = 0; ni < questSingle.needItems.length; ni++) {
					QuestSupItemNeed needIt = questSingle.needItems[ni];
					if (needIt.typeId == el.typeId) {
						countQnt = Math.max(countQnt, needIt.count);
					}
				}
			}

			if (countQnt < 0 || strateg.getItemsTotalCount(el.typeId) < countQnt) {
				int lenW = waysItemsDrop[i].length;
				for (int j = 0; j < lenW; j++) {
					int ind = waysItemsDrop[i][j];
					tryAddServerWayForMonstersKill(enemysMap, ind, el.monsterName, calcWaysDirectsV,
							calcWaysTownsV, calcWaysEnemysV);
				}
				int lenC = el.mapsWorldCoords.length;
				for (int i2 = 0; i2 < lenC; i2++) {
					short[] el2 = el.mapsWorldCoords[i2];
					if (el2 != null) {
						tryAddToVector(calcWaysToMapsV, el2);
					}
				}
			}
		}
		len = questSingle.needItems.length;
		for (int i = 0; i < len; i++) {
			QuestSupItemNeed el = questSingle.needItems[i];
			// Ways for a needed item appear only while the player's total is below the required
			// count.
			if (strateg.getItemsTotalCount(el.typeId) < el.count) {
				int lenW = waysNeedItems[i].length;
				for (int j = 0; j < lenW; j++) {
					int ind = waysNeedItems[i][j];
					switch (ind) {
					case 1:
					case 2:
					case 3:
					case 4: {
						tryAddWay(calcWaysDirectsV, ind);
						break;
					}
					case 6: {
						// Code 6 looks only at onMaps entries for the current map, and takes each
						// coordinate pair as a cell index [x][y].
						for (int j2 = 0; j2 < el.onMaps.length; j2++) {
							QuestSupMapWithCoords it = el.onMaps[j2];
							if (it.map.equals(map.nameId)) {
								for (int j3 = 0; j3 < it.coords.length; j3++) {
									// A bad coordinate or town index is printed and skipped, so
									// one broken entry does not stop the remaining ones.
									try {
										int ti = map.cells[it.coords[j3][0]][it.coords[j3][1]].townInd;
										// Only towns with state 0 are marked.
										if (ti >= 0 && map.towns[ti].state == 0) {
											tryAddWay(calcWaysTownsV, ti);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						break;
					}
					default: {
						tryAddWay(calcWaysTownsV, ind / 10);
						break;
					}
					}
				}
				// World coordinates are added for every map in onMaps, not only the current one.
				int lenC = el.onMaps.length;
				for (int i2 = 0; i2 < lenC; i2++) {
					QuestSupMapWithCoords el2 = el.onMaps[i2];
					if (el2.mapWorldCoord != null) {
						tryAddToVector(calcWaysToMapsV, el2.mapWorldCoord);
					}
				}
			}
		}
		len = questSingle.needMonsters.length;
		for (int i = 0; i < len; i++) {
			QuestSupMonsterTarget el = questSingle.needMonsters[i];
			// Monster ways remain until the kill count for the name reaches the required count.
			if (getFullCountForNameMapCountMap(el.monsterName, killedMonsters) < el.count) {
				int lenW = waysNeedMonsters[i].length;
				for (int j = 0; j < lenW; j++) {
					int ind = waysNeedMonsters[i][j];
					tryAddServerWayForMonstersKill(enemysMap, ind, el.monsterName, calcWaysDirectsV,
							calcWaysTownsV, calcWaysEnemysV);
				}
				int lenC = el.mapsWorldCoords.length;
				for (int i2 = 0; i2 < lenC; i2++) {
					short[] el2 = el.mapsWorldCoords[i2];
					if (el2 != null) {
						tryAddToVector(calcWaysToMapsV, el2);
					}
				}
			}
		}

		// The three calls differ only in their tables and town type codes (406, 401, 409); only
		// the quester call passes a visited table.
		tryAddWaysToNeedIdsList(map, questSingle.needDecorators, usedDecorators, null,
				waysNeedDecors, 406, calcWaysDirectsV,
				calcWaysTownsV, calcWaysToMapsV);

		tryAddWaysToNeedIdsList(map, questSingle.needChests, usedChests, null, waysNeedChests,
				401, calcWaysDirectsV, calcWaysTownsV, calcWaysToMapsV);

		tryAddWaysToNeedIdsList(map, questSingle.needQuesters, usedQuesters, visitedQuesters,
				waysNeedQuesters, 409, calcWaysDirectsV,
				calcWaysTownsV, calcWaysToMapsV);

		calcWaysTowns = vectorToIntArray(calcWaysTownsV);
		calcWaysEnemys = vectorToIntArray(calcWaysEnemysV);
		calcWaysDirects = vectorToIntArray(calcWaysDirectsV);
		calcWaysToMaps = vectorToShortShortArray(calcWaysToMapsV);
	}

	/**
	 * Expects every element to be an Integer.
	 */
	private int[] vectorToIntArray(Vector vector) {
		int[] res = new int[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			res[i] = ((Integer) vector.elementAt(i)).intValue();
		}
		return res;
	}

	private short[][] vectorToShortShortArray(Vector vector) {
		short[][] res = new short[vector.size()][];
		for (int i = 0; i < vector.size(); i++) {
			res[i] = (short[]) vector.elementAt(i);
		}
		return res;
	}

	// handle used decorators, chest, quester
	private void tryAddWaysToNeedIdsList(TileMap map, QuestSupTextIdsNeed[] idsNeeds,
			Hashtable usedMap, Hashtable visitedMap, int[][] waysNeed, int townTypeReq,
			Vector calcDirectsWays, Vector calcTownsWays, Vector calcWaysToMapsV) {
		int len;
		len = idsNeeds.length;
		for (int i = 0; i < len; i++) {
			QuestSupTextIdsNeed el = idsNeeds[i];
			// A count of -1 is never satisfied, so those ways always show.
			if (getFullCountForNameMapCountMap(el.name, usedMap) < el.count || el.count == -1) {
				int lenW = waysNeed[i].length;
				for (int j = 0; j < lenW; j++) {
					int ind = waysNeed[i][j];
					tryAddServerWayForTownsUse(map, ind, townTypeReq, el.name, visitedMap,
							calcDirectsWays, calcTownsWays);
				}
				int lenC = el.mapsWorldCoords.length;
				for (int i2 = 0; i2 < lenC; i2++) {
					short[] el2 = el.mapsWorldCoords[i2];
					if (el2 != null) {
						tryAddToVector(calcWaysToMapsV, el2);
					}
				}
			}
		}
	}

	/**
	 * Uses the same code rules as calculateWays, except that code 6 resolves to towns of the
	 * required type and name.
	 */
	private void tryAddServerWayForTownsUse(TileMap map, int ind, int townTypeReq, String townIdName,
			Hashtable visitedMap, Vector calcDirectsWays, Vector calcTownsWays) {
		switch (ind) {
		case 1:
		case 2:
		case 3:
		case 4: {
			tryAddWay(calcDirectsWays, ind);
			break;
		}
		case 6: {
			addWaysToTownsByType(map, townTypeReq, townIdName, visitedMap, calcTownsWays);
			break;
		}
		default: {
			tryAddWay(calcTownsWays, ind / 10);
			break;
		}
		}
	}

	private void tryAddServerWayForMonstersKill(EnemysMap enemysMap, int ind, String monsterName,
			Vector calcDirectsWays, Vector calcTownsWays, Vector calcEnemysWays) {
		switch (ind) {
		case 1:
		case 2:
		case 3:
		case 4: {
			tryAddWay(calcDirectsWays, ind);
			break;
		}
		case 6: {
			addWaysToEnemyByName(enemysMap, monsterName, calcEnemysWays);
			break;
		}
		default: {
			tryAddWay(calcTownsWays, ind / 10);
			break;
		}
		}
	}

	private void addWaysToTownsByType(TileMap map, int townTypeReq, String townIdName,
			Hashtable visitedMap, Vector calcTownsWays) {
		for (int ti2 = 0; ti2 < map.towns.length; ti2++) {
			// A town must match both type and name; the visited list is looked up under the
			// current map's name, and towns already listed there are left out.
			if (map.towns[ti2].type == townTypeReq && map.towns[ti2].typeIdName.equals(townIdName)) {
				Vector list = visitedMap == null ? null : (Vector) visitedMap.get(map.nameId);
				if (list == null || list.contains(new Short((short) ti2)) == false) {
					tryAddWay(calcTownsWays, ti2);
				}
			}
		}
	}

	private void addWaysToEnemyByName(EnemysMap enemysMap, String monsterName,
			Vector calcEnemysWays) {
		// Adds every enemy on the map whose nameId matches, not just the first one.
		for (int ei2 = 0; ei2 < enemysMap.Enemys.length; ei2++) {
			if (enemysMap.Enemys[ei2].nameId.equals(monsterName)) {
				tryAddWay(calcEnemysWays, ei2);
			}
		}
	}

	// add way helper
	private void tryAddWay(Vector v, int way) {
		// Integer equality is by value, so a repeated index is dropped and first-insertion order
		// is kept.
		Integer i = new Integer(way);
		if (v.contains(i)) {
			return;
		}
		v.addElement(i);
	}

	private void tryAddToVector(Vector v, short[] val) {
		int len = v.size();
		for (int i = 0; i < len; i++) {
			short[] el = (short[]) v.elementAt(i);
			// Pairs match on their first two values; a null val never matches and is always
			// appended, but the callers here pass only non-null values.
			if ((el != null || val != null) && el != null && val != null && el[0] == val[0]
					&& el[1] == val[1]) {
				return;
			}
		}
		v.addElement(val);
	}
}
