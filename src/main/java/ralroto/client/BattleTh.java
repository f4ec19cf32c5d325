/*
 * Runs the client side of one battle. This covers setup, the per-frame update, drawing, player
 * input, and the hand-off to the result screens when the battle ends. startBattle builds the
 * Battle either from the live network reply or from a replay stream, then calls Set. Set makes
 * this object the main thread's handler and rebuilds the UI container. Each frame, functionate
 * pulls a chat line, advances the battle, scrolls the camera at the screen edges, works out the
 * cursor target and fills drawOrderList; paint then walks that list and the UI components. Key,
 * pointer and UI-component callbacks change cursorType, and cursorWorldActivate turns the
 * resulting cursorSate into a BattleOrder. Once the battle reports its end and 1.5 s have passed,
 * finishBattle asks the server for results, which pass through the static res_ fields to
 * finishRealBattle and appleBattleRes.
 */
package ralroto.client;

import Base.ClientState;
import Base.Com;
import Base.GameCommons;
import Base.GameCommonsExtender;
import Base.GameEffects;
import Base.GameMapObjectsController;
import Base.GlobalMapTh;
import Base.ImagesGlobal;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import SyleNor.GUIDecorator;
import SyleNor.GUIHandler;
import SyleNor.ListTypes.OtherMenuList;
import SyleNor.MenuManager;
import SyleNor.UIComponent;
import SyleNor.UIComponentHandler;

import Moduls.BattleInfo;
import Moduls.DrawOrderElement;
import Moduls.DrawOrderList;
import Moduls.PFter;
import Moduls.Strategist;
import Moduls.Tile;
import Moduls.chat.Chat;
import Moduls.chat.ChatMessage;
import Moduls.quests.QuestInPlayer;
import Moduls.quests.QuestStrateg;

import Resources.StringResources;

import ralroto.Battle;
import ralroto.BattleBottle;
import ralroto.BattleManager;
import ralroto.BattleMember;
import ralroto.BattleMemberSmall;
import ralroto.BattleOrder;
import ralroto.BattleQuantumEvent;
import ralroto.BattleUnit;

import com.welvoto.framework.FrameWork;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Set installs this object as the main thread's first handler, and every UIComponent here names it
 * as its handler. Paint, click, press, drag and animation callbacks for all battle components
 * therefore come back to the methods below, told apart only by component id.
 */
public class BattleTh implements PFter, UIComponentHandler, GameCommonsExtender
{
    
    /**
     * Hot-key labels drawn in the top-left corner of the bottle slots, indexed by bottle slot
     * index (0..2); the rage slot draws HOT_KEY_RAGE instead.
     */
    public static final String[] HOT_KEYS = new String[]{"x","c","v"};
    public static final String HOT_KEY_RAGE = "b";
    
    /**
     * Life cycle of the top info window: initUI moves it into one of the two TO_ states while GUI
     * animation is on, and finishAnimationYUIComponent settles it in HIDEN or VISIBLE when the
     * slide ends.
     */
    private static final int STATE_HIDEN = 0;
    private static final int STATE_VISIBLE = 1;
    private static final int STATE_TO_HIDEN = 2;
    private static final int STATE_TO_VISIBLE = 3;
    
    /**
     * Both speeds are milliseconds per pixel. Accumulated frame time is divided by them to get
     * pixels moved, and the remainder is carried to the next frame. For example, a 30 ms frame
     * moves the camera 2 px (30 / 12) and keeps 6 ms.
     */
    public static final int CAMERA_SPEED = 12;
    public static final int CURSOR_SPEED = 7;
    /**
     * The BIG margin is the distance in pixels from a screen edge within which the non-touch
     * cursor scrolls the camera in functionate.
     */
    public static final int CURSOR_MOVE_CAMERA_BORDER_SMALL = 2;
    public static final int CURSOR_MOVE_CAMERA_BORDER_BIG = 16;
    
    /**
     * Cursor types are the input modes chosen by the player through setCursor. The type decides
     * how analizeCursorStateByType picks a target and which sides functionate asks the battle to
     * highlight.
     */
    public static final int CURSOR_TYPE_MENU = 2;
    public static final int CURSOR_TYPE_ATACK = 4;
    public static final int CURSOR_TYPE_ATACK_WALK = 1;
    public static final int CURSOR_TYPE_RAGE = 9;
    public static final int CURSOR_TYPE_BOTTLE = 10;
    public static final int CURSOR_TYPE_BOTTLE_GROUND = 11;
    public static final int CURSOR_TYPE_WALK = 3;
    
    /**
     * Cursor states are recomputed every frame. functionate resets them to MENU, edge scrolling
     * may set a CAMERA_ state, and otherwise analizeCursorStateByType sets one. The state selects
     * the drawn cursor image and what cursorWorldActivate does.
     */
    public static final int CURSOR_STATE_MENU = 0;
    public static final int CURSOR_STATE_ATACK = 1;
    public static final int CURSOR_STATE_WALK = 2;
    public static final int CURSOR_STATE_RAGE = 3;
    public static final int CURSOR_STATE_BOTTLE = 4;
    public static final int CURSOR_STATE_CAMERA_LEFT = 6;
    public static final int CURSOR_STATE_CAMERA_RIGHT = 7;
    public static final int CURSOR_STATE_CAMERA_TOP = 8;
    public static final int CURSOR_STATE_CAMERA_BOTTOM = 9;
    public static final int CURSOR_STATE_CAMERA_LEFT_TOP = 10;
    public static final int CURSOR_STATE_CAMERA_RIGHT_TOP = 11;
    public static final int CURSOR_STATE_CAMERA_LEFT_BOTTOM = 12;
    public static final int CURSOR_STATE_CAMERA_RIGHT_BOTTOM = 13;
    
    /**
     * Indices into cursorMoveDirections, set by the press/releas key handlers and consumed by
     * cursorAnimateMove.
     */
    public static final int CURSOR_LEFT = 0;
    public static final int CURSOR_RIGHT = 1;
    public static final int CURSOR_UP = 2;
    public static final int CURSOR_DOWN = 3;
    
    // UI COMPONENTS
    private static final int UI_MOUNT_LATENCY = 10001;
    /**
     * Component ids sit at 10001 and above, apart from the slot range. A test of id >=
     * UI_SLOTS_BASE therefore picks out exactly the slot components, and 10 and 11 stay free for
     * the soft buttons that clickUIComponent handles.
     */
    private static final int UI_TOP_WINDOW = 10002;
    private static final int UI_HEALTH_BAR_MY = 10003;
    private static final int UI_HEALTH_BAR_ENEMY = 10004;
    private static final int UI_CHAT_TEXT = 10005;
    private static final int UI_OVERLAY = 10006;
    private static final int UI_CHAT_ICON = 10007;
    private static final int UI_MOUNT_TIMER = 10008;
    /**
     * Slot ids run from UI_SLOTS_BASE to UI_SLOTS_BASE + uiSlots.length - 1. Offset 0 is attack,
     * the last offset is rage, and each offset between is bottle slot (offset - 1).
     */
    private static final int UI_SLOTS_BASE = 11000;// from UI_SLOTS_BASE to UI_SLOTS_BASE+uiSlots.length-1
    private static final int UI_RUN_ICON = 10009;
    private static final int UI_FRIENDS_ICONS = 10010;
    private static final int UI_ENEMYS_ICONS = 10011;
    
    /**
     * Progress marker updated inside cursorWorldActivate, so that an error report can tell how far
     * order creation got.
     */
    public static int pressFireStep = 0;
    
    /**
     * Layout size last passed to recalcParams; initUI and the text layouts position everything
     * against it.
     */
    public int uiScreenHeight = 0;
    public int uiScreenWidth = 0;
    
    /**
     * Full-screen component under the other widgets that receives pointer events on the
     * battlefield itself. initUI sizes it to the battle camera.
     */
    private UIComponent uiOverlay = new UIComponent(this, GUIDecorator.instance, UI_OVERLAY, 
            0, false, false);
    
    private UIComponent uiMountLatency = new UIComponent(this, GUIDecorator.instance, 
            UI_MOUNT_LATENCY, 5, false, false, true);
    private UIComponent uiMountTimer = new UIComponent(this, GUIDecorator.instance, 
            UI_MOUNT_TIMER, 4, false, false, true);
    
    /**
     * Five slots in screen order: attack, three bottle slots, rage. initUI, paintUIComponent and
     * clickUIComponent derive the rage slot and the bottle range from uiSlots.length, so the array
     * length and that meaning must stay in step.
     */
    private UIComponent uiSlots[] = new UIComponent[]{
            new UIComponent(this, GUIDecorator.instance,UI_SLOTS_BASE, 
            8, false),
            new UIComponent(this, GUIDecorator.instance,UI_SLOTS_BASE+1, 
            8, false),
            new UIComponent(this, GUIDecorator.instance,UI_SLOTS_BASE+2, 
            8, false),
            new UIComponent(this, GUIDecorator.instance,UI_SLOTS_BASE+3, 
            8, false),
            new UIComponent(this, GUIDecorator.instance,UI_SLOTS_BASE+4, 
            8, false)
    };
    
    
    /**
     * Slide-in window that shows the prompt or target description built in analizTopWindowInfo.
     */
    private UIComponent uiTopWindow = new UIComponent(this, GUIDecorator.instance, 
            UI_TOP_WINDOW, 8, false, false, true);
    
    private UIComponent uiHealthBarMy = new UIComponent(this, GUIDecorator.instance,
            UI_HEALTH_BAR_MY, 8, false, false, true);
    private UIComponent uiHealthBarEnemy = new UIComponent(this, GUIDecorator.instance,
            UI_HEALTH_BAR_ENEMY, 8, false, false, true);
    
    private UIComponent uiChatIcon = new UIComponent(this, GUIDecorator.instance,
            UI_CHAT_ICON, 0, false, false);
    private UIComponent uiChatText = new UIComponent(this, GUIDecorator.instance,
            UI_CHAT_TEXT, 0, false, false);
    
    /**
     * Step-back or surrender button; paintUIComponent picks the icon and clickUIComponent the
     * confirmation menu from the player member's isAllowStepBack.
     */
    private UIComponent uiRunIcon = new UIComponent(this, GUIDecorator.instance,
            UI_RUN_ICON, 0, false, false, false);
    
    /**
     * Friend and enemy counters placed to the left and right of the player's health bar.
     */
    private UIComponent uiFriendsIcons = new UIComponent(this, GUIDecorator.instance,
            UI_FRIENDS_ICONS, 0, false, false, true);
    private UIComponent uiEnemysIcons = new UIComponent(this, GUIDecorator.instance,
            UI_ENEMYS_ICONS, 0, false, false, true);
    
    
    /**
     * Values read by the paint callbacks. A Max of -1 (set at the start of analizTopWindowInfo and
     * initUI) hides the matching health bar, because initUI enables a bar only when its Max is
     * above 0.
     */
    private long uiHealthEnemyVal;
    private long uiHealthEnemyMax;
    private long uiHealthMyVal;
    private long uiHealthMyMax;
    private long uiLatencyVal;
    
    /**
     * Animated order markers shared by all instances. addDrawOrder locks on the vector while
     * appending; startBattle empties it for each new battle.
     */
    static final Vector ordersArray = new Vector();
    
    /**
     * Rebuilt from scratch in every functionate call and walked from first to last in paint.
     */
    private DrawOrderList drawOrderList = new DrawOrderList();
    
    /**
     * topTextDraw says whether there is text to show; topTextCurrent is that text and topTextMyst
     * its wrapped layout, rebuilt only when the text changes or the screen is re-laid out.
     */
    private int topWindowState = STATE_HIDEN;
    private boolean topTextDraw = false;
    private String topTextCurrent = "";
    private MystText topTextMyst = new MystText();
    
    /**
     * Chat line shown over the battle. It uses the same pattern as the top text, plus a countdown
     * that hides it.
     */
    private boolean chatTextDraw = false;
    private String chatTextCurrent = "";
    private MystText chatTextMyst = new MystText();
    /**
     * Milliseconds left before the chat line hides. It is reset to 3000 on every showChatText,
     * including repeats of the same text.
     */
    private long chatTextCountdown = 0;
    
    /**
     * Both are refilled every frame. skillCircles is emptied at the start of functionate, and
     * offscreenIcons is returned to its pool first, then refilled by iterateGraphicUnits.
     */
    private Vector skillCircles = new Vector();
    private Vector offscreenIcons = new Vector();
    
    /**
     * pressedSlot is the slot offset currently held down, drawn with decor 11. overSlot is the
     * hovered slot offset, -1 for none; -2 is set after a touch release.
     */
    private int pressedSlot = -1;
    /**
     * overSlot and overSlotStartTime change together in trySetOverSlotValue; range circles and
     * slot text wait 200 ms after the change before appearing.
     */
    private int overSlot = -1;
    private long overSlotStartTime = -1;
    
    /**
     * Touch-mode (control type 4) press tracking. While the finger is down, functionate
     * re-analyses the cursor at these screen coordinates every frame, and the bottle range preview
     * waits until the press is 200 ms old.
     */
    private boolean activePressInTouch = false;
    private long activePressInTouchSinceTime = 0;
    private int activePressInTouchCoordX = -1;
    private int activePressInTouchCoordY = -1;
    
    // camera control
    private long cameraMoveAccumTime = 0;
    // cursor control
    private int[] cursorPosition = new int[2];
    /**
     * World coordinates of the battlefield point under the cursor; null when the pointer is not
     * over the battlefield. analizeCursorStateByType and cursorWorldActivate do nothing useful
     * while it is null.
     */
    private int[] cursorWorldPosition = null;//world coord
    /**
     * Leftover milliseconds below one CURSOR_SPEED step, kept between frames so that slow frame
     * rates still move the cursor.
     */
    private long cursorMoveAccumTime = 0;
    private boolean[] cursorMoveDirections = new boolean[4];
    /**
     * cursorType is the player's chosen mode and stays until setCursor changes it; cursorSate is
     * recomputed every frame.
     */
    private int cursorType = CURSOR_TYPE_ATACK_WALK;
    private int cursorSate = CURSOR_STATE_MENU;
    
    // choose unit
    public static int currentChoosedUnit = -1;
    
    /**
     * choosedBottle is the bottle slot waiting for a target, or -1. The chooseMode flags are
     * copied from that bottle's effect in chooseBottle and decide which units it may target.
     */
    private int choosedBottle;
    private boolean chooseModeEnemys;
    private boolean chooseModeFriends;
    private boolean chooseModeSelf;
    private boolean chooseModeGround;
    
    /**
     * Time the battle was first seen as ended, or -1 while it is still running; startBattle resets
     * it.
     */
    private long endBattleWatchSinceTime = -1;
    
    /**
     * Gate for functionate and paint; it is set true by startBattle once the battle object exists.
     */
    public static boolean workBattle = false;
    
    // view battle execution
    public static boolean realBattle = true;//false if view battle
    /**
     * Replay state. viewBattleDIS is the stream a viewed battle is read from, and startBattle
     * resets the viewBattle counters before each battle.
     */
    public static java.io.DataInputStream viewBattleDIS = null;
    public static int viewBattleLastAddedEventsTillTick = 0;
    public static int viewBattleNextReadnQuantumEventTick = -1;
    public static BattleQuantumEvent viewBattleNextReadnQuantumEvent = null;
    public static int viewBattleNextPacketSize = -1;
    public static int viewBattleNextPacketId = -1;
    public static int viewBattleNextPacketTickInd = -1;
    public static int viewBattleWillEndTick = -1;
    public static boolean viewBattleWillEndTickApplyed = false;
    /**
     * Results filled by initBattleRes from the server reply and read by finishRealBattle and
     * appleBattleRes. They keep their old values if a reply with another id arrives.
     */
    public static boolean res_FastFinish = false;
    public static int res_ExitReason;
    public static int res_LostLegion;
    public static int res_LostHighs;
    public static int res_WinPrisons;
    public static int res_WinExps;
    public static int res_WinMoney;
    public static int res_WinHunger;
    public static int res_ChangeFire;
    public static int res_ChangeIce;
    public static int res_ChangeHero;
    public static int res_TimerTime;
    
    public static int res_WinItem;
    /**
     * Extra result text; every message builder appends it only when it is non-empty.
     */
    public static String res_TrophyText = "";
    public static int res_ChangeLife;
    public static QuestInPlayer[] res_GiveQuests;
    
    // variables
    public static boolean btl_Active = false;
    
    /**
     * Battle description whose WinAutro text opens the message shown for exit reason 4.
     */
    public static BattleInfo CurBattleInf = new BattleInfo();
    
    /**
     * One-shot flags raised by Set. centerBattle centres the camera on the avatar in the next
     * functionate, and fillBackground clears the whole screen on the next paint.
     */
    private boolean centerBattle = false;
    private boolean fillBackground = false;
    /**
     * Press flags. Each release handler acts only if its press was seen, so a release arriving
     * after releaseAllEvent, or without a matching press, does nothing.
     */
    private boolean wasPressRSoft = false;
    private boolean wasPress = false;
    /**
     * Raised when the overlay is released in non-touch mode. functionate acts on it only after the
     * cursor analysis of that frame, so the order uses the freshly computed state.
     */
    private boolean activateCursorAfterAnalize = false;
    /**
     * Set by resetState; on the first frame after it, functionate sends one drag at the cursor
     * position so that hover state starts out correct.
     */
    private boolean firstFunc = false;
    private boolean wasPress1 = false;
    private boolean wasPress3 = false;
    private boolean wasPress7 = false;
    private boolean wasPress9 = false;
    private boolean wasPressLeftSoft = false;
    
    // progress markers for error reports
    public static int funcStep = 0;
    /**
     * Progress markers for chooseBottle and tryChooseBottle. tryChooseBottle puts them into its
     * error report when choosing a bottle throws.
     */
    private int shooBottlePhase = 0;// progress marker of chooseBottle
    private String shooBottlePhaseInfo = "";
    private int bChooPhase = 0;//0-100 step
    
