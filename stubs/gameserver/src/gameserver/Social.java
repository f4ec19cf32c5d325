// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import Moduls.chat.ChatMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The social part of the stand-in: friends and ignore lists, private conversations and their
 * unread marks, neighbours and the level-up (the player card is PlayerCard). Kept in memory only.
 *
 * Requests (ChatMenuList, NeighborsMenuList, Com.startOnPlayerClick); MPD is a
 * MenuPlayerDescription {UTF name, UTF aboutMe, int level, StrategGraphic, int id}:
 * <pre>
 * 4520000 {int mode} privates       → 4520001 {int n, n × (MPD, bool unread)}, newest partner first
 * 4540000 {int n, n × int} writers  → 4540001 {int n, n × MPD}: those of the ids that are heroes, not oneself
 * 4550000 {int rel, UTF name}       → 4550001, or 4550002 for no such hero, oneself or a bad rel
 * 4551000 {int rel, int id}         → 4551001, or 4551002, the same by id
 * 4560000 {} ignore list            → 4560001 {int n, n × MPD}
 * 4570000 {} friends                → 4570001 {int n, n × MPD}
 * 4640000 {} neighbours             → 4640001 {int n, n × MPD}: the others online on the hero's map
 * </pre>
 * Relations (rel) as ChatMenuList sends them: 1 friend, 2 ignore, 0 off both lists. A hero is on
 * at most one of the two lists [inferred]. Lines of a hero one ignores are not delivered to one
 * (the client has no filter of its own). The read marks come back in the 1400000 poll (flag 4).
 *
 * Level-up [inferred]: the next level needs 100 × level experience in all. Experience comes from
 * won fights (Battles gives it through gainExp); a test may give it too. The hero's next
 * poll gets exp (-116), level (-118) and next level exp (-110), then per level gained a menu
 * message (hero event 1010, clicks held 1 s) and hero event 1000 with a rate suggestion and "not
 * rated yet", on which the client offers rating (226) or, with no rating system, sharing (227).
 */
final class Social {
    private final GameServer server;
    final Heroes heroes;
    /** By hero id: friends, ignored, private partners (oldest first), partners with unread lines. */
    final Map<Integer, Set<Integer>> friends = new HashMap<>(), ignored = new HashMap<>(),
            partners = new HashMap<>(), unread = new HashMap<>();
    /** Ids of heroes registered and not logged in yet. */
    final Set<Integer> fresh = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Chat lines accepted, all channels. */
    int lines;

    Social(GameServer server, Heroes heroes) {
        this.server = server;
        this.heroes = heroes;
    }

    private Set<Integer> of(Map<Integer, Set<Integer>> m, Heroes.Hero h) {
        return m.computeIfAbsent(h.id, k -> new LinkedHashSet<>());
    }

    synchronized boolean ignores(Heroes.Hero reader, Heroes.Hero writer) {
        return of(ignored, reader).contains(writer.id);
    }

    /** A line was accepted; a private one is unread for its reader until marked. */
    synchronized void said(Heroes.Hero me, int type, int to) {
        lines++;
        Heroes.Hero other = heroes.byId(to);
        if (type != ChatMessage.TYPE_PRIVATE || other == null)
            return;
        of(partners, me).remove(to);
        of(partners, me).add(to);
        of(partners, other).remove(me.id);
        of(partners, other).add(me.id);
        if (!ignores(other, me))
            of(unread, other).add(me.id);
    }

    synchronized void read(Heroes.Hero h, int[] ids) {
        for (int id : ids)
            of(unread, h).remove(id);
    }

    void gainExp(Heroes.Hero h, int exp) {
        Out ev = new Out();
        int gained;
        synchronized (h) {
            int from = h.level;
            h.exp += exp;
            while (h.exp >= 100 * h.level)
                h.level++;
            ev.b(-116).i(h.exp).b(-118).s(h.level).b(-110).i(100 * h.level);
            for (int l = from + 1; l <= h.level; l++)
                ev.b(-125).i(1010).u("Новый уровень " + l + "!").i(1000).b(-125).i(1000).z(true, false);
            gained = h.level - from;
        }
        server.push(h, 3 + 2 * gained, ev.bytes());
    }

    byte[] reply(int id, DataInputStream r, Heroes.Hero me) throws IOException {
        if (me == null)
            return new Out(id + 2).bytes();
        synchronized (this) {
            switch (id) {
                case 4520000: {
                    r.readInt();
                    Out o = new Out(4520001);
                    Object[] ids = of(partners, me).toArray();
                    o.i(ids.length);
                    for (int k = ids.length - 1; k >= 0; k--)
                        mpd(o, heroes.byId((Integer) ids[k])).z(of(unread, me).contains(ids[k]));
                    return o.bytes();
                }
                case 4540000: {
                    Set<Integer> ids = new LinkedHashSet<>();
                    for (int n = r.readInt(); n > 0; n--)
                        ids.add(r.readInt());
                    ids.remove(me.id);
                    ids.removeIf(k -> heroes.byId(k) == null);
                    return list(4540001, ids);
                }
                case 4550000: {
                    int rel = r.readInt();
                    return relate(me, rel, heroes.get(r.readUTF()), 4550001);
                }
                case 4551000: {
                    int rel = r.readInt();
                    return relate(me, rel, heroes.byId(r.readInt()), 4551001);
                }
                case 4560000:
                    return list(4560001, of(ignored, me));
                case 4570000:
                    return list(4570001, of(friends, me));
                case 4640000: {
                    Set<Integer> ids = new LinkedHashSet<>();
                    for (Heroes.Hero h : server.onlineHeroes())
                        if (h != me && h.map == me.map)
                            ids.add(h.id);
                    return list(4640001, ids);
                }
            }
        }
        return new Out(id + 2).bytes();
    }

    private byte[] relate(Heroes.Hero me, int rel, Heroes.Hero other, int ok) {
        if (other == null || other == me || rel < 0 || rel > 2)
            return new Out(ok + 1).bytes();
        of(friends, me).remove(other.id);
        of(ignored, me).remove(other.id);
        if (rel > 0)
            of(rel == 1 ? friends : ignored, me).add(other.id);
        return new Out(ok).bytes();
    }

    private byte[] list(int reply, Set<Integer> ids) {
        Out o = new Out(reply).i(ids.size());
        for (int id : ids)
            mpd(o, heroes.byId(id));
        return o.bytes();
    }

    private static Out mpd(Out o, Heroes.Hero h) {
        o.u(h.name, "").i(h.level);
        GameData.graphic(o, h.race, h.gender);
        return o.i(h.id);
    }
}
