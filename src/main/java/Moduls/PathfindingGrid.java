/*
 * Finds routes across a rectangular tile grid and turns them into pixel waypoints for a moving
 * box. fillGridForPathBuilding runs a breadth-first wave from the start tile over eight neighbours
 * and writes each reached tile's step count into the shared grid array. buildPath and
 * getPathLengthInPixelsWithTilesPrecision then walk that grid backwards from the target, or from
 * the closest reached tile, to list the tiles or to sum their pixel lengths. buildPathPx calls
 * buildPath and shifts the pixel target so the collision box clears blocked tiles. It then turns
 * tile steps into waypoints through addToVectorBrakedPos and cutLineByPoint. The grid and the wave
 * queue are reused by every call, so the public methods are synchronized, and the grid contents
 * only mean something right after a fill.
 */
package Moduls;

import Engine.MathGame;

import java.util.Vector;

public class PathfindingGrid {
	/**
	 * Wall-push rules for diagonal tile steps, indexed by direction code; only the even codes have
	 * rows, and the odd entries are empty. As the walk in buildPathPx reads them, the columns of a
	 * row are: the x and y offset of the neighbour tile to test; the axis to push (0 for x,
	 * otherwise y); the sign of the push; the base tile for the offsets (0 for the previous tile,
	 * otherwise the new one); and the signs applied to the x and y gaps between the tile corner
	 * and the box corner.
	 */
	private static final int[][][] PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE = { { { -1, -1, 0, 1, 0, 1, -1 }, { 1,
			1, 1, -1, 0, 1, -1 }, { -1, -1, 0, 1, 1, 1, -1 }, { 1, 1, 1, -1, 1, 1, -1 } }, new int[0][], { { -1, 1, 0,
			1, 0, 1, 1 }, { 1, -1, 1, 1, 0, 1, 1 }, { 1, -1, 1, 1, 1, 1, 1 }, { -1, 1, 0, 1, 1, 1, 1 } }, new int[0][],
			{ { -1, -1, 1, 1, 0, -1, 1 }, { 1, 1, 0, -1, 0, -1, 1 }, { -1, -1, 1, 1, 1, -1, 1 },
					{ 1, 1, 0, -1, 1, -1, 1 } }, new int[0][], { { 1, -1, 0, -1, 0, -1, -1 },
					{ -1, 1, 1, -1, 0, -1, -1 }, { 1, -1, 0, -1, 1, -1, -1 }, { -1, 1, 1, -1, 1, -1, -1 } },
			new int[0][], new int[0][] };

	/**
	 * Step count of each tile from the start of the last fill, indexed sizeX * y + x. A value of
	 * -1 marks an unreached tile and 0 marks the start tile. Every fill overwrites it, except a
	 * fill for the same start and target tile.
	 */
	public short[] grid;
	/**
	 * Wave queue of tile coordinates stored as x,y pairs. Two slots per tile are enough because a
	 * tile is marked in grid before it is queued, so it is queued at most once.
	 */
	private short[] next;

	private int sizeX;
	private int sizeY;

	/**
	 * Allocates both scratch buffers for a grid of sizeX by sizeY tiles; tile coordinates become
	 * indices as sizeX * y + x.
	 */
	public PathfindingGrid(int sizeX, int sizeY) {
		grid = new short[sizeX * sizeY];
		next = new short[sizeX * sizeY * 2];
		this.sizeX = sizeX;
		this.sizeY = sizeY;
	}

