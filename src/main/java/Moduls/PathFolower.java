/*
 * Moves a unit along a list of pixel waypoints. Each waypoint is a short[2] in a Vector, and an
 * index points at the one being approached. buildPath fills the list from a PathfindingGrid and
 * resets the index. folow is then called once per frame with the elapsed time: it advances the
 * index each time a waypoint is reached and drops the path when the unit is blocked. The index
 * alone marks the path as finished, so the list keeps its points after that.
 */
package Moduls;

import java.util.Vector;

public class PathFolower {

    public Vector activeMovePath = new Vector(); //vector of short[x, y]  coords in plx
    /**
     * Values at or past size() mean no active path, so disableMovePath stops movement without
     * clearing the list.
     */
    public int activeMovePathCurIndex = 0;

    //clone state for analisys
    public PathFolower cloneTo() {
	PathFolower res = new PathFolower();
	res.activeMovePathCurIndex = activeMovePathCurIndex;
	// Copies the Vector but shares each short[] element, so the clone can move its own index
	// without touching this list.
	for (int i = 0; i < activeMovePath.size(); i++) {
	    res.activeMovePath.addElement(activeMovePath.elementAt(i));
	}
	return res;
    }

    /**
     * Returns false only when the unit was blocked on this call, which also disables the path;
     * reaching the end of the path still returns true.
     */
    public boolean folow(MoveableUnitDiscretShort moveableUnit, long deltaTime, long walkSpeedTimePerPixel, PathfindingGridBlockable gridBlockable) {
	boolean res = true;
        boolean repeat;
        do {
            repeat = false;
            if (!isMovePathAbsent()) {
                short[] val = (short[]) activeMovePath.elementAt(activeMovePathCurIndex);
                int direct = moveableUnit.getMoveDirectionToTarget(val[0], val[1]);
                int moveRes = moveableUnit.animateMovement(deltaTime, walkSpeedTimePerPixel, gridBlockable, direct, true, val[0], val[1]);
                // 1 - target point reached, 8 - no direction
                if (moveRes == 1 || direct == 8) {
                    repeat = true;
                    // After a waypoint is reached, the loop turns toward the next one with zero
                    // time, so leftover frame time is dropped rather than carried forward.
                    deltaTime = 0;
                    activeMovePathCurIndex++;
                } else {
                    // 2 - blocked by obstacle
                    if (moveRes == 2) {
                        res = false;
                        disableMovePath();
                    }
                }
            } else {
                // Skipped on the zero-time passes that follow a reached waypoint, so an idle unit
                // is only animated with real elapsed time.
                if (deltaTime > 0) {
                    moveableUnit.animateMovement(deltaTime, walkSpeedTimePerPixel, gridBlockable, 8, false, (short)-1, (short)-1);
                }
            }
        } while (repeat);
	return res;
    }

    public boolean isMovePathAbsent() {
	return activeMovePath.size() == 0 || activeMovePathCurIndex >= activeMovePath.size();
    }

    /**
     * Looks only at the final waypoint, so it stays true after the path is finished or disabled.
     */
    public boolean isAchivePoint(short px, short py) {
	if (activeMovePath.size() == 0) {
	    return false;
	}
	short[] end = (short[])activeMovePath.elementAt(activeMovePath.size()-1);
	return end[0] == px && end[1] == py;
    }

    public void disableMovePath() {
	activeMovePathCurIndex = activeMovePath.size();
    }

    public boolean buildPath(PathfindingGrid pathfindingGrid, PathfindingGridBlockable pathfindingGridBlockable, short fromX, short fromY, short toX, short toY, short collisionWidth, short collisionHeight, short tileWidth, short tileHeight) {
	activeMovePath.removeAllElements();
        activeMovePathCurIndex = 0;
	// The collision size is widened by 2 pixels on each axis before the search.
	pathfindingGrid.buildPathPx(activeMovePath, pathfindingGridBlockable, fromX, fromY, toX, toY, tileWidth, tileHeight, (short)(collisionWidth+2), (short)(collisionHeight+2));	
        // A path that stops short of the target stays in the vector and can still be followed, but
        // the method reports false.
        return activeMovePath.size() > 0 &&
               ((short[])activeMovePath.elementAt(activeMovePath.size()-1))[0] == toX && ((short[])activeMovePath.elementAt(activeMovePath.size()-1))[1] == toY ;
    }

}
