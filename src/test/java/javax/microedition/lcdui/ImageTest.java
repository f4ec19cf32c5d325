package javax.microedition.lcdui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ImageTest {

    @Test
    public void anImageLoadsByItsResourcePath() {
        Image img = Image.createImage("/Data/All/Font2.png");
        assertTrue(img.getWidth() > 0 && img.getHeight() > 0);
    }
}