	/**
	 * Appends pixel waypoints, as short[2] x,y arrays, to toVector, leading from (fromX, fromY)
	 * towards (toX, toY) for a box of collisionWidth by collisionHeight; the adjusted target is
	 * always the last element added. It takes the tile route from buildPath and first moves the
	 * target so the box sits in a reachable tile, clear of blocked neighbours. It then emits a
	 * waypoint wherever the route turns or a wall must be skirted. The start is never added, and
	 * any elements already in toVector are treated as earlier waypoints.
	 */
	public synchronized void buildPathPx(Vector toVector, PathfindingGridBlockable blocks, short fromX, short fromY,
			short toX, short toY, short tileWidth, short tileHeight, short collisionWidth, short collisionHeight) {
		// Clamps the target into the grid's pixel area; for example, with 16-pixel tiles and sizeX
		// 20, an x of 400 becomes 319. The start is not clamped.
		if (toX < 0)
			toX = 0;
		if (toY < 0)
			toY = 0;
		if (toX >= tileWidth * sizeX)
			toX = (short) (tileWidth * sizeX - 1);
		if (toY >= tileHeight * sizeY)
			toY = (short) (tileHeight * sizeY - 1);
		short toTileX = (short) (int) MathGame.floor(toX, tileWidth);
		short toTileY = (short) (int) MathGame.floor(toY, tileHeight);
		short fromTileX = (short) (int) MathGame.floor(fromX, tileWidth);
		short fromTileY = (short) (int) MathGame.floor(fromY, tileHeight);
		// Tile route that leaves out the start tile. It ends at the target tile when that is
		// reachable, otherwise at the reached tile closest to it, and it is empty when both points
		// share a tile.
		short[][] path = buildPath(blocks, fromTileX, fromTileY, toTileX, toTileY);
		// The target counts as reached when it shares the start tile or when the route's last tile
		// is the target tile.
		boolean successPath = (fromTileX == toTileX && fromTileY == toTileY)
				|| (path.length > 0 && toTileX == path[path.length - 1][0] && toTileY == path[path.length - 1][1]);

		// Half sizes use integer division, so odd sizes round down. A box position x fits inside
		// tile column t when it lies between t * tileWidth + collisionWidthD2 and (t + 1) *
		// tileWidth - 1 - collisionWidthD2. These inset bounds recur throughout.
		int tileWidthD2 = (int) tileWidth / 2;
		int tileHeightD2 = (int) tileHeight / 2;
		int collisionWidthD2 = (int) collisionWidth / 2;
		int collisionHeightD2 = (int) collisionHeight / 2;

		// When the target tile is not reached, the target pixel is moved into the last route tile,
		// or into the start tile if the route is empty, onto the inset edge that faces the
		// original target on each axis that differs. Example: with 16-pixel tiles, collisionWidth
		// 8, last tile x 3 and target tile x 5, toX becomes 4 * 16 - 4 - 1 = 59, the rightmost x
		// at which the box still lies inside tile 3.
		if (!successPath) {
			if (path.length > 0) {
				int dx = toTileX - (int) path[path.length - 1][0];
				if (dx > 0)
					toX = (short) ((int) (path[path.length - 1][0] + 1) * tileWidth - collisionWidthD2 - 1);
				else if (dx < 0)
					toX = (short) ((int) path[path.length - 1][0] * tileWidth + collisionWidthD2);

				int dy = toTileY - (int) path[path.length - 1][1];
				if (dy > 0)
					toY = (short) ((int) (path[path.length - 1][1] + 1) * tileHeight - collisionHeightD2 - 1);
				else if (dy < 0)
					toY = (short) ((int) path[path.length - 1][1] * tileHeight + collisionHeightD2);
			} else {
				int dx = toTileX - (int) fromTileX;
				if (dx > 0)
					toX = (short) ((int) (fromTileX + 1) * tileWidth - collisionWidthD2 - 1);
				else if (dx < 0)
					toX = (short) ((int) fromTileX * tileWidth + collisionWidthD2);

				int dy = toTileY - (int) fromTileY;
				if (dy > 0)
					toY = (short) ((int) (fromTileY + 1) * tileHeight - collisionHeightD2 - 1);
				else if (dy < 0)
					toY = (short) ((int) fromTileY * tileHeight + collisionHeightD2);
			}

			// The tile indices are recomputed because toX and toY may have moved.
			toTileX = (short) (int) MathGame.floor(toX, tileWidth);
			toTileY = (short) (int) MathGame.floor(toY, tileHeight);
		}

		// The next four checks keep the box's edges out of blocked side tiles. If the right edge
		// reaches the next column and that tile is blocked, x is pulled back to the right inset of
		// the target tile; the left, bottom and top checks mirror this. Example: with 16-pixel
		// tiles, half width 4 and toX 62 in tile 3, the right edge at 66 lies in tile 4, so if
		// tile 4 is blocked toX becomes 59.
		short rcTx = (short) (int) MathGame.floor(toX + collisionWidthD2, tileWidth);
		if (rcTx != toTileX && blocks.isBlockTl(rcTx, toTileY)) {
			toX = (short) (((int) (toTileX + 1) * tileWidth) - 1 - collisionWidthD2);
			toTileX = (short) (int) MathGame.floor(toX, tileWidth);
		}

		short lcTx = (short) (int) MathGame.floor(toX - collisionWidthD2, tileWidth);
		if (lcTx != toTileX && blocks.isBlockTl(lcTx, toTileY)) {
			toX = (short) ((int) (toTileX) * tileWidth + collisionWidthD2);
			toTileX = (short) (int) MathGame.floor(toX, tileWidth);
		}

		short bcTy = (short) (int) MathGame.floor(toY + collisionHeightD2, tileHeight);
		if (bcTy != toTileY && blocks.isBlockTl(toTileX, bcTy)) {
			toY = (short) (((int) (toTileY + 1) * tileHeight) - 1 - collisionHeightD2);
			toTileY = (short) (int) MathGame.floor(toY, tileHeight);
		}

		short tcTy = (short) (int) MathGame.floor(toY - collisionHeightD2, tileHeight);
		if (tcTy != toTileY && blocks.isBlockTl(toTileX, tcTy)) {
			toY = (short) ((int) (toTileY) * tileHeight + collisionHeightD2);
			toTileY = (short) (int) MathGame.floor(toY, tileHeight);
		}

		// The four corner checks run in the order bottom-right, bottom-left, top-left, top-right
		// and handle blocked tiles that only a box corner touches. If the corner's tile shares the
		// target's column, only y moves. If it shares the target's row, only x moves. For a true
		// diagonal neighbour, the axis that needs the smaller move is chosen, and a tie moves x.
		short rbcTx = (short) (int) MathGame.floor(toX + collisionWidthD2, tileWidth);
		short rbcTy = (short) (int) MathGame.floor(toY + collisionHeightD2, tileHeight);
		if (blocks.isBlockTl(rbcTx, rbcTy)) {
			if (rbcTx == toTileX) {
				toY = (short) (((int) (toTileY + 1) * tileHeight) - 1 - collisionHeightD2);
				toTileY = (short) (int) MathGame.floor(toY, tileHeight);
			} else if (rbcTy == toTileY) {
				toX = (short) (((int) (toTileX + 1) * tileWidth) - 1 - collisionWidthD2);
				toTileX = (short) (int) MathGame.floor(toX, tileWidth);
			} else {
				short tryX = (short) (((int) (toTileX + 1) * tileWidth) - 1 - collisionWidthD2);
				short tryY = (short) (((int) (toTileY + 1) * tileHeight) - 1 - collisionHeightD2);
				// Example: with toX 62, toY 61 and both tryX and tryY at 59, x would need 3 pixels
				// and y only 2, so y moves.
				if (Math.abs(toX - tryX) <= Math.abs(toY - tryY)) {
					toX = tryX;
					toTileX = (short) (int) MathGame.floor(toX, tileWidth);
				} else {
					toY = tryY;
					toTileY = (short) (int) MathGame.floor(toY, tileHeight);
				}
			}
		}

		// Bottom-left corner: the same rule, with pushes to the bottom inset or the left inset.
		short lbcTx = (short) (int) MathGame.floor(toX - collisionWidthD2, tileWidth);
		short lbcTy = (short) (int) MathGame.floor(toY + collisionHeightD2, tileHeight);
		if (blocks.isBlockTl(lbcTx, lbcTy)) {
			if (lbcTx == toTileX) {
				toY = (short) (((int) (toTileY + 1) * tileHeight) - 1 - collisionHeightD2);
				toTileY = (short) (int) MathGame.floor(toY, tileHeight);
			} else if (lbcTy == toTileY) {
				toX = (short) ((int) (toTileX) * tileWidth + collisionWidthD2);
				toTileX = (short) (int) MathGame.floor(toX, tileWidth);
			} else {
				short tryX = (short) ((int) (toTileX) * tileWidth + collisionWidthD2);
				short tryY = (short) (((int) (toTileY + 1) * tileHeight) - 1 - collisionHeightD2);
				if (Math.abs(toX - tryX) <= Math.abs(toY - tryY)) {
					toX = tryX;
					toTileX = (short) (int) MathGame.floor(toX, tileWidth);
				} else {
					toY = tryY;
					toTileY = (short) (int) MathGame.floor(toY, tileHeight);
				}
			}
		}

		// Top-left corner: pushes go to the top inset or the left inset.
		short ltcTx = (short) (int) MathGame.floor(toX - collisionWidthD2, tileWidth);
		short ltcTy = (short) (int) MathGame.floor(toY - collisionHeightD2, tileHeight);
		if (blocks.isBlockTl(ltcTx, ltcTy)) {
			if (ltcTx == toTileX) {
				toY = (short) ((int) (toTileY) * tileHeight + collisionHeightD2);
				toTileY = (short) (int) MathGame.floor(toY, tileHeight);
			} else if (ltcTy == toTileY) {
				toX = (short) ((int) (toTileX) * tileWidth + collisionWidthD2);
				toTileX = (short) (int) MathGame.floor(toX, tileWidth);
			} else {
				short tryX = (short) ((int) (toTileX) * tileWidth + collisionWidthD2);
				short tryY = (short) ((int) (toTileY) * tileHeight + collisionHeightD2);
				if (Math.abs(toX - tryX) <= Math.abs(toY - tryY)) {
					toX = tryX;
					toTileX = (short) (int) MathGame.floor(toX, tileWidth);
				} else {
					toY = tryY;
					toTileY = (short) (int) MathGame.floor(toY, tileHeight);
				}
			}
		}

		// Top-right corner: pushes go to the top inset or the right inset.
		short rtcTx = (short) (int) MathGame.floor(toX + collisionWidthD2, tileWidth);
		short rtcTy = (short) (int) MathGame.floor(toY - collisionHeightD2, tileHeight);
		if (blocks.isBlockTl(rtcTx, rtcTy)) {
			if (rtcTx == toTileX) {
				toY = (short) ((int) (toTileY) * tileHeight + collisionHeightD2);
				toTileY = (short) (int) MathGame.floor(toY, tileHeight);
			} else if (rtcTy == toTileY) {
				toX = (short) (((int) (toTileX + 1) * tileWidth) - 1 - collisionWidthD2);
				toTileX = (short) (int) MathGame.floor(toX, tileWidth);
			} else {
				short tryX = (short) (((int) (toTileX + 1) * tileWidth) - 1 - collisionWidthD2);
				short tryY = (short) ((int) (toTileY) * tileHeight + collisionHeightD2);
				if (Math.abs(toX - tryX) <= Math.abs(toY - tryY)) {
					toX = tryX;
					toTileX = (short) (int) MathGame.floor(toX, tileWidth);
				} else {
					toY = tryY;
					toTileY = (short) (int) MathGame.floor(toY, tileHeight);
				}
			}
		}

		// Walk state. curDirection is the code of the last tile step (-1 before the first).
		// curDirectionStartFrom is the tile where the current straight run began. prevPath is the
		// box's current pixel position, which changes only at turns and at wall pushes. prevTile
		// is the last tile visited.
		int curDirection = -1;
		int curDirectionStartFromX = fromTileX;
		int curDirectionStartFromY = fromTileY;
		short prevPathX = fromX;
		short prevPathY = fromY;
		int prevTileX = (int) fromTileX;
		int prevTileY = (int) fromTileY;

		// These flags are set when a tile beside the current orthogonal run is blocked: the X
		// flags for vertical runs and the Y flags for horizontal runs, with _1 meaning the
		// lower-index side. They are cleared at each turn, so after the loop they describe only
		// the final run.
		boolean wasWallBlockX1 = false;
		boolean wasWallBlockX_1 = false;
		boolean wasWallBlockY1 = false;
		boolean wasWallBlockY_1 = false;

		int len = path.length;
		for (int i = 0; i < len; i++) {
			short elX = (short) path[i][0];
			short elY = (short) path[i][1];
			// Direction code of this tile step. As addToVectorBrakedPos assigns codes, 1 is +x, 3
			// is +y, 5 is -x, 7 is -y, and the even codes are diagonals, for example 2 is +x+y.
			int direct = MathGame.fromVectorToDirection8D(elX - (int) prevTileX, elY - (int) prevTileY);
			// When the direction changes, a waypoint is emitted inside prevTile, the tile where
			// the turn happens, before the new step is processed.
			if (curDirection != -1 && direct != curDirection) {
				switch (curDirection) {
				// After a +x run, the waypoint x becomes the left inset of the turn tile, the
				// first x at which the box lies wholly inside it. y moves to the bottom inset when
				// turning to +y, to the top inset when turning to -y, and stays put for diagonals.
				// Any other new direction emits nothing.
				case 1:
					switch (direct) {
					case 0:
					case 2:
						prevPathX = (short) ((int) prevTileX * (int) tileWidth + collisionWidthD2);
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
						break;
					case 3:
						prevPathX = (short) ((int) prevTileX * (int) tileWidth + collisionWidthD2);
						prevPathY = (short) (((int) (prevTileY + 1) * tileHeight) - 1 - collisionHeightD2);
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
						break;
					case 7:
						prevPathX = (short) ((int) prevTileX * (int) tileWidth + collisionWidthD2);
						prevPathY = (short) ((int) prevTileY * (int) tileHeight + collisionHeightD2);
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
						break;
					default:
						// nothing
						break;
					}
					break;
				// Mirror of the +x case for -x runs: x goes to the right inset of the turn tile.
				case 5:
					switch (direct) {
					case 4:
					case 6:
						prevPathX = (short) ((int) (prevTileX + 1) * (int) tileWidth - 1 - collisionWidthD2);
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
						break;
					case 7:
						prevPathX = (short) ((int) (prevTileX + 1) * (int) tileWidth - 1 - collisionWidthD2);
						prevPathY = (short) ((int) prevTileY * (int) tileHeight + collisionHeightD2);
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
						break;
					case 3:
						prevPathX = (short) ((int) (prevTileX + 1) * (int) tileWidth - 1 - collisionWidthD2);
						prevPathY = (short) (((int) (prevTileY + 1) * tileHeight) - 1 - collisionHeightD2);
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
						break;
					default:
						break;
					}
					break;
				// After a -y run, y goes to the bottom inset of the turn tile. x goes to the right
				// inset when turning to +x and to the left inset when turning to -x.
				case 7:
					switch (direct) {
					case 0:
					case 6:
						prevPathY = (short) (((int) (prevTileY + 1) * tileHeight) - 1 - collisionHeightD2);
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
						break;
					case 1:
						prevPathX = (short) ((int) (prevTileX + 1) * (int) tileWidth - 1 - collisionWidthD2);
						prevPathY = (short) (((int) (prevTileY + 1) * tileHeight) - 1 - collisionHeightD2);
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
						break;
					case 5:
						prevPathX = (short) ((int) prevTileX * (int) tileWidth + collisionWidthD2);
						prevPathY = (short) (((int) (prevTileY + 1) * tileHeight) - 1 - collisionHeightD2);
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
						break;
					default:
						// nothing
						break;
					}
					break;
				// After a +y run, y goes to the top inset of the turn tile, and x follows the new
				// horizontal direction as in the -y case.
				case 3:
					switch (direct) {
					case 2:
					case 4:
						prevPathY = (short) ((int) prevTileY * (int) tileHeight + collisionHeightD2);
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
						break;
					case 1:
						prevPathX = (short) ((int) (prevTileX + 1) * tileWidth - 1 - collisionWidthD2);
						prevPathY = (short) ((int) prevTileY * (int) tileHeight + collisionHeightD2);
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
						break;
					case 5:
						prevPathX = (short) ((int) prevTileX * tileWidth + collisionWidthD2);
						prevPathY = (short) ((int) prevTileY * (int) tileHeight + collisionHeightD2);
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
						break;
					default:
						// nothing
						break;
					}
					break;
				// A diagonal run ends here. prevPath is first advanced by whole tiles for each
				// diagonal step since the run began. The leg from the run's start position is then
				// trimmed by cutLineByPoint at the entry-side inset corner of the turn tile.
				case 0:
				case 2:
				case 4:
				case 6:
					short sx = prevPathX;
					short sy = prevPathY;
					// Example: a run of two +x+y steps with 16-pixel tiles moves prevPath by 32 on
					// each axis.
					prevPathX += (int) (prevTileX - curDirectionStartFromX) * (int) tileWidth;
					prevPathY += (int) (prevTileY - curDirectionStartFromY) * (int) tileHeight;
					int tileX = (int) prevTileX * (int) tileWidth;
					int tileY = (int) prevTileY * (int) tileHeight;
					int[] direction8DToNormalVector = MathGame.direction8DToNormalVector(curDirection);
					// On each axis, the trim point is the tile centre shifted against the
					// direction component by (half tile - half box), with one pixel less for a
					// negative component. For +x this gives tileX + collisionWidthD2, and for -x
					// with an even tileWidth it gives tileX + tileWidth - 1 - collisionWidthD2.
					// When the next step is vertical, the trimmed x must stay in the tile's inset
					// range; when it is horizontal, the trimmed y must.
					short[] r = cutLineByPoint(
							(short) (tileX + tileWidthD2 - ((int) tileWidthD2 - (int) collisionWidthD2
									- ((int) direction8DToNormalVector[0] < 0 ? 1 : 0)) * direction8DToNormalVector[0]),
							(short) (tileY + (int) tileHeightD2 - (tileHeightD2 - collisionHeightD2
									- ((int) direction8DToNormalVector[1] < 0 ? 1 : 0)) * direction8DToNormalVector[1]),
							sx, sy, prevPathX, prevPathY, direct == 7 || direct == 3, direct == 5 || direct == 1,
							tileX + collisionWidthD2, tileY + collisionHeightD2,
							tileX + tileWidth - collisionWidthD2 - 1, tileY + tileHeight - collisionHeightD2 - 1);
					prevPathX = r[0];
					prevPathY = r[1];
					addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
					break;
				}
				// The wall flags and the run start restart from the turn tile.
				wasWallBlockX1 = false;
				wasWallBlockX_1 = false;
				wasWallBlockY1 = false;
				wasWallBlockY_1 = false;
				curDirectionStartFromX = prevTileX;
				curDirectionStartFromY = prevTileY;
			}
			// check walls
			switch (direct) {
			case 0:
			case 2:
			case 4:
			case 6:
				// Rows are applied in table order, and each push is emitted at once, so a later
				// row sees the position left by an earlier one.
				for (int paramIndex = 0; paramIndex < PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE[direct].length; paramIndex++) {
					int[] delta = PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE[direct][paramIndex];
					int useX = delta[4] == 0 ? prevTileX : elX;
					int useY = delta[4] == 0 ? prevTileY : elY;
					int offX = delta[0];
					int offY = delta[1];
					// A neighbour outside the grid is never tested, so the grid edge causes no
					// push.
					boolean allX = offX < 0 ? useX >= 1 : useX + 1 < sizeX;
					boolean allY = offY < 0 ? useY >= 1 : useY + 1 < sizeY;
					if (allX && allY && blocks.isBlockTl((short) (useX + offX), (short) (useY + offY))) {
						// tileCorner is the base tile's pixel on the side of the tested neighbour:
						// its last pixel for a positive offset, its first for a negative one.
						// boxCorner is the corner of the box facing the same way.
						int tileCornerX = (int) (useX + (offX < 0 ? 0 : 1)) * (int) tileWidth - (offX < 0 ? 0 : 1);
						int tileCornerY = (int) (useY + (offY < 0 ? 0 : 1)) * (int) tileHeight - (offY < 0 ? 0 : 1);
						int boxCornerX = (int) prevPathX + collisionWidthD2 * offX;
						int boxCornerY = (int) prevPathY + collisionHeightD2 * offY;
						// The two gaps are signed by columns 5 and 6. The position moves along the
						// chosen axis by the difference of the gaps, and only when the gap on that
						// axis is non-negative and larger than the other gap.
						int cornersDX = (tileCornerX - boxCornerX) * (int) delta[5];
						int cornersDY = (tileCornerY - boxCornerY) * (int) delta[6];
						if(delta[2] == 0) {
							if (cornersDX >= 0 && cornersDX > cornersDY) {
								prevPathX += (cornersDX - cornersDY) * delta[3];
								addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
							}
						} else {
							if (cornersDY >= 0 && cornersDY > cornersDX) {
								prevPathY += (cornersDY - cornersDX) * delta[3];
								addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
							}
						}
					}
				}
				break;
			// Horizontal step: if the box at its current y reaches into row elY - 1 or elY + 1,
			// and the tile there in the new column is blocked, y is pushed back inside the row.
			case 1:
			case 5:
				{
					int offsetY = 0;
					int offsetYPx = 0;
					// Example: with 16-pixel rows, half height 4 and y 34, 34 % 16 is 2, which is
					// below 4, so the offset is -1 and the push is 2, moving y to 36, where the
					// box's top edge is at 32.
					if ((int) prevPathY % tileHeight < collisionHeightD2) {
						offsetY = -1;
						offsetYPx = collisionHeightD2 - (int) prevPathY % tileHeight;
					} else if (tileHeight - (int) prevPathY % tileHeight < collisionHeightD2 + 1) {
						offsetY = 1;
						offsetYPx = tileHeight - (int) prevPathY % (int) tileHeight - (collisionHeightD2 + 1);
					}
					if (offsetY != 0 && blocks.isBlockTl(elX, (short) (elY + offsetY))) {
						prevPathY += offsetYPx;
						// pX is the box's leading edge and tX is the entry edge of the new tile. x
						// also advances by the push distance, but only when that edge is farther
						// away than the push.
						int pX = (int) prevPathX + (direct == 1 ? collisionWidthD2 : -collisionWidthD2);
						int tX = (int) elX * tileWidth + (direct == 1 ? 0 : tileWidth - 1);
						if (Math.abs(pX - tX) > Math.abs(offsetYPx)) {
							prevPathX += (direct == 1 ? Math.abs(offsetYPx) : -Math.abs(offsetYPx));
						}
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
					}

					// Blocked tiles directly beside the new tile are recorded for the handling of
					// the final leg.
					if (blocks.isBlockTl(elX, (short) (elY - 1))) {
						wasWallBlockY_1 = true;
					}
					if (blocks.isBlockTl(elX, (short) (elY + 1))) {
						wasWallBlockY1 = true;
					}
				}
				break;
			// Vertical steps mirror the horizontal case with x and y swapped.
			case 3:
			case 7:
				{
					int offsetX = 0;
					int offsetXPx = 0;
					if ((int) prevPathX % tileWidth < collisionWidthD2) {
						offsetX = -1;
						offsetXPx = collisionWidthD2 - (int) prevPathX % tileWidth;
					} else if (tileWidth - (int) prevPathX % tileWidth < collisionWidthD2 + 1) {
						offsetX = 1;
						offsetXPx = tileWidth - (int) prevPathX % (int) tileWidth - (collisionWidthD2 + 1);
					}

					if (offsetX != 0 && blocks.isBlockTl((short) (elX + offsetX), elY)) {
						prevPathX += offsetXPx;
						int pY = (int) prevPathY + (direct == 3 ? collisionHeightD2 : -collisionHeightD2);
						int tY = (int) elY * tileHeight + (direct == 3 ? 0 : tileHeight - 1);
						if (Math.abs(pY - tY) > Math.abs(offsetXPx)) {
							prevPathY += (direct == 3 ? Math.abs(offsetXPx) : -Math.abs(offsetXPx));
						}
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
					}

					if (blocks.isBlockTl((short) (elX - 1), elY)) {
						wasWallBlockX_1 = true;
					}
					if (blocks.isBlockTl((short) (elX + 1), elY)) {
						wasWallBlockX1 = true;
					}
				}
				break;
			default:
				break;
			}

			curDirection = direct;
			prevTileX = elX;
			prevTileY = elY;
		}
		// The last tile step is examined again using the final target position. If the target box
		// reaches into a neighbouring row (for a horizontal step) or column (for a vertical step),
		// and that neighbour of the second-last tile is blocked, a waypoint is added at the
		// current position on the other axis. It sits where the box has just left the second-last
		// tile's column or row.
		if (path.length > 0) {
			prevTileX = path.length > 1 ? (int) path[path.length - 2][0] : (int) fromTileX;
			prevTileY = path.length > 1 ? (int) path[path.length - 2][1] : (int) fromTileY;
			short elX = (short) path[path.length - 1][0];
			short elY = (short) path[path.length - 1][1];
			int direct = MathGame.fromVectorToDirection8D(elX - prevTileX, elY - prevTileY);
			switch (direct) {
			case 1:
			case 5:
				{
					int offsetY = 0;
					if (toY % tileHeight < collisionHeightD2) {
						offsetY = -1;
					} else if (tileHeight - toY % tileHeight < collisionHeightD2 + 1) {
						offsetY = 1;
					}
					if (offsetY != 0 && blocks.isBlockTl((short) prevTileX, (short) (prevTileY + offsetY))) {
						prevPathX = (short) (prevTileX * tileWidth
								+ (direct == 1 ? tileWidth + collisionWidthD2 : -collisionWidthD2 - 1));
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
					}
				}
				break;
			case 3:
			case 7:
				{
					int offsetX = 0;
					if (toX % tileWidth < collisionWidthD2) {
						offsetX = -1;
					} else if (tileWidth - toX % tileWidth < collisionWidthD2 + 1) {
						offsetX = 1;
					}

					if (offsetX != 0 && blocks.isBlockTl((short) (prevTileX + offsetX), (short) prevTileY)) {
						prevPathY = (short) (prevTileY * tileHeight
								+ (direct == 3 ? tileHeight + collisionHeightD2 : -collisionHeightD2 - 1));
						addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
					}
				}
				break;
			default:
				break;
			}
		}
		// When waypoints exist, the last one may first be trimmed towards the target. When there
		// are none, the target is added directly, bending orthogonal-first if the last tile step
		// was orthogonal and diagonal-first otherwise.
		if (toVector.size() >= 1) {
			boolean isCut = true;
			// Trimming is skipped when the final run is vertical and the target box overlaps a
			// side column where a wall was recorded along that run; the same holds for a
			// horizontal run and a side row.
			if (curDirection == 7 || curDirection == 3) {
				if (toX % tileWidth < collisionWidthD2) {
					if (wasWallBlockX_1)
						isCut = false;
				}
				if (tileWidth - toX % tileWidth < collisionWidthD2 + 1) {
					if (wasWallBlockX1)
						isCut = false;
				}
			}
			if (curDirection == 5 || curDirection == 1) {
				if (toY % tileHeight < collisionHeightD2) {
					if (wasWallBlockY_1)
						isCut = false;
				}
				if (tileHeight - toY % tileHeight < collisionHeightD2 + 1) {
					if (wasWallBlockY1)
						isCut = false;
				}
			}

			if (isCut) {
				int sx1 = toVector.size() >= 2 ? (short) ((short[]) toVector.elementAt(toVector.size() - 2))[0]
						: fromX;
				int sy1 = toVector.size() >= 2 ? (short) ((short[]) toVector.elementAt(toVector.size() - 2))[1]
						: fromY;
				int sx2 = ((short[]) toVector.elementAt(toVector.size() - 1))[0];
				int sy2 = ((short[]) toVector.elementAt(toVector.size() - 1))[1];
				// The last waypoint is cut back along the leg from the previous waypoint, or from
				// the start, at the target's x or y, with no range limits.
				short[] rp = cutLineByPoint(toX, toY, sx1, sy1, sx2, sy2, false, false, -1, -1, -1, -1);
				((short[]) toVector.elementAt(toVector.size() - 1))[0] = rp[0];
				((short[]) toVector.elementAt(toVector.size() - 1))[1] = rp[1];
			}

			// correct toX, toY for collisions to walls
			boolean blockByX = false;
			// Before the target is appended, the wall test is repeated per axis for the target
			// box.
			if (toX % tileWidth < collisionWidthD2) {
				blockByX = wasWallBlockX_1;
			} else if (tileWidth - toX % tileWidth < collisionWidthD2 + 1) {
				blockByX = wasWallBlockX1;
			}
			boolean blockByY = false;
			if (toY % tileHeight < collisionHeightD2) {
				blockByY = wasWallBlockY_1;
			} else if (tileHeight - toY % tileHeight < collisionHeightD2 + 1) {
				blockByY = wasWallBlockY1;
			}

			// The target is appended last, and the bend before it is chosen from the previous
			// leg's direction.
			if ((curDirection == 1 || curDirection == 5) && blockByY) {
				addToVectorBrakedPos(toVector, toX, toY, fromX, fromY, false, false);
			} else if ((curDirection == 7 || curDirection == 3) && blockByX) {
				addToVectorBrakedPos(toVector, toX, toY, fromX, fromY, false, false);
			} else
				addToVectorBrakedPos(toVector, toX, toY, fromX, fromY);
		} else {
			// correct toX, toY for collisions to walls
			addToVectorBrakedPos(toVector, toX, toY, fromX, fromY, true, curDirection == 7 || curDirection == 3
					|| curDirection == 5 || curDirection == 1);
		}
	}

