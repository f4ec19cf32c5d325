/*
 * Shows a system TextBox for free text input and hands the result back to the menu system.
 * activate remembers where to return, fills the box and switches the display to it. The send and
 * cancel commands each start a MessSender thread that reads the text and calls diactivate, which
 * restores the main screen and reports the text. The done flag is false while such a thread runs,
 * so further commands are ignored until it finishes.
 */
package Base;

import SyleNor.MenuManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextWrite implements CommandListener {

    public int mode = 1;
    public boolean isActive = false;
    private Command exitCommand = new Command("Отмена", Command.SCREEN, 1);
    private Command okCommand = new Command("Отправить", Command.BACK, 1);
    private TextBox form = null;
    /**
     * False only while a MessSender is running. It is written by both the command listener and the
     * worker thread.
     */
    private volatile boolean done = true;
    private boolean hideMenu = false;
    private int backMenuId = 0;
    private int backIndex = 0;
    public static final int MODE_NONE = 0;
    public static final int MODE_ABOUT_ME = 1;
    public static final int MODE_ABOUT_CLAN = 2;


    public TextWrite() {

        form = new TextBox("", "", 512, TextField.ANY);
        form.addCommand(okCommand);
        form.addCommand(exitCommand);
        form.setCommandListener(this);

    }

    public void initSystemGUI() {
        if (form == null) {
            System.out.println("TextWrite fail initSystemGUI");
        }
    }

    /**
     * Waits for any MessSender still running before returning, then leaves done true so the next
     * command is accepted.
     */
    public void activate(int wMode, String headetText, String initText, int backMenuId, int backIndex, boolean hideMenu, int maxLen) {
        isActive = true;
        this.hideMenu = hideMenu;
        this.backIndex = backIndex;
        this.backMenuId = backMenuId;
        mode = wMode;
        form.setTitle(headetText);
        form.setMaxSize(maxLen);
        form.setString(initText);
        Com.mainTh.onOutFromCurrentDisplay();
        Com.display.setCurrent(form);
        while (!done) {
            Thread.yield();
        }
        done = true;
    }

    /**
     * Returns at once if the box is not shown, so a second call does nothing. A non-negative
     * backMenuId sends res and text to that menu entry, and hideMenu closes the menu after the
     * result is delivered.
     */
    public void diactivate(boolean res, String text) {
        if (!isActive) {
            return;
        }
        Com.mainTh.onInToCurrentDisplay();
        Com.cht_Moder = false;
        isActive = false;
        Com.display.setCurrent(Com.mainTh);
        if (backMenuId >= 0) {
            switch (backMenuId) {
                default:
                    MenuManager.instance.textEnterResult(backMenuId, backIndex, res, text);
                    break;
            }
        }
        if (hideMenu) {
            MenuManager.instance.closeMenu();
        }

    }

    public class MessSender implements Runnable {

        public int mode2 = 0;

        public void run() {
            if (mode2 == 1) {
                String s = form.getString();
                form.setString("Отправка...");
                diactivate(true, s);
            } else if (mode2 == 2) {
                String s = form.getString();
                form.setString("Выход...");
                diactivate(false, s);
            }

            done = true;
        }
    }

    /**
     * Leaves the box the way diactivate does, but closes the menu first and reports no result.
     */
    public void totalExit() {
        if (!isActive) {
            return;
        }
        MenuManager.instance.closeMenu();
        Com.mainTh.onInToCurrentDisplay();
        Com.cht_Moder = false;
        isActive = false;
        Com.display.setCurrent(Com.mainTh);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == okCommand && done) {
            done = false;
            MessSender ms = new MessSender();
            ms.mode2 = 1;
            new Thread(ms).start();
        }
        if (c == exitCommand && done) {
            done = false;
            MessSender ms = new MessSender();
            ms.mode2 = 2;
            new Thread(ms).start();
        }
    }
}
