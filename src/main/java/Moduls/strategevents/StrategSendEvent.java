/*
 * Base of all strategist events: subclasses read their payload and write it into Strategist, and
 * apply wraps that write with a change notification.
 */
package Moduls.strategevents;

import Base.IndirectNetworkHandler;

import Moduls.Strategist;

import java.io.DataInputStream;

public abstract class StrategSendEvent implements IndirectNetworkHandler.Event {

  public byte elementId;

  protected StrategSendEvent(byte elementId) {
    this.elementId = elementId;
  }

  public abstract void loadFromStream(DataInputStream dis) throws Exception;

  public abstract void applyForStrateg() throws Exception;

  /**
   * Final, so every event ends with Strategist.onChanged(true) after its own write.
   */
  public final void apply() throws Exception {
    this.applyForStrateg();
    Strategist.instance.onChanged(true);
  }

  public int applyPriority() {
    return 1;
  }

  public void onAfterDataVersionApply() throws Exception {
  }
}
