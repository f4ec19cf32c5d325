// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import Moduls.InventoryItem;
import Moduls.strategevents.StrategEventSupportItemsDifElement;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The stand-in's items and the item requests of ItemsMenuList (list 11 and its dialogs): put on,
 * take off, use, sell, repair one and all, sharpen, forge, open one and all, summon, train a pet,
 * give a look (207/208). Every request but repair-all starts {int index in the hero's list, long
 * type id}; a request whose index and type don't match the hero's list fails. The changed items
 * travel back as -121 (StrategSendDifInItemsEvent: a replaced item is DEL then ADD at its index),
 * followed by the hero's gold, experience, attack and armour and the forge flags (key 122).
 *
 * Choices the client leaves open ([inferred]): the chances the constants show are not rolled,
 * every paid sharpening and training succeeds; a bottle's use adds its experience; summoning makes
 * the pet the hero's one active pet (state 1) and costs 10 durability; a given look shows the
 * sprites of the sample's type; repair-all repairs the worn items as far as the gold goes.
 */
final class Items {
    /** Sharpening: gold per level and the power increase (%) by level (c_items_upgrade_*). */
    static final int UPGRADE_GOLD = 20;
    static final int[] POWER = {0, 10, 20, 30};
    /** Pet training: gold per level and the increase by level of each of the 8 skills. */
    static final int PET_GOLD = 20;
    static final int[] PET_INC = {0, 5, 10};
    /** c_trade_to_gos_cost_procent: an item sells for this share of its cost. */
    static final int SELL_PERCENT = 50;
    /** Attack of a hero with nothing on. */
    static final int BASE_ATTACK = 10;

    /** What every item of one type shares. The type id is the index in KINDS. */
    static final class Kind {
        final String name, description;
        final int useType, cost, maxDurability, repairCost;
        int attack, defence, maxUpgrade, exp, opensInto, forgeInto, forgeGold;
        int mutateInd = -1, mutableInd = -1, slot, sprite = -1;
        boolean pet;

        Kind(String name, String description, int useType, int cost, int maxDurability, int repairCost) {
            this.name = name;
            this.description = description;
            this.useType = useType;
            this.cost = cost;
            this.maxDurability = maxDurability;
            this.repairCost = repairCost;
        }

        Kind fight(int attack, int defence, int maxUpgrade) {
            this.attack = attack;
            this.defence = defence;
            this.maxUpgrade = maxUpgrade;
            return this;
        }

        Kind set(int exp, int opensInto, int forgeInto, int forgeGold) {
            this.exp = exp;
            this.opensInto = opensInto;
            this.forgeInto = forgeInto;
            this.forgeGold = forgeGold;
            return this;
        }

        /** canMutateInd (a sample giving its look), canBeMutatedInd, the look's sprite in a slot. */
        Kind look(int mutateInd, int mutableInd, int slot, int sprite) {
            this.mutateInd = mutateInd;
            this.mutableInd = mutableInd;
            this.slot = slot;
            this.sprite = sprite;
            return this;
        }
    }

    static final Kind[] KINDS = {
        null,
        new Kind("Старая монета", "Монета давних времён.", 0, 5, 100, 0),
        new Kind("Меч", "Простой меч.", InventoryItem.USE_TYPE_WEAPON, 40, 100, 50).fight(10, 0, 3).look(-1, 1, 0, -1),
        new Kind("Кольчуга", "Кольчуга из колец.", InventoryItem.USE_TYPE_ARMOR, 30, 100, 100).fight(0, 5, 0).set(0, 0, 4, 30),
        new Kind("Латы", "Латы из кольчуги.", InventoryItem.USE_TYPE_ARMOR, 60, 100, 100).fight(0, 10, 0),
        new Kind("Эликсир опыта", "+20 опыта.", InventoryItem.USE_TYPE_ELIXIR, 10, 0, -1).set(20, 0, 0, 0),
        new Kind("Сундук", "Заперт, внутри кто-то скребётся.", InventoryItem.USE_TYPE_USEFULL, 20, 0, -1).set(0, 7, 0, 0),
        new Kind("Волчонок", "Питомец.", InventoryItem.USE_TYPE_PETS, 50, 100, 20),
        new Kind("Парадный меч", "Образец: отдаёт вид другому мечу.", InventoryItem.USE_TYPE_WEAPON, 20, 100, 50).fight(3, 0, 0).look(1, -1, 2, 2),
        new Kind("Зелье", "Товар торговца.", 0, 5, 100, 0), // 9 and 10: the seller's goods (MapObjects)
        new Kind("Огненная склянка", "Бросок в бою: урон врагу.", Battles.BOTTLE_USE, 15, 0, -1), // 10: Battles.BOTTLE
    };

