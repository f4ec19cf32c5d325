package gameserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Base.ClientState;
import Base.Com;

import Moduls.Strategist;

import SyleNor.MenuListSnapshot;
import SyleNor.MenuManager;

import java.io.File;
import java.net.URI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the hero (4), options (71) and services (37) menus, run through the client's own
 * menus against the stand-in, by one hero registered here, in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroJobsTest {

    private static final String NAME = "Настройщик";
    private static Heroes.Hero hero;

    @BeforeClass
    public static void start() throws Exception {
        ClientJobsTest.startServerAndClient();
        ClientJobsTest.register(NAME);
        ClientJobsTest.waitFor(ClientJobsTest::onMap, 30);
        // Looked up only after the map is shown, by which point registration has created the
        // record.
        hero = ClientJobsTest.server.heroes.get(NAME);
    }

    @AfterClass
    public static void stop() throws Exception {
        ClientJobsTest.stopServer();
    }

    /** The main menu, then these rows in turn. */
    private static void open(int... rows) throws Exception {
        // Every path starts again from main menu 0, so row lists are absolute. For example,
        // open(5, 12) goes main row 5 (options, 71), then row 12, the auto-login toggle.
        Player.onMainThread(() -> {
            MenuManager.instance.showMenu(0);
            for (int row : rows)
                MenuManager.instance.activateListEl(row);
        });
    }

    private static MenuListSnapshot shown() {
        return MenuManager.instance.getCurMenuList().makeSnapshot();
    }

    private static void yes() {
        // Answers the window now on top with yes; callers must first reach a yes/no window.
        MenuManager.instance.getCurMenuList().onYesNoSelected(true, false);
    }

    /** Exit to menu 1, then "continue" with this device's name: in, or the password asked for. */
    private static void exitAndContinue() throws Exception {
        ClientJobsTest.exit();
        ClientJobsTest.waitFor(ClientJobsTest::onMenu1, 10);
        MenuManager.instance.activateListEl(1);
        MenuManager.instance.activateListEl(0);
    }

    private static boolean[] toggles() {
        Strategist s = Strategist.instance;
        // The order matches options rows 7 to 11, which d toggles in turn.
        return new boolean[] {s.guiDrawMiniMap, s.isAutoCancelTrade, s.isAutoCancelFights, s.isAutoCancelParty, s.isAutoFixItems};
    }

    @Test
    public void a_qualitiesShowTheHero() throws Exception {
        open(2, 0);
        assertEquals(72, shown().curMenuId);
        String text = shown().nextTitleText;
        assertTrue(text.startsWith(NAME + " (1ур)\n0"));
        assertTrue(text.contains("\n100\u027c\u027d 0\u027e\u027f")); // gold, crystals
    }

    @Test
    public void b_learningASkillSpendsThePointAndANextOneIsRefused() throws Exception {
        open(2, 1);
        // The new hero has one free point, so the first learn succeeds and the second has nothing
        // to spend.
        assertArrayEquals(new String[] {"(0)Сила", "(0)Стойкость"}, shown().curListArray);
        MenuManager.instance.activateListEl(0);
        yes();
        assertEquals(0, Strategist.instance.GP_SkillPoints);
        assertArrayEquals(new String[] {"(1)Сила", "(0)Стойкость"}, shown().curListArray);
        assertEquals(1, hero.skills[0]);
        MenuManager.instance.activateListEl(1);
        yes(); // no free point left
        assertEquals(0, hero.skills[1]);
        // The refusal leaves both sides untouched: the server skill and the client's level stay 0.
        assertEquals(0, Strategist.instance.GP_SelfSkillsLevels[1]);
    }

    @Test
    public void c_signatureIsKept() throws Exception {
        open(5, 2);
        // Committing the text input sends the signature; g later checks it is returned on login.
        Com.textWrite.diactivate(true, "Люблю лёд");
        assertEquals("Люблю лёд", hero.about);
        assertEquals(71, shown().curMenuId);
    }

    @Test
    public void d_optionsChangeTheHeroAndTheStandIn() throws Exception {
        open(5, 0, 0); // help, its first topic
        assertEquals("Это сервер-заглушка.", shown().nextTitleText);
        open(5);
        for (int row = 7; row <= 11; row++)
            MenuManager.instance.activateListEl(row);
        // Rows 7 to 11 each flip one toggle: the mini map goes off, and the four auto options go
        // on.
        assertArrayEquals(new boolean[] {false, true, true, true, true}, toggles());
        assertArrayEquals(new int[] {1, 1, 1, 0, 3, 0, 0, 1}, hero.options);
        open(5, 4, 0); // interface: always
        open(5, 5, 3); // compass: never
        open(5, 6, 3); // chat flow: nothing
        assertEquals(2, Strategist.instance.guiMode);
        assertEquals(0, Strategist.instance.compassMode);
        assertEquals(3, Strategist.instance.commonChatShowTypes);
        // Compared with the first check, only entries 3, 4 and 6 change, to 2, 0 and 3: the
        // interface, compass and chat values the client shows above.
        assertArrayEquals(new int[] {1, 1, 1, 2, 0, 0, 3, 1}, hero.options);
    }

    @Test
    public void c_photoPickedOnThePlatformIsListedAndRenamed() throws Exception {
        open(2, 3);
        assertEquals(0, shown().curListArray.length);
        // The pick arrives with no name, and the list names it "Фото 1".
        Com.midlet.onIncomeImagePick(GameData.png(8, 8, 0), "png", 67); // the platform's picked image
        assertArrayEquals(new String[] {"Фото 1"}, shown().curListArray);
        MenuManager.instance.activateListEl(0);
        assertArrayEquals(new String[] {"Посмотреть", "Переименовать", "Удалить"}, shown().curListArray);
        MenuManager.instance.activateListEl(1);
        MenuManager.instance.getCurMenuList().onTextSelected("Море");
        assertArrayEquals(new String[] {"Море"}, shown().curListArray);
        // The stored photo's url is a file URI, and the file behind it must not be empty.
        assertTrue(new File(URI.create(hero.photos.get(0).url)).length() > 0);
    }

    @Test
    public void e_servicesWithoutCrystalsOfferThemAndBuyingPaysNothing() throws Exception {
        // gold, retraining, premium x1, protection, bag, race (the other one), gender (male, then
        // yes: -1), each from list 37 to the "get crystals?" window
        int[][] paths = {{3}, {4}, {5, 0}, {6}, {7}, {8, 0}, {9, 0, -1}};
        for (int[] path : paths) {
            MenuManager.instance.showMenu(0);
            MenuManager.instance.activateListEl(4);
            for (int row : path)
                if (row < 0)
                    yes();
                else
                    MenuManager.instance.activateListEl(row);
            assertEquals(222, shown().curMenuId);
            // Yes in the "get crystals?" window must not give any crystals.
            yes();
            assertEquals(0, Strategist.instance.GP_Crystals);
        }
        open(4, 10); // pet name: there is no pet
        assertEquals(37, shown().curMenuId);
        assertEquals(0, hero.crystals);
    }

    @Test
    public void f_autoLoginOffAsksThePassword() throws Exception {
        open(5, 12);
        // Row 12 toggles auto-login, so after this the continue step stops at password window 212.
        assertTrue(!Com.autoGameEnter);
        exitAndContinue();
        assertEquals(212, shown().curMenuId);
        MenuManager.instance.getCurMenuList().onTextSelected("abc123");
        ClientJobsTest.waitFor(ClientJobsTest::onMap, 30);
    }

    @Test
    public void g_changedPasswordIsTheOneThatLogsIn() throws Exception {
        open(5, 13);
        // The stay on window 131 shows the refusal.
        MenuManager.instance.getCurMenuList().onTextSelected("abcdef"); // letters only: refused
        assertEquals(131, shown().curMenuId);
        MenuManager.instance.getCurMenuList().onTextSelected("new123");
        yes();
        assertEquals("new123", hero.password);
        // Set on the server only, so seeing 3 on the client after the re-login proves it came with
        // the login data.
        hero.crystals = 3; // given by the test: nothing sells crystals
        exitAndContinue();
        MenuManager.instance.getCurMenuList().onTextSelected("abc123");
        // The old password is now wrong: the client reports that code and stays in the login state
        // until new123 is sent.
        assertEquals(Com.NOLOGIN_STATE_WRONG_PASSWORD, Com.lastCantLoginCode);
        assertEquals(ClientState.CLIENT_STATE_LOGIN, ClientState.instance.get());
        MenuManager.instance.getCurMenuList().onTextSelected("new123");
        ClientJobsTest.waitFor(ClientJobsTest::onMap, 30);
        // what the stand-in kept comes back with the new login
        assertEquals("Люблю лёд", Strategist.instance.GP_AboutMe);
        assertArrayEquals(new boolean[] {false, true, true, true, true}, toggles());
        assertEquals(2, Strategist.instance.guiMode);
        assertEquals(1, Strategist.instance.GP_SelfSkillsLevels[0]);
        assertEquals(3, Strategist.instance.GP_Crystals);
    }

    @Test
    public void h_goldForCrystals() throws Exception {
        open(4, 3);
        MenuManager.instance.getCurMenuList().onNumberSelected(2);
        yes();
        assertEquals(1, Strategist.instance.GP_Crystals);
        // This assumes gold is still the starting 100. Selling 2 of the 3 crystals leaves 1 and
        // adds 2 × GOLD_PER_CRYSTAL.
        assertEquals(100 + 2 * HeroServices.GOLD_PER_CRYSTAL, Strategist.instance.GP_Money);
        assertEquals(1, hero.crystals);
    }

    @Test
    public void i_autoLoginOnGoesStraightIn() throws Exception {
        open(5, 12);
        // The second press of row 12 turns auto-login back on, so continuing reaches the map
        // without window 212.
        assertTrue(Com.autoGameEnter);
        exitAndContinue();
        ClientJobsTest.waitFor(ClientJobsTest::onMap, 30);
    }
}
