package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.NetRequest;

import SyleNor.MenuList;
import SyleNor.MenuPlayerDescription;
import SyleNor.MenuSupport;

import java.util.Vector;

/**
 * The members of the hero's party (87). A click opens the member actions 88 for
 * MenuSupport.curFriend.
 *
 * Request chosen here (ints big-endian, UTF as writeUTF):
 * <pre>
 * 4820000 party members
 *   request: int 4820000
 *   reply:   int 4820001; int n; n x MenuPlayerDescription {UTF name, UTF aboutMe, int level,
 *            StrategGraphic, int id}
 *            any other code: nothing more, the list is empty
 * </pre>
 * Example frames (4-byte length little-endian with each byte XOR 0x80, then the body; the BATCH
 * shown is the smallest one, 00 | 00 00 00 02 | 00 = big version 0, version 2, no events, and its
 * version must be the client's next one):
 *   4820000 request  84 80 80 80 | 00 49 8C 20
 *   4820001 reply, n = 0  88 80 80 80 | 00 49 8C 21 00 00 00 00
 */
public class PartyMembersMenuList extends MenuList
{
    /**
     * The member chosen in 87, for the prompts of 88.
     */
    static MenuPlayerDescription curMember;

    public PartyMembersMenuList(int id, int backMenu, String[] items)
    {
        super(id, backMenu, items);
    }

    protected Vector onGenerateItemsAndSkipsEvent(int menuId)
    {
        NetRequest request = new NetRequest();
        try
        {
            request.writeHeader(4820000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return MenuSupport.instance.requestOtherPlayers(request, 4820001);
    }

    protected void onGenerateHintEvent(int menuId, int itemIndex)
    {
        showTopHintText(MenuSupport.instance.otherPlayers[itemIndex].aboutMe);
        showStrateg(MenuSupport.instance.otherPlayers[itemIndex].strategGraphic);
    }

    protected int onGenerateBackIdEvent(int menuId)
    {
        if (GameCommons.instance.isFromGameMenu)
            return -2;
        return super.onGenerateBackIdEvent(menuId);
    }

    protected void onListClickEvent(int menuId, int itemIndex) throws Exception
    {
        curMember = MenuSupport.instance.otherPlayers[itemIndex];
        MenuSupport.instance.curFriend = curMember.id;
        showListMenu(88);
    }
}
