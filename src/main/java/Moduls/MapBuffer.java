/*
 * Keeps a pre-rendered image of the map cells around the camera so that a frame can copy one
 * picture instead of drawing every tile. Create sizes the window in cells and, on render type 1,
 * allocates two equal images. TryRedraw follows the camera: on a partial shift it copies the front
 * image into the other one at the cell offset, paints only the newly exposed columns and rows, and
 * swaps the two roles. ReDrawAll repaints only cells flagged in rdTiles and rdBorders, which
 * redrawTiles and RedrawTriTiles set, and a window at 10000 counts as not yet positioned.
 */
package Moduls;

import Base.Com;
import Base.ImagesGlobal;

import Engine.Camera;
import Engine.MathGame;

import com.welvoto.framework.FrameWork;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapBuffer {
    /**
     * Index into the tiles array of the tile painted for every cell outside the map; it is picked
     * up only when the array is longer than this index.
     */
    public static final int TILE_OF_DARK_IND = 23;
    /**
     * Compared by reference in Create, so passing a different Camera object rebuilds the buffer
     * even when the cell counts are unchanged.
     */
    private Object prevCamera = null;//послений параметр камеры при прорисовке

    public Image src1;
    /**
     * Target of the next shifted paint; it and fsrc always belong to different images (DB1 with
     * src2, or DB2 with src1), because TryRedraw copies fsrc into tDB.
     */
    public Graphics tDB;
    public Image src2;
    public Image fsrc;
    /**
     * True while src2 holds the current picture; TryRedraw flips it after each shifted paint.
     */
    public boolean frontIsSrc2;
    public Graphics DB1;
    public Graphics DB2;
    public int tW;//колличество клеток в ширину
    public int tH;//колличество клеток в высоту
    public int sX, sY;//левая верхяя клетка в камере
    public int eX, eY;//правая нижняя клетка
    /**
     * Indexed [column - sX + 1][row - sY + 1], so index 0 is the column or row just left of or
     * above the window, and each axis has two more slots than the window has cells.
     */
    public boolean[][] rdTiles;//перерисовать кусочек
    /**
     * Same indexing as rdTiles; a set flag lets Draw paint the borders stored in that cell, which
     * are placed on its right and bottom edges.
     */
    public boolean[][] rdBorders;

    private Tile tileDarkCach = null;

    /**
     * Moves the window to the sentinel cells and flags every cell, so the next TryRedraw finds no
     * overlap and repaints everything; the flag grids must already exist from Create.
     */
    public void Reset() {
        sX = 10000;
        sY = 10000;
        eX = 11000;
        eY = 11000;
        SetRDs(true);
    }

    private boolean markUnblockedTiles = false;

    /**
     * Takes effect on the next paint only; cells already in the buffer keep their old look until
     * repainted.
     */
    public void setMarkUnblockedTiles(boolean markUnblockedTiles) {
        this.markUnblockedTiles = markUnblockedTiles;
    }

    /**
     * Returns false and changes nothing when the cell counts and the Camera object match the
     * previous call; otherwise rebuilds and returns true. The extra cell on each axis leaves room
     * for a camera position that falls mid-cell.
     */
    public boolean Create(Camera cam, Tile[] tiles) {
        initTilesCaches(tiles);
        int nW = (int) MathGame.ceil(cam.getCw(), Tile.width) + 1;
        int nH = (int) MathGame.ceil(cam.getCh(), Tile.height) + 1;
        if (nW == tW && nH == tH && prevCamera == cam) return false;
        prevCamera = cam;
        tW = nW;
        tH = nH;
        src1 = null;
        src2 = null;
        // The same two conditions gate ReDrawAll and TryRedraw, so under any other setting only
        // the flag grids are built here.
        if (!Com.safeBuffersDisable && FrameWork.getInstance().getCurrentRenderType() == 1) {
            try {
                src1 = Image.createImage(tW * Tile.width, tH * Tile.height);
                src2 = Image.createImage(tW * Tile.width, tH * Tile.height);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            DB1 = src1.getGraphics();
            DB2 = src2.getGraphics();
            tDB = DB1;
            fsrc = src2;
            frontIsSrc2 = true;
        }
        // Grids get the new size and are fully set, and the window goes back to the sentinel, so
        // the next TryRedraw repaints the whole buffer.
        rdTiles = new boolean[tW + 2][tH + 2];
        rdBorders = new boolean[tW + 2][tH + 2];
        SetRDs(true);
        sX = 10000;
        sY = 10000;
        eX = 11000;
        eY = 11000;
        return true;
    }

    /**
     * Caches the outside-map tile on the first call that passes a long enough array; later calls
     * keep that tile even if a different array is passed.
     */
    private void initTilesCaches(Tile[] tiles) {
        if (tileDarkCach == null && tiles != null && TILE_OF_DARK_IND < tiles.length) {
            tileDarkCach = tiles[TILE_OF_DARK_IND];
        }
    }

    /**
     * Repaints the whole current window into the image fsrc points at (DB2 paints src2 while
     * frontIsSrc2 is set). Only cells whose rdTiles or rdBorders flag is set are drawn.
     */
    public void ReDrawAll(TileMap map, Tile[] tiles) {
        if (Com.safeBuffersDisable || FrameWork.getInstance().getCurrentRenderType() == 2)
            return;
        if (frontIsSrc2) {
            Draw(DB2, map, tiles, sX, sY, eX, eY);
        } else {
            Draw(DB1, map, tiles, sX, sY, eX, eY);
        }
    }

    /**
     * Positions the window on the camera's top-left cell without painting, so the mark methods can
     * work before any TryRedraw; the map argument is not read.
     */
    public void initCoords(Camera cam, TileMap map) {
        int stx = (int) MathGame.floor(cam.getCx(), Tile.width);
        int sty = (int) MathGame.floor(cam.getCy(), Tile.height);
        int etx = stx + tW - 1;
        int ety = sty + tH - 1;
        sX = stx;
        sY = sty;
        eX = etx;
        eY = ety;
    }

    public void TryRedraw(Camera cam, TileMap map, Tile[] tiles) {
        if (Com.safeBuffersDisable || FrameWork.getInstance().getCurrentRenderType() == 2)
            return;
        // New window: the cell under the camera's top-left corner, spanning tW by tH cells.
        int stx = (int) MathGame.floor(cam.getCx(), Tile.width);
        int sty = (int) MathGame.floor(cam.getCy(), Tile.height);
        int etx = stx + tW - 1;
        int ety = sty + tH - 1;
        //внутри
        if (stx >= sX && etx <= eX && sty >= sY && ety <= eY) return;
        // No shared cell means nothing can be reused. Example: tW=10 and old window 0..9; a camera
        // now at cell 12 gives 12..21, which starts past eX=9, so everything is repainted.
        if (!(etx >= sX && ety >= sY && stx <= eX && sty <= eY)) {
            sX = stx;
            sY = sty;
            eX = etx;
            eY = ety;
            ReDrawAll(map, tiles);
        } else {
            //сдвиг: переносим уже нарисованное на смещение клеток по горизонтали и вертикали
            int dx = (stx - sX);
            int dy = (sty - sY);
            // The copy goes into the other image because MIDP's drawRegion rejects the
            // destination's own image as source. Example: moving right by 2 cells with 16 px tiles
            // draws the old picture at x=-32, so old column sX+2 lands at x=0.
            tDB.drawRegion(fsrc, 0, 0, fsrc.getWidth(), fsrc.getHeight(), 0, -dx * Tile.width, -dy * Tile.height, 0);
            //рисуем новые области
            int xFrom = stx;
            int xCount = 0;
            int yFrom = sty;
            int yCount = 0;
            // Exposed columns are at the right edge when moving right and at the left when moving
            // left. Example: stx=12, etx=21, dx=2 gives xFrom=20, xCount=2, columns 20 and 21;
            // dx=-3 gives columns 12..14.
            if (dx > 0) {
                xCount = dx;
                xFrom = etx - (xCount - 1);
            } else if (dx < 0) {
                xCount = -dx;
                xFrom = stx;
            }
            // Rows follow the same rule, bottom rows when moving down and top rows when moving up;
            // a zero shift leaves the count at 0 and Draw paints nothing for that axis.
            if (dy > 0) {
                yCount = dy;
                yFrom = ety - (yCount - 1);
            } else if (dy < 0) {
                yCount = -dy;
                yFrom = sty;
            }
            // Only the exposed strips are painted here, whatever the flag grids hold.
            Draw(tDB, map, tiles, stx, sty, etx, ety, xFrom, xCount, yFrom, yCount);

            // Swap roles: the image just painted becomes fsrc and the other one becomes the next
            // target.
            frontIsSrc2 = !frontIsSrc2;
            if (frontIsSrc2) {
                tDB = DB1;
                fsrc = src2;
            } else {
                tDB = DB2;
                fsrc = src1;
            }
            sX = stx;
            sY = sty;
            eX = etx;
            eY = ety;
        }
    }

    /**
     * Covers the whole grid including the one-cell margin; needs the grids built by Create.
     */
    public void SetRDs(boolean setVal) {
        for (int i1 = 0; i1 < tW + 2; i1++) {
            for (int i2 = 0; i2 < tH + 2; i2++) {
                rdTiles[i1][i2] = setVal;
                rdBorders[i1][i2] = setVal;
            }
        }
    }

    /**
     * Marks a cell by grid index plus the border flags of its left and upper neighbours, whose
     * borders lie on this cell's left and top edges. rdX and rdY must be at least 1, which holds
     * for indexes taken from cells at or past sX and sY.
     */
    private void setRedrawTile(int rdX, int rdY) {
        rdTiles[rdX][rdY] = true;
        rdBorders[rdX - 1][rdY] = true;
        rdBorders[rdX][rdY] = true;
        rdBorders[rdX][rdY - 1] = true;
    }

    /**
     * Flags every on-map cell in the window, plus one column and row past its right and bottom
     * edge, whose base tile index equals redrawTileInd; nothing is painted until the next
     * ReDrawAll.
     */
    public void redrawTiles(int redrawTileInd, TileMap map) {
        if (sX == 10000 && sY == 10000) return; //не инициализированно
        int stx = sX;
        int sty = sY;
        // The extra column and row give a grid index of at most tW+1, which the grids have room
        // for.
        int etx = eX + 1;
        int ety = eY + 1;
        // Clamping keeps the scan on map cells; for a window lying wholly off the map the loops
        // run zero times.
        if (stx < 0) stx = 0;
        if (sty < 0) sty = 0;
        if (etx >= map.widthTl) etx = map.widthTl - 1;
        if (ety >= map.heightTl) ety = map.heightTl - 1;
        //не за границой уровня
        for (int ix = stx; ix <= etx; ix++) {
            for (int iy = sty; iy <= ety; iy++) {
                if (map.cells[ix][iy].tileInd == redrawTileInd) {
                    setRedrawTile(ix - sX + 1, iy - sY + 1);
                }
            }
        }
    }

    /**
     * Same scan as redrawTiles, but it matches the cell's decoration index instead of its tile
     * index.
     */
    public void RedrawTriTiles(int redrawTileInd, TileMap map) {
        if (sX == 10000 && sY == 10000) return; //не инициализированно
        int stx = sX;
        int sty = sY;
        int etx = eX + 1;
        int ety = eY + 1;
        if (stx < 0) stx = 0;
        if (sty < 0) sty = 0;
        if (etx >= map.widthTl) etx = map.widthTl - 1;
        if (ety >= map.heightTl) ety = map.heightTl - 1;
        //не за границой уровня
        for (int ix = stx; ix <= etx; ix++) {
            for (int iy = sty; iy <= ety; iy++) {
                if (map.cells[ix][iy].decorTri == redrawTileInd) {
                    setRedrawTile(ix - sX + 1, iy - sY + 1);
                }
            }
        }
    }

    /**
     * Paints cells stx..etx by sty..ety starting at pixel (0,0), drawing only cells whose flags
     * are set; the flags are read here, not cleared.
     */
    public void Draw(Graphics g, TileMap map, Tile[] tiles, int stx, int sty, int etx, int ety) {
        initTilesCaches(tiles);

        // Fetched once per call and used only while markUnblockedTiles is on.
        ImageLevelAreaDesc markGreen = null;
        if (markUnblockedTiles) {
            markGreen = ImagesGlobal.addingAnimSprites[44];
        }

        //сначала рисуем тайлы
        int ix = stx;
        // grx starts at 1 because grid index 0 is the margin left of the window; tx is the pixel x
        // inside the buffer image.
        for (int grx = 1, tx = 0; ix <= etx; ix++, grx++, tx += Tile.width) {
            int iy = sty;
            for (int gry = 1, ty = 0; iy <= ety; iy++, gry++, ty += Tile.height) {
                if (rdTiles[grx][gry]) {
                    if (ix >= 0 && iy >= 0 && ix < map.widthTl && iy < map.heightTl) {
                        // Inside the map a cell gets its tile, then any decoration, then the
                        // unblocked marker; any other cell gets the dark tile.
                        tiles[map.cells[ix][iy].tileInd].Self.draw(g, tx, ty);
                        //Шаг 2: рисуем поверх декорации, если они есть
                        int dInd = map.cells[ix][iy].decorTri;
                        // A negative decoration index means the cell has none.
                        if (dInd > -1) {
                            Decor decor = Com.Decors[dInd];
                            decor.Self.draw(g, tx - decor.w2 + Tile.widthHalf, ty - decor.Offset + Tile.heightHalf);
                        }
                        if (markUnblockedTiles) {
                            if (!map.isBlockTl(ix, iy)) {
                                markGreen.draw(g, tx, ty, 0);
                            }
                        }
                    } else {
                        drawDarkTileWithBorder(g, map, ix, tx, iy, ty);
                    }
                }
            }
        }

        //рисуем перегородки
        int ix1 = stx - 1;
        // Borders are a second pass so they stay on top of the tiles. It starts one cell left of
        // and above the window (grid index 0, pixel -Tile.width), because those cells' borders sit
        // on their right and bottom edges, which are the window's first column and row.
        for (int grx = 0, tx = -Tile.width; ix1 <= etx; grx++, tx += Tile.width, ix1++) {
            int iy = sty - 1;
            for (int gry = 0, ty = -Tile.height; iy <= ety; iy++, gry++, ty += Tile.height) {
                if (ix1 >= 0 && iy >= 0 && ix1 < map.widthTl && iy < map.heightTl && rdBorders[grx][gry]) {
                    TileMapCell inds = map.cells[ix1][iy];
                    // A negative first index means no border on that side; it picks the tile, and
                    // the second index picks that tile's border image.
                    if (inds.borderV0 > -1) {
                        ImageLevelAreaDesc bordEl = tiles[inds.borderV0].imageDescrsBorders[inds.borderV1];
                        g.drawRegion(bordEl.img, bordEl.rx, bordEl.ry, bordEl.rw, bordEl.rh, 0, tx + Tile.width - Tile.BordOffset, ty, 0);
                    }
                    if (inds.borderH0 > -1) {
                        ImageLevelAreaDesc bordEl = tiles[inds.borderH0].imageDescrsBorders[inds.borderH1];
                        g.drawRegion(bordEl.img, bordEl.rx, bordEl.ry, bordEl.rw, bordEl.rh, 0, tx, ty + Tile.height - Tile.BordOffset, 0);
                    }
                }
            }
        }
    }

    /**
     * Paints the dark tile and then, on the ring of cells touching the map, an arrow sprite where
     * the matching edge flag is set. Only the left array is checked for null; the other three are
     * read as soon as it is present.
     */
    private void drawDarkTileWithBorder(Graphics g, TileMap map, int ix, int tx, int iy, int ty) {
        tileDarkCach.Self.draw(g, tx, ty);
        if (map.moveToMapsByTileLeft == null) {
            return;
        }
        //стрелки перехода на соседние карты у края уровня
        if (ix == -1) {
            if (iy >= 0 && iy < map.heightTl) {
                if (map.moveToMapsByTileLeft[iy]) {
                    // Each arrow sits 2 px from the edge it shares with the map and is centred
                    // along that edge.
                    ImagesGlobal.addingAnimSprites[41]
                            .drawVCenterRight(g, tx + Tile.width - 2, ty + Tile.heightHalf, 0);
                }
            }
        } else if (ix == map.widthTl) {
            if (iy >= 0 && iy < map.heightTl) {
                if (map.moveToMapsByTileRight[iy]) {
                    ImagesGlobal.addingAnimSprites[42]
                            .drawVCenterLeft(g, tx + 2, ty + Tile.heightHalf, 0);
                }
            }
        } else if (iy == -1) {
            if (ix >= 0 && ix < map.widthTl) {
                if (map.moveToMapsByTileTop[ix]) {
                    ImagesGlobal.addingAnimSprites[39]
                            .drawHCenterBottom(g, tx + Tile.widthHalf, ty + Tile.height - 2, 0);
                }
            }
        } else if (iy == map.heightTl) {
            if (ix >= 0 && ix < map.widthTl) {
                if (map.moveToMapsByTileBot[ix]) {
                    ImagesGlobal.addingAnimSprites[40]
                            .drawHCenterTop(g, tx + Tile.widthHalf, ty + 2, 0);
                }
            }
        }
    }

    /**
     * Paints only the strips exposed by a shift into an image whose other cells already hold the
     * copied picture: first xCount columns from xFrom over the full height, then yCount rows from
     * yFrom. The flag grids are not consulted.
     */
    public void Draw(Graphics g, TileMap map, Tile[] tiles, int stx, int sty, int etx, int ety,
                     int xFrom, int xCount, int yFrom, int yCount) {
        initTilesCaches(tiles);

        ImageLevelAreaDesc markGreen = null;
        if (markUnblockedTiles) {
            markGreen = ImagesGlobal.addingAnimSprites[44];
        }
        //сначала рисуем тайлы новых столбцов
        int ix = xFrom;
        // tx is the column's pixel offset from the window's left edge: xFrom=20 and stx=12 with 16
        // px tiles give 128.
        for (int tx = (xFrom - stx) * Tile.width; ix < xFrom + xCount; ix++, tx += Tile.width) {
            int iy = sty;
            for (int ty = 0; iy <= ety; iy++, ty += Tile.height) {
                if (ix >= 0 && iy >= 0 && ix < map.widthTl && iy < map.heightTl) {
                    tiles[map.cells[ix][iy].tileInd].Self.draw(g, tx, ty);
                    //Шаг 2: рисуем поверх декорации, если они есть
                    int dInd = map.cells[ix][iy].decorTri;
                    if (dInd > -1) {
                        Decor decor = Com.Decors[dInd];
                        decor.Self.draw(g, tx - decor.w2 + Tile.widthHalf, ty - decor.Offset + Tile.heightHalf);
                    }
                    if (markUnblockedTiles) {
                        if (!map.isBlockTl(ix, iy)) {
                            markGreen.draw(g, tx, ty, 0);
                        }
                    }
                } else {
                    drawDarkTileWithBorder(g, map, ix, tx, iy, ty);
                }
            }
        }

        //рисуем перегородки
        int ix1 = xFrom - 1;
        // Borders of the new columns and of the column to their left, whose vertical borders lie
        // on the first new column.
        for (int tx = (xFrom - stx) * Tile.width - Tile.width; ix1 < xFrom + xCount; ix1++, tx += Tile.width) {
            int iy = sty - 1;
            for (int ty = -Tile.height; iy <= ety; iy++, ty += Tile.height) {
                if (ix1 >= 0 && iy >= 0 && ix1 < map.widthTl && iy < map.heightTl) {
                    TileMapCell inds = map.cells[ix1][iy];
                    if (inds.borderV0 > -1) {
                        ImageLevelAreaDesc bordEl = tiles[inds.borderV0].imageDescrsBorders[inds.borderV1];
                        g.drawRegion(bordEl.img, bordEl.rx, bordEl.ry, bordEl.rw, bordEl.rh, 0, tx + Tile.width - Tile.BordOffset, ty, 0);
                    }
                    if (inds.borderH0 > -1) {
                        ImageLevelAreaDesc bordEl = tiles[inds.borderH0].imageDescrsBorders[inds.borderH1];
                        g.drawRegion(bordEl.img, bordEl.rx, bordEl.ry, bordEl.rw, bordEl.rh, 0, tx, ty + Tile.height - Tile.BordOffset, 0);
                    }
                }
            }
        }
        //сверху и снизу - новые ряды при сдвиге, без уже нарисованных столбцов
        int cutXS = 0;
        int cutXE = 0;
        if (xCount > 0) {
            if (xFrom == stx) {
                cutXS = xCount;
            } else {
                cutXE = xCount;
            }
        }
        int iy = yFrom;
        // ty is the row's pixel offset from the window top, as tx is for the columns.
        for (int ty = (yFrom - sty) * Tile.height; iy < yFrom + yCount; iy++, ty += Tile.height) {
            int ix2 = stx + cutXS;
            for (int tx = cutXS * Tile.width; ix2 <= etx - cutXE; ix2++, tx += Tile.width) {
                if (ix2 >= 0 && iy >= 0 && ix2 < map.widthTl && iy < map.heightTl) {
                    tiles[map.cells[ix2][iy].tileInd].Self.draw(g, tx, ty);
                    //Шаг 2: рисуем поверх декорации, если они есть
                    int dInd = map.cells[ix2][iy].decorTri;
                    if (dInd > -1) {
                        Decor decor = Com.Decors[dInd];
                        decor.Self.draw(g, tx - decor.w2 + Tile.widthHalf, ty - decor.Offset + Tile.heightHalf);
                    }
                    if (markUnblockedTiles) {
                        if (!map.isBlockTl(ix2, iy)) {
                            markGreen.draw(g, tx, ty, 0);
                        }
                    }
                } else {
                    drawDarkTileWithBorder(g, map, ix2, tx, iy, ty);
                }
            }
        }

        //рисуем перегородки
        int iy1 = yFrom - 1;
        // Borders for the new rows and the row above them, over the trimmed column range extended
        // one cell to the left.
        for (int ty = (yFrom - sty) * Tile.height - Tile.height; iy1 < yFrom + yCount; iy1++, ty += Tile.height) {
            int ix2 = stx - 1 + cutXS;
            for (int tx = -Tile.width + cutXS * Tile.width; ix2 <= etx - cutXE; ix2++, tx += Tile.width) {
                if (ix2 >= 0 && iy1 >= 0 && ix2 < map.widthTl && iy1 < map.heightTl) {
                    TileMapCell inds = map.cells[ix2][iy1];
                    if (inds.borderV0 > -1) {
                        ImageLevelAreaDesc bordEl = tiles[inds.borderV0].imageDescrsBorders[inds.borderV1];
                        g.drawRegion(bordEl.img, bordEl.rx, bordEl.ry, bordEl.rw, bordEl.rh, 0, tx + Tile.width - Tile.BordOffset, ty, 0);
                    }
                    if (inds.borderH0 > -1) {
                        ImageLevelAreaDesc bordEl = tiles[inds.borderH0].imageDescrsBorders[inds.borderH1];
                        g.drawRegion(bordEl.img, bordEl.rx, bordEl.ry, bordEl.rw, bordEl.rh, 0, tx, ty + Tile.height - Tile.BordOffset, 0);
                    }
                }
            }
        }
    }
}
