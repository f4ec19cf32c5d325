package Moduls.strategevents;

import Moduls.PlayerGameState;

import java.io.DataInputStream;

/**
 * Key -66: the player's game state (PlayerGameState: -1 START, 0 MAP, 1 BATTLE, 2 AFTER_BATTLE).
 *
 * Payload after the key byte (1 byte):
 *   byte state
 *
 * The state is set in onAfterDataVersionApply, not in applyForStrateg: by then every event of the
 * batch has been applied (so the map and position of -126/-67 are in place) and the handler's
 * apply guard is cleared, because entering the map or a battle processes further batches.
 */
public class StrategSendPlayerStateEvent extends StrategSendEvent {

  public byte state;

  protected StrategSendPlayerStateEvent(byte elementId) {
    super(elementId);
  }

  public void loadFromStream(DataInputStream dis) throws Exception {
    this.state = dis.readByte();
  }

  public void applyForStrateg() throws Exception {
  }

  public void onAfterDataVersionApply() throws Exception {
    PlayerGameState.instance.set(this.state);
  }
}
