// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import Moduls.chat.ChatMessage;
import Moduls.strategevents.StrategEventSupportItemsDifElement;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain stand-in for the game server: it speaks the client's wire protocol on 127.0.0.1 so the
 * client can start, register, log in, walk the two generated maps and quit. Replies are computed
 * from the request and the stand-in's small state (Heroes, the batch version of each connection,
 * who is online).
 *
 * Framing, both ways: 4 bytes of length (little-endian, each byte XOR 0x80), then the body; a
 * request body starts with its int id, a reply body with an int (a result code). Requests whose
 * id is not known here get {@code int id + 2}, which the callers read as failure, and a console line.
 *
 * Forgot password (FirstMenuList): 1100070 {UTF name} -> 1100071 when the hero exists and has a
 * contact (a new password is "sent" there: printed on the console), else 1100072. Binding an
 * e-mail (OtherMenuList): 1100060 {UTF name, UTF password, UTF email} -> 1100061 when the
 * password is right, else 1100062. Item requests (ItemsMenuList) and the market: Items, Market.
 */
public class GameServer {
    /** -Dgameserver.trace=true prints every request id. */
    private static final boolean TRACE = Boolean.getBoolean("gameserver.trace");

    private final int port;
    final Heroes heroes;
    private final Market market = new Market(this);
    /** The social requests: clans, parties, trades between heroes. */
    final Clans clans = new Clans(this);
    final Parties parties = new Parties(this);
    final Trades trades = new Trades(this);
    final Social social;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    final Battles battles = new Battles(this);
    private ServerSocket server;
    /** Keep-alives (6700000) answered so far. */
    volatile int keepAlives;

    /** {@code heroesFile}: where registered heroes are kept between runs, or null for memory only. */
    public GameServer(int port, File heroesFile) {
        this.port = port;
        this.heroes = new Heroes(heroesFile);
        this.social = new Social(this, heroes);
    }

    public static void main(String[] args) throws Exception {
        GameServer s = new GameServer(5190, args.length > 0 ? new File(args[0]) : null);
        s.start();
        System.out.println("stand-in game server on 127.0.0.1:" + s.port);
    }

