package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.MenuPlayerDescription;
import SyleNor.MenuSupport;

import Moduls.chat.Chat;

import ralroto.BattleManager;
import ralroto.calls.BattleCall;
import ralroto.calls.BattleCallsHero;

import java.util.Vector;

/**
 * Another hero's card (63), the neighbours (70) and the duel calls (250).
 *
 * Requests chosen here (all ints big-endian, UTF as DataOutputStream.writeUTF, BATCH = the
 * indirect block of IndirectNetworkHandler):
 * <pre>
 * 4640000 neighbours, list 70
 *   request: int 4640000
 *   reply:   int 4640001; int n; n x MenuPlayerDescription {UTF name, UTF aboutMe, int level,
 *            StrategGraphic, int id}
 *            any other code: nothing more, the list is empty
 * 4810000 invite to the party, card 63 item 2
 *   request: int 4810000; int playerId
 *   reply:   int 4810001; BATCH   ("Приглашение отправлено")
 *            int 4810003          ("Автоотказ от отряда!")
 *            any other code: nothing more ("Провал!")
 * 1393000 decline a duel call, or cancel one's own call, windows 167/168
 *   request: int 1393000; int withPlayerId
 *   reply:   int 1393001; BATCH   (should remove the call: HeroEventRemoveBattleCall)
 *            int 1393003; UTF msg (shown, e.g. the refusal item Com.c_battle_reject_item_name is missing)
 *            any other code: nothing more ("Провал!")
 * </pre>
 * Example frames (4-byte length little-endian with each byte XOR 0x80, then the body; the BATCH
 * shown is the smallest one, 00 | 00 00 00 02 | 00 = big version 0, version 2, no events, and its
 * version must be the client's next one):
 *   4640000 request  84 80 80 80 | 00 46 CD 00
 *   4640001 reply, n = 0  88 80 80 80 | 00 46 CD 01 00 00 00 00
 *   4810000 request, playerId 7  88 80 80 80 | 00 49 65 10 00 00 00 07
 *   4810001 reply  8A 80 80 80 | 00 49 65 11 00 00 00 00 02 00
 *   4810003 reply  84 80 80 80 | 00 49 65 13
 *   1393000 request, withPlayerId 7  88 80 80 80 | 00 15 41 68 00 00 00 07
 *   1393001 reply  8A 80 80 80 | 00 15 41 69 00 00 00 00 02 00
 *   1393003 reply, msg "x"  87 80 80 80 | 00 15 41 6B 00 01 78
 * Accepting a call is BattleManager.createFightWithPlayer(withPlayerId) (1392000): the server starts
 * the fight because that player's call is pending.
 */
public class NeighborsMenuList extends MenuList
{
    /**
     * Calls shown in list 250, in row order.
     */
    private static final Vector duelsShown = new Vector();

    private int duelPlayerId;
    private boolean duelFromList;

    public NeighborsMenuList(int id, int backMenu, String items)
    {
        super(id, backMenu, items);
        switch (id)
        {
            case 63:
                hints = Mystery.vectorFromString("|Посмотри снаряжение героя|Позови героя в свой отряд||Напиши герою в приват|Обменяйся золотом и вещами|Фотографии героя");
                break;
        }
    }

    public static void showDuelsMenu()
    {
        MenuManager.instance.showMenu(250);
    }

    public void showOneDuelAction(int withPlayerId, String withPlayerName, boolean initiator, boolean fromList)
    {
        duelPlayerId = withPlayerId;
        duelFromList = fromList;
        if (initiator)
        {
            showYesNoMenu(167, Mystery.stringFormat("Отменить вызов на дуэль для %?", withPlayerName));
        }
        else
        {
            String text = Mystery.stringFormat("% вызывает тебя на дуэль", withPlayerName);
            if (Com.c_battle_reject_item_name.length() > 0)
                text += "\nДля отказа нужен предмет: " + Com.c_battle_reject_item_name;
            showYesNoMenu(168, text, "Сражаться", "Отказать");
            disableBackgroundClick();
        }
    }

