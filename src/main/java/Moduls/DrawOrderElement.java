/*
 * Base for items drawn in sorted order: each holds a screen position, a sort key and prev/next
 * links, so it can sit in a linked list and be pooled through newInstance and returnInstance.
 * isGreater orders by sortInd, then by rx. The visual frame defaults to the single point (rx, ry).
 */
package Moduls;

import javax.microedition.lcdui.Graphics;

public abstract class DrawOrderElement
{
    public short rx;
    public short ry;
    public short sortInd;

    public abstract void draw(Graphics g);

    public DrawOrderElement(short rx, short ry, short sortInd)
    {
        this.rx = rx;
        this.ry = ry;
        this.sortInd = sortInd;
    }

    /**
     * Example: sortInd 5 against 5 with rx 10 against 4 gives true; equal sortInd and equal rx
     * give false both ways.
     */
    public boolean isGreater(DrawOrderElement compWith)
    {
        return this.sortInd > compWith.sortInd
            || this.sortInd == compWith.sortInd && this.rx > compWith.rx;
    }

    public DrawOrderElement next = null;
    public DrawOrderElement prev = null;

    public abstract DrawOrderElement newInstance();
    public abstract void returnInstance();

    public boolean isHaveVisualFrame() { return false; }
    public int getVisualFrameLeft() { return rx; }
    public int getVisualFrameRight() { return rx; }
    public int getVisualFrameTop() { return ry; }
    public int getVisualFrameBottom() { return ry; }
}
