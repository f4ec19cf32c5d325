/*
 * Base class for game menus that shows list, OK, yes/no, number entry, text entry, world map and
 * inventory screens through MenuManager.instance.guiHandler, and turns the GUI's callbacks into
 * overridable on...Event hooks. Each show method records an enter state and the current menu id,
 * registers this object as MenuManager.instance.curMenuList, and passes the menu id boxed as an
 * Integer window context. Lists are built by asking the subclass for items and skip indexes,
 * dropping the skipped ones and mapping clicks back to the original indexes. Title text and
 * decorations are queued by show calls and drawn only when the GUI reports the window changed. A
 * timed click hold can make the selection callbacks ignore input.
 */
package SyleNor;

import Base.Com;
import Base.GameCommons;

import Engine.Delegateable;
import Engine.MathGame;
import Engine.Mystery;

import Moduls.StrategGraphic;

import java.util.Vector;

/**
 * One menu object can serve several menu ids: every callback is routed by curMenuId, which is
 * whichever id the last show call set.
 */
public class MenuList extends GUIHandlerEvents implements Delegateable {

    /**
     * Sentinel that onGenerateItemsAndSkipsEvent can return to make showListMenuInner stop without
     * drawing anything; it is compared by reference, so only this exact instance works, not any
     * empty Vector.
     */
    public static final Vector LIST_IGNORE = new Vector();

    /**
     * Reserved menu id for the built-in info screen; onOKSelected handles it itself, returning to
     * curInnerInfoBackId or closing, and never passes it to onOKMenuEvent.
     */
    public static final int MENU_ID_INNER_INFO_OK = 1000000;

    /**
     * Enter states pick which handler activateEl calls; each show method sets one before opening
     * its window.
     */
    public static final int ENTER_STATE_LIST = 1;
    public static final int ENTER_STATE_TEXT = 2;
    public static final int ENTER_STATE_NUMBER = 3;
    public static final int ENTER_STATE_OK = 4;
    public static final int ENTER_STATE_YES_NO = 5;
    public static final int ENTER_STATE_WORLD_MAP = 6;
    public static final int ENTER_STATE_INVENTORY = 7;
    public static final int ENTER_STATE_OK_BACK = 8;

    private int curEnterState = ENTER_STATE_LIST;

    /**
     * -1 until the first show call; it is also the key into MenuSupport.instance.lastSelectedEls
     * and the context boxed into each window.
     */
    protected int curMenuId = -1;

    private int[] jointIds;

    private Vector _list;
    /**
     * Original item indexes to hide from the next list, kept ascending and free of duplicates by
     * addSkip; processItemIndexBySkips depends on that order.
     */
    private Vector _skipList;

    private int _backId;
    /**
     * Indexed by original item index, not shown position, because onTextListChanged maps the
     * position through the skips before calling onGenerateHintEvent.
     */
    protected Vector hints;
    /**
     * Number of items removed by skips in the last list build; added to curListArray.length, it
     * gives the original item count.
     */
    protected int curListArraySkipedCount = 0;
    protected String[] curListArray = new String[] {};

    private String textEnterTitleText = null;
    /**
     * Time in milliseconds until which clicks are ignored; -1 means no hold is active.
     */
    private long clickHoldTimeTill = -1;

    private boolean allowBackgroundClick = true;

    /**
     * Queued top-window content set by the show methods and drawn by applyNextTitle when the GUI
     * reports a change, not when the window opens.
     */
    private String nextTitleText = null;
    private boolean nextTitleShowMob = false;
    private int nextTitleShowMobHead = -1;
    private int nextTitleShowMobBody = -1;
    private boolean nextTitleShowMobs = false;
    private int[][] nextTitleShowMobsUnits = null;
    private boolean nextTitleShowAvatar = false;
    private StrategGraphic nextTitleShowAvatarGraphic = null;

    /**
     * Menu to return to from the built-in info screen; -2 here, or any negative value, makes
     * onOKSelected close the menu instead.
     */
    private int curInnerInfoBackId = -2;

    /**
     * _list stays null here, so a subclass built this way has to override
     * onGenerateItemsAndSkipsEvent, because the default reads _list.size().
     */
    public MenuList(int id, int backMenu) {
        jointIds = new int[] {id};
        _backId = backMenu;
        init();
    }

    public MenuList(int id, int backMenu, String[] list) {
        jointIds = new int[] {id};
        _list = Mystery.vectorFromArray(list);
        _backId = backMenu;
        init();
    }