    static {
        KINDS[7].pet = true;
    }

    /** One item of a hero (or of a market lot). */
    static final class Item {
        int type, count = 1, state, durability, upgrade;
        /** The type whose look the item wears (given by a sample), 0 for its own. */
        int look;
        /** Pet training level by skill key 0-7. */
        final int[] pet = new int[8];

        Item(int type) {
            this.type = type;
            durability = kind().maxDurability;
        }

        Kind kind() {
            return KINDS[type];
        }

        /** n pieces of it: the item itself for all of them, else a new item of its type with count n. */
        Item part(int n) {
            if (n >= count)
                return this;
            Item p = new Item(type);
            p.count = n;
            return p;
        }

        void save(DataOutputStream out) throws IOException {
            out.writeInt(type);
            for (int v : new int[] {count, state, durability, upgrade, look})
                out.writeInt(v);
            for (int v : pet)
                out.writeInt(v);
        }

        static Item load(DataInputStream in) throws IOException {
            Item it = new Item(in.readInt());
            it.count = in.readInt();
            it.state = in.readInt();
            it.durability = in.readInt();
            it.upgrade = in.readInt();
            it.look = in.readInt();
            for (int k = 0; k < 8; k++)
                it.pet[k] = in.readInt();
            return it;
        }

        int attackNow() {
            return kind().attack * (100 + POWER[upgrade]) / 100;
        }

        int defenceNow() {
            return kind().defence * (100 + POWER[upgrade]) / 100;
        }

        String nameForList() {
            return count == 1 ? kind().name : count + "x" + kind().name;
        }
    }

    /** What a new hero gets: a worn sword and mail, 3 bottles, 2 chests and a sample of a look. */
    static void kit(Heroes.Hero h) {
        int[][] typeCountDurability = {{2, 1, 60}, {3, 1, 80}, {5, 3, 0}, {6, 2, 0}, {8, 1, 100}};
        for (int[] t : typeCountDurability) {
            Item it = new Item(t[0]);
            it.count = t[1];
            it.durability = t[2];
            h.items.add(it);
        }
    }

    static int attack(Heroes.Hero h) {
        int a = BASE_ATTACK;
        for (Item it : h.items)
            a += it.state == 1 ? it.attackNow() : 0;
        return a;
    }

    static int armor(Heroes.Hero h) {
        int a = 0;
        for (Item it : h.items)
            a += it.state == 1 ? it.defenceNow() : 0;
        return a;
    }

    /** InventoryItem.readAdditional: no mob; the look's sprite in its slot, if it has one. */
    static void writeLook(Out o, Item it) {
        Kind l = KINDS[it.look > 0 ? it.look : it.type];
        o.z(false);
        if (l.sprite >= 0)
            o.b(1).b(l.slot).b(1).s(l.sprite);
        else
            o.b(0);
        o.b(0);
    }

    /** INV (Strategist.loadIndventoryItem); {@code gold}: the owner's, for the forge flag. */
    static void write(Out o, int id, Item it, int gold) {
        Kind k = it.kind();
        o.i(id, it.type).s(it.count).b(it.state).i(it.durability, it.upgrade).z(true);
        int trained = 0;
        for (int v : it.pet)
            trained += v > 0 ? 1 : 0;
        o.b(trained);
        for (int key = 0; key < 8; key++)
            if (it.pet[key] > 0)
                o.b(key).i(it.pet[key]);
        o.z(k.maxUpgrade > 0); // sharpened for gold alone, no chips
        o.b(k.opensInto > 0 ? 1 : 0);
        if (k.opensInto > 0)
            o.u("Внутри: " + KINDS[k.opensInto].name);
        o.z(k.forgeInto > 0);
        if (k.forgeInto > 0)
            o.u("Перековать в " + KINDS[k.forgeInto].name + " за " + k.forgeGold).i(0).l(k.forgeGold).z(gold >= k.forgeGold);
        o.i(k.maxUpgrade).u("", k.name, k.description);
        writeLook(o, it);
        o.b(k.useType).i(k.cost, 0, 0).z(true, false, false, false); // resell, clan only, unsellable, no weight
        o.i(k.repairCost, k.maxDurability).z(k.exp > 0, k.attack + k.defence > 0).b(k.mutateInd, k.mutableInd);
        o.z(true).b(-1).z(k.pet); // stable, no battle slot
        if (k.pet)
            o.u("Призвать питомца").z(true, true, true, true, true, true, true, true);
        o.i(0, 0, k.attack, k.defence, 0, 0, it.attackNow(), it.defenceNow());
    }

