/*
 * Runs an inventory screen of sixteen square slots. Eight slots sit on a circle around a drawn
 * character, and eight form a two-column, four-row grid to its right. init stores the slot labels,
 * counts, starting slot and soft-key texts; activate then forces a first selection event, and
 * recalcParams sizes the slots from the bottom window's content area and fills slotsPositions.
 * Painting, hit testing and keyboard stepping all read slotsPositions, slotSize and curSlotInd.
 * Actions go through guiHandler.addActionEvent to currentEventListener and commonEvents when set:
 * 2 and the index on selection change, 3 and the index on fire, 4 for the right or middle soft
 * key, and 5 for the left one unless justMid.
 */
package SyleNor;

import Moduls.StrategAnimGroup;
import Moduls.StrategGraphic;

import com.welvoto.framework.FrameWork;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles both its soft buttons and the bottom window (recalcParams sets it as handler), so the
 * UIComponentHandler callbacks below receive paints and touches from both and tell them apart by
 * component id.
 */
public class GUIActivityInventory extends GUIBaseActivity implements UIComponentHandler
{
    /**
     * True while fire is held or a touch is held on the already selected slot; it picks the
     * pressed look for that slot when painting.
     */
    protected boolean isPress = false;

    /**
     * Side of every square slot in pixels: -1 until recalcParams runs, then even and at least 2.
     */
    protected int slotSize;
    /**
     * Centre of the slot circle, where the character is drawn.
     */
    protected int personageCenterX;
    protected int personageCenterY;
    /**
     * Top-left corner of each slot, x in [i][0] and y in [i][1], shared by painting and
     * getSlotUnderCoord.
     */
    protected int[][] slotsPositions;
    /**
     * Text drawn centred in each slot; a null entry draws GUIHandler.slotImages[i] instead.
     */
    protected String[] slotsSymbols;
    /**
     * Per-slot count: above 0 it is drawn as a number in the bottom-right corner, -1 as a dash,
     * and any other value draws nothing.
     */
    protected int[] slotsNumbers;
    protected int curSlotInd = 0;
    /**
     * Set on the first pointer event of a touch series when the touch starts off the selected
     * slot, so that touch can only select and never fires.
     */
    protected boolean preventClick = false;

    protected String leftSoftText = "";
    protected String rightSoftText = "";
    protected String midSoftText = "";
    /**
     * When true, the left soft key acts like the right one, and soft-button layout gets this flag.
     */
    protected boolean justMid = false;

    protected StrategGraphic strategGraphic = null;

    protected int paddingForBorder;

    protected Image curButtonImage = null;
    protected Image curButtonSelectImage = null;
    protected Image curButtonPressImage = null;

    /**
     * Passed as both of the first two timing arguments of the base constructor.
     */
    protected static final int HOLD_KEYBOARD_ANIM_TIME = 300;


    protected static final int SLOTS_MAX_COUNT = 16;
    protected static final int SLOTS_MARGIN = 3;
    /**
     * Fixed-point cos 45° scaled by 1,000,000, so the diagonal offsets stay in long integer math.
     */
    protected static final long COS_45_1000000 = 707106;//cos(45)*1000000

    /**
     * Next slot for keyboard stepping. Starting at 0 it walks one cycle through all 16: 0, 6, 1,
     * 5, 2, 13, 3, 4 down the circle, then grid columns 7, 9, 11, 14 and 8, 10, 12, 15, then back
     * to 0.
     */
    protected static final int SLOTS_ORDER_NEXT_KEYBOARD[] = { 6, 5, 13, 4, 7, 2, 1, 9, 10, 11, 12, 14, 15, 3, 8, 0 };
    /**
     * Exact inverse of SLOTS_ORDER_NEXT_KEYBOARD (for example NEXT[0] is 6 and PREV[6] is 0), so
     * stepping back retraces the same cycle.
     */
    protected static final int SLOTS_ORDER_PREV_KEYBOARD[] = { 15, 6, 5, 13, 3, 1, 0, 4, 14, 7, 8, 9, 10, 2, 11, 12 };

