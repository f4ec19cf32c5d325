package Moduls.strategevents;

import Moduls.Strategist;
import Moduls.chat.Chat;

import java.io.DataInputStream;

/**
 * Key -77: the party member rows only (party state and id come with -64 or -82/-81).
 *
 * Payload after the key byte:
 *   byte n; n x { UTF name; int life; int maxLife }
 */
public class StrategSendPartyContentEvent extends StrategSendEvent {

  private StrategEventSupportPartyElement[] partyElements;

  protected StrategSendPartyContentEvent(byte elementId) {
    super(elementId);
  }

  public void loadFromStream(DataInputStream dis) throws Exception {
    this.partyElements = new StrategEventSupportPartyElement[dis.readByte()];
    for (int h = 0; h < this.partyElements.length; h++) {
      this.partyElements[h] = new StrategEventSupportPartyElement(
            dis.readUTF(), dis.readInt(), dis.readInt());
    }
  }

  public void applyForStrateg() throws Exception {
    Strategist.instance.transferPartyInfo(this.partyElements);
    Chat.instance.onHeaderDependentDataChanged();
  }
}
