package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Moduls.Strategist;

import SyleNor.ListTypes.MarketMenuList;
import SyleNor.MenuManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The market: a hero puts its sword up from the item menu, a second hero (a client in its own JVM,
 * this class's main) finds it by text and buys it, the seller takes another lot back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MarketJobsTest {

    private static final String SELLER = "Продавец", BUYER = "Покупатель";

    @BeforeClass
    public static void start() throws Exception {
        ClientJobsTest.startServerAndClient();
        ClientJobsTest.register(SELLER);
        ClientJobsTest.waitFor(ClientJobsTest::onMap, 30);
    }

    @AfterClass
    public static void stop() throws Exception {
        ClientJobsTest.stopServer();
    }

    /** Menu, world, market, then row `row` of list 100. */
    private static void market(int row) throws Exception {
        MenuManager.instance.showMenu(0);
        MenuManager.instance.activateListEl(0);
        MenuManager.instance.activateListEl(7);
        MenuManager.instance.activateListEl(row);
    }

    private static String[] rows() {
        return MenuManager.instance.getCurMenuList().makeSnapshot().curListArray;
    }

    /** Item menu "put on the market" (a single piece: no count asked), then the price. */
    private static void putUp(int slot, int price) throws Exception {
        ItemsJobsTest.act(slot, 0, 11);
        MenuManager.instance.activateListEl(price);
    }

    @Test
    public void a_aLotPutUpIsAmongTheOffersAndBoughtByAnotherHero() throws Exception {
        putUp(ItemsJobsTest.WEAPON, 60);
        assertEquals(97, Strategist.instance.GP_Money); // a fee of 5%
        assertEquals(4, Strategist.instance.items.size());
        market(0);
        assertEquals(Arrays.asList("Меч"), Arrays.asList(rows()));
        market(1);
        assertEquals(Arrays.asList("Меч"), Arrays.asList(rows()));

        File tmp = Files.createTempDirectory(new File("target").toPath(), "buyer").toFile(); // its own record stores
        Process buyer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Djava.io.tmpdir=" + tmp,
                "-Djdk.net.hosts.file=" + new File("stubs/hosts").getAbsolutePath(), MarketJobsTest.class.getName())
                .redirectErrorStream(true).redirectOutput(new File("target", "market-buyer.log")).start();
        assertTrue("the buyer did not end", buyer.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, buyer.exitValue());

        assertEquals("Меч", ItemsJobsTest.hero(BUYER).items.get(5).kind().name);
        assertEquals(40, ItemsJobsTest.hero(BUYER).gold);
        ClientJobsTest.waitFor(() -> Strategist.instance.GP_Money == 157, 10); // the poll brings the gold
        market(2);
        Field sells = MarketMenuList.class.getDeclaredField("sells");
        sells.setAccessible(true);
        assertEquals("Меч купил " + BUYER + " за 60", sells.get(MenuManager.instance.getCurMenuList()));
    }

    @Test
    public void b_anOwnLotTakenBackReturnsToTheInventory() throws Exception {
        putUp(ItemsJobsTest.ARMOUR, 30);
        assertEquals(3, Strategist.instance.items.size());
        market(1);
        assertEquals(Arrays.asList("Кольчуга"), Arrays.asList(rows()));
        MenuManager.instance.activateListEl(0);
        ItemsJobsTest.yes();
        assertEquals("Кольчуга", ItemsJobsTest.item(3).name);
        assertEquals(156, Strategist.instance.GP_Money);
    }

    /** The buyer: a new hero searches the market for "меч" and buys the first lot; exit 0 when it holds it. */
    public static void main(String[] args) {
        try {
            applet.Main.main(new String[0]);
            ClientJobsTest.waitFor(ClientJobsTest::onMenu1, 60);
            ClientJobsTest.register(BUYER);
            ClientJobsTest.waitFor(ClientJobsTest::onMap, 60);
            market(3);
            MenuManager.instance.getCurMenuList().onTextSelected("меч");
            MenuManager.instance.activateListEl(0);
            ItemsJobsTest.yes();
            boolean bought = Strategist.instance.GP_Money == 40 && ItemsJobsTest.item(5).name.equals("Меч");
            System.exit(bought ? 0 : 1);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
