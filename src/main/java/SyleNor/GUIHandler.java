/*
 * Coordinates two overlay menus: a bottom window hosting one interactive activity (text list,
 * world map, inventory, number or text entry, yes/no, OK) and a top window showing a text
 * activity, over a full-screen background that turns taps into a right-soft press. Each show call
 * builds an activity and parks it as the pending ("will") one. hideBottomWindow and
 * tryActivateBotActivity promote it to "current" once the bottom state machine (hidden, to-hidden,
 * visible, to-visible) allows, and the animation callbacks from the window components finish each
 * transition. The top window uses the same pending/current pair, tracked by an animation direction
 * and a confirm flag rather than states. Window, activity and listener fields are guarded by
 * lockObject, while action events are queued under actionEventsLock and dispatched from
 * functionate each frame.
 */
package SyleNor;

import Base.Com;
import Base.GameCommonsExtender;

import Engine.MystFont;
import Engine.Mystery;

import Moduls.PFter;
import Moduls.StrategGraphic;

import com.welvoto.framework.FrameWork;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GUIHandler implements PFter, UIComponentHandler, GameCommonsExtender {

	/**
	 * Used both as the duration of every window slide and resize and as the countdown for the
	 * delayed bottom disable in functionate, where Mystery.FrameTimeI is subtracted from it each
	 * frame.
	 */
	private static final int WINDOWS_ANIMATIONS_TIME = 140;

	static final int AVATAR_BACKGROUND_VERT_OFFSET = 56;
	static final int AVATAR_BACKGROUN_HORIZ_OFFSET = 37;

	protected static final int BOTTOM_SHOW_HEALTH_OFFSET = 8;

	public static final int POSITIONATE_SOFT_TYPE_JUST_MID = 0;
	public static final int POSITIONATE_SOFT_TYPE_TWO = 1;
	public static final int POSITIONATE_SOFT_TYPE_ALL = 2;

	/**
	 * Bottom window states: HIDEN, then TO_VISIBLE while sliding in (or straight to VISIBLE
	 * without animation), then VISIBLE, then TO_HIDEN while sliding out, then HIDEN again. Only
	 * botWindowState holds these values; the top window is tracked by topWindowAnimateYDirection
	 * instead.
	 */
	private static final int WINDOW_STATE_HIDEN = 0;
	private static final int WINDOW_STATE_TO_HIDEN = 1;
	private static final int WINDOW_STATE_VISIBLE = 2;
	private static final int WINDOW_STATE_TO_VISIBLE = 3;

	public static Image arrowImage;
	public static Image personageBackgroundImage;
	public static Image[] slotImages;

	/**
	 * Action codes queued by addActionEvent; functionate maps each to one GUIHandlerEvents
	 * callback and casts the param to match: Integer for changed or selected indices and numbers,
	 * Boolean for text-list back, String for text, boolean[2] for yes/no, and no param for the
	 * rest.
	 */
	public static final int ACTION_EVENT_WORLD_MAP_CHANGED = 0;
	public static final int ACTION_EVENT_WORLD_MAP_SELECTED = 1;
	public static final int ACTION_EVENT_INVENTORY_CHANGED = 2;
	public static final int ACTION_EVENT_INVENTORY_SELECTED = 3;
	public static final int ACTION_EVENT_INVENTORY_BACK_SELECTED = 4;
	public static final int ACTION_EVENT_INVENTORY_FIX_SELECTED = 5;
	public static final int ACTION_EVENT_TEXT_LIST_CHANGED = 6;
	public static final int ACTION_EVENT_TEXT_LIST_SELECTED = 7;
	public static final int ACTION_EVENT_TEXT_LIST_BACK_SELECTED = 8;
	public static final int ACTION_EVENT_NUMBER_CHANGED = 9;
	public static final int ACTION_EVENT_NUMBER_CANCEL = 10;
	public static final int ACTION_EVENT_NUMBER_SELECTED = 11;
	public static final int ACTION_EVENT_TEXT_CHANGED = 12;
	public static final int ACTION_EVENT_TEXT_SELECTED = 13;
	public static final int ACTION_EVENT_TEXT_DECLANE = 14;
	public static final int ACTION_EVENT_YES_NO_SELECTED = 15;
	public static final int ACTION_EVENT_YES_NO_CHANGED = 16;
	public static final int ACTION_EVENT_OK_SELECTED = 17;
	public static final int ACTION_EVENT_OK_CHANGED = 18;

	// UI IDS
	public static final int UI_MID_SOFT = 12;
	/**
	 * Soft-key ids are given to the components built by positionateSoftButtons and matched in
	 * paintSoftButtons; the ids 99 to 101 below let the UIComponentHandler callbacks tell the
	 * background, bottom window and top window apart.
	 */
	public static final int UI_LEFT_SOFT = 10;
	public static final int UI_RIGHT_SOFT = 11;

	protected static final int UI_ID_BACKGROUND = 99;
	protected static final int UI_ID_BOTTOM_WINDOW = 100;
	protected static final int UI_ID_TOP_WINDOW = 101;

	/**
	 * Shared decorator passed to every component built here, including the static soft buttons.
	 */
	protected static GUIDecorator menuDecorator = GUIDecorator.instance;

	/**
	 * The isActive value seen by the previous initVisibiblity call, kept to detect the
	 * active-to-inactive edge.
	 */
	protected boolean wasActive = false;

	/**
	 * The trailing boolean selects buffered drawing; init recomputes the same condition and sets
	 * it again.
	 */
	protected UIComponent botWindow = new UIComponent(null, menuDecorator,
			UI_ID_BOTTOM_WINDOW, 7, !Com.safeBuffersDisable
					&& FrameWork.getInstance().getCurrentRenderType() == 1);
	protected UIComponent topWindow = new UIComponent(null, menuDecorator,
			UI_ID_TOP_WINDOW, 6, !Com.safeBuffersDisable
					&& FrameWork.getInstance().getCurrentRenderType() == 1);
	protected int botWindowState = WINDOW_STATE_HIDEN;

	protected int topWindowAnimateYDirection = 0;// 1 appearing, -1 hiding, 0 none
	/**
	 * Set once animateYUIComponent sees the window step in the requested direction (or a zero step
	 * while idle); showTopWindow uses it to tell a slide that has begun moving from one that was
	 * only just started.
	 */
	protected boolean topWindowAnimateYDirectionConfirm = false;
	/**
	 * Copy of a moving top animation that a hide interrupted, with its direction and confirm flag
	 * in the next two fields; showTopWindow can copy it back to cancel the hide. It is reset to
	 * null after every showTopWindow and when a top Y animation finishes.
	 */
	protected AnimateProperty topPrevAnimation = null;
	protected int topPrevWindowAnimateYDirection = 0;
	protected boolean topPrevWindowAnimateYDirectionConfirm = false;

	/**
	 * Holds only the full-screen background component; it is cleared and rebuilt on every
	 * initWindowsParams call.
	 */
	protected UIConteiner innerUIContainer = new UIConteiner();

	/**
	 * Guards every window, activity and listener field below; activity and listener callbacks are
	 * invoked while it is held.
	 */
	protected final Object lockObject = new Object();

	protected GUIHandlerEvents commonEvents;

	/**
	 * The "will" fields hold what a show call requested and the "current" fields what is displayed
	 * and receives input. A pending top activity is discarded unless a bottom activity is current
	 * or pending.
	 */
	protected GUIActivityTopText currentTopGUIActivity = null;
	protected GUIActivityTopText willTopGUIActivity = null;

	protected GUIBaseActivity currentBottomGUIActivity = null;
	protected GUIBaseActivity willBottomGUIActivity = null;

	protected GUIHandlerEvents currentEventListener = null;
	protected GUIHandlerEvents willEventListener = null;

	/**
	 * Set by showBottomWindowOK and captured by makeSnapshot, so restoring an OK dialog repeats
	 * the instant, unanimated switch it was shown with.
	 */
	protected boolean isFastOkAnim = false;
	protected final Object actionEventsLock = new Object();
	/**
	 * Queue of {handler, Integer action, param} arrays; functionate takes the whole vector and
	 * leaves a fresh empty one in its place.
	 */
	protected Vector actionEvents = new Vector();

	protected MystFont font;
	protected MystFont fontDigit;
	protected int textSpacing;
	protected int lineSpacing;
	protected int softSpacing;
	protected int dividerSize = 1;
	
	protected boolean animateMenu;

	protected int screenWidth;
	protected int screenHeight;

	/**
	 * Remaining time before disableBotWindow runs for a bottom activity that has no bottom window
	 * to slide; -1 means no countdown.
	 */
	private long disableBotAfterTime = -1;
	/**
	 * While true, hideAllWindows returns at once and isReplaceable reports false.
	 */
	private boolean lockReplace = false;

	/**
	 * Loads the arrow, the personage background and the inventory slot images numbered 0 to 15
	 * into the shared static fields.
	 */
	public static void loadResources() throws IOException {
		arrowImage = Image.createImage("/Data/All/itrfc/arrow_up.png");
		personageBackgroundImage = Image
				.createImage("/Data/All/personage_background.png");

		slotImages = new Image[16];
		for (int i = 0; i < 16; i++) {
			slotImages[i] = Image.createImage("/Data/All/itrfc/inv_slot_" + i
					+ ".png");
		}
	}

	/**
	 * Appends all loaded images to the caller's vector; it relies on loadResources having filled
	 * slotImages.
	 */
	public static void addForAtlasing(Vector toCollect) {
		toCollect.addElement(arrowImage);
		toCollect.addElement(personageBackgroundImage);
		for (int i = 0; i < slotImages.length; i++) {
			toCollect.addElement(slotImages[i]);
		}
	}

	/**
	 * Stores the fonts, spacings and screen size read by the layout code, so it has to run before
	 * any window is shown. It also sets this handler as animationSecondHandler of both windows,
	 * whose ids the animation callbacks further down switch on.
	 */
	public void init(MystFont font, MystFont fontDigit, boolean animateMenu,
			int lineSpacing, int softSpacing, int textSpacing, int w, int h,
			GUIHandlerEvents commonEvents) {
		this.font = font;
		this.fontDigit = fontDigit;
		this.lineSpacing = lineSpacing;
		this.softSpacing = softSpacing;
		this.textSpacing = textSpacing;
		this.commonEvents = commonEvents;
		this.animateMenu = animateMenu;
		this.screenWidth = w;
		this.screenHeight = h;

		// Recomputes the buffering condition from the field initializers so it reflects
		// Com.safeBuffersDisable and the render type at init time.
		botWindow.setUseBuffer(!Com.safeBuffersDisable
				&& FrameWork.getInstance().getCurrentRenderType() == 1);
		topWindow.setUseBuffer(!Com.safeBuffersDisable
				&& FrameWork.getInstance().getCurrentRenderType() == 1);

		botWindow.animationSecondHandler = this;
		topWindow.animationSecondHandler = this;
	}

	/**
	 * Layout is rebuilt with withAnimX false, so the bottom window snaps to its new column instead
	 * of sliding; afterwards both current activities are told the new size under the lock.
	 */
	public void onChangeResolution(int w, int h, boolean justPaint) {
		this.screenWidth = w;
		this.screenHeight = h;

		initWindowsParams(true, justPaint, false);

		synchronized (lockObject) {
			if (currentBottomGUIActivity != null) {
				currentBottomGUIActivity.onChangeResolution(w, h);
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.onChangeResolution(w, h);
			}
		}
	}

	/**
	 * Only queues the event; it is delivered by the next functionate call, after that frame's
	 * window updates and outside lockObject.
	 */
	public void addActionEvent(GUIHandlerEvents handler, int action,
			Object param) {
		synchronized (actionEventsLock) {
			actionEvents.addElement(new Object[] { handler, new Integer(action),
					param });
		}
	}

	public void setLockReplace(boolean lockReplace) {
		this.lockReplace = lockReplace;
	}

	/**
	 * The top counts as active only while an activity is current, not while one is merely pending.
	 */
	protected boolean isTopActive() {
		return currentTopGUIActivity != null;
	}

	/**
	 * The bottom counts as active in every state except HIDEN, including while it slides out.
	 */
	protected boolean isBottomActive() {
		return botWindowState != WINDOW_STATE_HIDEN;
	}

	/**
	 * Only the bottom window decides overall activity, so a top window on its own never makes
	 * initVisibiblity register this handler.
	 */
	public boolean isActive() {
		return isBottomActive();
	}

	/**
	 * Edge detector: on the active-to-inactive edge it unregisters through hideAsCurrent; while
	 * active it calls setAsCurrent on every call, and the listener notifications fire only when
	 * Com.mainTh.setPFter2 returns true.
	 */
	protected void initVisibiblity() {
		synchronized (lockObject) {
			boolean active = isActive();
			if (active == false && wasActive == true) {
				hideAsCurrent();
				wasActive = false;
				return;
			}
			if (active) {
				setAsCurrent();
			}
			wasActive = active;
		}
	}

	/**
	 * Run after each layout rebuild, outside lockObject; the current listener is told before
	 * commonEvents.
	 */
	protected void menuContentChanged() {
		if (currentEventListener != null) {
			currentEventListener.onMenuContentChanged();
		}
		if (commonEvents != null) {
			commonEvents.onMenuContentChanged();
		}
	}

	/**
	 * Registers this handler with Com.mainTh; onStartShowMenus reaches the current listener and
	 * then commonEvents only when setPFter2 returns true.
	 */
	protected void setAsCurrent() {
		if (Com.mainTh.setPFter2(this)) {
			if (currentEventListener != null) {
				currentEventListener.onStartShowMenus();
			}
			if (commonEvents != null) {
				commonEvents.onStartShowMenus();
			}
		}
	}

	/**
	 * Same as setAsCurrent with a null handler, sending onEndShowMenus instead.
	 */
	protected void hideAsCurrent() {
		if (Com.mainTh.setPFter2(null)) {
			if (currentEventListener != null) {
				currentEventListener.onEndShowMenus();
			}
			if (commonEvents != null) {
				commonEvents.onEndShowMenus();
			}
		}
	}

	/**
	 * forceHide true makes hideBottomWindow also reverse a bottom window that is still sliding in.
	 */
	public void hideAllWindows() {
		synchronized (lockObject) {
			if (lockReplace) {
				return;
			}
			hideTopWindow();
			hideBottomWindow(true);
		}
	}

	/**
	 * With a current top activity this starts the slide up (or drops it at once without
	 * animation); with none, it only tries to activate a pending top text.
	 */
	public void hideTopWindow() {
		synchronized (lockObject) {
			if (currentTopGUIActivity != null) {
				if (animateMenu) {
					// A target of -height means a hide slide is already under way.
					if (topWindow.animateY.needValue == -topWindow.height) {
						// already hiding - the running animation continues
					} else {
						// Only a slide that has actually begun moving is saved, so showTopWindow
						// can resume it if this hide is cancelled before the window moves.
						if (topWindowAnimateYDirectionConfirm
								&& topWindowAnimateYDirection != 0) {
							topPrevAnimation = new AnimateProperty();
							topWindow.animateY.copyTo(topPrevAnimation);
							topPrevWindowAnimateYDirection = topWindowAnimateYDirection;
							topPrevWindowAnimateYDirectionConfirm = topWindowAnimateYDirectionConfirm;
						}
						// The direction stays unconfirmed until animateYUIComponent sees a
						// negative step; when the slide ends, finishAnimationYUIComponent calls
						// disableTopWindow.
						topWindowAnimateYDirection = -1;
						topWindowAnimateYDirectionConfirm = false;
						topWindow.startAnimationY(topWindow.y,
								-topWindow.height, WINDOWS_ANIMATIONS_TIME);
					}
				} else {
					disableTopWindow();
				}
			} else {
				// With nothing current, a pending top text is activated rather than hidden.
				tryActivateTopActivity(false);
			}
			initVisibiblity();
		}
	}

	/**
	 * Drops the current top activity without animation, then lets a pending text take its place
	 * with the height animation enabled.
	 */
	private void disableTopWindow() {
		synchronized (lockObject) {
			currentTopGUIActivity = null;
			topWindow.setHandler(null);
			topWindow.clearAnimationY();
			tryActivateTopActivity(true);
			initVisibiblity();
		}
	}

	/**
	 * Promotes the pending top text only if a bottom activity is current or pending; otherwise it
	 * is thrown away. When animating and no Y animation runs, the window slides in from -height
	 * down to its y.
	 */
	private void tryActivateTopActivity(boolean withAnimHeight) {
		synchronized (lockObject) {
			if (currentTopGUIActivity == null && willTopGUIActivity != null) {
				if (currentBottomGUIActivity == null
						&& willBottomGUIActivity == null) {
					willTopGUIActivity = null;
				} else {
					willTopGUIActivity.activate(withAnimHeight);
					willTopGUIActivity = null;
					if (animateMenu && topWindow.isActiveAnimationY() == false) {
						topWindowAnimateYDirection = 1;
						topWindowAnimateYDirectionConfirm = false;
						topWindow.startAnimationY(-topWindow.height,
								topWindow.y, WINDOWS_ANIMATIONS_TIME);
					}
				}
			}
		}
	}

	/**
	 * The main bottom transition step, not just a hide. With animation and state VISIBLE: no
	 * pending activity slides the window out; a pending activity that uses the window is swapped
	 * in place; one that does not first slides the window to screenHeight, and the swap happens
	 * when finishAnimationYUIComponent calls disableBotWindow. TO_HIDEN has no case because the
	 * running slide-out ends the same way.
	 */
	public void hideBottomWindow(boolean forceHide) {
		synchronized (lockObject) {
			if (animateMenu) {
				// A current activity without a bottom window has nothing to slide, so functionate
				// calls disableBotWindow once WINDOWS_ANIMATIONS_TIME has elapsed.
				if (currentBottomGUIActivity != null
						&& !currentBottomGUIActivity.isUseBotWindow()) {
					botWindowState = WINDOW_STATE_TO_HIDEN;
					disableBotAfterTime = WINDOWS_ANIMATIONS_TIME;
				} else {
					switch (botWindowState) {
					case WINDOW_STATE_HIDEN:
						// Already hidden: the pending activity is brought in directly.
						tryActivateBotActivity();
						break;
					case WINDOW_STATE_VISIBLE:
						if (willBottomGUIActivity == null) {
							botWindowState = WINDOW_STATE_TO_HIDEN;
							botWindow.startAnimationY(botWindow.y,
									screenHeight, WINDOWS_ANIMATIONS_TIME);
						} else if (willBottomGUIActivity.isUseBotWindow()) {
							tryActivateBotActivity();
						} else {
							botWindowState = WINDOW_STATE_TO_HIDEN;
							botWindow.startAnimationY(botWindow.y,
									screenHeight, WINDOWS_ANIMATIONS_TIME);
						}
						break;
					case WINDOW_STATE_TO_VISIBLE:
						// Without forceHide a window still sliding in is left alone; the pending
						// activity waits until finishAnimationYUIComponent sets VISIBLE and calls
						// tryActivateBotActivity.
						if (forceHide) {
							botWindowState = WINDOW_STATE_TO_HIDEN;
							botWindow.startAnimationY(botWindow.y,
									screenHeight, WINDOWS_ANIMATIONS_TIME);
						}
						break;
					}
				}
			} else {
				disableBotWindow();
			}
			initVisibiblity();
		}
	}

	/**
	 * Immediate teardown of the current bottom activity. Listeners receive the current and pending
	 * contexts before the fields are cleared, and tryActivateBotActivity then promotes any pending
	 * activity starting from HIDEN.
	 */
	private void disableBotWindow() {
		synchronized (lockObject) {
			if (currentEventListener != null) {
				currentEventListener.onDisableMenu(
						currentBottomGUIActivity != null ? currentBottomGUIActivity.context
								: null,
						willBottomGUIActivity == null ? null
								: willBottomGUIActivity.context);
			}

			if (commonEvents != null) {
				commonEvents.onDisableMenu(
						currentBottomGUIActivity != null ? currentBottomGUIActivity.context
								: null,
						willBottomGUIActivity == null ? null
								: willBottomGUIActivity.context);
			}

			botWindowState = WINDOW_STATE_HIDEN;

			currentBottomGUIActivity = null;
			currentEventListener = null;
			botWindow.setHandler(null);
			botWindow.animateY.clearAnimation(botWindow.y);
			tryActivateBotActivity();
			initVisibiblity();
		}
	}

	/**
	 * Acts only in HIDEN or VISIBLE and only with a pending activity; the transition states wait
	 * for the animation callbacks.
	 */
	private void tryActivateBotActivity() {
		synchronized (lockObject) {
			switch (botWindowState) {
			case WINDOW_STATE_HIDEN:
			case WINDOW_STATE_VISIBLE:
				if (willBottomGUIActivity != null) {
					// Going from a windowed activity to one without a window slides the window out
					// first; hideBottomWindow starts that and this call returns without switching.
					if (botWindowState == WINDOW_STATE_VISIBLE) {
						if (currentBottomGUIActivity.isUseBotWindow()
								&& !willBottomGUIActivity.isUseBotWindow()) {
							hideBottomWindow(false);
							break;
						}
					}
					// The outgoing listener hears the old and new contexts before it is replaced.
					if (currentEventListener != null) {
						currentEventListener
								.onDisableMenu(
										currentBottomGUIActivity != null ? currentBottomGUIActivity.context
												: null,
										willBottomGUIActivity.context);
						if (commonEvents != null) {
							commonEvents
									.onDisableMenu(
											currentBottomGUIActivity != null ? currentBottomGUIActivity.context
													: null,
											willBottomGUIActivity.context);
						}
					}

					currentEventListener = willEventListener;
					currentBottomGUIActivity = willBottomGUIActivity;

					// A windowed activity entering from HIDEN becomes TO_VISIBLE when animating,
					// or VISIBLE when not; from VISIBLE the state is kept and only the content
					// changes. An activity without a window is VISIBLE at once.
					if (currentBottomGUIActivity.isUseBotWindow()) {
						switch (botWindowState) {
						case WINDOW_STATE_HIDEN:
							if (animateMenu) {
								botWindowState = WINDOW_STATE_TO_VISIBLE;
							} else {
								botWindowState = WINDOW_STATE_VISIBLE;
							}
							break;
						}
					} else {
						botWindowState = WINDOW_STATE_VISIBLE;
					}

					currentBottomGUIActivity.activate();
					Com.mainTh.cleareWasPresses();
					clearWillActivity();
					if (currentEventListener != null) {
						currentEventListener.onEnableMenu();
					}
					if (commonEvents != null) {
						commonEvents.onEnableMenu();
					}
					// The layout is rebuilt for the new activity; in TO_VISIBLE this is what
					// starts the slide up from screenHeight.
					initWindowsParams();
				}
				break;
			}
		}
	}

	/**
	 * The bottom activity takes input in VISIBLE and TO_VISIBLE, so it can be used while sliding
	 * in but not while sliding out.
	 */
	private boolean isBotWindowContorollable() {
		return botWindowState != WINDOW_STATE_HIDEN
				&& botWindowState != WINDOW_STATE_TO_HIDEN;
	}

	/**
	 * Font height plus spacing above and below; for example fontHeight 12 and lineSpacing 3 give
	 * 18.
	 */
	protected int getOneLineHeight() {
		return font.fontHeight + lineSpacing * 2;
	}

	/**
	 * Defaults: top height animation on, no forced top position, bottom X animation on.
	 */
	public void initWindowsParams() {
		initWindowsParams(true, false, true);
	}

	public void initWindowsParams(boolean enableTopHeightAnim) {
		initWindowsParams(enableTopHeightAnim, false, true);
	}

	/**
	 * Rebuilds the layout in order: background, then the bottom window sized within availHeight,
	 * then the top window sized in what the bottom leaves. forceXY true sets the top position
	 * without animation; withAnimX false snaps the bottom window horizontally.
	 */
	public void initWindowsParams(boolean enableTopHeightAnim,
			boolean forceXY, boolean withAnimX) {
		synchronized (lockObject) {
			innerUIContainer.clear();
			// Full-screen background, painted first and hit-tested last, so only taps that miss
			// both windows reach it; clickUIComponent turns its click into a right-soft press.
			innerUIContainer.addComponent(new UIComponent(this, menuDecorator,
					UI_ID_BACKGROUND, 0, false, false, screenWidth,
					screenHeight, 0, 0, 4, 0, 0, screenWidth, 0, screenHeight));

			// Starts from the screen height minus the bottom activity's own offset, then removes
			// decoration margins: the claw corner offset twice when a bottom window is used, and
			// the snake frame's top offset and visible bottom part when the top window is shown.
			int availHeight = screenHeight
					- (currentBottomGUIActivity == null ? 0
					: currentBottomGUIActivity
							.getBotWindowAddingOffset());

			if (isBottomActive() && isTopActive()) {
				if (currentBottomGUIActivity != null
						&& currentBottomGUIActivity.isUseBotWindow()) {
					availHeight -= GUIDecorator.CLAW_CORNER_OFF_Y;
					availHeight -= GUIDecorator.CLAW_CORNER_OFF_Y;
				}
				availHeight -= GUIDecorator.SNAKE_TOP_OFF_Y;
				availHeight -= (GUIDecorator.SNAKE_BOT_SIZE_Y - GUIDecorator.SNAKE_BOT_OFF_Y);
			} else {
				if (isBottomActive()) {
					if (currentBottomGUIActivity != null
							&& currentBottomGUIActivity.isUseBotWindow()) {
						availHeight -= GUIDecorator.CLAW_CORNER_OFF_Y;
						availHeight -= GUIDecorator.CLAW_CORNER_OFF_Y;
					}
				} else {
					if (isTopActive()) {
						availHeight -= GUIDecorator.SNAKE_TOP_OFF_Y;
						availHeight -= (GUIDecorator.SNAKE_BOT_SIZE_Y - GUIDecorator.SNAKE_BOT_OFF_Y);
					}
				}
			}

			// Only a windowed bottom activity gets a positioned bottom window; its preferred
			// height is asked for with the space computed above.
			if (isBottomActive() && currentBottomGUIActivity != null
					&& currentBottomGUIActivity.isUseBotWindow()) {
				int height = currentBottomGUIActivity
						.getPreferContentHeight(availHeight);
				boolean wasAnimX = botWindow.isActiveAnimationX();
				boolean wasAnimY = botWindow.isActiveAnimationY();

				// X is snapped when X animation is unwanted, menus do not animate, or the window
				// is just sliding in with no X animation running, so it rises straight up at its
				// final column.
				boolean forceByX = !withAnimX
						|| !animateMenu
						|| (botWindowState == WINDOW_STATE_TO_VISIBLE && !wasAnimX);
				botWindow.setPosition(
						screenWidth,
						screenHeight,
						3,
						0,
						5,
						currentBottomGUIActivity.getBotWindowAddingOffset(), 0,
						currentBottomGUIActivity.getPreferContentWidth(), 0,
						height, !forceByX, forceByX, animateMenu,
						!animateMenu, forceByX ? 0 : WINDOWS_ANIMATIONS_TIME,
						animateMenu ? WINDOWS_ANIMATIONS_TIME : 0, false);

				// Restarts the X animation whenever none is running or the running one is not
				// heading to xByPosition.
				if (animateMenu
						&& (!botWindow.isActiveAnimationX() || botWindow.animateX.needValue != botWindow.xByPosition)) {
					botWindow.clearAnimationX();
					botWindow.startAnimationX(botWindow.x,
							botWindow.xByPosition, WINDOWS_ANIMATIONS_TIME);
				}

				// The Y target follows the state: hiding states aim at screenHeight, visible
				// states at yByPosition, and a fresh slide-in starts from screenHeight instead of
				// the current y. Nothing restarts if the window is already at or already heading
				// to its target.
				if (animateMenu) {
					switch (botWindowState) {
					case WINDOW_STATE_HIDEN:
					case WINDOW_STATE_TO_HIDEN:
						if ((wasAnimY == false && botWindow.y != screenHeight)
								|| (wasAnimY && botWindow.animateY.needValue != screenHeight)) {
							botWindow.clearAnimationY();
							botWindow.startAnimationY(botWindow.y,
									screenHeight, WINDOWS_ANIMATIONS_TIME);
						}
						break;
					case WINDOW_STATE_VISIBLE:
					case WINDOW_STATE_TO_VISIBLE:
						if ((wasAnimY == false && botWindow.y != botWindow.yByPosition)
								|| (wasAnimY && botWindow.animateY.needValue != botWindow.yByPosition)) {
							botWindow.clearAnimationY();
							botWindow.startAnimationY(
									botWindowState == WINDOW_STATE_TO_VISIBLE
											&& wasAnimY == false ? screenHeight
											: botWindow.y,
									botWindow.yByPosition,
									WINDOWS_ANIMATIONS_TIME);
						}
						break;
					}
				}
			}

			// The top window only gets the height left after the bottom window's content.
			if (isBottomActive() && currentBottomGUIActivity != null
					&& currentBottomGUIActivity.isUseBotWindow()) {
				availHeight -= botWindow.heightContentByPosition;
			}

			if (isTopActive() && currentTopGUIActivity != null) {
				int prefHeight = currentTopGUIActivity
						.getPreferContentHeight(availHeight);
				// Height is clamped between the snake frame's minimum and availHeight, availHeight
				// winning. For example with a minimum of 30 and availHeight 100, prefHeight 20
				// gives 30 and prefHeight 150 gives 100.
				int height = Math.min(
						availHeight,
						Math.max(prefHeight, GUIDecorator.SNAKE_TOP_SIZE_Y
								- GUIDecorator.SNAKE_TOP_OFF_Y
								+ GUIDecorator.SNAKE_BOT_OFF_Y));

				// The position animates while the top window slides (unless forceXY) and is set
				// directly when idle; the height animates only when animateMenu and
				// enableTopHeightAnim are both true.
				topWindow.setPosition(
						screenWidth,
						screenHeight,
						3,
						0,
						4,
						0,
						0,
						currentTopGUIActivity.getPreferContentWidth(),
						0,
						height,
						(topWindow.isActiveAnimationY() || topWindowAnimateYDirection != 0)
								&& !forceXY,
						!topWindow.isActiveAnimationY()
								&& topWindowAnimateYDirection == 0, 0, animateMenu
								&& enableTopHeightAnim ? WINDOWS_ANIMATIONS_TIME
								: 0);
			}
		}

		// Runs outside lockObject, between the two locked sections.
		menuContentChanged();

		synchronized (lockObject) {
			// When the state is TO_VISIBLE but no Y animation is running, the finish step is run
			// directly so the state becomes VISIBLE and any pending activity is promoted.
			if (isBottomActive() && animateMenu
					&& botWindowState == WINDOW_STATE_TO_VISIBLE
					&& !botWindow.isActiveAnimationY()) {
				finishAnimationYUIComponent(botWindow);
			}
		}
	}

	/**
	 * Updates the list in place only when the current bottom activity is a text list; a pending
	 * text list or any other activity gives false and changes nothing.
	 */
	public boolean forceDataBottomWindowTextList(String[] texts,
			int[] textsIds, int choosedIndex) {
		synchronized (lockObject) {
			if (currentBottomGUIActivity instanceof GUIActivityTextList) {
				((GUIActivityTextList) currentBottomGUIActivity).forceNewData(
						texts, textsIds, choosedIndex);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * All show methods follow this order: hide the top window, build and init the activity, store
	 * it as pending (telling the previous pending listener), then call hideBottomWindow(false),
	 * which swaps it in at once or starts the slide-out after which it is activated.
	 */
	public void showBottomWindowTextList(String[] texts, int[] textsIds,
			String rightSoftText, int choosedIndex,
			GUIHandlerEvents eventListener, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityTextList textList = new GUIActivityTextList(this, context);
			textList.init(texts, textsIds, rightSoftText, choosedIndex);

			setWillActivity(eventListener, textList);
			hideBottomWindow(false);
		}
	}

	public void showBottomWindowWorldMap(int mapX, int mapY,
			int[][] questsMarks, GUIHandlerEvents eventListener, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityWorldMap worldMap = new GUIActivityWorldMap(this, context);
			worldMap.init(mapX, mapY, questsMarks);

			setWillActivity(eventListener, worldMap);
			hideBottomWindow(false);
		}
	}

	public void showBottomWindowInventory(String[] slotsSymbols,
			int[] slotsNumbers, int curSlot, String leftSoftText,
			String rightSoftText, String midSoftText, boolean justMid,
			StrategGraphic strategGraphic, GUIHandlerEvents eventListener,
			Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityInventory inventory = new GUIActivityInventory(this, context);
			inventory.init(slotsSymbols, slotsNumbers, curSlot, leftSoftText,
					rightSoftText, midSoftText, justMid, strategGraphic);

			setWillActivity(eventListener, inventory);
			hideBottomWindow(false);
		}
	}

	public void showBottomWindowNumberEnter(int curVal, int minVal,
			int maxVal, String hintText, GUIHandlerEvents eventListener,
			Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityNumber number = new GUIActivityNumber(this, context);
			number.init(curVal, minVal, maxVal, hintText);

			setWillActivity(eventListener, number);
			hideBottomWindow(false);
		}
	}

	public void showBottomWindowTextEnter(String startText,
			GUIHandlerEvents eventListener, Object context) {
		// Starts on keyboard 0.
		showBottomWindowTextEnter(startText, 0, eventListener, context);
	}

	public void showBottomWindowTextEnter(String startText,
			int startKeyboard, GUIHandlerEvents eventListener, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityKeyboard keyboard = new GUIActivityKeyboard(this, context);
			keyboard.init(startText, startKeyboard);

			setWillActivity(eventListener, keyboard);
			hideBottomWindow(false);
		}
	}

	public void showBottomWindowYesNo(GUIHandlerEvents eventListener, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityYesNo yesNo = new GUIActivityYesNo(this, context);
			yesNo.init();

			setWillActivity(eventListener, yesNo);
			hideBottomWindow(false);
		}
	}

	public void showBottomWindowYesNo(GUIHandlerEvents eventListener,
			String specYes, String specNo, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityYesNo yesNo = new GUIActivityYesNo(this, specYes, specNo, context);
			yesNo.init();

			setWillActivity(eventListener, yesNo);
			hideBottomWindow(false);
		}
	}

	public void showBottomWindowOK(GUIHandlerEvents eventListener, Object context) {
		// Uses the animated path.
		showBottomWindowOK(eventListener, false, context);
	}

	/**
	 * With fastAnim both windows are torn down at once and the OK activity becomes current
	 * immediately; otherwise the normal animated path is used.
	 */
	public void showBottomWindowOK(GUIHandlerEvents eventListener,
			boolean fastAnim, Object context) {
		synchronized (lockObject) {
			isFastOkAnim = fastAnim;
			if (fastAnim) {
				disableTopWindow();
			} else {
				hideTopWindow();
			}

			GUIActivityOK activityOK = new GUIActivityOK(this, context);
			activityOK.init();

			setWillActivity(eventListener, activityOK);
			if (fastAnim) {
				disableBotWindow();
			} else {
				hideBottomWindow(false);
			}
		}
	}

	/**
	 * The previous pending listener, if any, and commonEvents are told the pending menu is
	 * replaced, with the old pending context and the new one. There is no lock here; every caller
	 * already holds lockObject.
	 */
	private void setWillActivity(GUIHandlerEvents eventListener,
			GUIBaseActivity activity) {
		if (willEventListener != null) {
			willEventListener.onDisableMenu(
					willBottomGUIActivity != null ? willBottomGUIActivity.context
							: null, activity == null ? null : activity.context);
		}
		if (commonEvents != null) {
			commonEvents.onDisableMenu(
					willBottomGUIActivity != null ? willBottomGUIActivity.context
							: null, activity == null ? null : activity.context);
		}
		willEventListener = eventListener;
		willBottomGUIActivity = activity;
	}

	/**
	 * Cleared after promotion, so tryActivateBotActivity cannot promote the same activity again.
	 */
	private void clearWillActivity() {
		willEventListener = null;
		willBottomGUIActivity = null;
	}

	/**
	 * Captures the current listener and bottom activity object; restoreSnapshot reuses that same
	 * object instead of creating a new one.
	 */
	public GUIHandlerSnapshot makeSnapshot() {
		synchronized (lockObject) {
			return new GUIHandlerSnapshot(currentEventListener,
					currentBottomGUIActivity, isFastOkAnim);
		}
	}

	/**
	 * Mirrors showBottomWindowOK: a fast OK snapshot is restored without animation, anything else
	 * through the animated path. The snapshot must not be null.
	 */
	public void restoreSnapshot(GUIHandlerSnapshot snapshot) {
		synchronized (lockObject) {
			if (snapshot.bottomActivity instanceof GUIActivityOK
					&& snapshot.fastAnim) {
				disableTopWindow();
				setWillActivity(snapshot.eventListener, snapshot.bottomActivity);
				disableBotWindow();
			} else {
				hideTopWindow();
				setWillActivity(snapshot.eventListener, snapshot.bottomActivity);
				hideBottomWindow(false);
			}
		}
	}

	public void showTopWindow(String text) {
		synchronized (lockObject) {
			// Decorations are cleared by default.
			showTopWindow(text, true);
		}
	}

	/**
	 * If the top is sliding out and already moving, the text is queued and shown after the hide
	 * ends. If the slide-out has not moved yet, the hide is cancelled: a saved earlier animation
	 * is restored (the current text replaced if it was appearing, queued if not); with none saved,
	 * the top is dropped and the queued text activated. While appearing, the current text is
	 * replaced. When idle, a new text activates if none is current, otherwise it replaces the
	 * current one.
	 */
	public void showTopWindow(String text, boolean resetAdditioanlDecor) {
		synchronized (lockObject) {
			if (topWindowAnimateYDirection != 0 && currentTopGUIActivity != null) {
				if (topWindowAnimateYDirection < 0) {
					if (topWindowAnimateYDirectionConfirm) {
						setWillTopActivity(text);
					} else {
						if (topPrevAnimation == null) {
							setWillTopActivity(text);
							disableTopWindow();
							topWindow.forceAnimationY();
						} else {
							if (topPrevWindowAnimateYDirection > 0) {
								resetCurrentTopActivity(text);
							} else {
								setWillTopActivity(text);
							}

							topPrevAnimation.copyTo(topWindow.animateY);
							topWindowAnimateYDirection = topPrevWindowAnimateYDirection;
							topWindowAnimateYDirectionConfirm = topPrevWindowAnimateYDirectionConfirm;
						}
					}
				} else {
					if (topWindowAnimateYDirection > 0) {
						resetCurrentTopActivity(text);
					}
				}
			} else {
				if (currentTopGUIActivity == null) {
					setWillTopActivity(text);
					tryActivateTopActivity(false);
				} else {
					resetCurrentTopActivity(text);
				}
			}
			// A saved animation is only good for one cancellation.
			topPrevAnimation = null;
			initVisibiblity();

			// True clears the avatar, unit and units decorations.
			if (resetAdditioanlDecor) {
				hideTopWindowDecorAll();
			}
		}
	}

	/**
	 * Does nothing when no top activity is current.
	 */
	private void resetCurrentTopActivity(String text) {
		synchronized (lockObject) {
			if (currentTopGUIActivity == null) {
				return;
			}
			currentTopGUIActivity.initText(text);
			currentTopGUIActivity.activate();
		}
	}

	/**
	 * Top texts are always built with a null context.
	 */
	private void setWillTopActivity(String text) {
		synchronized (lockObject) {
			GUIActivityTopText activityTopText = new GUIActivityTopText(this, null);
			activityTopText.initText(text);
			willTopGUIActivity = activityTopText;
		}
	}

	/**
	 * Decorations go to the pending top text when there is one, so they apply to the text about to
	 * appear; only a current one needs recalcParams. initVisibiblity runs after the lock is
	 * released and takes it again itself.
	 */
	public void showTopWindowDecorAvatar(StrategGraphic decorStrateg) {
		synchronized (lockObject) {
			if (willTopGUIActivity != null) {
				willTopGUIActivity.initDecorAvatar(decorStrateg);
			} else if (currentTopGUIActivity != null) {
				currentTopGUIActivity.initDecorAvatar(decorStrateg);
				currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	public void hideTopWindowDecorAvatar() {
		synchronized (lockObject) {
			if (willTopGUIActivity != null) {
				willTopGUIActivity.hideDecorAvatar();
			} else if (currentTopGUIActivity != null) {
				currentTopGUIActivity.hideDecorAvatar();
				currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	public void showTopWindowDecorUnit(int head, int body) {
		synchronized (lockObject) {
			if (willTopGUIActivity != null) {
				willTopGUIActivity.initDecorUnit(head, body);
			} else if (currentTopGUIActivity != null) {
				currentTopGUIActivity.initDecorUnit(head, body);
				currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	public void hideTopWindowDecorUnit() {
		synchronized (lockObject) {
			if (willTopGUIActivity != null) {
				willTopGUIActivity.hideDecorUnit();
			} else if (currentTopGUIActivity != null) {
				currentTopGUIActivity.hideDecorUnit();
				currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	public void showTopWindowDecorUnits(int[][] units) {
		synchronized (lockObject) {
			if (willTopGUIActivity != null) {
				willTopGUIActivity.initDecorUnits(units);
			} else if (currentTopGUIActivity != null) {
				currentTopGUIActivity.initDecorUnits(units);
				currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	public void hideTopWindowDecorUnits() {
		synchronized (lockObject) {
			if (willTopGUIActivity != null) {
				willTopGUIActivity.hideDecorUnits();
			} else if (currentTopGUIActivity != null) {
				currentTopGUIActivity.hideDecorUnits();
				currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	/**
	 * Clears all three decoration kinds in turn, each with its own locking.
	 */
	public void hideTopWindowDecorAll() {
		hideTopWindowDecorAvatar();
		hideTopWindowDecorUnit();
		hideTopWindowDecorUnits();
	}

	// DRAW UI
	public void paint(Graphics g, boolean justPaint) {
		// Painted back to front: background (outside the lock), then top, then bottom, so the
		// bottom window covers an overlapping top window.
		innerUIContainer.paint(g);

		synchronized (lockObject) {
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.uiConteiner.paint(g);
			}
			if (currentBottomGUIActivity != null) {
				currentBottomGUIActivity.uiConteiner.paint(g);
			}
		}
	}

	public void onSetAssHandlerEvent() {
		Com.showCursor();
	}

	public void functionateUnderDrawProgress() {

	}

	public void functionate() {
		// Read once so both activities get the same font-animation flag this frame.
		boolean wasFontAnim = font.wasAnimationStep();

		synchronized (lockObject) {
			// Example with FrameTimeI 50: 140, 90, 40, then -10, so the window is disabled on the
			// third frame.
			if (disableBotAfterTime >= 0) {
				disableBotAfterTime -= Mystery.FrameTimeI;
				if (disableBotAfterTime < 0) {
					disableBotAfterTime = -1;
					disableBotWindow();
				}
			}

			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.uiConteiner.functional((int) Mystery.FrameTimeI);
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.functional(wasFontAnim);
			}

			if (currentBottomGUIActivity != null) {
				currentBottomGUIActivity.uiConteiner.functional((int) Mystery.FrameTimeI);
			}

			if (currentBottomGUIActivity != null) {
				currentBottomGUIActivity.functional(wasFontAnim);
			}

			if (currentEventListener != null) {
				currentEventListener.functionate();
			}

			innerUIContainer.functional((int) Mystery.FrameTimeI);
		}

		// The queue is swapped under actionEventsLock and dispatched with no lock held, so
		// handlers may queue new events (delivered next frame) and addActionEvent on other threads
		// never waits for a handler.
		Vector tempActs = null;
		synchronized (actionEventsLock) {
			if (actionEvents.size() > 0) {
				tempActs = actionEvents;
				actionEvents = new Vector();
			}
		}

		if (tempActs != null) {
			for (int i = 0, l = tempActs.size(); i < l; i++) {
				Object[] arr = (Object[]) tempActs.elementAt(i);
				GUIHandlerEvents handler = (GUIHandlerEvents) arr[0];
				int action = ((Integer) arr[1]).intValue();
				Object param = arr[2];

				switch (action) {
				case ACTION_EVENT_WORLD_MAP_CHANGED:
					handler.onWorldMapChanged();
					break;
				case ACTION_EVENT_WORLD_MAP_SELECTED:
					handler.onWorldMapSelected();
					break;
				case ACTION_EVENT_INVENTORY_CHANGED:
					handler.onInventoryChanged(((Integer) param).intValue());
					break;
				case ACTION_EVENT_INVENTORY_SELECTED:
					handler.onInventorySelected(((Integer) param).intValue());
					break;
				case ACTION_EVENT_INVENTORY_BACK_SELECTED:
					handler.onInventoryBackSelected();
					break;
				case ACTION_EVENT_INVENTORY_FIX_SELECTED:
					handler.onInventoryFixSelected();
					break;
				case ACTION_EVENT_TEXT_LIST_CHANGED:
					handler.onTextListChanged(((Integer) param).intValue());
					break;
				case ACTION_EVENT_TEXT_LIST_SELECTED:
					handler.onTextListSelected(((Integer) param).intValue());
					break;
				case ACTION_EVENT_TEXT_LIST_BACK_SELECTED:
					handler.onTextListBackSelected(((Boolean) param)
							.booleanValue());
					break;
				case ACTION_EVENT_NUMBER_CHANGED:
					handler.onNumberChanged(((Integer) param).intValue());
					break;
				case ACTION_EVENT_NUMBER_CANCEL:
					handler.onNumberCancel();
					break;
				case ACTION_EVENT_NUMBER_SELECTED:
					handler.onNumberSelected(((Integer) param).intValue());
					break;
				case ACTION_EVENT_TEXT_CHANGED:
					handler.onTextChanged((String) param);
					break;
				case ACTION_EVENT_TEXT_SELECTED:
					handler.onTextSelected((String) param);
					break;
				case ACTION_EVENT_TEXT_DECLANE:
					handler.onTextDeclane();
					break;
				case ACTION_EVENT_YES_NO_SELECTED:
					// Both booleans of the two-element array are passed on.
					handler.onYesNoSelected(((boolean[]) param)[0],
							((boolean[]) param)[1]);
					break;
				case ACTION_EVENT_YES_NO_CHANGED:
					handler.onYesNoChanged();
					break;
				case ACTION_EVENT_OK_SELECTED:
					handler.onOKSelected();
					break;
				case ACTION_EVENT_OK_CHANGED:
					handler.onOKChanged();
					break;
				}
			}
		}
	}

	public void drawSoftHelp(Graphics g) {

	}

	/**
	 * Releases go to both activities whatever the bottom window's state.
	 */
	public void releaseAllEvent() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null) {
				currentBottomGUIActivity.releasAll();
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.releasAll();
			}
		}
	}

	public boolean isReplaceable() {
		return !lockReplace;
	}

	public void onAfterHardLoad() {

	}

	/**
	 * Example: num 2 gives two press/release pairs on down, -1 one pair on up, 0 nothing.
	 */
	public void wheelRot(int num) {
		while (num > 0) {
			num--;
			pressDown();
			releasDown();
		}
		while (num < 0) {
			num++;
			pressUp();
			releasUp();
		}
	}

	public void movePointer(int x, int y) {

	}

	/**
	 * The first layer that consumes the press wins: bottom (only while controllable), then top,
	 * then background.
	 */
	public void pressPointer(int x, int y) {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				if (currentBottomGUIActivity.uiConteiner.pressPointer(x, y)) {
					return;
				}
			}
			if (currentTopGUIActivity != null) {
				if (currentTopGUIActivity.uiConteiner.pressPointer(x, y)) {
					return;
				}
			}
			innerUIContainer.pressPointer(x, y);
		}
	}

	/**
	 * Drags and releases reach every layer; nothing is consumed.
	 */
	public void dragPointer(int x, int y) {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				currentBottomGUIActivity.uiConteiner.dragPointer(x, y);
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.uiConteiner.dragPointer(x, y);
			}
			innerUIContainer.dragPointer(x, y);
		}
	}

	public void releasPointer(int x, int y) {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				currentBottomGUIActivity.uiConteiner.releasPointer(x, y);
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.uiConteiner.releasPointer(x, y);
			}
			innerUIContainer.releasPointer(x, y);

			// After the component releases, each activity clears its own pointer state.
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				currentBottomGUIActivity.realeasPointerAll();
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.realeasPointerAll();
			}
		}
	}

	/**
	 * Routing used by every key method below: the bottom activity only while VISIBLE or
	 * TO_VISIBLE, the top activity always, so both can receive the same key.
	 */
	public void pressLeftSoft() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				currentBottomGUIActivity.clickLeftSoft();
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.clickLeftSoft();
			}
		}
	}

	public void pressRightSoft() {
		pressRightSoft(false);
	}

	/**
	 * byBackgroundClick is true only when the press comes from a tap on the background component.
	 */
	public void pressRightSoft(boolean byBackgroundClick) {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				currentBottomGUIActivity.clickRightSoft(byBackgroundClick);
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.clickRightSoft(byBackgroundClick);
			}
		}
	}

	/**
	 * Soft-key releases and the star, sharp, 1, 3, 7, 9 and 0 keys are accepted but have no effect
	 * here.
	 */
	public void releasLeftSoft() {

	}

	public void releasRightSoft() {

	}

	public void pressStar() {

	}

	public void pressSharp() {

	}

	public void press1() {

	}

	public void press3() {

	}

	public void press7() {

	}

	public void press9() {

	}

	public void press0() {

	}

	public void releasStar() {

	}

	public void releasSharp() {

	}

	public void releas1() {

	}

	public void releas3() {

	}

	public void releas7() {

	}

	public void releas9() {

	}

	public void releas0() {

	}

	public void pressLeft() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				currentBottomGUIActivity.pressLeft();
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.pressLeft();
			}
		}
	}

	public void pressRight() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				currentBottomGUIActivity.pressRight();
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.pressRight();
			}
		}
	}

	public void pressUp() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				currentBottomGUIActivity.pressUp();
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.pressUp();
			}
		}
	}

	public void pressDown() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				currentBottomGUIActivity.pressDown();
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.pressDown();
			}
		}
	}

	public void pressFire() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				currentBottomGUIActivity.pressFire();
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.pressFire();
			}
		}
	}

	/**
	 * Key releases are forwarded to the activities' release-all variants.
	 */
	public void releasLeft() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				currentBottomGUIActivity.releasLeftAll();
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.releasLeftAll();
			}
		}
	}

	public void releasRight() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				currentBottomGUIActivity.releasRightAll();
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.releasRightAll();
			}
		}
	}

	public void releasUp() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				currentBottomGUIActivity.releasUpAll();
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.releasUpAll();
			}
		}
	}

	public void releasDown() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				currentBottomGUIActivity.releasDownAll();
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.releasDownAll();
			}
		}
	}

	public void releasFire() {
		synchronized (lockObject) {
			if (currentBottomGUIActivity != null && isBotWindowContorollable()) {
				currentBottomGUIActivity.realeasFire();
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.realeasFire();
			}
		}
	}

	// UI HANDLER
	public void paintUIComponentOver(UIComponent uiComponent, Graphics g) {

	}

	public void paintUIComponent(UIComponent uiComponent, Graphics g) {

	}

	/**
	 * A tap on the background acts as a right-soft press with byBackgroundClick true, followed by
	 * the empty release.
	 */
	public void clickUIComponent(UIComponent uiComponent) {
		switch (uiComponent.id) {
		case UI_ID_BACKGROUND:
			pressRightSoft(true);
			releasRightSoft();
			break;
		}
	}

	public void dragUIComponent(UIComponent uiComponent, int dx, int dy, int x,
			int y) {

	}

	public void kineticDragUIComponent(UIComponent uiComponent, int dx, int dy) {

	}

	public void pressUIComponent(UIComponent uiComponent, int x, int y) {

	}

	public void releaseUIComponent(UIComponent uiComponent, int x, int y) {

	}

	public void releasPressedUIComponent(UIComponent uiComponent) {

	}

	public void flingUIComponent(UIComponent uiComponent, int velX, int velY) {

	}

	public void clickUIComponent(UIComponent uiComponent, int x, int y) {

	}

	/**
	 * Only ever sets the confirm flag; it is cleared when a new top slide starts. Example: hiding
	 * (-1) with a first step of -5 confirms it.
	 */
	public void animateYUIComponent(UIComponent uiComponent, int delta) {
		switch (uiComponent.id) {
		case UI_ID_TOP_WINDOW:
			if (!topWindowAnimateYDirectionConfirm) {
				if (topWindowAnimateYDirection < 0 && delta < 0) {
					topWindowAnimateYDirectionConfirm = true;
				}
				if (topWindowAnimateYDirection > 0 && delta > 0) {
					topWindowAnimateYDirectionConfirm = true;
				}
				if (topWindowAnimateYDirection == 0 && delta == 0) {
					topWindowAnimateYDirectionConfirm = true;
				}
			}

			break;
		}
	}

	/**
	 * Bottom: the end of a hide calls disableBotWindow, which also promotes a pending activity;
	 * the end of a show sets VISIBLE and promotes one if pending.
	 */
	public void finishAnimationYUIComponent(UIComponent uiComponent) {
		synchronized (lockObject) {
			switch (uiComponent.id) {
			case UI_ID_BOTTOM_WINDOW:
				switch (botWindowState) {
				case WINDOW_STATE_HIDEN:
				case WINDOW_STATE_TO_HIDEN:
					disableBotWindow();
					break;
				case WINDOW_STATE_VISIBLE:
				case WINDOW_STATE_TO_VISIBLE:
					botWindowState = WINDOW_STATE_VISIBLE;
					if (willBottomGUIActivity != null) {
						tryActivateBotActivity();
					}
					break;
				}
				break;
			case UI_ID_TOP_WINDOW:
				topPrevAnimation = null;
				// Top: direction and confirm are reset. If a text was queued while the top
				// appeared, it replaces the current one at once; the end of a hide disables the
				// top, which activates any queued text.
				int was = topWindowAnimateYDirection;
				topWindowAnimateYDirection = 0;
				topWindowAnimateYDirectionConfirm = true;

				if (was > 0) {
					if (willTopGUIActivity != null) {
						disableTopWindow();
						topWindow.forceAnimationY();
					}
				} else if (was < 0) {
					disableTopWindow();
				}

				break;
			}
		}
	}

	/**
	 * Each non-zero height step makes the bottom activity recompute its layout, as does each width
	 * step below.
	 */
	public void animateHeightUIComponent(UIComponent uiComponent, int delta) {
		synchronized (lockObject) {
			switch (uiComponent.id) {
			case UI_ID_BOTTOM_WINDOW:
				if (currentBottomGUIActivity != null && delta != 0) {
					currentBottomGUIActivity.recalcParams();
				}
				break;
			}
		}
	}

	public void finishAnimationHeightUIComponent(UIComponent uiComponent) {

	}

	public void animateWidthUIComponent(UIComponent uiComponent, int delta) {
		synchronized (lockObject) {
			switch (uiComponent.id) {
			case UI_ID_BOTTOM_WINDOW:
				if (currentBottomGUIActivity != null && delta != 0) {
					currentBottomGUIActivity.recalcParams();
				}
				break;
			}
		}
	}

	public void finishAnimationWidthUIComponent(UIComponent uiComponent) {

	}

	public void animateXUIComponent(UIComponent uiComponent, int delta) {

	}

	public void finishAnimationXUIComponent(UIComponent uiComponent) {

	}

	public void overUIComponent(UIComponent uiComponent, int x, int y,
			boolean first) {
	}

	// HELP TOOLS
	public static void positionateSoftButtons(boolean justMid,
			UIConteiner uiConteiner, UIComponentHandler componentHandler,
			int screenWidth, int screenHeight, MystFont font, int lineSpacing) {
		positionateSoftButtons(
				justMid ? POSITIONATE_SOFT_TYPE_JUST_MID
						: POSITIONATE_SOFT_TYPE_TWO, uiConteiner,
				componentHandler, screenWidth, screenHeight, font, lineSpacing);
	}

	/**
	 * JUST_MID adds the mid key at full width, TWO adds left and right at half width each, ALL
	 * adds all three; any other value adds nothing.
	 */
	public static void positionateSoftButtons(int positionateType,
			UIConteiner uiConteiner, UIComponentHandler componentHandler,
			int screenWidth, int screenHeight, MystFont font, int lineSpacing) {
		if (positionateType == POSITIONATE_SOFT_TYPE_JUST_MID
				|| positionateType == POSITIONATE_SOFT_TYPE_ALL) {
			uiConteiner.addComponent(new UIComponent(componentHandler,
					menuDecorator, UI_MID_SOFT, 3, false,
					screenWidth, screenHeight, 3, 0, 5, 0, 1, screenWidth, 0,
					getSoftkeyHeight(font, lineSpacing)));
		}
		if (positionateType == POSITIONATE_SOFT_TYPE_TWO
				|| positionateType == POSITIONATE_SOFT_TYPE_ALL) {
			uiConteiner.addComponent(new UIComponent(componentHandler,
					menuDecorator, UI_LEFT_SOFT, 1, false,
					screenWidth, screenHeight, 0, 0, 5, 0, 1, screenWidth / 2,
					0, getSoftkeyHeight(font, lineSpacing)));
			uiConteiner.addComponent(new UIComponent(componentHandler,
					menuDecorator, UI_RIGHT_SOFT, 2, false,
					screenWidth, screenHeight, 2, 0, 5, 0, 1, screenWidth / 2,
					0, getSoftkeyHeight(font, lineSpacing)));
		}
	}

	/**
	 * Centres the text inside widthContent minus a 2-pixel margin on each side; text too wide is
	 * drawn from x 2 through the writeText overload given the width limit. Example: widthContent
	 * 60 gives wc 56, and a 40-pixel text is drawn at x 10.
	 */
	public static void paintSoftButtons(UIComponent uiComponent, Graphics g,
			String left, String right, String mid, MystFont font, int softSpacing) {
		switch (uiComponent.id) {
		case UI_LEFT_SOFT:
		case UI_RIGHT_SOFT:
			String text = "";
			int textWidth = 0;
			switch (uiComponent.id) {
			case UI_LEFT_SOFT:
				text = left;
				textWidth = font.getTextWidth(text);
				break;
			case UI_RIGHT_SOFT:
				text = right;
				textWidth = font.getTextWidth(text);
				break;
			}
			int wc = uiComponent.widthContent - 2 * 2;
			if (wc >= textWidth) {
				font.writeText(g, text, 2 + (wc - textWidth) / 2, softSpacing);
			} else {
				font.writeText(g, text, 2, softSpacing, wc, '\u0259');
			}
			break;
		case UI_MID_SOFT:
			textWidth = font.getTextWidth(mid);
			wc = uiComponent.widthContent - 2 * 2;
			if (wc >= textWidth) {
				font.writeText(g, mid, 2 + (wc - textWidth) / 2, softSpacing);
			} else {
				font.writeText(g, mid, 2, softSpacing, wc, '\u0259');
			}
			break;
		}
	}

	/**
	 * Example: fontHeight 12 and spacing 4 give 20.
	 */
	public static int getSoftkeyHeight(MystFont font, int softSpacing) {
		return font.fontHeight + softSpacing * 2;
	}

	/**
	 * Writes into result[0] and result[1] (the array needs two entries) the top and bottom of the
	 * screen band left free by the windows, with a 2-pixel gap. Example: a top window at y 10 with
	 * height 40 gives result[0] = 52; with no bottom window, result[1] is the camera height minus
	 * the softkey height minus 2.
	 */
	public void getFloatScreenSpace(int[] result) {
		if (isTopActive()) {
			result[0] = topWindow.yByPosition + topWindow.heightByPosition + 2;
		} else {
			result[0] = 2;
		}

		if (isBottomActive() && currentBottomGUIActivity != null
				&& currentBottomGUIActivity.isUseBotWindow()) {
			result[1] = botWindow.yByPosition - 2;
		} else {
			result[1] = Com.cameraScreen.getCh()
					- getSoftkeyHeight(font, softSpacing) - 2;
		}
	}
}
