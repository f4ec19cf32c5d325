/*
 * Shows a floating label made of optional text and up to two icons, centred on a point, that rises
 * in from fromYOffset, holds at toYOffset, then flies up by the camera height. animate advances
 * curTime through three phases totalling 1400 ms, and draw positions everything for the current
 * phase. The first draw call that brings the label close enough to its target returns
 * -calcMaxHeight so the caller can stack following labels; every other call returns 0.
 */
package ralroto.client;

import Engine.Camera;
import Engine.MystFont;

import ralroto.BattleUnit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleDrawHeartEffect {
	
	public static final byte
		COLOR_RED = 0,
		COLOR_GREEN = 1,
		COLOR_YELLOW = 2;
	
	/**
	 * Phases run back to back: 0–300 ms entry, 300–1000 ms hold, 1000–1400 ms exit.
	 */
	private static final int
		ANIM_TIME_PHASE_0 = 300,// появление
		ANIM_TIME_PHASE_1 = 700,// зависание
		ANIM_TIME_PHASE_2 = 400,// улетание
		ANIM_TIME_TOTAL =
			ANIM_TIME_PHASE_0 + ANIM_TIME_PHASE_1 + ANIM_TIME_PHASE_2;
	
	public byte color;
	public String text;
	public Image postfix1Image;
	public Image postfix2Image;
	public int fromYOffset;
	public int toYOffset;
	
	/**
	 * показывает, что смещение (-calcMaxHeight) уже было возвращено из draw,
	 * чтобы оно возвращалось только один раз
	 */
	private boolean wasOffsetReport = false;
	
	// вычисляются конструктором (при клонировании копируются)
	public int calcMaxHeight;
	public int calcXOffset0, calcXOffset1, calcXOffset2;
	
	public int curTime = 0;
	
	private MystFont colorFont;
	
	public BattleDrawHeartEffect(byte color,
		String text,
		Image postfix1Image, Image postfix2Image,
		int fromYOffset, int toYOffset){
		this(color, text, postfix1Image, postfix2Image, fromYOffset, toYOffset, true);
	}
	/**
	 * With calculate false, the font and layout fields stay unset so that cloneTo can copy them
	 * instead.
	 */
	private BattleDrawHeartEffect(byte color,
			String text,
			Image postfix1Image, Image postfix2Image,
			int fromYOffset, int toYOffset, boolean calculate){
			this.color = color;
			this.text = text;
			this.postfix1Image = postfix1Image;
			this.postfix2Image = postfix2Image;
			this.fromYOffset = fromYOffset;
			this.toYOffset = toYOffset;
			
			wasOffsetReport = false;
			
			if(calculate){
				switch(color){
					// Any unknown color falls back to mFont, the same font as yellow.
					case COLOR_RED: this.colorFont = BattleUnit.dRFont; break;
					case COLOR_GREEN: this.colorFont = BattleUnit.dGFont; break;
					case COLOR_YELLOW: this.colorFont = BattleUnit.mFont; break;
					default: this.colorFont = BattleUnit.mFont; break;
				}
				
				int textWidth = text == null ? 0 : colorFont.getTextWidth(text);
				int img1Width = postfix1Image == null ? 0 : postfix1Image.getWidth();
				int img2Width = postfix2Image == null ? 0 : postfix2Image.getWidth();
				// Centres the row: text 20, icons 10 and 0 wide give offsets -15, 5 and 15.
				calcXOffset0 = -(textWidth + img1Width + img2Width) / 2;
				calcXOffset1 = calcXOffset0 + textWidth;
				calcXOffset2 = calcXOffset1 + img1Width;
				// The tallest part present sets the height, which stays 0 when text and both
				// images are null.
				calcMaxHeight = 0;
				if(text != null)
					calcMaxHeight = Math.max(calcMaxHeight, colorFont.fontHeight);
				if(postfix1Image != null)
					calcMaxHeight = Math.max(calcMaxHeight, postfix1Image.getHeight());
				if(postfix2Image != null)
					calcMaxHeight = Math.max(calcMaxHeight, postfix2Image.getHeight());
			}
		}
	
	/**
	 * The report flag is copied, so a clone of a label that already returned its offset never
	 * returns it again.
	 */
	public BattleDrawHeartEffect cloneTo(){
    	BattleDrawHeartEffect res = new BattleDrawHeartEffect(color, text, postfix1Image, postfix2Image, fromYOffset, toYOffset, false);
    	
    	res.curTime = this.curTime;
    	
    	res.calcXOffset0 = this.calcXOffset0;
    	res.calcXOffset1 = this.calcXOffset1;
    	res.calcXOffset2 = this.calcXOffset2;
    	res.colorFont = this.colorFont;
    	res.calcMaxHeight = this.calcMaxHeight;
    	
    	res.wasOffsetReport = this.wasOffsetReport;

    	return res;
	}
	
	/**
	 * продвигает анимацию; возвращает true, когда она завершена
	 */
	public boolean animate(int time){
		// Once finished it returns true without advancing.
		if(curTime >= ANIM_TIME_TOTAL) return true;
		
		curTime += time;
		if(curTime > ANIM_TIME_TOTAL) curTime = ANIM_TIME_TOTAL;
		
		return false;
	}
	
	/**
	 * рисует эффект; один раз возвращает сдвиг (-calcMaxHeight) для следующих цифр
	 */
	public int draw(Camera screenCamera, Graphics g, int cx, int cy){
		int res = 0;
		long tTime = curTime;
		// This value is used only when curTime exceeds 1400, which animate's clamp prevents.
		int dy = -screenCamera.getCh();
		if(tTime <= ANIM_TIME_PHASE_0){
			// Linear entry: with from 0 and to -30, tTime 150 gives -15; if calcMaxHeight is 12,
			// the offset is reported at tTime 200, where |-30 - (-20)| = 10.
			dy = (int)(
				(tTime * (toYOffset - fromYOffset) / ANIM_TIME_PHASE_0) +
				fromYOffset);
			
			if(!wasOffsetReport && Math.abs(toYOffset - dy) <= calcMaxHeight){
				res = -calcMaxHeight;
				wasOffsetReport = true;
			}
		} else if((tTime -= ANIM_TIME_PHASE_0) <= ANIM_TIME_PHASE_1){
			dy = toYOffset;
			
			// Reports the offset here in case a large time step skipped the entry phase.
			if(!wasOffsetReport){
				res = -calcMaxHeight;
				wasOffsetReport = true;
			}
		} else if((tTime -= ANIM_TIME_PHASE_1) <= ANIM_TIME_PHASE_2){
			// Exit moves up by a full camera height: with height 320, tTime 200 gives toYOffset -
			// 160.
			dy = -(int)(tTime * screenCamera.getCh() / ANIM_TIME_PHASE_2) + toYOffset;
			
			if(!wasOffsetReport){
				res = -calcMaxHeight;
				wasOffsetReport = true;
			}
		}
		
		if(text != null) colorFont.writeText(g, text,
			cx + calcXOffset0, cy + dy - colorFont.fontHeight);
		// Icons are anchored by their bottom-left corner at cy + dy.
		if(postfix1Image != null) g.drawImage(postfix1Image,
			cx + calcXOffset1, cy + dy, Graphics.BOTTOM | Graphics.LEFT);
		if(postfix2Image != null) g.drawImage(postfix2Image,
			cx + calcXOffset2, cy + dy, Graphics.BOTTOM | Graphics.LEFT);
		
    	return res;
    }

}
