/*
 * Exercises the image loaders of ImagesGlobal in two ways. One test runs the startup loaders on
 * the bundled resources with a fixed 240x320 screen and checks the sizes that the font grids and
 * the client sprite table must have. The other writes a server sprite record and then an adding
 * sprite record into one byte stream, in the layouts that loadAnimSprites(dis) and
 * loadAddingAnimSprites(dis) read. It then calls the two loaders in that order on the same stream,
 * so the first must stop exactly where the second's data starts.
 */
package Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImagesGlobalTest {

    @BeforeClass
    public static void headless() {
        // Set before any AWT image class is used, so that BufferedImage and ImageIO can work
        // without a display.
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    public void startupArtLoadsFromTheResources() {
        // Main.initInner's standalone values; Displayable sizes come from the applet window, a
        // 240x320 screen stands in for it here.
        FeastOfWar.browserPrefControl = "";
        FeastOfWar.platform = "standalone";
        // Only the two size getters are overridden; the rest of MainTh is left as it is.
        Com.mainTh = new MainTh() {
            public int getWidth() { return 240; }
            public int getHeight() { return 320; }
        };
        Com.LoadMostNecesory();
        ImagesGlobal.loadBaseImages();
        ImagesGlobal.loadCommonImages();
        ImagesGlobal.loadAnimSprites();

        // every cell charToFontIndex can give (0..457) must exist in both grid fonts
        assertTrue(Com.fontSmall.LitsCoords.length >= 458);
        assertTrue(Com.fontBig.LitsCoords.length >= 458);
        // the battle tables index animClientSprites up to the hearts at 36..38
        assertEquals(39, ImagesGlobal.animClientSprites.length);
        assertEquals(4, ImagesGlobal.animClientSprites[38].numFrames);
    }

    @Test
    public void serverSpritesFollowTheDocumentedLayouts() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An empty 64x16 ARGB PNG held in memory; its bytes serve both as the cached image named
        // "strip" and as the image embedded in the server sprite record.
        ImageIO.write(new BufferedImage(64, 16, BufferedImage.TYPE_INT_ARGB), "png", png);
        ImagesCach.imagesCach.put("strip", Image.createImage(png.toByteArray(), 0, png.size()));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        dos.writeShort(1);                       // loadAnimSprites: count
        dos.writeByte(4);                        // numFrames
        dos.writeShort(120);                     // animTime
        dos.writeInt(png.size());
        dos.write(png.toByteArray());
        dos.writeShort(1);                       // loadAddingAnimSprites: count
        dos.writeUTF("strip");                   // ImageLevelAreaDesc
        dos.writeInt(32); dos.writeInt(0); dos.writeInt(32); dos.writeInt(16);
        dos.writeInt(2); dos.writeInt(100);
        dos.writeInt(1); dos.writeInt(7);
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));

        ImagesGlobal.loadAnimSprites(dis);
        ImagesGlobal.loadAddingAnimSprites(dis);

        // 16 is the 64 px width of the embedded PNG divided among the 4 frames written for it.
        assertEquals(16, ImagesGlobal.animServerSprites[0].sw);
        assertEquals(120, ImagesGlobal.animServerSprites[0].AnimTime);
        assertEquals(16, ImagesGlobal.addingAnimSprites[0].frW);
        assertEquals(7, ImagesGlobal.addingAnimSprites[0].getAdding(0));
        // Reaching the end of the stream here proves the two loaders together read every written
        // byte and no more.
        assertEquals(-1, dis.read());
    }
}
