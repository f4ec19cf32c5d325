package Moduls.chat;

import Base.ChatWindow;
import Base.Com;
import Base.GameCommons;
import Base.NetRequest;

import Engine.Mystery;

import Moduls.Strategist;
import Moduls.otherheroes.HeroOnMap;
import Moduls.otherheroes.HeroesOnMapManager;

import Resources.StringResources;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the chat: the last messages of each channel (privates per opponent), the unread flags, the last
 * writers and the head messages shown over other heroes. Incoming lines arrive as hero event 1100; the
 * ChatWindow form shows one channel and sends typed lines through sendMessage.
 */
public class Chat
{
	public static final Chat instance = new Chat();
	public static final ChatWindow chatWindow = new ChatWindow();

	private static final int CHANNEL_MAX_MESSAGES = 30;
	private static final int LAST_WRITERS_MAX = 20;
	private static final int HEAD_MESSAGE_SHOW_TIME = 5000;

	private Vector common = new Vector();
	private Vector clan = new Vector();
	private Vector party = new Vector();
	/** Opponent id (Integer) to the Vector of that private conversation. */
	private Hashtable privates = new Hashtable();

	private boolean unreadnCommon;
	private boolean unreadnClan;
	private boolean unreadnParty;
	/** Ids (Integer) of the private conversations with unread lines. */
	private Vector unreadnPrivates = new Vector();
	/** Ids (Integer) of the private conversations read since the last pullMarkPrivatesList. */
	private Vector markPrivates = new Vector();

	private Vector lastWriters = new Vector();
	private Vector headMessages = new Vector();
	private ChatMessage forBattleMessage;

	private boolean showInCommonPrivates = true;
	private boolean showInCommonClan = true;
	private boolean showInCommonParty = true;

	/** Client clock minus server clock, ms. */
	private long deltaTimeClientServer;

	public boolean isUnreadnCommon() { return unreadnCommon; }
	public boolean isUnreadnClan() { return unreadnClan; }
	public boolean isUnreadnParty() { return unreadnParty; }

	public boolean isUnreadnPrivates()
	{
		synchronized (unreadnPrivates) { return unreadnPrivates.size() > 0; }
	}

	public void startCommonChat()
	{
		unreadnCommon = false;
		chatWindow.activate(1, ChatMessage.TYPE_COMMON, 0);
	}

	public void startClanChat()
	{
		unreadnClan = false;
		chatWindow.activate(1, ChatMessage.TYPE_CLAN, 0);
	}

	public void startPartyChat()
	{
		unreadnParty = false;
		chatWindow.activate(1, ChatMessage.TYPE_PARTY, Strategist.instance.partyId);
	}

	/**
	 * The party chat of a battle; mode 3 closes the form after one line and hides the cursor again.
	 */
	public void startBattleChat()
	{
		unreadnParty = false;
		chatWindow.activate(3, ChatMessage.TYPE_PARTY, Strategist.instance.partyId);
	}

	public void startPrivateChat(int playerId)
	{
		Integer id = new Integer(playerId);
		synchronized (unreadnPrivates)
		{
			unreadnPrivates.removeElement(id);
			if (!markPrivates.contains(id))
				markPrivates.addElement(id);
		}
		chatWindow.activate(1, ChatMessage.TYPE_PRIVATE, playerId);
	}

	/**
	 * Asks the server for the player's id: request 4510000 UTF name; reply 4510001 int playerId, any
	 * other reply id = no such player. Returns false when the player is not found.
	 */
	public boolean startPrivateChat(String name)
	{
		int playerId = -1;
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try
		{
			request.writeHeader(4510000);
			request.dos.writeUTF(name);
			Com.sendRequest(request);
			if (request.dis.readInt() == 4510001)
				playerId = request.dis.readInt();
		} catch (Exception e)
		{e.printStackTrace();}
		Com.PrBarTh.Stop();
		if (playerId < 0)
			return false;
		startPrivateChat(playerId);
		return true;
	}

	/**
	 * Sends one typed line (runs on ChatWindow's sender thread).
	 * Request 4500000: int channelType (ChatMessage.TYPE_*), int channelId (private: the opponent's player id,
	 * party: the party id, else 0), UTF text. Reply 4500001 with nothing more = accepted; the line comes back
	 * to every reader, the sender too, as hero event 1100. Any other reply id = refused.
	 */
	public void sendMessage(String text, int channelType, int channelId)
	{
		NetRequest request = new NetRequest();
		try
		{
			request.writeHeader(4500000);
			request.dos.writeInt(channelType);
			request.dos.writeInt(channelId);
			request.dos.writeUTF(text);
			Com.sendRequest(request);
			if (request.dis.readInt() != 4500001)
				GameCommons.instance.showFloatText("Сообщение не отправлено");
		} catch (Exception e)
		{e.printStackTrace();}
	}

