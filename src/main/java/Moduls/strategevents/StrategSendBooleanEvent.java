/*
 * Reads one boolean for a key chosen by StrategEventsParser and writes it to the Strategist field
 * tied to that key.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendBooleanEvent extends StrategSendEvent {

  public boolean content;

  protected StrategSendBooleanEvent(byte elementId) {
    super(elementId);
  }

  /**
   * One byte is read whatever the key; the key only matters when the value is applied.
   */
  public void loadFromStream(DataInputStream dis) throws Exception {
    this.content = dis.readBoolean();
  }

  public void applyForStrateg() throws Exception {
    // Each listed key writes its own field; a key not listed throws an IOException, so a key added
    // to the parser's boolean group needs a case here too.
    switch (this.elementId) {
      case -101:
        Strategist.instance.protectionStatus = this.content;
        break;
      case -86:
        Strategist.instance.hasMaster = this.content;
        break;
      case -80:
        Strategist.instance.isModer = this.content;
        break;
      case -76:
        Strategist.instance.isAutoCancelTrade = this.content;
        break;
      case -75:
        Strategist.instance.isAutoCancelFights = this.content;
        break;
      case -74:
        Strategist.instance.isAutoCancelParty = this.content;
        break;
      case -73:
        // A setting that this client holds no field for: read and dropped, as the clan full
        // synch drops the flags it does not use.
        break;
      case -71:
        Strategist.instance.guiDrawMiniMap = this.content;
        break;
      case -62:
        Strategist.instance.isAutoFixItems = this.content;
        break;
      default:
        throw new IOException("unknown elementId in applyToStrategStream in strateg events " + this.elementId);
    }
  }
}
