/*
 * Shows a scrollable world map image inside the bottom window, with a blinking player marker and
 * quest markers placed on grid cells, plus scroll arrows that appear only where more map lies past
 * an edge. init must run before activate, which posts event 0, centres the view on the player's
 * cell and rebuilds the component container through recalcParams. Drags and held direction actions
 * go through changeVertOffset and changeHorizOffset, which clamp the offsets and refresh arrow
 * visibility. A fling stores a per-axis velocity that functional turns into pixel steps each frame
 * while slowing it until it stops. The soft keys and fire post event 1 to the current and common
 * listeners.
 */
package SyleNor;

import Base.Com;
import Base.ImagesGlobal;

import Engine.Mystery;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * При создании класса обязательно вызвать init(...)
 */
public class GUIActivityWorldMap extends GUIBaseActivity implements UIComponentHandler {
	
	/**
	 * Component ids for the four scroll arrows; recalcParams registers components under them, and
	 * the paint, press and release switches dispatch on them.
	 */
	private static final int UI_UP_ARROW = 130;
	private static final int UI_DOWN_ARROW = 131;
	private static final int UI_LEFT_ARROW = 132;
	private static final int UI_RIGHT_ARROW = 133;
	
	//Коофициент уменьшения постоянной ускорения
	private static final int FLING_VELOCITY_DECREAS_COOF = 200;
	//Сколько стрелка "заходит" за полосу прокрутки
	private static final int ARROW_OFFSET_FOR_BOT = 8;
	private static final int ANIM_TIME_MOUSE_HOLD = 7;
	
	private boolean drawArrowUp;
	private boolean drawArrowDown;
	private boolean drawArrowLeft;
	private boolean drawArrowRight;
	
	/**
	 * Map pixel shown at the content area's top-left corner, so the map is drawn at minus these
	 * values; fixOffsets keeps them within 0 to map size minus content size, or makes them
	 * negative to centre a map smaller than the window.
	 */
	private int vertOffset, horizOffset;
	
	//Вилосити - накопленное время (мс*100) на сдвиг карты на один пиксель
	private int velocityX = 0, velocityXTimeAccum = 0,
				velocityY = 0, velocityYTimeAccum = 0;
	
	/**
	 * Координаты на карте
	 */
	private int mapX = -1, mapY = -1;
	/**
	 * Отметки заданий
	 */
	private int[][] questsMarks = new int[][] {};
	
	/**
	 * Cached by init from the map image and zero until init runs.
	 */
	private int mapImageWidth, mapImageHeight;
	
	/**
	 * Milliseconds summed from frame times; drives the marker blink.
	 */
	private long timeCounter = 0;
	/**
	 * True during the hidden phase of the blink, when no markers are painted.
	 */
	private boolean isBlinkPlayerPosition = false;
	
	public GUIActivityWorldMap(GUIHandler guiHandler, Object context) {
		// The same hold animation time is passed for all four timing arguments of the base
		// activity.
		super(guiHandler, ANIM_TIME_MOUSE_HOLD, ANIM_TIME_MOUSE_HOLD, ANIM_TIME_MOUSE_HOLD, ANIM_TIME_MOUSE_HOLD, context);
	}
	
	/**
	 * 
	 * @param mapX координата на которой находится игрок по axis X
	 * @param mapY координата на которой находится игрок по axis Y
	 * @param questsMarks отметки заданий
	 */
	protected void init(int mapX, int mapY, int[][] questsMarks) {
		// The image size is read here, so init has to precede activate; fixOffsets and the arrow
		// logic compare it against the content area.
		mapImageWidth = Com.c_world_map_image.getWidth();
		mapImageHeight = Com.c_world_map_image.getHeight();
		this.mapX = mapX;
		this.mapY = mapY;
		this.questsMarks = questsMarks;
	}

	@Override
	public void activate() {
		super.activate();
		guiHandler.hideTopWindow();
		
		drawArrowUp = false;
		drawArrowDown = false;
		drawArrowLeft = false;
		drawArrowRight = false;
			
		velocityX = 0;
		velocityY = 0;
		vertOffset = 0;
		horizOffset = 0;
		
		if(guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 0, null);
		if(guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 0, null);
			
		// Window sizes are set up before the offset is computed, because initOffsetByMapCoords and
		// fixOffsets read the bottom window's content width and height.
		guiHandler.initWindowsParams();
		
		initOffsetByMapCoords();
		
		recalcParams();
		
		guiHandler.initVisibiblity();
	}
	
