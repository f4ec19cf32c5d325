package Moduls;

import Engine.AnimSprite;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Defines map's objects, that doesn't walk and hit. They stay in place. The class holds
 * information about decors' sprite and size.
 */
public class Decor
{
    /**
     * Image description of the decor; [0]adding is the offset, [1]adding is the enclose coordinate.
     */
    ImageLevelAreaDesc imgDesc;

    ImageLevelAreaDesc imgDescTransporant;
    /**
     * Animated sprite of the decor.
     */
    public AnimSprite Self;

    /**
     * If decors' is animated or not
     */
    public boolean Anim;
    /**
     * Width of decor
     */
    public int width;
    /**
     * Height of decor
     */
    public int height;

    /**
     * Taken from [0]adding of the image description.
     */
    public int Offset;
    /**
     * half width of decor
     */
    public int w2;
    /**
     * Coordinate used for enclosing, taken from [1]adding of the image description.
     */
    public int EncloseCoord;

    /**
     * Style of the decor.
     */
    public int style;
    /**
     * Bullets pass through or not
     */
    public int passCode;

    public int color;

    public boolean GP_Block;
    public boolean GP_UnBlock;

    public Decor()
    {
        Self = null;
    }

    public Decor(DataInputStream ds)
    {
        try
        {
            // Read order: style, passCode, two block flags, color, image description, then the
            // optional second description.
            style = ds.readInt();
            passCode = ds.readInt();
            GP_Block = ds.readBoolean();
            GP_UnBlock = ds.readBoolean();
            color = ds.readInt();

            imgDesc = new ImageLevelAreaDesc(ds);
            // A boolean prefix says whether a second description follows; without it the field is
            // null.
            if (ds.readBoolean())
            {
                imgDescTransporant = new ImageLevelAreaDesc(ds);
            }
            else
            {
                imgDescTransporant = null;
            }

            Offset = imgDesc.adding[0];
            EncloseCoord = imgDesc.adding[1];
            Self = new AnimSprite(imgDesc);
            // Any frame count other than one, including 0, counts as animated.
            Anim = imgDesc.numFrames != 1;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // These run outside the try and depend on Self being assigned above.
        width = Self.sw;
        height = Self.sh;
        // Integer division: width 25 gives 12.
        w2 = width / 2;
    }
}
