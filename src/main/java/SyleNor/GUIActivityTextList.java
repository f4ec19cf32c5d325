/*
 * Shows a vertically scrolling list of text items with at most one selected item, drawn inside the
 * handler's bottom window together with two scroll-arrow components and soft buttons. init only
 * stores the texts, ids and starting index, and activate must follow it: it measures every line,
 * applies the selection, sets the scroll position and rebuilds the components through
 * recalcParams. Each frame, functional moves the selection highlight and the scroll offset toward
 * their targets and runs a back-and-forth horizontal scroll of a selected line that is too wide.
 * Key, pointer and arrow-hold handlers change choosedInd, vertOffset or targetVertOffset.
 * Selection changes and confirmations are posted as action events carrying the item's id to the
 * current and common listeners.
 */
package SyleNor;

import Base.Com;

import Engine.Mystery;

import javax.microedition.lcdui.Graphics;

public class GUIActivityTextList extends GUIBaseActivity implements UIComponentHandler 
{
	//UI IDs
 	private final static int UI_UP_ARROW = 13;
 	private final static int UI_DOWN_ARROW = 14;

    private static final int DIVIDER_COLOR = 0x181F20;
    private static final int SELECTION_COLOR = 0x505050;
    private static final int DRAW_TEXT_HORIZ_PADDING = 2;
    private static final int ARROW_OFFSET_FOR_BOT = 8;

    /**
     * While an arrow is held, functional scrolls one offset unit for every ANIM_TIME_MOUSE_HOLD
     * units of accumulated frame time.
     */
    private final static int ANIM_TIME_MOUSE_HOLD = 7;
    private final static int ANIM_TIME_HOLD = 300;
    private final static int ANIM_TIME_HOLD_START = 600;
    private final static int ANIM_TIME_FOR_CHOOSER = 140;
    private final static int ANIM_TIME_FOR_VERT_SCROLL = 140;
    private final static int ANIM_SPEED_FOR_HORIZ_SCROLL = 25;
    
    //Items for choose
    private String[] texts; 
    private int[] ids;
    private int[] linesWidths;
    private String rightSoftText;

    /**
     * Index from init, applied only in activate; a negative value selects the first item, or
     * nothing when the list is empty.
     */
    private int preinitChoosedInd;
    private boolean drawArrowUp;
    private boolean drawArrowDown;    
    
    /**
     * Horizontal text offset of the selected line, between 0 and -(lineWidth - usable width);
     * direction true means it is heading toward the negative end.
     */
    private AnimateProperty choosedLineHorizOffset = new AnimateProperty();
    private boolean choosedLineHorizOffsetDirection;
    /**
     * Scroll position measured from the list top, animated toward targetVertOffset; a negative
     * value pushes a short list down so it is centred.
     */
    private AnimateProperty vertOffset = new AnimateProperty();
	private int targetVertOffset;

    private int choosedInd;
    /**
     * Highlight position in list coordinates, animated toward the selected row; -1 means no
     * highlight is painted.
     */
    private AnimateProperty chooserVertOffset = new AnimateProperty();
    
    private int timeAccumMouseHold = 0;
    private boolean mouseHoldDown = false;
    private boolean mouseHoldUp = false;
    /**
     * Set by the last list paint when writeText reported animated glyphs; functional reads it to
     * redraw the top window.
     */
    private boolean haveAnimSymbols = false;
	
	public GUIActivityTextList(GUIHandler guiHandler, Object data) 
	{
		super(guiHandler, ANIM_TIME_HOLD_START, ANIM_TIME_HOLD, -1, -1, data);
	}

	protected void init(String[] texts, int[] ids, String rightSoftText, int currentInd)
	{
		// activate reads texts.length, so init must run first.
		preinitChoosedInd = currentInd;
		this.texts = texts;
		this.ids = ids;
		this.rightSoftText = rightSoftText;
	}
	
