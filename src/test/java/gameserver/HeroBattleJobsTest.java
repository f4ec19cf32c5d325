package gameserver;

import static gameserver.ClientJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Base.Com;

import Moduls.PlayerGameState;
import Moduls.Strategist;
import Moduls.otherheroes.HeroOnMap;

import SyleNor.MenuManager;

import ralroto.Battle;
import ralroto.BattleManager;
import ralroto.calls.BattleCallsHero;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Battles between heroes: this JVM's client plays "Первый", a second client in its own JVM
 * (Player) plays "Второй", both against the stand-in here. On map 0 an attack is a duel call the
 * other may refuse, and a hero fighting the map's enemy may be joined; on map 1 an attack starts
 * the battle at once. The tests run in name order and go on from each other's state.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroBattleJobsTest {

    /** This JVM's hero and the second player's. */
    private static Heroes.Hero first, other;

    @AfterClass
    public static void stopBoth() throws Exception {
        Player.stopBoth();
    }

    @BeforeClass
    public static void startBoth() throws Exception {
        Player.startBoth("Первый", "Второй");
        first = ClientJobsTest.server.heroes.get("Первый");
        other = ClientJobsTest.server.heroes.get("Второй");
    }

    /** "Напасть" on the other's card: the hero walks up to it and attacks. */
    private static void attackFromTheCard() throws Exception {
        waitFor(() -> WorldJobsTest.shown("Второй") != null, 10); // the map shows the other (its list comes with a poll)
        Player.step("card " + other.id);
        assertTrue(Arrays.asList(MenuManager.instance.getCurMenuList().makeSnapshot().curListArray).contains("Напасть"));
        Thread.sleep(1000); // the card slides in before the player takes a row (a hide while it slides is undone)
        Player.step("row 3");
        waitFor(() -> !MenuManager.instance.isMenuVisible(), 10); // the card closes: the hero walks
    }

    /** The battle screen, with the client's battle. */
    private static Battle onTheBattleScreen() throws Exception {
        waitFor(BattleJobsTest::onTheBattleScreen, 30);
        return BattleManager.getCurrentBattle();
    }

    @Test
    public void a_aDuelCallIsDeclinedThenAccepted() throws Exception {
        attackFromTheCard();
        waitFor(() -> BattleCallsHero.instance.getCallsCount() == 1, 10); // "Ты вызвал на дуэль"
        Thread.sleep(2000);
        // the called one sees the call in the duels list (250) and declines: the caller is told
        Player.second("menu 250", "row 0", "no 168");
        waitFor(() -> BattleCallsHero.instance.getCallsCount() == 0, 10);
        assertTrue(ClientJobsTest.server.battles.calls.isEmpty());
        attackFromTheCard();
        waitFor(() -> BattleCallsHero.instance.getCallsCount() == 1, 10);
        Thread.sleep(2000); // the other's next poll brings its call
        Player.second("menu 250", "row 0", "yes 168");
        Battle battle = onTheBattleScreen();
        assertEquals(0, BattleCallsHero.instance.getCallsCount());
        assertEquals(other.id, battle.getUnit(ClientJobsTest.server.battles.fights.get(other).unit).hisBattleMemberId);
        // the caller gives up once the time of retreat is over: the called one wins
        waitFor(() -> battle.getBattleTime() > Battle.c_step_back_allow_time, 10);
        BattleJobsTest.runAndSayYes();
        assertEquals(String.valueOf(Battles.WIN), Player.second("result"));
        assertEquals(String.valueOf(Battles.SURRENDER), Player.step("result"));
        assertEquals(PlayerGameState.PLAYER_STATE_MAP, first.state);
        assertEquals(PlayerGameState.PLAYER_STATE_MAP, other.state);
    }

    /** With "Отказ от нападений" (menu 71) the other refuses every call by itself. */
    @Test
    public void b_aHeroThatRefusesAttacksIsNotCalled() throws Exception {
        Player.second("menu 71", "row 9", "wait isAutoCancelFights true");
        attackFromTheCard();
        // the hero has walked up to the other and stopped: it attacked
        waitFor(() -> Com.GameTh.gameControllDirectData.moveTarget == null && Strategist.instance.isStaing()
                && Math.abs(Strategist.instance.cx - WorldJobsTest.shown("Второй").cx) <= 48, 20);
        Thread.sleep(1500); // a call would come with the next poll
        assertEquals(0, BattleCallsHero.instance.getCallsCount());
        assertTrue(ClientJobsTest.server.battles.calls.isEmpty());
        assertNull(ClientJobsTest.server.battles.fights.get(first));
    }

    /**
     * The other fights the slime: a tap on it asks (1323000) whether to join its battle (246), and
     * yes brings this hero's unit into that battle on its side; both win.
     */
    @Test
    public void c_aRunningBattleIsJoined() throws Exception {
        Player.second("slime");
        waitFor(() -> {
            HeroOnMap shown = WorldJobsTest.shown("Второй");
            return shown != null && shown.swords == 1 && shown.cx == other.x && shown.cy == other.y;
        }, 20);
        for (int k = 0; !MenuManager.instance.isMenuVisible() || MenuManager.instance.getCurMenuList().getCurMenuId() != 246; k++) {
            assertTrue("no question to join", k < 300);
            if (k % 60 == 0) // again after a while, as the map may not have taken the tap
                WorldJobsTest.click(other.x, other.y - 12);
            Thread.sleep(50);
        }
        Player.step("yes 246");
        Battle battle = onTheBattleScreen();
        Battles.Fight fight = ClientJobsTest.server.battles.fights.get(first);
        assertEquals(2, fight.unit); // after the other (0) and the slime (1)
        assertEquals(fight.field, ClientJobsTest.server.battles.fights.get(other).field);
        waitFor(() -> battle.getPlayerAvatarUnit() != null, 30);
        assertEquals(2, battle.getPlayerAvatarUnit().hisInd);
        assertEquals(String.valueOf(Battles.WIN), Player.step("result"));
        assertEquals(String.valueOf(Battles.WIN), Player.second("result"));
    }

    /**
     * On map 1 "Напасть" starts the battle for both at once; each sees the other's orders, and it
     * ends with one winner.
     */
    @Test
    public void d_anAttackOnMap1StartsTheBattleForBoth() throws Exception {
        // both to the exit; the map takes no taps for a moment after the battle
        for (int k = 0; other.map != 1; k++) {
            assertTrue("the other not on map 1", k < 20);
            Player.second("click " + World.px(11) + " " + World.px(4));
            Thread.sleep(2000);
        }
        Player.second("wait curMapInd 1");
        for (int k = 0; !ClientJobsTest.onMap() || Strategist.instance.curMapInd != 1; k++) {
            assertTrue("not on map 1", k < 800);
            if (k % 40 == 0 && Strategist.instance.curMapInd == 0)
                WorldJobsTest.click(World.px(11), World.px(4));
            Thread.sleep(50);
        }
        attackFromTheCard();
        Battle battle = onTheBattleScreen();
        Battles.Fight mine = ClientJobsTest.server.battles.fights.get(first), its = ClientJobsTest.server.battles.fights.get(other);
        assertEquals(mine.field, its.field);
        // this hero's order reaches the other client; the other's, at this hero's unit by its side, reaches this one
        BattleJobsTest.tap(battle.getUnit(1).cx, battle.getUnit(1).cy - 8, Com.cameraBattle);
        Player.second("target 0 1");
        waitFor(() -> Math.abs(battle.getUnit(0).cx - battle.getUnit(1).cx) <= 30, 10);
        Player.second("tap " + battle.getUnit(0).cx + " " + (battle.getUnit(0).cy - 8));
        waitFor(() -> !its.given.isEmpty(), 10);
        assertEquals(0, its.given.get(0)[1]);
        waitFor(() -> battle.getUnit(1) == null || battle.getUnit(1).ai_targetAtackUnit == 0, 10);
        String mineResult = Player.step("result"), itsResult = Player.second("result");
        assertEquals(String.valueOf(mine.exitReason), mineResult);
        assertEquals(String.valueOf(its.exitReason), itsResult);
        assertEquals(Battles.WIN + Battles.LOSS, mine.exitReason + its.exitReason);
    }
}
