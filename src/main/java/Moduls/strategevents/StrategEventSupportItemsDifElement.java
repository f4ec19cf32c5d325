/*
 * One entry of an inventory difference: an action code, ACTON_DEL or ACTON_ADD, a short position
 * and the item, all passed to the constructor.
 */
package Moduls.strategevents;

import Moduls.InventoryItem;

public class StrategEventSupportItemsDifElement {
  public static final byte ACTON_DEL = 0;
  public static final byte ACTON_ADD = 1;
  public byte action = 0;
  public short index = 0;
  public InventoryItem item = null;

  public StrategEventSupportItemsDifElement(byte action, short index, InventoryItem item) {
    this.action = action;
    this.index = index;
    this.item = item;
  }
}