    /**
     * Inner fill for the pressed and the selected slot; the plain slot has only the dark base and
     * border.
     */
    protected static final int COLOR_PRESS_BUTTON_BACK = 0x205920;
    protected static final int COLOR_SELECT_BUTTON_BACK = 0x454534;

    public GUIActivityInventory(GUIHandler guiHandler1, Object context)
    {
        // The -1 values mark the layout as not computed; paint returns early and no slot can be
        // hit until recalcParams runs.
        super(guiHandler1, HOLD_KEYBOARD_ANIM_TIME, HOLD_KEYBOARD_ANIM_TIME, -1, -1, context);
        slotsPositions = new int[SLOTS_MAX_COUNT][2];
        slotSize = -1;
        personageCenterX = -1;
        personageCenterY = -1;
        slotsSymbols = new String[SLOTS_MAX_COUNT];
        slotsNumbers = new int[SLOTS_MAX_COUNT];
    }

    /**
     * Keeps the given arrays by reference and clamps the start slot into 0..15 without sending any
     * event; activate sends the first one.
     */
    protected void init(String slotsSymbols1[], int[] slotsNumbers1, int curSlot, String leftSoftText1, String rightSoftText1, String midSoftText1, boolean justMid1, StrategGraphic strategGraphic1)
    {
	this.slotsSymbols = slotsSymbols1;
	this.slotsNumbers = slotsNumbers1;
	this.curSlotInd = curSlot;
	this.leftSoftText = leftSoftText1;
	this.rightSoftText = rightSoftText1;
	this.midSoftText = midSoftText1;
	this.justMid = justMid1;

	this.strategGraphic = strategGraphic1;

        if (curSlotInd < 0)
        {
            curSlotInd = 0;
        }
        if (curSlotInd > SLOTS_MAX_COUNT - 1)
        {
            curSlotInd = SLOTS_MAX_COUNT - 1;
        }
    }

    public void activate()
    {
        super.activate();
        // Read from GUIDecorator here and not in the constructor, so it is taken each time the
        // screen becomes active.
        paddingForBorder = GUIDecorator.toothBorderImageWidth;

        guiHandler.hideTopWindow();
        // force makes listeners get event 2 for the starting slot even though curSlotInd already
        // holds it.
        setCurSlotInd(curSlotInd, true);

        guiHandler.initWindowsParams();
        // Runs after window params are initialised because it reads the bottom window's content
        // width and height.
        recalcParams();

        guiHandler.initVisibiblity();
    }

    protected void setCurSlotInd(int pCur)
    {
        setCurSlotInd(pCur, false);
    }

    /**
     * Clamps the index into 0..15 (for example 20 becomes 15). It sends event 2 and requests a
     * redraw only when the index changes or force is set, so selecting the current slot again
     * stays silent.
     */
    protected void setCurSlotInd(int pCur, boolean force)
    {
        if (pCur < 0)
        {
            pCur = 0;
        }
        if (pCur > SLOTS_MAX_COUNT - 1)
        {
            pCur = SLOTS_MAX_COUNT - 1;
        }
        if ((curSlotInd != pCur) || force)
        {
            curSlotInd = pCur;
            if(curSlotInd >= 0)
            {
				if (guiHandler.currentEventListener != null)
				{
					guiHandler.addActionEvent(guiHandler.currentEventListener, 2, new Integer(curSlotInd));
				}
				if (guiHandler.commonEvents != null)
				{
					guiHandler.addActionEvent(guiHandler.commonEvents, 2, new Integer(curSlotInd));
				}
			}
            guiHandler.botWindow.needRedraw = true;
        }
    }