    /** A reply under construction: the head (code and fields), then a batch of events, if any. */
    static final class Reply {
        final Out head;
        final Out events = new Out();
        int count;
        boolean batch = true;
        private final Out diff = new Out();
        private int diffs;

        Reply(int code) {
            head = new Out(code);
        }

        /** The code alone (a failure, a list), or with an empty batch where the client always reads one. */
        static Reply of(int code, boolean batch) {
            Reply x = new Reply(code);
            x.batch = batch;
            return x;
        }

        void replace(Heroes.Hero h, int k) {
            diff.b(StrategEventSupportItemsDifElement.ACTON_DEL).s(k).b(StrategEventSupportItemsDifElement.ACTON_ADD).s(k);
            write(diff, k + 1, h.items.get(k), h.gold);
            diffs += 2;
        }

        void remove(Heroes.Hero h, int k) {
            h.items.remove(k);
            diff.b(StrategEventSupportItemsDifElement.ACTON_DEL).s(k);
            diffs++;
        }

        void add(Heroes.Hero h, Item it) {
            h.items.add(it);
            int k = h.items.size() - 1;
            diff.b(StrategEventSupportItemsDifElement.ACTON_ADD).s(k);
            write(diff, k + 1, it, h.gold);
            diffs++;
        }

        /** The item changes, then the hero's gold, experience, attack, armour and forge flags. */
        Reply done(Heroes.Hero h) {
            if (diffs > 0) {
                events.b(-121).s(diffs).raw(diff.bytes());
                count++;
            }
            events.b(-117).i(h.gold).b(-116).i(h.exp).b(-89).i(attack(h)).b(-90).i(armor(h));
            count += 4;
            for (int k = 0; k < h.items.size(); k++) {
                Kind kind = h.items.get(k).kind();
                if (kind.forgeInto > 0) {
                    events.b(122).s(k).z(h.gold >= kind.forgeGold);
                    count++;
                }
            }
            return this;
        }
    }

