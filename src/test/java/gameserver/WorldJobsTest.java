package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Base.Com;

import Moduls.Strategist;
import Moduls.otherheroes.HeroOnMap;
import Moduls.otherheroes.HeroesOnMapManager;
import Moduls.quests.QuestStrateg;

import SyleNor.MenuManager;
import SyleNor.MenuSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The world jobs (walking, other heroes, the next map, the world map) run through the game window
 * against the stand-in, in name order, one hero throughout; a second hero is a second client in
 * its own JVM (ClientRun "neighbour").
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest {

    static final String OTHER = "Сосед";
    static final String ABOUT = "Люблю гулять.";
    private static final String NAME = "Ходок";

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Process other;

    @BeforeClass
    public static void start() throws Exception {
        ClientJobsTest.startServerAndClient();
        registerOnMap(NAME);
    }

    @AfterClass
    public static void stop() throws Exception {
        if (other != null)
            other.destroyForcibly();
        ClientJobsTest.stopServer();
    }

    /**
     * Registers a hero and waits for the map. The texts typed at once can leave the last keyboard
     * still sliding in when the map opens; it is closed as a user would.
     */
    static void registerOnMap(String name) throws Exception {
        ClientJobsTest.register(name);
        ClientJobsTest.waitFor(ClientJobsTest::onMap, 50);
        Thread.sleep(1000);
        MapObjectsJobsTest.close();
    }

    /** A left-button press and release on the game window, at the screen point of a map pixel. */
    static void click(int x, int y) throws Exception {
        float scale = applet.Main.instance.getGameScale();
        int sx = (int) ((x - Com.cameraWorld.getCx()) * scale), sy = (int) ((y - Com.cameraWorld.getCy()) * scale);
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            Component panel = Com.mainTh.getHisComponent();
            SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, id,
                    System.currentTimeMillis(), 0, sx, sy, 1, false, MouseEvent.BUTTON1)));
            Thread.sleep(100);
        }
    }

    /** A key held down on the game window for {@code ms}. */
    private static void key(int code, int ms) throws Exception {
        Component panel = Com.mainTh.getHisComponent();
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
        Thread.sleep(ms);
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_RELEASED,
                System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /** Types into the system text box (TextWrite) on the window and presses its "Отправить". */
    static void typeAndSend(String text) throws Exception {
        ClientJobsTest.waitFor(() -> find(applet.Main.instance, JTextArea.class::isInstance) != null, 10);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextArea) find(applet.Main.instance, JTextArea.class::isInstance)).setText(text);
            ((JButton) find(applet.Main.instance, c -> c instanceof JButton && "Отправить".equals(((JButton) c).getText()))).doClick();
        });
    }

    private static Component find(Container in, Predicate<Component> what) {
        for (Component c : in.getComponents()) {
            Component found = what.test(c) ? c : c instanceof Container ? find((Container) c, what) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    private static Heroes.Hero hero(String name) {
        return ClientJobsTest.server.heroes.get(name);
    }

    /** The hero stands, and the stand-in keeps the position the client shows. */
    private static boolean standsAsKept() {
        Strategist s = Strategist.instance;
        return s.isStaing() && hero(NAME).x == s.cx && hero(NAME).y == s.cy;
    }

    private static int tile(int px) {
        return px / GameData.TILE;
    }

    static HeroOnMap shown(String name) {
        for (Object h : HeroesOnMapManager.instance.heroes)
            if (((HeroOnMap) h).name.equals(name))
                return (HeroOnMap) h;
        return null;
    }

    @Test
    public void a_tapAndArrowKeysWalkAroundTheRocksAndTheStandInKeepsThePosition() throws Exception {
        // tap-to-move (the desktop's control type): the path goes round the rocks at (6, 5-6)
        click(World.px(8), World.px(5));
        ClientJobsTest.waitFor(() -> tile(Strategist.instance.cx) == 8 && tile(Strategist.instance.cy) == 5 && standsAsKept(), 30);
        // arrow keys (the key control type): left, until the rock stops the hero
        Com.touchControlType = Com.TOUCH_CONTROL_TYPE_DIRECT;
        int x = Strategist.instance.cx;
        key(KeyEvent.VK_LEFT, 2000);
        ClientJobsTest.waitFor(WorldJobsTest::standsAsKept, 10);
        Com.touchControlType = Com.TOUCH_CONTROL_TYPE_TOUCH;
        assertTrue(Strategist.instance.cx < x - 20);
        assertEquals(7, tile(Strategist.instance.cx));
    }

    @Test
    public void b_aPointOnARockIsPutBack() throws Exception {
        short x = Strategist.instance.cx, y = Strategist.instance.cy;
        Strategist.instance.cx = (short) World.px(6);
        Strategist.instance.cy = (short) World.px(5);
        ClientJobsTest.waitFor(() -> Strategist.instance.cx == x && Strategist.instance.cy == y, 10);
        assertEquals(x, hero(NAME).x);
        assertEquals(y, hero(NAME).y);
    }

    @Test
    public void c_keepAliveInTheQuietAndTheSamePlaceAfterLoggingInAgain() throws Exception {
        short x = Strategist.instance.cx, y = Strategist.instance.cy;
        ClientJobsTest.exit();
        ClientJobsTest.waitFor(ClientJobsTest::onMenu1, 10);
        int keepAlives = ClientJobsTest.server.keepAlives;
        ClientJobsTest.waitFor(() -> ClientJobsTest.server.keepAlives > keepAlives, 15);
        MenuManager.instance.activateListEl(1); // "continue"
        MenuManager.instance.activateListEl(0); // the saved name: in with its saved password
        ClientJobsTest.waitFor(ClientJobsTest::onMap, 30);
        assertEquals(x, Strategist.instance.cx);
        assertEquals(y, Strategist.instance.cy);
    }

    @Test
    public void d_anotherHeroShowsWalksAndOpensItsCard() throws Exception {
        other = ClientProcessTest.start(tmp.getRoot(), "neighbour");
        ClientJobsTest.waitFor(() -> shown(OTHER) != null && tile(shown(OTHER).cy) == 7 && shown(OTHER).cx == hero(OTHER).x
                && ABOUT.equals(hero(OTHER).about), 90);
        synchronized (ClientJobsTest.server.heroes) {
            hero(OTHER).items.add(new Items.Item(8)); // the parade sword, carried
            hero(OTHER).items.add(new Items.Item(2)); // the sword, worn: both of use type 4
            hero(OTHER).items.get(hero(OTHER).items.size() - 1).state = 1;
        }
        click(shown(OTHER).cx, shown(OTHER).cy - 12);
        ClientJobsTest.waitFor(() -> MenuManager.instance.isMenuVisible()
                && MenuManager.instance.getCurMenuList().getCurMenuId() == 63, 10);
        assertEquals(OTHER, MenuSupport.instance.otherPlayerMenuPlayer.name);
        assertEquals(ABOUT, MenuSupport.instance.otherPlayerMenuPlayer.aboutMe);
        // the card's items stand at their use type (the slots of ItemsMenuList), the worn one first
        assertEquals(Items.KINDS[2].name, MenuSupport.instance.otherPlayerMenuItems[Items.KINDS[2].useType]);
        assertEquals(Items.KINDS[2].description, MenuSupport.instance.otherPlayerMenuItemsInfos[Items.KINDS[2].useType]);
        assertEquals("", MenuSupport.instance.otherPlayerMenuItems[2]);
        Player.closeMenu();
    }

    @Test
    public void e_aHeroGoneOfflineIsBusy() throws Exception {
        int id = hero(OTHER).id;
        other.destroy();
        other.waitFor();
        ClientJobsTest.waitFor(() -> shown(OTHER) == null, 10);
        MenuSupport.instance.otherPlayerMenuPlayer.name = null; // forget the last card
        // as a click on it a moment earlier, or its row in the neighbours list (menu 70), would
        Com.startOnPlayerClick(id, 0);
        assertNull(MenuSupport.instance.otherPlayerMenuPlayer.name);
        Thread.sleep(4500); // the text shows 4 s, and a tap meanwhile only closes it
    }

    @Test
    public void f_anExitWithoutANeighbourIsRefusedAndOneWithLoadsTheNextMap() throws Exception {
        // map 0's left exit zone has no neighbour map
        click(World.px(0), World.px(4));
        ClientJobsTest.waitFor(() -> tile(Strategist.instance.cx) == 0 && standsAsKept(), 30);
        Thread.sleep(1000);
        assertEquals("m0", Com.currentGameMap.nameId);
        assertEquals(0, Strategist.instance.curMapInd);
        assertEquals(0, hero(NAME).map);
        synchronized (ClientJobsTest.server.heroes) {
            hero(NAME).objects.done.add("m0:0:0"); // a done quest, which the next map keeps
        }
        // the right one leads to map 1
        click(World.px(11), World.px(4));
        ClientJobsTest.waitFor(() -> ClientJobsTest.onMap() && "m1".equals(Com.currentGameMap.nameId), 40);
        assertEquals(1, hero(NAME).map);
        assertEquals(hero(NAME).x, Strategist.instance.cx);
        assertTrue(QuestStrateg.instance.questsDone.containsKey("0:0"));
    }

    @Test
    public void g_mapOfMenu36ShowsTheWorldMapAtTheHerosMap() throws Exception {
        // on the game loop, once the map of the last test has loaded (its progress bar ends there)
        ClientJobsTest.waitFor(() -> !Com.mainTh.isDrawProgress, 20);
        Player.step("menu 0");
        Player.step("row 0");
        Player.step("row 0"); // "Карта"
        assertEquals(96, MenuManager.instance.getCurMenuList().getCurMenuId());
        assertEquals("Опушка", Com.c_world_map_cur_loc_info);
        assertEquals(3, Com.c_world_map_cur_pos_x);
        assertEquals(2, Com.c_world_map_cur_pos_y);
    }
}
