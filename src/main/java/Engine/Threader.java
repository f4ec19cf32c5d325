/*
 * Canvas that drives itself on its own thread. SetAsCurrent, while inactive, shows it and starts a
 * thread on its run method through the framework helper. StopCurrent only clears isActive and the
 * thread reference under the same lock.
 */
package Engine;

import com.welvoto.framework.FrameWork;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public abstract class Threader extends Canvas implements Runnable {
  private final Object lock = new Object();

  public boolean isActive = false;
  public Thread thread;


  public void SetAsCurrent( Display display ) {
    synchronized( lock ) {
      if ( isActive ) { return; }

      isActive = true;
      display.setCurrent( this );
      thread = null;
      thread = FrameWork.makeThreadBackgroundWithDrawing( new Thread( this ) );
      thread.start();
    }
  }


  public void StopCurrent() {
    synchronized( lock ) {
      isActive = false;
      thread = null;
    }
  }
}
