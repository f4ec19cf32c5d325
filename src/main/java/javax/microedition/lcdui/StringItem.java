/*
 * Shows a label above read-only, word-wrapped text on a light grey background, both in one panel
 * that the form places.
 */
package javax.microedition.lcdui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class StringItem extends Item {
    private String headerText;
    private String bodyText;

    public StringItem(String label, String text) {
        hisPanel.setLayout(new BorderLayout(0, 0));
        JLabel label1 = new JLabel();
        label1.setText(label);
        hisPanel.add(label1, BorderLayout.NORTH);
        textPane = new JTextArea();
        textPane.setBackground(new Color(0xEEEEEE));
        textPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        textPane.setEditable(false);
        textPane.setFont(new java.awt.Font(textPane.getFont().getName(), textPane.getFont().getStyle(), 14));
        textPane.setText(text);
        textPane.setWrapStyleWord(true);
        textPane.setLineWrap(true);
        // A null preferred size lets Swing compute the size from the wrapped text.
        textPane.setPreferredSize(null);
        hisPanel.add(textPane, BorderLayout.SOUTH);
    }

    /**
     * Initialised at its declaration, which runs before the constructor body, so the constructor
     * can lay out into it.
     */
    private JPanel hisPanel = new JPanel();
    private JTextArea textPane;

    public void setText(String string) {
        bodyText = string;
        textPane.setText(string);
    }

    /**
     * Maps the font's size code to a point size: 8 gives 14, 0 gives 22, 16 gives 28 and any other
     * code 12. The current font's name and style are kept.
     */
    public void setFont(Font font) {
        int size = 12;
        switch (font.size) {
            case 8:
                size = 14;
                break;
            case 0:
                size = 22;
                break;
            case 16:
                size = 28;
                break;
        }
        java.awt.Font fontPan = textPane.getFont();
        textPane.setFont(new java.awt.Font(fontPan.getName(), fontPan.getStyle(), size));
    }

    @Override
    public void tryFocus() {

    }

    @Override
    public Component getHisComponent() {
        return hisPanel;
    }
}
