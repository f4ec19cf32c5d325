/*
 * Holds one quester's quest list for a map and works out which sign to show above that quester.
 * loadFromStream reads header texts, flags and a short-counted array of QuestSingle records, then
 * stores the town index passed by the caller. initDrawSigne combines the player's active quests
 * from QuestStrateg with this list through the three query methods, and sets drawSignType and
 * questsStateCach. Both fields keep their last computed values until initDrawSigne is called
 * again.
 */
package Moduls.quests;

import Moduls.Strategist;
import Moduls.TileMap;

import java.io.DataInputStream;
import java.util.Vector;

public class QuestsOnMap {

    public static final byte STATE_TYPE_NONE = 0;
    public static final byte STATE_TYPE_WILL = 1;
    public static final byte STATE_TYPE_DONE = 2;
    public static final byte STATE_TYPE_PROGRESS = 3;
    public static final byte STATE_TYPE_HAVE = 4;

    public static final byte DRAW_SIGNE_TYPE_NONE = 0;
    public static final byte DRAW_SIGNE_TYPE_WILL = 1;
    public static final byte DRAW_SIGNE_TYPE_DONE = 2;
    public static final byte DRAW_SIGNE_TYPE_PROGRESS = 3;
    public static final byte DRAW_SIGNE_TYPE_HAVE = 4;

    public static final int WORK_STATE_BY_ONE = 0;
    public static final int WORK_STATE_RANDOM = 1;
    public static final int WORK_STATE_ALL_AT_ONCE = 2;

    public QuestSingle[] quests = null;
    public String nameId = "";
    public String startText = "";
    public String endText = "";
    public byte workState = 0;
    public short indicatorHeight = 54;
    public boolean noIndication = false;
    public boolean hightlightLikeTown = false;
    public String clientHeaderLabel;
    /**
     * initDrawSigne leaves this at DRAW_SIGNE_TYPE_NONE when noIndication is set, while
     * questsStateCach still gets the real state.
     */
    public byte drawSignType = STATE_TYPE_HAVE;
    public byte questsStateCach = STATE_TYPE_HAVE;
    public int hisTownInd = 0;

    public QuestsOnMap(DataInputStream parFormstream, int parHisTownInd) throws Exception {
        this.loadFromStream(parFormstream, parHisTownInd);
    }

    public void loadFromStream(DataInputStream parFormstream, int parHisTownInd) throws Exception {
        this.nameId = parFormstream.readUTF();
        this.startText = parFormstream.readUTF();
        this.endText = parFormstream.readUTF();
        this.workState = parFormstream.readByte();
        this.indicatorHeight = parFormstream.readShort();
        this.noIndication = parFormstream.readBoolean();
        this.hightlightLikeTown = parFormstream.readBoolean();
        this.clientHeaderLabel = parFormstream.readUTF();

        this.quests = new QuestSingle[parFormstream.readShort()];
        for (int h = 0; h < this.quests.length; h++) {
            this.quests[h] = new QuestSingle(parFormstream);
        }
        this.hisTownInd = parHisTownInd;

    }

    /**
     * Returns the player's quests whose QuestSingle names this map's nameId and the given quester
     * index; never null, possibly empty.
     */
    public Vector getQuestsInProgress(TileMap parMap, int parQuesterInd, QuestStrateg parQuestStrateg) {
        Vector res = new Vector();
        Vector tmp = parQuestStrateg.quests;
        QuestInPlayer el2;
        for (int h = 0; h < tmp.size(); h++) {
            el2 = (QuestInPlayer) tmp.elementAt(h);
            if (el2.questSingle.inMap.equals(parMap.nameId) && el2.questSingle.inMapQuesterInd == parQuesterInd) {
                res.addElement(el2);
            }
        }
        return res;
    }

    public Vector getQuestsInProgressByBackId(String parCurQuesterNameIdForBackCheck, QuestStrateg parQuestStrateg) {
        // An empty id returns null instead of an empty Vector, so callers must check for null.
        if (parCurQuesterNameIdForBackCheck.length() == 0) {
            return null;
        }
        Vector res = new Vector();
        Vector tmp = parQuestStrateg.quests;
        QuestInPlayer el2;
        for (int h = 0; h < tmp.size(); h++) {
            el2 = (QuestInPlayer) tmp.elementAt(h);
            // Quests with an empty backToOtherQuester are skipped, so only quests that point to
            // this exact id are collected.
            if (el2.questSingle.backToOtherQuester.length() > 0 && parCurQuesterNameIdForBackCheck.equals(el2.questSingle.backToOtherQuester)) {
                res.addElement(el2);
            }
        }
        return res;
    }

