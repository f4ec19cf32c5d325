package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Base.Com;
import Base.GameMapObjectsController;

import Moduls.Higher;
import Moduls.InventoryItem;
import Moduls.Strategist;
import Moduls.quests.QuestInPlayer;
import Moduls.quests.QuestStrateg;

import SyleNor.ListTypes.ItemsMenuList;
import SyleNor.ListTypes.OtherMenuList;
import SyleNor.MenuManager;
import SyleNor.MenuSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The map objects of the generated map m0 (World, MapObjects), each reached as a player does it:
 * a tap on the object (or next to it) walks the hero there, and touching it runs the object's
 * request; the windows it opens are answered as a click would. The tests run in name order on
 * one hero, whose gold goes 100, +10 chest, -60 potion (sold +2, bought back -2), -15 pet, -30 point
 * portal, +25 quest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapObjectsJobsTest {

    private static Heroes.Hero hero;

    @BeforeClass
    public static void start() throws Exception {
        ClientJobsTest.startServerAndClient();
        ClientJobsTest.register("Путник");
        ClientJobsTest.waitFor(ClientJobsTest::onMap, 30);
        // Objects act only after the first position reply.
        ClientJobsTest.waitFor(() -> !Com.dontFightAndAction, 10);
        hero = ClientJobsTest.server.heroes.get("Путник");
    }

    @AfterClass
    public static void stop() throws Exception {
        ClientJobsTest.stopServer();
    }

    /** A tap on the map at the centre of tile (tx, ty), as the pointer gives it to the game. */
    private static void tap(int tx, int ty) {
        int x = World.px(tx) - Com.cameraWorld.getCx(), y = World.px(ty) - Com.cameraWorld.getCy();
        Com.mainTh.pointerPressed(x, y);
        Com.mainTh.pointerReleased(x, y);
    }

    /** Walks to the free tile (4, 5) first, so the next object is touched anew. */
    private static void tapFromHome(int tx, int ty) throws Exception {
        close();
        // A tap that only closes a float text (or goes while trophies fly) is made again.
        for (int i = 0; i < 20 && (Strategist.instance.cx != World.px(4) || Strategist.instance.cy != World.px(5)); i++) {
            tap(4, 5);
            Thread.sleep(1000);
        }
        for (int i = 0; i < 20 && Strategist.instance.cx == World.px(4) && Strategist.instance.cy == World.px(5); i++) {
            tap(tx, ty);
            Thread.sleep(1000);
        }
    }

    /** To the object at (tx, ty), and yes in its window {@code menu}. */
    private static void useWithYes(int tx, int ty, int menu) throws Exception {
        tapFromHome(tx, ty);
        waitMenu(menu);
        yes();
    }

    private static void waitMenu(int id) throws Exception {
        ClientJobsTest.waitFor(() -> MenuManager.instance.isMenuVisible()
                && MenuManager.instance.getCurMenuList().getCurMenuId() == id, 20);
    }

    /** Closes the menu (again while a window still slides in). */
    static void close() throws Exception {
        for (int i = 0; i < 30 && MenuManager.instance.isMenuVisible(); i++) {
            Player.closeMenu();
            Thread.sleep(300);
        }
        assertFalse(MenuManager.instance.isMenuVisible());
    }

    private static void yes() {
        MenuManager.instance.getCurMenuList().onYesNoSelected(true, false);
    }

    private static boolean hasItem(String name) {
        for (int i = 0; i < Strategist.instance.items.size(); i++)
            if (((InventoryItem) Strategist.instance.items.elementAt(i)).name.equals(name))
                return true;
        return false;
    }

    @Test
    public void a_chestGivesGoldAndAnItemOnce() throws Exception {
        tapFromHome(8, 3); // below the chest
        ClientJobsTest.waitFor(() -> Strategist.instance.GP_Money == 110 && Com.currentGameMap.towns[1].state == 1, 20);
        assertTrue(hasItem("Старая монета"));
        // Back at it: the used chest does not open again.
        tapFromHome(8, 3);
        ClientJobsTest.waitFor(() -> Strategist.instance.cy == World.px(3), 20);
        Thread.sleep(500);
        assertEquals(110, Strategist.instance.GP_Money);
        assertEquals(110, hero.gold);
    }

    @Test
    public void b_sellerSellsAndOffersGoldWhenShort() throws Exception {
        tapFromHome(1, 8);
        waitMenu(190);
        assertEquals(2, MenuSupport.instance.itemsSellerItems.length);
        MenuManager.instance.activateListEl(1);
        yes();
        waitMenu(190);
        assertEquals(50, Strategist.instance.GP_Money);
        assertTrue(hasItem("Зелье"));
        close();
        // Sold from the inventory (slot 0, its 2nd item, "Сбыть", yes), then bought back here.
        new ItemsMenuList().showMyItemsMenu(true, true);
        MenuManager.instance.getCurMenuList().onInventorySelected(0);
        MenuManager.instance.activateListEl(1);
        MenuManager.instance.activateListEl(12);
        yes();
        assertFalse(hasItem("Зелье"));
        assertEquals(52, Strategist.instance.GP_Money);
        close();
        tapFromHome(1, 8);
        waitMenu(190);
        MenuManager.instance.activateListEl(3); // "Выкупить проданное"
        MenuManager.instance.activateListEl(0);
        yes();
        assertTrue(hasItem("Зелье"));
        assertEquals(50, Strategist.instance.GP_Money);
        assertTrue(hero.objects.sold.isEmpty());
        close();
        // 50 gold is less than the cheapest good, with nothing to buy back: the client's offer to
        // buy gold, which only tells the shortfall and closes.
        tapFromHome(1, 8);
        ClientJobsTest.waitFor(() -> GameMapObjectsController.instance.delegateAnalisMapObjectInd == MapObjects.SELLER, 20);
        assertFalse(MenuManager.instance.isMenuVisible());
        assertEquals(50, Strategist.instance.GP_Money);
    }

    @Test
    public void c_petSellerChangesThePet() throws Exception {
        useWithYes(3, 8, 189);
        ClientJobsTest.waitFor(() -> Strategist.instance.GP_Highers.size() == 1, 20);
        assertEquals("Слизень", ((Higher) Strategist.instance.GP_Highers.elementAt(0)).Name);
        assertEquals(35, Strategist.instance.GP_Money);
    }

    @Test
    public void d_pointPortalMovesForGoldAndAsksThroughWindow247WhenShort() throws Exception {
        useWithYes(1, 5, 187);
        ClientJobsTest.waitFor(() -> Strategist.instance.cx == World.px(MapObjects.POINT_X), 20);
        assertEquals(World.px(MapObjects.POINT_Y), Strategist.instance.cy);
        assertEquals(5, Strategist.instance.GP_Money);
        // 5 gold left, the fee is 30.
        tapFromHome(1, 5);
        waitMenu(247);
        assertEquals(MapObjects.POINT_FEE, GameMapObjectsController.instance.curNeedGold);
        yes();
        Thread.sleep(500);
        assertTrue(Math.abs(Strategist.instance.cx - World.px(1)) <= 41); // still at the portal
        assertEquals(5, hero.gold);
    }

    @Test
    public void e_decorCreatorPutsItsDecorsOnTheMap() throws Exception {
        useWithYes(10, 8, 188);
        ClientJobsTest.waitFor(() -> Com.currentGameMap.towns[MapObjects.DECOR].state == 1, 20);
        assertEquals(2, Com.currentGameMap.cells[9][9].decors[0].sprite);
        assertEquals(2, Com.currentGameMap.cells[10][9].decors[0].sprite);
        assertTrue(hero.objects.decors.contains("m0"));
    }

    @Test
    public void f_heatStartsAndFinishes() throws Exception {
        tapFromHome(1, 1);
        waitMenu(185);
        assertTrue(hero.objects.heatStart > 0);
        MenuManager.instance.getCurMenuList().onOKSelected();
        tapFromHome(10, 1);
        waitMenu(185);
        assertEquals(0, hero.objects.heatStart);
        MenuManager.instance.getCurMenuList().onOKSelected();
    }

    @Test
    public void g_questIsTakenTrackedFulfilledAndHandedInAnotherRefused() throws Exception {
        tapFromHome(2, 6);
        waitMenu(196);
        MenuManager.instance.activateListEl(1); // "Клад"
        yes();
        waitMenu(196);
        MenuManager.instance.activateListEl(1); // "Руна", the one left to take
        yes();
        waitMenu(196);
        close();
        assertEquals(2, QuestStrateg.instance.quests.size());
        ClientJobsTest.waitFor(() -> "m0:0:1".equals(hero.objects.compassed), 10);
        // Own list 199 (both quests): refuse "Руна"; the compass goes back to "Клад".
        OtherMenuList.showQuestsMenu(true);
        assertEquals(2, MenuManager.instance.getCurMenuList().getCurrentMenuListsCount());
        MenuManager.instance.activateListEl(1);
        MenuManager.instance.activateListEl(1);
        yes();
        assertEquals(1, QuestStrateg.instance.quests.size());
        assertFalse(hero.objects.quests.containsKey("m0:0:1"));
        close();
        ClientJobsTest.waitFor(() -> "m0:0:0".equals(hero.objects.compassed), 10);
        // The quest chest opens now, and the quest is done.
        tapFromHome(5, 3);
        QuestInPlayer quest = (QuestInPlayer) QuestStrateg.instance.quests.elementAt(0);
        ClientJobsTest.waitFor(() -> quest.usedChests.size() == 1, 20);
        assertTrue(hero.objects.quests.get("m0:0:0"));
        // Handed in at the quester: the reward, then the quester's list again.
        tapFromHome(2, 6);
        waitMenu(195);
        assertEquals(30, Strategist.instance.GP_Money);
        assertEquals(0, QuestStrateg.instance.quests.size());
        assertTrue(hero.objects.done.contains("m0:0:0"));
        MenuManager.instance.getCurMenuList().onOKSelected();
        waitMenu(196);
        close();
    }

    @Test
    public void h_mapPortalTakesTheHeroToTheOtherMap() throws Exception {
        useWithYes(5, 8, 186);
        ClientJobsTest.waitFor(() -> ClientJobsTest.onMap() && Com.currentGameMap.nameId.equals("m1"), 30);
        assertEquals(1, hero.map);
    }
}