    /**
     * Largest slot side that fits the given height, taking the smaller of two limits. h1 fits four
     * grid rows with five margins; h2 solves s + 2·getRadius(s) = height, where 353553/1353553 ≈
     * 1/3.828. For height 200, h1 = 46 and h2 = 50, giving 46.
     */
    protected int getSlotHeight(int allowedContentHeight)
    {
        int h1 = (allowedContentHeight - SLOTS_MARGIN * 5) / 4;//4 row
		long h2 = 353553L * (long)allowedContentHeight - 3000000L;
		h2 = h2 / 1353553L;

		return Math.min((int)h2, h1);
	}

	/**
	 * Largest slot side that fits the width, solving 3s + 2·getRadius(s) + 6 = width with the same
	 * fixed-point approach (divisor 2060659 ≈ 5.828·353553). For width 240: (84852720 − 5121318) /
	 * 2060659 = 38.
	 */
	protected int getSlotWidth(int allowedContentWidth)
	{
		long h2 = 353553L * (long)(allowedContentWidth) - 5121318L;
		h2 = h2 / 2060659L;
		return (int)h2;
	}

	/**
	 * Circle radius that puts a slot-plus-margin step on each 45° diagonal: (s + 3) / cos45,
	 * truncated, plus 1. For s = 38: 41000000 / 707106 = 57, then 58.
	 */
	protected int getRadius(int slotHeight)
	{
		return (int)( ( (1000000L * (slotHeight + SLOTS_MARGIN)) / COS_45_1000000 + 1 ) );
	}

