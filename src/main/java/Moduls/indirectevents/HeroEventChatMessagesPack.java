/*
 * Carries a batch of chat messages. Decoding already registers writers and head messages, and
 * apply later hands each message to the chat in stream order.
 */
package Moduls.indirectevents;

import Moduls.chat.Chat;
import Moduls.chat.ChatMessage;

import java.io.DataInputStream;

public class HeroEventChatMessagesPack extends HeroEvent {

	private ChatMessage[] messages;

	@Override
	public void loadFromStream(DataInputStream dis) throws Exception {
		boolean newest = dis.readBoolean();
        messages = new ChatMessage[dis.readInt()];
        for (int i = 0; i < messages.length; i++) {
            ChatMessage message = new ChatMessage(dis);
            // Entries with a negative playerId stay in the array but skip writer and head
            // registration. That registration happens on the reading thread, not in apply.
            if (message.playerId >= 0) {
                Chat.instance.addLastWriterFromUncommonThread(message.playerId);
                if (newest) {
                    Chat.instance.addHeadMessage(message);
                }
            }

            messages[i] = message;
        }
	}

	@Override
	public void apply() throws Exception {
		for (int i = 0; i < messages.length; i++) {
			ChatMessage message = messages[i];
			Chat.instance.incomeMessage(message);
		}
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	}

}