    public MenuList(int id, int backMenu, String list) {
        jointIds = new int[] {id};
        Vector items = Mystery.vectorFromString(list);
        _backId = backMenu;
        _list = items;
        init();
    }

    public MenuList(int[] ids, int backMenu, String list) {
        jointIds = ids;
        Vector items = Mystery.vectorFromString(list);
        _backId = backMenu;
        _list = items;
        init();
    }

    /**
     * Every constructor calls this, so _skipList is never null before a list is built.
     */
    private void init() {
        _skipList = new Vector();
    }

    protected int[] getJointIds() {
        return jointIds;
    }

    protected void showFloatMessage(String text) {
        GameCommons.instance.showFloatText(text, 3000);
    }

    protected static void showFloatMessageS(String text) {
        GameCommons.instance.showFloatText(text, 3000);
    }

    protected void clearSkips() {
        _skipList.removeAllElements();
    }

    /**
     * Inserts in ascending order and drops duplicates. Example: with [2, 5], adding 3 stops at 5
     * and inserts before it, giving [2, 3, 5]; adding 5 again returns at the equal value.
     */
    protected void addSkip(int itemIndex) {
        for (int i = 0; i < _skipList.size(); i++) {
            int val = (Integer) _skipList.elementAt(i);

            if (val == itemIndex) {
                return;
            }

            if (val > itemIndex) {
                _skipList.insertElementAt(new Integer(itemIndex), i);
                return;
            }
        }

        _skipList.addElement(new Integer(itemIndex));
    }

    /**
     * Lets an index be fed straight in as if the user chose it. In text state the number is passed
     * as text, in yes/no state index 0 means yes, and in OK, world-map and inventory states the
     * index is ignored. Any other state value does nothing.
     */
    public void activateEl(int i)
        throws Exception
    {
        switch (curEnterState) {
            case ENTER_STATE_LIST:
                onListClickEvent(curMenuId, i);
                break;
            case ENTER_STATE_TEXT:
                onTextEnterEvent(curMenuId, true, String.valueOf(i));
                break;
            case ENTER_STATE_NUMBER:
                onNumberEnterEvent(curMenuId, i);
                break;
            case ENTER_STATE_OK:
                onOKSelected();
                break;
            case ENTER_STATE_YES_NO:
                onYesNoEnterEvent(curMenuId, i == 0);
                break;
            case ENTER_STATE_WORLD_MAP:
                onWorlMapMenuEvent(curMenuId);
                break;
            case ENTER_STATE_INVENTORY:
                onInventoryBackSelected();
                break;
        }
    }

    /**
     * Gives the item count before skips were removed. Example: 7 generated items with 2 skipped
     * leave 5 shown, so this returns 7.
     */
    public int getCurrentMenuListsCount() {
        return curListArray.length + curListArraySkipedCount;
    }

    public void closeMenu() {
        MenuManager.instance.closeMenu();
    }

    public void showMonster(int head, int body) {
        MenuManager.instance.guiHandler.showTopWindowDecorUnit(head, body);
    }

    /**
     * A null array is ignored, so applyNextTitle can pass nextTitleShowMobsUnits even when it was
     * never set.
     */
    public void showMonsters(int[][] units) {
        if (units == null) {
            return;
        }

        MenuManager.instance.guiHandler.showTopWindowDecorUnits(units);
    }

    public void showStrateg(StrategGraphic decorStrateg) {
        if (decorStrateg == null) {
            return;
        }

        MenuManager.instance.guiHandler.showTopWindowDecorAvatar(decorStrateg);
    }

    /**
     * Uses the global map position held in Com and only queues the title; it appears when the GUI
     * later calls onWorldMapChanged.
     */
    public void showWorldMapMenu(int menuIndex, String title, int[][] questsMarks) {
        curEnterState = ENTER_STATE_WORLD_MAP;
        curMenuId = menuIndex;
        MenuManager.instance.curMenuList = this;
        resetNextTitle();
        nextTitleText = title;
        MenuManager.instance.guiHandler.showBottomWindowWorldMap(
                Com.c_world_map_cur_pos_x,
                Com.c_world_map_cur_pos_y,
                questsMarks,
                this, new Integer(curMenuId)
        );
    }

    /**
     * Opens the built-in info screen; confirming it calls showListMenu(backMenuIndex) when that
     * index is 0 or more, otherwise the menu closes.
     */
    public void showOKMenuWithBackMenu(int backMenuIndex, String hintText) {
        curInnerInfoBackId = backMenuIndex;
        showOKMenu(MENU_ID_INNER_INFO_OK, hintText);
    }

