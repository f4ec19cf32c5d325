/*
 * Fills the screen with black and centers the cover image held by Com.CoverTh when one is loaded,
 * and ignores every key, soft key, pointer and wheel input. Set closes any open menu, resets
 * Com.mainTh and installs this object through setPFter1. From then on, functionate pumps queued
 * network events and animates the fonts on each call. The only state is lockReplace, and
 * isReplaceable reports its inverse.
 */
package Base;

import SyleNor.MenuManager;

import Moduls.PFter;

import javax.microedition.lcdui.Graphics;

public class Black 
 implements PFter
{
    
    /**
     * While true, isReplaceable returns false. It starts false and changes only through
     * setLockReplace.
     */
    private boolean lockReplace = false;
    
    public Black()
    {
    }
    
    public void Set()
    {
        // The order is close the menu, reset mainTh, then register this object as the handler.
        MenuManager.instance.closeMenu();
       
        Com.mainTh.reset();
        Com.mainTh.setPFter1(this);
    }
    
    public boolean isLockReplace()
    {
        return lockReplace;
    }
    
    public void setLockReplace(boolean lockReplace)
    {
        this.lockReplace = lockReplace;
    }
    
    public void paint(javax.microedition.lcdui.Graphics g,boolean justPaint)
    {
        g.setColor(0x000000);
        // The whole camera area is cleared first, so everything outside the cover image stays
        // black.
        g.fillRect(0,0,Com.cameraScreen.getCw(),Com.cameraScreen.getCh());
        
        if(Com.CoverTh.imgCover != null)
        {
            // Centering example: on a 240x320 screen, a 200x100 image is drawn at (20, 110).
            // Anchor 0 makes x and y the image's top-left corner.
            g.drawImage(Com.CoverTh.imgCover,
             Com.cameraScreen.getCw()/2 - Com.CoverTh.imgCover.getWidth()/2,
            Com.cameraScreen.getCh()/2 - Com.CoverTh.imgCover.getHeight()/2, 0);
        }
    }
    
    public void onSetAssHandlerEvent()
    {
        Com.showCursor();
    }
    
    public void functionateUnderDrawProgress()
    {
         // There is no catch here, so anything this call throws reaches the caller of functionate.
         IndirectNetworkHandler.instance.processEventsInMainThreadWithThrow();
    }
    
    public void functionate()
    {
        functionateUnderDrawProgress();
        
        Com.fontSmall.animate();
        // fontBig may be absent and is checked, while fontSmall is used without a check.
        if(Com.fontBig != null)
        {
            Com.fontBig.animate();
        }
    }
    
    public void wheelRot(int num)
    {
        
    }    
    
    public void movePointer(int x,int y)
    {

    }
    
    public void pressPointer(int x, int y)
    {
        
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
    
    public void releasLeftSoft()
    {

    }
    
    public void releasRightSoft()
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
    
    public void pressLeft()
    {
        
    }
    
    public void pressRight()
    {
        
    }
    
    public void pressUp()
    {
        
    }
    
    public void pressDown()
    {
        
    }
    
    public void pressFire()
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
    
    public void releasDown()
    {
        
    }
    
    public void releasFire()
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
        return !lockReplace;
    }

    public void onAfterHardLoad()
    {
        
    }

    
}
