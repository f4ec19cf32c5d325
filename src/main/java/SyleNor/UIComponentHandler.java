/*
 * Callbacks a component's handler receives for painting, touch and size or position animation.
 * UIConteiner sends the touch callbacks, giving x and y relative to the component's xContent and
 * yContent. It sends press, hover, drag and fling during a gesture. At release it sends click if
 * the pointer stayed within the touch tolerance, and it ends the press with
 * releasPressedUIComponent.
 */
package SyleNor;

import javax.microedition.lcdui.Graphics;

public interface UIComponentHandler {

    public void paintUIComponent(UIComponent comp, Graphics g);

    public void paintUIComponentOver(UIComponent comp, Graphics g);

    public void clickUIComponent(UIComponent comp);

    public void clickUIComponent(UIComponent comp, int x, int y);

    public void overUIComponent(UIComponent comp, int x, int y, boolean press);

    /**
     * changeX and changeY are the pointer step since the previous drag event; absX and absY are
     * the current pointer position relative to the component's content origin.
     */
    public void dragUIComponent(UIComponent comp, int changeX, int changeY, int absX, int absY);

    public void kineticDragUIComponent(UIComponent comp, int changeX, int changeY);

    public void pressUIComponent(UIComponent comp, int x, int y);

    public void releaseUIComponent(UIComponent comp, int x, int y);

    /**
     * Sent when a press ends, whether or not it became a click.
     */
    public void releasPressedUIComponent(UIComponent comp);

    public void flingUIComponent(UIComponent comp, int velocityX, int velocityY);

    public void animateHeightUIComponent(UIComponent comp, int newHeight);

    public void finishAnimationHeightUIComponent(UIComponent comp);

    public void animateWidthUIComponent(UIComponent comp, int newWidth);

    public void finishAnimationWidthUIComponent(UIComponent comp);

    public void animateXUIComponent(UIComponent comp, int newX);

    public void finishAnimationXUIComponent(UIComponent comp);

    public void animateYUIComponent(UIComponent comp, int newY);

    public void finishAnimationYUIComponent(UIComponent comp);
}
