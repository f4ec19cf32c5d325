/*
 * Updates the stored player count for one chat room and tells the chat to refresh its header.
 */
package Moduls.indirectevents;

import Base.Com;

import Moduls.chat.Chat;

import java.io.DataInputStream;

public class HeroEventChatCounting extends HeroEvent {

	private int roomType;
	private int countPlayers = 0;

	@Override
	public void loadFromStream(DataInputStream dis) throws Exception {
		roomType = dis.readInt();
		countPlayers = dis.readInt();
	}

	@Override
	public void apply() throws Exception {
		// Room type 0 sets the common count and 1 sets the clan count. Any other value changes
		// nothing but still triggers the refresh.
		switch (roomType) {
		case 0:
			Com.playersInChat = countPlayers;
			break;
		case 1:
			Com.playersInClanChat = countPlayers;
			break;
		}

		Chat.instance.onHeaderDependentDataChanged();
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	}

}
