package Moduls;

import Base.ImagesGlobal;

import Engine.AnimSost;
import Engine.Mystery;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Defines a type of aura loaded from a stream: its name, description, cost and visual
 * representation {@link #getTopOffset Offset}.
 */
public class AuraType
{
    /**
     * Name of the auras' type to be shown to a player.
     */
    public String name;
    /**
     * Description of the auras' type to be shown to a player.
     */
    public String description;
    /**
     * Index of the server sprite to be drawn as aura.
     */
    public int sprite;
    /**
     * Cost of this type of aura.
     */
    public int cost;
    /**
     * Value subtracted from the aura sprite height to get the vertical offset of the aura.
     * @see #getTopOffset()
     */
    public int offset;
    public AnimSost anim = new AnimSost(0);
    public boolean drawable = false;

    /**
     * Read order: name, description, sprite, cost, offset. An IOException is printed and leaves
     * the remaining fields at their defaults.
     */
    public AuraType(DataInputStream dis, boolean draw)
    {
        try
        {
            // Assigned first so the flag holds even if the reads fail.
            drawable = draw;
            name = dis.readUTF();
            description = dis.readUTF();
            sprite = dis.readInt();
            cost = dis.readInt();
            offset = dis.readInt();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void animate()
    {
        if (!this.drawable)
        {
            return;
        }
        // Advances by the frame time. sprite must be a valid index into animServerSprites.
        ImagesGlobal.animServerSprites[sprite].NextAnimStep(anim, (int) Mystery.FrameTimeI);
    }

    public void draw(Graphics g, int cx, int cy)
    {
        if (!this.drawable)
        {
            return;
        }
        // Centred horizontally on cx; its top sits getTopOffset() above cy.
        ImagesGlobal.animServerSprites[sprite].draw(g, anim, cx - ImagesGlobal.animServerSprites[sprite].swHalf, cy - getTopOffset());
    }

    /**
     * @return offset for {@link #draw} from the top (y) of hero.
     */
    public int getTopOffset()
    {
        if (!this.drawable)
        {
            return 0;
        }
        // E.g. sprite height 40, offset 10: drawn 30 above the hero's top.
        return ImagesGlobal.animServerSprites[sprite].sh - offset;
    }
}
