/*
 * Shared services for the game screens: a countdown timer, a queue of pop-up texts, short-lived
 * drawable objects, pending share and rate pop-ups, and drawing of the tile map buffer. Each
 * frame, functionalGlobal advances the pop-up queue and the timer, functionateLocal advances tile,
 * decor, font and aura animations and opens pending menus, and functionateDraw feeds simple
 * objects into the draw list. Painting runs paintInScreenCoord for the map, paintInCameraCoord for
 * world effects and paintGlobal for the timer and pop-ups. Timer fields are guarded by timerLock,
 * the pop-up queue by lockFloatText and simple objects by their own Vector monitor. paintGlobal
 * and functionalGlobal do nothing until init has been called.
 */
package Base;

import Engine.Camera;
import Engine.MystFont;
import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import SyleNor.GUIDecorator;
import SyleNor.MenuManager;
import SyleNor.UIComponent;
import SyleNor.UIComponentHandler;
import SyleNor.UIConteiner;

import Moduls.DrawOrderList;
import Moduls.PFter;
import Moduls.Strategist;
import Moduls.Tile;
import Moduls.TileMap;

import com.welvoto.framework.FrameWork;

import java.util.Vector;

/**
 * Общие функции для всех игровых режимов:
 * таймер, всплывающий текст.
 */
public class GameCommons implements UIComponentHandler{

	/**
	 * Single shared instance; the field initializers run during this construction and register it
	 * as the handler of both UI components.
	 */
	public static final GameCommons instance = new GameCommons();
	
	
	/**
	 * Идентификаторы элементов UI
	 */
	private static final int UI_FLOAT = 81;
	/**
	 * The ids are the keys of the switch in paintUIComponent that tells the pop-up component from
	 * the timer component.
	 */
	private static final int UI_TIMER = 82;
	
	/**
	 * Horizontal offset in pixels for the pop-up text, the timer digits and the timer symbol.
	 */
	private static final int TEXT_PADDING = 2;
	
	/**
	 * Default clickHoldTime: once a pop-up is clicked, it closes when its shown time (elapsed
	 * minus delay) reaches 230 ms. If that time has already passed, it closes on the next frame.
	 */
	private static final int FLOAT_LAST_TIME = 230;

	
	
	public static final int ANIMATION_SHOW_TIME = 140;
	
	public static final int DISCONNECT_TIME = 8000;
	public static final int LIFE_BAR_WIDTH = 125;
	public static final int LIFE_BAR_HEIGHT = 8;
	
	
	
	public static final int UI_MARGINS_CONTENT = 4;
	public static final int UI_MARGINS_BORDER = 2;
	
	public static final int UI_TEXT_PADDING_HORIZ = 1;
	public static final int UI_TEXT_PADDING_VERT = 0;
	
	/**
	 * While true, isGameLoopAvailable returns false and onActiveCameraChanged skips redrawing the
	 * map buffer.
	 */
	public boolean loadMap = false;
	public boolean isFromGameMenu = false;
	
	
	
	public MystFont guiFont;
	
	public int guiLineSpacing;
	public int guiSoftSpacing;
	
	public boolean guiAnimate = true;
	
	public UIConteiner uiConteiner = new UIConteiner();
	
	
	/** Компонент всех всплывающих текстов */
	private UIComponent floatComponent = new UIComponent(this, GUIDecorator.instance,UI_FLOAT, 7, false );
	/** Компонент таймера */
	private UIComponent timerComponent = new UIComponent(this, GUIDecorator.instance,UI_TIMER, 8, false, false );
	
	
	/** Синхронизация доступа к таймеру */
	private final Object timerLock = new Object();
	/** Активен ли таймер */
	private boolean timerEnable;
	/** Оставшееся время таймера */
	private int timerCurTime;
	/** Какие действия необходимо совершить по истечении таймера */
	private int timerTimerMode;
	/** Количество времени, которое уже истекло после последнего уменьшения времени таймера. Для того, чтоб не учитывать миллисекунды */
	private int timerTimerAccum;

	
	/** Синхронизация доступа к всплывающим текстам */
	private final Object lockFloatText = new Object();
	/** Список всплывающих текстов */
	private Vector floatTexts = new Vector();
	
	
	
