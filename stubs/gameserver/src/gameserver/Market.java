// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The market (MarketMenuList, and ItemsMenuList's "put on the market"), kept in memory while the
 * stand-in runs. A lot is {UTF name, UTF info, INVADD, bool unweight, int id, int usesCount, int
 * cost}; [inferred] usesCount is the number of pieces in the lot, and a buy or take-back naming
 * another count fails (the lot changed). Putting up costs FEE_PERCENT of the price, which must lie
 * within MIN..MAX_PERCENT of the item's cost (as the client's number entry offers). When a lot is
 * bought the seller's gold grows at once; if the seller is online, the next poll brings the gold
 * and hero event 1001 ("sold"). Events (3110200): per hero, lines of what it sold, took back and
 * bought.
 */
final class Market {
    static final int MIN_PERCENT = 50, MAX_PERCENT = 200, FEE_PERCENT = 5;

    private static final class Lot {
        int id, price;
        Heroes.Hero seller;
        Items.Item item;
    }

    private final GameServer server;
    private final List<Lot> lots = new ArrayList<>();
    private int nextId = 1;
    /** By hero id: sells, backs, buys. */
    private final Map<Integer, StringBuilder[]> events = new HashMap<>();

    Market(GameServer server) {
        this.server = server;
    }

    /** The reply to a market request of hero h, or null when id is no market request. */
    Items.Reply handle(int id, DataInputStream r, Heroes.Hero h) throws IOException {
        switch (id) {
            case 3110400:
                return put(r, h);
            case 3110000: // all lots
                return lots(3110001, h, null, 0);
            case 3110100: // own lots
                return lots(3110101, h, h, 0);
            case 3110300: // search by type id or by a part of the name
                return r.readBoolean() ? lots(3110301, h, null, r.readLong()) : lots(3110301, h, r.readUTF(), 0);
            case 3110200: {
                Items.Reply x = Items.Reply.of(3110201, false);
                for (StringBuilder b : log(h))
                    x.head.u(b.length() == 0 ? "Ничего" : b.toString());
                return x;
            }
            case 3110500:
            case 3110600:
                return buyOrTakeBack(id, r.readInt(), r.readInt(), h);
            default:
                return null;
        }
    }

    private StringBuilder[] log(Heroes.Hero h) {
        return events.computeIfAbsent(h.id, k -> new StringBuilder[] {new StringBuilder(), new StringBuilder(), new StringBuilder()});
    }

    private static void line(StringBuilder b, String s) {
        b.append(b.length() == 0 ? "" : "\n").append(s);
    }

    /** 3110400 {int index, long type, int count, int price} -> 3110401 + batch, or 3110402. */
    private Items.Reply put(DataInputStream r, Heroes.Hero h) throws IOException {
        int k = r.readInt();
        long type = r.readLong();
        int count = r.readInt();
        int price = r.readInt();
        if (k < 0 || k >= h.items.size() || h.items.get(k).type != type || count < 1 || count > h.items.get(k).count)
            return Items.Reply.of(3110402, false);
        Items.Item it = h.items.get(k);
        long cost = (long) it.kind().cost * count;
        int fee = price * FEE_PERCENT / 100;
        if (price < cost * MIN_PERCENT / 100 || price > cost * MAX_PERCENT / 100 || fee > h.gold)
            return Items.Reply.of(3110402, false);
        Items.Reply x = new Items.Reply(3110401);
        h.gold -= fee;
        Lot lot = new Lot();
        lot.id = nextId++;
        lot.price = price;
        lot.seller = h;
        lot.item = it.part(count);
        if (lot.item == it) {
            x.remove(h, k);
        } else {
            it.count -= count;
            x.replace(h, k);
        }
        lot.item.state = 0;
        lots.add(lot);
        return x.done(h);
    }

    /** All lots (own == null, text == null, type 0), one seller's, or those found by text or type. */
    private Items.Reply lots(int code, Heroes.Hero h, Object filter, long type) {
        Items.Reply x = Items.Reply.of(code, false);
        Out list = new Out();
        int n = 0;
        for (Lot lot : lots) {
            String name = lot.item.kind().name;
            if (filter instanceof Heroes.Hero && lot.seller != filter
                    || filter instanceof String && !name.toLowerCase().contains(((String) filter).toLowerCase())
                    || type > 0 && lot.item.type != type)
                continue;
            n++;
            list.u(lot.item.nameForList(), name + ": " + lot.price + " золота, продаёт " + lot.seller.name);
            Items.writeLook(list, lot.item);
            list.z(false).i(lot.id, lot.item.count, lot.price);
        }
        x.head.i(n).raw(list.bytes());
        return x;
    }

    /** 3110500 buy / 3110600 take back {int lot id, int usesCount} -> +1 with a batch, or +2. */
    private Items.Reply buyOrTakeBack(int id, int lotId, int usesCount, Heroes.Hero h) {
        Lot lot = null;
        for (Lot l : lots)
            if (l.id == lotId && l.item.count == usesCount)
                lot = l;
        boolean buy = id == 3110500;
        if (lot == null || buy == (lot.seller == h) || buy && h.gold < lot.price)
            return Items.Reply.of(id + 2, false);
        lots.remove(lot);
        Items.Reply x = new Items.Reply(id + 1);
        String what = lot.item.nameForList();
        if (buy) {
            h.gold -= lot.price;
            lot.seller.gold += lot.price;
            line(log(lot.seller)[0], what + " купил " + h.name + " за " + lot.price);
            line(log(h)[2], what + " у " + lot.seller.name + " за " + lot.price);
            server.push(lot.seller, 2, new Out().b(-117).i(lot.seller.gold).b(-125).i(1001).bytes());
        } else
            line(log(h)[1], what);
        x.add(h, lot.item);
        return x.done(h);
    }
}
