package SyleNor;

import Engine.Mystery;

/**
 * Holds an integer value animated toward a target. animate moves it stepwise at a fixed rate, and
 * animateFixTime moves it linearly over a fixed duration.
 */
public class AnimateProperty {

    public int value;
    /**
     * значение к которому идет анимация.
     */
    public int needValue;
    /**
     * Используется для анимирования, для отображения процесса перехода от value к needValue
     * за время animationTime.
     */
    public long animationTime;
    /**
     * Значение с которого идет анимация в функции animateFixTime.
     */
    public int fromValue;
    /**
     * Значение к которому анимирует функция animateFixTime, допустим оно может только увеличиваться
     * в этой функции, при этом value >=fromValue , <= targetValue.
     */
    public int targetValue;
    /**
     * Отслеживает время перехода между fromValue и targetValue
     * для функции animateFixTime.
     */
    public long accumTime;
    public boolean fastAnimate;

    public void initAnimation(int fromValue, int toValue, long time) {
        this.fromValue = fromValue;
        this.value = fromValue;
        // targetValue equals fromValue here, so the next animateFixTime call sees needValue as a
        // new target and restarts timing.
        this.targetValue = fromValue;
        this.needValue = toValue;
        this.animationTime = time;
    }

    public void copyTo(AnimateProperty to) {
        to.value = value;
        to.needValue = needValue;
        to.animationTime = animationTime;
        to.fromValue = fromValue;
        to.targetValue = targetValue;

        to.accumTime = accumTime;
        to.fastAnimate = fastAnimate;
    }

    public long getLeftTimeForFixTime() {
        return animationTime - accumTime;
    }

    public void clearAnimation(int value) {
        this.value = value;
        this.needValue = value;
        this.fromValue = value;
        this.targetValue = value;
    }

    public boolean animate(boolean fast) {
        return animate(needValue, fast, animationTime);
    }

    /**
     * Анимирует от value к needVal за время time в милисекундах < 100.
     * @param fast если тру то быстро
     * @param speedTimeForOneValueMultBy100 скорость  в милисекундах за сотые милисекунды.
     * @return true если анимация производилась.
     */
    public boolean animate(int needVal, boolean fast, long speedTimeForOneValueMultBy100) {
        boolean res = false;
        if (value != needVal) {
            if (!fast && !fastAnimate) {
                // Time is accumulated scaled by 100, so the rate parameter is milliseconds per
                // step times 100. For example, rate 250 with FrameTimeI 10 accumulates 1000, which
                // gives four steps.
                accumTime += Mystery.FrameTimeI * 100L;
                if (speedTimeForOneValueMultBy100 > 0 && accumTime >= speedTimeForOneValueMultBy100) {
                    long count = accumTime / speedTimeForOneValueMultBy100;
                    // The remainder carries over, so sub-step time is not lost between frames.
                    accumTime = (accumTime) % speedTimeForOneValueMultBy100;
                    if (needVal > value) {
                        // The step count is clamped, so value never overshoots needVal.
                        value += Math.min(needVal - value, count);
                    } else {
                        value -= Math.min(value - needVal, count);
                    }
                    if (needVal == value) {
                        // This reset on arrival means the next animation starts without leftover
                        // time.
                        accumTime = 0;
                    }
                    res = true;
                }
            } else {
                value = needVal;
                res = true;
            }
        }
        // fastAnimate affects only one call and is cleared on every call.
        fastAnimate = false;
        return res;
    }

    public boolean animateFixTime(boolean fast) {
        return animateFixTime(needValue, fast, animationTime);
    }

    /**
     * Анимирует от value к needVal за время timeForFull в милисекундах.
     * @param fast если тру то быстро
     * @param timeForFull время в милисекундах за которое пройдет анимация
     *        от fromValue до needVal независимо от value.
     * @return true если анимация производилась.
     */
    public boolean animateFixTime(int needVal, boolean fast, long timeForFull) {
        boolean res = false;
        if (needVal != targetValue) {
            fromValue = value;
            targetValue = needVal;
            // Starting one frame negative makes the first increment land on zero, so the first
            // frame keeps value at fromValue.
            accumTime = -Mystery.FrameTimeI;
        }
        if (value != targetValue) {
            if (!fast && !fastAnimate) {
                accumTime += Mystery.FrameTimeI;
                // Guards the division below against a zero or negative duration.
                if (timeForFull <= 0) {
                    timeForFull = 1;
                }
                // The clamp keeps value from passing targetValue.
                if (accumTime > timeForFull) {
                    accumTime = timeForFull;
                }
                // Interpolation is done in long to avoid int overflow. For example, going from 0
                // to 200 over 400 with accumTime 100 gives 50.
                int newValue = (int) ((((long) (targetValue - fromValue)) * accumTime) / timeForFull + fromValue);
                if (value != newValue) {
                    value = newValue;
                    res = true;
                }

            } else {
                value = targetValue;
                res = true;
            }
        }
        fastAnimate = false;
        return res;
    }
}
