package Moduls.strategevents;

import Moduls.StrategGraphic;
import Moduls.Strategist;

import java.io.DataInputStream;

/**
 * Key -112: the avatar's look and attack sprite, in the order of the full synch.
 *
 * Payload after the key byte:
 *   StrategGraphic (byte auraInd; 17 x short itemsSprites); short atackSprite; short atackBaseX;
 *   short atackBaseY; int atackLatency
 */
public class StrategSendStrategGraphicsEvent extends StrategSendEvent {

  public StrategGraphic graphic;
  public int atackSprite;
  public int atackBaseX;
  public int atackBaseY;
  public int atackLatency;

  protected StrategSendStrategGraphicsEvent(byte elementId) {
    super(elementId);
  }

  public void loadFromStream(DataInputStream dis) throws Exception {
    this.graphic = new StrategGraphic(dis);
    this.atackSprite = dis.readShort();
    this.atackBaseX = dis.readShort();
    this.atackBaseY = dis.readShort();
    this.atackLatency = dis.readInt();
  }

  public void applyForStrateg() throws Exception {
    Strategist.instance.avatarGraphic = this.graphic;
    Strategist.instance.atackSprite = this.atackSprite;
    Strategist.instance.atackBaseX = this.atackBaseX;
    Strategist.instance.atackBaseY = this.atackBaseY;
    Strategist.instance.atackLatency = this.atackLatency;
  }
}
