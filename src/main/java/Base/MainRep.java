/*
 * Runs a background thread that repaints the main screen and optionally advances a timed progress
 * bar about every 50 ms until stopped. Run replaces any existing repainter, and the active and
 * work flags coordinate stopping between threads.
 */
package Base;

import com.welvoto.framework.FrameWork;

public class MainRep implements Runnable {
    private static final Object lockObject = new Object();

    public boolean addBar = false;
    public long addBarStart;
    public int addBarTime;
    public static Thread repainterThread;
    public static MainRep repainter =  new MainRep();

    /**
     * Volatile so the loop thread sees active cleared and the stopping thread sees work cleared.
     */
    public volatile boolean active = false, work = false;

    public static void Run(boolean autoAdd, int addTime) {//вообще больше ничего не делаем кроме перерисовки
        synchronized (lockObject) {
            if (repainter != null) repainter.stop();
            repainter = null;
            repainter = new MainRep();
            repainterThread = FrameWork.makeThreadBackgroundWithDrawing(new Thread(repainter));//здесь запихнем в бэкграунд чтобы поймать вызов и отрисовку
            repainter.addBar = autoAdd;
            if (autoAdd) repainter.addBarTime = addTime;
            repainter.addBarStart = System.currentTimeMillis();
       	    // Flags are set before the thread starts, otherwise run would find active false and
       	    // exit at once.
       	    repainter.start();
       	    repainterThread.start();
        }
    }

    /**
     * Ends the loop without waiting; the repainter object is kept.
     */
    public static void suspend() {//только временно убираем
        synchronized (lockObject) {
            if (repainter == null) return;
            repainter.active = false;
        }
    }

    public static void Stop() {
        synchronized (lockObject) {
            if (repainter == null) return;
            repainter.active = false;
            repainter.stop();
        }
    }

    private void start() {
        active = true;
        work = true;
    }

    /**
     * Busy-waits until run has left its loop and cleared work.
     */
    private void stop() {
        active = false;
    	while (work) Thread.yield();
    }

    public void run() {
        //main task
        FrameWork.makeThreadBackgroundInRun();//ловим 2 поток
        while (active) inActiveLoopForIOS();
        work = false;
    }
    
    private void inActiveLoopForIOS() {
    	if (addBar) {
    		long del = System.currentTimeMillis() - addBarStart;
    		// Percent of addBarTime elapsed, capped at 100; 500 ms of 2000 gives 25.
    		int val = (int)(del * 100 / addBarTime);
            if (val > 100) val = 100;
            Com.PrBarTh.setProgress(val);
    	}
        Com.mainTh.paintProgress();
        Com.mainTh.repaint();
        try {
            Thread.sleep(50L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Thread.yield();
    }
    
}
