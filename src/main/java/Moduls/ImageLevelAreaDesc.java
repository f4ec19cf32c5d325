/*
 * Describes one strip of equal-width animation frames cut from a cached image, read from a stream
 * and then used to draw or hit-test a single frame. The constructor fixes the region and the frame
 * width. The draw methods pick frame n at rx + frW*n and place it at one of several anchors
 * through Graphics.drawRegion, and isTransporant checks a pixel in the same frame coordinates.
 */
package Moduls;

import Base.ImagesCach;

import com.welvoto.framework.FrameWork;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageLevelAreaDesc {

    public String imgName;
    public Image img;
    public int rx, ry, rw, rh;
    public int numFrames;
    public int frW;
    public int frameTime;
    public short centerOffX, centerOffY;
    public int adding[];

    /**
     * Fields arrive as a UTF image name, six ints and a count-prefixed int list. A region reaching
     * past the image edge stops the read with an IOException that carries the numbers.
     */
    public ImageLevelAreaDesc(DataInputStream dis) throws IOException {
        imgName = dis.readUTF();
        img = ImagesCach.getImage(imgName);
        rx = dis.readInt();
        ry = dis.readInt();
        rw = dis.readInt();
        rh = dis.readInt();
        numFrames = dis.readInt();
        frameTime = dis.readInt();
        if (rx + rw > img.getWidth()) {
            throw new IOException(imgName + " image is wrong width params rx = " + rx + " rw = " + rw + " img.getWidth() = " + img.getWidth());
        }
        if (ry + rh > img.getHeight()) {
            throw new IOException(imgName + " image is wrong height params ry = " + ry + " rh = " + rh + " img.getHeight() = " + img.getHeight());
        }
        // This is integer division, so rw 100 over 3 frames gives frW 33 and the last pixel column
        // is never drawn.
        frW = rw / numFrames;

        adding = new int[dis.readInt()];
        for (int i = 0; i < adding.length; ++i) {
            adding[i] = dis.readInt();
        }

        // Half of one frame, so frW 33 and rh 20 give offsets 16 and 10; the centred draws
        // subtract these.
        centerOffX = (short) (frW / 2);
        centerOffY = (short) (rh / 2);
    }

    public void draw(Graphics g, int x, int y, int frame, int transform) {
        g.drawRegion(img, rx + frW * frame, ry, frW, rh, transform, x, y, 0);
    }

    public void draw(Graphics g, int x, int y, int transform) {
        g.drawRegion(img, rx, ry, frW, rh, transform, x, y, 0);
    }

    public void drawCenter(Graphics g, int x, int y, int frame, int transform) {
        g.drawRegion(img, rx + frW * frame, ry, frW, rh, transform, x - centerOffX, y - centerOffY, 0);
    }

    public void drawCenter(Graphics g, int x, int y, int transform) {
        g.drawRegion(img, rx, ry, frW, rh, transform, x - centerOffX, y - centerOffY, 0);
    }

    public void drawVCenterLeft(Graphics g, int x, int y, int transform) {
        g.drawRegion(img, rx, ry, frW, rh, transform, x, y - centerOffY, 0);
    }

    public void drawVCenterRight(Graphics g, int x, int y, int transform) {
        g.drawRegion(img, rx, ry, frW, rh, transform, x - frW, y - centerOffY, 0);
    }

    public void drawHCenterBottom(Graphics g, int x, int y, int transform) {
        g.drawRegion(img, rx, ry, frW, rh, transform, x - centerOffX, y - rh, 0);
    }

    public void drawHCenterTop(Graphics g, int x, int y, int transform) {
        g.drawRegion(img, rx, ry, frW, rh, transform, x - centerOffX, y, 0);
    }

    public int getAdding(int ind) {
        // An index past the end of the list yields 0.
        return ((adding.length - 1 < ind) ? 0 : adding[ind]);
    }

    /**
     * x and y are relative to the frame's top-left, and anything outside the frame or any
     * exception from the check counts as transparent. With isMirror, x is flipped inside the
     * frame, so frW 33 and x 0 test column 32.
     */
    public boolean isTransporant(int x, int y, int frame, boolean isMirror) {
        if ((x < 0) || (y < 0) || (x >= frW) || (y >= rh)) {
            return true;
        }
        try {
            return FrameWork.getInstance().isTransporant(img, rx + frame * frW + ((isMirror) ? (frW - 1 - x) : x), ry + y);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
