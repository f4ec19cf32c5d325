// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The registered heroes, kept in a file (if one is given) so that a hero outlives a restart of
 * the stand-in. A new hero starts on map 0 with 100 gold, no items and no crystals (crystals come
 * only from purchases, and nothing here sells them).
 */
final class Heroes {
    /** Item types: the only one is what the chests give. */
    static final String[] ITEM_NAMES = {"", "Старая монета"};

    static final class Hero {
        int id;
        String name, password, contact;
        int race, gender;
        int map, x, y;
        /** PlayerGameState: 0 on the map, 1 in a battle (Battles). */
        byte state;
        int gold, exp;
        final List<Integer> items = new ArrayList<>();
        /**
         * Settings by the code of request 1458000: 0-2 auto-cancel trade, fights, party, 3 GUI
         * mode, 4 compass mode, 5 minimap, 6 chat show types, 7 auto-fix items.
         */
        final int[] options = {0, 0, 0, 0, 3, 1, 0, 0};
        /** Ids of the maps whose chest this hero has opened. */
        final Set<String> chests = new HashSet<>();

        // Not saved: the hero's walk samples (x, y, direction) since login, for the other heroes' views.
        final List<int[]> samples = new ArrayList<>();
        int level = 1;

        /** Key -126 (StrategFullSynchEvent): the whole hero, as Strategist.loadStrategFullFromStream reads it. */
        void writeFull(Out o) {
            o.b(-126).i(id).u(name).b(race).s(level).i(gold).i(exp).s(0).i(x, y).s(map).u(World.MAPS[map].id).u("").i(0);
            GameData.graphic(o, race, gender);
            o.s(1, 0, 0).i(300); // attack sprite, base x, y, latency
            o.b(1).i(100).b(0).b(0); // max troops, next level exp, no skills, no highers
            o.i(0, 0, 0).b(gender).b(-1).l(0).z(false).l(0).i(0); // levels, gender, VIP, protection, bag
            o.s(items.size());
            for (int k = 0; k < items.size(); k++)
                writeItem(o, k);
            o.i(0); // unstable count
            // life, hit, speed, damage, their current values, armor, attack, attack distance,
            // walk speed (ms per pixel), max fire and ice levels
            o.i(100, 10, 10, 10, 100, 10, 10, 10, 0, 10, 30, 12, 0, 0);
            o.z(false).i(100, 1).z(false).b(0); // master, life, regeneration, moderator, no add skills
            o.z(options[0] != 0, options[1] != 0, options[2] != 0, options[7] != 0); // auto-cancels, auto-fix
            o.b(options[6]).b(options[3]).z(options[5] != 0).b(options[4]); // chat types, GUI, minimap, compass
            o.s(0).z(false).s(0); // no quests, none compassed, none done
        }

        /** INV (Strategist.loadIndventoryItem) of items[k]: a plain item that can only be sold. */
        void writeItem(Out o, int k) {
            int type = items.get(k);
            o.i(k + 1, type).s(1).b(0).i(100, 0).z(true).b(0).z(false).b(0).z(false).i(0);
            o.u("", ITEM_NAMES[type], "Монета давних времён.");
            o.z(false).b(0).b(0); // additional: no mob, no sprite slots, no slot pairs
            o.b(0).i(5, 0, 0).z(true, false, false, false).i(0, 100).z(false, false).b(-1, -1).z(true).b(-1);
            o.z(false).i(0, 0, 0, 0, 0, 0, 0, 0);
        }
    }

    private final Map<String, Hero> byName = new LinkedHashMap<>();
    private final File file;

    /** {@code file}: where heroes are kept between runs; null keeps them in memory only. */
    Heroes(File file) {
        this.file = file;
        if (file == null || !file.exists())
            return;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            for (int n = in.readInt(); n > 0; n--) {
                Hero h = new Hero();
                h.id = in.readInt();
                h.name = in.readUTF();
                h.password = in.readUTF();
                h.contact = in.readUTF();
                h.race = in.readInt();
                h.gender = in.readInt();
                h.map = in.readInt();
                h.x = in.readInt();
                h.y = in.readInt();
                h.state = in.readByte();
                h.gold = in.readInt();
                for (int k = in.readInt(); k > 0; k--)
                    h.items.add(in.readInt());
                for (int k = in.readInt(); k > 0; k--)
                    h.chests.add(in.readUTF());
                for (int k = 0; k < h.options.length; k++)
                    h.options[k] = in.readInt();
                h.exp = in.readInt();
                byName.put(h.name.toLowerCase(), h);
            }
        } catch (IOException e) {
            System.out.println("stand-in: can't read " + file + ": " + e);
        }
    }

    synchronized Hero get(String name) {
        return byName.get(name.toLowerCase());
    }

    synchronized Hero add(String name, String password, String contact, int race, int gender) {
        Hero h = new Hero();
        h.id = byName.size() + 1;
        h.name = name;
        h.password = password;
        h.contact = contact;
        h.race = race;
        h.gender = gender;
        h.map = 0;
        h.x = World.px(4);
        h.y = World.px(5);
        h.gold = 100;
        byName.put(name.toLowerCase(), h);
        save();
        return h;
    }

    synchronized void save() {
        if (file == null)
            return;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(byName.size());
            for (Hero h : byName.values()) {
                out.writeInt(h.id);
                out.writeUTF(h.name);
                out.writeUTF(h.password);
                out.writeUTF(h.contact);
                out.writeInt(h.race);
                out.writeInt(h.gender);
                out.writeInt(h.map);
                out.writeInt(h.x);
                out.writeInt(h.y);
                out.writeByte(h.state);
                out.writeInt(h.gold);
                out.writeInt(h.items.size());
                for (int t : h.items)
                    out.writeInt(t);
                out.writeInt(h.chests.size());
                for (String c : h.chests)
                    out.writeUTF(c);
                for (int v : h.options)
                    out.writeInt(v);
                out.writeInt(h.exp);
            }
        } catch (IOException e) {
            System.out.println("stand-in: can't write " + file + ": " + e);
        }
    }
}