    /** The reply to an item request of hero h, or null when id is no item request. */
    static Reply handle(int id, DataInputStream r, Heroes.Hero h) throws IOException {
        if (id == 4333000)
            return repairAll(h);
        if (id != 4310000 && id != 4320000 && id != 4332000 && id != 4339000 && id != 4337000 && id != 4335000
                && id != 4330000 && id != 4331000 && id != 4336000 && id != 4334000 && id != 4338000 && id != 4350000)
            return null;
        int key = id == 4338000 ? r.readByte() : 0;
        int k = r.readInt();
        long type = r.readLong();
        boolean always = id != 4310000 && id != 4320000 && id != 4332000 && id != 4330000 && id != 4331000;
        if (k < 0 || k >= h.items.size() || h.items.get(k).type != type)
            return Reply.of(id + 2, always);
        Item it = h.items.get(k);
        Kind kind = it.kind();
        Reply x = new Reply(id + 1);
        switch (id) {
            case 4310000: // put on: what else of the type is worn comes off
            case 4320000: // take off
                if (kind.attack + kind.defence == 0 || it.state != (id == 4310000 ? 0 : 1))
                    return Reply.of(id + 2, false);
                for (int j = 0; j < h.items.size() && id == 4310000; j++)
                    if (h.items.get(j).state == 1 && h.items.get(j).kind().useType == kind.useType) {
                        h.items.get(j).state = 0;
                        x.replace(h, j);
                    }
                it.state = id == 4310000 ? 1 : 0;
                x.replace(h, k);
                break;
            case 4332000: // use a bottle
                if (kind.exp <= 0)
                    return Reply.of(id + 2, false);
                h.exp += kind.exp;
                take(x, h, k, 1);
                break;
            case 4336000: // open one
            case 4339000: // open all
                if (kind.opensInto <= 0)
                    return Reply.of(id + 2, true);
                int n = id == 4336000 ? 1 : it.count;
                take(x, h, k, n);
                for (int j = 0; j < n; j++)
                    x.add(h, new Item(kind.opensInto));
                x.head.u((n > 1 ? n + "x" : "") + KINDS[kind.opensInto].name);
                break;
            case 4337000: // summon
                if (!kind.pet || it.durability <= 0)
                    return Reply.of(id + 2, true);
                for (int j = 0; j < h.items.size(); j++)
                    if (j != k && h.items.get(j).state == 1 && h.items.get(j).kind().pet) {
                        h.items.get(j).state = 0;
                        x.replace(h, j);
                    }
                it.state = 1;
                it.durability = Math.max(0, it.durability - 10);
                x.replace(h, k);
                break;
            case 4338000: // train a pet skill
                if (!kind.pet || key < 0 || key > 7 || it.pet[key] >= PET_INC.length - 1 || h.gold < PET_GOLD)
                    return Reply.of(id + 2, true);
                h.gold -= PET_GOLD;
                it.pet[key]++;
                x.replace(h, k);
                break;
            case 4334000: // sharpen
                if (it.upgrade >= kind.maxUpgrade || h.gold < UPGRADE_GOLD)
                    return Reply.of(id + 2, true);
                h.gold -= UPGRADE_GOLD;
                it.upgrade++;
                x.replace(h, k);
                break;
            case 4335000: // forge into another item
                if (kind.forgeInto <= 0 || it.upgrade > 0 || h.gold < kind.forgeGold)
                    return Reply.of(id + 2, true);
                h.gold -= kind.forgeGold;
                h.items.set(k, new Item(kind.forgeInto));
                x.replace(h, k);
                x.head.u(KINDS[kind.forgeInto].name);
                break;
            case 4330000: { // sell to the state
                int count = r.readInt();
                if (count < 1 || count > it.count)
                    return Reply.of(id + 2, false);
                h.gold += count * kind.cost * SELL_PERCENT / 100;
                for (int sold = 0; sold < count; sold++) // a seller (MapObjects) buys them back
                    h.objects.sold.add(it.type);
                take(x, h, k, count);
                break;
            }
            case 4331000: { // repair some points
                int points = r.readInt();
                int cost = kind.maxDurability <= 0 ? 0 : (points * kind.repairCost + kind.maxDurability - 1) / kind.maxDurability;
                if (points < 1 || kind.repairCost < 0 || it.durability + points > kind.maxDurability || cost > h.gold)
                    return Reply.of(id + 2, false);
                h.gold -= cost;
                it.durability += points;
                x.replace(h, k);
                break;
            }
            case 4350000: { // give this sample's look to another item, the sample goes
                int t = r.readInt();
                long tType = r.readLong();
                if (kind.mutateInd < 0 || t < 0 || t >= h.items.size() || t == k || h.items.get(t).type != tType
                        || h.items.get(t).kind().mutableInd != kind.mutateInd)
                    return Reply.of(id + 2, true);
                h.items.get(t).look = it.type;
                x.replace(h, t);
                x.remove(h, k);
                break;
            }
        }
        return x.done(h);
    }

    /** Takes n pieces of items[k]: the count drops, or the item goes. */
    static void take(Reply x, Heroes.Hero h, int k, int n) {
        Item it = h.items.get(k);
        it.count -= n;
        if (it.count > 0)
            x.replace(h, k);
        else
            x.remove(h, k);
    }

    /** 4333000 -> 4333001 {int cost paid; long gold still needed for the rest; batch}. */
    private static Reply repairAll(Heroes.Hero h) {
        int paid = 0;
        long needMore = 0;
        Reply x = new Reply(4333001);
        for (int k = 0; k < h.items.size(); k++) {
            Item it = h.items.get(k);
            Kind kind = it.kind();
            if (it.state != 1 || kind.repairCost <= 0 || it.durability >= kind.maxDurability)
                continue;
            int missing = kind.maxDurability - it.durability;
            int points = Math.min(missing, h.gold * kind.maxDurability / kind.repairCost);
            int cost = (points * kind.repairCost + kind.maxDurability - 1) / kind.maxDurability;
            needMore += (missing * kind.repairCost + kind.maxDurability - 1) / kind.maxDurability - cost;
            if (points <= 0)
                continue;
            h.gold -= cost;
            paid += cost;
            it.durability += points;
            x.replace(h, k);
        }
        x.head.i(paid).l(needMore);
        return x.done(h);
    }
}
