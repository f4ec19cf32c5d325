/*
 * Writes BATCH streams by hand and passes them to the shared IndirectNetworkHandler.instance, with
 * the strateg and indirect event parsers registered. It then checks Strategist.instance,
 * PlayerGameState.instance and the handler's data version. Each stream is a head from head()
 * followed by events, and each event is a type byte followed by its fields. The tests cover a full
 * synch followed by a player state change, an item list diff, a batch that arrives ahead of its
 * version and is held until later, and a batch that carries a setting the client does not hold.
 */
package Moduls.strategevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Base.IndirectNetworkHandler;

import Engine.Pair;

import Moduls.InventoryItem;
import Moduls.PlayerGameState;
import Moduls.Skill;
import Moduls.StrategGraphic;
import Moduls.Strategist;
import Moduls.indirectevents.IndirectEventsParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Batches go through IndirectNetworkHandler the way login and the poll threads feed them. Each test
 * uses its own big version, so a batch left pending by one test is dropped by the next full batch.
 */
public class StrategEventsBatchTest {

  private static final IndirectNetworkHandler handler = IndirectNetworkHandler.instance;

  @BeforeClass
  public static void registerParsers() {
    // No skill table is loaded (as with MaxSkills 0 from the server), so CalculateSkills does nothing.
    Skill.MaxSkills = 0;
    // Clearing first leaves exactly these two parsers registered.
    handler.clearParsers();
    handler.addParser(new StrategEventsParser());
    handler.addParser(new IndirectEventsParser());
  }

  @Before
  public void login() {
    handler.resetData();
    PlayerGameState.instance.reset();
  }

  @Test
  public void fullSynchThenPlayerStateMapPutsPlayerOnMap() throws Exception {
    // From START the MAP state loads the map from the server (Com.startGameMap); coming back from a
    // battle takes the same event path without a server.
    playerStateField().setInt(PlayerGameState.instance, PlayerGameState.PLAYER_STATE_AFTER_BATTLE);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Big version 1, data version 1, and income with two events: the full synch and the player
    // state change.
    DataOutputStream d = head(bytes, 1, 1, 2);
    writeFullSynch(d, 5, "m5", 120, 140);
    d.writeByte(-66);
    // The event after the full synch moves the player into the map state.
    d.writeByte(PlayerGameState.PLAYER_STATE_MAP);

    // The one-argument overload applies the batch at once, as the version 1 asserted right after
    // shows.
    handler.loadFromStreamAndApply(in(bytes));

    assertEquals(1, handler.getCurDataVersion());
    assertEquals(PlayerGameState.PLAYER_STATE_MAP, playerStateField().getInt(PlayerGameState.instance));
    // The id 77, the map and the position all come from the values writeFullSynch writes.
    assertEquals(77, Strategist.instance.id);
    assertEquals(5, Strategist.instance.curMapInd);
    assertEquals("m5", Strategist.instance.curMapId);
    assertEquals(120, Strategist.instance.cx);
    assertEquals(140, Strategist.instance.cy);
  }

  @Test
  public void itemsDiffRemovesAndInsertsInOrder() throws Exception {
    Vector items = Strategist.instance.items;
    items.removeAllElements();
    items.addElement(item(1));
    items.addElement(item(2));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // One event, the diff; its element count of 2 follows the type byte.
    DataOutputStream d = head(bytes, 2, 1, 1);
    d.writeByte(-121);
    d.writeShort(2);
    d.writeByte(StrategEventSupportItemsDifElement.ACTON_DEL);
    // Removing index 0 takes item 1 out and leaves [2].
    d.writeShort(0);
    d.writeByte(StrategEventSupportItemsDifElement.ACTON_ADD);
    // Index 1 on [2] is the end of the list, so item 3 goes after 2.
    d.writeShort(1);
    writeItem(d, 3);

    handler.loadFromStreamAndApply(in(bytes));

    // The insert index counts on the list left by the removal: [2, 3].
    assertEquals(2, Strategist.instance.items.size());
    assertEquals(2, ((InventoryItem) Strategist.instance.items.elementAt(0)).id);
    assertEquals(3, ((InventoryItem) Strategist.instance.items.elementAt(1)).id);
  }

  @Test
  public void batchOutOfVersionOrderIsHeldBack() throws Exception {
    ByteArrayOutputStream full = new ByteArrayOutputStream();
    // No events and income false: big version 3 with data version 1, the starting point the
    // version checks below count from.
    head(full, 3, 1, -1);
    handler.loadFromStreamAndApply(in(full));
    Strategist.instance.GP_Money = 100;

    // Version 3 comes from a poll thread before version 2.
    Pair pending = handler.loadFromStreamAndApply(in(moneyBatch(3, 300)), false, false);
    assertNotNull(pending);
    // Main-thread processing still cannot apply it, because version 2 is missing, so the version
    // and the money stay as they were.
    handler.processEventsInMainThreadWithThrow();
    assertEquals(1, handler.getCurDataVersion());
    assertEquals(100, Strategist.instance.GP_Money);
    assertFalse(handler.isDoneWithDataFromSecondThreadByMainThread(pending));

    // Version 2 applies at once, and that lets the held version 3 apply on the next main-thread
    // pass.
    handler.loadFromStreamAndApply(in(moneyBatch(2, 200)));
    assertEquals(2, handler.getCurDataVersion());
    assertEquals(200, Strategist.instance.GP_Money);

    handler.processEventsInMainThreadWithThrow();
    assertEquals(3, handler.getCurDataVersion());
    assertEquals(300, Strategist.instance.GP_Money);
    // The returned Pair now reports that its data is done.
    assertTrue(handler.isDoneWithDataFromSecondThreadByMainThread(pending));
  }

