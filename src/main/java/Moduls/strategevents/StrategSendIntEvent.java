/*
 * Reads one int for a key chosen by StrategEventsParser and writes it to the Strategist field tied
 * to that key, such as GP_Money, GP_Exp, the level fields, the avatar stats or partyId.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendIntEvent extends StrategSendEvent {
  public int content;

  protected StrategSendIntEvent(byte elementId) {
    super(elementId);
  }

  public void loadFromStream(DataInputStream dis) throws Exception {
    // The full four-byte value is read for every key; the key is used only in applyForStrateg.
    this.content = dis.readInt();
  }

  public void applyForStrateg() throws Exception {
    // Each key sets one field. The cases must match the int group in StrategEventsParser, because
    // a key created there without a case here reaches default and throws an IOException when
    // applied.
    switch (this.elementId) {
      case -117:
        Strategist.instance.GP_Money = this.content;
        break;
      case -116:
        Strategist.instance.GP_Exp = this.content;
        break;
      case -113:
        Strategist.instance.GP_Crystals = this.content;
        break;
      case -110:
        Strategist.instance.GP_NextLevelExp = this.content;
        break;
      case -107:
        Strategist.instance.GP_FireLevel = this.content;
        break;
      case -106:
        Strategist.instance.GP_IceLevel = this.content;
        break;
      case -105:
        Strategist.instance.GP_HeroLevel = this.content;
        break;
      case -99:
        // Values are stored as received with no range check, so a negative int from the stream is
        // kept unchanged.
        Strategist.instance.buyedBagSize = this.content;
        break;
      case -98:
        Strategist.instance.avatarLife = this.content;
        break;
      case -97:
        Strategist.instance.avatarHit = this.content;
        break;
      case -96:
        Strategist.instance.avatarSpeed = this.content;
        break;
      case -95:
        Strategist.instance.avatarDmg = this.content;
        break;
      case -94:
        Strategist.instance.avatarLifeCur = this.content;
        break;
      case -93:
        Strategist.instance.avatarHitCur = this.content;
        break;
      case -92:
        Strategist.instance.avatarSpeedCur = this.content;
        break;
      case -91:
        Strategist.instance.avatarDmgCur = this.content;
        break;
      case -90:
        Strategist.instance.avatarArmor = this.content;
        break;
      case -89:
        Strategist.instance.avatarAtack = this.content;
        break;
      case -88:
        Strategist.instance.avatarWalkSpeed = this.content;
        break;
      case -87:
        Strategist.instance.maxIceLvl = this.content;
        break;
      case -85:
        Strategist.instance.GP_Life = this.content;
        break;
      case -84:
        Strategist.instance.avatarRegeneration = this.content;
        break;
      case -81:
        Strategist.instance.partyId = this.content;
        break;
      case -78:
        Strategist.instance.avatarAtackDistance = this.content;
        break;
      case -70:
        Strategist.instance.maxFireLvl = this.content;
        break;
      // The thrown message includes the elementId value.
      default:
        throw new IOException("unknown elementId in applyToStrategStream in strateg events " + this.elementId);
    }
  }
}
