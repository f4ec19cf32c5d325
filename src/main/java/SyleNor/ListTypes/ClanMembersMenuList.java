package SyleNor.ListTypes;

import Base.Com;
import Base.NetRequest;

import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuPlayerDescription;
import SyleNor.MenuSupport;

import java.util.Vector;

/**
 * The clan members (51) and the applicants to the clan (81). MenuSupport.isApplicantsForClanRequest
 * selects which of the two the server sends.
 *
 * Request chosen here (ints big-endian, UTF as writeUTF):
 * <pre>
 * 4440000 clan members or applicants
 *   request: int 4440000; byte mode (0 = members, 1 = applicants)
 *   reply:   int 4440001; int n; n x MenuPlayerDescription {UTF name, UTF aboutMe, int level,
 *            StrategGraphic, int id}
 *            any other code: nothing more, the list is empty
 * </pre>
 * Example frames (4-byte length little-endian with each byte XOR 0x80, then the body; the BATCH
 * shown is the smallest one, 00 | 00 00 00 02 | 00 = big version 0, version 2, no events, and its
 * version must be the client's next one):
 *   4440000 request, mode 0  85 80 80 80 | 00 43 BF C0 00
 *   4440001 reply, n = 0  88 80 80 80 | 00 43 BF C1 00 00 00 00
 *   4402000 request (108), curFriend 7  88 80 80 80 | 00 43 2B 50 00 00 00 07
 *   4402001 reply  8A 80 80 80 | 00 43 2B 51 00 00 00 00 02 00
 * A member click opens the leader actions 55 for MenuSupport.curFriend. An applicant click asks
 * yes/no 108, whose yes is Com.ProcessClanActions(108): 4402000 {int curFriend} → 4402001, BATCH.
 */
public class ClanMembersMenuList extends MenuList
{
    public ClanMembersMenuList(int id, int backMenu, String[] items)
    {
        super(id, backMenu, items);
    }

    protected Vector onGenerateItemsAndSkipsEvent(int menuId)
    {
        NetRequest request = new NetRequest();
        try
        {
            request.writeHeader(4440000);
            request.dos.writeByte(MenuSupport.instance.isApplicantsForClanRequest ? 1 : 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return MenuSupport.instance.requestOtherPlayers(request, 4440001);
    }

    protected void onGenerateHintEvent(int menuId, int itemIndex)
    {
        showTopHintText(MenuSupport.instance.otherPlayers[itemIndex].aboutMe);
        showStrateg(MenuSupport.instance.otherPlayers[itemIndex].strategGraphic);
    }

    protected int onGenerateBackIdEvent(int menuId)
    {
        // Applicants are opened from the clan menu itself ("Заявки"), list 80 only serves heroes
        // without a clan.
        return menuId == 81 ? 48 : super.onGenerateBackIdEvent(menuId);
    }

    protected void onListClickEvent(int menuId, int itemIndex) throws Exception
    {
        MenuSupport.instance.curFriend = MenuSupport.instance.otherPlayers[itemIndex].id;
        if (menuId == 81)
            showYesNoMenu(108, Mystery.stringFormat("Принять % в клан?", MenuSupport.instance.otherPlayers[itemIndex].name));
        else
            showListMenu(55);
    }

    protected void onYesNoEnterEvent(int backIndex, boolean res) throws Exception
    {
        if (backIndex == 108)
        {
            if (res)
                Com.ProcessClanActions(108);
            showListMenu(81);
        }
    }
}