	/** Должен ли быть показан попап оценки приложения */
	private boolean showRateMenu = false;
	/** Должен ли быть показан попап с возможностью поделиться мнением об игре */
	private boolean showShareMenu = false;
	
	/** Требуется ли перерисовать буфер карты */
	private boolean redrawMapBuffer = true;
	
	
	/**
	 * Set by init and never reset by clear, so the gating in paintGlobal and functionalGlobal
	 * applies only before the first init.
	 */
	private boolean wasInit = false;
	
	/** Простые рисуемые объекты игрового режима */
	private final Vector simpleObjects = new Vector();
	
	
	
	public void init(){
		
		
		wasInit = true;
	}
	
	
	/**
	 * Stops the timer, empties simple objects and forces a full buffer rebuild on the next paint;
	 * queued pop-up texts are kept.
	 */
	public void clear(){
		timerEnable = false;
		redrawMapBuffer = true;
		synchronized (simpleObjects) {
			simpleObjects.removeAllElements();	
		}
		
	}
	
	
	/**
	 * Requires both indices to be non-negative and equal, with no map loading. Example:
	 * serverIndex 3 and curMapInd 3 give true; curMapInd -1 or 4 gives false.
	 */
	public boolean isGameLoopAvailable(){
		return !loadMap && Com.currentGameMap.serverIndex >= 0 && Strategist.instance.curMapInd >= 0 &&
			Com.currentGameMap.serverIndex == Strategist.instance.curMapInd;
	}
	
	
	public void addGameSimpleObject( GameSimpleObject gameSimpleObject ){
		synchronized (simpleObjects) {
			simpleObjects.addElement( gameSimpleObject );
		}
	}
	
	
	/**
	 * Вызывается при изменении разрешения экрана
	 */
	public void onChangeResolution() {
		repositionateFloatText();
		initTimer();

	}

	/**
	 * Runs only while the game is running; when Create returns true the buffer is reset and
	 * redrawn at once, unless a map is loading.
	 */
	public void onActiveCameraChanged(Camera activeCamera, TileMap map) {
		if (Com.flgs_GameRuned) {
			if ( Com.MB.Create( activeCamera, Com.Tiles ) ) {
				Com.MB.Reset();
				if (!loadMap)
					Com.MB.TryRedraw( activeCamera, map, Com.Tiles );
			}
		}
	}

	
	
	/**
	 * Нарисовать символ в указанном UI компоненте. Команда не запускает синхронизацию,
	 * поэтому её желательно запускать в готовой синхронизации
	 * @param g
	 * @param uiComponent компонент, в котором рисуется символ
	 * @param symbol рисуемый символ
	 * @param textHorizPadding горизонтальный отступ от края компонента
	 * @param left рисовать у левого края, иначе у правого
	 */
	public static void paintSymbolOnMount( javax.microedition.lcdui.Graphics  g, UIComponent uiComponent, String symbol, int textHorizPadding, boolean left ){
		if (!uiComponent.enabled || !uiComponent.visible){
			return;
		}
		
		// Centres the big font vertically. Example: heightContent 20 and fontHeight 12 give y =
		// yContent + 4. On the right side x = xContent + widthContent - textWidth - padding.
		int y = uiComponent.yContent + ( uiComponent.heightContent - Com.fontBig.fontHeight )/2;
		int x;
		if ( left ){
			x = uiComponent.xContent + textHorizPadding;
		}else{
			int w = Com.fontBig.getTextWidth( symbol );
			x = uiComponent.xContent + uiComponent.widthContent - w - textHorizPadding;
		}
		Com.fontBig.writeText( g, symbol, x, y );
	}

	
	/**
	 * Draws two strings side by side as one centred group, each in its own font and each centred
	 * vertically by its own font height.
	 */
	public static void paintComplexSymbolOnMount( UIComponent uiComponent, javax.microedition.lcdui.Graphics  g, String symbolDigit, String symbolBig ){
		if (!uiComponent.enabled || !uiComponent.visible){
			return;
		}
		
		
		int w1 = Com.fontDigitGame.getTextWidth( symbolDigit );
		int w2 = Com.fontBig.getTextWidth( symbolBig );
		
		
		int y1 = uiComponent.yContent + ( uiComponent.heightContent - Com.fontDigitGame.fontHeight )/2;
		int y2 = uiComponent.yContent + ( uiComponent.heightContent - Com.fontBig.fontHeight )/2;
		// Example: widthContent 50, w1 20 and w2 10 give x = xContent + 10; the second string
		// starts at x + 20.
		int x = uiComponent.xContent + (uiComponent.widthContent - ( w1 + w2 ) )/2;
		Com.fontDigitGame.writeText( g, symbolDigit, x, y1 );
		Com.fontBig.writeText( g, symbolBig, x + w1, y2 );
		
	}
	
	
	/**
	 * Запуск попапа окошка публикации результата игры
	 */
	public void startShareMenu() {
		// Only raises a flag; functionateLocal opens the menu on a later frame, once no menu is
		// visible.
		showShareMenu = true;
	}
	
