/*
 * Describes one animation as a horizontal strip of equal-width frames inside a source image. The
 * description includes a base point that is placed on the draw position. Sprites are read from the
 * stream into one static table, either each with its own image index or all sharing one image. The
 * isTransporant methods turn frame-local coordinates into image pixels and ask the framework
 * whether that pixel is transparent.
 */
package Moduls;

import Base.Com;

import Engine.AnimSprite;

import com.welvoto.framework.FrameWork;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

//Сюда информация, только то, что изначально было read in-ом, при draw-у можно использовать только эти поля, но не другие
public class StrategAnimSprite {
    public static StrategAnimSprite[] strategAnimSprites;

    public Image image;
    public byte numFrames; // numbers of frames in animation  
    public short animTime; // animation period
    public short baseX, baseY; // base coords , they plused to coords which used in draw
    public short srcX , srcY , srcWidth , srcHeight ;
    public short frameWidth ;
    public short frameHeight;

    public boolean isTransporant(int x, int y, long time, boolean loop, boolean isMirror) {
	// Points outside the frame count as transparent, as does any failure in the lookup below.
	if (x < 0 || y < 0 || x >= frameWidth || y >= frameHeight) return true;

	try {
	    int frame = AnimSprite.getFrameNum(time, loop, numFrames, animTime);
	    // Example: frameWidth 32, frame 2, x 5 mirrored reads image column srcX + 64 + 26.
	    return FrameWork.getInstance().isTransporant(image, srcX+frame*frameWidth+(isMirror ? frameWidth-1-x : x), srcY+y);
	} catch(Exception e) {
	    e.printStackTrace();
	}
	return true;
    }

    public boolean isTransporant(int x, int y, int frame, boolean isMirror) {
	if (x < 0 || y < 0 || x >= frameWidth || y >= frameHeight) return true;
	try {
	    return FrameWork.getInstance().isTransporant(image, srcX+frame*frameWidth+(isMirror ? frameWidth-1-x : x), srcY+y);
	} catch(Exception e) {
	    e.printStackTrace();
	}
	return true;
    }

    public void readFromNet(DataInputStream dis, Image[] images) throws IOException {
	short ind = dis.readShort();
	// The image index read first picks from the shared image array.
	image = images[ind];
	readOther(dis);
    }

    public void readFromNet(DataInputStream dis, Image image) throws IOException {
	this.image = image;
	readOther(dis);
    }

    private void readOther(DataInputStream dis) throws IOException {
	numFrames = dis.readByte();
	animTime = dis.readShort();
	baseX = dis.readShort();
	baseY = dis.readShort();
	srcX = dis.readShort();
	srcY = dis.readShort();
	srcWidth = dis.readShort();
	srcHeight = dis.readShort();
	// Frames sit side by side in the strip, so the width splits evenly, and numFrames must be
	// nonzero; srcWidth 96 with 3 frames gives frameWidth 32.
	frameWidth = (short)(srcWidth / numFrames);
	frameHeight = srcHeight;
    }

    public static void loadAllFromStream(DataInputStream dis, Image[] images) throws IOException {
        short count = dis.readShort();
	strategAnimSprites = new StrategAnimSprite[count];
	for (int i = 0; i < strategAnimSprites.length; i++) {
        Com.PrBarTh.setText("Описание спрайта " + (i + 1) + "/" + strategAnimSprites.length);
	    StrategAnimSprite sprite = new StrategAnimSprite();
	    // Stored before reading, so an IOException leaves a partly read sprite in the table.
	    strategAnimSprites[i] = sprite;
	    sprite.readFromNet(dis, images);
	}
    }

    /**
     * Every sprite here uses one image, and the stream carries no image index.
     */
    public static void loadAllFromStream(DataInputStream dis, Image image) throws IOException {
        short count = dis.readShort();
	strategAnimSprites = new StrategAnimSprite[count];
	for (int i = 0; i < strategAnimSprites.length; i++) {
        Com.PrBarTh.setText("Описание спрайта " + (i + 1) + "/" + strategAnimSprites.length);
	    StrategAnimSprite sprite = new StrategAnimSprite();
	    strategAnimSprites[i] = sprite;
	    sprite.readFromNet(dis, image);
	}
    }
}
