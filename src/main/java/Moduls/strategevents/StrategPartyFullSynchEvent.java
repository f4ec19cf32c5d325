/*
 * Carries a full snapshot of the player's party: a state byte, a party id and a byte-counted list
 * of members, each built from a string and two ints. Applying it hands all of this to Strategist
 * in one call and then tells Chat to refresh header-dependent data.
 */
package Moduls.strategevents;

import Moduls.Strategist;
import Moduls.chat.Chat;

import java.io.DataInputStream;

public class StrategPartyFullSynchEvent extends StrategSendEvent {

  private byte sentPartyState;
  private int sentPartyId;
  private StrategEventSupportPartyElement[] partyElements;

  protected StrategPartyFullSynchEvent(byte elementId) {
    super(elementId);
  }

  public void loadFromStream(DataInputStream dis) throws Exception {
    this.sentPartyState = dis.readByte();
    this.sentPartyId = dis.readInt();
    byte size = dis.readByte();
    this.partyElements = new StrategEventSupportPartyElement[size];
    for (int h = 0; h < size; h++) {
      this.partyElements[h] = new StrategEventSupportPartyElement(
            dis.readUTF(), dis.readInt(), dis.readInt());
    }
  }

  public void applyForStrateg() throws Exception {
    Strategist.instance.applyPartyInfo(this.sentPartyState, this.sentPartyId, this.partyElements);
    Chat.instance.onHeaderDependentDataChanged();
  }
}
