package SyleNor.ListTypes;

import Base.Com;
import Base.NetRequest;

import SyleNor.MenuList;
import SyleNor.MenuPlayerDescription;
import SyleNor.MenuSupport;

import Moduls.Strategist;

import ralroto.BattleManager;

import java.util.Vector;

/**
 * The recorded battles (64). A click replays the record through BattleManager.startWatchBattle.
 * A moderator gets a last row "Поиск" that opens the search text 65 of MainMenuList, which stores
 * the text in MenuSupport.moderBattlesListSaveSearchString and shows 64 again.
 *
 * Request chosen here (ints big-endian, UTF as writeUTF):
 * <pre>
 * 4621000 battle records
 *   request: int 4621000; UTF search ("" = the hero's own battles; a moderator's search text)
 *   reply:   int 4621001; int n; n x {MenuPlayerDescription {UTF name, UTF aboutMe, int level,
 *            StrategGraphic, int id} (the opponent; aboutMe is the row's hint); UTF time; UTF logId}
 *            any other code: nothing more, the list is empty
 * </pre>
 * Example frames (4-byte length little-endian with each byte XOR 0x80, then the body; the BATCH
 * shown is the smallest one, 00 | 00 00 00 02 | 00 = big version 0, version 2, no events, and its
 * version must be the client's next one):
 *   4621000 request, search ""  86 80 80 80 | 00 46 82 C8 00 00
 *   4621001 reply, n = 0  88 80 80 80 | 00 46 82 C9 00 00 00 00
 */
public class BattleListMenuList extends MenuList
{
    public BattleListMenuList(int id, int backMenu, String[] items)
    {
        super(id, backMenu, items);
    }

    private static String getSearch()
    {
        String s = MenuSupport.instance.moderBattlesListSaveSearchString;
        return (Strategist.instance.isModer && s != null) ? s : "";
    }

    protected Vector onGenerateItemsAndSkipsEvent(int menuId)
    {
        Vector v = new Vector();
        MenuSupport.instance.otherPlayers = new MenuPlayerDescription[0];
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try
        {
            request.writeHeader(4621000);
            request.dos.writeUTF(getSearch());
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4621001)
            {
                MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis.readInt()];
                for (int i = 0; i < MenuSupport.instance.otherPlayers.length; i++)
                {
                    MenuPlayerDescription battle = new MenuPlayerDescription(request.dis);
                    battle.time = request.dis.readUTF();
                    battle.logId = request.dis.readUTF();
                    MenuSupport.instance.otherPlayers[i] = battle;
                    v.addElement(battle.time + " " + battle.toLevelNameText());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MenuPlayerDescription[] got = new MenuPlayerDescription[v.size()];
            System.arraycopy(MenuSupport.instance.otherPlayers, 0, got, 0, got.length);
            MenuSupport.instance.otherPlayers = got;
        }
        Com.PrBarTh.Stop();
        if (Strategist.instance.isModer)
            v.addElement("Поиск");
        return v;
    }

    protected void onGenerateHintEvent(int menuId, int itemIndex)
    {
        if (itemIndex < MenuSupport.instance.otherPlayers.length)
        {
            showTopHintText(MenuSupport.instance.otherPlayers[itemIndex].aboutMe);
            showStrateg(MenuSupport.instance.otherPlayers[itemIndex].strategGraphic);
        }
        else
        {
            hideStrateg();
            showTopHintText("Найти записи боёв");
        }
    }

    protected void onListClickEvent(int menuId, int itemIndex) throws Exception
    {
        if (itemIndex < MenuSupport.instance.otherPlayers.length)
            BattleManager.startWatchBattle(MenuSupport.instance.otherPlayers[itemIndex].logId);
        else
            new MainMenuList().showTextEnter(65, "Поиск боёв", getSearch());
    }
}
