package Moduls.strategevents;

/**
 * One party member row as sent by the server: name, current life and maximum life. It reads
 * nothing itself; the events read the three fields in this order.
 */
public class StrategEventSupportPartyElement {
  public String name;
  public int life;
  public int maxLife;

  public StrategEventSupportPartyElement(String name, int life, int maxLife) {
    this.name = name;
    this.life = life;
    this.maxLife = maxLife;
  }
}
