package Base;

import java.util.Vector;

public class StatCollect {
    public static Vector values = new Vector();
    public static long startTime;

    public static void reset() {
        values.removeAllElements();
    }

    public static void startMesure() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Records the time since the previous mark and restarts the clock, so consecutive calls give
     * lap times.
     */
    public static void fixMesure(String name) {
        long time = System.currentTimeMillis();
        values.addElement(name + " " + (time - startTime) + " ms");
        startMesure();
    }

    public static String getString() {
        String res = "";
        for (int i = 0; i < values.size(); i++) {
            res += values.elementAt(i) + "\n";
        }
        return res;
    }
}
