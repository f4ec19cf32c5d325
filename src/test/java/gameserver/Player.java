package gameserver;

import Base.Com;

import Moduls.Strategist;
import Moduls.chat.Chat;
import Moduls.chat.ChatMessage;

import SyleNor.GUIHandler;
import SyleNor.GUIHandlerEvents;
import SyleNor.ListTypes.ClanMenuList;
import SyleNor.MenuList;
import SyleNor.MenuManager;

import ralroto.BattleManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Steps of a player, as a click or a typed text would take them: "register NAME", "menu ID",
 * "row N" (an item by its index), "lastrow K" (the K-th item from the end), "text S", "number N",
 * "systemtext S" (OK on the system text box),
 * "yes ID" / "no ID" (waits for yes/no window ID, then yes or no), "card ID" (a tap on that hero), "chat TYPE S"
 * (a line typed in the chat window of that channel), "wait FIELD VALUE" (waits until a field of
 * Strategist, or else of ClanMenuList, shows VALUE; a Vector by its size), "click X Y" (a click on
 * that point of the map), "slime" (walks into the map's enemy; the battle screen), "tap X Y" (a
 * tap on that point of the battle field), "target UNIT TARGET" (waits until that unit of the battle
 * attacks that one), "result" (OK on the battle's result window: answers its exit reason).
 * Run as its own JVM (the second player), it reads the steps from stdin and answers each with a
 * line "STEP-OK" (and the step's answer) or "STEP-FAIL".
 */
public class Player {

    private static Process second;
    private static OutputStream toSecond;
    private static final BlockingQueue<String> fromSecond = new LinkedBlockingQueue<>();

    /**
     * Starts the stand-in and this JVM's client with a new hero FIRST on the map, then the second
     * player, this class in its own JVM, with a new hero SECONDNAME.
     */
    static void startBoth(String first, String secondName) throws Exception {
        ClientJobsTest.startServerAndClient();
        ClientJobsTest.register(first);
        ClientJobsTest.waitFor(ClientJobsTest::onMap, 30);
        second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Djava.io.tmpdir=" + Files.createTempDirectory(Files.createDirectories(new File("target").toPath()), "second"),
                "-Djdk.net.hosts.file=" + new File("stubs/hosts").getAbsolutePath(), Player.class.getName())
                .redirectErrorStream(true).start();
        toSecond = second.getOutputStream();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(second.getInputStream(), StandardCharsets.UTF_8));
                 PrintWriter log = new PrintWriter(new File("target/second-player.log"), StandardCharsets.UTF_8)) {
                for (String line; (line = in.readLine()) != null; log.flush()) {
                    log.println(line);
                    if (line.startsWith("STEP-"))
                        fromSecond.add(line);
                }
            } catch (Exception e) {
                fromSecond.add("STEP-FAIL " + e);
            }
        });
        reader.setDaemon(true);
        reader.start();
        second("register " + secondName);
    }

    static void stopBoth() throws Exception {
        second.destroyForcibly();
        ClientJobsTest.stopServer();
    }

    /** Steps of the second player, each waited for; the answer of the last. */
    static String second(String... steps) throws Exception {
        String answer = null;
        for (String s : steps) {
            toSecond.write((s + "\n").getBytes(StandardCharsets.UTF_8));
            toSecond.flush();
            answer = fromSecond.poll(90, TimeUnit.SECONDS);
            if (answer == null || !answer.startsWith("STEP-OK"))
                throw new AssertionError(s + ": " + answer);
        }
        return answer.substring("STEP-OK".length()).trim();
    }

    static String step(String line) throws Exception {
        String[] w = line.split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "register":
                ClientJobsTest.waitFor(ClientJobsTest::onMenu1, 50);
                ClientJobsTest.register(arg);
                ClientJobsTest.waitFor(ClientJobsTest::onMap, 30);
                break;
            case "yes":
            case "no":
                ClientJobsTest.waitFor(() -> MenuManager.instance.getCurMenuList().getCurMenuId() == Integer.parseInt(arg), 10);
                onMainThread(() -> MenuManager.instance.getCurMenuList().onYesNoSelected(w[0].equals("yes"), false));
                break;
            case "click":
                WorldJobsTest.click(Integer.parseInt(arg.split(" ")[0]), Integer.parseInt(arg.split(" ")[1]));
                break;
            case "slime":
                BattleJobsTest.walkIntoTheSlime();
                break;
            case "tap":
                BattleJobsTest.tap(Integer.parseInt(arg.split(" ")[0]), Integer.parseInt(arg.split(" ")[1]), Com.cameraBattle);
                break;
            case "target": {
                String[] ut = arg.split(" ");
                ClientJobsTest.waitFor(() -> BattleManager.getCurrentBattle() != null && BattleManager.getCurrentBattle().getUnit(Integer.parseInt(ut[0])) != null
                        && BattleManager.getCurrentBattle().getUnit(Integer.parseInt(ut[0])).ai_targetAtackUnit == Integer.parseInt(ut[1]), 20);
                break;
            }
            case "result":
                return String.valueOf(BattleJobsTest.okTheResult(90));
            case "chat": { // as ChatWindow's sender thread sends a typed line
                int type = Integer.parseInt(arg.substring(0, 1));
                Chat.instance.sendMessage(arg.substring(2), type, type == ChatMessage.TYPE_PARTY ? Strategist.instance.partyId : 0);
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
        return "";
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

    /**
     * Closes the menu shown on the game loop, as the player's input would: closed from another thread
     * it can deadlock with the game loop (the same two locks).
     */
    static void closeMenu() throws Exception {
        if (MenuManager.instance.isMenuVisible())
            onMainThread(MenuManager.instance::closeMenu);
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
                System.out.println(("STEP-OK " + step(line)).trim());
            } catch (Throwable e) {
                e.printStackTrace();
                System.out.println("STEP-FAIL " + e);
            }
        }
        System.exit(0);
    }
}