	/**
	 * The channel name the server sent (StringResources.c_chat_channels_names_new, indexed by
	 * ChatMessage.TYPE_*) with the players in the room, the party members or the private opponent.
	 */
	public String createHeader(int channelType)
	{
		String res = StringResources.c_chat_channels_names_new[channelType];
		switch (channelType)
		{
			case ChatMessage.TYPE_COMMON:
				return res + " (" + Com.playersInChat + ")";
			case ChatMessage.TYPE_CLAN:
				return res + " (" + Com.playersInClanChat + ")";
			case ChatMessage.TYPE_PARTY:
				synchronized (Strategist.instance.partyInfoLock)
				{
					String[][] partyInfo = Strategist.instance.partyInfo;
					for (int i = 0; i < partyInfo.length; i++)
						res += (i == 0 ? ": " : ", ") + partyInfo[i][0];
				}
				return res;
			default:
			{
				int opponentId = chatWindow.getChannelId();
				Vector messages = getChannel(ChatMessage.TYPE_PRIVATE, opponentId);
				synchronized (messages)
				{
					for (int i = 0; i < messages.size(); i++)
					{
						ChatMessage message = (ChatMessage) messages.elementAt(i);
						if (message.playerId == opponentId)
							return res + ": " + message.playerName;
					}
				}
				return res;
			}
		}
	}

	/**
	 * The lines of the channel the window shows, newest first, with the local time of each.
	 */
	public String createChatFlowText(int channelType)
	{
		Vector messages = getChannel(channelType, chatWindow.getChannelId());
		StringBuffer res = new StringBuffer();
		synchronized (messages)
		{
			for (int i = messages.size() - 1; i >= 0; i--)
			{
				ChatMessage message = (ChatMessage) messages.elementAt(i);
				Calendar time = Calendar.getInstance();
				time.setTime(new Date(message.time + deltaTimeClientServer));
				int minute = time.get(Calendar.MINUTE);
				res.append(time.get(Calendar.HOUR_OF_DAY)).append(minute < 10 ? ":0" : ":").append(minute)
					.append(' ').append(message.playerName).append(": ").append(message.message).append('\n');
			}
		}
		return res.toString();
	}

	/**
	 * Lines that arrived while the channel was shown are read by now.
	 */
	public void onCloseChatWindow()
	{
		switch (chatWindow.getChannelType())
		{
			case ChatMessage.TYPE_COMMON: unreadnCommon = false; break;
			case ChatMessage.TYPE_CLAN: unreadnClan = false; break;
			case ChatMessage.TYPE_PARTY: unreadnParty = false; break;
		}
	}

	public void onHeaderDependentDataChanged()
	{
		if (chatWindow.isActive)
			chatWindow.onHeaderDependentDataChanged();
	}

	/**
	 * Stores a line (main thread, event apply). A channel that is not on screen becomes unread and its HUD
	 * icon blinks, unless the line is the player's own. Private, clan and party lines are also put into the
	 * common channel when the player chose to see them there (strateg event -61).
	 */
	public void incomeMessage(ChatMessage message)
	{
		int channelId = message.channelType == ChatMessage.TYPE_PRIVATE ? message.getPrivateOponentId(Strategist.instance.id) : 0;
		addToChannel(getChannel(message.channelType, channelId), message);
		boolean shown = chatWindow.isActive && chatWindow.getChannelType() == message.channelType
			&& (message.channelType != ChatMessage.TYPE_PRIVATE || chatWindow.getChannelId() == channelId);
		boolean own = message.playerId == Strategist.instance.id;
		switch (message.channelType)
		{
			case ChatMessage.TYPE_COMMON:
				if (!shown && !own)
				{
					unreadnCommon = true;
					Com.GameTh.postBlinkCommon();
				}
				break;
			case ChatMessage.TYPE_CLAN:
				if (!shown && !own)
				{
					unreadnClan = true;
					Com.GameTh.postBlinkClan();
				}
				if (showInCommonClan) addToChannel(common, message);
				break;
			case ChatMessage.TYPE_PARTY:
				if (!shown && !own)
				{
					unreadnParty = true;
					Com.GameTh.postBlinkParty();
				}
				forBattleMessage = message;
				if (showInCommonParty) addToChannel(common, message);
				break;
			case ChatMessage.TYPE_PRIVATE:
			{
				Integer id = new Integer(channelId);
				synchronized (unreadnPrivates)
				{
					if (shown)
					{
						if (!markPrivates.contains(id))
							markPrivates.addElement(id);
					}
					else if (!own && !unreadnPrivates.contains(id))
						unreadnPrivates.addElement(id);
				}
				if (!shown && !own)
					Com.GameTh.postBlinkPrivates();
				if (showInCommonPrivates) addToChannel(common, message);
				break;
			}
		}
		if (chatWindow.isActive && (shown || chatWindow.getChannelType() == ChatMessage.TYPE_COMMON))
			chatWindow.onVisibleChatContentChanged();
	}

