// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parties, in memory only. Requests as NeighborsMenuList (card 63: invite 4810000),
 * OtherMenuList (answer 4460000 to window 166), PartyMembersMenuList (4820000) and
 * PartyMemberActionList (kick 4830000, make leader 4840000, leave 4850000) send them. An
 * invitation reaches the other hero as hero event 1009 in its next poll. Each change sends every
 * member its -64 (state 1 leader, 0 member, 2 none; party id; rows name, life, max life), the asker
 * in the reply's batch, the others in their next poll. The first member is the leader; a party of
 * one ends.
 */
final class Parties {
    static final class Party extends Group {
        Party(int id) {
            super(id);
        }
    }

    private final GameServer server;
    private final List<Party> parties = new ArrayList<>();
    /** Invited hero to the hero who invited. */
    final Map<Heroes.Hero, Heroes.Hero> invites = new HashMap<>();
    private int lastId;

    Parties(GameServer server) {
        this.server = server;
    }

    synchronized Party of(Heroes.Hero h) {
        return Group.of(parties, h);
    }

    /** -64 of h. */
    private static byte[] state(Party p, Heroes.Hero h) {
        if (p == null)
            return new Out().b(-64).b(Strategist.NON_PARTY).i(0).b(0).bytes();
        Out ev = new Out().b(-64).b(p.members.get(0) == h ? Strategist.PARTY_LEADER : Strategist.PARTY).i(p.id).b(p.members.size());
        for (Heroes.Hero m : p.members)
            ev.u(m.name).i(100, 100);
        return ev.bytes();
    }

    /** The hero's party state for the login batch (Strategist.partyState is not in -126); the number of events. */
    synchronized int login(Heroes.Hero h, Out ev) {
        ev.raw(state(of(h), h));
        return 1;
    }

    /** The new state to every member of p but {@code except}; a party of one ends. */
    private void tell(Party p, Heroes.Hero except) {
        if (p.members.size() < 2)
            parties.remove(p);
        for (Heroes.Hero m : p.members)
            if (m != except)
                server.push(m, 1, state(of(m), m));
    }

    private byte[] reply(GameServer.Session s, int code, boolean ok) {
        return Group.reply(s, code, ok, 1, state(of(s.hero), s.hero));
    }

    synchronized byte[] handle(GameServer.Session s, int id, DataInputStream r) throws IOException {
        Heroes.Hero me = s.hero;
        if (me == null)
            return null;
        Party p = of(me);
        boolean leader = p != null && p.members.get(0) == me;
        switch (id) {
            case 4810000: { // invite {int playerId}
                Heroes.Hero h = server.online(r.readInt());
                if (h != null && h.options[2] != 0)
                    return new Out(4810003).bytes();
                boolean ok = h != null && h != me && of(h) == null && (p == null || leader);
                if (ok) {
                    invites.put(h, me);
                    server.push(h, 1, new Out().b(-125).i(1009).u(me.name).bytes());
                }
                if (!ok)
                    return new Out(4810002).bytes();
                Out o = new Out(4810001);
                s.batch(o, 0, new Out());
                return o.bytes();
            }
            case 4460000: { // answer to 166 {bool accept}
                boolean accept = r.readBoolean();
                Heroes.Hero from = invites.remove(me);
                Party q = from == null ? null : of(from);
                boolean ok = from != null && p == null && (q == null || q.members.get(0) == from);
                if (ok && accept) {
                    if (q == null) {
                        q = new Party(++lastId);
                        q.members.add(from);
                        parties.add(q);
                    }
                    q.members.add(me);
                    tell(q, me);
                } else if (ok)
                    server.push(from, 1, new Out().b(-125).i(1002).u(me.name + " отказался от отряда").bytes());
                return reply(s, id, ok);
            }
            case 4820000: { // members
                Out o = new Out(4820001).i(p == null ? 0 : p.members.size());
                for (Heroes.Hero m : p == null ? new ArrayList<Heroes.Hero>() : p.members)
                    Clans.player(o, m);
                return o.bytes();
            }
            case 4830000: { // kick {int id}, the leader
                Heroes.Hero h = p == null ? null : p.member(r.readInt());
                boolean ok = leader && h != null && h != me;
                if (ok) {
                    p.members.remove(h);
                    server.push(h, 1, state(null, h));
                    tell(p, me);
                }
                return reply(s, id, ok);
            }
            case 4840000: { // make leader {int id}, the leader
                Heroes.Hero h = p == null ? null : p.member(r.readInt());
                boolean ok = leader && h != null && h != me;
                if (ok) {
                    p.members.remove(h);
                    p.members.add(0, h);
                    tell(p, me);
                }
                return reply(s, id, ok);
            }
            case 4850000: // leave
                if (p != null) {
                    p.members.remove(me);
                    tell(p, me);
                }
                return reply(s, id, p != null);
        }
        return null;
    }
}