    public void showOKMenu(int menuIndex, String hintText) {
        showOKMenu(menuIndex, hintText, false, null, false, -1, -1, false, null);
    }

    /**
     * Clears the previous queued title first, then queues text and the chosen decorations. Each
     * decoration is drawn only if its boolean flag is true, whatever the other arguments hold.
     */
    public void showOKMenu(
            int menuIndex, String hintText,
            boolean showAvatar, StrategGraphic showStrategGraphic,
            boolean showMob, int mobHead, int mobBody,
            boolean showMobs, int[][] mobs
    ) {
        curEnterState = ENTER_STATE_OK;
        curMenuId = menuIndex;
        MenuManager.instance.curMenuList = this;
        resetNextTitle();
        nextTitleText = hintText;
        nextTitleShowAvatar = showAvatar;
        nextTitleShowAvatarGraphic = showStrategGraphic;
        nextTitleShowMob = showMob;
        nextTitleShowMobHead = mobHead;
        nextTitleShowMobBody = mobBody;
        nextTitleShowMobs = showMobs;
        nextTitleShowMobsUnits = mobs;
        MenuManager.instance.guiHandler.showBottomWindowOK(this, new Integer(curMenuId));
    }

    /**
     * Queues only the text, with no decorations, and calls the OK window overload that takes an
     * extra true argument.
     */
    public void showOKMenuFast(int menuIndex, String hintText) {
        curEnterState = ENTER_STATE_OK;
        curMenuId = menuIndex;
        MenuManager.instance.curMenuList = this;
        resetNextTitle();
        nextTitleText = hintText;
        MenuManager.instance.guiHandler.showBottomWindowOK(this, true, new Integer(curMenuId));
    }

    /**
     * The bottom window gets an empty hint, and topHintText goes into the queued title.
     */
    public void showNumberEnter(int menuIndex, int curValue, int minValue, int maxValue, String topHintText) {
        curEnterState = ENTER_STATE_NUMBER;
        curMenuId = menuIndex;
        MenuManager.instance.curMenuList = this;
        resetNextTitle();
        nextTitleText = topHintText;
        MenuManager.instance.guiHandler.showBottomWindowNumberEnter(
                curValue, minValue, maxValue, "", this, new Integer(curMenuId)
        );
    }

    /**
     * Starts the entry at 0; hintText ends up in the top window, not in the bottom one.
     */
    public void showNumberEnter(int menuIndex, int minValue, int maxValue, String hintText) {
        showNumberEnter(menuIndex, 0, minValue, maxValue, hintText);
    }

    /**
     * Unlike the overload above, hintText goes to the bottom window and topHintText to the queued
     * top title, with 0 as the start value.
     */
    public void showNumberEnter(int menuIndex, int minValue, int maxValue, String hintText, String topHintText) {
        curEnterState = ENTER_STATE_NUMBER;
        curMenuId = menuIndex;
        MenuManager.instance.curMenuList = this;
        resetNextTitle();
        nextTitleText = topHintText;
        MenuManager.instance.guiHandler.showBottomWindowNumberEnter(
                0, minValue, maxValue, hintText, this, new Integer(curMenuId)
        );
    }

    public void showTextEnter(int menuIndex, String titleText, String defaultText) {
        showTextEnter(menuIndex, titleText, defaultText, 0);
    }

    /**
     * Leaves the queued title fields untouched; titleText is only kept so that onTextChanged can
     * show it while the typed text is empty.
     */
    public void showTextEnter(int menuIndex, String titleText, String defaultText, int startKeyboard) {
        curEnterState = ENTER_STATE_TEXT;
        curMenuId = menuIndex;
        MenuManager.instance.curMenuList = this;
        textEnterTitleText = titleText;
        MenuManager.instance.guiHandler.showBottomWindowTextEnter(
                defaultText, startKeyboard, this, new Integer(curMenuId)
        );
    }

    /**
     * Hands off to MenuManager's text entry with both the current and the new menu id; it changes
     * neither the enter state nor curMenuId here.
     */
    public void showTextEnterSystem(int menuIndex, String titleText, String defaultText, int maxLen) {
        MenuManager.instance.textEnterSystem(titleText, defaultText, curMenuId, menuIndex, maxLen);
    }