	/**
	 * Moves the end point of segment (sx1,sy1)-(sx2,sy2) back to the line x = byX, then to the
	 * line y = byY, and returns the new end point. The other coordinate shifts by as many pixels
	 * as the fixed one moved. A cut only happens when the line lies within the segment's span on
	 * that axis. When withStayInY is set, the x cut is also kept only if the new y is in
	 * [stayInY1, stayInY2), and the y cut likewise checks the new x. Example: for (0,0)-(10,10)
	 * with by (4,2), the x cut gives (4,4) and the y cut then gives (2,2).
	 */
	private short[] cutLineByPoint(short byX, short byY, int sx1, int sy1, int sx2, int sy2, boolean withStayInX,
			boolean withStayInY, int stayInX1, int stayInY1, int stayInX2, int stayInY2) {
		if (sx1 != sx2) {
			if (sx1 < sx2) {
				if (sx1 <= byX && sx2 >= byX) {
					// For a segment whose y grows, the new y is sy2 minus the x distance removed;
					// for one whose y falls, it is sy2 plus that distance. A segment with no y
					// change keeps sy2.
					int i = sy2 - sy1 == 0 ? sy2 : sy2 - (sy2 - sy1 > 0 ? sx2 - byX : -(sx2 - byX));
					if (!withStayInY || (i >= stayInY1 && i < stayInY2)) {
						sx2 = byX;
						sy2 = i;
					}
				}
			} else {
				if (sx2 <= byX && sx1 >= byX) {
					int i = sy2 - sy1 == 0 ? sy2 : sy2 - (sy2 - sy1 > 0 ? byX - sx2 : -(byX - sx2));
					if (!withStayInY || (i >= stayInY1 && i < stayInY2)) {
						sx2 = byX;
						sy2 = i;
					}
				}
			}
		}
		// The y cut works on the end point left by the x cut.
		if (sy1 != sy2) {
			if (sy1 < sy2) {
				if (sy1 <= byY && sy2 >= byY) {
					int i = sx2 - sx1 == 0 ? sx2 : sx2 - (sx2 - sx1 > 0 ? sy2 - byY : -(sy2 - byY));
					if (!withStayInX || (i >= stayInX1 && i < stayInX2)) {
						sy2 = byY;
						sx2 = i;
					}
				}
			} else {
				if (sy2 <= byY && sy1 >= byY) {
					int i = sx2 - sx1 == 0 ? sx2 : sx2 - (sx2 - sx1 > 0 ? byY - sy2 : -(byY - sy2));
					if (!withStayInX || (i >= stayInX1 && i < stayInX2)) {
						sy2 = byY;
						sx2 = i;
					}
				}
			}
		}
		return new short[] { (short) sx2, (short) sy2 };
	}