	/**
	 * Запуск попапа окошка оценивания
	 */
	public void startRateMenu() {
		showRateMenu = true;
	}
	
	
	/**
	 * Запуск таймера. Если таймер уже работал, он перезапускается с новыми значениями.
	 * @param set установить время таймера в секундах
	 * @param mode что выполнить после окончания времени таймера
	 */
	public void startTimer(int set, int mode) {
		synchronized ( timerLock ) {
			timerCurTime = set;
			timerTimerMode = mode;
			// The leftover milliseconds are cleared so the first second counts from this call.
			timerTimerAccum = 0;
			timerEnable = true;
			
			// Resizes the component for the new number of digits.
			initTimer();
		}		
	}
	
	
	/**
	 * Рисует таймер
	 * @param g
	 */
	private void timerDraw (javax.microedition.lcdui.Graphics g) {
		synchronized( timerLock ){
			if ( !timerEnable ){
				return;
			}
			
			// Drawing the component calls back paintUIComponent for the digits while timerLock is
			// still held; the symbol is then drawn at the left edge.
			timerComponent.paint(g);
			paintSymbolOnMount( g, timerComponent, "\u02e4\u02e5", TEXT_PADDING, true );
		}
	}
	
	/**
	 * Размещает компонент таймера, если таймер активен
	 */
	private void initTimer() {
		synchronized( timerLock ){
			if ( !timerEnable ){
				return;
			}
			
			String s = String.valueOf( timerCurTime );
			
			// Width is the digits width plus UI_MARGINS_CONTENT plus the symbol width. It is
			// recomputed only here (from startTimer and onChangeResolution), so the width stays
			// set while the count drops to fewer digits.
			timerComponent.setPosition( Com.cameraScreen.getCw(), Com.cameraScreen.getCh(),
					3, 0, 4, 0, 0,
					Com.fontDigitGame.getTextWidth( s ) + UI_MARGINS_CONTENT + Com.fontBig.getTextWidth("\u02e4\u02e5"), 0, Com.fontDigitGame.fontHeight );
			
		}


	}

	public void stopTimer(){
		synchronized( timerLock ){
			timerEnable = false;
		}

	}

	
	/**
	 * Рисование всплывающих текстов
	 */
	private void floatTextDraw(javax.microedition.lcdui.Graphics g){
		FloatText floatText;

		synchronized( lockFloatText ){
			//Если нет текстов
			if ( floatTexts.size() == 0 ){
				return;
			}

			// Only the head of the queue is ever shown, and only once its delay has elapsed; later
			// texts wait their turn.
			floatText = (FloatText) floatTexts.elementAt( 0 );
			if (floatText.spendTime < floatText.delay) {
				return;
			}

			floatComponent.paint(g);
		}
	}


	/**
	 * Анимирует всплывающие тексты
	 */
	private void floatTextAnimate(){
		FloatText floatText;
		synchronized( lockFloatText ){
			if ( floatTexts.size() == 0 ) {
				return;
			}
			floatText = (FloatText) floatTexts.elementAt( 0 );
			// spendTime counts from when the text became head. The text is removed at delay +
			// showTime, or, if clicked, at delay + clickHoldTime. Example: delay 0, showTime 3000,
			// clickHoldTime 230 and a click at 1000 ms remove it on the next frame.
			floatText.spendTime += Mystery.FrameTimeI;
			
			if ( floatText.spendTime >= floatText.delay + floatText.showTime ||
					( floatText.clicked && floatText.spendTime >= floatText.delay + floatText.clickHoldTime ) ) {
				floatTexts.removeElementAt( 0 );
				// Lays out the component for the next text in the queue, if there is one.
				initFloatText();
			}
		}

	}
	

