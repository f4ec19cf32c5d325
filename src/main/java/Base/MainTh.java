/*
 * Runs the game loop of a canvas on its own thread. Platform input callbacks queue small int
 * arrays in actionsQueue, and each pass of run drains that queue into the top screen handler, then
 * ticks and paints the active handlers. Up to two PFter handlers are active at once: the second,
 * when set, gets all input and draws the soft-key help, while both are ticked and painted, first
 * then second. Shared state is split over four monitors: actionsLock for the queue and press
 * flags, pfterLock for the handler slots, changeSizeLock for a pending resize, and paintLock for
 * drawing. Each pass applies a pending resize, runs functional, paints, then requests a repaint
 * and waits up to a second for it.
 */
package Base;

import Engine.Mystery;
import Engine.Threader;

import Moduls.EnemysMap;
import Moduls.PFter;

import ralroto.client.BattleTh;

import com.welvoto.framework.FrameWork;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Action codes below are the first int of each queued array; press and release codes are kept
 * apart so keyReleased can map a key back to its press code and check wasPressesKeys.
 */
public class MainTh extends Threader
{
	private static final int	ACTION_RELEAS_POINTER	= 1;
	private static final int	ACTION_DRAG_POINTER		= 2;
	private static final int	ACTION_PRESS_POINTER	= 3;
	private static final int	ACTION_WHEEL_ROT		= 4;
	private static final int	ACTION_MOVE_POINTER		= 5;
	private static final int	ACTION_PRESS_KEY_STAR	= 6;
	private static final int	ACTION_PRESS_KEY_SHARP	= 7;
	private static final int	ACTION_PRESS_KEY_1		= 8;
	private static final int	ACTION_PRESS_KEY_3		= 9;
	private static final int	ACTION_PRESS_KEY_7		= 10;
	private static final int	ACTION_PRESS_KEY_9		= 11;
	private static final int	ACTION_PRESS_KEY_0		= 12;
	private static final int	ACTION_PRESS_LEFT_SOFT	= 13;
	private static final int	ACTION_PRESS_RIGHT_SOFT	= 14;
	private static final int	ACTION_PRESS_UP			= 15;
	private static final int	ACTION_PRESS_DOWN		= 16;
	private static final int	ACTION_PRESS_LEFT		= 17;
	private static final int	ACTION_PRESS_RIGHT		= 18;
	private static final int	ACTION_PRESS_FIRE		= 19;
	private static final int	ACTION_RELEASE_KEY_STAR		= 20;
	private static final int	ACTION_RELEASE_KEY_SHARP	= 21;
	private static final int	ACTION_RELEASE_KEY_1		= 22;
	private static final int	ACTION_RELEASE_KEY_3		= 23;
	private static final int	ACTION_RELEASE_KEY_7		= 24;
	private static final int	ACTION_RELEASE_KEY_9		= 25;
	private static final int	ACTION_RELEASE_KEY_0		= 26;
	private static final int	ACTION_RELEASE_LEFT_SOFT	= 27;
	private static final int	ACTION_RELEASE_RIGHT_SOFT	= 28;
	private static final int	ACTION_RELEASE_UP			= 29;
	private static final int	ACTION_RELEASE_DOWN			= 30;
	private static final int	ACTION_RELEASE_LEFT			= 31;
	private static final int	ACTION_RELEASE_RIGHT		= 32;
	private static final int	ACTION_RELEASE_FIRE			= 33;
	/**********************************************************************************************/
	private boolean[] wasPressesKeys = new boolean[34];
	/**
	 * Gates drag and release events: neither is queued unless a press was queued since the last
	 * release or clear.
	 */
	private boolean wasPointerPressed = false;
	/**********************************************************************************************/
	private final Object paintLock = new Object();
	private final Object actionsLock = new Object();
	/**
	 * Each element is an int[] whose element 0 is an action code, followed by coordinates or a
	 * wheel amount; functional and clearActions swap in a new Vector so the old one can be read
	 * outside the lock.
	 */
	private Vector actionsQueue = new Vector();
	/**
	 * When true the loop neither paints nor waits, and isPFterController answers false.
	 */
	public boolean stopFunctionate = false;
	/**
	 * Set while the display is away; blocks input dispatch and drawing, and queued events drained
	 * meanwhile are dropped.
	 */
	public boolean stopPaint = false;
	/**
	 * When true, functional calls functionateUnderDrawProgress instead of dispatching input, and
	 * the loop skips its own paint.
	 */
	public boolean isDrawProgress = false;
	private final Object pfterLock = new Object();
	/**
	 * When true, setPFter1 and setPFter2 refuse every change.
	 */
	private boolean isFinalPFter = false;
	private PFter curPFter1 = null;
	private PFter curPFter2 = null;
	/**
	 * Handlers replaced since the last pass; only the first one replaced is kept until functional
	 * sends it releaseAllEvent and clears the field.
	 */
	private PFter prevPFter1 = null;
	private PFter prevPFter2 = null;
	/**
	 * The handler that got input on the previous pass, used to fire onSetAssHandlerEvent once
	 * whenever the receiver changes.
	 */
	private PFter prevKeyHandler = null;
	/**
	 * When not empty, paint draws it in white on a black 200 by 16 strip at the top left.
	 */
	public static String text = "";
	private final Object changeSizeLock = new Object();
	/**
	 * Pending size from sizeChanged, -1 meaning none; consumed by tryApplyNewResolution.
	 */
	private int changeSizeW = -1;
	private int changeSizeH = -1;
	
