package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Base.Com;
import Base.TextWrite;

import Moduls.Strategist;
import Moduls.chat.Chat;
import Moduls.chat.ChatMessage;
import Moduls.strategevents.StrategEventSupportItemsDifElement;

import SyleNor.ListTypes.ClanMenuList;
import SyleNor.MenuManager;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Clan, party and trade between two players: this JVM's client plays "Первый", a second client in
 * its own JVM (Player, driven through its stdin) plays "Второй", both against the stand-in here.
 * The tests run in name order and go on from each other's state.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroupJobsTest {

    private static Heroes.Hero first, other;

    @BeforeClass
    public static void startBoth() throws Exception {
        Player.startBoth("Первый", "Второй");
        first = ClientJobsTest.server.heroes.get("Первый");
        other = ClientJobsTest.server.heroes.get("Второй");
    }

    @AfterClass
    public static void stopBoth() throws Exception {
        Player.stopBoth();
    }

    /** Steps of this JVM's player. */
    private static void stepsOfFirst(String... steps) throws Exception {
        for (String s : steps)
            Player.step(s);
    }

    /** Steps of the second player, each waited for. */
    private static void stepsOfOther(String... steps) throws Exception {
        Player.second(steps);
    }

    /** Test-only: a level, crystals and maybe an item for h, as events in its next poll. */
    private static void give(Heroes.Hero h, int level, int crystals, boolean item) {
        h.level = level;
        h.crystals = crystals;
        Out ev = new Out().b(-118).s(level).b(-113).i(crystals);
        if (item) {
            h.items.add(new Items.Item(1));
            ev.b(-121).s(1).b(StrategEventSupportItemsDifElement.ACTON_ADD).s(h.items.size() - 1);
            h.writeItem(ev, h.items.size() - 1);
        }
        ClientJobsTest.server.push(h, item ? 3 : 2, ev.bytes());
    }

    /** The rows of the list on screen. */
    private static List<String> rows() {
        return Arrays.asList(MenuManager.instance.getCurMenuList().makeSnapshot().curListArray);
    }

    @Test
    public void a_clanCreateRefusesAnEmptyOrTakenName() throws Exception {
        give(other, 5, 110, false);
        stepsOfOther("wait GP_Crystals 110", "menu 48", "row 0", "text Стражи", "wait isInClan true");
        give(first, 5, 200, false);
        stepsOfFirst("wait GP_Crystals 200", "menu 48", "row 0", "text ", "menu 48", "row 0", "text стражи");
        assertFalse(Strategist.instance.isInClan);
        stepsOfFirst("menu 48", "row 0", "text Вольные");
        assertTrue(Strategist.instance.isInClan);
        assertTrue(ClanMenuList.isClanLeader);
        assertEquals(100, Strategist.instance.GP_Crystals);
        stepsOfFirst("menu 94");
        assertEquals(List.of("Все кланы Предела"), rows());
        stepsOfFirst("row 0");
        assertEquals(List.of("Стражи (1)", "Вольные (1)"), rows());
    }

    @Test
    public void b_clanAboutJoinMembersTreasuryRanksLeadAndKick() throws Exception {
        String about = "Я".repeat(300); // longer than the clan's about (200)
        stepsOfFirst("menu 0", "row 5", "row 2", "systemtext " + about, "menu 48", "row 1", "systemtext Мы вольные");
        stepsOfFirst("menu 0", "row 5", "row 2"); // the signature again, sent as the box holds it
        TextWrite.MessSender send = Com.textWrite.new MessSender();
        send.mode2 = 1;
        send.run();
        assertEquals(about, first.about);
        stepsOfOther("menu 48", "row 8", "yes 105", "wait isInClan false", "chat 1 до вступления");
        stepsOfOther("menu 48", "row 4", "row 0", "yes 113");
        stepsOfFirst("menu 48", "row 4");
        assertEquals(1, rows().size());
        stepsOfFirst("row 0", "yes 108");
        stepsOfOther("wait isInClan true", "chat 1 привет клану");
        stepsOfFirst("menu 48", "row 3");
        assertEquals(2, rows().size());
        stepsOfFirst("row 1", "row 4", "row 4"); // Второй, ranks, treasurer
        assertTrue(ClientJobsTest.server.clans.of(other).ranks(other)[5]);
        // Первый walks off, then "К другу!" (Второй's row 0, 4404000) takes it back to Второй
        MapObjectsJobsTest.close();
        stepsOfFirst("click " + World.px(3) + " " + World.px(7));
        ClientJobsTest.waitFor(() -> Strategist.instance.isStaing() && first.x / GameData.TILE == 3 && first.y / GameData.TILE == 7, 30);
        stepsOfFirst("menu 48", "row 3", "row 1", "row 0", "yes 127");
        ClientJobsTest.waitFor(() -> Strategist.instance.cx == other.x && Strategist.instance.cy == other.y, 10);
        ClientJobsTest.waitFor(() -> first.x == other.x && first.y == other.y, 10); // a poll sent before the -67 may come later
        // the leader's icon (window 135, 4420000) reaches the member as -83
        stepsOfFirst("menu 48", "row 2", "yes 135");
        String icon = ClientJobsTest.server.clans.byName("Вольные").icon;
        assertFalse(icon.isEmpty());
        assertEquals(icon, Strategist.instance.clanIcon);
        stepsOfOther("wait clanIcon " + icon);
        stepsOfFirst("menu 48", "row 6", "yes 116", "wait clanTreasure 100");
        stepsOfFirst("menu 48", "row 3", "row 1", "row 1", "number 40", "yes 126");
        stepsOfOther("wait GP_Money 140");
        assertEquals(60, ClanMenuList.clanTreasure);
        stepsOfFirst("menu 48", "row 3", "row 1", "row 8", "yes 129");
        assertFalse(ClanMenuList.isClanLeader);
        stepsOfOther("wait isClanLeader true", "menu 48", "row 3", "row 0", "row 3", "yes 128");
        stepsOfFirst("wait isInClan false");
        String clanChat = Chat.instance.createChatFlowText(ChatMessage.TYPE_CLAN);
        assertTrue(clanChat.contains("привет клану"));
        assertFalse(clanChat.contains("до вступления"));
        assertEquals("Мы вольные", ClientJobsTest.server.clans.byName("Вольные").about);
    }

    @Test
    public void c_partyInviteRefusedByABusyPlayerThenJoinChatLeadLeaveAndKick() throws Exception {
        assertEquals(Strategist.NON_PARTY, Strategist.instance.partyState); // from the login
        stepsOfOther("menu 71", "row 10"); // Второй refuses parties
        stepsOfFirst("card " + other.id, "row 2");
        assertFalse(ClientJobsTest.server.parties.invites.containsKey(other));
        stepsOfOther("menu 71", "row 10", "chat 3 до отряда");
        stepsOfFirst("card " + other.id, "row 2");
        stepsOfOther("yes 166", "wait partyState 0", "chat 3 привет отряду");
        stepsOfFirst("wait partyState 1", "menu 87");
        assertEquals(2, rows().size());
        ClientJobsTest.waitFor(() -> Chat.instance.createChatFlowText(ChatMessage.TYPE_PARTY).contains("привет отряду"), 10);
        assertFalse(Chat.instance.createChatFlowText(ChatMessage.TYPE_PARTY).contains("до отряда"));
        stepsOfFirst("row 1", "row 1", "yes 137"); // Второй, make leader
        assertEquals(Strategist.PARTY, Strategist.instance.partyState);
        stepsOfOther("wait partyState 1");
        stepsOfFirst("menu 87", "row 0", "row 2", "yes 138"); // leave: a party of one ends
        assertEquals(Strategist.NON_PARTY, Strategist.instance.partyState);
        stepsOfOther("wait partyState 2");
        stepsOfFirst("card " + other.id, "row 2");
        stepsOfOther("yes 166");
        stepsOfFirst("wait partyState 1", "menu 87", "row 1", "row 0", "yes 136"); // kick Второй
        stepsOfOther("wait partyState 2");
        assertEquals(Strategist.NON_PARTY, Strategist.instance.partyState);
    }

    @Test
    public void d_tradeMovesGoldAndItemsWhenBothAgreeAndARefusalMovesNothing() throws Exception {
        int mine = first.items.size(), his = other.items.size(); // the stand-in's kit
        give(first, 5, first.crystals, true);
        stepsOfFirst("wait items " + (mine + 1), "card " + other.id, "row 5", "row 1", "number 30", "row 2", "row 0"); // gold, an item
        stepsOfFirst("row 2", "yes 242");
        assertEquals(0, ClientJobsTest.server.trades.trades.get(0).items.get(0).size()); // taken out
        stepsOfFirst("row 2", "row 0");
        stepsOfFirst("row 3", "row 3", "number 1"); // 1 of the 2 chests, through the count prompt (244)
        assertEquals(Items.KINDS[6].name, rows().get(3));
        stepsOfOther("wait trades 1", "menu 245", "row 0", "row 1", "number 20");
        stepsOfFirst("menu 245");
        assertTrue(rows().get(0).endsWith("Второй"));
        Thread.sleep(3500); // the client's protection interval after the other side's change
        stepsOfFirst("row 0", "lastrow 2");
        stepsOfOther("lastrow 2", "wait GP_Money 150", "wait items " + (his + 2));
        stepsOfFirst("wait GP_Money 90", "wait items " + mine, "wait trades 0"); // the other chest stays
        stepsOfFirst("card " + other.id, "row 5", "row 1", "number 10", "lastrow 1", "yes 241");
        stepsOfOther("wait trades 0", "wait GP_Money 150");
        assertEquals(0, Strategist.instance.trades.size());
        assertEquals(90, Strategist.instance.GP_Money);
    }
}