    /**
     * These components are flagged ignoreInTouch, so touch input passes them by.
     */
    public BattleTh()
    {
    	uiMountLatency.ignoreInTouch = true;
    	uiMountTimer.ignoreInTouch = true;
    	uiTopWindow.ignoreInTouch = true;
    	uiHealthBarEnemy.ignoreInTouch = true;
    }
    
    /**
     * Prepares the screen for a battle that already exists; startBattle calls it right after
     * creating the Battle, and it must run before the battle's first functionate.
     */
    public void Set()
    {
    	// Pauses the world-map thread before this screen takes over the main thread's handler
    	// slot.
    	GlobalMapTh.gmTh.pauseAndWait(8800001);
        MenuManager.instance.closeMenu();
        // Passes an origin one tile outside the map and a size two tiles wider and taller, giving
        // one tile of margin on every side. For example, a 1000 px wide map with 64 px tiles gives
        // -64 and 1128.
        Com.cameraBattle.setLimit(-Tile.width, -Tile.height,
                Com.currentBattleMap.widthPx + Tile.width * 2, Com.currentBattleMap.heightPx + Tile.height * 2);
        // Initial centring on the player's world-map position. The centerBattle flag raised below
        // moves the camera onto the battle avatar in the next frame.
        centerCameraOnPoint(Strategist.instance.cx, Strategist.instance.cy);
        // The top window is buffered only when buffers are not disabled and the framework reports
        // render type 1.
        uiTopWindow.setUseBuffer(!Com.safeBuffersDisable &&
                FrameWork.getInstance().getCurrentRenderType() == 1);
        recalcParams(Com.cameraScreen.getCw(),Com.cameraScreen.getCh());
        hideTopText();
        Com.mainTh.reset();
        Com.mainTh.setPFter1(this);
        // The returned message is not used here; functionate turns messages pulled later into the
        // chat line.
        Chat.instance.pullForBattleMessage();
        GameCommons.instance.onActiveCameraChanged(Com.cameraBattle, Com.currentBattleMap);
        // In touch mode 4 the system cursor is shown. Other modes hide it, because paint draws the
        // game's own cursor.
        if(Com.touchControlType != 4)
        {
            Com.hideCursor();
        }
        else
        {
            Com.showCursor();
        }
        // resetState sets cursorType to WALK directly. The setCursor call below then sees a
        // different type and calls mapBufferSetMarkUnblockedTiles(false) on the way to ATACK_WALK.
        resetState();
        centerBattle = true;
        fillBackground = true;
        setCursor(CURSOR_TYPE_ATACK_WALK);
    }
    
    /**
     * Clears all input and targeting state left from an earlier battle or screen. It touches no UI
     * layout.
     */
    private void resetState()
    {
        wasPressRSoft = false;
        activateCursorAfterAnalize = false;
        wasPress = false;
        firstFunc = true;
        wasPress1 = false;
        wasPress3 = false;
        wasPress7 = false;
        wasPress9 = false;
        wasPressLeftSoft = false;
        choosedBottle = -1;
        pressedSlot = -1;
        overSlot = -1;
        cursorWorldPosition = null;
        // The virtual cursor starts at the centre of the screen camera.
        cursorPosition[0] = Com.cameraScreen.getCw() / 2;
        cursorPosition[1] = Com.cameraScreen.getCh() / 2;
        // prev state cursor clear
        cursorMoveAccumTime = 0;
        for(int i = 0; i < cursorMoveDirections.length; i++)
            cursorMoveDirections[i] = false;
        cursorType = CURSOR_TYPE_WALK;
        // Turns off the map-buffer tile marking, which only ground-bottle targeting uses.
        GameCommons.instance.mapBufferSetMarkUnblockedTiles(false);
        currentChoosedUnit = -1;
    }
    
    /**
     * Ignored unless this screen is the main thread's current handler, so a resize while another
     * screen is active leaves the battle UI untouched.
     */
    public void onChangeResolution(int screenWidth,int screenHeight)
    {
        if(Com.mainTh.getPFter1() != this) return;
        GameCommons.instance.onActiveCameraChanged(Com.cameraBattle, Com.currentBattleMap);
        recalcParams(screenWidth,screenHeight);
        // The cursor is clamped again, because the old position may lie outside the new size.
        fixCursor();
    }
    
    /**
     * Rebuilds the whole UI container for a new screen size. Text layouts are redone first,
     * because initUI reads their sizes. The container is cleared, so every battle component must
     * be re-added here or it disappears.
     */
    public void recalcParams(int screenWidth,int screenHeight)
    {
        uiScreenWidth = screenWidth;
        uiScreenHeight = screenHeight;
        initTopText();
        initChatText();
        GameCommons.instance.uiConteiner.clear();
        GameCommons.instance.uiConteiner.addComponent(uiOverlay);
        GameCommons.instance.uiConteiner.addComponent(uiMountLatency);
        GameCommons.instance.uiConteiner.addComponent(uiMountTimer);
        GameCommons.instance.uiConteiner.addComponent(uiChatText);
        GameCommons.instance.uiConteiner.addComponent(uiChatIcon);
        GameCommons.instance.uiConteiner.addComponent(uiRunIcon);
        GameCommons.instance.uiConteiner.addComponent(uiFriendsIcons);
        GameCommons.instance.uiConteiner.addComponent(uiEnemysIcons);
        GameCommons.instance.uiConteiner.addComponent(uiHealthBarMy);
        GameCommons.instance.uiConteiner.addComponent(uiHealthBarEnemy);
        GameCommons.instance.uiConteiner.addComponent(uiTopWindow);
        for(int i = 0; i < uiSlots.length; i++)
            GameCommons.instance.uiConteiner.addComponent(uiSlots[i]);
        // Places the two soft buttons into the same container with this object as handler;
        // clickUIComponent receives them as ids 10 and 11.
        GUIHandler.positionateSoftButtons(false, GameCommons.instance.uiConteiner, this,
        		uiScreenWidth, uiScreenHeight, Com.fontBig, GameCommons.instance.guiSoftSpacing);
        initUI();
    }
    
    /**
     * Starts using the bottle in slot slotInd. If the target is obvious the order is sent at once,
     * if a choice is needed the bottle cursor is entered, and if nothing is possible the cursor
     * goes back to ATACK_WALK.
     */
    public void chooseBottle(int slotInd)
    {
    	shooBottlePhase = 10;
        if(BattleManager.getCurrentBattle() == null) return;
        shooBottlePhase = 20;
        if(BattleManager.getCurrentBattle().getPlayerMember() == null) return;
        shooBottlePhase = 30;
        // bottlesBySlot is keyed by Byte objects, so lookups must box the slot as a Byte; an
        // Integer key would not match.
        ralroto.BattleBottle bottle = (ralroto.BattleBottle)BattleManager.getCurrentBattle().getPlayerMember()
                .bottlesBySlot.get(new Byte((byte)slotInd));
        if(bottle == null) return;
        shooBottlePhaseInfo = "bottle is " + bottle.itemTypeId + " " + bottle.slotInd;
        //zablokirovan li
        ralroto.BattleMemberSmall member = BattleManager.getCurrentBattle().getPlayerMemberSmall();
        
        // Each stopedItems entry is an int array whose element 0 is skipped. The bottle counts as
        // blocked if its itemTypeId appears in any later element of any entry.
        boolean isStoped = false;
        for(int i = 0; i < member.stopedItems.size(); i++)
        {
        	int[] els = ((int[])member.stopedItems.elementAt(i));
        	for(int j = 1; j < els.length; j++)
        		if(els[j] == bottle.itemTypeId)
        		{
        			isStoped = true;
        			break;
        		}
        	if(isStoped) break;
        }
        shooBottlePhase = 40;
        // Refuses when no bottle is left, the item is blocked, the member has exactly zero uses
        // left, or the cooldown is running. The message picks the cooldown first, then the block,
        // and otherwise the out-of-items text, which also covers the zero-uses case.
        if(bottle.count <= 0 || isStoped || 
                BattleManager.getCurrentBattle().getPlayerMember().leftUsesCount == 0 || 
                bottle.cooldownTimeCur > 0)
        {
        	shooBottlePhase = 210;
        	if(bottle.cooldownTimeCur > 0)
        		GameCommons.instance.showFloatText("Перезарядка!", 2000);
        	else if(isStoped)
        		GameCommons.instance.showFloatText("Прием заблокирован", 2000);
        	else
        		GameCommons.instance.showFloatText("Предметы закончились", 2000);
        	shooBottlePhase = 220;
        	shooBottlePhase = 230;
        	return;
        }
        
        // Target code: -4 means ground targeting. Otherwise the code comes from
        // getFastTargetIndexForBottle, where 0 or more is a single unit, -1 several candidates, -2
        // none alive and -3 no usable side.
        int ind;
        if(bottle.effect.appGround)
        {
        	//на позицию
        	shooBottlePhase = 45;
        	ind = -4;
        }
        else
        {
            shooBottlePhase = 50;
            ind = getFastTargetIndexForBottle(bottle);
        }
        
        
        shooBottlePhase = 120;
        
        // With no possible target, the menu closes and the plain cursor returns; no order is sent.
        if(ind == -3 || ind == -2)
        {
        	shooBottlePhase = 130;
            //nichego ne nashel srazu skazat chto net razrechennogo naznacheniya
            MenuManager.instance.closeMenu();
            Com.battleTh.setCursor(CURSOR_TYPE_ATACK_WALK);
            shooBottlePhase = 140;
        }
        else if(ind >= 0)
        {
        	// A single target gets an order of type 2 carrying the slot index; no ground point is
        	// given (-1, -1).
        	shooBottlePhase = 150;
            //nashel srazu odnu cel
            startBattleOrder(ind, (byte)2, slotInd, -1, -1);
            MenuManager.instance.closeMenu();
            Com.battleTh.setCursor(CURSOR_TYPE_ATACK_WALK);
            shooBottlePhase = 160;
        }
        else
        {
            // For -1 and -4 the player must pick. The bottle's applicability flags are copied so
            // that targeting, highlighting and the final check in cursorWorldActivate all use the
            // same rules.
            shooBottlePhase = 170;
            //nashel srazu mnojestvo
            chooseModeEnemys = bottle.effect.appEnemys;
            // chooseModeSelf counts as friends in getClosestUnitUnderCoordDraw, so the player's
            // own avatar is among the candidates the cursor can pick.
            chooseModeFriends = bottle.effect.appFriends;
            chooseModeSelf = bottle.effect.appSelf;
            chooseModeGround = bottle.effect.appGround;
            shooBottlePhase = 180;
            choosedBottle = slotInd;
            // The ground cursor also turns on tile marking through setCursor.
            if(bottle.effect.appGround)
                Com.battleTh.setCursor(CURSOR_TYPE_BOTTLE_GROUND);
            else
                Com.battleTh.setCursor(CURSOR_TYPE_BOTTLE);
            shooBottlePhase = 190;
        }
        shooBottlePhase = 200;
        shooBottlePhase = 230;
    }
    
    /**
     * Decides whether a bottle has exactly one possible target. Each side is checked separately
     * and the two results are combined, with -3 meaning that side does not apply and -2 meaning
     * nothing alive on it.
     */
    private int getFastTargetIndexForBottle(ralroto.BattleBottle bottle)
    {
        // Stays -3 unless the bottle applies to friends or to the player's own avatar.
        int ind = -3;
        // _____проверяем область игроков
        if(bottle.effect.appFriends || bottle.effect.appSelf)
        {
            ind = getIndOneLiveFriend(bottle.effect.appFriends, bottle.effect.appSelf);
            // A single friend is still turned into -1 when the bottle applies to friends, so
            // friend-capable bottles do not fire automatically.
            if(bottle.effect.appFriends && ind >= 0) ind = -1;
        }
        // _____проверяем область врагов
        int ind2 = -3;
        if(bottle.effect.appEnemys)
        {
            // A single living enemy is turned into -1 in the same way, so an enemy-capable bottle
            // never fires on its own.
            ind2 = getIndOneLiveEnemy();
            if(ind2 >= 0) ind2 = -1;
        }
        // одна из областей не применима
        if(ind2 == -3) return ind;
        // If only one side applies, its code is returned as it is.
        if(ind == -3) return ind2;
        // неоднозначно - выбираем -1
        if(ind2 == -2 && ind == -2) return -2;
        // One side is empty, so the other side's code wins. For example, a self-and-enemy bottle
        // with the avatar alive and no enemies left gets ind equal to the avatar index and ind2 =
        // -2, so it returns the avatar index.
        if(ind == -2) return ind2;
        if(ind2 == -2) return ind;
        
        // Both sides have candidates: the player has to choose.
        return -1;
        
    }
    
    /**
     * Queues an animated marker for an order. The sprite index depends on whether the order is for
     * the player's own unit and whether it targets a point (tragetInd -1) or a unit.
     */
    public static void addDrawOrder(boolean forMyUnit, int tragetInd, int targetX, int targetY)
    {
        int sprite;
        if(forMyUnit)
            if(tragetInd == -1) sprite = 8;
            else sprite = 9;
        else
            if(tragetInd == -1) sprite = 12;
            else sprite = 13;
        
        // The lock covers only the append.
        synchronized(ordersArray)
        {
            ordersArray.addElement(new BattleDrawOrder(sprite, tragetInd, targetX, targetY));
        }
    }
    
    /**
     * Advances every marker by doubleTime and adds the live ones to drawOrderList. A marker whose
     * animation has looped is dropped, and a marker aimed at a unit follows that unit's current
     * position.
     */
    public static void animateDrawOrders(int doubleTime,DrawOrderList drawOrderList)  
    {
        BattleDrawOrder order;
        // Walks backwards so that removeElementAt does not shift the elements still to be visited.
        for(int i = ordersArray.size() - 1; i >= 0; i--)
        {
            order = (BattleDrawOrder)ordersArray.elementAt(i);
            // NextAnimStepNoLoop marks the state WasLoop instead of restarting, which is what ends
            // a marker's life.
            ImagesGlobal.animClientSprites[order.sprite].NextAnimStepNoLoop(order.aSost, doubleTime);
            if(order.aSost.WasLoop)
            {
                ordersArray.removeElementAt(i);
            }
            else
            {
                // Ground markers (targetInd -1) keep their original point. A unit marker stays
                // where it was if getCurrentBattleUnit returns null for its index.
                if(order.targetInd >= 0)
                {
                    BattleUnit unit = BattleManager.getCurrentBattleUnit(order.targetInd);
                    if(unit != null)
                    {
                        order.set(unit.cx, unit.cy);
                    }
                }
                // Inserted in sorted position from the end of the list.
                drawOrderList.addAndSortFromEnd(order);
            }
        }
    }
    
    /**
     * Only clears the flag; the old text and layout stay, so showing the same text again needs no
     * new layout.
     */
    private void hideTopText()
    {
        if(!topTextDraw) return;
        topTextDraw = false;
    }
    
    /**
     * Repeating the current text only re-enables drawing; a different text is stored and laid out
     * again. An empty string leaves the window hidden, because topTextDraw becomes false.
     */
    private void showTopText(String text)
    {
        if(topTextCurrent.length() == text.length() &&
                topTextCurrent.equals(text))
        {
            topTextDraw = topTextCurrent.length() > 0;
            return;
        }
        topTextCurrent = text;
        topTextDraw = topTextCurrent.length() > 0;
        initTopText();
    }
    
    /**
     * Lays the text out for the screen width minus 20 px. It does nothing while hidden, so
     * recalcParams does not lay out text that is not being shown; needRedraw asks the component to
     * repaint.
     */
    private void initTopText()
    {
        if(!topTextDraw) return;
        MystString ms = new MystString();
        ms.Create(topTextCurrent, Com.fontBig);
        topTextMyst.create(ms, uiScreenWidth - 20,
                1, Com.fontBig);
        uiTopWindow.needRedraw = true;
    }
    
    /**
     * Only clears the flag, like hideTopText.
     */
    private void hideChatText()
    {
        if(!chatTextDraw) return;
        chatTextDraw = false;
    }
    
    /**
     * The countdown restarts even when the same message arrives again, so a repeated line stays up
     * another 3 s.
     */
    private void showChatText(String text)
    {
        chatTextCountdown = 3000;
        if(chatTextCurrent.length() == text.length() &&
                chatTextCurrent.equals(text))
        {
            chatTextDraw = chatTextCurrent.length() > 0;
            return;
        }
        chatTextCurrent = text;
        chatTextDraw = chatTextCurrent.length() > 0;
        initChatText();
    }
    
    /**
     * Chat text gets 60 px less than the screen width.
     */
    private void initChatText()
    {
        if(!chatTextDraw) return;
        MystString ms = new MystString();
        ms.Create(chatTextCurrent, Com.fontBig);
        chatTextMyst.create(ms, uiScreenWidth - 60,
                2,'\u0259',1, Com.fontBig);
    }
    
    /**
     * Clears only the item, experience, fire, ice, hero and life results; the other res_ fields
     * keep their values.
     */
    public static void resultBattleClear()
    {
        res_WinItem = 0;
        res_WinExps = 0;
        res_ChangeFire = 0;
        res_ChangeIce = 0;
        res_ChangeHero = 0;
        res_ChangeLife = 0;
    }
    
