/*
 * Holds one shared Display whose setCurrent passes a new Displayable to Main.instance for showing,
 * ignoring a repeat of the current one. getDisplay ignores its MIDlet and always returns that
 * instance.
 */
package javax.microedition.lcdui;

import applet.Main;

import javax.microedition.midlet.MIDlet;

/**
 * Class for display-logic emulation.
 */
public class Display {
    public static final int KEY_UP = 8;
    public static final int KEY_DOWN = 9;
    public static final int KEY_LEFT = 10;
    public static final int KEY_RIGHT = 11;
    public static final int KEY_FIRE = 12;

    private static Display display = new Display();

    private Displayable displayable;

    private Display() {

    }

    public void setCurrent(final Displayable displ) {
        if (displayable == displ) {
            return;
        }
        displayable = displ;
        Main.instance.setCurrentComponent(displ);
    }

    public static Display getDisplay(MIDlet midlet) {
        return display;
    }
}
