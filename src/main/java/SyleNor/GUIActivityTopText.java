/*
 * Shows a scrollable text in the top window, optionally with an avatar picture, a single unit
 * picture and a wrapped grid of unit pictures, plus an extra text split off the main one by a
 * separator. The init/hide methods only store what to show. recalcParams turns that into layout:
 * text zones beside the pictures, wrapped MystText blocks, unit rows, and a starting vertOffset;
 * it also rebuilds the UI container with the window and two arrow components. Painting the
 * component with id 101 draws every block stacked in the order the height getters add them, all
 * shifted by -vertOffset. Drag, kinetic drag and arrow holds move vertOffset within the scrollable
 * range and refresh the arrow flags.
 */
package SyleNor;

import Engine.MystString;
import Engine.MystText;

import Moduls.Legionery;
import Moduls.StrategAnimGroup;
import Moduls.StrategGraphic;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class GUIActivityTopText	extends GUIBaseActivity implements UIComponentHandler{
	/**
	 * Indexes into the int[4] descriptor that starts each row of unit pictures in
	 * decorUnitsByLines.
	 */
	private static final int IDX_LINE_WIDTH    = 0;
	private static final int IDX_LINE_HEGHT    = 1;
	private static final int IDX_LINE_VERT_OFFSET = 2;
	private static final int IDX_LINE_TOP_PADDING = 3;

	/**
	 * Ids of the two arrow components added by recalcParams; paint, press and release switch on
	 * them.
	 */
	private static final int UI_UP_ARROW       = 15;
	private static final int UI_DOWN_ARROW     = 16;

	private static final int FLING_VELOCITY_DECREAS_COOF = 200;
	
	private static final int DRAW_DECOR_AVATAR_PADDING   = 3;
	private static final int DRAW_TEXT_HORIZ_PADDING     = 11;

	private static final int ARROW_OFFSET_FOR_BOT        = 8;
	
	private static final int ANIM_TIME_MOUSE_HOLD = 7;

	private static final int AVATAR_BACKGROUND_HORIZ_PADDING = 26;
	
	/**
	 * Raw text; it may hold the two-character separator that recalcParams uses to split off the
	 * extra text.
	 */
	protected String text;
	
	private MystText textProcessed;
	private MystText textAddingProcessed;
	/**
	 * Vertical zones, one per shown picture, each {start, end, width, 0, 0}, with start and end
	 * stacked by addTextZone; passed to the main MystText, and index 4 of the first zone is read
	 * as a centre-align flag when painting.
	 */
	private int[][]  textZones = null;

   private boolean drawArrowUp;
   private boolean drawArrowDown;

	/**
	 * Negative when the content is shorter than the window: painting at -vertOffset then moves
	 * everything down to centre it.
	 */
	protected int vertOffset = 0; //відсуп контента зверху, потрібен при великому тексті
	/**
	 * Result of the last text draw, read by functional to keep redrawing while the font animates.
	 */
	private boolean haveAnimSymbols = false;
	
	private StrategGraphic decorStrateg = null;

	private boolean decorUnitShow = false;
	private int decorUnitHead = -1;
	private int decorUnitBody = -1;

	private boolean decorUnitsShow = false;
	private int[][]	decorUnitsDesc = null;
	/**
	 * One Vector per row of unit pictures: element 0 is the int[4] row descriptor, the rest are
	 * {head, body} pairs.
	 */
	private Vector decorUnitsByLines = null;
	
	public GUIActivityTopText(GUIHandler guiHandler, Object context) {
		super(guiHandler, -1, -1, ANIM_TIME_MOUSE_HOLD, ANIM_TIME_MOUSE_HOLD, context);
	}

	protected void initDecorAvatar(StrategGraphic strateg) {
		decorStrateg = strateg;
	}

	protected void hideDecorAvatar() {
		decorStrateg = null;
	}

	/**
	 * Ініціалізація зображення конкретного патрона або загона
	 * @param head - голова
	 * @param body - тіло
	 */
	protected void initDecorUnit(int head, int body) {
		decorUnitShow = true;
		this.decorUnitHead = head;
		this.decorUnitBody = body;
	}

	protected void hideDecorUnit() {
		decorUnitShow = false;
		decorUnitHead = -1;
		decorUnitBody = -1;
	}
	
	/**
	 * Ініціалізація набору зображень конкретних патронів або загонів
	 * @param units - масив (масив {голова, тіло, ...})
	 */
	protected void initDecorUnits(int[][] units) {
		// A null or empty array hides the grid instead, which also drops any rows already laid
		// out.
		if (units != null && units.length > 0) {
			decorUnitsShow = true;
		    decorUnitsDesc = units;
		}
		else
			hideDecorUnits();
	}

	protected void hideDecorUnits() {
		decorUnitsShow = false;
		decorUnitsDesc = null;
		decorUnitsByLines = null;
	}
	
	/**
	 * Only stores the text; nothing is wrapped until recalcParams runs, so call this before
	 * activate or follow it with recalcParams.
	 */
	protected void initText(String text)	{
		this.text = text;
	}

	public void activate() {
		activate(true);
	}

	/**
	 * Makes this the current top activity, scrolls back to the top, lays out, then refreshes
	 * visibility.
	 */
	public void activate(boolean needAnim) {
		super.activate();
		guiHandler.currentTopGUIActivity = this;		
		drawArrowDown = drawArrowUp = false;
		vertOffset = 0;
		// Window params come first because recalcParams reads the window's width and height to
		// wrap text and rows.
		guiHandler.initWindowsParams(needAnim);
		recalcParams(needAnim);
		guiHandler.initVisibiblity();
	}
	
	/**
	 * Повертає загальну висоту контента
	 * @return висота, в пікселях
	 */
	protected int getContentHeight() {
		// Adds the blocks in the same order paintUIComponent stacks them: text beside pictures,
		// then the unit rows, then the extra text.
		int height = getTopContentPartHeight();

		// розмір блоку загонів (якщо показують)
		height += getDecorUnitsHeight();

		// розмір додаткового тексту (якщо є)
		height += getAddingTextHeight();
		
		return height;
	}

	/**
	 * Повертає висоту блоку з тектсом та/або картинками
	 * @return висота, в пікселях
	 */
	protected int getTopContentPartHeight() {
		// розмір зображень на текст
		int decorAvatarH = Math.max(getTextHeight(), getDecorAvatarHeight() + getDecorUnitHeight());
		
		// Text runs beside the stacked avatar and unit pictures, so the block is as tall as the
		// taller of the two.
		return decorAvatarH;
	}
	
	// висота зображеного аватара
	private int getDecorAvatarHeight() {
		if (decorStrateg == null)
			return 0;
		
		// Paddings are used as {left, right, above anchor, below anchor}; the background reaches
		// 56 px above the anchor and its remaining height below it.
		int[] playersPaddings = decorStrateg.getPaddings((byte)0, StrategAnimGroup.ANIMATION_STATE_STAY);				
		
		// отримати висоту фону
		int backWidth = GUIHandler.personageBackgroundImage.getHeight();
		// беремо максимальний відступ (зверху + вниз по висоті)
		int padding = Math.max(backWidth - 56, playersPaddings[3]) + Math.max(56, playersPaddings[2]);

		// Example: background 80 px high, paddings above 50 and below 30 give max(24, 30) +
		// max(56, 50) = 86, plus 6 = 92.
		return padding + 2 * DRAW_DECOR_AVATAR_PADDING;
	}
	
	// ширина зображеного аватара
	private int getDecorAvatarWidth() {
		if (decorStrateg == null)
			return 0;
		
		int[] playersPaddings = decorStrateg.getPaddings((byte)0, StrategAnimGroup.ANIMATION_STATE_STAY);				

		// беремо максимальний відступ зліва та справа
		int padding = Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, playersPaddings[0]) + Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, playersPaddings[1]);

		// Example: left 20 and right 30 give 26 + 30 = 56, plus 6 = 62.
		return padding + 2 * DRAW_DECOR_AVATAR_PADDING;
	}

	// висота блоку з конкретними загонами
	private int getDecorUnitsHeight() {
		if (decorUnitsShow && decorUnitsByLines != null) {			
			// Rows are stacked, so the last row's offset plus its height is the grid's total
			// height.
			Vector v = (Vector) decorUnitsByLines.elementAt(decorUnitsByLines.size() - 1);
			int lineDesc[] = (int[]) v.elementAt(0);
			return lineDesc[IDX_LINE_VERT_OFFSET] + lineDesc[IDX_LINE_HEGHT];
		}
		return 0;
	}
	
	// висота зображеного загона (патрона)
	private int getDecorUnitHeight() {
		if (!decorUnitShow)
			return 0;
		
		// Same sizing as the avatar, but paddings come from Legionery for this head and body.
		int[] playersPaddings = Legionery.getPaddings(decorUnitBody, decorUnitHead, 0);				

		// отримати висоту фону
		int backWidth = GUIHandler.personageBackgroundImage.getHeight();
		// беремо максимальний відступ (зверху + вниз по висоті)
		int padding = Math.max(backWidth - 56, playersPaddings[3]) + Math.max(56, playersPaddings[2]);

		return padding + 2 * DRAW_DECOR_AVATAR_PADDING;
	}
	
	// ширина цьогро ж
	private int getDecorUnitWidth() {
		if (!decorUnitShow)
			return 0;
		
		int[] playersPaddings = Legionery.getPaddings(decorUnitBody, decorUnitHead, 0);				

		// беремо максимальний відступ зліва та справа
		int padding = Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, playersPaddings[0]) + Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, playersPaddings[1]);

		return padding + 2 * DRAW_DECOR_AVATAR_PADDING;
	}
	
	private int getTextHeight() {
		if(textProcessed == null) return 0;		
		int linesCount = textProcessed.getRowsCount();
		return getLinesHeight(linesCount, guiHandler);
	}

	private int getAddingTextHeight() {
		if(textAddingProcessed == null) return 0;		
		int linesCount = textAddingProcessed.getRowsCount();
		return getLinesHeight(linesCount, guiHandler);
	}

	/**
	 * n lines take n font heights and n - 1 gaps; for 3 lines, font 12 and spacing 2 that is 36 +
	 * 4 = 40, and 0 lines give 0.
	 */
	protected static int getLinesHeight(int linesCount, GUIHandler guiHandler)	{
		return linesCount * guiHandler.font.fontHeight + (linesCount >= 1 ? linesCount - 1 : 0) * guiHandler.textSpacing;
	}	

	protected int getWidthForText() {    
		// Kept at least 1 so the wrap width stays positive when the window is narrower than both
		// paddings.
		return Math.max(1, guiHandler.topWindow.widthContent - 2 * DRAW_TEXT_HORIZ_PADDING);
	}
	
	protected void recalcParams() {
		recalcParams(true);
	}

	/**
	 * Appends a zone below the previous one: avatar height 100, then unit height 80 gives zones
	 * {0, 100} and {100, 180}.
	 */
	private void addTextZone(int zone[]) {
		if (textZones == null)
			textZones = new int[0][0];
		
		int[][] newZoneMas = new int[textZones.length + 1][];
		System.arraycopy(textZones, 0, newZoneMas, 0, textZones.length);
		// Only the second and later zones are shifted, by the previous zone's end.
		if (newZoneMas.length >= 2) {
			zone[0] += newZoneMas[newZoneMas.length - 2][1];
			zone[1] += newZoneMas[newZoneMas.length - 2][1];
		}
		
		newZoneMas[newZoneMas.length - 1] = zone; 
		
		textZones = newZoneMas;
	}
	
	protected void recalcParams(boolean needAnim) {
		// Zones are rebuilt from scratch, avatar first and unit second, matching the drawing order
		// in paint.
		textZones = null;
		if (decorStrateg != null) {
			addTextZone(new int[]{0, getDecorAvatarHeight(), getDecorAvatarWidth(), 0, 0});
		}		
		if (decorUnitShow) {
			addTextZone(new int[]{0, getDecorUnitHeight(), getDecorUnitWidth(), 0, 0});
		}

		String textT = this.text == null ? "" : this.text;
		// With the separator found, the main text ends one character before it and the extra text
		// starts right after its two characters; "abc\n" + separator + "def" gives "abc" and
		// "def".
		int comSeprIndex = textT.indexOf("\u1000\u1001");
		String mainText = textT;
		String addingText = null;
		if (comSeprIndex >= 0) {
			mainText = textT.substring(0, comSeprIndex - 1);
			addingText = textT.substring(comSeprIndex + 2); 
		}
		
		textProcessed = new MystText();
		MystString str = new MystString();
		str.Create(mainText, guiHandler.font);
		// Main text wraps around the picture zones.
		textProcessed.create(str, getWidthForText(), guiHandler.textSpacing, guiHandler.font, textZones, 0);

		textAddingProcessed = null;
		if (addingText != null) {
			textAddingProcessed = new MystText();		
			str = new MystString();
			str.Create(addingText, guiHandler.font);
			// The extra text gets no zones, so it wraps over the full text width below the
			// pictures and unit rows.
			textAddingProcessed.create(str, getWidthForText(), guiHandler.textSpacing, guiHandler.font, null, 0);
		}
		
		// розбивка на рядки зображень солдат
		decorUnitsByLines = null;		
		if (decorUnitsShow) {
			decorUnitsByLines = new Vector();
			Vector curLine = new Vector();
			decorUnitsByLines.addElement(curLine);
			
			// Descriptor of the current row; filled in when the row closes.
			int[] lineDesc = new int[4];
			curLine.addElement(lineDesc);
			
			int accumlateHeight = 0;
			int accumlateWidth = 0;
			int curMaxTopPadding = 0;
			int curMaxBotPadding = 0;
			for (int idx = 0; idx < decorUnitsDesc.length; idx++) {				
				int head = decorUnitsDesc[idx][0];
				int body = decorUnitsDesc[idx][1];
				
				// розмір одного солдатика
				int[] playersPaddings = Legionery.getPaddings(body, head, 0);				
				int curWidthUnit = Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, playersPaddings[0]) + Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, playersPaddings[1]);
				// Units in a row are 3 px apart; the first one in a row has no gap.
				int curWidthUnitWithPadding = curWidthUnit + (accumlateWidth > 0 ? 3 : 0);
				int curTopPadding = Math.max(56, playersPaddings[2]);
				int curBotPadding = Math.max(GUIHandler.personageBackgroundImage.getHeight() - 56, playersPaddings[3]);
				// A unit that would overflow starts a new row, unless the row is empty, so a unit
				// wider than the window still gets a row. Example: width 150 and units 52 wide:
				// 52, then 55 makes 107, the third would make 162, so it opens row two.
				if (accumlateWidth + curWidthUnitWithPadding > guiHandler.topWindow.widthContent && accumlateWidth > 0) {
					lineDesc[IDX_LINE_WIDTH] = accumlateWidth;
					lineDesc[IDX_LINE_HEGHT] = curMaxTopPadding + curMaxBotPadding;
					lineDesc[IDX_LINE_VERT_OFFSET] = accumlateHeight;
					lineDesc[IDX_LINE_TOP_PADDING] = curMaxTopPadding;

					accumlateWidth = 0;
					accumlateHeight += curMaxTopPadding + curMaxBotPadding;
					curMaxTopPadding = 0;
					curMaxBotPadding = 0;
					curWidthUnitWithPadding = curWidthUnit; // без паддингу (бо це початок рядка)
					
					curLine = new Vector();
					decorUnitsByLines.addElement(curLine);
					
					lineDesc = new int[4];
					curLine.addElement(lineDesc);					
				}
				
				accumlateWidth += curWidthUnitWithPadding;
				curMaxTopPadding = Math.max(curMaxTopPadding, curTopPadding);
				curMaxBotPadding = Math.max(curMaxBotPadding, curBotPadding);
				curLine.addElement(new int[]{head, body});
			}
			// Closes the last row; it holds at least one unit whenever the array is non-empty.
			if (accumlateWidth > 0) {
				lineDesc[IDX_LINE_WIDTH] = accumlateWidth;
				lineDesc[IDX_LINE_HEGHT] = curMaxTopPadding + curMaxBotPadding;
				lineDesc[IDX_LINE_VERT_OFFSET] = accumlateHeight;
				lineDesc[IDX_LINE_TOP_PADDING] = curMaxTopPadding;
			}
		}
		
		// Refreshes window params before the content height is compared with
		// heightContentByPosition.
		guiHandler.initWindowsParams(needAnim);
		int contentHeight = getContentHeight();
		if (guiHandler.topWindow.heightContentByPosition >= contentHeight)	{
			// Short content is centred: window 200 and content 120 give vertOffset -(100 - 60) =
			// -40, drawing everything 40 px lower.
			vertOffset = -(guiHandler.topWindow.heightContentByPosition / 2 - contentHeight / 2);
		}	else {
			// Tall content keeps its current offset, clamped to 0 .. content - window, so a
			// relayout after a resize does not jump back to the top.
			if(vertOffset > contentHeight - guiHandler.topWindow.heightContentByPosition) vertOffset = contentHeight - guiHandler.topWindow.heightContentByPosition;
			if(vertOffset < 0) vertOffset = 0;
		}
		// The container is cleared and refilled on each relayout, so the arrow components are
		// always recreated.
		uiConteiner.clear();
		uiConteiner.addComponent(guiHandler.topWindow);

		uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_UP_ARROW, 0, false, false));
		uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_DOWN_ARROW, 0, false, false));

		// Arrow flags depend on the final vertOffset set above.
		initArrows();
		initArrowsPositions();

		guiHandler.topWindow.setHandler(this);
	}

	protected void changeVertOffset(int vertOffsetDelta) {
		int contentHeight = getContentHeight();
		// Content that fits is never scrolled, which keeps the negative centring offset untouched.
		if (contentHeight > guiHandler.topWindow.heightContentByPosition) {			
			int oldVertOffset = vertOffset;
			vertOffset += vertOffsetDelta;

			if (vertOffset < 0)
				vertOffset = 0;

			if (vertOffset > contentHeight - guiHandler.topWindow.heightContentByPosition)
				vertOffset = contentHeight - guiHandler.topWindow.heightContentByPosition;

			// Redraw and arrow refresh happen only when clamping left a real change.
			if (oldVertOffset != vertOffset) {
				guiHandler.topWindow.needRedraw = true;
				initArrows();
			}
		}
	}
	
	protected void initArrows() {
		int contentHeight = getContentHeight();
		drawArrowDown = drawArrowUp = false;
		// Up shows when scrolled down at all; down shows while content remains below the window's
		// bottom edge.
		if (contentHeight > guiHandler.topWindow.heightContentByPosition)	{
			if(vertOffset > 0) drawArrowUp = true;
			if(contentHeight - vertOffset > guiHandler.topWindow.heightContentByPosition) drawArrowDown = true;
		}
	}
	
	protected void initArrowsPositions()	{
		UIComponent comp = uiConteiner.getComponent(UI_UP_ARROW);
		// Up arrow sits ARROW_OFFSET_FOR_BOT above the content top, the down arrow the same amount
		// below the content bottom, both spanning the content width.
		if(comp != null)		comp.setPosition(guiHandler.screenWidth,guiHandler.screenHeight,
								3, 0,
								4, guiHandler.topWindow.yContent - ARROW_OFFSET_FOR_BOT,
								0, guiHandler.topWindow.widthContent,
								0, GUIHandler.arrowImage.getHeight());
		comp = uiConteiner.getComponent(UI_DOWN_ARROW);
		if(comp != null)		comp.setPosition(guiHandler.screenWidth,guiHandler.screenHeight,
								3, 0,
								4,guiHandler.topWindow.yContent + guiHandler.topWindow.heightContent - GUIHandler.arrowImage.getHeight() + ARROW_OFFSET_FOR_BOT,
								0, guiHandler.topWindow.widthContent,
								0, GUIHandler.arrowImage.getHeight());
	}

	public void onChangeResolution(int width, int height)
	{
		super.onChangeResolution(width, height);
		// Relayout because wrapping and centring depend on the new window size.
		recalcParams();
	}

	public int getPreferContentHeight(int screenHeight) {
		return getContentHeight();
	}

	public void functional(boolean fontAnimating)
	{
		super.functional(fontAnimating);
		// Redraw every tick only while animated symbols were drawn.
		if(guiHandler.animateMenu && fontAnimating)
		{
			if(haveAnimSymbols) guiHandler.topWindow.needRedraw = true;
		}
	}

	public void realeasPointerAll()
	{
		// Also ends the left and right holds that pressing the arrows starts.
		super.realeasPointerAll();
		releasRightAll();
		releasLeftAll();
	}

	public void horizHoldAction(int step) {
		super.horizHoldAction(step);
		// The base class's hold step is applied as a vertical scroll delta.
		changeVertOffset(step);
		guiHandler.topWindow.needRedraw = true;
	}

	public void clickUIComponent(UIComponent uiComponent, int x, int y) {
	}

	public void clickUIComponent(UIComponent uiComponent) {
	}

	public void paintUIComponent(UIComponent uiComponent, Graphics g) {
		switch (uiComponent.id) {
			case UI_UP_ARROW:
				if(drawArrowUp)
					g.drawImage(GUIHandler.arrowImage, uiComponent.widthContent / 2 - GUIHandler.arrowImage.getWidth() / 2, 0, 0);
				break;
			case UI_DOWN_ARROW:
				if(drawArrowDown) {
					// Mirror plus 180° rotation flips the up-arrow image vertically, centred the
					// same way.
					g.drawRegion(
					GUIHandler.arrowImage, 0, 0, GUIHandler.arrowImage.getWidth(), GUIHandler.arrowImage.getHeight(),
					Sprite.TRANS_MIRROR_ROT180, (uiComponent.widthContent / 2 - GUIHandler.arrowImage.getWidth() / 2),
					0, 0);
				}
				break;
			// Content of the window: avatar, unit, text, unit rows and extra text, all offset by
			// -vertOffset.
			case 101:
				int addingOffset = 0;
				if (decorStrateg != null)	{					
					int[] playersPaddings = decorStrateg.getPaddings((byte)0, StrategAnimGroup.ANIMATION_STATE_STAY);					
					boolean centerAlign = false;
					// textZones is non-null here because recalcParams adds a zone whenever the
					// avatar is shown.
					if (textZones.length > 0 && textZones[0][4] == 1)
						centerAlign = true;
					
					int coordX = centerAlign ? uiComponent.widthContent / 2 :
												14 + Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, playersPaddings[0]);
					// Anchor sits below its own top padding; addingOffset places later pictures
					// below earlier ones.
					int coordY = DRAW_DECOR_AVATAR_PADDING + Math.max(56, playersPaddings[2]) - vertOffset + addingOffset;
					
					// Background is drawn relative to the anchor, 37 px left and 56 px up.
					g.drawImage(GUIHandler.personageBackgroundImage, coordX - 37, coordY - 56, 0);
					decorStrateg.draw(g, coordX, coordY, (byte)0, StrategAnimGroup.ANIMATION_STATE_STAY, 0, true);					
					// Next picture starts below the avatar, matching the second text zone.
					addingOffset += getDecorAvatarHeight();
				}

				if (decorUnitShow) {
					int[] playersPaddings = Legionery.getPaddings(decorUnitBody, decorUnitHead, 0);
					boolean centerAlign = false;
					if (textZones.length > 0 && textZones[0][4] == 1)
						centerAlign = true;
					
					int coordX = centerAlign ? uiComponent.widthContent / 2 :
												14 + Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, playersPaddings[0]);
					int coordY = DRAW_DECOR_AVATAR_PADDING + Math.max(56, playersPaddings[2]) - vertOffset + addingOffset;

					// Drawn like the avatar, but with background and figure from drawUnit.
					drawUnit(g, coordX, coordY, decorUnitBody, decorUnitHead);
				}
				
				// Main text scrolls with the rest via the -vertOffset shift.
				this.haveAnimSymbols = textProcessed.draw(g, 0,  0, uiComponent.widthContent, uiComponent.heightContent, -vertOffset, 0, guiHandler.font, textZones, 0);
				
				// Unit rows start below the text-and-pictures block.
				addingOffset = getTopContentPartHeight();				
				// Two passes, all backgrounds first and then all figures, so no background is
				// painted over a neighbour's figure.
				if (decorUnitsShow && decorUnitsByLines != null) {
					// фон (солдаглики)
					drawUnitsLines(uiComponent, g, addingOffset, 0);
					// самі (солдаглики)
					drawUnitsLines(uiComponent, g, addingOffset, 1);
					
					Vector v = (Vector) decorUnitsByLines.elementAt(decorUnitsByLines.size() - 1);
					int lineDesc[] = (int[]) v.elementAt(0);
					addingOffset += (lineDesc[IDX_LINE_VERT_OFFSET] + lineDesc[IDX_LINE_HEGHT]);
				}
				
				if (textAddingProcessed != null) {
					// Extra text is drawn below the unit rows, or below the top block when there
					// are none.
					boolean addingIsRequered = textAddingProcessed.draw(g, 0,  0, uiComponent.widthContent, uiComponent.heightContent, -vertOffset + addingOffset, 0, guiHandler.font, null, 0);
					this.haveAnimSymbols = this.haveAnimSymbols || addingIsRequered;
				}
				
				break;
		}
	}

	/**
	 * type 0 draws backgrounds and type 1 draws figures, walking the same positions both times.
	 */
	private void drawUnitsLines(UIComponent uiComponent, Graphics g, int addingOffset, int type) {
		for (int i = 0; i < decorUnitsByLines.size(); i++) {
			Vector v = (Vector) decorUnitsByLines.elementAt(i);
			int lineDesc[] = (int[]) v.elementAt(0);
			// Each row is centred using the width stored when it was laid out.
			int curX = (uiComponent.widthContent - lineDesc[IDX_LINE_WIDTH]) / 2;
			// The unit anchor is the row's top plus its tallest top padding, so all figures in a
			// row share one baseline.
			int curY = -vertOffset + addingOffset + lineDesc[IDX_LINE_VERT_OFFSET] + lineDesc[IDX_LINE_TOP_PADDING];				
			for (int j = 1; j < v.size(); j++) {					
				int[] desc = (int[]) v.elementAt(j);
				int[] playersPaddings = Legionery.getPaddings(desc[1], desc[0], 0);
				
				// Advancing by the left padding, then the right padding plus 3, repeats the widths
				// and gaps used in layout.
				curX += Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, playersPaddings[0]);

				switch (type) {
					case 0:
						g.drawImage(GUIHandler.personageBackgroundImage, curX - 37, curY - 56, 0);
						break;
					case 1:
						Legionery.draw(g, curX, curY, desc[1], desc[0], 0, 0, 0);
						break;
				}
						
				curX += Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, playersPaddings[1]) + 3;
			}
		}
	}
	
	/**
	 * Background first so the figure is painted over it.
	 */
	private void drawUnit(Graphics g, int coordX, int coordY, int body, int head) {
		g.drawImage(GUIHandler.personageBackgroundImage, coordX - 37, coordY - 56, 0);
		Legionery.draw(g, coordX, coordY, body, head, 0, 0, 0);		
	}
	
	public void overUIComponent(UIComponent uiComponent, int x, int y, boolean begin) {
	}

	public void pressUIComponent(UIComponent uiComponent, int x, int y) {
		switch (uiComponent.id) {
			case UI_UP_ARROW:
				// A hidden arrow ignores presses, so scrolling can't start past either end.
				if(drawArrowUp) pressLeft();
				break;
			case UI_DOWN_ARROW:
				if(drawArrowDown) pressRight();
				break;
			default:
				break;
		}
	}

	public void releaseUIComponent(UIComponent uiComponent, int x, int y) {
	}

	public void releasPressedUIComponent(UIComponent uiComponent) {
		switch (uiComponent.id) {
			case UI_UP_ARROW:
				// Ends the hold started by the matching press.
				if(drawArrowUp) releasLeftAll();
				break;
			case UI_DOWN_ARROW:
				if(drawArrowDown) releasRightAll();
				break;
			default:
				break;
		}
	}

	public void kineticDragUIComponent(UIComponent uiComponent, int dx, int dy) {
		switch (uiComponent.id) {
			case 101:
				if (dy != 0) {
					// Dragging by dy moves the content the opposite way; changeVertOffset clamps
					// the result.
					changeVertOffset(-dy);
					guiHandler.topWindow.needRedraw = true;	
				}
			default:
				break;
		}
	}

	public void flingUIComponent(UIComponent uiComponent, int velX, int velY) {
	}

	public void dragUIComponent(UIComponent uiComponent, int x, int y,
			int fromX, int fromY) {
		switch (uiComponent.id) {
			case 101:
				if (y != 0) {
					// The y argument is used as a delta, the same way kinetic drag uses dy.
					changeVertOffset(-y);
				}
			default:
				break;
		}
	}

	public void animateXUIComponent(UIComponent uiComponent, int x) {
		switch (uiComponent.id) {
			case 101:
				// Arrows follow the window while it slides horizontally.
				initArrowsPositions();
				break;
			default:
				break;
		}
	}

	public void finishAnimationXUIComponent(UIComponent uiComponent) {
	}

	public void animateYUIComponent(UIComponent uiComponent, int y) {
		switch (uiComponent.id) {
			case 101:
				initArrowsPositions();
		}
	}

	public void finishAnimationYUIComponent(UIComponent uiComponent) {
		switch (uiComponent.id) {
			case 101:
				// Window params are refreshed once the vertical slide ends, before arrows are
				// placed from them.
				guiHandler.initWindowsParams();
				initArrowsPositions();
		}
	}

	public void animateWidthUIComponent(UIComponent uiComponent, int width) {
		switch (uiComponent.id) {
			case 101:
				if (width != 0) {
					// A changing width alters wrapping and row breaks, so the whole layout is
					// rebuilt.
					recalcParams();
				}
		}
	}

	public void finishAnimationWidthUIComponent(UIComponent uiComponent) {
	}

	public void animateHeightUIComponent(UIComponent uiComponent, int height) {
		switch (uiComponent.id) {
			case 101:
				if (height != 0) {
					// A changing height alters centring and scroll limits, so the whole layout is
					// rebuilt.
					recalcParams();
				}
		}
	}

	public void finishAnimationHeightUIComponent(UIComponent uiComponent) {
	}

	public void paintUIComponentOver(UIComponent uiComponent, Graphics g) {
	}
	
}
