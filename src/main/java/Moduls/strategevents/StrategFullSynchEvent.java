package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;

/**
 * Key -126: the whole player. The payload is read into a fresh Strategist and copied onto the
 * instance when the batch is applied. The quest tail goes straight into QuestStrateg.instance while
 * reading (Strategist.loadStrategFullFromStream).
 *
 * Payload after the key byte (Strategist.loadStrategFullFromStream):
 *   int id; UTF GP_Name; byte GP_Race; short GP_Level; int GP_Money; int GP_Exp; short GP_SkillPoints;
 *   int cx; int cy; short curMapInd; UTF curMapId; UTF GP_AboutMe; int GP_Crystals;
 *   StrategGraphic (byte auraInd; 17 x short); short atackSprite; short atackBaseX; short atackBaseY;
 *   int atackLatency;
 *   byte GP_MaxTroops; int GP_NextLevelExp; byte n; n x short GP_SelfSkillsLevels; byte h; h x Higher;
 *   int GP_FireLevel; int GP_IceLevel; int GP_HeroLevel; byte GP_Gender; byte vipStatus;
 *   long vipStatusEndTime; bool protectionStatus; long protectionStatusEndTime; int buyedBagSize;
 *   short n; n x INV; int unstableCount;
 *   14 x int (avatarLife, avatarHit, avatarSpeed, avatarDmg, avatarLifeCur, avatarHitCur,
 *   avatarSpeedCur, avatarDmgCur, avatarArmor, avatarAtack, avatarAtackDistance, avatarWalkSpeed,
 *   maxFireLvl, maxIceLvl);
 *   bool hasMaster; int GP_Life; int avatarRegeneration; bool isModer; byte n; n x short GP_AddSkillsLevels;
 *   bool isAutoCancelTrade; bool isAutoCancelFights; bool isAutoCancelParty; bool isAutoFixItems;
 *   byte commonChatShowTypes; byte guiMode; bool guiDrawMiniMap; byte compassMode;
 *   short q; q x QuestInPlayer; bool compassed [+ QuestSingleIdSmall];
 *   short d; d x (UTF key; QuestSingleIdSmall)
 */
public class StrategFullSynchEvent extends StrategSendEvent {

  public Strategist strategist;

  protected StrategFullSynchEvent(byte elementId) {
    super(elementId);
  }

  public void loadFromStream(DataInputStream dis) throws Exception {
    this.strategist = new Strategist(0, 0, 0, 0);
    this.strategist.loadStrategFullFromStream(dis);
  }

  public void applyForStrateg() throws Exception {
    this.strategist.copyTo(Strategist.instance);
  }
}
