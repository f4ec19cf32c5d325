/*
 * Implements an on-screen soft keyboard that edits a text string from a grid of symbol keys held
 * in a three-dimensional array indexed as keyboard, row and column. Touch positions over component
 * 100 or cursor moves from hold actions pick the current cell, and a fire release either appends
 * that cell's symbol or runs one of four special keys: switch keyboard, delete, confirm or cancel.
 * Each edit passes through onFixText and is then posted as an action event through onTextChanged.
 * Cells holding the same symbol next to each other are drawn as one merged key, and while a cell
 * is held, a raised cover component with an arrow is painted above it. activate must run before
 * painting, because it builds the text width table that painting reads.
 */
package SyleNor;

import Engine.Mystery;

import Resources.StringResources;

import com.welvoto.framework.FrameWork;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lays out an equal-sized grid of buttons inside the bottom window, tracks a current cell and the
 * press and hold flags, and acts as the UIComponentHandler for both the keyboard area and the hold
 * cover.
 */
public class GUIActivityKeyboard extends GUIBaseActivity implements
		UIComponentHandler {

	// ///////////////////////////////////////////////////////

	protected static final int UI_HOLD_COVER_ID = 500;

	/**
	 * Fill colour of a pressed key, used by drawPressButton, by the pressed partial-border keys
	 * and by the hold cover.
	 */
	protected static final int COLOR_PRESS_BUTTON_BACK = 2119968;
	/**
	 * Fill colour of the selected key when it is not pressed.
	 */
	protected static final int COLOR_SELECT_BUTTON_BACK = 4539700;

	/**
	 * Passed four times to the base activity constructor as its animation times.
	 */
	protected static final int HOLD_KEYBOARD_ANIM_TIME = 300;

	/**
	 * Extra margin that the hold cover adds on every side of the held key, so the cover is 6
	 * pixels wider and 6 pixels taller than one button.
	 */
	protected static final int HOLD_COVER_ADD_PADDING = 3;
	/**
	 * Further upward shift of the hold cover, applied on top of lifting it by one full button
	 * height.
	 */
	protected static final int HOLD_COVER_ADD_VERT_OFFSET = 11;

	/**
	 * Indices into the four-element array returned by getButtonsParams: grid left offset, grid top
	 * offset, button width, button height.
	 */
	protected static final int BUTTON_PARAM_CX = 0;
	protected static final int BUTTON_PARAM_CY = 1;
	protected static final int BUTTON_PARAM_WIDTH = 2;
	protected static final int BUTTON_PARAM_HEIGHT = 3;

	// ///////////////////////////////////////////////////////

	protected String currentText;

	/**
	 * Index into the first dimension of symbolsStrings. Every row, column and width lookup is made
	 * inside this keyboard.
	 */
	protected int curKeyboardInd = 0;

	/**
	 * isPress is set while a fire key or an in-grid touch is down; realeasFire types or runs a
	 * special key only when it is still set. isHold is set only by a touch inside the grid and
	 * makes the hold cover paint.
	 */
	protected boolean isPress = false;
	/**
	 * Cleared on each touch move and by realeasPointerAll, so the cover shows only while a touch
	 * stays on the grid.
	 */
	protected boolean isHold = false;

	/**
	 * Column and row of the current cell in the current keyboard. They are kept in range by the
	 * hold actions and by the touch hit test.
	 */
	protected int curSymbX = 0;
	protected int curSymbY = 0;

	/**
	 * Button images cached for render type 1 only, at the current button size; paintUIComponent
	 * rebuilds all three whenever that size changes.
	 */
	protected Image curButtonImage = null;
	protected Image curButtonSelectImage = null;
	protected Image curButtonPressImage = null;

	/**
	 * Border width added twice to each line height by getLinesHeight; it is set from the decorator
	 * in activate.
	 */
	protected int paddingForBorder;

	/**
	 * symbolsWidths mirrors the shape of symbolsStrings and holds the font width of each label, so
	 * painting centres text without measuring it on every frame.
	 */
	protected String[][][] symbolsStrings = null;
	protected int[][][] symbolsWidths = null;

	/**
	 * Cells of the four special keys, compared against the current cell in realeasFire. The same
	 * coordinates apply to every keyboard, and -1 matches no cell.
	 */
	protected int symbolChangeKeyboardX = -1;
	protected int symbolChangeKeyboardY = -1;

	/**
	 * Cell of the delete key, which removes the last character of the text.
	 */
	protected int symbolDelX = -1;
	protected int symbolDelY = -1;

	/**
	 * Cell of the confirm key, which acts like the left soft button.
	 */
	protected int symbolYesX = -1;
	protected int symbolYesY = -1;

	/**
	 * Cell of the cancel key, which acts like a right soft button that was not triggered by a
	 * background click.
	 */
	protected int symbolNoX = -1;
	protected int symbolNoY = -1;

	// ///////////////////////////////////////////////////////

	protected UIComponent holdButtonCoverComponent = new UIComponent(this,
			GUIHandler.menuDecorator, UI_HOLD_COVER_ID,
			0, false);

	// ///////////////////////////////////////////////////////

	public GUIActivityKeyboard(GUIHandler guiHandler, String[][][] symbolsStrings,
			int symbolChangeKeyboardX, int symbolChangeKeyboardY, int symbolDelX, int symbolDelY,
			int symbolYesX, int symbolYesY, int symbolNoX, int symbolNoY, Object context) {

		// Uses the same time for all four animation parameters of the base activity.
		super(guiHandler, HOLD_KEYBOARD_ANIM_TIME, HOLD_KEYBOARD_ANIM_TIME, HOLD_KEYBOARD_ANIM_TIME,
				HOLD_KEYBOARD_ANIM_TIME, context);

		// The array is stored by reference; activate later reads its shape to build symbolsWidths.
		this.symbolsStrings = symbolsStrings;

		this.symbolChangeKeyboardX = symbolChangeKeyboardX;
		this.symbolChangeKeyboardY = symbolChangeKeyboardY;
		this.symbolDelX = symbolDelX;
		this.symbolDelY = symbolDelY;
		this.symbolYesX = symbolYesX;
		this.symbolYesY = symbolYesY;
		this.symbolNoX = symbolNoX;
		this.symbolNoY = symbolNoY;

		// Excludes the cover from touch handling, so it does not capture touches aimed at the keys
		// beneath it.
		holdButtonCoverComponent.ignoreInTouch = true;
	}

	/**
	 * Default layout built from StringResources.insSymbols using keyboard 0's size: the four
	 * special keys are the last four cells of the last row, in the order switch, delete, confirm,
	 * cancel. With 10 columns and 4 rows, they are columns 6, 7, 8 and 9 of row 3.
	 */
	public GUIActivityKeyboard(GUIHandler guiHandler, Object context) {
		this(guiHandler, StringResources.insSymbols,
				StringResources.insSymbols[0][0].length - 4, StringResources.insSymbols[0].length - 1,
				StringResources.insSymbols[0][0].length - 3, StringResources.insSymbols[0].length - 1,
				StringResources.insSymbols[0][0].length - 2, StringResources.insSymbols[0].length - 1,
				StringResources.insSymbols[0][0].length - 1, StringResources.insSymbols[0].length - 1,
				context);
	}

	// ///////////////////////////////////////////////////////

	protected void init(String startText, int startKeyboard) {
		// ///////////////////////////////////////////

		currentText = startText;
		// init only stores the values; the text is passed through onFixText and reported later, in
		// activate.
		curKeyboardInd = startKeyboard;

		// ///////////////////////////////////////////

	}

	/**
	 * Order matters here. Widths are measured before anything can paint, paddingForBorder is set
	 * before window sizes are computed through getLinesHeight, and recalcParams runs after
	 * initWindowsParams, so the button layout reads the final bottom window content size. The
	 * initial text is then passed through onFixText and reported once before visibility is set.
	 */
	@Override
	public void activate() {
		// ///////////////////////////////////////////

		super.activate();

		// //////////////////////////////////////////

		symbolsWidths = new int[symbolsStrings.length][][];

		// Builds one width per label for every keyboard, not just the current one, so switching
		// keyboards needs no new measuring. Rows may differ in length here, because each row array
		// is sized from its own source row.
		for (int kbIndex = 0; kbIndex < symbolsStrings.length; kbIndex++) {
			symbolsWidths[kbIndex] = new int[symbolsStrings[kbIndex].length][];

			for (int rowIndex = 0; rowIndex < symbolsStrings[kbIndex].length; rowIndex++) {
				symbolsWidths[kbIndex][rowIndex] = new int[symbolsStrings[kbIndex][rowIndex].length];

				for (int colIndex = 0; colIndex < symbolsStrings[kbIndex][rowIndex].length; colIndex++)
					symbolsWidths[kbIndex][rowIndex][colIndex] = guiHandler.font
							.getTextWidth(symbolsStrings[kbIndex][rowIndex][colIndex]);

			}
		}

		// //////////////////////////////////////////

		paddingForBorder = GUIDecorator.toothBorderImageWidth;

		// //////////////////////////////////////////

		guiHandler.hideTopWindow();

		// //////////////////////////////////////////

		guiHandler.initWindowsParams();

		// Rebuilds the component list and positions the cover; the same call runs again on each
		// resolution change.
		recalcParams();

		// //////////////////////////////////////////

		currentText = onFixText(currentText);

		// //////////////////////////////////////////

		onTextChanged(currentText);

		// //////////////////////////////////////////

		guiHandler.initVisibiblity();

		// //////////////////////////////////////////
	}

	/**
	 * getKeyboardTopPadding and getKeyboardBotPadding both return 0 here. They are subtracted from
	 * the bottom window height in getButtonsParams and added to the preferred height in
	 * getPreferContentHeight.
	 */
	protected int getKeyboardTopPadding() {

		return 0;
	}

	protected int getKeyboardBotPadding() {

		return 0;
	}

	/**
	 * Returns the text unchanged. Every new text, whether from activate, typing or delete, goes
	 * through this method before onTextChanged.
	 */
	protected String onFixText(String newText) {

		return newText;
	}

	/**
	 * Posts event code 12 with the new text, first to the current listener and then to the common
	 * listener, skipping either one when it is null.
	 */
	protected void onTextChanged(String newText) {

		if (guiHandler.currentEventListener != null) {
			guiHandler.addActionEvent(guiHandler.currentEventListener,
					12, newText);
		}

		if (guiHandler.commonEvents != null) {
			guiHandler.addActionEvent(guiHandler.commonEvents,
					12, newText);
		}
	}

	/**
	 * Posts event code 13 with the confirmed text to the same two listeners, in the same order.
	 */
	protected void onTextSelected(String newText) {

		if (guiHandler.currentEventListener != null) {
			guiHandler.addActionEvent(guiHandler.currentEventListener,
					13, newText);
		}

		if (guiHandler.commonEvents != null) {
			guiHandler.addActionEvent(guiHandler.commonEvents,
					13, newText);
		}
	}

	/**
	 * Posts event code 14 with a null payload, because a cancel carries no text.
	 */
	protected void onTextCancel() {

		if (guiHandler.currentEventListener != null) {
			guiHandler.addActionEvent(guiHandler.currentEventListener,
					14, null);
		}

		if (guiHandler.commonEvents != null) {
			guiHandler.addActionEvent(guiHandler.commonEvents,
					14, null);
		}
	}

	// ///////////////////////////////////////////////////////

	protected int getLinesHeight(int count) {

		// Each row takes one text line plus a border on top and bottom. For example, 4 rows with a
		// 16-pixel line and a 3-pixel border give 4 * (16 + 6) = 88.
		return count * (guiHandler.getOneLineHeight() + paddingForBorder * 2);
	}

	// ///////////////////////////////////////////////////////

	@Override
	protected void recalcParams() {
		// ///////////////////////////////////////////

		uiConteiner.clear();

		// ///////////////////////////////////////////

		GUIHandler.positionateSoftButtons(false, uiConteiner, this, guiHandler.screenWidth,
				guiHandler.screenHeight, guiHandler.font, guiHandler.softSpacing);

		// ///////////////////////////////////////////

		uiConteiner.addComponent(guiHandler.botWindow);
		// The cover is added after the bottom window, so it comes later in the container than the
		// keyboard area.
		uiConteiner.addComponent(holdButtonCoverComponent);

		// ///////////////////////////////////////////

		initHoldButtonCoverComponent();

		// ///////////////////////////////////////////

		guiHandler.botWindow.setHandler(this);
	}

	/**
	 * Places the cover one button height above the current cell, widened by the padding and raised
	 * by the vertical offset. For example, with xContent 10, yContent 200, cX and cY 0, 23 by 25
	 * buttons and cell (2, 1): x = 10 + 46 - 3 = 53, y = 200 + 25 - 25 - 3 - 11 = 186, width 29.
	 * The height also includes the part of the arrow image that reaches past the border.
	 */
	protected void initHoldButtonCoverComponent() {
		// ///////////////////////////////////////////

		int[] buttonsParams = getButtonsParams();
		holdButtonCoverComponent.setPosition(guiHandler.screenWidth, guiHandler.screenHeight,
				0,
				guiHandler.botWindow.xContent + buttonsParams[BUTTON_PARAM_CX] + (curSymbX
						* buttonsParams[BUTTON_PARAM_WIDTH]) - HOLD_COVER_ADD_PADDING,
				4,
				(guiHandler.botWindow.yContent + buttonsParams[BUTTON_PARAM_CY] + (curSymbY * buttonsParams[BUTTON_PARAM_HEIGHT])
						- buttonsParams[BUTTON_PARAM_HEIGHT] - HOLD_COVER_ADD_PADDING)
						- (HOLD_COVER_ADD_VERT_OFFSET),
				1,
				buttonsParams[BUTTON_PARAM_WIDTH] + HOLD_COVER_ADD_PADDING * 2,
				1,
				buttonsParams[BUTTON_PARAM_HEIGHT] + HOLD_COVER_ADD_PADDING * 2
						+ (GUIDecorator.toothArrowPressImageHeight - GUIDecorator.toothBorderPressImageWidth));
		// Forces a repaint, because the cover moves each time the touched cell changes.
		holdButtonCoverComponent.needRedraw = true;
		// ///////////////////////////////////////////
	}

	/**
	 * Splits the bottom window content into equal cells by integer division and centres the grid
	 * in the leftover space. For example, width 230 with 10 columns gives 23-pixel buttons and cX
	 * 0, and height 103 with 4 rows gives 25-pixel buttons and cY (103 - 100) / 2 = 1.
	 */
	protected int[] getButtonsParams() {
		// Math.max(1, ...) keeps the available height and both button sizes at least 1, so the
		// divisions by button size in the touch hit test never divide by zero.
		int availHeight = Math.max(1, guiHandler.botWindow.heightContent - getKeyboardTopPadding()
				- getKeyboardBotPadding());

		int buttonWidth = Math.max(1, guiHandler.botWindow.widthContent / getButtonsColumnsCount());
		int buttonHeight = Math.max(1, availHeight / getButtonsRowsCount());

		// Centring is applied inside the padded area, so the top padding is added to the vertical
		// offset.
		int cY = getKeyboardTopPadding() + (availHeight - buttonHeight * getButtonsRowsCount()) / 2;
		int cX = (guiHandler.botWindow.widthContent - buttonWidth * getButtonsColumnsCount()) / 2;
		return new int[] { cX, cY, buttonWidth, buttonHeight };
	}

	/**
	 * Recomputes the layout after the base class handles the new size, so both the cover and the
	 * soft buttons follow the new screen dimensions.
	 */
	@Override
	public void onChangeResolution(int w, int h) {
		// ///////////////////////////////////////////

		super.onChangeResolution(w, h);

		// ///////////////////////////////////////////

		recalcParams();
	}

	// ///////////////////////////////////////////////////////

	@Override
	public int getBotWindowAddingOffset() {

		return 0;
	}

	/**
	 * Asks for enough rows to fit the keyboard plus padding, but never more than the available
	 * height minus two text lines as measured by GUIActivityTopText.
	 */
	@Override
	public int getPreferContentHeight(int availHeight) {
		// ///////////////////////////////////////////

		return Math.min(availHeight - GUIActivityTopText.getLinesHeight(2, guiHandler),
				getLinesHeight(getButtonsRowsCount()) + getKeyboardTopPadding()
						+ getKeyboardBotPadding());
	}

	/**
	 * Trims the width to an exact multiple of the column count. For example, if w is 227 and there
	 * are 10 columns, t is 22 and the result is 220, so getButtonsParams can split it with no
	 * remainder.
	 */
	@Override
	public int getPreferContentWidth() {

		// Subtracts the decorator corner offset once from each side.
		int w = guiHandler.screenWidth - GUIDecorator.CLAW_CORNER_OFF_X * 2;
		int t = w / getButtonsColumnsCount();
		return t * getButtonsColumnsCount();
	}

	/**
	 * Row and column counts come from the current keyboard; the column count is read from row 0
	 * only, so layout and hit testing assume every row has that length.
	 */
	protected int getButtonsRowsCount() {

		return symbolsStrings[curKeyboardInd].length;
	}

	/**
	 * The column count changes whenever realeasFire switches to a keyboard with a different row 0
	 * length.
	 */
	protected int getButtonsColumnsCount() {

		return symbolsStrings[curKeyboardInd][0].length;
	}
	
	// /////////////////////////////////////////////////////

	@Override
	public void realeasPointerAll() {
		// //////////////////////////////////////////////////

		super.realeasPointerAll();

		// //////////////////////////////////////////////////

		if (isHold)
			realeasFire();

		// //////////////////////////////////////////////////

		isHold = false;
		// If a touch was still held on the grid, realeasFire above has already typed or run the
		// key; the flags are cleared only afterwards, because realeasFire checks isPress.
		isPress = false;
	}

	// ////////////////////////////////////////////////////////////////////

	/**
	 * Keys handling
	 */

	@Override
	public void clickLeftSoft() {
		// ///////////////////////////////////////////

		super.clickLeftSoft();

		// ///////////////////////////////////////////

		onTextSelected(currentText);
	}

	/**
	 * A cancel event is posted only when the right soft action was not triggered by a background
	 * click. The cancel key in the grid always passes false.
	 */
	@Override
	public void clickRightSoft(boolean byBackgroundClick) {
		// ///////////////////////////////////////////

		super.clickRightSoft(byBackgroundClick);

		// ///////////////////////////////////////////

		if (!byBackgroundClick)
			onTextCancel();
	}

	/**
	 * Keys realesed
	 */

	@Override
	public void realeasFire() {
		// ////////////////////////////////////////////////

		super.realeasFire();

		// ////////////////////////////////////////////////

		if (!isPress)
			return;
		// Clears the press first, so a second release with no new press in between does nothing.
		isPress = false;

		// ////////////////////////////////////////////////

		guiHandler.botWindow.needRedraw = true;

		// ////////////////////////////////////////////////

		boolean wasSpec = false;
		// The four special key checks are separate if statements rather than an else chain, so if
		// two special coordinates were equal, both actions would run. wasSpec stops the special
		// key's label from being typed.
		if (curSymbX == symbolChangeKeyboardX && curSymbY == symbolChangeKeyboardY) {
			// /////////////////////////////////////////////////

			wasSpec = true;

			// /////////////////////////////////////////////////

			curKeyboardInd = Mystery.fixValToRange(curKeyboardInd + 1,
					symbolsStrings.length);
			guiHandler.botWindow.needRedraw = true;

			// /////////////////////////////////////////////////

		}
		// Routes through clickRightSoft, so the base soft-button handling runs and then
		// onTextCancel posts its event.
		if (curSymbX == symbolNoX && curSymbY == symbolNoY) {
			// /////////////////////////////////////////////////

			wasSpec = true;
			clickRightSoft(false);

			// /////////////////////////////////////////////////

		}
		if (curSymbX == symbolYesX && curSymbY == symbolYesY) {
			// /////////////////////////////////////////////////

			wasSpec = true;
			clickLeftSoft();

			// /////////////////////////////////////////////////

		}
		// Delete removes one character and reports the change only when the text is not empty; on
		// empty text it does nothing and posts no event.
		if (curSymbX == symbolDelX && curSymbY == symbolDelY) {
			// /////////////////////////////////////////////////

			wasSpec = true;

			// /////////////////////////////////////////////////

			if (currentText.length() >= 1) {
				currentText = currentText.substring(0, currentText.length() - 1);
				currentText = onFixText(currentText);

				// /////////////////////////////////////////////

				onTextChanged(currentText);
				// /////////////////////////////////////////////
			}
			// /////////////////////////////////////////////////
		}

		// A plain key appends its whole label, which may be longer than one character, then the
		// result is fixed and reported.
		if (!wasSpec) {
			// ////////////////////////////////////////////////

			String symb = symbolsStrings[curKeyboardInd][curSymbY][curSymbX];
			// Uses the current keyboard index, so a keyboard switch made by an earlier release
			// applies to this symbol.
			currentText += symb;

			// ////////////////////////////////////////////////

			currentText = onFixText(currentText);

			// ////////////////////////////////////////////////

			onTextChanged(currentText);

			// ////////////////////////////////////////////////
		}
		// ////////////////////////////////////////////////
	}

	/**
	 * Keys presses
	 */

	@Override
	public void pressFire() {
		// ////////////////////////////////////////////////

		super.pressFire();

		// ////////////////////////////////////////////////

		isPress = true;

		// ////////////////////////////////////////////////

		guiHandler.botWindow.needRedraw = true;

		// ////////////////////////////////////////////////

	}

	// ////////////////////////////////////////////////////////////////////

	/**
	 * Keys special holds
	 */

	@Override
	public void horizHoldAction(int delta) {
		// ////////////////////////////////////////////////

		super.horizHoldAction(delta);

		// ////////////////////////////////////////////////

		if (delta == 0)
			return;

		// ////////////////////////////////////////////////

		String curSymb = symbolsStrings[curKeyboardInd][curSymbY][curSymbX];

		// ////////////////////////////////////////////////

		final int buttonsColumnsCount = getButtonsColumnsCount();
		// Moves the column by delta through Mystery.fixValToRange with the column count; the loop
		// below then keeps stepping one cell in the same direction while it still lands on the
		// symbol it started from, so a key spanning several cells is left in one move.
		curSymbX = Mystery.fixValToRange(curSymbX + delta, buttonsColumnsCount);

		// ////////////////////////////////////////////////

		for (int c = 0; (symbolsStrings[curKeyboardInd][curSymbY][curSymbX].equals(curSymb)
				&& c <= buttonsColumnsCount); c++) {
			// The c <= count bound ends the loop even when the entire row holds one symbol.
			curSymbX = Mystery.fixValToRange(curSymbX + (delta > 0 ? 1 : -1),
					buttonsColumnsCount);
		}

		// ////////////////////////////////////////////////

		guiHandler.botWindow.needRedraw = true;

		// ////////////////////////////////////////////////

	}

	/**
	 * Same as horizHoldAction, but for rows: it steps past cells of a tall merged key, and the
	 * loop is bounded by the row count.
	 */
	@Override
	public void vertHoldAction(int delta) {
		// ////////////////////////////////////////////////

		super.vertHoldAction(delta);

		// ////////////////////////////////////////////////

		if (delta == 0)
			return;

		// ////////////////////////////////////////////////

		String curSymb = symbolsStrings[curKeyboardInd][curSymbY][curSymbX];

		// ////////////////////////////////////////////////

		final int buttonsRowsCount = getButtonsRowsCount();
		// Only the row changes, and the column stays fixed.
		curSymbY = Mystery.fixValToRange(curSymbY + delta, buttonsRowsCount);

		// ////////////////////////////////////////////////

		for (int c = 0; (symbolsStrings[curKeyboardInd][curSymbY][curSymbX].equals(curSymb)
				&& c <= buttonsRowsCount); c++) {
			curSymbY = Mystery.fixValToRange(curSymbY + (delta > 0 ? 1 : -1),
					buttonsRowsCount);
		}

		// ////////////////////////////////////////////////

		guiHandler.botWindow.needRedraw = true;

		// ////////////////////////////////////////////////
	}

	// ////////////////////////////////////////////////////////////////////

	/**
	 * Keys overs
	 */

	@Override
	public void overUIComponent(UIComponent uiComponent, int x, int y, boolean first) {
		// ////////////////////////////////////////////////

		switch (uiComponent.id) {
		// ///////////////////////////////////////////////

		case 100: {
			// ////////////////////////////////////////////

			int[] buttonsParams = getButtonsParams();
			// Each move over the keyboard area first clears both flags, so dragging off the grid
			// cancels the pending key and the release then types nothing.
			isHold = false;
			isPress = false;

			// ////////////////////////////////////////////

			if (x >= buttonsParams[BUTTON_PARAM_CX]
					&& y >= buttonsParams[BUTTON_PARAM_CY]
					&& x < buttonsParams[BUTTON_PARAM_CX]
							+ buttonsParams[BUTTON_PARAM_WIDTH] * getButtonsColumnsCount()
					&& y < buttonsParams[BUTTON_PARAM_CY]
							+ buttonsParams[BUTTON_PARAM_HEIGHT] * getButtonsRowsCount()) {
				// ///////////////////////////////////////

				isHold = true;
				// Touch sets both flags. isPress lets the final release type the key, and isHold
				// shows the raised cover.
				isPress = true;
				// Converts local coordinates to a cell. For example, x = 50 with cX 0 and 23-pixel
				// buttons gives column 2. The bounds test above keeps the result inside the grid.
				int sx = (x - buttonsParams[BUTTON_PARAM_CX]) / buttonsParams[BUTTON_PARAM_WIDTH];
				int sy = (y - buttonsParams[BUTTON_PARAM_CY]) / buttonsParams[BUTTON_PARAM_HEIGHT];

				// ///////////////////////////////////////

				curSymbX = sx;
				curSymbY = sy;

				initHoldButtonCoverComponent();
				// ///////////////////////////////////////
			}

			// ////////////////////////////////////////////

			guiHandler.botWindow.needRedraw = true;

			// ////////////////////////////////////////////

			break;
			// ////////////////////////////////////////////
		}
		// ///////////////////////////////////////////////

		}

		// ////////////////////////////////////////////////
	}

	// ////////////////////////////////////////////////////////////////////

	/**
	 * Keys pressed
	 */

	@Override
	public void pressUIComponent(UIComponent uiComponent, int x, int y) {
	}

	/**
	 * The remaining UIComponentHandler callbacks are empty, because the keyboard reacts only to
	 * over events and to paint calls.
	 */
	@Override
	public void releasPressedUIComponent(UIComponent uiComponent) {
	}

	@Override
	public void releaseUIComponent(UIComponent uiComponent, int x, int y) {

	}

	@Override
	public void clickUIComponent(UIComponent uiComponent) {
	}

	@Override
	public void clickUIComponent(UIComponent uiComponent, int x, int y) {
	}

	/**
	 * Keys draged
	 */

	@Override
	public void dragUIComponent(UIComponent uiComponent, int dx, int dy, int x, int y) {
	}

	@Override
	public void kineticDragUIComponent(UIComponent uiComponent, int dx, int dy) {
	}

	// ////////////////////////////////////////////////////////////////////

	@Override
	public void flingUIComponent(UIComponent uiComponent, int velx, int vely) {
	}

	// ////////////////////////////////////////////////////////////////////

	/**
	 * Keys animations
	 */

	@Override
	public void animateXUIComponent(UIComponent uiComponent, int value) {
	}

	@Override
	public void finishAnimationXUIComponent(UIComponent uiComponent) {
	}

	@Override
	public void animateYUIComponent(UIComponent uiComponent, int value) {
	}

	@Override
	public void finishAnimationYUIComponent(UIComponent uiComponent) {
	}

	@Override
	public void animateWidthUIComponent(UIComponent uiComponent, int value) {
	}

	@Override
	public void finishAnimationWidthUIComponent(UIComponent uiComponent) {
	}

	@Override
	public void animateHeightUIComponent(UIComponent uiComponent, int value) {
	}

	@Override
	public void finishAnimationHeightUIComponent(UIComponent uiComponent) {
	}

	// ////////////////////////////////////////////////////////////////////

	/**
	 * Keys draws
	 */

	@Override
	public void paintUIComponentOver(UIComponent uiComponent, Graphics g) {
	}

	/**
	 * Paints three cases. Component 100 draws the whole key grid, the cover draws the held key
	 * above the grid, and any other component is painted as the soft button bar.
	 */
	@Override
	public void paintUIComponent(UIComponent uiComponent, Graphics g) {
		// //////////////////////////////////////////////////////////////

		int[] buttonsParams = getButtonsParams();
		int buttonWidth = buttonsParams[BUTTON_PARAM_WIDTH];
		int buttonHeight = buttonsParams[BUTTON_PARAM_HEIGHT];

		switch (uiComponent.id) {
		// ///////////////////////////////////////////////////////

		case 100: {
			// ////////////////////////////////////////////////////

			if (FrameWork.getInstance().getCurrentRenderType() == 1) {
				// ////////////////////////////////////////////////

				// cached button images are rebuilt when the button size changes
				if (curButtonImage == null || curButtonImage.getWidth() != buttonWidth
						|| curButtonImage.getHeight() != buttonHeight) {
					// //////////////////////////////////////////

					curButtonImage = Image.createImage(buttonWidth, buttonHeight);
					// The three cached images are drawn at the origin of their own graphics, so
					// they can later be placed at any cell.
					drawBaseButton(buttonWidth, buttonHeight,
							curButtonImage.getGraphics(), 0, 0);

					// //////////////////////////////////////////

					curButtonSelectImage = Image.createImage(buttonWidth, buttonHeight);
					drawSelectButton(buttonWidth, buttonHeight,
							curButtonSelectImage.getGraphics(), 0, 0);

					// //////////////////////////////////////////

					curButtonPressImage = Image.createImage(buttonWidth, buttonHeight);
					drawPressButton(buttonWidth, buttonHeight,
							curButtonPressImage.getGraphics(), 0, 0);

					// //////////////////////////////////////////
				}
			}

			// ////////////////////////////////////////////////

			String curSymb = symbolsStrings[curKeyboardInd][curSymbY][curSymbX];
			// The grid starts at the centred offsets from getButtonsParams; cX is reset at the
			// start of each row and cY moves down one button height per row.
			int cY = buttonsParams[BUTTON_PARAM_CY];

			// ////////////////////////////////////////////////

			for (int iy = 0, yL = symbolsStrings[curKeyboardInd].length; iy < yL; iy++) {
				// //////////////////////////////////////////

				int cX = buttonsParams[BUTTON_PARAM_CX];

				// //////////////////////////////////////////

				for (int ix = 0, xL = symbolsStrings[curKeyboardInd][iy].length; ix < xL; ix++) {
					// ////////////////////////////////////

					String symb = symbolsStrings[curKeyboardInd][iy][ix];
					// Computes the borders by comparing the label with its neighbours, so cells
					// that share a symbol lose their shared edges and appear as one wider or
					// taller key.
					boolean[] borders = getBordersForKey(ix, iy, symb);

					// ////////////////////////////////////

					if (symb.equals(curSymb)) {
						// ///////////////////////////////////
						if (borders[0] && borders[1] && borders[2] && borders[3]) {
							// Matching by label rather than by position highlights every cell of a
							// merged key, and also any other cell with the same text.
							if (FrameWork.getInstance().getCurrentRenderType() == 1) {
								g.drawImage(
										(isPress ? curButtonPressImage : curButtonSelectImage),
										cX, cY, 0);
							} else {
								// ////////////////////////////////
								drawButton((isPress ? 2 : 1),
										buttonWidth, buttonHeight, g, cX, cY);
								// ////////////////////////////////
							}
						} else {
							// ///////////////////////////////
							if (isPress) {
								// Partial-border keys are drawn directly with only the outer edges
								// shown, because the cached images always have all four borders.
								UIComponent.drawBordersInner(g, cX, cY, buttonWidth, buttonHeight,
										GUIDecorator.toothCornerPressImage,
										GUIDecorator.toothBorderPressImage,
										GUIDecorator.toothCornerPressImageWidth,
										GUIDecorator.toothCornerPressImageHeight,
										GUIDecorator.toothBorderPressImageWidth,
										GUIDecorator.toothBorderPressImageWidth,
										GUIDecorator.toothBorderPressImageWidth,
										GUIDecorator.toothBorderPressImageHeight, borders[0],
										borders[1], borders[2], borders[3],
										COLOR_PRESS_BUTTON_BACK);
							} else {
								UIComponent.drawBordersInner(g, cX, cY, buttonWidth, buttonHeight,
										GUIDecorator.toothCornerSelectImage,
										GUIDecorator.toothBorderSelectImage,
										GUIDecorator.toothCornerSelectImageWidth,
										GUIDecorator.toothCornerSelectImageHeight,
										GUIDecorator.toothBorderSelectImageWidth,
										GUIDecorator.toothBorderSelectImageWidth,
										GUIDecorator.toothBorderSelectImageWidth,
										GUIDecorator.toothBorderSelectImageHeight, borders[0],
										borders[1], borders[2], borders[3],
										COLOR_SELECT_BUTTON_BACK);
							}
							// ///////////////////////////////
						}
						// ///////////////////////////////////
					} else {
						// ///////////////////////////////////
						if (borders[0] && borders[1] && borders[2] && borders[3]) {
							// A single-cell key that is not selected uses the cached base image
							// under render type 1, and otherwise is drawn on the spot.
							if (FrameWork.getInstance().getCurrentRenderType() == 1) {
								g.drawImage(curButtonImage, cX, cY, 0);
							} else {
								// ///////////////////////////////
								drawButton(0, buttonWidth,
										buttonHeight, g, cX, cY);
								// ///////////////////////////////
							}
						} else {
							// ///////////////////////////////

							UIComponent.drawBordersInner(g, cX, cY, buttonWidth, buttonHeight,
									GUIDecorator.toothCornerImage, GUIDecorator.toothBorderImage,
									GUIDecorator.toothCornerImageWidth,
									GUIDecorator.toothCornerImageHeight,
									GUIDecorator.toothBorderImageWidth,
									GUIDecorator.toothBorderImageWidth,
									GUIDecorator.toothBorderImageWidth,
									GUIDecorator.toothBorderImageHeight, borders[0], borders[1],
									borders[2], borders[3],
									263172);

							// ///////////////////////////////
						}
						// ///////////////////////////////////
					}

					// ////////////////////////////////////

					final int textWidth = symbolsWidths[curKeyboardInd][iy][ix];
					// Centres the label within its own cell, using the stored width. For example,
					// a 23-pixel button with a 7-pixel label starts the text 8 pixels in. A merged
					// key therefore repeats its label in each cell it covers.
					guiHandler.font.writeText(g, symb, cX + (buttonWidth - textWidth) / 2, cY
							+ (buttonHeight - guiHandler.font.fontHeight) / 2);

					// ////////////////////////////////////

					cX += buttonWidth;

					// ////////////////////////////////////
				}

				// //////////////////////////////////////////

				cY += buttonHeight;

				// //////////////////////////////////////////
			}

			// ////////////////////////////////////////////////

			break;
			// ////////////////////////////////////////////////
		}
		// ///////////////////////////////////////////////////////
		case UI_HOLD_COVER_ID: {
			// ////////////////////////////////////////////////

			if (isHold) {
				// ////////////////////////////////////////////

				String symb = symbolsStrings[curKeyboardInd][curSymbY][curSymbX];
				// The cover is painted only for a held single-cell key; keys with any merged edge
				// get no cover.
				boolean[] borders = getBordersForKey(curSymbX, curSymbY, symb);

				// //////////////////////////////////////////

				if (borders[0] && borders[1] && borders[2] && borders[3]) {

					// The frame leaves room at the bottom for the arrow's extra height, and the
					// arrow is then drawn centred at the very bottom of the component.
					UIComponent.drawBordersInner(g, 0, 0, uiComponent.width, uiComponent.height
							- (GUIDecorator.toothArrowPressImageHeight - GUIDecorator.toothBorderPressImageWidth),
							GUIDecorator.toothCornerPressImage, GUIDecorator.toothBorderPressImage,
							GUIDecorator.toothCornerPressImageWidth,
							GUIDecorator.toothCornerPressImageHeight,
							GUIDecorator.toothBorderPressImageWidth,
							GUIDecorator.toothBorderPressImageWidth,
							GUIDecorator.toothBorderPressImageWidth,
							GUIDecorator.toothBorderPressImageHeight, true, true, true, true,
							COLOR_PRESS_BUTTON_BACK);
					
					g.drawImage(GUIDecorator.toothArrowPressImage, uiComponent.width/2
							- GUIDecorator.toothArrowPressImageWidth / 2,
							uiComponent.height
							- GUIDecorator.toothArrowPressImageHeight,
							0);

					// //////////////////////////////////////////

					final int textWidth = symbolsWidths[curKeyboardInd][curSymbY][curSymbX];
					// The label is placed using the content width and one button height, so it
					// sits in the upper part of the frame above the arrow.
					guiHandler.font.writeText(g, symb,
							(uiComponent.widthContent - textWidth) / 2,
							(buttonHeight - guiHandler.font.fontHeight) / 2);

					// //////////////////////////////////////////
				}
				// ////////////////////////////////////////////
			}
			// ////////////////////////////////////////////////

			break;
		}
		// ///////////////////////////////////////////////////////
		default: {

			// ///////////////////////////////////////////

			String left = onLeftSoftText();
			// The left label is shown with its prefix only when onLeftSoftText is not empty;
			// otherwise that slot gets an empty string. The right slot always gets prefix 11 plus
			// its fixed label.
			GUIHandler.paintSoftButtons(uiComponent, g, (left.length() > 0 ? guiHandler.currentEventListener
					.guiHandlerEventsGetSoftPrefix(10) + left : ""),
					guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(11)
							+ "\u0294\u0295Нет", "", guiHandler.font, guiHandler.softSpacing);

			// ///////////////////////////////////////
		}

		}

	}

	/**
	 * Type 0 draws the base key, 1 the selected key and 2 the pressed key, matching the isPress ?
	 * 2 : 1 choice in paintUIComponent. Any other type draws nothing.
	 */
	private void drawButton(int type, int buttonWidth, int buttonHeight,
			Graphics nG, int posX, int posY) {

		switch (type) {
		case 0:

			drawBaseButton(buttonWidth, buttonHeight, nG, posX, posY);

			break;

		case 2:

			drawPressButton(buttonWidth, buttonHeight, nG, posX, posY);

			break;

		case 1:

			drawSelectButton(buttonWidth, buttonHeight, nG, posX, posY);

			break;

		default:
			break;
		}

	}

	/**
	 * Fills the whole cell first, then an inner rectangle inset by one border width on each side,
	 * then the press border set over both.
	 */
	private void drawPressButton(int buttonWidth, int buttonHeight,
			Graphics pG, int posX, int posY) {
		pG.setColor(263172);
		pG.fillRect(posX, posY, buttonWidth, buttonHeight);

		pG.setColor(COLOR_PRESS_BUTTON_BACK);
		// The inner size is kept at 1 or more, so a button narrower than two borders still gets a
		// valid rectangle. For example, a 23-pixel button with 3-pixel borders gets a 17-pixel
		// fill.
		pG.fillRect(posX + GUIDecorator.toothBorderPressImageWidth, posY
				+ GUIDecorator.toothBorderPressImageWidth,
				Math.max(1, buttonWidth - GUIDecorator.toothBorderPressImageWidth * 2),
				Math.max(1, buttonHeight - GUIDecorator.toothBorderPressImageWidth * 2));
		// ////////////////////////////////

		UIComponent.drawBordersInner(pG, posX, posY, buttonWidth, buttonHeight,
				GUIDecorator.toothCornerPressImage, GUIDecorator.toothBorderPressImage,
				GUIDecorator.toothCornerPressImageWidth,
				GUIDecorator.toothCornerPressImageHeight,
				GUIDecorator.toothBorderPressImageWidth,
				GUIDecorator.toothBorderPressImageWidth,
				GUIDecorator.toothBorderPressImageWidth,
				GUIDecorator.toothBorderPressImageHeight);

		// ////////////////////////////////
	}

	/**
	 * Same three layers as drawPressButton, using the select images and the select colour.
	 */
	private void drawSelectButton(int buttonWidth, int buttonHeight,
			Graphics sG, int posX, int posY) {
		sG.setColor(263172);
		sG.fillRect(posX, posY, buttonWidth, buttonHeight);

		sG.setColor(COLOR_SELECT_BUTTON_BACK);
		sG.fillRect(posX + GUIDecorator.toothBorderSelectImageWidth, posY
				+ GUIDecorator.toothBorderSelectImageWidth,
				Math.max(1, buttonWidth - GUIDecorator.toothBorderSelectImageWidth * 2),
				Math.max(1, buttonHeight - GUIDecorator.toothBorderSelectImageWidth * 2));
		// ////////////////////////////////

		UIComponent.drawBordersInner(sG, posX, posY, buttonWidth, buttonHeight,
				GUIDecorator.toothCornerSelectImage, GUIDecorator.toothBorderSelectImage,
				GUIDecorator.toothCornerSelectImageWidth,
				GUIDecorator.toothCornerSelectImageHeight,
				GUIDecorator.toothBorderSelectImageWidth,
				GUIDecorator.toothBorderSelectImageWidth,
				GUIDecorator.toothBorderSelectImageWidth,
				GUIDecorator.toothBorderSelectImageHeight);

		// ////////////////////////////////
	}

	/**
	 * The base key has no inner colour: only the outer fill and the normal border images.
	 */
	private void drawBaseButton(int buttonWidth, int buttonHeight,
			Graphics nG, int posX, int posY) {
		nG.setColor(263172);
		nG.fillRect(posX, posY, buttonWidth, buttonHeight);
		// ////////////////////////////////////////////////

		UIComponent.drawBordersInner(nG, posX, posY, buttonWidth, buttonHeight,
				GUIDecorator.toothCornerImage, GUIDecorator.toothBorderImage,
				GUIDecorator.toothCornerImageWidth,
				GUIDecorator.toothCornerImageHeight, GUIDecorator.toothBorderImageWidth,
				GUIDecorator.toothBorderImageWidth, GUIDecorator.toothBorderImageWidth,
				GUIDecorator.toothBorderImageHeight);

		// ////////////////////////////////////////////////
	}

	// ////////////////////////////////////////////////////////////////////

	protected String onLeftSoftText() {

		// Label for the left soft button; an empty return hides that button's text in the soft
		// bar.
		return "\u0292\u0293Да";
	}

	// ////////////////////////////////////////////////////////////////////

	protected boolean[] getBordersForKey(int ix, int iy, String compSymb) {

		// An edge is drawn when the cell is on the grid boundary or when its neighbour's label
		// differs. The result order is left, right, top, bottom, and all four true means a
		// standalone single-cell key.
		boolean leftBord = (ix <= 0 || !symbolsStrings[curKeyboardInd][iy][ix - 1].equals(compSymb)), rightBord =

		(ix >= symbolsStrings[curKeyboardInd][iy].length - 1 || !symbolsStrings[curKeyboardInd][iy][ix + 1]
				.equals(compSymb)), topBord =

		(iy <= 0 || !symbolsStrings[curKeyboardInd][iy - 1][ix].equals(compSymb)), botBord =

		(iy >= symbolsStrings[curKeyboardInd].length - 1 || !symbolsStrings[curKeyboardInd][iy + 1][ix]
				.equals(compSymb));

		// ////////////////////////////////////////////////

		return new boolean[] { leftBord, rightBord, topBord, botBord };
	}
}