	@Override
	protected void recalcParams() {
		// Offsets are clamped again first, since a resolution change may have resized the content
		// area.
		fixOffsets();
		
		// The container is rebuilt from scratch on every call: the bottom window, four arrow
		// components, then the soft buttons.
		uiConteiner.clear();
		uiConteiner.addComponent(guiHandler.botWindow);
		uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_UP_ARROW, 0, false, false));
		uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_DOWN_ARROW, 0, false, false));
		uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_LEFT_ARROW, 0, false, false));
		uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_RIGHT_ARROW, 0, false, false));
		
		GUIHandler.positionateSoftButtons(true, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight, guiHandler.font, guiHandler.softSpacing);
		// Arrow visibility and then arrow placement are refreshed for the new geometry.
		initArrows();
		initArrowsPositions();
		
		guiHandler.botWindow.setHandler(this);
	}
	
	/**
	 * Scrolls by delta pixels only when the map is taller than the content area, clamping to 0
	 * through mapImageHeight minus heightContent. Example: map 400, content 150, offset 240 and
	 * delta 30 give 270, clamped to 250. Redraw and arrow refresh happen only if the offset moved.
	 * resetVelocity stops a running fling for direct input; functional passes false so its own
	 * steps keep the fling going.
	 */
	protected void changeVertOffset(int delta, boolean resetVelocity) {
		if(mapImageHeight > guiHandler.botWindow.heightContent) {
			int was = vertOffset;
			vertOffset += delta;
			if(vertOffset < 0)
				vertOffset = 0;
			if(vertOffset > mapImageHeight - guiHandler.botWindow.heightContent)
				vertOffset = mapImageHeight - guiHandler.botWindow.heightContent;
			if(was != vertOffset) {
				guiHandler.botWindow.needRedraw = true;
				initArrows();
			}
		}
		if(resetVelocity)
			velocityY = 0;
	}
	
	/**
	 * Horizontal counterpart of changeVertOffset, with the same clamping and velocity rule.
	 */
	protected void changeHorizOffset(int delta, boolean resetVelocity) {
		if(mapImageWidth > guiHandler.botWindow.widthContent) {
			int was = horizOffset;
			horizOffset += delta;
			if(horizOffset < 0)
				horizOffset = 0;
			if(horizOffset > mapImageWidth - guiHandler.botWindow.widthContent)
				horizOffset =  mapImageWidth - guiHandler.botWindow.widthContent;
			if(was != horizOffset) {
				guiHandler.botWindow.needRedraw = true;
				initArrows();
			}
		}
		if(resetVelocity)
			velocityX = 0;      
	}

	/**
	 * An arrow is shown only when the map is larger than the content area on that axis and some of
	 * it lies past that edge. Example: map height 400, content 150, offset 250 shows up (250 > 0)
	 * but not down (400 - 250 = 150 is not more than 150).
	 */
	protected void initArrows() {
		drawArrowUp = false;
		drawArrowDown = false;
		drawArrowLeft = false;
		drawArrowRight = false;
		
		if(mapImageHeight > guiHandler.botWindow.heightContent) {
			if(vertOffset > 0)
				drawArrowUp = true;
			if(mapImageHeight - vertOffset > guiHandler.botWindow.heightContent)
				drawArrowDown = true;
		}
		if(mapImageWidth > guiHandler.botWindow.widthContent) {
			if(horizOffset > 0)
				drawArrowLeft = true;
			if(mapImageWidth - horizOffset > guiHandler.botWindow.widthContent)
				drawArrowRight = true;
		}
	}
	
	/**
	 * Places each arrow relative to the bottom window's content box, skipping any not in the
	 * container. The up arrow starts ARROW_OFFSET_FOR_BOT pixels above the content top and the
	 * down arrow ends that many pixels below its bottom; left and right use the arrow image height
	 * as their horizontal size because they are painted turned a quarter turn.
	 */
	protected void initArrowsPositions() {
		UIComponent c0 = uiConteiner.getComponent(UI_UP_ARROW);
		if(c0 != null)
			c0.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
							3, 0, 4, guiHandler.botWindow.yContent - ARROW_OFFSET_FOR_BOT, 0, 
							guiHandler.botWindow.widthContent, 0, GUIHandler.arrowImage.getHeight());
		c0 = uiConteiner.getComponent(UI_DOWN_ARROW);
		if(c0 != null)
			c0.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
							3, 0, 4, guiHandler.botWindow.yContent + guiHandler.botWindow.heightContent -
								(GUIHandler.arrowImage.getHeight() - ARROW_OFFSET_FOR_BOT), 0, 
							guiHandler.botWindow.widthContent, 0, GUIHandler.arrowImage.getHeight());
		c0 = uiConteiner.getComponent(UI_LEFT_ARROW);
		if(c0 != null)
			c0.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
							0, guiHandler.botWindow.xContent - ARROW_OFFSET_FOR_BOT, 3,
							guiHandler.botWindow.yContent + guiHandler.botWindow.heightContent/2 - guiHandler.screenHeight/2,
							0, GUIHandler.arrowImage.getHeight(), 0, guiHandler.botWindow.heightContent);
		c0 = uiConteiner.getComponent(UI_RIGHT_ARROW);
		if(c0 != null)
			c0.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
							0, guiHandler.botWindow.xContent + guiHandler.botWindow.widthContent -
								(GUIHandler.arrowImage.getHeight() - ARROW_OFFSET_FOR_BOT), 3,
							guiHandler.botWindow.yContent + guiHandler.botWindow.heightContent/2 - guiHandler.screenHeight/2,
							0, GUIHandler.arrowImage.getHeight(), 0, guiHandler.botWindow.heightContent);
	}
	
	/**
	 * Converts the player's grid cell to a map pixel (zero position plus cell times step) and
	 * centres the view on it. Example: zero x 10, step 20, mapX 5 give pixel 110; with content
	 * width 160 the offset becomes 30 before fixOffsets clamps it. Any fling is stopped.
	 */
	protected void initOffsetByMapCoords() {
		int dx = Com.c_world_map_zero_pos_x + mapX * Com.c_world_map_step_x;
		int dy = Com.c_world_map_zero_pos_y + mapY * Com.c_world_map_step_y;
		vertOffset = dy - guiHandler.botWindow.heightContent/2;
		horizOffset = dx - guiHandler.botWindow.widthContent/2;
		fixOffsets();
		velocityX = 0;
		velocityY = 0;
	}
	
	/**
	 * Per axis: when the content area is at least as big as the map, the offset is set negative to
	 * centre it, e.g. content 240 and map 200 give -20 so the map is drawn 20 pixels in; otherwise
	 * the offset is clamped so the view stays inside the map.
	 */
	private void fixOffsets() {
		//Центрирование
		if(guiHandler.botWindow.heightContent >= mapImageHeight) {
			//Доступная высота
			int centerByHeight = guiHandler.botWindow.heightContent;
			//Высота карты
			int centerMapY = mapImageHeight;
			vertOffset = -(centerByHeight - centerMapY)/2;
		} else {
			//Границы
			if(vertOffset < 0)
				vertOffset = 0;
			if(mapImageHeight - vertOffset < guiHandler.botWindow.heightContent)
				vertOffset = mapImageHeight - guiHandler.botWindow.heightContent;
		}
		//Центрирование
		if(guiHandler.botWindow.widthContent >= mapImageWidth) {
			//Доступная ширина
			int centerByWidth = guiHandler.botWindow.widthContent;
			//Ширина карты
			int centerMapX = mapImageWidth;
			horizOffset = -(centerByWidth - centerMapX)/2;
		} else {
			//Границы
			if(horizOffset < 0)
				horizOffset = 0;
			if(mapImageWidth - horizOffset < guiHandler.botWindow.widthContent)
				horizOffset = mapImageWidth - guiHandler.botWindow.widthContent;
		}
	}
	
	@Override
	public void onChangeResolution(int fullWidth, int fullHeight) {
		super.onChangeResolution(fullWidth, fullHeight);
		recalcParams();
	}

	@Override
	public int getPreferContentHeight(int availHeight) {
		// Two thirds of the available height, never more than the map; e.g. 300 available and a
		// 400 pixel map give 200.
		return Math.min(availHeight*2/3, mapImageHeight);
	}
	
	@Override
	public int getPreferContentWidth() {
		// Screen width less the decorator corner offset on both sides, capped at the map width.
		return Math.min(guiHandler.screenWidth - GUIDecorator.CLAW_CORNER_OFF_X*2, mapImageWidth);
	}

	@Override
	public void functional(boolean animate) {
		super.functional(animate);
		
		timeCounter += Mystery.FrameTimeI;
		
		// Over each 1200 ms cycle, remainders 701 to 1199 hide the markers and the rest show them;
		// a redraw is requested only when the phase flips.
		boolean needBlink = (timeCounter % 1200/*мс*/) > 700;
		if(isBlinkPlayerPosition != needBlink) {
			isBlinkPlayerPosition = needBlink;
			guiHandler.botWindow.needRedraw = true;
		}
		
		//Обрабатываем вилосити
		if(velocityX != 0) {
			// velocityX is the time per pixel in the same ms*100 units and its sign is the
			// direction. Whole pixels are taken from the accumulator and the remainder kept: 300
			// with a 40 ms frame adds 4000, moves 13 pixels and keeps 100; with -300 the division
			// gives -13 and the remainder stays 100, so the map moves the other way.
			velocityXTimeAccum += Mystery.FrameTimeI*100;
			if(velocityXTimeAccum >= velocityX) {
				int count = velocityXTimeAccum/velocityX;
				velocityXTimeAccum %= velocityX;
				changeHorizOffset(count, false);
				guiHandler.botWindow.needRedraw = true;
			}
			//Постоянное ускорение
			long decX = velocityX*(long)FLING_VELOCITY_DECREAS_COOF*Mystery.FrameTimeI/100000;
			// Slowing means growing the magnitude of the time per pixel: 300 with a 40 ms frame
			// gains 300*200*40/100000 = 24 to become 324. When that product rounds to zero the
			// value moves one step away from zero so it still grows.
			velocityX += decX != 0 ? decX : (velocityX > 0 ? 1 : -1);
			// Once a pixel would take 5000 units, that is 50 ms, the fling ends.
			if(Math.abs(velocityX) >= 5000)
				velocityX = 0;
		}
		if(velocityY != 0) {
			// Vertical counterpart of the horizontal fling step, with the same units and sign
			// handling.
			velocityYTimeAccum += Mystery.FrameTimeI*100;
			if(velocityYTimeAccum >= velocityY) {
				int count = velocityYTimeAccum/velocityY;
				velocityYTimeAccum %= velocityY;
				changeVertOffset(count, false);
				guiHandler.botWindow.needRedraw = true;
			}
			//Постоянное ускорение
			long decY = velocityY*(long)FLING_VELOCITY_DECREAS_COOF*Mystery.FrameTimeI/100000;
			velocityY += decY != 0 ? decY : (velocityY > 0 ? 1 : -1);
			if(Math.abs(velocityY) >= 5000)
				velocityY = 0;
		}
	}
	
	@Override
	public void realeasPointerAll() {
		super.realeasPointerAll();
	}
	
	@Override
	public void clickLeftSoft() {
		super.clickLeftSoft();
		// Left soft, right soft and fire each post event 1 with no payload to both listeners when
		// present.
		if(guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 1, null);
		if(guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 1, null);
	}
	
	@Override
	public void clickRightSoft(boolean isBackground) {
		super.clickRightSoft(isBackground);
		if(guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 1, null);
		if(guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 1, null);
	}
	
	@Override
	public void vertHoldAction(int count) {
		super.vertHoldAction(count);
		// A held vertical action scrolls by count pixels and cancels any fling.
		changeVertOffset(count, true);
	}
	
	@Override
	public void horizHoldAction(int count) {
		super.horizHoldAction(count);
		changeHorizOffset(count, true);
	}
	
	@Override
	public void pressFire() {
		super.pressFire();
		if(guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 1, null);
		if(guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 1, null);
	}
	
	public void paintUIComponentOver(UIComponent comp, Graphics g) {
	}

	public void paintUIComponent(UIComponent comp, Graphics g) {
		switch(comp.id) {
		case 100:
			// The map is drawn shifted by minus the offsets, so a negative offset from centring
			// moves it right or down.
			int cornX = -horizOffset;
			int cornY = -vertOffset;
			g.drawImage(Com.c_world_map_image, cornX, cornY, 0);
			
			//здесь рисуем обозначения заданий и позицию игрока
			if(!isBlinkPlayerPosition) { //если мигание игроков находится в позиции "выключено" - рисуем
				// Markers sit on grid cells converted as in initOffsetByMapCoords, shifted by the
				// map corner and centred by half the marker image size.
				int dx = cornX + Com.c_world_map_zero_pos_x + mapX * Com.c_world_map_step_x;
				int dy = cornY + Com.c_world_map_zero_pos_y + mapY * Com.c_world_map_step_y;
				g.drawImage(ImagesGlobal.worldMapPlayerPosition, dx - ImagesGlobal.worldMapPlayerPosition.getWidth()/2, dy - ImagesGlobal.worldMapPlayerPosition.getHeight()/2, 0);
				for (int i = 0; i < questsMarks.length; i++) {
					// Each quest mark holds its grid x at index 0 and grid y at index 1.
					int[] el = questsMarks[i];
					dx = cornX + Com.c_world_map_zero_pos_x + el[0] * Com.c_world_map_step_x;
					dy = cornY + Com.c_world_map_zero_pos_y + el[1] * Com.c_world_map_step_y;
					g.drawImage(ImagesGlobal.worldMapQuest, dx - ImagesGlobal.worldMapQuest.getWidth()/2, dy - ImagesGlobal.worldMapQuest.getHeight()/2, 0);
				}
			}
			
			break;
		case UI_UP_ARROW:			
			if(drawArrowUp)
				g.drawImage(GUIHandler.arrowImage,
						comp.widthContent/2 - GUIHandler.arrowImage.getWidth()/2, 0, 0);
			break;
		case UI_DOWN_ARROW:			
			if(drawArrowDown)
				g.drawRegion(GUIHandler.arrowImage, 0, 0,
						GUIHandler.arrowImage.getWidth(), GUIHandler.arrowImage.getHeight(),
						Sprite.TRANS_MIRROR_ROT180,
						comp.widthContent/2 - GUIHandler.arrowImage.getWidth()/2, 0, 0);
			break;
		case UI_LEFT_ARROW:			
			if(drawArrowLeft)
				g.drawRegion(GUIHandler.arrowImage, 0, 0,
						GUIHandler.arrowImage.getWidth(), GUIHandler.arrowImage.getHeight(),
						Sprite.TRANS_ROT270,
						0, comp.heightContent/2 - GUIHandler.arrowImage.getWidth()/2, 0);
			break;
		case UI_RIGHT_ARROW:			
			if(drawArrowRight)
				g.drawRegion(GUIHandler.arrowImage, 0, 0,
						GUIHandler.arrowImage.getWidth(), GUIHandler.arrowImage.getHeight(),
						Sprite.TRANS_ROT90,
						0, comp.heightContent/2 - GUIHandler.arrowImage.getWidth()/2, 0);
			break;
		default:
			// Only the third label is used, prefixed for id 12; this dereferences
			// currentEventListener, so one must be set while the activity paints.
			GUIHandler.paintSoftButtons(comp, g, "", "",
					guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(12) + "\u0292\u0293OK",
					guiHandler.font, guiHandler.softSpacing);
		}
	}

	public void clickUIComponent(UIComponent comp) {
		switch(comp.id) {
		// Id 12 matches the soft button prefix used in painting and acts like the left soft key.
		case 12:
			clickLeftSoft();
			break;
		default:
			break;
		}
	}

	public void clickUIComponent(UIComponent comp, int x, int y) {
	}

	public void dragUIComponent(UIComponent comp, int dx, int dy, int x, int y) {
		switch(comp.id) {
		case 100:
			// The offset moves opposite to the finger, so dragging right by 5 pixels reveals 5
			// more pixels on the left.
			if(dx != 0)
				changeHorizOffset(-dx, true);
			if(dy != 0)
				changeVertOffset(-dy, true);
			break;
		default:
			//Все ок - игнорируем
			break;
		}
	}

	public void kineticDragUIComponent(UIComponent comp, int dx, int dy) {
	}

	public void flingUIComponent(UIComponent comp, int velX, int velY) {
		switch(comp.id) {
		case 100:
			if(velX != 0) {
				// The fling velocity is stored negated, matching the drag direction; an axis with
				// zero velocity stops, and both accumulators restart from zero.
				velocityX = -velX;
				velocityXTimeAccum = 0;
			} else {
				velocityX = 0;
				velocityXTimeAccum = 0;
			}
			if(velY != 0) {
				velocityY = -velY;
				velocityYTimeAccum = 0;
			} else {
				velocityY = 0;
				velocityYTimeAccum = 0;
			}
			break;
		default:
			//Все ок - игнорируем
			break;
		}
	}

	public void releaseUIComponent(UIComponent comp, int x, int y) {
	}

	public void pressUIComponent(UIComponent comp, int x, int y) {
		switch(comp.id) {
		case 100:
			// Touching the map stops any fling at once.
			velocityX = 0;
			velocityY = 0;
			break;
		case UI_UP_ARROW:			
			// Hidden arrows ignore presses.
			if(drawArrowUp)
				pressUp();
			break;
		case UI_DOWN_ARROW:			
			if(drawArrowDown)
				pressDown();
			break;
		case UI_LEFT_ARROW:			
			if(drawArrowLeft)
				pressLeft();
			break;
		case UI_RIGHT_ARROW:			
			if(drawArrowRight)
				pressRight();
			break;
		default:
			//Все ок - игнорируем
			break;
		}
	}

	public void releasPressedUIComponent(UIComponent comp) {
		switch(comp.id) {
		case UI_UP_ARROW:			
			// Releases are handled whether or not the arrow is still visible, so a hold that began
			// before the arrow hid still ends.
			releasUpAll();
			break;
		case UI_DOWN_ARROW:			
			releasDownAll();
			break;
		case UI_LEFT_ARROW:			
			releasLeftAll();
			break;
		case UI_RIGHT_ARROW:			
			releasRightAll();
			break;
		default:
			//Все ок - игнорируем
			break;
		}
	}

	public void overUIComponent(UIComponent comp, int x, int y, boolean first) {
	}

	/**
	 * While the bottom window animates, the arrows are repositioned to follow it; the vertical
	 * finish also recomputes window parameters first.
	 */
	public void animateYUIComponent(UIComponent comp, int deltaY) {
		switch(comp.id) {
		case 100:
			initArrowsPositions();
			break;
		default:
			//Все ок - игнорируем
			break;
		}
	}

	public void finishAnimationYUIComponent(UIComponent comp) {
		switch(comp.id) {
		case 100:
			guiHandler.initWindowsParams();
			initArrowsPositions();
			break;
		default:
			//Все ок - игнорируем
			break;
		}
	}

	public void animateXUIComponent(UIComponent comp, int deltaX) {
		switch(comp.id) {
		case 100:
			initArrowsPositions();
			break;
		default:
			//Все ок - игнорируем
			break;
		}
	}

	public void finishAnimationXUIComponent(UIComponent comp) {
		switch(comp.id) {
		default:
			//Все ок - игнорируем
			break;
		}
	}

	/**
	 * Arrows are repositioned only when the size actually changed.
	 */
	public void animateWidthUIComponent(UIComponent comp, int deltaWidth) {
		switch(comp.id) {
		case 100:
			if(deltaWidth != 0)
				initArrowsPositions();
			break;
		default:
			//Все ок - игнорируем
			break;
		}
	}

	public void finishAnimationWidthUIComponent(UIComponent comp) {
		switch(comp.id) {
		default:
			//Все ок - игнорируем
			break;
		}
	}

	public void animateHeightUIComponent(UIComponent comp, int deltaHeight) {
		switch(comp.id) {
		case 100:
			if(deltaHeight != 0)
				initArrowsPositions();
			break;
		default:
			//Все ок - игнорируем
			break;
		}
	}

	public void finishAnimationHeightUIComponent(UIComponent comp) {
		switch(comp.id) {
		default:
			//Все ок - игнорируем
			break;
		}
	}

}
