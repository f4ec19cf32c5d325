// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import Moduls.Town;
import Moduls.strategevents.StrategEventSupportItemsDifElement;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The map objects (towns) each map has after its sign and chest, and their requests
 * (GameMapObjectsController, OtherMenuList 190-197, 201; every object request starts with the
 * town's UTF GPFile, "kind-mapId"). Every map holds one of each, at the tiles of TOWNS:
 * <pre>
 * 402 seller      4140210 → 4140211 items sold, goods (4140212 when the hero can pay for none of them);
 *                 4140220 buy {gp, int index, long typeId} → 4140221 / 4140222 UTF info;
 *                 4140230 buy back {gp, int index, long typeId} → 4140231 / 4140232 UTF info
 * 403 pet seller  4140310 → 4140311 head, body, info (4140312 + needGold when short); 4140320 → 4140321 BATCH
 * 404 map portal  4140410 → 4140411 false, info; 4140420 → 4140421 BATCH with -67 (to the other map)
 * 405 point portal 4140510 → 4140511 false, info (4140512 when the fee is short); 4140520 → 4140521 x, y, false, BATCH
 * 406 decor maker 4140610 → 4140611 info; 4140620 → 4140621 decors, BATCH (once per hero and map)
 * 407/408 heat    4140700 → 4140701 (4140705 when a heat runs) info; 4140800 → 4140801 info
 * 409 quester     quests 4141010 take, 4141030 refuse, 4141020 hand in, each {UTF map, short quester, short quest}
 * 401 quest chest "qchest": opens (4140100) only for a held quest that needs it and hasn't used it
 * </pre>
 * The seller's goods carry no typeId on the wire (loadItemsSellerItemsData reads none), so the
 * client sends 0 and a good is known by its index; the typeId sent is not checked. Reply ids not
 * named by the client's code (x2, x12) are its failure branches.
 */
final class MapObjects {
    /** Per hero, not kept between runs. */
    static final class State {
        int petHead = -1, petBody = -1;
        /** Items sold to the sellers, for buying back: item type. */
        final List<Integer> sold = new ArrayList<>();
        /** Map ids where the hero used the decor maker. */
        final Set<String> decors = new HashSet<>();
        long heatStart;
        /** Held quests (key "map:quester:quest") and whether their chest was opened; done quests. */
        final Map<String, Boolean> quests = new HashMap<>();
        final Set<String> done = new HashSet<>();
        /** The quest on the compass, as the last 1400000 said; null for none. */
        volatile String compassed;
    }

    static final int SELLER = 2, PETS = 3, PORTAL = 4, POINT = 5, DECOR = 6, HEAT_START = 7, HEAT_FINISH = 8,
            QUESTER = 9, QCHEST = 10;
    /** Type, tile x, y of towns 2 on. */
    private static final int[][] TOWNS = {
        {Town.TYPE_ITEMS_SELLER, 1, 8}, {Town.TYPE_PET_SELLER, 3, 8}, {Town.TYPE_MAP_PORTAL, 5, 8},
        {Town.TYPE_POINT_PORTAL, 1, 5}, {Town.TYPE_DECOR_CREATOR, 10, 8}, {Town.TYPE_HEAT_START, 1, 1},
        {Town.TYPE_HEAT_FINISH, 10, 1}, {Town.TYPE_QUESTER, 2, 6}, {Town.TYPE_CHEST, 5, 2},
    };
    static final int COUNT = TOWNS.length;
    private static final String[] KINDS = {
        "seller", "pets", "portal", "point", "decor", "heat", "finish", "quester", "qchest",
    };
    /** The point portal's fee and where it puts the hero (tile); the pet's price. */
    static final int POINT_FEE = 30, POINT_X = 8, POINT_Y = 5, PET_PRICE = 15;
    /** Goods: item type (Items.KINDS), gold price. */
    private static final int[][] GOODS = {{9, 60}, {Battles.BOTTLE, 90}};
    /** Tiles the decor maker fills with decor 2. */
    private static final int[][] MADE = {{9, 9}, {10, 9}};
    /** Quests of the quester: name, the chest each needs, gold reward. */
    private static final String[][] QUESTS = {{"Клад", "qchest", "25"}, {"Руна", "rune", "40"}};

    private MapObjects() {
    }

    /** Part 5: towns 2 on (sprite 2, which does not block). */
    static void towns(Out o, World map) {
        for (int k = 0; k < COUNT; k++) {
            int type = TOWNS[k][0];
            boolean chest = type == Town.TYPE_CHEST;
            o.s(TOWNS[k][1], TOWNS[k][2], chest ? 1 : 2, 2, 0, 40).i(100 + k).s(type, 0).u(chest ? "qchest" : "").s(0);
            o.u(KINDS[k], KINDS[k] + "-" + map.id);
            if (type == Town.TYPE_ITEMS_SELLER)
                o.z(false).s(32);
            else if (type == Town.TYPE_MAP_PORTAL || type == Town.TYPE_POINT_PORTAL)
                o.z(false);
            else if (type == Town.TYPE_DECOR_CREATOR)
                o.i(MADE.length).i(MADE[0][0], MADE[0][1], 2, MADE[1][0], MADE[1][1], 2);
        }
    }

    /** Part 19: the states of towns 2 on, then the decors changed on the map. */
    static void states(Out o, World map, Heroes.Hero h) {
        State s = h == null ? new State() : h.objects;
        for (int k = 0; k < COUNT; k++) {
            boolean used = k + 2 == DECOR && s.decors.contains(map.id) || k + 2 == HEAT_START && s.heatStart != 0
                    || k + 2 == QCHEST && openedQuestChest(s, map);
            o.i(used ? 1 : 0);
        }
        boolean made = s.decors.contains(map.id);
        o.i(made ? MADE.length : 0);
        for (int k = 0; made && k < MADE.length; k++)
            o.i(MADE[k][0], MADE[k][1], 2);
    }

    /** Part 18: the quester (quester index 0, town QUESTER) and its quests. */
    static void questers(Out o, World map) {
        o.s(1).u("quester-" + map.id, "Есть работа.", "Спасибо!").b(2).s(54).z(false, false).u("Квесты");
        o.s(QUESTS.length);
        for (int q = 0; q < QUESTS.length; q++)
            quest(o, map.id, q);
    }

    /** QuestSingle: ids, no requirements, one chest to open on the map, a gold reward. */
    private static void quest(Out o, String map, int q) {
        int gold = Integer.parseInt(QUESTS[q][2]);
        o.u(map).s(0, q).i(0, 99999, 0, 99999, 0, 99999, 0, 99999).b(0, 0);
        o.u(QUESTS[q][0], "Открой сундук «" + QUESTS[q][1] + "».").i(-1).z(false).s(0).z(false).s(0).z(false).s(2, 0);
        o.i(0, 0).z(true).s(0, 0, 0).i(0, gold, 0, gold, 0).s(0, -1).z(false).l(0).b(0).l(0).i(0);
        o.s(1).u(QUESTS[q][1]).s(1, 1).u(map).z(false).s(0);
        o.u("", "").s(-1, -1, -1).z(false).u("").z(false).u("", "");
        o.z(true, true, true, false, false, false, true, false);
    }

    /** QuestInPlayer of a held quest: no time limit, no kill target, its chest count, the ways. */
    private static void questInPlayer(Out o, String map, int q, boolean opened) {
        quest(o, map, q);
        o.l(-1).z(false).i(-1).s(0, 0, 0, 0);
        if (opened)
            o.s(1).u(QUESTS[q][1]).s(1);
        else
            o.s(0);
        // ways: drops, monsters, decors, chests (one: to the quest chest), questers, items; back to the quester
        o.b(0, 0, 0, 1);
        if (QUESTS[q][1].equals("qchest"))
            o.b(1, 0).s(QCHEST);
        else
            o.b(1, 6); // not on the map: search it
        o.b(0, 0, 1, 0).s(QUESTER);
    }

    /**
     * The Highers of the hero's force: the pet (name, body, head, hp, cost, type, level, spend
     * time, sx, sy, eatable, immortal, no params, abilities or skills), or none.
     */
    static void pet(Out o, State s) {
        o.b(s.petBody < 0 ? 0 : 1);
        if (s.petBody >= 0)
            o.u("Слизень").s(s.petBody, s.petHead).i(100, 0).b(0).s(1).i(0).s(-1, -1).z(false, false).b(0, 0).s(0);
    }

    /** The end of the full synch: quests held, the compassed one, the done list. */
    static void quests(Out o, State s) {
        o.s(s.quests.size());
        for (Map.Entry<String, Boolean> e : s.quests.entrySet())
            questInPlayer(o, e.getKey().substring(0, e.getKey().indexOf(':')), questIndex(e.getKey()), e.getValue());
        String c = s.compassed;
        o.z(c != null && s.quests.containsKey(c));
        if (c != null && s.quests.containsKey(c))
            o.u(c.substring(0, c.indexOf(':'))).s(0, questIndex(c));
        done(o, s);
    }

    /** -67: map, id, position; quest ways for no quests (their maps change) and the done list. */
    static Out curMap(Out ev, World to, int[] at, State s) {
        Out data = new Out().s(0);
        done(data, s);
        return ev.b(-67).s(to.index).u(to.id).i(at[0], at[1]).blob(data.bytes());
    }

    /** QuestStrateg.loadFromStreamJustDone: key "quester:quest", then the id. */
    private static void done(Out o, State s) {
        o.s(s.done.size());
        for (String d : s.done)
            o.u(d.substring(d.indexOf(':') + 1)).u(d.substring(0, d.indexOf(':'))).s(0, questIndex(d));
    }

    /** The reply to an object or quest request, or null when the id is not one of them. */
    static byte[] handle(int id, DataInputStream r, Heroes.Hero h, Out.Batch batch) throws IOException {
        if (id / 100000 != 41 || id == 4140100)
            return null;
        if (h == null)
            return new Out(id + 2).bytes();
        World map = World.MAPS[h.map];
        State s = h.objects;
        if (id >= 4141000) {
            String key = r.readUTF() + ":" + r.readShort() + ":" + r.readShort();
            String[] k = key.split(":");
            int q = Integer.parseInt(k[2]);
            // A quest is taken and handed in at its quester, and refused from anywhere.
            if (!k[0].equals(map.id) && id != 4141030 || !k[1].equals("0") || q < 0 || q >= QUESTS.length)
                return new Out(id + 2).bytes();
            return quest(id, key, q, map, h, batch);
        }
        String gp = r.readUTF();
        int town = -1;
        for (int k = 0; k < COUNT; k++)
            if (gp.equals(KINDS[k] + "-" + map.id))
                town = k + 2;
        Out o;
        Out ev = new Out();
        switch (id) {
            case 4140210:
                if (town != SELLER)
                    break;
                if (h.gold < GOODS[0][1] && s.sold.stream().allMatch(t -> h.gold < backPrice(t)))
                    return new Out(4140212).u("Товары от " + GOODS[0][1] + " золотых").i(0).l(GOODS[0][1]).z(false)
                            .bytes();
                return goods(new Out(4140211).u("Лучшие товары!"), s).bytes();
            case 4140220:
            case 4140230: {
                int ind = r.readInt();
                r.readLong();
                boolean back = id == 4140230;
                if (town != SELLER || ind < 0 || ind >= (back ? s.sold.size() : GOODS.length))
                    break;
                int type = back ? s.sold.get(ind) : GOODS[ind][0];
                int price = back ? backPrice(type) : GOODS[ind][1];
                if (h.gold < price)
                    return new Out(id + 2).u("Не хватает " + (price - h.gold) + " золотых").bytes();
                if (back)
                    s.sold.remove(ind);
                h.gold -= price;
                h.items.add(new Items.Item(type));
                o = goods(new Out(id + 1), s);
                ev.b(-117).i(h.gold).b(-121).s(1).b(StrategEventSupportItemsDifElement.ACTON_ADD).s(h.items.size() - 1);
                h.writeItem(ev, h.items.size() - 1);
                batch.write(o, 2, ev);
                return o.bytes();
            }
            case 4140310:
                if (town != PETS)
                    break;
                o = h.gold < PET_PRICE ? new Out(4140312).i(0, 0).u("Слизень за " + PET_PRICE + " золотых").l(PET_PRICE)
                        : new Out(4140311).i(0, 0).u("Купить слизня за " + PET_PRICE + " золотых?");
                return o.bytes();
            case 4140320:
                if (town != PETS || h.gold < PET_PRICE)
                    break;
                h.gold -= PET_PRICE;
                s.petHead = 0;
                s.petBody = 0;
                o = new Out(4140321);
                ev.b(-117).i(h.gold).b(-108).b(1); // force: max troops 1, the pet
                pet(ev, s);
                batch.write(o, 2, ev);
                return o.bytes();
            case 4140410:
                if (town != PORTAL)
                    break;
                return new Out(4140411).z(false).u("Перейти на карту " + World.MAPS[map.exitTo].name + "?").bytes();
            case 4140420: {
                if (town != PORTAL)
                    break;
                World to = World.MAPS[map.exitTo];
                int[] at = {World.px(4), World.px(5)};
                h.moveTo(to.index, at);
                o = new Out(4140421);
                curMap(ev, to, at, s);
                batch.write(o, 1, ev);
                return o.bytes();
            }
            case 4140510:
                if (town != POINT)
                    break;
                if (h.gold < POINT_FEE)
                    return new Out(4140512).u("Проход стоит " + POINT_FEE + " золотых", "Нет золота").i(0).l(POINT_FEE)
                            .z(false).bytes();
                return new Out(4140511).z(false).u("Перенестись за " + POINT_FEE + " золотых?").bytes();
            case 4140520:
                if (town != POINT || h.gold < POINT_FEE)
                    break;
                h.gold -= POINT_FEE;
                h.x = World.px(POINT_X);
                h.y = World.px(POINT_Y);
                o = new Out(4140521).i(h.x, h.y).z(false);
                batch.write(o, 1, ev.b(-117).i(h.gold));
                return o.bytes();
            case 4140610:
                if (town != DECOR || s.decors.contains(map.id))
                    break;
                return new Out(4140611).u("Построить мост?").bytes();
            case 4140620:
                if (town != DECOR || !s.decors.add(map.id))
                    break;
                o = new Out(4140621).i(MADE.length);
                for (int[] t : MADE)
                    o.i(t[0], t[1], 2);
                batch.write(o, 0, ev);
                return o.bytes();
            case 4140700:
                if (town != HEAT_START)
                    break;
                o = new Out(s.heatStart == 0 ? 4140701 : 4140705).u(s.heatStart == 0 ? "Заезд начат!" : "Заезд начат заново!");
                s.heatStart = System.currentTimeMillis();
                return o.bytes();
            case 4140800:
                if (town != HEAT_FINISH)
                    break;
                if (s.heatStart == 0)
                    return new Out(4140801).u("Сначала начни заезд у старта.").bytes();
                long secs = (System.currentTimeMillis() - s.heatStart) / 1000;
                s.heatStart = 0;
                return new Out(4140801).u("Заезд окончен за " + secs + " с!").bytes();
        }
        return new Out(id + 2).bytes();
    }

    private static boolean openedQuestChest(State s, World map) {
        for (Map.Entry<String, Boolean> e : s.quests.entrySet())
            if (e.getKey().startsWith(map.id + ":") && e.getValue())
                return true;
        return false;
    }

    /**
     * 4140100 for the quest chest: it opens for a held quest of this map that needs it and hasn't
     * opened it yet.
     */
    static byte[] questChest(Heroes.Hero h, Out.Batch batch) {
        World map = World.MAPS[h.map];
        for (Map.Entry<String, Boolean> e : h.objects.quests.entrySet()) {
            String key = e.getKey();
            if (key.startsWith(map.id + ":") && !e.getValue() && QUESTS[questIndex(key)][1].equals("qchest")) {
                e.setValue(true);
                Out o = new Out(4140101).u("Клад найден!");
                batch.write(o, 0, new Out());
                return o.bytes();
            }
        }
        return new Out(4140102).bytes();
    }

    private static int questIndex(String key) {
        return Integer.parseInt(key.substring(key.lastIndexOf(':') + 1));
    }

    private static byte[] quest(int id, String key, int q, World map, Heroes.Hero h, Out.Batch batch) {
        State s = h.objects;
        Out o = new Out(id + 1);
        Out ev = new Out();
        int count = 0;
        switch (id) {
            case 4141010: // take
                if (s.quests.containsKey(key) || s.done.contains(key) || s.quests.size() >= 10)
                    return new Out(4141012).bytes();
                s.quests.put(key, false);
                questInPlayer(o, map.id, q, false);
                break;
            case 4141030: // refuse
                if (s.quests.remove(key) == null)
                    return new Out(4141032).bytes();
                break;
            case 4141020: // hand in: the quest's chest must have been opened
                if (!Boolean.TRUE.equals(s.quests.get(key)))
                    return new Out(4141022).bytes();
                s.quests.remove(key);
                s.done.add(key);
                h.gold += Integer.parseInt(QUESTS[q][2]);
                o.u("Квест «" + QUESTS[q][0] + "» выполнен! Награда: " + QUESTS[q][2] + " золотых.");
                ev.b(-117).i(h.gold);
                count = 1;
                break;
            default:
                return new Out(id + 2).bytes();
        }
        batch.write(o, count, ev);
        return o.bytes();
    }

    /** What a seller buys an item of this type back for: what selling it gave (Items, 4330000). */
    private static int backPrice(int type) {
        return Items.KINDS[type].cost * Items.SELL_PERCENT / 100;
    }

    /** The seller's lists: bought back (sold list) and goods, as loadItemsSeller*Data read them. */
    private static Out goods(Out o, State s) {
        o.i(s.sold.size());
        for (int type : s.sold)
            o.u("", Items.KINDS[type].name, "Проданная вещь.").z(false).b(0, 0).i(backPrice(type), 0, 1).z(false);
        o.i(GOODS.length);
        for (int[] g : GOODS)
            o.u("", Items.KINDS[g[0]].name, "Товар торговца.").z(false).b(0, 0).i(1, g[1], 0).z(false);
        return o;
    }
}
