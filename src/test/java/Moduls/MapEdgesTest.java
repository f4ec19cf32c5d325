/*
 * Builds small maps by hand and checks what happens at their right edge: a decor placed beyond a
 * one-tile map, and an enemy standing in the leftover pixels past the last whole slot.
 */
package Moduls;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * What stands at a map's right edge, as a loaded map and its enemies put it there.
 */
public class MapEdgesTest {

    @Test
    public void aDecorDrawnOutsideTheMapIsKeptButNotDrawn() {
        TileMap from = new TileMap();
        from.widthTl = from.heightTl = 1;
        from.widthPx = from.heightPx = Tile.width;
        TileMapCell cell = new TileMapCell();
        // Its x of two tile widths lies a whole tile past widthPx, which is one tile.
        cell.decors = new TileMapElement[] {new TileMapElement((short) (Tile.width * 2), (short) 0, (short) 0, (short) 0)};
        from.cells = new TileMapCell[][] {{cell}};
        TileMap map = new TileMap();
        map.applyVirginFromMap(from, false);
        assertEquals(1, map.cells[0][0].decors.length);
        assertEquals(0, map.cells[0][0].decorsDraw.length);
    }

    @Test
    public void anEnemyInTheLastPixelsGoesToTheLastSlot() {
        TileMap map = new TileMap();
        map.widthPx = 1321; // 3 slots of 440 px, and 1 px left over
        map.heightPx = 100;
        EnemysMap ensMap = new EnemysMap();
        ensMap.Create(map);
        Enemy enemy = new Enemy();
        enemy.cx = 1320;
        ensMap.Enemys = new Enemy[] {enemy};
        ensMap.AssociateEnemys();
        // 1320 / 440 gives 3, one past the last slot index 2, yet the enemy is expected in slot 2.
        assertEquals(2, enemy.CurMapSlotX);
        assertEquals(1, ensMap.Map[2][0].size());
    }
}
