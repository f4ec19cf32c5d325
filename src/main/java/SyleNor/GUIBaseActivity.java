/*
 * Base for GUI screens: it holds a UI container and the GUI handler, gives default layout sizes,
 * and turns held direction keys into repeated hold actions. A press sets a hold flag and fires one
 * step at once. functional, called once per frame, adds the frame time and fires further steps
 * each time the repeat interval passes. The release methods clear the flags. Subclasses override
 * the empty hooks. An axis never repeats while its repeat time is below 1, which is how the first
 * constructor leaves both axes.
 */
package SyleNor;

import Engine.Mystery;

public class GUIBaseActivity {
	public UIConteiner uiConteiner = new UIConteiner();
	protected GUIHandler guiHandler;

	private int timeAccumHoldVert = 0;
	private boolean holdDown = false;
	private boolean holdUp = false;
	private int holdVertStartTime = -1;
	private int holdVertRepeatTime = -1;

	private int timeAccumHoldHoriz = 0;

	private boolean holdLeft = false;
	private boolean holdRight = false;

	private int holdHorizStartTime = -1;
	private int holdHorizRepeatTime = -1;

	protected Object context = null;

	public GUIBaseActivity(GUIHandler guiHandler_, Object context_) {
		this.guiHandler = guiHandler_;
		this.context = context_;
	}

	public GUIBaseActivity(GUIHandler guiHandler_, int holdVertStartTime,
			int holdVertRepeatTime, int holdHorizStartTime,
			int holdHorizRepeatTime, Object context_) {
		this.holdVertStartTime = holdVertStartTime;
		this.holdVertRepeatTime = holdVertRepeatTime;
		this.holdHorizStartTime = holdHorizStartTime;
		this.holdHorizRepeatTime = holdHorizRepeatTime;
		this.guiHandler = guiHandler_;
		this.context = context_;
	}

	/**
	 * Clears every hold flag, so a key still held when the screen was left does not keep repeating
	 * after it is shown again.
	 */
	public void activate() {
		this.holdDown = false;
		this.holdLeft = false;
		this.holdRight = false;
		this.holdUp = false;
	}

	protected void recalcParams() {
	};

	public void onChangeResolution(int newWidth, int newheight) {
	};

	public boolean isUseBotWindow() {
		return true;
	}

	public int getBotWindowAddingOffset() {
		return GUIHandler.getSoftkeyHeight(guiHandler.font,
				guiHandler.softSpacing) + 8;
	}

	public int getPreferContentHeight(int availHeight) {
		return 0;
	}

	public int getPreferContentWidth() {
		// Takes the screen width minus both top offsets and caps it at 240. If the result is below
		// 188, it is raised to 188, but never past the screen width minus both borders.
		int w = guiHandler.screenWidth - GUIDecorator.SNAKE_TOP_OFF_X * 2;
		if (w > 240) {
			w = 240;
		}
		if (w < 188) {
			w = Math.min(188,
					guiHandler.screenWidth - GUIDecorator.SNAKE_BORDER_SIZE_X
							* 2);
		}

		return w;
	}

	public void functional(boolean useFontAnimation) {
		if (this.holdVertRepeatTime < 1) {

		} else {

			if (this.holdDown || this.holdUp) {
				this.timeAccumHoldVert += Mystery.FrameTimeI;
				if (this.timeAccumHoldVert >= this.holdVertRepeatTime) {
					// Fires every interval that has passed in one call and keeps the remainder.
					// For example, with a repeat of 100 and an accumulated 250, count is 2 and 50
					// carries over, so long frames lose no steps.
					int count = timeAccumHoldVert / holdVertRepeatTime;
					this.timeAccumHoldVert %= holdVertRepeatTime;
					// If up and down are both held, both calls are made, with opposite signs.
					if (this.holdUp) {

						vertHoldAction(-count);
					}
					if (this.holdDown) {

						vertHoldAction(count);
					}
				}
			}
		}

		if (this.holdHorizRepeatTime < 1) {

		} else {
			if (this.holdLeft || this.holdRight) {
				this.timeAccumHoldHoriz += Mystery.FrameTimeI;
				if (this.timeAccumHoldHoriz >= this.holdHorizRepeatTime) {
					int count = timeAccumHoldHoriz / holdHorizRepeatTime;
					this.timeAccumHoldHoriz %= holdHorizRepeatTime;
					if (this.holdLeft) {
						horizHoldAction(-count);
					}
					if (this.holdRight) {
						horizHoldAction(count);
					}

				}
			}
		}

	}

	public void realeasPointerAll() {
	}

	public void clickLeftSoft() {
	};

	public void clickRightSoft(boolean byBackgroundClick) {
	};

	public void pressUp() {
		if (this.holdVertRepeatTime < 1) {

		} else if (!this.holdUp) {
			this.holdUp = true;
			// Preloading the accumulator with repeat minus start delays the first repeat by the
			// start time. For example, start 400 and repeat 100 give -300, which reaches 100 after
			// 400 units of frame time.
			this.timeAccumHoldVert = this.holdVertRepeatTime
					- this.holdVertStartTime;
			;
			vertHoldAction(-1);
		}
	}

	public void pressDown() {
		if (this.holdVertRepeatTime < 1) {

		} else if (!this.holdDown) {
			this.holdDown = true;
			this.timeAccumHoldVert = this.holdVertRepeatTime
					- this.holdVertStartTime;
			;
			vertHoldAction(1);
		}
	}

	public void pressLeft() {
		if (this.holdHorizRepeatTime < 1) {

		} else if (!this.holdLeft) {
			this.holdLeft = true;
			this.timeAccumHoldHoriz = this.holdHorizRepeatTime
					- this.holdHorizStartTime;
			;
			horizHoldAction(-1);
		}
	}

	public void pressRight() {
		if (this.holdHorizRepeatTime < 1) {

		} else if (!this.holdRight) {
			this.holdRight = true;
			this.timeAccumHoldHoriz = this.holdHorizRepeatTime
					- this.holdHorizStartTime;
			;
			horizHoldAction(1);

		}
	}

	public void pressFire() {
	}

	public void realeasFire() {
	}

	/**
	 * The accumulator is not reset here, because the next press reloads it.
	 */
	public void releasUpAll() {
		this.holdUp = false;

	}

	public void releasDownAll() {
		this.holdDown = false;

	}

	public void releasRightAll() {
		this.holdRight = false;

	}

	public void releasLeftAll() {
		this.holdLeft = false;

	}

	public void horizHoldAction(int d) {
	};

	public void vertHoldAction(int d) {
	};

	/**
	 * Clears all four directions without firing a hold action.
	 */
	public void releasAll() {
		this.holdLeft = false;
		this.holdRight = false;
		this.holdUp = false;
		this.holdDown = false;

	}
}
