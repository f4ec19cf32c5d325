/*
 * Holds a BufferedImage that is loaded from a class-loader resource, an input stream or a byte
 * range, or else created blank in ARGB for drawing into; only the blank kind sets mutable.
 * Graphics reads the pixels through getNativeImage and draws into them through getGraphics.
 * drawRegion keys its cached copies on the Image object itself.
 */
package javax.microedition.lcdui;

import applet.Main;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class Image {
    /**
     * Shared by all threads; getAndIncrement gives each new Image a distinct id, starting at 1.
     */
    private static final AtomicInteger lastId = new AtomicInteger(1);
    public final int id = lastId.getAndIncrement();

    private Image() {
    }

    public Image(BufferedImage image) {
        this.image = image;
    }

    private BufferedImage image;
    /**
     * True for images made by createImage(width, height), the only ones drawn into.
     */
    boolean mutable;

    /**
     * Class-loader resource names have no leading '/', so one is stripped. An empty path throws
     * from charAt. A resource that
     * is not found gives a null URL, which ImageIO.read rejects.
     */
    public static Image createImage(String path) {
        Image img = new Image();
        String p = path;
        if (path.charAt(0) == '/')
            p = path.substring(1);
        URL fileLoc = Image.class.getClassLoader().getResource(p);
        try {
            img.image = ImageIO.read(fileLoc);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // -1 means the width is not yet known. If ImageIO.read found no reader for the data, it
        // returned null, and this line throws NullPointerException.
        while(img.image.getWidth(null)==-1)
            Thread.yield();
        return img;
    }

    public static Image createImage(InputStream stream) {
        Image img = new Image();

        try {
            img.image = ImageIO.read(stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        while(img.image.getWidth(null)==-1)
            Thread.yield();
        return img;
    }

    public static Image createImage(byte[] imageData, int imageOffset, int imageLen) {
        Image img = new Image();

        // Only the imageLen bytes starting at imageOffset are read.
        ByteArrayInputStream bais = new ByteArrayInputStream(imageData,imageOffset,imageLen);
        try {
            img.image = ImageIO.read(bais);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        while(img.image.getWidth(null)==-1)
            Thread.yield();
        return img;
    }

    public static Image createImage(int width, int height) {
        Image img = new Image();

        try {
            // A width or height below 1 makes the constructor throw IllegalArgumentException,
            // which is rethrown as UnsupportedOperationException.
            img.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            img.mutable = true;
        } catch (Exception e) {
            throw new UnsupportedOperationException(e);
        }
        if (img.image == null)
            throw new UnsupportedOperationException("Can't create Image");
        while(img.image.getWidth(null)==-1)
            Thread.yield();
        return img;
    }

    /**
     * Each call returns a new AWT context, which the caller must dispose.
     */
    public java.awt.Graphics getNativeGraphics() {
        return image.getGraphics();
    }

    public BufferedImage getNativeImage() {
        return image;
    }

    public int getWidth() {
        int i;
        while (-1 == (i = image.getWidth(null)))
            Thread.yield();
        return i;

    }

    public int getHeight() {
        int i;
        while (-1 == (i = image.getHeight(null)))
            Thread.yield();
        return i;
    }

    public Graphics getGraphics() {
        return new Graphics(this);
    }

    /**
     * Reorders the arguments into AWT's order. Pixel (x+i, y+j) is written to rgbData[offset +
     * j*scanlength + i], so i 2 and j 3 with offset 0 and scanlength 10 land at index 32.
     */
    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
        image.getRGB(x, y, width, height, rgbData, offset, scanlength);
    }
}
