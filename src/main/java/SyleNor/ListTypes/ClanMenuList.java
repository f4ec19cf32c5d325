package SyleNor.ListTypes;

import Base.Com;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Delegate;
import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuSnapshotDelegate;
import SyleNor.MenuSupport;

import Moduls.Strategist;

import java.util.Vector;

/**
 * The clan menu (48), the clans open for joining (80), the citadels (94) and all clans (95).
 *
 * Requests chosen here (ints big-endian, UTF as writeUTF, BATCH = the indirect block of
 * IndirectNetworkHandler; a BATCH that changes the clan should carry -83 clan icon and -63 ranks):
 * <pre>
 * 4400000 clan info, built with list 48 while in a clan
 *   request: int 4400000
 *   reply:   int 4400001; UTF clanName; UTF about
 *            any other code: nothing more, the old values stay
 * 4401000 create a clan (window 114)
 *   request: int 4401000; UTF name
 *   reply:   int 4401001; BATCH; any other code: nothing more ("Провал!")
 * 4410000 set "О нас" (leader, window 115)
 *   request: int 4410000; UTF text
 *   reply:   int 4410001; any other code ("Провал!"); nothing more either way
 * 4420000 add the clan icon (leader, window 135)
 *   request: int 4420000
 *   reply:   int 4420001; BATCH; any other code: nothing more
 * 4430000 apply to join a clan (window 113)
 *   request: int 4430000; int clanId
 *   reply:   int 4430001; BATCH; any other code: nothing more
 * 4406000 clan lists
 *   request: int 4406000; byte mode (0 = clans open for joining, list 80; 1 = citadels, list 94;
 *            2 = all clans, list 95)
 *   reply:   int 4406001; int n; n x {int clanId (-1: not a clan, no click); UTF row; UTF hint}
 *            any other code: nothing more, the list is empty
 * 4470000 clan events (item "События")
 *   request: int 4470000
 *   reply:   int 4470001; UTF text; any other code: nothing more
 * </pre>
 * Example frames (4-byte length little-endian with each byte XOR 0x80, then the body; the BATCH
 * shown is the smallest one, 00 | 00 00 00 02 | 00 = big version 0, version 2, no events, and its
 * version must be the client's next one):
 *   4400000 request  84 80 80 80 | 00 43 23 80
 *   4400001 reply, "", ""  88 80 80 80 | 00 43 23 81 00 00 00 00
 *   4401000 request, "A"  87 80 80 80 | 00 43 27 68 00 01 41
 *   4401001 reply  8A 80 80 80 | 00 43 27 69 00 00 00 00 02 00
 *   4410000 request, "A"  87 80 80 80 | 00 43 4A 90 00 01 41
 *   4410001 reply  84 80 80 80 | 00 43 4A 91
 *   4420000 request  84 80 80 80 | 00 43 71 A0
 *   4420001 reply  8A 80 80 80 | 00 43 71 A1 00 00 00 00 02 00
 *   4430000 request, clanId 7  88 80 80 80 | 00 43 98 B0 00 00 00 07
 *   4430001 reply  8A 80 80 80 | 00 43 98 B1 00 00 00 00 02 00
 *   4406000 request, mode 1  85 80 80 80 | 00 43 3A F0 01
 *   4406001 reply, n = 0  88 80 80 80 | 00 43 3A F1 00 00 00 00
 *   4470000 request  84 80 80 80 | 00 44 34 F0
 *   4470001 reply, ""  86 80 80 80 | 00 44 34 F1 00 00
 *   4480000 request (105)  84 80 80 80 | 00 44 5C 00
 *   4480001 reply  8A 80 80 80 | 00 44 5C 01 00 00 00 00 02 00
 *   4450000 request (116)  84 80 80 80 | 00 43 E6 D0
 *   4450001 reply  8A 80 80 80 | 00 43 E6 D1 00 00 00 00 02 00
 * Through Com.ProcessClanActions (codes fixed there; reply code+1 then BATCH):
 * 105 leave the clan = 4480000 {}, 116 fill the treasury = 4450000 {} (costs Com.c_clan_give_cost
 * crystals, adds Com.c_clan_give_add), 108 accept an applicant = 4402000 {int curFriend} (from
 * ClanMembersMenuList 81).
 */
public class ClanMenuList extends MenuList
{
    /**
     * The current player's own clan ranks, treasury and member count, filled by
     * StrategClanFullSynchEvent (-63).
     */
    public static boolean isClanLeader, isClanTreasurer, isClanRecruiter,
                        isClanGeneral, isClanInquirer, isClanPathfinder;
    public static int clanTreasure;
    public static int clanMembersCount;

