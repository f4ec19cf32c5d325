/*
 * Base for form entries, each giving a Swing component to show and a focus hook, and holding its
 * Form.
 */
package javax.microedition.lcdui;

import java.awt.Component;

public abstract class Item {
    protected Form hisForm;

    public void setHisForm(Form hisForm) {
        this.hisForm = hisForm;
    }

    public abstract Component getHisComponent();

    public abstract void tryFocus();
}