    public void showYesNoMenu(int menuIndex, String title, String specYes, String specNo) {
        curEnterState = ENTER_STATE_YES_NO;
        curMenuId = menuIndex;
        MenuManager.instance.curMenuList = this;
        resetNextTitle();
        nextTitleText = title;
        MenuManager.instance.guiHandler.showBottomWindowYesNo(this, specYes, specNo, new Integer(curMenuId));
    }

    /**
     * Opens the yes/no window without custom button texts, unlike the four-argument overload.
     */
    public void showYesNoMenu(int menuIndex, String title) {
        curEnterState = ENTER_STATE_YES_NO;
        curMenuId = menuIndex;
        MenuManager.instance.curMenuList = this;
        resetNextTitle();
        nextTitleText = title;
        MenuManager.instance.guiHandler.showBottomWindowYesNo(this, new Integer(curMenuId));
    }

    /**
     * Same queued-decoration rules as the long showOKMenu overload, but the window is a yes/no
     * one.
     */
    public void showYesNoMenu(
            int menuIndex, String title,
            boolean showAvatar, StrategGraphic showStrategGraphic,
            boolean showMob, int mobHead, int mobBody,
            boolean showMobs, int[][] mobs
    ) {
        curEnterState = ENTER_STATE_YES_NO;
        curMenuId = menuIndex;
        MenuManager.instance.curMenuList = this;
        resetNextTitle();
        nextTitleText = title;
        nextTitleShowAvatar = showAvatar;
        nextTitleShowAvatarGraphic = showStrategGraphic;
        nextTitleShowMob = showMob;
        nextTitleShowMobHead = mobHead;
        nextTitleShowMobBody = mobBody;
        nextTitleShowMobs = showMobs;
        nextTitleShowMobsUnits = mobs;
        MenuManager.instance.guiHandler.showBottomWindowYesNo(this, new Integer(curMenuId));
    }

    /**
     * Brings the cursor back to the slot last stored for this menu id, or slot 0 if none was
     * stored; lists use -1 in that case.
     */
    public void showInventoryMenu(
            int menuIndex, String[] slotsSymbols, int[] slotsNumbers,
            boolean justMid, StrategGraphic strategGraphic
    ) {
        Integer ind = (Integer)MenuSupport.instance.lastSelectedEls.get(new Integer(menuIndex));

        int slot = 0;

        if (ind != null) {
            slot = ind.intValue();
        }

        curEnterState = ENTER_STATE_INVENTORY;
        curMenuId = menuIndex;
        MenuManager.instance.curMenuList = this;
        // The bottom labels are fixed strings plus the back label from getRightSoftText, so the
        // back button text follows the same -2 / 0-or-more rule as lists.
        MenuManager.instance.guiHandler.showBottomWindowInventory(
                slotsSymbols, slotsNumbers, slot,
                "\u02ca\u02cbЧинить надетые",
                getRightSoftText(curMenuId),
                "\u0292\u0293OK",
                justMid,
                strategGraphic,
                this,
                new Integer(curMenuId)
        );
    }

    /**
     * Resets only the flags and text; the head, body and avatar values can stay stale, but
     * applyNextTitle ignores them while their flags are false.
     */
    private void resetNextTitle() {
        nextTitleText = null;
        nextTitleShowAvatar = false;
        nextTitleShowMob = false;
        nextTitleShowMobs = false;
        nextTitleShowMobsUnits = null;
    }

    /**
     * Called from the OK, yes/no, number and world-map change callbacks; each part is drawn only
     * if it was queued, and the top window text only if it is not null.
     */
    private void applyNextTitle() {
        if (nextTitleText != null) {
            MenuManager.instance.guiHandler.showTopWindow(nextTitleText);
        }

        if (nextTitleShowAvatar) {
            showStrateg(nextTitleShowAvatarGraphic);
        }

        if (nextTitleShowMob) {
            showMonster(nextTitleShowMobHead, nextTitleShowMobBody);
        }

        if (nextTitleShowMobs) {
            showMonsters(nextTitleShowMobsUnits);
        }
    }

    /**
     * Goes through MenuManager rather than showListMenuInner, so the manager decides which menu
     * object owns the id.
     */
    public void showListMenu(int id) {
        MenuManager.instance.showMenu(id);
    }

