/*
 * Single-line text entry with a label above it, in one panel. Pressing Enter sends the command
 * "ENTER" to the form set through setHisForm. When maxSize was positive at construction, the
 * field's action also cuts the text to that many characters. The text field caches the last value
 * that was set or read.
 */
package javax.microedition.lcdui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TextField extends Item {
    public static final int ANY = 1;


    public TextField(String label, String text, int maxSize, int constrns) {
        this.label = label;
        this.text = text;
        this.maxSize = maxSize;
        hisPanel = new JPanel();
        hisPanel.setLayout(new BorderLayout(0, 0));
        labelComponent = new JLabel();
        labelComponent.setText(label);
        hisPanel.add(labelComponent, BorderLayout.NORTH);
        textField = new JTextField();
        textField.setPreferredSize(new Dimension(100, 40));
        textField.setText(text);
        if (maxSize > 0) {
            textField.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Uses the constructor argument, not the public field, so later writes to
                    // maxSize leave the limit unchanged. Example: with maxSize 5, "abcdefg"
                    // becomes "abcde" when the field fires its action on Enter.
                    if (textField.getText().length() > maxSize)
                        textField.setText(textField.getText().substring(0,maxSize));
                }
            });
        }
        textField.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {

            }

            @Override
            public void keyPressed(KeyEvent e) {
                // hisForm must be set before Enter is pressed, or this throws
                // NullPointerException.
                if(e.getKeyCode()== KeyEvent.VK_ENTER)
                    hisForm.incomeSpecialCommand("ENTER");
            }

            @Override
            public void keyReleased(KeyEvent e) {

            }
        });
        hisPanel.add(textField, BorderLayout.SOUTH);
    }

    @Override
    public void tryFocus() {
        textField.requestFocus();
    }

    private JPanel hisPanel;
    private JTextField textField;
    private JLabel labelComponent;


    public int maxSize;
    private String label;
    private String text;

    /**
     * Not cut to maxSize; trimming happens only on the field's action.
     */
    public void setString(String string) {
        text = string;
        textField.setText(string);
    }

    public String getString() {
        // Refreshes the cached text from what the user typed.
        text = textField.getText();
        return text;
    }

    public void setLabel(String string) {
        label = string;
        labelComponent.setText(string);
    }

    public String getLabel() {
        return label;
    }

    @Override
    public Component getHisComponent() {
        return hisPanel;
    }
}
