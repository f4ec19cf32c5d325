/*
 * A numeric input screen built on the keyboard activity: a one-row keypad of digits plus one more
 * key edits an integer, and a caption above it shows the allowed range, then the current text
 * followed by hintText. init must set the range and start value before recalcParams wraps the
 * range caption, whose row count sets the keyboard's top padding. onFixText normalizes typed text,
 * and each change posts event 9 to the current and common listeners with the value clamped to
 * [minValue, maxValue]. An in-range selection posts event 11, any other selection is replaced by
 * its clamped value, and cancel posts event 10 with no payload.
 */
package SyleNor;

import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import javax.microedition.lcdui.Graphics;

public class GUIActivityNumber extends GUIActivityKeyboard implements UIComponentHandler {
    private int minValue;
    private int maxValue;
    private String hintText;
    private MystText infoText = new MystText();

    private static final int DRAW_TEXT_HORIZ_PADDING = 2;

    public GUIActivityNumber(GUIHandler guiHandler, Object inData) {
        // The layout is a three-level array holding a single row of eleven keys, the ten digits
        // and one extra key; the other arguments are passed to the keyboard base unchanged.
        super(guiHandler, new String[][][]{{{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "\u033a\u033b"}}}, -1, -1, 10, 0, -1, -1, -1, -1, inData);
    }

    /**
     * curVal is not checked against the range here; an out-of-range start text is only replaced
     * when it is selected.
     */
    protected void init(int curVal, int minVal, int maxVal, String hintText) {
        minValue = minVal;
        maxValue = maxVal;
        this.hintText = hintText;
        this.currentText = "" + curVal;
    }

    public void activate() {
        super.activate();
    }

    protected void recalcParams() {
        // minValue and maxValue are passed as the replacements for the two '%' markers in the
        // range caption.
        String strDiap = Mystery.stringFormat("от " + '%' + " до " + '%' + ":", '%', new String[]{"" + minValue, "" + maxValue});
        // A new MystText is built on each recalculation so it is wrapped to the current width from
        // getWidthForText.
        infoText = new MystText();
        MystString str = new MystString();
        str.Create(strDiap, guiHandler.font);
        infoText.create(str, getWidthForText(), guiHandler.textSpacing, guiHandler.font);
        // The caption is rebuilt before the base layout runs, because getKeyboardTopPadding reads
        // its row count.
        guiHandler.initWindowsParams();
        super.recalcParams();
    }

    protected int getWidthForText() {
        // Math.max keeps the wrap width at least 1, e.g. widthContent 3 gives max(1, 3 - 4) = 1.
        return Math.max(1, guiHandler.botWindow.widthContent - DRAW_TEXT_HORIZ_PADDING * 2);
    }

    protected int[] getButtonsParams() {
        return super.getButtonsParams();
    }

    public int getBotWindowAddingOffset() {
        int buttonHeight = GUIHandler.getSoftkeyHeight(guiHandler.font, guiHandler.softSpacing);
        return buttonHeight + 8;
    }

    protected int getKeyboardTopPadding() {
        int topPaddingY = 0;
        // One line is reserved per caption row plus one for the value line; e.g. 2 rows, font
        // height 12, spacing 2 give (2 + 1) * 14 + 2 = 44.
        topPaddingY += infoText.getRowsCount() + 1;
        topPaddingY *= guiHandler.font.fontHeight + guiHandler.textSpacing;
        topPaddingY += DRAW_TEXT_HORIZ_PADDING;
        return topPaddingY;
    }

    public void paintUIComponent(UIComponent uiComponent, Graphics g) {
        super.paintUIComponent(uiComponent, g);
        switch (uiComponent.id) {
            case 100: {
                infoText.draw(g, DRAW_TEXT_HORIZ_PADDING, DRAW_TEXT_HORIZ_PADDING, getWidthForText(), getKeyboardTopPadding(), 0, 0, guiHandler.font);
                String strocha = currentText + hintText;
                int strWidth = guiHandler.font.getTextWidth(strocha);
                // The value line is centered horizontally and placed directly below the last
                // caption row.
                guiHandler.font.writeText(g, strocha, (uiComponent.widthContent - strWidth) / 2, infoText.getRowsCount() * (guiHandler.font.fontHeight + guiHandler.textSpacing) + DRAW_TEXT_HORIZ_PADDING);
                break;
            }
        }
    }


