/*
 * Draws the loading indicator over the main screen: a rotating smoke sprite behind a fixed image,
 * an optional percentage and an optional framed text panel. Set starts a session: it resets the
 * timer and progress, turns on the main thread's isDrawProgress flag and may start MainRep. Stop
 * ends the session and calls the main thread's restore methods. setProgress and setText change
 * fields that paint reads, and all three lock on this object.
 */
package Base;

import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import SyleNor.GUIDecorator;
import SyleNor.UIComponent;
import SyleNor.UIComponentHandler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TrackBar implements UIComponentHandler {
    public static final int TYPE_ROUND = 0;
    public static final int TYPE_TOP = 1;

    private static final int UI_TEXT = 9;
    private static final int TEXT_PADDING = 2;

    public static final int ANIMATION_SMOKE_SPEED = 120;

    private int progress;
    private int type;
    private boolean drawText = false;
    private String printText = "";
    /**
     * Holds the text last laid out into printTextProcessed. It is compared with printText so that
     * layout is redone only when the text changes.
     */
    private String textForPrintTextProcessed = "";
    private MystText printTextProcessed = null;
    private long lastFrameTime;
    /**
     * Milliseconds since Set, summed from per-frame deltas in paint. It drives both the start
     * delay and the animation phase.
     */
    private long timeAccum = 0;

    private UIComponent textComponent = new UIComponent(this, GUIDecorator.instance, UI_TEXT, 7, false);

    /**
     * A negative value hides the percentage; Set resets it to -1.
     */
    public void setProgress(int val) {

        synchronized (this) {

            progress = val;

        }
    }

    /**
     * Ignored while Com.fontBig is null, because paint lays out the text with that font.
     */
    public void setText(String text) {
        if (Com.fontBig == null) {
            return;
        }

        synchronized (this) {
            drawText = true;
            printText = text;
        }

    }

    /**
     * Stops MainRep before clearing isDrawProgress, then resets FPS tracking and calls the main
     * thread's release and stop methods.
     */
    public void Stop() {
        MainRep.Stop();

        synchronized (this) {

            Com.mainTh.isDrawProgress = false;

        }

        Com.mainTh.onAfterHardLoad();
        Mystery.InitFPS();
        Mystery.normalizeFPS();
        Com.mainTh.callReleasAllEvent();
        Com.mainTh.stopAllActions();
    }

    public void Set(boolean RunAddThread, boolean autoAdd, int timeForAdd, boolean withText, String text) {
        Set(RunAddThread, autoAdd, timeForAdd, withText, text, 0);
    }

    /**
     * Starts MainRep only when no indicator was already being drawn, so calling Set again during a
     * session updates text and type without a second start. Progress starts at -1, meaning no
     * percentage is shown.
     */
    public void Set(boolean RunAddThread, boolean autoAdd, int timeForAdd, boolean withText, String text, int type) {
        Com.mainTh.callReleasAllEvent();
        drawText = withText;
        printText = text;
        timeAccum = 0;
        progress = -1;
        lastFrameTime = System.currentTimeMillis();

        synchronized (this) {
            this.type = type;

            if (!Com.mainTh.isDrawProgress) {

                Com.mainTh.isDrawProgress = true;
                if (RunAddThread) {
                    MainRep.Run(autoAdd, timeForAdd);
                }
            }
        }
    }

    public void Set(boolean RunAddThread, boolean autoAdd, int timeForAdd) {
        Set(RunAddThread, autoAdd, timeForAdd, false, "");
    }

    public void Set(boolean RunAddThread) {
        Set(RunAddThread, false, 0, false, "");
    }

    public void paint(Graphics g) {
        synchronized (this) {

            long time = System.currentTimeMillis();
            // The first delta is measured from the time Set ran; each later one is measured from
            // the previous paint.
            long deltaTime = time - lastFrameTime;
            lastFrameTime = time;

            if (drawText && Com.fontBig != null) {
                // Wraps printText to the preferred width once per change rather than on every
                // frame.
                if (!textForPrintTextProcessed.equals(printText)) {
                    textForPrintTextProcessed = printText;

                    MystString ms = new MystString();
                    ms.Create(printText, Com.fontBig);

                    printTextProcessed = new MystText();
                    printTextProcessed.create(ms, getForTextPrefWidth(), 1, Com.fontBig);
                }

                // The panel is at least two fontBig lines plus 1 pixel high and at least the
                // preferred width wide, so short text still gets a box of fixed minimum size.
                int th = Math.max(Com.fontBig.fontHeight * 2 + 1, printTextProcessed.getMaxHeight(Com.fontBig));
                int tw = Math.max(getForTextPrefWidth(), printTextProcessed.getMaxWidth());
                textComponent.setPosition(
                        Com.cameraScreen.getCw(),
                        Com.cameraScreen.getCh(),
                        3,
                        0,
                        4,
                        0,
                        0,
                        tw + TEXT_PADDING * 2,
                        0,
                        th,
                        true);

                textComponent.paint(g);
            }

            timeAccum += deltaTime;

            // During the first 400 ms of a session nothing beyond the text panel is drawn, unless
            // text is shown or progress has been set.
            if (timeAccum >= 400 || drawText || progress >= 0) {
                // The switch has a case only for TYPE_ROUND, so other types draw no spinner.
                switch (type) {
                    case TYPE_ROUND:
                        // One cycle lasts 120 * 8 = 960 ms and is split into eight 120 ms steps.
                        // Even steps use loadingSmoke0 and odd steps use loadingSmoke1, and step /
                        // 2 picks a rotation of 0, 90, 180 or 270 degrees. Example: timeAccum 1330
                        // gives 1330 % 960 = 370, which is step 3, so loadingSmoke1 is drawn
                        // rotated 90 degrees.
                        int left = (int) (timeAccum % (ANIMATION_SMOKE_SPEED * 4 * 2));

                        int phase = left / ANIMATION_SMOKE_SPEED;

                        Image smoke = (phase % 2 == 0) ? ImagesGlobal.loadingSmoke0 : ImagesGlobal.loadingSmoke1;
                        phase /= 2;
                        int trans = 0;
                        int sw = smoke.getWidth();
                        int sh = smoke.getHeight();
                        switch (phase) {
                            case 0:
                                trans = Sprite.TRANS_NONE;
                                sw = smoke.getWidth();
                                sh = smoke.getHeight();
                                break;
                            case 1:
                                // For 90 and 270 degree turns the drawn width and height swap, so
                                // sw and sh are exchanged to keep the sprite centred.
                                trans = Sprite.TRANS_ROT90;
                                sw = smoke.getHeight();
                                sh = smoke.getWidth();
                                break;
                            case 2:
                                trans = Sprite.TRANS_ROT180;
                                sw = smoke.getWidth();
                                sh = smoke.getHeight();
                                break;
                            case 3:
                                trans = Sprite.TRANS_ROT270;
                                sw = smoke.getHeight();
                                sh = smoke.getWidth();
                                break;
                        }

                        // The spinner and snake image are raised by half the snake image's height
                        // above the screen centre.
                        int offset = -ImagesGlobal.loadingSnake.getHeight() / 2;

                        g.drawRegion(smoke,
                                0, 0,
                                smoke.getWidth(), smoke.getHeight(),
                                trans,
                                (Com.cameraScreen.getCw() / 2) - sw / 2,
                                (Com.cameraScreen.getCh() / 2) - sh / 2 + offset, 0);

                        g.drawImage(ImagesGlobal.loadingSnake, (Com.cameraScreen.getCw() / 2)
                                        - ImagesGlobal.loadingSnake.getWidth() / 2,
                                (Com.cameraScreen.getCh() / 2)
                                        - ImagesGlobal.loadingSnake.getHeight() / 2 + offset,
                                0);

                        // The percentage is centred on the same point as the spinner.
                        if (progress >= 0 && Com.fontDigitGame != null) {
                            String t = progress + "%";
                            int w = Com.fontDigitGame.getTextWidth(t);
                            Com.fontDigitGame.writeText(
                                    g,
                                    t,
                                    (Com.cameraScreen.getCw() / 2) - w / 2,
                                    (Com.cameraScreen.getCh() / 2) - Com.fontDigitGame.fontHeight / 2 + offset);
                        }


                        break;
                }
            }
        }
    }

    /**
     * Text wraps at 176 pixels or at the screen width minus a 10 px margin and both paddings,
     * whichever is smaller. A 240 px screen gives 176 and a 128 px screen gives 114.
     */
    private int getForTextPrefWidth() {
        return Math.min(176, Com.cameraScreen.getCw() - 10 - TEXT_PADDING * 2);
    }

    /**
     * This handler only paints the text panel; the over-paint, input and animation callbacks are
     * all empty.
     */
    @Override
    public void paintUIComponentOver(UIComponent uiComponent, Graphics g) {

    }

    @Override
    public void paintUIComponent(UIComponent uiComponent, Graphics g) {

        switch (uiComponent.id) {
            case UI_TEXT:

                // Centres the laid-out text vertically in the panel's content area, inset by
                // TEXT_PADDING on the left.
                printTextProcessed.draw(g,
                        TEXT_PADDING,
                        (uiComponent.heightContent - printTextProcessed.getMaxHeight(Com.fontBig)) / 2,
                        textComponent.widthContent - TEXT_PADDING * 2,
                        textComponent.heightContent,
                        0,
                        0,
                        Com.fontBig);

                break;
        }

    }


    @Override
    public void clickUIComponent(UIComponent uiComponent) {

    }

    @Override
    public void clickUIComponent(UIComponent uiComponent, int x, int y) {

    }

    @Override
    public void overUIComponent(UIComponent uiComponent, int x, int y, boolean first) {

    }

    @Override
    public void dragUIComponent(UIComponent uiComponent, int dx, int dy, int x, int y) {

    }

    @Override
    public void kineticDragUIComponent(UIComponent uiComponent, int dx, int dy) {

    }

    @Override
    public void pressUIComponent(UIComponent uiComponent, int x, int y) {

    }

    @Override
    public void releaseUIComponent(UIComponent uiComponent, int x, int y) {

    }

    @Override
    public void releasPressedUIComponent(UIComponent uiComponent) {

    }

    @Override
    public void flingUIComponent(UIComponent uiComponent, int velX, int velY) {

    }

    @Override
    public void animateHeightUIComponent(UIComponent uiComponent, int delta) {

    }

    @Override
    public void finishAnimationHeightUIComponent(UIComponent uiComponent) {

    }

    @Override
    public void animateWidthUIComponent(UIComponent uiComponent, int delta) {

    }

    @Override
    public void finishAnimationWidthUIComponent(UIComponent uiComponent) {

    }

    @Override
    public void animateXUIComponent(UIComponent uiComponent, int delta) {

    }

    @Override
    public void finishAnimationXUIComponent(UIComponent uiComponent) {

    }

    @Override
    public void animateYUIComponent(UIComponent uiComponent, int delta) {

    }

    @Override
    public void finishAnimationYUIComponent(UIComponent uiComponent) {

    }
}
