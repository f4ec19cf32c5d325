/*
 * Handles many menu screens and the OK, yes/no and text windows raised on them, through the
 * MenuList event callbacks: one callback builds a list's rows and skips, one shows a row's hint,
 * one reacts to a click, and the rest react to the answers of the follow-up windows. A click
 * usually stores its choice in a static field (shopItemInd, photoInd, questToTake, selectedQuest)
 * and opens a window. That window's callback reads the field back, so the click must always come
 * first. Server calls go through NetRequest, wrapped between Com.PrBarTh.Set(true) and Stop(), and
 * each handler then reopens the list, closes the menu or hands control back to Com or
 * GameMapObjectsController.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.GameMapObjectsController;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.MenuSupport;

import Moduls.InventoryItem;
import Moduls.Strategist;
import Moduls.quests.QuestInPlayer;
import Moduls.quests.QuestSingle;
import Moduls.quests.QuestStrateg;
import Moduls.quests.QuestsOnMap;

import com.welvoto.framework.FrameWork;

import ralroto.client.BattleTh;

import java.io.IOException;
import java.util.Vector;

/**
 * Miscellaneous menus (help 19, chat font 61, interface 206, chat flow 209, compass 236, photos
 * 67/69, NPC shop 190/191, quester 196, own quests 199/235, rate 226, share 227) and the host of
 * the OK, yes/no and text windows raised from game code on ad-hoc instances. State that must
 * outlive one instance is static.
 *
 * Requests chosen here (not fixed anywhere else in the tree). Every reply starts with an int;
 * BATCH is the indirect event block (byte bigVer, int ver, bool has, [int n, n events]).
 * <pre>
 * 1100060 e-mail binding (text 210): UTF name, UTF password, UTF email
 *         → 1100061 (nothing more; the client logs in again with 1100040); any other int → "Почта неверна!"
 * 1324000 retreat from battle (yes/no 249): nothing → 1324001 (nothing more); any other int → error text
 * 1325000 surrender (yes/no 204): nothing → 1325001 (nothing more); any other int → error text
 *         (the battle end itself still arrives through the 1300100 poll as 1300110)
 * 4460000 party invitation answer (yes/no 166): bool accept → 4460001 BATCH; any other int → error text
 * 4141010 take quest (quester 196): QuestSingleIdSmall (UTF inMap, short inMapQuesterInd, short inQuesterInd)
 *         → 4141011 QuestInPlayer, BATCH; 4140004 → integrity broken; any other int → error text
 * 4141030 refuse quest (235 → yes/no 201): QuestSingleIdSmall → 4141031 BATCH; any other int → error text
 * 4140220 NPC shop buy (190 → yes/no 192): UTF town GPFile, int index in the shop list, long typeId
 *         → 4140221 sold list, items list (as in 4140211), BATCH; 4140222 UTF info; 4140004 → integrity broken
 * 4140230 NPC shop buy back (191 → yes/no 193): UTF town GPFile, int index in the sold list, long typeId
 *         → 4140231 sold list, items list, BATCH; 4140232 UTF info; 4140004 → integrity broken
 * 4700000 photos list (67): int heroId → 4700001 int n, n × (int photoId, UTF name, UTF url); other → empty list
 * 4700020 rename photo (text 213): int photoId, UTF name → 4700021 (nothing more)
 * 4700030 delete photo (yes/no 214): int photoId → 4700031 (nothing more)
 * 4700040 upload photo (processFilePick): UTF name, UTF ext, int len, len bytes → 4700041 (nothing more)
 * 1458000 option (as MainMenuList) with the free codes 3 = guiMode (206), 4 = compassMode (236),
 *         6 = commonChatShowTypes (209): int code, int value → 1458001 BATCH (echoes byte event -72/-69/-61)
 * </pre>
 * Example: surrender request 84 80 80 80 | 00 14 37 C8, reply 84 80 80 80 | 00 14 37 C9.
 */
public class OtherMenuList extends MenuList {

    /**
     * Quester index (QuestsOnMap in Com.currentGameMap.questers) whose quests list 196 shows.
     */
    public static int questGiverInMapInd;