    /**
     * Collects the QuestSingle entries the player can take now; the result is never null.
     */
    public Vector getQuestsForTake(Strategist parStrategist, QuestStrateg parQuestStrateg) {
        Vector qss = new Vector();
        QuestSingle quest;
        // Walks the quests in array order and stops at the first one passing isAvailableByDone,
        // adding it only if isAvailableTotaly also passes. With quests A, B, C, where A fails the
        // first test and B passes it but fails the second, the result is empty and C is never
        // checked.
        if (this.workState == WORK_STATE_BY_ONE) {
            // only the first quest not yet done is offered
            for (int i = 0; i < this.quests.length; i++) {
                quest = this.quests[i];
                if (quest.isAvailableByDone(parQuestStrateg)) {
                    if (quest.isAvailableTotaly(parStrategist, parQuestStrateg)) {
                        qss.addElement(quest);
                    }
                    break;
                }
            }
        } else {
            // WORK_STATE_RANDOM, WORK_STATE_ALL_AT_ONCE and any other value all take this branch,
            // which offers every quest passing isAvailableTotaly.
            for (int i = 0; i < this.quests.length; i++) {
                quest = this.quests[i];
                if (quest.isAvailableTotaly(parStrategist, parQuestStrateg)) {
                    qss.addElement(quest);
                }
            }
        }
        return qss;
    }

    /**
     * Counts quests passing both isCanTakeAver and isAvailableByDone; initDrawSigne uses this
     * count only after no quest was found takeable now.
     */
    public int getQuestsWillCanTakeCount(Strategist parStrategist, QuestStrateg parQuestStrateg) {
        int willCanTakeCount = 0;
        QuestSingle quest;
        for (int i = 0; i < this.quests.length; i++) {
            quest = this.quests[i];
            if (quest.isCanTakeAver(parStrategist, parQuestStrateg) && quest.isAvailableByDone(parQuestStrateg)) {
                willCanTakeCount++;
            }
        }
        return willCanTakeCount;
    }

    /**
     * Checks the cases in a fixed priority and returns at the first match: a finished quest taken
     * here, a finished quest returned to this nameId, quests takeable now, quests in progress
     * here, quests takeable later, and otherwise none.
     */
    public void initDrawSigne(
            TileMap parMap,
            int parQuesterInd,
            Strategist parStrategist,
            QuestStrateg parQuestStrateg) {

        // Both fields are reset first, so that when noIndication is true drawSignType ends as NONE
        // whichever case matches.
        this.drawSignType = DRAW_SIGNE_TYPE_NONE;
        this.questsStateCach = DRAW_SIGNE_TYPE_NONE;

        Vector inProgress = this.getQuestsInProgress(parMap, parQuesterInd, parQuestStrateg);

        if (inProgress != null && inProgress.size() > 0) {
            for (int i = 0; i < inProgress.size(); i++) {
                QuestInPlayer questInPlayer = (QuestInPlayer) inProgress.elementAt(i);
                // Quests that must be handed to another quester are left out here; they can still
                // show DONE at that quester through the back-id check below.
                if (questInPlayer.questSingle.backToOtherQuester.length() == 0) {
                    if (questInPlayer.questSingle.isDone(parStrategist, questInPlayer)) {
                        if (!this.noIndication) {
                            this.drawSignType = DRAW_SIGNE_TYPE_DONE;
                        }
                        this.questsStateCach = STATE_TYPE_DONE;
                        return;
                    }
                }
            }
        }
        Vector inProgress2 = this.getQuestsInProgressByBackId(this.nameId, parQuestStrateg);
        if (inProgress2 != null && inProgress2.size() > 0) {
            for (int i = 0; i < inProgress2.size(); i++) {
                QuestInPlayer questInPlayer = (QuestInPlayer) inProgress2.elementAt(i);
                if (questInPlayer.questSingle.isDone(parStrategist, questInPlayer)) {
                    if (!this.noIndication) {
                        this.drawSignType = DRAW_SIGNE_TYPE_DONE;
                    }
                    this.questsStateCach = STATE_TYPE_DONE;
                    return;
                }
            }
        }
        Vector canTake = this.getQuestsForTake(parStrategist, parQuestStrateg);
        if (canTake.size() > 0) {
            if (!this.noIndication) {
                this.drawSignType = DRAW_SIGNE_TYPE_HAVE;
            }
            this.questsStateCach = STATE_TYPE_HAVE;
            return;
        }
        // Reuses the list from the first step, so a quest in progress here shows PROGRESS only
        // when nothing is takeable.
        if (inProgress != null && inProgress.size() > 0) {
            if (!this.noIndication) {
                this.drawSignType = DRAW_SIGNE_TYPE_PROGRESS;
            }
            this.questsStateCach = STATE_TYPE_PROGRESS;
            return;
        }
        if (this.getQuestsWillCanTakeCount(parStrategist, parQuestStrateg) > 0) {
            if (!this.noIndication) {
                this.drawSignType = DRAW_SIGNE_TYPE_WILL;
            }
            this.questsStateCach = STATE_TYPE_WILL;
            return;
        }

        if (!this.noIndication) {
            this.drawSignType = DRAW_SIGNE_TYPE_NONE;
        }
        this.questsStateCach = STATE_TYPE_NONE;
    }

}