    /**
     * Example for a 240×200 content area: slotSize = min(46, 38) = 38 and R = 58, so the layout is
     * 236×154 at (2, 23), and the circle centre is (79, 100).
     */
    protected void recalcParams()
    {
        slotSize = getSlotHeight(guiHandler.botWindow.heightContent);
        int w =  getSlotWidth(guiHandler.botWindow.widthContent);
        slotSize = Math.min(slotSize, w);
        // Keeping the side even makes slotSize / 2 exact, so slots centre on the circle points
        // without a one-pixel drift.
        if (slotSize % 2 == 1)
        {
            slotSize--;
        }//even
        // Very small or negative results (tiny windows give a negative h2) fall back to a 2-pixel
        // slot.
        if (slotSize <= 1)
        {
            slotSize = 2;
        }

		int R = getRadius(slotSize);
        
        // Width is the circle's span (s + 2R), the margin gap, the two grid columns (2s) and one
        // more margin.
        int keyboardWidth = slotSize + 2 * R + SLOTS_MARGIN * 2 + 2 * slotSize;
        int keyboardHeight = slotSize + 2 * R;
        int keyboardX = guiHandler.botWindow.widthContent / 2 - keyboardWidth / 2;
        int keyboardY = guiHandler.botWindow.heightContent / 2 - keyboardHeight / 2;

        personageCenterX = keyboardX + R + slotSize / 2;
        personageCenterY = keyboardY + R + slotSize / 2;

        // Slots 0, 2, 4 and 5 sit on the circle's top, right, bottom and left points; 1, 3, 6 and
        // 13 use the cos 45° offset. In the example, slot 1 is at (79 + 41 − 19, 100 − 41 − 19) =
        // (101, 40).
        slotsPositions[0][0] = personageCenterX - slotSize / 2 ;
        slotsPositions[0][1] = personageCenterY - R - slotSize / 2;

        slotsPositions[1][0] = (int)( personageCenterX + (COS_45_1000000 * R) / 1000000 - slotSize / 2 );
        slotsPositions[1][1] = (int)( personageCenterY - (COS_45_1000000 * R) / 1000000 - slotSize / 2 );

	slotsPositions[2][0] = personageCenterX + R - slotSize / 2 ;
        slotsPositions[2][1] = personageCenterY - slotSize / 2 ;

	slotsPositions[3][0] = (int)( personageCenterX + (COS_45_1000000 * R) / 1000000 - slotSize / 2 );
        slotsPositions[3][1] = (int)( personageCenterY + (COS_45_1000000 * R) / 1000000 - slotSize / 2 );

	slotsPositions[4][0] = personageCenterX - slotSize / 2 ;
        slotsPositions[4][1] = personageCenterY + R - slotSize / 2;

	slotsPositions[5][0] = personageCenterX - R - slotSize / 2 ;
        slotsPositions[5][1] = personageCenterY - slotSize / 2;

	slotsPositions[6][0] = (int)( personageCenterX - (COS_45_1000000 * R) / 1000000 - slotSize / 2 );
        slotsPositions[6][1] = (int)( personageCenterY - (COS_45_1000000 * R) / 1000000 - slotSize / 2 );

	// Grid columns start a margin right of slot 2's right edge (159 and 200 in the example). The
	// four rows are centred on the circle, with 1-pixel gaps either side of its centre line.
	slotsPositions[7][0] = personageCenterX + R + slotSize / 2 + SLOTS_MARGIN ;
        slotsPositions[7][1] = personageCenterY - slotSize - slotSize - SLOTS_MARGIN - 1;

	slotsPositions[8][0] = personageCenterX + R + slotSize / 2 + SLOTS_MARGIN + (slotSize + SLOTS_MARGIN) ;
        slotsPositions[8][1] = personageCenterY - slotSize - slotSize - SLOTS_MARGIN - 1;

	slotsPositions[9][0] = personageCenterX + R + slotSize / 2 + SLOTS_MARGIN ;
        slotsPositions[9][1] = personageCenterY - slotSize - 1 ;

	slotsPositions[10][0] = personageCenterX + R + slotSize / 2 + SLOTS_MARGIN + (slotSize + SLOTS_MARGIN) ;
        slotsPositions[10][1] = personageCenterY - slotSize - 1 ;

	slotsPositions[11][0] = personageCenterX + R + slotSize / 2 + SLOTS_MARGIN ;
        slotsPositions[11][1] = personageCenterY + 1 ;

	slotsPositions[12][0] = personageCenterX + R + slotSize / 2 + SLOTS_MARGIN + (slotSize + SLOTS_MARGIN) ;
        slotsPositions[12][1] = personageCenterY + 1;

	slotsPositions[13][0] = (int)( personageCenterX - (COS_45_1000000 * R) / 1000000 - slotSize / 2  );
        slotsPositions[13][1] = (int)( personageCenterY + (COS_45_1000000 * R) / 1000000 - slotSize / 2  );

	slotsPositions[14][0] = personageCenterX + R + slotSize / 2 + SLOTS_MARGIN ;
        slotsPositions[14][1] = personageCenterY + 1 + slotSize + SLOTS_MARGIN ;

	slotsPositions[15][0] = personageCenterX + R + slotSize / 2 + SLOTS_MARGIN + (slotSize + SLOTS_MARGIN) ;
        slotsPositions[15][1] = personageCenterY + 1 + slotSize + SLOTS_MARGIN ;

        // The container is rebuilt from scratch on every layout pass, with the soft buttons placed
        // first and the bottom window added after them.
        uiConteiner.clear();
        GUIHandler.positionateSoftButtons(justMid, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight, guiHandler.font, guiHandler.softSpacing);
        uiConteiner.addComponent(guiHandler.botWindow);
        guiHandler.botWindow.setHandler(this);
    }

    public void onChangeResolution(int mScreenWidth, int mScreenHeight)
    {
        super.onChangeResolution(mScreenWidth, mScreenHeight);
        recalcParams();
    }

    /**
     * Sizes the slots from two thirds of the offered body height and the preferred width, then
     * returns the circle's full height 2R + slot side.
     */
    public int getPreferContentHeight(int avWindowBody)
    {
		avWindowBody = avWindowBody * 2 / 3;
        
        int sh = getSlotHeight(avWindowBody);
        int w =  getSlotWidth(getPreferContentWidth());
        sh = Math.min(sh, w);
    	if (sh % 2 == 1)
        {
            sh--;
        }//even
		int R = getRadius(sh);
		return 2 * R + sh;
    }

