// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The clans, in memory only (they end with the stand-in). Requests as ClanMenuList,
 * ClanMembersMenuList, LiederActionsMenuList and Com.ProcessClanActions send them; each success
 * that changes a hero's clan carries in its batch -83 (in a clan, its icon: "" until the leader
 * adds one) and -63 (the hero's own ranks, the treasury, the member count), and the other members
 * get the new -63 in their next poll.
 *
 * Choices the client leaves open, kept here: the fees are crystals (create Com.c_clan_create_cost
 * at level c_clan_create_lvl, apply c_clan_join_cost at c_clan_join_lvl, top-up c_clan_give_cost
 * for c_clan_give_add gold in the treasury, c_clan_teleport_cost to go to a member online: 4404000),
 * taken when asked. The icon (4420000, the leader, free) [inferred] is one glyph of the clan font:
 * its extra symbols start at char 601 (MystFont), and clan id n gets char 600 + n. Ranks are
 * indexed as 4490031 sends them: 0 leader, 1 general, 2 student, 3 recruiter, 4 herald, 5
 * treasurer, 6 inquirer, 7 pathfinder; menu 57 row i is rank i + 1. The leader or a recruiter
 * accepts and kicks, the leader or a general sets ranks, the leader or a treasurer gives from the
 * treasury. The stand-in holds no citadels, so list 94 (4406000 mode 1) is empty. A leader who
 * leaves hands the lead to the next member; the last one out ends the clan.
 */
final class Clans {
    static final int CREATE_LVL = 5, JOIN_LVL = 2, CREATE_COST = 100, JOIN_COST = 10, GIVE_COST = 10, GIVE_ADD = 100,
            TELEPORT_COST = 10;

    static final class Clan extends Group {
        final String name;
        String about = "", icon = "";
        int treasury;
        final List<boolean[]> ranks = new ArrayList<>();
        final List<Heroes.Hero> applicants = new ArrayList<>();
        final List<String> events = new ArrayList<>();

        Clan(int id, String name) {
            super(id);
            this.name = name;
        }

        boolean[] ranks(Heroes.Hero h) {
            int k = members.indexOf(h);
            return k < 0 ? new boolean[8] : ranks.get(k);
        }
    }

    private final GameServer server;
    private final List<Clan> clans = new ArrayList<>();
    private int lastId;

    Clans(GameServer server) {
        this.server = server;
    }

    synchronized Clan of(Heroes.Hero h) {
        return Group.of(clans, h);
    }

    synchronized Clan byName(String name) {
        for (Clan c : clans)
            if (c.name.equalsIgnoreCase(name))
                return c;
        return null;
    }

    /** MenuPlayerDescription: name, about, level, graphic, id. */
    static void player(Out o, Heroes.Hero h) {
        o.u(h.name, "").i(h.level);
        GameData.graphic(o, h.race, h.gender);
        o.i(h.id);
    }

    /** -83 and -63 of h (2 events). */
    private static void state(Out ev, Clan c, Heroes.Hero h) {
        ev.b(-83).z(c != null);
        if (c != null)
            ev.u(c.icon);
        boolean[] r = c == null ? new boolean[8] : c.ranks(h);
        ev.b(-63).z(r).i(c == null ? 0 : c.treasury, c == null ? 0 : c.members.size());
    }

    /** The hero's clan state for the login batch; the number of events. */
    synchronized int login(Heroes.Hero h, Out ev) {
        state(ev, of(h), h);
        return 2;
    }

    /** The new state to every member but {@code except}, in their next poll. */
    private void tellMembers(Clan c, Heroes.Hero except) {
        for (Heroes.Hero m : c.members)
            if (m != except) {
                Out ev = new Out();
                state(ev, c, m);
                server.push(m, 2, ev.bytes());
            }
    }

    /** code + 1 and a batch with the hero's clan state, or code + 2 when {@code ok} is false. */
    private byte[] reply(GameServer.Session s, int code, boolean ok, Out extra, int extraCount) {
        Out ev = new Out();
        state(ev, of(s.hero), s.hero);
        return Group.reply(s, code, ok, 2 + extraCount, ev.raw(extra.bytes()).bytes());
    }

    synchronized byte[] handle(GameServer.Session s, int id, DataInputStream r) throws IOException {
        Heroes.Hero me = s.hero;
        if (me == null)
            return null;
        Clan c = of(me);
        boolean[] my = c == null ? new boolean[8] : c.ranks(me);
        switch (id) {
            case 4400000: // clan name and about
                return c == null ? new Out(4400002).bytes() : new Out(4400001).u(c.name, c.about).bytes();
            case 4401000: { // create {UTF name}
                String name = r.readUTF().trim();
                boolean ok = c == null && !name.isEmpty() && byName(name) == null
                        && me.level >= CREATE_LVL && me.crystals >= CREATE_COST;
                if (ok) {
                    me.crystals -= CREATE_COST;
                    c = new Clan(++lastId, name);
                    c.members.add(me);
                    c.ranks.add(new boolean[] {true, false, false, false, false, false, false, false});
                    c.events.add(me.name + " основал клан");
                    clans.add(c);
                }
                return reply(s, id, ok, new Out().b(-113).i(me.crystals), 1);
            }
            case 4410000: { // about {UTF}, the leader
                String about = r.readUTF();
                boolean ok = my[0] && about.length() <= 200;
                if (ok)
                    c.about = about;
                return new Out(ok ? 4410001 : 4410002).bytes();
            }
            case 4406000: { // lists {byte mode}: 0 open for joining, 1 citadels (none), 2 all
                int mode = r.readByte();
                Out o = new Out(4406001).i(mode == 1 ? 0 : clans.size());
                for (int k = 0; mode != 1 && k < clans.size(); k++) {
                    Clan x = clans.get(k);
                    o.i(x.id).u(x.name + " (" + x.members.size() + ")", x.about);
                }
                return o.bytes();
            }
            case 4430000: { // apply {int clanId}
                int clanId = r.readInt();
                Clan to = null;
                for (Clan x : clans)
                    if (x.id == clanId)
                        to = x;
                boolean ok = c == null && to != null && !to.applicants.contains(me)
                        && me.level >= JOIN_LVL && me.crystals >= JOIN_COST;
                if (ok) {
                    me.crystals -= JOIN_COST;
                    to.applicants.add(me);
                }
                return reply(s, id, ok, new Out().b(-113).i(me.crystals), 1);
            }
            case 4440000: { // members (0) or applicants (1)
                List<Heroes.Hero> list = c == null ? new ArrayList<>() : r.readByte() == 1 ? c.applicants : c.members;
                Out o = new Out(4440001).i(list.size());
                for (Heroes.Hero h : list)
                    player(o, h);
                return o.bytes();
            }
            case 4402000: { // accept an applicant {int id}, the leader or a recruiter
                int who = r.readInt();
                Heroes.Hero h = null;
                for (Heroes.Hero a : c == null ? new ArrayList<Heroes.Hero>() : c.applicants)
                    if (a.id == who)
                        h = a;
                boolean ok = h != null && (my[0] || my[3]) && of(h) == null;
                if (h != null && ok) {
                    for (Clan x : clans)
                        x.applicants.remove(h);
                    c.members.add(h);
                    c.ranks.add(new boolean[8]);
                    c.events.add(h.name + " принят в клан");
                    tellMembers(c, me);
                }
                return reply(s, id, ok, new Out(), 0);
            }
            case 4405000: { // kick {int id}, the leader or a recruiter
                Heroes.Hero h = c == null ? null : c.member(r.readInt());
                boolean ok = h != null && h != me && (my[0] || my[3]) && !c.ranks(h)[0];
                if (ok) {
                    c.ranks.remove(c.members.indexOf(h));
                    c.members.remove(h);
                    c.events.add(h.name + " изгнан из клана");
                    Out ev = new Out();
                    state(ev, null, h);
                    server.push(h, 2, ev.bytes());
                    tellMembers(c, me);
                }
                return reply(s, id, ok, new Out(), 0);
            }
            case 4480000: // leave
                if (c != null) {
                    int k = c.members.indexOf(me);
                    boolean leader = my[0];
                    c.members.remove(k);
                    c.ranks.remove(k);
                    c.events.add(me.name + " покинул клан");
                    if (c.members.isEmpty())
                        clans.remove(c);
                    else {
                        if (leader)
                            c.ranks.get(0)[0] = true;
                        tellMembers(c, me);
                    }
                }
                return reply(s, id, c != null, new Out(), 0);
            case 4450000: { // top-up: crystals for gold in the treasury
                boolean ok = c != null && me.crystals >= GIVE_COST;
                if (ok) {
                    me.crystals -= GIVE_COST;
                    c.treasury += GIVE_ADD;
                    c.events.add(me.name + " пополнил казну на " + GIVE_ADD);
                    tellMembers(c, me);
                }
                return reply(s, id, ok, new Out().b(-113).i(me.crystals), 1);
            }
            case 4420000: { // the clan icon, the leader
                if (my[0]) {
                    c.icon = String.valueOf((char) (600 + c.id));
                    tellMembers(c, me);
                }
                return reply(s, id, my[0], new Out(), 0);
            }
            case 4404000: { // go to a member online {int id}
                Heroes.Hero h = c == null ? null : c.member(r.readInt());
                boolean ok = h != null && h != me && server.online(h.id) != null && me.crystals >= TELEPORT_COST;
                Out ev = new Out();
                if (ok) {
                    me.crystals -= TELEPORT_COST;
                    int[] at = {h.x, h.y};
                    me.moveTo(h.map, at);
                    server.heroes.save();
                    MapObjects.curMap(ev.b(-113).i(me.crystals), World.MAPS[h.map], at, me.objects);
                }
                return reply(s, id, ok, ev, 2);
            }
            case 4470000: // events
                return c == null ? new Out(4470002).bytes() : new Out(4470001).u(String.join("\n", c.events)).bytes();
            case 4490030: { // a member's ranks {int id}
                Heroes.Hero h = c == null ? null : c.member(r.readInt());
                if (h == null)
                    return new Out(4490032).bytes();
                return new Out(4490031).z(c.ranks(h)).u("", "", "").bytes();
            }
            case 4490010: { // toggle rank row {int id, int row}, the leader (or a general, not for general)
                Heroes.Hero h = c == null ? null : c.member(r.readInt());
                int row = r.readInt();
                boolean ok = h != null && row >= 0 && row < 7 && (my[0] || (my[1] && row > 0));
                if (ok) {
                    c.ranks(h)[row + 1] = !c.ranks(h)[row + 1];
                    Out ev = new Out();
                    state(ev, c, h);
                    server.push(h, 2, ev.bytes());
                }
                return new Out(ok ? 4490011 : 4490012).bytes();
            }
            case 4490040: { // give from the treasury {int id, int gold}, the leader or a treasurer
                Heroes.Hero h = c == null ? null : c.member(r.readInt());
                int gold = r.readInt();
                if (h == null || !(my[0] || my[5]) || gold <= 0 || gold > c.treasury)
                    return new Out(4490042).bytes();
                c.treasury -= gold;
                h.gold += gold;
                c.events.add(me.name + " выдал " + h.name + " " + gold + " из казны");
                server.push(h, 1, new Out().b(-117).i(h.gold).bytes());
                tellMembers(c, null);
                return new Out(4490041).i(gold, c.treasury).bytes();
            }
            case 4490000: { // hand over the lead {int id}
                Heroes.Hero h = c == null ? null : c.member(r.readInt());
                boolean ok = h != null && h != me && my[0];
                if (ok) {
                    my[0] = false;
                    c.ranks(h)[0] = true;
                    c.events.add(h.name + " стал лидером");
                    tellMembers(c, me);
                }
                return reply(s, id, ok, new Out(), 0);
            }
        }
        return null;
    }
}
