/*
 * Moves a box-shaped unit over a pixel grid one pixel at a time, with collision tested against a
 * PathfindingGridBlockable. (cx, cy) is the box centre and cdHW, cdHH its half sizes.
 * animateMovement turns elapsed time into whole steps in one of eight directions, with 8 meaning
 * no movement, and each step goes through collidMoveStep into collidMoveOffset, which tests the
 * leading corners before moving.
 */
package Moduls;

import Engine.MathGame;

public class MoveableUnitDiscretShort {
    /**
     * Results of animateMovement: nothing notable, target point reached, or at least one step
     * blocked.
     */
    public static final int MOVEMENT_RESULT_NONE = 0;
    public static final int MOVEMENT_RESULT_INCOME = 1;
    public static final int MOVEMENT_RESULT_STAY = 2;

    /**
     * 8 means not moving; it is the starting value and is stored whenever animateMovement is
     * called with 8.
     */
    public int moveLastDirection8D = 8;

    public short cx, cy, cz = 0;
    /**
     * Elapsed time not yet spent on steps, in the same unit as deltaTime.
     */
    public int moveAccumTime;
    /**
     * Half sizes round down: a width of 7 gives 3 and a tested box of 7 pixels, cx-3..cx+3; a
     * width of 8 gives 4 and 9 pixels.
     */
    public short cdH, cdW, cdHW, cdHH;

    public MoveableUnitDiscretShort(short cX, short cY, short cdW, short cdH) {
        this.cx = cX;
        this.cy = cY;
        this.moveAccumTime = 0;
        this.cdH = cdH;
        this.cdW = cdW;
        this.cdHW = (short) (cdW / 2);
        this.cdHH = (short) (cdH / 2);
    }

    /**
     * Copies every field into res and returns it, so a caller can reuse one object instead of
     * allocating a new one.
     */
    public MoveableUnitDiscretShort cloneTo(MoveableUnitDiscretShort res) {
        res.moveAccumTime = moveAccumTime;
        res.moveLastDirection8D = moveLastDirection8D;
        res.cdHW = cdHW;
        res.cdHH = cdHH;
        res.cx = cx;
        res.cy = cy;
        res.cdH = cdH;
        res.cdW = cdW;
        res.cz = cz;
        return res;
    }

    public void init(short cdW, short cdH) {
        this.cdH = cdH;
        this.cdW = cdW;
        cdHW = (short) (cdW / 2);
        cdHH = (short) (cdH / 2);
    }

    /**
     * Moves and clears the time budget but leaves the last direction as it was.
     */
    public void reset(short setX, short setY)
    {
        this.cx = setX;
        this.cy = setY;
        this.moveAccumTime = 0;
    }

    /**
     * Unlike reset, keeps the accumulated time, so movement in progress continues from the new
     * point.
     */
    public void teleportToPoint(short tx, short ty) {
        cx = tx;
        cy = ty;
    }

    /**
     * Returns STAY if any step in this call was blocked, unless the target point is reached, which
     * returns INCOME at once. Blocked steps still use up time. Example: speed 10, nothing
     * accumulated and deltaTime 35 give three steps and 5 left over.
     */
    public int animateMovement(long deltaTime, long walkSpeedTimePerPixel, PathfindingGridBlockable gridBlockable,
                                int direction8D, boolean withTargetPoint, int toX, int toY) {
        int res = MOVEMENT_RESULT_NONE;
        moveLastDirection8D = direction8D;
        if (direction8D == 8) {
            moveAccumTime = 0; //сбросили накопленное время
            return res;
        }
        moveAccumTime += deltaTime;
        long speed = walkSpeedTimePerPixel;
        // Even directions take longer per step: 10 becomes 10*1000/707 = 14 in integer arithmetic.
        if ((direction8D % 2) == 0) {
            speed = speed * 1000L / 707L;
        }
        while (moveAccumTime >= speed) {
            if (!collidMoveStep(direction8D, gridBlockable)) {
                //сдвинуться не удалось
                res = MOVEMENT_RESULT_STAY;
            }
            // Checked after each step, so the unit stops on the target point instead of passing it
            // in the same call.
            if (withTargetPoint) {
                if (cx == toX && cy == toY) {
                    res = MOVEMENT_RESULT_INCOME;
                    // This step's time is subtracted before returning, so only the leftover stays
                    // accumulated.
                    moveAccumTime -= speed;
                    return res;
                }
            }
            moveAccumTime -= speed;
        }
        return res;
    }

    public boolean collidMoveStep(int stepDirect, PathfindingGridBlockable blockable) {
        return collidMoveOffset(MathGame.direction8DToVect[stepDirect][0], MathGame.direction8DToVect[stepDirect][1], blockable);
    }

    /**
     * Moves all of X first, then all of Y. Before each pixel it tests the two corners of the
     * leading side one pixel ahead; a blocked pixel still uses up the offset, so the result is
     * false if any pixel was blocked, while the other axis still gets its own attempts.
     */
    public boolean collidMoveOffset(int offX, int offY, PathfindingGridBlockable blockable) {
        boolean res = true;
        while (offX != 0) {
            if (offX < 0) {
                offX++;
                short tx = (short) (cx - cdHW);
                short ty = (short) (cy - cdHH);
                short ty2 = (short) (cy + cdHH);
                if (blockable.isBlockPx((short) (tx - 1), ty) || blockable.isBlockPx((short) (tx - 1), ty2)) {
                    res = false;
                } else {
                    cx--;
                }
            } else {
                offX--;
                short tx = (short) (cx + cdHW);
                short ty = (short) (cy - cdHH);
                short ty2 = (short) (cy + cdHH);
                if (blockable.isBlockPx((short) (tx + 1), ty) || blockable.isBlockPx((short) (tx + 1), ty2)) {
                    res = false;
                }
                else {
                    cx++;
                }
            }
        }
        while (offY != 0) {
            if (offY < 0) {
                offY++;
                short ty = (short) (cy - cdHH);
                short tx = (short) (cx - cdHW);
                short tx2 = (short) (cx + cdHW);
                if (blockable.isBlockPx(tx, (short) (ty - 1)) || blockable.isBlockPx(tx2, (short) (ty - 1))) {
                    res = false;
                } else {
                    cy--;
                }
            } else {
                offY--;
                short ty = (short) (cy + cdHH);
                short tx = (short) (cx - cdHW);
                short tx2 = (short) (cx + cdHW);
                if (blockable.isBlockPx(tx, (short) (ty + 1)) || blockable.isBlockPx(tx2, (short) (ty + 1))) {
                    res = false;
                } else {
                    cy++;
                }
            }
        }
        return res;
    }

    public int getMoveDirectionToTarget(int targetX, int targetY)
    {
        int vx = (targetX - cx);
        int vy = (targetY - cy);
        return MathGame.fromVectorToDirection8D(vx, vy);
    }

    public boolean isMoving() {
        return moveLastDirection8D != 8;
    }

    public boolean isStaing() {
        return moveLastDirection8D == 8;
    }

}
