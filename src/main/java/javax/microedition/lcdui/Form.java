/*
 * Builds a Swing screen from a title label, a right-aligned button bar and a scrollable column of
 * items. append puts each item's component in the next grid row and keeps a spacer as the last row
 * so items stay packed at the top. addCommand adds a command's button to the bar and forwards its
 * clicks to the registered CommandListener. Enter and Escape press the first and second buttons in
 * the bar, and gaining focus asks every added item to take focus.
 */
package javax.microedition.lcdui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class Form extends Displayable {

    private CommandListener listener = null;
    private JPanel hisComponent;
    private JPanel buttonsBar;
    protected JPanel contentPanel;
    private JLabel innerLabel;
    /**
     * Shared filler kept as the last row of contentPanel; append removes and re-adds it so it
     * always follows the newest item.
     */
    Spacer spacer = new Spacer();
    private JScrollPane scrollPane1;
    /**
     * True while the user has left the vertical scroll bar at the top; while true, every settled
     * adjustment snaps the view back to the top.
     */
    private boolean autoScroll = true;

    private LinkedList<Item> addedItems = new LinkedList<Item>();

    public Form() {
        this("");
    }

    public Form(String label) {
        hisComponent = new JPanel();
        hisComponent.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // Calls tryFocus on each item in append order; Command's version does nothing.
                for (Item item : addedItems) {
                    item.tryFocus();
                }
            }

            public void focusLost(FocusEvent e) {
            }
        });

        // Two rows by three columns: row 0 holds the title (column 0) and the button bar (column
        // 1); row 1 holds the scroll pane in column 1 between two empty panels.
        hisComponent.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1));
        scrollPane1 = new JScrollPane();
        scrollPane1.setBorder(new EmptyBorder(0, 0, 0, 0));
        scrollPane1.setHorizontalScrollBarPolicy(31);
        hisComponent.add(scrollPane1, new com.intellij.uiDesigner.core.GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(154, 249), null, 0, false));
        contentPanel = new JPanel();
        // append takes each row index from the component count, so the items plus the trailing
        // spacer must fit within these 100 rows.
        contentPanel.setLayout(new GridLayoutManager(100, 1, new Insets(0, 0, 0, 0), -1, -1));
        scrollPane1.setViewportView(contentPanel);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        hisComponent.add(panel3, new com.intellij.uiDesigner.core.GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        innerLabel = new JLabel();
        innerLabel.setFont(new java.awt.Font(innerLabel.getFont().getName(), java.awt.Font.BOLD, 14));
        innerLabel.setText(label);
        hisComponent.add(innerLabel, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));

        // The order of this bar's children decides which buttons Enter and Escape press.
        buttonsBar = panel3;
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new BorderLayout(0, 0));
        hisComponent.add(panel5, new com.intellij.uiDesigner.core.GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 0, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new BorderLayout(0, 0));
        hisComponent.add(panel4, new com.intellij.uiDesigner.core.GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 0, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));

        hisComponent.setFocusable(true);
        Action actionEnter = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                incomeSpecialCommand("ENTER");
            }
        };

        // Enter uses the default input map and works only while this panel has focus; Escape below
        // uses the focused-window map and works whenever the window is focused.
        hisComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "doNothing1");
        hisComponent.getActionMap().put("doNothing1", actionEnter);


        Action actionEsc = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                incomeSpecialCommand("ESCAPE");
            }
        };

        hisComponent.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "doNothing2");
        hisComponent.getActionMap().put("doNothing2", actionEsc);

        // While the knob is being dragged, autoScroll records whether it sits at 0; any other
        // adjustment, such as content growing after append, resets to the top when autoScroll is
        // set.
        scrollPane1.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                if (e.getValueIsAdjusting()) {
                    autoScroll = e.getValue() == 0;
                } else {
                    if (autoScroll) {
                        scrollPane1.getVerticalScrollBar().setValue(0);
                    }
                }
            }
        });
    }

    /**
     * ENTER runs the action listeners of the bar's first component and ESCAPE those of its second,
     * passing a null event; with too few components or a non-button there, nothing happens. After
     * addCommand(ok) then addCommand(back), Enter runs ok and Escape runs back.
     */
    protected void incomeSpecialCommand(String command) {
        if (command.equals("ENTER")) {
            Component component = buttonsBar.getComponentCount() > 0 ? buttonsBar.getComponent(0) : null;
            if (component == null) {
                return;
            } else if (component instanceof JButton) {
                JButton button = (JButton) component;
                for (ActionListener el : button.getActionListeners()) {
                    el.actionPerformed(null);
                }
            }
        }
        if (command.equals("ESCAPE")) {
            Component component = buttonsBar.getComponentCount() > 1 ? buttonsBar.getComponent(1) : null;
            if (component == null) {
                return;
            } else if (component instanceof JButton) {
                JButton button = (JButton) component;
                for (ActionListener el : button.getActionListeners()) {
                    el.actionPerformed(null);
                }
            }
        }
    }

    protected void setLabel(String label) {
        innerLabel.setText(label);
    }

    public Component getHisComponent() {
        return hisComponent;
    }

    public void append(Item it) {
        // Removing the spacer first frees its row: with two items and the spacer, the count drops
        // to 2, the new item takes row 2 and the spacer returns at row 3.
        contentPanel.remove(spacer);

        addedItems.add(it);
        it.setHisForm(this);
        contentPanel.add(it.getHisComponent(), new com.intellij.uiDesigner.core.GridConstraints(contentPanel.getComponentCount(), 0, 1, 1, 1, 1, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));

        // Placed below the newest item and set to grow vertically, it takes up spare height so
        // items stay at the top.
        contentPanel.add(spacer, new com.intellij.uiDesigner.core.GridConstraints(contentPanel.getComponentCount(), 0, 1, 1, 0, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    }

    public void removeCommand(final Command command) {
        // Removes the button and every action listener on it, not only the one addCommand
        // attached.
        buttonsBar.remove(command.getHisComponent());
        for(ActionListener el: ((JButton) command.getHisComponent()).getActionListeners()) {
            ((JButton) command.getHisComponent()).removeActionListener(el);
        }
    }

    public void addCommand(final Command command) {
        buttonsBar.add(command.getHisComponent());

        ((JButton) command.getHisComponent()).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The listener is read at click time, so setCommandListener may come before or
                // after addCommand.
                if (listener != null) {
                    listener.commandAction(command, Form.this);
                }
            }
        });
    }

    public void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }

    /**
     * Clears items and every content row, spacer included; the next append puts its item in row 0
     * and the spacer in row 1. Bar buttons are kept.
     */
    public void deleteAll() {
        addedItems.clear();
        contentPanel.removeAll();
    }
}