	public void closeFloatTextByClick() {
		FloatText floatText;
	
		synchronized( lockFloatText ){
			if (floatTexts.size() == 0) {
				return;
			}
			floatText = (FloatText)floatTexts.elementAt( 0 );
			// Clicks are ignored during the delay and the protection period; with the default
			// protection of 0, any click after the delay marks the text.
			if (floatText.spendTime >= floatText.delay + floatText.clickProtectionTime)
				floatText.clicked = true;
		}
	}
	
	
	public void showFloatText(String text) {
		// Default display time of 3000 ms with no delay and no click protection.
		showFloatText(text, 3000);
	}
		
	
	public void showFloatText(String text, int textTime) {
		showFloatText( text, textTime, 0, FLOAT_LAST_TIME, 0 );
	}


	public void showFloatText(String text, int textTime, int delay) {
		showFloatText( text, textTime, 0, FLOAT_LAST_TIME, delay );
	}


	
	/**
	 * Отображает всплывающую подсказку
	 * @param text текст подсказки
	 * @param showTime сколько показывать в миллисекундах
	 * @param clickProtectionTime время в миллисекундах, в течение которого нажатие не воспринимается
	 * @param clickHoldTime через сколько миллисекунд после начала показа подсказка закрывается, если по ней нажали
	 * @param delay задержка до показа подсказки в миллисекундах
	 */
	public void showFloatText(String text, int showTime, int clickProtectionTime, int clickHoldTime, int delay) {
		MystText mt = new MystText();
		MystString ms = new MystString();
		ms.Create( text, Com.fontBig );
		// Wraps the text to at most 200 px and to no more than the screen width minus 30. The
		// layout is built outside the lock, and only the queue change is synchronized.
		mt.create( ms, Math.min( 200, Com.cameraScreen.getCw() - 30 ), 1, Com.fontBig );
		
		ms = null;

		synchronized( lockFloatText ){
			floatTexts.addElement( new FloatText( mt, showTime, clickProtectionTime, clickHoldTime, delay ) );			
			// Layout is always taken from element 0, so adding behind an existing text leaves the
			// component sized for the current head.
			initFloatText();
		}
		
	}	
	
	
	private void initFloatText(){
		FloatText floatText;
		synchronized( lockFloatText ){
			if ( floatTexts.size() == 0 ){
				return;
			}
			floatText = (FloatText) floatTexts.elementAt( 0 );
			
			// needHeight is the wrapped text height in the big font and is the component's content
			// height.
			int needHeight = floatText.text.getMaxHeight( Com.fontBig );
	
			PFter topPFter = Com.mainTh.getTopPFter();
			// A top screen implementing GameCommonsExtender fills space with a vertical band
			// space[0]..space[1]. If the band fits the text, mode 10 is anchored at space[1];
			// otherwise mode 11 is anchored at the band's midpoint. Example: band 100..140 with
			// needHeight 30 anchors at 140; with needHeight 50 it uses the midpoint 120.
			if ( topPFter != null && topPFter instanceof GameCommonsExtender) {
				int[] space = new int[2];
				(( GameCommonsExtender )topPFter).getFloatScreenSpace( space );
	
				floatComponent.setPosition( Com.cameraScreen.getCw(), Com.cameraScreen.getCh(),
						3, 0,
						space[1] - space[0] >= needHeight ? 10 : 11,
						space[1] - space[0] >= needHeight ? space[1] : (space[0] + space[1])/2,
						0,
						floatText.text.getMaxWidth() + UI_MARGINS_CONTENT, 0, needHeight );
			}else{
				floatComponent.setPosition( Com.cameraScreen.getCw(), Com.cameraScreen.getCh(),
						3, 0,
						3, 0,
						0,
						floatText.text.getMaxWidth() + UI_MARGINS_CONTENT, 0, needHeight );
			}
	
		}

	}
	
	
	/**
	 * Re-anchors after a resolution change using the sizes already stored in the component, with
	 * no new text layout.
	 */
	public void repositionateFloatText(){
		synchronized( lockFloatText ){
			PFter topPFter = Com.mainTh.getTopPFter();
			if ( topPFter != null && topPFter instanceof GameCommonsExtender) {
				int[] space = new int[2];
				(( GameCommonsExtender )topPFter).getFloatScreenSpace( space );
	
				floatComponent.setPosition( Com.cameraScreen.getCw(), Com.cameraScreen.getCh(),
						3, 0,
						space[1] - space[0] >= floatComponent.heightByPosition ? 10 : 11,
						space[1] - space[0] >= floatComponent.heightByPosition ? space[1] : (space[0] + space[1])/2,
						0,
						floatComponent.widthContentByPosition, 0, floatComponent.heightContentByPosition );
			}else{
				floatComponent.setPosition( Com.cameraScreen.getCw(), Com.cameraScreen.getCh(),
						3, 0,
						3, 0,
						0,
						floatComponent.widthContentByPosition, 0, floatComponent.heightContentByPosition );
			}

		}
	}

	
	@Override
	public void paintUIComponentOver(UIComponent uiComponent, javax.microedition.lcdui.Graphics g) {
	
	}
	