    public void realeasPointerAll()
    {
        super.realeasPointerAll();
        isPress = false;
    }

    public void clickLeftSoft()
    {
		super.clickLeftSoft();
		// With justMid the left key reports event 4 like the right key, not 5.
		if(justMid)
		{
			clickRightSoft(false);
		}
		else
		{
			if (guiHandler.currentEventListener != null)
			{
	            guiHandler.addActionEvent(guiHandler.currentEventListener, 5, null);
			}
			if (guiHandler.commonEvents != null)
			{
	            guiHandler.addActionEvent(guiHandler.commonEvents, 5, null);
			}
		}
    }

    public void clickRightSoft(boolean byBackgroundClick)
    {
		super.clickRightSoft(byBackgroundClick);
        if (guiHandler.currentEventListener != null)
        {
            guiHandler.addActionEvent(guiHandler.currentEventListener, 4, null);
        }
        if (guiHandler.commonEvents != null)
        {
            guiHandler.addActionEvent(guiHandler.commonEvents, 4, null);
        }
    }

    public void realeasFire()
    {
        // Releasing fire reports event 3 for the current slot, after clearing the pressed look.
        super.realeasFire();
        isPress = false;
        guiHandler.botWindow.needRedraw = true;

        if(curSlotInd >= 0)
		{
			if (guiHandler.currentEventListener != null)
			{
				guiHandler.addActionEvent(guiHandler.currentEventListener, 3, new Integer(curSlotInd));
			}
			if (guiHandler.commonEvents != null)
			{
				guiHandler.addActionEvent(guiHandler.commonEvents, 3, new Integer(curSlotInd));
			}
		}
    }

    public void pressFire()
    {
        super.pressFire();
        isPress = true;
        guiHandler.botWindow.needRedraw = true;
    }


    /**
     * Moves the selection one table step per unit of timeRatio, forward when positive and backward
     * when negative. For example, 2 from slot 0 goes 0 → 6 → 1, and each step sends its own event
     * 2.
     */
    public void vertHoldAction(int timeRatio)
    {
        super.vertHoldAction(timeRatio);
        if (timeRatio == 0)
        {
            return;
        }
        while (timeRatio > 0)
        {
			timeRatio--;
			setCurSlotInd(SLOTS_ORDER_NEXT_KEYBOARD[curSlotInd]);
        }
        while (timeRatio < 0)
        {
			timeRatio++;
			setCurSlotInd(SLOTS_ORDER_PREV_KEYBOARD[curSlotInd]);
        }
        guiHandler.botWindow.needRedraw = true;
    }

    public void functional(boolean flushAnimation)
    {
        super.functional(flushAnimation);
    }

    // UIComponentHandler:
    public void paintUIComponentOver(UIComponent whoPaint, Graphics g)
    {
    }

