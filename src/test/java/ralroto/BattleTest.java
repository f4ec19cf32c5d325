package ralroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Engine.MystFont;
import Engine.Mystery;

import Moduls.PathfindingGrid;
import Moduls.StrategGraphic;
import Moduls.TileMap;
import Moduls.TileMapCell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs the client simulation on a snapshot built byte by byte as the server sends it:
 * the player's avatar (unit 0, member 1, side 0) at (54, 54) and a standing enemy that never
 * swings (unit 1, member 2, side 1) at (198, 54), on an open 10 x 4 tile map.
 */
public class BattleTest {

    private static final int TICKS = 200;

    private TileMap map;

    @Before
    public void setUp() {
        Battle.CD_W = 10;
        Battle.CD_H = 10;
        Battle.CD_HW = 5;
        Battle.CD_HH = 5;
        // Hit numbers float above the target in these fonts; the test draws nothing.
        BattleUnit.dRFont = BattleUnit.dGFont = BattleUnit.mFont =
                new MystFont(null, 0, 0, 0, 0, 8, 8, new int[0], null, 0, 0);
        map = new TileMap();
        map.widthTl = 10;
        map.heightTl = 4;
        map.widthPx = 360;
        map.heightPx = 144;
        map.cells = new TileMapCell[10][4];
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 4; y++) {
                map.cells[x][y] = new TileMapCell();
            }
        }
        map.pathfindingGrid = new PathfindingGrid(10, 4);
        Mystery.currentTimeMillis = 1000000;
    }

    @Test
    public void unitOrderedToAttackReachesEnemyAndHitsOverTicks() throws Exception {
        Battle battle = load();
        BattleUnit avatar = battle.getUnit(0);
        BattleUnit enemy = battle.getUnit(1);
        battle.processBattle();
        battle.addEventsWithoutSpeedCorrection(quanta(0));

        int hits = 0;
        long lastCount = enemy.CurCount;
        for (int i = 0; i < TICKS; i++) {
            Mystery.currentTimeMillis += Battle.BATTLE_TICK_TIME;
            battle.processBattle();
            if (enemy.CurCount < lastCount) {
                hits++;
                lastCount = enemy.CurCount;
            }
        }

        int dx = enemy.cx - avatar.cx;
        int dy = enemy.cy - avatar.cy;
        assertTrue(dx * dx + dy * dy <= 20 * 20);
        assertTrue("hits: " + hits, hits >= 3);
        assertEquals(TICKS * Battle.BATTLE_TICK_TIME, battle.getBattleTime());
    }

    /**
     * The late battle predicts 3 empty ticks, then gets the quanta whose third holds the order: it
     * restores its stored copy and replays them, and must end as the one that had them in time.
     */
    @Test
    public void rollbackAndReplayGiveTheSameState() throws Exception {
        Battle inTime = load();
        Battle late = load();
        inTime.processBattle();
        late.processBattle();
        Mystery.currentTimeMillis += 3 * Battle.BATTLE_TICK_TIME;
        late.processBattle();
        late.addEventsWithoutSpeedCorrection(quanta(2));
        inTime.addEventsWithoutSpeedCorrection(quanta(2));
        Mystery.currentTimeMillis += (TICKS - 3) * Battle.BATTLE_TICK_TIME;
        inTime.processBattle();
        late.processBattle();

        assertEquals(0, late.getLeftQuantumEventsCount());
        assertEquals(inTime.getBattleTime(), late.getBattleTime());
        assertTrue(inTime.getUnit(1).CurCount < 100);
        for (int ind = 0; ind < 2; ind++) {
            BattleUnit a = inTime.getUnit(ind);
            BattleUnit b = late.getUnit(ind);
            assertEquals(a.cx, b.cx);
            assertEquals(a.cy, b.cy);
            assertEquals(a.CurCount, b.CurCount);
            assertEquals(a.btl_HitAccum, b.btl_HitAccum);
            assertEquals(a.ai_Atacking, b.ai_Atacking);
            assertEquals(a.atk_TimeAcc, b.atk_TimeAcc);
            assertEquals(a.ai_AtackTimeSpend, b.ai_AtackTimeSpend);
        }
        assertEquals(inTime.getBattleMember(1).rage, late.getBattleMember(1).rage);
    }

    /** TICKS quanta, all empty except the one at orderAt: unit 0 is ordered to attack unit 1. */
    private static Vector quanta(int orderAt) throws Exception {
        Vector res = new Vector();
        for (int i = 0; i < TICKS; i++) {
            BattleEvent[] events = new BattleEvent[0];
            if (i == orderAt) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream o = new DataOutputStream(bytes);
                o.writeByte(BattleEvent.EVENT_SET_TARGET_BY_PLAYER);
                o.writeInt(0);
                o.writeInt(1);
                o.writeInt(1);
                o.writeInt(1);
                events = new BattleEvent[] {new BattleEvent(in(bytes))};
            }
            res.addElement(new BattleQuantumEvent(events));
        }
        return res;
    }

    private Battle load() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeInt(0);              // curTickInd
        o.writeLong(12345);         // random seed
        o.writeBoolean(false);      // wasEnd
        // BattleMember of the player: automation, id, side, his units {0}
        o.writeInt(0);
        o.writeInt(1);
        o.writeInt(0);
        o.writeInt(1);
        o.writeInt(0);
        zeros(o, 20);
        o.writeInt(0);              // leftUsesCount
        o.writeInt(0);              // no bottles
        zeros(o, 4);
        o.writeInt(0);              // stepBackType
        o.writeShort(0);
        o.writeInt(1);              // lastUnitInd
        o.writeInt(2);
        member(o, 1, 0, 54);
        member(o, 2, 1, 198);
        o.writeInt(2);
        unit(o, 0, true, 0, 54, 1, true);
        unit(o, 1, false, 1, 198, 2, false);
        o.writeInt(0);              // battleTime
        o.writeInt(0);              // no dist punches
        o.writeInt(0);              // no deadmen
        o.writeBoolean(true);       // isCanRunFromBattle
        o.writeInt(54);             // centerCorrectCoordX, Y
        o.writeInt(54);
        return new Battle(map, in(bytes), new Object());
    }

    private static void member(DataOutputStream o, int id, int side, int x) throws Exception {
        o.writeInt(id);
        o.writeInt(side);
        o.writeInt(0);              // atackSprite
        o.writeInt(x);              // start point
        o.writeInt(54);
        zeros(o, 20);               // gpEffects: no crit, block, dodge or resistances
        o.writeInt(0);              // no spawned mobs
        zeros(o, 3);                // rage, rageTimes, stopRageTime
        o.writeShort(0);            // no stopped items
    }

    private static void unit(DataOutputStream o, int ind, boolean avatar, int side, int cx, int memberId,
            boolean fighter) throws Exception {
        o.writeInt(ind);
        o.writeBoolean(avatar);
        o.writeInt(side);
        o.writeLong(100);
        o.writeInt(0);              // ai_AtackTimeSpend
        o.writeBoolean(false);      // ai_Atacking
        o.writeBoolean(false);      // ai_FirstTarget
        o.writeInt(8);              // moveLastDirection8D: standing
        o.writeInt(0);
        o.writeShort(10);           // cdH, cdW, cdHW, cdHW
        o.writeShort(10);
        o.writeShort(5);
        o.writeShort(5);
        o.writeBoolean(false);      // no executable dist punch
        o.writeShort(0);            // empty path
        o.writeShort(0);
        o.writeShort(0);
        o.writeShort(0);
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeShort(0);
        o.writeShort(0);
        o.writeShort(150);          // bouncingPartialLeft and sense half sizes
        o.writeShort(5);
        o.writeShort(5);
        o.writeShort(-1);           // ai_targetAtackUnit
        o.writeShort(-2);           // ai_targetMoveUnit: no destination
        o.writeShort(0);            // ai_targetMoveX, Y
        o.writeShort(0);
        o.writeLong(0);             // freezResist, HealAccum, HitAccum
        o.writeLong(0);
        o.writeLong(0);
        zeros(o, 4);                // inertia
        o.writeBoolean(false);
        zeros(o, 4);                // stand, desarm, stop fly, paralysis times
        o.writeBoolean(false);
        o.writeBoolean(false);
        zeros(o, 7);                // poison, acid, regen, stay
        zeros(o, 4);                // inertia vector, protection
        zeros(o, 6);                // fly to point
        zeros(o, 2);                // atk_Target, atk_TimeAcc
        o.writeInt(cx);
        o.writeInt(54);
        o.writeInt(0);              // drawType
        o.writeInt(-1);             // bushInd: no hit sprite
        o.writeShort(0);
        o.writeShort(-13);
        o.writeShort(0);
        o.writeInt(-1);             // BodyInd, HeadInd
        o.writeInt(-1);
        o.writeInt(side);           // LeftRight
        o.writeInt(memberId);
        o.writeInt(0);              // HigherType
        o.writeLong(100);           // CurCount, MaxCount
        o.writeLong(100);
        // BattleParams
        o.writeBoolean(false);      // isArcher
        o.writeBoolean(fighter);
        o.writeInt(20);             // hitRangePix
        o.writeInt(10);             // atackValue
        o.writeInt(10);             // defenceValue
        o.writeInt(0);              // answerPowerPerc
        o.writeInt(5);              // hitPower0P
        zeros(o, 6);                // poison, paralysis, push, pull, near friends and enemies
        o.writeInt(1000);           // timeBetweenHitsMs
        o.writeInt(1);
        o.writeInt(5000);           // speedMsPix2P: 20 ms per pixel
        o.writeInt(1);
        o.writeInt(5000);           // speedCleanMsPix2P
        o.writeInt(1);              // Level
        zeros(o, 7);                // change*
        o.writeUTF("u" + ind);
        o.writeBoolean(side == 1);  // HeadLorR
        o.writeBoolean(false);      // HigherLegi
        o.writeBoolean(false);      // Dead
        o.writeInt(0);
        o.writeBoolean(true);       // Active
        o.writeLong(0);
        o.writeBoolean(false);
        o.writeByte(side);          // watchDirection
        o.writeByte(-1);            // StrategGraphic: no aura, 17 empty slots
        for (int i = 0; i < StrategGraphic.ITEMS_SPRITES_SLOTS_COUNT; i++) {
            o.writeShort(-1);
        }
        o.writeBoolean(false);      // no transformation
        o.writeInt(0);
        o.writeBoolean(false);
    }

    private static void zeros(DataOutputStream o, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            o.writeInt(0);
        }
    }

    private static DataInputStream in(ByteArrayOutputStream bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }
}
