/*
 * Checks that an image loads from a classpath resource path and that each flipped drawRegion uses
 * the source image's current pixels.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ImageTest {

    @Test
    public void anImageLoadsByItsResourcePath() {
        Image img = Image.createImage("/Data/All/Font2.png");
        assertTrue(img.getWidth() > 0 && img.getHeight() > 0);
    }

    @Test
    public void aFlippedDrawShowsWhatWasDrawnIntoTheImageSinceTheLastOne() {
        Image img = Image.createImage(1, 2);
        Graphics g = img.getGraphics();
        Image screen = Image.createImage(1, 2);
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 1, 1);
        // Transform 1 mirrors the 1 x 2 image vertically, so source row 0 lands on the screen's
        // bottom row.
        screen.getGraphics().drawRegion(img, 0, 0, 1, 2, 1, 0, 0, 0);
        g.setColor(0x0000FF);
        g.fillRect(0, 0, 1, 1);
        // Blue, not the earlier red, must reach the bottom row here.
        screen.getGraphics().drawRegion(img, 0, 0, 1, 2, 1, 0, 0, 0);

        int[] bottom = new int[1];
        screen.getRGB(bottom, 0, 1, 0, 1, 1, 1);
        assertEquals(0xFF0000FF, bottom[0]);
    }
}
