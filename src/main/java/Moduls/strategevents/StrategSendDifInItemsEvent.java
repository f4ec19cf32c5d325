package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;

/**
 * Key -121: changes to the inventory list, applied in the order sent.
 *
 * Payload after the key byte:
 *   short n;
 *   n x { byte action (0 ACTON_DEL, 1 ACTON_ADD); short index; [action == 1: INV (Strategist.loadIndventoryItem)] }
 *
 * DEL removes items[index]; ADD inserts the item at index. Indexes refer to the list as it is
 * after the elements before them. Any other action reads nothing and changes nothing.
 */
public class StrategSendDifInItemsEvent extends StrategSendEvent {

  public StrategEventSupportItemsDifElement[] elements;

  protected StrategSendDifInItemsEvent(byte elementId) {
    super(elementId);
  }

  public void loadFromStream(DataInputStream dis) throws Exception {
    this.elements = new StrategEventSupportItemsDifElement[dis.readShort()];
    for (int i = 0; i < this.elements.length; i++) {
      byte action = dis.readByte();
      short index = dis.readShort();
      this.elements[i] = new StrategEventSupportItemsDifElement(action, index,
            action == StrategEventSupportItemsDifElement.ACTON_ADD ? Strategist.loadIndventoryItem(dis) : null);
    }
  }

  public void applyForStrateg() throws Exception {
    for (int i = 0; i < this.elements.length; i++) {
      StrategEventSupportItemsDifElement el = this.elements[i];
      switch (el.action) {
        case StrategEventSupportItemsDifElement.ACTON_DEL:
          Strategist.instance.items.removeElementAt(el.index);
          break;
        case StrategEventSupportItemsDifElement.ACTON_ADD:
          Strategist.instance.items.insertElementAt(el.item, el.index);
          break;
        default:
      }
    }
  }
}
