package Moduls.strategevents;

import Moduls.Higher;
import Moduls.Strategist;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Key -108: the player's force, in the order of the full synch. The first Higher is the pet
 * (Strategist.onChanged).
 *
 * Payload after the key byte:
 *   byte GP_MaxTroops; byte h; h x Higher (UTF Name; short BodyInd; short HeadInd; int curHP;
 *   int curCost; byte Type; short Level; int SpendMoneyTime; short sx; short sy; bool Eatable;
 *   bool Immortal; byte n; n x int Params; byte n; n x bool Abbils; short n; n x int SkillsLvl)
 */
public class StrategSendStrategForceEvent extends StrategSendEvent {

  public int maxTroops;
  public Vector highers;

  protected StrategSendStrategForceEvent(byte elementId) {
    super(elementId);
  }

  public void loadFromStream(DataInputStream dis) throws Exception {
    this.maxTroops = dis.readByte();
    int higherCount = dis.readByte();
    this.highers = new Vector();
    for (int i = 0; i < higherCount; i++) {
      Higher higher = new Higher();
      higher.LoadFromStream(dis);
      this.highers.addElement(higher);
    }
  }

  public void applyForStrateg() throws Exception {
    Strategist.instance.GP_MaxTroops = this.maxTroops;
    Strategist.instance.GP_Highers = this.highers;
  }
}
