/*
 * Reads an int array prefixed by its count and passes it unchanged to
 * Chat.instance.incomeUnreadnPrivates when applied.
 */
package Moduls.indirectevents;

import Moduls.chat.Chat;

import java.io.DataInputStream;

public class HeroEventChatUnreadnPrivates extends HeroEvent
{

	private int[] unreadnPrivates;

	@Override
	public void loadFromStream(DataInputStream dis) throws Exception
	{
		// A count of zero gives an empty array, which is still passed on.
		unreadnPrivates = new int[dis.readInt()];
		for (int i = 0; i < unreadnPrivates.length; i++)
		{
			unreadnPrivates[i] = dis.readInt();
		}
	}

	@Override
	public void apply() throws Exception
	{
		Chat.instance.incomeUnreadnPrivates(unreadnPrivates);
	}

	@Override
	public void onAfterDataVersionApply() throws Exception
	{
	}

}
