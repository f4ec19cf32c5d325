/*
 * Form with one wrapping text area in its content grid. The area's document refuses any insertion
 * past maxSize, and the area takes the focus whenever the form's component gains it.
 */
package javax.microedition.lcdui;

import com.intellij.uiDesigner.core.GridConstraints;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TextBox extends Form {
    private JTextArea textArea;
    private int maxSize;

    public TextBox(String header, String text, int len, int constr) {
        super(header);
        getHisComponent().addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                textArea.requestFocus();
            }

            @Override
            public void focusLost(FocusEvent e) {

            }
        });
        maxSize = len;
        textArea = new JTextArea();
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setDocument(new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                // An insertion that would pass maxSize is dropped whole, not cut: with maxSize 10
                // and 8 characters present, pasting "abc" adds nothing. Initial text longer than
                // len is dropped the same way, which leaves the area empty.
                if (str != null && getLength() + str.length() <= maxSize)
                    super.insertString(offs, str, a);
            }
        });
        textArea.setText(text);
        textArea.setBorder(new BevelBorder(BevelBorder.LOWERED));

        // Row 2, column 0 of the inherited grid, filling both ways, with a preferred size of 150
        // by 50.
        contentPanel.add(textArea, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 4, 4, null, new Dimension(150, 50), null, 0, false));
    }

    public void setTitle(String str) {
        setLabel(str);
    }

    public void setString(String s) {
        textArea.setText(s);
    }

    public String getString() {
        return textArea.getText();
    }

    /**
     * Applies only to later insertions; text already present is kept even if it is longer.
     */
    public void setMaxSize(int numb) {
        maxSize = numb;
    }
}
