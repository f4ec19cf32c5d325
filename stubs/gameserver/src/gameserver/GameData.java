// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import Moduls.StrategGraphic;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * The common data the client downloads after connecting (request 1000000 with a sub code), laid
 * out as Com.loadCommonData / LoadConstants / LoadSomeData read it. Every image is a plain
 * one-colour (or transparent) PNG made here at run time.
 *
 * Graphics: two races, each with a male and a female figure. Figure r*2+g is StrategAnimSprite and
 * StrategAnimGroup r*2+g, a 20x32 block of strateg image 0 (phase 0 of 971); a hero's graphic has
 * that group in slot 1 and -1 in the other 16 slots. Tiles of 36x36 px (every map pixel size
 * depends on it): the maps use tile 0, MapBuffer draws tile 23 (dark) outside a map. One body and
 * one head for the enemy; decors 0 sign, 1 chest, 2 open chest.
 */
final class GameData {
    static final int TILE = 36;
    static final int RACES = 2;
    /** Reply to sub code 10; changes whenever the data below changes, so old client caches go. */
    static final int DATA_ID;

    private static final int FIG_W = 20, FIG_H = 32;
    private static final int[] FIGURE_COLORS = {0xFF3050D0, 0xFFD050A0, 0xFFE08020, 0xFF9040C0};

    static {
        int h = 1;
        for (int sub : new int[] {1, 3, 970, 971, 972, 973, 974, 910, 920, 930, 940, 950, 997, 996, 961, 962, 963, 964, 965, 71})
            h = 31 * h + Arrays.hashCode(reply(sub));
        DATA_ID = h & 0x7fffffff;
    }

    private GameData() {
    }

    /** A PNG of w x h pixels all of one ARGB colour (0 = transparent). */
    static byte[] png(int w, int h, int argb) {
        return png(w, h, new int[] {argb});
    }

