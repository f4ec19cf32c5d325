/*
 * Holds one combatant's battle state (health, status timers, AI targets, path, bouncing sense box,
 * transformation backup) and draws it with a ring, body, health bar, buff icons and floating
 * numbers. State is read by loadFromStream in a fixed order and then changed by hit, heal,
 * transformWithHystory and transformBack. processAnimation advances the timers that draw, drawLife
 * and drawDrawBuffs read. hit and heal count in thousandths and, once a whole point lands, call
 * addHeartEffect and healthAnimPrepear so the bar animates the change. cloneTo copies every field
 * into another instance and gives the nested objects their own copies.
 */
package ralroto;

import Base.Com;
import Base.ImagesGlobal;

import Engine.AnimSprite;
import Engine.MystFont;

import Moduls.Legionery;
import Moduls.MoveableUnitDiscretShort;
import Moduls.PathFolower;
import Moduls.StrategAnimGroup;
import Moduls.StrategGraphic;
import Moduls.Tile;

import ralroto.client.BattleDrawBuffEffect;
import ralroto.client.BattleDrawHeartEffect;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

	/**
	 * Position and size fields (cx, cy, cz, cdW, cdH, cdHW, cdHH) and the movement fields
	 * moveLastDirection8D and moveAccumTime come from the superclass; loadFromStream and cloneTo
	 * set them directly.
	 */
	public class BattleUnit extends MoveableUnitDiscretShort {
		/**
		 * Results of getCoverType, which draw uses to pick the ring sprite under a living unit;
		 * COVER_TYPE_NONE draws no ring.
		 */
		public static final int COVER_TYPE_NONE = -1;
		public static final int COVER_TYPE_FRIEND = 0;
		public static final int COVER_TYPE_ENEMY = 1;
		public static final int COVER_TYPE_MY = 2;
		/**
		 * The health-bar change strip holds full width for the wait time and then shrinks over the
		 * process time; processAnimation ends the animation once the 1200-unit total has passed.
		 */
		private static final int HEALTH_ANIMATION_WAIT_TIME = 600;
		private static final int HEALTH_ANIMATION_PROCESS_TIME = 600;
		private static final int HEALTH_ANIMATION_TOTAL_TIME = HEALTH_ANIMATION_WAIT_TIME + HEALTH_ANIMATION_PROCESS_TIME;

		/**
		 * Full value of bouncingPartialLeft; the sense half-sizes scale linearly from the battle's
		 * half cell size at this value down to zero at 0.
		 */
		public static final int BOUNCING_SENSE_MAX_PART_VALUE = 150;
		public static final int EFFECTS_GAP = 1;
		
		//поля для отрисовки
		public int 				addXOffHit 			= 0;
		/**
		 * Pixel nudge added to the drawn position after a hit; startOffHit sets it and
		 * processAnimation zeroes it when leftOffHitTime reaches zero.
		 */
		public int 				addYOffHit 			= 0;
		public long 			leftOffHitTime 		= 0;
		//
		public int 				drawType;

		/**
		 * When true, hit lowers the owning member's rage, drawEffects may show the stopped-skills
		 * icon, and the dying sprite and corpse image differ from other units.
		 */
		public boolean 			playersAvatar = false;
		
		/**
		 * bushInd picks the projectile entry in Battle.c_atack_images_inds for drawAniBush, and a
		 * negative value disables the projectile; bushBaseX/Y offset the launch point, and
		 * bushLatency delays the launch within the attack.
		 */
		public int 				bushInd;
		public int 				bushBaseX = 0;
		public int 				bushBaseY = -13;
		public int 				bushLatency = 0;
		
		public int 				BodyInd;
		public int 				HeadInd;
		public boolean 			HeadLorR;
		public int 				LeftRight;
		/**
		 * Compared with the player member's id to tell the player's own unit from other friendly
		 * units.
		 */
		public int 				hisBattleMemberId;
		
		public String			Name;
		public boolean			HigherLegi;
		public int 				HigherType;
		/**
		 * Base health pair; the effective maximum is MaxCount adjusted by the changeHealth
		 * percentage through Battle.percentLogic.
		 */
		public long 			CurCount = 100;
		public long 			MaxCount = 100;
		/**
		 * Effective maximum, recomputed only in loadFromStream; drawLife clamps the shown value to
		 * it and scales the bar by it.
		 */
		public long 			curHealthMaxCount;//для пересчета при изменении

		public int 				Level = 1;
		/**
		 * Health before the latest change, or -1 when no bar animation runs; healthAnimTimeAccum
		 * counts time since that change.
		 */
		public long 			healthAnimFromCount = -1;
		public long 			healthAnimTimeAccum = 0;
		public BattleParams		params = new BattleParams();
		public boolean			Dead;
		public boolean			Active;
		public boolean			Drawed;

		/**
		 * Time into the dying animation; draw switches to the static corpse image once the dying
		 * sprite reaches its last frame at this time.
		 */
		public int deadTimer = 0;
		
		/**
		 * Clock for walk and stay animations; draw uses it for bobbing and as the frame time when
		 * not attacking.
		 */
		public long 			walkStayAnimationTime		= 0;
		public boolean 			isWalkOrStay 			= false;
		/**
		 * Facing, 0 or 1; getPaddings keeps one cache per value, and draw mirrors the corpse and
		 * picks the shake direction from it.
		 */
		public byte 			watchDirection 			= 0;
	
		//AI
		public short			ai_targetAtackUnit 		= -1;
		public short			ai_targetMoveUnit 		= -1;
		public short			ai_targetMoveX 			= 0;
		public short			ai_targetMoveY 			= 0;
		/**
		 * Holds the active move path; addIntertion cancels it, and loadFromStream rebuilds it from
		 * (x, y) pairs.
		 */
		public PathFolower		pathFolower 			= new PathFolower();
		public short			pathFolowedToTargetTileX	= 0;
		public short			pathFolowedToTargetTileY	= 0;
		public boolean			forceRebuildPath			= false;
		//поля ниже нужны для особого визуального поведения во время битвы в прыгалки через уровень
		public boolean			iterationStayingForBouncing 		= false;
		public boolean			iterationForBouncingCanAtack 		= false;
		public int				iterationForBouncingCanAtackPointX 	= 0;
		public int				iterationForBouncingCanAtackPointY 	= 0;
		/**
		 * Kept in step with bouncingSenseHWidth and bouncingSenseHHeight by
		 * setBouncingPartialLeft; loadFromStream and cloneTo write all three directly instead.
		 */
		public long				bouncingPartialLeft;
		public int				bouncingSenseHWidth;
		public int				bouncingSenseHHeight;
		
		public BattleDistPunch executableDistPunch = null;
		

		//params
		public boolean			ai_Atacking;
		public boolean			ai_FirstTarget;
		public int				ai_AtackTimeSpend;
		
		/**
		 * atk_Target is the index drawAniBush passes to battle.getUnit; atk_TimeAcc is the time
		 * into the current attack and drives the projectile flight and the attack frames.
		 */
		public int				atk_Target;
		public int				atk_TimeAcc;

		public int 				btl_freezResist = 0;
		
		public boolean 			btl_Paralize;
		public int 				btl_ParalTime;
		
		public int 				btl_StandTime;
		public int 				btl_DesarmTime;
		public int 				btl_StopFlyTime;
		
		public int 				btl_ProtectionTime;
		public int 				btl_ProtectionPower;
		
		public int 				btl_FlyToPointTime = 0;
		public int 				btl_FlyToPointBaseTime = 0;
		public int 				btl_FlyToFromX = 0;
		public int 				btl_FlyToFromY = 0;
		public int 				btl_FlyToToX = 0;
		public int 				btl_FlyToToY = 0;
		
		public boolean 			btl_Poisoned;
		public int 				btl_PoisPower;
		public int 				btl_PoisTimeAcc;

		public int 				btl_AcidPower;
		public int				btl_AcidTimeAcc;
		
		public int 				btl_RegenPower;
		public int 				btl_RegenTimeAcc;

		public int 				btl_StayTimeAcc;
		
		/**
		 * Inertia state set by addIntertion: a push vector in btl_InertVect with an elapsed time
		 * and a maximum time.
		 */
		public boolean 			btl_Inerted;
		public int 				btl_InertTimeAcc;
		public int 				btl_InertMaxTime;
		public int 				btl_InertLastTimeX;
		public int 				btl_InertLastTimeY;
		
		public int[]			btl_InertVect = new int[2];
		
		/**
		 * Pending damage and healing in thousandths of a health point; hit and heal move whole
		 * points into CurCount and keep the remainder here.
		 */
		public long 			btl_HitAccum;
		public long 			btl_HealAccum;

		//modify parameters
		public int 				changeDamage = 0;
		public int 				changeHealth = 0;
		public int 				changeAtack = 0;
		public int 				changeDefence = 0;
		public int 				changeSpeed = 0;
		
		public int 				changeMove = 0;
		public int 				changeRange = 0;		  
		
		//трансформация
		public boolean 			transfromationActive = false;
		public int 				transformationLeftTime = 0;
		public BattleUnit 		transformationBackUnit = null;
		
		/**
		 * Set by startShacke; draw shifts the body by one pixel while active, and processAnimation
		 * ends it after 120 time units.
		 */
		public boolean 			shakeActive = false;
		public long 			shakeTime = 0;
		
		//FEEL
		public Vector 			drawBuffsList = new Vector();//<BattleDrawBuffEffect>
		/**
		 * Floating health-change texts and icons added by addHeartEffect, kept in the order they
		 * were added.
		 */
		public Vector 			drawHeartEffectsList = new Vector();
		/**
		 * Index into ImagesGlobal.animClientSprites of a one-shot animation drawn over the unit,
		 * or -1 when none; drawHeartFromSide == 0 is passed as that sprite's last draw flag.
		 */
		public int 				drawHeartInd = -1;
		public int 				drawHeartTime = 0;
		public byte 			drawHeartFromSide = 0;
		/**
		 * Index sent to battle.unitDead when the unit dies; loadFromStream also copies it into
		 * drawInd.
		 */
		public int 				hisInd;
		/**
		 * Compared with the player member's side in getCoverType and when draw sets isEnemy.
		 */
		public int 				side;//сторона на которой находится изначально
		public int 				drawInd;
		/**
		 * Layout cursor for addDrawBuff: the current row's vertical position, its tallest icon,
		 * and the width of the row's first icon, which the other two sit beside.
		 */
		private int				lastBufPosVert = 0;
		private int				lastBufMaxHeight = 0;
		private int				lastBufWidth = 0;
		
		/**
		 * Sprite-set graphic used when drawType is 1; transfromToUnit and cloneTo replace it with
		 * makeClone copies.
		 */
		public StrategGraphic 	strategGraphic = new StrategGraphic();

		public static MystFont	mFont;
		public static MystFont	dGFont;
		public static MystFont	dRFont;
		
		/**
		 * Used only by transformWithHystory to build the backup unit; it sets position and size
		 * and reads nothing from a stream.
		 */
		private BattleUnit(short cX,short cY,short cdW,short cdH){
			super(cX,cY,cdW,cdH);
			resetBouncingPartialLeft();
		}
		
		/**
		 * Starts at (-1,-1) with the battle's cell size, full bouncing sense and cleared death,
		 * attack and paralysis state. With a null stream these defaults stay, which cloneTo relies
		 * on when it builds a fresh target for the backup unit.
		 */
		public BattleUnit(DataInputStream dis) throws Exception{
			super((short)-1,(short)-1,(short)Battle.CD_W,(short)Battle.CD_H);

			resetBouncingPartialLeft();
			cx = -1;
			cy = -1;

			Dead = false;
			drawType = 0;
			ai_AtackTimeSpend = 0;
			btl_Paralize = false;

			if(dis != null) loadFromStream(dis);
		}
		
		public void healthAnimReset(){
			healthAnimFromCount = -1;
			healthAnimTimeAccum = 0;
		}

		/**
		 * Keeps the oldest pre-change value while an animation is running, so two quick hits
		 * animate from the health before the first one; the timer restarts in every case.
		 */
		public void healthAnimPrepear(){
			if(healthAnimFromCount < 0){
				healthAnimFromCount = CurCount;
			}
			healthAnimTimeAccum = 0;
		}
		
		/**
		 * A negative index is ignored and leaves any running animation alone.
		 */
		public void startDrawHeart(int ind, byte fromSide){
			if(ind < 0) return;

			drawHeartInd = ind;
			drawHeartTime = 0;
			drawHeartFromSide = fromSide;
		}

		public void resetBouncingPartialLeft(){
			setBouncingPartialLeft(BOUNCING_SENSE_MAX_PART_VALUE);
		}
		
		/**
		 * Stops at zero so the sense box never turns negative.
		 */
		public void decBouncingPartialLeft(){
			if(bouncingPartialLeft > 0){
				setBouncingPartialLeft(bouncingPartialLeft-1);
			}
		}

		/**
		 * Skips recomputing when the value is unchanged. The field starts at 0, so the
		 * constructors' reset to 150 always computes. For example, if CD_HW were 20, a value of 75
		 * would give 75*20/150 = 10.
		 */
		public void setBouncingPartialLeft(long value){
			if(bouncingPartialLeft == value) return;
			bouncingPartialLeft = value;
			bouncingSenseHWidth = (int)(bouncingPartialLeft*Battle.CD_HW/BOUNCING_SENSE_MAX_PART_VALUE );
			bouncingSenseHHeight = (int)(bouncingPartialLeft*Battle.CD_HH/BOUNCING_SENSE_MAX_PART_VALUE );
		}
		
		/**
		 * Only the first of nested transformations saves a backup, so transformBack always returns
		 * to the look and stats from before the first transform. Later calls only refresh the
		 * timer and stack toUnit's stats on top.
		 */
		public void transformWithHystory(BattleUnit toUnit, int time){
			if(!transfromationActive){
				transformationBackUnit = new BattleUnit(cx,cy,cdW,cdH);
				transformationBackUnit.transfromToUnit(this,true);
			}
			transformationLeftTime = time; 
			transfromationActive = true;
			transfromToUnit(toUnit,false);
		}

		/**
		 * Does nothing when no transformation is active; otherwise fully restores from the backup
		 * and drops it.
		 */
		public void transformBack(){
			if(!transfromationActive) return;
			transformationLeftTime = 0;
			transfromationActive = false;
			transfromToUnit(transformationBackUnit,true);
			transformationBackUnit=null;
		}

		/**
		 * Keeps the health fraction in thousandths. For example, CurCount 50 of MaxCount 200 gives
		 * 250; a full replace to 80 gives 80*250/1000 = 20, while an additive change to 280 gives
		 * 70. MaxCount must be non-zero here.
		 */
		public void transfromToUnit(BattleUnit toUnit, boolean fullReplace){
			BodyInd = toUnit.BodyInd;
			HeadInd = toUnit.HeadInd;
			drawType = toUnit.drawType;
			long wasHealthPart = CurCount*1000/MaxCount;
			if(fullReplace){
				MaxCount = toUnit.MaxCount;
			}else{
				MaxCount += toUnit.MaxCount;
			}
			CurCount = MaxCount*wasHealthPart/1000;
			// Guards against the rescaled health landing above the new maximum.
			if( CurCount > MaxCount) CurCount = MaxCount; 
			healthAnimReset();

			BattleParams tmp = toUnit.params.cloneTo();
			if(!fullReplace){//трансформация - расширение, т.е. добавляем атаку и защиту
				tmp.atackValue += this.params.atackValue;
				tmp.defenceValue += this.params.defenceValue;
			}
			params = tmp;

			// The graphic and projectile come from toUnit in both modes; only health, attack and
			// defence stack in the additive mode.
			strategGraphic = toUnit.strategGraphic.makeClone();
			bushInd = toUnit.bushInd;
		}

		/**
		 * Offset from the unit origin to its info line for the current look, plus inc; heart
		 * texts, buffs, status icons and projectile aiming all position from it.
		 */
		public int getVertOffsetForEffects(int inc){
			return Legionery.getUnitInfoVerticalOffset(drawType,BodyInd,HeadInd,strategGraphic)+inc;
		}

		public int getHorizOffsetForEffects(){
			return Legionery.getUnitHorizHalf(drawType,BodyInd,HeadInd,strategGraphic);
		}
		
		/**
		 * Passes half the info offset and the info offset raised by 8 as the effect's two vertical
		 * positions.
		 */
		public void addHeartEffect(byte color,String text, Image postfix1Image, Image postfix2Image){
			drawHeartEffectsList.addElement(
					new BattleDrawHeartEffect(color,text,postfix1Image,postfix2Image,
							getVertOffsetForEffects(0)/2,
							getVertOffsetForEffects(-8)));
		}
		
		/**
		 * Places icons in rows of three: slot 0 centred, slot 1 to its left and slot 2 to its
		 * right. Every fourth icon starts a new row, moved up by the previous row's tallest icon.
		 * For example, a 10-wide first icon sits at x -5, a 12-wide second at -5-12 = -17, and a
		 * third at +5.
		 */
		public void addDrawBuff(Image image){
			if(drawBuffsList.size()==0){
				lastBufPosVert = getVertOffsetForEffects(-3);
				lastBufMaxHeight = image.getHeight();
				lastBufWidth = image.getWidth();
			}else if(drawBuffsList.size()%3==0){
				lastBufPosVert -= lastBufMaxHeight;
				lastBufMaxHeight = image.getHeight(); 
				lastBufWidth = image.getWidth(); 
			}else{
				// Only the tallest icon in the row decides how far the next row moves up.
				if( image.getHeight() > lastBufMaxHeight)lastBufMaxHeight = image.getHeight();
			}

			BattleDrawBuffEffect buffEffect=null;
			switch(drawBuffsList.size()%3){
			case  0:
				buffEffect = new BattleDrawBuffEffect(image, -lastBufWidth/2, lastBufPosVert);
				break;
			case  1:
				buffEffect = new BattleDrawBuffEffect(image,-lastBufWidth/2-image.getWidth(), lastBufPosVert);
				break;
			case  2:
				buffEffect = new BattleDrawBuffEffect(image, lastBufWidth/2, lastBufPosVert);
				break;
			}

			drawBuffsList.addElement(buffEffect);
		}
		
		/**
		 * Walks backwards so removing an element does not skip the one after it.
		 */
		public void animateDrawBuffs(int time){
			for(int i=drawBuffsList.size()-1;i>=0;i--){
				BattleDrawBuffEffect eff = (BattleDrawBuffEffect) drawBuffsList.elementAt(i);
				if(eff.animate(time)){
					drawBuffsList.removeElementAt(i);
				}
			}
			for(int i=drawHeartEffectsList.size()-1;i>=0;i--){
				BattleDrawHeartEffect eff = (BattleDrawHeartEffect) drawHeartEffectsList.elementAt(i);
				if(eff.animate(time)){
					drawHeartEffectsList.removeElementAt(i);
				}
			}
		}

		/**
		 * Buff icons are hidden once the unit is dead, but heart texts still draw so they can
		 * finish.
		 */
		public void drawDrawBuffs(Graphics g, int cx, int cy){
			if(!Dead){
				for(int i=drawBuffsList.size()-1;i>=0;i--){
					BattleDrawBuffEffect eff = (BattleDrawBuffEffect) drawBuffsList.elementAt(i);
					eff.draw(g,cx,cy);
				}
			}
			int offY;
			int l = drawHeartEffectsList.size();
			for(int i=0;i<l;i++){
				BattleDrawHeartEffect eff = (BattleDrawHeartEffect) drawHeartEffectsList.elementAt(i);
				// draw returns a nonzero offset when this effect shifts, and every entry added
				// before it gets that offset in toYOffset.
				offY = eff.draw(Com.cameraBattle,g,cx,cy);
				//чтобы предыдущие подымались вверх
				if(offY != 0){
					for(int i2=0;i2<i;i2++){
						BattleDrawHeartEffect eff2 = (BattleDrawHeartEffect) drawHeartEffectsList.elementAt(i2);
						eff2.toYOffset += offY; 
					}
				}
			} 
		}
		
		public void startShacke(){
			shakeActive = true;
			shakeTime = 0;
		}
		
		/**
		 * Lifts the drawn unit by 2 and moves it 1 sideways (left when the flag is true) for 300
		 * time units.
		 */
		public void startOffHit(boolean leftOfRight){
			leftOffHitTime = 300;
			addYOffHit = -2;
			if(leftOfRight){
				addXOffHit = -1;
			}else{
				addXOffHit = 1;
			}
		}
		
		/**
		 * changeSpeed is negated, so a positive speed bonus shortens the interval; the result
		 * never drops below the minimum hit gap plus the finishing-attack time.
		 */
		public long getRealTimeBetweenHitsMs(){
			return Math.max(Battle.percentLogic(params.timeBetweenHitsMs,-changeSpeed),Battle.c_battle_min_time_between_hits+Battle.c_all_finish_atacks_time);
		}
		
		/**
		 * Copies the push vector, restarts the inertia timers and cancels the current move path; a
		 * time of zero or less leaves btl_Inerted false.
		 */
		public void addIntertion(int[] inertVect,int inertTime){
			btl_InertVect[0] = inertVect[0];
			btl_InertVect[1] = inertVect[1]; 
			btl_InertMaxTime = inertTime; 
			btl_InertTimeAcc = 0; 
			btl_InertLastTimeX = 0;
			btl_InertLastTimeY = 0;
			btl_Inerted = true;

			btl_InertTimeAcc = 0; 
			btl_InertLastTimeX = 0;
			btl_InertLastTimeY = 0;
			if(btl_InertMaxTime <= 0) btl_Inerted = false;
			pathFolower.disableMovePath();
		}
		
		/**
		 * Heals of 600 then 700 thousandths sum to 1300: one point is added and shown, and 300
		 * carries over. Health is clamped to the effective maximum. With no whole point only the
		 * icon shows, and with no icon nothing shows. Dead units are ignored.
		 */
		public void heal(long HealValue,Image effectImage){
			if(Dead) return;
			btl_HealAccum = HealValue + btl_HealAccum;
			long pr = btl_HealAccum / 1000;
			if(pr > 0){
				btl_HealAccum = btl_HealAccum % 1000; 
				addHeartEffect((byte)1,String.valueOf(pr),effectImage,null);
				healthAnimPrepear();
				CurCount += pr;
				long mCount = Battle.percentLogic(MaxCount,changeHealth);
				if( CurCount > mCount) CurCount = mCount;
			}else if(effectImage != null){
				addHeartEffect((byte)1,null,effectImage,null);
			}
		}
		
		public final static byte ATACK_SPEC_EFFECT_NONE = 0;
		public final static byte ATACK_SPEC_EFFECT_KRIT = 1;
		public final static byte ATACK_SPEC_EFFECT_BLOCK = 2;
		public final static byte ATACK_SPEC_EFFECT_DODGE = 3;
		/**
		 * Returns null for ATACK_SPEC_EFFECT_NONE and any unknown code, which hit and heal treat
		 * as no icon.
		 */
		public static Image getImageForAtackSpecialEffect(byte atackEffect){
			switch(atackEffect){
			case ATACK_SPEC_EFFECT_KRIT:
				return ImagesGlobal.hitEffectKrit;
			case ATACK_SPEC_EFFECT_BLOCK:
				return ImagesGlobal.hitEffectBlock;
			case ATACK_SPEC_EFFECT_DODGE:
				return ImagesGlobal.hitEffectDodge;
			}
			return null;
		}
		
		/**
		 * Uses the same thousandths accumulation as heal. For the player's avatar, any positive
		 * hit lowers the member's rage by Battle.c_rage_Sub unless stopRageTime is still running,
		 * even when no whole point is taken yet. Reaching zero clamps health and kills the unit
		 * with notification.
		 */
		public void hit(Battle battle,long HitValue,Image effectImage){
			if(Dead) return;
			btl_HitAccum = HitValue + btl_HitAccum;
			if(btl_HitAccum < 0){
				btl_HitAccum = -btl_HitAccum; 
				btl_HitAccum = -btl_HitAccum;
			}
			
			long pr = btl_HitAccum / 1000;
			if( battle != null && playersAvatar && HitValue > 0 ){
				BattleMemberSmall battleMember = battle.getBattleMember(hisBattleMemberId);
				if( battleMember.stopRageTime <= 0 ){
					battleMember.changeRage(-Battle.c_rage_Sub);
				}
			}

			if(pr > 0){
				btl_HitAccum = btl_HitAccum % 1000; 
				addHeartEffect((byte)0,String.valueOf(pr),effectImage,null);
				healthAnimPrepear();
				CurCount -= pr;
				if(CurCount <= 0){
					CurCount = 0;
					kill(battle,true);
				}
			}else if(effectImage != null){
				addHeartEffect((byte)0,null,effectImage,null);
			}
		}
		
		/**
		 * With notify true and a battle given, reports hisInd to the battle after marking the unit
		 * dead.
		 */
		public void kill(Battle battle, boolean notify){
			setDead();
			if( notify && battle != null ) battle.unitDead( hisInd );
		}
		
		/**
		 * Only flags death and restarts the dying timer; health is not changed here.
		 */
		public void setDead(){
			Dead = true;
			deadTimer = 0;
		}
		
	/**
	 * Effect lists, the over-head animation and the bar timer keep advancing after death so they
	 * can finish; the shake and hit-nudge timers stop updating once Dead is set.
	 */
	public void processAnimation(int timeDouble) {
		animateDrawBuffs(timeDouble);
		if (drawHeartInd >= 0) {
			drawHeartTime += timeDouble;
			if (ImagesGlobal.animClientSprites[drawHeartInd].isLastFrameByTime(drawHeartTime))
				drawHeartInd = -1;
		}
		if (healthAnimFromCount >= 0) {
			healthAnimTimeAccum += timeDouble;
			if (healthAnimTimeAccum >= HEALTH_ANIMATION_TOTAL_TIME) {
				healthAnimFromCount = -1;
			}
		}

		if (Dead)
			return;

		if (shakeActive) {
			shakeTime += timeDouble;
			if (shakeTime >= 120)
				shakeActive = false;
		}

		// The countdown is clamped at zero, and reaching zero also clears the nudge.
		leftOffHitTime -= timeDouble;
		if (leftOffHitTime <= 0) {
			leftOffHitTime = 0;
			addXOffHit = 0;
			addYOffHit = 0;
		}
	}

	/**
	 * HigherLegi units get a 20-wide bar centred on dx ending at dy, 1 pixel high for enemies and
	 * 2 otherwise; other units show the number. The colour fades green to yellow to red. With a
	 * maximum of 100, life 75 gives G 255 and R 255-191 = 64; life 25 gives R 255 and G 12750/100
	 * = 127.
	 */
	public void drawLife(Graphics g, int dx, int dy, boolean isEnemy) {

		long drawLife = Math.max(0, Math.min(CurCount, curHealthMaxCount));

		if (HigherLegi) {

			g.setColor(0x000000);
			int h = isEnemy ? 1 : 2;
			g.fillRect(dx - 10, dy - h, 20, h);

			// A minimum of 1 keeps the divisions below valid when the maximum is 0.
			long tMax = Math.max(curHealthMaxCount, 1);

			int R, G;
			if (drawLife > tMax / 2) {
				G = 0XFF;
				R = Math.max(0, (int) (255 - 255 * drawLife / tMax));
			} else {
				R = 0XFF;
				G = Math.max(0, (int) ((2*255 * drawLife) / tMax));
			}
			g.setColor(R, G, 0);
			// Width runs from 1 to 20, so zero life still shows one pixel; life 75 of 100 gives
			// 1+1425/100 = 15.
			int lifeWidth = Math.max(0, (int) (1 + 19 * drawLife / tMax) );
			
			int barLeft = dx - 10;
			int barTop = dy - h;
			g.fillRect(barLeft, barTop, lifeWidth, h);

			// A lost amount draws a red strip to the right of the fill, and a gained amount draws
			// green over the fill's right end. After the wait time the strip shrinks linearly; at
			// 900 units a 10-wide strip becomes 10*300/600 = 5.
			if (healthAnimFromCount >= 0) {
				int deltaWidth = Math.max(0, (int) (1 + 19 * Math.abs(healthAnimFromCount - drawLife) / tMax));
				if (healthAnimTimeAccum >= HEALTH_ANIMATION_WAIT_TIME) {
					deltaWidth = (int) ((deltaWidth * (HEALTH_ANIMATION_WAIT_TIME - (healthAnimTimeAccum - 600))) / HEALTH_ANIMATION_WAIT_TIME);
				}
				if (healthAnimFromCount >= drawLife) {
					g.setColor(213,28,13);
					g.fillRect(barLeft + lifeWidth, barTop, deltaWidth,h);
				} else {
					g.setColor(18, 121, 15);//зеленка!!!
					g.fillRect(barLeft + lifeWidth - deltaWidth, barTop, deltaWidth, h);
				}
			}

			// One-pixel white marker at the fill's end, 2 pixels taller than the bar.
			g.setColor(0xFFFFFF);
			g.fillRect(barLeft + lifeWidth - 1, barTop - 1, 1, h + 2);
		} else {
			Com.fontDigitGame.writeText(g, String.valueOf(drawLife), dx - 10, dy - Com.c_font_width + 3);
		}
	}

		/**
		 * Draws nothing when atk_Target does not resolve to a unit; aims at the target using its
		 * info offset.
		 */
		public void drawAniBush(Graphics g, Battle battle){
			BattleUnit tUnit = battle.getUnit(atk_Target);
			if(tUnit == null) return;
			
			drawAniBush(g,atk_TimeAcc,bushInd,bushBaseX,bushBaseY,bushLatency,cx,cy,watchDirection,tUnit.cx,tUnit.cy,tUnit.getVertOffsetForEffects(0));
		}
		
		/**
		 * The projectile leaves after bushLatency, flies linearly to the target over the rest of
		 * the apply-attack time, and then stays there. For example, latency 100, apply time 300
		 * and attack time 200 put it 100/200, halfway along. The X launch offset is mirrored for
		 * direction 1, and other directions use no X offset.
		 */
		public static void drawAniBush(Graphics g,int atackTimeAcc,int bushInd,int bushBaseX,int bushBaseY,int bushLatency,int fromX,int fromY,int watchDirection,int toX,int toY,int toTargetHeight){
			if(bushInd<0) return;

			if(atackTimeAcc < bushLatency) return;
			int forFlyTime =  Battle.c_all_apply_atacks_time-bushLatency;
			if(forFlyTime <= 0) return;
			
			int inFlyTime = atackTimeAcc-bushLatency;
			
			int addX = 0;
			int addY = bushBaseY;
			
			switch (watchDirection){
			case 0:
				addX = bushBaseX;
				break;
			case 1:
				addX = -bushBaseX;
				break;
			}
			
			int vx = (toX-(fromX+addX));
			int vy = ((toY+toTargetHeight/2)-(fromY+addY));

			// isRight is taken from the whole flight vector before vx and vy are reused to hold
			// the current position.
			boolean isRight = vx > 0; 
			vx = (fromX+addX)+vx*Math.min(inFlyTime,forFlyTime)/forFlyTime;
			vy = (fromY+addY)+vy*Math.min(inFlyTime,forFlyTime)/forFlyTime;

			AnimSprite as = ImagesGlobal.animClientSprites[Battle.c_atack_images_inds[bushInd]];
			as.draw(g, inFlyTime, false, vx-as.swHalf, vy-as.shHalf, isRight);
		}

    /**
     * Stacks status icons downwards from the info line plus 3, with no gap between them. The start
     * is raised to at least effsH above the origin. Buff and heart effects are drawn first, even
     * for dead units.
     */
    public void drawEffects(Graphics g, int dx, int dy, Battle battle) {
	// if we are drawing the object we have displaced him
	// so here we have to displace status images also
    	drawDrawBuffs(g,dx,dy);
	if (!Dead) {
	int effsH = getIconEffectsHeight();

	int horizOff = getHorizOffsetForEffects();
	int vertOff = getVertOffsetForEffects(3);

	if (-vertOff < effsH)
		vertOff = -effsH;

	if (btl_Paralize) {
	    g.drawImage(ImagesGlobal.iconParalized, dx + horizOff, dy + vertOff, 0);
	    vertOff += ImagesGlobal.iconParalized.getHeight();
	}

		if (btl_ProtectionTime > 0) {
			g.drawImage(ImagesGlobal.effectIconProtection, dx + horizOff, dy + vertOff, 0);
			vertOff += ImagesGlobal.effectIconProtection.getHeight();
		}
	if (btl_StandTime > 0) {
	    g.drawImage(ImagesGlobal.effectIconStand, dx + horizOff, dy + vertOff, 0);
	    vertOff += ImagesGlobal.effectIconStand.getHeight();
	}
		if (btl_DesarmTime > 0) {
			g.drawImage(ImagesGlobal.effectIconDesarm, dx + horizOff, dy + vertOff, 0);
			vertOff += ImagesGlobal.effectIconDesarm.getHeight();
		}
		if (btl_Poisoned) {
			g.drawImage(ImagesGlobal.iconPoisoned, dx + horizOff, dy + vertOff, 0);
			vertOff += ImagesGlobal.iconPoisoned.getHeight();
		}
	
		if (btl_AcidPower != 0) {
			g.drawImage(ImagesGlobal.heartAcid, dx + horizOff, dy + vertOff, 0);
			vertOff += ImagesGlobal.heartAcid.getHeight();
		}
		
		if (btl_RegenPower != 0) {
			g.drawImage(ImagesGlobal.heartRegen, dx + horizOff, dy + vertOff, 0);
			vertOff += ImagesGlobal.heartRegen.getHeight();
		}
	BattleMemberSmall battleMember;
	// Only for the player's avatars whose member is found and has entries in stopedItems.
	if (playersAvatar && (battleMember = battle.getBattleMember(hisBattleMemberId)) != null && battleMember.stopedItems.size() > 0) {
	    g.drawImage(ImagesGlobal.iconStopSkills, dx + horizOff, dy + vertOff, 0);
	    vertOff += ImagesGlobal.iconStopSkills.getHeight();
	}
	}
    }
		
		/**
		 * Sums the paralysis, protection, stand and disarm icon heights with one pixel after each
		 * and drops the last gap. For example, two 8-high icons give 8+1+8+1-1 = 17.
		 */
		public int getIconEffectsHeight(){
			int res = 0;
			if( btl_Paralize      ){ res+=ImagesGlobal.iconParalized.getHeight();
			res++;
			}
				if( btl_ProtectionTime > 0 ){ res+=ImagesGlobal.effectIconProtection.getHeight();
				res++;
				}
			if( btl_StandTime > 0 ){ res+=ImagesGlobal.effectIconStand.getHeight();
				res++;
			}
			if( btl_DesarmTime > 0 ){ res+=ImagesGlobal.effectIconDesarm.getHeight();
				res++;}
			if( res>0 ) res--;//удаляем лишнюю
			return res;
		}
	
		/**
		 * Index into ImagesGlobal.animClientSprites for the dying animation, with different
		 * indices for the avatar and other units.
		 */
		public int getSpriteForDying(){
			return playersAvatar?35:4;
		}
		
		public Image getImageForDead(){
			return playersAvatar? ImagesGlobal.deadHero:ImagesGlobal.deadMob;
		}
		
		/**
		 * The own-member check comes before the side check, so the player's unit reports MY rather
		 * than FRIEND.
		 */
		public int getCoverType(Battle battle) {
			if (battle.getPlayerMember() == null)
				return COVER_TYPE_NONE;// BATTLE_ERROR!!! NO PLAYER MEMBER!!!

				if (hisBattleMemberId == battle.getPlayerMember().id)
				return COVER_TYPE_MY;

			if (side == battle.getPlayerMember().side)
				return COVER_TYPE_FRIEND;

			return COVER_TYPE_ENEMY;
		}

		/**
		 * A living unit draws the cover ring, body, over-head animation, life bar, the
		 * pending-action icon for the player's own avatar, and then status effects. A dead unit
		 * draws its dying sprite over a ground mark until the last frame, then the corpse image,
		 * both at cx, cy without the hit nudge.
		 */
		public void draw(Graphics g, final int visBattleDrawUndoneAct,final Battle battle) {
			int nX = cx+addXOffHit;
			int nY = cy+addYOffHit;
		
			if (!Dead){
			if (battle!=null){
						int coverType = getCoverType(battle);
				switch (coverType) {
				case COVER_TYPE_FRIEND:
					ImagesGlobal.addingAnimSprites[13].drawCenter(g,nX,nY,0);//friend
					break;
				case COVER_TYPE_ENEMY:
					ImagesGlobal.addingAnimSprites[12].drawCenter(g,nX,nY,0);
					break;
				case COVER_TYPE_MY:
					ImagesGlobal.addingAnimSprites[14].drawCenter(g,nX,nY,0);//my
					break;
				}
			}

			// Shake moves the body one pixel up and one pixel sideways: left for direction 0,
			// right for 1.
			byte addOffX = 0,addOffY = 0; 
			if (shakeActive){
				switch(watchDirection){
				case 0:
					addOffX--;addOffY--;
					break;
				case 1:
					addOffX++;addOffY--;
					break;
				}
			}

			int topPadding = 0;
			switch(drawType){
			case 0:
				// drawType 0 bobbing: while attacking the head lifts on every other 333-unit
				// period, while walking the body drops 2 on alternate 200-unit periods, and
				// standing lifts the head on alternate 333-unit periods. cz is subtracted from the
				// body's vertical offset.
				int addB = 0,addH = 0;
				if(ai_Atacking){
					if( (atk_TimeAcc/333)%2   ==   1 )addH = 1;
				}else if(isWalkOrStay){
					if(  ((walkStayAnimationTime)/200 ) % 2   ==   0  )addB = -2;
				}else{					  
					if( ((walkStayAnimationTime)/333 )%2   ==   1 )addH = 1;
				}
				
				Legionery.draw(g,nX + addOffX,nY,BodyInd, HeadInd,watchDirection,addB+addOffY-cz,addH );
				// Index 2 of the padding array is the top padding, used to place the over-head
				// animation and the action icon.
				topPadding = Legionery.getPaddings(BodyInd, HeadInd, watchDirection)[2];
				break;
			case 1:
				strategGraphic.draw( g,   nX + addOffX,   nY,   watchDirection,   getCurrentAnimationState(),   getCurrentAnimationTime(),   !ai_Atacking,    (short)(addOffY-cz) );
				topPadding = strategGraphic.getPaddings(watchDirection, StrategAnimGroup.ANIMATION_STATE_STAY, false)[2];
				break;
			}

			if (drawHeartInd >= 0) {
			    AnimSprite sprite = ImagesGlobal.animClientSprites[drawHeartInd];
			    sprite.draw(g, drawHeartTime, false, nX  - sprite.swHalf, nY  - topPadding/2 - sprite.swHalf, drawHeartFromSide == 0);
			}

			    boolean isEnemy = battle!=null && side != battle.getPlayerMember().side;
				drawLife(g,nX,nY+Legionery.getUnitInfoVerticalOffset(drawType,BodyInd, HeadInd,strategGraphic),isEnemy);
				// visBattleDrawUndoneAct indexes the over-head icon table; a null slot falls back
				// to that attack's animated sprite, and a negative value draws nothing.
				if (battle!=null && playersAvatar && hisBattleMemberId == battle.getPlayerMember().id && visBattleDrawUndoneAct>-1){
					Image img = ImagesGlobal.battleAtacksIconsOverHead[visBattleDrawUndoneAct];
					if(img != null){
						g.drawImage(img, nX, nY - topPadding-2, Graphics.BOTTOM|Graphics.HCENTER);
					}else{
						int sprt = Battle.c_atack_images_inds[visBattleDrawUndoneAct];
						ImagesGlobal.animClientSprites[sprt].draw(g,0,nX - ImagesGlobal.animClientSprites[sprt].swHalf, nY - topPadding-2-ImagesGlobal.animClientSprites[sprt].sh);
					}
				}
				drawEffects(g,nX,nY,battle);
			} else {
				if (!ImagesGlobal.animClientSprites[getSpriteForDying()].isLastFrameByTime(deadTimer)) {
					ImagesGlobal.addingAnimSprites[1].drawCenter(g,cx,cy,0);

					AnimSprite sprite = ImagesGlobal.animClientSprites[getSpriteForDying()];
					sprite.draw(g, deadTimer, false, cx - sprite.swHalf, cy - sprite.sh+9,
							watchDirection == 0);
				} else {
					Image img = getImageForDead();
					g.drawRegion(img,0,0,img.getWidth(),img.getHeight()
						,(watchDirection==0)?Sprite.TRANS_MIRROR:Sprite.TRANS_NONE,cx - img.getWidth()/2,cy - img.getHeight()+9, 0);
				}
				// Called for dead units so floating texts finish; drawEffects itself skips status
				// icons when Dead.
				drawEffects(g,nX,nY,battle);
			}
		}
		
		/**
		 * The attack time drives frames while attacking; otherwise the walk/stay clock does.
		 */
		private long getCurrentAnimationTime(){
			return ai_Atacking?atk_TimeAcc:(walkStayAnimationTime);
		}
		
		private byte getCurrentAnimationState(){
			 return  ai_Atacking?StrategAnimGroup.ANIMATION_STATE_ATACK: isWalkOrStay?StrategAnimGroup.ANIMATION_STATE_WALK:StrategAnimGroup.ANIMATION_STATE_STAY ;
		}
////////////CAHE
		private int[] paddingsCachLeft = null;
		private int[] paddingsCachRight = null;
		
		/**
		 * Direction 1 uses the left cache and 0 the right; an unknown drawType falls back to a
		 * one-tile box, and any other direction gets a fresh, uncached zero array.
		 */
		public int[] getPaddings(){
			if(watchDirection == 1  ){
				if(paddingsCachLeft == null){
					switch (drawType) {
					case 0:
						paddingsCachLeft = Legionery.getPaddings(BodyInd, HeadInd, watchDirection);
						break;
					case 1:
						paddingsCachLeft = strategGraphic.getPaddings(watchDirection, StrategAnimGroup.ANIMATION_STATE_STAY, false);
						break;
					default:
						paddingsCachLeft = new int[]{Tile.widthHalf, Tile.widthHalf, Tile.height, 0};
						break;
					}
				}
				return paddingsCachLeft;
			
			}else if( watchDirection == 0 ){
				if(paddingsCachRight == null){
					switch (drawType) {
					case 0:
						paddingsCachRight = Legionery.getPaddings(BodyInd, HeadInd, watchDirection);
						break;
					case 1:
						paddingsCachRight = strategGraphic.getPaddings(watchDirection, StrategAnimGroup.ANIMATION_STATE_STAY, false);
						break;
					default:
						paddingsCachRight = new int[]{Tile.widthHalf, Tile.widthHalf, Tile.height, 0};
						break;
					}
				}
				return paddingsCachRight;
			}

			return new int[4];
		}

		/**
		 * An unknown drawType treats every pixel as transparent.
		 */
		public boolean isPixelTransporant(int offX,int offY){
			switch (drawType) {
			case 0:
				return Legionery.isPixelTransporant(offX,offY,BodyInd, HeadInd,watchDirection,0,0,false);
			case 1:
				return strategGraphic.isPixelTransporant(offX,offY,watchDirection, getCurrentAnimationState(), getCurrentAnimationTime(),!ai_Atacking, false, 0,false);
			}
			return true;
		}

		/**
		 * Reads must follow the writer's exact order and widths. CurCount appears twice in the
		 * format, and the second read is the value kept. cx and cy arrive as ints and are narrowed
		 * to short. A backup unit is read recursively through the stream constructor.
		 */
		public void loadFromStream( DataInputStream dis ) throws Exception{
			hisInd=dis.readInt();
			playersAvatar = dis.readBoolean();
			side=dis.readInt(); 
			CurCount = dis.readLong();
			
			ai_AtackTimeSpend = dis.readInt();
			ai_Atacking = dis.readBoolean();
			ai_FirstTarget = dis.readBoolean();

			moveLastDirection8D = dis.readInt();
			moveAccumTime=dis.readInt();
			cdH = dis.readShort();
			cdW = dis.readShort();
			cdHW = dis.readShort();
			cdHH = dis.readShort();
			
			// A boolean flag says whether a pending ranged punch follows.
			if(dis.readBoolean()){
				executableDistPunch=new BattleDistPunch(dis);
			}else{
				executableDistPunch=null;
			}
			
			// Path format: current index, then a count, then that many (x, y) short pairs; the old
			// path is cleared before the pairs are added.
			pathFolower.activeMovePathCurIndex=dis.readShort();
			pathFolower.activeMovePath.removeAllElements();
			int c = dis.readShort();
			for (int i = 0; i < c; i++) {
				pathFolower.activeMovePath.addElement(new short[]{dis.readShort(),dis.readShort()});
			}
			pathFolowedToTargetTileX=dis.readShort();
			pathFolowedToTargetTileY=dis.readShort();
			forceRebuildPath=dis.readBoolean();
			
			iterationStayingForBouncing=dis.readBoolean();
			iterationForBouncingCanAtack=dis.readBoolean();
			
			iterationForBouncingCanAtackPointX=dis.readShort();
			iterationForBouncingCanAtackPointY=dis.readShort();
			// Read directly instead of through setBouncingPartialLeft, so the three values stay
			// exactly as sent.
			bouncingPartialLeft=dis.readShort();
			bouncingSenseHWidth=dis.readShort();
			bouncingSenseHHeight=dis.readShort();
			
			ai_targetAtackUnit=dis.readShort();
			ai_targetMoveUnit=dis.readShort();
			ai_targetMoveX=dis.readShort();
			ai_targetMoveY=dis.readShort();
			
			// Stored as a long in the stream and narrowed to int.
			btl_freezResist = (int)dis.readLong();
			
			btl_HealAccum=dis.readLong();
			btl_HitAccum=dis.readLong();
			
			btl_InertLastTimeX=dis.readInt();
			btl_InertLastTimeY=dis.readInt();
			btl_InertMaxTime=dis.readInt();
			btl_InertTimeAcc=dis.readInt();
			btl_Inerted=dis.readBoolean();
			
			btl_StandTime=dis.readInt();
			btl_DesarmTime=dis.readInt();
			btl_StopFlyTime=dis.readInt();
			btl_ParalTime=dis.readInt();
			btl_Paralize=dis.readBoolean();
			btl_Poisoned=dis.readBoolean();
			btl_PoisPower=dis.readInt();
			btl_PoisTimeAcc=dis.readInt();
			btl_AcidPower=dis.readInt();
			btl_AcidTimeAcc=dis.readInt();
			btl_RegenPower=dis.readInt();
			btl_RegenTimeAcc=dis.readInt();
			btl_StayTimeAcc=dis.readInt();
			btl_InertVect[0] = dis.readInt();
			btl_InertVect[1] = dis.readInt();
			
			btl_ProtectionTime=dis.readInt();
			btl_ProtectionPower=dis.readInt();

			btl_FlyToPointTime=dis.readInt();
			btl_FlyToPointBaseTime=dis.readInt();
			btl_FlyToFromX=dis.readInt();
			btl_FlyToFromY=dis.readInt();
			btl_FlyToToX=dis.readInt();
			btl_FlyToToY=dis.readInt();
			
			atk_Target=dis.readInt();
			atk_TimeAcc=dis.readInt();

			cx=(short)dis.readInt();
			cy=(short)dis.readInt();
			
			drawType=dis.readInt();
			bushInd=dis.readInt();
			bushBaseX = dis.readShort();
			bushBaseY = dis.readShort();
			bushLatency = dis.readShort();
			
			BodyInd=dis.readInt();
			HeadInd=dis.readInt();
			
			LeftRight=dis.readInt();
			hisBattleMemberId=dis.readInt();
			HigherType=dis.readInt();
			
			CurCount=dis.readLong();
			MaxCount=dis.readLong();
			
			params.loadFromStream(dis);
			
			Level=dis.readInt();

			// Drops any running bar animation so a reload never animates from old values.
			healthAnimReset();			
			
			changeDamage=dis.readInt();
			changeHealth=dis.readInt();
			changeAtack=dis.readInt();
			changeDefence=dis.readInt();
			changeSpeed=dis.readInt();
			changeMove=dis.readInt();
			changeRange=dis.readInt();

			Name = dis.readUTF();
		 
			
			HeadLorR=dis.readBoolean();
			HigherLegi=dis.readBoolean();

			Dead=dis.readBoolean();
			deadTimer=dis.readInt();
			Active=dis.readBoolean();

			walkStayAnimationTime=dis.readLong();
			isWalkOrStay=dis.readBoolean();
			watchDirection=dis.readByte();
			strategGraphic.readFromNet(dis);


			transfromationActive=dis.readBoolean();
			transformationLeftTime=dis.readInt();
			if(dis.readBoolean()){
				transformationBackUnit = new BattleUnit(dis);
			}else{
				transformationBackUnit = null;
			}
				
			// curHealthMaxCount is not in the stream and is derived here after changeHealth has
			// been read.
			curHealthMaxCount = Battle.percentLogic(MaxCount, changeHealth);
			drawInd = hisInd;
		}
	
		/**
		 * Fills res field by field and returns it. params, path, punch, graphic, effects, caches
		 * and the backup unit get new copies through their own clone methods. Effects are appended
		 * to res's lists, so res should start with empty lists, as a new BattleUnit(null) does.
		 */
		public BattleUnit cloneTo(BattleUnit res) throws Exception {
			super.cloneTo(res);
			res.addXOffHit = addXOffHit;
			res.addYOffHit = addYOffHit;
			res.leftOffHitTime = leftOffHitTime;

			res.drawType = drawType;
			res.playersAvatar = playersAvatar;
			res.bushInd = bushInd;
			res.bushBaseX = bushBaseX;
			res.bushBaseY = bushBaseY;
			res.bushLatency = bushLatency;
			
			res.BodyInd = BodyInd;
			res.HeadInd = HeadInd;
			res.HeadLorR = HeadLorR;
			res.LeftRight = LeftRight;
			res.hisBattleMemberId = hisBattleMemberId;
			
			res.Name = Name;
			res.HigherLegi = HigherLegi;
			res.HigherType = HigherType;
			res.CurCount = CurCount;
			res.MaxCount = MaxCount;
			res.curHealthMaxCount = curHealthMaxCount;
			res.Level = Level;

			res.healthAnimTimeAccum = healthAnimTimeAccum;
			res.healthAnimFromCount = healthAnimFromCount; 
			
			res.params = params.cloneTo();
			
			res.Dead = Dead;
			res.deadTimer = deadTimer;
			res.Active = Active;
			res.Drawed = Drawed;
			res.walkStayAnimationTime = walkStayAnimationTime;
			res.isWalkOrStay = isWalkOrStay;
			res.watchDirection = watchDirection;
				
			res.ai_targetAtackUnit = ai_targetAtackUnit;
			res.ai_targetMoveUnit = ai_targetMoveUnit;
			res.ai_targetMoveX = ai_targetMoveX;
			res.ai_targetMoveY = ai_targetMoveY;
			res.executableDistPunch = executableDistPunch==null?null:executableDistPunch.cloneTo();
			res.pathFolower = pathFolower.cloneTo();
			
			res.pathFolowedToTargetTileX = pathFolowedToTargetTileX;
			res.pathFolowedToTargetTileY = pathFolowedToTargetTileY;
			res.forceRebuildPath = forceRebuildPath;
			
			res.iterationStayingForBouncing = iterationStayingForBouncing;
			res.iterationForBouncingCanAtack = iterationForBouncingCanAtack;
			res.iterationForBouncingCanAtackPointX = iterationForBouncingCanAtackPointX;
			res.iterationForBouncingCanAtackPointY = iterationForBouncingCanAtackPointY;
			
			res.bouncingPartialLeft = bouncingPartialLeft;
			res.bouncingSenseHWidth = bouncingSenseHWidth;
			res.bouncingSenseHHeight = bouncingSenseHHeight;
			
			res.ai_Atacking = ai_Atacking;
			res.ai_FirstTarget = ai_FirstTarget;
			res.ai_AtackTimeSpend = ai_AtackTimeSpend;
			
			res.atk_Target = atk_Target;
			res.atk_TimeAcc = atk_TimeAcc;
			
			res.btl_freezResist = btl_freezResist;
			
			res.btl_Paralize = btl_Paralize;
			res.btl_ParalTime = btl_ParalTime;
			
			res.btl_StandTime = btl_StandTime;
			res.btl_DesarmTime = btl_DesarmTime;
			res.btl_StopFlyTime = btl_StopFlyTime;
			res.btl_ProtectionTime = btl_ProtectionTime;
			res.btl_ProtectionPower = btl_ProtectionPower;
			res.btl_FlyToPointTime = btl_FlyToPointTime;
			res.btl_FlyToPointBaseTime = btl_FlyToPointBaseTime;
			res.btl_FlyToFromX = btl_FlyToFromX;
			res.btl_FlyToFromY = btl_FlyToFromY;
			res.btl_FlyToToX = btl_FlyToToX;
			res.btl_FlyToToY = btl_FlyToToY;
			
			res.btl_Poisoned = btl_Poisoned;
			res.btl_PoisPower = btl_PoisPower;
			res.btl_PoisTimeAcc = btl_PoisTimeAcc;
			
			res.btl_AcidPower = btl_AcidPower;
			res.btl_AcidTimeAcc = btl_AcidTimeAcc;
				
			res.btl_RegenPower = btl_RegenPower;
			res.btl_RegenTimeAcc = btl_RegenTimeAcc;
			
			res.btl_StayTimeAcc = btl_StayTimeAcc;
			
			res.btl_Inerted = btl_Inerted;
			res.btl_InertTimeAcc = btl_InertTimeAcc;
			res.btl_InertMaxTime = btl_InertMaxTime;
			res.btl_InertLastTimeX = btl_InertLastTimeX;
			res.btl_InertLastTimeY = btl_InertLastTimeY;
			
			res.btl_InertVect[0] = btl_InertVect[0];
			res.btl_InertVect[1] = btl_InertVect[1];
			
			res.btl_HitAccum = btl_HitAccum;
			res.btl_HealAccum = btl_HealAccum;

			res.changeDamage = changeDamage;
			res.changeHealth = changeHealth;
			res.changeAtack = changeAtack;
			res.changeDefence = changeDefence;
			res.changeSpeed = changeSpeed;
			res.changeMove = changeMove;
			res.changeRange = changeRange;
			
			res.transfromationActive = transfromationActive;
			res.transformationLeftTime = transformationLeftTime;

			if(transformationBackUnit == null){
				res.transformationBackUnit = null;
			}else{
				// The backup is cloned into a stream-less new unit so no stream data is needed.
				res.transformationBackUnit = transformationBackUnit.cloneTo(new BattleUnit(null));
			}

			res.shakeActive = shakeActive;
			res.shakeTime = shakeTime;
				
			for (int i = 0; i < drawBuffsList.size(); i++) {			
				res.drawBuffsList.addElement(((BattleDrawBuffEffect)drawBuffsList.elementAt(i)).cloneTo());
			}
			for (int i = 0; i < drawHeartEffectsList.size(); i++) {			
				res.drawHeartEffectsList.addElement(((BattleDrawHeartEffect)drawHeartEffectsList.elementAt(i)).cloneTo());
			}
			res.drawHeartInd = drawHeartInd;
			res.drawHeartTime = drawHeartTime;
			res.drawHeartFromSide = drawHeartFromSide;

			res.hisInd = hisInd;
			res.side = side;
			res.drawInd = drawInd;
			
			res.lastBufPosVert = lastBufPosVert;
			res.lastBufMaxHeight = lastBufMaxHeight;
			res.lastBufWidth = lastBufWidth;
			
			res.strategGraphic = strategGraphic.makeClone();

			if(paddingsCachLeft == null){
				res.paddingsCachLeft = null;
			}else{
				res.paddingsCachLeft = new int[paddingsCachLeft.length];
				System.arraycopy(paddingsCachLeft, 0, res.paddingsCachLeft, 0, paddingsCachLeft.length);
			}

			if(paddingsCachRight == null){
				res.paddingsCachRight = null;
			}else{
				res.paddingsCachRight = new int[paddingsCachRight.length];
				System.arraycopy(paddingsCachRight, 0, res.paddingsCachRight, 0, paddingsCachRight.length);
			}
			
			return res;
		}
	}