    /**
     * Captures the GUI state together with all per-screen fields, so restoreSnapshot can bring
     * back the same screen, selection state and queued title.
     */
    public MenuListSnapshot makeSnapshot() {
        return new MenuListSnapshot(
            MenuManager.instance.guiHandler.makeSnapshot(),

            this,
            curEnterState,

            curMenuId,
            _skipList,

            _backId,
            hints,

            curListArray,
            curListArraySkipedCount,

            textEnterTitleText,

            clickHoldTimeTill,
            allowBackgroundClick,

            nextTitleText,
            nextTitleShowMob,
            nextTitleShowMobHead,
            nextTitleShowMobBody,
            nextTitleShowMobs,
            nextTitleShowMobsUnits,
            nextTitleShowAvatar,
            nextTitleShowAvatarGraphic,

            curInnerInfoBackId
        );
    }

    /**
     * Assigns the fields first and only then makes the snapshot's menu list current and restores
     * the GUI, so the callbacks fired by the restore see the restored state.
     */
    protected void restoreSnapshot(MenuListSnapshot snapshot) {
        curEnterState = snapshot.curEnterState;
        curMenuId = snapshot.curMenuId;
        _skipList = snapshot._skipList;
        _backId = snapshot._backId;
        hints = snapshot.hints;
        curListArraySkipedCount = snapshot.curListArraySkipedCount;
        curListArray = snapshot.curListArray;
        textEnterTitleText = snapshot.textEnterTitleText;
        clickHoldTimeTill = snapshot.clickHoldTimeTill;
        allowBackgroundClick = snapshot.allowBackgroundClick;
        nextTitleText = snapshot.nextTitleText;
        nextTitleShowMob = snapshot.nextTitleShowMob;
        nextTitleShowMobHead = snapshot.nextTitleShowMobHead;
        nextTitleShowMobBody = snapshot.nextTitleShowMobBody;
        nextTitleShowMobs = snapshot.nextTitleShowMobs;
        nextTitleShowMobsUnits = snapshot.nextTitleShowMobsUnits;
        nextTitleShowAvatar = snapshot.nextTitleShowAvatar;
        nextTitleShowAvatarGraphic = snapshot.nextTitleShowAvatarGraphic;
        curInnerInfoBackId = snapshot.curInnerInfoBackId;

        MenuManager.instance.curMenuList = snapshot.menuList;
        MenuManager.instance.guiHandler.restoreSnapshot(snapshot.guiHandlerSnapshot);
    }

    /**
     * Builds and shows a list: the subclass generates items and adds skips, the skips are removed,
     * and the rest is shown with identity ids, so GUI callbacks report shown positions.
     */
    protected void showListMenuInner(int id, boolean withDataForce) {
        curEnterState = ENTER_STATE_LIST;
        curMenuId = id;
        MenuManager.instance.curMenuList = this;

        // Skips are cleared before generation so that the subclass can call addSkip from inside
        // onGenerateItemsAndSkipsEvent for this build only.
        clearSkips();

        Vector v = onGenerateItemsAndSkipsEvent(id);
        // The state and curMenuId are already switched at this point, so later callbacks still go
        // to this menu with the new id.
        if (v == LIST_IGNORE) {
            return;
        }

        // A null list, or one where the skips remove every item, goes to the built-in info screen
        // below. Example: 3 items with 3 skips gives 0, so nothing is shown as a list.
        if ((v != null) && ((v.size() - _skipList.size()) > 0)) {
            int skips = 0;

            // Removes from the end so the indexes not yet checked keep matching the original
            // positions.
            for (int i = v.size()-1; i >= 0; i--) {
                if (_skipList.contains(new Integer(i))) {
                    v.removeElementAt(i);
                    skips++;
                }
            }

            String[] list = new String[v.size()];
            // Shown strings come from toString() of each element; curListArray keeps its own copy
            // for later use.
            curListArray = new String[v.size()];

            for (int i = 0; i < v.size(); i++) {
                list[i] = v.elementAt(i).toString();
                curListArray[i] = v.elementAt(i).toString();
            }

            curListArraySkipedCount = skips;

            // Ids are just 0..n-1, so the textId in the list callbacks is a shown position that
            // has to go through processItemIndexBySkips.
            int[] ids = new int[list.length];

            for (int i = 0; i < ids.length; i++) {
                ids[i] = i;
            }

            String rightSoft = getRightSoftText(id);
            // Cursor restore; -1 is passed when this menu id has no stored selection.
            Integer ind = (Integer)MenuSupport.instance.lastSelectedEls.get(new Integer(id));

            // With withDataForce, the GUI first tries to swap data into the list window that is
            // already open; only if that returns false is a new window built.
            if (withDataForce) {
                if (!MenuManager.instance.guiHandler.forceDataBottomWindowTextList(
                    list,
                    ids,
                    ind == null ? -1 : ind.intValue()
                )) {
                    MenuManager.instance.guiHandler.showBottomWindowTextList(
                            list,
                            ids,
                            rightSoft,
                            ind == null ? -1 : ind.intValue(),
                            this, new Integer(curMenuId)
                    );
                }
            } else {
                MenuManager.instance.guiHandler.showBottomWindowTextList(
                        list,
                        ids,
                        rightSoft,
                        ind == null ? -1 : ind.intValue(),
                        this, new Integer(curMenuId)
                );
            }
        } else {
            // Sets where the info screen leads: onOKSelected shows this back id if it is 0 or
            // more, otherwise it closes the menu.
            curInnerInfoBackId = onGenerateBackIdEvent(id);
            showOKMenu(MENU_ID_INNER_INFO_OK, "Список пуст");
        }
    }