	/**
	 * Appends a waypoint whose bend is chosen from the previous leg's direction.
	 */
	private void addToVectorBrakedPos(Vector toVector, short toX, short toY, short fromX, short fromY) {
		addToVectorBrakedPos(toVector, toX, toY, fromX, fromY, false, false);
	}

	/**
	 * Appends (toX, toY) after the last element of toVector, or after (fromX, fromY) when the
	 * vector is empty. If the move is neither axis-aligned nor exactly diagonal, a bend point is
	 * inserted first so that both legs are. Example: from (0,0) to (10,4), orthogonal-first adds
	 * (6,0) and diagonal-first adds (4,4), then (10,4) is added in both cases. With forcePrefOrth
	 * set, forcedOrthVal makes the choice.
	 */
	private void addToVectorBrakedPos(Vector toVector, short toX, short toY, short fromX, short fromY,
			boolean forcePrefOrth, boolean forcedOrthVal) {
		// startX and startY keep the caller's start, so the direction of the first leg can still
		// be found when exactly one waypoint exists.
		short startX = fromX;
		short startY = fromY;
		if (toVector.size() > 0) {
			short[] el = (short[]) toVector.elementAt(toVector.size() - 1);
			fromX = el[0];
			fromY = el[1];
		}
		int absX = Math.abs(toX - (int) fromX);
		int absY = Math.abs(toY - (int) fromY);
		if (absX != absY && absX != 0 && absY != 0) {

			boolean prefOrth = false;
			if (forcePrefOrth) {
				prefOrth = forcedOrthVal;
			} else {
				int vx = toX - fromX;
				int vy = toY - fromY;
				int direct8D0;
				int direct8D1;
				// direct8D0 is the dominant orthogonal direction and direct8D1 the diagonal one;
				// for a move of (10,4) they are 1 and 2.
				if (absX > absY) {
					direct8D0 = vx > 0 ? 1 : 5;
					direct8D1 = vy > 0 ? (direct8D0 == 1 ? 2 : 4) : (direct8D0 == 1 ? 0 : 6);
				} else {
					direct8D0 = vy > 0 ? 3 : 7;
					direct8D1 = vx > 0 ? (direct8D0 == 3 ? 2 : 0) : (direct8D0 == 3 ? 4 : 6);
				}

				int prevDirect8D = -1;
				if (toVector.size() > 0) {
					if (toVector.size() > 1) {
						short[] el = (short[]) toVector.elementAt(toVector.size() - 2);
						prevDirect8D = MathGame.fromVectorToDirection8D(fromX - el[0], fromY - el[1]);
					} else {
						prevDirect8D = MathGame.fromVectorToDirection8D(fromX - startX, fromY - startY);
					}
				}

				// Orthogonal-first is chosen when MathGame rates the orthogonal direction strictly
				// closer to the previous leg's direction. With no previous leg, or on a tie, the
				// diagonal leg goes first.
				if (prevDirect8D != -1) {
					int dist0 = MathGame.getOrthoStepBetweenTwoDirections8D(direct8D0, prevDirect8D);
					int dist1 = MathGame.getOrthoStepBetweenTwoDirections8D(direct8D1, prevDirect8D);
					prefOrth = dist0 < dist1;
				}
			}

			// The orthogonal leg covers the excess |absX - absY| on the dominant axis, so the
			// remaining leg is exactly diagonal.
			if (prefOrth) {
				if (absX > absY) {
					toVector.addElement(new short[] {
							(short) ((int) fromX + (int) (toX - (int) fromX) - (toX - fromX > 0 ? absY : -absY)),
							(short) fromY });
				} else {
					toVector.addElement(new short[] { (short) fromX,
							(short) ((int) fromY + (int) (toY - (int) fromY) - (toY - fromY > 0 ? absX : -absX)) });
				}
			} else if (absX > absY) {
				// Diagonal-first moves the same distance on both axes, then finishes along the
				// dominant axis.
				toVector.addElement(
						new short[] { (short) ((int) fromX + (toX - fromX > 0 ? absY : -absY)), (short) toY });
			} else {
				toVector.addElement(
						new short[] { (short) toX, (short) ((int) fromY + (toY - fromY > 0 ? absX : -absX)) });

			}
		}
		// The target itself is always appended, including when no bend was needed.
		toVector.addElement(new short[] { (short) toX, (short) toY });
	}

