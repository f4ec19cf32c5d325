package SyleNor.ListTypes;

import Base.Com;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuSupport;

import Moduls.Strategist;

import java.util.Vector;

/**
 * Actions on the party member chosen in 87 (MenuSupport.curFriend): kick, make leader, leave.
 *
 * Requests chosen here (ints big-endian). Each reply is the code+1 then a BATCH (the indirect
 * block of IndirectNetworkHandler, which should carry the new party, -64), any other code nothing
 * more ("Провал!"):
 * <pre>
 * 4830000 kick (leader, yes/no 136):          int 4830000; int playerId
 * 4840000 make leader (leader, yes/no 137):   int 4840000; int playerId
 * 4850000 leave the party (yes/no 138):       int 4850000
 * </pre>
 * Example frames (4-byte length little-endian with each byte XOR 0x80, then the body; the BATCH
 * shown is the smallest one, 00 | 00 00 00 02 | 00 = big version 0, version 2, no events, and its
 * version must be the client's next one):
 *   4830000 request, playerId 7  88 80 80 80 | 00 49 B3 30 00 00 00 07
 *   4830001 reply  8A 80 80 80 | 00 49 B3 31 00 00 00 00 02 00
 *   4840000 request, playerId 7  88 80 80 80 | 00 49 DA 40 00 00 00 07
 *   4840001 reply  8A 80 80 80 | 00 49 DA 41 00 00 00 00 02 00
 *   4850000 request  84 80 80 80 | 00 4A 01 50
 *   4850001 reply  8A 80 80 80 | 00 4A 01 51 00 00 00 00 02 00
 */
public class PartyMemberActionList extends MenuList
{
    public PartyMemberActionList(int id, int backMenu, String items)
    {
        super(id, backMenu, items);
    }

    protected Vector onGenerateItemsAndSkipsEvent(int menuId)
    {
        clearSkips();
        // Kick and make leader only for the leader and not on oneself.
        if (Strategist.instance.partyState != Strategist.PARTY_LEADER || MenuSupport.instance.curFriend == Strategist.instance.id)
        {
            addSkip(0);
            addSkip(1);
        }
        return super.onGenerateItemsAndSkipsEvent(menuId);
    }

    protected void onListClickEvent(int menuId, int itemIndex) throws Exception
    {
        switch (itemIndex)
        {
            case 0:
                showYesNoMenu(136, Mystery.stringFormat("Выгнать % из отряда?", PartyMembersMenuList.curMember.name));
                break;
            case 1:
                showYesNoMenu(137, Mystery.stringFormat("Сделать % лидером отряда?", PartyMembersMenuList.curMember.name));
                break;
            case 2:
                showYesNoMenu(138, "Покинуть отряд?");
                break;
        }
    }

    protected void onYesNoEnterEvent(int backIndex, boolean res) throws Exception
    {
        if (res)
        {
            Com.PrBarTh.Set(true);
            NetRequest request = new NetRequest();
            try
            {
                int code = backIndex == 136 ? 4830000 : (backIndex == 137 ? 4840000 : 4850000);
                request.writeHeader(code);
                if (code != 4850000)
                    request.dos.writeInt(MenuSupport.instance.curFriend);
                Com.sendRequest(request);
                int pack = request.dis.readInt();
                if (pack == code + 1)
                {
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
        showListMenu(87);
    }
}