	/**
	 * Set by handler changes and clearActions to stop the dispatch loop in functional partway, so
	 * the rest of the batch is discarded.
	 */
	private boolean skipActions = false;
	private boolean wasPaintError = false;
	/**
	 * Passes counted in the current one-second window, and the count of the last full window.
	 */
	private int fpsLastVal = 0;
	private int fpsAccumVal = 0;
	private long fpsLastTick = 0;
	
	public MainTh()
	{
		super();
		setFullScreenMode(true);
		
		reset();
	}
	
	public void reset()
	{
		stopPaint = false;
		Com.showCursor();
	}
	
	protected void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);
		// Only records the size; tryApplyNewResolution applies it at the start of a loop pass or
		// in paintProgress, not inside this callback.
		synchronized(changeSizeLock) {
			changeSizeW = w;
			changeSizeH = h;
		}
	}
	
	/**
	 * Setting skipActions also stops a batch functional is dispatching right now, after the
	 * current event.
	 */
	public void clearActions() {
		synchronized(actionsLock) {
			actionsQueue = new Vector();
		}
		skipActions = true;
	}
	
	public PFter getPFter1() {
		synchronized(pfterLock) {
			return curPFter1;
		}
	}
	
	/**
	 * The input receiver: the second slot if set, otherwise the first, which may be null.
	 */
	public PFter getTopPFter() {
		synchronized(pfterLock) {
			if(curPFter2 != null) {
				return curPFter2;
			} else {
				return curPFter1;
			}
		}
	}
	
	/**
	 * True only for the handler that now receives input and only while neither stop flag is set;
	 * with both slots filled, the first slot's handler gets false.
	 */
	public boolean isPFterController(final PFter pFter) {
		if(pFter == null) {
			return false;
		}
		if(stopPaint || stopFunctionate) {
			return false;
		}
		synchronized(pfterLock) {
			if(pFter == curPFter2) {
				return true;
			} else if((pFter == curPFter1) && (curPFter2 == null)){
				return true;
			} else {
				return false;
			}
		}
	}
	
	/** @return возвращает true если смена прошла нормально */
	public boolean setPFter1(PFter pFter) {
		// Returns false when changes are final, when the current first handler is not replaceable,
		// or when the same handler is passed; press flags are cleared only if no second handler
		// exists, since otherwise the first was not receiving input.
		synchronized(pfterLock) {
			if(isFinalPFter) {
				return false;
			}
			if(curPFter1 != null && !curPFter1.isReplaceable()) {
				return false;
			}
			if(pFter != curPFter1) {
				skipActions = true;
				if(curPFter1 != null && prevPFter1 == null) {
					prevPFter1 = curPFter1;
				}
				curPFter1 = pFter;
				if(curPFter2 == null) {
					cleareWasPresses();
				}
			} else {
				return false;
			}
			return true;
		}
	}
	
	/** @return возвращает true если смена прошла нормально */
	public boolean setPFter2(PFter pFter) {
		// Passing null removes the overlay so input goes back to the first slot; both current
		// handlers are remembered as previous, so the next pass releases held input on each.
		synchronized(pfterLock) {
			if(isFinalPFter) {
				return false;
			}
			if(curPFter2 != null && !curPFter2.isReplaceable()) {
				return false;
			}
			if(pFter != curPFter2) {
				skipActions = true;
				if(curPFter1 != null && prevPFter1 == null) {
					prevPFter1 = curPFter1;
				}
				if(curPFter2 != null && prevPFter2 == null) {
					prevPFter2 = curPFter2;
				}
				curPFter2 = pFter;
				cleareWasPresses();
			} else {
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Empties the queue in place without setting skipActions, so a batch functional already took
	 * keeps being dispatched.
	 */
	public void stopAllActions() {
		synchronized (actionsLock) {
			actionsQueue.removeAllElements();
		}
	}
	
	public void callReleasAllEvent() {
		synchronized (pfterLock) {
			if(curPFter1 != null) {
				curPFter1.releaseAllEvent();
			}
			if(curPFter2 != null) {
				curPFter2.releaseAllEvent();
			}
		}
	}
	
	/**
	 * Snapshots the slots and previous handlers under pfterLock and swaps out the queue under
	 * actionsLock, then does all work without holding either lock.
	 */
	public void functional() {
		PFter pfter1, pfter2;
		final PFter prevpfter1, prevpfter2;
		synchronized (pfterLock) {
			pfter1 = curPFter1;
			pfter2 = curPFter2;
			prevpfter1 = prevPFter1;
			prevpfter2 = prevPFter2;
			prevPFter1 = null;
			prevPFter2 = null;
		}
		Vector tempActions;
		synchronized (actionsLock) {
			tempActions = actionsQueue;
			actionsQueue = new Vector();
		}
		try {
			// Replaced handlers get releaseAllEvent before any new input is dispatched.
			if(prevpfter1 != null) {
				prevpfter1.releaseAllEvent();
			}
			if(prevpfter2 != null) {
				prevpfter2.releaseAllEvent();
			}
			long time = System.currentTimeMillis();
			// Once at least 1000 ms passed since the last window start, the count of that window
			// moves to fpsLastVal; e.g. 30 passes in a second give fpsLastVal 30.
			if(time - fpsLastTick >= 1000) {
				fpsLastTick = time;
				fpsLastVal = fpsAccumVal;
				fpsAccumVal = 0;
			}
			++fpsAccumVal;
			if(!isDrawProgress) {
				{
					PFter curKey = null;
					if(pfter2 != null) {
						curKey = pfter2;
					} else if(pfter1 != null) {
						curKey = pfter1;
					}
					// Fires on the first pass with a receiver and each time the receiver differs
					// from the previous pass, including a switch back.
					if(curKey != null && prevKeyHandler != curKey) {
						curKey.onSetAssHandlerEvent();
					}
					prevKeyHandler = curKey;
					if(curKey != null && !stopPaint) {
						// исполняем действия
						skipActions = false;
						for(int i=0; i<tempActions.size() && !skipActions; ++i) {
							int[] arr = (int[])tempActions.elementAt(i);
							switch(arr[0]) {
								case ACTION_RELEAS_POINTER:	curKey.releasPointer(arr[1], arr[2]);	break;
								case ACTION_DRAG_POINTER:	curKey.dragPointer(arr[1], arr[2]);		break;
								case ACTION_PRESS_POINTER:	curKey.pressPointer(arr[1], arr[2]);	break;
								case ACTION_WHEEL_ROT:		curKey.wheelRot(arr[1]);				break;
								case ACTION_MOVE_POINTER:	curKey.movePointer(arr[1], arr[2]);		break;
								case ACTION_PRESS_KEY_STAR:		curKey.pressStar();			break;
								case ACTION_PRESS_KEY_SHARP:	curKey.pressSharp();		break;
								case ACTION_PRESS_KEY_1:		curKey.press1();			break;
								case ACTION_PRESS_KEY_3:		curKey.press3();			break;
								case ACTION_PRESS_KEY_7:		curKey.press7();			break;
								case ACTION_PRESS_KEY_9:		curKey.press9();			break;
								case ACTION_PRESS_KEY_0:		curKey.press0();			break;
								case ACTION_PRESS_LEFT_SOFT:	curKey.pressLeftSoft();		break;
								case ACTION_PRESS_RIGHT_SOFT:	curKey.pressRightSoft();	break;
								case ACTION_PRESS_UP:		curKey.pressUp();			break;
								case ACTION_PRESS_DOWN:		curKey.pressDown();			break;
								case ACTION_PRESS_LEFT:		curKey.pressLeft();			break;
								case ACTION_PRESS_RIGHT:	curKey.pressRight();		break;
								case ACTION_PRESS_FIRE:	curKey.pressFire();				break;
								case ACTION_RELEASE_KEY_STAR:		curKey.releasStar();			break;
								case ACTION_RELEASE_KEY_SHARP:		curKey.releasSharp();			break;
								case ACTION_RELEASE_KEY_1:			curKey.releas1();				break;
								case ACTION_RELEASE_KEY_3:			curKey.releas3();				break;
								case ACTION_RELEASE_KEY_7:			curKey.releas7();				break;
								case ACTION_RELEASE_KEY_9:			curKey.releas9();				break;
								case ACTION_RELEASE_KEY_0:			curKey.releas0();				break;
								case ACTION_RELEASE_LEFT_SOFT:		curKey.releasLeftSoft();		break;
								case ACTION_RELEASE_RIGHT_SOFT:		curKey.releasRightSoft();		break;
								case ACTION_RELEASE_UP:		curKey.releasUp();				break;
								case ACTION_RELEASE_DOWN:	curKey.releasDown();			break;
								case ACTION_RELEASE_LEFT:	curKey.releasLeft();			break;
								case ACTION_RELEASE_RIGHT:	curKey.releasRight();			break;
								case ACTION_RELEASE_FIRE:	curKey.releasFire();			break;
							}
						}
					}
				}
				
				// Both handlers tick each pass regardless of which one got input, then the global
				// tick runs.
				if(pfter1 != null) {
					pfter1.functionate();
				}
				if(pfter2 != null) {
					pfter2.functionate();
				}
				GameCommons.instance.functionalGlobal();
			} else {
				if(pfter1 != null) {
					pfter1.functionateUnderDrawProgress();
				}
				if(pfter2 != null) {
					pfter2.functionateUnderDrawProgress();
				}
			}
		} catch(Exception e) {
			Com.SendMistace("Error in Functional all", true, false, e);
			Com.SendMistace("Error in Functional " + BattleTh.pressFireStep + " " + BattleTh.funcStep + e.toString() + getCurrentSost()+" "+EnemysMap.closeEnsPhase, true, true, e);
		}
	}
	
	private boolean pendingPaintBar = false;
	private boolean pendingPaintPFters = false;
	
	/**
	 * Under render type 2 or Com.isEverythingBad, drawing happens only with graphics passed from
	 * paint; calls without them just record the flags for paint to use. Otherwise drawing goes
	 * into Mystery.GBuffer, which paint copies to screen.
	 */
	private void paintInner(boolean paintBar, boolean paintPFters, Graphics overGraphics) {
		boolean useOvergraphics;
		// при типе рендера 2 рисуем только внутри paint() на переданном Graphics
		if(Com.isEverythingBad || (FrameWork.getInstance().getCurrentRenderType() == 2)) {
			if(overGraphics == null) {
				pendingPaintBar = paintBar;
				pendingPaintPFters = paintPFters;
				return;
			}
			useOvergraphics = true;
		} else {
			useOvergraphics = false;
		}
		// Atlases are committed before the stopPaint check, so this happens even when drawing is
		// suppressed.
		FrameWork.getInstance().commitAtlases();
		
		if (stopPaint) {
			return;
		}
		
		Graphics useGraphics = (useOvergraphics)?overGraphics:Mystery.GBuffer;

		PFter pfter1, pfter2;
		synchronized (pfterLock) {
			pfter1 = curPFter1;
			pfter2 = curPFter2;
		}
		
		try {
			synchronized(paintLock) {
				// Translation is reset to the origin and the clip widened to the full screen,
				// since earlier drawing may have left an offset or a smaller clip.
				useGraphics.translate(-useGraphics.getTranslateX(), -useGraphics.getTranslateY());
				useGraphics.setClip(0, 0, Mystery.scrWidth, Mystery.scrHeight);
				if(paintPFters) {
					boolean du = isDrawProgress;
					try {
						if(pfter1 != null) {
							pfter1.paint(useGraphics, du);
						}
						if(pfter2 != null) {
							pfter2.paint(useGraphics, du);
						}
						
						GameCommons.instance.paintGlobal(useGraphics);
						
						// рисуем подсказки к мягким клавишам
						if(pfter2 != null) {
							pfter2.drawSoftHelp(useGraphics);
						} else if(pfter1 != null) {
							pfter1.drawSoftHelp(useGraphics);
						}
					} catch(Exception e) {
						// While the progress display is up, handler paint errors are swallowed so
						// the progress bar still draws; otherwise they go to the outer handler.
						if(!du) {
							throw e;
						}
					}
				}
				if(paintBar) {
					Com.PrBarTh.paint(useGraphics);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Only the first paint error is reported; wasPaintError is never reset here, so later
			// errors only print a stack trace.
			if(!wasPaintError) {
				Com.SendMistace("Error in MainTh paintAll2 all", true, false, e);
				Com.SendMistace("Error in MainTh paintAll2 is " + paintBar + " " + paintPFters + " " + e.toString() + getCurrentSost(), true, false, e);
			}
			wasPaintError = true;
		}
	}
	
	/**
	 * Applies any pending resize, then draws both handler layers and the progress bar; under
	 * render type 2 this only records flags for paint.
	 */
	public void paintProgress()
	{
		Mystery.InitFPS();
		tryApplyNewResolution(true);
		paintInner(true, true, null);
	}
	
	public void paint(Graphics gr)
	{
		// Runs on the platform paint thread; wasPaint is set even when stopPaint is true, so the
		// loop's wait ends.
		synchronized(paintLock) {
			if(Com.isEverythingBad || (FrameWork.getInstance().getCurrentRenderType() == 2)) {
				paintInner(pendingPaintBar, pendingPaintPFters, gr);
			} else {
				Mystery.drawBuffer(gr);
			}
			if(stopPaint) {
				wasPaint = true;
				return;
			}
			if(!text.equals("")) {
				gr.setColor(0);
				gr.fillRect(0, 0, 200, 16);
				gr.setColor(0xFFFFFF);
				gr.drawString(text, 0, 0, 0);
			}
			wasPaint = true;
		}
	}
	
	public void onAfterHardLoad() {
		PFter pfter1, pfter2;
		synchronized (pfterLock) {
			pfter1 = curPFter1;
			pfter2 = curPFter2;
		}
		if(pfter1 != null) {
			pfter1.onAfterHardLoad();
		}
		if(pfter2 != null) {
			pfter2.onAfterHardLoad();
		}
	}
	
	/**
	 * Reads the slots without pfterLock; the result only goes into error reports.
	 */
	public String getCurrentSost() {
		String g = "";
		if(curPFter1 != null) {
			g += "curPFter1 = " + curPFter1.getClass().toString() + "; ";
		}
		if(curPFter2 != null) {
			g += "curPFter2 = " + curPFter2.getClass().toString() + "; ";
		}
		return g;
	}
	
	public void run()
    {
		FrameWork.makeThreadBackgroundInRun();
		Mystery.InitFPS();
		try {
			// An exception escaping a pass is reported once and ends the loop.
			while(isActive) {
				inLoopForIOS();
			}
		} catch(Exception e) {
			Com.SendMistace("Error in MainTh is "+e.toString(), true, true, e);
		}
	}
	
	private boolean wasPaint = false;
	private long wasPaintStartTime = -1;
	
	private void inLoopForIOS() {
		tryApplyNewResolution(false);
		Mystery.InitFPS();
		functional();
		// With stopFunctionate set, a pass only applies a resize and runs functional, with no
		// paint, wait or sleep.
		boolean usePaint = !stopFunctionate;
		if(usePaint) {
			if(!isDrawProgress) {
				paintInner(false, true, null);
			}
		}
		if(usePaint) {
			if(!stopPaint) {
				wasPaint = false;
				wasPaintStartTime = System.currentTimeMillis();
				repaint();
				// ждём отрисовки, но не дольше секунды
				while (!wasPaint && !stopPaint && !stopFunctionate && (System.currentTimeMillis() - wasPaintStartTime < 1000L)) {
					Thread.yield();
					try {
						if(FrameWork.getInstance().getCurrentRenderType() == 1) {
							java.lang.Thread.sleep(5);
						}
					} catch(InterruptedException e) { }
				}
			}
			// Another 5 ms pause between passes under render type 1.
			try {
				if(FrameWork.getInstance().getCurrentRenderType() == 1) {
					java.lang.Thread.sleep(5);
				}
			} catch(InterruptedException e) { }
			Thread.yield();
		}
	}
	
	/**
	 * Takes and clears the pending size under the lock and applies it outside it; if either side
	 * is below 1, nothing is taken or applied. E.g. after sizeChanged(240, 320) the first call
	 * applies 240x320 and the next finds -1 and does nothing.
	 */
	private void tryApplyNewResolution(boolean justPaint) {
		int appSW = 0, appSH = 0;
		synchronized(changeSizeLock) {
			if((changeSizeW >= 1) && (changeSizeH >= 1)) {
				appSW = changeSizeW;
				appSH = changeSizeH;
				changeSizeW = -1;
				changeSizeH = -1;
			}
		}
		
		if((appSW > 0) && (appSH > 0)) {
			Com.ChangeResolution(appSW, appSH, justPaint);
			FrameWork.getInstance().appResolution(appSW, appSH);
		}
	}
	
	public void wheelRotate(int num)
	{
		// Closes any floating text before queueing, then queues the rotation amount.
		GameCommons.instance.closeFloatTextByClick();
		
		synchronized (actionsLock) {
			actionsQueue.addElement(new int[] { ACTION_WHEEL_ROT, num });
		}
	}
	
	public void pointerMoved(int x, int y)
	{
		synchronized (actionsLock) {
			actionsQueue.addElement(new int[] { ACTION_MOVE_POINTER, x, y });
		}
	}
	
	public void pointerPressed(int x, int y)
	{
		GameCommons.instance.closeFloatTextByClick();
			
		synchronized (actionsLock) {
			// The flag is set under the same lock as the queue, so a following drag or release
			// sees it.
			wasPointerPressed = true;
			actionsQueue.addElement(new int[] { ACTION_PRESS_POINTER, x, y });
		}
	}
	
	public void pointerDragged(int x, int y)
	{
		synchronized (actionsLock) {
			if(wasPointerPressed) {
				actionsQueue.addElement(new int[] { ACTION_DRAG_POINTER, x, y });
			}
		}
	}
	
	public void pointerReleased(int x, int y)
	{
		synchronized (actionsLock) {
			// A release is queued only after a queued press; the flag is cleared either way.
			if(wasPointerPressed) {
				actionsQueue.addElement(new int[] { ACTION_RELEAS_POINTER, x, y });
			}
			wasPointerPressed = false;
		}
	}
	
	public void keyPressed(int kk)
	{
		// Every press, repeats included, is queued, but floating text closes only when the key was
		// not already marked held.
		int actionCode = getPressActionCode(kk);
		if (actionCode >= 0) {
			addSimpleAction(actionCode);
			if(!wasPressesKeys[actionCode]) {
				GameCommons.instance.closeFloatTextByClick();
			}
			wasPressesKeys[actionCode] = true;
		}
	}
	
	private int getPressActionCode(int kk) {
		int actionCode = -1;
		// The getGameAction value picks an arrow or fire code first; for other values the listed
		// negative key codes map to soft keys, and keypad character codes map to star, sharp and
		// digits, with 2, 4, 5, 6 and 8 doubling as arrows and fire. Unmapped keys return -1.
		switch (getGameAction(kk)) {
			case 1:	actionCode = ACTION_PRESS_UP;		break;
			case 2:	actionCode = ACTION_PRESS_DOWN;		break;
			case 3:	actionCode = ACTION_PRESS_LEFT;		break;
			case 4:	actionCode = ACTION_PRESS_RIGHT;	break;
			case 5:	actionCode = ACTION_PRESS_FIRE;		break;
			default:
				if(kk == -6 || kk == -21 	|| kk == -1) {
					actionCode = ACTION_PRESS_LEFT_SOFT;
				}
				if(kk == -7 || kk == -22 || kk == -4) {
					actionCode = ACTION_PRESS_RIGHT_SOFT;
				}
				// коды символов цифровой клавиатуры
				switch (kk) {
					case 42:	actionCode = ACTION_PRESS_KEY_STAR;		break;
					case 35:	actionCode = ACTION_PRESS_KEY_SHARP;	break;
					case 48:	actionCode = ACTION_PRESS_KEY_0;		break;
					case 49:	actionCode = ACTION_PRESS_KEY_1;		break;
					case 51:	actionCode = ACTION_PRESS_KEY_3;		break;
					case 55:	actionCode = ACTION_PRESS_KEY_7;		break;
					case 57:	actionCode = ACTION_PRESS_KEY_9;		break;
					case 50:	actionCode = ACTION_PRESS_UP;			break;
					case 56:	actionCode = ACTION_PRESS_DOWN;			break;
					case 52:	actionCode = ACTION_PRESS_LEFT;			break;
					case 54:	actionCode = ACTION_PRESS_RIGHT;		break;
					case 53:	actionCode = ACTION_PRESS_FIRE;			break;
				}
		}
		return actionCode;
	}
	
	public void keyReleased(int kk)
	{
		// The release is queued only if its press was marked since the last clear, so after a
		// handler switch the new handler gets no release for a key pressed before it.
		int actionCode = getReleaseActionCode(kk);
		if (actionCode >= 0) {
			int pressCode = getPressActionCode(kk);
			if((pressCode < 0) || wasPressesKeys[pressCode]) {
				addSimpleAction(actionCode);
			}
			if(pressCode >= 0) {
				wasPressesKeys[pressCode] = false;
			}
		}
	}
	
	private int getReleaseActionCode(int kk) {
		int actionCode = -1;
		switch (getGameAction(kk)) {
			case 1:	actionCode = ACTION_RELEASE_UP;		break;
			case 2:	actionCode = ACTION_RELEASE_DOWN;	break;
			case 3:	actionCode = ACTION_RELEASE_LEFT;	break;
			case 4:	actionCode = ACTION_RELEASE_RIGHT;	break;
			case 5:	actionCode = ACTION_RELEASE_FIRE;	break;
			default:
				if (kk == -6 || kk == -21 	|| kk == -1) {
					actionCode = ACTION_RELEASE_LEFT_SOFT;
				}
				if (kk == -7 || kk == -22 || kk == -4) {
					actionCode = ACTION_RELEASE_RIGHT_SOFT;
				}
				// коды символов цифровой клавиатуры
				switch (kk) {
					case 42:	actionCode = ACTION_RELEASE_KEY_STAR;		break;
					case 35:	actionCode = ACTION_RELEASE_KEY_SHARP;		break;
					case 48:	actionCode = ACTION_RELEASE_KEY_0;			break;
					case 49:	actionCode = ACTION_RELEASE_KEY_1;			break;
					case 51:	actionCode = ACTION_RELEASE_KEY_3;			break;
					case 55:	actionCode = ACTION_RELEASE_KEY_7;			break;
					case 57:	actionCode = ACTION_RELEASE_KEY_9;			break;
					case 50:	actionCode = ACTION_RELEASE_UP;				break;
					case 56:	actionCode = ACTION_RELEASE_DOWN;			break;
					case 52:	actionCode = ACTION_RELEASE_LEFT;			break;
					case 54:	actionCode = ACTION_RELEASE_RIGHT;			break;
					case 53:	actionCode = ACTION_RELEASE_FIRE;			break;
				}
		}
		return actionCode;
	}
	
	private void addSimpleAction(int action) {
		synchronized (actionsLock) {
			// Key actions carry no payload, so the array holds only the code.
			actionsQueue.addElement(new int[] { action });
		}
	}
	
	public void cleareWasPresses() {
		// Clears under actionsLock, the lock the pointer callbacks use for wasPointerPressed.
		synchronized (actionsLock) {
			for(int i=0; i<wasPressesKeys.length; ++i) {
				wasPressesKeys[i] = false;
			}
			wasPointerPressed = false;
		}
	}
	
	public void onOutFromCurrentDisplay() {
		// Stops drawing and dispatch, then tells both handlers to let go of held input.
		Com.mainTh.stopPaint = true;
		callReleasAllEvent();
	}
	
	public void onInToCurrentDisplay() {
		// Clears stopPaint and announces the input receiver again; prevKeyHandler is left
		// unchanged.
		Com.mainTh.stopPaint = false;
		PFter curKey = null;
		PFter pfter1, pfter2;
		synchronized (pfterLock) {
			pfter1 = curPFter1;
			pfter2 = curPFter2;
		}
		if(pfter2 != null) {
			curKey = pfter2;
		} else if(pfter1 != null) {
			curKey = pfter1;
		}
		if (curKey != null) {
			curKey.onSetAssHandlerEvent();
		}
	}

	protected void showNotify()//фокус канваса
	{
		// Canvas shown or hidden: held input on both handlers is released.
		callReleasAllEvent();
	}
	
	protected void hideNotify()//фокус канваса
	{
		callReleasAllEvent();
	}
}
