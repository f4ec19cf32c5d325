/*
 * Base for screens: size is Main.instance's size divided by the game scale, so 800 at scale 2
 * gives 400; subclasses supply the component.
 */
package javax.microedition.lcdui;

import applet.Main;

import java.awt.Component;

/**
 * J2me class emulation for desktop.
 */
public abstract class Displayable {
    public int getWidth() {
        return (int)(Main.instance.getWidth() / Main.instance.getGameScale());
    }

    public int getHeight() {
        return (int)(Main.instance.getHeight() / Main.instance.getGameScale());
    }

    public abstract Component getHisComponent();
}