    /**
     * Applies the battle results on the world map. It asks the server (request 1600000), reloads
     * strategist data, switches back to the game screen, updates the defeated enemy and quests,
     * then starts the trophy display from the res_ fields.
     */
    public static void appleBattleRes()
    {
        // The progress bar stays up from here until Com.PrBarTh.Stop below.
        GameCommons.instance.stopTimer();
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        request.writeHeader(1600000);
        Com.sendRequest(request);
        int enemyType = -1;
        int enemyInd = -1;
        // The level before the reload, so the level-up message below appears only if
        // loadStrategWithTrophy changed it.
        int wasLvl = Strategist.instance.GP_Level;
        try
        {
            // The reply is read straight from request.dis after sendRequest. Any exception is only
            // printed; enemyType then stays -1, and no map object or quest is touched.
            int pack = request.dis.readInt();
            // Reply 1600001 also carries a new strategist position; 1600002 and 1600003 carry only
            // the enemy and the trophy data.
            if(pack == 1600001)
            {
                enemyType = request.dis.readInt();
                enemyInd = request.dis.readInt();
                Com.loadStrategWithTrophy(request);
                // Position values are narrowed to short.
                Strategist.instance.cx = (short)request.dis.readInt();
                Strategist.instance.cy = (short)request.dis.readInt();
                // Resets the world camera's smoothing after the jump to the new position.
                Com.cameraWorld.resetSmooth();
            }
            else if(pack == 1600002 ||
            		pack == 1600003)
            {
            	enemyType = request.dis.readInt();
                enemyInd = request.dis.readInt();
                Com.loadStrategWithTrophy(request);
            }
        }
        catch(Exception e){e.printStackTrace();}
        // The screen switches to the game screen and client state 4 before the enemy and quests
        // are updated.
        MenuManager.instance.closeMenu();
        Com.GameTh.Set();
        ClientState.instance.set(4);
        BattleManager.setCurrentBattle(null);
        
        // Exit reason 4 removes the defeated enemy. Type 1 is a map object destroyed by index,
        // type 0 a map mob disabled with a death effect and a quest kill, and type 2 a player
        // counted for kill quests.
        if(res_ExitReason == 4)
        {
            if(enemyType == 1)
            {
                GameMapObjectsController.destroyMapObject(enemyInd);
            }
            else if(enemyType == 0)
            {
                Com.EnsMap.Enemys[enemyInd].Enable = false;
                GameEffects.instance.startDeadMob(Com.EnsMap.Enemys[enemyInd].cx,
                		Com.EnsMap.Enemys[enemyInd].cy);
                QuestStrateg.instance.tryAddKilledMonster(
                        Com.EnsMap.Enemys[enemyInd].nameId, Com.currentGameMap.nameId);
            }
            else if(enemyType == 2)
            {
                QuestStrateg.instance.tryAddKilledPlayer(enemyInd);
            }
        }
        else if(res_ExitReason != 6 &&
        		res_ExitReason != 2)
        {
            // For any exit reason other than 4, 2 or 6, a player enemy's kill quest is withdrawn.
            if(enemyType == 2)
            {
                QuestStrateg.instance.tryRemoveQuestForKillPlayer(enemyInd);
            }
        }
        // Quests granted by the battle are appended in order. The last one becomes the compass
        // quest, and the quest change is announced only if at least one was added.
        QuestInPlayer lastQuest = null;
        if(res_GiveQuests != null)
            for(int i = 0; i < res_GiveQuests.length; i++)
            {
        	   QuestStrateg.instance.quests.addElement(res_GiveQuests[i]);
        	   lastQuest = res_GiveQuests[i];
            }
        if(lastQuest != null)
        {
            Com.onQuestsChanged(true);
            QuestStrateg.instance.changeCompassedQuest(lastQuest);
        }
        Com.PrBarTh.Stop();
        if(wasLvl != Strategist.instance.GP_Level)
        {
            GameCommons.instance.showFloatText("Ты получил уровень!", 5000);
        }
        // The trophy display gets the life, money, experience, item, fire, ice and hero changes
        // read by initBattleRes.
        Com.GameTh.trophyStart(
                res_ChangeLife,
                res_WinMoney,
                res_WinExps,
                res_WinItem,
                res_ChangeFire,
                res_ChangeIce,
                res_ChangeHero);
        // Cleared so that a later call cannot append the same quests again.
        res_GiveQuests = null;
    }
    
    /**
     * Fetches the battle result while the battle screen is still up (request 1500000 with a false
     * flag). Fields are read in the exact order the server writes them; a reply id other than
     * 1500001 leaves every res_ field unchanged.
     */
    public static void initBattleRes()// after battle result when in battle
    {
        NetRequest request = new NetRequest();
        request.writeHeader(1500000);
        try
        {
            request.dos.writeBoolean(false);
        }
        catch(Exception e){e.printStackTrace();}
        Com.sendRequest(request);
        try
        {
            int pack = request.dis.readInt();
            if(pack == 1500001)
            {
                res_FastFinish = request.dis.readBoolean();
                res_ExitReason = request.dis.readInt();
                res_LostHighs = request.dis.readInt();
                res_LostLegion = request.dis.readInt();
                res_WinExps = request.dis.readInt();
                res_WinHunger = request.dis.readInt();
                res_WinMoney = request.dis.readInt();
                res_WinPrisons = request.dis.readInt();
                res_ChangeFire = request.dis.readInt();
                res_ChangeIce = request.dis.readInt();
                res_ChangeHero = request.dis.readInt();
                // res_TrophyText is read with readUTF, so a missing string would break the
                // alignment of every read after it.
                res_TrophyText = request.dis.readUTF();
                
                // Two int fields with no use here are still read, so that res_TimerTime and the
                // quest list after them line up.
                request.dis.readInt();
                
                request.dis.readInt();
                
                res_TimerTime = request.dis.readInt();
                int giveQuestsCount = request.dis.readInt();
                // A negative count throws NegativeArraySizeException, which the catch below
                // reports; res_GiveQuests then keeps its earlier value.
                res_GiveQuests = new QuestInPlayer[giveQuestsCount];
                for(int i = 0; i < res_GiveQuests.length; i++)
                {
                    res_GiveQuests[i] = new QuestInPlayer(request.dis);
                }
                // The life change is set to 0 here whatever the server sent.
                res_ChangeLife = 0;
            }
            
        }
        catch (Exception e)
        {
            // Reports the failure with the exception text; the fields read before the failure keep
            // their new values.
            Com.SendMistace("Can't initBattleRes "+e.toString(), true, true, e);
        }
    }
    
    /**
     * Ends the battle. A real battle goes through the server result flow. A replay closes its
     * stream and returns straight to the game screen in client state 4, with no result exchange.
     */
    public static void finishBattle()
    {
    	if(realBattle)
    		finishRealBattle();
    	else
    	{
    		GameCommons.instance.redrawMapBuffer();
			try
			{
				// A close failure is only printed; the stream reference is dropped either way.
				viewBattleDIS.close();
			}
			catch(Exception e)
			{e.printStackTrace();}
			viewBattleDIS = null;
			GameCommons.instance.stopTimer();
	        MenuManager.instance.closeMenu();
	        Com.GameTh.Set();
	        ClientState.instance.set(4);
	        // Clearing the current battle also stops functionate's battle steps, since
	        // BattleManager then has no battle.
	        BattleManager.setCurrentBattle(null);
    	}
    }
    
    /**
     * Gets the results, then leaves the battle for the game screen in client state 8. A normal
     * finish shows an OK menu and starts the timer; a fast finish shows float text and applies the
     * results at once through appleBattleRes.
     */
    public static void finishRealBattle()
    {
    	// Blocks on the server exchange before any screen change.
    	initBattleRes();
        Com.GameTh.Set();
        ClientState.instance.set(8);
        GameCommons.instance.redrawMapBuffer();
        // Normal finish: the result menu appears (id 24 for reason 4, id 25 otherwise) and the
        // timer starts for res_TimerTime. appleBattleRes is not called on this path.
        if(!res_FastFinish)
        {
            GameCommons.instance.startTimer(res_TimerTime, 4);
            // Reason 4 also starts the skull-fall effect; reasons 2 and 6 have their own texts,
            // and every other reason falls to the last branch.
            if(res_ExitReason == 4)
            {
            	GameEffects.instance.startSkullsFall();
                new OtherMenuList().showOKMenu(24, "Ярость и Удача!\n" + CurBattleInf.WinAutro + res_TrophyText);
            }
            else if(res_ExitReason == 2)
            {
                new OtherMenuList().showOKMenu(25,
                		"Отступление\nТы удачно отступил из боя" +
                		(res_TrophyText.length() > 0 ? "\n"+res_TrophyText:""));
            }
            else if(res_ExitReason == 6)
            {
                new OtherMenuList().showOKMenu(25,
                		"Ничья\nНикто не выирал и не проиграл" +
                		(res_TrophyText.length() > 0 ? "\n"+res_TrophyText:""));
            }
            else
            {
            	new OtherMenuList().showOKMenu(25,
                		"Проклятье...\nТы потерпел поражение." +
                		(res_TrophyText.length() > 0 ? "\n"+res_TrophyText:""));
            }
            
        }
        else
        {
            // Fast finish: reason 4 shows only the trophy text, and only if it is non-empty. Each
            // other reason shows a short headline with the trophy text under it.
            if(res_ExitReason == 4)
            {
                if(res_TrophyText.length() > 0)
                    GameCommons.instance.showFloatText(res_TrophyText, 3000,250,1000,0);
            }
            else if(res_ExitReason == 2)
            {
                GameCommons.instance.showFloatText("Отступление" + 
                		(res_TrophyText.length() > 0 ? "\n"+res_TrophyText:""), 3000,250,1000,0);
            }
            else if(res_ExitReason == 6)
            {
            	GameCommons.instance.showFloatText("Ничья" + 
                		(res_TrophyText.length() > 0 ? "\n"+res_TrophyText:""), 3000,250,1000,0);
            }
            else
            {
            	GameCommons.instance.showFloatText("Ты потерпел\nпоражение..." +
                		(res_TrophyText.length() > 0 ? "\n"+res_TrophyText:""), 3000,250,1000,0);
            }
            appleBattleRes();
        }
        // Stamps the arena check time with the current frame time.
        Com.clanLastCheckArenaTime = Mystery.currentTimeMillis;
    }
    
    
    
    /**
     * Finds the living unit whose drawn figure covers world point (cX, cY), preferring the unit
     * with the largest cy when several overlap. It returns that unit's hisInd, or -1.
     */
    private int getUnitUnderCoordDraw(int cX, int cY)
    {
        BattleUnit[] units = BattleManager.getCurrentBattleUnits();
        BattleUnit res = null;
        for(int i = 0; i < units.length; i++)
        {
            BattleUnit unit = units[i];
            // Dead units are never picked.
            if(unit.Dead) continue;
            // A unit whose cy is not below the current pick cannot win, so its hit test is
            // skipped.
            if(res != null && res.cy >= unit.cy) continue;
            int[] paddings = unit.getPaddings();
            // The point must lie inside the padding box. Within it, a small box at the unit's base
            // (Tile.width2_6 to each side, Tile.height2_3 above cy) always hits; elsewhere only
            // non-transparent sprite pixels count. For example, a point 5 px left of a unit's
            // centre and 10 px above cy hits through the base box, provided it is inside the
            // paddings and the base box is at least that large.
            if(cX >= unit.cx - paddings[0] &&
                    cX < unit.cx + paddings[1] &&
                    cY >= unit.cy - paddings[2] &&
                    cY < unit.cy + paddings[3] &&
                    (
                            (cX >= unit.cx - Tile.width2_6 && cX <= unit.cx + Tile.width2_6 &&
                            cY >= unit.cy - Tile.height2_3 && cY <= unit.cy) ||
                            !unit.isPixelTransporant(cX - unit.cx, cY - unit.cy)
                    )
            ) res = unit;
        }
        return res == null ? -1 : res.hisInd;
    }
    
    /**
     * Returns the hisInd of the living unit nearest to (cX, cY) by squared distance. Only enemies
     * and/or friends are considered, as the flags say, and the first unit found wins a tie. It
     * returns -1 when there is no battle, no player member or no matching unit.
     */
    private int getClosestUnitUnderCoordDraw(int cX, int cY, boolean chooEnemys, boolean chooFriends)
    {
        if(BattleManager.getCurrentBattle()==null) return -1;
        if(BattleManager.getCurrentBattle().getPlayerMember()==null) return -1;
        BattleMember playerMember = BattleManager.getCurrentBattle().getPlayerMember();
        int indS = -1;
        // Starts at Long.MAX_VALUE, so the first matching unit is always taken.
        long sDist = Long.MAX_VALUE;
        BattleUnit[] units = BattleManager.getCurrentBattleUnits();
        for(int i = 0; i < units.length; i++)
        {
            BattleUnit unit = units[i];
            // Side is compared with the player member's side; the player's own avatar counts as a
            // friend.
            if((unit.side == playerMember.side && chooFriends) ||
                    (unit.side != playerMember.side && chooEnemys))
            {
                if(unit.Dead) continue;
                long dist = (unit.cx - cX) * (unit.cx - cX) + (unit.cy - cY) * (unit.cy - cY);
                if(dist < sDist)
                {
                    sDist = dist;
                    indS = unit.hisInd;
                }
            }
        }
        return indS;
    }
    
	/**
	 * Starts a battle from a reply stream. viewBattle selects replay mode and client state 10;
	 * otherwise the state is 7. It resets the replay cursors, builds the Battle, sets up this
	 * screen and restarts the battle network thread.
	 */
	public static void startBattle(NetRequest request, boolean viewBattle)
    {
        ClientState.instance.set(viewBattle ? 10 : 7);
        // Waits for the previous battle network thread to finish before any shared battle state is
        // replaced.
        BattleNetTh.waitOldDone();
        Com.skipGameLoop = true;
        Com.GameTh.isDrawTrophys = false;
        Com.battleTh.endBattleWatchSinceTime = -1;
        // Reset to true for every start, then set false below only for replays.
        realBattle = true;
        DataInputStream cDIS = request.dis;
        viewBattleNextReadnQuantumEvent = null;
        viewBattleNextPacketSize = -1;
        viewBattleNextPacketId = -1;
        viewBattleLastAddedEventsTillTick = 0;
		viewBattleWillEndTick = -1;
		viewBattleWillEndTickApplyed = false;
        if(viewBattle)
        {
            realBattle = false;
            //recreate battle
            cDIS = viewBattleDIS;
            try
            {
                // The replay stream is a series of records, each an int length followed by an int
                // packet id, with the length counting the id. Records are skipped until id 1500.
                // For example, length 20 and id 7 skip the 16 bytes left in that record.
                while(true)
                {
                    int len = cDIS.readInt();
                    int pInd = cDIS.readInt();
                    if(pInd != 1500)
                    {
                        cDIS.skip(len-4);
                        continue;
                    }
                    break;
                }
            }
            catch(Exception e)
            {
                // A read error is only printed; the Battle is then built from wherever the stream
                // stopped.
                e.printStackTrace();
            }
        }
        try
        {
            // If the Battle cannot be built, the error is reported and the client returns to state
            // 4. workBattle is not raised and Set is not called.
            BattleManager.setCurrentBattle(new Battle(Com.currentBattleMap, cDIS, new Object()));
        }
        catch(Exception e)
        {
            Com.SendMistace("Error in startBattle in new Battle() real", true, true, e);
            ClientState.instance.set(4);
            return;
        }
        // Set runs only after the new battle is current.
        Com.battleTh.Set();
        // Markers from a previous battle are dropped.
        ordersArray.removeAllElements();
        workBattle = true;
        GameEffects.instance.stopRain();
        // btl_Active is held false while the rest of the setup runs and raised just before the
        // network thread starts.
        btl_Active = false;
        Com.battleStop = false;
        GameCommons.instance.redrawMapBuffer();
        GameCommons.instance.stopTimer();
		Com.PrBarTh.Stop();
		MenuManager.instance.closeMenu();
        btl_Active = true;
		// The battle network thread is restarted only after all client-side state above is ready.
		BattleNetTh.runNewWithWaitOldDone();
        Mystery.InitFPS();
    }
    
    //### CONTROL CURSOR #######################################################
    public void releasDown()
    {
        // Releasing a direction only clears its flag; cursorAnimateMove stops moving that way on
        // its next call.
        cursorMoveDirections[CURSOR_DOWN] = false;
    }
    
    public void releasUp()
    {
        cursorMoveDirections[CURSOR_UP] = false;
    }
    
    public void releasLeft()
    {
        cursorMoveDirections[CURSOR_LEFT] = false;
    }
    
    public void releasRight()
    {
        cursorMoveDirections[CURSOR_RIGHT] = false;
    }
    
    /**
     * Fire is passed to the UI container at the cursor position, like a pointer release there.
     */
    public void releasFire()
    {
        releaseCursor();
    }
    
    /**
     * Direction keys set flags rather than moving the cursor, so a held key keeps moving it at
     * CURSOR_SPEED until released.
     */
    public void pressDown()
    {
        cursorMoveDirections[CURSOR_DOWN] = true;
    }
    
    public void pressUp()
    {
        cursorMoveDirections[CURSOR_UP] = true;
    }
    
    public void pressLeft()
    {
        cursorMoveDirections[CURSOR_LEFT] = true;
    }
    
    public void pressRight()
    {
        cursorMoveDirections[CURSOR_RIGHT] = true;
    }
    
    /**
     * Fire acts as a pointer press at the cursor position.
     */
    public void pressFire()
    {
        pressCursor();
    }
    
	/**
	 * Immediate camera jump. centerCameraOnPointSmooth below uses smoothMoveTo instead.
	 */
	private void centerCameraOnPoint(int px, int py)
    {
        Com.cameraBattle.centerAt(px, py);
    }
    
    private void centerCameraOnPointSmooth(int px, int py)
    {
        Com.cameraBattle.smoothMoveTo(px, py);
    }
    
    /**
     * Frame time for battle animations, doubled while the battle reports speed-up quants. For
     * example, a 40 ms frame gives 80.
     */
    public int getBattleMultTime()
    {
        return (int)(Mystery.FrameTimeI + (BattleManager.getCurrentBattle().getSpeedUpForQuantsCount() > 0 ? Mystery.FrameTimeI : 0));
    }
    