    /**
     * Rows of 196 after the header: QuestSingle to take, then QuestInPlayer in progress.
     */
    private static Vector questerRows = new Vector();
    /**
     * Set by a click on a row of list 196 that holds a quest not yet taken. takeQuest sends its
     * id, whether it is called at once or after yes/no 197.
     */
    private static QuestSingle questToTake;
    /**
     * Set by a click on list 199. Window 235 uses it to change the compass, and yes/no 201 uses it
     * to refuse the quest and to find it in QuestStrateg.instance.quests.
     */
    private static QuestInPlayer selectedQuest;

    /**
     * The index sent by shopBuy. For list 190 it is the row minus the header row, so row 3 gives
     * index 2. For list 191 it is the row itself.
     */
    private static int shopItemInd;

    /**
     * photoIds, photoNames and photoUrls are parallel arrays refilled by loadPhotos. The length of
     * photoIds is also the row index of the upload row in list 67.
     */
    private static int[] photoIds = new int[0];
    private static String[] photoNames = new String[0];
    private static String[] photoUrls = new String[0];
    /**
     * Set by a click on list 67. Windows 69, 213 and 214 read it to address the same photo.
     */
    private static int photoInd;

    public OtherMenuList() {
        // Ad-hoc host for windows: unregistered id 203, back closes the menu.
        this(203, -2, "");
    }

    /**
     * Only list 235 sets its own hints here; every other id keeps what the superclass set up from
     * its arguments.
     */
    public OtherMenuList(int id, int backMenu, String list) {
        super(id, backMenu, list);
        switch (id) {
            case 235:
                hints = Mystery.vectorFromString("Показывать путь к квесту на компасе|Отказаться от квеста");
                break;
        }
    }

    /**
     * isFromGameMenu is read later by the back rule of list 199: -2 closes the menu when the list
     * was opened from the game, otherwise back leads to menu 4.
     */
    public static void showQuestsMenu(boolean fromGame) {
        GameCommons.instance.isFromGameMenu = fromGame;
        MenuManager.instance.showMenu(199);
    }

    /**
     * Uploads an image picked for list 67. Arguments 4 and 6 are passed null by the only caller
     * and are not used.
     */
    public static void processFilePick(int context, byte[] data, String ext, Object unused4, String name, Object unused6)
        throws IOException
    {
        // The size check comes before the progress bar, so an oversized file sends nothing and
        // leaves list 67 as it is.
        if (data.length > Com.c_photo_max_size) {
            showFloatMessageS("Слишком большой файл");
            return;
        }

        // The finally block stops the progress bar even when sending or reading throws. The
        // IOException then leaves the method, so list 67 is not reshown in that case.
        Com.PrBarTh.Set(true);
        try {
            NetRequest request = new NetRequest();
            request.writeHeader(4700040);
            request.dos.writeUTF(name);
            request.dos.writeUTF(ext);
            // The byte count comes before the raw bytes, so the server knows how many to read. A
            // 3-byte file is sent as int 3 followed by the 3 bytes.
            request.dos.writeInt(data.length);
            request.dos.write(data);
            Com.sendRequest(request);
            // Any other reply shows no message, but the list is still reshown below.
            if (request.dis.readInt() == 4700041) {
                showFloatMessageS("Успех!");
            }
        } finally {
            Com.PrBarTh.Stop();
        }
        // Reopening 67 rebuilds its rows through loadPhotos, which fetches the photo list from the
        // server again.
        MenuManager.instance.showMenu(67);
    }

    /**
     * The answer comes back to onTextEnterEvent as window 211, where the same length limits are
     * checked.
     */
    public void startSelectNameMenu() {
        showTextEnter(211, "Введи имя героя (" + Com.c_name_min_len + "\u0259" + Com.c_name_max_len + " символов)", Com.newg_name);
    }

    /**
     * The field starts empty. While typing, onTextChanged shows the typed password for window 212,
     * and the answer logs in from onTextEnterEvent.
     */
    public void startSelectPassword() {
        showTextEnter(212, "Введи пароль героя " + Com.newg_name, "");
    }

    protected int onGenerateBackIdEvent(int menuId) {
        switch (menuId) {
            case 199:
                return GameCommons.instance.isFromGameMenu ? -2 : 4;
            case 235:
                return 199;
            case 67:
                // Photos of another hero are reached from that hero's card 63.
                return MenuSupport.instance.tempStartegId == Strategist.instance.id ? 4 : 63;
        }
        return super.onGenerateBackIdEvent(menuId);
    }