    protected int getLastSelectedListEl() {
        Integer ind = (Integer)MenuSupport.instance.lastSelectedEls.get(new Integer(curMenuId));

        return (ind == null ? -1 : ind.intValue());
    }

    protected void setLastSelectedListElForced(int index) {
        setLastSelectedListElForced(curMenuId, index);
    }

    /**
     * Static so that code without a MenuList instance can set where a menu's cursor lands the next
     * time it opens.
     */
    public static void setLastSelectedListElForced(int menuInd, int index) {
        MenuSupport.instance.lastSelectedEls.put(new Integer(menuInd), new Integer(index));
    }

    /**
     * Maps the back id to the label: -2 gives one label, 0 or more gives another, and any other
     * value such as -1 gives an empty label. goBack uses the same split.
     */
    private String getRightSoftText(int id) {
        String rightSoft = "";

        int b = onGenerateBackIdEvent(id);

        if (b == -2) {
            rightSoft = "В игру";
        }

        if (b >= 0) {
            rightSoft = "Назад";
        }

        return rightSoft;
    }

    // Maps an index in the shown list back to the index before skipped items were removed.
    private int processItemIndexBySkips(int itemIndex) {
        // Each skip at or below the running index pushes it one place further. Example: skips [1,
        // 3] and shown index 2 give 2 >= 1 → 3, then 3 >= 3 → 4, so the original index is 4.
        for (int i = 0; i < _skipList.size(); i++) {
            if (itemIndex >= ((Integer)_skipList.elementAt(i)).intValue()) {
                itemIndex++;
            }
        }

        return itemIndex;
    }

    public void showTopHintText(String text) {
        MenuManager.instance.guiHandler.showTopWindow(text);
    }

    public void hideStrateg() {
        MenuManager.instance.guiHandler.hideTopWindowDecorAvatar();
    }

    /**
     * -2 hides all windows, 0 or more opens that menu, and any other value does nothing.
     */
    protected void goBack() {
        int back = onGenerateBackIdEvent(curMenuId);

        if (back == -2) {
            MenuManager.instance.guiHandler.hideAllWindows();
        } else if (back >= 0) {
            showListMenu(back);
        }
    }

    /**
     * Returns a fresh Vector because showListMenuInner removes skipped elements from it; passing
     * _list itself would shrink it for good.
     */
    protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
        Vector res = new Vector();

        for (int i = 0; i < _list.size(); i++) {
            res.addElement(_list.elementAt(i));
        }