    /**
     * Work that must go on even while a progress display is drawn. Network events are handled on
     * the main thread, and the game map is reloaded whenever the strategist's current map index (0
     * or more) differs from the loaded one.
     */
    public void functionateUnderDrawProgress()
    {
        IndirectNetworkHandler.instance.processEventsInMainThreadWithThrow();
        if((Com.currentGameMap.serverIndex < 0 || Com.currentGameMap.serverIndex != Strategist.instance.curMapInd) && 
                Strategist.instance.curMapInd >= 0)
        {
            Com.startGameMap(true);
        }
    }
    
    /**
     * One frame of the battle screen. The order matters: chat and UI update first, then the end
     * check, camera and cursor movement, marker animation and battle steps. Cursor analysis, skill
     * circles and top text follow, then the draw list is built, then any pending cursor activation
     * and layout.
     */
    public void functionate()
    {
    	// Runs before the workBattle check, so network events and map changes are handled even
    	// with no battle running.
    	functionateUnderDrawProgress();
        if(!workBattle) return;
        
        // Last frame's off-screen icons go back to the pool before iterateGraphicUnits refills the
        // vector.
        BattleOffscreenIcon.OBJECTS_POOL.returnPooleableObjectsWithClean(offscreenIcons);
        skillCircles.removeAllElements();
        {
			// At most one chat message is turned into the chat line each frame.
			ChatMessage chatMessage = Chat.instance.pullForBattleMessage();
			if(chatMessage != null)
			{
				String msg = "";
				// The bracket prefix with gender, class symbol and level is added only when all
				// three are non-negative; those values index the symbol arrays.
				if(chatMessage.playerGender >= 0 && chatMessage.playerRace >= 0 && chatMessage.playerLevel >= 0)
				{
					msg = msg + 
							"[" +
							StringResources.c_chat_sex_symb[chatMessage.playerGender] + 
							StringResources.c_chat_class_symb[chatMessage.playerRace] +
							chatMessage.playerLevel + "]";
				}
				msg = msg + chatMessage.playerName + ">>"+chatMessage.message;
				// The text passes through Mystery.stringFormat twice, once for each gender sign
				// character, each call with its own replacement sequence.
				msg = Mystery.stringFormat(msg, '\u2642', new String[]{"\u033e\u033f"});
				msg = Mystery.stringFormat(msg, '\u2640', new String[]{"\u033c\u033d"});
				showChatText(msg);
			}
		}
        // UI components advance their animations by this frame's time.
        GameCommons.instance.uiConteiner.functional((int)Mystery.FrameTimeI);
        drawOrderList.clear();
        // Common map effects go into the cleared draw list first; units, decors and circles are
        // merged in later.
        GameCommons.instance.functionateDraw(drawOrderList);

        funcStep = 100;
        
        {
        	Battle currentBattle = BattleManager.getCurrentBattle();
	        if(currentBattle != null && currentBattle.isWasEnd())
	        {
	            // The first frame that sees the end starts a 1500 ms grace period. With the first
	            // sighting at t = 10000, finishBattle runs on the first frame at t = 11500 or
	            // later.
	            if(endBattleWatchSinceTime < 0)
	                endBattleWatchSinceTime = Mystery.currentTimeMillis;
	            if(Mystery.currentTimeMillis - endBattleWatchSinceTime >= 1500)
	            {
	                finishBattle();
	                // The rest of the frame is skipped because finishBattle has already left this
	                // screen.
	                return;
	            }
	        }
	        if(chatTextDraw)
            {
                // The chat line hides once its countdown reaches zero or below.
                chatTextCountdown -= Mystery.FrameTimeI;
                if(chatTextCountdown <= 0)
                    hideChatText();
            }
        }

        funcStep = 400;
        
        GameCommons.instance.functionateLocal(Com.cameraBattle);
        
        funcStep = 500;
        
        //PART CURSOR CONTROL
        
        funcStep = 600;
        
        // Key-driven cursor movement runs in every control type except touch (4).
        switch(Com.touchControlType)
        {
        	default:
        		cursorAnimateMove(Mystery.FrameTimeI);
        		break;
        	case 4:
        		break;
        }
        
        funcStep = 700;
        
        //PART ANIMATE GAME EXTRAS
        ImagesGlobal.animClientSprites[0].NextAnimStep(ImagesGlobal.GSprtsSost[0], (int)Mystery.FrameTimeI);
        
        funcStep = 800;
        
        //PART CREATE ORDERS
        try
        {
            // An exception while animating markers is reported and the frame continues.
            animateDrawOrders(getBattleMultTime(), drawOrderList);
        }
        catch (Exception e)
        {
            Com.SendMistace("Error battle animateDrawOrders", true, false, e);
        }
        
        funcStep = 900;
        
        //PART BATTLE STEPS
        BattleManager.processReplaceBattle();
        // Fetched again after processReplaceBattle, so battle steps run on whatever battle is
        // current after the replace step.
        if(BattleManager.getCurrentBattle() != null)
            BattleManager.getCurrentBattle().processBattle();
        
        // Both are cleared every frame, so targeting lasts only while analysis keeps confirming
        // it.
        cursorSate = CURSOR_STATE_MENU;
        currentChoosedUnit = -1;
        
        switch(Com.touchControlType)
        {
        	default:
        		// Non-touch: the camera scrolls while the cursor is within
        		// CURSOR_MOVE_CAMERA_BORDER_BIG px of an edge. With a 30 ms frame and the cursor
        		// at x = 10, the camera moves 2 px left and 6 ms carry over.
        		cameraMoveAccumTime += Mystery.FrameTimeI;
        		int deltaCamera = (int)(cameraMoveAccumTime / CAMERA_SPEED);
        		cameraMoveAccumTime %= CAMERA_SPEED;
        		if(deltaCamera > 0)
        		{
        			int borderTest = CURSOR_MOVE_CAMERA_BORDER_BIG;
        			if(cursorPosition[0] <= borderTest)
        			{
        				Com.cameraBattle.setCx(Com.cameraBattle.getCx() - deltaCamera);
        				cursorSate = CURSOR_STATE_CAMERA_LEFT;
        			}
        			// Both horizontal tests run; if both match, the right edge wins because its
        			// state is set last.
        			if(cursorPosition[0] >= Com.cameraScreen.getCw() - borderTest)
        			{
        				Com.cameraBattle.setCx(Com.cameraBattle.getCx() + deltaCamera);
        				cursorSate = CURSOR_STATE_CAMERA_RIGHT;
        			}
        			if(cursorPosition[1] <= borderTest)
        			{
        				Com.cameraBattle.setCy(Com.cameraBattle.getCy() - deltaCamera);
        				// A vertical edge combines with a horizontal one already chosen into a
        				// diagonal state, otherwise it is a plain top or bottom state.
        				cursorSate = cursorSate == CURSOR_STATE_CAMERA_RIGHT ? CURSOR_STATE_CAMERA_RIGHT_TOP : 
        					(cursorSate == CURSOR_STATE_CAMERA_LEFT ? CURSOR_STATE_CAMERA_LEFT_TOP : CURSOR_STATE_CAMERA_TOP);
        			}
        			if(cursorPosition[1] >= Com.cameraScreen.getCh() - borderTest)
        			{
        				Com.cameraBattle.setCy(Com.cameraBattle.getCy() + deltaCamera);
        				cursorSate = cursorSate == CURSOR_STATE_CAMERA_RIGHT ? CURSOR_STATE_CAMERA_RIGHT_BOTTOM : 
        					(cursorSate == CURSOR_STATE_CAMERA_LEFT ? CURSOR_STATE_CAMERA_LEFT_BOTTOM : CURSOR_STATE_CAMERA_BOTTOM);
        			}
        		}
        		// Targeting runs only when the cursor is over the battlefield and not scrolling,
        		// so the edge arrows keep their state.
        		if(cursorWorldPosition != null && cursorSate == CURSOR_STATE_MENU)
        		{
        			analizeCursorStateByType();
        		}
        		break;
        	case 4:
        		// Touch: the target follows the held finger, recomputed from its screen point each
        		// frame because the camera may have moved.
        		if(activePressInTouch)
        		{
        			cursorWorldPosition = cursorToRealCoord(activePressInTouchCoordX, activePressInTouchCoordY);
        			analizeCursorStateByType();
        		}
        		break;
        }
        
        // One-shot centring raised by Set, done here once the avatar exists.
        if(centerBattle)
        {
            centerBattle = false;
            if(BattleManager.getCurrentBattle() != null)
            {
                Battle battle = BattleManager.getCurrentBattle();
                BattleUnit avatarUnit = battle.getPlayerAvatarUnit(); 
                if(avatarUnit != null)
                {
                    centerCameraOnPoint(avatarUnit.cx, avatarUnit.cy);
                }
            }
        }
        
        funcStep = 3000;
        
        // Both use currentChoosedUnit and overSlot as just set, so they must run after the cursor
        // analysis above.
        createSkillsCircles();
        
        analizTopWindowInfo();
        
        // A pending act (see startBattleOrder) is dropped once its target unit is dead or it has
        // been sent 3 or more times. This frees new orders again.
        if(BattleManager.getCurrentBattle().hasUnDoneAct)
        {
        	BattleUnit unit = BattleManager.getCurrentBattle().getUnit(BattleManager.getCurrentBattle().unDoneActTarget);
        	if(unit != null)
        	{
        		if(unit.Dead)
        		{
        			BattleManager.getCurrentBattle().drawUnDoneAct = -1;
            		BattleManager.getCurrentBattle().hasUnDoneAct = false;
        		}
        	}
        	if(BattleManager.getCurrentBattle().hasUnDoneActSendNum >= 3)
    		{
    			BattleManager.getCurrentBattle().drawUnDoneAct = -1;
        		BattleManager.getCurrentBattle().hasUnDoneAct = false;
    		}
        }
        
        funcStep = 1000;
        
        // get battle units draw order
        DrawOrderList unitsDrawOrderList = new DrawOrderList();
        // The cursor mode chooses highlighting. Attack and rage highlight enemies, a
        // target-picking bottle highlights whatever sides it applies to, and other types highlight
        // nothing.
        if(BattleManager.getCurrentBattle() != null)
        {
        	boolean highlightSelf = false;
            boolean highlightFriends = false;
            boolean highlightEnemys = false;
            switch(cursorType)
            {
            	case CURSOR_TYPE_ATACK:
            	case CURSOR_TYPE_RAGE:
            		highlightEnemys = true;
            		break;
            	case CURSOR_TYPE_BOTTLE:
            		highlightSelf = chooseModeSelf;
            		highlightFriends = chooseModeFriends;
            		highlightEnemys = chooseModeEnemys;
            		break;
            }
			// Also fills the per-frame skill circles and off-screen icons for the units.
			BattleManager.getCurrentBattle().iterateGraphicUnits(Com.cameraBattle, skillCircles, unitsDrawOrderList, 
					highlightSelf, highlightFriends, highlightEnemys, offscreenIcons);
        }
        // get decors draw order
        Com.currentBattleMap.fillDecorsDrawOrder(Com.cameraBattle, drawOrderList,unitsDrawOrderList);
        // merge draw orders
        drawOrderList.mergeWith(unitsDrawOrderList);
        // Only the temporary list is cleared; its elements are now part of drawOrderList.
        unitsDrawOrderList.clear();
        // skill circles
        addSkillCirclesToDraw();
        
        // cursor activation
        switch(Com.touchControlType)
        {
        	// A release recorded on the overlay is acted on here, after this frame's analysis, and
        	// then cleared.
        	default:
        		if(activateCursorAfterAnalize) cursorWorldActivate();
        		activateCursorAfterAnalize = false;
        		break;
        	case 4:
        		break;
        }
        
        // Layout runs after the top text and health values were updated, so this frame's values
        // are shown.
        initUI();
        
        // On the first frame after resetState, a drag at the cursor makes the UI container update
        // its hover state.
        if(firstFunc)
        {
            firstFunc = false;
            dragCursor();
        }
        
        GameCommons.instance.functionateLater(Com.cameraBattle);
        
    }
    
    /**
     * Sets cursorSate and currentChoosedUnit for the current cursorType at cursorWorldPosition,
     * which must be non-null.
     */
    private void analizeCursorStateByType()
    {
    	switch(cursorType)
    	{
    		// Default mode: the unit under the cursor is chosen even if friendly; the cursor shows
    		// attack only for an enemy.
    		case CURSOR_TYPE_ATACK_WALK:
    		{
    			cursorSate = CURSOR_STATE_WALK;
    			int pt = getUnitUnderCoordDraw(cursorWorldPosition[0],cursorWorldPosition[1]);
        		if(pt > -1)
        		{
        			BattleUnit unit = BattleManager.getCurrentBattle().getUnit(pt);
    				if(unit != null)
    				{
    					// Enemy means any side other than the player member's side.
    					if(unit.side != BattleManager.getCurrentBattle().getPlayerMember().side)
    					{
    						cursorSate = CURSOR_STATE_ATACK;
    					}
    				}
        		}
        		currentChoosedUnit = pt;
        		break;
        	}
    		case CURSOR_TYPE_WALK:
    			cursorSate = CURSOR_STATE_WALK;
    			break;
    		// Attack and rage choose the nearest living enemy anywhere on the field, not just one
    		// under the cursor.
    		case CURSOR_TYPE_ATACK:
    			cursorSate = CURSOR_STATE_ATACK;
    			currentChoosedUnit = getClosestUnitUnderCoordDraw(cursorWorldPosition[0],cursorWorldPosition[1], true, false);
    			break;
    		case CURSOR_TYPE_RAGE:
    			cursorSate = CURSOR_STATE_RAGE;
    			currentChoosedUnit = getClosestUnitUnderCoordDraw(cursorWorldPosition[0],cursorWorldPosition[1], true, false);
    			break;
    		case CURSOR_TYPE_BOTTLE:
    		case CURSOR_TYPE_BOTTLE_GROUND:
    			cursorSate = CURSOR_STATE_BOTTLE;
    			// Bottles choose the nearest unit on an allowed side; self-applicable bottles
    			// count the friendly side as allowed.
    			currentChoosedUnit = getClosestUnitUnderCoordDraw(cursorWorldPosition[0],cursorWorldPosition[1], chooseModeEnemys, chooseModeFriends || chooseModeSelf);
    			break;
    	}
    }
    
    /**
     * Builds this frame's range circles. A slot hovered for at least 200 ms shows its range, and
     * the active cursor mode adds rage or bottle circles.
     */
    private void createSkillsCircles()
    {
        if(overSlot >= 0 && Mystery.currentTimeMillis - overSlotStartTime >= 200)
        {
            // Slot 0 (attack) shows the avatar's hit range after percentLogic with its range
            // change.
            if(overSlot == 0)
            {
                BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar(); 
                if(playerAvatar != null)
                {
                	BattleSkillCircle skillCircle = new BattleSkillCircle(
                        0,
                        playerAvatar.cx, 
                        playerAvatar.cy, 
                        (short)Battle.percentLogic(playerAvatar.params.hitRangePix, playerAvatar.changeRange), 
                        playerAvatar.hisInd, 
                        playerAvatar.side, 
                        true, false, false);
                	skillCircles.addElement(skillCircle);
                }
            }
            else if(overSlot == BattleManager.getCurrentBattle().getPlayerMember().maxSlotInd + 2)
            {
            	// The rage slot offset is maxSlotInd + 2, one past the last bottle slot. With
            	// maxSlotInd 2, bottles are offsets 1..3 and rage is 4, which matches the five
            	// uiSlots.
            	if(Battle.c_rage_distance > 0)
                {
                    BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar(); 
                    if(playerAvatar != null)
                    {
                    	BattleSkillCircle skillCircle = new BattleSkillCircle(
                            0,
                            playerAvatar.cx, 
                            playerAvatar.cy, 
                            (short)Battle.c_rage_distance, 
                            playerAvatar.hisInd, 
                            playerAvatar.side, 
                            true, false, false);
                    	skillCircles.addElement(skillCircle);
                    }
                }
            }
            else
            {
            	// Other offsets are bottle slot (offset - 1). A range circle is drawn only when
            	// the bottle has exactly one obvious target, and it is centred on that target.
            	BattleBottle bottle = (BattleBottle)BattleManager.getCurrentBattle().getPlayerMember().bottlesBySlot.get(new Byte((byte)(overSlot - 1)));
                if(bottle != null && bottle.effect.range > 0)
                {
                	int targetIndexForBottle = getFastTargetIndexForBottle(bottle);
                	if(targetIndexForBottle >= 0)
                	{
                		BattleUnit unit = BattleManager.getCurrentBattleUnit(targetIndexForBottle);
                		BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
						if(unit != null && playerAvatar != null)
						{
							
							// Circle kind 1 is used for bottles that apply to self or friends,
							// kind 0 otherwise; the effect's enemys, friends and self flags go to
							// the circle.
							boolean appli = bottle.effect.appSelf || bottle.effect.appFriends;
							BattleSkillCircle skillCircle = new BattleSkillCircle(
									appli?1:0,
									unit.cx, 
									unit.cy, (short)bottle.effect.range, 
									playerAvatar.hisInd, 
									playerAvatar.side, 
									bottle.effect.enemys, 
									bottle.effect.friends, 
									bottle.effect.self);
							skillCircles.addElement(skillCircle);
						}
                	}
                }
                // A throw distance above 0 adds a kind 2 circle around the avatar, independent of
                // the range circle.
                if(bottle != null && bottle.effect.distance > 0)
                {
                	BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
                	if(playerAvatar != null)
                	{
                		BattleSkillCircle skillCircle = new BattleSkillCircle(
						2, 
						playerAvatar.cx, 
						playerAvatar.cy, 
						(short)bottle.effect.distance, 
						playerAvatar.hisInd, 
						playerAvatar.side, 
						false, false, false);
                		skillCircles.addElement(skillCircle);
                	}
                }
            }
        }
        // cursor process
        switch(cursorType)
        {
            // The rage cursor adds the rage distance around the avatar when that distance is above
            // 0.
            case CURSOR_TYPE_RAGE:
            	if(Battle.c_rage_distance > 0)
                {
                    BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar(); 
                    if(playerAvatar != null)
                    {
                    	BattleSkillCircle skillCircle = new BattleSkillCircle(
                            2, 
                            playerAvatar.cx, 
                            playerAvatar.cy, 
                            (short)Battle.c_rage_distance, 
                            playerAvatar.hisInd, 
                            playerAvatar.side, 
                            false, false, false);
                    	skillCircles.addElement(skillCircle);
                    }
                }
            	break;
            case CURSOR_TYPE_BOTTLE:
            case CURSOR_TYPE_BOTTLE_GROUND:
                {
                	// The bottle waiting for a target, looked up by choosedBottle.
                	BattleBottle bottle = (BattleBottle)BattleManager.getCurrentBattle().getPlayerMember().bottlesBySlot.get(new Byte((byte)choosedBottle));
                    // On touch, the range preview waits until the finger has been held 200 ms;
                    // other control types show it at once.
                    if(bottle != null && bottle.effect.range > 0 && 
                    		((Com.touchControlType != 4) || 
                    		(activePressInTouch && Mystery.currentTimeMillis - activePressInTouchSinceTime >= 200)))
                    {
                    	// A chosen unit centres the range on it; otherwise ground bottles centre
                    	// it on the cursor point, narrowed to short.
                    	if(currentChoosedUnit >= 0)
                    	{
                    		BattleUnit unit = BattleManager.getCurrentBattleUnit(currentChoosedUnit);
                    		BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
    						if(unit != null && playerAvatar != null)
    						{
    							
    							boolean appli = bottle.effect.appSelf || bottle.effect.appFriends;
    							BattleSkillCircle skillCircle = new BattleSkillCircle(
    									appli?1:0,
    									unit.cx, 
    									unit.cy, (short)bottle.effect.range, 
    									playerAvatar.hisInd, 
    									playerAvatar.side, 
    									bottle.effect.enemys, 
    									bottle.effect.friends, 
    									bottle.effect.self);
    							skillCircles.addElement(skillCircle);
    						}
                    	}
                    	else if(cursorType == CURSOR_TYPE_BOTTLE_GROUND)
                    	{
							BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
							if(playerAvatar != null && cursorWorldPosition != null)
							{
    							boolean appli = bottle.effect.appSelf || bottle.effect.appFriends;
    							BattleSkillCircle skillCircle = new BattleSkillCircle(
    									appli?1:0,
										(short)cursorWorldPosition[0], 
										(short)cursorWorldPosition[1], 
										(short)bottle.effect.range, 
										playerAvatar.hisInd, 
										playerAvatar.side, 
										bottle.effect.enemys, 
										bottle.effect.friends, 
										bottle.effect.self);
    							skillCircles.addElement(skillCircle);
							}
                    	}
                    }
                    if(bottle != null && bottle.effect.distance > 0)
                    {
                    	BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
                    	if(playerAvatar != null)
                    	{
	                    	BattleSkillCircle skillCircle = new BattleSkillCircle(
	    					2, 
	    					playerAvatar.cx, 
	    					playerAvatar.cy, 
	    					(short)bottle.effect.distance, 
	    					playerAvatar.hisInd, 
	    					playerAvatar.side, 
	    					false, false, false);
	                    	skillCircles.addElement(skillCircle);
                    	}
                    }
                }
                break;
        }
    }
    
