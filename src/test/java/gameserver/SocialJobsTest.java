package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Base.Com;

import Moduls.Strategist;
import Moduls.chat.Chat;
import Moduls.chat.ChatMessage;
import Moduls.otherheroes.HeroOnMap;
import Moduls.otherheroes.HeroesOnMapManager;

import SyleNor.MenuManager;
import SyleNor.MenuSupport;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import javax.swing.JTextArea;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Chat, friends and ignore lists, neighbours and server messages, through the client's own menus
 * and chat window. The second player is a second client in its own JVM (ClientRun), whose steps
 * wait for the levels this test gives its hero in the stand-in: at level 2 it says a line in the
 * common chat and a private one to this hero, at level 3 another common line.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobsTest {

    private static final String NAME = "Первый", OTHER = "Второй";
    private static Process other;

    @BeforeClass
    public static void start() throws Exception {
        ClientJobsTest.startServerAndClient();
        ClientJobsTest.register(NAME);
        ClientJobsTest.waitFor(ClientJobsTest::onMap, 30);
        // The second JVM gets its own java.io.tmpdir so its files stay apart from this JVM's, and
        // the hosts file maps the server names to the stubs; its output goes to a log under
        // target.
        File tmp = Files.createTempDirectory("other").toFile();
        other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Djava.io.tmpdir=" + tmp, "-Djdk.net.hosts.file=" + new File("stubs/hosts").getAbsolutePath(),
                ClientRun.class.getName(), "hero:" + OTHER, "level:2", "say:Привет", "tell:" + NAME + ":Тайна",
                "level:3", "say:Снова").redirectErrorStream(true).redirectOutput(new File("target", "client-social.log")).start();
    }

    @AfterClass
    public static void stop() throws Exception {
        other.destroyForcibly();
        ClientJobsTest.stopServer();
    }

    private static Heroes.Hero hero(String name) {
        return ClientJobsTest.server.social.heroes.get(name);
    }

    private static Set<Integer> of(java.util.Map<Integer, Set<Integer>> m, String name) {
        // The copy is taken while holding the lock on the social object, so the caller can read it
        // while the server's threads keep changing the map; a hero with no entry gives an empty
        // set.
        synchronized (ClientJobsTest.server.social) {
            return Set.copyOf(m.getOrDefault(hero(name).id, Set.of()));
        }
    }

    /** The chat window's lines, as shown. */
    private static JTextArea windowArea() {
        // The chat window's text area is a container, and its first JTextArea child holds the
        // lines as drawn; null if there is none, so the callers would fail with a
        // NullPointerException.
        for (Component c : ((Container) Chat.chatWindow.textArea.getHisComponent()).getComponents())
            if (c instanceof JTextArea)
                return (JTextArea) c;
        return null;
    }

    private static String headOf(int id) {
        // Iterates over an array copy of the manager's list, and answers the head message only of
        // the hero with that id that has one.
        for (Object h : HeroesOnMapManager.instance.heroes.toArray())
            if (((HeroOnMap) h).id == id && ((HeroOnMap) h).headMessage != null)
                return ((HeroOnMap) h).headMessage.message;
        return null;
    }

    private static void click(int row) throws Exception {
        Player.onMainThread(() -> MenuManager.instance.activateListEl(row));
    }

    private static void type(String text) throws Exception {
        Player.onMainThread(() -> MenuManager.instance.getCurMenuList().onTextSelected(text));
    }

    private static void yes() throws Exception {
        Player.onMainThread(() -> MenuManager.instance.getCurMenuList().onYesNoSelected(true, false));
    }

    private static int rows() {
        // Callers use this count to reach the last entries: with 5 rows, rows() - 1 is row 4 and
        // rows() - 2 is row 3.
        return MenuManager.instance.getCurMenuList().getCurrentMenuListsCount();
    }

    @Test
    public void a_commonChatNeedsLevel2() {
        // Opens the common chat; at level 1 the window must stay inactive.
        Com.GameTh.pressSharp();
        assertFalse(Chat.chatWindow.isActive);
    }

    @Test
    public void b_levelUpShowsTheServerMessageThenTheShareMenu() throws Exception {
        // 100 experience lifts NAME from level 1 to 2 (asserted below), which brings the server
        // message (menu 175) and then the share menu (227).
        ClientJobsTest.server.social.gainExp(hero(NAME), 100);
        ClientJobsTest.waitFor(() -> ClientRun.menuId() == 175, 10);
        assertEquals(2, Strategist.instance.GP_Level);
        Thread.sleep(1100); // the message holds clicks for 1 s
        MenuManager.instance.getCurMenuList().onOKSelected();
        ClientJobsTest.waitFor(() -> ClientRun.menuId() == 227, 10);
        click(1);
        ClientJobsTest.waitFor(() -> ClientRun.menuId() == -1, 5); // the window slides away
    }

    @Test
    public void c_commonLineShowsOverTheSpeakerUnreadAndInTheWindow() throws Exception {
        // Waits until the other client is registered and online before raising it to level 2,
        // since its script only then says its common and private lines.
        ClientJobsTest.waitFor(() -> hero(OTHER) != null && ClientJobsTest.server.onlineHeroes().contains(hero(OTHER)), 60);
        ClientJobsTest.server.social.gainExp(hero(OTHER), 100);
        ClientJobsTest.waitFor(() -> "Привет".equals(headOf(hero(OTHER).id)), 60);
        assertTrue(Chat.instance.isUnreadnCommon());
        Com.GameTh.press0();
        click(0);
        assertTrue(Chat.chatWindow.isActive);
        assertTrue(Chat.chatWindow.textInput.getLabel().endsWith("(2)"));
        assertFalse(Chat.instance.isUnreadnCommon());
        assertTrue(windowArea().getText().contains(OTHER + ": Привет"));
        ClientRun.say("Здравствуй");
        ClientJobsTest.waitFor(() -> windowArea().getText().contains(NAME + ": Здравствуй"), 10);
        Chat.chatWindow.diactivate();
    }

    @Test
    public void d_emptyLineIsNotSent() throws Exception {
        Com.GameTh.pressSharp();
        int before = ClientJobsTest.server.social.lines;
        ClientRun.say("");
        Thread.sleep(500);
        assertEquals(before, ClientJobsTest.server.social.lines);
        Chat.chatWindow.diactivate();
    }

    @Test
    public void e_privateLinesFromTheListAndByNameWithTheReadMark() throws Exception {
        int otherId = hero(OTHER).id;
        ClientJobsTest.waitFor(Chat.instance::isUnreadnPrivates, 30);
        assertTrue(of(ClientJobsTest.server.social.unread, NAME).contains(otherId));
        Com.GameTh.press0();
        // Row 3 lists the private partners with OTHER first and marked as new; row 1 then opens
        // its private channel.
        click(3);
        assertEquals(OTHER, MenuSupport.instance.otherPlayers[0].name);
        assertTrue(MenuSupport.instance.otherPlayers[0].withNew);
        click(1);
        assertEquals(ChatMessage.TYPE_PRIVATE, Chat.chatWindow.getChannelType());
        assertTrue(windowArea().getText().contains(OTHER + ": Тайна"));
        ClientJobsTest.waitFor(() -> of(ClientJobsTest.server.social.unread, NAME).isEmpty(), 10);
        Chat.chatWindow.diactivate();

        Com.GameTh.press0();
        click(3);
        // The last row asks for a name, and typing OTHER opens the private channel with that
        // hero's id.
        click(rows() - 1);
        type(OTHER);
        assertEquals(otherId, Chat.chatWindow.getChannelId());
        ClientRun.say("Ответ");
        ClientJobsTest.waitFor(() -> windowArea().getText().contains(NAME + ": Ответ"), 10);
        Chat.chatWindow.diactivate();
    }

    @Test
    public void f_chatFontChangesTheWindowsFont() throws Exception {
        MenuManager.instance.showMenu(71);
        click(3);
        click(2);
        // Rows 3 and 2 of menu 71 set the chat font size; the window's drawn font is then checked.
        assertEquals(16, Com.chatFontSize);
        Com.GameTh.pressSharp();
        assertEquals(28, windowArea().getFont().getSize());
        Chat.chatWindow.diactivate();
    }

    @Test
    public void g_friendAddedByNameAndRemoved() throws Exception {
        Com.GameTh.press0();
        click(4);
        click(rows() - 2);
        click(rows() - 1);
        type(OTHER);
        assertEquals(Set.of(hero(OTHER).id), of(ClientJobsTest.server.social.friends, NAME));
        Com.GameTh.press0();
        click(4);
        assertEquals(OTHER, MenuSupport.instance.otherPlayers[0].name);
        // Row 0 of the friend's entry, confirmed with yes, removes it again.
        click(rows() - 1);
        click(0);
        yes();
        assertTrue(of(ClientJobsTest.server.social.friends, NAME).isEmpty());
    }

    @Test
    public void h_lineOfAnIgnoredPlayerDoesNotShow() throws Exception {
        Com.GameTh.press0();
        click(5);
        click(rows() - 2);
        type(OTHER);
        click(rows() - 1);
        assertEquals(OTHER, MenuSupport.instance.otherPlayers[0].name);
        int before = ClientJobsTest.server.social.lines;
        ClientJobsTest.server.social.gainExp(hero(OTHER), 100);
        ClientJobsTest.waitFor(() -> ClientJobsTest.server.social.lines > before, 60);
        Thread.sleep(1000); // several polls
        Com.GameTh.pressSharp();
        assertFalse(windowArea().getText().contains("Снова"));
        Chat.chatWindow.diactivate();

        MenuManager.instance.showMenu(91);
        click(1);
        yes();
        assertEquals(Set.of(), of(ClientJobsTest.server.social.ignored, NAME));
    }

    @Test
    public void i_neighboursListThePlayersOnTheMapAndOpenTheCard() throws Exception {
        // The neighbours list holds only OTHER, the one other hero on the map, and row 0 opens its
        // card (menu 63).
        Com.GameTh.press1();
        assertEquals(1, MenuSupport.instance.otherPlayers.length);
        assertEquals(OTHER, MenuSupport.instance.otherPlayers[0].name);
        click(0);
        assertEquals(63, ClientRun.menuId());
        assertEquals(OTHER, MenuSupport.instance.otherPlayerMenuPlayer.name);
    }
}
