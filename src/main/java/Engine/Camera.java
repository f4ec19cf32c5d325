/*
 * Keeps a cw by ch viewport, with top-left corner (cx, cy), inside a limit rectangle and tracks
 * its centre alongside. Every position setter updates both forms and calls fixPosition to clamp.
 * smoothMoveTo starts a glide that animate advances by Mystery.FrameTimeI per call, so animate is
 * meant to run once per frame. animate also measures how long the centre has stayed still. After
 * longStayTimeDelay ms of standstill, activeLongStay turns on, and onActiveLongStay is true only
 * on the call where that happens.
 */
package Engine;

import javax.microedition.lcdui.Graphics;

public class Camera {
	/**
	 * Milliseconds the centre must stay still before a long stay is reported.
	 */
	private int longStayTimeDelay = 1000;
	private int longStayTimeAccum = 0;
	private boolean activeLongStay = true;
	private boolean onActiveLongStay = true;
	
	private int cx,cy,cw,ch;
	private int centerX,centerY;
	private int halfW,halfH;
	private int limitX = 0;
	private int limitY = 0;
	private int limitW = 0;
	private int limitH = 0;
	
	/**
	 * smoothPhaseAllowed marks the timed glide from smoothPhaseFrom toward the target. After it
	 * ends, the camera follows the target directly on each animate call.
	 */
	private boolean activeSmooth = false;
	private boolean	smoothPhaseAllowed = false;
	private int	smoothPhaseFromX = 0;
	private int	smoothPhaseFromY = 0;
	private int	targetCenterX = 0;	
	private int	targetCenterY = 0;		
	private int smoothByTime = 0;
	private long smoothPhaseTimeAcc = 0;
	
	private int lastOnAnimateCenterX = -1;
	private int lastOnAnimateCenterY = -1;
	public Camera(int cX,int cY,int cW,int cH,  int limitX,int limitY,int limitW,int limitH,  int smoothByTime){
		cx = cX;
		cy = cY;
		cw = cW;
		ch = cH;
		this.smoothByTime = smoothByTime;
		
		this.limitX = limitX;
		this.limitY = limitY;
		this.limitW = limitW;
		this.limitH = limitH;
		
		halfW = cw/2;
		halfH = ch/2;
		centerX = cx+halfW;
		centerY = cy+halfH;

		fixPosition();
	}
	public void reset() {
		longStayTimeAccum = 0;
		activeLongStay = false;
		onActiveLongStay = false;
	}
	private void resetLongStay() {
		longStayTimeAccum = 0;
		activeLongStay = false;
	}
	public boolean isActiveLongStay() {
		return activeLongStay;
	}
	public boolean isOnActiveLongStay() {
		return onActiveLongStay;
	}
	public boolean isPointVisible(int px,int py,int borderX,int borderY) {
		 return px>=cx-borderX && px<cx+cw+borderX && py>=cy-borderY && py<cy+ch+borderY;
	}
	public boolean isPointVisible(int px,int py) {
		 return px>=cx && px<cx+cw && py>=cy && py<cy+ch;
	}	
	/**
	 * Any point (x,y) set to screen rectangle [0,cw-1]x[0,ch-1]
	 * Original coordinates are relative to top left corner.
	 * No affecting position of camera -- that' different from clipping
	 * @return true of point was outside borders
	 */
	public boolean framePoint(int px, int py, int[] res){
		// res must hold at least three ints: clamped x, clamped y and a Graphics anchor. For
		// example, a point off the left edge gets LEFT|VCENTER.
		boolean ret = false;
		int anchor = 0;

		px = px - cx;
		py = py - cy;
		if (px<0) {
			px = 0;
			anchor |= Graphics.LEFT;
			ret = true;
		} else if (px>=cw) {
			px = cw-1;
			anchor |= Graphics.RIGHT; 
			ret = true;
		} else anchor |= Graphics.HCENTER;
		
		if (py<0) {
			py = 0;
			anchor |= Graphics.TOP;
			ret = true;
		} else if (py>=ch) {
			py = ch-1;
			anchor |= Graphics.BOTTOM; 
			ret = true;
		} else anchor |= Graphics.VCENTER;
		
		res[0] = px;
		res[1] = py;
		res[2] = anchor;
		return ret;
	}
	public void fixPosition() {
		// A limit narrower than the view centres the view on it: limitX 0, limitW 100 and cw 240
		// give cx = -70. Otherwise cx is clamped so the view stays inside the limit.
		if (limitW<=cw) {
			 cx = limitX + (limitW - cw)/2;
			 centerX = cx+halfW;
		} else {
			if (cx < limitX) { 
				cx = limitX;  centerX = cx+halfW;
			}
			if (cx+cw > limitX+limitW) { 
				cx = limitX+limitW-cw; centerX = cx+halfW;
			}
		}
		if (limitH<=ch) {
			 cy = limitY + (limitH - ch)/2;
			 centerY = cy+halfH;
		} else {
			if (cy < limitY) { 
				cy =  limitY; centerY = cy+halfH;
			}
			if (cy+ch > limitY+limitH) { 
				cy = limitY+limitH-ch; centerY = cy+halfH;
			}
		}
	}
	
