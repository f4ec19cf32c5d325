/*
 * Emulates a game canvas on a Swing panel. On each paint the panel has the subclass draw into an
 * off-screen image of panel size divided by the game scale, then stretches it back over the panel.
 * Listeners on the same panel turn AWT resize, key, mouse, wheel and motion events into the canvas
 * callbacks, dividing pixel coordinates by that scale so subclasses work in unscaled units.
 * Subclasses override only the empty callbacks they need, and getHisComponent exposes the panel
 * for embedding.
 */
package javax.microedition.lcdui;

import applet.Main;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * J2me class emulation for desktop.
 */
public abstract class Canvas extends Displayable {

    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;
    public static final int FIRE = 5;

    public static final int GAME_A = 9;
    public static final int GAME_B = 10;
    public static final int GAME_C = 11;
    public static final int GAME_D = 12;

    public static final int KEY_NUM0 = '0';
    public static final int KEY_NUM1 = '1';
    public static final int KEY_NUM2 = '2';
    public static final int KEY_NUM3 = '3';
    public static final int KEY_NUM4 = '4';
    public static final int KEY_NUM5 = '5';
    public static final int KEY_NUM6 = '6';
    public static final int KEY_NUM7 = '7';
    public static final int KEY_NUM8 = '8';
    public static final int KEY_NUM9 = '9';
    public static final int KEY_STAR = '*';
    public static final int KEY_POUND = '#';