    protected Vector onGenerateItemsAndSkipsEvent(int menuId)
    {
        switch (menuId)
        {
            case 63:
            {
                clearSkips();
                if (MenuSupport.instance.otherPlayerMenuPeace)
                    addSkip(3);
                return super.onGenerateItemsAndSkipsEvent(menuId);
            }
            case 70:
            {
                NetRequest request = new NetRequest();
                try
                {
                    request.writeHeader(4640000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return MenuSupport.instance.requestOtherPlayers(request, 4640001);
            }
            case 250:
            {
                Vector v = new Vector();
                Vector calls = BattleCallsHero.instance.getCalls();
                duelsShown.removeAllElements();
                for (int i = 0; i < calls.size(); i++)
                {
                    duelsShown.addElement(calls.elementAt(i));
                    v.addElement(((BattleCall) calls.elementAt(i)).getTitleForFastInfo());
                }
                return v;
            }
            default:
                return super.onGenerateItemsAndSkipsEvent(menuId);
        }
    }

    protected void onGenerateHintEvent(int menuId, int itemIndex)
    {
        switch (menuId)
        {
            case 63:
            {
                MenuPlayerDescription player = MenuSupport.instance.otherPlayerMenuPlayer;
                hideStrateg();
                if (itemIndex == 0)
                {
                    showTopHintText(player.name + "\n" + player.aboutMe);
                    showStrateg(player.strategGraphic);
                }
                else if (itemIndex == 3)
                    showTopHintText(MenuSupport.instance.otherPlayerMenuAtackInfo);
                else
                    super.onGenerateHintEvent(menuId, itemIndex);
            } break;
            case 70:
            {
                showTopHintText(MenuSupport.instance.otherPlayers[itemIndex].aboutMe);
                showStrateg(MenuSupport.instance.otherPlayers[itemIndex].strategGraphic);
            } break;
            case 250:
            {
                showTopHintText(((BattleCall) duelsShown.elementAt(itemIndex)).initiator ?
                        "Ты вызвал на дуэль" : "Вызывает тебя на дуэль");
            } break;
            default:
                super.onGenerateHintEvent(menuId, itemIndex);
                break;
        }
    }

    protected int onGenerateBackIdEvent(int menuId)
    {
        switch (menuId)
        {
            case 63:
                // 0 is the map click: back leads into the game.
                return MenuSupport.instance.otherPlayerMenuBack > 0 ? MenuSupport.instance.otherPlayerMenuBack : -2;
            case 70:
            case 250:
                return GameCommons.instance.isFromGameMenu ? -2 : 36;
            default:
                return super.onGenerateBackIdEvent(menuId);
        }
    }

    protected void onListClickEvent(int menuId, int itemIndex) throws Exception
    {
        switch (menuId)
        {
            case 63:
            {
                MenuPlayerDescription player = MenuSupport.instance.otherPlayerMenuPlayer;
                switch (itemIndex)
                {
                    case 0:
                        showOKMenu(73, player.name + "\n" + player.aboutMe, true, player.strategGraphic, false, -1, -1, false, null);
                        break;
                    case 1:
                        new ItemsMenuList().showOtherItemsMenu(player.race, player.gender,
                                MenuSupport.instance.otherPlayerMenuIcons,
                                MenuSupport.instance.otherPlayerMenuItems,
                                MenuSupport.instance.otherPlayerMenuItemsInfos,
                                MenuSupport.instance.otherPlayerMenuItemsCont,
                                player.strategGraphic);
                        break;
                    case 2:
                        invitePlayerToParty(player.id);
                        break;
                    case 3:
                        // The game walks up to the hero (tap control) and attacks it in weapon range.
                        closeMenu();
                        if (Com.touchControlType == Com.TOUCH_CONTROL_TYPE_TOUCH)
                            Com.GameTh.gameControllDirectData.activateAtackToPlayer(player.id);
                        else
                            Com.GameTh.gameControllAnalogData.activateAtackToPlayer(player.id);
                        break;
                    case 4:
                        Chat.instance.startPrivateChat(player.id);
                        break;
                    case 5:
                        TradeMenuList.instance.tradeMenuStartNew(-1, player.id, 63);
                        break;
                    case 6:
                        MenuSupport.instance.tempStartegId = player.id;
                        showListMenu(67);
                        break;
                }
            } break;
            case 70:
            {
                Com.startOnPlayerClick(MenuSupport.instance.otherPlayers[itemIndex].id, 70);
            } break;
            case 250:
            {
                BattleCall call = (BattleCall) duelsShown.elementAt(itemIndex);
                showOneDuelAction(call.withPlayerId, call.withPlayerName, call.initiator, true);
            } break;
        }
    }

    protected void onOKMenuEvent(int backIndex)
    {
        switch (backIndex)
        {
            case 73:
                showListMenu(63);
                break;
        }
    }

    protected void onYesNoEnterEvent(int backIndex, boolean res) throws Exception
    {
        switch (backIndex)
        {
            case 167:
            case 168:
            {
                if (res && backIndex == 168)
                {
                    closeMenu();
                    BattleManager.createFightWithPlayer(duelPlayerId);
                    return;
                }
                if (res || backIndex == 168)
                    declineDuel(duelPlayerId);
                if (duelFromList && BattleCallsHero.instance.getCallsCount() > 0)
                    showListMenu(250);
                else if (duelFromList && !GameCommons.instance.isFromGameMenu)
                    showListMenu(36);
                else
                    closeMenu();
            } break;
        }
    }

    private void invitePlayerToParty(int playerId)
    {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try
        {
            request.writeHeader(4810000);
            request.dos.writeInt(playerId);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4810001)
            {
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                showFloatMessage("Приглашение отправлено");
            }
            else if (pack == 4810003)
                showFloatMessage("Автоотказ от отряда!");
            else
                showFloatMessage("Провал!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Com.PrBarTh.Stop();
    }

    private void declineDuel(int withPlayerId)
    {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try
        {
            request.writeHeader(1393000);
            request.dos.writeInt(withPlayerId);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 1393001)
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
            else if (pack == 1393003)
                showFloatMessage(request.dis.readUTF());
            else
                showFloatMessage("Провал!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Com.PrBarTh.Stop();
    }
}
