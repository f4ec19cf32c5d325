// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import java.util.ArrayList;
import java.util.List;

/** Heroes together, a clan or a party: an id and the members in order. */
class Group {
    final int id;
    final List<Heroes.Hero> members = new ArrayList<>();

    Group(int id) {
        this.id = id;
    }

    /** The member with this hero id, or null. */
    Heroes.Hero member(int heroId) {
        for (Heroes.Hero m : members)
            if (m.id == heroId)
                return m;
        return null;
    }

    /** code + 1 and a batch of {@code count} events, or code + 2 and nothing more when not ok. */
    static byte[] reply(GameServer.Session s, int code, boolean ok, int count, byte[] events) {
        if (!ok)
            return new Out(code + 2).bytes();
        Out o = new Out(code + 1);
        s.batch(o, count, new Out().raw(events));
        return o.bytes();
    }

    /** The group of {@code groups} that h is a member of, or null. */
    static <G extends Group> G of(List<G> groups, Heroes.Hero h) {
        for (G g : groups)
            if (g.members.contains(h))
                return g;
        return null;
    }
}
