/*
 * List of wards fetched from the server each time its items are generated. Request 4200000 is
 * sent, and on reply 4200001 a hint text, a heading and a counted list of names are appended after
 * the base items. The hint is kept in a static field, so later hint events show the same text.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.NetRequest;

import SyleNor.MenuList;

import java.util.Vector;

public class TrustMenuList extends MenuList
{
    public TrustMenuList(int ID, int BackID, String[] items)
    {
        super(ID, BackID, items);
    }
    private static String _hlp = "";

    protected void onGenerateHintEvent(int listID, int focusedElement)
    {
        showTopHintText(_hlp);
    }

    protected Vector onGenerateItemsAndSkipsEvent(int listID)
    {
        Vector v = super.onGenerateItemsAndSkipsEvent(listID);

        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        // Set to an error text before the request, so an exception or any other reply code leaves
        // that text as the hint.
        _hlp = "Произошла ошибка!";
        try
        {
            request.writeHeader(4200000);
            Com.sendRequest(request);

            int pack = request.dis.readInt();
            if (pack == 4200001)
            {
                _hlp = request.dis.readUTF();

                v.addElement("Подопечные:");
                // The name count is an int from the reply; a count of zero leaves only the
                // heading.
                int count = request.dis.readInt();
                for (int i = 0; i < count; i++)
                {
                    v.addElement(request.dis.readUTF());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Com.PrBarTh.Stop();

        showTopHintText(_hlp);
        return v;
    }
}