    public void start() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "stand-in accept");
        t.start();
    }

    public void stop() throws IOException {
        server.close();
        for (Session s : sessions)
            s.socket.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Session s = new Session(server.accept());
                sessions.add(s);
                Thread t = new Thread(s, "stand-in session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Queues {@code count} events for the next poll of every session of {@code h}. */
    void push(Heroes.Hero h, int count, byte[] events) {
        for (Session s : sessions)
            if (s.hero == h)
                synchronized (s) {
                    s.pending.raw(events);
                    s.pendingCount += count;
                }
    }

    /** The hero with this id among those online, or null. */
    Heroes.Hero online(int id) {
        for (Session s : sessions)
            if (s.hero != null && s.hero.id == id)
                return s.hero;
        return null;
    }

    /** Whether a and b are in one clan (chat type 1) or one party (type 3). */
    private boolean sameGroup(int type, Heroes.Hero a, Heroes.Hero b) {
        Object g = type == ChatMessage.TYPE_CLAN ? clans.of(a) : type == ChatMessage.TYPE_PARTY ? parties.of(a) : null;
        return g != null && g == (type == ChatMessage.TYPE_CLAN ? clans.of(b) : parties.of(b));
    }

    private int online() {
        int n = 0;
        for (Session s : sessions)
            if (s.hero != null)
                n++;
        return n;
    }

    List<Heroes.Hero> onlineHeroes() {
        List<Heroes.Hero> list = new java.util.ArrayList<>();
        for (Session s : sessions)
            if (s.hero != null)
                list.add(s.hero);
        return list;
    }

    /** One client connection: strict request, reply. */
    class Session implements Runnable {
        final Socket socket;
        volatile Heroes.Hero hero;
        /** Set when the hero logged in elsewhere; the next poll tells the client. */
        volatile boolean replaced;
        /** Batch versions: bigVersion changes with each login, version counts the batches read. */
        byte big;
        int version;
        long lastPoll;
        /** Per other hero: how many of its walk samples this client has had. */
        final Map<Integer, Integer> seen = new HashMap<>();
        /** Events for the next poll's batch (chat lines from others). */
        private Out pending = new Out();
        private int pendingCount;
        /** Players in the common chat as this client last heard (hero event 1101). */
        private int chatCount;

        Session(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try (Socket s = socket) {
                s.setTcpNoDelay(true);
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                while (true) {
                    byte[] body = read(in);
                    if (body == null)
                        break;
                    byte[] reply = handle(new DataInputStream(new ByteArrayInputStream(body)));
                    int n = reply.length;
                    byte[] frame = new byte[4 + n];
                    for (int k = 0; k < 4; k++)
                        frame[k] = (byte) (((n >> (8 * k)) & 0xFF) ^ 0x80);
                    System.arraycopy(reply, 0, frame, 4, n);
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException e) {
                // connection gone
            } finally {
                logout();
                sessions.remove(this);
            }
        }

        private byte[] read(InputStream in) throws IOException {
            byte[] head = new byte[4];
            if (!fill(in, head))
                return null;
            int n = 0;
            for (int k = 0; k < 4; k++)
                n |= ((head[k] ^ 0x80) & 0xFF) << (8 * k);
            if (n < 4 || n > 2097152)
                throw new IOException("bad request length " + n);
            byte[] body = new byte[n];
            if (!fill(in, body))
                throw new EOFException();
            return body;
        }

        private boolean fill(InputStream in, byte[] b) throws IOException {
            for (int off = 0; off < b.length; ) {
                int r = in.read(b, off, b.length - off);
                if (r < 0)
                    return false;
                off += r;
            }
            return true;
        }

        private void logout() {
            Heroes.Hero h = hero;
            hero = null;
            if (h != null) {
                synchronized (h) {
                    h.samples.clear();
                }
                battles.leave(h);
                heroes.save();
            }
        }

        /**
         * An event batch (IndirectNetworkHandler): big version, next version, events if any. The
         * events queued for the next poll go first, so that a reply's batch never overtakes an
         * older event (a trade's change applied after its removal would bring the trade back).
         */
        void batch(Out o, int count, Out events) {
            synchronized (this) {
                count += pendingCount;
                events = new Out().raw(pending.bytes()).raw(events.bytes());
                pending = new Out();
                pendingCount = 0;
            }
            o.b(big).i(++version).z(count > 0);
            if (count > 0)
                o.i(count).raw(events.bytes());
        }

        byte[] handle(DataInputStream r) throws IOException {
            int id = r.readInt();
            if (TRACE)
                System.out.println("stand-in: request " + id);
            switch (id) {
                case 8000000: // version check
                    return new Out(Base.Com.c_VersionID.equals(r.readUTF()) ? 1 : 0).bytes();
                case 8000010: // protocol version
                    return new Out(8000011).i(11).bytes();
                case 8000020: // server time
                    return new Out(8000021).l(System.currentTimeMillis()).bytes();
                case 1000000: { // common data
                    int sub = r.readInt();
                    byte[] b = GameData.reply(sub);
                    if (b != null)
                        return b;
                    break;
                }
                case 1100050:
                    return register(r);
                case 1100040:
                    return login(r);
                case 1100060:
                    return bindEmail(r);
                case 1100070:
                    return forgotPassword(r);
                case 1408000: // exit to the start menu
                    logout();
                    return new Out(1408001).bytes();
                case 6700000: // keep-alive
                    keepAlives++;
                    return new Out(6700001).bytes();
                case 4100000: // "I stand in a block": nothing to do
                    return new Out(4100001).bytes();
                case 1200000: { // map part
                    int part = r.readInt();
                    World map = World.byId(r.readUTF());
                    byte[] b = map == null ? null : map.part(part, hero);
                    if (b != null)
                        return b;
                    break;
                }
                case 1400000:
                    return poll(r);
                case 6100000:
                    return nextMap(r);
                case 4630000: {
                    Heroes.Hero other = online(r.readInt());
                    synchronized (heroes) {
                        return PlayerCard.reply(hero, other);
                    }
                }
                case 4140100:
                    return chest(r);
                case 1458000:
                    return option(r);
                case 4500000:
                    return chat(r);
                case 1391000: // battles
                case 1392000:
                case 1393000:
                case 1323000:
                case 1321000:
                case 1390000:
                case 1300100:
                case 1324000:
                case 1325000:
                case 1500000:
                case 1600000:
                case 4621000: // battle records
                case 4620000:
                case 4622000:
                    return battles.handle(id, r, hero, this::batch);
                case 4510000: { // player id by name
                    Heroes.Hero h = heroes.get(r.readUTF());
                    return h == null ? new Out(4510002).bytes() : new Out(4510001).i(h.id).bytes();
                }
                case 4520000: case 4540000: case 4550000: case 4551000: case 4560000: case 4570000:
                case 4640000:
                    return social.reply(id, r, hero);
            }
            byte[] own = HeroServices.handle(id, r, hero, heroes, this::batch);
            if (own != null)
                return own;
            byte[] item = items(id, r);
            if (item != null)
                return item;
            byte[] groupReply = clans.handle(this, id, r);
            if (groupReply == null)
                groupReply = parties.handle(this, id, r);
            if (groupReply == null)
                groupReply = trades.handle(this, id, r);
            if (groupReply != null)
                return groupReply;
            byte[] object = MapObjects.handle(id, r, hero, this::batch);
            if (object != null)
                return object;
            System.out.println("stand-in: unknown request " + id + (id == 1000000 || id == 1200000 ? " (sub code not known)" : ""));
            return new Out(id + 2).bytes();
        }

        /** Item and market requests (Items, Market); null for any other id. */
        private byte[] items(int id, DataInputStream r) throws IOException {
            Heroes.Hero h = hero;
            if (h == null)
                return null;
            Items.Reply x;
            synchronized (heroes) { // a market buy changes two heroes; Heroes.save reads them
                x = Items.handle(id, r, h);
                if (x == null)
                    x = market.handle(id, r, h);
            }
            if (x == null)
                return null;
            heroes.save();
            if (x.batch)
                batch(x.head, x.count, x.events);
            return x.head.bytes();
        }

        private byte[] register(DataInputStream r) throws IOException {
            String name = r.readUTF();
            String password = r.readUTF();
            int gender = r.readInt();
            int race = r.readInt();
            r.readUTF(); // device
            r.readUTF(); // client version
            String contact = r.readUTF();
            if (heroes.get(name) != null) {
                String free = name;
                for (int k = 1; heroes.get(free) != null; k++)
                    free = name + k;
                return new Out(1100012).u(free).bytes();
            }
            if (race < 0 || race >= GameData.RACES || gender < 0 || gender > 1)
                return new Out(1100052).bytes();
            social.fresh.add(heroes.add(name, password, contact, race, gender).id);
            System.out.println("stand-in: registered " + name);
            return new Out(1100011).bytes();
        }

        private byte[] login(DataInputStream r) throws IOException {
            String name = r.readUTF();
            String password = r.readUTF();
            Heroes.Hero h = heroes.get(name);
            if (h == null)
                return new Out(1100002).i(2).bytes();
            if (!h.password.equals(password))
                return new Out(1100002).i(3).bytes();
            for (Session s : sessions)
                if (s != this && s.hero == h) {
                    s.replaced = true;
                    s.hero = null;
                    battles.leave(h);
                }
            logout();
            hero = h;
            big++;
            version = 0;
            seen.clear();
            synchronized (this) {
                pending = new Out();
                pendingCount = 0;
                chatCount = 0;
            }
            Out o = new Out(1100001).z(false);
            boolean email = h.contact.contains("@");
            o.z(email);
            if (email)
                o.u(h.contact);
            o.i(0);
            Out ev = new Out();
            h.writeFull(ev);
            ev.b(-66).b(h.state);
            // A new hero's first login: a welcome as a float message (hero event 1002).
            boolean first = social.fresh.remove(h.id);
            if (first)
                ev.b(-125).i(1002).u("Добро пожаловать, " + h.name + "!");
            int groupEvents = clans.login(h, ev) + parties.login(h, ev) + trades.login(h, ev);
            batch(o, (first ? 3 : 2) + groupEvents, ev);
            System.out.println("stand-in: " + h.name + " logged in");
            return o.bytes();
        }

        private byte[] bindEmail(DataInputStream r) throws IOException {
            Heroes.Hero h = heroes.get(r.readUTF());
            String password = r.readUTF();
            String email = r.readUTF();
            if (h == null || !h.password.equals(password) || !email.contains("@"))
                return new Out(1100062).bytes();
            h.contact = email;
            heroes.save();
            return new Out(1100061).bytes();
        }

        private byte[] forgotPassword(DataInputStream r) throws IOException {
            Heroes.Hero h = heroes.get(r.readUTF());
            if (h == null || h.contact.isEmpty())
                return new Out(1100072).bytes();
            h.password = Long.toString(System.nanoTime() % 1000000000L, 36);
            heroes.save();
            System.out.println("stand-in: new password of " + h.name + " for " + h.contact + ": " + h.password);
            return new Out(1100071).bytes();
        }

        private byte[] poll(DataInputStream r) throws IOException {
            Heroes.Hero h = hero;
            if (replaced) {
                replaced = false;
                return new Out(1101119).bytes();
            }
            if (h == null)
                return new Out(1400002).bytes();
            int flag = r.readByte();
            if ((flag & 1) != 0 && r.readBoolean()) // the quest on the compass
                h.objects.compassed = r.readBoolean() ? r.readUTF() + ":" + r.readShort() + ":" + r.readShort() : null;
            if ((flag & 2) != 0)
                r.skipBytes(2 * r.readShort());
            if ((flag & 4) != 0) { // private conversations read
                int[] read = new int[r.readShort()];
                for (int k = 0; k < read.length; k++)
                    read[k] = r.readInt();
                social.read(h, read);
            }
            if (r.readBoolean())
                r.readLong();
            int mapInd = r.readShort();
            int n = r.readShort();
            // A point on a blocked tile of the map is refused with the rest of its path: the reply
            // puts the hero back on its last point (keepPos false, x, y).
            boolean keep = true;
            synchronized (h) {
                for (int k = 0; k < n; k++) {
                    int x = r.readShort(), y = r.readShort(), dir = r.readByte();
                    if (keep && mapInd == h.map && World.MAPS[h.map].blockedPx(x, y))
                        keep = false;
                    if (keep && mapInd == h.map) {
                        h.x = x;
                        h.y = y;
                        h.samples.add(new int[] {x, y, dir});
                    }
                }
            }
            // Answer at most about 6 polls a second: the client polls again as soon as it has a reply.
            long wait = lastPoll + 150 - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            lastPoll = System.currentTimeMillis();
            Out o = new Out(1400001).z(keep);
            if (!keep)
                o.i(h.x, h.y);
            synchronized (this) {
                if (online() != chatCount) { // everyone online is in the common chat
                    chatCount = online();
                    pending.b(-125).i(1101).i(0, chatCount);
                    pendingCount++;
                }
                pendingCount += battles.comeBack(h, pending);
            }
            batch(o, 0, new Out());
            writeOthers(o, h);
            return o.b(0).b(Math.min(127, online())).bytes();
        }

        /** HeroesOnMapManager.loadHeroes: the other heroes online on this hero's map. */
        private void writeOthers(Out o, Heroes.Hero me) {
            Out list = new Out();
            int count = 0;
            for (Session s : sessions) {
                Heroes.Hero h = s.hero;
                if (s == this || h == null || h.map != me.map)
                    continue;
                count++;
                // no map is peaceful: any hero may be attacked (availAtack); its battle (Battles.swords)
                list.i(h.id).u(h.name, "").i(h.level, -1).z(true);
                GameData.graphic(list, h.race, h.gender);
                int[] swords = battles.swords(h);
                list.i(-1, -1).b(swords[0]).i(swords[1], 1, 0, 0, 300);
                synchronized (h) {
                    int total = h.samples.size();
                    Integer from = seen.get(h.id);
                    if (from == null || from > total || from == 0)
                        from = total;
                    int[] start = from > 0 ? h.samples.get(from - 1) : new int[] {h.x, h.y, 0};
                    list.s(start[0], start[1]).b(start[2]).s(total - from);
                    for (int k = from; k < total; k++)
                        list.s(h.samples.get(k)[0], h.samples.get(k)[1]).b(h.samples.get(k)[2]);
                    seen.put(h.id, total);
                }
            }
            o.s(me.map).s(count).raw(list.bytes());
        }

        private byte[] nextMap(DataInputStream r) throws IOException {
            Heroes.Hero h = hero;
            int dir = r.readInt();
            r.readInt(); // x
            int y = r.readInt();
            // The exit zone of World.DEAD_END has no neighbour map: refused like any other side.
            if (h == null || World.MAPS[h.map].exitDir != dir)
                return new Out(6100002).bytes();
            World to = World.MAPS[World.MAPS[h.map].exitTo];
            int[] at = to.arrival(y);
            h.moveTo(to.index, at);
            heroes.save();
            Out o = new Out(6100001);
            batch(o, 1, MapObjects.curMap(new Out(), to, at, h.objects));
            return o.bytes();
        }

        /**
         * Options (MainMenuList, OtherMenuList): int setting, int value; kept with the hero; the
         * reply's batch sets the matching Strategist field.
         */
        private byte[] option(DataInputStream r) throws IOException {
            int setting = r.readInt();
            int value = r.readInt();
            int[] boolKeys = {-76, -75, -74, 0, 0, -71, 0, -62};
            int[] byteKeys = {0, 0, 0, -72, -69, 0, -61, 0};
            Heroes.Hero h = hero;
            if (h == null || setting < 0 || setting > 7)
                return new Out(1458002).bytes();
            h.options[setting] = value;
            heroes.save();
            Out ev = new Out();
            if (boolKeys[setting] != 0)
                ev.b(boolKeys[setting]).z(value != 0);
            else
                ev.b(byteKeys[setting]).b(value);
            Out o = new Out(1458001);
            batch(o, 1, ev);
            return o.bytes();
        }

        /**
         * A chat line (Chat.sendMessage): int channelType, int channelId, UTF text. Common lines go
         * to every hero online, private ones to the two speakers, as hero event 1100 in their next
         * poll; clan lines (type 1) to the speaker's clan, party lines (type 3) to the speaker's
         * party; a clan or party line from a hero outside any is refused.
         */
        private byte[] chat(DataInputStream r) throws IOException {
            int type = r.readInt();
            int to = r.readInt();
            String text = r.readUTF();
            Heroes.Hero me = hero;
            if (me == null || (type != ChatMessage.TYPE_COMMON && type != ChatMessage.TYPE_PRIVATE && !sameGroup(type, me, me)))
                return new Out(4500002).bytes();
            Out line = new Out().b(-125).i(1100).z(true).i(1).l(System.currentTimeMillis()).i(me.id).u(me.name);
            line.b(me.race).b(me.gender).i(me.level).u(text).i(type).i(type == ChatMessage.TYPE_PRIVATE ? me.id : 0, type == ChatMessage.TYPE_PRIVATE ? to : 0);
            byte[] event = line.bytes();
            for (Session s : sessions) {
                Heroes.Hero h = s.hero;
                if (h != null && (type == ChatMessage.TYPE_COMMON || h == me || (type == ChatMessage.TYPE_PRIVATE ? h.id == to : sameGroup(type, me, h))) && !social.ignores(h, me)) {
                    synchronized (s) {
                        s.pending.raw(event);
                        s.pendingCount++;
                    }
                }
            }
            social.said(me, type, to);
            return new Out(4500001).bytes();
        }

        private byte[] chest(DataInputStream r) throws IOException {
            Heroes.Hero h = hero;
            String gp = r.readUTF();
            if (h != null && gp.startsWith("qchest-"))
                return MapObjects.questChest(h, this::batch);
            if (h == null || !gp.equals("chest-" + World.MAPS[h.map].id) || h.chests.contains(World.MAPS[h.map].id))
                return new Out(4140102).bytes();
            synchronized (heroes) { // Heroes.save reads the lists
                h.chests.add(World.MAPS[h.map].id);
                h.gold += 10;
                h.items.add(new Items.Item(1));
            }
            heroes.save();
            Out o = new Out(4140101).u("10 золотых и " + Items.KINDS[1].name + "!");
            Out ev = new Out().b(-117).i(h.gold);
            // -121 StrategSendDifInItemsEvent: one ADD at the end of the list
            ev.b(-121).s(1).b(StrategEventSupportItemsDifElement.ACTON_ADD).s(h.items.size() - 1);
            h.writeItem(ev, h.items.size() - 1);
            batch(o, 2, ev);
            return o.bytes();
        }
    }
}
