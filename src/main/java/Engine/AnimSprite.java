/*
 * Plays an animation stored as a horizontal strip of equally wide frames inside a region (regx,
 * regy, regw, regh) of one image, where frame k starts at x = regx + k*sw. Elapsed milliseconds
 * are added to an accumulator, and every AnimTime ms moves the frame index forward, wrapping at
 * numFrames. The index can live in this object (CurFrameI and TimeAccum, moved by NextAnimStep) or
 * in an AnimSost passed to the stepping and drawing methods. The static getFrameNum instead
 * derives the frame from a total elapsed time with no stored state. WasFrame and WasLoop report
 * what the last step did and are read and cleared through isWasFrame and isWasLoop.
 */
package Engine;

import Moduls.ImageLevelAreaDesc;

import com.welvoto.framework.FrameWork;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimSprite {
        /**
         * Source rectangle of the strip within Source. Constructors that load a whole image set it
         * to the full image.
         */
        public int                regx;
        public int                regy;
	public int		  regw;
	public int		  regh;	
	public Image              Source;	// істочник спрайта
	/**
	 * Size of one frame in pixels. sh is always the full strip height, because frames are laid out
	 * only horizontally.
	 */
	public int		  sw;
	public int		  sh;
	public int                AnimTime;   // скорость анимации спрайта 
	public int		  numFrames;
	/**
	 * Milliseconds gathered since the last frame change. After each step it is left below
	 * AnimTime.
	 */
	public int                TimeAccum;  
	public int		  CurFrameI;  // индекс курсового кадра
	public boolean		  WasLoop;    // закончилс€ текущий цикл анимации, возвращаетс€ true и обнул€еетс€ сразу после проверки
        public boolean            WasFrame;
        
        private String imgName = "";
                /**
                 * Half the frame size, rounded down by integer division, so a 33-pixel-wide frame
                 * gives 16.
                 */
                public int          swHalf;
                public int          shHalf;                
        /**
		создает спрайт из спрайт-шита 
		@param SourceFile - спрайт-шит
		@param nFrames	- количество кадров
		@param animTime	- скорость анимаци в мс
	*/
        public AnimSprite(String SourceFile,int nFrames,int animTime)
        {
                try {
                Source=Image.createImage(SourceFile);
                }
                catch (Exception e) {
                            e.printStackTrace();  
                            // A missing or unreadable resource becomes an unchecked exception, so
                            // construction fails rather than going on with Source null.
                            throw new RuntimeException("Error in AnimSprite "+SourceFile);
                }
		// The frame width is the sheet width divided by nFrames, so a 320-pixel sheet with 4
		// frames gives sw = 80. Any remainder pixels at the right edge are never drawn.
		sw=Source.getWidth()/nFrames;    
		sh=Source.getHeight();           
		numFrames=nFrames;               
		AnimTime=animTime;
		TimeAccum=0;
		CurFrameI=0;
		WasLoop = false;
		WasFrame=false;
		regx=0;
                regy=0;
                regw=Source.getWidth();
                regh=Source.getHeight();	
                
                {
                    swHalf = sw/2;
                    shHalf = sh/2;
                }                
        }       

        /**
         * Here the frame width is given and the count is derived: a 250-pixel sheet with
         * FrameWidth 60 yields numFrames = 4, and the last 10 pixels are unused.
         */
        public AnimSprite(int FrameWidth,int animTime,String SourceFile)
        {
                try {
                Source = Image.createImage(SourceFile);
                }
                catch (Exception e) {
                            e.printStackTrace();
                }
                sw = FrameWidth;
                sh = Source.getHeight();         
                numFrames = Source.getWidth()/FrameWidth;
                AnimTime = animTime;        
                TimeAccum = 0;
                CurFrameI = 0;
                WasLoop = false;
                WasFrame = false;
                regx = 0;
                regy = 0;
                regw = Source.getWidth();
                regh = Source.getHeight();
                    {
                        swHalf = sw/2;
                        shHalf = sh/2;
                    }              
         }       
        /**
         * Same layout rule as the width-based constructor, but the sheet is decoded from the whole
         * byte array instead of a resource path.
         */
        public AnimSprite(int FrameW,byte[] img,int animTime)
        {
                try{
                Source = Image.createImage(img,0,img.length);
                }
                catch (java.lang.Exception e)
                {
                            e.printStackTrace();
                            throw new RuntimeException("Error in AnimSprite: "+e);
                }
                sw = FrameW;
                sh = Source.getHeight();            // высота одного кадра спрайта  
                numFrames = Source.getWidth()/FrameW; // количество кадров анимации спрайта
                AnimTime = animTime;                // скорость анимаци в мс
                TimeAccum = 0;
                CurFrameI = 0;    // индекс курсового кадра
                WasLoop = false;
                WasFrame = false;
                regx = 0;
                regy = 0;
                regw = Source.getWidth();
                regh = Source.getHeight();          
                    {
                        swHalf = sw/2;
                        shHalf = sh/2;
                    }                
        }
	/**
		создает спрайт из спрайт-шита 
		@param img - спрайт-шит в байтовом массиве
		@param nFrames	- количество кадров
		@param animTime	- скорость анимаци в мс
	*/
        
        public AnimSprite(byte[] img,int nFrames,int animTime)
        {
                try {
                Source = Image.createImage(img,0,img.length); 
                }
                catch (Exception e) {
                            e.printStackTrace();  
                }
                sw = Source.getWidth()/nFrames;     // ширина одного кадра спрайта  
                sh = Source.getHeight();            // высота одного кадра спрайта  
                numFrames = nFrames;                // количество кадров анимации спрайта
                AnimTime = animTime;                // скорость анимаци в мс
                TimeAccum = 0;
                CurFrameI = 0;    // индекс курсового кадра
                WasLoop = false;
                WasFrame = false;
                regx=0;
                regy=0;
                regw=Source.getWidth();
                regh=Source.getHeight(); 
                    {
                        swHalf = sw/2;
                        shHalf = sh/2;
                    }                 
        }          
        /**
         * Takes an image that is already loaded, so no loading happens here. The strip is the
         * descriptor's sub-rectangle, so the frame width comes from the region width, not from the
         * whole image width.
         */
        public AnimSprite(ImageLevelAreaDesc img)
        {
                Source=img.img;
                imgName=img.imgName;
		regx=img.rx;
		regy=img.ry;
		regw=img.rw;
		regh=img.rh;	
                sw=regw/img.numFrames;
		sh=regh;
		numFrames=img.numFrames;
		AnimTime=img.frameTime;
		TimeAccum=0;
		CurFrameI=0;
		WasLoop = false;
		WasFrame=false; 
                {
                    swHalf = sw/2;
                    shHalf = sh/2;
                }
        }
        
        /**
         * Length of one full cycle in ms; for example, 6 frames of 80 ms give 480.
         */
        public int getAnimationTime() {
        	return numFrames*AnimTime;
        }
        /**
         * True once time has reached the end of the last frame. With 4 frames of 100 ms, time 399
         * gives count 3 and false, while time 400 gives true.
         */
        static public boolean isLastFrame(long time, int framesCount, int frameTime) {
        	int count = (int)(time/frameTime);
        	return count>=framesCount;
        }
        /**
         * With loop the frame cycles: time 950, 4 frames and 100 ms give 9 % 4 = 1. Without loop
         * it holds on the last frame, giving 3, once time reaches framesCount*frameTime.
         */
        static public short getFrameNum(long time, boolean loop, int framesCount, int frameTime) {
        	return (short)(loop?time/frameTime%framesCount:time>=framesCount*frameTime?framesCount-1:time/frameTime);
        }
	/**
		переходит на следующий шаг анимации
	*/
	public void NextAnimStep()
	{
            NextAnimStep(Mystery.FrameTimeI);
        }
	
	/**
		переходит на следующий шаг анимации дл€ time
	*/
	public void NextAnimStep(long frameTime)
	{
            try {
                // Both flags are cleared first so that they describe only this step.
                WasFrame=false;
		WasLoop=false;
		TimeAccum+=frameTime;
		// A while rather than an if lets one long step skip several frames. With AnimTime 100,
		// TimeAccum 30 and frameTime 250, the total is 280, which advances two frames and leaves
		// 80.
		while(TimeAccum>=AnimTime)
		{
                    CurFrameI++; 
                    WasFrame=true;
                    if(CurFrameI>=numFrames){
                        WasLoop=true; /*цикл анимации закончилс€*/
                        // Subtracting instead of zeroing keeps the cycle phase when a step passes
                        // the end by more than one frame.
                        CurFrameI-=numFrames; 
                    }
                    TimeAccum-=AnimTime;   
		}
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("Error in AnimSprite "+imgName);
            }	
        }
        
        public boolean isLastFrameByTime(int time) {
			int count = time/AnimTime;
        	return count>=numFrames;
        }
        
        /**
         * Clamps time/AnimTime into the valid index range, so negative time gives frame 0 and time
         * past the end gives the last frame.
         */
        public int getFrameByTime(int time) {
        	return Math.max(0, Math.min(time/AnimTime, numFrames-1));
        }

	/**
	 * Same stepping as NextAnimStep(long), but on the accumulator and index stored in ASost, so
	 * CurFrameI and TimeAccum of this sprite stay unchanged. The ASost flags are only ever set to
	 * true here, never cleared.
	 */
	public void NextAnimStep(AnimSost ASost,int time)
	{
            try {
                WasFrame=false;
		WasLoop=false;
		ASost.TimeAccum+=time;
		while(ASost.TimeAccum>=AnimTime)
		{
                    ASost.CurFrameI++; 
                    ASost.WasFrame=true;
                    if(ASost.CurFrameI>=numFrames){
                        ASost.WasLoop=true; /*цикл анимации закончилс€*/
                        ASost.CurFrameI-=numFrames; 
                    }
                    ASost.TimeAccum-=AnimTime;   
		}
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("Error in AnimSprite "+imgName);
            }	
        }        
	
	/**
	 * One-shot version: when the index passes the end, it stays on numFrames-1 and ASost.WasLoop
	 * is set. Later calls still add time but return before any stepping.
	 */
	public void NextAnimStepNoLoop(AnimSost ASost,int time)
	{
            try {
                ASost.TimeAccum+=time;  
                if(ASost.WasLoop)return; 
                WasFrame=false;
		WasLoop=false;
		while(ASost.TimeAccum>=AnimTime)
		{
                    ASost.CurFrameI++; 
                    ASost.WasFrame=true;
                    if(ASost.CurFrameI>=numFrames){
                        ASost.WasLoop=true; /*цикл анимации закончилс€*/
                        ASost.CurFrameI=numFrames-1; 
                    }
                    ASost.TimeAccum-=AnimTime;   
		}
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("Error in AnimSprite "+imgName);
            }	
        }          
	/**
		устанавливает анимацию в начальное состо€ние - TimeAccum=0, отключает loop
	*/
	public void Reset()
	{
		TimeAccum=0;
                CurFrameI=0;
		WasLoop=false;		
	}
	/**
		выводит текущий кадр анимации в графический контекст (cx,cy)
		@param g -объект Graphics представл€ющий графический контекст, куда будет выведен спрайт
	*/
	public void draw(Graphics g,int cx,int cy) //анимированный - по текущему времени
	{ 
            try {
                // The frame index is capped at numFrames-1, so an index past the end draws the
                // last frame. Anchor 0 places the frame's top-left corner at (cx, cy).
                g.drawRegion(Source,regx+Math.min(numFrames-1,CurFrameI)*sw, regy, sw, sh, 0,cx,cy, 0);
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("Error in AnimSprite "+imgName);
            }
	}
	/**
	 * Works like draw, but applies any Sprite transform constant, such as TRANS_MIRROR or
	 * TRANS_ROT90, to the frame.
	 */
	public void drawWithTransform(Graphics g,int cx,int cy,int transform) //анимированный - по текущему времени
	{ 
            try {
                g.drawRegion(Source,regx+Math.min(numFrames-1,CurFrameI)*sw, regy, sw, sh, transform,cx,cy, 0);
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("Error in AnimSprite "+imgName);
            }
	}	
	/**
		выводит frame-ый кадр анимации в графический контекст (cx,cy)
		@param g -графический контекст
		@param frame -номер выводимого кадра
		@param cx - смещение по x по отношению к (0,0)
		@param cy - смещение по y по отношению к (0,0)
	*/
	public void draw(Graphics g,int Frame,int cx,int cy)//определенный - по номеру frame
	{ draw(g,Frame,cx,cy,false); }         
     	public void draw(Graphics g,int Frame,int cx,int cy,boolean isMirror)//определенный - по номеру frame
	{ 
            try {
            	g.drawRegion(Source,regx+Math.min(numFrames-1,Frame)*sw, regy, sw, sh, isMirror?Sprite.TRANS_MIRROR:Sprite.TRANS_NONE,cx,cy, 0); 
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("Error in AnimSprite "+imgName);
            }
	}     
    
	public void draw(Graphics g,AnimSost ASost,int cx,int cy)//определенный - по номеру frame в animsost
	{ draw(g, ASost, cx, cy, false); }         

     	/**
     	 * Draws the frame stored in ASost, so one sheet can render several objects at different
     	 * points of the animation.
     	 */
     	public void draw(Graphics g,AnimSost ASost,int cx,int cy,boolean isMirror)//определенный - по номеру frame в animsost
	{ 
            try {
            	g.drawRegion(Source,regx+Math.min(numFrames-1,ASost.CurFrameI)*sw, regy, sw, sh, isMirror?Sprite.TRANS_MIRROR:Sprite.TRANS_NONE,cx,cy, 0); 
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("Error in AnimSprite "+imgName);
            }
	} 
     	/**
     	 * Stateless drawing: the frame comes from getFrameNum for the given total time, so no
     	 * stepping is needed between calls.
     	 */
     	public void draw(Graphics g, long time, boolean loop, int cx,int cy,boolean isMirror)//определенный - по времени time
	{ 
            try {
            	int frame = getFrameNum(time, loop, numFrames, AnimTime);
            	g.drawRegion(Source,regx+frame*sw, regy, sw, sh, isMirror?Sprite.TRANS_MIRROR:Sprite.TRANS_NONE,cx,cy, 0); 
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("Error in AnimSprite "+imgName);
            }
	} 
        
        /**
         * Returns whether a frame changed since the flag was last read, then clears it, so only
         * the first caller after a step sees true.
         */
        public boolean isWasFrame()
        {
            boolean res =WasFrame;
            WasFrame=false;
            return res;
        }
        
        public boolean isWasLoop()
        {
            boolean res =WasLoop;
            WasLoop=false;
            return res;
        }
        
        /**
         * Hit test in frame-local pixels: points outside the sw by sh frame count as transparent.
         * A mirrored frame reads column sw-1-x, so x 0 in a 32-wide frame checks column 31. The
         * pixel test goes to FrameWork, and any exception also answers transparent.
         */
        public boolean isTransporant(int x, int y,  long time, boolean loop, boolean isMirror) {
        	if (x<0 || y<0 || x>=sw || y>=sh) return true;
        	try {
        		int frame = getFrameNum(time, loop, numFrames, AnimTime);
        		return FrameWork.getInstance().isTransporant(Source, regx+frame*sw+(isMirror?(sw-1-x):x), regy+y); 
            }
            catch (Exception e) {
                e.printStackTrace();
       			return true;
            }
        }
}