    private static String clanName = "";
    private static String clanAbout = "";

    /**
     * Clan ids and hints of the rows of the last list 80, 94 or 95.
     */
    private static int[] listClanIds = new int[0];
    private static String[] listHints = new String[0];
    private static int applyClanId;

    public ClanMenuList(int id, int backMenu, String items)
    {
        super(id, backMenu, items);
    }

    public ClanMenuList(int id, int backMenu, String[] items)
    {
        super(id, backMenu, items);
    }

    protected Vector onGenerateItemsAndSkipsEvent(int menuId)
    {
        switch (menuId)
        {
            case 48:
            {
                clearSkips();
                if (Strategist.instance.isInClan)
                {
                    loadClanInfo();
                    addSkip(0);
                    if (!isClanLeader)
                        addSkip(2);
                    if (!isClanLeader && !isClanRecruiter)
                        addSkip(4);
                }
                else
                {
                    // Without a clan: create, apply ("Заявки" → 80) and all clans.
                    for (int i = 1; i <= 8; i++)
                        if (i != 4)
                            addSkip(i);
                }
                return super.onGenerateItemsAndSkipsEvent(menuId);
            }
            case 80:
                return loadClansList(0);
            case 94:
            {
                Vector v = loadClansList(1);
                v.addElement("Все кланы Предела");
                return v;
            }
            case 95:
                return loadClansList(2);
            default:
                return super.onGenerateItemsAndSkipsEvent(menuId);
        }
    }

    protected void onGenerateHintEvent(int menuId, int itemIndex)
    {
        switch (menuId)
        {
            case 48:
            {
                switch (itemIndex)
                {
                    case 0: showTopHintText(Mystery.stringFormat("Создай свой клан. Цена $\u027e\u027f, нужен $ уровень", '$', new String[]{String.valueOf(Com.c_clan_create_cost), String.valueOf(Com.c_clan_create_lvl)})); break;
                    case 1: showTopHintText(clanName + "\n" + clanAbout); break;
                    case 2: showTopHintText("Добавь клану иконку"); break;
                    case 3: showTopHintText(Mystery.stringFormat("Соклановцев: %", String.valueOf(clanMembersCount))); break;
                    case 4: showTopHintText(Strategist.instance.isInClan ? "Заявки на вступление в клан" : "Подай заявку на вступление в клан"); break;
                    case 5: showTopHintText(Mystery.stringFormat("В казне %\u027c\u027d", String.valueOf(clanTreasure))); break;
                    case 6: showTopHintText(Mystery.stringFormat("Пополни казну клана на $\u027c\u027d за $\u027e\u027f", '$', new String[]{String.valueOf(Com.c_clan_give_add), String.valueOf(Com.c_clan_give_cost)})); break;
                    case 7: showTopHintText("События клана"); break;
                    case 8: showTopHintText("Выйти из клана"); break;
                    case 9: showTopHintText("Кланы всего мира"); break;
                }
            } break;
            case 80:
            case 94:
            case 95:
            {
                if (itemIndex < listHints.length)
                    showTopHintText(listHints[itemIndex]);
                else
                    showTopHintText("Кланы всего мира");
            } break;
            default:
                super.onGenerateHintEvent(menuId, itemIndex);
                break;
        }
    }

