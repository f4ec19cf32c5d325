// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import Base.Com;
import Base.ImagesGlobal;
import Base.NetRequest;

import Engine.MystFont;
import Engine.Mystery;

import Moduls.InventoryItem;
import Moduls.PathfindingGrid;
import Moduls.PlayerGameState;
import Moduls.StrategGraphic;
import Moduls.TileMap;
import Moduls.TileMapCell;

import ralroto.Battle;
import ralroto.BattleEvent;
import ralroto.BattleQuantumEvent;
import ralroto.BattleUnit;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Battles: a hero with the map's enemy, or heroes with each
 * other; every fighter's session asks for the battle's ticks from its own point:
 * <pre>
 * 1391000 attack the enemy {int enemyInd, enX, enY, cx, cy} -> 1391001 BATCH(-66 = 1 BATTLE) when
 *         the hero is on the map, the enemy is there (not waiting for its respawn) and the hero
 *         stands within 3 tiles of it; else 1391002 (the client does nothing)
 * 1392000 attack a hero {int playerId, cx, cy} -> 1392005 when either is busy (in a battle) or the
 *         other isn't online on this map. On map 1 the battle starts at once: 1392001 BATCH(-66 = 1),
 *         and the other hero gets -66 = 1 in its next batch. Map 0 (DUEL_MAP, sent as the map's
 *         battleReject) takes calls that may be refused: 1392003 when the other refuses attacks
 *         (option 1, "Отказ от нападений"), 1392009 when this call is there already, else 1392008
 *         and both heroes get the call (hero event 1302, the other with notify); the other answers
 *         with its own 1392000, which starts the battle (1392001, and 1301 takes the call away).
 * 1393000 decline a call, or cancel one's own {int playerId} -> 1393001 BATCH(1301), and the other
 *         hero gets 1301 with notify; no such call -> 1393002
 * 1323000 the battle of a hero {int playerId} -> 1323001 BattleInfo of its enemy while that hero
 *         fights the map's enemy on this map; else 1323002
 * 1321000 join it {int playerId, cx, cy} -> 1321001 BATCH(-66 = 1): the joiner's member and unit
 *         come into the battle at the next tick (events 6 and 7), on the side of that hero; else 1321002
 * 1390000 enter the battle -> 1390001 BattleInfo, Battle snapshot as it was at its start (tick 0),
 *         from this hero's side; a joiner's own member is in it, its unit comes with its tick. With
 *         the enemy: the hero (unit 0, side 0) 2.5 tiles left of the enemy (unit 1, member -1,
 *         side 1); the enemy picks its target itself (ai_FirstTarget), the heroes wait for orders
 *         but strike back. Heroes: the attacker (unit 0, side 0) 2.5 tiles left of the attacked
 *         (unit 1, side 1). No battle -> 1390002 (the client goes back)
 * 1300100 orders and poll -> every 50 ms tick of the battle this hero hasn't had yet, the orders
 *         of all its fighters' requests echoed in the next tick: 1300101 ticks, BATCH; or, once
 *         the battle is decided for this hero, 1300110 exit reason, ticks. A bottle thrown (type 2)
 *         takes one piece of the hero's item.
 * 1324000 retreat (menu 249) -> 1324001 while the battle time is below c_step_back_allow_time, else 1324002
 * 1325000 surrender (menu 204) -> 1325001
 * 1500000 result {bool} -> 1500001 (see result)
 * 4621000, 4620000, 4622000 the battle records and their replay (BattleRecords)
 * 1600000 apply the result -> 1600001 enemy type (0 the map's enemy, 2 a hero), its index or id,
 *         BATCH(gold, experience, -66 = 0 MAP), the hero's start point of the battle (off the
 *         enemy, so it isn't met again at once)
 * </pre>
 * Who won [inferred: the server's rule is not in the code]: the stand-in runs the client's own
 * ralroto.Battle on the snapshot and the same ticks it sends, so it sees what the clients play: for
 * each fighter, its unit dead is a loss (3), every unit of the other side dead a win (4), the
 * battle timer c_timerBattle run out a draw (6, no reward: BattleTh shows "Ничья"); a retreat (2)
 * or surrender (1) ends it at the fighter's next poll, and where others still fight its member and
 * unit leave the battle (event 5).
 * A win gives gold and experience; a win over the enemy takes it away from this hero's map for its
 * respawn time (10 s, the enemy's respaunTime in World part 6); then the next poll brings it back
 * (hero events 1004, 1005).
 */
final class Battles {
    static final int TICK = Battle.BATTLE_TICK_TIME;
    static final int WIN = 4, LOSS = 3, STEP_BACK = 2, SURRENDER = 1, DRAW = 6;
    static final int WIN_GOLD = 15, WIN_EXP = 20, RESPAWN_MS = 10000;
    /** The map where an attack on a hero is a call the hero may refuse (TileMap.battleReject). */
    static final int DUEL_MAP = 0;
    private static final int ENEMY_MEMBER = -1;
    /** CD_H, CD_W, CD_HW, CD_HH as GameData sends them. */
    static final int[] CD = {8, 16, 8, 4};
    /**
     * Battle bottles [inferred]: items of useType 8 (the type ItemsMenuList gives a battle slot)
     * go into bottle slots 0-2 (keys 1, 3, 7) in the order the hero has them. Type 10 (Items.KINDS)
     * is a fire bottle, sold by the map's seller (MapObjects): BOTTLE_HIT thousandths of life (a 500-1500 per mille roll) at one enemy,
     * with the rage strike's sprite, then 3 s of cooldown.
     */
    static final int BOTTLE_USE = InventoryItem.USE_TYPE_SKILL, BOTTLE = 10, BOTTLE_HIT = 200000, BOTTLE_COOLDOWN = 3000;

    /** One battle, the same ticks for all its fighters. */
    static final class Field {
        final int map, enemyInd;
        final long seed = 1 + new Random().nextInt(2147483645);
        /** Its heroes: those of the start (units 0, 1, ... and then the enemy's), then the joiners. */
        final List<Fight> fighters = new CopyOnWriteArrayList<>();
        /** The enemy's unit, and the highest unit index. */
        int enemyUnit = -1, lastUnit;
        Sim sim;
        long start;
        /** Events for the next tick, and those of every tick played, in order. */
        final List<Event> next = new ArrayList<>();
        final List<List<Event>> ticks = new ArrayList<>();

        /** With the map's enemy ({@code enemyInd} 0), or of heroes only (-1). */
        Field(int map, int enemyInd) {
            this.map = map;
            this.enemyInd = enemyInd;
        }
    }

    /** An event of a tick, as the clients get it and as the stand-in's own run plays it (no figures); not sent to {@code notFor}. */
    static final class Event {
        final byte[] client, sim;
        final Heroes.Hero notFor;

        Event(byte[] client, byte[] sim, Heroes.Hero notFor) {
            this.client = client;
            this.sim = sim;
            this.notFor = notFor;
        }
    }

    /** A hero's part in a running (or just ended) battle. */
    static final class Fight {
        final Heroes.Hero hero;
        final Field field;
        final int unit, side, heroX, heroY;
        /** Came in after the start (1321000), with the tick it came in at (0 for the others). */
        final boolean joined;
        int fromTick;
        /** The other side's hero, or null against the enemy. */
        Heroes.Hero opponent;
        int ticksSent;
        /** Every order the player gave: unit, target, x, y, type (0 walk or attack, 1 rage, 2 bottle). */
        final List<int[]> given = new CopyOnWriteArrayList<>();
        /** The hero's items in bottle slots 0-2. */
        final List<Items.Item> bottles = new ArrayList<>();
        volatile int exitReason;
        boolean endSent;
        BattleRecords.Record record;

        Fight(Heroes.Hero hero, Field field, int side, int x, int y, boolean joined) {
            this.hero = hero;
            this.field = field;
            this.side = side;
            this.joined = joined;
            unit = joined ? ++field.lastUnit : field.fighters.size();
            heroX = x;
            heroY = y;
            field.fighters.add(this);
        }
    }

    final Map<Heroes.Hero, Fight> fights = new ConcurrentHashMap<>();
    final BattleRecords records = new BattleRecords();
    /** Calls to a duel, from one hero id to another (call()). */
    final Set<Long> calls = ConcurrentHashMap.newKeySet();
    /** For the hero's experience (Social.gainExp), the other heroes and the events of used bottles. */
    private final GameServer server;

    Battles(GameServer server) {
        this.server = server;
    }
    /** Per hero id and map index: when the beaten enemy comes back (0: it is there). */
    private static final Map<Integer, long[]> respawns = new ConcurrentHashMap<>();

    /** True while the enemy of this map is gone for this hero. */
    static boolean enemyGone(Heroes.Hero h, int map) {
        long[] at = h == null ? null : respawns.get(h.id);
        return at != null && at[map] > System.currentTimeMillis();
    }

    private static long call(int from, int to) {
        return (long) from << 32 | to & 0xffffffffL;
    }

    /** HeroOnMap.swords and fightingWithMobInd of a hero: 1 and the enemy while it fights the enemy (others may join), 2 and -1 with heroes. */
    int[] swords(Heroes.Hero h) {
        Fight f = fights.get(h);
        if (f == null || f.exitReason != 0)
            return new int[] {0, -1};
        return f.field.enemyInd >= 0 ? new int[] {1, f.field.enemyInd} : new int[] {2, -1};
    }

    /** The hero left the game: a battle it was in is dropped and it is back on the map. */
    void leave(Heroes.Hero h) {
        if (fights.remove(h) != null)
            h.state = PlayerGameState.PLAYER_STATE_MAP;
    }

    /**
     * Hero events 1004 and 1005 (pre-respawn and respawn of the enemy) for each map whose enemy
     * this hero beat and whose respawn time is over; returns how many events it wrote.
     */
    int comeBack(Heroes.Hero h, Out events) {
        long[] at = respawns.get(h.id);
        int count = 0;
        for (int m = 0; at != null && m < at.length; m++) {
            if (at[m] == 0 || at[m] > System.currentTimeMillis())
                continue;
            at[m] = 0;
            World w = World.MAPS[m];
            events.b(-125).i(1004).u(w.id).i(0, World.ENEMY_X, World.ENEMY_Y);
            // the enemy as part 6 has it, without its way points
            events.b(-125).i(1005).u(w.id).i(0).u("slime", "Слизень", "slime").z(true).i(0, 0, 1, 10 + m);
            events.s(1).z(true).i(RESPAWN_MS).s(1, 0, 0, 300);
            count += 2;
        }
        return count;
    }

    byte[] handle(int id, DataInputStream r, Heroes.Hero h, Out.Batch batch) throws IOException {
        try {
            return handleOrThrow(id, r, h, batch);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) { // from the client's Battle reading the snapshot or an event
            System.out.println("stand-in: battle request " + id + ": " + e);
            return new Out(id + 2).bytes();
        }
    }

    private byte[] handleOrThrow(int id, DataInputStream r, Heroes.Hero h, Out.Batch batch) throws Exception {
        Fight f = h == null ? null : fights.get(h);

        switch (id) {
            case 1391000:
                return attack(r, h, batch);
            case 1392000:
                return attackHero(r, h, batch);
            case 1393000:
                return decline(r.readInt(), h, batch);
            case 1323000:
            case 1321000:
                return join(id, r, h, batch);
            case 1390000:
                return f == null || f.record != null ? new Out(1390002).bytes() : enter(f);
            case 1300100:
                return f == null || f.record == null ? new Out(1300102).bytes() : tick(r, f, batch);
            case 1324000:
                if (f == null || f.record == null || f.field.sim.getBattleTime() >= Battle.c_step_back_allow_time)
                    return new Out(1324002).bytes();
                leaveField(f, STEP_BACK);
                return new Out(1324001).bytes();
            case 1325000:
                if (f == null || f.record == null)
                    return new Out(1325002).bytes();
                leaveField(f, SURRENDER);
                return new Out(1325001).bytes();
            case 1500000:
                return f == null || !f.endSent ? new Out(1500002).bytes() : result(f);
            case 4621000:
            case 4620000:
            case 4622000:
                return records.handle(id, r, h, batch);
            default: // 1600000
                return f == null || !f.endSent ? new Out(1600002).i(-1, -1).bytes() : apply(f, batch);
        }
    }

    private byte[] attack(DataInputStream r, Heroes.Hero h, Out.Batch batch) throws IOException {
        int enemyInd = r.readInt();
        int enX = r.readInt(), enY = r.readInt(), cx = r.readInt(), cy = r.readInt();
        int reach = 3 * GameData.TILE;
        if (h == null || h.state != PlayerGameState.PLAYER_STATE_MAP || enemyInd != 0 || enemyGone(h, h.map)
                || World.ENEMY_X != enX || World.ENEMY_Y != enY
                || Math.abs(cx - enX) > reach || Math.abs(cy - enY) > reach)
            return new Out(1391002).bytes();
        Field b = new Field(h.map, enemyInd);
        fights.put(h, new Fight(h, b, 0, Math.max(World.px(0), enX - 5 * GameData.TILE / 2), enY, false));
        b.enemyUnit = b.lastUnit = 1;
        return started(new Out(1391001), h, batch, 0, new Out());
    }

    /** The reply {@code o} with the hero's state BATTLE (-66 = 1) after {@code count} events of its own. */
    private static byte[] started(Out o, Heroes.Hero h, Out.Batch batch, int count, Out events) {
        h.state = PlayerGameState.PLAYER_STATE_BATTLE;
        batch.write(o, count + 1, events.b(-66, PlayerGameState.PLAYER_STATE_BATTLE));
        return o.bytes();
    }

    private byte[] attackHero(DataInputStream r, Heroes.Hero h, Out.Batch batch) throws IOException {
        Heroes.Hero other = server.online(r.readInt());
        r.readInt();
        r.readInt();
        if (h == null || other == null || other == h || other.map != h.map
                || h.state != PlayerGameState.PLAYER_STATE_MAP || other.state != PlayerGameState.PLAYER_STATE_MAP)
            return new Out(1392005).bytes();
        Out calledOff = new Out();
        int calledOffCount = 0;
        if (h.map == DUEL_MAP && !calls.remove(call(other.id, h.id))) {
            if (other.options[1] != 0)
                return new Out(1392003).bytes();
            if (!calls.add(call(h.id, other.id)))
                return new Out(1392009).bytes();
            server.push(h, 1, new Out().b(-125).i(1302).z(false, true).i(other.id).u(other.name).bytes());
            server.push(other, 1, new Out().b(-125).i(1302).z(true, false).i(h.id).u(h.name).bytes());
            return new Out(1392008).bytes();
        } else if (h.map == DUEL_MAP) { // the call of the other, accepted
            server.push(other, 1, new Out().b(-125).i(1301).z(false).i(h.id).bytes());
            calledOff.b(-125).i(1301).z(false).i(other.id);
            calledOffCount = 1;
        }
        // the attacker 2.5 tiles left of the attacked, as with the enemy
        Field b = new Field(h.map, -1);
        Fight mine = new Fight(h, b, 0, Math.max(World.px(0), other.x - 5 * GameData.TILE / 2), other.y, false);
        Fight its = new Fight(other, b, 1, other.x, other.y, false);
        mine.opponent = other;
        its.opponent = h;
        b.lastUnit = 1;
        fights.put(h, mine);
        fights.put(other, its);
        other.state = PlayerGameState.PLAYER_STATE_BATTLE;
        server.push(other, 1, new Out().b(-66, PlayerGameState.PLAYER_STATE_BATTLE).bytes());
        return started(new Out(1392001), h, batch, calledOffCount, calledOff);
    }

    private byte[] decline(int with, Heroes.Hero h, Out.Batch batch) {
        if (h == null || !(calls.remove(call(h.id, with)) | calls.remove(call(with, h.id))))
            return new Out(1393002).bytes();
        Heroes.Hero other = server.online(with);
        if (other != null)
            server.push(other, 1, new Out().b(-125).i(1301).z(true).i(h.id).bytes());
        Out o = new Out(1393001);
        batch.write(o, 1, new Out().b(-125).i(1301).z(false).i(with));
        return o.bytes();
    }

    /** 1323000 the battle another hero fights with the map's enemy, 1321000 joining it on that hero's side. */
    private byte[] join(int id, DataInputStream r, Heroes.Hero h, Out.Batch batch) throws IOException {
        Heroes.Hero other = server.online(r.readInt());
        Fight theirs = other == null ? null : fights.get(other);
        if (h == null || h.state != PlayerGameState.PLAYER_STATE_MAP || theirs == null || other.map != h.map || theirs.record == null
                || theirs.exitReason != 0 || theirs.field.enemyInd < 0)
            return new Out(id + 2).bytes();
        Field b = theirs.field;
        if (id == 1323000)
            return info(new Out(1323001), "Слизень", 1).bytes();
        Fight f;
        synchronized (b) {
            f = new Fight(h, b, theirs.side, theirs.heroX, Math.min(World.px(World.H - 1), theirs.heroY + GameData.TILE), true);
            f.fromTick = b.ticks.size();
            Out member = new Out().b(BattleEvent.EVENT_ADD_MEMBER).i(h.id);
            member(member, h.id, f.side, f.heroX, f.heroY);
            b.next.add(new Event(member.bytes(), member.bytes(), h));
            Out unit = new Out().b(BattleEvent.EVENT_ADD_UNIT), simUnit = new Out().b(BattleEvent.EVENT_ADD_UNIT);
            heroUnit(unit, f, true);
            heroUnit(simUnit, f, false);
            b.next.add(new Event(unit.bytes(), simUnit.bytes(), null));
        }
        fights.put(h, f);
        return started(new Out(1321001), h, batch, 0, new Out());
    }

    /** BattleInfo: name, intro, win and lose texts, GenHead, no highers, attack info. */
    private static Out info(Out o, String name, int level) {
        return o.u(name, name + " преградил путь.", name + " повержен.", name + " победил.").i(0).b(0).u(name + ", уровень " + level);
    }

    private byte[] enter(Fight f) throws Exception {
        Field b = f.field;
        String foe = f.opponent == null ? "Слизень" : f.opponent.name;
        Out o = info(new Out(1390001), foe, f.opponent == null ? 1 : f.opponent.level);
        synchronized (f.hero) {
            for (Items.Item it : f.hero.items)
                if (it.kind().useType == BOTTLE_USE && f.bottles.size() < 3)
                    f.bottles.add(it);
        }
        byte[] shown = snapshot(f, true);
        synchronized (b) {
            if (b.sim == null) { // the first of its fighters to come starts it
                b.sim = new Sim(snapshot(f, false));
                b.start = System.currentTimeMillis();
            }
            f.record = new BattleRecords.Record(f.hero, foe, shown);
        }
        return o.raw(shown).bytes();
    }

    /**
     * The Battle snapshot at the battle's start, from the side of {@code f}. The
     * stand-in's own simulation gets the heroes and the slime without their figures: these are
     * drawing only, and this JVM may have none loaded.
     */
    private static byte[] snapshot(Fight f, boolean figure) {
        Field b = f.field;
        Out s = new Out();
        s.i(0).l(b.seed).z(false);
        // BattleMember of the hero: automation, id, side, his units {its unit}, 20 skipped, no limit of
        // uses (-1), its bottles, 4 skipped, step back 1 (peaceful), nothing more
        s.i(0, f.hero.id, f.side, 1, f.unit).i(new int[20]).i(-1, f.bottles.size());
        for (int slot = 0; slot < f.bottles.size(); slot++) {
            Items.Item it = f.bottles.get(slot);
            // BattleBottle: icon, name, description, count, effect, type id, count before, slot, cooldown
            s.u("*", it.kind().name, it.kind().description).i(it.count).raw(effect(BOTTLE_HIT).bytes());
            s.i(it.type, it.count).b(slot).i(0, BOTTLE_COOLDOWN);
        }
        s.i(new int[4]).i(1).s(0);
        List<Fight> first = new ArrayList<>();
        for (Fight x : b.fighters)
            if (!x.joined)
                first.add(x);
        int units = first.size() + (b.enemyInd >= 0 ? 1 : 0);
        s.i(units - 1, units + (f.joined ? 1 : 0));
        for (Fight x : first)
            member(s, x.hero.id, x.side, x.heroX, x.heroY);
        if (b.enemyInd >= 0)
            member(s, ENEMY_MEMBER, 1, World.ENEMY_X, World.ENEMY_Y);
        if (f.joined)
            member(s, f.hero.id, f.side, f.heroX, f.heroY);
        s.i(units);
        for (Fight x : first)
            heroUnit(s, x, figure);
        if (b.enemyInd >= 0) {
            int body = figure ? 0 : -1;
            unit(s, first.size(), false, 1, World.ENEMY_X, World.ENEMY_Y, 0, body, body, ENEMY_MEMBER, 80, 4, 1500, 2500, "Слизень");
            noGraphic(s);
            s.z(false).i(0).z(false);
        }
        // battle time, no punches, no deadmen, can run, centre for reachable points
        s.i(0, 0, 0).z(true).i(f.heroX, f.heroY);
        return s.bytes();
    }

    /** A hero's BattleUnit: 100 life, 10 damage a second, 50 px a second. */
    private static void heroUnit(Out s, Fight f, boolean figure) {
        unit(s, f.unit, true, f.side, f.heroX, f.heroY, 1, -1, -1, f.hero.id, 100, 10, 1000, 5000, f.hero.name);
        if (figure)
            GameData.graphic(s, f.hero.race, f.hero.gender);
        else
            noGraphic(s);
        s.z(false).i(0).z(false);
    }

    static void noGraphic(Out s) {
        s.b(-1);
        for (int k = 0; k < StrategGraphic.ITEMS_SPRITES_SLOTS_COUNT; k++)
            s.s(-1);
    }

    /** BattleMemberSmall: id, side, attack sprite, start point, no effects, no spawns, no rage, nothing stopped. */
    private static void member(Out s, int id, int side, int x, int y) {
        s.i(id, side, 0, x, y).i(new int[20]).i(0).i(0, 0, 0).s(0);
    }

    /** BattleUnit up to its StrategGraphic, standing; the slime (80 life, 4 damage every 1.5 s, 25 px a second) chooses its target itself. */
    private static void unit(Out s, int ind, boolean avatar, int side, int x, int y, int drawType, int body, int head,
            int member, int life, int hitPower, int hitEveryMs, int speed, String name) {
        s.i(ind).z(avatar).i(side).l(life).i(0).z(false, !avatar).i(8, 0).s(CD).z(false);
        s.s(0, 0, 0, 0).z(false, false, false).s(0, 0).s(150, CD[2], CD[3]).s(-1, -2, 0, 0);
        s.l(0).l(0).l(0).i(0, 0, 0, 0).z(false).i(0, 0, 0, 0).z(false, false).i(new int[7 + 4 + 6 + 2]);
        s.i(x, y, drawType, -1).s(0, -13, 0).i(body, head, side, member, 0).l(life).l(life);
        // BattleParams: fighter with 24 px reach, attack and defence 10, 100000 / speed ms a pixel
        s.z(false, true).i(24, 10, 10, 0, hitPower, 0, 0, 0, 0, 0, 0, hitEveryMs).i(1, speed).i(1, speed);
        s.i(1).i(new int[7]).u(name).z(side == 1, false, false).i(0).z(true).l(0).z(false).b(side);
    }

    private byte[] tick(DataInputStream r, Fight f, Out.Batch batch) throws Exception {
        Field b = f.field;
        for (int n = r.readInt(); n > 0; n--) {
            int unit = r.readInt(), target = r.readInt(), x = r.readInt(), y = r.readInt();
            int type = r.readByte();
            int slot = r.readInt();
            r.readInt();
            f.given.add(new int[] {unit, target, x, y, type});
            // Orders of the hero's avatar only.
            byte[] order = unit != f.unit ? null
                    : type == 0 ? new Out().b(BattleEvent.EVENT_SET_TARGET_BY_PLAYER).i(unit, target, x, y).bytes()
                    : type == 1 && target >= 0 ? rage(unit, target)
                    : type == 2 && slot >= 0 && slot < f.bottles.size() && throwBottle(f, slot)
                            ? bottle(unit, target, x, y, f.bottles.get(slot).type, slot) : null;
            if (order != null)
                synchronized (b) {
                    b.next.add(new Event(order, order, null));
                }
        }
        // One reply about every tick: the client asks again as soon as it has applied this one.
        long wait = b.start + (f.ticksSent + 1L) * TICK - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Out entries = new Out();
        int count = 0;
        synchronized (b) {
            play(b, Math.max(f.ticksSent + 1, (int) ((System.currentTimeMillis() - b.start) / TICK)));
            for (int t = f.ticksSent; t < b.ticks.size(); t++) {
                List<byte[]> events = new ArrayList<>();
                for (Event e : b.ticks.get(t))
                    if (e.notFor != f.hero)
                        events.add(e.client);
                for (byte[] e : events)
                    entries.b(0).i(t).raw(e);
                if (events.isEmpty())
                    entries.b(2).i(t);
                count += Math.max(1, events.size());
                f.record.tick(t, events);
            }
            f.ticksSent = b.ticks.size();
        }
        if (f.exitReason != 0) {
            f.endSent = true;
            records.end(f.record, f.ticksSent, f.exitReason);
            return new Out(1300110).i(f.exitReason).s(count).raw(entries.bytes()).bytes();
        }
        Out o = new Out(1300101).s(count).raw(entries.bytes());
        batch.write(o, 0, new Out());
        return o.bytes();
    }

    /** Plays the battle up to tick {@code due}, the waiting events in the first new tick, and decides it for each of its fighters. */
    private static void play(Field b, int due) {
        Vector quanta = new Vector();
        for (int t = b.ticks.size(); t < due; t++) {
            List<Event> events = new ArrayList<>(b.next);
            b.next.clear();
            BattleEvent[] played = new BattleEvent[events.size()];
            for (int k = 0; k < played.length; k++)
                played[k] = read(events.get(k).sim);
            b.ticks.add(events);
            quanta.addElement(new BattleQuantumEvent(played));
        }
        b.sim.play(quanta);
        for (Fight x : b.fighters) {
            if (x.exitReason != 0 || b.ticks.size() <= x.fromTick)
                continue;
            boolean othersGone = b.enemyInd < 0 || x.side != 0 || b.sim.gone(b.enemyUnit);
            for (Fight y : b.fighters)
                othersGone &= y.side == x.side || b.sim.gone(y.unit);
            x.exitReason = b.sim.gone(x.unit) ? LOSS : othersGone ? WIN
                    : b.sim.getBattleTime() >= Com.c_timerBattle * 1000 ? DRAW : 0;
        }
    }

    private static BattleEvent read(byte[] event) {
        try {
            return new BattleEvent(new DataInputStream(new ByteArrayInputStream(event)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fighter leaves before the end; where others still fight, its member and unit leave the battle with the next tick. */
    private static void leaveField(Fight f, int reason) {
        Field b = f.field;
        synchronized (b) {
            f.exitReason = reason;
            for (Fight x : b.fighters)
                if (x != f && x.exitReason == 0) {
                    byte[] e = new Out().b(BattleEvent.EVENT_REMOVE_MEMBER).i(f.hero.id, 1, f.unit).bytes();
                    b.next.add(new Event(e, e, null));
                    return;
                }
        }
    }

    /**
     * A rage strike: a dist punch of the avatar at the target, costing rage, from
     * no bottle; the client sets its sprite, power and push from the rage it has. BottleEffect:
     * 30 px wide, reaching c_rage_distance, 300 ms of flight, on enemies, pushing from the striker.
     */
    private static byte[] rage(int unit, int target) {
        Out e = new Out().b(BattleEvent.EVENT_ADD_DIST_PUNCH).z(false).i(unit, target, 0, 0, -1, -1, 0, 1, -1).b(-1);
        return e.raw(effect(0).bytes()).bytes();
    }

    /** A thrown bottle: a dist punch from its slot at the target or ground point, costing no rage. */
    private static byte[] bottle(int unit, int target, int x, int y, int type, int slot) {
        Out e = new Out().b(BattleEvent.EVENT_ADD_DIST_PUNCH).z(false).i(unit, target, 0, 0, x, y, 0, 0, type).b(slot);
        return e.raw(effect(BOTTLE_HIT).bytes()).bytes();
    }

    /** The BottleEffect of a rage strike (hitPower 0: the client sets it) or of a fire bottle. */
    private static Out effect(int hitPower) {
        Out e = new Out().i(hitPower == 0 ? 0 : Battle.c_rage_Bushs[1], hitPower, 0, 0, 0, 30, Battle.c_rage_distance, 300);
        e.z(true, false, false, true, false, false, true, false);
        return e.i(new int[7 + 3 + 5 + 3]).z(false).i(new int[5]).z(false, false).i(0, 0, 0, 0, 0, 0);
    }

    /**
     * Takes one piece of the bottle's item from the hero (the item goes with its last), and the
     * item change goes to the hero's inventory in its next batch; false when none is left.
     */
    private boolean throwBottle(Fight f, int slot) {
        Items.Item it = f.bottles.get(slot);
        synchronized (f.hero) {
            int k = f.hero.items.indexOf(it);
            if (it.count <= 0 || k < 0)
                return false;
            Items.Reply x = new Items.Reply(0);
            Items.take(x, f.hero, k, 1);
            x.done(f.hero);
            server.push(f.hero, x.count, x.events.bytes());
            return true;
        }
    }

    /** 1500001: not a fast finish, the exit reason, the reward of a win, 30 s on the result window, no quests. */
    private byte[] result(Fight f) {
        boolean win = f.exitReason == WIN;
        Out o = new Out(1500001).z(false).i(f.exitReason, 0, 0, win ? WIN_EXP : 0, 0, win ? WIN_GOLD : 0, 0, 0, 0, 0);
        return o.u(win ? "+" + WIN_GOLD + " золота, +" + WIN_EXP + " опыта" : "").i(0, 0, 30, 0).bytes();
    }

    private byte[] apply(Fight f, Out.Batch batch) {
        Heroes.Hero h = f.hero;
        fights.remove(h);
        Out ev = new Out();
        int count = 1;
        synchronized (h) {
            if (f.exitReason == WIN) {
                h.gold += WIN_GOLD;
                if (f.opponent == null)
                    respawns.computeIfAbsent(h.id, k -> new long[World.MAPS.length])[f.field.map] = System.currentTimeMillis() + RESPAWN_MS;
                server.social.gainExp(h, WIN_EXP); // its events go first in this batch
                ev.b(-117).i(h.gold);
                count++;
            }
            h.state = PlayerGameState.PLAYER_STATE_MAP;
            h.x = f.heroX;
            h.y = f.heroY;
        }
        ev.b(-66, PlayerGameState.PLAYER_STATE_MAP);
        Out o = f.opponent == null ? new Out(1600001).i(0, f.field.enemyInd) : new Out(1600001).i(2, f.opponent.id);
        batch.write(o, count, ev);
        return o.i(f.heroX, f.heroY).bytes();
    }

    /**
     * The client's own simulation of the battle, played on the ticks sent. It runs in this JVM
     * without a window: when the client isn't here (stubs/start.sh starts the stand-in on its
     * own), the battle constants come from the stand-in's own constants reply and the frames and
     * hit-number fonts the simulation touches are the client's placeholders. Where the client
     * shares the JVM (the job tests), the order markers of this run join the client's
     * (BattleTh.addDrawOrder is static): a drawing matter only.
     */
    static final class Sim extends Battle {
        Sim(byte[] snapshot) throws Exception {
            super(map(), new DataInputStream(new ByteArrayInputStream(snapshot)), new Object());
        }

        private static TileMap map() throws IOException {
            synchronized (Sim.class) {
                if (Battle.CD_W == 0) {
                    NetRequest constants = new NetRequest();
                    byte[] b = GameData.reply(3);
                    constants.dis = new DataInputStream(new ByteArrayInputStream(b, 4, b.length - 4));
                    Com.LoadConstants(constants);
                }
                if (ImagesGlobal.animClientSprites == null)
                    ImagesGlobal.loadAnimSprites();
                if (BattleUnit.mFont == null)
                    BattleUnit.mFont = BattleUnit.dGFont = BattleUnit.dRFont =
                            new MystFont(null, 0, 0, 0, 0, 8, 8, new int[0], null, 0, 0);
            }
            TileMap map = new TileMap();
            map.widthTl = World.W;
            map.heightTl = World.H;
            map.widthPx = World.W * GameData.TILE;
            map.heightPx = World.H * GameData.TILE;
            map.cells = new TileMapCell[World.W][World.H];
            for (int x = 0; x < World.W; x++)
                for (int y = 0; y < World.H; y++)
                    map.cells[x][y] = new TileMapCell();
            map.pathfindingGrid = new PathfindingGrid(World.W, World.H);
            return map;
        }

        /** Plays these quanta, one 50 ms tick each. */
        void play(Vector quanta) {
            addEventsWithoutSpeedCorrection(quanta);
            setsAfterThisBattleIncomeActualFromPreviousBattle(Mystery.currentTimeMillis - (long) quanta.size() * TICK);
            processBattle();
        }

        BattleUnit unit(int ind) {
            return getUnit(ind);
        }

        /** Dead, or already taken off the field. */
        boolean gone(int ind) {
            return getUnit(ind) == null || getUnit(ind).Dead;
        }
    }
}
