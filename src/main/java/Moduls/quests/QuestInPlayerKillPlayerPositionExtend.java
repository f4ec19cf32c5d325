/*
 * Reads a player id as an int, followed by that player's kill-target position record, both from
 * the same stream.
 */
package Moduls.quests;

import java.io.DataInputStream;

public class QuestInPlayerKillPlayerPositionExtend {
	public int playerId;
	public QuestInPlayerKillPlayerPosition needToKillPlayerPos;

	public QuestInPlayerKillPlayerPositionExtend(DataInputStream dis) throws Exception {
		loadFromStream(dis);
	}

	public void loadFromStream(DataInputStream dis) throws Exception {
		playerId = dis.readInt();
		needToKillPlayerPos = new QuestInPlayerKillPlayerPosition();
		needToKillPlayerPos.loadFromStream(dis);
	}
}