        return res;
    }

    /**
     * Nothing happens if hints is null or the index is past its end.
     */
    protected void onGenerateHintEvent(int menuId, int itemIndex) {
        if ((hints != null) && (itemIndex < hints.size())) {
            showTopHintText(hints.elementAt(itemIndex).toString());
        }
    }

    /**
     * Subclasses override this to give each of their menu ids its own back target; the default
     * uses the constructor's backMenu for all ids.
     */
    protected int onGenerateBackIdEvent(int menuId) {
        return _backId;
    }

    /**
     * The empty methods from here on are hooks for subclasses; backIndex is the current menu id.
     */
    protected void onOKMenuEvent(int backIndex) {
    }

    protected void onOKMenuActiveEvent(int backIndex) {
    }

    protected void onNumberEnterEvent(int backIndex, int value) {
    }

    protected void onNumberCancelEvent(int backIndex) {
    }

    protected void onNumberChangedEvent(int backIndex, int value) {
    }

    protected void onListClickEvent(int menuId, int itemIndex)
        throws Exception
    {
    }

    protected void onYesNoEnterEvent(int backIndex, boolean res)
        throws Exception
    {
    }

    protected void onYesNoActiveEvent(int backIndex) {
    }

    protected void onTextEnterEvent(int backIndex, boolean res, String text)
        throws Exception
    {
    }

    protected void onWorlMapMenuEvent(int backIndex) {
    }

    protected void onInventorySelectEvent(int backIndex, int index) {
    }

    protected void onInventoryChangedEvent(int backIndex, int index) {
    }

    protected void onInventoryFixEvent(int backIndex) {
    }

    protected void onCloseMenuEvent(int backIndex) {
    }

    protected void onFunctionate(int menuId) {
    }

    /**
     * Entry point for outside callers to run the subclass hook for whatever menu id is current.
     */
    public void functionate() {
        onFunctionate(curMenuId);
    }

    /**
     * Both contexts are Integers only if the windows were opened by this class; anything else is
     * read as -1.
     */
    public void onDisableMenu(Object contextForCloseableMenu, Object contextForWillMenu) {
        super.onDisableMenu(contextForCloseableMenu, contextForWillMenu);

        int indexClose =
            contextForCloseableMenu == null ? -1 : 
                (contextForCloseableMenu instanceof Integer ?
                ((Integer)contextForCloseableMenu).intValue() : -1)
        ;

        int indexWill =
            contextForWillMenu == null ? -1 : 
                (contextForWillMenu instanceof Integer ?
                ((Integer)contextForWillMenu).intValue() : -1)
        ;

        // When the closing and the next window have the same context, the same menu is only being
        // redrawn, so the close hook gets -1 instead of that id.
        if (indexClose == indexWill) {
            indexClose = -1;
        }

        onCloseMenuEvent(indexClose);
    }

    /**
     * Stores the shown position as the last selection, so showListMenuInner's cursor restore also
     * uses shown positions.
     */
    public void onTextListChanged(int textId) {
        MenuSupport.instance.lastSelectedEls.put(new Integer(curMenuId), new Integer(textId));
        MenuManager.instance.guiHandler.hideTopWindow();
        // The hint lookup uses the original index so that hints line up with items even after some
        // were skipped.
        onGenerateHintEvent(curMenuId, processItemIndexBySkips(textId));
    }

    public void onTextListSelected(int textId) {
        if (checkClickHold()) {
            return;
        }

        // Exceptions from the subclass handler are reported through Com.SendMistace and a float
        // message, so a failing click does not break the GUI loop.
        try {
            onListClickEvent(curMenuId, processItemIndexBySkips(textId));
        } catch (Exception e) {
            Com.SendMistace("Error in menu select list", true, true, e);
            GameCommons.instance.showFloatText("Произошла ошибка!", 3000);
        }
    }

    /**
     * Background clicks go back too; allowBackgroundClick is checked only in the yes/no handler.
     */
    public void onTextListBackSelected(boolean byBackgroundClick) {
        if (checkClickHold()) {
            return;
        }

        goBack();
    }

    public void onNumberCancel() {
        if (checkClickHold()) {
            return;
        }

        onNumberCancelEvent(curMenuId);
    }

    /**
     * Also redraws the queued title on every value change, before the subclass hook runs.
     */
    public void onNumberChanged(int value) {
        applyNextTitle();
        onNumberChangedEvent(curMenuId, value);
    }

    public void onNumberSelected(int value) {
        if (checkClickHold()) {
            return;
        }

        onNumberEnterEvent(curMenuId, value);
    }

    // mask all but the last typed character of the password
    protected void showPasswordTyped(String data) {
        // Empty data leaves the top window as it was. Example: "abc" builds "**" and then adds the
        // last character, showing "**c".
        if (data.length() >= 1) {
            String secretData = "";
            for (int i = 0; i < data.length() - 1; i++)
                secretData += "*";
            secretData += data.charAt(data.length() - 1);
            MenuManager.instance.guiHandler.showTopWindow(secretData);
        }
    }

    /**
     * An empty value shows the stored title as a placeholder; if no title was set, the empty value
     * itself is shown.
     */
    public void onTextChanged(String value) {
        MenuManager.instance.guiHandler.showTopWindow(
                value.length() == 0 && textEnterTitleText != null ?
                    textEnterTitleText : value
        );
    }

    public void onTextSelected(String value) {
        if (checkClickHold()) {
            return;
        }

        try {
            onTextEnterEvent(curMenuId, true, value);
        } catch (Exception e) {
            Com.SendMistace("Error in menu select text", true, false, e);
            GameCommons.instance.showFloatText("Произошла ошибка!", 3000);
        }
    }

    public void onTextDeclane() {
        if (checkClickHold()) {
            return;
        }

        try {
            onTextEnterEvent(curMenuId, false, "");
        } catch (Exception e) {
            Com.SendMistace("Error in menu declane text", true, false, e);
            GameCommons.instance.showFloatText("Произошла ошибка!", 3000);
        }
    }

    public void onYesNoSelected(boolean value, boolean byBackgroundClick) {
        if (checkClickHold()) {
            return;
        }

        // Runs after the hold check; a background click is dropped only after
        // disableBackgroundClick was called on this object.
        if (byBackgroundClick && (!allowBackgroundClick)) {
            return;
        }

        try {
            onYesNoEnterEvent(curMenuId, value);
        } catch (Exception e) {
            Com.SendMistace("Error in menu select yes no", true, false, e);
            GameCommons.instance.showFloatText("Произошла ошибка!", 3000);
        }
    }

    public void onYesNoChanged() {
        applyNextTitle();
        onYesNoActiveEvent(curMenuId);
    }

    public void onOKSelected() {
        if (checkClickHold()) {
            return;
        }

        // Only the built-in info id is handled here; every other id goes to onOKMenuEvent.
        switch (curMenuId) {
            case MENU_ID_INNER_INFO_OK:
                if (curInnerInfoBackId >= 0) {
                    showListMenu(curInnerInfoBackId);
                } else {
                    closeMenu();
                }
                break;

            default:
                onOKMenuEvent(curMenuId);
                break;
        }
    }

    public void onOKChanged() {
        applyNextTitle();
        onOKMenuActiveEvent(curMenuId);
    }

    public void onWorldMapChanged() {
        applyNextTitle();
    }

    public void onWorldMapSelected() {
        if (checkClickHold()) {
            return;
        }

        onWorlMapMenuEvent(curMenuId);
    }

    /**
     * Stores the slot as the last selection for this menu id, so showInventoryMenu reopens on it.
     */
    public void onInventoryChanged(int slotInd) {
        MenuSupport.instance.lastSelectedEls.put(new Integer(curMenuId), new Integer(slotInd));
        MenuManager.instance.guiHandler.hideTopWindow();
        onInventoryChangedEvent(curMenuId, slotInd);
    }

    public void onInventorySelected(int slotInd) {
        if (checkClickHold()) {
            return;
        }

        onInventorySelectEvent(curMenuId, slotInd);
    }

    public void onInventoryBackSelected() {
        if (checkClickHold()) {
            return;
        }

        goBack();
    }

    public void onInventoryFixSelected() {
        if (checkClickHold()) {
            return;
        }

        onInventoryFixEvent(curMenuId);
    }

    public void disableBackgroundClick() {
        allowBackgroundClick = false;
    }

    /**
     * Example: a call with 2000 makes every handler that checks checkClickHold ignore clicks for
     * the next two seconds.
     */
    public void ignoreClickDeltaTime(long time) {
        clickHoldTimeTill = System.currentTimeMillis() + time;
    }

    /**
     * Returns true while a hold is active. Once its time has passed, the hold is cleared to -1 so
     * later calls return at the first check.
     */
    public boolean checkClickHold() {
        if (clickHoldTimeTill < 0) {
            return false;
        }

        if (System.currentTimeMillis() >= clickHoldTimeTill) {
            clickHoldTimeTill = -1;
            return false;
        }

        return true;
    }

    public String guiHandlerEventsGetSoftPrefix(int softId) {
        // Called first so that a hold that has just expired is cleared and the prefix below comes
        // out empty.
        checkClickHold();

        // While a hold is active, the soft button text gets the remaining time in parentheses,
        // worked out by MathGame.ceil from the milliseconds left and 1000.
        return clickHoldTimeTill <= 0 ? "" : (
            "("+MathGame.ceil(
                clickHoldTimeTill-System.currentTimeMillis(),
                1000L)+
            ")"
        );
    }

    /**
     * Required by Delegateable; this class does nothing with the context.
     */
    public void executeDelegated(int context) {
        
    }

    public int getCurMenuId() {
        return curMenuId;
    }

}
