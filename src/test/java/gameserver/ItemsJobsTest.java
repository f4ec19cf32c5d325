package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Moduls.InventoryItem;
import Moduls.Strategist;

import SyleNor.MenuManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The item jobs of the inventory (window 5, lists 10 and 11 and their dialogs), in name order on
 * one new hero, whose kit from the stand-in is: [0] a sword at 60/100, [1] mail at 80/100, [2] 3
 * bottles, [3] 2 chests, [4] a sample of a look (all, when sold, bring half their cost); 100 gold.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemsJobsTest {

    static final String NAME = "Кладовщик";
    /** Inventory slots (ItemsMenuList.ITEMS_TYPES_BY_SLOT) of armour, weapons, chests, pets, bottles. */
    static final int ARMOUR = 1, WEAPON = 5, CHEST = 10, PET = 12, BOTTLE = 14;

    @BeforeClass
    public static void start() throws Exception {
        ClientJobsTest.startServerAndClient();
        ClientJobsTest.register(NAME);
        ClientJobsTest.waitFor(ClientJobsTest::onMap, 30);
    }

    @AfterClass
    public static void stop() throws Exception {
        ClientJobsTest.stopServer();
    }

    /** Menu, inventory, the slot, row `row` of its items (list 10), then action `action` of list 11. */
    static void act(int slot, int row, int action) throws Exception {
        MenuManager.instance.showMenu(0);
        MenuManager.instance.activateListEl(3);
        MenuManager.instance.getCurMenuList().onInventorySelected(slot);
        MenuManager.instance.activateListEl(row);
        MenuManager.instance.activateListEl(action);
    }

    static void yes() {
        MenuManager.instance.getCurMenuList().onYesNoSelected(true, false);
    }

    static InventoryItem item(int k) {
        return (InventoryItem) Strategist.instance.items.elementAt(k);
    }

    static Heroes.Hero hero(String name) {
        return ClientJobsTest.server.heroes.get(name);
    }

    @Test
    public void a_putOnAndTakeOffChangeTheAttack() throws Exception {
        assertEquals(5, Strategist.instance.items.size());
        act(WEAPON, 0, 0);
        assertEquals(1, item(0).state);
        assertEquals(20, Strategist.instance.avatarAtack);
        MenuManager.instance.activateListEl(0); // list 10 again, the worn sword first
        MenuManager.instance.activateListEl(1);
        assertEquals(0, item(0).state);
        assertEquals(10, Strategist.instance.avatarAtack);
        assertEquals(0, hero(NAME).items.get(0).state);
    }

    @Test
    public void b_aBottleUsedAddsExperience() throws Exception {
        act(BOTTLE, 0, 2);
        assertEquals(20, Strategist.instance.GP_Exp);
        assertEquals(2, item(2).count);
    }

    @Test
    public void c_sellingGivesGold() throws Exception {
        act(BOTTLE, 0, 12);
        MenuManager.instance.activateListEl(1); // how many: 1
        yes();
        assertEquals(105, Strategist.instance.GP_Money);
        assertEquals(1, item(2).count);
        assertEquals(105, hero(NAME).gold);
    }

    @Test
    public void d_repairOneThenAllWorn() throws Exception {
        act(WEAPON, 0, 10);
        yes();
        assertEquals(100, item(0).durability);
        assertEquals(85, Strategist.instance.GP_Money);
        act(ARMOUR, 0, 0);
        assertEquals(5, Strategist.instance.avatarArmor);
        MenuManager.instance.showMenu(0);
        MenuManager.instance.activateListEl(3);
        MenuManager.instance.getCurMenuList().onInventoryFixSelected();
        yes();
        assertEquals(100, item(1).durability);
        assertEquals(65, Strategist.instance.GP_Money);
    }

    @Test
    public void e_sharpenThenGiveTheSamplesLook() throws Exception {
        act(WEAPON, 0, 3);
        yes();
        assertEquals(1, item(0).upgradeLevel);
        assertEquals(11, item(0).changeAtackNow);
        assertEquals(45, Strategist.instance.GP_Money);
        act(WEAPON, 1, 9); // the sample, "give a look"
        MenuManager.instance.activateListEl(0); // list 207: the sword
        yes();
        assertEquals(4, Strategist.instance.items.size());
        assertEquals(1, item(0).setSpritesSlot.length);
        assertEquals(8, hero(NAME).items.get(0).look);
    }

    @Test
    public void f_chestsOpenIntoPetsThatAreSummonedAndTrained() throws Exception {
        act(CHEST, 0, 5); // open one
        assertEquals(1, item(3).count);
        assertEquals("Волчонок", item(4).name);
        act(CHEST, 0, 6); // open all: the rest
        MenuManager.instance.getCurMenuList().onOKSelected();
        // no chest left: back to the inventory (menu 5), with no "Список пуст" over it
        assertEquals(5, MenuManager.instance.getCurMenuList().getCurMenuId());
        assertEquals("Волчонок", item(3).name);
        assertEquals(5, Strategist.instance.items.size());
        act(PET, 0, 7);
        assertEquals(1, item(3).state);
        assertEquals(90, item(3).durability);
        act(PET, 0, 8); // the summoned pet is the first row
        MenuManager.instance.activateListEl(0); // list 97: speed
        yes();
        assertEquals(1, item(3).getUpgradeByKey((byte) 0));
        assertEquals(25, Strategist.instance.GP_Money);
    }

    @Test
    public void g_forgingWithTooLittleGoldIsRefusedByTheClientThenGoesThrough() throws Exception {
        act(ARMOUR, 0, 4);
        assertEquals(11, MenuManager.instance.getCurMenuList().getCurMenuId()); // "not enough gold", back
        assertEquals("Кольчуга", hero(NAME).items.get(1).kind().name);
        act(PET, 1, 12); // sell the other pet for 25
        yes();
        act(ARMOUR, 0, 4);
        yes();
        assertEquals("Латы", item(1).name);
        assertEquals(20, Strategist.instance.GP_Money);
        assertEquals(0, Strategist.instance.avatarArmor);
        assertTrue(hero(NAME).items.stream().noneMatch(it -> it.kind().name.equals("Кольчуга")));
    }
}
