/*
 * Decodes one chat entry from a stream, reading fields in a fixed order that must match the
 * sender's layout, then wraps the message into a MystText for display.
 */
package Moduls.chat;

import Base.Com;

import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import java.io.DataInputStream;
import java.io.IOException;

public class ChatMessage
{
	public static final int TYPE_COMMON = 0;
	public static final int TYPE_CLAN = 1;
	public static final int TYPE_PRIVATE = 2;
	public static final int TYPE_PARTY = 3;

	/**
	 * Taken from Mystery.currentTimeMillis when the object is built, apart from the time read from
	 * the stream.
	 */
	public long creationTime = Mystery.currentTimeMillis;

	public long time;
	public int playerId;
	public String playerName;
	public int playerRace, playerGender, playerLevel;
	public String message;

	public int channelType;
	public int channelId1, channelId2;

	public MystText headText;

	public ChatMessage(DataInputStream dis) throws IOException
	{
		time = dis.readLong();
		playerId = dis.readInt();
		playerName = dis.readUTF();
		playerRace = dis.readByte();
		playerGender = dis.readByte();
		playerLevel = dis.readInt();
		message = dis.readUTF();
		channelType = dis.readInt();
		channelId1 = dis.readInt();
		channelId2 = dis.readInt();

		MystString ms = new MystString();
		ms.Create(message, Com.fontSmall);
		headText = new MystText();
		headText.create(ms, 110, 2, (char) 0, 1, Com.fontSmall);
	}

	public int getPrivateOponentId(int forPlayerId)
	{
		// Returns the channel id that is not the given player: ids 7 and 12 with forPlayerId 7
		// give 12, and any other value gives channelId1.
		if (channelId1 == forPlayerId)
			return channelId2;
		return channelId1;
	}
}
