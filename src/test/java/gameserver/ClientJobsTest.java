package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Base.ClientState;
import Base.Com;

import Moduls.StrategRace;
import Moduls.Strategist;

import SyleNor.ListTypes.FirstMenuList;
import SyleNor.MenuManager;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the start menu, run through the client's own code (the game window and its menus,
 * driven as a click or a typed text would) against the game-server stand-in started in-process.
 * One client per JVM (applet.Main starts once), so the tests run in name order, each from menu 1.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientJobsTest {

    private static final String NAME = "Тестер";
    private static final String PASSWORD = "abc123";

    static GameServer server;

    @BeforeClass
    public static void startServerAndClient() throws Exception {
        // The client starts without saved settings or caches: its record stores (RecordStore, in
        // the temp folder) are removed, and a saved password that another test may have loaded
        // from them is forgotten (it would log in by itself). The game host name resolves to this
        // machine by the surefire argLine's hosts file. The record stores go to a folder under
        // target, not to the machine's temp folder that other builds' clients may use meanwhile.
        System.setProperty("java.io.tmpdir", java.nio.file.Files.createDirectories(java.nio.file.Path.of("target/records")).toString());
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++)
            RecordStore.deleteRecordStore(stores[i]);
        Com.savedPassword = null;
        server = new GameServer(5190, null);
        server.start();
        applet.Main.main(new String[0]);
        waitFor(ClientJobsTest::onMenu1, 90);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out in client state " + ClientState.instance.get(), System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static boolean onMenu1() {
        return ClientState.instance.get() == ClientState.CLIENT_STATE_LOGIN
                && MenuManager.instance.getCurMenuList() instanceof FirstMenuList;
    }

    static boolean onMap() {
        return ClientState.instance.get() == ClientState.CLIENT_STATE_MAP
                && Com.currentGameMap.serverIndex == Strategist.instance.curMapInd;
    }

    /**
     * Start game, race row, then name, password and contact on the keyboard. The steps that send a
     * request run on the game loop, as the window's input does: from the test thread, the progress
     * bar of a request and the game loop's windows take their two locks in opposite orders.
     */
    static void register(String name) throws Exception {
        Player.onMainThread(() -> {
            MenuManager.instance.activateListEl(0);
            MenuManager.instance.activateListEl(3); // the 4th row: race 1, female
            MenuManager.instance.getCurMenuList().onTextSelected(name);
            MenuManager.instance.getCurMenuList().onTextSelected(PASSWORD);
            MenuManager.instance.getCurMenuList().onTextSelected("t@example.org");
        });
    }

    /** Continue, name, password. */
    private static void login(String password) throws Exception {
        Player.onMainThread(() -> {
            MenuManager.instance.activateListEl(1);
            if (!Com.enteredNames.isEmpty())
                MenuManager.instance.activateListEl(Com.enteredNames.size()); // "another name"
            MenuManager.instance.getCurMenuList().onTextSelected(NAME);
            MenuManager.instance.getCurMenuList().onTextSelected(password);
        });
    }

    /** Menu, settings, "exit the game", yes. */
    static void exit() throws Exception {
        MenuManager.instance.showMenu(0);
        MenuManager.instance.activateListEl(5);
        MenuManager.instance.activateListEl(14);
        Player.onMainThread(() -> MenuManager.instance.getCurMenuList().onYesNoSelected(true, false));
    }

    @Test
    public void a_startConnectsAndLoadsTheCommonData() {
        assertTrue(onMenu1());
        assertEquals(3, Com.c_name_min_len);
        assertEquals(2, StrategRace.strategRaces.length);
        assertEquals(24, Com.Tiles.length);
    }

    @Test
    public void b_registerPutsTheNewHeroOnTheWorldMap() throws Exception {
        register(NAME);
        waitFor(ClientJobsTest::onMap, 30);
        assertEquals(NAME, Strategist.instance.GP_Name);
        assertEquals(1, Strategist.instance.GP_Race);
        assertEquals(1, Strategist.instance.GP_Gender);
        assertEquals(0, Strategist.instance.GP_Crystals);
        assertEquals("m0", Com.currentGameMap.nameId);
    }

    @Test
    public void c_exitGoesBackToMenu1() throws Exception {
        exit();
        waitFor(ClientJobsTest::onMenu1, 10);
    }

    @Test
    public void d_takenNameBringsTheNameEntryBackWithAFreeName() throws Exception {
        register(NAME);
        assertEquals(NAME + "1", Com.newg_name);
        assertEquals(ClientState.CLIENT_STATE_LOGIN, ClientState.instance.get());
        MenuManager.instance.showMenu(1);
    }

    @Test
    public void d_tooShortNameIsRefusedBeforeAnyRequest() throws Exception {
        String before = Com.newg_name;
        MenuManager.instance.activateListEl(0);
        MenuManager.instance.activateListEl(3);
        MenuManager.instance.getCurMenuList().onTextSelected("ab");
        assertEquals(before, Com.newg_name);
        assertEquals(ClientState.CLIENT_STATE_LOGIN, ClientState.instance.get());
        MenuManager.instance.showMenu(1);
    }

    @Test
    public void e_wrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        login("wrong1");
        assertEquals(Com.NOLOGIN_STATE_WRONG_PASSWORD, Com.lastCantLoginCode);
        assertEquals(ClientState.CLIENT_STATE_LOGIN, ClientState.instance.get());
        Player.onMainThread(() -> MenuManager.instance.getCurMenuList().onTextSelected(PASSWORD));
        waitFor(ClientJobsTest::onMap, 30);
        assertEquals(NAME, Strategist.instance.GP_Name);
        exit();
        waitFor(ClientJobsTest::onMenu1, 10);
    }

    @Test
    public void f_forgotPasswordReplacesIt() throws Exception {
        Player.onMainThread(() -> {
            MenuManager.instance.activateListEl(2);
            MenuManager.instance.getCurMenuList().onTextSelected(NAME);
        });
        assertTrue(onMenu1());
        Com.lastCantLoginCode = 0;
        login(PASSWORD);
        assertEquals(Com.NOLOGIN_STATE_WRONG_PASSWORD, Com.lastCantLoginCode);
        assertEquals(ClientState.CLIENT_STATE_LOGIN, ClientState.instance.get());
    }
}
