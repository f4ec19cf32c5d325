package gameserver;

import Base.ClientState;
import Base.Com;

import Moduls.Strategist;
import Moduls.chat.Chat;

import SyleNor.MenuManager;
import SyleNor.MenuSupport;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * Test helper of ClientProcessTest, WorldJobsTest and SocialJobsTest (the second player), run as
 * its own JVM: starts the game window and takes the steps named by the arguments, in order, as a
 * click or a typed text would. A step that fails ends the JVM with 1; otherwise only the client
 * itself ends it.
 */
public class ClientRun {

    public static void main(String[] steps) {
        try {
            applet.Main.main(new String[0]);
            for (String step : steps) {
                String[] arg = step.split(":");
                switch (arg[0]) {
                    case "register":
                        ClientJobsTest.waitFor(ClientJobsTest::onMenu1, 50);
                        ClientJobsTest.register("Тестер");
                        // falls through
                    case "map": // on the world map, then the in-game exit back to menu 1
                        ClientJobsTest.waitFor(ClientJobsTest::onMap, 50);
                        ClientJobsTest.exit();
                        break;
                    case "neighbour": // a second hero for WorldJobsTest: a walk, its about text, then it stays
                        ClientJobsTest.waitFor(ClientJobsTest::onMenu1, 50);
                        WorldJobsTest.registerOnMap(WorldJobsTest.OTHER);
                        WorldJobsTest.click(World.px(3), World.px(7));
                        ClientJobsTest.waitFor(() -> Strategist.instance.cy / GameData.TILE == 7 && Strategist.instance.isStaing(), 50);
                        MenuManager.instance.showMenu(71);
                        MenuManager.instance.activateListEl(2);
                        WorldJobsTest.typeAndSend(WorldJobsTest.ABOUT);
                        break;
                    case "quit": // menu 1 "quit"
                        ClientJobsTest.waitFor(ClientJobsTest::onMenu1, 50);
                        MenuManager.instance.activateListEl(3);
                        break;
                    case "ok":
                        // The failed scan shows the fatal screen, then startMIDlet (state 11) shows
                        // "no connection" over it at once; OK is pressed on that last one.
                        ClientJobsTest.waitFor(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_CLOSE
                                && MenuManager.instance.getCurMenuList().getCurMenuId() == 172, 50);
                        Thread.sleep(1000);
                        MenuManager.instance.getCurMenuList().onOKSelected();
                        break;
                    case "hero": // hero:NAME registers NAME and stays on the map
                        ClientJobsTest.waitFor(ClientJobsTest::onMenu1, 50);
                        ClientJobsTest.register(arg[1]);
                        ClientJobsTest.waitFor(ClientJobsTest::onMap, 50);
                        break;
                    case "level": // level:N waits for level N, OKs its message, "Отлично!" to sharing
                        ClientJobsTest.waitFor(() -> Strategist.instance.GP_Level >= Integer.parseInt(arg[1]), 120);
                        ClientJobsTest.waitFor(() -> menuId() == 175, 10);
                        Thread.sleep(1100); // the message holds clicks for 1 s
                        MenuManager.instance.getCurMenuList().onOKSelected();
                        ClientJobsTest.waitFor(() -> menuId() == 227, 10);
                        MenuManager.instance.activateListEl(1);
                        break;
                    case "say": // say:TEXT in the common chat, from the HUD
                        Com.GameTh.pressSharp();
                        say(arg[1]);
                        Chat.chatWindow.diactivate();
                        break;
                    case "tell": // tell:NAME:TEXT, a private line from menu 59 by a typed name
                        Com.GameTh.press0();
                        MenuManager.instance.activateListEl(3);
                        MenuManager.instance.activateListEl(MenuSupport.instance.otherPlayers.length + 1);
                        MenuManager.instance.getCurMenuList().onTextSelected(arg[1]);
                        say(arg[2]);
                        Chat.chatWindow.diactivate();
                        break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    static int menuId() {
        return MenuManager.instance.isMenuVisible() ? MenuManager.instance.getCurMenuList().getCurMenuId() : -1;
    }

    /** Types the line into the open chat window and presses Enter there, then waits till it is sent. */
    static void say(String text) throws Exception {
        ClientJobsTest.waitFor(() -> Chat.chatWindow.isActive, 10);
        JTextField field = (JTextField) ((Container) Chat.chatWindow.textInput.getHisComponent()).getComponent(1);
        // The window takes a line once its opening (which clears the field) and the sender that
        // started have finished: Enter again till the text is taken (an empty one just once).
        Thread.sleep(300);
        field.setText(text);
        for (int k = 0; k == 0 || (!text.isEmpty() && field.getText().equals(text) && k < 100); k++) {
            for (KeyListener l : field.getKeyListeners())
                l.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            Thread.sleep(100);
        }
        ClientJobsTest.waitFor(() -> field.getText().isEmpty(), 10);
    }
}
