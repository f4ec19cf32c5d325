/*
 * Holds UI components, ticks and paints them in insertion order, and turns pointer press, drag and
 * release events into per-component handler callbacks. Hit tests run from the last added component
 * down and stop at the first hit unless it has translateTouch set. A press records the hit ids,
 * and a drag past the touch tolerance cancels that press and sends drag steps. It also keeps a
 * short position history, from which the release derives fling velocities. The three pointer
 * methods share this press and drag state, so they depend on the order press, drags, release.
 */
package SyleNor;

import com.welvoto.framework.FrameWork;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class UIConteiner {

    /**
     * Upper bound on fling history entries per axis; the oldest entry is dropped beyond it.
     */
    private static final int BOTTOM_TEXT_LIST_FLING_HISTORY_ACCUM_COUNT = 12;

    /**
     * Only history entries no older than this many milliseconds before release count toward fling
     * velocity.
     */
    private static final int BOTTOM_TEXT_LIST_FLING_HISTORY_TIME = 250;

    /**
     * Insertion order is paint order, so later components are drawn on top and hit first.
     */
    private Vector components = new Vector();

    /**
     * True from a press until the pointer first moves beyond the touch tolerance or is released;
     * while true, the release may still count as a click.
     */
    private boolean wasPress = false;

    private int pressStartX = 0;

    private int pressStartY = 0;

    /**
     * Integer ids of the components hit by the current press, looked up again by id because the
     * component may have been removed meanwhile.
     */
    private Vector pressIds = new Vector();

    /**
     * -1 means no drag is in progress; otherwise the last pointer position, used as the base for
     * the next drag step.
     */
    private int lastDragX = -1;

    private int lastDragY = -1;

    /**
     * Set once a drag step runs, so a fling is only computed for gestures that actually moved.
     */
    private boolean wasDrag = false;

    /**
     * Entries are long[]{position, millis}, newest last.
     */
    private Vector touchFlingPositionsAndTimesX = new Vector();

    private Vector touchFlingPositionsAndTimesY = new Vector();

    /**
     * Sign of the previous drag step per axis, used to spot a direction reversal.
     */
    private int touchFlingLastDeltaX = 0;

    private int touchFlingLastDeltaY = 0;

    public UIConteiner() {
    }

    /**
     * Disabled components are not ticked.
     */
    public void functional(int deltaTime) {
        Enumeration enm = components.elements();
        while (enm.hasMoreElements()) {
            UIComponent comp = (UIComponent) enm.nextElement();
            if (comp.enabled) {
                comp.functional(deltaTime);
            }
        }
    }

    /**
     * A component must be both visible and enabled to be painted.
     */
    public void paint(Graphics g) {
        Enumeration enm = components.elements();
        while (enm.hasMoreElements()) {
            UIComponent comp = (UIComponent) enm.nextElement();
            if (comp.visible && comp.enabled) {
                comp.paint(g);
            }
        }
    }

    public void clear() {
        components.removeAllElements();
    }

    public boolean containsPressId(int id) {
        int i;
        for (i = 0; i < pressIds.size(); ++i) {
            if (id == ((Integer) pressIds.elementAt(i)).intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces any component with the same id, and the new one goes to the end, so it paints on
     * top and is hit first.
     */
    public void addComponent(UIComponent comp) {
        removeComponent(comp.id);
        components.addElement(comp);
    }

    /**
     * Walks backwards so removing an element does not skip the next one, and removes every
     * component with that id.
     */
    public void removeComponent(int id) {
        int i;
        for (i = components.size() - 1; i >= 0; --i) {
            UIComponent comp = (UIComponent) components.elementAt(i);
            if (comp.id == id) {
                components.removeElementAt(i);
            }
        }
    }

    public UIComponent getComponent(int id) {
        Enumeration enm = components.elements();
        while (enm.hasMoreElements()) {
            UIComponent comp = (UIComponent) enm.nextElement();
            if (comp.id == id) {
                return comp;
            }
        }
        return null;
    }

    /**
     * Returns true if any component was under the pointer; hover notices go out before any drag
     * handling.
     */
    public boolean dragPointer(int x, int y) {
        boolean res = false;
        int i;
        for (i = components.size() - 1; i >= 0; --i) {
            UIComponent comp = (UIComponent) components.elementAt(i);
            if (comp.enabled && !comp.ignoreInTouch && comp.isContentClick(x, y)) {
                if (comp.handler != null) {
                    comp.handler.overUIComponent(comp, x - comp.xContent, y - comp.yContent, false);
                }
                res = true;
                if (!comp.translateTouch) {
                    break;
                }
            }
        }
        int luft = FrameWork.getInstance().getAllowedTouchLuft();
        // Movement within the allowed touch tolerance is not a drag yet
        if (wasPress && Math.abs(pressStartX - x) <= luft && Math.abs(pressStartY - y) <= luft) {
            return res;
        }
        // First move beyond tolerance: the press is cancelled, pressed components get state 0 and
        // releasPressed. The drag base is seeded with the press point, so the first step is
        // measured from there. Example: tolerance 5, press at (50,50), move to (50,70) gives dx 0,
        // dy 20.
        if (wasPress) {
            wasPress = false;
            for (i = 0; i < pressIds.size(); ++i) {
                int id = ((Integer) pressIds.elementAt(i)).intValue();
                UIComponent comp = getComponent(id);
                if (comp != null) {
                    comp.state = 0;
                    if (comp.handler != null) {
                        comp.handler.releasPressedUIComponent(comp);
                    }
                }
            }
            lastDragX = pressStartX;
            lastDragY = pressStartY;
        }
        // Still -1 after a release or before any drag, so no drag step is sent then.
        if (lastDragX >= 0 && lastDragY >= 0) {
            wasDrag = true;
            int dx = x - lastDragX;
            int dy = y - lastDragY;
            // The fling history is appended inside this loop, so it gains one entry per pressed id
            // per call, and none when nothing was pressed.
            for (i = 0; i < pressIds.size(); ++i) {
                int id = ((Integer) pressIds.elementAt(i)).intValue();
                UIComponent comp = getComponent(id);
                if (comp != null) {
                    comp.stopKineticDrag();
                    if (comp.handler != null) {
                        comp.handler.dragUIComponent(comp, dx, dy, x - comp.xContent, y - comp.yContent);
                    }
                }
                // On a reversal along an axis, that axis's history is cleared, so the fling
                // velocity reflects only movement since the turn.
                if (touchFlingLastDeltaX > 0 && dx < 0 || touchFlingLastDeltaX < 0 && dx > 0) {
                    touchFlingPositionsAndTimesX.removeAllElements();
                }
                if (touchFlingLastDeltaY > 0 && dy < 0 || touchFlingLastDeltaY < 0 && dy > 0) {
                    touchFlingPositionsAndTimesY.removeAllElements();
                }
                touchFlingLastDeltaX = dx;
                touchFlingLastDeltaY = dy;
                touchFlingPositionsAndTimesX.addElement(new long[]{x, System.currentTimeMillis()});
                touchFlingPositionsAndTimesY.addElement(new long[]{y, System.currentTimeMillis()});
                if (touchFlingPositionsAndTimesX.size() > BOTTOM_TEXT_LIST_FLING_HISTORY_ACCUM_COUNT) {
                    touchFlingPositionsAndTimesX.removeElementAt(0);
                }
                if (touchFlingPositionsAndTimesY.size() > BOTTOM_TEXT_LIST_FLING_HISTORY_ACCUM_COUNT) {
                    touchFlingPositionsAndTimesY.removeElementAt(0);
                }
            }
        }
        lastDragX = x;
        lastDragY = y;
        return res;
    }

    /**
     * Returns true if any component took the press. Hover notices with press=true go out first,
     * then the previous press's components are reset to state 0.
     */
    public boolean pressPointer(int x, int y) {
        int i;
        boolean res;
        for (i = components.size() - 1; i >= 0; --i) {
            UIComponent comp = (UIComponent) components.elementAt(i);
            if (comp.enabled && !comp.ignoreInTouch && comp.isContentClick(x, y)) {
                if (comp.handler != null) {
                    comp.handler.overUIComponent(comp, x - comp.xContent, y - comp.yContent, true);
                }
                if (!comp.translateTouch) {
                    break;
                }
            }
        }
        if (pressIds.size() > 0) {
            for (i = 0; i < pressIds.size(); ++i) {
                int id = ((Integer) pressIds.elementAt(i)).intValue();
                UIComponent comp = getComponent(id);
                if (comp != null) {
                    comp.state = 0;
                }
            }
            pressIds.removeAllElements();
        }
        // A new gesture starts: drag flag off, press origin stored, and the fling history seeded
        // with the press point and time.
        wasDrag = false;
        wasPress = true;
        pressStartX = x;
        pressStartY = y;
        pressIds.removeAllElements();
        touchFlingLastDeltaX = 0;
        touchFlingLastDeltaY = 0;
        touchFlingPositionsAndTimesX.removeAllElements();
        touchFlingPositionsAndTimesY.removeAllElements();
        long curTime = System.currentTimeMillis();
        touchFlingPositionsAndTimesX.addElement(new long[]{x, curTime});
        touchFlingPositionsAndTimesY.addElement(new long[]{y, curTime});
        res = false;
        int j;
        // Same top-down hit order as hovering; every hit gets state 1, its id recorded and any
        // kinetic scroll stopped.
        for (j = components.size() - 1; j >= 0; --j) {
            UIComponent comp = (UIComponent) components.elementAt(j);
            if (comp.enabled && !comp.ignoreInTouch && comp.isContentClick(x, y)) {
                comp.state = 1;
                pressIds.addElement(new Integer(comp.id));
                comp.stopKineticDrag();
                if (comp.handler != null) {
                    comp.handler.pressUIComponent(comp, x - comp.xContent, y - comp.yContent);
                }
                res = true;
                if (!comp.translateTouch) {
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Release notices go to components under the pointer. Then every pressed component is reset to
     * state 0, and the pressed ids are moved to tempIds while pressIds starts empty.
     */
    public void releasPointer(int x, int y) {
        int i;
        for (i = components.size() - 1; i >= 0; --i) {
            UIComponent comp = (UIComponent) components.elementAt(i);
            if (comp.enabled && !comp.ignoreInTouch && comp.isContentClick(x, y)) {
                if (comp.handler != null) {
                    comp.handler.releaseUIComponent(comp, x - comp.xContent, y - comp.yContent);
                }
                if (!comp.translateTouch) {
                    break;
                }
            }
        }
        for (i = 0; i < pressIds.size(); ++i) {
            int id = ((Integer) pressIds.elementAt(i)).intValue();
            UIComponent comp = getComponent(id);
            if (comp != null) {
                comp.state = 0;
            }
        }
        Vector tempIds = pressIds;
        pressIds = new Vector();
        int velocityX;
        int velocityY;
        long curTime;
        long[] startPos;
        long time;
        if (wasDrag && tempIds.size() > 0) {
            velocityX = 0;
            velocityY = 0;
            curTime = System.currentTimeMillis();
            touchFlingPositionsAndTimesX.addElement(new long[]{x, curTime});
            touchFlingPositionsAndTimesY.addElement(new long[]{y, curTime});
            startPos = null;
            // Walks back from the newest entry while entries lie within the time window, so
            // startPos ends as the oldest recent point. Example: points (100, t=1000) and (140,
            // 1100), release at 160 at t=1150: startPos is (100,1000), delta 60, time 150,
            // velocity 150*100/60 = 250.
            for (int j = touchFlingPositionsAndTimesX.size() - 1; j >= 0; --j) {
                long[] posTime = (long[]) touchFlingPositionsAndTimesX.elementAt(j);
                if (posTime[1] < curTime - BOTTOM_TEXT_LIST_FLING_HISTORY_TIME) {
                    break;
                }
                startPos = posTime;
            }
            if (startPos != null) {
                int delta = (int) (x - startPos[0]);
                time = curTime - startPos[1];
                // A zero delta leaves that axis's velocity at 0, avoiding a division by zero.
                if (delta != 0) {
                    velocityX = (int) (time * 100L / delta);
                }
            }
            startPos = null;
            for (int j = touchFlingPositionsAndTimesY.size() - 1; j >= 0; --j) {
                long[] posTime = (long[]) touchFlingPositionsAndTimesY.elementAt(j);
                if (posTime[1] < curTime - BOTTOM_TEXT_LIST_FLING_HISTORY_TIME) {
                    break;
                }
                startPos = posTime;
            }
            if (startPos != null) {
                int delta = (int) (y - startPos[0]);
                time = curTime - startPos[1];
                if (delta != 0) {
                    velocityY = (int) (time * 100L / delta);
                }
            }
            // Fling and kinetic drag start only if at least one axis got a nonzero value.
            if (velocityX != 0 || velocityY != 0) {
                for (i = 0; i < tempIds.size(); ++i) {
                    int id = ((Integer) tempIds.elementAt(i)).intValue();
                    UIComponent comp = getComponent(id);
                    if (comp != null) {
                        comp.stratKineticDrag(velocityX, velocityY);
                        if (comp.handler != null) {
                            comp.handler.flingUIComponent(comp, velocityX, velocityY);
                        }
                    }
                }
            }
        }
        // Drag state is reset in every case, ending the gesture.
        lastDragX = -1;
        lastDragY = -1;
        wasDrag = false;
        // If a drag beyond tolerance already cancelled the press, that drag sent releasPressed and
        // no click follows.
        if (!wasPress) {
            return;
        }
        wasPress = false;
        int luft = FrameWork.getInstance().getAllowedTouchLuft();
        // Moving beyond tolerance without any drag event in between also cancels the click; only
        // releasPressed is sent.
        if (Math.abs(pressStartX - x) > luft || Math.abs(pressStartY - y) > luft) {
            for (i = 0; i < tempIds.size(); ++i) {
                int id = ((Integer) tempIds.elementAt(i)).intValue();
                UIComponent comp = getComponent(id);
                if (comp != null && comp.handler != null) {
                    comp.handler.releasPressedUIComponent(comp);
                }
            }
            return;
        }
        // Click path: every enabled pressed component with a handler gets clickUIComponent. It
        // also gets the positional click if the release point is still inside its content.
        // releasPressed goes to each one with a handler, even if disabled.
        for (i = 0; i < tempIds.size(); ++i) {
            int id = ((Integer) tempIds.elementAt(i)).intValue();
            UIComponent comp = getComponent(id);
            if (comp != null && comp.handler != null && comp.enabled) {
                comp.handler.clickUIComponent(comp);
                if (!comp.ignoreInTouch && comp.isContentClick(x, y)) {
                    comp.handler.clickUIComponent(comp, x - comp.xContent, y - comp.yContent);
                }
            }
            if (comp != null && comp.handler != null) {
                comp.handler.releasPressedUIComponent(comp);
            }
        }
    }
}
