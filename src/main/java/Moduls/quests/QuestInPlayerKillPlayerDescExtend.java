package Moduls.quests;

import java.io.DataInputStream;

/**
 * A new kill-player target for one quest, from reply 1400001 (flag1 & 1).
 * Stream layout: QuestSingleIdSmall (UTF inMap, short inMapQuesterInd, short inQuesterInd), then
 * QuestInPlayerKillPlayerDesc (see there).
 */
public class QuestInPlayerKillPlayerDescExtend {

	public QuestSingleIdSmall idSmall;
	public QuestInPlayerKillPlayerDesc needToKillPlayer;

	public QuestInPlayerKillPlayerDescExtend(DataInputStream dis) throws Exception {
		idSmall = new QuestSingleIdSmall(dis);
		needToKillPlayer = new QuestInPlayerKillPlayerDesc();
		needToKillPlayer.loadFromStream(dis);
	}
}