    protected void onListClickEvent(int menuId, int itemIndex) throws Exception
    {
        switch (menuId)
        {
            case 48:
            {
                switch (itemIndex)
                {
                    case 0:
                        if (Strategist.instance.GP_Level < Com.c_clan_create_lvl)
                            showFloatMessage(Mystery.stringFormat("Нужен % уровень", String.valueOf(Com.c_clan_create_lvl)));
                        else if (Strategist.instance.GP_Crystals < Com.c_clan_create_cost)
                            ServicesMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_clan_create_cost);
                        else
                            showTextEnter(114, "Название клана", "");
                        break;
                    case 1:
                        if (isClanLeader)
                            showTextEnterSystem(115, "О нас", clanAbout, Com.c_clan_max_description_len);
                        else
                            showOKMenuWithBackMenu(48, clanName + "\n" + clanAbout);
                        break;
                    case 2:
                        showYesNoMenu(135, "Добавить клану иконку?");
                        break;
                    case 3:
                        MenuSupport.instance.isApplicantsForClanRequest = false;
                        showListMenu(51);
                        break;
                    case 4:
                        if (Strategist.instance.isInClan)
                        {
                            MenuSupport.instance.isApplicantsForClanRequest = true;
                            showListMenu(81);
                        }
                        else
                            showListMenu(80);
                        break;
                    case 5:
                        showOKMenuWithBackMenu(48, Mystery.stringFormat("В казне %\u027c\u027d", String.valueOf(clanTreasure)));
                        break;
                    case 6:
                        if (Strategist.instance.GP_Crystals < Com.c_clan_give_cost)
                            ServicesMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_clan_give_cost);
                        else
                            showYesNoMenu(116, Mystery.stringFormat("Пополнить казну на $\u027c\u027d за $\u027e\u027f?", '$', new String[]{String.valueOf(Com.c_clan_give_add), String.valueOf(Com.c_clan_give_cost)}));
                        break;
                    case 7:
                        showOKMenuWithBackMenu(48, loadClanEvents());
                        break;
                    case 8:
                        showYesNoMenu(105, "Покинуть клан?");
                        break;
                    case 9:
                        showListMenu(95);
                        break;
                }
            } break;
            case 80:
            case 94:
            case 95:
            {
                if (itemIndex >= listClanIds.length)
                    showListMenu(95);
                else if (listClanIds[itemIndex] >= 0 && !Strategist.instance.isInClan)
                {
                    if (Strategist.instance.GP_Level < Com.c_clan_join_lvl)
                        showFloatMessage(Mystery.stringFormat("Нужен % уровень", String.valueOf(Com.c_clan_join_lvl)));
                    else if (Strategist.instance.GP_Crystals < Com.c_clan_join_cost)
                        ServicesMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_clan_join_cost);
                    else
                    {
                        applyClanId = listClanIds[itemIndex];
                        showYesNoMenu(113, Mystery.stringFormat("Подать заявку в клан? Цена %\u027e\u027f", String.valueOf(Com.c_clan_join_cost)));
                    }
                }
            } break;
        }
    }

    protected void onYesNoEnterEvent(int backIndex, boolean res) throws Exception
    {
        switch (backIndex)
        {
            case 105:
            case 116:
            {
                if (res)
                    Com.ProcessClanActions(backIndex);
                showListMenu(48);
            } break;
            case 113:
            {
                if (res)
                    sendClanRequest(4430000, applyClanId, null);
                showListMenu(48);
            } break;
            case 135:
            {
                if (res)
                    sendClanRequest(4420000, -1, null);
                showListMenu(48);
            } break;
        }
    }

    protected void onTextEnterEvent(int backIndex, boolean res, String text) throws Exception
    {
        switch (backIndex)
        {
            case 114:
            {
                if (res)
                    sendClanRequest(4401000, -1, text);
                showListMenu(48);
            } break;
            case 115:
            {
                if (res)
                {
                    clanAbout = text;
                    sendClanRequest(4410000, -1, text);
                }
                showListMenu(48);
            } break;
        }
    }

    /**
     * Sends code with the clan id (when not negative) or the text (when not null). Every reply
     * but 4410001 carries a BATCH after the success code.
     */
    private void sendClanRequest(int code, int clanId, String text)
    {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try
        {
            request.writeHeader(code);
            if (clanId >= 0)
                request.dos.writeInt(clanId);
            if (text != null)
                request.dos.writeUTF(text);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == code + 1)
            {
                if (code != 4410000)
                    IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                showFloatMessage("Успех!");
            }
            else
                showFloatMessage("Провал!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Com.PrBarTh.Stop();
    }

    private static void loadClanInfo()
    {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try
        {
            request.writeHeader(4400000);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4400001)
            {
                clanName = request.dis.readUTF();
                clanAbout = request.dis.readUTF();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Com.PrBarTh.Stop();
    }

    private static String loadClanEvents()
    {
        String res = "Событий нет";
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try
        {
            request.writeHeader(4470000);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4470001)
                res = request.dis.readUTF();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Com.PrBarTh.Stop();
        return res;
    }

    private static Vector loadClansList(int mode)
    {
        Vector v = new Vector();
        listClanIds = new int[0];
        listHints = new String[0];
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try
        {
            request.writeHeader(4406000);
            request.dos.writeByte(mode);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4406001)
            {
                int n = request.dis.readInt();
                listClanIds = new int[n];
                listHints = new String[n];
                for (int i = 0; i < n; i++)
                {
                    listClanIds[i] = request.dis.readInt();
                    v.addElement(request.dis.readUTF());
                    listHints[i] = request.dis.readUTF();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Com.PrBarTh.Stop();
        return v;
    }
}
