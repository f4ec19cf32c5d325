// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import Moduls.strategevents.StrategEventSupportItemsDifElement;
import Moduls.strategevents.StrategSendDifInTradesEvent;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Trades between two heroes online, in memory only, as TradeMenuList sends them (4360010 open,
 * 4360020 gold, 4360030 item, 4360040 accept, 4360050 refuse). Each change goes to both sides as
 * strateg event -68 (the asker in the reply's batch, the other in its next poll). An item is
 * offered by its INV id (its inventory index + 1, as Heroes.writeItem numbers them) and a count: a
 * part of a stack (the client's prompt 244) is offered, shown and moved as that part. A change of
 * gold or items takes back both agreements; an agreement within 3 s of the other side's last
 * change is refused with 4360045 (the client's own protection interval). When both agree, gold and
 * items change hands (a part splits the stack, the rest stays with the giver): each side gets its
 * gold (-117), its whole inventory again (-121: every old item deleted, every item added, so the
 * ids stay index + 1) and the trade's removal. Tax 0
 * (Com.c_trade_offer_tax from GameData).
 */
final class Trades {
    private static final long PROTECTION_MS = 3000;

    static final class Trade {
        final int id;
        final Heroes.Hero[] side;
        final long[] gold = new long[2];
        /** Each side's offer: INV id -> count offered. */
        final List<Map<Integer, Integer>> items = List.of(new LinkedHashMap<>(), new LinkedHashMap<>());
        final boolean[] accept = new boolean[2];
        final long[] changed = new long[2];
        final long created = System.currentTimeMillis();

        Trade(int id, Heroes.Hero a, Heroes.Hero b) {
            this.id = id;
            side = new Heroes.Hero[] {a, b};
            changed[0] = changed[1] = created;
        }
    }

    private final GameServer server;
    final List<Trade> trades = new ArrayList<>();
    private int lastId;

    Trades(GameServer server) {
        this.server = server;
    }

    /** -68 add or change. */
    private static byte[] changed(Trade t) {
        return trade(new Out().b(-68).b(StrategSendDifInTradesEvent.ADD_OR_CHANGE), t).bytes();
    }

    /** PlayersTrade with both TradeSuggestions. */
    private static Out trade(Out ev, Trade t) {
        long now = System.currentTimeMillis();
        ev.i(t.id);
        for (int k = 0; k < 2; k++) {
            Heroes.Hero h = t.side[k];
            t.items.get(k).keySet().removeIf(item -> item > h.items.size()); // an item gone meanwhile leaves the offer
            ev.i(h.id).u(h.name).l(t.gold[k]).z(t.accept[k]).l(now - t.changed[k]).b(t.items.get(k).size());
            for (Map.Entry<Integer, Integer> item : t.items.get(k).entrySet())
                Items.write(ev, item.getKey(), h.items.get(item.getKey() - 1).part(item.getValue()), h.gold);
        }
        return ev.z(false).l(now - t.created);
    }

    /** -65, the hero's open trades, for the login batch (-126 leaves none); the number of events. */
    synchronized int login(Heroes.Hero h, Out ev) {
        List<Trade> mine = new ArrayList<>();
        for (Trade t : trades)
            if (t.side[0] == h || t.side[1] == h)
                mine.add(t);
        ev.b(-65).b(mine.size());
        for (Trade t : mine)
            trade(ev, t);
        return 1;
    }

    private static byte[] removed(Trade t) {
        return new Out().b(-68).b(StrategSendDifInTradesEvent.REMOVE).i(t.id).bytes();
    }

    /** Gives the side's offer to the other; -117, -121 and the removal for h, who had {@code before} items. */
    private static byte[] settle(Trade t, Heroes.Hero h, int before) {
        Out ev = new Out().b(-117).i(h.gold).b(-121).s(before + h.items.size());
        for (int k = 0; k < before; k++)
            ev.b(StrategEventSupportItemsDifElement.ACTON_DEL).s(0);
        for (int k = 0; k < h.items.size(); k++) {
            ev.b(StrategEventSupportItemsDifElement.ACTON_ADD).s(k);
            h.writeItem(ev, k);
        }
        return ev.raw(removed(t)).bytes();
    }

    synchronized byte[] handle(GameServer.Session s, int id, DataInputStream r) throws IOException {
        Heroes.Hero me = s.hero;
        if (me == null || id < 4360010 || id > 4360050)
            return null;
        if (id == 4360010) { // open {int playerId}
            Heroes.Hero h = server.online(r.readInt());
            if (h != null && h.options[0] != 0)
                return new Out(4360017).bytes();
            if (h == null || h == me)
                return new Out(4360012).bytes();
            Trade t = null;
            for (Trade x : trades)
                if (List.of(x.side).containsAll(List.of(me, h)))
                    t = x;
            if (t == null) {
                t = new Trade(++lastId, me, h);
                trades.add(t);
                server.push(h, 1, changed(t));
            }
            Out o = new Out(4360011).i(t.id);
            s.batch(o, 1, new Out().raw(changed(t)));
            return o.bytes();
        }
        int tradeId = r.readInt();
        Trade t = null;
        for (Trade x : trades)
            if (x.id == tradeId && (x.side[0] == me || x.side[1] == me))
                t = x;
        if (t == null)
            return new Out(id + 2).bytes();
        int mine = t.side[0] == me ? 0 : 1;
        Heroes.Hero other = t.side[1 - mine];
        long now = System.currentTimeMillis();
        switch (id) {
            case 4360020: { // gold {long}
                long gold = r.readLong();
                if (gold < 0 || gold > me.gold)
                    return new Out(4360022).bytes();
                t.gold[mine] = gold;
                break;
            }
            case 4360030: { // item {int itemId, int count}: count 0 takes it back
                Integer item = r.readInt();
                int count = r.readInt();
                Map<Integer, Integer> offer = t.items.get(mine);
                if (count == 0)
                    offer.remove(item);
                else if (item >= 1 && item <= me.items.size() && !offer.containsKey(item))
                    offer.put(item, count);
                else
                    return new Out(4360032).bytes();
                break;
            }
            case 4360040: { // agree {bool}
                boolean accept = r.readBoolean();
                if (accept && now - t.changed[1 - mine] < PROTECTION_MS)
                    return new Out(4360045).l(now - t.changed[1 - mine]).bytes();
                t.accept[mine] = accept;
                if (!t.accept[1 - mine]) {
                    server.push(other, 1, changed(t));
                    return Group.reply(s, 4360042, true, 1, changed(t));
                }
                if (me.gold < t.gold[mine] || other.gold < t.gold[1 - mine])
                    return new Out(4360042).bytes();
                trades.remove(t);
                int[] before = {t.side[0].items.size(), t.side[1].items.size()};
                synchronized (server.heroes) { // Heroes.save reads the lists
                    List<List<Items.Item>> movedBySide = new ArrayList<>();
                    for (int k = 0; k < 2; k++) {
                        List<Integer> offer = new ArrayList<>(t.items.get(k).keySet());
                        offer.sort(Collections.reverseOrder());
                        List<Items.Item> moved = new ArrayList<>();
                        for (int item : offer)
                            if (item <= t.side[k].items.size()) {
                                Items.Item it = t.side[k].items.get(item - 1), p = it.part(t.items.get(k).get(item));
                                if (p == it)
                                    t.side[k].items.remove(item - 1);
                                else
                                    it.count -= p.count;
                                moved.add(p);
                            }
                        movedBySide.add(moved);
                        t.side[k].gold -= t.gold[k];
                    }
                    for (int k = 0; k < 2; k++) {
                        t.side[k].gold += t.gold[1 - k];
                        t.side[k].items.addAll(movedBySide.get(1 - k));
                    }
                }
                server.heroes.save();
                server.push(other, 3, settle(t, other, before[1 - mine]));
                Out o = new Out(4360041);
                s.batch(o, 3, new Out().raw(settle(t, me, before[mine])));
                return o.z(true).u("Обмен с " + other.name + " совершён").bytes();
            }
            case 4360050: // refuse
                trades.remove(t);
                server.push(other, 1, removed(t));
                return Group.reply(s, id, true, 1, removed(t));
            default:
                return null;
        }
        // gold or items changed: both agreements are taken back
        t.changed[mine] = now;
        t.accept[0] = t.accept[1] = false;
        server.push(other, 1, changed(t));
        return Group.reply(s, id, true, 1, changed(t));
    }
}
