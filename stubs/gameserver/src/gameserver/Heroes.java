// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The registered heroes, kept in a file (if one is given) so that a hero outlives a restart of
 * the stand-in. A new hero starts on map 0 with 100 gold, the items of Items.kit and no crystals
 * (crystals come only from purchases, and nothing here sells them).
 */
final class Heroes {
    static final class Hero {
        int id;
        String name, password, contact;
        int race, gender;
        int map, x, y;
        /** PlayerGameState: 0 on the map, 1 in a battle (Battles). */
        byte state;
        int gold, exp;
        final List<Items.Item> items = new ArrayList<>();
        /**
         * Settings by the code of request 1458000: 0-2 auto-cancel trade, fights, party, 3 GUI
         * mode, 4 compass mode, 5 minimap, 6 chat show types, 7 auto-fix items.
         */
        final int[] options = {0, 0, 0, 0, 3, 1, 0, 0};
        /** Ids of the maps whose chest this hero has opened. */
        final Set<String> chests = new HashSet<>();
        /** Pet, heat, quests and the rest of the map objects' state (not saved). */
        final MapObjects.State objects = new MapObjects.State();

        // Not saved: the hero's walk samples (x, y, direction) since login, for the other heroes' views.
        final List<int[]> samples = new ArrayList<>();
        int level = 1;
        // HeroServices, not saved either (kept while the stand-in runs): "about me", crystals (none
        // are sold: only a test gives them; clan fees take them), skill levels and free points (one for level 1), photos.
        String about = "";
        int crystals, skillPoints = 1;
        final int[] skills = new int[HeroServices.SKILL_COUNT];
        final List<HeroServices.Photo> photos = Collections.synchronizedList(new ArrayList<>());
        int lastPhotoId;

        /** Puts the hero at {@code at} on {@code map} (the next map, a portal, a clan member); its walk samples start again. */
        synchronized void moveTo(int map, int[] at) {
            this.map = map;
            x = at[0];
            y = at[1];
            samples.clear();
        }

        /** Key -126 (StrategFullSynchEvent): the whole hero, as Strategist.loadStrategFullFromStream reads it. */
        void writeFull(Out o) {
            o.b(-126).i(id).u(name).b(race).s(level).i(gold).i(exp).s(skillPoints).i(x, y).s(map).u(World.MAPS[map].id).u(about).i(crystals);
            GameData.graphic(o, race, gender);
            o.s(1, 0, 0).i(300); // attack sprite, base x, y, latency
            o.b(1).i(100 * level); // max troops, next level exp (Social: level n+1 at 100 × n in all)
            HeroServices.writeSkills(o, this);
            MapObjects.pet(o, objects);
            o.i(0, 0, 0).b(gender).b(-1).l(0).z(false).l(0).i(0); // levels, gender, VIP, protection, bag
            o.s(items.size());
            for (int k = 0; k < items.size(); k++)
                writeItem(o, k);
            o.i(0); // unstable count
            // life, hit, speed, damage, their current values, armor, attack, attack distance,
            // walk speed (ms per pixel), max fire and ice levels
            o.i(100, 10, 10, 10, 100, 10, 10, 10, Items.armor(this), Items.attack(this), 30, 12, 0, 0);
            o.z(false).i(100, 1).z(false).b(HeroServices.SKILL_COUNT).s(new int[HeroServices.SKILL_COUNT]); // master, life, regeneration, moderator, no added skill levels
            o.z(options[0] != 0, options[1] != 0, options[2] != 0, options[7] != 0); // auto-cancels, auto-fix
            o.b(options[6]).b(options[3]).z(options[5] != 0).b(options[4]); // chat types, GUI, minimap, compass
            MapObjects.quests(o, objects);
        }

        /** INV (Strategist.loadIndventoryItem) of items[k], with id k + 1. */
        void writeItem(Out o, int k) {
            Items.write(o, k + 1, items.get(k), gold);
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
                    h.items.add(Items.Item.load(in));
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

    synchronized Hero byId(int id) {
        for (Hero h : byName.values())
            if (h.id == id)
                return h;
        return null;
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
        Items.kit(h);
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
                for (Items.Item t : h.items)
                    t.save(out);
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
