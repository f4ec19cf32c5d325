package Moduls.strategevents;

import Moduls.quests.QuestStrateg;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Key -60: all of the player's quests, the compassed quest and the done list. The block is kept as
 * bytes and parsed into QuestStrateg.instance only when the batch is applied, as -67 does.
 *
 * Payload after the key byte:
 *   int len; len bytes =
 *     short q; q x QuestInPlayer; bool compassed [+ QuestSingleIdSmall];
 *     short d; d x (UTF key; QuestSingleIdSmall)
 */
public class StrategFullQuestsSynchEvent extends StrategSendEvent {

  public byte[] adding;

  protected StrategFullQuestsSynchEvent(byte elementId) {
    super(elementId);
  }

  public void loadFromStream(DataInputStream dis) throws Exception {
    this.adding = new byte[dis.readInt()];
    dis.readFully(adding);
  }

  public void applyForStrateg() throws Exception {
    ByteArrayInputStream bais = new ByteArrayInputStream(this.adding);
    DataInputStream dis = new DataInputStream(bais);
    // The quests must be loaded before the done list, in the order they were written.
    QuestStrateg.instance.loadFromStreamJustQuests(dis, true);
    QuestStrateg.instance.loadFromStreamJustDone(dis, true);
    dis.close();
    bais.close();
  }
}
