/*
 * Builds the clan-member actions menu (list 55) and the rank menu (list 57) for the member held in
 * MenuSupport.instance.curFriend. Before either list is shown, actualizeFreindInfo asks the server
 * for that member's ranks and logs and stores them in shared static fields. Those fields feed the
 * rank labels and the hints. Which actions are hidden depends on the ClanMenuList role flags and
 * on whether the member is the player. Numeric prompts and yes/no confirmations chain through
 * backKey codes (125 to 129) to the network calls that carry out transfers, rank changes and other
 * clan actions.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.NetRequest;

import Engine.Delegate;
import Engine.MathGame;
import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.MenuSnapshotDelegate;
import SyleNor.MenuSupport;

import Moduls.Strategist;

import java.util.Vector;

/**
 * Handles menu ids 55 and 57 itself and passes every other id to MenuList.
 */
public class LiederActionsMenuList extends MenuList
{
    public LiederActionsMenuList(int itemsMenuID, int backMenuID, String title)
    {
        super(itemsMenuID, backMenuID, title);
    }
    /**
     * Ranks of the member in curFriend, not of the player, set only by a successful
     * actualizeFreindInfo reply; they stay as they were if a request fails.
     */
    public static boolean isClanLeader, isClanGeneral,
                        isClanHerald, isClanInquirer, isClanPathfinder,
                        isClanRecruiter, isClanStudent, isClanTreasurer;
    /**
     * List 55 is generated by the parent from its item ids after skips are set here, while list 57
     * returns its labels directly.
     */
    protected Vector onGenerateItemsAndSkipsEvent(int itemsID)
    {
        switch (itemsID)
        {
            case 55:
            {
                // Refreshes the member's ranks and logs over the network before the hints for this
                // list can read them.
                actualizeFreindInfo(this);

                // Skip indexes line up with the item indexes handled in onListClickEvent and
                // onGenerateHintEvent.
                clearSkips();
                int countSkips = 0;

                // Items 0 and 2 are hidden when the selected member is the player.
                if(MenuSupport.instance.curFriend == Strategist.instance.id)
                {
                    addSkip(0);
                    countSkips++;
                }

                if(!ClanMenuList.isClanLeader && !ClanMenuList.isClanTreasurer)
                {
                    addSkip(1);
                    countSkips++;
                }

                if(MenuSupport.instance.curFriend == Strategist.instance.id)
                {
                    addSkip(2);
                    countSkips++;
                }

                if((!ClanMenuList.isClanLeader && !ClanMenuList.isClanRecruiter) || MenuSupport.instance.curFriend == Strategist.instance.id)
                {
                    addSkip(3);
                    countSkips++;

                }

                if(!ClanMenuList.isClanLeader && !ClanMenuList.isClanGeneral)
                {
                    addSkip(4);
                    countSkips++;
                }

                if(!ClanMenuList.isClanLeader && !ClanMenuList.isClanInquirer)
                {
                    addSkip(5);
                    countSkips++;
                }

                // Items 6 and 7 are hidden together.
                if(!ClanMenuList.isClanLeader && !ClanMenuList.isClanPathfinder)
                {
                    addSkip(6);
                    countSkips++;

                    addSkip(7);
                    countSkips++;
                }

                if(!ClanMenuList.isClanLeader || MenuSupport.instance.curFriend == Strategist.instance.id)
                {
                    addSkip(8);
                    countSkips++;
                }

                // Item 9 stays visible only when all nine earlier items were skipped. A player
                // with no clan role viewing themselves adds skips 0 to 8, nine in total, so only
                // item 9 remains. The same player viewing another member adds 1, 3, 4, 5, 6, 7 and
                // 8, seven in total, so item 9 is hidden too.
                if (countSkips < 9)
                {
                    addSkip(9);
                }

                return super.onGenerateItemsAndSkipsEvent(itemsID);
            }
            case 57:
            {
                Vector v = new Vector();
                clearSkips();

                // Hides the first label, the General toggle, unless the player is clan leader.
                if(!ClanMenuList.isClanLeader)
                {
                    addSkip(0);
                }

                // Label order is the rank index the server receives in onListClickEvent, from 0
                // for General to 6 for Pathfinder. Each label offers to remove the rank if the
                // member holds it and to grant it otherwise.
                v.addElement(isClanGeneral ? "Отнять Генерала" : "Сделать Генералом");
                v.addElement(isClanStudent ? "Отнять Курсанта" : "Сделать Курсантом");
                v.addElement(isClanRecruiter ? "Отнять Вербовщика" : "Сделать Вербовщиком");
                v.addElement(isClanHerald ? "Отнять Герольда" : "Сделать Герольдом");
                v.addElement(isClanTreasurer ? "Отнять Казначея" : "Сделать Казначеем");
                v.addElement(isClanInquirer ? "Отнять Дознавателя" : "Сделать Дознавателем");
                v.addElement(isClanPathfinder ? "Отнять Следопыта" : "Сделать Следопытом");
                return v;
            }

            default:
            {
                return super.onGenerateItemsAndSkipsEvent(itemsID);
            }
        }
    }

