/*
 * Reads one byte for a key chosen by StrategEventsParser and stores it in the matching Strategist
 * field; the chat-filter key also updates Chat.
 */
package Moduls.strategevents;

import Moduls.Strategist;
import Moduls.chat.Chat;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendByteEvent extends StrategSendEvent {

  public byte content;

  protected StrategSendByteEvent(byte elementId) {
    super(elementId);
  }

  public void loadFromStream(DataInputStream dis) throws Exception {
    this.content = dis.readByte();
  }

  public void applyForStrateg() throws Exception {
    switch (this.elementId) {
      case -119:
        Strategist.instance.GP_Race = this.content;
        break;
      case -104:
        Strategist.instance.GP_Gender = this.content;
        break;
      case -103:
        Strategist.instance.vipStatus = this.content;
        break;
      case -82:
        Strategist.instance.partyState = this.content;
        break;
      case -72:
        Strategist.instance.guiMode = this.content;
        break;

      case -69:
        Strategist.instance.compassMode = this.content;
        break;

      case -61:
        Strategist.instance.commonChatShowTypes = this.content;
        // All three flags come from the same value: 0 sets all three true, 1 sets the first and
        // third, 2 sets the second and third, and any other value, say 3, sets all three false.
        Chat.instance.setShowInCommonFlags(
              this.content == 0
              || this.content == 1,
              this.content == 0
              || this.content == 2,
              this.content == 0
              || this.content == 1
              || this.content == 2);
        break;
      default:
        // Unlisted keys throw, as in the other single-value events.
        throw new IOException("unknown elementId in applyToStrategStream in strateg events " + this.elementId);
    }
  }
}