    /** A PNG of w x h pixels, cut into equal vertical strips of the given colours. */
    private static byte[] png(int w, int h, int[] colors) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, colors[x * colors.length / w]);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bos);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bos.toByteArray();
    }

    /** ImageLevelAreaDesc: UTF image key, rect, frames 1, frame time, adding ints. */
    static void area(Out o, String img, int w, int h, int... adding) {
        o.u(img).i(0, 0, w, h, 1, 100, adding.length).i(adding);
    }

    /** StrategGraphic of a hero: no aura, the figure of its race and gender in slot 1. */
    static void graphic(Out o, int race, int gender) {
        o.b(-1);
        for (int slot = 0; slot < StrategGraphic.ITEMS_SPRITES_SLOTS_COUNT; slot++)
            o.s(slot == 1 ? race * 2 + gender : -1);
    }

    /** One ImagesCach step: totalSteps (step 0 only), count, count x (UTF key, int len, PNG). */
    private static void images(Out o, Object... keyAndPng) {
        o.i(1, keyAndPng.length / 2);
        for (int k = 0; k < keyAndPng.length; k += 2)
            o.u((String) keyAndPng[k]).blob((byte[]) keyAndPng[k + 1]);
    }

    /** The body of the reply to 1000000 with this sub code; null for a sub code not known here. */
    static byte[] reply(int sub) {
        Out o = new Out(1000001);
        switch (sub) {
            case 10: // int serverDataId; int c_maps_cach_data_version
                return o.i(DATA_ID, 1).bytes();
            case 11: // cache path confirmation: nothing read
                return o.bytes();
            case 130: // payments: no payment page, custom payments on for platform 0 (the desktop)
                      // so that "yes" to buying crystals doesn't wait for native bundles (list 230),
                      // which never come on the desktop; no native payments; clan font image
                return o.z(false, false).i(1).z(true).i(0).blob(png(128, 128, 0)).bytes();
            case 1: // strategGameImagesPhasesCount; Skill.LoadSkills
                HeroServices.skills(o.i(1));
                return o.bytes();
            case 3:
                constants(o);
                return o.bytes();
            case 970: // StrategRace.loadAllFromStream
                o.i(RACES);
                String[][] names = {{"Воин огня", "Воительница огня"}, {"Воин льда", "Воительница льда"}};
                for (int r = 0; r < RACES; r++) {
                    o.u(names[r]).i(0, 0, 10).i(29, 21, 29, 21, 29, 21, 29, 21, 10, 10);
                    o.u("Сын " + (r == 0 ? "огня" : "льда"), "Дочь " + (r == 0 ? "огня" : "льда"));
                    o.z(true).b(1).b(1, 1).s(r * 2, r * 2 + 1);
                }
                return o.bytes();
            case 971: // loadStrategGameImages: one phase
                return o.blob(png(FIG_W * FIGURE_COLORS.length, FIG_H, FIGURE_COLORS)).bytes();
            case 972: // StrategProgramAnim: none
                return o.s(0).bytes();
            case 973: // StrategAnimSprite: image 0, 1 frame, base at the feet, rect of figure f
                o.s(FIGURE_COLORS.length);
                for (int f = 0; f < FIGURE_COLORS.length; f++)
                    o.s(0).b(1).s(100, FIG_W / 2, FIG_H - 2, f * FIG_W, 0, FIG_W, FIG_H);
                return o.bytes();
            case 974: // StrategAnimGroup: walk, stay, attack = figure f; no program anim
                o.s(FIGURE_COLORS.length);
                for (int f = 0; f < FIGURE_COLORS.length; f++)
                    o.s(f, f, f, -1);
                return o.bytes();
            case 910: // bodies
                images(o, "b0", png(24, 24, 0xFF20A020));
                return o.bytes();
            case 920: // decors
                images(o, "d0", png(8, 28, 0xFF806040), "d1", png(24, 18, 0xFFE0C020), "d2", png(24, 8, 0xFF605010));
                return o.bytes();
            case 930: // tiles
                images(o, "t0", png(TILE, TILE, 0xFF4C7A3A), "t1", png(TILE, TILE, 0xFF101010));
                return o.bytes();
            case 940: // heads
                images(o, "h0", png(14, 14, 0xFF30C030));
                return o.bytes();
            case 950: // effects: none
                return o.i(1, 0).bytes();
            case 997: // extra sprites: one transparent image for every adding sprite
                images(o, "x", png(16, 16, 0));
                return o.bytes();
            case 996: // ImagesGlobal.loadAddingAnimSprites: short count, count x area
                o.s(45);
                for (int k = 0; k < 45; k++)
                    area(o, "x", 16, 16);
                return o.bytes();
            case 961: // Body: UTF name, bool jumping, area (adding HDX0, HDY0, verticalOffset, shadowInd)
                o.i(1).u("Слизень").z(false);
                area(o, "b0", 24, 24, 0, -20, 0, 2);
                return o.bytes();
            case 962: // Decor: style, passCode, block, unblock, color, area (Offset, EncloseCoord), no second
                o.i(3);
                String[] decors = {"d0", "d1", "d2"};
                int[][] size = {{8, 28}, {24, 18}, {24, 8}};
                for (int d = 0; d < 3; d++) {
                    o.i(-1, 0).z(d < 2, false).i(0x806040);
                    area(o, decors[d], size[d][0], size[d][1], size[d][1] - 4, 0);
                    o.z(false);
                }
                return o.bytes();
            case 963: // Tile: area, 4 border areas, block, color, bordersOrder. The maps use tile 0;
                      // MapBuffer draws tile 23 (dark) outside the map, so there are 24. Tile 23
                      // blocks: the maps' rocks (World).
                o.i(24);
                for (int t = 0; t < 24; t++) {
                    for (int k = 0; k < 5; k++)
                        area(o, t == 23 ? "t1" : "t0", TILE, TILE);
                    o.z(t == 23).i(t == 23 ? 0x101010 : 0x4C7A3A, 0);
                }
                return o.bytes();
            case 964: // Head: UTF name, area (adding LDXO, LDYO)
                o.i(1).u("Голова слизня");
                area(o, "h0", 14, 14, 0, 0);
                return o.bytes();
            case 965: // no legionaries; no server anim sprites (short 0); no auras
            case 966: // the same without the anim sprites
                o.i(0);
                if (sub == 965)
                    o.s(0);
                return o.i(0).bytes();
            case 71: // world map: zero x, y, step x, y, image
                return o.i(137, 46, 11, 11).blob(png(220, 150, 0xFF2A4A6A)).bytes();
            default:
                return null;
        }
    }

    /** Com.LoadConstants, field by field in its order. */
    private static void constants(Out o) {
        o.i(0).u("stand-in").z(false).u("", "", "");
        o.i(1).u("Это сервер-заглушка.", "Помощь", "Помощь");
        // Enemy: away coefficient, battle distance, interest distance; one move pattern (x, y, time)
        o.i(3, 20, 100).i(1).i(3).i(3, 0, 0, 1000).i(3, 30, 0, 1000).i(3, 0, 0, 1000);
        // avatar collision box, SMS/skills/gold services, SMS cost, enemy level differences
        o.i(16, 8, 0, 10, HeroServices.GOLD_PER_CRYSTAL).u("").i(3, 3);
        // jug cost, max choose, aspect, (unused), bag size, oppose elements, trade timeout, trade tax
        o.i(0, 1, 0, 0, 30, 0, 60, 0);
        // class cost; clan: create lvl, join lvl, create cost, join cost, trade tax, teleport, give, give add, member, days
        o.i(10, Clans.CREATE_LVL, Clans.JOIN_LVL, Clans.CREATE_COST, Clans.JOIN_COST, 0, Clans.TELEPORT_COST, Clans.GIVE_COST, Clans.GIVE_ADD, 1, 7);
        // name 3..16, password 4..16, state buy-back %, battle timer s, items worn by use type 0-13
        o.i(3, 16, HeroServices.PASS_MIN, HeroServices.PASS_MAX, Items.SELL_PERCENT, 60).i(14, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 0, 1, 0, 0);
        // rename, change password, block timeout, master level, photo size, photos, weak fire, random min, max
        o.i(10, 10, 60, 10, HeroServices.PHOTO_SIZE_MAX, HeroServices.PHOTOS_MAX, 100, 500, 1500);
        // VIP costs, protection cost, bag cost, VIP and protection time per payment
        o.i(1, 10).i(10, 10).l(86400000L).l(86400000L);
        // colour groups, (unused), gender change cost, (unused strings), party fight tiles
        o.i(0, 0, 10, 0, 3);
        // pet chance, chip cost, money cost
        o.i(1, 50).i(1, 1).i(1, Items.PET_GOLD);
        for (int k = 0; k < 8; k++) // pet upgrades: inc, chip item id, chip symbol
            o.i(Items.PET_INC.length).i(Items.PET_INC).i(0).u("");
        // item upgrade: chip symbol, chip item id, chip cost, money cost, chance, power
        o.u("").l(0).i(1, 1).i(1, Items.UPGRADE_GOLD).i(1, 50).i(Items.POWER.length).i(Items.POWER);
        o.i(1).u("1").i(1).u("1").i(1).u("1"); // VIP coefficients (the number alone: the rows print "x%")
        // rage add, sub, colours, levels (level 1, the least a rage strike needs, after 5 hits), coefficients
        o.i(10, 1).i(3, 0xFFFF00, 0xFF8000, 0xFF0000).i(3, 0, 50, 150).i(3, 100, 150, 200);
        // action random min, max, rage add value, add time, cost, legioner vs higher, (unused), AI refresh, inert speed
        o.i(500, 1500, 1, 1000, 100, 0, 0, 500, 10);
        o.i(1).i(2, 0, 0); // jump offsets
        // field size, margins
        o.i(400, 300, 20, 20);
        // horror, okop, jump pause, closest, dying, jump speed, jump dist, poison, inert, acid,
        // weak fire, regen, min between hits, apply attacks, finish attacks, CD_H, CD_W, CD_HW, CD_HH, between actions
        o.i(1000, 1000, 500, 10, 1000, 10, 30, 1000, 10, 1000, 100, 1000, 300, 200, 400).i(Battles.CD).i(500);
        o.i(4, 0, 9, 10, 11); // rage bushes (bottle bush per rage level)
        // agree timer, clan treasure %, market min %, max %, place %, reject item name, max ping, power colour, clan description
        o.i(30, 10, Market.MIN_PERCENT, Market.MAX_PERCENT, Market.FEE_PERCENT).u("").l(5000L).i(3, 200);
        o.z(false, false, false, false, false, false, false, false, false); // *_on_market
        // share image url, quests max, trading expires, trading max items, protection after change
        o.u("").i(10).l(86400000L).i(10, 5);
        o.s(4).u("Общий", "Клан", "Личный", "Отряд");
        o.s(2).u("\u2642", "\u2640");
        o.s(RACES).u("О", "Л");
        // step back, attack cooldown, death time, jump height, party join px x, y
        o.i(3000, 500, 1000, 10, 100, 100);
        // rage push min, max, 100, distance
        o.i(1, 3, 100, 200);
    }
}