	/**
	 * Returns the tile route from (fromX, fromY) to (toX, toY) as {x, y} pairs, without the start
	 * tile. It ends at the target or, when the target is unreachable, at the closest reached tile.
	 * It fills grid, then walks back from the end tile, each time taking a neighbour whose step
	 * count is one less and trying +x, -x, +y, -y before the diagonals. The result is empty for
	 * the same tile, when the closest tile is the start, or after an exception.
	 */
	public synchronized short[][] buildPath(PathfindingGridBlockable blocks, short fromX, short fromY, short toX,
			short toY) {

		try {
			FillGridResult fillGridResult = fillGridForPathBuilding(blocks, fromX, fromY, toX, toY);
			if (fillGridResult.zeroPath)
				return new short[0][];

			short doneToX = fillGridResult.doneToX;
			short doneToY = fillGridResult.doneToY;

			// The end tile's step count equals the route length. Example: from (0,0) to (2,1) on
			// an open grid, the wave reaches (2,1) at step 2, and the walk-back gives [(1,1),
			// (2,1)].
			int len = grid[sizeX * doneToY + doneToX];
			short[][] res = new short[len][];
			if (len > 0)
				res[len - 1] = new short[] { doneToX, doneToY };
			// res[step] receives the tile whose count is step + 1, so res[0] is adjacent to the
			// start.
			for (int step = len - 2; step >= 0; step--) {
				int gridInd = sizeX * doneToY + doneToX;
				if (doneToX + 1 < sizeX && grid[gridInd + 1] == step + 1) {
					doneToX++;
					res[step] = new short[] { doneToX, doneToY };
				} else if (doneToX - 1 >= 0 && grid[gridInd - 1] == step + 1) {
					doneToX--;
					res[step] = new short[] { doneToX, doneToY };
				} else if (doneToY + 1 < sizeY && grid[gridInd + sizeX] == step + 1) {
					doneToY++;
					res[step] = new short[] { doneToX, doneToY };
				} else if (doneToY - 1 >= 0 && grid[gridInd - sizeX] == step + 1) {
					doneToY--;
					res[step] = new short[] { doneToX, doneToY };
				} else if (doneToX + 1 < sizeX && doneToY + 1 < sizeY && grid[gridInd + 1 + sizeX] == step + 1) {
					doneToX++;
					doneToY++;
					res[step] = new short[] { doneToX, doneToY };
				} else if (doneToX - 1 >= 0 && doneToY + 1 < sizeY && grid[gridInd - 1 + sizeX] == step + 1) {
					doneToX--;
					doneToY++;
					res[step] = new short[] { doneToX, doneToY };
				} else if (doneToX + 1 < sizeX && doneToY - 1 >= 0 && grid[gridInd + 1 - sizeX] == step + 1) {
					doneToX++;
					doneToY--;
					res[step] = new short[] { doneToX, doneToY };
				} else if (doneToX - 1 >= 0 && doneToY - 1 >= 0 && grid[gridInd - 1 - sizeX] == step + 1) {
					doneToX--;
					doneToY--;
					res[step] = new short[] { doneToX, doneToY };
				}
			}
			return res;
		} catch (Exception e) {
			// Any exception is printed and reported as an empty route.
			e.printStackTrace();
		}
		return new short[0][];
	}

