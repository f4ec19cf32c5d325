package Moduls;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class define mobs' body type, read from a stream.
 */
public class Body
{

    /**
     * Image description of the body; its adding values hold the head offsets, vertical offset and shadow index.
     */
    ImageLevelAreaDesc imgDesc;
    /**
     * Name of the body type.
     */
    public String Name;
    public int HDX0;
    public int HDY0;
    public int shadowInd = 0;
    public int offX;
    public int offY;
    public int verticalOffset = 0;
    public boolean jumping = true;

    public Body()
    {
    }

    public Body(DataInputStream dis)
    {
        try
        {
            this.Name = dis.readUTF();
            this.jumping = dis.readBoolean();
            // The image description follows the name and jumping flag in the stream.
            this.imgDesc = new ImageLevelAreaDesc(dis);
            this.HDX0 = imgDesc.adding[0];
            this.HDY0 = imgDesc.adding[1];
            this.verticalOffset = imgDesc.adding[2];
            this.shadowInd = imgDesc.adding[3];
            // Anchor at bottom centre: e.g. frame width 32 gives offX -16, and offY lifts the
            // image by its height.
            this.offX = -imgDesc.frW / 2;
            this.offY = -imgDesc.rh;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }
}