    /**
     * Component 100 draws the character and all 16 slots; every other id is a soft button and gets
     * its label.
     */
    public void paintUIComponent(final UIComponent whoPaint, Graphics g)
    {
        switch (whoPaint.id)
        {
            case 100:
            {
                // Nothing is drawn before recalcParams has set a slot size.
                if (slotSize < 0)
                {
                    return;
                }

				// With render type 1, the three slot looks are pre-rendered once into images of
				// the current size and rebuilt only when the size changes; other render types draw
				// each slot directly every frame.
				if( (FrameWork.getInstance().getCurrentRenderType() == 1) &&
					( (curButtonImage == null) || (curButtonImage.getWidth() != slotSize) || (curButtonImage.getHeight() != slotSize) ) )
                {
                    curButtonImage = Image.createImage(slotSize, slotSize);
                    drawBaseButton(curButtonImage.getGraphics(), 0, 0);

                    curButtonSelectImage = Image.createImage(slotSize, slotSize);
                    drawSelectButton(curButtonSelectImage.getGraphics(), 0, 0);
                    
                    curButtonPressImage = Image.createImage(slotSize, slotSize);
                    drawPressButton(curButtonPressImage.getGraphics(), 0, 0);
                }

				if(strategGraphic != null)
				{
					int[] paddings = strategGraphic.getPaddings((byte)0, StrategAnimGroup.ANIMATION_STATE_STAY);
					int legX = personageCenterX;
					// The anchor is shifted by the animation's paddings so the sprite's padded box
					// centres on the circle. For paddings[2] = 10 and paddings[3] = 30, legY =
					// centreY + 10 − 20 = centreY − 10.
					int legY = personageCenterY + paddings[2] - (paddings[3] + paddings[2]) / 2;

					g.drawImage(GUIHandler.personageBackgroundImage, legX - 37, legY - 56, 0);
					strategGraphic.draw(g, legX, legY, (byte)0, StrategAnimGroup.ANIMATION_STATE_STAY, 0L, false);
				}

                for (int i = 0; i < SLOTS_MAX_COUNT; i++)
                {
                    int[] pos = slotsPositions[i];

                    if (FrameWork.getInstance().getCurrentRenderType() == 1)
                    {
                        // Only the selected slot shows the select or press look; every other slot
                        // shows the base look.
                        g.drawImage(curSlotInd == i ? (isPress ? curButtonPressImage : curButtonSelectImage) : curButtonImage, pos[0], pos[1], 0);
                    }
                    else
                    {
                        drawButton(g, curSlotInd == i ? (isPress ? 2 : 1) : 0, pos[0], pos[1]);
                    }
					// Slot content is centred using the image size or the measured text width and
					// the font height.
					String symb = slotsSymbols[i];
					if(symb == null)
					{
						Image img = GUIHandler.slotImages[i];
						g.drawImage(img, pos[0] + slotSize / 2 - img.getWidth() / 2, pos[1] + slotSize / 2 - img.getHeight() / 2, 0);

					}
					else
					{
						int w = guiHandler.font.getTextWidth(symb);
						guiHandler.font.writeText(g, symb, pos[0] + slotSize / 2 - w / 2, pos[1] + slotSize / 2 - guiHandler.font.fontHeight / 2);
					}
					if(slotsNumbers != null)
					{
						int numb = slotsNumbers[i];
						if(numb > 0)
						{
							int w = guiHandler.fontDigit.getTextWidth(String.valueOf(numb));
							// The count is right- and bottom-aligned with a 1-pixel inset from the
							// slot edge.
							guiHandler.fontDigit.writeText(g, String.valueOf(numb), pos[0] + slotSize - w - 1, pos[1] + slotSize - guiHandler.fontDigit.fontHeight - 1);
						}
						else if(numb == -1)
						{
							int w = guiHandler.fontDigit.getTextWidth("-");
							guiHandler.fontDigit.writeText(g, "-", pos[0] + slotSize - w - 1, pos[1] + slotSize - guiHandler.fontDigit.fontHeight - 1);
						}
					}
                }
                break;
            }

            default:
            {
		// Each non-empty label gets the listener's prefix for its button id (10 left, 11 right, 12
		// middle); an empty text stays empty.
		GUIHandler.paintSoftButtons(whoPaint, g,
			(leftSoftText.length() > 0 ? guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(10) + leftSoftText : ""),
			(rightSoftText.length() > 0 ? guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(11) + rightSoftText : ""),
			(midSoftText.length() > 0 ? guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(12) + midSoftText : ""),
				guiHandler.font, guiHandler.softSpacing);
                break;
            }
        }
    }

    /**
     * 0 draws the base look, 1 the selected look and 2 the pressed look; any other value draws
     * nothing.
     */
    private void drawButton(Graphics gr, int state, int posX, int posY)
    {
        switch (state)
        {
            case 0:
            {
				drawBaseButton(gr, posX, posY);
				break;
            }
            case 1:
            {
				drawSelectButton(gr, posX, posY);
				break;
            }
            case 2:
            {
				drawPressButton(gr, posX, posY);
				break;
            }
        }
    }

