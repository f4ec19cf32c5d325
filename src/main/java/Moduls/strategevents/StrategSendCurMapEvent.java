/*
 * Moves the player to a new map: reads the map index, id, start point and a length-prefixed byte
 * block, then on apply writes Strategist's position fields and feeds the block to QuestStrateg.
 */
package Moduls.strategevents;

import Moduls.Strategist;
import Moduls.quests.QuestStrateg;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class StrategSendCurMapEvent extends StrategSendEvent {

  public String mapId;
  public int mapInd;
  public int strX;
  public int strY;
  public byte[] adding;

  protected StrategSendCurMapEvent(byte elementId) {
    super(elementId);
  }

  public void loadFromStream(DataInputStream dis) throws Exception {
    this.mapInd = dis.readShort();
    this.mapId = dis.readUTF();
    this.strX = dis.readInt();
    this.strY = dis.readInt();

    this.adding = new byte[dis.readInt()];
    dis.readFully(adding);

  }

  public void applyForStrateg() throws Exception {

    Strategist.instance.curMapInd = this.mapInd;
    Strategist.instance.curMapId = this.mapId;
    // The coordinates arrive as ints but are cast to short, so values outside the short range wrap
    // around.
    Strategist.instance.cx = (short) this.strX;
    Strategist.instance.cy = (short) this.strY;

    ByteArrayInputStream bais = new ByteArrayInputStream(this.adding);
    DataInputStream dis = new DataInputStream(bais);

    // The block must hold ways data followed by done-quest data, and both are read in this order
    // from one stream.
    QuestStrateg.instance.loadJustWays(dis);
    QuestStrateg.instance.loadFromStreamJustDone(dis, true);

    dis.close();
    bais.close();
    Strategist.instance.onChanged(true);
  }

  public int applyPriority() {
    return 2;
  }

}
