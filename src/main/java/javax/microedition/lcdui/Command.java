/*
 * Wraps a command label in a Swing button with a 100x30 minimum size; a Form places that button in
 * its bar and forwards its clicks to the form's listener. The action and priority arguments are
 * not stored.
 */
package javax.microedition.lcdui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JButton;

public class Command extends Item {

    public static final int EXIT = 1;
    public static final int OK = 2;
    public static final int ITEM = 3;
    public static final int BACK = 4;
    public static final int SCREEN = 5;

    public String label;

    private JButton hisComponent;

    public Command(String label, int action, int preor) {
        this.label = label;
        hisComponent = new JButton();
        hisComponent.setText(label);
        hisComponent.setMinimumSize(new java.awt.Dimension(100, 30));
    }

    public Component getHisComponent() {
        return hisComponent;
    }

    public void tryFocus() {
        // nothing
    }
}
