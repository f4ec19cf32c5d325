/*
 * Holds one map tile type read from a stream, and keeps the tile size constants in static fields
 * shared by all tiles. Each stream constructor overwrites those sizes from its own sprite, so the
 * last tile built sets them. calculateConstants must run afterwards to bring diagonal in line with
 * them.
 */
package Moduls;

import Engine.AnimSprite;
import Engine.MathGame;

import java.io.DataInputStream;
import java.io.IOException;

public class Tile {

    public ImageLevelAreaDesc imageDescrsTile;
    public ImageLevelAreaDesc[] imageDescrsBorders = new ImageLevelAreaDesc[4];
    public AnimSprite Self;

    public static int width = 36, height = 36;
    public static int widthHalf = 18, heightHalf = 18;
    public static int width2_3 = 24, height2_3 = 24;
    public static int width2_6 = 12, height2_6 = 12;
    public static int diagonal = 51;
    public static int BordOffset;
    public int color;
    public boolean GP_Block;
    public int bordersOrder;

    public Tile() {
        Self = null;
    }

    /**
     * Reads in a fixed order: the tile image, four border images, the block flag, the color and
     * the borders order. An IOException is rethrown as a RuntimeException.
     */
    public Tile(DataInputStream ds, int sinon) {
        try {

            imageDescrsTile = new ImageLevelAreaDesc(ds);
            for (int i = 0; i < imageDescrsBorders.length; i++) {
                imageDescrsBorders[i] = new ImageLevelAreaDesc(ds);
            }

            Self = new AnimSprite(imageDescrsTile);// создание заглушки (одного изображения, с определением размера изображения)
            GP_Block = ds.readBoolean();
            color = ds.readInt();
            bordersOrder = ds.readInt();
            
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        width = Self.sw;
        height = Self.sh;
        // The derived sizes use integer division: a 48-pixel width gives a half of 24, two thirds
        // of 32 and one third (width2_6) of 16.
        widthHalf = (int) (width / 2);
        heightHalf = (int) (height / 2);
        width2_3 = (int) (width * 2 / 3);
        height2_3 = (int) (height * 2 / 3);
        width2_6 = (int) (width * 2 / 6);
        height2_6 = (int) (height * 2 / 6);
        // BordOffset comes from the first border image only, as half its rh.
        BordOffset = imageDescrsBorders[0].rh/2;
    }

    public static void calculateConstants() {
        diagonal = (int) MathGame.sqrtNewton((long) width * width + (long) height * height);
    }

}
