/*
 * Shows a user message whose only control is an OK softkey, with no content area. Activation hides
 * the top window, posts event 18 to the current and common listeners, then initialises window
 * parameters, places the soft buttons and recomputes visibility, in that order. The left softkey,
 * the right softkey, a fire release and a click on component 12 all end in clickLeftSoft, which
 * posts event 17. The OK label may carry a prefix that the current listener supplies for code 12.
 */
package SyleNor;

import javax.microedition.lcdui.Graphics;

//сообщение для пользователя с одной кнопкой OK
public class GUIActivityOK extends GUIBaseActivity implements UIComponentHandler {

    public GUIActivityOK(GUIHandler guiHandler, Object inData) {
        super(guiHandler, inData);
    }

    protected void init() {
    }

    public void activate() {
        super.activate();
        guiHandler.hideTopWindow();
        if (guiHandler.currentEventListener != null)
            guiHandler.addActionEvent(guiHandler.currentEventListener, 18, null);
        if (guiHandler.commonEvents != null)
            guiHandler.addActionEvent(guiHandler.commonEvents, 18, null);
        // Window parameters are set before recalcParams places the buttons, and visibility is
        // recomputed last, once the layout exists.
        guiHandler.initWindowsParams();
        recalcParams();
        guiHandler.initVisibiblity();
    }

    protected void recalcParams() {
        // Clearing first keeps repeated recalculations, such as on a resolution change, from
        // stacking duplicate buttons.
        uiConteiner.clear();
        GUIHandler.positionateSoftButtons(true, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight, guiHandler.font, guiHandler.softSpacing);
        // The bottom window draws and reports clicks through this handler.
        guiHandler.botWindow.setHandler(this);
    }

    public void onChangeResolution(int newWidth, int newHeight) {
        super.onChangeResolution(newWidth, newHeight);
        // Soft buttons are positioned against the full screen size, so they are rebuilt whenever
        // the resolution changes.
        recalcParams();
    }

    public int getPreferContentHeight(int fullScreenContentHeight) {
        // A zero preferred height together with isUseBotWindow returning false leaves only the
        // soft buttons on screen.
        return 0;
    }

    public boolean isUseBotWindow() {
        return false;
    }

    public void clickLeftSoft() {
        super.clickLeftSoft();
        if (guiHandler.currentEventListener != null)
            guiHandler.addActionEvent(guiHandler.currentEventListener, 17, null);
        if (guiHandler.commonEvents != null)
            guiHandler.addActionEvent(guiHandler.commonEvents, 17, null);
    }

    public void clickRightSoft(boolean returnClicked) {
        super.clickRightSoft(returnClicked);
        // Either softkey confirms: after the base handling this follows the left-softkey path, so
        // event 17 is posted whatever returnClicked is.
        clickLeftSoft();
    }

    public void realeasFire() {
        super.realeasFire();
        // Releasing fire confirms the message as well.
        clickLeftSoft();
    }

//--------------------------------------------- UIComponentHandler --------------------------------------------------------------------------

    public void paintUIComponentOver(UIComponent uiComponent, Graphics gr) {
    }

    public void paintUIComponent(UIComponent uiComponent, Graphics gr) {
        switch (uiComponent.id) {
            // Every component id draws the soft buttons.
            default: {
                // A prefix is requested only when a current listener exists, and a null answer is
                // treated as an empty prefix.
                String softPreffix = guiHandler.currentEventListener == null ? "" : guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(12);
                if (softPreffix == null)
                    softPreffix = "";
                // Only the third label is filled; the two empty strings leave the other soft
                // positions blank.
                GUIHandler.paintSoftButtons(uiComponent, gr, "", "", softPreffix + "\u0292\u0293OK", guiHandler.font, guiHandler.softSpacing);
                break;
            }
        }
    }

    public void clickUIComponent(UIComponent uiComponent) {
        switch (uiComponent.id) {
            // Id 12 is the only component whose click this handler acts on.
            case 12: {
                clickLeftSoft();
                break;
            }
        }
    }

    public void pressUIComponent(UIComponent uiComponent, int xInComponent, int yInComponent) {
    }

    public void overUIComponent(UIComponent uiComponent, int xInComponent, int yInComponent, boolean over) {

    }

    public void releasPressedUIComponent(UIComponent uiComponent) {
    }

    public void releaseUIComponent(UIComponent uiComponent, int xInComponent, int yInComponent) {
    }

    public void flingUIComponent(UIComponent uiComponent, int velX, int velY) {
    }

    public void dragUIComponent(UIComponent uiComponent, int shiftX, int shiftY, int xInComponent, int yInComponent) {
    }

    public void clickUIComponent(UIComponent uiComponent, int xInComponent, int yInComponent) {
    }

    public void kineticDragUIComponent(UIComponent uiComponent, int shiftX, int shiftY) {
    }

    public void animateYUIComponent(UIComponent uiComponent, int animDirection) {
    }

    public void finishAnimationYUIComponent(UIComponent uiComponent) {
    }

    public void finishAnimationHeightUIComponent(UIComponent uiComponent) {
    }

    public void animateWidthUIComponent(UIComponent uiComponent, int animDirection) {
    }

    public void finishAnimationWidthUIComponent(UIComponent uiComponent) {
    }

    public void animateXUIComponent(UIComponent uiComponent, int animDirection) {
    }

    public void finishAnimationXUIComponent(UIComponent uiComponent) {
    }

    public void animateHeightUIComponent(UIComponent uiComponent, int animDirection) {
    }
}
