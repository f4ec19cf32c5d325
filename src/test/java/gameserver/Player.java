package gameserver;

import Base.Com;

import Moduls.Strategist;
import Moduls.chat.Chat;

import SyleNor.GUIHandler;
import SyleNor.GUIHandlerEvents;
import SyleNor.ListTypes.ClanMenuList;
import SyleNor.MenuList;
import SyleNor.MenuManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Steps of a player, as a click or a typed text would take them: "register NAME", "menu ID",
 * "row N" (an item by its index), "lastrow K" (the K-th item from the end), "text S", "number N",
 * "systemtext S" (OK on the system text box),
 * "yes ID" (waits for yes/no window ID, then yes), "card ID" (a tap on that hero), "chat TYPE S"
 * (a line typed in the chat window of that channel), "wait FIELD VALUE" (waits until a field of
 * Strategist, or else of ClanMenuList, shows VALUE; a Vector by its size).
 * Run as its own JVM (the second player), it reads the steps from stdin and answers each with a
 * line "STEP-OK" or "STEP-FAIL".
 */
public class Player {

    static void step(String line) throws Exception {
        String[] w = line.split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "register":
                ClientJobsTest.waitFor(ClientJobsTest::onMenu1, 50);
                ClientJobsTest.register(arg);
                ClientJobsTest.waitFor(ClientJobsTest::onMap, 30);
                break;
            case "yes":
                ClientJobsTest.waitFor(() -> MenuManager.instance.getCurMenuList().getCurMenuId() == Integer.parseInt(arg), 10);
                onMainThread(() -> MenuManager.instance.getCurMenuList().onYesNoSelected(true, false));
                break;
            case "chat": { // as ChatWindow's sender thread sends a typed line
                int type = Integer.parseInt(arg.substring(0, 1));
                Chat.instance.sendMessage(arg.substring(2), type, type == 3 ? Strategist.instance.partyId : 0);
                break;
            }
            case "wait": {
                String[] fv = arg.split(" ");
                ClientJobsTest.waitFor(() -> fv[1].equals(field(fv[0])), 10);
                break;
            }
            default:
                onMainThread(() -> act(w[0], arg));
        }
    }

    private static void act(String what, String arg) throws Exception {
        MenuList cur = MenuManager.instance.getCurMenuList();
        switch (what) {
            case "menu":
                MenuManager.instance.showMenu(Integer.parseInt(arg));
                break;
            case "row":
                MenuManager.instance.activateListEl(Integer.parseInt(arg));
                break;
            case "lastrow":
                MenuManager.instance.activateListEl(cur.getCurrentMenuListsCount() - Integer.parseInt(arg));
                break;
            case "text":
                cur.onTextSelected(arg);
                break;
            case "systemtext": // OK on the system text box (TextWrite)
                Com.textWrite.diactivate(true, arg);
                break;
            case "number":
                cur.onNumberSelected(Integer.parseInt(arg));
                break;
            case "card":
                Com.startOnPlayerClick(Integer.parseInt(arg), 0);
                break;
            default:
                throw new IllegalArgumentException(what);
        }
    }

    interface Action {
        void run() throws Exception;
    }

    /**
     * Runs the action on the game's main thread, where the client's own clicks run: as an event
     * that GUIHandler dispatches (while a menu is shown; from the map the key '*' opens one
     * first). Menu code run on another thread can deadlock with the main thread (progress bar
     * and top window locks taken in the other order).
     */
    static void onMainThread(Action action) throws Exception {
        if (!MenuManager.instance.isMenuVisible()) {
            Com.mainTh.keyPressed('*');
            Com.mainTh.keyReleased('*');
            ClientJobsTest.waitFor(MenuManager.instance::isMenuVisible, 10);
        }
        CountDownLatch done = new CountDownLatch(1);
        Exception[] failed = new Exception[1];
        MenuManager.instance.guiHandler.addActionEvent(new GUIHandlerEvents() {
            public void onOKSelected() {
                try {
                    action.run();
                } catch (Exception e) {
                    failed[0] = e;
                }
                done.countDown();
            }
        }, GUIHandler.ACTION_EVENT_OK_SELECTED, null);
        if (!done.await(60, TimeUnit.SECONDS))
            throw new IllegalStateException("the main thread did not take the step");
        if (failed[0] != null)
            throw failed[0];
    }

    private static String field(String name) {
        try {
            Object v;
            try {
                v = Strategist.class.getField(name).get(Strategist.instance);
            } catch (NoSuchFieldException e) {
                v = ClanMenuList.class.getField(name).get(null);
            }
            return String.valueOf(v instanceof Vector ? ((Vector) v).size() : v);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name);
        }
    }

    public static void main(String[] args) throws Exception {
        applet.Main.main(new String[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                step(line);
                System.out.println("STEP-OK");
            } catch (Throwable e) {
                e.printStackTrace();
                System.out.println("STEP-FAIL " + e);
            }
        }
        System.exit(0);
    }
}