    /**
     * Circles are inserted sorted from the start of the list.
     */
    private void addSkillCirclesToDraw()
    {
        BattleSkillCircle circle;
        for(int i = 0; i < skillCircles.size(); i++)
        {
            circle = (BattleSkillCircle)skillCircles.elementAt(i);
            drawOrderList.addAndSortFromBegining(circle);
        }
    }
    
    /**
     * Rebuilds the top text each frame. It is hidden first and shown again if something applies;
     * repeating the same text costs no new layout, because showTopText re-lays out only on a
     * change.
     */
    private void analizTopWindowInfo()
    {
        hideTopText();
        boolean wasShow = false;
        String prefixText = "";
        // Target-picking modes put a prompt line before whatever description follows.
        switch(cursorType)
        {
        	case CURSOR_TYPE_ATACK:
        	case CURSOR_TYPE_RAGE:
        	case CURSOR_TYPE_BOTTLE:
        	case CURSOR_TYPE_BOTTLE_GROUND:
        		prefixText = "Укажи цель"+"\n";
        		break;
        }
        // Hides the enemy bar unless a target below supplies values.
        uiHealthEnemyMax = -1;
        if(overSlot >= 0)
        {
            if(overSlot == 0)
            {
                showTopText(prefixText + "Выбери цель атаки");
                wasShow = true;
            }
            else if(overSlot == BattleManager.getCurrentBattle().getPlayerMember().maxSlotInd + 2)
            {
            	// Shows the rage damage range. For example, power 200 with random coefficients 900
            	// and 1100 gives 180 to 220; equal bounds show a single number.
            	long val = getRagePower(BattleManager.getCurrentBattle().getPlayerMemberSmall(), getPlayerAvatarUnit());
            	long min = (val * Battle.c_battle_action_random_min) / 1000;
            	long max = (val * Battle.c_battle_action_random_max) / 1000;
                showTopText(prefixText + "Ярость" + " " +
                		(min == max ? String.valueOf(min) : min + "\u0259" + max)+"\u0272\u0273");
                wasShow = true;
            }
            else
            {
                // The bottle description, or an empty-slot text when nothing sits in that slot.
                BattleBottle bottle = (BattleBottle)BattleManager.getCurrentBattle().getPlayerMember()
                        .bottlesBySlot.get(new Byte((byte)(overSlot - 1)));
                if(bottle != null)
                {
                    showTopText(prefixText + bottle.descr);
                    wasShow = true;
                }
                else
                {
                    showTopText(prefixText + "Пустой слот");
                    wasShow = true;
                }
            }
        }
        
        // A chosen unit wins over slot text and fills the enemy health bar; the method returns
        // after showing it, so the plain prompt below is skipped.
        if(currentChoosedUnit >= 0)
        {
            BattleUnit punit = getPlayerAvatarUnit();
            BattleUnit unit = BattleManager.getCurrentBattle().getUnit(currentChoosedUnit);
            if(unit != null)
            {
                uiHealthEnemyVal = unit.CurCount;
                uiHealthEnemyMax = unit.curHealthMaxCount;
                // Without an avatar the unit is compared with itself, giving 100%.
                if(punit == null) punit = unit;
                if(unit.HigherLegi)
                {
                    // For HigherLegi units, attack and defence are shown as percentages of the
                    // avatar's, followed by level and name. For example, attack 150 against the
                    // avatar's 100 shows 150%.
                    showTopText(prefixText +
                             "\u026e\u026f" +
                            (Battle.percentLogic(unit.params.atackValue, unit.changeAtack)*100L/
                            Battle.percentLogic(punit.params.atackValue, punit.changeAtack))+"% " +
                             "\u0270\u0271" +
                            (Battle.percentLogic(unit.params.defenceValue, unit.changeDefence)*100L/
                            Battle.percentLogic(punit.params.defenceValue, punit.changeDefence))+"% "+
                            "("+unit.Level+")" + unit.Name);
                }
                else
                {
                    showTopText(prefixText + unit.Name);
                }
                return;
            }
        }
        else
        {
            // With no chosen unit, the enemy bar shows the avatar's current AI attack target, if
            // any.
            BattleUnit punit = getPlayerAvatarUnit();
            if(punit != null)
            {
                BattleUnit unit = BattleManager.getCurrentBattle().getUnit(punit.ai_targetAtackUnit);
                if(unit != null)
                {
                    uiHealthEnemyVal = unit.CurCount;
                    uiHealthEnemyMax = unit.curHealthMaxCount;
                }
            }
        }
        
        // Nothing else was shown, so target-picking modes show the bare prompt.
        if(!wasShow) switch(cursorType)
        {
        	case CURSOR_TYPE_ATACK:
        	case CURSOR_TYPE_RAGE:
        	case CURSOR_TYPE_BOTTLE:
        	case CURSOR_TYPE_BOTTLE_GROUND:
        		showTopText("Укажи цель");
        		break;
        }
    }

    /**
     * Draws the battle only in client states 7 and 10. The map background is drawn first, then the
     * sorted draw list, units and effects in world coordinates, then UI, off-screen icons and the
     * cursor in screen coordinates.
     */
    public void paint(Graphics g, boolean justPaint)
    {
        if(!workBattle) return;
        if(ClientState.instance.get() != 7 && ClientState.instance.get() != 10) return;

        // The one-shot background clear raised by Set.
        if(fillBackground)
        {
            g.setColor(0x040404);
            g.fillRect(0,0,
                    Com.cameraScreen.getCw(),Com.cameraScreen.getCh());
        }
        fillBackground = false;
        
        // BACKGROUND
        GameCommons.instance.paintInScreenCoord(g, Com.cameraBattle, Com.currentBattleMap);
        
        // The background is drawn even before a battle and player member exist.
        if(BattleManager.getCurrentBattle() == null) return;
        if(BattleManager.getCurrentBattle().getPlayerMember() == null) return;
        
        // SCALE AND GAME CAMERA DRAW
        g.translate(-g.getTranslateX()-Com.cameraBattle.getCx(), -g.getTranslateY()-Com.cameraBattle.getCy());
        DrawOrderElement element;
        // The list is walked through its next links; it is empty when first is null.
        if(drawOrderList.first != null)
        {
            element = drawOrderList.first;
            do
            {
                element.draw(g);
            }
            while((element = element.next) != null);
        }
        // Cancels any existing translation and moves the origin to (-camera x, -camera y), so the
        // elements can draw in world coordinates.
        BattleManager.getCurrentBattle().drawUnits(g);
        BattleManager.getCurrentBattle().drawDistPunchs(g);
        // UNDER UI DRAW
        GameCommons.instance.paintInCameraCoord(g, Com.cameraBattle);
        
        // Undoes the camera shift, leaving the origin at 0,0 for the UI.
        g.translate(Com.cameraBattle.getCx(), Com.cameraBattle.getCy());
        
        
        // Off-screen icons are drawn after the UI container, so they appear above it.
        GameCommons.instance.uiConteiner.paint(g);
        
        // offscreen icons
        for(int i = 0; i < offscreenIcons.size(); i++)
        {
        	// Each icon supplies its own screen point and anchor.
        	BattleOffscreenIcon offscreenIcon = (BattleOffscreenIcon)offscreenIcons.elementAt(i);
        	g.drawImage(offscreenIcon.getImage(), offscreenIcon.getScreenX(), offscreenIcon.getScreenY(), offscreenIcon.getAnchor());
        }
        
        // The game cursor is drawn in every control type except touch (4).
        switch(Com.touchControlType)
        {
        	default:
        	{
        		// DRAW CURSOR
        		Image cursorImage = getCursorImage();
        		// getCursorImage returns null only for camera states. Those draw an edge arrow
        		// from Cursors[9] or, for diagonals, Cursors[10], rotated with MIDP Sprite
        		// transforms (0 none, 3 rot180, 5 rot90, 6 rot270).
        		if(cursorImage != null)
        		{
                    g.drawImage(cursorImage, cursorPosition[0], cursorPosition[1], 0);
        		}
        		else
        		{
        			int transform = 0;
        			int offX = 0;
        			int offY = 0;
        			switch(cursorSate)
        			{
        				case CURSOR_STATE_CAMERA_LEFT:
        					cursorImage = ImagesGlobal.Cursors[9];
        					transform = 6;
        					// Rotating by 90 or 270 swaps width and height, so offsets for rotated
        					// arrows use the other dimension to keep the arrow against the cursor
        					// point.
        					offY = -cursorImage.getWidth()/2;
        					break;
        				case CURSOR_STATE_CAMERA_RIGHT:
        					cursorImage = ImagesGlobal.Cursors[9];
        					transform = 5;
        					offX = -cursorImage.getHeight();
        					offY = -cursorImage.getWidth()/2;
        					break;
        				case CURSOR_STATE_CAMERA_TOP:
        					cursorImage = ImagesGlobal.Cursors[9];
        					transform = 0;
        					offX = -cursorImage.getWidth()/2;
        					break;
        				case CURSOR_STATE_CAMERA_BOTTOM:
        					cursorImage = ImagesGlobal.Cursors[9];
        					transform = 3;
        					offX = -cursorImage.getWidth()/2;
        					offY = -cursorImage.getHeight();
        					break;
        				case CURSOR_STATE_CAMERA_LEFT_TOP:
        					cursorImage = ImagesGlobal.Cursors[10];
        					transform = 6;
        					break;
        				case CURSOR_STATE_CAMERA_RIGHT_TOP:
        					cursorImage = ImagesGlobal.Cursors[10];
        					transform = 0;
        					offX = -cursorImage.getWidth();
        					break;
        				case CURSOR_STATE_CAMERA_LEFT_BOTTOM:
        					cursorImage = ImagesGlobal.Cursors[10];
        					transform = 3;
        					offY = -cursorImage.getHeight();
        					break;
        				case CURSOR_STATE_CAMERA_RIGHT_BOTTOM:
        					cursorImage = ImagesGlobal.Cursors[10];
        					transform = 5;
        					offX = -cursorImage.getHeight();
        					offY = -cursorImage.getWidth();
        					break;
        			}
        			if(cursorImage != null)
        			{
        				// The whole image is drawn as a region only so that the transform can be
        				// applied.
        				g.drawRegion(cursorImage, 0, 0, cursorImage.getWidth(), cursorImage.getHeight(), transform, cursorPosition[0] + offX, cursorPosition[1] + offY, 0);
        			}
        		}
                break;
        	}
        	case 4:
        		break;
        }
    }
    
    /**
     * Sets the same cursor visibility as Set.
     */
    public void onSetAssHandlerEvent()
	{
    	if(Com.touchControlType != 4)
    	{
    		Com.hideCursor();
    	}
    	else
    	{
    		Com.showCursor();
    	}
	}
    
    /**
     * Returns the avatar of the current battle's player, or whatever BattleManager gives when
     * there is none.
     */
    private BattleUnit getPlayerAvatarUnit()
    {
    	return BattleManager.getCurrentBattlePlayerAvatar();
    }
    
    /**
     * Star key: jump to the player's avatar and put the cursor on it. The screen point is its
     * world point minus the camera offset, and a drag refreshes hover state.
     */
    public void pressStar()
    {
        if(BattleManager.getCurrentBattle()==null) return;
        BattleUnit[] units = BattleManager.getPlayerUnits();
        BattleUnit unit;
        for(int i = 0; i < units.length; i++)
        {
            unit = units[i];
            if(unit.playersAvatar)
            {
                centerCameraOnPoint(unit.cx, unit.cy);
                setCursorPosition(unit.cx - Com.cameraBattle.getCx(), unit.cy - Com.cameraBattle.getCy());
                dragCursor();// set cursor state
                break;
            }
        }
    }
    
    /**
     * Counts living units on the player's side that match the flags. Self means the player's own
     * avatar, and friends means every other unit on that side, including the player's non-avatar
     * units. It returns the index for exactly one, -2 for none and -1 for several.
     */
    public int getIndOneLiveFriend(boolean friends, boolean self)
    {
        int num = 0;
        int ind = 0;
        BattleUnit[] units = BattleManager.getCurrentBattleUnits();
        BattleUnit unit;
        int frSide = BattleManager.getCurrentBattle().getPlayerMember().side;
        int playerId = BattleManager.getCurrentBattle().getPlayerMember().id;
        for(int i = 0; i < units.length; i++)
        {
            unit = units[i];
            if(unit.side == frSide && !unit.Dead && (
                          (self && unit.hisBattleMemberId == playerId && unit.playersAvatar) ||
                          (friends && (unit.hisBattleMemberId != playerId || !unit.playersAvatar))))
            {
                ind = unit.hisInd;
                num++;
            }
        }
        // For example, one friend and the avatar with both flags set count 2, so the result is -1.
        if(num == 1) return ind;
        else if(num == 0) return -2;
        return -1;
    }
    
    /**
     * Same counting for the enemy side; ENEMY_SIDE_FAST maps the player's side to the opposing
     * one. It returns the index for exactly one, -2 for none and -1 for several.
     */
    public int getIndOneLiveEnemy()
    {
        int num = 0;
        int ind = 0;
        BattleUnit[] units = BattleManager.getCurrentBattleUnits();
        BattleUnit unit;
        int enSide = Battle.ENEMY_SIDE_FAST[BattleManager.getCurrentBattle()
                                                                    .getPlayerMember().side];
        for(int i = 0; i < units.length; i++)
        {
            unit = units[i];
            if(unit.side == enSide && !unit.Dead)
            {
                ind = unit.hisInd;
                num++;
            }
        }
        if(num == 1) return ind;
        else if(num == 0) return -2;
        return -1;
    }
    
    /**
     * Sends an order of the given type for the player's avatar and marks it pending. No new order
     * is accepted until functionate clears hasUnDoneAct, once the target dies or after three or
     * more sends.
     */
    private void startBattleOrder(int targInd, byte OrderType, int bushInd, int groundX, int groundY)
    {
    	// While an act is pending, nothing is sent.
    	if(BattleManager.getCurrentBattle().hasUnDoneAct) return;
    	BattleUnit[] units = BattleManager.getPlayerUnits();
        BattleUnit unit;
        for(int i = 0; i < units.length; i++)
        {
            unit = units[i];
            if(unit.playersAvatar)
            {
            	BattleManager.getCurrentBattle().hasUnDoneAct = true;
            	BattleManager.getCurrentBattle().hasUnDoneActSendNum = 0;
            	BattleManager.getCurrentBattle().unDoneActTarget = targInd;
            	
            	// For type 2 the shown icon comes from the bottle in slot bushInd, so that slot
            	// must hold a bottle. Type 1 uses icon 9.
            	if(OrderType == 2)
            	{
            		BattleManager.getCurrentBattle().drawUnDoneAct = ((BattleBottle)BattleManager.getCurrentBattle()
							.getPlayerMember().bottlesBySlot.get(new Byte((byte)bushInd))).effect.bushIndex;
            	}
            	else if(OrderType == 1)
            	{
            		BattleManager.getCurrentBattle().drawUnDoneAct = 9;
            	}
            	// Orders carry the avatar, the target, the ground point, the type and the slot.
            	BattleManager.getCurrentBattle().giveOrder(new BattleOrder(
                                                                                unit.hisInd,
                                                                                targInd, 
                                                                                groundX,
                                                                                groundY,
                                                                                OrderType, bushInd,0));
            }
        }
    }
    
