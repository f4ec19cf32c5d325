/*
 * Hosts the game either as a browser applet or, through main, inside a fixed 940x620 desktop
 * window. Both paths run initInner, which sets the static instance, keeps the shown component
 * sized to the applet, copies launch parameters into FeastOfWar's static fields and loads two
 * custom cursors. The lifecycle methods start, stop and destroy forward to the single FeastOfWar
 * object. setCurrentComponent swaps which component fills the content pane. Because wasStart is
 * static, a second initInner in the same JVM shows a fixed message instead of creating a game.
 */
package applet;

import Base.FeastOfWar;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.microedition.lcdui.Displayable;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class Main extends JApplet {

    /**
     * Assigned in initInner; showCur and hideCur dereference it, so they must not run before
     * initInner.
     */
    public static Main instance;

    /**
     * Static, so it survives across applet instances loaded in the same JVM; once true, later
     * inits take the message-only branch.
     */
    private static boolean wasStart = false;

    /**
     * Stays null when its image fails to load; showCur and hideCur act only when both cursors
     * exist, so cursor switching is all or nothing.
     */
    public static Cursor emptyCur;
    public static Cursor arrowCur;

    /**
     * The one component shown in the content pane's center; the resize listener and the next swap
     * both rely on it.
     */
    private Component currentSetnComponent = null;

    /**
     * Stays null in the restart-message branch, which is why start and stop check it.
     */
    FeastOfWar fow = null;
    public boolean isDesktop = false;

    /**
     * Calls initInner(true) rather than init so isDesktop is set, and calls start itself after the
     * frame is shown because no browser drives the applet lifecycle here.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame f = new JFrame("Last Limit");
                f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                f.setResizable(false);

                Main main = new Main();
                main.initInner(true);
                int w = 940;
                int h = 620;
                main.setSize(w, h);
                main.setPreferredSize(new Dimension(w, h));
                main.getContentPane().setSize(w, h);
                main.getContentPane().setPreferredSize(new Dimension(w, h));
                f.getContentPane().add(main);
                try {
                    Image img = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/Data/All/icon32x32.png"));
                    // Toolkit.getImage returns before the image is loaded and getWidth reports -1
                    // until the size is known, so this yields until it is; any exception leaves
                    // the window with its default icon.
                    while (img.getWidth(null) == -1)
                        Thread.yield();
                    f.setIconImage(img);
                } catch (Exception e) {
                }
                f.pack();
                f.setVisible(true);

                main.start();
            }
        });
    }

    @Override
    public void start() {
        if (fow != null)
            fow.startApp();
    }

    @Override
    public void stop() {
        super.stop();
        if (fow != null)
            fow.pauseApp();
    }

    /**
     * Exceptions from the game, including fow being null, are swallowed so that super.destroy and
     * the JVM exit always run.
     */
    @Override
    public void destroy() {
        try {
            fow.quit();
            fow.destroyApp(false);
            fow = null;
        } catch (Exception e) {
        }
        super.destroy();
        Runtime.getRuntime().exit(0);
    }

    @Override
    public void init() {
        initInner(false);
    }

    /**
     * The isDesktop parameter shadows the field, hence the explicit this.
     */
    private void initInner(final boolean isDesktop) {
        instance = this;

        this.isDesktop = isDesktop;

        setBackground(Color.black);
        getContentPane().setLayout(new BorderLayout(0, 0));

        addComponentListener(new ComponentListener() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (currentSetnComponent != null)
                    currentSetnComponent.setSize(getWidth(), getHeight());
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentShown(ComponentEvent e) {
            }

            @Override
            public void componentHidden(ComponentEvent e) {
            }
        });

        // Builds a black panel with a centered bold 24-point label; new Color(-32) keeps the low
        // 24 bits 0xFFFFE0, a pale yellow. Returns early, so no game is created and fow stays
        // null.
        if (wasStart) {
            JPanel panel1 = new JPanel();
            panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
            panel1.setBackground(new Color(-16777216));
            JLabel label1 = new JLabel();
            label1.setFont(new Font(label1.getFont().getName(), Font.BOLD, 24));
            label1.setForeground(new Color(-32));
            label1.setHorizontalAlignment(0);
            label1.setHorizontalTextPosition(0);
            label1.setText("Перезапусти браузер");
            panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));

            panel1.setSize(getWidth(), getHeight());
            getContentPane().add(panel1, BorderLayout.CENTER);
            return;
        }

        wasStart = true;

        fow = new FeastOfWar();
        try {
            // With no browser the applet has no stub, so getParameter throws and the catch
            // installs the standalone defaults; in a browser a missing browserPrefControl becomes
            // "", while the other parameters may stay null.
            FeastOfWar.browserPrefControl = getParameter("browserPrefControl");
            if (FeastOfWar.browserPrefControl == null) {
                FeastOfWar.browserPrefControl = "";
            }
            FeastOfWar.platform = getParameter("platform");
            FeastOfWar.profiles = getParameter("profiles");
            FeastOfWar.configuration = getParameter("configuration");
            FeastOfWar.codeBaseUrl = getDocumentBase().toString();
        } catch (Exception e) {
            FeastOfWar.browserPrefControl = "";
            FeastOfWar.platform = "standalone";
            FeastOfWar.profiles = "standalone";
            FeastOfWar.configuration = "";
            FeastOfWar.codeBaseUrl = "http://win.game.example";
        }
        try {
            // A cursor built from this image is what hideCur switches to; the hot spot is the
            // image's top-left pixel.
            final Image img = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/Data/All/empty.png"));
            while (img.getWidth(null) == -1)
                Thread.yield();
            emptyCur = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(0, 0), "LLEmptyCur");
        } catch (Exception e) {
            emptyCur = null;
        }
        try {
            final Image img2 = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/Data/All/Cursors/Hand.png"));
            while (img2.getWidth(null) == -1)
                Thread.yield();
            arrowCur = Toolkit.getDefaultToolkit().createCustomCursor(img2, new Point(0, 0), "LLArrowCur");
        } catch (Exception e) {
            arrowCur = null;
        }
        // Applies the arrow cursor at startup, but only if both cursor images loaded.
        showCur();
    }

    public static void showCur() {
        if (arrowCur != null && emptyCur != null) {
            instance.setCursor(arrowCur);
        }
    }

    public static void hideCur() {
        if (arrowCur != null && emptyCur != null) {
            instance.setCursor(emptyCur);
        }
    }

    /**
     * Fixed scale factor of 2, whatever the window size.
     */
    public float getGameScale() {
        return 2;
    }

    /**
     * Removes the previously shown component, adds the displayable's component sized to the
     * applet, gives it focus so key input reaches it, and forces a layout pass and repaint. The
     * look-and-feel refresh is queued on the event thread to run after the current event, and its
     * failures are only printed.
     */
    public void setCurrentComponent(Displayable displayable) {
        if (currentSetnComponent != null) {
            getContentPane().remove(currentSetnComponent);
            currentSetnComponent = null;
        }
        final Component v = displayable.getHisComponent();
        v.setSize(getWidth(), getHeight());
        getContentPane().add(v, BorderLayout.CENTER);
        v.requestFocus();
        // Recorded so the resize listener keeps this component matched to the applet size and the
        // next call can remove it.
        currentSetnComponent = v;
        v.invalidate();
        v.validate();
        v.doLayout();
        getContentPane().doLayout();
        repaint();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    SwingUtilities.updateComponentTreeUI(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
