/*
 * Runs the main in-world game screen. Set registers it with Com.mainTh.setPFter1. Each tick,
 * functionate processes network events, player input, movement, other heroes, nearby enemies and
 * map crossings, then rebuilds a sorted draw-order list that paint walks in world coordinates
 * before it draws the HUD in screen coordinates. The HUD mounts are UIComponents that recalcParams
 * adds to the shared container and initUI lays out on every tick; the container calls
 * paintUIComponent, clickUIComponent and the press, drag and release handlers back by component
 * id. Input sets either direction flags in gameControllAnalogData or walk targets in
 * gameControllDirectData, depending on Com.touchControlType, where type 4 is the point-and-walk
 * style. Small timed effects (post blinks, trophy texts, rain tries, pet bobbing) advance by
 * Mystery.FrameTimeI.
 */
package Base;

import Engine.MathGame;
import Engine.MystFont;
import Engine.Mystery;
import Engine.Pair;

import SyleNor.GUIDecorator;
import SyleNor.GUIHandler;
import SyleNor.ListTypes.ItemsMenuList;
import SyleNor.ListTypes.MainMenuList;
import SyleNor.ListTypes.NeighborsMenuList;
import SyleNor.ListTypes.OtherMenuList;
import SyleNor.ListTypes.ServicesMenuList;
import SyleNor.ListTypes.TradeMenuList;
import SyleNor.MenuManager;
import SyleNor.UIComponent;
import SyleNor.UIComponentHandler;

import Moduls.Decor;
import Moduls.DrawOrderElement;
import Moduls.DrawOrderElementEnemy;
import Moduls.DrawOrderElementHitBullt;
import Moduls.DrawOrderElementOtherStrateg;
import Moduls.DrawOrderElementStrateg;
import Moduls.DrawOrderList;
import Moduls.Enemy;
import Moduls.EnemysMapListener;
import Moduls.Legionery;
import Moduls.PFter;
import Moduls.StrategAnimGroup;
import Moduls.Strategist;
import Moduls.Tile;
import Moduls.Town;
import Moduls.chat.Chat;
import Moduls.otherheroes.HeroOnMap;
import Moduls.otherheroes.HeroesOnMapManager;
import Moduls.quests.QuestInPlayer;
import Moduls.quests.QuestStrateg;
import Moduls.quests.QuestsOnMap;
import Moduls.trading.PlayersTrade;
import Moduls.trading.TradeSuggestion;

import Resources.StringResources;