    /**
     * Fires rage at once and reports whether an order was sent. It needs rage level 1 or more and
     * tries targets in turn: the avatar's current AI target, then the chosen enemy, then the enemy
     * nearest to the cursor or, with no cursor point, to the avatar.
     */
    private boolean startRage()
    {
    	if(BattleManager.getCurrentBattle()==null) return false;
        if(BattleManager.getCurrentBattle().getPlayerMember()==null) return false;
        BattleMember playerMember = BattleManager.getCurrentBattle().getPlayerMember();
        BattleMemberSmall member = BattleManager.getCurrentBattle().getPlayerMemberSmall();
        if(member.getRageLevel() >= 1)
        {
        	{
        		// The avatar's current attack target is tried first; if it exists, the order goes
        		// there.
        		BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
        		if(playerAvatar != null)
        		{
        			BattleUnit unit = BattleManager.getCurrentBattleUnit(playerAvatar.ai_targetAtackUnit);
        			if(unit!=null)
        			{
        				startBattleOrder(unit.hisInd, (byte)1, 0, -1, -1);
        				return true;
        			}
        		}
        	}
        	// The chosen unit is used only if it exists and is not on the player's side.
        	if(currentChoosedUnit >= 0 && BattleManager.getCurrentBattle().getUnit(currentChoosedUnit)!=null && 
        			BattleManager.getCurrentBattle().getUnit(currentChoosedUnit).side != playerMember.side)
                startBattleOrder(currentChoosedUnit, (byte)1, 0, -1, -1);
            else
            {
                int indS = -1;
                int sDist = Integer.MAX_VALUE;
                int enSide = Battle.ENEMY_SIDE_FAST[playerMember.side];
                int withX;
                int withY;
                if(cursorWorldPosition == null)
                {
                	BattleUnit unit = getPlayerAvatarUnit();
                	if(unit == null) return false;
                    withX = unit.cx;
                    withY = unit.cy;
                }
                else
                {
                    withX = cursorWorldPosition[0];
                    withY = cursorWorldPosition[1];
                }
                BattleUnit unit;
                BattleUnit[] units = BattleManager.getCurrentBattleUnits();
                for(int i = 0; i < units.length; i++)
                {
                    unit = units[i];
                    if(unit.side == enSide && !unit.Dead)
                    {
                        // Squared distance to each living enemy; the smallest wins, and if none is
                        // found nothing is sent.
                        int dist = (unit.cx - withX) * (unit.cx - withX) + (unit.cy - withY) * (unit.cy - withY);
                        if(dist < sDist)
                        {
                            sDist = dist;
                            indS = unit.hisInd;
                        }
                    }
                }
                if(indS < 0) return false;
                startBattleOrder(indS, (byte)1, 0, -1, -1);
            }
            return true;
        }
        else
        {
            // Too little rage gives a short message and no order.
            GameCommons.instance.showFloatText("Мало ярости!", 300);
        }
        return false;
    }

    /**
     * Sends a type 0 walk order to (toX, toY) for every unit of the player that is an avatar. It
     * does not check or set the pending act.
     */
    private void startMoveOrder(int toX, int toY)
    {
    	BattleUnit[] units = BattleManager.getPlayerUnits();
        BattleUnit unit;
        for(int i = 0; i < units.length; i++)
        {
            unit = units[i];
            if(unit.playersAvatar)
            {
            	BattleManager.getCurrentBattle().giveOrder(new BattleOrder(
                                                            					unit.hisInd,
                                                            					-1,
                                                            					toX,
                                                            					toY, 
                                                            					(byte)0, 0,0));
            }
        }
    }
    
    /**
     * Toggles attack mode. Leaving it returns to ATACK_WALK; entering it also glides the camera to
     * the avatar.
     */
    private void tryActivateAtack()
    {
    	if(cursorType == CURSOR_TYPE_ATACK)
    		setCursor(CURSOR_TYPE_ATACK_WALK);
    	else
    	{
    		setCursor(CURSOR_TYPE_ATACK);
    		
    		BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar(); 
            if(playerAvatar != null)
            {
            	centerCameraOnPointSmooth(playerAvatar.cx, playerAvatar.cy);
            }
    	}
    }
    
    /**
     * Toggles rage mode. Leaving it returns false. Entering it needs rage level 1 or more: with at
     * least one living enemy the rage cursor is set, with none the method returns true without
     * changing the cursor, and with too little rage it shows a message and returns false.
     */
    private boolean tryActivateRage()
    {
    	if(cursorType == CURSOR_TYPE_RAGE)
    	{
    		setCursor(CURSOR_TYPE_ATACK_WALK);
    		return false;
    	}
    	else
    	{
    		if(BattleManager.getCurrentBattle().getPlayerMemberSmall().getRageLevel() >= 1)
    		{
    			int ind = getIndOneLiveEnemy();
    			if(ind >= 0) ind = -1;
    			if(ind == -3 || ind == -2)
    			{
    				return true;
    			}
    			else if(ind != -1)
    			{
    				startBattleOrder(ind, (byte)1, 0, -1, -1);
    				return true;
    			}
    			Com.battleTh.setCursor(CURSOR_TYPE_RAGE);
    		}
    		else
            {
                GameCommons.instance.showFloatText("Мало ярости!", 300);
                return false;
            }
    	}
    	return true;
    }
    
    /**
     * Slot selection from keys or UI. Slots above maxSlotInd are ignored, choosing the bottle
     * already waiting for a target cancels it, and an empty slot does nothing. Exceptions are
     * reported with both sets of phase markers.
     */
    private void tryChooseBottle(int ind)
    {
    	try
    	{
    		bChooPhase = 10;
    		if(BattleManager.getCurrentBattle()==null) return;
            bChooPhase = 20;
            if(BattleManager.getCurrentBattle().getPlayerMember()==null) return;
            bChooPhase = 30;
            if(ind > BattleManager.getCurrentBattle().getPlayerMember().maxSlotInd) return;
            bChooPhase = 40;
            if((cursorType == CURSOR_TYPE_BOTTLE || cursorType == CURSOR_TYPE_BOTTLE_GROUND) && choosedBottle == ind)
            {
            	bChooPhase = 50;
            	setCursor(CURSOR_TYPE_ATACK_WALK);
            	return;
            }
            bChooPhase = 60;
            BattleBottle bottle = (BattleBottle)BattleManager.getCurrentBattle().getPlayerMember().bottlesBySlot.get(new Byte((byte)ind));
            bChooPhase = 70;
            if(bottle != null)
            {
                bChooPhase = 90;
            	chooseBottle(ind);
            	bChooPhase = 100;
            }
    	}
    	catch(Exception e)
    	{
    		Com.SendMistace("Error in choose bottle "+shooBottlePhase+" -- "+bChooPhase+" -- "+shooBottlePhaseInfo, true, true, e);
    	}
    }
    //### CONTROL KEYS #########################################################
    
    public void pressSharp()
    {
        // The sharp key fires rage at once, without entering rage cursor mode.
        startRage();
    }
    
    public void press1()
    {
        // Keys 1, 3, 7 and 9 highlight slot offsets 1..4 on press. On release, 1, 3 and 7 choose
        // bottle slots 0..2 and 9 toggles rage.
        pressedSlot = 1;
        wasPress1 = true;
        trySetOverSlotValue(1);
    }
    
    public void press3()
    {
        pressedSlot = 2;
        wasPress3 = true;
        trySetOverSlotValue(2);
    }
    
    public void press7()
    {
        pressedSlot = 3;
        wasPress7 = true;
        trySetOverSlotValue(3);
    }
    
    public void press9()
    {
        pressedSlot = 4;
        wasPress9 = true;
        trySetOverSlotValue(4);
    }
    
    public void pressLeftSoft()
    {
        // The left soft key holds the attack slot (offset 0) and toggles attack mode on release.
        pressedSlot = 0;
        wasPressLeftSoft = true;
        trySetOverSlotValue(0);
    }
    
    public void pressRightSoft()
    {
        // The right soft key acts only on release, as the rage toggle.
        wasPressRSoft = true;
    }
    
    public void releasLeftSoft()
    {
        // Releasing clears the pressed look only if this key set it, and leaves slot hover.
        if(pressedSlot == 0) pressedSlot = -1;
        trySetOverSlotValue(-1);
        if(wasPressLeftSoft)
        {
            wasPressLeftSoft = false;
            tryActivateAtack();
        }
    }
    
    public void releasRightSoft()
    {
        if(wasPressRSoft)
            tryActivateRage();
        wasPressRSoft = false;
    }
    
    /**
     * Opens battle chat unless the battle has ended or the party state is 2.
     */
    public void press0()
    {
    	Battle currentBattle = BattleManager.getCurrentBattle();
    	if(currentBattle != null && currentBattle.isWasEnd()) return;
        if(Strategist.instance.partyState != 2)
			Chat.instance.startBattleChat();
    }
    
    public void releasStar()
    {
    }
    
    public void releasSharp()
    {
    }

    public void releas1()
    {
    	if(pressedSlot == 1) pressedSlot = -1;
        trySetOverSlotValue(-1);
        if(wasPress1)
        {
            wasPress1 = false;
            tryChooseBottle(0);
        }
    }
    
    public void releas3()
    {
    	if(pressedSlot == 2) pressedSlot = -1;
        trySetOverSlotValue(-1);
        if(wasPress3)
        {
            wasPress3 = false;
            tryChooseBottle(1);
        }
    }
    
    public void releas7()
    {
    	if(pressedSlot == 3) pressedSlot = -1;
        trySetOverSlotValue(-1);
        if(wasPress7)
        {
            wasPress7 = false;
            tryChooseBottle(2);
        }
    }
    
    public void releas9()
    {
    	if(pressedSlot == 4) pressedSlot = -1;
        trySetOverSlotValue(-1);
        if(wasPress9)
        {
            wasPress9 = false;
            tryActivateRage();
        }
    }
    
    public void releas0()
    {
    }
    
    public void drawSoftHelp( Graphics g )
    {
        
    }
    
	/**
	 * Forgets every pressed key and direction, so that releases still in flight do not trigger
	 * actions.
	 */
	public void releaseAllEvent()
	{
		wasPress = false;
		wasPress1 = false;
        wasPress3 = false;
        wasPress7 = false;
        wasPress9 = false;
        wasPressLeftSoft = false;
        for(int i = 0; i < cursorMoveDirections.length; i++)
            cursorMoveDirections[i] = false;
        wasPressRSoft = false;
	}
	
    public boolean isReplaceable()
    {
        return true;
    }
    
    public void onAfterHardLoad()
    {
    }
    
    public void wheelRot(int num)
    {
    }
    
    /**
     * Touch mode 4 hands the press to the UI container. Other modes move the virtual cursor to the
     * pointer and press there.
     */
    public void pressPointer(int x, int y)
    {
        wasPress = true;
        switch(Com.touchControlType)
        {
            case 4:
                if(GameCommons.instance.uiConteiner.pressPointer(x, y)) return;
                break;
            default:
                setCursorPosition(x, y);
                pressCursor();
                break;
        }
    }
    
    public void movePointer(int x, int y)
    {
        switch(Com.touchControlType)
        {
            case 4:
                break;
            default:
                setCursorPosition(x, y);
                dragCursor();
                break;
        }
    }
    
    public void dragPointer(int x, int y)
    {
        switch(Com.touchControlType)
        {
            case 4:
                // In touch mode, drags go to the container, which pans the camera through
                // dragUIComponent.
                GameCommons.instance.uiConteiner.dragPointer(x, y);
                break;
            default:
                setCursorPosition(x, y);
                dragCursor();
                break;
        }
    }
    
    public void releasPointer(int x, int y)
    {
        // A release without a recorded press is ignored.
        if(!wasPress) return;
        wasPress = false;
        switch(Com.touchControlType)
        {
            case 4:
                GameCommons.instance.uiConteiner.releasPointer(x, y);
                // -2 is not a slot offset, so slot hover ends and its timer restarts.
                trySetOverSlotValue(-2);
                break;
            default:
                setCursorPosition(x, y);
                releaseCursor();
                break;
        }
    }
    
    /**
     * Rage damage for the current rage level: hit power after percentLogic, times the level
     * coefficient in thousandths, times (10000 + gpEffects[11]) in ten-thousandths. Any exception,
     * such as an out-of-range level, gives 0.
     */
    private long getRagePower(BattleMemberSmall playerMember, BattleUnit playerUnit)
    {
        if(playerMember != null && playerUnit != null)
        {
            int num = playerMember.getRageLevel();
            long power;
            try
            {
                // For example, hit power 100, coefficient 1500 and effect 500 give 100 * 1500 *
                // 10500 / 10000 / 1000 = 157.
                power = Battle.percentLogic(playerUnit.params.hitPower0P, playerUnit.changeDamage)
                        * Battle.c_rage_Coofs_int[num] * (10000 + playerMember.gpEffects[11]) / 10000L / 1000L;
            }
            catch(Exception e)
            {
                power = 0;
            }
            return power;
        }
        return 0;
    }
    
    /**
     * Seconds left in the battle: c_timerBattle seconds minus the elapsed battle milliseconds. For
     * example, 180 and 45500 ms give 134; with no battle the elapsed time counts as 0.
     */
    public String getTimerText()
    {
        Battle battle = BattleManager.getCurrentBattle();
        long bTime = battle == null ? 0 : battle.getBattleTime();
        return String.valueOf((Com.c_timerBattle * 1000 - bTime) / 1000);
    }
    
    public String getMountLatencyText()
    {
        return String.valueOf(uiLatencyVal);
    }
    
    /**
     * Adds a warning symbol once the latency value reaches 8000.
     */
    public String getMountLatencyAddText()
    {
        if(uiLatencyVal >= 8000) return "\u0282\u0283";
        return "";
    }
    
    /**
     * Recomputes all HUD values, enabled flags, positions and slot looks. It runs from
     * recalcParams and at the end of every functionate, so it must not depend on state changed
     * later in the frame.
     */
    public void initUI()
    {
        uiHealthMyMax = -1;
        BattleUnit punit = getPlayerAvatarUnit();
        if(punit != null)
        {
            uiHealthMyVal = punit.CurCount;
            uiHealthMyMax = punit.curHealthMaxCount;
        }
        BattleMember playerMember = BattleManager.getCurrentBattlePlayerMember();
        BattleMemberSmall playerMemberSmall = BattleManager.getCurrentBattlePlayerMemberSmall();
        // Time since the last lag stamp. Under 8000 ms the measured lag value lagShowTime is shown
        // instead, so only a stall of 8000 ms or more shows the raw elapsed time.
        uiLatencyVal = Mystery.currentTimeMillis - Com.lagTimeLast;
        if(uiLatencyVal < 8000) uiLatencyVal = Com.lagShowTime;
        int topWindowPrevState = topWindowState;
        // With animation on, the window slides in from HIDEN or TO_HIDEN and slides out from
        // VISIBLE or TO_VISIBLE; a state already heading the right way is left alone. Without
        // animation it jumps straight to VISIBLE or HIDEN.
        if(topTextDraw)
        {
            if(GameCommons.instance.guiAnimate)
            {
                switch(topWindowState)
                {
                    case STATE_HIDEN:
                    case STATE_TO_HIDEN:
                        topWindowState = STATE_TO_VISIBLE;
                        break;
                }
            }
            else topWindowState = STATE_VISIBLE;
        }
        else if(GameCommons.instance.guiAnimate)
        {
            switch(topWindowState)
            {
                case STATE_VISIBLE:
                case STATE_TO_VISIBLE:
                    topWindowState = STATE_TO_HIDEN;
                    break;
            }
        }
        else topWindowState = STATE_HIDEN;
        
        uiRunIcon.enabled = true;
        uiFriendsIcons.enabled = playerMember != null;
        uiEnemysIcons.enabled = playerMember != null;
        // The chat icon is hidden in party state 2, the same state in which press0 refuses to open
        // chat.
        uiChatIcon.enabled = Strategist.instance.partyState != 2;
        uiChatText.enabled = chatTextDraw;
        uiTopWindow.enabled = topWindowState != STATE_HIDEN;
        uiHealthBarEnemy.enabled = uiHealthEnemyMax > 0;
        uiHealthBarMy.enabled = uiHealthMyMax > 0;
        uiMountLatency.enabled = true;
        uiMountTimer.enabled = true;
        
        uiOverlay.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 4, 0, 0, Com.cameraBattle.getCw(), 0,
                Com.cameraBattle.getCh(), true);
        
        int latencyW = Com.fontDigitGame.getTextWidth(getMountLatencyText());
        int latencyWA = Com.fontBig.getTextWidth(getMountLatencyAddText());
        // Latency mount width is the digits plus the warning symbol with a 1 px gap when present,
        // plus 2 px; the run icon goes 4 px under it.
        UIComponent prevComponent = uiMountLatency.setPosition(uiScreenWidth, uiScreenHeight, 2, 0, 8, 4, 0,
                latencyW + (latencyWA > 0 ? 1 : 0) + 2 + latencyWA, 0, Com.fontDigitGame.fontHeight, true);
        if(uiRunIcon.enabled)
        {
            prevComponent = uiRunIcon.setPosition(uiScreenWidth, uiScreenHeight, 2, 0, 8,
                    uiMountLatency.y + uiMountLatency.height + 4, 0, 35, 0, 30, true);
        }
        
