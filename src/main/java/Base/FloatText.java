/*
 * Holds one floating message: its rendered text, timing values fixed at construction, and the
 * mutable progress fields spendTime and clicked. Only spendTime and clicked can change after the
 * constructor runs.
 */
package Base;

import Engine.MystText;

    public  class FloatText
    {
        public final MystText text;
        public final int showTime;
        public final int clickProtectionTime;
        public final int clickHoldTime;
        public final int delay;
        public int spendTime = 0;
         
        public boolean clicked = false;
        
        public FloatText(MystText text, int showTime, int clickProtectionTime, int clickHoldTime, int delay)
        {
            this.text = text;
            this.showTime = showTime;
            this.clickProtectionTime = clickProtectionTime;
            this.clickHoldTime = clickHoldTime;
            this.delay = delay;
        }
         
    }