	@Override
	public void paintUIComponent(UIComponent uiComponent, javax.microedition.lcdui.Graphics g) {

		// No lock is taken here; floatTextDraw and timerDraw call paint while holding their locks.
		switch ( uiComponent.id ) {
			case UI_FLOAT:
				FloatText floatText;
	
				if (floatTexts.size() == 0) {
					return;
				}
				floatText = (FloatText) floatTexts.elementAt( 0 );
				if ( floatText.spendTime < floatText.delay ) {
					return;
				}
	
				floatText.text.draw( g, TEXT_PADDING, 0, uiComponent.widthContent, uiComponent.heightContent, 0, 0, Com.fontBig );			
	
				break;
			case UI_TIMER:
	
				if ( !timerEnable ){
					return;
				}
	
				// The digits start after the symbol width, so they follow the symbol that
				// timerDraw paints at the left edge.
				int w = Com.fontBig.getTextWidth( "\u02e4\u02e5" );
				
				
				Com.fontDigitGame.writeText( g, String.valueOf( timerCurTime ), TEXT_PADDING + w, 0 );
	
				break;
		}		
	}

	
	
	public void redrawMapBuffer() {
		redrawMapBuffer = true;
	}
	
	
	/**
	 * Changing the marking changes tile appearance, so the whole buffer is rebuilt on the next
	 * paint.
	 */
	public void mapBufferSetMarkUnblockedTiles(boolean isMark) {
		Com.MB.setMarkUnblockedTiles(isMark);
		redrawMapBuffer();
	}	
	