	/**
	 * Result of fillGridForPathBuilding, read by buildPath and
	 * getPathLengthInPixelsWithTilesPrecision.
	 */
	private static class FillGridResult {
		/**
		 * True when there is no route to walk back, for example for the same start and target tile
		 * or after an exception.
		 */
		public boolean zeroPath;
		/**
		 * True only when the wave reached the target tile itself.
		 */
		public boolean achived;
		/**
		 * Tile the walk-back starts from: the target, or the reached tile closest to it; -1 when
		 * zeroPath is set.
		 */
		public short doneToX;
		public short doneToY;

		public FillGridResult(boolean zeroPath, boolean achived, short doneToX, short doneToY) {
			this.zeroPath = zeroPath;
			this.achived = achived;
			this.doneToX = doneToX;
			this.doneToY = doneToY;
		}
	}

	/**
	 * Runs a breadth-first wave from (fromX, fromY) over the tiles that blocks reports as open,
	 * recording in grid the number of steps to each reached tile, with a diagonal step counting as
	 * one. A diagonal move is allowed only when both orthogonal tiles beside it are open, so the
	 * wave never cuts a blocked corner. It stops after the wave in which the target is reached, or
	 * when no new tiles remain. It also tracks the reached tile with the smallest estimated
	 * distance to the target.
	 */
	public synchronized FillGridResult fillGridForPathBuilding(PathfindingGridBlockable blocks, short fromX,
			short fromY, short toX, short toY) {
		// For the same tile nothing is filled, so grid keeps its previous contents.
		if (fromX == toX && fromY == toY) {
			return new FillGridResult(true, true, (short) -1, (short) -1);
		}

		try {
			int nextFrom = 0;
			for (int i = grid.length - 1; i >= 0; i--)
				grid[i] = -1;
			// The queue starts with the start tile at step 0. nextFrom is the pair index where the
			// current wave begins, and nextLen is its length.
			int nextLen = 1;
			next[0] = fromX;
			next[1] = fromY;
			grid[sizeX * fromY + fromX] = 0;
			int closestPathToTarget = Integer.MAX_VALUE;
			short closestPointToTargetX = -1;
			short closestPointToTargetY = -1;
			short curStep = 0;
			boolean done = false;

			int dx = Math.abs((int) toX - (int) fromX);
			int dy = Math.abs((int) toY - (int) fromY);
			int min = Math.min(dx, dy);
			// Octile distance estimate scaled by 100, with 141 per diagonal step; for example, dx
			// 3 and dy 1 give 141 + 200 = 341. The start is scored first, so it is the fallback
			// closest tile, and on equal scores the earlier tile is kept.
			int pathToTarget = 141 * min + 100 * (Math.max(dx, dy) - min);
			if (pathToTarget < closestPathToTarget) {
				closestPathToTarget = pathToTarget;
				closestPointToTargetX = fromX;
				closestPointToTargetY = fromY;
			}

			// Each pass handles one whole wave. done is checked only after the wave finishes, so
			// every tile at this step still gets its count.
			while (!done && nextLen > 0) {
				curStep++;
				// the current wave occupies [i, to); the next wave is appended right after it
				int i = nextFrom;
				int to = nextFrom + nextLen;
				nextFrom += nextLen;
				nextLen = 0;
				for (; i < to; i++) {
					int nodeOffset = 2 * i;
					short nx = next[nodeOffset];
					short ny = next[nodeOffset + 1];
					int gridInd = sizeX * ny + nx;
					// Each isBlock flag is set from blocks only when that neighbour is in range,
					// and it records the blocked state whether or not the tile was already
					// reached; the diagonal checks below rely on this.
					boolean isBlock10 = true;
					boolean isBlock_10 = true;
					boolean isBlock01 = true;
					boolean isBlock0_1 = true;
					// Each of the eight neighbour blocks below takes a tile only if it is in
					// range, open and unreached; it scores the tile, marks it with curStep and
					// appends it to the next wave.
					short nx1 = (short) (nx + 1);
					short nx_1 = (short) (nx - 1);
					short ny1 = (short) (ny + 1);
					short ny_1 = (short) (ny - 1);
					// 10
					if (nx1 < sizeX && !(isBlock10 = blocks.isBlockTl(nx1, ny)) && grid[gridInd + 1] == -1) {
						// Reaching the target ends the search after this wave, but the remaining
						// nodes of the wave are still expanded.
						if (nx1 == toX && ny == toY)
							done = true;
						dx = Math.abs((int) toX - (int) nx1);
						dy = Math.abs((int) toY - (int) ny);
						min = Math.min(dx, dy);
						pathToTarget = 141 * min + 100 * (Math.max(dx, dy) - min);
						if (pathToTarget < closestPathToTarget) {
							closestPathToTarget = pathToTarget;
							closestPointToTargetX = nx1;
							closestPointToTargetY = ny;
						}
						// The tile is marked before it is queued, so a later node in the same wave
						// cannot add it again.
						grid[gridInd + 1] = curStep;
						int nextInd = 2 * (nextFrom + nextLen);
						nextLen++;
						next[nextInd] = nx1;
						next[nextInd + 1] = ny;
					}
					// -10
					if (nx_1 >= 0 && !(isBlock_10 = blocks.isBlockTl(nx_1, ny)) && grid[gridInd - 1] == -1) {
						if (nx_1 == toX && ny == toY)
							done = true;
						dx = Math.abs((int) toX - (int) nx_1);
						dy = Math.abs((int) toY - (int) ny);
						min = Math.min(dx, dy);
						pathToTarget = 141 * min + 100 * (Math.max(dx, dy) - min);
						if (pathToTarget < closestPathToTarget) {
							closestPathToTarget = pathToTarget;
							closestPointToTargetX = nx_1;
							closestPointToTargetY = ny;
						}
						grid[gridInd - 1] = curStep;
						int nextInd = 2 * (nextFrom + nextLen);
						nextLen++;
						next[nextInd] = nx_1;
						next[nextInd + 1] = ny;
					}
					// 01
					if (ny1 < sizeY && !(isBlock01 = blocks.isBlockTl(nx, ny1)) && grid[gridInd + sizeX] == -1) {
						if (nx == toX && ny1 == toY)
							done = true;
						dx = Math.abs((int) toX - (int) nx);
						dy = Math.abs((int) toY - (int) ny1);
						min = Math.min(dx, dy);
						pathToTarget = 141 * min + 100 * (Math.max(dx, dy) - min);
						if (pathToTarget < closestPathToTarget) {
							closestPathToTarget = pathToTarget;
							closestPointToTargetX = nx;
							closestPointToTargetY = ny1;
						}
						grid[gridInd + sizeX] = curStep;
						int nextInd = 2 * (nextFrom + nextLen);
						nextLen++;
						next[nextInd] = nx;
						next[nextInd + 1] = ny1;
					}
					// 0-1
					if (ny_1 >= 0 && !(isBlock0_1 = blocks.isBlockTl(nx, ny_1)) && grid[gridInd - sizeX] == -1) {
						if (nx == toX && ny_1 == toY)
							done = true;
						dx = Math.abs((int) toX - (int) nx);
						dy = Math.abs((int) toY - (int) ny_1);
						min = Math.min(dx, dy);
						pathToTarget = 141 * min + 100 * (Math.max(dx, dy) - min);
						if (pathToTarget < closestPathToTarget) {
							closestPathToTarget = pathToTarget;
							closestPointToTargetX = nx;
							closestPointToTargetY = ny_1;
						}
						grid[gridInd - sizeX] = curStep;
						int nextInd = 2 * (nextFrom + nextLen);
						nextLen++;
						next[nextInd] = nx;
						next[nextInd + 1] = ny_1;
					}
					// 11
					if (nx1 < sizeX && ny1 < sizeY) {
						if (grid[gridInd + 1 + sizeX] == -1 && !blocks.isBlockTl(nx1, ny1) && !isBlock10
								&& !isBlock01) {
							if (nx1 == toX && ny1 == toY)
								done = true;

							dx = Math.abs((int) toX - (int) nx1);
							dy = Math.abs((int) toY - (int) ny1);
							min = Math.min(dx, dy);
							pathToTarget = 141 * min + 100 * (Math.max(dx, dy) - min);
							if (pathToTarget < closestPathToTarget) {
								closestPathToTarget = pathToTarget;
								closestPointToTargetX = nx1;
								closestPointToTargetY = ny1;
							}

							grid[gridInd + 1 + sizeX] = curStep;
							int nextInd = 2 * (nextFrom + nextLen);
							nextLen++;
							next[nextInd] = nx1;
							next[nextInd + 1] = ny1;
						}
					}
					// 1-1
					if (nx1 < sizeX && ny_1 >= 0) {
						if (grid[gridInd + 1 - sizeX] == -1 && !blocks.isBlockTl(nx1, ny_1) && !isBlock10
								&& !isBlock0_1) {
							if (nx1 == toX && ny_1 == toY)
								done = true;

							dx = Math.abs((int) toX - (int) nx1);
							dy = Math.abs((int) toY - (int) ny_1);
							min = Math.min(dx, dy);
							pathToTarget = 141 * min + 100 * (Math.max(dx, dy) - min);
							if (pathToTarget < closestPathToTarget) {
								closestPathToTarget = pathToTarget;
								closestPointToTargetX = nx1;
								closestPointToTargetY = ny_1;
							}

							grid[gridInd + 1 - sizeX] = curStep;
							int nextInd = 2 * (nextFrom + nextLen);
							nextLen++;
							next[nextInd] = nx1;
							next[nextInd + 1] = ny_1;
						}
					}
					// -11
					if (nx_1 >= 0 && ny1 < sizeY) {
						if (grid[gridInd - 1 + sizeX] == -1 && !blocks.isBlockTl(nx_1, ny1) && !isBlock_10
								&& !isBlock01) {
							if (nx_1 == toX && ny1 == toY)
								done = true;

							dx = Math.abs((int) toX - (int) nx_1);
							dy = Math.abs((int) toY - (int) ny1);
							min = Math.min(dx, dy);
							pathToTarget = 141 * min + 100 * (Math.max(dx, dy) - min);
							if (pathToTarget < closestPathToTarget) {
								closestPathToTarget = pathToTarget;
								closestPointToTargetX = nx_1;
								closestPointToTargetY = ny1;
							}

							grid[gridInd - 1 + sizeX] = curStep;
							int nextInd = 2 * (nextFrom + nextLen);
							nextLen++;
							next[nextInd] = nx_1;
							next[nextInd + 1] = ny1;
						}
					}
					// -1-1
					if (nx_1 >= 0 && ny_1 >= 0) {
						if (grid[gridInd - 1 - sizeX] == -1 && !blocks.isBlockTl(nx_1, ny_1) && !isBlock_10
								&& !isBlock0_1) {
							if (nx_1 == toX && ny_1 == toY)
								done = true;

							dx = Math.abs((int) toX - (int) nx_1);
							dy = Math.abs((int) toY - (int) ny_1);
							min = Math.min(dx, dy);
							pathToTarget = 141 * min + 100 * (Math.max(dx, dy) - min);
							if (pathToTarget < closestPathToTarget) {
								closestPathToTarget = pathToTarget;
								closestPointToTargetX = nx_1;
								closestPointToTargetY = ny_1;
							}

							grid[gridInd - 1 - sizeX] = curStep;
							int nextInd = 2 * (nextFrom + nextLen);
							nextLen++;
							next[nextInd] = nx_1;
							next[nextInd + 1] = ny_1;
						}
					}
				}
			}

			// If the target was reached, the walk-back starts there; otherwise it starts at the
			// closest reached tile, which may be the start itself.
			short doneToX = toX;
			short doneToY = toY;
			if (!done) {
				if (closestPathToTarget == Integer.MAX_VALUE)
					return new FillGridResult(true, false, (short) -1, (short) -1);
				else {
					doneToX = closestPointToTargetX;
					doneToY = closestPointToTargetY;
				}
			}

			// zeroPath is false here even when the closest tile is the start; callers then read a
			// route length of 0 from grid.
			return new FillGridResult(false, done, doneToX, doneToY);
		} catch (Exception e) {
			// Exceptions, such as an index out of range, are printed and reported as zeroPath with
			// the target not reached.
			e.printStackTrace();
		}
		return new FillGridResult(true, false, (short) -1, (short) -1);
	}

