// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The hero's own requests from the options, hero and services menus (MainMenuList 71,
 * SkillsMenuList 7, ServicesMenuList 37), answered from the hero's state:
 * <pre>
 * 4670000 {UTF newPass} -> 4670001 BATCH (no events) when it is PASS_MIN..PASS_MAX characters
 *         without a space (the client's own checks), else 4670002; the next login needs it.
 * 1452000 {UTF text}    -> int 1452001 (the client reads it unchecked); the text is the hero's
 *         "about me", sent back in the full hero at the next login.
 * 1402000 {int skill}   -> 1402001 BATCH {-109 skill levels, -115 free points} when the hero has a
 *         point, the skill's level need for its race is met and the skill is below its top level
 *         (the same checks as the client's); else 1402002.
 * 1456000 {int crystals} -> 1456001 BATCH {-113 crystals, -117 gold}, GOLD_PER_CRYSTAL gold for
 *         each, when the hero has them; else 1456002.
 * Photos (OtherMenuList 67/69), each kept with its hero:
 * 4700040 {UTF name, UTF ext, int len, len bytes} -> 4700041 when the hero has fewer than
 *         PHOTOS_MAX and len is at most PHOTO_SIZE_MAX (else 4700042); the bytes go to a temp file,
 *         whose file: URL is the photo's address; an empty name becomes "Фото " + id.
 * 4700000 {int heroId}             -> 4700001 int n, n x (int photoId, UTF name, UTF url) of that hero.
 * 4700020 {int photoId, UTF name}  -> 4700021 when it is the hero's own photo, else 4700022.
 * 4700030 {int photoId}            -> 4700031 when it is the hero's own photo (removed), else 4700032.
 * </pre>
 * Crystals: nothing here sells them and no payment is answered, so a hero has only those that a
 * test gives it. The other paid services (1457000, 6200000, 6201000, 6300000, 4675000, 4650000,
 * 4676000) are not known here and get the generic failure.
 */
final class HeroServices {
    static final int PASS_MIN = 4, PASS_MAX = 16;
    static final int GOLD_PER_CRYSTAL = 100;
    /** Skill.LoadSkills: name, list info, now info, will info, suffix; level need per race; top level. */
    private static final String[][] SKILLS = {
        {"Сила", "Больше урона", "Урон: +", "Станет: +", "%"},
        {"Стойкость", "Больше здоровья", "Здоровье: +", "Станет: +", ""}};
    private static final int[][] SKILL_NEED = {{1, 1}, {1, 1}};
    private static final int[] SKILL_TOP = {3, 2};
    static final int SKILL_COUNT = SKILLS.length;
    /** As GameData's constants c_photo_max_size and c_photo_max_number_for_player. */
    static final int PHOTO_SIZE_MAX = 100000, PHOTOS_MAX = 3;

    static final class Photo {
        int id;
        String name, url;
    }

    private HeroServices() {
    }

    /** The skills table of common data sub code 1 (after the images phases count): no skill values. */
    static void skills(Out o) {
        o.i(0, SKILL_COUNT);
        for (int k = 0; k < SKILL_COUNT; k++) {
            o.u(SKILLS[k]).i(SKILL_NEED[k].length).i(SKILL_NEED[k]).i(k, 1, SKILL_TOP[k] + 1);
            for (int lvl = 0; lvl <= SKILL_TOP[k]; lvl++)
                o.i(lvl * 5); // effect k: 5 for each level
        }
    }

    /** The reply to request {@code id} of the logged-in hero {@code h}, or null if not one of these. */
    static byte[] handle(int id, DataInputStream r, Heroes.Hero h, Heroes heroes, Out.Batch batch) throws IOException {
        if (h == null)
            return null;
        Out ev = new Out();
        switch (id) {
            case 4670000: {
                String pass = r.readUTF();
                if (pass.length() < PASS_MIN || pass.length() > PASS_MAX || pass.indexOf(' ') >= 0)
                    return new Out(4670002).bytes();
                h.password = pass;
                heroes.save();
                System.out.println("stand-in: " + h.name + " changed the password");
                Out o = new Out(4670001);
                batch.write(o, 0, ev);
                return o.bytes();
            }
            case 1452000:
                h.about = r.readUTF();
                return new Out(1452001).bytes();
            case 1402000: {
                int k = r.readInt();
                if (h.skillPoints <= 0 || k < 0 || k >= SKILL_COUNT || SKILL_NEED[k][h.race] + h.skills[k] > h.level
                        || h.skills[k] >= SKILL_TOP[k])
                    return new Out(1402002).bytes();
                h.skills[k]++;
                h.skillPoints--;
                writeSkills(ev.b(-109), h);
                ev.b(-115).s(h.skillPoints);
                Out o = new Out(1402001);
                batch.write(o, 2, ev);
                return o.bytes();
            }
            case 1456000: {
                int crystals = r.readInt();
                if (crystals <= 0 || crystals > h.crystals)
                    return new Out(1456002).bytes();
                h.crystals -= crystals;
                h.gold += crystals * GOLD_PER_CRYSTAL;
                heroes.save();
                ev.b(-113).i(h.crystals).b(-117).i(h.gold);
                Out o = new Out(1456001);
                batch.write(o, 2, ev);
                return o.bytes();
            }
            case 4700040: {
                String name = r.readUTF();
                String ext = r.readUTF().replaceAll("[^A-Za-z0-9]", "");
                byte[] data = new byte[r.readInt()];
                r.readFully(data);
                if (h.photos.size() >= PHOTOS_MAX || data.length > PHOTO_SIZE_MAX)
                    return new Out(4700042).bytes();
                Photo p = new Photo();
                p.id = ++h.lastPhotoId;
                p.name = name.isEmpty() ? "Фото " + p.id : name;
                File f = File.createTempFile("photo", "." + ext);
                f.deleteOnExit();
                Files.write(f.toPath(), data);
                p.url = f.toURI().toString();
                h.photos.add(p);
                return new Out(4700041).bytes();
            }
            case 4700000: {
                Heroes.Hero owner = heroes.byId(r.readInt());
                Out o = new Out(4700001);
                if (owner == null)
                    return o.i(0).bytes();
                synchronized (owner.photos) {
                    o.i(owner.photos.size());
                    for (Photo p : owner.photos)
                        o.i(p.id).u(p.name, p.url);
                }
                return o.bytes();
            }
            case 4700020:
            case 4700030: {
                Photo p = photo(h, r.readInt());
                if (p == null)
                    return new Out(id + 2).bytes();
                if (id == 4700020)
                    p.name = r.readUTF();
                else
                    h.photos.remove(p);
                return new Out(id + 1).bytes();
            }
        }
        return null;
    }

    private static Photo photo(Heroes.Hero h, int id) {
        for (Photo p : h.photos)
            if (p.id == id)
                return p;
        return null;
    }

    /** A short array: byte count, the hero's skill levels. */
    static void writeSkills(Out o, Heroes.Hero h) {
        o.b(SKILL_COUNT);
        for (int lvl : h.skills)
            o.s(lvl);
    }
}
