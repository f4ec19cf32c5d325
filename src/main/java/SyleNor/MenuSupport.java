package SyleNor;

import Base.Com;
import Base.NetRequest;
import Moduls.InventoryItem;

import java.util.Hashtable;
import java.util.Vector;

/**
 * State the menu lists share, kept on the single instance so that it survives switching between a
 * registered list and an ad-hoc one.
 */
public class MenuSupport {

    public static final MenuSupport instance = new MenuSupport();

    /**
     * Menu id (Integer) to the last selected shown position (Integer) of that menu.
     */
    public Hashtable lastSelectedEls = new Hashtable();

    public MenuPlayerDescription[] otherPlayers = new MenuPlayerDescription[0];
    public int curFriend;

    /**
     * Shown row of list 10 to the index in Strategist.items.
     */
    public int[] itemsEquealsIds;

    public String moderBattlesListSaveSearchString;
    public String adminSaveText;

    /**
     * Hero whose photos list 67 shows.
     */
    public int tempStartegId;

    /**
     * Set when list 2 is opened from the services menu (paid race change), not from registration.
     */
    public boolean isCreateStrategFromServiceMenu = false;

    public boolean isApplicantsForClanRequest = false;

    /**
     * Index of the map object (town) being used, -1 for none.
     */
    public int curActiveTownInd = -1;

    public int monsterSellerHead;
    public int monsterSellerBody;
    public String monsterSellerInfo;

    public String questSuccessInfoMap;

    public String itemsSellerCurId;
    public String itemsSellerStartText;
    public InventoryItem[] itemsSellerSoldItems;
    public InventoryItem[] itemsSellerItems;

    /**
     * The player card of another hero, filled by Com.startOnPlayerClick. The description object is
     * reused, so it exists from the start.
     */
    public int otherPlayerMenuBack;
    public MenuPlayerDescription otherPlayerMenuPlayer = new MenuPlayerDescription("", "", 0, null);
    public boolean otherPlayerMenuPeace;
    public String[] otherPlayerMenuIcons;
    public String[] otherPlayerMenuItems;
    public String[] otherPlayerMenuItemsInfos;
    public InventoryItem[] otherPlayerMenuItemsCont;
    public String otherPlayerMenuAtackInfo;

    /**
     * Help texts, row names and row hints; parallel arrays of equal length.
     */
    public String[] helpTexts;
    public String[] helpMenuList;
    public String[] helpHintsList;

    /**
     * True when the password is made of letters only, which a password must not be.
     */
    public static boolean isPasswordHaveJustLetters(String password) {
        for (int i = 0; i < password.length(); i++) {
            if (!Character.isLetter(password.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sends the written request and, on the reply okPack, reads "int n, n x MenuPlayerDescription"
     * into otherPlayers. Returns the rows to show.
     */
    public Vector requestOtherPlayers(NetRequest request, int okPack)
    {
        Vector v = new Vector();
        otherPlayers = new MenuPlayerDescription[0];
        Com.PrBarTh.Set(true);
        try
        {
            Com.sendRequest(request);
            if (request.dis.readInt() == okPack)
            {
                otherPlayers = new MenuPlayerDescription[request.dis.readInt()];
                for (int i = 0; i < otherPlayers.length; i++)
                {
                    otherPlayers[i] = new MenuPlayerDescription(request.dis);
                    v.addElement(otherPlayers[i].toLevelNameText());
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