    /**
     * Overrides paint without calling super, so each frame comes entirely from the subclass's
     * paint.
     */
    private JPanel hisPanel = new JPanel() {
        @Override
        public void paint(java.awt.Graphics g) {
            // A new ARGB buffer is made on every paint; at scale 2 a 480x320 panel gets a 240x160
            // buffer, which drawImage stretches back to 480x320.
            BufferedImage buff = new BufferedImage(
                    (int)(getWidth() / Main.instance.getGameScale()),
                    (int)(getHeight() / Main.instance.getGameScale()),
                    BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics g2 = buff.getGraphics();
            // The emulated Graphics gets the buffer's size, so paint sees logical dimensions, not
            // panel pixels.
            Graphics g3 = new Graphics(g2, buff.getWidth(), buff.getHeight());
            Canvas.this.paint(g3);
            // Only the buffer's graphics is disposed; g belongs to Swing.
            g2.dispose();
            g.drawImage(buff, 0, 0, getWidth(), getHeight(), null);
        }
    };

    public Canvas() {
        // Focusable so the key listener below receives key events.
        hisPanel.setFocusable(true);
        hisPanel.addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                // Reports the new size in the same scaled units as pointer coordinates.
                sizeChanged((int) (e.getComponent().getWidth() / Main.instance.getGameScale()),
                        (int) (e.getComponent().getHeight() / Main.instance.getGameScale()));
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }
        });
        hisPanel.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                // Keys that getKeyCode leaves unmapped come back as -1 and never reach the
                // subclass.
                int code = getKeyCode(e);
                if (code != -1) {
                    Canvas.this.keyPressed(code);
                }
            }

            public void keyReleased(KeyEvent e) {
                int code = getKeyCode(e);
                if (code != -1) {
                    Canvas.this.keyReleased(code);
                }
            }
        });
        hisPanel.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
                // Only the primary button becomes a pointer event; the secondary button is sent as
                // key code -7, the same code getKeyCode gives Escape and E.
                if (e.getButton() == MouseEvent.BUTTON1)
                    Canvas.this.pointerPressed(
                            (int) (e.getX() / Main.instance.getGameScale()),
                            (int) (e.getY() / Main.instance.getGameScale()));
                if (e.getButton() == MouseEvent.BUTTON3)
                    Canvas.this.keyPressed(-7);
            }

            public void mouseReleased(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1)
                    Canvas.this.pointerReleased(
                            (int) (e.getX() / Main.instance.getGameScale()),
                            (int) (e.getY() / Main.instance.getGameScale()));
                if (e.getButton() == MouseEvent.BUTTON3)
                    Canvas.this.keyReleased(-7);
            }
        });
        hisPanel.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Passes the notch count as AWT reports it, negative when the wheel turns away
                // from the user.
                Canvas.this.wheelRotate(e.getWheelRotation());
            }
        });
        hisPanel.addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
                Canvas.this.pointerDragged((int) (e.getX() / Main.instance.getGameScale()),
                        (int) (e.getY() / Main.instance.getGameScale()));
            }

            public void mouseMoved(MouseEvent e) {
                Canvas.this.pointerMoved((int) (e.getX() / Main.instance.getGameScale()),
                        (int) (e.getY() / Main.instance.getGameScale()));
            }
        });
    }

    /**
     * Lets arrows, WASD and the number pad all steer: VK_W and VK_8 both give Display.KEY_UP (8),
     * so pressing 8 never yields KEY_NUM8. Digits without a direction role return their character
     * code, so VK_0 gives '0' (48), equal to KEY_NUM0; Q and Z give -6; anything unlisted gives
     * -1.
     */
    private int getKeyCode(KeyEvent keyEvent) {
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
            case KeyEvent.VK_E:
                return -7;
            case KeyEvent.VK_Q:
            case KeyEvent.VK_Z:
                return -6;
            case KeyEvent.VK_UP:
            case KeyEvent.VK_W:
            case KeyEvent.VK_8:
                return Display.KEY_UP;
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_S:
            case KeyEvent.VK_2:
                return Display.KEY_DOWN;
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_A:
            case KeyEvent.VK_4:
                return Display.KEY_LEFT;
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_D:
            case KeyEvent.VK_6:
                return Display.KEY_RIGHT;
            case KeyEvent.VK_ENTER:
            case KeyEvent.VK_SPACE:
            case KeyEvent.VK_5:
                return Display.KEY_FIRE;
            case KeyEvent.VK_0:
                return '0';
            case KeyEvent.VK_1:
            case KeyEvent.VK_X:
                return '1';
            case KeyEvent.VK_3:
            case KeyEvent.VK_C:
                return '3';
            case KeyEvent.VK_9:
            case KeyEvent.VK_B:
                return '9';
            case KeyEvent.VK_7:
            case KeyEvent.VK_V:
                return '7';
        }
        return -1;
    }

    public Component getHisComponent() {
        return hisPanel;
    }

    /**
     * The region is ignored and the whole panel is repainted.
     */
    public void repaint(int x, int y, int cw, int ch) {
        hisPanel.repaint();
    }

    public void repaint() {
        hisPanel.repaint();
    }

    public abstract void paint(Graphics g);

    /**
     * This is extended J2me function, for mouse wheel
     * usage
     */
    public void wheelRotate(int num) {

    }

    public void pointerPressed(int x, int y) {

    }

    public void pointerReleased(int x, int y) {

    }

    public void pointerDragged(int x, int y) {

    }
    public void pointerMoved(int x, int y) {

    }

    public void keyReleased(int keyCode) {

    }

    public void keyPressed(int keyCode) {

    }

    /**
     * None of the panel listeners here call it.
     */
    public void keyRepeated(int keyCode) {

    }

    /**
     * Only the five codes getKeyCode uses for directions and fire map to actions, e.g.
     * Display.KEY_FIRE (12) gives FIRE (5); digit codes such as '2' give -1 rather than DOWN.
     */
    public int getGameAction(int keyCode) {
        if (keyCode == Display.KEY_DOWN) {
            return DOWN;
        } else if (keyCode == Display.KEY_UP) {
            return UP;
        } else if (keyCode == Display.KEY_LEFT) {
            return LEFT;
        } else if (keyCode == Display.KEY_RIGHT) {
            return RIGHT;
        } else if (keyCode == Display.KEY_FIRE) {
            return FIRE;
        }
        return -1;
    }

    public void setFullScreenMode(boolean b) {

    }

    /**
     * Called from the panel's resize listener with scaled width and height.
     */
    protected void sizeChanged(int w, int h) {

    }

    protected void showNotify() {

    }

    protected void hideNotify() {

    }
}