        int timerW = Com.fontDigitGame.getTextWidth(getTimerText());
        int timerWA = Com.fontBig.getTextWidth("\u02e4\u02e5");
        prevComponent = uiMountTimer.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 8, 4, 0, timerW + 1 + 2 + timerWA,
                0, Com.fontDigitGame.fontHeight, true);
        // The chat icon sits 4 px under the timer, and the chat text to its right, or from the
        // left edge when the icon is hidden.
        if(uiChatIcon.enabled)
        {
            uiChatIcon.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 8, uiMountTimer.y + uiMountTimer.height + 4, 0,
                    35, 0, 25, true);
        }
        if(uiChatText.enabled)
        {
            uiChatText.setPosition(uiScreenWidth, uiScreenHeight, 6,
                    (uiChatIcon.enabled ? uiChatIcon.xByPosition + uiChatIcon.widthContentByPosition : 0) + 10, 8,
                    uiMountTimer.y + uiMountTimer.height + 4 + 3, 0, chatTextMyst.getMaxWidth(), 0,
                    chatTextMyst.getMaxHeight(Com.fontBig), true);
        }
        
        // slots
        int slotW = uiScreenWidth / uiSlots.length;
        // Slots share the width equally and are centred with the leftover pixels. For example, 243
        // px gives 48 px slots starting at x = 1; they sit above the soft keys.
        int slotH = getSlotHeight();
        int cx = (uiScreenWidth - slotW * uiSlots.length) / 2;
        int cy = GUIHandler.getSoftkeyHeight(Com.fontBig, GameCommons.instance.guiSoftSpacing) + 4;
        for(int i = 0; i < uiSlots.length; i++)
        {
            prevComponent = uiSlots[i].setPosition(uiScreenWidth, uiScreenHeight, 0, cx, 9, cy, 1, slotW, 0, slotH, true);
            uiSlots[i].overBackGroundColor = 0x310D0B;
            uiSlots[i].setDecorType(8);
            cx += slotW;
        }
        
        // The player's health bar is placed relative to the last slot's y, so slots must be
        // positioned before it.
        if(uiHealthBarMy.enabled)
        {
            prevComponent = uiHealthBarMy.setPosition(uiScreenWidth, uiScreenHeight, 3, 0, 5,
                    uiScreenHeight - prevComponent.y + 2, 0, 127, 0, 10, true);
        }
        
        if(uiFriendsIcons.enabled && playerMember != null)
        {
            int drawCount;
            int addCount;
            // More than three friends shows one icon plus an x-count. The width is icons of image
            // width plus 1 px, less the last gap; for example, two 10 px icons give 21 px.
            if(playerMember.avatarFriendsCount > 3)
            {
                drawCount = 1;
                addCount = playerMember.avatarFriendsCount;
            }
            else
            {
                drawCount = playerMember.avatarFriendsCount;
                addCount = 0;
            }
            int setW = drawCount * (ImagesGlobal.iconBattleFriends.getWidth() + 1);
            if(setW > 0) setW--;
            if(addCount > 0) setW += 1 + Com.fontGreen.getTextWidth("x" + addCount);
            uiFriendsIcons.setPosition(uiScreenWidth, uiScreenHeight, 0, uiHealthBarMy.xByPosition - setW - 1, 4,
                    uiHealthBarMy.yByPosition + (uiHealthBarMy.height - ImagesGlobal.iconBattleFriends.getHeight()) / 2,
                    0, setW, 0, ImagesGlobal.iconBattleFriends.getHeight(), true);
        }
        
        if(uiEnemysIcons.enabled && playerMember != null)
        {
            int drawCount;
            int addCount;
            if(playerMember.avatarEnemysCount > 3)
            {
                drawCount = 1;
                addCount = playerMember.avatarEnemysCount;
            }
            else
            {
                drawCount = playerMember.avatarEnemysCount;
                addCount = 0;
            }
            int setW = drawCount * (ImagesGlobal.iconBattleEnemys.getWidth() + 1);
            if(setW > 0) setW--;
            if(addCount > 0) setW += 1 + Com.fontRed.getTextWidth("x" + addCount);
            // Enemy icons sit right of the player's health bar, friend icons left of it.
            uiEnemysIcons.setPosition(uiScreenWidth, uiScreenHeight, 0,
                    uiHealthBarMy.xByPosition + uiHealthBarMy.width + 1, 4,
                    uiHealthBarMy.yByPosition + (uiHealthBarMy.height - ImagesGlobal.iconBattleEnemys.getHeight()) / 2,
                    0, setW, 0, ImagesGlobal.iconBattleEnemys.getHeight(), true);
        }
        
        prevComponent = null;
        if(uiTopWindow.enabled)
        {
            // The top window is offset-animated only in the TO_ states, with 140 ms slides.
            prevComponent = uiTopWindow.setPosition(uiScreenWidth, uiScreenHeight, 3, 0, 8, 4, 0,
                    topTextMyst.getMaxWidth() + 2, 0, topTextMyst.getMaxHeight(Com.fontBig) + 2, false, true,
                    topWindowState == STATE_TO_VISIBLE || topWindowState == STATE_TO_HIDEN,
                    topWindowState == STATE_TO_VISIBLE || topWindowState == STATE_TO_HIDEN, 0, 140,
                    true);
            if(GameCommons.instance.guiAnimate)
            {
                switch(topWindowState)
                {
                    case STATE_TO_HIDEN:
                        // If the slide target changed mid-slide, it restarts from the current y
                        // with the time left of the 140 ms; a new transition starts a full 140 ms
                        // slide.
                        if(topWindowPrevState == STATE_TO_HIDEN)
                        {
                            if(uiTopWindow.animateY.needValue != -uiTopWindow.height)
                            {
                                uiTopWindow.clearAnimationY();
                                uiTopWindow.startAnimationY(uiTopWindow.y, -uiTopWindow.height,
                                        Math.max(0, 140 - uiTopWindow.animateY.accumTime));
                            }
                            break;
                        }
                        if(topWindowPrevState != topWindowState)
                        {
                            uiTopWindow.clearAnimationY();
                            uiTopWindow.startAnimationY(uiTopWindow.y, -uiTopWindow.height, 140);
                        }
                        break;
                    case STATE_TO_VISIBLE:
                        if(topWindowPrevState == STATE_TO_VISIBLE)
                        {
                            if(uiTopWindow.animateY.needValue != uiTopWindow.yByPosition)
                            {
                                uiTopWindow.clearAnimationY();
                                uiTopWindow.startAnimationY(uiTopWindow.y, uiTopWindow.yByPosition,
                                        Math.max(0, 140 - uiTopWindow.animateY.accumTime));
                            }
                            break;
                        }
                        if(topWindowPrevState != topWindowState)
                        {
                            uiTopWindow.clearAnimationY();
                            uiTopWindow.startAnimationY(uiTopWindow.y, uiTopWindow.yByPosition, 140);
                        }
                        break;
                }
            }
        }
        
        if(uiHealthBarEnemy.enabled)
        {
            // The enemy bar goes 2 px under the top window when that is shown, otherwise at y = 4.
            prevComponent = uiHealthBarEnemy.setPosition(uiScreenWidth, uiScreenHeight, 3, 0, 4,
                    prevComponent == null ? 4 : prevComponent.y + prevComponent.height + 2, 0, 127, 0, 10, true);
        }
        
        // slots state
        if(cursorType == CURSOR_TYPE_ATACK)
        {
            // The attack slot gets the active decor (10) in attack mode; otherwise it has a green
            // background.
            uiSlots[0].overBackGroundColor = -1;
            uiSlots[0].setDecorType(10);
        }
        else
        {
            uiSlots[0].overBackGroundColor = 0x045104;
            uiSlots[0].setDecorType(8);
        }
        if(playerMember != null && playerMemberSmall != null)
        {
            int num = playerMemberSmall.getRageLevel();
            // Rage slot: dark red at level 0, active decor in rage mode, otherwise plain.
            if(num == 0)
            {
                uiSlots[uiSlots.length - 1].overBackGroundColor = 0x310D0B;
                uiSlots[uiSlots.length - 1].setDecorType(8);
            }
            else if(cursorType == CURSOR_TYPE_RAGE)
            {
                uiSlots[uiSlots.length - 1].overBackGroundColor = -1;
                uiSlots[uiSlots.length - 1].setDecorType(10);
            }
            else
            {
                uiSlots[uiSlots.length - 1].overBackGroundColor = -1;
                uiSlots[uiSlots.length - 1].setDecorType(8);
            }
            for(int i = 1; i < uiSlots.length - 1; i++)
            {
                int indSlot = i - 1;
                BattleBottle bottle = (BattleBottle)playerMember.bottlesBySlot.get(new Byte((byte)indSlot));
                // Bottle slot look: 0 empty (dark red), 1 filled (green when off cooldown), 2 the
                // bottle waiting for a target (active decor).
                int type = 0;
                if(bottle != null)
                    type = (cursorType != CURSOR_TYPE_BOTTLE && cursorType != CURSOR_TYPE_BOTTLE_GROUND) || choosedBottle != indSlot ? 1 : 2;
                switch(type)
                {
                    case 0:
                        uiSlots[i].overBackGroundColor = 0x310D0B;
                        uiSlots[i].setDecorType(8);
                        break;
                    case 1:
                        uiSlots[i].overBackGroundColor = -1;
                        if(bottle.cooldownTimeCur <= 0)
                            uiSlots[i].overBackGroundColor = 0x045104;
                        uiSlots[i].setDecorType(8);
                        break;
                    case 2:
                        uiSlots[i].overBackGroundColor = -1;
                        uiSlots[i].setDecorType(10);
                        break;
                }
            }
            // A held slot overrides the look with decor 11.
            if(pressedSlot >= 0)
                uiSlots[pressedSlot].setDecorType(11);
        }
    }
    
    /**
     * One big-font line plus the line spacing above and below, plus 2 px.
     */
    public static int getSlotHeight()
    {
        return Com.fontBig.fontHeight + GameCommons.instance.guiLineSpacing * 2 + 2;
    }
    
    public void paintUIComponentOver(UIComponent uiComponent, Graphics g)
    {
        switch(uiComponent.id)
        {
            case UI_MOUNT_LATENCY:
                GameCommons.paintSymbolOnMount(g, uiComponent, getMountLatencyAddText(), 1, false);
                break;
            case UI_HEALTH_BAR_MY:
                // The health bars get their current value drawn with a symbol pair from the game
                // font.
                GameCommons.paintComplexSymbolOnMount(uiComponent, g, String.valueOf(uiHealthMyVal), "\u028e\u028f");
                break;
            case UI_HEALTH_BAR_ENEMY:
                GameCommons.paintComplexSymbolOnMount(uiHealthBarEnemy, g, String.valueOf(uiHealthEnemyVal), "\u028e\u028f");
                break;
            case UI_MOUNT_TIMER:
                GameCommons.paintSymbolOnMount(g, uiComponent, "\u02e4\u02e5", 1, false);
                break;
        }
    }
    
    /**
     * Draws component content in component-local coordinates. Slots are drawn first by offset,
     * then single components by id; unlisted ids, slots included, reach the soft-button painter.
     */
    public void paintUIComponent(UIComponent uiComponent, Graphics g)
    {
        if(uiComponent.id >= UI_SLOTS_BASE)
        {
            if(uiComponent.id == UI_SLOTS_BASE)
            {
                g.drawImage(ImagesGlobal.iconAtack, (uiComponent.widthContent - ImagesGlobal.iconAtack.getWidth()) / 2,
                        (uiComponent.heightContent - ImagesGlobal.iconAtack.getHeight()) / 2, 0);
            }
            else if(uiComponent.id == UI_SLOTS_BASE + uiSlots.length - 1)
            {
                BattleMemberSmall playerMemberSmall = BattleManager.getCurrentBattle().getPlayerMemberSmall();
                if(playerMemberSmall == null) return;
                int rageNum = playerMemberSmall.getRageLevel();
                g.setColor(Battle.c_rage_Colors[rageNum]);
                // The rage fill grows from the bottom in proportion to rage against the top level
                // threshold. For example, rage 50 of 100 in a 40 px slot fills 20 px.
                int rageHeight = playerMemberSmall.getRage() * uiComponent.heightContent
                        / Battle.c_rage_Levels[Battle.c_rage_Levels.length - 1];
                g.fillRect(0, uiComponent.heightContent - rageHeight, uiComponent.widthContent, rageHeight);
                Image sprite = ImagesGlobal.ragesIcons[rageNum];
                g.drawImage(sprite, (uiComponent.widthContent - sprite.getWidth()) / 2,
                        (uiComponent.heightContent - sprite.getHeight()) / 2, 0);
                Com.fontDigitGameRed.writeText(g, HOT_KEY_RAGE, 0, 0);
            }
            else if(uiComponent.id >= UI_SLOTS_BASE + 1 && uiComponent.id <= UI_SLOTS_BASE + uiSlots.length - 2)
            {
                BattleMember playerMember = BattleManager.getCurrentBattle().getPlayerMember();
                if(playerMember == null) return;
                // The bottle slot index is the offset minus 1.
                int indSlot = uiComponent.id - UI_SLOTS_BASE - 1;
                BattleBottle bottle = (BattleBottle)playerMember.bottlesBySlot.get(new Byte((byte)indSlot));
                if(bottle != null)
                {
                    if(bottle.cooldownTimeCur > 0)
                    {
                        g.setColor(0x3B3B3B);
                        // Cooldown fill rises as the cooldown runs down. Base 5000 with 2000 left
                        // in 40 px fills 24 px.
                        int cdHeight = (bottle.cooldownTimeBase - bottle.cooldownTimeCur) * uiComponent.heightContent
                                / bottle.cooldownTimeBase;
                        g.fillRect(0, uiComponent.heightContent - cdHeight, uiComponent.widthContent, cdHeight);
                    }
                    String symb = bottle.icon;
                    int w = Com.fontBig.getTextWidth(symb);
                    Com.fontBig.writeText(g, symb, (uiComponent.widthContent - w) / 2,
                            (uiComponent.heightContent - Com.fontBig.fontHeight) / 2);
                    String txt = String.valueOf(bottle.count);
                    int w2 = Com.fontBig.getTextWidth(txt);
                    Com.fontDigitGame.writeText(g, txt, uiComponent.widthContent - w2,
                            uiComponent.heightContent - Com.fontDigitGame.fontHeight);
                }
                // Only bottle slots that have a HOT_KEYS entry get a key label.
                if(indSlot < HOT_KEYS.length)
                    Com.fontDigitGameRed.writeText(g, HOT_KEYS[indSlot], 0, 0);
            }
        }
        BattleMember playerMember;
        switch(uiComponent.id)
        {
            case UI_MOUNT_LATENCY:
                // A latency of 8000 or more is drawn in red.
                if(uiLatencyVal >= 8000)
                {
                    Com.fontDigitGameRed.writeText(g, String.valueOf(uiLatencyVal), 1, 0);
                    break;
                }
                Com.fontDigitGame.writeText(g, String.valueOf(uiLatencyVal), 1, 0);
                break;
            case UI_TOP_WINDOW:
                topTextMyst.draw(g, 1, 1, uiComponent.widthContent - 2, uiComponent.heightContent - 2, 0, 0,
                        Com.fontBig);
                break;
            case UI_HEALTH_BAR_MY:
                Com.drawLifeBar(g, 1, 1, uiComponent.widthContent - 2, uiComponent.heightContent - 2, uiHealthMyVal,
                        uiHealthMyMax);
                break;
            case UI_HEALTH_BAR_ENEMY:
                Com.drawLifeBar(g, 1, 1, uiComponent.widthContent - 2, uiComponent.heightContent - 2, uiHealthEnemyVal,
                        uiHealthEnemyMax);
                break;
            case UI_CHAT_TEXT:
                chatTextMyst.draw(g, 0, 0, uiComponent.widthContent, uiComponent.heightContent, 0, 1, Com.fontBig);
                break;
            case UI_CHAT_ICON:
                g.drawImage(ImagesGlobal.uiSideArrow, 0, 0, 0);
                g.drawImage(ImagesGlobal.iconChatParty, (uiComponent.width - ImagesGlobal.iconChatParty.getWidth()) / 2,
                        (uiComponent.height - ImagesGlobal.iconChatParty.getHeight()) / 2, 0);
                break;
            case UI_MOUNT_TIMER:
                Com.fontDigitGame.writeText(g, getTimerText(), 1, 0);
                break;
            case UI_RUN_ICON:
                playerMember = BattleManager.getCurrentBattle().getPlayerMember();
                if(playerMember != null)
                {
                    // Step back is offered when allowed; otherwise surrender.
                    if(playerMember.isAllowStepBack())
                    {
                        g.drawImage(ImagesGlobal.iconStepBack,
                                (uiComponent.widthContent - ImagesGlobal.iconStepBack.getWidth()) / 2,
                                (uiComponent.heightContent - ImagesGlobal.iconStepBack.getHeight()) / 2, 0);
                        break;
                    }
                    g.drawImage(ImagesGlobal.iconSurrender,
                            (uiComponent.widthContent - ImagesGlobal.iconSurrender.getWidth()) / 2,
                            (uiComponent.heightContent - ImagesGlobal.iconSurrender.getHeight()) / 2, 0);
                }
                break;
            case UI_FRIENDS_ICONS:
                playerMember = BattleManager.getCurrentBattlePlayerMember();
                if(playerMember != null)
                {
                    int px = 0;
                    int drawCount;
                    int addCount;
                    // Same layout rule as initUI: up to three icons, or one icon plus x-count; the
                    // width computed there must match this drawing.
                    if(playerMember.avatarFriendsCount > 3)
                    {
                        drawCount = 1;
                        addCount = playerMember.avatarFriendsCount;
                    }
                    else
                    {
                        drawCount = playerMember.avatarFriendsCount;
                        addCount = 0;
                    }
                    for(int i = 0; i < drawCount; i++)
                    {
                        g.drawImage(ImagesGlobal.iconBattleFriends, px, 0, 0);
                        px += ImagesGlobal.iconBattleFriends.getWidth() + 1;
                    }
                    if(addCount > 0)
                        Com.fontGreen.writeText(g, "x" + addCount, px,
                                (uiComponent.heightContent - Com.fontGreen.fontHeight) / 2);
                }
                break;
            case UI_ENEMYS_ICONS:
                playerMember = BattleManager.getCurrentBattlePlayerMember();
                if(playerMember != null)
                {
                    int px = 0;
                    int drawCount;
                    int addCount;
                    if(playerMember.avatarEnemysCount > 3)
                    {
                        drawCount = 1;
                        addCount = playerMember.avatarEnemysCount;
                    }
                    else
                    {
                        drawCount = playerMember.avatarEnemysCount;
                        addCount = 0;
                    }
                    for(int i = 0; i < drawCount; i++)
                    {
                        g.drawImage(ImagesGlobal.iconBattleEnemys, px, 0, 0);
                        px += ImagesGlobal.iconBattleEnemys.getWidth() + 1;
                    }
                    if(addCount > 0)
                        Com.fontRed.writeText(g, "x" + addCount, px,
                                (uiComponent.heightContent - Com.fontRed.fontHeight) / 2);
                }
                break;
            default:
                // Soft buttons draw their labels here.
                GUIHandler.paintSoftButtons(uiComponent, g, "Атака",
                        "Ярость!", "", Com.fontBig, GameCommons.instance.guiSoftSpacing);
                break;
        }
    }
    
    /**
     * Handles a tap on a component. Slots map to attack, rage or a bottle; soft buttons 10 and 11
     * replay press and release; chat components open chat; the run icon asks for step back or
     * surrender.
     */
    public void clickUIComponent(UIComponent uiComponent)
    {
        if(uiComponent.id >= UI_SLOTS_BASE)
        {
            if(uiComponent.id == UI_SLOTS_BASE)
                tryActivateAtack();
            else if(uiComponent.id == UI_SLOTS_BASE + uiSlots.length - 1)
                tryActivateRage();
            else if(uiComponent.id >= UI_SLOTS_BASE + 1 && uiComponent.id <= UI_SLOTS_BASE + uiSlots.length - 2)
                tryChooseBottle(uiComponent.id - UI_SLOTS_BASE - 1);
        }
        switch(uiComponent.id)
        {
            // Ids 10 and 11 are the soft buttons placed by positionateSoftButtons.
            case 10:
                pressLeftSoft();
                releasLeftSoft();
                break;
            case 11:
                pressRightSoft();
                releasRightSoft();
                break;
            case UI_CHAT_TEXT:
            case UI_CHAT_ICON:
                press0();
                break;
            case UI_RUN_ICON:
            {
                Battle currentBattle = BattleManager.getCurrentBattle();
                if(currentBattle != null)
                {
                    BattleMember playerMember = currentBattle.getPlayerMember();
                    if(playerMember != null)
                    {
                        if(playerMember.isAllowStepBack())
                        {
                            // Step-back type 3 uses a confirmation whose text names a cost; other
                            // types use the plain step-back question. Both use menu id 249.
                            if(playerMember.stepBackType == 3)
                            {
                                new OtherMenuList().showYesNoMenu(249,
                                        "Отступить из боя и потратить 1x\u034e\u034fЗнак мира?\n(ничего не будет потеряно)");
                                break;
                            }
                            new OtherMenuList().showYesNoMenu(249,
                                    "Отступить из боя?\n(ничего не будет потеряно)");
                            break;
                        }
                        // Without step back, surrender uses menu id 204.
                        new OtherMenuList().showYesNoMenu(204,
                                "Сдаться?\n(считается как смерть)");
                    }
                }
                break;
            }
        }
    }
    
    /**
     * A tap on the battlefield. Off-screen icons are tested from last to first, matching the
     * reverse of their drawing order, and a hit glides the camera to that unit. Otherwise the
     * tapped point is analysed and activated at once.
     */
    public void clickUIComponent(UIComponent uiComponent, int x, int y)
    {
        switch(uiComponent.id)
        {
            case UI_OVERLAY:
                for(int i = offscreenIcons.size() - 1; i >= 0; i--)
                {
                    BattleOffscreenIcon offIcon = (BattleOffscreenIcon)offscreenIcons.elementAt(i);
                    if(x >= offIcon.left && x < offIcon.right && y >= offIcon.top && y < offIcon.bottom)
                    {
                        centerCameraOnPointSmooth(offIcon.unitX, offIcon.unitY);
                        return;
                    }
                }
                cursorWorldPosition = cursorToRealCoord(x, y);
                analizeCursorStateByType();
                cursorWorldActivate();
                // The world point is cleared after use, so a later frame does not act on a stale
                // tap.
                cursorWorldPosition = null;
                break;
            default:
                cursorWorldPosition = null;
                break;
        }
    }
    
    public void overUIComponent(UIComponent uiComponent, int x, int y, boolean first)
    {
        switch(uiComponent.id)
        {
            case UI_OVERLAY:
                // Hover sets the world point in non-touch modes only; touch sets it from presses.
                switch(Com.touchControlType)
                {
                    case 4:
                        break;
                    default:
                        cursorWorldPosition = cursorToRealCoord(x, y);
                        break;
                }
                break;
            default:
                cursorWorldPosition = null;
                break;
        }
        // Hovering a slot sets its offset, and anything else clears slot hover.
        if(uiComponent.id >= UI_SLOTS_BASE)
            trySetOverSlotValue(uiComponent.id - UI_SLOTS_BASE);
        else
            trySetOverSlotValue(-1);
    }
    
    /**
     * The timer restarts only on a real change, so constant hover keeps counting toward the 200 ms
     * delay.
     */
    private void trySetOverSlotValue(int setSlotIndex)
    {
        if(overSlot != setSlotIndex)
        {
            overSlot = setSlotIndex;
            overSlotStartTime = Mystery.currentTimeMillis;
        }
    }
    
    public void dragUIComponent(UIComponent uiComponent, int dx, int dy, int x, int y)
    {
        switch(uiComponent.id)
        {
            case UI_OVERLAY:
                switch(Com.touchControlType)
                {
                    case 4:
                        // Touch panning moves the camera against the drag; the pending world point
                        // is dropped while panning.
                        Com.cameraBattle.centerAt(Com.cameraBattle.getCenterX() - dx,
                                Com.cameraBattle.getCenterY() - dy);
                        cursorWorldPosition = null;
                        return;
                    default:
                        return;
                }
        }
    }
    
    /**
     * Fling momentum pans the camera the same way in touch mode.
     */
    public void kineticDragUIComponent(UIComponent uiComponent, int dx, int dy)
    {
        switch(uiComponent.id)
        {
            case UI_OVERLAY:
                switch(Com.touchControlType)
                {
                    case 4:
                        Com.cameraBattle.centerAt(Com.cameraBattle.getCenterX() - dx,
                                Com.cameraBattle.getCenterY() - dy);
                        return;
                    default:
                        return;
                }
        }
    }
    
    /**
     * A press on the overlay records the world point. In touch mode it also starts the hold that
     * functionate re-analyses every frame.
     */
    public void pressUIComponent(UIComponent uiComponent, int x, int y)
    {
        switch(uiComponent.id)
        {
            case UI_OVERLAY:
                switch(Com.touchControlType)
                {
                    case 4:
                        activePressInTouch = true;
                        activePressInTouchSinceTime = Mystery.currentTimeMillis;
                        activePressInTouchCoordX = x;
                        activePressInTouchCoordY = y;
                        break;
                }
                cursorWorldPosition = cursorToRealCoord(x, y);
                break;
        }
        // Pressing a slot shows its pressed look until the press is released.
        if(uiComponent.id >= UI_SLOTS_BASE)
            pressedSlot = uiComponent.id - UI_SLOTS_BASE;
    }
    
    public void releaseUIComponent(UIComponent uiComponent, int x, int y)
    {
        switch(uiComponent.id)
        {
            case UI_OVERLAY:
                // Consumed in functionate after this frame's analysis (non-touch modes).
                activateCursorAfterAnalize = true;
                break;
        }
    }
    
    public void releasPressedUIComponent(UIComponent uiComponent)
    {
        switch(Com.touchControlType)
        {
            case 4:
                // The touch hold ends and the world point is cleared, so no further targeting
                // happens.
                activePressInTouch = false;
                cursorWorldPosition = null;
                break;
        }
        if(uiComponent.id >= UI_SLOTS_BASE && pressedSlot == uiComponent.id - UI_SLOTS_BASE)
            pressedSlot = -1;
    }
    
    public void flingUIComponent(UIComponent uiComponent, int velX, int velY)
    {
    }
    
    public void animateHeightUIComponent(UIComponent uiComponent, int delta)
    {
    }
    
    public void finishAnimationHeightUIComponent(UIComponent uiComponent)
    {
    }
    
    public void animateWidthUIComponent(UIComponent uiComponent, int delta)
    {
    }
    
    public void finishAnimationWidthUIComponent(UIComponent uiComponent)
    {
    }
    
    public void animateXUIComponent(UIComponent uiComponent, int delta)
    {
    }
    
    public void finishAnimationXUIComponent(UIComponent uiComponent)
    {
    }
    
    public void animateYUIComponent(UIComponent uiComponent, int delta)
    {
    }
    
    /**
     * The end of the top window's slide settles it in its final state.
     */
    public void finishAnimationYUIComponent(UIComponent uiComponent)
    {
        switch(uiComponent.id)
        {
            case UI_TOP_WINDOW:
                switch(topWindowState)
                {
                    case STATE_TO_HIDEN:
                        topWindowState = STATE_HIDEN;
                        return;
                    case STATE_TO_VISIBLE:
                        topWindowState = STATE_VISIBLE;
                        return;
                    default:
                        return;
                }
        }
    }
    
    /**
     * Changes the input mode. Tile marking is switched only on an actual change, on just for
     * ground bottles, and the system cursor is hidden outside touch mode.
     */
    private void setCursor(int setType)
    {
        if(cursorType != setType)
            GameCommons.instance.mapBufferSetMarkUnblockedTiles(setType == CURSOR_TYPE_BOTTLE_GROUND);
        cursorType = setType;
        if(Com.touchControlType != 4)
            Com.hideCursor();
    }
    
    /**
     * Clamps the cursor into 0..width-1 and 0..height-1 of the screen camera.
     */
    private void fixCursor()
    {
        if(cursorPosition[0] < 0) cursorPosition[0] = 0;
        if(cursorPosition[0] > Com.cameraScreen.getCw() - 1) cursorPosition[0] = Com.cameraScreen.getCw() - 1;
        if(cursorPosition[1] < 0) cursorPosition[1] = 0;
        if(cursorPosition[1] > Com.cameraScreen.getCh() - 1) cursorPosition[1] = Com.cameraScreen.getCh() - 1;
    }
    
    private void setCursorPosition(int x, int y)
    {
        cursorPosition[0] = x;
        cursorPosition[1] = y;
        fixCursor();
    }
    
    /**
     * The state's cursor image, or null for camera states, which paint draws as edge arrows.
     */
    private Image getCursorImage()
    {
        switch(cursorSate)
        {
            case CURSOR_STATE_MENU:
                return ImagesGlobal.Cursors[0];
            case CURSOR_STATE_ATACK:
                return ImagesGlobal.Cursors[2];
            case CURSOR_STATE_WALK:
                return ImagesGlobal.Cursors[3];
            case CURSOR_STATE_RAGE:
                return ImagesGlobal.Cursors[7];
            case CURSOR_STATE_BOTTLE:
                return ImagesGlobal.Cursors[8];
            default:
                return null;
        }
    }
    
    private void pressCursor()
    {
        int x = cursorPosition[0];
        int y = cursorPosition[1];
        // If the container takes the press, wasPress stays as it was.
        if(GameCommons.instance.uiConteiner.pressPointer(x, y)) return;
        wasPress = true;
    }
    
    private void releaseCursor()
    {
        int x = cursorPosition[0];
        int y = cursorPosition[1];
        GameCommons.instance.uiConteiner.releasPointer(x, y);
        wasPress = false;
    }
    
    private void dragCursor()
    {
        int x = cursorPosition[0];
        int y = cursorPosition[1];
        GameCommons.instance.uiConteiner.dragPointer(x, y);
    }
    
    /**
     * Moves the cursor by held directions at CURSOR_SPEED ms per pixel. A 30 ms frame moves 4 px
     * and keeps 2 ms; opposite keys cancel.
     */
    private void cursorAnimateMove(long time)
    {
        cursorMoveAccumTime += time;
        int delta = (int)(cursorMoveAccumTime / CURSOR_SPEED);
        cursorMoveAccumTime %= CURSOR_SPEED;
        if(delta <= 0) return;
        int wx = cursorPosition[0];
        int wy = cursorPosition[1];
        for(int i = 0; i < cursorMoveDirections.length; i++)
        {
            if(cursorMoveDirections[i])
            {
                switch(i)
                {
                    case CURSOR_LEFT:
                        cursorPosition[0] -= delta;
                        break;
                    case CURSOR_RIGHT:
                        cursorPosition[0] += delta;
                        break;
                    case CURSOR_UP:
                        cursorPosition[1] -= delta;
                        break;
                    case CURSOR_DOWN:
                        cursorPosition[1] += delta;
                        break;
                }
            }
        }
        fixCursor();
        // Only an actual move sends a drag, so a cursor held against an edge makes no events.
        if(wx != cursorPosition[0] || wy != cursorPosition[1])
            dragCursor();
    }
    
    /**
     * Turns the current cursor state into an order. A replay instead asks whether to leave; a
     * missing world point does nothing. After an order is considered, the cursor returns to
     * ATACK_WALK.
     */
    private void cursorWorldActivate()
    {
        pressFireStep = 100;
        if(!realBattle)
        {
            pressFireStep = 200;
            new OtherMenuList().showYesNoMenu(165, "Покинуть просмотр боя?");
            return;
        }
        if(cursorWorldPosition == null) return;
        pressFireStep = 300;
        switch(cursorSate)
        {
            case CURSOR_STATE_ATACK:
                if(currentChoosedUnit >= 0)
                {
                    pressFireStep = 580;
                    BattleUnit avatar = getPlayerAvatarUnit();
                    if(avatar != null)
                    {
                        pressFireStep = 590;
                        // Direct attack: order type 0 at the chosen enemy, with the ground point
                        // given as (1, 1).
                        BattleManager.getCurrentBattle().giveOrder(
                                new BattleOrder(avatar.hisInd, currentChoosedUnit, 1, 1, (byte)0, 0, 0));
                        pressFireStep = 5100;
                    }
                }
                break;
            case CURSOR_STATE_WALK:
                startMoveOrder(cursorWorldPosition[0], cursorWorldPosition[1]);
                break;
            case CURSOR_STATE_RAGE:
                if(currentChoosedUnit >= 0)
                    startBattleOrder(currentChoosedUnit, (byte)1, 0, -1, -1);
                break;
            // Bottle: the chosen unit is checked again against the copied side rules and the
            // cooldown. Ground bottles use the unit's position, or the cursor point with target -1
            // when no unit is chosen.
            case CURSOR_STATE_BOTTLE:
            {
                boolean appli = false;
                int groundX = -1;
                int groundY = -1;
                if(currentChoosedUnit >= 0)
                {
                    BattleUnit curUnit = BattleManager.getCurrentBattleUnit(currentChoosedUnit);
                    BattleMember playerMember = BattleManager.getCurrentBattle() == null ? null
                            : BattleManager.getCurrentBattle().getPlayerMember();
                    if(curUnit != null && playerMember != null)
                    {
                        // For example, an enemy-and-friend bottle on a friend passes the third
                        // test; on the player's avatar it passes only if self applies.
                        if(chooseModeEnemys && curUnit.side != playerMember.side)
                            appli = true;
                        else if(chooseModeSelf && curUnit.hisBattleMemberId == playerMember.id
                                && curUnit.playersAvatar)
                            appli = true;
                        else if(chooseModeFriends && ((curUnit.side == playerMember.side
                                && curUnit.hisBattleMemberId != playerMember.id)
                                || (curUnit.hisBattleMemberId == playerMember.id && !curUnit.playersAvatar)))
                            appli = true;
                        if(appli && ((BattleBottle)playerMember.bottlesBySlot.get(new Byte((byte)choosedBottle))).cooldownTimeCur > 0)
                            appli = false;
                        if(appli && chooseModeGround)
                        {
                            groundX = curUnit.cx;
                            groundY = curUnit.cy;
                        }
                    }
                }
                else if(chooseModeGround)
                {
                    appli = true;
                    groundX = cursorWorldPosition[0];
                    groundY = cursorWorldPosition[1];
                }
                if(appli)
                    startBattleOrder(currentChoosedUnit, (byte)2, choosedBottle, groundX, groundY);
                break;
            }
        }
        setCursor(CURSOR_TYPE_ATACK_WALK);
        pressFireStep = 1100;
    }
    
    /**
     * Screen to world: adds the camera offset. A cursor at (50, 40) with the camera at (300, 120)
     * gives (350, 160).
     */
    private int[] cursorToRealCoord(int cursorX, int cursorY)
    {
        return new int[]{Com.cameraBattle.getCx() + cursorX, Com.cameraBattle.getCy() + cursorY};
    }
    
    /**
     * Float text area: x is 2, and the lower limit is 2 px above the player's health bar, or above
     * the slots and soft keys when the bar is hidden.
     */
    public void getFloatScreenSpace(int[] result)
    {
        result[0] = 2;
        result[1] = (uiHealthBarMy.enabled ? uiHealthBarMy.yByPosition
                : Com.cameraScreen.getCh()
                - (GUIHandler.getSoftkeyHeight(Com.fontBig, GameCommons.instance.guiSoftSpacing) + 2)
                - (getSlotHeight() + 2)) - 2;
    }
}
