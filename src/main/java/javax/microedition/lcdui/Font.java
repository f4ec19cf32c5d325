package javax.microedition.lcdui;

/**
 * Carries the MIDP size code (SIZE_SMALL 8, SIZE_MEDIUM 0, SIZE_LARGE 16) that StringItem.setFont turns into points.
 */
public class Font {
    int size;

    private Font(int size) {
        this.size = size;
    }

    public static Font getFont(int face, int style, int size) {
        return new Font(size);
    }
}
