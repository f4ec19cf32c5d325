/*
 * Holds one map cell's indexes, decor lists and block flag, where -1 marks an index that is not
 * set.
 */
package Moduls;

public class TileMapCell {

	public short textInd = -1;
	public short borderV0 = -1;
	public short borderV1 = -1;
	public short borderH0 = -1;
	public short borderH1 = -1;
    public short decorTri = -1;
	public short townInd = -1;
    public short tileInd = -1;
    public TileMapElement[] decors;
    public TileMapElement[] decorsDraw;// рисование на весь тайл
    public boolean block = false;

    /**
     * Puts every field back to its declared default, so a cell can be reused without keeping old
     * decor arrays.
     */
    public void reset(){
        textInd = -1;
    	borderV0 = -1;
    	borderV1 = -1;
    	borderH0 = -1;
    	borderH1 = -1;
        decorTri = -1;
        townInd = -1;
    	tileInd = -1;
        block = false;

        decors = null;
        decorsDraw = null;
    }
}