	/**
	 * Fills the square dark, insets a green fill by the pressed border width (at least 1×1
	 * pixels), then draws the pressed border images inside the square.
	 */
	private void drawPressButton(Graphics pG, int posX, int posY)
	{
		pG.setColor(0x040404); //back
        pG.fillRect( posX, posY, slotSize, slotSize);

        pG.setColor(COLOR_PRESS_BUTTON_BACK); //back
		pG.fillRect( posX + GUIDecorator.toothBorderPressImageWidth, posY + GUIDecorator.toothBorderPressImageWidth,
		Math.max( 1, slotSize - GUIDecorator.toothBorderPressImageWidth * 2 ), 
		Math.max( 1, slotSize - GUIDecorator.toothBorderPressImageWidth * 2 ));

        UIComponent.drawBordersInner(pG, posX, posY, slotSize, slotSize,
        GUIDecorator.toothCornerPressImage, GUIDecorator.toothBorderPressImage,
        GUIDecorator.toothCornerPressImageWidth, GUIDecorator.toothCornerPressImageHeight,
        GUIDecorator.toothBorderPressImageWidth, GUIDecorator.toothBorderPressImageWidth,
        GUIDecorator.toothBorderPressImageWidth, GUIDecorator.toothBorderPressImageHeight);
	}

	/**
	 * Same steps as the pressed look, using the select border width, images and fill colour.
	 */
	private void drawSelectButton(Graphics sG, int posX, int posY)
	{
		sG.setColor(0x040404); //back
        sG.fillRect( posX, posY, slotSize, slotSize);

        sG.setColor(COLOR_SELECT_BUTTON_BACK); //back
		sG.fillRect( posX + GUIDecorator.toothBorderSelectImageWidth, posY + GUIDecorator.toothBorderSelectImageWidth,
		Math.max( 1, slotSize - GUIDecorator.toothBorderSelectImageWidth * 2 ), 
		Math.max( 1, slotSize - GUIDecorator.toothBorderSelectImageWidth * 2 ));

		UIComponent.drawBordersInner(sG, posX, posY, slotSize, slotSize,
		GUIDecorator.toothCornerSelectImage, GUIDecorator.toothBorderSelectImage,
		GUIDecorator.toothCornerSelectImageWidth, GUIDecorator.toothCornerSelectImageHeight,
		GUIDecorator.toothBorderSelectImageWidth, GUIDecorator.toothBorderSelectImageWidth,
		GUIDecorator.toothBorderSelectImageWidth, GUIDecorator.toothBorderSelectImageHeight);
	}

    /**
     * Plain look: a dark fill with the normal border images, and no inner colour.
     */
    private void drawBaseButton(Graphics nG, int posX, int posY)
    {
		nG.setColor(0x040404); //back
        nG.fillRect( posX, posY, slotSize, slotSize);

		UIComponent.drawBordersInner(nG, posX, posY, slotSize, slotSize,
		GUIDecorator.toothCornerImage, GUIDecorator.toothBorderImage,
		GUIDecorator.toothCornerImageWidth, GUIDecorator.toothCornerImageHeight,
		GUIDecorator.toothBorderImageWidth, GUIDecorator.toothBorderImageWidth,
		GUIDecorator.toothBorderImageWidth, GUIDecorator.toothBorderImageHeight);
    }

    /**
     * Soft button taps: the middle button (12) acts exactly like the right one (11), and the left
     * (10) goes through clickLeftSoft.
     */
    public void clickUIComponent(UIComponent whoPaint)
    {
        switch (whoPaint.id)
        {
            case 12:
				clickRightSoft(false);
				break;
            case 10:
                clickLeftSoft();
                break;

            case 11:
                clickRightSoft(false);
                break;
        }
    }