	/**
	 * Queues a new line to show over its writer's hero (network thread).
	 */
	public void addHeadMessage(ChatMessage message)
	{
		synchronized (headMessages)
		{
			headMessages.addElement(message);
		}
	}

	/**
	 * Moves the writer to the front of the last writers (network thread).
	 */
	public void addLastWriterFromUncommonThread(int playerId)
	{
		Integer id = new Integer(playerId);
		synchronized (lastWriters)
		{
			lastWriters.removeElement(id);
			lastWriters.insertElementAt(id, 0);
			if (lastWriters.size() > LAST_WRITERS_MAX)
				lastWriters.removeElementAt(LAST_WRITERS_MAX);
		}
	}

	public int[] getLastWriters()
	{
		synchronized (lastWriters)
		{
			int[] res = new int[lastWriters.size()];
			for (int i = 0; i < res.length; i++)
				res[i] = ((Integer) lastWriters.elementAt(i)).intValue();
			return res;
		}
	}

	/**
	 * The server's list of private conversations with unread lines replaces the local one.
	 */
	public void incomeUnreadnPrivates(int[] playerIds)
	{
		synchronized (unreadnPrivates)
		{
			unreadnPrivates.removeAllElements();
			for (int i = 0; i < playerIds.length; i++)
				unreadnPrivates.addElement(new Integer(playerIds[i]));
		}
	}

	/**
	 * Returns and forgets the private conversations read since the last call, or null when there are none.
	 */
	public int[] pullMarkPrivatesList()
	{
		synchronized (unreadnPrivates)
		{
			if (markPrivates.size() == 0)
				return null;
			int[] res = new int[markPrivates.size()];
			for (int i = 0; i < res.length; i++)
				res[i] = ((Integer) markPrivates.elementAt(i)).intValue();
			markPrivates.removeAllElements();
			return res;
		}
	}

	/**
	 * Hands the queued head messages to the heroes who wrote them and takes off the ones shown long enough.
	 * Lines of writers not on the map are dropped.
	 */
	public void processHeadMessages()
	{
		Vector heroes = HeroesOnMapManager.instance.heroes;
		synchronized (headMessages)
		{
			for (int i = 0; i < heroes.size(); i++)
			{
				HeroOnMap hero = (HeroOnMap) heroes.elementAt(i);
				if (hero.headMessage != null && Mystery.currentTimeMillis - hero.headMessage.creationTime > HEAD_MESSAGE_SHOW_TIME)
					hero.headMessage = null;
				for (int j = 0; j < headMessages.size(); j++)
				{
					ChatMessage message = (ChatMessage) headMessages.elementAt(j);
					if (message.playerId == hero.id)
						hero.headMessage = message;
				}
			}
			headMessages.removeAllElements();
		}
	}

	public void setShowInCommonFlags(boolean privates, boolean clan, boolean party)
	{
		showInCommonPrivates = privates;
		showInCommonClan = clan;
		showInCommonParty = party;
	}

	public void setDeltaTimeClientServer(long ms)
	{
		deltaTimeClientServer = ms;
	}

	/**
	 * The last party line not yet shown in battle, or null.
	 */
	public ChatMessage pullForBattleMessage()
	{
		ChatMessage res = forBattleMessage;
		forBattleMessage = null;
		return res;
	}

	private Vector getChannel(int channelType, int channelId)
	{
		switch (channelType)
		{
			case ChatMessage.TYPE_COMMON: return common;
			case ChatMessage.TYPE_CLAN: return clan;
			case ChatMessage.TYPE_PARTY: return party;
			default:
				synchronized (privates)
				{
					Integer id = new Integer(channelId);
					Vector res = (Vector) privates.get(id);
					if (res == null)
					{
						res = new Vector();
						privates.put(id, res);
					}
					return res;
				}
		}
	}

	private void addToChannel(Vector messages, ChatMessage message)
	{
		synchronized (messages)
		{
			messages.addElement(message);
			if (messages.size() > CHANNEL_MAX_MESSAGES)
				messages.removeElementAt(0);
		}
	}
}
