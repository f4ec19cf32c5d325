/*
 * Holds one quest definition read from a binary stream and answers questions about it for one
 * player. loadFromStream fills the fields after the superclass part, in a fixed order that the
 * stream must follow. The is… methods check the quest's requirements against two sources. The
 * first is the Strategist's levels, race, skills, money, crystals and items. The second is the
 * per-player progress in QuestInPlayer: kills, used decorators, chests and questers, and the kill
 * target. getPreviewQuestTexts and getDescription turn the same requirements and progress into
 * display strings. getMobsToDraw, getStrategToDraw and getRewItemsWeightCount supply data for
 * drawing and for the bag-space check.
 */
package Moduls.quests;

import Base.Com;

import Engine.MathGame;
import Engine.Mystery;

import Moduls.ItemSimple;
import Moduls.StrategGraphic;
import Moduls.Strategist;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class QuestSingle extends QuestSingleIdSmall {
	//----------requermets------------------------------------------------------
	public int reqMinFireLevel = 0;
	/**
	 * Lower bounds default to 0 and upper bounds to 99999. Until loadFromStream overwrites them,
	 * the range checks in isCanTakeCommonPart and isAvailable pass for any level in that span.
	 */
	public int reqMaxFireLevel = 99999;
	public int reqMinIceLevel = 0;
	public int reqMaxIceLevel = 99999;

	public int reqMinHeroLevel = 0;
	public int reqMaxHeroLevel = 99999;
	public int reqMinLevelLevel = 0;
	public int reqMaxLevelLevel = 99999;

	/**
	 * Allowed GP_Race values. When the array is empty, isCanTakeCommonPart accepts any race.
	 */
	public int[] reqStrategs = new int[0];
	/**
	 * Each entry is a pair: an index into GP_TotalSkillsLevels, then the minimum level at that
	 * index. Meeting any one pair is enough.
	 */
	public int[][] reqSkill = new int[0][2];

	public String name = "", description = "";

	/**
	 * getDescription treats -1 as no time limit. Any value above -1 is shown in whole minutes,
	 * using integer division by 60000.
	 */
	public int time = -1; // in milisecs

	/**
	 * When true, isAvailableByDone ignores any done record the player has for this quest.
	 */
	public boolean manyTimes = false;

	/**
	 * Items that monsters drop for this quest. They appear in the item lines of both text
	 * builders, and their head and body indices feed getMobsToDraw.
	 */
	public QuestSupStartDropItem[] startDropItems = new QuestSupStartDropItem[0];

	public boolean onMapDone = false;

	public ItemSimple[] giveItemsOnAccept = new ItemSimple[0];

	public boolean isNeedToKillPlayer = false;
	/**
	 * getDescription shows the target level window as GP_Level minus this value, floored at 1, up
	 * to GP_Level plus this value.
	 */
	public int needKillPlayerMaxDifInLevels = 2;

	public QuestSupMonsterTarget[] needMonsters = new QuestSupMonsterTarget[0];

	public int needMoney = 0;

	public int needCrys = 0;

	/**
	 * Read only by isFreeForDone. When false, needItems does not stop a quest from counting as
	 * free.
	 */
	public boolean needItemsCostOrPass = true;

	public QuestSupItemNeed[] needItems = new QuestSupItemNeed[0];

	/**
	 * Name and count pairs matched against QuestInPlayer.usedDecorators. A count of -1 is never
	 * required and is left out of the texts.
	 */
	public QuestSupTextIdsNeed[] needDecorators = new QuestSupTextIdsNeed[0];

	public QuestSupTextIdsNeed[] needQuesters = new QuestSupTextIdsNeed[0];

	public int rewCrys = 0;

	/**
	 * When the min and max are equal, the description shows one number. Otherwise it shows both,
	 * joined by a separator glyph.
	 */
	public int rewMinMoney = 0;
	public int rewMinExp = 0;

	public int rewMaxMoney = 0;
	public int rewMaxExp = 0;

	public QuestSupItemRew[] rewItems = new QuestSupItemRew[0];

	/**
	 * Index into strateg.GP_Effects. The value found there raises the reward chances shown in
	 * getDescription. -1 means no effect is used.
	 */
	public int rewSkillEffectInd = -1;
	public boolean rewResetSkills = false;
	/**
	 * Stored in seconds. getDescription multiplies by 1000 before passing the value to
	 * Mystery.milisecondsToTime.
	 */
	public long rewProtectionSecs = 0;
	/**
	 * Index into Com.c_vip_exp_coof for the description. isAvailableByReward also compares it with
	 * the player's current vipStatus.
	 */
	public int rewVIPType = 0;
	public long rewVIPSecs = 0;

	/**
	 * Extra inventory capacity. isAvailableByReward counts it as free space, after clamping
	 * negatives to 0.
	 */
	public int rewBagSize = 0;

	public QuestSupTextIdsNeed[] needChests = new QuestSupTextIdsNeed[0];

	public ItemSimple[] takeItemsOnAccept = new ItemSimple[0];

	public String rewTeleportToMapLiteral = "";
	/**
	 * A non-empty rewTeleportToMap makes isWillChangeMapRew true. getDescription displays
	 * rewTeleportToMapLiteral rather than this field.
	 */
	public String rewTeleportToMap = "";
	public int rewTeleportToX = -1, rewTeleportToY = -1;

	/**
	 * Index into Com.AurasTypes. A value of -1 means no aura is given.
	 */
	public int rewGiveAuraInd = -1;
	public boolean rewRemoveAura = false;

	public String backToOtherQuester = "";
	
	/**
	 * Name of another quest the player must currently hold. isCanTakeCommonPart looks it up with
	 * findGetnQuestByName, and an empty value skips the check.
	 */
	public String requerAnotherQuestName = "";

	public boolean switchCompass = true;
	public boolean showOnlyIfFinishable = false, takeOnlyIfFinishable = false, showRewardWord = true, showYesNo = true,
			showInFloat = false, showCountInDescription = false;

	public boolean showRewardWindow = true;

	public String overrideTextOnYesNo = "";
	
	/**
	 * Set only when the stream's presence flag is true, otherwise null. Callers must check for
	 * null before using the coordinates.
	 */
	public short[] questerMapWorldCoord = null;

	/**
	 * Reads the whole quest from the stream at once, so a stream that ends early or is malformed
	 * makes construction throw.
	 */
	public QuestSingle(DataInputStream dis) throws Exception {
		loadFromStream(dis);
	}

	/**
	 * Field order here must match the writer exactly. Every count is read first, then that many
	 * elements, so one wrong read shifts every later field.
	 */
	@Override
	public void loadFromStream(DataInputStream dis) throws Exception {
		// The superclass part comes first in the stream, so it is read before any field of this
		// class.
		super.loadFromStream( dis);
		reqMinFireLevel = dis.readInt();
		reqMaxFireLevel = dis.readInt();
		reqMinIceLevel = dis.readInt();
		reqMaxIceLevel = dis.readInt();
		reqMinHeroLevel = dis.readInt();
		reqMaxHeroLevel = dis.readInt();
		reqMinLevelLevel = dis.readInt();
		reqMaxLevelLevel = dis.readInt();
		// The count is a signed byte. A negative value makes the array allocation throw
		// NegativeArraySizeException, and at most 127 entries can be read.
		reqStrategs = new int[dis.readByte()];
		for (int i = 0; i < reqStrategs.length; i++) {
			reqStrategs[i] = dis.readShort();
		}
		reqSkill = new int[dis.readByte()][];
		for (int i = 0; i < reqSkill.length; i++) {
			// Each skill requirement is two shorts, read in this order: the skill index, then the
			// minimum level.
			reqSkill[i] = new int[] { dis.readShort(), dis.readShort() };
		}
		name = dis.readUTF();
		description = dis.readUTF();
		time = dis.readInt();
		manyTimes = dis.readBoolean();
		// From here on the list counts are shorts. They are widened to int, so a negative count
		// also throws on allocation.
		startDropItems = new QuestSupStartDropItem[dis.readShort()];
		for (int i = 0; i < startDropItems.length; i++) {
			startDropItems[i] = new QuestSupStartDropItem(dis);
		}
		onMapDone = dis.readBoolean();
		giveItemsOnAccept = new ItemSimple[dis.readShort()];
		for (int i = 0; i < giveItemsOnAccept.length; i++) {
			giveItemsOnAccept[i] = new ItemSimple(dis);
		}
		isNeedToKillPlayer = dis.readBoolean();
		needKillPlayerMaxDifInLevels = dis.readShort();
		needMonsters = new QuestSupMonsterTarget[dis.readShort()];
		for (int i = 0; i < needMonsters.length; i++) {
			needMonsters[i] = new QuestSupMonsterTarget(dis);
		}
		needMoney = dis.readInt();
		needCrys = dis.readInt();
		needItemsCostOrPass = dis.readBoolean();
		needItems = new QuestSupItemNeed[dis.readShort()];
		for (int i = 0; i < needItems.length; i++) {
			needItems[i] = new QuestSupItemNeed(dis);
		}
		needDecorators = new QuestSupTextIdsNeed[dis.readShort()];
		for (int i = 0; i < needDecorators.length; i++) {
			needDecorators[i] = new QuestSupTextIdsNeed(dis);
		}
		needQuesters = new QuestSupTextIdsNeed[dis.readShort()];
		for (int i = 0; i < needQuesters.length; i++) {
			needQuesters[i] = new QuestSupTextIdsNeed(dis);
		}
		rewCrys = dis.readInt();
		rewMinMoney = dis.readInt();
		rewMinExp = dis.readInt();
		rewMaxMoney = dis.readInt();
		rewMaxExp = dis.readInt();
		rewItems = new QuestSupItemRew[dis.readShort()];
		for (int i = 0; i < rewItems.length; i++) {
			rewItems[i] = new QuestSupItemRew(dis);
		}
		rewSkillEffectInd = dis.readShort();
		rewResetSkills = dis.readBoolean();
		rewProtectionSecs = dis.readLong();
		rewVIPType = dis.readByte();
		rewVIPSecs = dis.readLong();
		rewBagSize = dis.readInt();
		needChests = new QuestSupTextIdsNeed[dis.readShort()];
		for (int i = 0; i < needChests.length; i++) {
			needChests[i] = new QuestSupTextIdsNeed(dis);
		}
		takeItemsOnAccept = new ItemSimple[dis.readShort()];
		for (int i = 0; i < takeItemsOnAccept.length; i++) {
			takeItemsOnAccept[i] = new ItemSimple(dis);
		}
		// The map id comes before its display literal in the stream, which is the reverse of the
		// declaration order.
		rewTeleportToMap = dis.readUTF();
		rewTeleportToMapLiteral = dis.readUTF();
		rewTeleportToX = dis.readShort();
		rewTeleportToY = dis.readShort();
		rewGiveAuraInd = dis.readShort();
		rewRemoveAura = dis.readBoolean();
		backToOtherQuester = dis.readUTF();
		// A boolean presence flag decides whether two coordinate shorts follow. Skipping this read
		// would misalign all the flags after it.
		if(dis.readBoolean()) {
			questerMapWorldCoord = new short[] {dis.readShort(), dis.readShort()};
		} else
			questerMapWorldCoord = null;
		requerAnotherQuestName = dis.readUTF();
		overrideTextOnYesNo = dis.readUTF();
		// The display flags are read in stream order, which differs from the order in which the
		// fields are declared.
		showRewardWindow = dis.readBoolean();
		showRewardWord = dis.readBoolean();
		showYesNo = dis.readBoolean();
		showInFloat = dis.readBoolean();
		showCountInDescription = dis.readBoolean();
		takeOnlyIfFinishable = dis.readBoolean();
		switchCompass = dis.readBoolean();
		showOnlyIfFinishable = dis.readBoolean();
	}

	/**
	 * True when the quest can be repeated, or when the player has no done record for it.
	 */
	public boolean isAvailableByDone(QuestStrateg strateg) {
		return manyTimes || (strateg.findDoneQuest(this) == null);
	}

	/**
	 * True only when the player does not already hold this quest.
	 */
	public boolean isAvailableByGetn(QuestStrateg strateg) {
		return strateg.findGetnQuest(this) == null;
	}

	/**
	 * All three checks must pass: not already done (unless repeatable), requirements met, and not
	 * currently held.
	 */
	public boolean isAvailableTotaly(Strategist strateg, QuestStrateg questStrateg) {
		return (isAvailableByDone( questStrateg) && isAvailable(strateg, questStrateg) && isAvailableByGetn(questStrateg));
	}

	/**
	 * Checks both the min and max of GP_Level. For example, with bounds 3 to 10, level 5 passes
	 * and level 2 fails. The remaining checks are shared with isCanTakeAver.
	 */
	public boolean isAvailable(Strategist strateg, QuestStrateg questStrateg) {
		if (strateg.GP_Level > reqMaxLevelLevel || strateg.GP_Level < reqMinLevelLevel)
			return false;
		return isCanTakeCommonPart(strateg, questStrateg);
	}

	/**
	 * Same as isAvailable except there is no lower GP_Level bound, so a player below
	 * reqMinLevelLevel can still pass.
	 */
	public boolean isCanTakeAver(Strategist strateg, QuestStrateg questStrateg) {
		if (strateg.GP_Level > reqMaxLevelLevel)
			return false;
		return isCanTakeCommonPart(strateg, questStrateg);
	}

	/**
	 * Checks the fire, ice and hero level ranges, then race, skills, the required held quest and
	 * the finishable condition. It returns false at the first failure.
	 */
	private boolean isCanTakeCommonPart(Strategist strateg, QuestStrateg questStrateg) {
		boolean res = true;
		if (strateg.GP_FireLevel > reqMaxFireLevel || strateg.GP_FireLevel < reqMinFireLevel)
			return false;
		if (strateg.GP_IceLevel > reqMaxIceLevel || strateg.GP_IceLevel < reqMinIceLevel)
			return false;
		if (strateg.GP_HeroLevel > reqMaxHeroLevel || strateg.GP_HeroLevel < reqMinHeroLevel)
			return false;
		// res starts true and is reset to false only when a race list exists. It then becomes true
		// if any listed race matches GP_Race.
		if (reqStrategs.length > 0) {
			res = false;
			for (int i = 0; i < reqStrategs.length; i++) {
				int reqStrateg = reqStrategs[i];
				if (strateg.GP_Race == reqStrateg)
					res = true;
			}
		}
		if (!res)
			return false;
		// The same any-match rule is applied to skills. One pair whose skill level is at or above
		// the minimum is enough.
		if (reqSkill.length > 0) {
			res = false;
			for (int i = 0; i < reqSkill.length; i++) {
				int[] aReqSkill = reqSkill[i];
				// aReqSkill[0] must be a valid index into GP_TotalSkillsLevels, or this access
				// throws.
				if (strateg.GP_TotalSkillsLevels[aReqSkill[0]] >= aReqSkill[1])
					res = true;
			}
		}
		if (!res)
			return false;
		if(requerAnotherQuestName!=null && requerAnotherQuestName.length()>0 && questStrateg.findGetnQuestByName(requerAnotherQuestName)==null)
			return false; 
		// isDone is called with a null QuestInPlayer here. Any positive kill, monster or use
		// requirement therefore counts as unmet, so only quests that can be finished from money,
		// crystals and items pass.
		if (showOnlyIfFinishable && !isDone(strateg, null))
			return false;
		return true;
	}

	/**
	 * True when accepting gives no items and nothing has to be killed, paid or used. needItems
	 * counts only when needItemsCostOrPass is true.
	 */
	public boolean isFreeForDone() {
		return giveItemsOnAccept.length == 0 && !isNeedToKillPlayer && needMonsters.length == 0
				&& needMoney <= 0 && needCrys <= 0
				&& (!needItemsCostOrPass || needItems.length == 0) && needDecorators.length == 0
				&& needQuesters.length == 0;
	}

	public boolean isWillChangeMapRew() {
		return rewTeleportToMap != null && rewTeleportToMap.length() > 0;
	}

	/**
	 * @return 0 - items; 1 - vip; -1 - nothing
	 */
	public int isAvailableByReward(Strategist strateg) {
		// Item slots the reward needs, minus the free space after adding rewBagSize. For example,
		// with 3 slots of reward, max size 20, bag bonus 2 and current weight 20: 3 - (20 + 2 -
		// 20) = 1. That is above 0, so the method returns 0.
		int bagDelta = getRewItemsWeightCount()
				- (strateg.getMaxInventorySize() + Math.max(rewBagSize, 0) - strateg.getItemsWeight());
		if (bagDelta > 0)
			return 0;
		// The VIP check reads the global Strategist.instance, not the strateg argument. It reports
		// 1 only when a VIP status is active and differs from the rewarded type.
		if (Strategist.instance.vipStatus >= 0 && rewVIPSecs > 0
				&& Strategist.instance.vipStatus != rewVIPType)
			return 1;
		return -1;
	}

	/**
	 * Returns the QuestSupItemNeed from isEnoughtItemsJustFromMarket only when every other
	 * condition of isDone holds, otherwise null. A null QuestInPlayer makes the kill-player and
	 * positive use or kill conditions fail.
	 */
	public QuestSupItemNeed isNeedJustSelleableItem(Strategist strateg, QuestInPlayer questInPlayer) {
		QuestSupItemNeed res = strateg.isEnoughtItemsJustFromMarket( needItems, true);
		return strateg.GP_Money >= needMoney && strateg.GP_Crystals >= needCrys
				&& (!isNeedToKillPlayer || (questInPlayer != null && questInPlayer.isTargetPlayerKilled)) && res != null
				&& isAllMonstersKilled(questInPlayer)
				&& isAllObjectsUsed(needDecorators,
						questInPlayer == null ? null : questInPlayer.usedDecorators)
				&& isAllObjectsUsed(needChests, questInPlayer == null ? null : questInPlayer.usedChests)
				&& isAllObjectsUsed(needQuesters,
						questInPlayer == null ? null : questInPlayer.usedQuesters) ? res : null;
	}

	/**
	 * True when money is the only unmet requirement. Money must be short while crystals, items,
	 * kills and uses are all satisfied.
	 */
	public boolean isNeedJustGold(Strategist strateg, QuestInPlayer questInPlayer) {
		return strateg.GP_Money < needMoney && strateg.GP_Crystals >= needCrys
				&& (!isNeedToKillPlayer || (questInPlayer != null && questInPlayer.isTargetPlayerKilled))
				&& strateg.isEnoughtItems( needItems, true) && isAllMonstersKilled(questInPlayer)
				&& isAllObjectsUsed(needDecorators,
						questInPlayer == null ? null : questInPlayer.usedDecorators)
				&& isAllObjectsUsed(needChests, questInPlayer == null ? null : questInPlayer.usedChests)
				&& isAllObjectsUsed(needQuesters,
						questInPlayer == null ? null : questInPlayer.usedQuesters);
	}

	/**
	 * True when crystals are the only unmet requirement. Money, items, kills and uses must all be
	 * satisfied.
	 */
	public boolean isNeedJustCrystalls(Strategist strateg, QuestInPlayer questInPlayer) {
		return strateg.GP_Money >= needMoney && strateg.GP_Crystals < needCrys
				&& (!isNeedToKillPlayer || (questInPlayer != null && questInPlayer.isTargetPlayerKilled))
				&& strateg.isEnoughtItems( needItems, true) && isAllMonstersKilled(questInPlayer)
				&& isAllObjectsUsed(needDecorators,
						questInPlayer == null ? null : questInPlayer.usedDecorators)
				&& isAllObjectsUsed(needChests, questInPlayer == null ? null : questInPlayer.usedChests)
				&& isAllObjectsUsed(needQuesters,
						questInPlayer == null ? null : questInPlayer.usedQuesters);
	}

	/**
	 * Full completion test. It checks money, crystals, the player kill, items via isEnoughtItems,
	 * monster kills and the decorator, chest and quester uses. questInPlayer may be null, in which
	 * case all progress counts as zero.
	 */
	public boolean isDone(Strategist strateg, QuestInPlayer questInPlayer) {
		return strateg.GP_Money >= needMoney && strateg.GP_Crystals >= needCrys
				&& (!isNeedToKillPlayer || (questInPlayer != null && questInPlayer.isTargetPlayerKilled))
				&& strateg.isEnoughtItems( needItems, true) && isAllMonstersKilled(questInPlayer)
				&& isAllObjectsUsed(needDecorators,
						questInPlayer == null ? null : questInPlayer.usedDecorators)
				&& isAllObjectsUsed(needChests, questInPlayer == null ? null : questInPlayer.usedChests)
				&& isAllObjectsUsed(needQuesters,
						questInPlayer == null ? null : questInPlayer.usedQuesters);
	}

	/**
	 * Each target needs its kill count from killedMonsters to reach el.count. A missing map entry
	 * or a null QuestInPlayer counts as 0, so any target with a positive count fails.
	 */
	public boolean isAllMonstersKilled(QuestInPlayer questInPlayer) {
		for (int i = 0; i < needMonsters.length; i++) {
			QuestSupMonsterTarget el = needMonsters[i];
			int count = 0;
			Integer v = questInPlayer == null ? null : (Integer) questInPlayer.killedMonsters.get(el.monsterName);
			if (v != null)
				count += v.intValue();
			if (count < el.count) 
				return false;

		}
		return true;
	}

	/**
	 * Counts come from usedMap by name, with missing names counting as 0. An entry with count -1
	 * is never required. For example, need 3 with 2 used returns false.
	 */
	public static boolean isAllObjectsUsed(QuestSupTextIdsNeed[] needObjects, Hashtable usedMap) {
		for (int i = 0; i < needObjects.length; i++) {
			QuestSupTextIdsNeed el = needObjects[i];
			int count = 0;
			Integer v = usedMap == null ? null : (Integer) usedMap.get(el.name);
			if (v != null)
				count += v.intValue();
			// The -1 check comes after the comparison, so a -1 entry passes even though 0 is not
			// below -1.
			if (count < el.count && el.count!=-1)
				return false;
		}
		return true;
	}

	/**
	 * Builds short progress lines for each requirement group that is present. It reads
	 * questInPlayer fields without a null test, so callers must pass a non-null QuestInPlayer
	 * whenever the quest has a kill, monster or use requirement.
	 */
	public Vector getPreviewQuestTexts(Strategist strateg, QuestInPlayer questInPlayer) {

		Vector resText = new Vector();
		if (isNeedToKillPlayer) {
			// There are three states. The target is killed, a target is assigned (id 0 or above),
			// or the search for a target is still running.
			if (questInPlayer.isTargetPlayerKilled) {
				resText.addElement(Mystery.stringFormat("Убит %", questInPlayer.needToKillPlayer.needToKillPlayerName));
			} else if (questInPlayer.needToKillPlayer.needToKillPlayerId >= 0) {
				resText.addElement(Mystery.stringFormat("Убить %", questInPlayer.needToKillPlayer.needToKillPlayerName));
			} else
				resText.addElement("Поиск цели");
		}

		if (needMonsters.length > 0) {
			String pT = "";
			for (int i = 0; i < needMonsters.length; i++) {
				QuestSupMonsterTarget el = needMonsters[i];
				int c = QuestInPlayer.getFullCountForNameMapCountMap(el.monsterName, questInPlayer.killedMonsters);
				// Each entry shows progress capped at the target, followed by a space. For
				// example, 7 kills of a target of 5 gives "5/5 ".
				pT += "" + Math.min(c, el.count) + "/" + el.count + " ";
			}
			// Drops the trailing space and adds a group glyph at the front. The line is added even
			// if it ends up empty.
			if (pT.length() >= 1)
				pT = "\u0366" + pT.substring(0, pT.length() - 1);
			resText.addElement( pT);
		}
		if (needDecorators.length > 0) {
			String pT = "";
			for (int i = 0; i < needDecorators.length; i++) {
				QuestSupTextIdsNeed el = needDecorators[i];
				// Entries with count -1 are skipped. If all are skipped, pT stays empty and no
				// line is added.
				if (el.count != -1) {
					int c = QuestInPlayer.getFullCountForNameMapCountMap(el.name, questInPlayer.usedDecorators);
					pT += "" + Math.min(c, el.count) + "/" + el.count + " ";
				}
			}
			if (pT.length() >= 1)
				pT = "\u0367" + pT.substring(0, pT.length() - 1);
			if (pT.length() > 0)
				resText.addElement( pT);
		}
		if (needChests.length > 0) {
			String pT = "";
			for (int i = 0; i < needChests.length; i++) {
				QuestSupTextIdsNeed el = needChests[i];
				if (el.count != -1) {
					int c = QuestInPlayer.getFullCountForNameMapCountMap(el.name, questInPlayer.usedChests);
					pT += "" + Math.min(c, el.count) + "/" + el.count + " ";
				}
			}
			if (pT.length() >= 1)
				pT = "\u029C\u029D" + pT.substring(0, pT.length() - 1);
			if (pT.length() > 0)
				resText.addElement( pT);
		}
		if (needQuesters.length > 0) {
			String pT = "";
			for (int i = 0; i < needQuesters.length; i++) {
				QuestSupTextIdsNeed el = needQuesters[i];
				if (el.count != -1) {
					int c = QuestInPlayer.getFullCountForNameMapCountMap(el.name, questInPlayer.usedQuesters);
					pT += "" + Math.min(c, el.count) + "/" + el.count + " ";
				}
			}
			if (pT.length() >= 1)
				pT = "\u0369" + pT.substring(0, pT.length() - 1);
			if (pT.length() > 0)
				resText.addElement( pT);
		}

		// Any exception in the item section is printed to the stack trace. The lines already
		// collected are still returned.
		try { // item
			// dd holds items reported by isEnoughtItemsCount, and their counts are subtracted from
			// each need.
			ItemSimple dd[] = strateg.isEnoughtItemsCount( needItems, true);
			String pT2 = "";
			Hashtable usedStartDrops = new Hashtable();
			for (int i = 0; i < needItems.length; i++) {
				QuestSupItemNeed el = needItems[i];
				int c = el.count;
				// c starts at the needed count and is reduced by matching dd counts, never below
				// 0. For example, need 5 with a dd count of 3 gives c = 2.
				for (int i2 = 0; i2 < dd.length; i2++) {
					ItemSimple ddEl = dd[i2];
					if (el.typeId == ddEl.typeId)
						c = Math.max(0, c - ddEl.count);
				}

				pT2 += c + "/" + el.count + " ";

				// Start drops whose type matches a needed item are marked as used, so they are not
				// listed a second time below.
				for (int i2 = 0; i2 < startDropItems.length; i2++) {
					QuestSupStartDropItem sd = startDropItems[i2];
					if (sd.typeId == el.typeId)
						usedStartDrops.put(sd, new Object());
				}
			}
			// add start drops
			for (int i = 0; i < startDropItems.length; i++) {
				// Any remaining start drops are grouped by typeId. Later duplicates are marked
				// used, and the largest count among them is kept.
				QuestSupStartDropItem sd = (QuestSupStartDropItem) startDropItems[i];
				if (usedStartDrops.get(sd) != null)
					continue;
				int maxCount = sd.count;
				// For example, two unused drops of the same type with counts 3 and 5 give maxCount
				// 5 and produce one line showing held/5.
				for (int i2 = i + 1; i2 < startDropItems.length; i2++) {
					QuestSupStartDropItem sd2 = (QuestSupStartDropItem) startDropItems[i2];
					if (usedStartDrops.get(sd2) == null && sd2.typeId == sd.typeId) {
						maxCount = Math.max(maxCount, sd2.count);
						usedStartDrops.put(sd2, new Object());
					}
				}
				// A maxCount of 0 or less shows only the held total, with no target.
				if (maxCount > 0) {
					pT2 += strateg.getItemsTotalCount( sd.typeId) + "/" + maxCount + " ";
				} else
					pT2 += strateg.getItemsTotalCount( sd.typeId) + " ";
			}
			if (pT2.length() > 0) {
				pT2 = "\u0368" + pT2.substring(0, pT2.length() - 1);
				resText.addElement( pT2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// money
		{
			// Money and crystal parts are joined by a conjunction when both are present. Each
			// shows held capped at need, over need.
			String complex = "";
			if (needMoney > 0)
				complex += (complex.length() > 0 ? " и " : "") + "\u027c\u027d"
						+ Math.min(strateg.GP_Money, needMoney) + "/" + needMoney;
			if (needCrys > 0)
				complex += (complex.length() > 0 ? " и " : "") + "\u027e\u027f"
						+ Math.min(strateg.GP_Crystals, needCrys) + "/" + needCrys;
			if (complex.length() > 0)
				resText.addElement( complex);
		}

		return resText;
	}

	/**
	 * Builds the full text in a fixed order: completion notice, description, accept-time items,
	 * time, kill target, monsters, decorators, chests, questers, items, money, then rewards. A
	 * null questInPlayer gives the offer view, with totals rather than progress.
	 */
	public String getDescription(Strategist strateg, QuestInPlayer questInPlayer) {

		String resText = "";
		// The completion notice appears only for a quest the player holds that isDone reports as
		// finished.
		if (questInPlayer != null && isDone(strateg, questInPlayer))
			resText += "Квест завершен, вернись за наградой!\n\n";
		resText += description + "\n\n" + "";

		// The items to give up and the items received on accept are listed only in the offer view,
		// before the quest is held.
		if (questInPlayer == null && takeItemsOnAccept.length > 0) {
			String pT2 = "";
			for (int i = 0; i < takeItemsOnAccept.length; i++) {
				ItemSimple el = takeItemsOnAccept[i];
				pT2 += (pT2.length() > 0 ? ", " : "")
						+ getCountTextForDescription(strateg,
								el, el.count) + "\u035C" + el.nameVis ;
			}
			if (pT2.length() > 0) {
				resText += Mystery.stringFormat("Отдать %\n", pT2);
			}
		}

		if (questInPlayer == null && giveItemsOnAccept.length > 0) {
			String pT2 = "";
			for (int i = 0; i < giveItemsOnAccept.length; i++) {
				ItemSimple el = giveItemsOnAccept[i];
				pT2 += (pT2.length() > 0 ? ", " : "") + el.count + "\u035C" + el.nameVis;
			}
			if (pT2.length() > 0) {
				resText += Mystery.stringFormat("Получить %\n", pT2);
			}
		}

		if (time > -1) {
			if (questInPlayer == null) {
				resText += Mystery.stringFormat("за % минут\n", String.valueOf(time / 60000));
			} else {
				// Time left is timeLeft minus the time since load, in whole minutes. For example,
				// 600000 left with 120000 elapsed gives 480000 / 60000 = 8.
				resText += Mystery.stringFormat("Осталось % минут\n", String
						.valueOf((questInPlayer.timeLeft - (Mystery.currentTimeMillis - questInPlayer.timeOnLoad))
								/ 60000));
			}
		}
		if (isNeedToKillPlayer) {
			if (questInPlayer == null) {
				// The level window is clamped at 1 at the bottom. For example, level 2 with a
				// difference of 2 gives a window of 1 to 4.
				resText += Mystery
						.stringFormat("Победить героя %\u0259% уровня\n",
								new String[] {
										String.valueOf(Math.max(1, strateg.GP_Level
												- needKillPlayerMaxDifInLevels)),
										String.valueOf(strateg.GP_Level + needKillPlayerMaxDifInLevels) });
			} else if (questInPlayer.isTargetPlayerKilled) {
				resText += Mystery.stringFormat("% побежден\n",
						questInPlayer.needToKillPlayer.needToKillPlayerName);
			} else if (questInPlayer.needToKillPlayer.needToKillPlayerId >= 0) {
				resText += Mystery.stringFormat(
						"Победить %\n", "(" + questInPlayer.needToKillPlayer.needToKillPlayerLevel
								+ ")" + questInPlayer.needToKillPlayer.needToKillPlayerName);
				if (!questInPlayer.needToKillPlayer.needToKillPlayerOnline)
					resText += "Сейчас вне игры, скоро будет найдена новая цель"+"\n";
			}else
				resText += "Поиск противника...\n";
		}

		// monsters killed text
		if (needMonsters.length > 0) {
			String pT = "";
			for (int i = 0; i < needMonsters.length; i++) {
				QuestSupMonsterTarget el = needMonsters[i];
				if (questInPlayer == null)
					pT += el.count + "\u035C" + el.monsterVis + ", ";
				else {
					int c = QuestInPlayer.getFullCountForNameMapCountMap(el.monsterName, questInPlayer.killedMonsters);
					pT += "" + Math.min(c, el.count) + "/" + el.count + "\u035C" + el.monsterVis + ", ";
				}
			}
			// Removes the trailing ", " left by the loop.
			if (pT.length() >= 2)
				pT = pT.substring(0, pT.length() - 2);
			resText += Mystery.stringFormat("Убить %\n", pT);
		}

		// This glyph pair is appended whenever monsters or start drops exist, even when neither
		// has produced text.
		if (needMonsters.length > 0 || startDropItems.length > 0)
			resText += "\u1000\u1001";

		// decorators
		if (needDecorators.length > 0) {
			String pT = "";
			for (int i = 0; i < needDecorators.length; i++) {
				QuestSupTextIdsNeed el = needDecorators[i];
				if (el.count != -1) {
					if (questInPlayer == null)
						pT += (el.count == 1 ? "" : el.count + "\u035C") + el.name + ", ";
					else {
						int c = QuestInPlayer.getFullCountForNameMapCountMap(el.name, questInPlayer.usedDecorators);
						// For a single-use requirement no count is shown. A marker glyph pair is
						// prefixed once the object has been used.
						if (el.count == 1)
							pT += (Math.min(c, el.count) == 1 ? "\u0292\u0293" : "") + el.name
									+ ", ";
						else
							pT += "" + Math.min(c, el.count) + "/" + el.count + "\u035C" + el.name
									+ ", ";

					}
				}
			}
			if (pT.length() >= 2)
				pT = pT.substring(0, pT.length() - 2);
			if (pT.length() > 0)
				resText += Mystery.stringFormat("%\n", pT);
		}

		// chests
		if (needChests.length > 0) {
			String pT = "";
			for (int i = 0; i < needChests.length; i++) {
				QuestSupTextIdsNeed el = needChests[i];
				if (el.count != -1) {
					if (questInPlayer == null)
						pT += (el.count == 1 ? "" : el.count + "\u035C") + el.name + ", ";
					else {
						int c = QuestInPlayer.getFullCountForNameMapCountMap(el.name, questInPlayer.usedChests);
						if (el.count == 1)
							pT += (Math.min(c, el.count) == 1 ? "\u0292\u0293" : "") + el.name
									+ ", ";
						else
							pT += "" + Math.min(c, el.count) + "/" + el.count + "\u035C" + el.name
									+ ", ";

					}
				}
			}
			if (pT.length() >= 2)
				pT = pT.substring(0, pT.length() - 2);
			if (pT.length() > 0)
				resText += Mystery.stringFormat("%\n", pT);
		}

		// questers to visit
		if (needQuesters.length > 0) {
			String pT = "";
			for (int i = 0; i < needQuesters.length; i++) {
				QuestSupTextIdsNeed el = needQuesters[i];
				if (el.count != -1) {
					if (questInPlayer == null)
						pT += (el.count == 1 ? "" : el.count + "\u035C") + el.name + ", ";
					else {
						int c = QuestInPlayer.getFullCountForNameMapCountMap(el.name, questInPlayer.usedQuesters);
						if (el.count == 1)
							pT += (Math.min(c, el.count) == 1 ? "\u0292\u0293" : "") + el.name
									+ ", ";
						else
							pT += "" + Math.min(c, el.count) + "/" + el.count + "\u035C" + el.name
									+ ", ";

					}
				}
			}
			if (pT.length() >= 2)
				pT = pT.substring(0, pT.length() - 2);
			if (pT.length() > 0)
				resText += Mystery.stringFormat("Посетить %\n", pT);
		}

		// item
		try {
			// Same counting as in getPreviewQuestTexts, but here each item also names the monsters
			// that drop it, with their chance when below 100000.
			ItemSimple dd[] = strateg.isEnoughtItemsCount( needItems, true);
			String pT2 = "";
			Hashtable usedStartDrops = new Hashtable();
			for (int i = 0; i < needItems.length; i++) {
				QuestSupItemNeed el = needItems[i];
				int c = el.count;
				for (int i2 = 0; i2 < dd.length; i2++) {
					ItemSimple ddEl = dd[i2];
					if (el.typeId == ddEl.typeId)
						c = Math.max(0, c - ddEl.count);
				}
				if (questInPlayer == null)
					pT2 += getCountTextForDescription(strateg, el, el.count) + "\u035C" + el.nameVis;
				else
					pT2 += c + "/" + el.count + "\u035C" + el.nameVis;
				// The first drop source gets one connector and each later source for the same item
				// gets another, so several sources read as one list.
				boolean fist = true;
				for (int i2 = 0; i2 < startDropItems.length; i2++) {
					QuestSupStartDropItem sd = startDropItems[i2];
					if (sd.typeId == el.typeId) {
						usedStartDrops.put(sd, new Object());
						pT2 += Mystery.stringFormat((fist ? " из %" : " или %"),
								sd.monsterVis);
						fist = false;
						if (sd.chance < 100000) {
							pT2 += Mystery.stringFormat("($%)", '$',
									new String[] { Mystery.decimalToString(sd.chance, 3) });
						}
					}
				}
				pT2 += ", ";
			}
			// add start drops
			for (int i = 0; i < startDropItems.length; i++) {
				// Leftover start drops are grouped by typeId as in the preview. The largest count
				// is found first, without marking. The second loop below names each extra source
				// and then marks it used.
				QuestSupStartDropItem sd = (QuestSupStartDropItem) startDropItems[i];
				if (usedStartDrops.get(sd) != null)
					continue;
				int maxCount = sd.count;
				for (int i2 = i + 1; i2 < startDropItems.length; i2++) {
					QuestSupStartDropItem sd2 = (QuestSupStartDropItem) startDropItems[i2];
					if (usedStartDrops.get(sd2) == null && sd2.typeId == sd.typeId) {
						maxCount = Math.max(maxCount, sd2.count);
					}
				}
				if (maxCount > 0) {
					if (questInPlayer == null)
						pT2 += getCountTextForDescription(strateg, sd, maxCount) + "\u035C"
								+ sd.nameVis;
					else
						pT2 += strateg.getItemsTotalCount( sd.typeId) + "/" + maxCount + "\u035C"
								+ sd.nameVis;
				} else {
					if (questInPlayer == null)
						pT2 += sd.nameVis;
					else
						pT2 += strateg.getItemsTotalCount( sd.typeId) + "\u035C" + sd.nameVis;
				}
				pT2 += Mystery.stringFormat(" из %",
						sd.monsterVis);
				if (sd.chance < 100000) {
					pT2 += Mystery.stringFormat("($%)", '$',
							new String[] { Mystery.decimalToString(sd.chance, 3) });
				}

				for (int i2 = i + 1; i2 < startDropItems.length; i2++) {
					QuestSupStartDropItem sd2 = (QuestSupStartDropItem) startDropItems[i2];
					if (usedStartDrops.get(sd2) == null && sd2.typeId == sd.typeId) {
						pT2 += Mystery.stringFormat(" или %",
								sd2.monsterVis);
						if (sd2.chance < 100000) {
							pT2 += Mystery.stringFormat("($%"+")",
									'$', new String[] { Mystery.decimalToString(sd2.chance, 3) });
						}
						usedStartDrops.put(sd2, new Object());
					}
				}
				pT2 += ", ";

			}
			// Removes the final ", " before formatting. An exception here is appended to the text
			// instead of stopping the description.
			if (!pT2.equals("")) {
				pT2 = pT2.substring(0, pT2.length() - 2);
				resText += Mystery.stringFormat("Добыть %\n", pT2);
			}
		} catch (Exception e) {
			resText += e.toString() + '\r';
		}

		// money
		{
			String complex = "";
			// In the offer view getCountTextForDescription is used, which shows held/need only
			// when showCountInDescription is set. In the held view progress is always shown.
			if (needMoney > 0)
				complex += (complex.length() > 0 ? " и " : "")
						+ (questInPlayer == null ? getCountTextForDescription(
								strateg.GP_Money, needMoney)
								: (Math.min(strateg.GP_Money, needMoney) + "/" + needMoney))
						+ "\u027c\u027d";
			if (needCrys > 0)
				complex += (complex.length() > 0 ? " и " : "")
						+ (questInPlayer == null ? getCountTextForDescription(
								strateg.GP_Crystals, needCrys)
								: (Math.min(strateg.GP_Crystals, needCrys) + "/" + needCrys))
						+ "\u027e\u027f";
			if (complex.length() > 0)
				if (questInPlayer == null)
					resText += Mystery.stringFormat("Собрать %\n", complex);
				else
					resText += Mystery.stringFormat("Собрано %\n", complex);
		}

		// rewards
		String rewText = "";
		// rewTeleportToMap is read without a null test. loadFromStream always sets it from
		// readUTF, so it is not null.
		if (this.rewTeleportToMap.length() > 0)
			rewText += Mystery.stringFormat("Перенесет в %\n",
					this.rewTeleportToMapLiteral);
		// needSpace puts a single space between the money, crystal and experience parts, and adds
		// a newline only if at least one part was written.
		boolean needSpace = false;
		if (rewMaxMoney > 0) {
			rewText += (needSpace ? " " : "")
					+ (rewMaxMoney == rewMinMoney ? "" + rewMaxMoney
							: (rewMinMoney + "\u0259" + rewMaxMoney)) + "\u027c\u027d";
			needSpace = true;
		}
		if (rewCrys > 0) {
			rewText += (needSpace ? " " : "") + rewCrys + "\u027e\u027f";
			needSpace = true;
		}
		if (rewMaxExp > 0) {
			rewText += (needSpace ? " " : "")
					+ (rewMaxExp == rewMinExp ? "" + rewMaxExp
							: (rewMinExp + "\u0259" + rewMaxExp)) + "\u027a\u027b";
			needSpace = true;
		}
		if (needSpace)
			rewText += "\n";

		int add = 0;
		if (rewSkillEffectInd > -1) {
			add = strateg.GP_Effects[rewSkillEffectInd];
		}
		// The reward chance is scaled by 100 plus the GP_Effects value before being formatted with
		// five decimals. Items whose chance is 100000 or more are listed without a chance.
		long mult = (100 + add);
		for (int i = 0; i < rewItems.length; i++) {
			QuestSupItemRew element = rewItems[i];
			if (element.chance >= 100000)
				rewText += element.getNameWithCount() + "\n";
			else {
				rewText += Mystery.stringFormat("$($%)\n",
						'$', new String[] { element.getNameWithCount(),
								Mystery.decimalToString(
										mult * element.chance, 5) });

			}
		}

		// Com.AurasTypes and Com.c_vip_exp_coof are indexed directly, so the stored indices must
		// be in range for those arrays.
		if (rewGiveAuraInd >= 0)
			rewText += Mystery.stringFormat("Даст ауру %\n",
					Com.AurasTypes[rewGiveAuraInd].name);

		if (rewRemoveAura)
			rewText += "Уберет ауру\n";

		if (rewResetSkills)
			rewText += "Переобучение\n";

		if (rewProtectionSecs > 0)
			rewText += Mystery.stringFormat("\u030e\u030fБезопасность на %\n",
					Mystery.milisecondsToTime(rewProtectionSecs * 1000));

		if (rewVIPSecs > 0) {
			rewText += Mystery.stringFormat("Героизм x% на %\n",
					new String[] { Com.c_vip_exp_coof[rewVIPType],
							Mystery.milisecondsToTime(rewVIPSecs * 1000) });
		}

		if (rewBagSize > 0)
			rewText += Mystery.stringFormat("Вместимость +%\n", String.valueOf(rewBagSize));

		// When showRewardWord is false, the reward lines follow the other text with no heading.
		if (rewText.length() > 0)
		{
			if(showRewardWord)
				resText += "Награда:\n" + rewText;
			else
				resText += rewText;
		}
				// trim end
		resText = resText.trim();
		// After trim, this loop removes trailing commas, newlines and carriage returns in any mix.
		// For example, "a,\n," becomes "a".
		while (resText.endsWith(",") || resText.endsWith("\n") || resText.endsWith("\r"))
			resText = resText.substring(0, resText.length() - 1);
		// result
		return ( resText);
	}

	/**
	 * When showCountInDescription is true this returns "min(val, need)/need", otherwise just need.
	 * For example, val 30 and need 50 give "30/50".
	 */
	private String getCountTextForDescription(int val, int need) {
		return (showCountInDescription ? Math.min(val, need) + "/" : "") + need;
	}

	/**
	 * Same format as the method above, but the held amount is the player's total for the item's
	 * typeId.
	 */
	private String getCountTextForDescription(Strategist strateg, ItemSimple el, int overCount) {
		return (showCountInDescription
				? Math.min(overCount, strateg.getItemsTotalCount( el.typeId)) + "/" : "")
				+ overCount;
	}

	/**
	 * Collects one head and body pair per monster name, taking only monsters with at least one
	 * index at 0 or above. Start drops are scanned first, so they win over needMonsters for the
	 * same name.
	 */
	public int[][] getMobsToDraw() {
		Hashtable v = new Hashtable();
		for (int i = 0; i < startDropItems.length; i++) {
			QuestSupStartDropItem el = startDropItems[i];
			if (!v.containsKey(el.monsterName) && (el.headInd >= 0 || el.bodyInd >= 0))
				v.put(el.monsterName, new int[] { el.headInd, el.bodyInd });
		}
		for (int i = 0; i < needMonsters.length; i++) {
			QuestSupMonsterTarget el = needMonsters[i];
			if (!v.containsKey(el.monsterName) && (el.headInd >= 0 || el.bodyInd >= 0))
				v.put(el.monsterName, new int[] { el.headInd, el.bodyInd });
		}
		// Returns null rather than an empty array when no monster qualifies.
		if (v.size() == 0)
			return (int[][]) null;
		int[][] res = new int[v.size()][];
		int i = 0;
		// The order of the result follows Hashtable key enumeration, not the order of the source
		// arrays.
		for (Enumeration iter = v.keys(); iter.hasMoreElements();) {
			String key = (String) iter.nextElement();
			int[] el = (int[]) (int[]) v.get(key);
			res[i] = el;
			i++;
		}
		return res;
	}

	/**
	 * Checks in this priority: an aura reward shows the avatar with that aura, an aura removal
	 * shows it with aura -1, otherwise the graphics of the kill target if one is known. It returns
	 * null if none applies. The aura cases change the object returned by makeClone, not
	 * avatarGraphic directly.
	 */
	public StrategGraphic getStrategToDraw(QuestInPlayer questInPlayer) {
		if (rewGiveAuraInd >= 0) {
			StrategGraphic strategGraphic = Strategist.instance.avatarGraphic
					.makeClone();
			strategGraphic.auraInd = (byte) rewGiveAuraInd;
			return strategGraphic;
		} else if (rewRemoveAura) {
			StrategGraphic strategGraphic = Strategist.instance.avatarGraphic
					.makeClone();
			strategGraphic.auraInd = -1;
			return strategGraphic;
		} else if (questInPlayer != null && isNeedToKillPlayer
				&& questInPlayer.needToKillPlayer != null
				&& questInPlayer.needToKillPlayer.needToKillPlayerGraphics != null)
			return questInPlayer.needToKillPlayer.needToKillPlayerGraphics;
		return null;
	}

	/**
	 * Sums the inventory slots needed by the reward items. Unweighted items are skipped, and each
	 * other item adds MathGame.ceil of its maxCount and stackMaxCount. isAvailableByReward
	 * compares this sum with the free space.
	 */
	public int getRewItemsWeightCount() {
		int res = 0;
		for (int i = 0; i < rewItems.length; i++) {
			QuestSupItemRew el = rewItems[i];
			if (!el.unweight)
				res += MathGame.ceil( el.maxCount, el.stackMaxCount);
		}
		return res;
	}

}