	public int getCenterX() {
		return centerX;
	}
	public int getCenterY() {
		return centerY;
	}
	public void resetSmooth() {
		activeSmooth = false;
	}
	
	public void smoothMoveTo(int x, int y) {
		// Only a new glide records the start point and restarts the clock. Calls during a glide
		// just move the target, so the interpolation still runs from the original start.
		if (!activeSmooth) {
			// Делаем первую фазу
			smoothPhaseAllowed = true;
			smoothPhaseFromX = centerX;
			smoothPhaseFromY = centerY;
			smoothPhaseTimeAcc = 0;
		}
		targetCenterX = x;
		targetCenterY = y;
		activeSmooth = true;
	}
	public void animate() {
		if (activeSmooth) {
			int tx,ty;
			if (smoothPhaseAllowed) {
				smoothPhaseTimeAcc = smoothPhaseTimeAcc + Mystery.FrameTimeI;
				smoothPhaseTimeAcc = Math.min(smoothPhaseTimeAcc, smoothByTime);
				// Linear interpolation: moving from 0 to 100 with smoothByTime 500 and 100 ms
				// elapsed gives 20. Elapsed time is capped at smoothByTime, which ends the phase
				// exactly on the target.
				tx = (int)((targetCenterX-smoothPhaseFromX)*smoothPhaseTimeAcc/smoothByTime + smoothPhaseFromX);
				ty = (int)((targetCenterY-smoothPhaseFromY)*smoothPhaseTimeAcc/smoothByTime + smoothPhaseFromY);
				if (smoothPhaseTimeAcc==smoothByTime) {
					smoothPhaseAllowed = false;
					smoothPhaseTimeAcc = 0;
				}
			}  else {
				tx = targetCenterX;
				ty = targetCenterY;
			}
			if (centerX!=tx || centerY!=ty) {
				centerX=tx; cx = centerX-halfW;
				centerY=ty; cy = centerY-halfH;
				fixPosition();
			} 
		}
		// Any movement since the previous call restarts the standstill timer.
		if (lastOnAnimateCenterX!=centerX || lastOnAnimateCenterY!=centerY) resetLongStay();
		onActiveLongStay = false;
		boolean wasLongStay = activeLongStay;
		if (!activeLongStay) {
			longStayTimeAccum = (int)(longStayTimeAccum + Mystery.FrameTimeI); 
			if (longStayTimeAccum>=longStayTimeDelay) activeLongStay = true;
		}
		// вычисляем, как установилась активность
		if (!wasLongStay && activeLongStay) {
			onActiveLongStay = true;
		}
		
		lastOnAnimateCenterX = centerX;
		lastOnAnimateCenterY = centerY;
	}
	public void centerAt(int x,int y) {
		// Moving directly cancels any glide. An unchanged centre returns early and leaves the
		// glide running.
		if (centerX==x && centerY==y) return;
		centerX=x; cx = centerX-halfW;
		centerY=y; cy = centerY-halfH;
		fixPosition();
		resetSmooth();
	}
	
	public void setCenterX(int centerX) {
		if (this.centerX==centerX) return;
		this.centerX = centerX;
		cx = centerX-halfW;
		fixPosition();
		resetSmooth();
	}
	public void setCenterY(int centerY) {
		if (this.centerY==centerY) return;
		this.centerY = centerY;
		cy = centerY-halfH;
		fixPosition();
		resetSmooth();
	}
	public int getCx() {
		return cx;
	}
	public void setCx(int cx) {
		if (this.cx==cx) return;
		this.cx = cx;
		centerX = cx+halfW;
		fixPosition();
		resetSmooth();
	}
	public int getCy() {
		return cy;
	}
	public void setCy(int cy) {
		if (this.cy==cy) return;
		this.cy = cy;
		centerY = cy+halfH;
		fixPosition();
		resetSmooth();
	}
	public int getCw() {
		return cw;
	}
	/**
	 * Resizing keeps the centre and moves cx instead. Unlike setCx, it leaves a glide running.
	 */
	public void setCw(int cw) {
		if (this.cw==cw) return;
		this.cw = cw;
		halfW = cw/2;
		cx = centerX-halfW;
		fixPosition();
	}
	public int getCh() {
		return ch;
	}
	public void setCh(int ch) {
		if (this.ch==ch) return;
		this.ch = ch;
		halfH = ch/2;
		cy = centerY-halfH;
		fixPosition();
	}
	public int getLimitX() {
		return limitX;
	}
	public void setLimitX(int limitX) {
		this.limitX = limitX;
		fixPosition();
	}
	public int getLimitY() {
		return limitY;
	}
	public void setLimitY(int limitY) {
		this.limitY = limitY;
		fixPosition();
	}
	public int getLimitW() {
		return limitW;
	}
	public void setLimitW(int limitW) {
		this.limitW = limitW;
		fixPosition();
	}
	public int getLimitH() {
		return limitH;
	}
	public void setLimitH(int limitH) {
		this.limitH = limitH;
		fixPosition();
	}
	/**
	 * The limit setters clamp at once but, unlike the position setters, do not stop a glide.
	 */
	public void setLimit(int x, int y, int w, int h) {
		limitX = x;
		limitY = y;
		limitH = h;
		limitW = w;
		fixPosition();
	}
}