    /**
     * Lists 69 and 67 add skips here while their rows come from elsewhere: 69 breaks out to the
     * superclass rows, and 67 builds its rows in loadPhotos.
     */
    protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
        Vector res = new Vector();
        switch (menuId) {
            case 19:
                // The help rows keep their indexes, so the same index later picks helpHintsList
                // for the hint and helpTexts for the click.
                for (int i = 0; i < MenuSupport.instance.helpMenuList.length; i++) {
                    res.addElement(MenuSupport.instance.helpMenuList[i]);
                }
                return res;
            case 67:
                return loadPhotos();
            case 69:
                // Only own photos can be renamed or deleted.
                if (MenuSupport.instance.tempStartegId != Strategist.instance.id) {
                    addSkip(1);
                    addSkip(2);
                }
                break;
            case 190:
                // The header at row 0 shifts seller item i to row i+1, and the buy-back row comes
                // last. With 2 items the rows are header, item, item and buy-back at row 3. Row 3
                // is skipped while the sold list is empty.
                res.addElement("Торговец:");
                for (int i = 0; i < MenuSupport.instance.itemsSellerItems.length; i++) {
                    res.addElement(itemText(MenuSupport.instance.itemsSellerItems[i]));
                }
                res.addElement("Выкупить проданное");
                if (MenuSupport.instance.itemsSellerSoldItems.length == 0) {
                    addSkip(res.size() - 1);
                }
                return res;
            case 191:
                for (int i = 0; i < MenuSupport.instance.itemsSellerSoldItems.length; i++) {
                    res.addElement(itemText(MenuSupport.instance.itemsSellerSoldItems[i]));
                }
                return res;
            case 196:
                // Quests in progress are appended to the same vector that holds the quests to
                // take. Row k of the list, for k of 1 or more, is therefore element k-1 of
                // questerRows, and hint and click tell the two kinds apart with instanceof.
                QuestsOnMap quester = Com.currentGameMap.questers[questGiverInMapInd];
                questerRows = quester.getQuestsForTake(Strategist.instance, QuestStrateg.instance);
                Vector inProgress = quester.getQuestsInProgress(Com.currentGameMap, questGiverInMapInd, QuestStrateg.instance);
                res.addElement("Квесты:");
                for (int i = 0; i < questerRows.size(); i++) {
                    res.addElement(((QuestSingle) questerRows.elementAt(i)).name);
                }
                for (int i = 0; i < inProgress.size(); i++) {
                    questerRows.addElement(inProgress.elementAt(i));
                    res.addElement(((QuestInPlayer) inProgress.elementAt(i)).questSingle.name + " (в процессе)");
                }
                return res;
            case 199:
                // The row index equals the index in QuestStrateg.instance.quests, which both the
                // hint and the click rely on.
                for (int i = 0; i < QuestStrateg.instance.quests.size(); i++) {
                    res.addElement(((QuestInPlayer) QuestStrateg.instance.quests.elementAt(i)).questSingle.name);
                }
                return res;
        }
        return super.onGenerateItemsAndSkipsEvent(menuId);
    }

    /**
     * The count suffix is added only when the count is above 1, and each cost only when it is
     * positive. A count of 3, 50 gold and 0 crystals gives icon, name, " x3 ", then 50 followed by
     * the two gold characters.
     */
    private static String itemText(InventoryItem item) {
        return item.icon + item.name + (item.count > 1 ? " x" + item.count : "") + " "
                + (item.costGold > 0 ? item.costGold + "\u027c\u027d" : "")
                + (item.costCrys > 0 ? item.costCrys + "\u027e\u027f" : "");
    }

    private Vector loadPhotos() {
        Vector res = new Vector();
        // photoIds is emptied before the request, so a failed load leaves the upload row at index
        // 0. That matches the check onListClickEvent makes against photoIds.length.
        photoIds = new int[0];
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try {
            request.writeHeader(4700000);
            request.dos.writeInt(MenuSupport.instance.tempStartegId);
            Com.sendRequest(request);
            if (request.dis.readInt() == 4700001) {
                // The count n read from the reply sizes all three arrays, and each entry is read
                // in order: id, name, URL.
                int n = request.dis.readInt();
                photoIds = new int[n];
                photoNames = new String[n];
                photoUrls = new String[n];
                for (int i = 0; i < n; i++) {
                    photoIds[i] = request.dis.readInt();
                    photoNames[i] = request.dis.readUTF();
                    photoUrls[i] = request.dis.readUTF();
                    res.addElement(photoNames[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Com.PrBarTh.Stop();
        // The upload row comes last, only for the own hero on platforms that can pick images.
        res.addElement("Добавить фото");
        // The upload row is skipped when the photos belong to another hero, when the platform
        // cannot pick images, or when the limit is reached. With a limit of 5 and 5 photos, the
        // row at index 5 is skipped.
        if (MenuSupport.instance.tempStartegId != Strategist.instance.id
                || !FrameWork.getInstance().isSupportImagesPick()
                || photoIds.length >= Com.c_photo_max_number_for_player) {
            addSkip(res.size() - 1);
        }
        return res;
    }

    protected void onGenerateHintEvent(int menuId, int itemIndex) {
        switch (menuId) {
            case 19:
                showTopHintText(MenuSupport.instance.helpHintsList[itemIndex]);
                break;
            case 190:
                // Row 0 shows the seller's greeting and rows 1 to n show item n-1. The buy-back
                // row, at n+1, fails both tests and shows no hint.
                if (itemIndex == 0) {
                    showTopHintText(MenuSupport.instance.itemsSellerStartText);
                } else if (itemIndex <= MenuSupport.instance.itemsSellerItems.length) {
                    showItemHint(MenuSupport.instance.itemsSellerItems[itemIndex - 1]);
                }
                break;
            case 191:
                showItemHint(MenuSupport.instance.itemsSellerSoldItems[itemIndex]);
                break;
            case 196:
                hideStrateg();
                if (itemIndex == 0) {
                    showTopHintText(Com.currentGameMap.questers[questGiverInMapInd].startText);
                } else {
                    // The minus one skips the header row, matching how the rows were built in
                    // onGenerateItemsAndSkipsEvent.
                    Object row = questerRows.elementAt(itemIndex - 1);
                    if (row instanceof QuestSingle) {
                        showQuestHint((QuestSingle) row, null);
                    } else {
                        showQuestHint(((QuestInPlayer) row).questSingle, (QuestInPlayer) row);
                    }
                }
                break;
            case 199:
                hideStrateg();
                // The quest is fetched by the row index, because list 199 lists
                // QuestStrateg.instance.quests in order.
                QuestInPlayer quest = (QuestInPlayer) QuestStrateg.instance.quests.elementAt(itemIndex);
                showQuestHint(quest.questSingle, quest);
                break;
            default:
                super.onGenerateHintEvent(menuId, itemIndex);
                break;
        }
    }

    /**
     * Layers the item's description, then a monster if the item draws one, then a hero figure
     * built for the player's own race and gender if the item has one.
     */
    private void showItemHint(InventoryItem item) {
        showTopHintText(item.description);
        if (item.drawMob)
            showMonster(item.drawMobHead, item.drawMobBody);
        if (item.hasStrategGraphic())
            showStrateg(item.createStrategGraphic(Strategist.instance.GP_Race, Strategist.instance.GP_Gender));
    }

    /**
     * Gives the description of a quest the hero has taken when questInPlayer is not null. The same
     * call serves quests not yet taken, with null.
     */
    private void showQuestHint(QuestSingle quest, QuestInPlayer questInPlayer) {
        showTopHintText(quest.getDescription(Strategist.instance, questInPlayer));
        showMonsters(quest.getMobsToDraw());
        showStrateg(quest.getStrategToDraw(questInPlayer));
    }

    /**
     * The superclass handles the text change first; only window 212 also shows the password as it
     * is typed.
     */
    public void onTextChanged(String data) {
        super.onTextChanged(data);
        switch (curMenuId) {
            case 212:
                showPasswordTyped(data);
                break;
        }
    }

    protected void onListClickEvent(int menuId, int itemIndex) throws Exception {
        switch (menuId) {
            case 19:
                // The help text opens in an OK window whose back leads to list 19 again.
                showOKMenuWithBackMenu(19, MenuSupport.instance.helpTexts[itemIndex]);
                break;
            case 61:
                // MIDP font sizes: SMALL 8, MEDIUM 0, LARGE 16.
                Com.changeFontSize(new int[] {8, 0, 16}[itemIndex]);
                // After the font change the menu returns to list 71.
                showListMenu(71);
                break;
            case 206:
                // Rows are "always", "on stop", "never": guiMode 2, 1, 0.
                sendOption(3, 2 - itemIndex);
                break;
            case 236:
                // Inverse of the compassMode mapping of MainMenuList 71.
                sendOption(4, new int[] {3, 1, 2, 0}[itemIndex]);
                break;
            case 209:
                // The row index of list 209 is sent unchanged as the option value.
                sendOption(6, itemIndex);
                break;
            case 67:
                // The upload row follows all photos, so its index equals photoIds.length. Clicking
                // it starts the image pick with context 67 and leaves the menu as it is.
                if (itemIndex == photoIds.length) {
                    FrameWork.getInstance().pickImage(67);
                    return;
                }
                // Any other row selects that photo for the actions of list 69.
                photoInd = itemIndex;
                showListMenu(69);
                break;
            case 69:
                switch (itemIndex) {
                    case 0:
                        // Row 0 opens the photo's URL through the MIDlet's platformRequest.
                        Com.midlet.platformRequest(photoUrls[photoInd]);
                        break;
                    case 1:
                        showTextEnter(213, "Введи название фото", photoNames[photoInd]);
                        break;
                    case 2:
                        showYesNoMenu(214, "Удалить фото " + photoNames[photoInd] + "?");
                        break;
                }
                break;
            case 190:
                // The header row does nothing, and any row past the seller's items is the buy-back
                // row, which opens list 191.
                if (itemIndex == 0) {
                    return;
                }
                if (itemIndex > MenuSupport.instance.itemsSellerItems.length) {
                    showListMenu(191);
                    return;
                }
                shopItemInd = itemIndex - 1;
                showYesNoMenu(192, "Купить " + itemText(MenuSupport.instance.itemsSellerItems[shopItemInd]) + "?");
                break;
            case 191:
                shopItemInd = itemIndex;
                showYesNoMenu(193, "Выкупить " + itemText(MenuSupport.instance.itemsSellerSoldItems[shopItemInd]) + "?");
                break;
            case 196:
                if (itemIndex == 0) {
                    return;
                }
                // A quest already in progress only shows its description in OK window 198, whose
                // answer returns to list 196.
                Object row = questerRows.elementAt(itemIndex - 1);
                if (row instanceof QuestInPlayer) {
                    QuestInPlayer quest = (QuestInPlayer) row;
                    showOKMenu(198, quest.questSingle.getDescription(Strategist.instance, quest),
                            quest.questSingle.getStrategToDraw(quest) != null, quest.questSingle.getStrategToDraw(quest),
                            false, -1, -1,
                            quest.questSingle.getMobsToDraw() != null, quest.questSingle.getMobsToDraw());
                    return;
                }
                // The quest limit is checked before anything is sent: with c_quests_max_count
                // quests held, no further quest can be taken.
                if (QuestStrateg.instance.quests.size() >= Com.c_quests_max_count) {
                    showFloatMessage("Слишком много квестов!");
                    return;
                }
                questToTake = (QuestSingle) row;
                // A quest with showYesNo false is taken at once. Otherwise the window shows
                // overrideTextOnYesNo when it is not empty, and a default question with the quest
                // name when it is.
                if (!questToTake.showYesNo) {
                    takeQuest();
                    return;
                }
                showYesNoMenu(197,
                        questToTake.overrideTextOnYesNo.length() > 0 ? questToTake.overrideTextOnYesNo : "Взять квест?\n" + questToTake.name,
                        questToTake.getStrategToDraw(null) != null, questToTake.getStrategToDraw(null),
                        false, -1, -1,
                        questToTake.getMobsToDraw() != null, questToTake.getMobsToDraw());
                break;
            case 199:
                selectedQuest = (QuestInPlayer) QuestStrateg.instance.quests.elementAt(itemIndex);
                showListMenu(235);
                break;
            case 235:
                switch (itemIndex) {
                    case 0:
                        // Switches the compass to this quest and returns to the list of own
                        // quests.
                        QuestStrateg.instance.changeCompassedQuest(selectedQuest);
                        showListMenu(199);
                        break;
                    case 1:
                        showYesNoMenu(201, "Отказаться от квеста " + selectedQuest.questSingle.name + "?");
                        break;
                }
                break;
            case 226:
                // Row 0 opens the platform's rating page; every row closes the menu.
                if (itemIndex == 0) {
                    FrameWork.getInstance().openRate();
                }
                closeMenu();
                break;
            case 227:
                // Row 0 opens the share URL only when one is configured; every row closes the
                // menu.
                if (itemIndex == 0 && Com.c_share_vk_image_url.length() > 0) {
                    Com.midlet.platformRequest(Com.c_share_vk_image_url);
                }
                closeMenu();
                break;
        }
    }

    /**
     * Sends an option code with its value. On 1458001 the following BATCH is applied and success
     * is shown. Success, a refusal or an exception all end on list 71.
     */
    private void sendOption(int code, int value) {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try {
            request.writeHeader(1458000);
            request.dos.writeInt(code);
            request.dos.writeInt(value);
            Com.sendRequest(request);
            if (request.dis.readInt() == 1458001) {
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                showFloatMessage("Успех!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Com.PrBarTh.Stop();
        showListMenu(71);
    }

    private void takeQuest() {
        // Records success, so the steps after the progress bar stops can choose between the
        // quester list and the quest hand-in check.
        boolean taken = false;
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try {
            request.writeHeader(4141010);
            questToTake.saveToStreamId(request.dos);
            Com.sendRequest(request);
            // On 4141011 the reply holds the new quest first and the hero with trophies after it,
            // so the reads must keep this order. The quest is then appended, which makes it the
            // last in the list.
            int pack = request.dis.readInt();
            if (pack == 4141011) {
                QuestInPlayer quest = new QuestInPlayer(request.dis);
                Com.loadStrategWithTrophy(request);
                QuestStrateg.instance.quests.addElement(quest);
                Com.onQuestsChanged(true);
                if (quest.questSingle.switchCompass)
                    QuestStrateg.instance.changeCompassedQuest(quest);
                taken = true;
            } else if (pack == 4140004) {
                Com.PrBarTh.Stop();
                GameMapObjectsController.brokeMapObjectsOrder();
                return;
            } else {
                showFloatMessage("Произошла ошибка!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFloatMessage("Произошла ошибка!");
        }
        Com.PrBarTh.Stop();
        // When the quest was not taken the quester list is rebuilt, so it reflects the server's
        // current state.
        if (!taken) {
            showListMenu(196);
            return;
        }
        // The new quest is the last one, so only it is checked for a hand-in or a missing need.
        if (!GameMapObjectsController.instance.actionMapObjectQuestGiverForDelegate(false, true, true))
            closeMenu();
    }

    /**
     * Serves both buying and buying back, and derives the reply codes from the header. For
     * 4140220, 4140221 is success and 4140222 carries an info text; 4140004 means integrity broken
     * for both.
     */
    private void shopBuy(int header, InventoryItem item, int back) {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try {
            request.writeHeader(header);
            request.dos.writeUTF(MenuSupport.instance.itemsSellerCurId);
            request.dos.writeInt(shopItemInd);
            request.dos.writeLong(item.typeId);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            // The sold list is read before the items list, then the hero with trophies, which is
            // the order these parts follow in the reply.
            if (pack == header + 1) {
                GameMapObjectsController.loadItemsSellerSoldData(request);
                GameMapObjectsController.loadItemsSellerItemsData(request);
                Com.loadStrategWithTrophy(request);
            } else if (pack == header + 2) {
                showFloatMessage(request.dis.readUTF());
            } else if (pack == 4140004) {
                Com.PrBarTh.Stop();
                GameMapObjectsController.brokeMapObjectsOrder();
                return;
            } else {
                showFloatMessage("Произошла ошибка!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFloatMessage("Произошла ошибка!");
        }
        Com.PrBarTh.Stop();
        // Reopening the list rebuilds its rows from the seller data just loaded, so bought items
        // and the buy-back row are current.
        showListMenu(back);
    }

    /**
     * Sends a request that has no fields and whose success reply carries nothing more.
     */
    private void sendSimple(int header) {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        request.writeHeader(header);
        Com.sendRequest(request);
        try {
            // Success is always the header plus one: 1325000 expects 1325001 and 1324000 expects
            // 1324001. Anything else shows the error text.
            if (request.dis.readInt() != header + 1)
                showFloatMessage("Произошла ошибка!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Com.PrBarTh.Stop();
    }

    /**
     * Handles the OK windows; any window id not listed just closes the menu.
     */
    protected void onOKMenuEvent(int backIndex) {
        switch (backIndex) {
            case 24:
            case 25:
                // OK windows 24 and 25 both apply the battle result.
                BattleTh.appleBattleRes();
                break;
            case 172:
                // Quit, opening the download URL after a fatal client load (Cover action 2). The
                // fatal screen locked the black screen against replacement; the cover replaces it.
                Com.BlackTh.setLockReplace(false);
                Com.CoverTh.Set(2);
                break;
            case 195:
                // The reward may have moved the hero; the quester is reopened only on its map.
                if (Com.currentGameMap.nameId.equals(MenuSupport.instance.questSuccessInfoMap)
                        && GameMapObjectsController.instance.actionMapObjectQuestGiver(MenuSupport.instance.curActiveTownInd))
                    return;
                closeMenu();
                break;
            case 198:
                // Leaving the description of a quest in progress returns to the quester list.
                showListMenu(196);
                break;
            default:
                closeMenu();
                break;
        }
    }

    protected void onYesNoEnterEvent(int backIndex, boolean yes) throws Exception {
        switch (backIndex) {
            // Yes finishes the battle and returns without closing the menu; no just closes it.
            case 165:
                if (yes) {
                    BattleTh.finishBattle();
                    return;
                }
                closeMenu();
                break;
            case 166:
                // The menu closes before the request, so the invitation answer is sent whether it
                // is yes or no. The answer goes out as a boolean.
                closeMenu();
                Com.PrBarTh.Set(true);
                NetRequest request = new NetRequest();
                try {
                    request.writeHeader(4460000);
                    request.dos.writeBoolean(yes);
                    Com.sendRequest(request);
                    if (request.dis.readInt() == 4460001)
                        IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                    else
                        showFloatMessage("Произошла ошибка!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                break;
            case 186:
            case 187:
            case 188:
            case 189:
            case 247:
                // These five windows confirm the use of a map object. No disables the object, and
                // yes closes the menu and dispatches on the window id.
                if (!yes) {
                    // Stamps the object so it does not trigger again at once, and closes.
                    GameMapObjectsController.instance.executeDelegated(GameMapObjectsController.DELEGATE_DISABLE_MAP_OBJECT);
                    return;
                }
                closeMenu();
                // The active town index is read after the menu closes and is passed to the chosen
                // map object action.
                int town = MenuSupport.instance.curActiveTownInd;
                switch (backIndex) {
                    case 186:
                        GameMapObjectsController.instance.actionMapObjectMapPortalUse(town);
                        break;
                    case 187:
                        GameMapObjectsController.instance.actionMapObjectDirectPortalUse(town);
                        break;
                    case 188:
                        GameMapObjectsController.instance.actionMapObjectDecorCreatorlUse(town);
                        break;
                    case 189:
                        GameMapObjectsController.instance.actionMapObjectMonsterSellerUse(town);
                        break;
                    case 247:
                        GameMapObjectsController.instance.suggestByObjectCantUseInfoAndData();
                        break;
                }
                break;
            case 192:
                if (yes) {
                    // shopItemInd was set by the click that opened this window, so it still points
                    // at the chosen item.
                    shopBuy(4140220, MenuSupport.instance.itemsSellerItems[shopItemInd], 190);
                    return;
                }
                showListMenu(190);
                break;
            case 193:
                if (yes) {
                    // Buying back uses the sold list at the same index and returns to list 191.
                    shopBuy(4140230, MenuSupport.instance.itemsSellerSoldItems[shopItemInd], 191);
                    return;
                }
                showListMenu(191);
                break;
            case 197:
                if (yes) {
                    takeQuest();
                    return;
                }
                // Declining to take the quest returns to the quester list unchanged.
                showListMenu(196);
                break;
            case 201:
                if (!yes) {
                    showListMenu(235);
                    return;
                }
                // On 4141031 the hero with trophies is loaded, and the quest is removed only if it
                // is still in the list. Success, a refusal or an exception all end on list 199.
                Com.PrBarTh.Set(true);
                request = new NetRequest();
                try {
                    request.writeHeader(4141030);
                    selectedQuest.questSingle.saveToStreamId(request.dos);
                    Com.sendRequest(request);
                    if (request.dis.readInt() == 4141031) {
                        Com.loadStrategWithTrophy(request);
                        int ind = QuestStrateg.instance.quests.indexOf(selectedQuest);
                        if (ind >= 0)
                            QuestStrateg.instance.removeQuest(ind, true);
                    } else {
                        showFloatMessage("Произошла ошибка!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                showListMenu(199);
                break;
            case 204:
            case 249:
                // The menu closes first. Yes on 249 sends 1324000 and yes on 204 sends 1325000.
                closeMenu();
                if (yes)
                    sendSimple(backIndex == 249 ? 1324000 : 1325000);
                break;
            case 214:
                if (yes) {
                    Com.PrBarTh.Set(true);
                    request = new NetRequest();
                    try {
                        request.writeHeader(4700030);
                        // The photo is deleted by its id from photoIds. Whatever the answer, list
                        // 67 is then reloaded from the server.
                        request.dos.writeInt(photoIds[photoInd]);
                        Com.sendRequest(request);
                        request.dis.readInt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                }
                showListMenu(67);
                break;
            case 234:
                if (yes) {
                    // "Квесты": reopen the quester, ignoring the lack of space.
                    if (!GameMapObjectsController.instance.actionMapObjectQuestGiverForDelegate(true, false, false))
                        closeMenu();
                    return;
                }
                // No on window 234 disables the map object, as the other map object windows do.
                GameMapObjectsController.instance.executeDelegated(GameMapObjectsController.DELEGATE_DISABLE_MAP_OBJECT);
                break;
            default:
                closeMenu();
                break;
        }
    }

    protected void onTextEnterEvent(int backIndex, boolean res, String text) throws Exception {
        switch (backIndex) {
            // The contact is stored and registration is retried; cancel returns to menu 1.
            case 177:
                if (!res) {
                    showListMenu(1);
                    return;
                }
                Com.newg_contact = text;
                Com.tryRegistration();
                break;
            case 210:
                if (!res) {
                    showListMenu(1);
                    return;
                }
                Com.PrBarTh.Set(true);
                boolean sent = false;
                NetRequest request = new NetRequest();
                try {
                    // The name and password come from the values already in Com; only the e-mail
                    // is taken from the text entry.
                    request.writeHeader(1100060);
                    request.dos.writeUTF(Com.newg_name);
                    request.dos.writeUTF(Com.newg_password);
                    request.dos.writeUTF(text);
                    Com.sendRequest(request);
                    // sent becomes true only for the exact reply 1100061. A failed read leaves it
                    // false.
                    sent = request.dis.readInt() == 1100061;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                if (!sent) {
                    // The entry stays open for another try.
                    showFloatMessage("Почта неверна!");
                    return;
                }
                // Logging in again asks for the check of the letter while the e-mail is unconfirmed.
                Com.loginFromMenu(null);
                break;
            case 211:
                // Com raises this after a failed registration, when everything but the name is
                // chosen, so the registration is retried at once.
                if (!res) {
                    showListMenu(1);
                    return;
                }
                // Both bounds are inclusive. With limits 3 and 12, "ab" is rejected and "abc" is
                // accepted.
                if (text.length() < Com.c_name_min_len || text.length() > Com.c_name_max_len) {
                    showFloatMessage("Неверная длина имени");
                    return;
                }
                Com.newg_name = text;
                Com.tryRegistration();
                break;
            case 212:
                if (!res) {
                    showListMenu(1);
                    return;
                }
                // The password is set for the login that follows.
                Com.newg_password = text;
                // Kept for the auto-login, which starts from the saved password.
                Com.savedPassword = text;
                Com.loginFromMenu(null);
                break;
            case 213:
                if (res) {
                    Com.PrBarTh.Set(true);
                    // Renames the photo picked in list 67. Whatever the answer, list 67 is then
                    // reloaded so the new name shows.
                    request = new NetRequest();
                    try {
                        request.writeHeader(4700020);
                        request.dos.writeInt(photoIds[photoInd]);
                        request.dos.writeUTF(text);
                        Com.sendRequest(request);
                        request.dis.readInt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                }
                showListMenu(67);
                break;
        }
    }
}
