package gameserver;

import static gameserver.ClientJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Base.ClientState;
import Base.Com;
import Base.GameCommons;

import Engine.Camera;

import Moduls.PlayerGameState;
import Moduls.Strategist;

import SyleNor.GUIHandler;
import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.UIComponent;

import ralroto.Battle;
import ralroto.BattleManager;
import ralroto.client.BattleTh;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The battle jobs: the hero walks into the slime on its map (a tap on it), fights it on the battle
 * screen, or leaves the battle through the run icon; each battle ends with the result window and
 * the hero back on the map. Retreat and surrender come first: the won battle takes the slime away.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobsTest {

    private static Heroes.Hero hero;

    @BeforeClass
    public static void startAndRegister() throws Exception {
        ClientJobsTest.startServerAndClient();
        ClientJobsTest.register("Боец");
        waitFor(ClientJobsTest::onMap, 30);
        hero = ClientJobsTest.server.heroes.get("Боец");
    }

    @AfterClass
    public static void stop() throws Exception {
        ClientJobsTest.stopServer();
    }

    /**
     * Taps on the map at the slime (again every 2 s, as the map takes no taps for a moment after it
     * opens): the hero walks into it, and the battle screen opens and takes taps.
     */
    static Battle walkIntoTheSlime() throws Exception {
        for (int k = 0; !onTheBattleScreen(); k++) {
            assertTrue("no battle", k < 600);
            // The last text window of the registration, typed in here and not by its own OK, may
            // still be up over the map: the player closes it first.
            if (k % 40 == 0 && MenuManager.instance.isMenuVisible())
                Player.closeMenu();
            else if (k % 40 == 0)
                tap(Com.EnsMap.Enemys[0].cx, Com.EnsMap.Enemys[0].cy, Com.cameraWorld);
            Thread.sleep(50);
        }
        return BattleManager.getCurrentBattle();
    }

    /** The battle screen is up and takes taps. */
    static boolean onTheBattleScreen() {
        return Com.mainTh.getTopPFter() == Com.battleTh && BattleTh.btl_Active && !Com.mainTh.isDrawProgress;
    }

    /** A tap on the game window at this world point, as the window queues it for the game loop. */
    static void tap(int worldX, int worldY, Camera camera) {
        tapScreen(worldX - camera.getCx(), worldY - camera.getCy());
    }

    static void tapScreen(int x, int y) {
        Com.mainTh.pointerPressed(x, y);
        Com.mainTh.pointerReleased(x, y);
    }

    /** The run icon of the battle screen (BattleTh UI_RUN_ICON), then yes in the window it opens. */
    static void runAndSayYes() throws Exception {
        UIComponent run = GameCommons.instance.uiConteiner.getComponent(10009);
        MenuList before = MenuManager.instance.getCurMenuList();
        tapScreen(run.x + run.width / 2, run.y + run.height / 2);
        waitFor(() -> MenuManager.instance.getCurMenuList() != before, 10);
        // the window's yes button, queued for the game loop as the button does
        MenuManager.instance.guiHandler.addActionEvent(MenuManager.instance.getCurMenuList(),
                GUIHandler.ACTION_EVENT_YES_NO_SELECTED, new boolean[] {true, false});
    }

    /** Waits for the result window, presses its OK and waits for the map. */
    private static void okOnTheResult(int exitReason) throws Exception {
        assertEquals(exitReason, okTheResult(30));
        assertEquals(PlayerGameState.PLAYER_STATE_MAP, hero.state);
    }

    /** Waits (up to {@code seconds}) for the result window, presses its OK and waits for the map; the battle's exit reason. */
    static int okTheResult(int seconds) throws Exception {
        waitFor(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_BATTLE_AFTER
                && MenuManager.instance.isMenuVisible(), seconds);
        int reason = BattleTh.res_ExitReason;
        MenuManager.instance.guiHandler.addActionEvent(MenuManager.instance.getCurMenuList(),
                GUIHandler.ACTION_EVENT_OK_SELECTED, null);
        waitFor(ClientJobsTest::onMap, 10);
        return reason;
    }

    /** The run icon, yes, OK on the result: the hero is back on the map by the slime, with no reward. */
    private static void runAway(int exitReason) throws Exception {
        runAndSayYes();
        okOnTheResult(exitReason);
        assertTrue(Com.EnsMap.Enemys[0].Enable);
        assertEquals(100, Strategist.instance.GP_Money);
        assertEquals(0, Strategist.instance.GP_Exp);
    }

    @Test
    public void a_retreatAtOnceLeavesTheBattle() throws Exception {
        walkIntoTheSlime();
        runAway(Battles.STEP_BACK); // yes/no 249 while the battle is young
    }

    /** Once the step-back time is over the client no longer offers retreat: the icon asks to surrender (204). */
    @Test
    public void b_laterTheRunIconSurrenders() throws Exception {
        Battle battle = walkIntoTheSlime();
        waitFor(() -> battle.getBattleTime() > Battle.c_step_back_allow_time, 10);
        runAway(Battles.SURRENDER);
    }

    /**
     * The attack and rage orders go out, come back as ticks both sides play: the client's battle
     * ends as the stand-in's own run of it, with the slime dead. The win pays gold and experience and the
     * slime is gone from the map for its respawn time, then back.
     */
    @Test
    public void c_attackedSlimeDiesAndPays() throws Exception {
        Battle battle = walkIntoTheSlime();
        Battles.Fight fight = ClientJobsTest.server.battles.fights.get(hero);
        tap(battle.getUnit(1).cx, battle.getUnit(1).cy - 8, Com.cameraBattle);
        waitFor(() -> !fight.given.isEmpty(), 10);
        assertEquals(1, fight.given.get(0)[1]); // at the slime
        // with rage enough for a strike (after some hits), the # key strikes the slime
        waitFor(() -> battle.getPlayerMemberSmall().getRageLevel() >= 1, 20);
        Com.mainTh.keyPressed('#');
        Com.mainTh.keyReleased('#');
        waitFor(() -> fight.given.size() == 2, 10);
        assertEquals(1, fight.given.get(1)[4]); // rage
        assertEquals(1, fight.given.get(1)[1]);
        okOnTheResult(Battles.WIN);
        assertEquals(null, battle.getUnit(1)); // dead and taken off the field
        assertEquals(fight.field.sim.unit(0).CurCount, battle.getUnit(0).CurCount);
        assertEquals(100 + Battles.WIN_GOLD, Strategist.instance.GP_Money);
        assertEquals(Battles.WIN_EXP, Strategist.instance.GP_Exp);
        assertFalse(Com.EnsMap.Enemys[0].Enable);
        assertTrue(Battles.enemyGone(hero, 0));
        waitFor(() -> Com.EnsMap.Enemys[0].Enable, Battles.RESPAWN_MS / 1000 + 10);
    }

    /**
     * A fire bottle the hero has is in bottle slot 0: key 1 and a tap on the slime throw it, the
     * throw comes back as the punch both runs play, and it kills the slime long before the hero's
     * strikes could (80 life at 5-15 a second). The hero's item and both runs' bottle are used up.
     */
    @Test
    public void d_thrownBottleKillsTheSlime() throws Exception {
        Items.Item item = new Items.Item(Battles.BOTTLE); // test-only: as the map's seller sells it
        Items.Reply bought = new Items.Reply(0);
        synchronized (hero) {
            bought.add(hero, item);
            bought.done(hero);
        }
        ClientJobsTest.server.push(hero, bought.count, bought.events.bytes());
        waitFor(() -> Strategist.instance.items.size() == hero.items.size(), 10);
        Battle battle = walkIntoTheSlime();
        Battles.Fight fight = ClientJobsTest.server.battles.fights.get(hero);
        assertEquals(1, bottle(battle).count);
        Com.mainTh.keyPressed('1');
        Com.mainTh.keyReleased('1');
        tap(battle.getUnit(1).cx, battle.getUnit(1).cy - 8, Com.cameraBattle);
        waitFor(() -> !fight.given.isEmpty(), 10);
        assertEquals(2, fight.given.get(0)[4]); // a bottle
        assertEquals(1, fight.given.get(0)[1]); // at the slime
        okOnTheResult(Battles.WIN);
        assertTrue(fight.field.sim.getBattleTime() < 5000); // by strikes alone some 13 s
        assertEquals(null, battle.getUnit(1));
        assertEquals(0, bottle(battle).count);
        assertEquals(0, bottle(fight.field.sim).count);
        assertFalse(hero.items.contains(item));
        assertEquals(hero.items.size(), Strategist.instance.items.size()); // the client's inventory too
    }

    private static ralroto.BattleBottle bottle(Battle battle) {
        return (ralroto.BattleBottle) battle.getPlayerMember().bottlesBySlot.get((byte) 0);
    }
}
