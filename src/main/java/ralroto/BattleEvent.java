/*
 * One battle event decoded from a type byte followed by that type's payload; only the fields for
 * that type are filled and the others keep their defaults. getEventPhase maps the type to the
 * phase in which the event applies, and cloneTo makes a deep copy of every payload present.
 * Payload objects such as distance punches, members, units and bottles are read by their own
 * stream constructors from the same stream.
 */
package ralroto;

import java.io.DataInputStream;

public class BattleEvent {

    /**
     * Phase values in ascending order; no event type maps to EVENT_PHASE_AFTER_UNITS.
     */
    public static final byte EVENT_PHASE_UNKNOWN = -1;
    public static final byte EVENT_PHASE_BEFORE_MEMBERS = 0;
    public static final byte EVENT_PHASE_BEFORE_UNITS = 1;
    public static final byte EVENT_PHASE_AFTER_UNITS = 2;
    public static final byte EVENT_PHASE_AFTER_DIST_PUNCHES = 3;

    /**
     * Type codes as read from the stream; any other value reads no payload and has unknown phase.
     */
    public static final byte EVENT_SET_TARGET_BY_PLAYER = 0;

    public static final byte EVENT_ADD_DIST_PUNCH = 1;

    public static final byte EVENT_REMOVE_MEMBER = 5;
    public static final byte EVENT_ADD_MEMBER = 6;
    public static final byte EVENT_ADD_UNIT = 7;

    public static final byte EVENT_ADD_BOTTLE = 12;

    /**
     * Selects which field group below is meaningful.
     */
    public byte eventType;

    public int setTargetUnitInd;
    public int setTargetTargetInd;
    public int setTargetTargetX;
    public int setTargetTargetY;

    public BattleDistPunch addPunchPunch = null;

    public int removeMemberId;
    public int[] removeMemberUnits = null;

    public int addMemberId;
    public BattleMemberSmall addMemberMember;

    public BattleUnit addUnitUnit = null;

    public int addBottleMemberId;
    public BattleBottle addBottleBottle = null;

    public BattleEvent(DataInputStream dis) throws Exception {
        if (dis != null) {
            loadFromStream(dis);
        }
    }

    /**
     * Copies every field whatever the type, so stale values carry over too; each non-null payload
     * is cloned and the unit-index array is copied into a new array, so the copy shares no objects
     * with the original.
     */
    public BattleEvent cloneTo() throws Exception {
        BattleEvent res = new BattleEvent(null);
        res.eventType = this.eventType;

        res.setTargetUnitInd = this.setTargetUnitInd;
        res.setTargetTargetInd = this.setTargetTargetInd;
        res.setTargetTargetX = this.setTargetTargetX;
        res.setTargetTargetY = this.setTargetTargetY;

        if (this.addPunchPunch == null) {
            res.addPunchPunch = null;
        } else {
            res.addPunchPunch = this.addPunchPunch.cloneTo();
        }
        res.removeMemberId = this.removeMemberId;
        if (this.removeMemberUnits == null) {
            res.removeMemberUnits = null;
        } else {
            res.removeMemberUnits = new int[removeMemberUnits.length];
            System.arraycopy(removeMemberUnits, 0, res.removeMemberUnits, 0,
                    removeMemberUnits.length);
        }

        res.addMemberId = this.addMemberId;
        if (this.addMemberMember == null) {
            res.addMemberMember = null;
        } else {
            res.addMemberMember = this.addMemberMember.clone(null);
        }
        if (this.addUnitUnit == null) {
            res.addUnitUnit = null;
        } else {
            // Fills a fresh blank unit rather than reusing the source unit.
            res.addUnitUnit = addUnitUnit.cloneTo(new BattleUnit(null));
        }

        res.addBottleMemberId = addBottleMemberId;
        if (this.addBottleBottle == null) {
            res.addBottleBottle = null;
        } else {
            res.addBottleBottle = addBottleBottle.cloneTo();
        }

        return res;
    }

    /**
     * Example: EVENT_ADD_BOTTLE (12) falls into the third case and returns
     * EVENT_PHASE_AFTER_DIST_PUNCHES (3); adds of members and units come before everything else.
     */
    public int getEventPhase() {
        switch (eventType) {
            case EVENT_ADD_MEMBER:
            case EVENT_ADD_UNIT:
                return EVENT_PHASE_BEFORE_MEMBERS;
            case EVENT_SET_TARGET_BY_PLAYER:
            case EVENT_ADD_DIST_PUNCH:
                return EVENT_PHASE_BEFORE_UNITS;
            case EVENT_REMOVE_MEMBER:
            case EVENT_ADD_BOTTLE:
                return EVENT_PHASE_AFTER_DIST_PUNCHES;
            default:
                return EVENT_PHASE_UNKNOWN;
        }
    }

    /**
     * Reads the type byte, then only that type's payload. For EVENT_REMOVE_MEMBER the layout is
     * the member id, a count n and then n unit indices; n of 0 gives an empty array, while a
     * negative n throws NegativeArraySizeException.
     */
    public void loadFromStream(DataInputStream dis) throws Exception {
        eventType = dis.readByte();
        switch (eventType) {
            case EVENT_SET_TARGET_BY_PLAYER:
                setTargetUnitInd = dis.readInt();
                setTargetTargetInd = dis.readInt();
                setTargetTargetX = dis.readInt();
                setTargetTargetY = dis.readInt();
                break;
            case EVENT_ADD_DIST_PUNCH:
                addPunchPunch = new BattleDistPunch(dis);
                break;
            case EVENT_REMOVE_MEMBER:
                removeMemberId = dis.readInt();
                removeMemberUnits = new int[dis.readInt()];
                for (int i = 0; i < removeMemberUnits.length; i++) {
                    removeMemberUnits[i] = dis.readInt();
                }
                break;
            case EVENT_ADD_MEMBER:
                addMemberId = dis.readInt();
                addMemberMember = new BattleMemberSmall(null, dis);
                break;
            case EVENT_ADD_UNIT:
                addUnitUnit = new BattleUnit(dis);
                break;
            case EVENT_ADD_BOTTLE:
                addBottleMemberId = dis.readInt();
                addBottleBottle = new BattleBottle(dis);
        }
    }

}
