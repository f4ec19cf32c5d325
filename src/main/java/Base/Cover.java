/*
 * Runs a splash sequence of numbered logo images, each shown for its time in c_Times or until fire
 * or a pointer press. The logos are followed by the cover picture with a random hint text at the
 * bottom. loadData reads the images, config chooses where to start from BackFunc, and functionate
 * calls click when the current step's time runs out. A click past the cover ends the sequence with
 * the action chosen by BackFunc: 0 starts the game, while 2 and 3 quit. showInd drives both
 * painting and timing.
 */
package Base;

import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import SyleNor.MenuManager;

import Moduls.PFter;

import Resources.StringResources;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Cover
  implements PFter
{
  public Image imgCover;
  public Image[] images;
  public MystText WriteText;
  public int BackFunc;
  public int TextOff;
  public int showInd = 0;
  public long startTime;
  public boolean showing;
  public boolean waitTime;
  /**
   * Display time in milliseconds, indexed by showInd: 5000 for the first image and 2000 for each
   * later one. With 3 logos, index 3 is the cover's 2000.
   */
  public static final int[] c_Times = {5000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000 };
  /**
   * Set once case 0 starts the game, so later clicks and timeouts do nothing. config clears it.
   */
  private boolean blockClick = false;
  private boolean lockReplace = false;

  public void Set(int lBackFunc)
  {
    config(lBackFunc);

    MenuManager.instance.closeMenu();
    Com.mainTh.reset();

    Com.mainTh.setPFter1(this);
  }

  public void config(int lBackFunc) {
    this.blockClick = false;

    this.BackFunc = lBackFunc;

    this.WriteText = new MystText();
    // Picks one hint at random, with the array length passed as RandInt's bound.
    int pr = Mystery.RandInt(StringResources.COVER_HINT_TEXTS.length);
    MystString ms = new MystString();
    ms.Create(StringResources.COVER_HINT_TEXTS[pr], Com.fontBig);
    // The hint is wrapped to the screen width using the big font.
    this.WriteText.create(ms, Com.cameraScreen.getCw(), 1, Com.fontBig);
    ms = null;

    // Height of the hint block: rows times row step. For example, 3 rows at 20 pixels gives 60, so
    // paint starts the block 60 pixels above the bottom edge.
    this.TextOff = (this.WriteText.getRowLen().length * this.WriteText.getRowStep());

    this.startTime = Mystery.currentTimeMillis;
    this.waitTime = true;
    this.showing = true;
    // BackFunc 2 or 3 skips straight to the cover. Otherwise, a sequence already past the logos
    // keeps its place, and a startTime of 0 makes the wait expire on the next tick so click runs
    // at once.
    if ( (lBackFunc == 3) || (lBackFunc == 2)) this.showInd = this.images.length; else {
      if (this.showInd >= this.images.length) this.startTime = 0L; else
        this.showInd = 0;
    }
  }

  public boolean isLockReplace() {
    return this.lockReplace;
  }

  public void setLockReplace(boolean lockReplace) {
    this.lockReplace = lockReplace;
  }

  public void loadData() {
    try {
      // When Com.drawCover is off, no cover image is loaded and paint draws only the black fill
      // and the hint.
      if (!Com.drawCover) imgCover = null; else
        imgCover = Image.createImage("/Data/All/Cover.png");
      Vector imagesVect = new Vector();
      try {
        Image img;
        int num = 0;
        // logo images are numbered from 0 and read until one is missing
        do {
          String add = "";
          
           
              // Image.createImage throws when the file is absent, which ends the loop. The inner
              // catch keeps every image read before that point.
              img = Image.createImage("/Data/All/logo" + num + add + ".png");
          
          if (img != null)
            imagesVect.addElement(img);
          num++;
        }
        while (img != null);
      }
      catch (Exception ex) {
      }

      // With no logo files the array is empty and the sequence starts on the cover.
      this.images = new Image[imagesVect.size()];
      for (int i = 0; i < imagesVect.size(); i++)
        this.images[i] = ((Image)imagesVect.elementAt(i));
    }
    catch (Exception ex)
    {
    }
  }

  public void click()
  {
    // Each click, manual or timed, restarts the timer and moves one step forward.
    if (this.blockClick) return;
    this.startTime = Mystery.currentTimeMillis;
    this.showInd += 1;
    // Passing the cover clamps showInd back to the cover index and stops the timer before acting.
    // With 3 logos, for example, showInd 4 becomes 3.
    if (this.showInd > this.images.length) {
      this.showInd = this.images.length;
      this.waitTime = false;
      switch (this.BackFunc) {
      case 0:
     
         // The logo images are dropped before the game starts, and blockClick keeps any later
         // click from reaching this point again.
         for (int i = 0; i < this.images.length; i++) {
              this.images[i] = null;
            }
        this.blockClick = true;
        Com.startMIDlet();
        break;
      case 2:
         if ((Com.afterFatalLoadClient) && (!Com.toDownloadURL.equals("")))
        {
          try {
            Com.midlet.platformRequest(Com.toDownloadURL);
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        Com.midlet.quit();
        break;
      case 3:
        Com.midlet.quit();
      }
    }
  }
  

  
  public void functionateUnderDrawProgress()
  {
     IndirectNetworkHandler.instance.processEventsInMainThreadWithThrow();
  }

  public void functionate()
  {
     functionateUnderDrawProgress();
     
     Com.fontSmall.animate();
     if( Com.fontBig != null )
     {
         Com.fontBig.animate();
     }
     
    // Automatic advance: once the current step's time has passed, click runs as if fire had been
    // pressed.
    if ((this.waitTime) && (Mystery.currentTimeMillis - this.startTime >= c_Times[this.showInd]))
      click();
  }

  public void paint(Graphics g,boolean justPaint)
  {
    // Logo steps draw only the centered logo. The cover step draws the cover image and the hint
    // text.
    if (this.showInd < this.images.length)
    {
      g.setColor(0);
      g.fillRect(0, 0, Com.cameraScreen.getCw(), Com.cameraScreen.getCh());
      g.drawImage(this.images[this.showInd],
              Com.cameraScreen.getCw() / 2 - this.images[this.showInd].getWidth() / 2, 
              Com.cameraScreen.getCh() / 2 - this.images[this.showInd].getHeight() / 2, 0);
      return;
    }

    g.setColor(0);
    g.fillRect(0, 0, Com.cameraScreen.getCw(), Com.cameraScreen.getCh());
    if (this.imgCover != null) {
      g.drawImage(this.imgCover,
              Com.cameraScreen.getCw() / 2 - this.imgCover.getWidth() / 2,
              Com.cameraScreen.getCh() / 2 - this.imgCover.getHeight() / 2, 0);
    }
    // The hint block's top edge is the screen height minus TextOff, so it sits flush with the
    // bottom.
    this.WriteText.draw(g, 0, Com.cameraScreen.getCh() - this.TextOff, Com.cameraScreen.getCw(),
            Com.cameraScreen.getCh(), 0, 0, Com.fontBig);
    g.setColor(16777215);
  }

  public void onSetAssHandlerEvent()
  {
    Com.showCursor();
  }

  public void pressDown()
  {
  }

  public void pressLeft()
  {
  }

  public void pressRight()
  {
  }

  public void pressUp()
  {
  }

  public void pressFire()
  {
    click();
  }

  public void releasDown()
  {
  }

  public void releasLeft()
  {
  }

  public void releasRight()
  {
  }

  public void releasUp()
  {
  }

  public void releasFire()
  {
  }

  public void wheelRot(int num)
  {
  }

  public void movePointer(int x, int y)
  {
  }

  public void pressPointer(int x, int y)
  {
    // A pointer press counts as fire, so a tap also advances the sequence.
    pressFire();
  }

  public void dragPointer(int x, int y)
  {
  }

  public void releasPointer(int x, int y)
  {
  }

  public void pressLeftSoft()
  {
  }

  public void pressRightSoft()
  {
  }

  public void pressStar()
  {
  }

  public void pressSharp()
  {
  }

  public void press1()
  {
  }

  public void press3()
  {
  }

  public void press7()
  {
  }

  public void press9()
  {
  }

  public void press0()
  {
  }

  public void releasStar()
  {
  }

  public void releasSharp()
  {
  }

  public void releas1()
  {
  }

  public void releas3()
  {
  }

  public void releas7()
  {
  }

  public void releas9()
  {
  }

  public void releas0()
  {
  }

  public void releasLeftSoft()
  {
  }

  public void releasRightSoft()
  {
  }

  public void drawSoftHelp(Graphics g)
  {
  }

  public void releaseAllEvent()
  {
  }

  public boolean isReplaceable()
  {
    return !this.lockReplace;
  }

  public void onAfterHardLoad()
  {
  }
}
