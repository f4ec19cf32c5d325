package Moduls;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Head type of mobs and pets, read from a stream (common data 1000000, sub 964/993), the sibling of Body.
 * Stream layout: UTF name (not kept by the client), then ImageLevelAreaDesc (UTF imgName, int rx, int ry,
 * int rw, int rh, int numFrames, int frameTime, int n, n x int adding). adding[0] and adding[1] are the head's
 * x and y offsets from the body's head anchor (Body.HDX0/HDY0); both must be present.
 */
public class Head
{
    /**
     * Left-facing image of the head; right facing is drawn mirrored.
     */
    public ImageLevelAreaDesc imgDescLeft;
    public int LDXO;
    public int LDYO;

    public Head(DataInputStream dis)
    {
        try
        {
            dis.readUTF();
            this.imgDescLeft = new ImageLevelAreaDesc(dis);
            this.LDXO = imgDescLeft.adding[0];
            this.LDYO = imgDescLeft.adding[1];
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }
}