  @Test
  public void aSettingTheClientDoesNotHoldLetsTheBatchApply() throws Exception {
    ByteArrayOutputStream full = new ByteArrayOutputStream();
    head(full, 4, 1, -1);
    handler.loadFromStreamAndApply(in(full));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Big version 4, data version 2, and two events: a boolean setting, then money 400.
    DataOutputStream d = head(bytes, 4, 2, 2);
    d.writeByte(-73);
    d.writeBoolean(true);
    d.writeByte(-117);
    d.writeInt(400);

    handler.loadFromStreamAndApply(in(bytes));

    assertEquals(2, handler.getCurDataVersion());
    // Money 400 shows the setting's boolean was read through, so the stream stayed in step for the
    // event after it.
    assertEquals(400, Strategist.instance.GP_Money);
  }

  private static Field playerStateField() throws Exception {
    Field f = PlayerGameState.class.getDeclaredField("state");
    f.setAccessible(true);
    return f;
  }

  private static byte[] moneyBatch(int version, int money) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Big version 3 matches the empty batch of the held-back test, and a single money event
    // follows.
    DataOutputStream d = head(bytes, 3, version, 1);
    d.writeByte(-117);
    d.writeInt(money);
    return bytes.toByteArray();
  }

  /**
   * BATCH head: byte big version, int version, bool income, and the event count when count >= 0.
   */
  private static DataOutputStream head(ByteArrayOutputStream bytes, int bigVersion, int version, int count) throws IOException {
    DataOutputStream d = new DataOutputStream(bytes);
    d.writeByte(bigVersion);
    d.writeInt(version);
    // The income flag is true exactly when a count is written, so a count of -1 gives a head with
    // no events.
    d.writeBoolean(count >= 0);
    if (count >= 0) d.writeInt(count);
    return d;
  }

  private static DataInputStream in(ByteArrayOutputStream bytes) {
    return in(bytes.toByteArray());
  }

  private static DataInputStream in(byte[] bytes) {
    return new DataInputStream(new ByteArrayInputStream(bytes));
  }

  private static InventoryItem item(int id) {
    InventoryItem it = new InventoryItem();
    it.id = id;
    return it;
  }

  private static void writeFullSynch(DataOutputStream d, int mapInd, String mapId, int x, int y) throws IOException {
    // Fields come in the order the full synch reader takes them; only the id 77, the position, the
    // map index and the map id are asserted.
    d.writeByte(-126);
    d.writeInt(77);
    d.writeUTF("hero");
    d.writeByte(0);
    d.writeShort(1);
    d.writeInt(0);
    d.writeInt(0);
    d.writeShort(0);
    d.writeInt(x);
    d.writeInt(y);
    d.writeShort(mapInd);
    d.writeUTF(mapId);
    d.writeUTF("");
    d.writeInt(0);
    d.writeByte(-1);
    // Every item sprite slot is empty (-1).
    for (int i = 0; i < StrategGraphic.ITEMS_SPRITES_SLOTS_COUNT; i++) d.writeShort(-1);
    d.writeShort(-1);
    d.writeShort(0);
    d.writeShort(0);
    d.writeInt(0);
    d.writeByte(0);
    d.writeInt(0);
    d.writeByte(0);
    d.writeByte(0);
    d.writeInt(0);
    d.writeInt(0);
    d.writeInt(0);
    d.writeByte(0);
    d.writeByte(-1);
    d.writeLong(0);
    d.writeBoolean(false);
    d.writeLong(0);
    d.writeInt(0);
    d.writeShort(0);
    d.writeInt(0);
    for (int i = 0; i < 14; i++) d.writeInt(0);
    d.writeBoolean(false);
    d.writeInt(0);
    d.writeInt(0);
    d.writeBoolean(false);
    d.writeByte(0);
    for (int i = 0; i < 4; i++) d.writeBoolean(false);
    d.writeByte(0);
    d.writeByte(1);
    d.writeBoolean(true);
    d.writeByte(3);
    d.writeShort(0);
    d.writeBoolean(false);
    d.writeShort(0);
  }

  private static void writeItem(DataOutputStream d, int id) throws IOException {
    // The item id comes first and is the only field asserted; the rest only has to be read through
    // whole.
    d.writeInt(id);
    d.writeInt(500);
    d.writeShort(1);
    d.writeByte(0);
    d.writeInt(10);
    d.writeInt(0);
    d.writeBoolean(true);
    d.writeByte(0);
    d.writeBoolean(false);
    d.writeByte(0);
    d.writeBoolean(false);
    d.writeInt(0);
    d.writeUTF("i");
    d.writeUTF("n");
    d.writeUTF("d");
    d.writeBoolean(false);
    d.writeByte(0);
    d.writeByte(0);
    d.writeByte(0);
    d.writeInt(0);
    d.writeInt(0);
    d.writeInt(0);
    for (int i = 0; i < 4; i++) d.writeBoolean(false);
    d.writeInt(0);
    d.writeInt(10);
    d.writeBoolean(false);
    d.writeBoolean(false);
    d.writeByte(-1);
    d.writeByte(-1);
    d.writeBoolean(true);
    d.writeByte(-1);
    d.writeBoolean(false);
    for (int i = 0; i < 8; i++) d.writeInt(0);
  }
}