    protected String onLeftSoftText() {
        String in = currentText;
        // Only text that parses to a value inside the range gets the base label; anything else
        // gets a fixed replacement label.
        if (isGoodText(in))
            return super.onLeftSoftText();
        return "\u0340\u0341\u0412 \u0440\u0430\u043c\u043a\u0438";
    }

    protected String onFixText(String in) {
        // The loop keeps at least one character, so "007" becomes "7" while "0" stays "0".
        while (in.length() > 1 && in.charAt(0) == '0')                    //удаляем ведущие нули
            in = in.substring(1);
        if (in.length() == 0)
            in = "0";

        String maxStr = "" + maxValue;
        // With maxValue 500 the limit is 4 characters, so "12345" becomes "1234"; the one extra
        // digit can exceed the maximum and is clamped on selection.
        while (in.length() > maxStr.length() + 1)                            //не даём строке стать длиннее максимально допустимого числа больше чем на один символ
            in = in.substring(0, in.length() - 1);
        return in;
    }

    protected void onTextChanged(String in) {
        guiHandler.botWindow.needRedraw = true;
        // Listeners get the clamped value rather than the raw text: with range 1..100, "250" sends
        // 100 and unparsable text sends minValue.
        int val = textToVal(in);
        if (guiHandler.currentEventListener != null)
            guiHandler.addActionEvent(guiHandler.currentEventListener, 9, new Integer(val));
        if (guiHandler.commonEvents != null)
            guiHandler.addActionEvent(guiHandler.commonEvents, 9, new Integer(val));
    }

    protected void onTextSelected(String in) {
        boolean goodText = isGoodText(in);
        if (goodText) {
            int val = textToVal(in);
            if (guiHandler.currentEventListener != null)
                guiHandler.addActionEvent(guiHandler.currentEventListener, 11, new Integer(val));
            if (guiHandler.commonEvents != null)
                guiHandler.addActionEvent(guiHandler.commonEvents, 11, new Integer(val));
        } else {
            // Out-of-range or unparsable text is rewritten as its clamped value, normalized again
            // and reported as a change instead of a selection.
            int val = textToVal(in);
            currentText = "" + val;
            currentText = onFixText(currentText);
            onTextChanged(currentText);                                //значение приведено к допустимому, сообщаем об изменении
        }
    }

    protected void onTextCancel() {
        if (guiHandler.currentEventListener != null)
            guiHandler.addActionEvent(guiHandler.currentEventListener, 10, null);
        if (guiHandler.commonEvents != null)
            guiHandler.addActionEvent(guiHandler.commonEvents, 10, null);
    }

    private boolean isGoodText(String in) {
        int val;
        try {
            // Any parse failure, including empty text or a number too large for int, makes the
            // text not good.
            val = Integer.parseInt(in);
        } catch (Exception e) {
            return false;
        }
        return (val >= minValue && val <= maxValue);
    }

    private int textToVal(String in) {
        int val;
        try {
            val = Integer.parseInt(in);
        } catch (Exception e) {
            // Unparsable text falls back to minValue before the range checks, so "abc" yields
            // minValue.
            val = minValue;
        }
        if (val < minValue)
            return minValue;
        if (val > maxValue)
            return maxValue;
        return val;
    }

    public void clickUIComponent(UIComponent uiComponent) {
        super.clickUIComponent(uiComponent);
        switch (uiComponent.id) {
            // After the base handler runs, component 10 acts as the left softkey and 11 as the
            // right softkey with returnClicked false.
            case 10: {
                clickLeftSoft();
                break;
            }
            case 11: {
                clickRightSoft(false);
            }
        }
    }
}
