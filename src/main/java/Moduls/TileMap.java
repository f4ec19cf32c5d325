/*
 * Keeps a tile grid of cells holding a ground tile index, decor elements, a blocking flag and town
 * and text indices. loadFromStream fills the grid in numbered stages, and initAfterLoad applies
 * the staged changes. Each decor element is stored twice. The `decors` list of the cell where its
 * base (y plus addHeight) falls decides that cell's block flag. The `decorsDraw` list of the cell
 * where its x,y falls is used for drawing and the minimap. Pixel queries floor coordinates to
 * tiles and check a 3x3 neighbourhood for towns, edge exits and blocking, which feeds
 * PathfindingGrid through the PathfindingGridBlockable methods. The drawing code collects texts
 * and decors that fall in the camera rectangle.
 */
package Moduls;

import Base.Com;
import Base.GameCommons;
import Base.NetRequest;

import Engine.Camera;
import Engine.MathGame;
import Engine.MystFont;
import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import Moduls.quests.QuestStrateg;
import Moduls.quests.QuestsOnMap;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap implements PathfindingGridBlockable {

	/**
	 * Direction codes that also index moveToMapsZones; MOVE_NONE is what findMapMoveUnderCoord
	 * returns when no exit matches.
	 */
	public static final int MOVE_NONE = -1, MOVE_RIGHT = 0, MOVE_DOWN = 1, MOVE_LEFT = 2, MOVE_UP = 3;

	/**
	 * Each tile becomes a square of this many pixels on the minimap image, so the image is
	 * widthTl*2 by heightTl*2.
	 */
	public static final int MINIMAP_SCALE = 2;

	/**
	 * Indexed [x][y], column first, and sized widthTl by heightTl once stage 2 of loadFromStream
	 * or applyVirginFromMap has run.
	 */
	public TileMapCell cells[][];

	/**
	 * Text i is drawn at tile (textsCoords[0][i], textsCoords[1][i]); the two coordinate rows are
	 * filled by TextsLoadFromStream.
	 */
	public MystText textsInGameFormat[];
	public int textsCoords[][] = new int[2][];
	/**
	 * Holds Integer text indices rebuilt by initVisibleTexts and read by DrawVisibleTexts;
	 * applyVirginFromMap sets it to null.
	 */
	public Vector textsVisible;

	public Town towns[];
	/**
	 * Rows of {tileX, tileY, sprite} read at stage 6 and applied by addDecors in initAfterLoad.
	 */
	private int modifedDecorsTempArray[][];
	/**
	 * Decors read at stage 6 with their own pixel positions, added without clearing cells in
	 * initAfterLoad.
	 */
	private TileMapElement addingFreeDecor[];

	public QuestsOnMap questers[];

	public PathfindingGrid pathfindingGrid = null;

	public int widthTl;
	public int heightTl;
	public int widthPx;
	public int heightPx;

	public int cfg_RainChance;
	public int cfg_RainWalkTime;
	public int cfg_TryRainTime;
	public int cfg_RainType;
	public int cfg_TempertureBalanse;


	/**
	 * Per-direction switch for leaving the map, indexed by the MOVE_* constants and read at stage
	 * 1.
	 */
	public boolean moveToMapsZones[] = new boolean[4];

	/**
	 * Per-tile exit flags along each edge: top and bottom have widthTl entries, left and right
	 * have heightTl entries, all read at stage 18.
	 */
	public boolean moveToMapsByTileTop[];
	public boolean moveToMapsByTileBot[];
	public boolean moveToMapsByTileLeft[];
	public boolean moveToMapsByTileRight[];


	public String nameId;
	public short serverIndex = -1;
	public String nameLiteral;
	public boolean home;
	public boolean peacefull;
	public boolean battleReject;

	public Image miniMapBack;


	/**
	 * The rain settings set here are only defaults until stage 1 of loadFromStream overwrites
	 * them.
	 */
	public TileMap() {
		textsVisible = new Vector();
		cfg_RainChance = 1;
		cfg_RainWalkTime = 30000;
		cfg_TryRainTime = 3000;
	}




	/** Тайловые координаты*/
	public boolean isInMap(int xTl, int yTl) {
		// Tile coordinates only; any negative value or value at or past the width or height gives
		// false.
		return (xTl >= 0 && yTl >= 0 && xTl < widthTl && yTl < heightTl);
	}


	/**
	 * Offsets of the 3x3 block around a tile, centre included, row by row, so a town is found when
	 * its anchor is on a neighbouring tile.
	 */
	public final static int c_Offs[][] = { { -1, -1 }, {  0, -1 }, {  1, -1 }, 
											{ -1,  0 }, {  0,  0 }, {  1,  0 }, 
											{ -1,  1 }, {  0,  1 }, {  1,  1 }};

	/** Пиксельные координаты. Возвращает: индекс города, если такой есть, -1 если нет, и -2, если есть, но не активирован*/
	public int crossWithTown(int cx, int cy, boolean ignoreActivationTime) {
		// Looks for a town whose square sensing zone (half-side SensRad around dx,dy, strict
		// bounds) contains the point. A town that cannot be activated, or was activated less than
		// 10*1000 units of Mystery.currentTimeMillis ago while the time check is not ignored, sets
		// -2 and the scan goes on. The first ready town replaces that with its index and stops the
		// scan. Once -2 is set, it cannot fall back to -1.
		int px, py;
		//Проверка соприкосновения
		int sx = (int) MathGame.floor(cx, Tile.width);
		int sy = (int) MathGame.floor(cy, Tile.height);
		int res = -1;
		for (int i = 0; i < c_Offs.length; i++) {
			int ix = sx + c_Offs[i][0];
			int iy = sy + c_Offs[i][1];
			if (isInMap(ix, iy)) {
				int pr = cells[ix][iy].townInd;
				if (pr > -1) {
					Town town = towns[pr];
					px = town.dx - cx;
					py = town.dy - cy;
					if (Math.abs(px) < town.SensRad && Math.abs(py) < town.SensRad) {
						if (!town.isActivateable(this) || (!ignoreActivationTime && Mystery.currentTimeMillis - town.activedAtTime < 10L*1000L)) {
							res = -2;
							continue;
						}
						res = pr;
						break;
					}
				}
			}
		}


		return res;
		
	}



	/**
	 * Checks the edges in the order left, right, up, down, and the first match wins. On a corner
	 * tile, a left or right exit therefore beats up or down. The <= 0 and >= size-1 tests also
	 * catch points beyond the map. An enabled zone relies on the per-tile arrays from stage 18.
	 */
	public int findMapMoveUnderCoord(int xPx, int yPx) {
		int sx = (int) MathGame.floor(xPx, Tile.width);
		int sy = (int) MathGame.floor(yPx, Tile.height);
		if (sx <= 0 && moveToMapsZones[MOVE_LEFT]) {
			if (sy >= 0 && sy < moveToMapsByTileLeft.length && moveToMapsByTileLeft[sy]) {
				return MOVE_LEFT;
			}
		}
		if (sx >= widthTl - 1 && moveToMapsZones[MOVE_RIGHT]) {
			if (sy >= 0 && sy < moveToMapsByTileRight.length && moveToMapsByTileRight[sy]) {
				return MOVE_RIGHT;
			}
		}
		if (sy <= 0 && moveToMapsZones[MOVE_UP]) {
			if (sx >= 0 && sx < moveToMapsByTileTop.length && moveToMapsByTileTop[sx]) {
				return MOVE_UP;
			}
		}
		if (sy >= heightTl - 1 && moveToMapsZones[MOVE_DOWN]) {
			if (sx >= 0 && sx < moveToMapsByTileBot.length && moveToMapsByTileBot[sx]) {
				return MOVE_DOWN;
			}
		}
		return MOVE_NONE;
	}


	/** Пиксельные координаты. Возвращает: индекс города, если такой есть, -1 если нет*/
	public int findTownUnderCoord(int xPx, int yPx, boolean ignoreIndirect) {
		//Проверка соприкосновения
		int sx = (int) MathGame.floor(xPx, Tile.width);
		// The hit test is left to Town.isCrossCoord. Unlike crossWithTown, the scan does not stop,
		// so the last matching neighbour in c_Offs order gives the result.
		int sy = (int) MathGame.floor(yPx, Tile.height);
		int res = -1;
		for (int i = 0; i < c_Offs.length; i++) {
			int ix = sx + c_Offs[i][0];
			int iy = sy + c_Offs[i][1];
			if (isInMap(ix, iy)) {
				int pr = cells[ix][iy].townInd;
				if (pr > -1) {
					Town town = towns[pr];
					if (town.isCrossCoord(xPx, yPx, ignoreIndirect, this))
						res = pr;
				}
			}
		}
		return res;
	}

	

	//////////////////////////////MAINTEN AND LOAD

	public TileMapElement[] decorsComArrayTryRemove(TileMapElement array[], TileMapElement toRemove) {
		// Elements match by value (x, y, sprite, addHeight), not by identity, and only the first
		// match is removed. For example, removing index 1 from a length-3 array copies element 0
		// and then element 2 into slot 1 of a new length-2 array. With no match, the same array
		// object is returned.
		int ind = -1;
		int l = array.length;
		for (int i = 0; i < l; i++) {
			TileMapElement el = array[i];
			if (el.x == toRemove.x && el.y == toRemove.y && el.sprite == toRemove.sprite && el.addHeight == toRemove.addHeight) {
				ind = i;
				break;
			}
		}
		if (ind >= 0) {
			TileMapElement res[] = new TileMapElement[array.length - 1];
			if (ind > 0)
				System.arraycopy(array, 0, res, 0, ind);
			if (res.length - ind > 0)
				System.arraycopy(array, ind + 1, res, ind, res.length - ind);
			return res;
		}
		return array;
	}

	/**
	 * Any decor with GP_Block blocks the cell. A blocking ground tile is cleared by any decor with
	 * GP_UnBlock. Negative sprite indices are skipped. Only the base-cell `decors` list counts,
	 * never `decorsDraw`.
	 */
	private boolean isBlockInCoordCalculate(int tx, int ty) {
		boolean block = false;
		boolean unblock = false;
		TileMapElement arr[] = cells[tx][ty].decors;
		final int l = arr.length;
		for (int i = 0; i < l; i++) {
			TileMapElement el = arr[i];
			if (el.sprite >= 0) {
				if (Com.Decors[el.sprite].GP_Block)
					block = true;
				if (Com.Decors[el.sprite].GP_UnBlock)
					unblock = true;
			}
		}
		return (Com.Tiles[cells[tx][ty].tileInd].GP_Block && !unblock) || block;
	}

	/**
	 * For each {tileX, tileY, sprite} inside the map, it empties that cell's decors, places one
	 * element at the tile centre with addHeight 0, and detaches any town from the cell. The map
	 * buffer and minimap are redrawn only when graphicCalculation is true.
	 */
	public void addDecors(int addDs[][], boolean graphicCalculation) {
		for (int i = 0; i < addDs.length; i++) {
			int tX = addDs[i][0];
			int tY = addDs[i][1];
			if (!isInMap(tX, tY))
				continue;
			decorsClear(tX, tY);
			decorAddModifi(new TileMapElement((short) (tX * Tile.width + Tile.width / 2), (short) (tY * Tile.height + Tile.height / 2), (short) addDs[i][2], (short) 0));
			cells[tX][tY].townInd = -1;
		}
		if (graphicCalculation) {
			GameCommons.instance.redrawMapBuffer();
			initMiniMap();
		}
	}

	/**
	 * The elements keep their own pixel positions, and no cell is cleared first; the buffer and
	 * minimap are redrawn after every call.
	 */
	public void addFreeDecors(TileMapElement addDs[]) {
		for (int i = 0; i < addDs.length; i++) {
			decorAddModifi(addDs[i]);
		}
		GameCommons.instance.redrawMapBuffer();
		initMiniMap();
	}

	/**
	 * Returns the removed elements, or an empty array for a tile outside the map. Each removed
	 * element is also taken out of `decorsDraw` in the cell at its own x,y, since that list can
	 * sit in another cell. If the cell was already empty, the block flag is left as it was.
	 */
	public TileMapElement[] decorsClear(int tX, int tY) {
		if (!isInMap(tX, tY))
			return new TileMapElement[0];
		TileMapElement was[] = cells[tX][tY].decors;
		if (was.length <= 0)
			return was;
		cells[tX][tY].decors = new TileMapElement[0];
		int l = was.length;
		for (int i = 0; i < l; i++) {
			TileMapElement el = was[i];
			short cx = (short) (el.x / Tile.width);
			short cy = (short) (el.y / Tile.height);
			if (isInMap(cx, cy))
				cells[cx][cy].decorsDraw = decorsComArrayTryRemove(cells[cx][cy].decorsDraw, el);
		}
		cells[tX][tY].block = isBlockInCoordCalculate(tX, tY);
		return was;
	}

	/**
	 * The base cell uses y + addHeight and the draw cell uses y. For example, with 32-pixel tiles
	 * an element at y=40 with addHeight 30 goes into row 2 for blocking and row 1 for drawing. If
	 * either cell is off the map, nothing is added.
	 */
	public void decorAddModifi(TileMapElement data) {
		int tx = data.x / Tile.width;
		int ty = (data.y + data.addHeight) / Tile.height;
		if (!isInMap(tx, ty) || !isInMap(data.x / Tile.width, data.y / Tile.height))
			return;
		TileMapElement was[] = cells[tx][ty].decors;
		TileMapElement newArr[] = new TileMapElement[was.length + 1];
		System.arraycopy(was, 0, newArr, 0, was.length);
		newArr[newArr.length - 1] = data;
		cells[tx][ty].decors = newArr;



		// Only the base cell needs a new block flag, because `decorsDraw` never affects blocking.
		cells[tx][ty].block = isBlockInCoordCalculate(tx, ty);
		tx = data.x / Tile.width;
		ty = data.y / Tile.height;
		was = cells[tx][ty].decorsDraw;
		newArr = new TileMapElement[was.length + 1];
		System.arraycopy(was, 0, newArr, 0, was.length);
		newArr[newArr.length - 1] = data;
		cells[tx][ty].decorsDraw = newArr;
	}

	/**
	 * Clears the cell in the row where the new element's base will land (tile centre y plus
	 * addingHeight), so the element replaces what stood there, then adds it at the tile centre.
	 */
	public void decorModifiNoBack(int sX, int sY, int setDecInd, short addingHeight) {
		decorsClear(sX, (sY * Tile.height + Tile.height / 2 + addingHeight) / Tile.height);
		decorAddModifi(new TileMapElement((short) (sX * Tile.width + Tile.width / 2), (short) (sY * Tile.height + Tile.height / 2), (short) setDecInd, addingHeight));
	}

	/**
	 * Registers each on-map town in its anchor cell. State 0 with a SafeSpriteInd above -1 places
	 * the safe sprite, and state 1 places the ruin sprite. State 2 clears the decors at the town's
	 * base row and unregisters the town from the cell.
	 */
	public void AddTowns() {
		for (short i = 0; i < towns.length; i++) {
			if (!isInMap(towns[i].cx, towns[i].cy))
				continue;

			cells[towns[i].cx][towns[i].cy].townInd = i;
			if (towns[i].state == 0 && towns[i].SafeSpriteInd > -1) {
				decorModifiNoBack(towns[i].cx, towns[i].cy, towns[i].SafeSpriteInd, towns[i].addingHeight);
			}
			if (towns[i].state == 1) {
				decorModifiNoBack(towns[i].cx, towns[i].cy, towns[i].RuinSpriteInd, towns[i].addingHeight);
			}
			if (towns[i].state == 2) {
				decorsClear(towns[i].cx, (towns[i].dy + towns[i].addingHeight) / Tile.height);
				cells[towns[i].cx][towns[i].cy].townInd = -1;
			}
		}
	}

	/**
	 * Texts without a coordinate pair, or with an off-map one, are skipped. When two texts share a
	 * tile, the later index overwrites the earlier.
	 */
	public void AddTexts() {
		for (short i = 0; i < textsInGameFormat.length; i++) {
			if (i >= textsCoords[0].length || !isInMap(textsCoords[0][i], textsCoords[1][i]))
				continue;
			cells[textsCoords[0][i]][textsCoords[1][i]].textInd = i;
		}
	}

	/**
	 * Reads a text count and UTF strings, each laid out 72 pixels wide to match c_TextsWidth, then
	 * a separate coordinate count with x,y int pairs. The two counts may differ, and AddTexts
	 * tolerates fewer coordinates than texts.
	 */
	public void TextsLoadFromStream(DataInputStream stream, MystFont font) throws IOException {
		textsInGameFormat = null;


		int nC = stream.readInt();
		MystString mt = new MystString();
		textsInGameFormat = new MystText[nC];
		for (int i = 0; i < nC; i++) {
			textsInGameFormat[i] = new MystText();
			String s = stream.readUTF();
			mt.Create(s, Com.fontSmall);
			textsInGameFormat[i].create(mt, 72, 1, font);
		}
		mt = null;

		nC = stream.readInt();
		textsCoords[0] = new int[nC];
		textsCoords[1] = new int[nC];
		for (int i = 0; i < nC; i++) {
			textsCoords[0][i] = stream.readInt();
			textsCoords[1][i] = stream.readInt();
		}
	}

	/**
	 * Turns the camera rectangle into an inclusive tile range clamped into the map, then rebuilds
	 * textsVisible from the text index stored in each cell of that range.
	 */
	public void initVisibleTexts(Camera cam) {
		int sx = (int) MathGame.floor(cam.getCx(), Tile.width);
		int sy = (int) MathGame.floor(cam.getCy(), Tile.height);
		int ex = (int) MathGame.floor(cam.getCx() + cam.getCw(), Tile.width);
		int ey = (int) MathGame.floor(cam.getCy() + cam.getCh(), Tile.height);
		if (sx < 0) sx = 0;
		if (sx > widthTl - 1) sx = widthTl - 1;
		if (sy < 0) sy = 0;
		if (sy > heightTl - 1) sy = heightTl - 1;
		if (ex < 0) ex = 0;
		if (ex > widthTl - 1) ex = widthTl - 1;
		if (ey < 0) ey = 0;
		if (ey > heightTl - 1) ey = heightTl - 1;
		textsVisible.removeAllElements();
		for (int x = sx; x <= ex; x++) {
			for (int y = sy; y <= ey; y++) {
				if (cells[x][y].textInd > -1)
					textsVisible.addElement(new Integer(cells[x][y].textInd));
			}
		}

	}

	/**
	 * Width of a text box and the vertical shift of its top from the tile centre, both in pixels.
	 */
	public final static int c_TextsWidth = 72;
	public final static int c_TextsOffHei = -12;

	/**
	 * Each text box is centred horizontally on its tile, starts 12 pixels above the tile centre,
	 * and is limited to a height of 100. The box position comes from textsCoords, not from the
	 * cell that listed it.
	 */
	public void DrawVisibleTexts(javax.microedition.lcdui.Graphics g, MystFont font) {
		int pr = textsVisible.size();
		int pw = Tile.width / 2 - c_TextsWidth / 2;
		int ph = Tile.height / 2 + c_TextsOffHei;
		for (int i = 0; i < pr; i++) {
			int tex = ((Integer) textsVisible.elementAt(i)).intValue();
			textsInGameFormat[tex].draw(g, textsCoords[0][tex] * Tile.width + pw, textsCoords[1][tex] * Tile.height + ph, c_TextsWidth, 100, 0, 0, font);
		}

	}

	////////////////////////////////////////////////////////////////////PATH
	public boolean getBlockPx(int xPx, int yPx) {
		// Converts pixels to tiles with MathGame.floor before the tile check.
		return getBlockTl((int) MathGame.floor(xPx, Tile.width), (int) MathGame.floor(yPx, Tile.height));
	}

	public boolean getBlockTl(int cX, int cY) {
		// Tiles outside the map count as blocked, so paths and movement checks stay inside the
		// grid.
		return cX < 0 || cY < 0 || cX >= widthTl || cY >= heightTl || cells[cX][cY].block;
	}

	public void initMiniMap() {
		// Creates a new image on every call and paints the whole grid into it.
		miniMapBack = Image.createImage(widthTl * MINIMAP_SCALE, heightTl * MINIMAP_SCALE);
		Graphics g = miniMapBack.getGraphics();
		drawMiniMap(g);
	}

	/**
	 * A tile's colour comes from its ground tile. Each decor in `decorsDraw` with a non-negative
	 * colour overrides it, so the last such decor wins.
	 */
	public void drawMiniMap(Graphics g) {
		for (int x = 0; x < widthTl; x++) {
			for (int y = 0; y < heightTl; y++) {
				TileMapElement arr[] = cells[x][y].decorsDraw;
				int color = Com.Tiles[cells[x][y].tileInd].color;
				final int l = arr.length;
				for (int i = 0; i < l; i++) {
					TileMapElement el = arr[i];
					if (el.sprite >= 0 && Com.Decors[el.sprite].color >= 0)
						color = Com.Decors[el.sprite].color;
				}
				g.setColor(color);
				g.fillRect(x * MINIMAP_SCALE, y * MINIMAP_SCALE, MINIMAP_SCALE, MINIMAP_SCALE);
			}
		}
	}

	/**
	 * Orientation 0 means the vertical axis (tile height); any other value uses the width. Tile 3
	 * maps to 3*height + heightHalf, for example.
	 */
	public static int tlToPxCenter(int tl, int orientation2D) {
		final int demSize = orientation2D == 0 ? Tile.height : Tile.width;
		final int demHSize = orientation2D == 0 ? Tile.heightHalf : Tile.widthHalf;
		return tl * demSize + demHSize;
	}

	/**
	 * Uses the same orientation rule as tlToPxCenter.
	 */
	public static int pxToTl(int px, int orientation2D) {
		return (int) MathGame.floor(px, orientation2D == 0 ? Tile.height : Tile.width);
	}

	/**
	 * Does nothing while no pathfinding grid exists. The collision box is widened by 2 pixels in
	 * each dimension before it is passed on.
	 */
	public void buildPath(Vector toVector, short fromX, short fromY, short toX, short toY, short collisionWidht, short collisionHeight) {
		if (pathfindingGrid == null)
			return;
		pathfindingGrid.buildPathPx(toVector, this, fromX, fromY, toX, toY, (short)Tile.width, (short)Tile.height, (short)(collisionWidht+2), (short)(collisionHeight+2));
	}

	/**
	 * Returns -1 when no grid exists; otherwise the grid uses Tile.diagonal for the length
	 * measure.
	 */
	public int getPathLengthInPixelsWithTilesPrecision(short fromXpx, short fromYpx, short toXpx, short toYpx, boolean neagativeIfUnachived) {
		if (pathfindingGrid == null)
			return -1;
		return pathfindingGrid.getPathLengthInPixelsWithTilesPrecision(this, fromXpx, fromYpx, toXpx, toYpx, (short)Tile.width, (short)Tile.height, Tile.diagonal, neagativeIfUnachived);
	}

	
	/** Подготавливает объект карты для стратегической игры - создает массив клеток */
	public void applyVirginFromMap(TileMap fromMap, boolean calcPathfind) {
		
		// Copies the size, tiles, triangle and border values, fresh copies of each decor element,
		// and the block flags from fromMap. Towns, texts, enemies and edge exits are not copied.
		// The cell objects are reused and reset when the size already matches. A new pathfinding
		// grid is made only when calcPathfind is set; otherwise the existing one stays.
		textsVisible = null;
		
		widthTl = fromMap.widthTl;
		heightTl = fromMap.heightTl;
		widthPx = fromMap.widthPx;
		heightPx = fromMap.heightPx;

		if (cells == null || cells.length != widthTl || cells[0].length != heightTl) {
			cells = new TileMapCell[widthTl][];
			for (int x = 0; x < widthTl; x++) {
				cells[x] = new TileMapCell[heightTl];
				for (int y = 0; y < heightTl; y++) {
					cells[x][y] = new TileMapCell();
				}
			}
		} else {
			for (int x = 0; x < widthTl; x++) {
				for (int y = 0; y < heightTl; y++) {
					cells[x][y].reset();
				}
			}
		}
		
		for (int x = 0; x < widthTl; x++) {
			for (int y = 0; y < heightTl; y++) {
				
				cells[x][y].tileInd			= fromMap.cells[x][y].tileInd;
				cells[x][y].decorTri		= fromMap.cells[x][y].decorTri;
				
				cells[x][y].borderV0		= fromMap.cells[x][y].borderV0;
				cells[x][y].borderV1		= fromMap.cells[x][y].borderV1;
				cells[x][y].borderH0		= fromMap.cells[x][y].borderH0;
				cells[x][y].borderH1		= fromMap.cells[x][y].borderH1;
			}
		}

		if (calcPathfind) 
			pathfindingGrid = new PathfindingGrid(widthTl, heightTl);
		
		// Vectors collect elements by draw cell, since each cell's `decorsDraw` size is known only
		// after all cells are scanned.
		Vector tempDrawArray[][] = new Vector[widthTl][];
		for (int i = 0; i < widthTl; i++)
			tempDrawArray[i] = new Vector[heightTl];
		
		for (int x = 0; x < widthTl; x++)
			for (int y = 0; y < heightTl; y++)
				tempDrawArray[x][y] = new Vector();
		
		
		TileMapElement[] decorsFrom;
		TileMapElement tileMapElementFrom;
		TileMapElement el;
		int count;
		
		for (int x = 0; x < widthTl; x++) {
			for (int y = 0; y < heightTl; y++) {
				cells[x][y].decors = new TileMapElement[count = (decorsFrom = fromMap.cells[x][y].decors).length];
				
				for (int i = 0; i < count; i++) {
					tileMapElementFrom = decorsFrom[i];
					cells[x][y].decors[i] = new TileMapElement(tileMapElementFrom.x, tileMapElementFrom.y, tileMapElementFrom.sprite, tileMapElementFrom.addHeight);
					
					el = cells[x][y].decors[i];
					if (isInMap(el.x / Tile.width, el.y / Tile.height))
						tempDrawArray[el.x / Tile.width][el.y / Tile.height].addElement(el);
				}
				
				// The block flag is copied, not recalculated, so it matches the source map even
				// though decors are rebuilt.
				cells[x][y].block = fromMap.cells[x][y].block;
			}
		}

		for (int x = 0; x < widthTl; x++) {
			for (int y = 0; y < heightTl; y++) {
				cells[x][y].decorsDraw = new TileMapElement[tempDrawArray[x][y].size()];
				for (int i = 0, l = cells[x][y].decorsDraw.length; i < l; i++) {
					cells[x][y].decorsDraw[i] = (TileMapElement) tempDrawArray[x][y].elementAt(i);
				}
			}
		}
		
		
	}

	////////////////////////////////////////////////////////////////////COMMUNICATION
	public void loadFromStream(NetRequest request, DataInputStream stream, MystFont font, int etap) {
		// Handles one stage per call, and each stage reads only its own part of the stream. Stage
		// 2 must come before stages 3 and 4, stage 4 before 16 and 18, and stage 5 before 7. Any
		// exception is printed and swallowed, which leaves the map partly filled.
		try {
			short count;
			if (etap == 1) {
				textsVisible.removeAllElements();
				cfg_RainChance = stream.readInt();
				cfg_RainWalkTime = stream.readInt();
				cfg_TryRainTime = stream.readInt();
				cfg_RainType = stream.readInt();
				cfg_TempertureBalanse = stream.readInt();
				TextsLoadFromStream(stream, font);
				for (int i = 0; i < moveToMapsZones.length; i++)
					moveToMapsZones[i] = stream.readBoolean();
			}
			if (etap == 2) {
				widthTl = stream.readInt();
				heightTl = stream.readInt();
				widthPx = widthTl * Tile.width;
				heightPx = heightTl * Tile.height;


				if (cells == null || cells.length != widthTl || cells[0].length != heightTl) {
					cells = new TileMapCell[widthTl][];
					for (int x = 0; x < widthTl; x++) {
						cells[x] = new TileMapCell[heightTl];
						for (int y = 0; y < heightTl; y++) {
							cells[x][y] = new TileMapCell();
						}
					}
				} else {
					for (int x = 0; x < widthTl; x++) {
						for (int y = 0; y < heightTl; y++) {
							cells[x][y].reset();
						}
					}
				}


				// One int for the layer and one per column are read and discarded before the short
				// values.
				stream.readInt();
				for (int x = 0; x < widthTl; x++) {
					stream.readInt();
					for (int y = 0; y < heightTl; y++) {
						cells[x][y].tileInd = stream.readShort();
					}
				}

				stream.readInt();
				for (int x = 0; x < widthTl; x++) {
					stream.readInt();
					for (int y = 0; y < heightTl; y++) {
						cells[x][y].decorTri = stream.readShort();
					}
				}
			}

			if (etap == 3) {

				stream.readInt();
				for (int x = 0; x < widthTl; x++) {
					stream.readInt();
					for (int y = 0; y < heightTl; y++) {
						// Each cell also has one int, read and discarded, before its two border
						// values.
						stream.readInt();
						cells[x][y].borderV0 = stream.readShort();
						cells[x][y].borderV1 = stream.readShort();
					}
				}

				stream.readInt();
				for (int x = 0; x < widthTl; x++) {
					stream.readInt();
					for (int y = 0; y < heightTl; y++) {
						stream.readInt();
						cells[x][y].borderH0 = stream.readShort();
						cells[x][y].borderH1 = stream.readShort();
					}
				}
			}
			if (etap == 4) {
				Vector tempDrawArray[][] = new Vector[widthTl][];
				for (int i = 0; i < widthTl; i++)
					tempDrawArray[i] = new Vector[heightTl];
				
				// Every stage 4 replaces the pathfinding grid with a new one sized to the current
				// map.
				pathfindingGrid = new PathfindingGrid(widthTl, heightTl);
				
				for (int x = 0; x < widthTl; x++) {
					for (int y = 0; y < heightTl; y++) {
						tempDrawArray[x][y] = new Vector();
					}
				}

				for (int x = 0; x < widthTl; x++) {
					for (int y = 0; y < heightTl; y++) {
						count = stream.readShort();
						cells[x][y].decors = new TileMapElement[count];
						for (int i = 0; i < count; i++) {
							cells[x][y].decors[i] = new TileMapElement(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());
							TileMapElement el = cells[x][y].decors[i];
							if (isInMap(el.x / Tile.width, el.y / Tile.height)) {
								Vector v = tempDrawArray[el.x / Tile.width][el.y / Tile.height];
								v.addElement(el);
							}
						}
						// The block flag is set as soon as the cell's own decors are read, because
						// the calculation looks only at this cell's list.
						cells[x][y].block = isBlockInCoordCalculate(x, y);
					}
				}

				for (int x = 0; x < widthTl; x++) {
					for (int y = 0; y < heightTl; y++) {
						cells[x][y].decorsDraw = new TileMapElement[tempDrawArray[x][y].size()];
						for (int i = 0, l = cells[x][y].decorsDraw.length; i < l; i++) {
							cells[x][y].decorsDraw[i] = (TileMapElement) tempDrawArray[x][y].elementAt(i);
						}
					}
				}

				towns = null;

				towns = new Town[stream.readInt()];

				for (int i = 0; i < towns.length; i++) {
					towns[i] = new Town(i);
					towns[i].LoadFromStream(stream);
				}
			}

			// Town states are applied by index; entries beyond the town count are read and
			// dropped.
			if (etap == 16) {
				int len = stream.readInt();
				for (int i = 0; i < len; i++) {
					int state = stream.readInt();
					if (i < towns.length)
						towns[i].state = state;
				}
			}

			if (etap == 5) {
				Com.EnsMap.Enemys = null;

				Com.EnsMap.Enemys = new Enemy[stream.readInt()];

				for (int i = 0; i < Com.EnsMap.Enemys.length; i++) {
					Com.EnsMap.Enemys[i] = new Enemy();
					Com.EnsMap.Enemys[i].LoadFromStream(stream, true, true);
				}
			}

			if (etap == 6) {
				// This stage reads from request.dis and not from the stream argument. The data is
				// only stored here and is applied later by initAfterLoad.
				modifedDecorsTempArray = new int[request.dis.readInt()][];
				for (int i = 0; i < modifedDecorsTempArray.length; i++) {
					modifedDecorsTempArray[i] = new int[3];
					modifedDecorsTempArray[i][0] = request.dis.readInt();
					modifedDecorsTempArray[i][1] = request.dis.readInt();
					modifedDecorsTempArray[i][2] = request.dis.readInt();
				}
				addingFreeDecor = new TileMapElement[request.dis.readShort()];
				for (int i = 0; i < addingFreeDecor.length; i++) {
					addingFreeDecor[i] = new TileMapElement(request.dis.readShort(), request.dis.readShort(), request.dis.readShort(), (short) 0);
				}
				nameLiteral = request.dis.readUTF();
				peacefull = request.dis.readBoolean();
				home = request.dis.readBoolean();
				battleReject = request.dis.readBoolean();
			}

			// A count mismatch shows the fatal screen, but the loop still runs over the existing
			// enemy array and reads that many records.
			if (etap == 7) {
				int enemiesCount;
				enemiesCount = stream.readInt();

				if (enemiesCount != Com.EnsMap.Enemys.length) {
					Com.showFatalScreen("Ошибка на этапе 7.2");
				}

				for (int i = 0; i < Com.EnsMap.Enemys.length; i++) {
					Com.EnsMap.Enemys[i].Enable = stream.readBoolean();
					Com.EnsMap.Enemys[i].Agression = stream.readInt();
					Com.EnsMap.Enemys[i].Atacking = stream.readBoolean();

					Com.EnsMap.Enemys[i].wps[0].coord[0] = stream.readInt();
					Com.EnsMap.Enemys[i].wps[0].coord[1] = stream.readInt();
				}
			}

			// townsInds maps a quester index to the town of type 409 whose typeInd equals it.
			// Questers with no such town get town index 0.
			if (etap == 18) {
				questers = new QuestsOnMap[stream.readShort()];
				int townsInds[] = new int[questers.length];
				for (int i = 0; i < towns.length; i++) {
					if (towns[i].type == 409 && towns[i].typeInd >= 0 && towns[i].typeInd < townsInds.length)
						townsInds[towns[i].typeInd] = i;
				}
				for (int i = 0; i < questers.length; i++) {
					questers[i] = new QuestsOnMap(stream, townsInds[i]);
				}

				moveToMapsByTileTop = new boolean[widthTl];
				for (int i = 0; i < moveToMapsByTileTop.length; i++)
					moveToMapsByTileTop[i] = stream.readBoolean();

				moveToMapsByTileBot = new boolean[widthTl];
				for (int i = 0; i < moveToMapsByTileBot.length; i++)
					moveToMapsByTileBot[i] = stream.readBoolean();


				moveToMapsByTileLeft = new boolean[heightTl];
				for (int i = 0; i < moveToMapsByTileLeft.length; i++)
					moveToMapsByTileLeft[i] = stream.readBoolean();

				moveToMapsByTileRight = new boolean[heightTl];
				for (int i = 0; i < moveToMapsByTileRight.length; i++)
					moveToMapsByTileRight[i] = stream.readBoolean();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enemies, texts and towns are set up first, then the staged decors. addDecors then detaches
	 * towns from the tiles it rewrites, and free decors are added last. The minimap is rebuilt
	 * once more at the end, and the decor rows are released.
	 */
	public void initAfterLoad() {
		Com.EnsMap.Create(this);
		Com.EnsMap.AssociateEnemys();
		AddTexts();
		AddTowns();
		addDecors(modifedDecorsTempArray, true);
		addFreeDecors(addingFreeDecor);
		modifedDecorsTempArray = null;


		initMiniMap();
	}


	/**
	 * The tile range is widened by the largest decor extents, so decors anchored outside the view
	 * but reaching into it are still listed. The sort key is y + addHeight + EncloseCoord. A decor
	 * with a see-through image is marked transparent when any earlier mob in mobsForTransporant
	 * overlaps its visual frame. That scan stops at the first mob that sorts after the decor. Town
	 * add-on elements follow each cell's decors.
	 */
	public void fillDecorsDrawOrder(Camera camera, DrawOrderList res, DrawOrderList mobsForTransporant) {
		int sx = (int) MathGame.floor(camera.getCx() - Com.decorMaxRight, Tile.width);
		int sy = (int) MathGame.floor(camera.getCy() - Com.decorMaxBottom, Tile.height);
		int ex = (int) MathGame.floor(camera.getCx() + camera.getCw() + Com.decorMaxLeft, Tile.width);
		int ey = (int) MathGame.floor(camera.getCy() + camera.getCh() + Com.decorMaxTop, Tile.height);
		if (sx < 0) sx = 0;
		if (sx > widthTl - 1) sx = widthTl - 1;
		if (sy < 0) sy = 0;
		if (sy > heightTl - 1) sy = heightTl - 1;
		if (ex < 0) ex = 0;
		if (ex > widthTl - 1) ex = widthTl - 1;
		if (ey < 0) ey = 0;
		if (ey > heightTl - 1) ey = heightTl - 1;
		TileMapElement params;

		for (int y = sy; y <= ey; y++) {
			for (int x = sx; x <= ex; x++) {
				TileMapElement el[] = cells[x][y].decorsDraw;
				for (int i = 0, l2 = el.length; i < l2; i++) {
					params = el[i];
					if(params.sprite < 0) continue;
					final Decor decor = Com.Decors[params.sprite];
					DrawOrderElementDecor decorDrawEl = DrawOrderElementDecor.getInstance(params.x, params.y, (short)(params.y + params.addHeight + decor.EncloseCoord), decor, false);



					res.addAndSortFromEnd(decorDrawEl);


					if (decor.imgDescTransporant != null) {
						boolean needTransporant = false;
						for (DrawOrderElement cur = mobsForTransporant.first; cur != null; cur = cur.next) {
							if (cur.isGreater(decorDrawEl))
								break;
							if (cur.isHaveVisualFrame()) {
								if (cur.getVisualFrameRight() >= decorDrawEl.getVisualFrameLeft() &&
									cur.getVisualFrameLeft() <= decorDrawEl.getVisualFrameRight() &&
									cur.getVisualFrameBottom() >= decorDrawEl.getVisualFrameTop() &&
									cur.getVisualFrameTop() <= decorDrawEl.getVisualFrameBottom()) {
									needTransporant = true;
									break;
								}
							}
						}
						if (needTransporant)
							decorDrawEl.setDrawTransporant(true);
					}
				}
				final int tInd = cells[x][y].townInd;
				if (tInd >= 0) {
					final DrawOrderElement[] addDraw = towns[tInd].getAddDecorToMap(this);
					if (addDraw != null) {
						for (int i = 0, l2 = addDraw.length; i < l2; i++) {
							res.addAndSortFromEnd(addDraw[i]);
						}
					}
				}
			}
		}
	}

	/**
	 * Requires questers from stage 18; each quester gets its own index.
	 */
	public void initQuestersDrawSignes(Strategist strategist, QuestStrateg questStrateg) {
		for (int i = 0; i < questers.length; i++) {
			questers[i].initDrawSigne(this, i, strategist, questStrateg);
		}
	}

	/**
	 * Interface entry point for PathfindingGrid; it shares getBlockTl's rule that off-map tiles
	 * are blocked.
	 */
	@Override
	public boolean isBlockTl(short x, short y) {
		return getBlockTl(x, y);
	}


	public boolean isBlockTl(int x, int y) {
		return getBlockTl(x, y);
	}


	/**
	 * Pixel variant used through the interface, floored to tiles by getBlockPx.
	 */
	@Override
	public boolean isBlockPx(short x, short y) {
		return  getBlockPx(x, y);
	}
}
