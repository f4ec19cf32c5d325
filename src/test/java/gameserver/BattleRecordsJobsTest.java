package gameserver;

import static gameserver.ClientJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import Base.ClientState;
import Base.Com;

import SyleNor.GUIHandler;
import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.MenuPlayerDescription;
import SyleNor.MenuSupport;

import ralroto.Battle;
import ralroto.BattleManager;
import ralroto.BattleUnit;
import ralroto.client.BattleTh;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Battle records: "Записи боёв" (menu 36, list 64) lists the hero's battles; a row plays one back. */
public class BattleRecordsJobsTest {

    @BeforeClass
    public static void startAndRegister() throws Exception {
        ClientJobsTest.startServerAndClient();
        WorldJobsTest.registerOnMap("Летописец");
    }

    @AfterClass
    public static void stop() throws Exception {
        ClientJobsTest.stopServer();
    }

    /** "Записи боёв"; the id of the window it opens (list 64, or the code's "Список пуст"). */
    private static int records() throws Exception {
        Player.step("menu 36");
        Player.step("row 8");
        return MenuManager.instance.getCurMenuList().getCurMenuId();
    }

    /**
     * A new hero has no records; after it surrenders to the slime, its battle is the list's row,
     * which plays back (client state 10, not a real battle) until "leave" (yes on 165) brings the
     * hero back to the map.
     */
    @Test
    public void surrenderedBattlePlaysBackUntilLeft() throws Exception {
        assertEquals(MenuList.MENU_ID_INNER_INFO_OK, records());
        assertEquals(0, MenuSupport.instance.otherPlayers.length);
        Battle battle = BattleJobsTest.walkIntoTheSlime();
        waitFor(() -> battle.getBattleTime() > 6000, 10);
        BattleJobsTest.runAndSayYes(); // surrender (204)
        waitFor(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_BATTLE_AFTER
                && MenuManager.instance.isMenuVisible(), 30);
        MenuManager.instance.guiHandler.addActionEvent(MenuManager.instance.getCurMenuList(),
                GUIHandler.ACTION_EVENT_OK_SELECTED, null);
        waitFor(ClientJobsTest::onMap, 10);

        assertEquals(64, records());
        MenuPlayerDescription[] rows = MenuSupport.instance.otherPlayers;
        assertEquals(1, rows.length);
        assertEquals("Слизень", rows[0].name);
        assertEquals("Сдался", rows[0].aboutMe);
        Thread.sleep(1000); // the list slides in before the player picks a row
        Player.step("row 0");
        waitFor(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_WATCH_BATTLE && BattleTh.btl_Active && !Com.mainTh.isDrawProgress
                && !MenuManager.instance.isMenuVisible(), 10);
        assertFalse(BattleTh.realBattle);
        BattleUnit hero = BattleManager.getCurrentBattle().getUnit(0);
        assertEquals("Летописец", hero.Name);
        BattleJobsTest.tapScreen(hero.cx - Com.cameraBattle.getCx(), hero.cy - Com.cameraBattle.getCy());
        Player.step("yes 165");
        waitFor(ClientJobsTest::onMap, 10);
        assertNull(BattleManager.getCurrentBattle());
    }
}