	public void activate() 
	{
		super.activate();
		guiHandler.hideTopWindow();
		this.drawArrowUp = false;
		this.drawArrowDown = false;
		this.mouseHoldDown = false;
		this.mouseHoldUp = false;        
		// Reset before initTargetVertOffsetByChoosedInd, which compares the selected row against
		// the current vertOffset.value.
		vertOffset.value = 0;
		targetVertOffset = 0;
        // Example: preinitChoosedInd -1 with 5 items selects 0; with 0 items it selects -1.
        setChoosedInd(preinitChoosedInd >= 0 ? preinitChoosedInd : (texts.length > 0 ? 0 : -1));
        linesWidths = new int[texts.length];
        for(int i = 0;i < texts.length;i++)
        {
        	try 
        	{
        		linesWidths[i] = guiHandler.font.getTextWidth(texts[i]);
			} 
        	catch (Exception e) 
			{
				Com.SendMistace("Error in calc line width in menu", true, false, e);
			}
        }
        // Window sizes must be set before the offsets below, which read botWindow.heightContent
        // and widthContent.
        guiHandler.initWindowsParams();
        initTargetVertOffsetByChoosedInd();
        // Snaps to the target so the list opens at its final position instead of scrolling there.
        vertOffset.value = targetVertOffset;
        if(choosedInd < 0) 
        	chooserVertOffset.value = -1;
        else 
        	chooserVertOffset.value = getLinesHeightOffset(choosedInd);
		recalcParams();
		guiHandler.initVisibiblity();
	}

	/**
	 * Replaces the items of an active list, clamping the preferred index: 9 with 4 items becomes
	 * 3. With an empty list it becomes -1, and setChoosedInd runs only when the index actually
	 * changes.
	 */
	public void forceNewData(String[] texts, int[] ids, int preferChoosedInd)
	{
		this.texts = texts;
		this.ids = ids;
		if(preferChoosedInd < 0) 
			preferChoosedInd = 0;
		if(preferChoosedInd >= texts.length) 
			preferChoosedInd = texts.length - 1;
		if(choosedInd != preferChoosedInd)
			setChoosedInd(preferChoosedInd);
		linesWidths = new int[this.texts.length];
        for(int i = 0;i < this.texts.length;i++)
        {
        	try 
        	{
        		linesWidths[i] = guiHandler.font.getTextWidth(this.texts[i]);
			} 
        	catch (Exception e) 
			{
				Com.SendMistace("Error in calc line width in menu", true, false, e);
			}
        }
		guiHandler.initWindowsParams(false, true, false);
		// Re-clamps the existing horizontal offset and scroll position against the new widths and
		// list height, then refreshes the arrows.
		initHorizontalScroll();
		fitVerticalOffset();
		initArrows();
		initArrowsPositions();
	}
	
	/**
	 * Dividers sit only between lines. Example: 3 lines of height 20 with divider 1 give 3*20 +
	 * 2*1 = 62.
	 */
	protected int getLinesHeight(int lineCount)
	{
		return lineCount * guiHandler.getOneLineHeight() + (lineCount > 1 ? (lineCount - 1) * guiHandler.dividerSize : 0);
	}

	/**
	 * Top of a row; getLinesHeightOffset(1) is the row pitch used throughout. Example: height 20,
	 * divider 1, row 3 starts at 63.
	 */
	protected int getLinesHeightOffset(int lineInd)
	{
		return lineInd * (guiHandler.getOneLineHeight() + guiHandler.dividerSize);
	}
	
