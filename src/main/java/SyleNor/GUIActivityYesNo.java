/*
 * Yes/no question activity with no bottom window: on activation it hides the top window, posts
 * event 16 to the current and common listeners and lays out only soft buttons. Left soft,
 * releasing fire and a tap on component 10 answer with event 15 carrying {true, false}; right soft
 * and component 11 send {false, isBackground}. Button labels come from specYes and specNo, falling
 * back to built-in text when null.
 */
package SyleNor;

import javax.microedition.lcdui.Graphics;

/*
Окно вопроса с ответами да/нет
*/
public class GUIActivityYesNo extends GUIBaseActivity implements UIComponentHandler {
	
	/**
	 * null selects the built-in label, an empty string leaves that button's label blank, and any
	 * other text is shown after the listener's prefix.
	 */
	private String specYes = null;
	private String specNo = null;

	// Creates a new instance of yes no activity.
	public GUIActivityYesNo(GUIHandler guiHandler, Object context) {
		super(guiHandler, context);
	}
	
	//specYes, specNo - могут быть null
	public GUIActivityYesNo(GUIHandler guiHandler, String specYes, String specNo, Object context) {
		super(guiHandler, context);
		this.specYes = specYes;
		this.specNo = specNo;
	}

	protected void init() {
	}
	
	@Override
	public void activate() {
		super.activate();
		guiHandler.hideTopWindow();
		if(guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 16, null);
		if(guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 16, null);
		// Window parameters are set before recalcParams lays out the soft buttons.
		guiHandler.initWindowsParams();
		recalcParams();
		guiHandler.initVisibiblity();
	}
		
	@Override
	protected void recalcParams() {
		// Only soft buttons are placed; the activity still becomes the bottom window's handler.
		uiConteiner.clear();
		GUIHandler.positionateSoftButtons(false, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight, guiHandler.font, guiHandler.softSpacing);
		guiHandler.botWindow.setHandler(this);
	}

	@Override
	public void onChangeResolution(int fullWidth, int fullHeight) {
		super.onChangeResolution(fullWidth, fullHeight);
		recalcParams();
	}

	@Override
	public int getPreferContentHeight(int availHeight) {
		// No content height is requested, in line with isUseBotWindow returning false.
		return 0;
	}
	
	@Override
	public boolean isUseBotWindow() {
		return false;
	}

	@Override
	public void clickLeftSoft() {
		super.clickLeftSoft();
		if(guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 15, new boolean[] {true, false});
		if(guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 15, new boolean[] {true, false});
	}
	
	@Override
	public void realeasFire() {
		super.realeasFire();
		// Releasing fire counts as yes.
		clickLeftSoft();
	}
	
	@Override
	public void clickRightSoft(boolean isBackground) {
		super.clickRightSoft(isBackground);
		if(guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 15, new boolean[] {false, isBackground});
		if(guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 15, new boolean[] {false, isBackground});
	}
	
	public void paintUIComponentOver(UIComponent comp, Graphics g) {
	}

	public void paintUIComponent(UIComponent comp, Graphics g) {
		switch(comp.id) {
		default:
			// Both labels dereference currentEventListener, so one must be set when painting.
			GUIHandler.paintSoftButtons(comp, g,
					specYes == null ?
						guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(10) + "\u0292\u0293\u0414\u0430" :
						(specYes.length() > 0 ?
							guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(10) + specYes :
							"")
					,specNo == null ?
							guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(11) + "\u0294\u0295\u041d\u0435\u0442" :
							(specNo.length() > 0 ?
								guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(11) + specNo :
								"")
					,"",
					guiHandler.font, guiHandler.softSpacing);
		}
	}

	public void clickUIComponent(UIComponent comp) {
		switch(comp.id) {
		// Ids 10 and 11 match the prefix ids used for the yes and no labels.
		case 10:
			clickLeftSoft();
			break;
		case 11:
			clickRightSoft(false);
			break;
		default:
			break;
		}
	}

	public void clickUIComponent(UIComponent comp, int x, int y) {
	}

	public void dragUIComponent(UIComponent comp, int dx, int dy, int x, int y) {
	}

	public void kineticDragUIComponent(UIComponent comp, int dx, int dy) {
	}

	public void flingUIComponent(UIComponent comp, int velX, int velY) {
	}

	public void releaseUIComponent(UIComponent comp, int x, int y) {
	}

	public void pressUIComponent(UIComponent comp, int x, int y) {
	}

	public void releasPressedUIComponent(UIComponent comp) {
	}

	public void overUIComponent(UIComponent comp, int x, int y, boolean first) {
	}

	public void animateYUIComponent(UIComponent comp, int deltaY) {
	}

	public void finishAnimationYUIComponent(UIComponent comp) {
	}

	public void animateXUIComponent(UIComponent comp, int deltaX) {
	}

	public void finishAnimationXUIComponent(UIComponent comp) {
	}

	public void animateWidthUIComponent(UIComponent comp, int deltaWidth) {
	}

	public void finishAnimationWidthUIComponent(UIComponent comp) {
	}

	public void animateHeightUIComponent(UIComponent comp, int deltaHeight) {
	}

	public void finishAnimationHeightUIComponent(UIComponent comp) {
	}

}