	public void paintInScreenCoord(javax.microedition.lcdui.Graphics  g, Camera activeCamera, TileMap map) {
		// Render type 1 with safe buffers enabled draws from the cached map image; otherwise the
		// visible tiles are drawn directly each frame.
		if (!Com.safeBuffersDisable && FrameWork.getInstance().getCurrentRenderType() == 1) {
			//Начинаем рисовку карты
			boolean reDN = false;
			Com.MB.SetRDs(false);
			
			// * --------- анимация спец. тайлов - перерисовка по этим координатам ------------------- *
			int l = Com.Tiles.length;
			for (int i = 0; i < l; i++) {
				// Each animated tile whose frame changed is redrawn once in the buffer, and
				// WasFrame is cleared so the same change is not redrawn again.
				if (Com.Tiles[i].Self.numFrames > 1) {
					if (Com.Tiles[i].Self.WasFrame){
						reDN = true;
						Com.Tiles[i].Self.WasFrame = false;
						Com.MB.redrawTiles(i, map);
					}
				}
			}
			
			l = Com.triangleDecors.length;
			for ( int i = 0; i < l; i++ ) {
				int ind = Com.triangleDecors[i];
				
				if (Com.Decors[ind].Self.numFrames > 1) {
					if (Com.Decors[ind].Self.WasFrame)
					{
						reDN = true;
						Com.Decors[ind].Self.WasFrame = false;
						Com.MB.RedrawTriTiles(ind, map);
					}
				}
			}
			// * ------ если спец. анимация была, то рисовка этих тайлов ---------- *
			if (reDN)
			{
				Com.MB.ReDrawAll(map, Com.Tiles);
			}
			
			Com.MB.SetRDs(true);
			
			
			
			

			// The request from redrawMapBuffer() is consumed here, once.
			if ( redrawMapBuffer ) {
				redrawMapBuffer = false;
				Com.MB.ReDrawAll( map, Com.Tiles );
			}
			
			int saveClipX = g.getClipX();
			int saveClipY = g.getClipY();
			int saveClipW = g.getClipWidth();
			int saveClipH = g.getClipHeight();
			
			// The clip is limited to the camera area so the buffer image cannot draw past it, then
			// the caller's clip is restored.
			g.setClip(0, 0, activeCamera.getCw(), activeCamera.getCh());
			
			Com.MB.TryRedraw( activeCamera, map, Com.Tiles );
			
			// Offset of the camera inside the buffer image. Example: cx 500, sX 10 and Tile.width
			// 32 give ox 180, so the image is drawn at x = -180.
			int ox = activeCamera.getCx() - Com.MB.sX * Tile.width;
			int oy = activeCamera.getCy() - Com.MB.sY * Tile.height;
			g.drawImage( Com.MB.fsrc, -ox, -oy, 0 );
			
			g.setClip(saveClipX, saveClipY, saveClipW, saveClipH);
		}else{
			Com.MB.initCoords(activeCamera, map);
	
			int ox = activeCamera.getCx() - Com.MB.sX * Tile.width;
			int oy = activeCamera.getCy() - Com.MB.sY * Tile.height;
	
			int tX = g.getTranslateX();
			int tY = g.getTranslateY();
	
			// Replaces any existing translation with -ox, -oy for the tile drawing, and the next
			// translate restores it.
			g.translate(-tX - ox, -tY - oy);
	
			// An exception while drawing tiles is printed, and the translation is still restored.
			try {
				Com.MB.Draw( g, map, Com.Tiles, Com.MB.sX, Com.MB.sY, Com.MB.eX, Com.MB.eY );
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			g.translate( tX + ox, tY + oy );
		}
	}
	
	public void paintInCameraCoord(javax.microedition.lcdui.Graphics  g, Camera activeCamera) {
		GameEffects.instance.drawAllInWorldCoord( g, activeCamera );
	}
	
	public void paintGlobal(javax.microedition.lcdui.Graphics  g) {
		// Nothing is drawn before init.
		if ( !wasInit ){
			return;
		}

		timerDraw( g );
		floatTextDraw( g );
		GameEffects.instance.drawAllInScreenCoord( g );
	}
	

	/**
	 * Обрабатывает просто рисуемые объекты в игровом режиме {@link #simpleObjects} и добавляет их на
	 * общий список отрисовки объектов
	 * @param drawOrderList общий список отрисовки
	 */
	public void functionateDraw( DrawOrderList drawOrderList ){
		GameSimpleObject el;
		synchronized ( simpleObjects ) {
			// Iterating from the end keeps removeElementAt from skipping elements. An object whose
			// update returns true is removed, but it is still added to the draw list for this
			// frame.
			for ( int i = simpleObjects.size() - 1; i >= 0; --i ){
				el = (GameSimpleObject) simpleObjects.elementAt( i );
				
				if ( el.update( (int) Mystery.FrameTimeI ) ){
					simpleObjects.removeElementAt( i );
				}
				
				drawOrderList.addAndSortFromEnd( el );
			}
		}
	}
	
	
	public void functionateLater(Camera activeCamera) {
		activeCamera.animate();
	}
	
	
	public void functionateLocal(Camera activeCamera) {
		// Pending pop-ups wait until no menu is visible and are checked in order, share first.
		// Each clears its flag so it opens once and starts the skull-fall effect.
		if ( showShareMenu  && !MenuManager.instance.isMenuVisible() ){
			showShareMenu = false;
			MenuManager.instance.showMenu( 227 );
			MenuManager.instance.getMenuListById( 227 ).disableBackgroundClick();
			GameEffects.instance.startSkullsFall();
		}
		
		if ( showRateMenu  && !MenuManager.instance.isMenuVisible() ){
			showRateMenu = false;
			MenuManager.instance.showMenu( 226 );
			MenuManager.instance.getMenuListById( 226 ).disableBackgroundClick();
			GameEffects.instance.startSkullsFall();
		}


		Com.fontSmall.animate();
		// fontBig may be null here and is checked, unlike fontSmall.
		if ( Com.fontBig != null ){
			Com.fontBig.animate();
		}

		for ( int i = 0; i < Com.Tiles.length; i++ ) {
			if ( Com.Tiles[i].Self.numFrames > 1 ){
				Com.Tiles[i].Self.NextAnimStep();
			}
		}
		for ( int i = 0; i < Com.Decors.length; i++ ) {
			if ( Com.Decors[i].Anim ){
				Com.Decors[i].Self.NextAnimStep();
			}
		}
		GameEffects.instance.animateAll( activeCamera );
		for ( int i = 0; i < Com.AurasTypes.length; i++ ) {
			Com.AurasTypes[i].animate();
		}


	}

	public void functionalGlobal() {
		if ( !wasInit ){
			return;
		}

		// Pop-up animation and timer handling are in separate try blocks, so a failure in one does
		// not stop the other.
		try{
			floatTextAnimate();

		}catch (Exception e) {
			e.printStackTrace();
		}

		try {
			int resMode = -1;
			synchronized( timerLock ){
				// While MenuManager.instance is null, the timer neither counts nor accumulates.
				if ( timerEnable && MenuManager.instance != null ) {
					timerTimerAccum += Mystery.FrameTimeI;
					// Only whole seconds are consumed, and the remainder is carried over. Example:
					// an accumulated 2500 ms gives two decrements with 500 left. The expiry is
					// detected when the count drops below 0, so a timer started at 3 fires about 4
					// s later after showing 0 for a second, and the loop then stops because
					// timerEnable is false.
					while ( timerTimerAccum >= 1000 && timerEnable ){
						timerCurTime--;
						if ( timerCurTime < 0 ) {
							timerCurTime = 0;
							timerEnable = false;
							resMode = timerTimerMode;
						}
						timerTimerAccum -= 1000;
					}
				}
			}
			
			// Действие по истечении таймера: выбор пункта меню или вход
			if ( resMode >= 0 ){
				// The expiry action runs outside timerLock. Modes 4, 5 and 6 activate list
				// elements 0, 2 and 1, mode 8 logs in from the menu, and any other mode does
				// nothing.
				switch ( resMode ) {
					case 4:
						MenuManager.instance.activateListEl( 0 );
						break;
					case 5:
						MenuManager.instance.activateListEl( 2 );
						break;
					case 6:
						MenuManager.instance.activateListEl( 1 );
						break;
					
					case 8:
						Com.loginFromMenu( null );
						break;
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	


	/**
	 * Input and animation callbacks are left empty: the timer and pop-up components react to no
	 * clicks, drags or size changes.
	 */
	@Override
	public void clickUIComponent(UIComponent uiComponent) {
		
	}
	
	@Override
	public void clickUIComponent(UIComponent uiComponent, int x, int y) {
		
	}
	
	@Override
	public void overUIComponent(UIComponent uiComponent, int xLocal, int yLocal,
			boolean alreadyOverComponentFinded) {
		
	}
	
	@Override
	public void dragUIComponent(UIComponent uiComponent, int x, int y, int xWorld,
			int yWorld) {
		
	}
	
	@Override
	public void kineticDragUIComponent(UIComponent uiComponent, int xLocal,
			int yLocal) {
		
	}
	
	@Override
	public void pressUIComponent(UIComponent uiComponent, int xLocal, int yLocal) {
		
	}
	
	@Override
	public void releaseUIComponent(UIComponent uiComponent, int x, int y) {
		
	}
	
	@Override
	public void releasPressedUIComponent(UIComponent uiComponent) {
		
	}
	
	@Override
	public void flingUIComponent(UIComponent uiComponent, int xForce,
			int yForce) {
		
	}
	
	@Override
	public void animateHeightUIComponent(UIComponent uiComponent, int deltaH) {
		
	}
	
	@Override
	public void finishAnimationHeightUIComponent(UIComponent uiComponent) {
		
	}

	@Override
	public void animateWidthUIComponent(UIComponent uiComponent, int deltaW) {
		
	}

	@Override
	public void finishAnimationWidthUIComponent(UIComponent uiComponent) {
		
	}

	@Override
	public void animateXUIComponent(UIComponent uiComponent, int deltaX) {
		
	}


	@Override
	public void finishAnimationXUIComponent(UIComponent uiComponent) {
		
	}


	@Override
	public void animateYUIComponent(UIComponent uiComponent, int deltaY) {
		
	}


	@Override
	public void finishAnimationYUIComponent(UIComponent uiComponent) {
		
	}


}
