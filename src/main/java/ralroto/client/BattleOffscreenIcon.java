/*
 * Pools icons placed on the screen edge for units. tryCreate takes an icon from the pool and asks
 * the camera to frame the unit's point, storing screen x, y and anchor, or returns the icon to the
 * pool and gives null when framePoint returns false. setImage must follow, since it uses the
 * stored position and anchor to compute the bounds in left, top, right and bottom; draw uses that
 * same anchor.
 */
package ralroto.client;

import Engine.Camera;
import Engine.pool.DefaultPooleableObject;
import Engine.pool.ObjectsPool;
import Engine.pool.PooleableObject;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleOffscreenIcon extends DefaultPooleableObject
{

    public static final ObjectsPool OBJECTS_POOL = new ObjectsPool()
    {
        public PooleableObject createPooleableObject()
        {
            return new BattleOffscreenIcon();
        }
    };
    public int left, top, right, bottom;
    public int unitX, unitY;
    private short screenX, screenY;
    private int anchor;
    private Image image;
    /**
     * Reused buffer that framePoint fills with screen x, y and anchor, in that order.
     */
    private int[] arr = new int[3];

    public short getScreenX()
    {
        return screenX;
    }

    public short getScreenY()
    {
        return screenY;
    }

    public int getAnchor()
    {
        return anchor;
    }

    public Image getImage()
    {
        return image;
    }

    /**
     * Turns the anchor point into a top-left box: with RIGHT|BOTTOM at (100, 50) and a 16x16
     * image, the bounds are left 84, top 34, right 100, bottom 50.
     */
    public void setImage(Image image)
    {
        this.image = image;

        int width = image.getWidth(), height = image.getHeight();
        left = screenX;
        top = screenY;
        if ((anchor & Graphics.RIGHT) > 0)
            left = screenX - width;
        else if ((anchor & Graphics.HCENTER) > 0)
            left = screenX - width / 2;
        if ((anchor & Graphics.BOTTOM) > 0)
            top = screenY - height;
        else if ((anchor & Graphics.VCENTER) > 0)
            top = screenY - height / 2;
        right = left + width;
        bottom = top + height;
    }

    public void draw(Graphics graphics)
    {
        graphics.drawImage(image, screenX, screenY, anchor);
    }

    /**
     * Only the image is dropped; position fields keep their values until the next tryCreate.
     */
    public void cleanPooleableObject()
    {
        // free image
        image = null;
    }

    public static BattleOffscreenIcon tryCreate(Camera camera, short unitX, short unitY)
    {
        BattleOffscreenIcon pooleableObject = (BattleOffscreenIcon) OBJECTS_POOL.peekPooleableObject();
        if (camera.framePoint(unitX, unitY, pooleableObject.arr))
        {
            pooleableObject.unitX = unitX;
            pooleableObject.unitY = unitY;
            // Screen coordinates are stored as short, so values outside the short range wrap.
            pooleableObject.screenX = (short) pooleableObject.arr[0];
            pooleableObject.screenY = (short) pooleableObject.arr[1];
            pooleableObject.anchor = pooleableObject.arr[2];
            return pooleableObject;
        }
        else
        {
            OBJECTS_POOL.returnPooleableObject(pooleableObject);
            return null;
        }
    }
}