	/**
	 * Rebuilds the component container from scratch; the arrows are added before
	 * initArrowsPositions because it looks them up by id and skips any it can't find.
	 */
	protected void recalcParams()
	{
		initHorizontalScroll();
		fitVerticalOffset();
		uiConteiner.clear();
		uiConteiner.addComponent(guiHandler.botWindow);
		//scrolls
		uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_UP_ARROW, 0, false, false));
		uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_DOWN_ARROW, 0, false, false));
		initArrows();
		initArrowsPositions();
		//soft buttons
		String right = rightSoftText;
		// The first argument is true when the right soft text is empty.
		GUIHandler.positionateSoftButtons(right.length() <= 0, uiConteiner, this,
				guiHandler.screenWidth, guiHandler.screenHeight, guiHandler.font, guiHandler.softSpacing);
		// Routes the bottom window's paint and input callbacks to this activity.
		guiHandler.botWindow.setHandler(this);
	}

	/**
	 * Keeps the selected line's offset from passing its left limit after widths change, and turns
	 * it back toward 0. Example: width 150, usable 100 - 4 = 96, limit -54; an offset of -70
	 * becomes -54.
	 */
	private void initHorizontalScroll()
	{
		if(choosedInd >= 0)
		{
	        int availWidth = getAvailWidth();
	        availWidth -= DRAW_TEXT_HORIZ_PADDING * 2;
	        if(linesWidths[choosedInd] > availWidth && choosedLineHorizOffset.value < -(linesWidths[choosedInd] - availWidth))
	        {
	        	choosedLineHorizOffset.value = -(linesWidths[choosedInd] - availWidth);
	        	choosedLineHorizOffsetDirection = false;
	        }
		}
	}
	
	/**
	 * A list shorter than the window gets a negative offset that centres it (window 100, list 62
	 * gives -19). A longer list has its target clamped into 0..listHeight - heightContent, and the
	 * current offset snaps only when a clamp happens.
	 */
	private void fitVerticalOffset()
	{
        int listHeight = getLinesHeight(texts.length);
        if(guiHandler.botWindow.heightContent >= listHeight)
		{
			targetVertOffset = -((guiHandler.botWindow.heightContent - listHeight) / 2);
			vertOffset.value = targetVertOffset;
		}
		else
		{
			if(targetVertOffset > listHeight - guiHandler.botWindow.heightContent)
			{
				targetVertOffset = listHeight - guiHandler.botWindow.heightContent;
				vertOffset.value = targetVertOffset;
			}
			if(targetVertOffset < 0)
			{
				targetVertOffset = 0;
				vertOffset.value = targetVertOffset;
			}
		}
	}

	/**
	 * Moves the current and target offsets together, so the animation in functional does not pull
	 * the list back. Does nothing when the whole list fits.
	 */
	protected void changeVertOffset(int delta)
	{
    	int listHeight = getLinesHeight(texts.length);
		if(listHeight > guiHandler.botWindow.heightContent)
		{
			int was = vertOffset.value;
			vertOffset.value += delta;
			if(vertOffset.value < 0) 
				vertOffset.value = 0;
			if(vertOffset.value > listHeight - guiHandler.botWindow.heightContent) 
				vertOffset.value = listHeight - guiHandler.botWindow.heightContent;
			targetVertOffset = vertOffset.value;
			if(was != vertOffset.value)
			{
				guiHandler.botWindow.needRedraw = true;
				initArrows();
			}
		}
	}
	
	/**
	 * The up arrow shows when scrolled below the top, the down arrow when content remains below.
	 * Example: list 200, window 100, offset 100 shows only the up arrow.
	 */
	protected void initArrows()
	{
		int listHeight = getLinesHeight(texts.length);
		drawArrowUp = false;
		drawArrowDown = false;
		if(listHeight > guiHandler.botWindow.heightContent)
		{
			if(vertOffset.value > 0)
				drawArrowUp = true;
			if(listHeight - vertOffset.value > guiHandler.botWindow.heightContent)
				drawArrowDown = true;
		}
	}
	
	/**
	 * The up arrow's y is ARROW_OFFSET_FOR_BOT above the content top, and the down arrow's y is
	 * set so its image overlaps the content bottom by that amount.
	 */
	protected void initArrowsPositions()
	{
		UIComponent arrow = uiConteiner.getComponent(UI_UP_ARROW);
		if(arrow != null)
			arrow.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
					3, 0, 
					4, guiHandler.botWindow.yContent - ARROW_OFFSET_FOR_BOT, 
					0, guiHandler.botWindow.widthContent, 0, GUIHandler.arrowImage.getHeight());
		arrow = uiConteiner.getComponent(UI_DOWN_ARROW);
		if(arrow != null)
			arrow.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
					3, 0, 
					4, guiHandler.botWindow.yContent + guiHandler.botWindow.heightContent - (GUIHandler.arrowImage.getHeight() - ARROW_OFFSET_FOR_BOT), 
					0, guiHandler.botWindow.widthContent, 0, GUIHandler.arrowImage.getHeight());
	}
	
	protected int getAvailWidth()
	{
    	return guiHandler.botWindow.widthContent;
	}

	/**
	 * An index past the end wraps to 0; a negative index or an empty list gives -1. The horizontal
	 * scroll restarts from 0. Event 6 with the item's id is posted even when the index is
	 * unchanged, but never for -1.
	 */
	protected void setChoosedInd(int ind)
	{
		if(ind >= texts.length)
			ind = 0;
		if(ind < 0)
			ind = -1;
		if(texts.length <= 0)
			ind = -1;
		this.choosedInd = ind;
        this.choosedLineHorizOffset.value = 0;
        this.choosedLineHorizOffsetDirection = true;
        if(choosedInd >= 0)
        {
        	if(guiHandler.currentEventListener != null)
        		guiHandler.addActionEvent(guiHandler.currentEventListener, 6, new Integer(ids[this.choosedInd]));
        	if(guiHandler.commonEvents != null)
        		guiHandler.addActionEvent(guiHandler.commonEvents, 6, new Integer(ids[this.choosedInd]));
        }
	}

	/**
	 * When the whole list fits, the target centres it. Otherwise the target keeps one row pitch of
	 * margin around the selected row. Example: pitch 21, height 20, window 100, row 10 at offset
	 * 0: 230 + 21 > 100, so the target becomes min(listHeight - 100, 151). Stopping the kinetic
	 * drag keeps a fling from fighting the new target; the early return skips that stop.
	 */
	protected void initTargetVertOffsetByChoosedInd()
	{
    	int lineHeight = guiHandler.getOneLineHeight();
        int listHeight = getLinesHeight(texts.length);
		if(guiHandler.botWindow.heightContent >= listHeight)
			targetVertOffset = -((guiHandler.botWindow.heightContent - listHeight) / 2);
		else
		{
			if(choosedInd < 0) 
				return;
			int lineStartY = getLinesHeightOffset(choosedInd);
			int lineEndY = lineStartY + lineHeight;
			if(lineStartY - getLinesHeightOffset(1) < vertOffset.value)
				targetVertOffset = Math.max(0, lineStartY - getLinesHeightOffset(1));
			if(lineEndY + getLinesHeightOffset(1) > vertOffset.value + guiHandler.botWindow.heightContent)
				targetVertOffset = Math.min(listHeight - guiHandler.botWindow.heightContent, lineEndY + getLinesHeightOffset(1) - guiHandler.botWindow.heightContent);
		}
		guiHandler.botWindow.stopKineticDrag();
	}
	
	/**
	 * Only the target changes here; functional animates vertOffset toward it.
	 */
	protected void switchChoosedInd(int indTo)
	{
		setChoosedInd(indTo);
		initTargetVertOffsetByChoosedInd();		
	}	
	
	public void onChangeResolution(int w, int h) 
	{
		super.onChangeResolution(w, h);
		recalcParams();
	}

	/**
	 * At most six rows and at most two thirds of the free height. Example: free 300, ten items,
	 * pitch 21: min(200, 125) = 125.
	 */
	public int getPreferContentHeight(int freeHeight) 
	{
		int h = Math.min(freeHeight * 2 / 3, getLinesHeight(Math.min(6, texts.length)));
		return h;
	}
	
	public void functional(boolean wasFontAnimation)
	{
		super.functional(wasFontAnimation);

		if(mouseHoldDown || mouseHoldUp)
		{
			// Whole steps are applied and the remainder is kept. Example: a press presets 7, so
			// one step runs at once; after a frame of 16 the total is 23, giving 3 steps with
			// remainder 2.
			timeAccumMouseHold += Mystery.FrameTimeI;
			if(timeAccumMouseHold >= ANIM_TIME_MOUSE_HOLD)
			{
				int count = timeAccumMouseHold / ANIM_TIME_MOUSE_HOLD;
				timeAccumMouseHold = timeAccumMouseHold % ANIM_TIME_MOUSE_HOLD;
				if(mouseHoldDown)
					changeVertOffset(count);
				if(mouseHoldUp)
					changeVertOffset(-count);
				guiHandler.botWindow.needRedraw = true;
			}
		}
		
	    int needChoosedOffset = choosedInd >= 0 ? getLinesHeightOffset(choosedInd) : -1;
		// A true return from animateFixTime triggers a redraw, and a scroll change also refreshes
		// the arrows.
		if(chooserVertOffset.animateFixTime(needChoosedOffset, !guiHandler.animateMenu, ANIM_TIME_FOR_CHOOSER))
			guiHandler.botWindow.needRedraw = true;
	    if(vertOffset.animateFixTime(targetVertOffset, !guiHandler.animateMenu, ANIM_TIME_FOR_VERT_SCROLL))
	    {
			guiHandler.botWindow.needRedraw = true;
			initArrows();
	    }
	    
        int availWidth = getAvailWidth();
        availWidth -= DRAW_TEXT_HORIZ_PADDING * 2;
        // Ping-pong scroll: when the offset reaches the end it is heading for, the direction
        // flips. Example: width 150, usable 96 runs 0 to -54 and back.
        if(choosedInd >= 0 && linesWidths[choosedInd] > availWidth)
        {
        	int needVal = choosedLineHorizOffsetDirection ? -(linesWidths[choosedInd] - availWidth) : 0;
        	choosedLineHorizOffset.animate(needVal, false, 2500L);
        	if(choosedLineHorizOffset.value == needVal)
        		choosedLineHorizOffsetDirection = !choosedLineHorizOffsetDirection;
			guiHandler.botWindow.needRedraw = true;
        }
        
        // The top window is redrawn only when font animation happened and the last list paint held
        // animated symbols.
        if(guiHandler.animateMenu && wasFontAnimation && haveAnimSymbols)
        	guiHandler.topWindow.needRedraw = true;
	}
	
	public void realeasPointerAll()
	{
		// Any pointer release ends arrow-hold scrolling.
		super.realeasPointerAll();
		mouseHoldUp = false;
		mouseHoldDown = false;
	}
	
	public void clickLeftSoft()
	{
		super.clickLeftSoft();
		guiHandler.pressFire();
		guiHandler.releasFire();
	}
	
	public void clickRightSoft(boolean onClickBackground)
	{
		super.clickRightSoft(onClickBackground);
    	// Posts event 8 with whether the background was clicked.
    	if(guiHandler.currentEventListener != null)
    		guiHandler.addActionEvent(guiHandler.currentEventListener, 8, onClickBackground ? new Boolean(true) : new Boolean(false));
    	if(guiHandler.commonEvents != null)
    		guiHandler.addActionEvent(guiHandler.commonEvents, 8, onClickBackground ? new Boolean(true) : new Boolean(false));
	}
	
	public void vertHoldAction(int delta) 
	{
		super.vertHoldAction(delta);
		if(texts.length > 0)
		{
			// Java's % keeps the sign, hence the correction. Example: at 0 with 5 items, delta -1
			// gives -1 % 5 = -1, plus 5 = 4.
			choosedInd += delta;
			choosedInd %= texts.length;
			if(choosedInd < 0)
				choosedInd += texts.length;
			switchChoosedInd(choosedInd);
		}
	}
	
	public void pressFire()
	{
		super.pressFire();
		// Posts event 7 with the selected id; nothing is posted when no item is selected.
		if(choosedInd >= 0)
		{
            if(guiHandler.currentEventListener != null)
        		guiHandler.addActionEvent(guiHandler.currentEventListener, 7, new Integer(ids[choosedInd]));
        	if(guiHandler.commonEvents != null)
        		guiHandler.addActionEvent(guiHandler.commonEvents, 7, new Integer(ids[choosedInd]));
		}
	}
	
	//UIComponentHandler
	public void paintUIComponentOver(UIComponent c, Graphics g) 
	{
	}

	public void paintUIComponent(UIComponent c, Graphics g) 
	{
		switch (c.id) 
		{
		case UI_UP_ARROW:
			if(drawArrowUp)
				g.drawImage(GUIHandler.arrowImage, (c.widthContent - GUIHandler.arrowImage.getWidth()) / 2, 0, 0);
			break;
		case UI_DOWN_ARROW:
			if(drawArrowDown)
				g.drawRegion(GUIHandler.arrowImage, 0, 0, GUIHandler.arrowImage.getWidth(), GUIHandler.arrowImage.getHeight(), 
						javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, (c.widthContent - GUIHandler.arrowImage.getWidth()) / 2, 0, 0);
			break;
		// Paints only the rows visible in the window, with dividers, highlight and text positioned
		// relative to vertOffset.
		case 100:
			int availWidth = getAvailWidth();
			int lineLength = guiHandler.getOneLineHeight();
        	int lineLengthWDiv = getLinesHeightOffset(1);
        	int listOffset = vertOffset.value;
        	// Example: offset 50, pitch 21, window 100 gives rows 2 to min(n - 1, 7). A negative
        	// centring offset gives row 0 and a positive drawY.
        	int startRecord = Math.max(0, listOffset / lineLengthWDiv);
        	int endRecord = Math.min(texts.length - 1, 
        			(listOffset + guiHandler.botWindow.heightContent) / lineLengthWDiv);
        	int usingWidth = availWidth;
	        usingWidth -= DRAW_TEXT_HORIZ_PADDING * 2;
        	int drawY = -vertOffset.value + startRecord * lineLengthWDiv;
	        // A divider is drawn below each visible row except the last item.
	        if(guiHandler.dividerSize > 0)
	        {
	        	int localDrawY = drawY;
	        	for(int i = startRecord;i <= endRecord;i++)
	        	{
	        		if(i < texts.length - 1)
	        		{
			        	g.setColor(DIVIDER_COLOR);
			        	g.fillRect(0, localDrawY + lineLength, availWidth, guiHandler.dividerSize);
	        		}
	        		localDrawY += lineLengthWDiv;
	        	}
	        }
	        if(chooserVertOffset.value >= 0)
        	{
	        	g.setColor(SELECTION_COLOR);
	        	g.fillRect(0, chooserVertOffset.value - vertOffset.value, availWidth, lineLength);
        	}
	        boolean haveAnim = false;
			int drawYdelta = drawY;
	        for(int i = startRecord;i <= endRecord;i++)
        	{
	        	int width = linesWidths[i];
	        	// A selected row wider than the usable width is shifted by the horizontal scroll;
	        	// narrower rows are centred, so width 60 in 96 starts at x = 2 + 18 = 20.
	        	if(i == choosedInd)
	        	{
	        		if(guiHandler.font.writeText(g, texts[i], 
	        				DRAW_TEXT_HORIZ_PADDING + (width > usingWidth ? choosedLineHorizOffset.value : (usingWidth - width) / 2), 
	        				drawYdelta + guiHandler.lineSpacing))
	        			haveAnim = true;
	        	}
	        	else
	        		if(guiHandler.font.writeText(g, texts[i], 
	        				DRAW_TEXT_HORIZ_PADDING + (width > usingWidth ? 0 : (usingWidth - width) / 2), 
	        				drawYdelta + guiHandler.lineSpacing, availWidth, '\u0259'))
	        			haveAnim = true;
	        	drawYdelta += lineLengthWDiv;
        	}	
	        // Recorded for functional, which decides on a top-window redraw.
	        haveAnimSymbols = haveAnim;
			break;
		// Every other component id is a soft button; the left label is fixed, and both labels get
		// a prefix from the current listener using ids 10 and 11.
		default:
			String left = "\u0414\u0430\u043b\u0435\u0435";
			String right = rightSoftText;
			GUIHandler.paintSoftButtons(c, g, 
					(left.length() > 0 ? guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(10) + left : ""),  
					(right.length() > 0 ? guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(11) + right : ""), 
					(left.length() > 0 ? guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(10) + left : ""), 
					guiHandler.font, guiHandler.softSpacing); 
			break;
		}
	}

	public void clickUIComponent(UIComponent c) 
	{
		switch(c.id)
		{
		// Ids 10 and 12 both act as the left soft key.
		case 10: 
			clickLeftSoft(); 
			break;
		case 11: 
			clickRightSoft(false); 
			break;
		case 12:
			clickLeftSoft();
			break;
		}
	}
	
	public void dragUIComponent(UIComponent c, int deltaX, int deltaY, int sX, int chX) 
	{
		switch (c.id) 
		{
		case 100:
			// Content follows the finger: dragging down by 10 lowers the offset by 10.
			if(deltaY != 0)
				changeVertOffset(-deltaY);
			break;
		}		
	}

	public void pressUIComponent(UIComponent c, int x, int y) 
	{
		switch (c.id) 
		{
		case UI_UP_ARROW:
			// The accumulator is preset to one full step so that the next functional call scrolls
			// at once.
			if(drawArrowUp && !mouseHoldUp)
			{
				mouseHoldUp = true;
				timeAccumMouseHold = ANIM_TIME_MOUSE_HOLD;
			}
			break;
		case UI_DOWN_ARROW:
			if(drawArrowDown && !mouseHoldDown)
			{
				mouseHoldDown = true;
				timeAccumMouseHold = ANIM_TIME_MOUSE_HOLD;
			}
			break;
		}		
	}

	public void releaseUIComponent(UIComponent c, int x, int y) 
	{
	}

	/**
	 * On release after a hold, the target snaps to a row boundary. Up: offset 50, pitch 21 gives
	 * row 2 and target 42. Down: (50 + 100) / 21 = 7, so the target is getLinesHeight(8) - 100 =
	 * 167 - 100 = 67, which fully shows the row at the bottom edge.
	 */
	public void releasPressedUIComponent(UIComponent c) 
	{
		int listHeight;
		switch (c.id) 
		{
		case UI_UP_ARROW:
			if(drawArrowUp)
			{
		    	listHeight = getLinesHeight(texts.length);
				if(listHeight > guiHandler.botWindow.heightContent)
	            {
					if(mouseHoldUp)
					{
	                    int ind = vertOffset.value / getLinesHeightOffset(1);
	                    targetVertOffset = getLinesHeightOffset(ind);						
					}
	            }
			}
			break;
		case UI_DOWN_ARROW:
			if(drawArrowDown)
			{
		    	listHeight = getLinesHeight(texts.length);
				if(listHeight > guiHandler.botWindow.heightContent)
	            {
					if(mouseHoldDown)
					{
						int ind = (vertOffset.value + guiHandler.botWindow.heightContent) / getLinesHeightOffset(1);
						targetVertOffset = getLinesHeight(ind + 1) - guiHandler.botWindow.heightContent;												
					}
	            }
			}
			break;
		}				
	}

	public void flingUIComponent(UIComponent c, int deltaX, int deltaY) 
	{
	}

	public void kineticDragUIComponent(UIComponent c, int deltaX, int deltaY) 
	{
		switch (c.id) 
		{
		case 100:
			if(deltaY != 0)
	        {
	        	// Same scroll as a plain drag, with an explicit redraw.
	        	changeVertOffset(-deltaY);
				guiHandler.botWindow.needRedraw = true;
	        }
			break;
		}				
	}

	public void clickUIComponent(UIComponent c, int x, int y) 
	{
		switch(c.id)
		{
		case 100:
	        int lineHeight = getLinesHeightOffset(1);
	        // Maps the tap to a row. Example: y 30, offset 50, pitch 21 gives 80 / 21 = 3. Tapping
	        // the selected row confirms it through fire; tapping another row selects it and
	        // scrolls it into view.
	        int ind = (y + vertOffset.value) / lineHeight;
	        if((y + vertOffset.value) >= 0 && (y + vertOffset.value) <= getLinesHeight(ind + 1) && ind >= 0 && ind < texts.length)
	            if(ind == choosedInd) 
	            {
	            	guiHandler.pressFire();
	            	guiHandler.releasFire();
	            }
	            else
	            	switchChoosedInd(ind);
			break;			
		}
	}
	
	public void animateYUIComponent(UIComponent c, int oldY) 
	{
		switch(c.id)
		{
		// Arrows are re-placed while the list component moves or resizes, so they follow it.
		case 100:
			initArrowsPositions();
			break;
		}
	}

	public void finishAnimationYUIComponent(UIComponent c) 
	{
		switch(c.id)
		{
		case 100:
	        // After the vertical move ends, window sizes are refreshed before the arrows are
	        // placed from them.
	        guiHandler.initWindowsParams();
			initArrowsPositions();
			break;
		}
	}

	public void finishAnimationHeightUIComponent(UIComponent c) 
	{
	}

	public void animateWidthUIComponent(UIComponent c, int oldX) 
	{
		switch(c.id)
		{
		case 100:
			initArrowsPositions();
			break;
		}
	}

	public void finishAnimationWidthUIComponent(UIComponent c) 
	{
	}

	public void animateXUIComponent(UIComponent c, int oldX) 
	{
		switch(c.id)
		{
		case 100:
			initArrowsPositions();
			break;
		}
	}

	public void finishAnimationXUIComponent(UIComponent c) 
	{
	}

	public void animateHeightUIComponent(UIComponent c, int oldY) 
	{
		switch(c.id)
		{
		case 100:
			initArrowsPositions();
			break;
		}
	}

	public void overUIComponent(UIComponent c, int screenX, int screenY, boolean entered) 
	{
	}
	
	public void releasAll() 
	{
		// Clears both arrow-hold flags, so no scrolling continues after a full release.
		super.releasAll();
		mouseHoldDown = false;
		mouseHoldUp = false;
	}
}
