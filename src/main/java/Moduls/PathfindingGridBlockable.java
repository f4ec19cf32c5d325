/*
 * Answers whether a tile or a pixel position is blocked.
 */
package Moduls;

public interface PathfindingGridBlockable {

    public boolean isBlockTl(short tx, short ty);

    public boolean isBlockPx(short px, short py);
    
}
