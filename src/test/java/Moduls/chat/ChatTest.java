/*
 * Writes chat lines into byte streams in the layout that HeroEventChatMessagesPack.loadFromStream
 * reads, then checks what reaches the shared Chat.instance, the Game post states and the heroes on
 * the map. The first test mixes common, private and clan lines, the clan line written by the
 * player himself, and checks the writer order, the unread flags and the post states after apply.
 * The second test loads one hero and then a line by that hero. It drives processHeadMessages
 * against the Mystery clock to see the line attach to the hero and later drop.
 */
package Moduls.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Base.Com;
import Base.Game;

import Engine.Mystery;

import Moduls.StrategGraphic;
import Moduls.Strategist;
import Moduls.indirectevents.HeroEventChatMessagesPack;
import Moduls.otherheroes.HeroOnMap;
import Moduls.otherheroes.HeroesOnMapManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Chat lines arriving as hero event 1100 (HeroEventChatMessagesPack), the way the poll replies bring them.
 */
public class ChatTest {

	private static final int ME = 1;

	@Test
	public void packMarksChannelsUnreadButNotForOwnLines() throws Exception {
		// With id ME, lines whose playerId is ME count as the player's own; isInClan is set for
		// the clan line.
		Strategist.instance.id = ME;
		Strategist.instance.isInClan = true;
		Com.GameTh = new Game();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		d.writeBoolean(false);
		// Three lines follow; the private one carries 8 and ME as its channel ids.
		d.writeInt(3);
		message(d, 7, ChatMessage.TYPE_COMMON, 0, 0);
		message(d, 8, ChatMessage.TYPE_PRIVATE, 8, ME);
		message(d, ME, ChatMessage.TYPE_CLAN, 0, 0);

		HeroEventChatMessagesPack pack = new HeroEventChatMessagesPack();
		pack.loadFromStream(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		int[] writers = Chat.instance.getLastWriters();
		// Writers come out newest first, and they are already known after loadFromStream, before
		// apply is called.
		assertArrayEquals(new int[] { ME, 8, 7 }, new int[] { writers[0], writers[1], writers[2] });
		pack.apply();

		assertTrue(Chat.instance.isUnreadnCommon());
		assertTrue(Chat.instance.isUnreadnPrivates());
		// The only clan line is the player's own, so that channel stays read.
		assertFalse(Chat.instance.isUnreadnClan());
		Com.GameTh.initPostsState();
		assertEquals(2, Com.GameTh.post1State);
		assertEquals(2, Com.GameTh.post2State);
		assertEquals(1, Com.GameTh.post3State);
	}

	@Test
	public void newestLineShowsOverItsWritersHero() throws Exception {
		HeroesOnMapManager.instance.loadHeroes(heroes(42));
		HeroesOnMapManager.instance.applyHeroes();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		d.writeBoolean(true);
		d.writeInt(1);
		message(d, 42, ChatMessage.TYPE_COMMON, 0, 0);
		new HeroEventChatMessagesPack().loadFromStream(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

		HeroOnMap hero = (HeroOnMap) HeroesOnMapManager.instance.heroes.elementAt(0);
		// Loading the pack alone attaches nothing to the hero; processHeadMessages does.
		assertNull(hero.headMessage);
		Chat.instance.processHeadMessages();
		assertEquals(42, hero.headMessage.playerId);
		Mystery.currentTimeMillis += 6000;
		Chat.instance.processHeadMessages();
		// Six seconds on the shared clock are enough for the head line to be dropped.
		assertNull(hero.headMessage);
	}

	/** An empty text needs no font to lay out the head text. */
	private static void message(DataOutputStream d, int playerId, int channelType, int channelId1, int channelId2) throws IOException {
		d.writeLong(0);
		d.writeInt(playerId);
		d.writeUTF("p" + playerId);
		d.writeByte(0);
		d.writeByte(0);
		d.writeInt(5);
		d.writeUTF("");
		d.writeInt(channelType);
		d.writeInt(channelId1);
		d.writeInt(channelId2);
	}

	/** A one-hero list of a 1400001 reply (layout in HeroesOnMapManager), with no item sprites. */
	private static DataInputStream heroes(int id) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		// Map index 3 and a count of one hero; the walk count of 0 at the end leaves the hero
		// standing at (10, 10).
		d.writeShort(3);
		d.writeShort(1);
		d.writeInt(id);
		d.writeUTF("h");
		d.writeUTF("");
		d.writeInt(1);
		d.writeInt(-1);
		d.writeBoolean(false);
		d.writeByte(-1);
		for (int slot = 0; slot < StrategGraphic.ITEMS_SPRITES_SLOTS_COUNT; slot++)
			d.writeShort(-1);
		d.writeInt(-1);
		d.writeInt(-1);
		d.writeByte(0);
		for (int k = 0; k < 5; k++)
			d.writeInt(-1);
		d.writeShort(10);
		d.writeShort(10);
		d.writeByte(0);
		d.writeShort(0);
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}
}