import ralroto.BattleManager;
import ralroto.calls.BattleCall;
import ralroto.calls.BattleCallsHero;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game implements PFter, UIComponentHandler, GameCommonsExtender {

	/**
	 * Chunk length in milliseconds: functionateControll moves the player in steps no longer than
	 * this, and myPathIterate records one walk-path sample for each full 50 ms it has accumulated.
	 */
	public static final int MY_PATH_WALK_DELTA = 50;

	public static final int POST_BLINK_SHOW_TIME = 500;
	public static final int POST_BLINK_HIDE_TIME = 300;
	public static final int POST_BLINK_REPITS_COUNT = 3;
	/**
	 * The total blink countdown is (500 + 300) * 3 = 2400 ms. paintUIComponent hides a post icon
	 * while the remaining time modulo 800 is below 300, which gives three short hidden spans
	 * before the blink ends.
	 */
	public static final int POST_BLINK_TOTAL_TIME = (POST_BLINK_SHOW_TIME + POST_BLINK_HIDE_TIME) * POST_BLINK_REPITS_COUNT;

	/**
	 * Caps on how many trade and duel rows initUI measures and paintUIComponent draws; the cached
	 * width arrays further down are sized by them.
	 */
	private static final int MOUNT_TRADE_SHOW_MAX_COUNT = 3;
	private static final int MOUNT_DUELS_SHOW_MAX_COUNT = 3;

	public static final int TROPHYS_DIST_ORTH = 3; //Dist for font symbols
	public static final int TROPHYS_FLY_TIME = 300;
	public static final int TROPHYS_OUT_TIME = 300;
	public static final int TROPHYS_STAY_TIME = 1000;
	/**
	 * Per-slot multipliers in halves. trophysAdd multiplies the x entry by the row's
	 * text-plus-symbol width and the y entry by the small font height, then divides by 2, so
	 * {-1,-2} moves a row left by half its width (centring it on the player's x) and up by one
	 * font height.
	 */
	public static final int[][] TROPHYS_OFFSETS = new int[][] {
		{-1,-2},{-1,-2},{-1,-2},{-1,-2},{-1,-2},{-1,-2},{-1,-2},{-1,-2}
	};

	/**
	 * Ids of the HUD components, matched by the paint, click and touch callbacks; they stay apart
	 * from the numbers 10, 11 and 12 that clickUIComponent treats as soft buttons.
	 */
	private static final int UI_MOUNT_NAME = 10001;
	private static final int UI_MOUNT_LEVEL = 10002;
	private static final int UI_MOUNT_GOLD = 10003;
	private static final int UI_MOUNT_CRYS = 10004;
	private static final int UI_MOUNT_VIP = 10005;
	private static final int UI_MOUNT_PROTECTION = 10006;
	private static final int UI_MOUNT_LOCATION = 10007;
	private static final int UI_MOUNT_PLAYERS_LATENCY = 10008;
	private static final int UI_MOUNT_POST_0 = 10010;
	private static final int UI_MOUNT_POST_1 = 10011;
	private static final int UI_MOUNT_POST_2 = 10012;
	private static final int UI_MOUNT_POST_3 = 10013;
	private static final int UI_MOUNT_PARTY = 10014;
	private static final int UI_MOUNT_MINIMAP = 10015;
	private static final int UI_MOUNT_LIFE_BAR = 10016;
	private static final int UI_OVERLAY = 10017;
	private static final int UI_JOYSTICK = 10019;
	private static final int UI_MOUNT_QUEST_INFO = 10020;
	private static final int UI_MOUNT_TRADE = 10021;
	private static final int UI_MOUNT_DUELS = 10022;

	/**
	 * Static flag that makes functionateUnderDrawProgress restart the current map on its next
	 * call; Reset clears it.
	 */
	public static boolean incomeBlockChangeMap = false;
	/**
	 * Set when Com.tryMoveToNextMap accepts a move to a neighbouring map. While it is true,
	 * functionateFromBackgroundThread makes functionate stop early and paint draws the progress
	 * bar over the world. functionateUnderDrawProgress clears it when it starts the new map.
	 */
	public boolean waitChangeMap = false;
	/**
	 * Lets paint call Com.CoverTh.config(0) once at the start of each loading period instead of on
	 * every frame.
	 */
	private boolean prevLoadMap = false; //set only on paint

	public boolean sendWhatInBlock = false;

	/**
	 * Walk-path sampling state, read and written only under myPathLock. A myPathAccumTime of -1
	 * marks a fresh reset, and the next myPathIterate turns it into 0.
	 */
	private boolean myPathActive = false;
	private Vector myPathAccum = new Vector();
	private int myPathAccumTime = 0;
	private final Object myPathLock = new Object(); //Lock on My

	public int uiScreenHeight = 0;
	public int uiScreenWidth = 0;

	/**
	 * Milliseconds since Com.lagTimeLast, cached for one frame. initUI sets it to -1, and
	 * whichever latency getter or painter runs first measures it again, so the layout width and
	 * the drawn text use the same value within a frame.
	 */
	private long latencyVal = -1;

	private long fpsLastFixTime;

	/**
	 * The current hover or press selection. functionate turns it into a highlight draw element
	 * each tick, and the touch callbacks reset it or fill it.
	 */
	public GameSelectionStructure highlights = new GameSelectionStructure();

	public int tryRainAccum; //set only from functionate (no sync)

	/**
	 * On each full functionate pass, initPostsState recomputes all four from clan membership,
	 * party state and chat unread flags.
	 */
	public int post1State = 0; //0 - disabled, 1 - enabled, 2 - have unread
	public int post2State = 0;
	public int post3State = 0;
	public int post4State = 0;
	
	/**
	 * Remaining blink time in milliseconds for each chat post, where 0 means not blinking.
	 * postAnimate counts these down by the frame time and clamps them at 0.
	 */
	public int post1BlinkTime = 0;
	public int post2BlinkTime = 0;
	public int post3BlinkTime = 0;
	public int post4BlinkTime = 0;

	public boolean isHavePartyForFastFight = false; //Call only from functionate method (no sync)
	public boolean isDrawTrophys = false;
	/**
	 * trophysDelay holds the wait before the trophy popup starts; while it is positive, trophyDraw
	 * draws nothing and trophyAnimate only counts it down. trophyStart fills up to seven of the
	 * eight slots.
	 */
	public int trophysDelay = 0;
	public int trophysTime = 0; //0-TROPHYS_OUT_TIME - fly time
	public int trophysPhase = 0; //0 - ascent, 1 - hightlight, 2 - out
	public int trophysCount = 0;
	public int trophysCurInd = 0;
	public int[][] trophysFrom = new int[8][2];
	public int[][] trophysTo = new int[8][2];
	public int[] trophysTextsWidth = new int[8];
	public String[] trophysTexts = new String[8];
	public String[] trophysSymbs = new String[8];
	public boolean[] trophysColor = new boolean[8]; //0 - red, 1 - green

	/**
	 * Sorted chain of world elements, rebuilt on each full functionate pass. paint walks it from
	 * first to last, and getSelectionsUnderCoord hit-tests the same elements, so taps are tested
	 * against the positions of the last built list.
	 */
	private DrawOrderList drawOrderList = new DrawOrderList();

	public boolean joystickActive = false;
	public boolean drawJoystick = false;
	public int joystickCenterX = 0;
	public int joystickCenterY = 0;
	public int joystickStickX = 0;
	public int joystickStickY = 0;
	/**
	 * Joystick geometry in pixels. tryFixJoystick keeps the stick within joystickRadius of the
	 * centre, and functionateControll ignores offsets whose squared length is at most 20 * 20 =
	 * 400.
	 */
	public int joystickRadius = 48;
	public int joystickDeathZone = 20;

	/**
	 * Direction keys that tap-to-move (touch type 1) holds on the player's behalf, so
	 * functionateControll can release exactly the keys it pressed. autoMoveX and autoMoveY hold
	 * the touched screen point.
	 */
	private boolean fixU = false;
	private boolean fixD = false;
	private boolean fixL = false;
	private boolean fixR = false;
	private boolean autoMove = false;
	private int autoMoveX = 0;
	private int autoMoveY = 0; 
	/**
	 * Set by a press on empty ground in type 1. dragUIComponent updates the tap-to-move target
	 * only while this is set, and releasPointer clears it.
	 */
	private boolean wasPress = false;

	/**
	 * True while a type 4 press on the minimap is held. In initUI it counts as a reason to show
	 * the minimap, alongside a settled camera or guiMode 2.
	 */
	private boolean dragOverMinimap = false;

	/**
	 * Remembers whether this screen had input control on the previous pass, so
	 * releaseAllEventLaterOn runs once when control moves elsewhere rather than on every tick.
	 */
	private boolean controllReleasCorrectTimeWasActiveGame = true;

	/**
	 * What the player touches this tick: an enemy, heroes to join or fight with the party, the
	 * quest target, a town index and a map-exit direction. functionate refills it before the
	 * control handlers read it.
	 */
	private GameCrossingsWorldData gameCrossingsWorldData = new GameCrossingsWorldData();

	/**
	 * Input state for the two control styles: the direct data drives type 4 and the analog data
	 * drives all other types. Both still receive every hero and draw-list pass.
	 */
	public GameControllAnalogData gameControllAnalogData = new GameControllAnalogData();
	public GameControllDirectData gameControllDirectData = new GameControllDirectData();

	//Auto initialization components
	private UIComponent uiOverlay =  new UIComponent(this, GUIDecorator.instance, UI_OVERLAY, 0, false, false );
	
	private UIComponent uiJoystickZone =  new UIComponent(this, GUIDecorator.instance, UI_JOYSTICK, 0, false, false );
	
	/**
	 * Each of these uses this screen as its handler, so the container routes its paint, click and
	 * touch events to the methods below by id. recalcParams adds them to the shared container.
	 */
	private UIComponent uiMountName =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_NAME, 4, false, false );
	private UIComponent uiMountLevel =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_LEVEL, 4, false, false );
	private UIComponent uiMountGold =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_GOLD, 8, false, false );
	private UIComponent uiMountCrys =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_CRYS, 8, false, false );
	private UIComponent uiMountVip =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_VIP, 8, false, false );
	private UIComponent uiMountProtection =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_PROTECTION, 8, false, false );
	private UIComponent uiMountLocation =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_LOCATION, 5, false, false );
	private UIComponent uiMountPlayersLatency =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_PLAYERS_LATENCY, 5, false, false );
	private UIComponent uiMountPost0 =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_POST_0, 0, false, false );
	private UIComponent uiMountPost1 =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_POST_1, 0, false, false );
	private UIComponent uiMountPost2 =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_POST_2, 0, false, false );
	private UIComponent uiMountPost3 =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_POST_3, 0, false, false );
	private UIComponent uiMountQuestInfo =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_QUEST_INFO, 0, false, false );
	private UIComponent uiMountParty =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_PARTY, 0, false, false );
	private UIComponent uiMountTrade =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_TRADE, 0, false, false );
	private UIComponent uiMountDuels =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_DUELS, 0, false, false );
	private UIComponent uiMountMiniMap =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_MINIMAP, 8, false, false );
	private UIComponent uiMountLifeBar =  new UIComponent(this, GUIDecorator.instance, UI_MOUNT_LIFE_BAR, 9, false, false, true );

	//Manually initialized components
	private UIComponent uiSoftMid = null;
	/**
	 * These soft-button references, with uiSoftMid above, point at components that
	 * GUIHandler.positionateSoftButtons creates in recalcParams. They stay null until the first
	 * recalcParams, which is why initUI checks them before use.
	 */
	private UIComponent uiSoftLeft = null;
	private UIComponent uiSoftRight = null;

	/**
	 * Each initUI compares these targets with the previous values and starts a slide when one
	 * changes; finishAnimationXUIComponent then copies the target into enabled.
	 */
	private boolean curVisSetn = false; //Current visible parameter values
	private boolean curVisGold = false;
	private boolean curVisCrys = false;
	private boolean curVisVip = false;
	private boolean curVisProtection = false;
	private boolean curVisMiniMap = false;

	/**
	 * Row widths measured in initUI and reused by paintUIComponent to centre each row without
	 * measuring it again.
	 */
	private int[] uiMountTradeTextsWidths = new int[MOUNT_TRADE_SHOW_MAX_COUNT];
	private int[] uiMountDuelsTextsWidths = new int[MOUNT_DUELS_SHOW_MAX_COUNT];

	/**
	 * Bottom edge of the right-hand HUD column, recomputed by every initUI from the last component
	 * placed there.
	 */
	public int uiYEndRight = 0;

	public Game() {
	}

	/**
	 * Makes this the active game screen. It asks Com to close the menu, rebuilds the HUD for the
	 * camera screen size and registers this as the first painter. It then clears held controls,
	 * the attack target and the selection before recentring the world camera on the player.
	 */
	public void Set() {
		Com.tryCloseMenuWithNecessaryCheck();
		recalcParams(Com.cameraScreen.getCw(), Com.cameraScreen.getCh());
		Com.mainTh.setPFter1(this);
		controllReleasCorrectTimeWasActiveGame = true;
		playerControllDisableAll();
		gameControllAnalogData.disableAtackToPlayer();
		// These are cleared after recalcParams has already run initUI once, so the next initUI
		// again treats the components' enabled flags as the previous state. Because VIP and
		// protection are disabled here, they come back through tryAnimateMountLeft.
		curVisSetn = false;
		uiMountProtection.enabled = false;
		uiMountVip.enabled = false;
		highlights.reset();

		GameCommons.instance.onActiveCameraChanged(Com.cameraWorld, Com.currentGameMap);

		Com.cameraWorld.reset();
		Com.cameraWorld.centerAt(Strategist.instance.getXForCamera(), Strategist.instance.getYForCamera());
		GameCommons.instance.mapBufferSetMarkUnblockedTiles(false);
		Com.mainTh.reset();

		// Fills the post states at once; functionateAnimations keeps them current after this.
		initPostsState();
	}

	/**
	 * Clears per-session state: the tap-to-move and joystick state, the forced map-change flag,
	 * the minimap drag, shared commons and effects, and the rain accumulator. It also clears
	 * Com.skipGameLoop and sets Com.flgs_GameRuned.
	 */
	public void Reset() {
		Com.skipGameLoop = false;
		resetOnSetHandling();
		incomeBlockChangeMap = false;
		Com.flgs_GameRuned = true;
		dragOverMinimap = false;
		GameCommons.instance.clear();

		GameEffects.instance.clear();
		tryRainAccum = 0;
	}

	/**
	 * Ignored unless this screen is the current first painter. Set rebuilds the HUD anyway when
	 * the screen becomes active again.
	 */
	public void onChangeResolution(int screenWidth, int screenHeight) {
		if (Com.mainTh.getPFter1() != this) return;

		GameCommons.instance.onActiveCameraChanged(Com.cameraWorld, Com.currentGameMap);
		recalcParams(screenWidth, screenHeight);
	}

	/**
	 * Rebuilds the shared UI container from scratch: first the overlay, then the mounts and the
	 * joystick zone, then the soft buttons that GUIHandler adds. initUI then lays everything out
	 * for the given size.
	 */
	public void recalcParams(int screenWidth, int screenHeight) {
		uiScreenWidth = screenWidth;
		uiScreenHeight = screenHeight;

		GameCommons.instance.uiConteiner.clear();

		GameCommons.instance.uiConteiner.addComponent(uiOverlay);

		GameCommons.instance.uiConteiner.addComponent(uiMountName);
		GameCommons.instance.uiConteiner.addComponent(uiMountLevel);
		GameCommons.instance.uiConteiner.addComponent(uiMountGold);
		GameCommons.instance.uiConteiner.addComponent(uiMountCrys);
		GameCommons.instance.uiConteiner.addComponent(uiMountVip);
		GameCommons.instance.uiConteiner.addComponent(uiMountProtection);
		GameCommons.instance.uiConteiner.addComponent(uiMountLocation);
		GameCommons.instance.uiConteiner.addComponent(uiMountPlayersLatency);
		GameCommons.instance.uiConteiner.addComponent(uiMountPost0);
		GameCommons.instance.uiConteiner.addComponent(uiMountPost1);
		GameCommons.instance.uiConteiner.addComponent(uiMountPost2);
		GameCommons.instance.uiConteiner.addComponent(uiMountPost3);
		GameCommons.instance.uiConteiner.addComponent(uiMountQuestInfo);
		GameCommons.instance.uiConteiner.addComponent(uiMountParty);
		GameCommons.instance.uiConteiner.addComponent(uiMountTrade);
		GameCommons.instance.uiConteiner.addComponent(uiMountDuels);
		GameCommons.instance.uiConteiner.addComponent(uiMountMiniMap);
		GameCommons.instance.uiConteiner.addComponent(uiMountLifeBar);

		GameCommons.instance.uiConteiner.addComponent(uiJoystickZone);

		GUIHandler.positionateSoftButtons(2, GameCommons.instance.uiConteiner, this, uiScreenWidth, uiScreenHeight, Com.fontBig, GameCommons.instance.guiSoftSpacing);

		// The soft buttons are fetched with 12, 10 and 11, the same numbers that clickUIComponent
		// maps to the left and right soft actions.
		uiSoftMid = GameCommons.instance.uiConteiner.getComponent(12);
		uiSoftLeft = GameCommons.instance.uiConteiner.getComponent(10);
		uiSoftRight = GameCommons.instance.uiConteiner.getComponent(11);

		initUI();
	}

	/**
	 * Clears the fix flags without calling the matching releas methods. The analog movement flags
	 * therefore stay as they are unless playerControllDisableAll also runs, as it does in Set.
	 */
	private void resetOnSetHandling() {
		autoMove = false;
		fixU = false;
		fixD = false;
		fixL = false;
		fixR = false;

		drawJoystick = false;
		joystickActive = false;
	}

	/**
	 * State 1 enables a post, 0 disables it and 2 marks unread messages. The common and private
	 * posts are always enabled. The clan post needs clan membership, and the party post needs a
	 * partyState other than 2. Unread only upgrades enabled posts, so a player outside a clan who
	 * has unread clan messages still gets 0.
	 */
	public void initPostsState() {
		post1State = 1;
		post2State = 1;
		post3State = Strategist.instance.isInClan ? 1 : 0;
		post4State = Strategist.instance.partyState != 2 ? 1 : 0;

		if (Chat.instance.isUnreadnCommon()) post1State = 2;
		if (Chat.instance.isUnreadnPrivates()) post2State = 2;
		if (Chat.instance.isUnreadnClan() && post3State == 1) post3State = 2;
		if (Chat.instance.isUnreadnParty() && post4State == 1) post4State = 2;
	}

	/**
	 * Starts a blink only when none is running, so a burst of messages does not keep extending it;
	 * the other three postBlink methods follow the same rule.
	 */
	public void postBlinkCommon() {
		if (post1BlinkTime <= 0) {
			post1BlinkTime = POST_BLINK_TOTAL_TIME;
		}
	}

	public void postBlinkParty() {
		if (post4BlinkTime <= 0) {
			post4BlinkTime = POST_BLINK_TOTAL_TIME;
		}
	}

	public void postBlinkClan() {
		if (post3BlinkTime <= 0) {
			post3BlinkTime = POST_BLINK_TOTAL_TIME;
		}
	}

	public void postBlinkPrivates() {
		if (post2BlinkTime <= 0) {
			post2BlinkTime = POST_BLINK_TOTAL_TIME;
		}
	}

	/**
	 * Counts each running blink down by the frame time and clamps it at 0. For example, a blink at
	 * 30 ms with a 40 ms frame becomes 0 rather than -10.
	 */
	public void postAnimate() {
		if (post1BlinkTime > 0) {
			post1BlinkTime -= Mystery.FrameTimeI;
			if (post1BlinkTime < 0) post1BlinkTime = 0;
		}
		if (post2BlinkTime > 0) {
			post2BlinkTime -= Mystery.FrameTimeI;
			if (post2BlinkTime < 0) post2BlinkTime = 0;
		}
		if (post3BlinkTime > 0) {
			post3BlinkTime -= Mystery.FrameTimeI;
			if (post3BlinkTime < 0) post3BlinkTime = 0;
		}
		if (post4BlinkTime > 0) {
			post4BlinkTime -= Mystery.FrameTimeI;
			if (post4BlinkTime < 0) post4BlinkTime = 0;
		}
	}

	/**
	 * Draws the trophy rows as offsets from (dx, dy), which paint passes as the player's world
	 * position. Slots are visited in reverse, ind = trophysCount - 1 - i, so the highest slot
	 * moves first. Each row is the coloured value text followed by its symbol in the small font.
	 */
	public void trophyDraw(Graphics g, int dx, int dy) {
		if (!isDrawTrophys) return;
		if (trophysDelay > 0) return;

		int offX, offY, ind, from, to;
		switch (trophysPhase) {
			// Ascent: rows already placed stay at their targets, and the current row is
			// interpolated from trophysFrom to trophysTo. With a count of 3 and trophysCurInd 1,
			// slot 2 is fixed and slot 1 is halfway when trophysTime is 150 of 300.
			case 0:
				from = 0;
				to = trophysCurInd - 1;
				//Assumed to < trophysCurInd fixed fly
				for (int i = from; i <= to; i++) {
					ind = trophysCount - 1 - i;
					offX = trophysTo[ind][0];
					offY = trophysTo[ind][1];
					(trophysColor[ind] ? Com.fontGreen : Com.fontRed).writeText(g, trophysTexts[ind], dx + offX, dy + offY);
					Com.fontSmall.writeText(g, trophysSymbs[ind], dx + offX + trophysTextsWidth[ind], dy + offY);
				}
				ind = trophysCount - 1 - trophysCurInd;
				offX = (trophysTo[ind][0] - trophysFrom[ind][0]) * trophysTime / TROPHYS_FLY_TIME + trophysFrom[ind][0];
				offY = (trophysTo[ind][1] - trophysFrom[ind][1]) * trophysTime / TROPHYS_FLY_TIME + trophysFrom[ind][1];
				(trophysColor[ind] ? Com.fontGreen : Com.fontRed).writeText(g, trophysTexts[ind], dx + offX, dy + offY);
				Com.fontSmall.writeText(g, trophysSymbs[ind], dx + offX + trophysTextsWidth[ind], dy + offY);
				break;
			// Hold: every row sits at its target.
			case 1:
				for (int i = 0; i < trophysCount; i++) {
					offX = trophysTo[i][0];
					offY = trophysTo[i][1];
					(trophysColor[i] ? Com.fontGreen : Com.fontRed).writeText(g, trophysTexts[i], dx + offX, dy + offY);
					Com.fontSmall.writeText(g, trophysSymbs[i], dx + offX + trophysTextsWidth[i], dy + offY);
				}
				break;
			// Exit: rows that have not left yet stay in place, while the current row moves from
			// its target to minus the camera height, a full screen above the player. Rows handled
			// earlier have already left and are not drawn.
			case 2:
				from = trophysCurInd + 1;
				to = trophysCount - 1;
				//Assumed from > trophysCurInd fixed not fly
				for (int i = from; i <= to; i++) {
					ind = trophysCount - 1 - i;
					offX = trophysTo[ind][0];
					offY = trophysTo[ind][1];
					(trophysColor[ind] ? Com.fontGreen : Com.fontRed).writeText(g, trophysTexts[ind], dx + offX, dy + offY);
					Com.fontSmall.writeText(g, trophysSymbs[ind], dx + offX + trophysTextsWidth[ind], dy + offY);
				}
				ind = trophysCount - 1 - trophysCurInd;
				//Correction for time left on out
				offX = trophysTo[ind][0];
				offY = (-Com.cameraWorld.getCh() - trophysTo[ind][1]) * trophysTime / TROPHYS_OUT_TIME + trophysTo[ind][1];
				(trophysColor[ind] ? Com.fontGreen : Com.fontRed).writeText(g, trophysTexts[ind], dx + offX, dy + offY);
				Com.fontSmall.writeText(g, trophysSymbs[ind], dx + offX + trophysTextsWidth[ind], dy + offY);
				break;
		}
	}

	/**
	 * Advances the trophy timeline once per frame after the delay runs out. Phase 0 moves to the
	 * next row every 300 ms, phase 1 waits 1000 ms, and phase 2 sends a row out every 300 ms and
	 * ends by clearing isDrawTrophys. The modulo keeps any overshoot: a time of 320 leaves the
	 * next row 20 ms in.
	 */
	public void trophyAnimate() {
		if (!isDrawTrophys) return;

		if (trophysDelay > 0) {
			trophysDelay -= Mystery.FrameTimeI;
			if (trophysDelay > 0) return;
		}

		trophysTime += Mystery.FrameTimeI;
		switch (trophysPhase) {
			case 0:
				if (trophysTime > TROPHYS_FLY_TIME) {
					trophysTime = trophysTime % TROPHYS_FLY_TIME;
					trophysCurInd++;
					if (trophysCurInd >= trophysCount) {
						trophysPhase = 1;
						trophysTime = 0;
						trophysCurInd = 0;
					}
				}
				break;
			case 1:
				if (trophysTime > TROPHYS_STAY_TIME) {
					trophysPhase = 2;
					trophysTime = 0;
				}
				break;
			case 2:
				if (trophysTime > TROPHYS_OUT_TIME) {
					trophysTime = trophysTime % TROPHYS_OUT_TIME;
					trophysCurInd++;
					if (trophysCurInd >= trophysCount) {
						trophysPhase = 0;
						trophysTime = 0;
						trophysCurInd = 0;
						isDrawTrophys = false;
					}
				}
				break;
		}
	}

	public void trophyStart(int health, int money, int exp, int items, int fire, int ice, int hero) {
		trophyStart(health, money, exp, items, fire, ice, hero, 0);
	}

	/**
	 * Sets up a reward popup above the avatar. Each row starts at three quarters of the avatar's
	 * upper padding above the player. The targets stack upward from just above that padding, one
	 * small-font line (fontHeight + 1) per slot. Each non-zero value takes one slot; when all
	 * values are zero, no animation is started. delay is in milliseconds.
	 */
	public void trophyStart(int health, int money, int exp, int items, int fire, int ice, int hero, int delay) {
		int c;
		
		int[] paddings = Strategist.instance.avatarGraphic.getBasePaddingsNoAuraSimetric();

		//Setting base offsets
		trophysFrom = new int[][] {
			{0, - paddings[2] * 3 / 4},
			{0, - paddings[2] * 3 / 4},
			{0, - paddings[2] * 3 / 4},
			{0, - paddings[2] * 3 / 4},
			{0, - paddings[2] * 3 / 4},
			{0, - paddings[2] * 3 / 4},
			{0, - paddings[2] * 3 / 4},
			{0, - paddings[2] * 3 / 4},
		};
		trophysTo = new int[][] {
			{0, - paddings[2] - TROPHYS_DIST_ORTH},
			{0, - paddings[2] - TROPHYS_DIST_ORTH - (Com.fontSmall.fontHeight + 1) },
			{0, - paddings[2] - TROPHYS_DIST_ORTH - (Com.fontSmall.fontHeight + 1) * 2},
			{0, - paddings[2] - TROPHYS_DIST_ORTH - (Com.fontSmall.fontHeight + 1) * 3},
			{0, - paddings[2] - TROPHYS_DIST_ORTH - (Com.fontSmall.fontHeight + 1) * 4},
			{0, - paddings[2] - TROPHYS_DIST_ORTH - (Com.fontSmall.fontHeight + 1) * 5},
			{0, - paddings[2] - TROPHYS_DIST_ORTH - (Com.fontSmall.fontHeight + 1) * 6},
			{0, - paddings[2] - TROPHYS_DIST_ORTH - (Com.fontSmall.fontHeight + 1) * 7},
		};

		//Calc other offsets
		c = -1; //c becomes 0 only if 1 value
		// After these tests c is the number of non-zero values minus one, so the first value added
		// gets the highest slot and the last gets slot 0. With only health 5 and money 10, c is 1:
		// health takes slot 1, exp is skipped and money takes slot 0, so health sits above money
		// and flies in first.
		if ( health != 0 ) c++;
		if ( money != 0 ) c++;
		if ( exp != 0 ) c++;
		if ( items != 0 ) c++;
		if ( fire != 0 ) c++;
		if ( ice != 0 ) c++;
		if ( hero != 0 ) c++;
		
		// Values are placed in this fixed order, not in parameter order: exp comes before money.
		int count = 0;
		count += trophysAdd(health, c - count, "\u0263");
		count += trophysAdd(exp, c - count, "\u0259");
		count += trophysAdd(money, c - count, "\u025A");
		count += trophysAdd(items, c - count, "\u0281");
		count += trophysAdd(fire, c - count, "\u026E");
		count += trophysAdd(ice, c - count, "\u026D");
		count += trophysAdd(hero, c - count, "\u026F");
		if (count > 0) {
			trophysCurInd = 0;
			trophysTime = 0;
			trophysPhase = 0;
			trophysCount = count;
			trophysDelay = delay;
			isDrawTrophys = true;
		}
	}

	/**
	 * Fills slot count for one non-zero value and returns 1, or returns 0 for zero so the caller's
	 * running count stays the same. Positive values get a leading + and the green flag; negative
	 * values keep their own minus sign. The centring offset is added to both the start and the
	 * target of the slot.
	 */
	private int trophysAdd(int value, int count, String symbol) {
		if (value == 0) return 0;

		trophysColor[count] = value > 0;
		trophysTexts[count] = (value > 0 ? "+" : "") + value;
		trophysSymbs[count] = symbol;

		int textWidth = Com.fontGreen.getTextWidth(trophysTexts[count]);
		trophysTextsWidth[count] = textWidth;

		int offX = (textWidth + Com.fontSmall.getTextWidth(trophysSymbs[count])) * TROPHYS_OFFSETS[count][0] / 2;
		int offY = Com.fontSmall.fontHeight * TROPHYS_OFFSETS[count][1] / 2;

		trophysFrom[count][0] += offX;
		trophysFrom[count][1] += offY;

		trophysTo[count][0] += offX;
		trophysTo[count][1] += offY;
		return 1;
	}

	/**
	 * Replaces the sample Vector instead of clearing it, so a Vector that myPathPick has already
	 * handed out is never changed afterwards.
	 */
	public void myPathReset() {
		synchronized (myPathLock) {
			myPathAccum = new Vector();
			myPathAccumTime = -1;
		}
	}

	/**
	 * Starts sampling from an empty path; a second call while active changes nothing. The nested
	 * lock taken in myPathReset is the same monitor, and Java allows a thread to re-enter a
	 * monitor it already holds.
	 */
	public void myPathActivate() {
		synchronized (myPathLock) {
			if (myPathActive) return;
			myPathReset();
			myPathActive = true;
		}
	}

	public void myPathDiactivate() {
		synchronized (myPathLock) {
			if (!myPathActive) return;
			myPathReset();
			myPathActive = false;
		}
	}

	/**
	 * Adds one sample of the player's position and facing for each full 50 ms of accumulated time
	 * and keeps the remainder. For example, 30 ms left over plus a 50 ms chunk gives 80, so one
	 * sample is added and 30 remains. It runs after each movement chunk, so a sample holds the
	 * position reached by that chunk.
	 */
	public void myPathIterate(long deltaTime) {
		synchronized (myPathLock) {
			if (!myPathActive) return;

			if (myPathAccumTime < 0) myPathAccumTime = 0;

			myPathAccumTime += deltaTime;
			int count = (int)(myPathAccumTime / MY_PATH_WALK_DELTA);
			if (count > 0) {
				myPathAccumTime %= MY_PATH_WALK_DELTA;
				for (int i = 0; i < count; i++) {
					myPathAccum.addElement(new GameWalkPathElement(Strategist.instance.cx, Strategist.instance.cy, Strategist.instance.watchDirection));
				}
			}
		}
	}

	/**
	 * Hands over the collected samples together with the current map's server index and starts a
	 * new Vector. The accumulated time is kept, so the sampling rhythm continues without a gap.
	 */
	public Pair myPathPick() {
		synchronized (myPathLock) {
			Vector tmp = myPathAccum;
			myPathAccum = new Vector();
			return new Pair(new Short(Com.currentGameMap.serverIndex), tmp);
		}
	}

	/**
	 * Paints one frame. While a map loads, only the cover screen is drawn. Otherwise it draws the
	 * drawOrderList layers, map texts, trophies and commons in world coordinates, then the HUD,
	 * the latency marker, the quest compass and the floating joystick in screen coordinates. An
	 * exception during drawing is printed and painting continues, so the progress bar for a
	 * pending map change still appears.
	 */
	public void paint(Graphics g, boolean justPaint) throws Exception {
		if (Mystery.currentTimeMillis - fpsLastFixTime >= 1000) {
			fpsLastFixTime = Mystery.currentTimeMillis;
		}

		if (GameCommons.instance.loadMap) {
			if (!prevLoadMap) {
				prevLoadMap = true;
				Com.CoverTh.config(0);
			}
			Com.CoverTh.paint(g, justPaint);
			return;
		}

		if (prevLoadMap) prevLoadMap = false;

		QuestInPlayer compassedQuest = QuestStrateg.instance.getCompassedQuest();
		// The compass is used only when a quest is compassed, the map has towns, enemies are
		// loaded and bit 2 of compassMode is set; functionate applies the same test.
		if ( compassedQuest == null || Com.currentGameMap.towns == null || Com.EnsMap == null || ((Strategist.instance.compassMode & 2) == 0) ) {
			compassedQuest = null;
		}

		// CoreStart - реализация отрисовки
		try {
			GameCommons.instance.paintInScreenCoord(g, Com.cameraWorld, Com.currentGameMap);

			// Removes any existing translation and shifts by minus the camera position, so
			// elements can draw at world coordinates. The later translate adds the camera position
			// back for screen-space drawing.
			g.translate(-g.getTranslateX() - Com.cameraWorld.getCx(), -g.getTranslateY() - Com.cameraWorld.getCy());

			Strategist.instance.forcePower = Strategist.instance.GP_Level;

			// The chain is in the order functionate built it, so later elements paint over earlier
			// ones.
			if (drawOrderList.first != null) {
				DrawOrderElement element = drawOrderList.first;
				do {
					element.draw(g);
				} while ((element = element.next) != null);
			}

			//Show only last visible - O.K.
			if (Com.cameraWorld.isActiveLongStay()) {
				// The texts are prepared in functionate when the camera first settles and are
				// drawn for as long as it stays settled.
				Com.currentGameMap.DrawVisibleTexts(g, Com.fontSmall);
			}

			// Trophy rows are offsets from the player's world position, so they move with the
			// avatar.
			trophyDraw(g, Strategist.instance.cx, Strategist.instance.cy);

			GameCommons.instance.paintInCameraCoord(g, Com.cameraWorld);

			g.translate(Com.cameraWorld.getCx(), Com.cameraWorld.getCy());

			GameCommons.instance.uiConteiner.paint(g);
			paintLatencyTextOver(g);
			drawQuestCompass(g, compassedQuest);
			if (drawJoystick) drawJoystick(g, joystickCenterX, joystickCenterY, joystickRadius, joystickStickX, joystickStickY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// CoreFinish - реализация отрисовки

		if (waitChangeMap) Com.PrBarTh.paint(g);
	}

	/**
	 * Forgets the client-side position of a quest target player at the start of each tick. It is
	 * filled again only when the target is among the loaded heroes; otherwise drawQuestCompass
	 * falls back to the server position.
	 */
	private void resetQuestCompassToPlayers(QuestInPlayer quest) {
		if (quest == null) return;

		if (quest.calcWaysPlayerId >= 0) {
			quest.calcWaysPlayerPosXClient = -1;
			quest.calcWaysPlayerPosYClient = -1;
			quest.calcWaysPlayerVisibleClient = false;
		}
	}

	/**
	 * Marks quest enemies whose position is inside the camera view. Indexes outside the enemy
	 * array are skipped, and this method only ever sets the flag.
	 */
	private void applyQuestCompassToEnemys(QuestInPlayer quest) {
		if (quest == null) return;

		for (int i = 0; i < quest.calcWaysEnemys.length; i++) {
			int ind = quest.calcWaysEnemys[i];
			if (ind >= 0 && ind < Com.EnsMap.Enemys.length) {
				Enemy enemy = Com.EnsMap.Enemys[ind];
				if (Com.cameraWorld.isPointVisible(enemy.cx, enemy.cy)) {
					enemy.drawQuestCompas = true;
				}
			}
		}
	}

	/**
	 * Draws the compass arrows. Codes 1 to 4 in calcWaysDirects put an arrow at the middle of the
	 * top, bottom, left or right edge; other codes draw nothing. For the target player, each
	 * enabled quest enemy and each quest town in state 0, framePoint fills vect with an x, y and
	 * anchor that drawImage uses.
	 */
	private void drawQuestCompass(Graphics g, QuestInPlayer quest) {
		if (quest == null) return;

		int way;
		int[] vect = null;
		for (int i = 0; i < quest.calcWaysDirects.length; i++) {
			way = quest.calcWaysDirects[i];
			switch (way) {
				case 1://up
					g.drawImage(ImagesGlobal.questCompass, Com.cameraWorld.getCw() / 2, 0, Graphics.TOP | Graphics.HCENTER);
					break;
				case 2://down
					g.drawImage(ImagesGlobal.questCompass, Com.cameraWorld.getCw() / 2, Com.cameraWorld.getCh(), Graphics.BOTTOM | Graphics.HCENTER);
					break;
				case 3://left
					g.drawImage(ImagesGlobal.questCompass, 0, Com.cameraWorld.getCh() / 2, Graphics.LEFT | Graphics.VCENTER);
					break;
				case 4://right
					g.drawImage(ImagesGlobal.questCompass, Com.cameraWorld.getCw(), Com.cameraWorld.getCh() / 2, Graphics.RIGHT | Graphics.VCENTER);
					break;
			}
		}

		//Show information about player on client - O.K.
		if ( quest.isNeedToKillPlayer() && !quest.calcWaysPlayerVisibleClient && quest.calcWaysPlayerId >= 0 ) {
			// Reached only when the target player is not visible on this client. A client
			// coordinate of -1 means none was seen this tick, so the server-reported coordinate is
			// used instead.
			int posX = quest.calcWaysPlayerPosXClient >= 0 ? quest.calcWaysPlayerPosXClient : quest.calcWaysPlayerPosXServer;
			int posY = quest.calcWaysPlayerPosYClient >= 0 ? quest.calcWaysPlayerPosYClient : quest.calcWaysPlayerPosYServer;

			vect = new int[3];
			if ( Com.cameraWorld.framePoint(posX, posY, vect) ) {
				g.drawImage(ImagesGlobal.questCompass, vect[0], vect[1], vect[2]);
			}
		}

		for (int i = 0; i < quest.calcWaysEnemys.length; i++) {
			int ind = quest.calcWaysEnemys[i];
			if (ind >= 0 && ind < Com.EnsMap.Enemys.length) {
				Enemy enemy = Com.EnsMap.Enemys[ind];
				if (enemy.Enable) {
					int px = enemy.cx;
					int py = enemy.cy;
					if (vect == null) vect = new int[3];
					if (Com.cameraWorld.framePoint(px, py, vect)) {
						g.drawImage(ImagesGlobal.questCompass, vect[0], vect[1], vect[2]);
					}
				}
			}
		}

		for (int i = 0; i < quest.calcWaysTowns.length; i++) {
			int ind = quest.calcWaysTowns[i];
			if (ind >= 0 && ind < Com.currentGameMap.towns.length) {
				Town town = Com.currentGameMap.towns[ind];
				if (town.state == 0) {
					int dy = town.dy;
					// For towns not marked calcCompasUnderFit that have a safe sprite, the aim
					// point is raised by the decor's Offset minus half its sprite height.
					if (!town.calcCompasUnderFit) {
						if (town.SafeSpriteInd > -1) {
							Decor d = Com.Decors[town.SafeSpriteInd];
							dy -= (d.Offset - d.Self.sh / 2);
						}
					}
					// Towns marked calcCompasUnderFit get an arrow only while their anchor is
					// outside the camera view; the others always get one. Here the arrow is drawn
					// whatever framePoint returns.
					if (!town.calcCompasUnderFit || !Com.cameraWorld.isPointVisible(town.dx, town.dy)) {
						if (vect == null) vect = new int[3];
						Com.cameraWorld.framePoint(town.dx, dy, vect);
						g.drawImage(ImagesGlobal.questCompass, vect[0], vect[1], vect[2]);
					}
				}
			}
		}
	}

	/**
	 * Draws the ring as one light circle at the radius, with dark circles one pixel inside and one
	 * pixel outside it, then the stick image centred on (stickX, stickY).
	 */
	private void drawJoystick(Graphics g, int centerX, int centerY, int radius, int stickX, int stickY) {
		g.setColor(0xF3F3E8);
		g.drawArc(centerX - radius, centerY - radius, radius * 2, radius * 2, 0, 360);
		g.setColor(0x1A1A19);
		g.drawArc(centerX - radius + 1, centerY - radius + 1, radius * 2 - 2, radius * 2 - 2, 0, 360);
		g.drawArc(centerX - radius - 1, centerY - radius - 1, radius * 2 + 2, radius * 2 + 2, 0, 360);
		g.drawImage(ImagesGlobal.joystickStick, stickX, stickY, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * When this becomes the active handler, the cursor is shown and the tap-to-move and joystick
	 * state are dropped, so a gesture begun on another screen does not carry over.
	 */
	@Override
	public void onSetAssHandlerEvent() {
		Com.showCursor();
		resetOnSetHandling();
	}

	/**
	 * Stops movement in both control styles; it runs before menus open and in Set.
	 */
	public void playerControllDisableAll() {
		gameControllAnalogData.disableControll();
		gameControllDirectData.disableControll();
	}

	/**
	 * Runs queued network events on this thread, then checks whether the loaded map must change.
	 * For example, a loaded map index of 5 with curMapInd 7 starts the new map; a curMapInd of -1
	 * never does unless incomeBlockChangeMap is set.
	 */
	public void functionateUnderDrawProgress() {
		IndirectNetworkHandler.instance.processEventsInMainThreadWithThrow();

		if (incomeBlockChangeMap || ((Com.currentGameMap.serverIndex < 0 || (Com.currentGameMap.serverIndex != Strategist.instance.curMapInd)) && Strategist.instance.curMapInd >= 0)) {
			waitChangeMap = false;
			Com.startGameMap(false);
		}
	}

	/**
	 * One game tick. It returns early when the background step says so. Otherwise it updates
	 * animations, the control data, player movement, other heroes and nearby enemies, rebuilds
	 * drawOrderList, acts on crossings and targets, lays out the HUD and finally handles a loss of
	 * input control. The steps pass results through gameCrossingsWorldData, so the crossing fields
	 * are filled before functionateAnalogControll or functionateDirectControll reads them.
	 */
	public void functionate() {
		if (functionateFromBackgroundThread()) return;
		functionateAnimations();

		// Reset before the hero loop, which sets it again when a party member is within the
		// fast-fight range.
		isHavePartyForFastFight = false;

		QuestInPlayer compassedQuest = QuestStrateg.instance.getCompassedQuest();
		if ( compassedQuest == null || Com.currentGameMap.towns == null || Com.EnsMap == null || ((Strategist.instance.compassMode & 2) == 0) ) {
			compassedQuest = null;
		}

		int compassedPlayerId = -1;
		if (compassedQuest != null) {
			compassedPlayerId = compassedQuest.calcWaysPlayerId;
		}
		//Player Pos is placed on this offsets
		resetQuestCompassToPlayers(compassedQuest);

		// These begin calls pair with the finishFunctionate calls further down, which run after
		// the draw list is rebuilt; highlights follows the same begin and end pattern.
		GameCommons.instance.functionateLocal(Com.cameraWorld);
		gameControllDirectData.beginFunctionate();
		gameControllAnalogData.beginFunctionate();

		highlights.onBeginFunctionate();

		functionateControll();

		// Collects the player, other heroes and nearby enemies in sorted order; it is merged into
		// drawOrderList only after the decors have been added.
		DrawOrderList mobsList = new DrawOrderList();
		mobsList.addAndSortFromEnd(DrawOrderElementStrateg.getInstance(Strategist.instance.cx, Strategist.instance.cy, Strategist.instance.cy));

		//Create only first visible
		if (Com.cameraWorld.isOnActiveLongStay()) Com.currentGameMap.initVisibleTexts(Com.cameraWorld);

		// Crossing results are cleared on every tick. The town test also receives whether the
		// previous tick found no town.
		gameCrossingsWorldData.crossWithEnemy = null;
		gameCrossingsWorldData.crossWithEnemyInd = -1;
		gameCrossingsWorldData.crossWithStrategForJoin = null;
		gameCrossingsWorldData.crossWithStrategFromParty = null;
		gameCrossingsWorldData.crossWithStrategForQuest = null;
		gameCrossingsWorldData.crossWithTownInd = Com.currentGameMap.crossWithTown(Strategist.instance.cx, Strategist.instance.cy, gameCrossingsWorldData.crossWithTownInd == -1);

		// Picks the map exit under the player: 2 for the left edge, 0 right, 3 top, 1 bottom, or
		// -1 for none. A side counts only when the player is within one tile of it, that side's
		// zone flag is on, and the row or column index lies inside the per-tile table and is
		// marked there. Sides are tried in that order and the first match wins.
		gameCrossingsWorldData.nextMapMoveDirect = -1;
		int tileIndLeft, tileIndRight, tileIndTop, tileIndBot;
		if (Strategist.instance.cx < Tile.width && Com.currentGameMap.moveToMapsZones[2] && (tileIndLeft = (int) MathGame.floor(Strategist.instance.cy, Tile.height)) >= 0 && tileIndLeft < Com.currentGameMap.moveToMapsByTileLeft.length && Com.currentGameMap.moveToMapsByTileLeft[tileIndLeft]) {
			gameCrossingsWorldData.nextMapMoveDirect = 2;
		} else
		if (Strategist.instance.cx > Com.currentGameMap.widthPx - Tile.width && Com.currentGameMap.moveToMapsZones[0] && (tileIndRight = (int) MathGame.floor(Strategist.instance.cy, Tile.height)) >= 0 && tileIndRight < Com.currentGameMap.moveToMapsByTileRight.length && Com.currentGameMap.moveToMapsByTileRight[tileIndRight]) {
			gameCrossingsWorldData.nextMapMoveDirect = 0;
		} else
		if (Strategist.instance.cy < Tile.height && Com.currentGameMap.moveToMapsZones[3] && (tileIndTop = (int) MathGame.floor(Strategist.instance.cx, Tile.width)) >= 0 && tileIndTop < Com.currentGameMap.moveToMapsByTileTop.length && Com.currentGameMap.moveToMapsByTileTop[tileIndTop]) {
			gameCrossingsWorldData.nextMapMoveDirect = 3;
		} else
		if (Strategist.instance.cy > Com.currentGameMap.heightPx - Tile.height && Com.currentGameMap.moveToMapsZones[1] && (tileIndBot = (int) MathGame.floor(Strategist.instance.cx, Tile.width)) >= 0 && tileIndBot < Com.currentGameMap.moveToMapsByTileBot.length && Com.currentGameMap.moveToMapsByTileBot[tileIndBot]) {
			gameCrossingsWorldData.nextMapMoveDirect = 1;
		}

		//DATA UPDATE
		functionateOtherPlayers(mobsList, compassedPlayerId, -1, compassedQuest);

		// Enemy proximity events go to the control data of the active style.
		EnemysMapListener enemysMapListener;
		switch (Com.touchControlType) {
			case 4:
				enemysMapListener = gameControllDirectData;
			break;
			default:
				enemysMapListener = gameControllAnalogData;
			break;
		}
		// A non-negative result is taken as the enemy the player has run into this tick.
		int enemyInd = Com.EnsMap.iterateCloseEnemys(Com.cameraWorld, Strategist.instance, Com.currentGameMap, mobsList, enemysMapListener );
		if (enemyInd > -1) {
			gameCrossingsWorldData.crossWithEnemyInd = enemyInd;
			gameCrossingsWorldData.crossWithEnemy = Com.EnsMap.Enemys[enemyInd];
		}

		// The new draw list is built in layers: commons, then the selection highlight, control
		// markers and decors, and finally the merged characters.
		drawOrderList.clear();
		GameCommons.instance.functionateDraw(drawOrderList);
		
		GameSimpleObjectHighlight gameSimpleObjectHighlight = Game.createHighlightObjectForSelection(highlights, false, false);
		if (gameSimpleObjectHighlight != null) drawOrderList.addAndSortFromEnd(gameSimpleObjectHighlight);
	
		gameControllDirectData.finishFunctionate(drawOrderList);
		gameControllAnalogData.finishFunctionate(drawOrderList);
		highlights.onEndFunctionate(); //last

		DrawOrderList tmpList = new DrawOrderList();
		tmpList.addAndSortFromEnd(DrawOrderElementStrateg.getInstance(Strategist.instance.cx, Strategist.instance.cy, Strategist.instance.cy));
		Com.currentGameMap.fillDecorsDrawOrder(Com.cameraWorld, drawOrderList, tmpList);
		drawOrderList.mergeWith(mobsList);
		mobsList.clear();

		// When the quest target is among the loaded heroes, its position becomes the client-side
		// compass position even when it is outside the camera view.
		if (compassedQuest != null && gameCrossingsWorldData.crossWithStrategForQuest != null) {compassedQuest.calcWaysPlayerPosXClient = gameCrossingsWorldData.crossWithStrategForQuest.cx; compassedQuest.calcWaysPlayerPosYClient = gameCrossingsWorldData.crossWithStrategForQuest.cy; }
		applyQuestCompassToEnemys(compassedQuest);

		//Crossing with mobs on map
		if (gameCrossingsWorldData.crossWithEnemy != null && !Com.dontFightAndAction ) {
			// Touching an enemy that cannot be fought removes it with an explosion effect and
			// clears the crossing. Touching a fightable enemy starts a battle, and the control
			// handlers below then do nothing this tick because the crossing is still set.
			if ( !gameCrossingsWorldData.crossWithEnemy.fightable ) {
				gameCrossingsWorldData.crossWithEnemy.Enable = false;
				GameEffects.instance.startExplode(gameCrossingsWorldData.crossWithEnemy.cx, gameCrossingsWorldData.crossWithEnemy.cy);
				gameCrossingsWorldData.crossWithEnemy = null;
			} else {
				BattleManager.createFightWithMob(gameCrossingsWorldData.crossWithEnemyInd);
			}
		}

		//Analog functionate - Player Pos is placed cx...
		switch (Com.touchControlType) {
			case 4:
				functionateDirectControll();
			break;
			default:
				functionateAnalogControll();
			break;
		}

		// The HUD is laid out on every tick because texts such as gold, latency and trade titles
		// change width.
		initUI();

		//Player Pos is placed global x.. using last offsets to calc x, y
		GameCommons.instance.functionateLater(Com.cameraWorld);

		// While this screen controls input, the flag stays true. The first tick without control
		// runs releaseAllEventLaterOn and clears the flag, so the release does not repeat until
		// control returns.
		if (Com.mainTh.isPFterController(this)) {
			controllReleasCorrectTimeWasActiveGame = true;
		} else if (controllReleasCorrectTimeWasActiveGame) {
			//Removing pressed buttons
			releaseAllEventLaterOn();
			controllReleasCorrectTimeWasActiveGame = false;
		}
	}

	/**
	 * Per-frame timers: trophies, chat posts and their blinks, rain tries and the pet bobbing
	 * offsets.
	 */
	private void functionateAnimations() {
		trophyAnimate();
		initPostsState();
		postAnimate();

		// Rain is tried only in client state 4 while no rain is shown. Each full cfg_TryRainTime
		// of accumulated time gives one try, which starts rain when Mystery.RandInt(100) is below
		// cfg_RainChance. The while loop uses up several periods after a long frame.
		if (ClientState.instance.get() == 4 && !GameEffects.instance.isDrawRain()) {
			tryRainAccum += Mystery.FrameTimeI;
			if (Com.currentGameMap.cfg_TryRainTime > 0) {
				while (tryRainAccum >= Com.currentGameMap.cfg_TryRainTime) {
					if (Mystery.RandInt(100) < Com.currentGameMap.cfg_RainChance) {
						GameEffects.instance.startRain(Com.currentGameMap.cfg_RainWalkTime, Com.currentGameMap.cfg_RainType, Com.cameraWorld);
					}
					tryRainAccum -= Com.currentGameMap.cfg_TryRainTime;
				}
			}
		}

		// Pets bob on a 666 ms cycle. While petOffAcc / 333 is even, the body is raised by 2 and
		// the head offset is 1; otherwise both are 0. At 400 ms the quotient is 1, so the pet is
		// down.
		Com.petOffAcc += Mystery.FrameTimeI;
		boolean petUp = (Com.petOffAcc / 333) % 2 == 0;
		Com.petOffBody = petUp ? -2 : 0;
		Com.petOffHead = petUp ? 1 : 0;
	}

	/**
	 * Updates every loaded hero when the hero list belongs to the loaded map: animation, highlight
	 * flags, the selected hero object, pet following, draw elements, crossings and the control
	 * data. Heroes loaded for another map are skipped entirely.
	 */
	private void functionateOtherPlayers(DrawOrderList mobsList, int compassedPlayerId, int targetPlayerId, QuestInPlayer compassedQuest) {
		if ( HeroesOnMapManager.instance.forMapInd != Com.currentGameMap.serverIndex ) return;

		HeroOnMap heroOnMap;
		for (int i = 0; i < HeroesOnMapManager.instance.heroes.size(); i++) {
			heroOnMap = (HeroOnMap) HeroesOnMapManager.instance.heroes.elementAt(i);
			heroOnMap.iterate((int)Mystery.FrameTimeI);

			heroOnMap.addHighlighFlags = 0;

			// Bit 2 marks the compass target. Bit 4 marks a party member close enough for a fast
			// fight, using the client pixel limits on each axis.
			if (heroOnMap.id == compassedPlayerId) heroOnMap.addHighlighFlags |= 2;
			if (heroOnMap.id == highlights.selectedOtherStrategId) highlights.selectedOtherStrategObj = heroOnMap;

			if (heroOnMap.partyId >= 0 && heroOnMap.partyId == Strategist.instance.partyId && Math.abs(heroOnMap.cx - Strategist.instance.cx) <= Com.c_fast_fight_party_join_for_client_pixels_x && Math.abs(heroOnMap.cy - Strategist.instance.cy) <= Com.c_fast_fight_party_join_for_client_pixels_y) {
				heroOnMap.addHighlighFlags |= 4;
				isHavePartyForFastFight = true;
			}

			// Only heroes with both pet parts set have a pet; a petX or petY of -1 means the pet
			// has not been placed yet.
			if (heroOnMap.petH > -1 && heroOnMap.petB > -1) {
				if (heroOnMap.petX > -1 && heroOnMap.petY > -1) {
					int dx = heroOnMap.cx - heroOnMap.petX;
					int dy = heroOnMap.cy - heroOnMap.petY;

					// Moves the pet one pixel per step until its squared distance to the hero is
					// within c_pet_dest_sqr_max. A pet lower on screen than the hero (dy negative)
					// climbs and shifts toward the horizontal offset c_pet_off_x_up. Otherwise it
					// shifts toward the hero's x and moves down when it is above. Each horizontal
					// step also sets the facing: 1 when moving left, 0 when moving right.
					while (dx * dx + dy * dy > Com.c_pet_dest_sqr_max) {
						if (dy < 0) {
							if (dx < Com.c_pet_off_x_up) {
								heroOnMap.petX--;
								heroOnMap.petDirect = 1;
							}
							if (dx > Com.c_pet_off_x_up) {
								heroOnMap.petX++;
								heroOnMap.petDirect = 0;
							}
							heroOnMap.petY--;
						} else {
							if (dx < 0) {
								heroOnMap.petX--;
								heroOnMap.petDirect = 1;
							}
							if (dx > 0) {
								heroOnMap.petX++;
								heroOnMap.petDirect = 0;
							}
							if (dy > 0) {
								heroOnMap.petY++;
							}
						}
						dx = heroOnMap.cx - heroOnMap.petX;
						dy = heroOnMap.cy - heroOnMap.petY;
					}
				} else {
					//Random direct and base position
					heroOnMap.petX = heroOnMap.cx + Com.c_pet_off_base_x;
					heroOnMap.petY = heroOnMap.cy + Com.c_pet_off_base_y;
					heroOnMap.petDirect = Mystery.RandInt(2) == 0 ? 1 : 0;
				}
			}

			int tx = (int) MathGame.floor(heroOnMap.cx, Tile.width);
			int ty = (int) MathGame.floor(heroOnMap.cy, Tile.height);
			// Heroes standing on a blocked tile get no draw element, so they are neither drawn nor
			// found by getSelectionsUnderCoord.
			if (!Com.currentGameMap.getBlockTl(tx, ty)) {
				DrawOrderElementOtherStrateg drawOrderElementOtherStrateg = DrawOrderElementOtherStrateg.getInstance((short)heroOnMap.cx, (short)heroOnMap.cy, (short) heroOnMap.cy, i);
				mobsList.addAndSortFromEnd(drawOrderElementOtherStrateg);

				DrawOrderElementHitBullt drawOrderElementOtherStrategAniBush = drawOrderElementOtherStrateg.createAniBush();
				if (drawOrderElementOtherStrategAniBush != null) mobsList.addAndSortFromEnd(drawOrderElementOtherStrategAniBush);
			}

			// Only heroes in swords state 1 are checked. The first one within 24 px on both axes
			// becomes the join candidate. The first party member within c_party_fight_tiles tiles
			// on both axes becomes the party-fight candidate, provided partyState is not 2.
			switch (heroOnMap.swords) {
				case 1:
					if (gameCrossingsWorldData.crossWithStrategForJoin == null) {
						if (Math.abs(heroOnMap.cx - Strategist.instance.cx) <= 24 && Math.abs(heroOnMap.cy - Strategist.instance.cy) <= 24) {
							gameCrossingsWorldData.crossWithStrategForJoin = heroOnMap;
						}
					}
					if (gameCrossingsWorldData.crossWithStrategFromParty == null && (Strategist.instance.partyState != 2) && heroOnMap.partyId == Strategist.instance.partyId) {
						if (Math.abs(heroOnMap.cx - Strategist.instance.cx) <= Com.c_party_fight_tiles * Tile.width && Math.abs(heroOnMap.cy - Strategist.instance.cy) <= Com.c_party_fight_tiles * Tile.height) {
							gameCrossingsWorldData.crossWithStrategFromParty = heroOnMap;
						}
					}
					break;
			}

			// The target is recorded whether or not it is visible; its client position and
			// visibility flag are set only when the camera shows it.
			if (heroOnMap.id == compassedPlayerId) gameCrossingsWorldData.crossWithStrategForQuest = heroOnMap;
			if (heroOnMap.id == compassedPlayerId && compassedQuest != null && Com.cameraWorld.isPointVisible(heroOnMap.cx, heroOnMap.cy)) {
				compassedQuest.calcWaysPlayerPosXClient = heroOnMap.cx;
				compassedQuest.calcWaysPlayerPosYClient = heroOnMap.cy;
				compassedQuest.calcWaysPlayerVisibleClient = true;
			}

			gameControllDirectData.processStrategOnMap(heroOnMap);
			gameControllAnalogData.processStrategOnMap(heroOnMap);
		}
	}

	/**
	 * Actions for the analog styles, checked in priority order. Nothing happens while actions are
	 * disabled or an enemy is touched. After that come a map exit, towns, an attack on the marked
	 * player, fight-join info and a party fight join; most of these return once they act.
	 */
	private void functionateAnalogControll() {
		if (Com.dontFightAndAction) return;

		//Crossing with mobs on map
		if (gameCrossingsWorldData.crossWithEnemy != null) return;

		//Move to next map...
		if (gameCrossingsWorldData.nextMapMoveDirect != -1) {
			// checkMoveToNextMap works as a latch. It is set while the player is outside every
			// exit zone and consumed on the first tick inside one, so standing in a zone tries the
			// move once rather than on every tick.
			if (gameControllAnalogData.checkMoveToNextMap) {
				gameControllAnalogData.checkMoveToNextMap = false;
				if (Com.tryMoveToNextMap(gameCrossingsWorldData.nextMapMoveDirect)) {
					waitChangeMap = true;
				}
				return;
			}
		} else {
			//Take left-right moveIn Zone
			gameControllAnalogData.checkMoveToNextMap = true;
		}

		// Town interaction, attacks and joins wait while a menu is open or painting is stopped.
		if (MenuManager.instance.isMenuVisible() || Com.mainTh.stopPaint) return;

		//Processing crossing with building or other mapObject
		if (gameCrossingsWorldData.crossWithTownInd >= 0) {
			if (GameMapObjectsController.instance.analisMapObject(gameCrossingsWorldData.crossWithTownInd, false)) {
				return;
			}
		}

		// The marked player is attacked only while it is still attackable and within weapon range;
		// the target and movement are then both cleared.
		if ( gameControllAnalogData.activeForAtackPlayerId >= 0 && gameControllAnalogData.activeForAtackPlayerObj != null && gameControllAnalogData.activeForAtackPlayerObj.availAtack ) { //KILL
			if (isTargetInWeaponRange((short)gameControllAnalogData.activeForAtackPlayerObj.cx, (short)gameControllAnalogData.activeForAtackPlayerObj.cy)) {
				BattleManager.createFightWithPlayer(gameControllAnalogData.activeForAtackPlayerId);
				gameControllAnalogData.disableAtackToPlayer();
				gameControllAnalogData.disableControll();
			}
		}

		//Fight Join...
		if (gameCrossingsWorldData.crossWithStrategForJoin != null) {
			// Join info is shown at most once per 6000 ms, and one timestamp covers all nearby
			// heroes.
			if ((Mystery.currentTimeMillis - gameControllAnalogData.lastActivateOtherPlayers) >= 6000) {
				BattleManager.showBattleInfoByPlayer(gameCrossingsWorldData.crossWithStrategForJoin.id);
				gameControllAnalogData.lastActivateOtherPlayers = Mystery.currentTimeMillis;
				return;
			}
		}

		if (gameCrossingsWorldData.crossWithStrategFromParty != null) {
			// A party fight join is tried every 6000 ms. While the hero list is marked old, no
			// request is sent and the timestamp is left unchanged, so the next tick tries again.
			if ((Mystery.currentTimeMillis - gameControllAnalogData.lastCheckPartyJoinTime) >= 6000) {
				if ( !HeroesOnMapManager.instance.isOldHeroesTilNextLoad() ) {
					BattleManager.createFightJoinToPlayer(gameCrossingsWorldData.crossWithStrategFromParty.id);
					gameControllAnalogData.lastCheckPartyJoinTime = Mystery.currentTimeMillis;
				}
				return;
			}
		}
	}

	/**
	 * Actions for the point-and-walk style (type 4). Touching an enemy stops the walk, and a
	 * chosen enemy in range starts a battle. A town with hidden activation reacts on contact.
	 * Otherwise the move target decides between a map exit, a town, or a join or fight with a
	 * chosen hero; a nearby party fight is joined at most every 6000 ms.
	 */
	private void functionateDirectControll() {
		if (Com.dontFightAndAction) return;

		//Crossing with mobs on map
		if (gameCrossingsWorldData.crossWithEnemy != null) { gameControllDirectData.disableControll(); return; }

		if (MenuManager.instance.isMenuVisible() || Com.mainTh.stopPaint) return;

		//Checking selectedEnemyInd was choosen
		if ( gameControllDirectData.moveTarget != null && gameControllDirectData.moveTarget.selectedEnemyInd >= 0 ) {

			Enemy enemy = Com.EnsMap.Enemys[gameControllDirectData.moveTarget.selectedEnemyInd];
			if ( isTargetInWeaponRange(enemy.cx, enemy.cy) ) {
				BattleManager.createFightWithMob(gameControllDirectData.moveTarget.selectedEnemyInd);
				gameControllDirectData.disableControll();
				return;
			}
		}

		//Processing crossing with building or other mapObject
		if ( gameCrossingsWorldData.crossWithTownInd >= 0 && Com.currentGameMap.towns[gameCrossingsWorldData.crossWithTownInd].isHiddenActivation() ) {
			if (GameMapObjectsController.instance.analisMapObject(gameCrossingsWorldData.crossWithTownInd, false)) {
				gameControllDirectData.disableControll();
				return;
			}
		}

		//Move to next map...
		if (gameControllDirectData.moveTarget != null) {
			//Fixing selection of Move on another map...
			if (gameControllDirectData.moveTarget.selectedMapMove >= 0) {
				// The move fires only when the exit direction under the player matches the chosen
				// one and the player stands on exactly the tapped tile. Movement is stopped before
				// the attempt, so a refused move leaves the player standing.
				if (gameCrossingsWorldData.nextMapMoveDirect == gameControllDirectData.moveTarget.selectedMapMove && MathGame.floor(Strategist.instance.cx, Tile.width) == gameControllDirectData.moveTarget.selectedMapMoveX && MathGame.floor(Strategist.instance.cy, Tile.height) == gameControllDirectData.moveTarget.selectedMapMoveY) {
					gameControllDirectData.disableControll();
					if (Com.tryMoveToNextMap(gameCrossingsWorldData.nextMapMoveDirect)) {
						waitChangeMap = true;
						return;
					}
				}
			} else if (gameControllDirectData.moveTarget.selectedTown >= 0) {
				Town town = Com.currentGameMap.towns[gameControllDirectData.moveTarget.selectedTown];
				// Reaching the chosen town stops the walk before the interaction is tried,
				// whatever analisMapObject then reports.
				if (town.isCrossWith(Strategist.instance.cx, Strategist.instance.cy, 1, 1)) {
					int townind = gameControllDirectData.moveTarget.selectedTown;
					gameControllDirectData.disableControll();
					if ( GameMapObjectsController.instance.analisMapObject(townind, false) ) {
						return;
					}
				}
			} else if (gameControllDirectData.moveTarget.selectedOtherStrategId >= 0 && gameControllDirectData.moveTarget.selectedOtherStrategObj != null) {
				if (isTargetInWeaponRange((short)gameControllDirectData.moveTarget.selectedOtherStrategObj.cx, (short)gameControllDirectData.moveTarget.selectedOtherStrategObj.cy)) {
					// A peaceful target is joined, an attackable one is fought, and in any other
					// case only the path walk stops while the rest of the control state stays.
					if (gameControllDirectData.moveTargetPeacefull) { //JOIN
						BattleManager.createFightJoinToPlayer(gameControllDirectData.moveTarget.selectedOtherStrategObj.id);

						gameControllDirectData.disableControll();
					} else if (gameControllDirectData.moveTarget.selectedOtherStrategObj.availAtack) { //KILL
						BattleManager.createFightWithPlayer(gameControllDirectData.moveTarget.selectedOtherStrategObj.id);

						gameControllDirectData.disableControll();
					} else {
						gameControllDirectData.disablePathWalk();
					}
				}
			}
		}

		if (gameCrossingsWorldData.crossWithStrategFromParty != null) {
			if ((Mystery.currentTimeMillis - gameControllDirectData.lastCheckPartyJoinTime) >= 6000) {
				if ( !HeroesOnMapManager.instance.isOldHeroesTilNextLoad() ) {
					BattleManager.createFightJoinToPlayer(gameCrossingsWorldData.crossWithStrategFromParty.id);
					gameControllDirectData.lastCheckPartyJoinTime = Mystery.currentTimeMillis;
					gameControllDirectData.disableControll();
				}
				return;
			}
		}
	}

	/**
	 * Two tests must pass. The straight-line distance must be at most the attack distance. The
	 * walkable path length at tile precision must exist (be non-negative) and exceed the attack
	 * distance by no more than one tile diagonal. With an attack distance of 40 and a target 30 px
	 * away whose path is 60 px, the first test passes (900 <= 1600) and the second needs 20 <=
	 * Tile.diagonal.
	 */
	private boolean isTargetInWeaponRange(short targetX, short targetY) {
		int dx = Strategist.instance.cx - targetX;
		int dy = Strategist.instance.cy - targetY;
		int pathLen;
		return ((dx * dx + dy * dy) <= (Strategist.instance.avatarAtackDistance * Strategist.instance.avatarAtackDistance))
			&& (pathLen = Com.currentGameMap.getPathLengthInPixelsWithTilesPrecision(Strategist.instance.cx, Strategist.instance.cy, targetX, targetY, true)) >= 0
			&& (pathLen - Strategist.instance.avatarAtackDistance) <= Tile.diagonal;
	}

	/**
	 * Turns the current input into movement for this tick. It moves the player in chunks, samples
	 * the walk path, animates the avatar and moves the camera. Type 1 steers toward a held screen
	 * point, type 4 leaves movement to the path follower, and types 0, 2 and 3 read the joystick.
	 */
	private void functionateControll() {
		switch (Com.touchControlType) {
			case 1:
				// Tap-to-move stops when the client state is not 4 or a menu is open; with
				// autoMove off, every key it still holds is released.
				if ((ClientState.instance.get() != 4 || MenuManager.instance.isMenuVisible()) && autoMove) autoMove = false;
				if (!autoMove) {
					if (fixU) { fixU = false; releasUp(); }
					if (fixD) { fixD = false; releasDown(); }
					if (fixL) { fixL = false; releasLeft(); }
					if (fixR) { fixR = false; releasRight(); }
				}
				if (autoMove) {
				 boolean sU = fixU;
				 boolean sD = fixD;
				 boolean sL = fixL;
				 boolean sR = fixR;
				 fixU = false;
				 fixD = false;
				 fixL = false;
				 fixR = false;

				 // The target and the player are compared in world coordinates: the touched screen
				 // point plus the camera origin.
				 int dx = Com.cameraWorld.getCx() + autoMoveX - Strategist.instance.cx;
				 int dy = Com.cameraWorld.getCy() + autoMoveY - Strategist.instance.cy;
					// An axis is pressed when its squared component exceeds a quarter of the
					// squared distance, that is, when the component is more than half the
					// distance. For dx 30 and dy -10, cor is 1000 / 4 = 250 and only dx * dx = 900
					// passes, so only right is held. For dx 20 and dy -20, cor is 200 and both
					// pass, so up and right are held.
					int cor = (dx*dx + dy*dy) / 4;
					if (dy*dy > cor) {
						if (dy < 0) { pressUp(); fixU = true; }
						else { pressDown(); fixD = true; }
					}
					if (dx*dx > cor) {
						if (dx < 0) { pressLeft(); fixL = true; }
						else { pressRight(); fixR = true; }
					}
					// Keys pressed again above keep their flag; only keys held on the last tick
					// and not needed now are released.
					if (sU != fixU) if (sU) releasUp();
					if (sD != fixD) if (sD) releasDown();
					if (sL != fixL) if (sL) releasLeft();
					if (sR != fixR) if (sR) releasRight();
				}
			break;
			case 4:
			break;
			case 0:
			case 2:
			case 3:
				// Joystick styles rebuild the direction flags from scratch on each tick. Indexes
				// 7, 3, 5 and 1 are the up, down, left and right flags that pressUp, pressDown,
				// pressLeft and pressRight set. After the dead-zone test, the same
				// quarter-of-distance rule picks one or two axes.
				gameControllAnalogData.disableControll();
				if (drawJoystick || joystickActive) {
					int dx, dy, dl, cor;
					dx = joystickStickX - joystickCenterX;
					dy = joystickStickY - joystickCenterY;
					dl = dx * dx + dy * dy;
					if (dl > joystickDeathZone * joystickDeathZone) {
						cor = dl/4;
						if (dy*dy > cor) {
							if (dy < 0) gameControllAnalogData.playerActiveMoves[7] = true;
							else gameControllAnalogData.playerActiveMoves[3] = true;
						}
						if (dx*dx > cor) {
							if (dx < 0) gameControllAnalogData.playerActiveMoves[5] = true;
							else gameControllAnalogData.playerActiveMoves[1] = true;
						}
					}
				}
			break;
		}

		// Splits the frame time into chunks of at most 50 ms: 120 ms becomes 50, 50 and 20, and
		// 100 ms becomes 50 and 50. A frame time of 0 still runs one zero-length chunk. Each chunk
		// moves the player and then feeds myPathIterate.
		long timeLeftAcc = Mystery.FrameTimeI;
		while (timeLeftAcc >= 0) {
			long workTime;
			if (timeLeftAcc > MY_PATH_WALK_DELTA) {
				workTime = MY_PATH_WALK_DELTA;
				timeLeftAcc -= MY_PATH_WALK_DELTA;
			} else {
				workTime = timeLeftAcc;
				timeLeftAcc = -1;
			}

			long saveWorkTime = workTime;
			switch (Com.touchControlType) {
				case 4:
					// The path follower returns false when the walk cannot continue. Control is
					// then dropped and the endpoints of the current search are printed.
					if (!gameControllDirectData.pathFolower.folow(Strategist.instance, workTime, Strategist.instance.avatarWalkSpeed, Com.currentGameMap)) {
						gameControllDirectData.disableControll();
						//For test purposes
						try {
							System.out.println("WARNING Can't achive animateMovement target: on " + Com.currentGameMap.nameId + " " + gameControllDirectData.curPathFindingKeys[0][0] + "x" + gameControllDirectData.curPathFindingKeys[0][1] + "->" + gameControllDirectData.curPathFindingKeys[1][0] + "x" + gameControllDirectData.curPathFindingKeys[1][1]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				break;
				default:
					gameControllAnalogData.initMoveDirectionResult();
					Strategist.instance.animateMovement(workTime, Strategist.instance.avatarWalkSpeed, Com.currentGameMap, gameControllAnalogData.playerActiveMoveDirectResult, false, -1, -1);
				break;
			}
			myPathIterate(saveWorkTime);
		}
		Strategist.instance.animate();
		// In type 4 the direct control data moves the camera; the other types ease the camera
		// toward the player.
		switch (Com.touchControlType) {
			case 4:
				gameControllDirectData.updateWorldCamera();
			break;
			default:
				Com.cameraWorld.smoothMoveTo(Strategist.instance.getXForCamera(), Strategist.instance.getYForCamera());
			break;
		}

		// Runs after all movement chunks, so the blocked-tile check uses the position reached this
		// tick.
		if ( Com.currentGameMap.getBlockTl( (int) MathGame.floor(Strategist.instance.cx, Tile.width), (int) MathGame.floor(Strategist.instance.cy, Tile.height)) ) {
			Com.sendWhatInBlock();
		}
	}

	/**
	 * Returns true when functionate should stop after this step: while Com.skipGameLoop is set (it
	 * is cleared here, so one tick is skipped), while the game loop is unavailable, or while a map
	 * change is pending. Network events and the UI container run in every case, and heroes are
	 * applied before the map-change test.
	 */
	private boolean functionateFromBackgroundThread() {
		//Processing data changes
		functionateUnderDrawProgress();

		GameCommons.instance.uiConteiner.functional((int)Mystery.FrameTimeI);

		//Process actions on incommingDataHandler or thisSelf
		if (!Com.skipGameLoop && GameCommons.instance.isGameLoopAvailable()) {

			HeroesOnMapManager.instance.applyHeroes();

			if (waitChangeMap) return true;

			//Player Pos is placed global
			QuestStrateg.instance.tryCalculateWays(Com.currentGameMap, Com.EnsMap, Strategist.instance);
			QuestStrateg.instance.processUpdateKillPlayers(Strategist.instance);
		} else {
			Com.skipGameLoop = false;
			return true;
		}
		return false;
	}

	/**
	 * Lays out the whole HUD for the current frame. Left-side mounts stack downward, each 4 px
	 * below the component that setPosition returned before it, and the right-side mounts chain the
	 * same way from the location mount. The posts, life bar and party box are offset by the soft
	 * key height, and the duel and trade boxes chain from the life bar. Optional mounts that are
	 * hidden skip setPosition and take no space.
	 */
	public void initUI() {
		String[][] partyInfo;
		boolean prevVisSetn, prevVisGold, prevVisCrys, prevVisVip, prevVisProtection, prevVisMiniMap;
		int clanW, nameW, w, h, textW, playersW, latencyW, latencyWA;
		UIComponent prevComponent;

		// Reads the party array under its lock once and uses that reference for the whole layout.
		synchronized (Strategist.instance.partyInfoLock) {
			partyInfo = Strategist.instance.partyInfo;
		}

		prevVisSetn = curVisSetn;
		curVisSetn = true;

		prevVisGold = curVisGold;
		prevVisCrys = curVisCrys;
		prevVisVip = curVisVip;
		prevVisProtection = curVisProtection;
		prevVisMiniMap = curVisMiniMap;

		// After Set has cleared curVisSetn, the enabled flags stand in as the previous state in
		// place of the stored curVis values.
		if (!prevVisSetn) {
			//On first run no any animation...
			prevVisGold = uiMountGold.enabled;
			prevVisCrys = uiMountCrys.enabled;
			prevVisVip = uiMountVip.enabled;
			prevVisProtection = uiMountProtection.enabled;
			prevVisMiniMap = uiMountMiniMap.enabled;
		}

		// The middle soft button is shown when attacks are not offered (type 4, or no attackable
		// enemy nearby). Otherwise the left and right buttons replace it, and pressRightSoft
		// attacks closestEnemyForAtack.
		switch (Com.touchControlType) {
			case 4:
				if (uiSoftMid != null) uiSoftMid.enabled = true;
				if (uiSoftLeft != null) uiSoftLeft.enabled = false;
				if (uiSoftRight != null) uiSoftRight.enabled = false;
			break;
			default:
				if (gameControllAnalogData.closestEnemyForAtack < 0) {
					if (uiSoftMid != null) uiSoftMid.enabled = true;
					if (uiSoftLeft != null) uiSoftLeft.enabled = false;
					if (uiSoftRight != null) uiSoftRight.enabled = false;
				} else {
					if (uiSoftMid != null) uiSoftMid.enabled = false;
					if (uiSoftLeft != null) uiSoftLeft.enabled = true;
					if (uiSoftRight != null) uiSoftRight.enabled = true;
				}
			break;
		}

		uiMountName.enabled = true;
		uiMountLevel.enabled = true;
		// Gold and crystals show while the camera has settled or guiMode is 2, and never in
		// guiMode 0. VIP also needs vipStatus >= 0, and protection needs protectionStatus.
		curVisGold = (Com.cameraWorld.isActiveLongStay() || Strategist.instance.guiMode == 2) && Strategist.instance.guiMode != 0;
		curVisCrys = (Com.cameraWorld.isActiveLongStay() || Strategist.instance.guiMode == 2) && Strategist.instance.guiMode != 0;
		curVisVip = (Strategist.instance.vipStatus >= 0) && (Com.cameraWorld.isActiveLongStay() || Strategist.instance.guiMode == 2) && Strategist.instance.guiMode != 0;
		curVisProtection = (Strategist.instance.protectionStatus) && (Com.cameraWorld.isActiveLongStay() || Strategist.instance.guiMode == 2) && Strategist.instance.guiMode != 0;
		uiMountLocation.enabled = true;
		uiMountPlayersLatency.enabled = true;
		uiMountPost0.enabled = true;
		uiMountPost1.enabled = true;
		uiMountPost2.enabled = true;
		uiMountPost3.enabled = true;
		uiMountParty.enabled = partyInfo.length > 0;
		uiMountTrade.enabled = Strategist.instance.tradesCount() > 0;
		uiMountDuels.enabled = BattleCallsHero.instance.getCallsCount() > 0;
		uiMountQuestInfo.enabled = (Strategist.instance.compassMode & 1) != 0 && QuestStrateg.instance.isHaveCompassedQuestPreviewText();
		curVisMiniMap = (Com.cameraWorld.isActiveLongStay() || Strategist.instance.guiMode == 2 || dragOverMinimap) && Strategist.instance.guiDrawMiniMap && Strategist.instance.guiMode != 0;
		uiMountLifeBar.enabled = true;

		latencyVal = -1;

		uiMountLocation.overBackGroundColor = -1;
		// The location mount gets its own background colour for the home map, another for
		// non-peaceful maps, and a third for non-peaceful maps that reject battles. Peaceful maps
		// other than home keep -1.
		if (Com.currentGameMap.home) {
			uiMountLocation.overBackGroundColor = 0x0A7007;
		} else if (!Com.currentGameMap.peacefull) {
			if (Com.currentGameMap.battleReject) {
				uiMountLocation.overBackGroundColor = 0x797979;
			} else {
				uiMountLocation.overBackGroundColor = 0x950101;
			}
		}

		clanW = Com.fontClan.getTextWidth(Strategist.instance.clanIcon);
		nameW = Com.fontBig.getTextWidth(Strategist.instance.GP_Name);

		uiOverlay.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 4, 0, 0, Com.cameraWorld.getCw(), 0, Com.cameraWorld.getCh(), true);

		switch (Com.touchControlType) {
			case 2:
			case 3:
				uiJoystickZone.enabled = !MenuManager.instance.isMenuVisible();
				// In joystick types 2 and 3 the zone's placement value differs by type; the zone
				// sits above the soft keys and is sized to the ring plus 2 px. The ring centre is
				// the middle of the zone's content.
				uiJoystickZone.setPosition(uiScreenWidth, uiScreenHeight, Com.touchControlType == 2 ? 0 : 2, ImagesGlobal.joystickStick.getWidth() / 2, 5, GUIHandler.getSoftkeyHeight(Com.fontBig, GameCommons.instance.guiSoftSpacing) + 4 + ImagesGlobal.joystickStick.getHeight() / 2, 0, joystickRadius * 2 + 2, 0, joystickRadius * 2 + 2, true);
				joystickCenterX = uiJoystickZone.widthContentByPosition / 2;
				joystickCenterY = uiJoystickZone.heightContentByPosition / 2;
			break;
			default:
				uiJoystickZone.enabled = false;
			break;
		}

		// The name width covers the clan icon and the name plus 2 px; each following left mount is
		// placed 4 px below the component returned before it.
		prevComponent = uiMountName.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 8, 4, 0, clanW + nameW + 2, 0, Com.fontBig.fontHeight, true);
		prevComponent = uiMountLevel.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 8, prevComponent.y + prevComponent.height + 4, 0, Com.fontDigitGame.getTextWidth( getMountLevelText() ) + 2, 0, Com.fontDigitGame.fontHeight + 0, true);
		prevComponent = uiMountGold.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 8, prevComponent.y + prevComponent.height + 4, 0, Com.fontDigitGame.getTextWidth( getMountGoldText() ) + Com.fontBig.getTextWidth("\u027C\u027D") + 2, 0, Com.fontDigitGame.fontHeight + 0, true );
		prevComponent = uiMountCrys.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 8, prevComponent.y + prevComponent.height + 4, 0, Com.fontDigitGame.getTextWidth( getMountCrysText() ) + Com.fontBig.getTextWidth("\u027E\u027F") + 2, 0, Com.fontDigitGame.fontHeight + 0, true );
		// VIP and protection are laid out while shown or about to be shown, and also while sliding
		// out, so their rows keep their space during the animation.
		if ( uiMountVip.enabled || curVisVip ) {
			prevComponent = uiMountVip.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 8, prevComponent.y + prevComponent.height + 4, 0, Com.fontDigitGame.getTextWidth( getMountVipText() ) + Com.fontBig.getTextWidth("\u02E6\u02E7") + 2, 0, Com.fontDigitGame.fontHeight + 0, true );
		}
		if ( uiMountProtection.enabled || curVisProtection ) {
			prevComponent = uiMountProtection.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 8, prevComponent.y + prevComponent.height + 4, 0, Com.fontDigitGame.getTextWidth( getMountProtectionText() ) + Com.fontBig.getTextWidth("\u030E\u030F") + 2, 0, Com.fontDigitGame.fontHeight + 0, true );
		}

		//Posts
		if ( uiMountPost0.enabled ) {
			// The first post's offset is the soft key height plus 25 (4 + 21). Each further post
			// uses the screen height minus the previous post's y, so the posts chain from one
			// another. Every post is 35 by 25 px.
			prevComponent = uiMountPost0.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 5, GUIHandler.getSoftkeyHeight(Com.fontBig, GameCommons.instance.guiSoftSpacing) + 4 + 21, 0, 35, 0, 25, true);
		}
		if ( uiMountPost1.enabled ) {
			prevComponent = uiMountPost1.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 5, uiScreenHeight - prevComponent.y, 0, 35, 0, 25, true);
		}
		if ( uiMountPost2.enabled ) {
			prevComponent = uiMountPost2.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 5, uiScreenHeight - prevComponent.y, 0, 35, 0, 25, true);
		}
		if ( uiMountPost3.enabled ) {
			prevComponent = uiMountPost3.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 5, uiScreenHeight - prevComponent.y, 0, 35, 0, 25, true);
		}

		prevComponent = uiMountLocation.setPosition(uiScreenWidth, uiScreenHeight, 2, 0, 8, 4, 0, Com.fontBig.getTextWidth( getMountLocationText() ) + 2, 0, Com.fontBig.fontHeight, true);

		// The players-and-latency width adds the player count, the latency digits, the players
		// icon, the stale marker (empty unless latency is stale) and 4 px of gaps.
		playersW = Com.fontDigitGame.getTextWidth( Com.getPlayersInGameFix() );
		latencyW = Com.fontDigitGame.getTextWidth( getMountLatencyText() );
		latencyWA = Com.fontBig.getTextWidth( getMountLatencyAddText() );
		prevComponent = uiMountPlayersLatency.setPosition(uiScreenWidth, uiScreenHeight, 2, 0, 8, prevComponent.y + prevComponent.height + 4, 0, playersW + latencyW + 2 + 2 + ImagesGlobal.playersIcon.getWidth() + latencyWA, 0, Com.fontDigitGame.fontHeight + 0, true );
		if ( uiMountMiniMap.enabled || curVisMiniMap ) {
			// The minimap uses 2 px per tile, matching paintUIComponent; a 40 by 30 tile map gives
			// an 80 by 60 mount.
			prevComponent = uiMountMiniMap.setPosition(uiScreenWidth, uiScreenHeight, 2, 0, 8, prevComponent.y + prevComponent.height + 4, 0, Com.currentGameMap.widthTl * 2, 0, Com.currentGameMap.heightTl * 2, true );
		}

		if ( uiMountQuestInfo.enabled ) {
			// The width is the longest quest line, capped at eight small-font character widths,
			// plus 4. The height covers the name line, a timer line when the timer is
			// non-negative, and one line per text entry.
			prevComponent = uiMountQuestInfo.setPosition(uiScreenWidth, uiScreenHeight, 2, 0, 8, prevComponent.y + prevComponent.height + 4, 0, Math.min(QuestStrateg.instance.compassQuestInfoMaxWidth, 8 * Com.fontSmall.fontWidth) + 4, 0, Mystery.getHeightForElementsWithSpacing(1 + (QuestStrateg.instance.getCompassedQuestTimerInfo() >= 0 ? 1 : 0) + (QuestStrateg.instance.compassQuestInfoTextsWidth == null ? 0 : QuestStrateg.instance.compassQuestInfoTextsWidth.length), Com.fontSmall.fontHeight, 1), true );
		}

		// Taken from whichever right-column mount was placed last.
		uiYEndRight = prevComponent.yByPosition + prevComponent.paddingBottom + prevComponent.paddingTop + prevComponent.heightContentByPosition;

		prevComponent = uiMountLifeBar.setPosition(uiScreenWidth, uiScreenHeight, 3, 0, 5, GUIHandler.getSoftkeyHeight(Com.fontBig, GameCommons.instance.guiSoftSpacing) + 4, 0, 125, 0, 8, true );

		if (uiMountParty.enabled) {
			// Each party member gets 25 px, as in paintUIComponent, and the box is as wide as the
			// longest member name.
			h = partyInfo.length * 25;
			w = 0;
			for (int i = 0; i < partyInfo.length; i++) {
				w = Math.max(w, Com.fontBig.getTextWidth(partyInfo[i][0]));
			}
			uiMountParty.setPosition(uiScreenWidth, uiScreenHeight, 2, 1, 5, GUIHandler.getSoftkeyHeight(Com.fontBig, GameCommons.instance.guiSoftSpacing) + 25, 0, w, 0, h, true);
		}
		if (uiMountDuels.enabled) {
			// At most three calls are shown; each row is one big-font line plus 1 px, and the row
			// widths are cached for centring. The duel box is placed from the life bar's position,
			// and the trade box from the component placed just before it.
			int callsCount = Math.min(MOUNT_DUELS_SHOW_MAX_COUNT, BattleCallsHero.instance.getCallsCount());
			h = callsCount * (Com.fontBig.fontHeight + 1);
			w = 0;
			Vector calls = BattleCallsHero.instance.getCalls();
			for (int i = 0; i < callsCount; i++) {
				BattleCall call = (BattleCall) calls.elementAt(i);
				textW = Com.fontBig.getTextWidth(call.getTitleForFastInfo());
				w = Math.max(w, textW);
				uiMountDuelsTextsWidths[i] = textW;
			}
			prevComponent = uiMountDuels.setPosition(uiScreenWidth, uiScreenHeight, 3, 0, 10, prevComponent.yByPosition, 0, w, 0, h, true);
		}
		if (uiMountTrade.enabled) {
			int tradesCount = Math.min(MOUNT_TRADE_SHOW_MAX_COUNT, Strategist.instance.tradesCount());
			h = tradesCount * (Com.fontBig.fontHeight + 1);
			w = 0;
			for (int i = 0; i < tradesCount; i++) {
				PlayersTrade trade = (PlayersTrade) Strategist.instance.trades.elementAt(i);
				TradeSuggestion invertSuggestion = trade.findInvertSuggestion(Strategist.instance.id);
				textW = Com.fontBig.getTextWidth(invertSuggestion.getTitleForFastInfo());
				w = Math.max(w, textW);
				uiMountTradeTextsWidths[i] = textW;
			}
			prevComponent = uiMountTrade.setPosition(uiScreenWidth, uiScreenHeight, 3, 0, 10, prevComponent.yByPosition, 0, w, 0, h, true);
		}

		tryAnimateMountLeft(uiMountGold, curVisGold, prevVisGold);
		tryAnimateMountLeft(uiMountCrys, curVisCrys, prevVisCrys);
		tryAnimateMountLeft(uiMountVip, curVisVip, prevVisVip);
		tryAnimateMountLeft(uiMountProtection, curVisProtection, prevVisProtection);
		tryAnimateMountRight(uiMountMiniMap, curVisMiniMap, prevVisMiniMap);
	}

	/**
	 * With GUI animation on, a change in visibility keeps the mount enabled and slides it over 140
	 * ms between -width (just left of the screen) and its laid-out x; finishAnimationXUIComponent
	 * then applies the final flag. With animation off, the flag is copied at once.
	 */
	private void tryAnimateMountLeft(UIComponent uiMount, boolean curVis, boolean prevVis) {
		if (GameCommons.instance.guiAnimate) {
			if (curVis == prevVis) return;

			uiMount.enabled = true;
			if (curVis) {
				uiMount.startAnimationX(-uiMount.width, uiMount.xByPosition, 140);
			} else {
				uiMount.startAnimationX(uiMount.xByPosition, -uiMount.width, 140);
			}
		} else {
			uiMount.enabled = curVis;
		}
	}

	/**
	 * Works like tryAnimateMountLeft, but slides in from or out to the right edge at
	 * uiScreenWidth.
	 */
	private void tryAnimateMountRight(UIComponent uiMount, boolean curVis, boolean prevVis) {
		if (GameCommons.instance.guiAnimate) {
			if (curVis == prevVis) return;

			uiMount.enabled = true;
			if (curVis) {
				uiMount.startAnimationX(uiScreenWidth, uiMount.xByPosition, 140);
			} else {
				uiMount.startAnimationX(uiMount.xByPosition, uiScreenWidth, 140);
			}
		} else {
			uiMount.enabled = curVis;
		}
	}

	/**
	 * Experience progress in hundredths of a percent. For exp 1234 of 5000 the value is 2468,
	 * shown as 24, a dot, and the remainder 68 passed through Mystery.fillString with '0' and 2.
	 */
	public String getMountLevelText() {
		long part = Strategist.instance.GP_Exp * 10000L / Strategist.instance.GP_NextLevelExp;
		return Strategist.instance.GP_Level + "\u0443\u0440 " + 
			Long.toString(part / 100) + "." + Mystery.fillString(String.valueOf(part % 100), '0', 2) + "%";
	}

	private String getMountCrysText() {
		return String.valueOf(Strategist.instance.GP_Crystals);
	}

	private String getMountGoldText() {
		return String.valueOf(Strategist.instance.GP_Money);
	}

	/**
	 * Turns a millisecond amount into minutes and seconds with no wrap into hours. 3725000 ms is
	 * 3725 s, which gives s = 5 and m = 62 and reads 62:05.
	 */
	public String getMountVipText() {
		long d = Strategist.instance.vipStatusEndTime / 1000;
		int s = (int)(d % 60); d /= 60;
		int m = (int)(d);
		return ((m < 10) ? ("0" + m) : ("" + m)) + ":" + ((s < 10) ? ("0" + s) : ("" + s));
	}

	/**
	 * Uses the same formatting as getMountVipText, applied to protectionStatusEndTime.
	 */
	public String getMountProtectionText() {
		long d = Strategist.instance.protectionStatusEndTime / 1000;
		int s = (int)(d % 60); d /= 60;
		int m = (int)(d);
		return ((m < 10) ? ("0" + m) : ("" + m)) + ":" + ((s < 10) ? ("0" + s) : ("" + s));
	}

	public String getMountLocationText() {
		return MystFont.substringSpecialString(16, Com.currentGameMap.nameLiteral, "\u0259");
	}

	/**
	 * Once 8000 ms or more have passed since Com.lagTimeLast, that elapsed time is shown;
	 * otherwise Com.lagShowTime is shown.
	 */
	public String getMountLatencyText() {
		if (latencyVal < 0) latencyVal = (Mystery.currentTimeMillis - Com.lagTimeLast);
		if (latencyVal >= 8000) return String.valueOf(latencyVal);
		return String.valueOf(Com.lagShowTime);
	}

	/**
	 * The marker text is returned only in the stale case, so it widens the latency mount only
	 * then.
	 */
	public String getMountLatencyAddText() {
		if (latencyVal < 0) latencyVal = (Mystery.currentTimeMillis - Com.lagTimeLast);
		if (latencyVal >= 8000) return "\u0282\u0283";
		return "";
	}

	/**
	 * Draws the same value as getMountLatencyText, using the red digit font in the stale case, 1
	 * px after offset.
	 */
	public void paintLatencyText(Graphics g, int offset) {
		String s;

		if (latencyVal < 0) latencyVal = (Mystery.currentTimeMillis - Com.lagTimeLast);

		if (latencyVal >= 8000) {
			s = String.valueOf(latencyVal);
			Com.fontDigitGameRed.writeText(g, s, 1 + offset, 0);
		} else {
			s = String.valueOf(Com.lagShowTime);
			Com.fontDigitGame.writeText(g, s, 1 + offset, 0);
		}
	}

	/**
	 * Drawn after the container, so the stale marker sits over the right end of the latency mount,
	 * centred vertically in its content.
	 */
	public void paintLatencyTextOver(Graphics g) {
		if (!uiMountPlayersLatency.enabled) return;

		int w, y, x;
		if (latencyVal < 0) latencyVal = (Mystery.currentTimeMillis - Com.lagTimeLast);

		if (latencyVal >= 8000) {
			w = Com.fontBig.getTextWidth( "\u0282\u0283" );
			y = uiMountPlayersLatency.yContent + (uiMountPlayersLatency.heightContent - Com.fontBig.fontHeight) / 2;
			x = uiMountPlayersLatency.xContent + uiMountPlayersLatency.widthContent - w;
			Com.fontBig.writeText(g, "\u0282\u0283", x, y);
		}
	}

	public void paintSymbolOnMount(Graphics g, UIComponent uiComponent, String symbol) {
		GameCommons.paintSymbolOnMount(g, uiComponent, symbol, 1, false);
	}

	/**
	 * Draws the currency symbols on top of the gold, crystal, VIP and protection mounts. Quest
	 * info is drawn as right-aligned small-font lines: the name, an optional timer, then the text
	 * lines, each fontHeight + 1 below the previous one. In state 1 a filled band as wide as the
	 * longest line is drawn behind them.
	 */
	@Override
	public void paintUIComponentOver(UIComponent uiComponent, Graphics g) {
		switch (uiComponent.id) {
			case UI_MOUNT_GOLD:
				paintSymbolOnMount(g, uiMountGold, "\u027C\u027D");
			break;
			case UI_MOUNT_CRYS:
				paintSymbolOnMount(g, uiMountCrys, "\u027E\u027F");
			break;
			case UI_MOUNT_VIP:
				paintSymbolOnMount(g, uiMountVip, "\u02E6\u02E7");
			break;
			case UI_MOUNT_PROTECTION:
				paintSymbolOnMount(g, uiMountProtection, "\u030E\u030F");
			break;
			case UI_MOUNT_QUEST_INFO:
				if ( QuestStrateg.instance.isHaveCompassedQuestPreviewText() ) {
					if (uiComponent.state == 1) {
						g.setColor(0x404040);
						g.fillRect(uiComponent.xContent + uiComponent.widthContent - 4 - QuestStrateg.instance.compassQuestInfoMaxWidth, uiComponent.yContent, QuestStrateg.instance.compassQuestInfoMaxWidth + 4, uiComponent.heightContent );
					}
					int startTextY = 0;
					Com.fontSmall.writeText(g, QuestStrateg.instance.compassQuestInfoName, uiComponent.xContent + uiComponent.widthContent - 4 - QuestStrateg.instance.compassQuestInfoNameWidth, startTextY + uiComponent.yContent, StringResources.FONT_ACCORDINGS);
					startTextY += Com.fontSmall.fontHeight + 1;
					int time = QuestStrateg.instance.getCompassedQuestTimerInfo();
					if ( time >= 0 ) {
						String text = "\u035D" + time;
						Com.fontSmall.writeText(g, text, uiComponent.xContent + uiComponent.widthContent - 4 - Com.fontSmall.getTextWidth(text), startTextY + uiComponent.yContent, StringResources.FONT_ACCORDINGS);
						startTextY += Com.fontSmall.fontHeight + 1;
					}
					for (int i = 0; i < QuestStrateg.instance.compassQuestInfoText.length; i++) {
						Com.fontSmall.writeText(g, QuestStrateg.instance.compassQuestInfoText[i], uiComponent.xContent + uiComponent.widthContent - 4 - QuestStrateg.instance.compassQuestInfoTextsWidth[i], startTextY + uiComponent.yContent, StringResources.FONT_ACCORDINGS);
						startTextY += Com.fontSmall.fontHeight + 1;
					}
				}
			break;
		}
	}

	/**
	 * Paints each mount's contents by id, using the sizes initUI measured; positions are offsets
	 * inside the mount.
	 */
	@Override
	public void paintUIComponent(UIComponent uiComponent, Graphics g) {
		int y, w, ty, plMinX, plMinY, xFunc, add, sx, sy, useColor, lvlDelta;
		String[][] partyInfo;
		Image image;

		switch (uiComponent.id) {
			case UI_MOUNT_NAME:
				int clanW = Com.fontClan.getTextWidth(Strategist.instance.clanIcon);
				Com.fontClan.writeText(g, Strategist.instance.clanIcon, 1, (uiComponent.heightContent - Com.fontClan.fontHeight) / 2);
				Com.fontBig.writeText(g, Strategist.instance.GP_Name, 1 + clanW, 0);
			break;
			case UI_MOUNT_LEVEL:
				Com.fontDigitGame.writeText(g, getMountLevelText(), 1, 0);
			break;
			case UI_MOUNT_GOLD:
				Com.fontDigitGame.writeText(g, getMountGoldText(), 1, 0);
			break;
			case UI_MOUNT_CRYS:
				Com.fontDigitGame.writeText(g, getMountCrysText(), 1, 0);
			break;
			case UI_MOUNT_VIP:
				Com.fontDigitGame.writeText(g, getMountVipText(), 1, 0);
			break;
			case UI_MOUNT_PROTECTION:
				Com.fontDigitGame.writeText(g, getMountProtectionText(), 1, 0);
			break;
			case UI_MOUNT_LOCATION:
				Com.fontBig.writeText(g, getMountLocationText(), 1, 0);
			break;
			case UI_MOUNT_PLAYERS_LATENCY:
				String s = Com.getPlayersInGameFix();
				w = Com.fontDigitGame.getTextWidth(s);
				Com.fontDigitGame.writeText(g, s, 1, 0);
				// The players icon follows the count text after a 2 px gap and is centred
				// vertically; the latency text starts 1 px after the icon.
				g.drawImage(ImagesGlobal.playersIcon, w + 1 + 1, (uiComponent.heightContent - ImagesGlobal.playersIcon.getHeight()) / 2, 0);
				paintLatencyText(g, w + 1 + 1 + ImagesGlobal.playersIcon.getWidth() + 1);
			break;
			case UI_MOUNT_POST_0:
				g.drawImage(ImagesGlobal.uiSideArrow, 0, 0, 0);
				if (post1State <= 0) {
					g.drawImage(ImagesGlobal.iconChatDisable, (uiComponent.width - ImagesGlobal.iconChatDisable.getWidth()) / 2, (uiComponent.height - ImagesGlobal.iconChatDisable.getHeight()) / 2, 0);
				} else if (post1BlinkTime <= 0 || post1BlinkTime % (POST_BLINK_SHOW_TIME + POST_BLINK_HIDE_TIME) >= POST_BLINK_HIDE_TIME) {
					image = post1State == 2 ? ImagesGlobal.iconChatCommonSelect : ImagesGlobal.iconChatCommon;
					g.drawImage(image, (uiComponent.width - image.getWidth()) / 2, (uiComponent.height - image.getHeight()) / 2, 0);
				}
			break;
			case UI_MOUNT_POST_1:
				g.drawImage(ImagesGlobal.uiSideArrow, 0, 0, 0);
				if (post2State <= 0) {
					g.drawImage(ImagesGlobal.iconChatDisable, (uiComponent.width - ImagesGlobal.iconChatDisable.getWidth()) / 2, (uiComponent.height - ImagesGlobal.iconChatDisable.getHeight()) / 2, 0);
				} else {
					g.drawImage(ImagesGlobal.uiSideArrow, 0, 0, 0);
					if (post2BlinkTime <= 0 || post2BlinkTime % (POST_BLINK_SHOW_TIME + POST_BLINK_HIDE_TIME) >= POST_BLINK_HIDE_TIME) {
						image = post2State == 2 ? ImagesGlobal.iconChatPrivateSelect : ImagesGlobal.iconChatPrivate;
						g.drawImage(image, (uiComponent.width - image.getWidth()) / 2, (uiComponent.height - image.getHeight()) / 2, 0);
					}
				}
			break;
			case UI_MOUNT_POST_2:
				g.drawImage(ImagesGlobal.uiSideArrow, 0, 0, 0);
				if (post3State <= 0) {
					g.drawImage(ImagesGlobal.iconChatDisable, (uiComponent.width - ImagesGlobal.iconChatDisable.getWidth()) / 2, (uiComponent.height - ImagesGlobal.iconChatDisable.getHeight()) / 2, 0);
				} else if (post3BlinkTime <= 0 || post3BlinkTime % (POST_BLINK_SHOW_TIME + POST_BLINK_HIDE_TIME) >= POST_BLINK_HIDE_TIME) {
					image = post3State == 2 ? ImagesGlobal.iconChatClanSelect : ImagesGlobal.iconChatClan;
					g.drawImage(image, (uiComponent.width - image.getWidth()) / 2, (uiComponent.height - image.getHeight()) / 2, 0);
				}
			break;
			case UI_MOUNT_POST_3:
				g.drawImage(ImagesGlobal.uiSideArrow, 0, 0, 0);
				if (post4State <= 0) {
					g.drawImage(ImagesGlobal.iconChatDisable, (uiComponent.width - ImagesGlobal.iconChatDisable.getWidth()) / 2, (uiComponent.height - ImagesGlobal.iconChatDisable.getHeight()) / 2, 0);
				} else if (post4BlinkTime <= 0 || post4BlinkTime % (POST_BLINK_SHOW_TIME + POST_BLINK_HIDE_TIME) >= POST_BLINK_HIDE_TIME) {
					image = post4State == 2 ? ImagesGlobal.iconChatPartySelect : ImagesGlobal.iconChatParty;
					g.drawImage(image, (uiComponent.width - image.getWidth()) / 2, (uiComponent.height - image.getHeight()) / 2, 0);
				}
			break;
			case UI_MOUNT_PARTY:
				synchronized (Strategist.instance.partyInfoLock) {
					partyInfo = Strategist.instance.partyInfo;
				}
				y = 0;
				for (int i = 0; i < partyInfo.length; i++) {
					// Each member row is 25 px tall: the name is centred around y + 12, with a 40
					// px life bar below it built from the numbers in entries 1 and 2.
					ty = y + 12 - Com.fontBig.fontHeight/2;

					Com.fontBig.writeText(g, partyInfo[i][0], 0, ty);
					Com.drawLifeBar(g, 2, ty + Com.fontBig.fontHeight + 1, 40, 2, Integer.parseInt(partyInfo[i][1]), Integer.parseInt(partyInfo[i][2]), true);
					y += 25;
				}
			break;
			case UI_MOUNT_MINIMAP:
				g.drawImage(Com.currentGameMap.miniMapBack, 0, 0, 0);

				Enemy tEnemy;
				for (int principalEnemyInd = 0; principalEnemyInd < Com.EnsMap.Enemys.length; principalEnemyInd++) {
					tEnemy = Com.EnsMap.Enemys[principalEnemyInd];
					if (tEnemy.Enable) {
						// Enemies are plotted as 2 by 2 squares at tile index times 2. Level 0
						// enemies share one colour. For other enemies the colour depends on level
						// relative to the player's: at least c_enemy_levels_dif_strong above gives
						// one colour, at least c_enemy_levels_dif_weak below gives another, and
						// the rest keep the default.
						plMinX = (tEnemy.cx / Tile.width) * 2;
						plMinY = (tEnemy.cy / Tile.height) * 2;
						if (tEnemy.level == 0) {
							g.setColor(0x287621); //Mobs
						} else {
							useColor = 0xB50F13;
							lvlDelta = tEnemy.level - Strategist.instance.GP_Level;
							if (lvlDelta >= 0 && lvlDelta >= Com.c_enemy_levels_dif_strong) useColor = 0x962DFF;
							if (lvlDelta < 0 && (-lvlDelta) >= Com.c_enemy_levels_dif_weak) useColor = 0xDFB304;

							g.setColor(useColor);
						}
						g.fillRect(plMinX, plMinY, 2, 2);
					}
				}
				g.setColor(0x008AC4); //Players
				if (HeroesOnMapManager.instance.forMapInd == Com.currentGameMap.serverIndex) {
					for (int heroInd = 0; heroInd < HeroesOnMapManager.instance.heroes.size(); heroInd++) {
						HeroOnMap hero = (HeroOnMap) HeroesOnMapManager.instance.heroes.elementAt(heroInd);
						if (hero.cx >= 0) g.fillRect((int)((hero.cx / Tile.width) * 2), (int)((hero.cy / Tile.height) * 2), 2, 2);
					}
				}
				// The player is drawn as a 5 by 5 square with a cross, centred on the player's
				// tile position.
				plMinX = (Strategist.instance.cx / Tile.width) * 2;
				plMinY = (Strategist.instance.cy / Tile.height) * 2;
				g.setColor(0xFFED00);
				g.fillRect(plMinX - 2, plMinY - 2, 5, 5);
				g.setColor(0xFF0000);
				g.drawLine(plMinX    , plMinY - 2, plMinX    , plMinY + 2);
				g.drawLine(plMinX - 2, plMinY    , plMinX + 2, plMinY);

				// Bobbing offset for quest signs on a 2700 ms cycle: 0 for the first 1900 ms, then
				// -1 for 100 ms, -2 for 200, -1 for 100, 0 for 200 and -1 for the last 200. At
				// 2050 ms, xFunc is 150, then 50, then -150, so add is -2.
				xFunc = (int) (Mystery.currentTimeMillis % 2700);
				add = 0;
				if ((xFunc -= 1900) < 0) { add =  0; } //1900 - wait between highlights
				else if ((xFunc -=  100) < 0) { add = -1; } //100 - start highlight time
				else if ((xFunc -=  200) < 0) { add = -2; } //200 - fill 2 px
				else if ((xFunc -=  100) < 0) { add = -1; } //100 - keep 2 px
				else if ((xFunc -=  200) < 0) { add =  0; } //200 - back 1 px
				else if ((xFunc -=  200) < 0) { add = -1; } //200 - back 2 px to stay

				//Draw Minimap Signs
				for (int i = 0; i < Com.currentGameMap.questers.length; i++) {
					// Only sign types 4 and 2 are drawn, centred on the town's cell (town cx and
					// cy times 2, plus 1); only type 4 bobs.
					QuestsOnMap quester = Com.currentGameMap.questers[i];
					if (quester.drawSignType == 4 || quester.drawSignType == 2) {
						Town town = Com.currentGameMap.towns[quester.hisTownInd];
						sx = town.cx * 2 + 1;
						sy = town.cy * 2 + 1;
						g.drawImage(quester.drawSignType == 4 ? ImagesGlobal.questMinimapHave : ImagesGlobal.questMinimapDone, sx, sy + (quester.drawSignType == 4 ? add : 0), Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			break;
			case UI_MOUNT_LIFE_BAR:
				Com.drawLifeBar(g, 0, 0, 125, 8, Strategist.instance.GP_Life, Strategist.instance.avatarLife);
			break;
			case UI_MOUNT_TRADE:
				try {
					int tradesCount = Math.min(MOUNT_TRADE_SHOW_MAX_COUNT, Strategist.instance.tradesCount());
					y = 0;
					for (int i = 0; i < tradesCount; i++) {
						PlayersTrade trade = (PlayersTrade) Strategist.instance.trades.elementAt(i);
						// Rows where either side has accepted the trade get a filled background
						// behind the centred title.
						if (trade.suggestion1.isAccept || trade.suggestion2.isAccept) {
							g.setColor(0x287621);//Accept confirms collor
							g.fillRect(0, y, uiComponent.widthContent, Com.fontBig.fontHeight);
						}
						TradeSuggestion suggestion = trade.findInvertSuggestion(Strategist.instance.id);
						Com.fontBig.writeText(g, suggestion.getTitleForFastInfo(), (uiComponent.widthContent - uiMountTradeTextsWidths[i]) / 2, y);
						y += Com.fontBig.fontHeight + 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			case UI_MOUNT_DUELS:
				try {
					int callsCount = Math.min(MOUNT_DUELS_SHOW_MAX_COUNT, BattleCallsHero.instance.getCallsCount());
					Vector calls = BattleCallsHero.instance.getCalls();
					y = 0;
					for (int i = 0; i < callsCount; i++) {
						BattleCall call = (BattleCall) calls.elementAt(i);
						// Calls that this player did not start get a filled background.
						if (!call.initiator) {
							g.setColor(0xB50F13);//Other users call collor
							g.fillRect(0, y, uiComponent.widthContent, Com.fontBig.fontHeight);
						}
						Com.fontBig.writeText(g, call.getTitleForFastInfo(), (uiComponent.widthContent - uiMountDuelsTextsWidths[i]) / 2, y);
						y += Com.fontBig.fontHeight + 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			case UI_JOYSTICK:
				// When the stick is not held, it is drawn at the ring centre.
				drawJoystick(g, joystickCenterX, joystickCenterY, joystickRadius, joystickActive ? joystickStickX : joystickCenterX, joystickActive ? joystickStickY : joystickCenterY);
			break;
			case UI_OVERLAY:
			default:
				// The overlay, and any id not listed above, paints the soft button labels through
				// GUIHandler.
				GUIHandler.paintSoftButtons( uiComponent, g, "Меню", "Напасть", "Меню", Com.fontBig, GameCommons.instance.guiSoftSpacing );
			break;
		}
	}

	/**
	 * Handles taps on mounts and soft buttons: 10 and 12 act as the left soft key, and 11 as the
	 * right. Most mounts set isFromGameMenu and open a menu. Posts act only when their state is
	 * above 0. The minimap opens the world map except in type 4, where overUIComponent pans the
	 * camera instead.
	 */
	@Override
	public void clickUIComponent(UIComponent uiComponent) {
		switch (uiComponent.id) {
			case 10:
			case 12:
				pressLeftSoft();
			break;
			case 11:
				pressRightSoft();
			break;
			case UI_MOUNT_NAME:
			case UI_MOUNT_LEVEL:
				GameCommons.instance.isFromGameMenu = true;
				new MainMenuList().showHeroMenu();
			break;
			case UI_MOUNT_GOLD:
				// With no crystals, the buy-crystals offer is shown; otherwise the crystal
				// exchange screen opens.
				if (Strategist.instance.GP_Crystals <= 0) {
					ServicesMenuList.suggestBuyCrystals(null, null, 1);
				} else {
					new ServicesMenuList(106, -2, "1|1").showCountChangeCrystals(true);
				}
			break;
			case UI_MOUNT_CRYS:
				GameCommons.instance.isFromGameMenu = true;
				MenuManager.instance.showMenu(37);
			break;
			case UI_MOUNT_VIP:
				GameCommons.instance.isFromGameMenu = true;
				MenuManager.instance.showMenu(92);
			break;
			case UI_MOUNT_LOCATION:
				GameCommons.instance.isFromGameMenu = true;
				new MainMenuList().showWorldMapMenu();
			break;
			case UI_MOUNT_POST_0:
				if (post1State > 0) pressSharp();
			break;
			case UI_MOUNT_POST_1:
				if (post2State > 0) {
					GameCommons.instance.isFromGameMenu = true;
					MenuManager.instance.showMenu(59);
				}
			break;
			case UI_MOUNT_POST_2:
				if (post3State > 0) {
					GameCommons.instance.isFromGameMenu = true;
					Chat.instance.startClanChat();
				}
			break;
			case UI_MOUNT_POST_3:
				if (post4State > 0) {
					GameCommons.instance.isFromGameMenu = true;
					Chat.instance.startPartyChat();
				}
			break;
			case UI_MOUNT_PARTY:
				GameCommons.instance.isFromGameMenu = true;
				MenuManager.instance.showMenu(87);
			break;
			case UI_MOUNT_MINIMAP:
				switch (Com.touchControlType) {
					case 4:
						//On mouse Move
					break;
					default:
						GameCommons.instance.isFromGameMenu = true;
						new MainMenuList().showWorldMapMenu();
					break;
				}
			break;
			case UI_MOUNT_QUEST_INFO:
				GameCommons.instance.isFromGameMenu = true;
				MenuManager.instance.showMenu(199);
			break;
			case UI_MOUNT_TRADE:
				try {
					if (Strategist.instance.tradesCount() > 0) {
						// A single trade opens directly and several open the list menu; exceptions
						// from the trade data are printed and ignored.
						if (Strategist.instance.tradesCount() == 1) {
							PlayersTrade trade = (PlayersTrade) Strategist.instance.trades.elementAt(0);
							TradeMenuList.instance.tradeMenuStartNew(trade.id, -1, -2);
						} else {
							GameCommons.instance.isFromGameMenu = true;
							MenuManager.instance.showMenu(245);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			case UI_MOUNT_DUELS:
				try {
					if (BattleCallsHero.instance.getCallsCount() > 0) {
						// A single call opens its duel actions and several open the duels list.
						if (BattleCallsHero.instance.getCallsCount() == 1) {
							BattleCall call = (BattleCall)BattleCallsHero.instance.getCalls().elementAt(0); //Focused element
							GameCommons.instance.isFromGameMenu = true;
							new NeighborsMenuList(-1, -1, "").showOneDuelAction(call.withPlayerId, call.withPlayerName, call.initiator, false);
						} else {
							GameCommons.instance.isFromGameMenu = true;
							NeighborsMenuList.showDuelsMenu();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		}
	}

	/**
	 * Direction keys matter only outside type 4. Each one sets one analog flag (7 up, 3 down, 5
	 * left, 1 right), and the matching releas method clears it.
	 */
	@Override
	public void pressDown() {
		switch (Com.touchControlType) {
			case 4:
			break;
			default:
				gameControllAnalogData.playerActiveMoves[3] = true;
			break;
		} 
	}

	@Override
	public void pressLeft() {
		switch (Com.touchControlType) {
			case 4:
			break;
			default:
				gameControllAnalogData.playerActiveMoves[5] = true;
			break;
		} 
	}

	@Override
	public void pressRight() {
		switch (Com.touchControlType) {
			case 4:
			break;
			default:
				gameControllAnalogData.playerActiveMoves[1] = true;
			break;
		} 
	}

	@Override
	public void pressUp() {
		switch (Com.touchControlType) {
			case 4:
			break;
			default:
				gameControllAnalogData.playerActiveMoves[7] = true;
			break;
		} 
	}

	/**
	 * Opens the main menu. Outside type 4 it does so only while the player is standing still, and
	 * it also drops the player attack target.
	 */
	@Override
	public void pressFire() {
		switch (Com.touchControlType) {
			case 4:
				playerControllDisableAll();
				GameCommons.instance.isFromGameMenu = false;
				MenuManager.instance.showMenu(0); 
			break;
			default:
				if (Strategist.instance.isStaing()) { //For func run
					playerControllDisableAll();
					gameControllAnalogData.disableAtackToPlayer();
					GameCommons.instance.isFromGameMenu = false;
					MenuManager.instance.showMenu(0);
				}
			break;
		}
	}

	@Override
	public void releasDown() {
		switch (Com.touchControlType) {
			case 4:
			break;
			default:
				gameControllAnalogData.playerActiveMoves[3] = false;
			break;
		} 
	}

	@Override
	public void releasLeft() {
		switch (Com.touchControlType) {
			case 4:
			break;
			default:
				gameControllAnalogData.playerActiveMoves[5] = false;
			break;
		} 
	}

	@Override
	public void releasRight() {
		switch (Com.touchControlType) {
			case 4:
			break;
			default:
				gameControllAnalogData.playerActiveMoves[1] = false;
			break;
		} 
	}

	@Override
	public void releasUp() {
		switch (Com.touchControlType) {
			case 4:
			break;
			default:
				gameControllAnalogData.playerActiveMoves[7] = false;
			break;
		} 
	}

	@Override
	public void releasFire() {
		//Unused
	}

	/**
	 * Behaves the same as pressFire.
	 */
	@Override
	public void pressLeftSoft() {
		switch (Com.touchControlType) {
			case 4:
				playerControllDisableAll();
				GameCommons.instance.isFromGameMenu = false;
				MenuManager.instance.showMenu(0);
			break;
			default:
				if (Strategist.instance.isStaing()) { //For func run
					playerControllDisableAll();
					gameControllAnalogData.disableAtackToPlayer();
					GameCommons.instance.isFromGameMenu = false;
					MenuManager.instance.showMenu(0);
				}
			break;
		}
	}

	/**
	 * Attacks the closest attackable enemy when a walkable path exists and exceeds the attack
	 * distance by at most one tile diagonal; otherwise it shows a 3000 ms message. When there is
	 * no such enemy, it behaves as the left soft key.
	 */
	@Override
	public void pressRightSoft() {
		if ( gameControllAnalogData.closestEnemyForAtack >= 0 ) {
			short enX = Com.EnsMap.Enemys[ gameControllAnalogData.closestEnemyForAtack ].cx;
			short enY = Com.EnsMap.Enemys[ gameControllAnalogData.closestEnemyForAtack ].cy;
			int pathLen;
			if ( (pathLen = Com.currentGameMap.getPathLengthInPixelsWithTilesPrecision(Strategist.instance.cx, Strategist.instance.cy, enX, enY, true)) >= 0 && ((pathLen - Strategist.instance.avatarAtackDistance) <= Tile.diagonal) ) {
				BattleManager.createFightWithMob( gameControllAnalogData.closestEnemyForAtack );
			} else {
				GameCommons.instance.showFloatText("Далеко, подойдите ближе", 3000);
			}
		} else {
			pressLeftSoft();
		}
	}

	@Override
	public void pressStar() {
		GameCommons.instance.isFromGameMenu = true;
		MenuManager.instance.showMenu(37);
	}

	/**
	 * Common chat opens only from level 2 upward; below that a 3000 ms message is shown.
	 */
	@Override
	public void pressSharp() {
		if (Strategist.instance.GP_Level < 2) {
			GameCommons.instance.showFloatText("Нужно быть уровня 2", 3000);
		} else {
			GameCommons.instance.isFromGameMenu = true;
			Chat.instance.startCommonChat();
		}
	}

	@Override
	public void press1() {
		GameCommons.instance.isFromGameMenu = true;
		MenuManager.instance.showMenu(70);
	}

	@Override
	public void press3() {
		OtherMenuList.showQuestsMenu(true);
	}

	@Override
	public void press7() {
		new ItemsMenuList().showMyItemsMenu(true, true);
	}

	@Override
	public void press9() {
		GameCommons.instance.isFromGameMenu = true;
		MenuManager.instance.showMenu(4);
	}

	@Override
	public void press0() {
		GameCommons.instance.isFromGameMenu = true;
		MenuManager.instance.showMenu(58);
	}

	@Override
	public void releasStar() {
		//Unused
	}

	@Override
	public void releasSharp() {
		//Unused
	}

	@Override
	public void releas1() {
		//Unused
	}

	@Override
	public void releas3() {
		//Unused
	}

	@Override
	public void releas7() {
		//Unused
	}

	@Override
	public void releas9() {
		//Unused
	}

	@Override
	public void releas0() {
		//Unused
	}

	@Override
	public void drawSoftHelp(Graphics g) {
		//Unused
	}

	/**
	 * Called once when this screen loses input control; only type 4 drops its movement here.
	 */
	private void releaseAllEventLaterOn() {
		switch (Com.touchControlType) {
			case 4:
				playerControllDisableAll();
			break;
		}
	}

	/**
	 * For every type except 4, stops movement and ends tap-to-move and the joystick.
	 */
	public void releaseAllEvent() {
		switch (Com.touchControlType) {
			case 4:
				//Unused
			break;
			default:
				playerControllDisableAll();
				autoMove = false;
				drawJoystick = false;
				joystickActive = false;
			break;
		}
	}

	@Override
	public boolean isReplaceable() {
		return true;
	}

	@Override
	public void onAfterHardLoad() {
		//Unused
	}

	@Override
	public void wheelRot(int num) {
		//Unused
	}

	@Override
	public void movePointer(int x, int y) {
		//Unused
	}

	@Override
	public void pressPointer(int x, int y) {
		if (GameCommons.instance.uiConteiner.pressPointer(x, y)) return;
	}

	@Override
	public void dragPointer(int x, int y) {
		GameCommons.instance.uiConteiner.dragPointer(x, y);
	}

	@Override
	public void releasLeftSoft() {
		//Unused
	}

	@Override
	public void releasRightSoft() {
		//Unused
	}

	/**
	 * After the container handles the release, types 0 to 3 end the joystick and tap-to-move.
	 * Movement flags are cleared only if a joystick was shown or held.
	 */
	@Override
	public void releasPointer(int x, int y) {
		GameCommons.instance.uiConteiner.releasPointer(x, y);

		switch (Com.touchControlType) { //CONTROLL TYPES TOUCH FLOW CONTROLL
			case 0:
			case 2:
			case 3:
			case 1:
				if (drawJoystick || joystickActive) {
					drawJoystick = false;
					joystickActive = false;
					playerControllDisableAll();
				}
				wasPress = false;
				autoMove = false;
			break;
		}
	}

	/**
	 * A tap on the overlay opens the hero under the finger in types 0 to 3. In type 4 it sets a
	 * walk target at the tapped world point (camera origin plus screen point), cast to short.
	 */
	@Override
	public void clickUIComponent(UIComponent uiComponent, int x, int y) {
		switch (uiComponent.id) {
			case UI_OVERLAY:
				switch (Com.touchControlType) {
					case 1:
					case 0:
					case 2:
					case 3:
						checkClickOnPlayer(x, y);
					break;
					case 4:
						gameControllDirectData.activateControll( (short)(Com.cameraWorld.getCx() + x), (short)(Com.cameraWorld.getCy() + y) );
					break;
				}
			break;
		}
	}

	/**
	 * Returns true whenever a hero was found, even if opening it threw an exception, which is
	 * printed.
	 */
	private boolean checkClickOnPlayer(int x, int y) {
		int chooID = getSelectionsUnderCoord(Com.cameraWorld.getCx() + x, Com.cameraWorld.getCy() + y).selectedOtherStrategId;
		if (chooID > -1) {
			try {
				Com.startOnPlayerClick(chooID, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * Hit-tests a world point against the last built draw list. Heroes and the player need the
	 * point inside their padding box and on a non-transparent pixel. Enemies must be fightable.
	 * For enemies and the player, a point near the feet (within Tile.width2_6 sideways and
	 * Tile.height2_3 above) also counts on transparent pixels. A later match overwrites an earlier
	 * one, so the last match in draw order wins. The town, map exit and clamped tile are filled in
	 * every case.
	 */
	public GameSelectionStructure getSelectionsUnderCoord(int clickX, int clickY) {
		GameSelectionStructure res = new GameSelectionStructure();
		DrawOrderElement element;
		if (drawOrderList.first != null) {
			element = drawOrderList.first;
			do {
				if (element instanceof DrawOrderElementOtherStrateg) {
					// Hero draw elements index the heroes Vector, so they are read only while that
					// list belongs to the loaded map.
					if (HeroesOnMapManager.instance.forMapInd == Com.currentGameMap.serverIndex) {
						int pr = (int)((DrawOrderElementOtherStrateg)element).ind;
						int pX = element.rx;
						int pY = element.ry;
						HeroOnMap psom = (HeroOnMap) HeroesOnMapManager.instance.heroes.elementAt(pr);

						int[] basePaddingsNoAura = psom.strategGraphic.getBasePaddingsNoAura( psom.watchDirection );
						if (clickX > pX - basePaddingsNoAura[0] && clickX < pX + basePaddingsNoAura[1] &&
							  clickY > pY - basePaddingsNoAura[2] && clickY < pY + basePaddingsNoAura[3] &&
							  /* pixel readable */ !psom.strategGraphic.isPixelTransporant(clickX - pX, clickY - pY, psom.watchDirection, psom.animationState, psom.animationTime, true, false, 0, false)) {
							res.selectedOtherStrategId = psom.id;
							res.selectedOtherStrategObj = psom;
						}
					}
				} else if (element instanceof DrawOrderElementEnemy) {
					int pr = (int)((DrawOrderElementEnemy)element).ind;
					int pX = element.rx;
					int pY = element.ry;
					Enemy enemy = Com.EnsMap.Enemys[pr];

					if (enemy.isFightiable()) {
						int[] paddings = Legionery.getPaddings(enemy.BodyInd, enemy.HeadInd, enemy.direction);
						if (clickX >= pX - paddings[0] && clickX <= pX + paddings[1] &&
								clickY >= pY - paddings[2] && clickY <= pY + paddings[3]) {
								//Anti verticaly iunder Collision
							if ( (clickX >= pX - Tile.width2_6 && clickX <= pX + Tile.width2_6 &&
							      clickY >= pY - Tile.height2_3 && clickY <= pY) ||
							      /* pixel readable */ !Legionery.isPixelTransporant(clickX - pX, clickY - pY, enemy.BodyInd, enemy.HeadInd, enemy.direction, 0, 0, false)) {
								res.selectedEnemyInd = pr;
							}
						}
					}
				} else if (element instanceof DrawOrderElementStrateg) {
						int pX = element.rx;
						int pY = element.ry;
						int[] paddings = Strategist.instance.avatarGraphic.getBasePaddingsNoAura( Strategist.instance.watchDirection );
						if (clickX >= pX - paddings[0] && clickX <= pX + paddings[1] &&
								clickY >= pY - paddings[2] && clickY <= pY + paddings[3]) {
								//Anti verticaly iunder Collision
							if ( (clickX >= pX - Tile.width2_6 && clickX <= pX + Tile.width2_6 &&
							      clickY >= pY - Tile.height2_3 && clickY <= pY) ||
							      /* pixel readable */ !Strategist.instance.avatarGraphic.isPixelTransporant(clickX - pX, clickY - pY, Strategist.instance.watchDirection, Strategist.instance.isMoving() ? StrategAnimGroup.ANIMATION_STATE_WALK : StrategAnimGroup.ANIMATION_STATE_STAY, Strategist.instance.animationTime, true, false, 0, false)) {
								res.selectStrateg = true;
							}
						}
				}
			} while ((element = element.next) != null);
		}

		res.selectedTown = Com.currentGameMap.findTownUnderCoord(clickX, clickY, true);
		res.selectedMapMove = Com.currentGameMap.findMapMoveUnderCoord(clickX, clickY);
		// The tile under the point is clamped into the map: a point 5 px left of the map gives
		// tile -1, which is clamped to 0.
		res.selectedMapMoveX = Math.min( Math.max(0, (int) MathGame.floor(clickX, Tile.width)), Com.currentGameMap.widthTl - 1 );
		res.selectedMapMoveY = Math.min( Math.max(0, (int) MathGame.floor(clickY, Tile.height)), Com.currentGameMap.heightTl - 1 );

		return res;
	}

	/**
	 * Builds a highlight for the first selection found in this order: town, map exit, enemy, then
	 * other hero; it returns null if there is none. Boxes are shrunk by 2 px per side. With
	 * targeting, towns and exits use style 3 and enemies style 4 instead of 2. Heroes get 0
	 * without targeting, 1 when aggressive and 2 otherwise.
	 */
	public static GameSimpleObjectHighlight createHighlightObjectForSelection(GameSelectionStructure selectionStructure, boolean targeting, boolean agressive) {
		int addPadding = -2;
		if (selectionStructure.selectedTown != -1 && selectionStructure.selectedTown < Com.currentGameMap.towns.length) {
			Town town = Com.currentGameMap.towns[selectionStructure.selectedTown];
			int[] paddings = town.getPaddings(Com.currentGameMap);
			return new GameSimpleObjectHighlight(town.dx, (short)(town.dy + town.addingHeight), (short)(Com.currentGameMap.heightPx + Tile.height), paddings[0] + addPadding, paddings[1] + addPadding, paddings[3] + addPadding, paddings[2] + addPadding, targeting ? 3 : 2);
		} else if (selectionStructure.selectedMapMove != -1) {
			// A map exit highlights its whole tile, centred on that tile.
			return new GameSimpleObjectHighlight((short)(selectionStructure.selectedMapMoveX * Tile.width + Tile.widthHalf), (short)(selectionStructure.selectedMapMoveY * Tile.height + Tile.heightHalf), (short)(Com.currentGameMap.heightPx + Tile.height), Tile.widthHalf + addPadding, Tile.widthHalf + addPadding, Tile.heightHalf + addPadding, Tile.heightHalf + addPadding, targeting ? 3 : 2);
		
		} else if (selectionStructure.selectedEnemyInd != -1 && selectionStructure.selectedEnemyInd < Com.EnsMap.Enemys.length) {
			Enemy enemy = Com.EnsMap.Enemys[selectionStructure.selectedEnemyInd];
			if (enemy != null) {
				int[] paddings = Legionery.getPaddings(enemy.BodyInd, enemy.HeadInd, enemy.direction);
				return new GameSimpleObjectHighlight(enemy.cx, enemy.cy, (short)(Com.currentGameMap.heightPx + Tile.height), paddings[0] + addPadding, paddings[1] + addPadding, paddings[3] + addPadding, paddings[2] + addPadding, targeting ? 4 : 2);
			}
		}
		if (selectionStructure.selectedOtherStrategObj != null) {
			return selectionStructure.selectedOtherStrategObj.createGameSimpleObjectHighlight( !targeting ? 0 : (agressive ? 1 : 2), Com.currentGameMap);
		}
		return null;
	}

	/**
	 * In type 4, moving over the minimap centres the camera on the tile under the point and
	 * cancels the walk; x and y are halved because of the 2 px per tile scale, so x = 10 gives
	 * tile 5's centre. On the joystick zone, the stick follows the point and is clamped to the
	 * ring.
	 */
	@Override
	public void overUIComponent(UIComponent uiComponent, int x, int y, boolean first) {
		switch (uiComponent.id) {
			case UI_MOUNT_MINIMAP:
				switch (Com.touchControlType) {
					case 4:
						Com.cameraWorld.centerAt( (x * Tile.width / 2) + Tile.widthHalf, (y * Tile.height / 2) + Tile.heightHalf );
						gameControllDirectData.disableControll();
					break;
				}
			break;
			case UI_JOYSTICK:
				joystickActive = true;
				joystickStickX = x;
				joystickStickY = y;
				tryFixJoystick();
			break;
		}
	}

	/**
	 * Pulls the stick back onto the ring when it is outside. With centre (0,0), stick (96,0) and
	 * radius 48, the distance is 96, so the stick becomes 96 * 48 / 96 = 48.
	 */
	private void tryFixJoystick() {
		int dx = joystickStickX - joystickCenterX;
		int dy = joystickStickY - joystickCenterY;
		int dl = dx * dx + dy * dy;
		int dlJoy = joystickRadius * joystickRadius;
		if (dl > dlJoy) {
			dl = (int)MathGame.sqrtNewton(dl);
			dlJoy = joystickRadius;
			joystickStickX = joystickCenterX + (dx * dlJoy / dl);
			joystickStickY = joystickCenterY + (dy * dlJoy / dl);
		}
	}

	/**
	 * Drag handling depends on the type. Type 1 updates the tap-to-move target only after a press
	 * on empty ground. Type 0 shows the floating joystick and lets its centre follow the finger.
	 * Type 4 pans the camera against the drag and stops the walk. On the fixed joystick zone, the
	 * stick follows the finger and is clamped.
	 */
	@Override
	public void dragUIComponent(UIComponent uiComponent, int dx, int dy, int x, int y) {
		switch (uiComponent.id) {
			case UI_OVERLAY:
				switch (Com.touchControlType) {
					case 1:
						if (!wasPress) break;
						autoMove = true;
						autoMoveX = x;
						autoMoveY = y; 
					break;
					case 0:
						if (! drawJoystick) drawJoystick = true;
						setJoystickStickFloat(x, y);
					break;
					case 4:
						Com.cameraWorld.centerAt( Com.cameraWorld.getCenterX() - dx, Com.cameraWorld.getCenterY() - dy );
						gameControllDirectData.disableControll();
					break;
				}
			break;
			case UI_JOYSTICK:
				joystickActive = true;
				joystickStickX = x;
				joystickStickY = y;
				tryFixJoystick();
			break;
		}
	}

	/**
	 * In type 4, a kinetic scroll pans the camera only while the player stands still; when the
	 * player is walking, the scroll is stopped.
	 */
	@Override
	public void kineticDragUIComponent(UIComponent uiComponent, int dx, int dy) {
		switch (uiComponent.id) {
			case UI_OVERLAY:
				switch (Com.touchControlType) {
					case 4:
						if (Strategist.instance.isStaing()) {
							Com.cameraWorld.centerAt( Com.cameraWorld.getCenterX() - dx, Com.cameraWorld.getCenterY() - dy );
						} else {
							uiComponent.stopKineticDrag(); //Skip kinetic if move
						}
					break;
				}
			break;
		}
	}

	/**
	 * Floating joystick: when the finger is beyond the radius, the centre moves toward it by (dl -
	 * r²) / dl of the offset, using squared lengths and long math. With centre (0,0), finger
	 * (60,0) and radius 48, dl = 3600 and r² = 2304, so the centre moves 60 * 1296 / 3600 = 21 px
	 * to (21,0).
	 */
	private void setJoystickStickFloat(int x, int y) {
		joystickStickX = x;
		joystickStickY = y;
		int dl = (joystickStickX - joystickCenterX) * (joystickStickX - joystickCenterX) + (joystickStickY - joystickCenterY) * (joystickStickY - joystickCenterY);
		int dlJoy = joystickRadius * joystickRadius;
		if (dl > dlJoy) {
			joystickCenterX = (int)(((long)(joystickStickX - joystickCenterX)) * (dl - dlJoy) / dl + joystickCenterX);
			joystickCenterY = (int)(((long)(joystickStickY - joystickCenterY)) * (dl - dlJoy) / dl + joystickCenterY);
		}
	}

	/**
	 * Type 1 selects the hero under the finger and, if there is none, starts tap-to-move toward
	 * that point. Type 0 selects the same way and puts the joystick centre at the press. Type 4
	 * stores the full selection for the direct control and copies it into highlights. A type 4
	 * press on the minimap starts the minimap drag.
	 */
	@Override
	public void pressUIComponent(UIComponent uiComponent, int x, int y) {
		switch (uiComponent.id) {
			case UI_OVERLAY:
				switch (Com.touchControlType) {
					case 1:
						highlights.reset();
						highlights.selectedOtherStrategId = getSelectionsUnderCoord(Com.cameraWorld.getCx() + x, Com.cameraWorld.getCy() + y).selectedOtherStrategId;
						if (highlights.selectedOtherStrategId < 0) {
							wasPress = true;
							autoMove = true;
							autoMoveX = x;
							autoMoveY = y;
						}
					break;
					case 0:
						highlights.reset();
						highlights.selectedOtherStrategId = getSelectionsUnderCoord(Com.cameraWorld.getCx() + x, Com.cameraWorld.getCy() + y).selectedOtherStrategId;
						joystickCenterX = x;
						joystickCenterY = y;
					break;
					case 4:
						gameControllDirectData.selections = this.getSelectionsUnderCoord( Com.cameraWorld.getCx() + x, Com.cameraWorld.getCy() + y);
						gameControllDirectData.fillSelectionBySelection(highlights, gameControllDirectData.selections);
					break;
				}
			break;
			case UI_MOUNT_MINIMAP:
				switch (Com.touchControlType) {
					case 4:
						dragOverMinimap = true;
					break;
				}
			break;
		}
	}

	/**
	 * A release clears the highlight on the overlay and ends the minimap drag in type 4.
	 */
	@Override
	public void releaseUIComponent(UIComponent uiComponent, int x, int y) {
		switch (uiComponent.id) {
			case UI_OVERLAY:
				switch (Com.touchControlType) {
					default:
						highlights.reset();
					break;
				}
			break;
			case UI_MOUNT_MINIMAP:
				switch (Com.touchControlType) {
					case 4:
						dragOverMinimap = false;
					break;
				}
			break;
		}
	}

	/**
	 * Both cancel paths, here and in flingUIComponent, clear the highlight; type 4 also drops the
	 * stored selection.
	 */
	@Override
	public void releasPressedUIComponent(UIComponent uiComponent) {
		switch (uiComponent.id) {
			case UI_OVERLAY:
				switch (Com.touchControlType) {
					case 4:
						highlights.reset();
						gameControllDirectData.selections = null;
					break;
					default:
						highlights.reset();
					break;
				}
			break;
		}
	}

	@Override
	public void flingUIComponent(UIComponent uiComponent, int velX, int velY) {
		switch (uiComponent.id) {
			case UI_OVERLAY:
				switch (Com.touchControlType) {
					case 4:
						highlights.reset();
						gameControllDirectData.selections = null;
					break;
					default:
						highlights.reset();
					break;
				}
			break;
		}
	}

	@Override
	public void animateYUIComponent(UIComponent uiComponent, int delta) { }

	@Override
	public void animateHeightUIComponent(UIComponent uiComponent, int delta) { }

	@Override
	public void finishAnimationYUIComponent(UIComponent uiComponent) { }

	@Override
	public void finishAnimationHeightUIComponent(UIComponent uiComponent) { }

	@Override
	public void animateWidthUIComponent(UIComponent uiComponent, int delta) { }

	@Override
	public void finishAnimationWidthUIComponent(UIComponent uiComponent) { }

	@Override
	public void animateXUIComponent(UIComponent uiComponent, int delta) { }

	/**
	 * Called when a slide ends: the mount takes its target visibility, so a mount that slid out is
	 * disabled only at this point.
	 */
	@Override
	public void finishAnimationXUIComponent(UIComponent uiComponent) {
		switch (uiComponent.id) {
			case UI_MOUNT_GOLD:
				uiMountGold.enabled = curVisGold;
			break;
			case UI_MOUNT_CRYS:
				uiMountCrys.enabled = curVisCrys;
			break;
			case UI_MOUNT_VIP:
				uiMountVip.enabled = curVisVip;
			break;
			case UI_MOUNT_PROTECTION:
				uiMountProtection.enabled = curVisProtection;
			break;
			case UI_MOUNT_MINIMAP:
				uiMountMiniMap.enabled = curVisMiniMap;
			break;
		}
	}

	/**
	 * Reports the free area for floating texts: result[0] is 2, and result[1] is 2 px above the
	 * life bar, or 2 px above the soft keys when the life bar is hidden.
	 */
	@Override
	public void getFloatScreenSpace(int[] result) {
		result[0] = 2;
		result[1] = (uiMountLifeBar.enabled ? uiMountLifeBar.yByPosition : Com.cameraScreen.getCh() - GUIHandler.getSoftkeyHeight(Com.fontBig, GameCommons.instance.guiSoftSpacing)) - 2;
	}

}
