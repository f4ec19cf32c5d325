/*
 * Draws one buff image at a fixed offset from a given point; animate moves curTime toward reqTime,
 * and during the final 200 ms of the default 1200 ms the image rises by animVertOffset pixels.
 */
package ralroto.client;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleDrawBuffEffect {

	public static final int
		TYPE_BUFF = 0;
	
	public Image image;
	
	public int 
		baseYOffset,
		baseXOffset,
		
		animVertOffset;
	
	public int reqTime, curTime;
	
	public int type = 0;
	
	public BattleDrawBuffEffect(Image image, int baseXOffset, int baseYOffset){
		this.image = image;
		
		this.baseYOffset = baseYOffset;
		this.baseXOffset = baseXOffset;
		
		animVertOffset = 8;
		
		reqTime = 1200;
		curTime = 0;
	}
	
	/**
	 * The image is shared with the copy, not duplicated.
	 */
	public BattleDrawBuffEffect cloneTo(){
    	BattleDrawBuffEffect res = new BattleDrawBuffEffect(null, 0, 0);
    	
    	res.image = image;
    	
    	res.baseYOffset = baseYOffset;
    	res.baseXOffset = baseXOffset;
    	
    	res.animVertOffset = animVertOffset;
    	
    	res.reqTime = reqTime;
    	res.curTime = curTime;
    	
    	res.type = type;
    	
    	return res;
	}
	
	/**
	 * продвигает анимацию; возвращает true, когда она завершена
	 */
	public boolean animate(int time){
		// Once finished it returns true without changing the time.
		if(curTime >= reqTime) return true;
		
		curTime += time;
		// Clamping keeps the rise from going past animVertOffset.
		if(curTime > reqTime) curTime = reqTime;
		
		return false;
	}
	
	public void draw(Graphics g, int cx, int cy){
    	switch(type){
	    	case TYPE_BUFF:{
	    		// At curTime 1100 with the defaults, the image is raised 8 * (1100 - 1000) / (1200
	    		// - 1000) = 4 pixels.
	    		g.drawImage(image,
	    			cx + baseXOffset,
	    			cy + baseYOffset - (curTime < 1000 ? 0 : animVertOffset * (curTime - 1000) / (reqTime - 1000)),
	    			Graphics.BOTTOM | Graphics.LEFT);
	    		break;
	    	}
    	}
	}

}