	/**
	 * Measures the route length in pixels between two pixel positions. It fills the tile grid,
	 * then adds tileWidth for each horizontal step, tileHeight for each vertical step and
	 * tileDiagonalLength for each diagonal step. The target is clamped into the grid as in
	 * buildPathPx. It returns 0 for the same tile, -1 when neagativeIfUnachived is set and the
	 * target tile was not reached, and otherwise the length to the target or to the closest
	 * reached tile.
	 */
	public synchronized int getPathLengthInPixelsWithTilesPrecision(PathfindingGridBlockable blocks, short fromXpx,
			short fromYpx, short toXpx, short toYpx, short tileWidth, short tileHeight,
			int tileDiagonalLength,
			boolean neagativeIfUnachived) {
		if (toXpx < 0)
			toXpx = 0;
		if (toYpx < 0)
			toYpx = 0;
		if (toXpx >= tileWidth * sizeX)
			toXpx = (short) (tileWidth * sizeX - 1);
		if (toYpx >= tileHeight * sizeY)
			toYpx = (short) (tileHeight * sizeY - 1);

		short toTileX = (short) (int) MathGame.floor(toXpx, tileWidth);
		short toTileY = (short) (int) MathGame.floor(toYpx, tileHeight);
		short fromTileX = (short) (int) MathGame.floor(fromXpx, tileWidth);
		short fromTileY = (short) (int) MathGame.floor(fromYpx, tileHeight);

		// The same tile returns 0 before any fill, even when neagativeIfUnachived is set.
		if (fromTileX == toTileX && fromTileY == toTileY)
			return 0;

		try {
			FillGridResult fillGridResult = fillGridForPathBuilding(blocks, fromTileX, fromTileY, toTileX, toTileY);
			// This is checked before zeroPath, so with the flag set a failed fill gives -1 rather
			// than 0.
			if (neagativeIfUnachived && !fillGridResult.achived)
				return -1;
			if (fillGridResult.zeroPath)
				return 0;

			short doneToX = fillGridResult.doneToX;
			short doneToY = fillGridResult.doneToY;

			// The walk-back runs len - 1 steps, as in buildPath, and ends on the tile with count
			// 1, next to the start.
			int len = grid[sizeX * doneToY + doneToX];

			int res = 0;
			for (int step = len - 2; step >= 0; step--) {
				int gridInd = sizeX * doneToY + doneToX;
				// The neighbour order is the same as in buildPath, so both methods follow the same
				// route.
				if (doneToX + 1 < sizeX && grid[gridInd + 1] == step + 1) {
					doneToX++;
					res += tileWidth;
				} else if (doneToX - 1 >= 0 && grid[gridInd - 1] == step + 1) {
					doneToX--;
					res += tileWidth;
				} else if (doneToY + 1 < sizeY && grid[gridInd + sizeX] == step + 1) {
					doneToY++;
					res += tileHeight;
				} else if (doneToY - 1 >= 0 && grid[gridInd - sizeX] == step + 1) {
					doneToY--;
					res += tileHeight;
				} else if (doneToX + 1 < sizeX && doneToY + 1 < sizeY && grid[gridInd + 1 + sizeX] == step + 1) {
					doneToX++;
					doneToY++;
					res += tileDiagonalLength;
				} else if (doneToX - 1 >= 0 && doneToY + 1 < sizeY && grid[gridInd - 1 + sizeX] == step + 1) {
					doneToX--;
					doneToY++;
					res += tileDiagonalLength;
				} else if (doneToX + 1 < sizeX && doneToY - 1 >= 0 && grid[gridInd + 1 - sizeX] == step + 1) {
					doneToX++;
					doneToY--;
					res += tileDiagonalLength;
				} else if (doneToX - 1 >= 0 && doneToY - 1 >= 0 && grid[gridInd - 1 - sizeX] == step + 1) {
					doneToX--;
					doneToY--;
					res += tileDiagonalLength;
				}
			}

			// The last step, from that tile to the start, is classed by its offsets as horizontal,
			// vertical or diagonal. Example: with 16-pixel tiles and tileDiagonalLength 22, going
			// from tile (0,0) to (2,1) adds 16 for (2,1) to (1,1), then 22 for (1,1) to (0,0),
			// giving 38. When len is 0, the walk ends at the start and nothing is added.
			int dx = Math.abs(doneToX - (int) fromTileX);
			int dy = Math.abs(doneToY - (int) fromTileY);

			if (dx != 0 || dy != 0) {
				if (dx > dy)
					res += tileWidth;
				else if (dy > dx)
					res += tileHeight;
				else
					res += tileDiagonalLength;
			}

			return res;
		} catch (Exception e) {
			// An exception thrown here is printed and reported as -1.
			e.printStackTrace();
		}
		return -1;
	}
}
