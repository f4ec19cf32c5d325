package Moduls.strategevents;

import SyleNor.ListTypes.ClanMenuList;

import java.io.DataInputStream;

/**
 * Key -63: the player's own clan ranks, treasury and member count, into the static fields of
 * ClanMenuList that LiederActionsMenuList reads.
 *
 * Payload after the key byte (the ranks in the order of the 4490031 reply):
 *   bool leader; bool general; bool student; bool recruiter; bool herald; bool treasurer;
 *   bool inquirer; bool pathfinder; int clanTreasure; int clanMembersCount
 *
 * ClanMenuList holds no student or herald flag, so those two are read and dropped.
 */
public class StrategClanFullSynchEvent extends StrategSendEvent {

  public boolean isClanLeader, isClanGeneral, isClanRecruiter, isClanTreasurer, isClanInquirer, isClanPathfinder;
  public int clanTreasure;
  public int clanMembersCount;

  protected StrategClanFullSynchEvent(byte elementId) {
    super(elementId);
  }

  public void loadFromStream(DataInputStream dis) throws Exception {
    this.isClanLeader = dis.readBoolean();
    this.isClanGeneral = dis.readBoolean();
    dis.readBoolean();
    this.isClanRecruiter = dis.readBoolean();
    dis.readBoolean();
    this.isClanTreasurer = dis.readBoolean();
    this.isClanInquirer = dis.readBoolean();
    this.isClanPathfinder = dis.readBoolean();
    this.clanTreasure = dis.readInt();
    this.clanMembersCount = dis.readInt();
  }

  public void applyForStrateg() throws Exception {
    ClanMenuList.isClanLeader = this.isClanLeader;
    ClanMenuList.isClanGeneral = this.isClanGeneral;
    ClanMenuList.isClanRecruiter = this.isClanRecruiter;
    ClanMenuList.isClanTreasurer = this.isClanTreasurer;
    ClanMenuList.isClanInquirer = this.isClanInquirer;
    ClanMenuList.isClanPathfinder = this.isClanPathfinder;
    ClanMenuList.clanTreasure = this.clanTreasure;
    ClanMenuList.clanMembersCount = this.clanMembersCount;
  }
}
