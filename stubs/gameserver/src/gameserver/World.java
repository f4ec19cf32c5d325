// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import Moduls.TileMap;
import Moduls.Town;

import java.util.zip.Adler32;

/**
 * The two generated maps and their parts (request 1200000 {int part, UTF mapId}), as
 * Com.loadMapStartData and TileMap.loadFromStream read them. Each map is W x H tiles of tile 0
 * (36 px) with a sign (town type 1, decor 0), a chest (type 401, decor 1, opened: decor 2) and a
 * standing enemy (body 0, head 0) that fights a hero walking into it (Battles). Map 0 has an exit on its right edge to map 1, map 1 one on its
 * left edge back to map 0 (directions 0 right, 1 down, 2 left, 3 up as in request 6100000).
 */
final class World {
    static final int W = 12, H = 10;
    /** Rows of the exit column. */
    private static final int EXIT_FROM = 3, EXIT_TO = 6;
    /** Rock tiles (tile 23, the one tile that blocks), on every map. */
    private static final int[][] ROCKS = {{6, 5}, {6, 6}};
    /** Per map: the side of an exit zone with no neighbour map (6100000 there is refused), or -1. */
    private static final int[] DEAD_END = {TileMap.MOVE_LEFT, TileMap.MOVE_NONE};

    final int index;
    final String id;
    final String name;
    /** Direction of the one exit and the map it leads to. */
    final int exitDir, exitTo;
    private final String signText;
    final long crc;

    private World(int index, String id, String name, int exitDir, int exitTo, String signText) {
        this.index = index;
        this.id = id;
        this.name = name;
        this.exitDir = exitDir;
        this.exitTo = exitTo;
        this.signText = signText;
        // The client keeps parts 2, 3 and 5 in its map cache and checks them against this
        // Adler32 (each reply without its leading int).
        Adler32 a = new Adler32();
        for (int part : new int[] {2, 3, 5}) {
            byte[] b = part(part, null);
            a.update(b, 4, b.length - 4);
        }
        crc = a.getValue();
    }

    static World byId(String id) {
        for (World m : MAPS)
            if (m.id.equals(id))
                return m;
        return null;
    }

    /** Pixel centre of a tile. */
    static int px(int tile) {
        return tile * GameData.TILE + GameData.TILE / 2;
    }

    /** The enemy's standing point. */
    static final int ENEMY_X = px(8), ENEMY_Y = px(7);

    static final World[] MAPS = {
        new World(0, "m0", "Поляна", TileMap.MOVE_RIGHT, 1, "Поляна. Направо - Опушка."),
        new World(1, "m1", "Опушка", TileMap.MOVE_LEFT, 0, "Опушка. Налево - Поляна."),
    };

    /** Whether the pixel point lies on a rock. */
    static boolean blockedPx(int x, int y) {
        for (int[] rock : ROCKS)
            if (x / GameData.TILE == rock[0] && y / GameData.TILE == rock[1])
                return true;
        return false;
    }

    /** Whether tile {@code i} of the edge in direction {@code dir} is an exit tile. */
    private boolean exitTile(int dir, int i) {
        return (dir == exitDir || dir == DEAD_END[index]) && i >= EXIT_FROM && i <= EXIT_TO;
    }

    /** Where a hero coming from the other map appears: next to this map's exit, at about row y. */
    int[] arrival(int y) {
        int x = exitDir == TileMap.MOVE_RIGHT ? px(W - 2) : px(1);
        return new int[] {x, Math.max(px(EXIT_FROM), Math.min(px(EXIT_TO), y))};
    }

    /**
     * The body of the reply to a 1200000 part; {@code hero} gives the chest state of part 19 and
     * whether the enemy of parts 6 and 8 is there (Battles).
     */
    byte[] part(int part, Heroes.Hero hero) {
        Out o = new Out(1200001);
        switch (part) {
            case 1: // mapName, mapIndex, mapVersion, mapCRC
                return o.u(id).s(index).i(1).l(crc).bytes();
            case 2: // rain chance, walk time, try time, type, temperature; no texts; exit zones R, D, L, U
                o.i(0, 30000, 3000, 0, 0).i(0).i(0);
                for (int d = 0; d < 4; d++)
                    o.z(d == exitDir || d == DEAD_END[index]);
                return o.bytes();
            case 3: // W, H, tiles (0, rocks 23), decor triangles (all -1), each column with its length
                o.i(W, H, W);
                for (int x = 0; x < W; x++) {
                    o.i(H);
                    for (int y = 0; y < H; y++)
                        o.s(blockedPx(px(x), px(y)) ? 23 : 0);
                }
                o.i(W);
                for (int x = 0; x < W; x++) {
                    o.i(H);
                    for (int y = 0; y < H; y++)
                        o.s(-1);
                }
                return o.bytes();
            case 4: // vertical then horizontal borders, all none
                for (int k = 0; k < 2; k++) {
                    o.i(W);
                    for (int x = 0; x < W; x++) {
                        o.i(H);
                        for (int y = 0; y < H; y++)
                            o.i(2).s(-1, -1);
                    }
                }
                return o.bytes();
            case 5: // no free decors in any cell; towns
                for (int c = 0; c < W * H; c++)
                    o.s(0);
                o.i(2 + MapObjects.COUNT);
                // Town: cx, cy, safe sprite, ruin sprite, adding height, sense radius, game id,
                // type, type index, type id name, state, name, GPFile [+ type block]
                o.s(3, 2, 0, -1, 0, 40).i(1).s(Town.TYPE_SIGN, 0).u("").s(0).u("Указатель", signText).z(true).s(0);
                o.s(8, 2, 1, 2, 0, 40).i(2).s(Town.TYPE_CHEST, 0).u("").s(0).u("Сундук", "chest-" + id);
                MapObjects.towns(o, this); // the other objects, towns 2 on
                return o.bytes();
            case 6: // one enemy, standing (way mode 1), one way point
                o.i(1).u("slime", "Слизень", "slime");
                o.i(1).i(ENEMY_X, ENEMY_Y, 0, 0).z(false).u("").z(false);
                o.z(true).i(1, 0, 0, 40, 40, 1, 10 + index).s(1).z(!Battles.enemyGone(hero, index)).i(Battles.RESPAWN_MS).s(1, 0, 0, 300);
                return o.bytes();
            case 8: // enemy states, when the map came from the client's cache
                return o.i(1).z(!Battles.enemyGone(hero, index)).i(1).z(true).i(ENEMY_X, ENEMY_Y).bytes();
            case 18: // the quester; exit tiles top, bottom, left, right
                MapObjects.questers(o, this);
                for (int x = 0; x < W; x++)
                    o.z(exitTile(TileMap.MOVE_UP, x));
                for (int x = 0; x < W; x++)
                    o.z(exitTile(TileMap.MOVE_DOWN, x));
                for (int side : new int[] {TileMap.MOVE_LEFT, TileMap.MOVE_RIGHT})
                    for (int y = 0; y < H; y++)
                        o.z(exitTile(side, y));
                return o.bytes();
            case 19: // town states; decors changed by MapObjects, no free decors; literal, peaceful, home, battle
                     // reject; pay coefficient, SMS texts, welcome; world map position
                boolean opened = hero != null && hero.chests.contains(id);
                o.i(2 + MapObjects.COUNT, 0, opened ? 1 : 0);
                MapObjects.states(o, this, hero);
                o.s(0).u(name).z(false, false, index == Battles.DUEL_MAP);
                o.i(100).u("", "", "", "Добро пожаловать на карту " + name + "!");
                return o.z(true).i(2 + index, 2).u(name).bytes();
            default:
                return null;
        }
    }
}
