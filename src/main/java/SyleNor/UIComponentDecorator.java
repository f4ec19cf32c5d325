/*
 * Hooks that take a UIComponent to set up and finalize its paddings, and to paint its background
 * and two border passes.
 */
package SyleNor;

import javax.microedition.lcdui.Graphics;

public interface UIComponentDecorator {

    public void initPaddings(UIComponent comp);

    public void correctPaddingsFinal(UIComponent comp);

    public void fillBackground(UIComponent comp, Graphics g);

    public void paintBordersPhase1(UIComponent comp, Graphics g);

    public void paintBordersPhase2(UIComponent comp, Graphics g);
}