    /**
     * Hint texts shown for items 5, 6 and 7 of list 55; an empty string selects the "nothing
     * happened" hint.
     */
    public static String clanTrespasses = "", clanPvPFights = "", clanPvEFights = "";

    /**
     * Request 4490030 carries the member id. A reply of 4490031 must be followed by exactly eight
     * booleans and three UTF strings in the order read below. Any other reply code closes the
     * current menu. An exception is only printed, and the progress bar is stopped on both paths.
     * The menu parameter is not used.
     */
    public static void actualizeFreindInfo(LiederActionsMenuList menu)
    {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try
        {
            request.dos.writeInt(4490030);
            request.dos.writeInt(MenuSupport.instance.curFriend);
            Com.sendRequest(request);

            int pack = request.dis.readInt();
            if(pack == 4490031)
            {
                // The read order differs from the label order in list 57; it must match the order
                // in which the server writes the fields.
                isClanLeader = (request.dis.readBoolean());
                isClanGeneral = (request.dis.readBoolean());
                isClanStudent = (request.dis.readBoolean());
                isClanRecruiter = (request.dis.readBoolean());
                isClanHerald = (request.dis.readBoolean());
                isClanTreasurer = (request.dis.readBoolean());
                isClanInquirer = (request.dis.readBoolean());
                isClanPathfinder = (request.dis.readBoolean());

                clanTrespasses = request.dis.readUTF();
                clanPvPFights = request.dis.readUTF();
                clanPvEFights = request.dis.readUTF();
            }
            else
            {
                MenuManager.instance.closeMenu();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        Com.PrBarTh.Stop();
    }

    protected void onGenerateHintEvent(int itemsID, int focusedItem)
    {
        switch(itemsID)
        {
            case 55:
            {
                switch (focusedItem)
                {
                    case 0:
                    {
                        // Item 0 is the paid teleport to the member, and its price comes from
                        // Com.c_clan_teleport_cost.
                        showTopHintText("Переместиться к другу. Цена " + Com.c_clan_teleport_cost + "\u027e\u027f");
                    } break;
                    case 1:
                    {
                        // Only non-leaders are shown the daily cap, filled into the $ placeholder
                        // from Com.c_clan_treasure_max_percents_per_day.
                        if (ClanMenuList.isClanLeader)
                            showTopHintText("Дать любую сумму из казны этому соклановцу");
                        else
                            showTopHintText(Mystery.stringFormat("Дать любую сумму из казны этому соклановцу, но не больше $% в день от казны в сумме на все переводы", '$', new String[]{Integer.toString(Com.c_clan_treasure_max_percents_per_day)}));
                    } break;
                    case 2:
                    {
                        showTopHintText("Обменяйся золотом и вещами");
                    } break;
                    case 3:
                    {
                        showTopHintText("Исключи его из клана");
                    } break;
                    case 4:
                    {
                        showTopHintText("Забрать или дать звание");
                    } break;
                    case 5:
                    {
                        if(clanTrespasses.length() > 0)
                            showTopHintText("Совершенные переходы:\n" + clanTrespasses);
                        else
                            showTopHintText("Переходов не было");
                    } break;
                    case 6:
                    {
                        // Item 6 shows the PvE log and item 7 the PvP log.
                        if(clanPvEFights.length() > 0)
                            showTopHintText("Совершенные бои:\n" + clanPvEFights);
                        else
                            showTopHintText("Боев не было");
                    } break;
                    case 7:
                    {
                        if(clanPvPFights.length() > 0)
                            showTopHintText("Совершенные бои:\n" + clanPvPFights);
                        else
                            showTopHintText("Боев не было");
                    } break;
                    case 8:
                    {
                        showTopHintText("Отдать ему власть над кланом, ты перестанешь быть лидером");
                    } break;
                    case 9:
                    {
                        showTopHintText("Это ты");
                    } break;
                }
            } break;
            case 57:
            {
                showTopHintText("Назначь или отними звание");
            } break;

            default:
            {
                super.onGenerateHintEvent(itemsID, focusedItem);
            } break;
        }
    }
    /**
     * Each backKey was set when the matching yes/no prompt was opened in onNumberEnterEvent or
     * onListClickEvent.
     */
    protected void onYesNoEnterEvent(int backKey, boolean res) throws Exception
    {
        switch(backKey)
        {
            // Confirms the treasury transfer, sending the amount stored by onNumberEnterEvent. The
            // reply gives the amount actually moved and the new treasury total, which replaces
            // ClanMenuList.clanTreasure. List 55 is shown again whether the answer was yes or no.
            case 126:
            {
                if(res)
                {
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    try
                    {
                        request.dos.writeInt(4490040);
                        request.dos.writeInt(MenuSupport.instance.curFriend);
                        request.dos.writeInt(goldCountToClaner);
                        Com.sendRequest(request);

                        int pack = request.dis.readInt();
                        if(pack == 4490041)
                        {
                            int count = request.dis.readInt();
                            ClanMenuList.clanTreasure = request.dis.readInt();
                            showFloatMessage(Mystery.processTemplate("Переведено %\u027c\u027d", count));
                        }
                        else
                        {
                            showFloatMessage("Запрещено");
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                }
                showListMenu(55);
            } break;
            // 127 is the teleport and 128 the expulsion; Com.ProcessClanActions receives the
            // backKey to tell them apart. The applicants flag is cleared before the clan members
            // list 51 is shown.
            case 127:
            case 128:
            {
                if (res)
                    Com.ProcessClanActions(backKey);
                MenuSupport.instance.isApplicantsForClanRequest = false;
                showListMenu(51);
            }break;
            // Handing over leadership returns to list 48 instead of the members list.
            case 129:
            {
                if (res)
                    Com.ProcessClanActions(backKey);
                showListMenu(48);
            }break;
        }
    }

    /**
     * Amount entered for a transfer, held between the number prompt and the yes/no answer under
     * backKey 126.
     */
    private int goldCountToClaner = 0;

    public void onNumberEnterEvent(int backKey, int number)
    {
        switch(backKey)
        {
            case 125:
            {
                // The amount is kept because the confirmation handler receives only a yes/no
                // result.
                goldCountToClaner = number;
                showYesNoMenu(126, Mystery.stringFormat("Перевести соклановцу $\u027c\u027d из казны клана?",'$', new String[]{String.valueOf(goldCountToClaner)}));
            }break;
        }
    }

    protected void onNumberCancelEvent(int backKey)
    {
        switch (backKey)
        {
            case 125:
            {
                // Cancelling the amount prompt returns to the actions list without a request.
                showListMenu(55);
            }break;
        }
    }

    protected void onListClickEvent(int itemsID, int itemIndex) throws Exception
    {
        switch(itemsID)
        {
            case 55:
            {
                // Items 5, 6 and 7 have no click case here, so they only show hints.
                switch(itemIndex)
                {
                    case 0:
                    {
                        // With too few crystals, the buy-crystals offer gets a delegate holding a
                        // snapshot of this menu.
                        if(Strategist.instance.GP_Crystals < Com.c_clan_teleport_cost)
                        {
                            ServicesMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_clan_teleport_cost);
                        }
                        else
                        {
                            showYesNoMenu(127, "Переместиться к другу. Цена " + Com.c_clan_teleport_cost + "\u027e\u027f");
                        }
                    }break;
                    case 1:
                    {
                        // Reserve the treasury must keep, built from minimum days, member count
                        // and per-member cost. The product is formed as a long before being passed
                        // with 1000 to MathGame.ceil.
                        int needGoldForDays = (int)MathGame.ceil((long)Com.c_clan_min_days_gold_left_in_treasury * ClanMenuList.clanMembersCount * Com.c_clan_one_member_cost, 1000L);
                        if(ClanMenuList.clanTreasure > 0)
                        {
                            // Protocol versions below 11 (0xb) skip the reserve check. For
                            // example, with a treasury of 5000 and a reserve of 1200, newer
                            // servers allow amounts from 1 to 3800 and older servers from 1 to
                            // 5000. A treasury at or below the reserve on a newer server shows
                            // "Казна минимальна" instead.
                            if(ClanMenuList.clanTreasure > needGoldForDays || Com.serverProtocolVersion < 0xb)
                            {
                                // The prompt's range runs from 1 to the treasury minus the
                                // reserve, or to the whole treasury on older servers.
                                showNumberEnter(125, 1, Com.serverProtocolVersion < 0xb ? ClanMenuList.clanTreasure : ClanMenuList.clanTreasure - needGoldForDays, "\u027c\u027d", "Сколько золота из казны дать соклановцу");
                            }
                            else
                            {
                                showFloatMessage("Казна минимальна");
                            }
                        }
                        else
                        {
                            showFloatMessage("Казна пуста!");
                        }
                    }break;
                    case 2:
                    {
                        // Opens a trade with the member and passes 55 so the trade menu can return
                        // to this list.
                        TradeMenuList.instance.tradeMenuStartNew(-1, MenuSupport.instance.curFriend, 55);
                    }break;
                    case 3:
                    {
                        showYesNoMenu(128, "Выгнать из клана?");

                    }break;
                    case 4:
                    {
                        showListMenu(57);
                    }break;
                    case 8:
                    {
                        showYesNoMenu(129, "Ты действительно хочешь отдать власть над своим кланом другому игроку???");
                    }break;
                    case 9:
                    {
                        showListMenu(51);

                    }break;
                }
            } break;
            // Request 4490010 sends the member id and the clicked rank index, and reply 4490011
            // means it was applied.
            case 57:
            {
                Com.PrBarTh.Set(true);
                NetRequest request = new NetRequest();

                try
                {
                    request.dos.writeInt(4490010);
                    request.dos.writeInt(MenuSupport.instance.curFriend);
                    request.dos.writeInt(itemIndex);

                    Com.sendRequest(request);
                    int pack = request.dis.readInt();
                    if(pack == 4490011)
                    {
                        showFloatMessage("Успех!");
                    }
                    else
                    {
                        showFloatMessage("Запрещено");
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                // Fetches the member's ranks again and redraws list 57 so each label shows the
                // rank's new state, even after a refusal or an error.
                actualizeFreindInfo(this);
                showListMenu(57);
            } break;

        }
    }

}