    public void dragUIComponent(UIComponent whoPaint, int dx, int dy, int x, int y)
    {
    }


    public void kineticDragUIComponent(UIComponent whoPaint, int dx, int dy)
    {

    }


    public void pressUIComponent(UIComponent whoPaint, int x, int y)
    {
        switch (whoPaint.id)
        {
            case 100:
            {
                // The pressed look appears only when the touch lands on the already selected slot
                // and the series did not start elsewhere.
                int tmpSlot = getSlotUnderCoord(x, y);
                isPress = false;
                if (tmpSlot >= 0)
                {
                    if ((!preventClick) && (tmpSlot == curSlotInd))
                    {
                        isPress = true;
                    }
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    public void releaseUIComponent(UIComponent whoPaint, int x, int y)
    {
    }

    public void releasPressedUIComponent(UIComponent whoPaint)
    {
        switch (whoPaint.id)
        {
            case 100:
            {
                isPress = false;
                break;
            }
        }
    }


    public void flingUIComponent(UIComponent whoPaint, int originalFlingVelocityX, int originalFlingVelocityY)
    {
    }


    /**
     * Tapping the selected slot fires it (event 3) unless the touch began on another slot; tapping
     * any other slot only selects it (event 2).
     */
    public void clickUIComponent(UIComponent whoPaint, int x, int y)
    {
        switch (whoPaint.id)
        {
            case 100:
            {
                int tmpSlot = getSlotUnderCoord(x, y);
                if (tmpSlot >= 0)
                {
                    if (tmpSlot == curSlotInd)
                    {
                        if (!preventClick)
                        {
                            pressFire();
                            realeasFire();
                        }
                    }
                    else
                    {
                        setCurSlotInd(tmpSlot);
                    }
                }
                break;
            }
        }
    }


    public void animateYUIComponent(UIComponent whoPaint, int offsetY)
    {
    }

    public void finishAnimationYUIComponent(UIComponent whoPaint)
    {
    }

    public void finishAnimationHeightUIComponent(UIComponent whoPaint)
    {
    }

    public void animateWidthUIComponent(UIComponent whoPaint, int offsetWidth)
    {
    }

    public void finishAnimationWidthUIComponent(UIComponent whoPaint)
    {
    }

    public void animateXUIComponent(UIComponent whoPaint, int offsetX)
    {
    }

    public void finishAnimationXUIComponent(UIComponent whoPaint)
    {
    }

    public void animateHeightUIComponent(UIComponent whoPaint, int offsetHeight)
    {
    }


    public void overUIComponent(UIComponent whoPaint, int x, int y, boolean firstInSeries)
    {
        switch (whoPaint.id)
        {
            case 100:
            {
                // Once this component is pressed, later moves in the same series are ignored, so
                // dragging after a press does not change the selection.
                if(uiConteiner.containsPressId(whoPaint.id) && !firstInSeries)
                {
                    return;
                }
				int tmpSlot = getSlotUnderCoord(x, y);
				if(firstInSeries)
				{
                    // Decided only on the first event, so a touch that starts on a different slot
                    // selects it without firing on release.
                    preventClick = tmpSlot != curSlotInd;
				}
                if (tmpSlot >= 0)
                {
                    setCurSlotInd(tmpSlot);
                }
            }
        }
    }

    /**
     * Returns the first slot whose square contains the point, or -1 if there is none. Before
     * layout, slotSize is -1, so no slot can match.
     */
    protected int getSlotUnderCoord(int x, int y)
    {
        for (int i = 0; i < slotsPositions.length; i++)
        {
            int[] pos = slotsPositions[i];
            if (x >= pos[0] && x < pos[0] + slotSize && y >= pos[1] && y < pos[1] + slotSize)
            {
                return i;
            }
        }
        return -1;
    }

    public void releasAll()
    {
        super.releasAll();
        // Clears the pressed look whenever the base class releases all input.
        isPress = false;
    }

    // UIComponentHandler end
}
