package javax.microedition.lcdui.game;

/**
 * The MIDP transform codes, the raw values Graphics.drawRegion switches on.
 */
public class Sprite {
    public static final int TRANS_NONE = 0;
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT270 = 6;
}
