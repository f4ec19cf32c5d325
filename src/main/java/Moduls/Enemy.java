/*
 * Drives one map enemy: it loads the enemy from a stream, advances its animation and movement each
 * frame, and draws it with an optional speech bubble or level badge. iteration first steps the
 * ping-pong animation. It then compares the squared distance to the Strategist against the sense
 * radius to switch between standing (0), waypoint patrol (1), random pattern (2), fleeing (3),
 * chasing (4) and returning (5). After that it moves toward the chosen target in timed steps.
 * LoadFromStream must run before reinitParams, which needs wps[0] and the loaded WayMode,
 * WalkSpeed and SensRad. beginRespaun and acceptRespaun bracket a blinking spawn phase in which
 * draw flickers and isFightiable is false.
 */
package Moduls;

import Base.Com;
import Base.ImagesGlobal;

import Engine.Camera;
import Engine.MystFont;
import Engine.MystString;
import Engine.MystText;
import Engine.Mystery;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Enemy extends MoveableUnitDiscretShort {
  /**
   * One patrol point: coord is x,y in map pixels, pause is how long the enemy stays after
   * arriving, and say/text/sayTime show a bubble on arrival. A teleport point jumps the enemy to
   * the following point.
   */
  public static class WayPoint{
    public int [] coord=new int[2];
    public int pause=0;
    public boolean say=false;
    public String text="";
    public int sayTime=5000;
    public boolean teleport=false;
  }
  public short level=0;
  public int AniTimeAccum,CurAnim;
  public boolean AnimDirect,Walk;
  public int MovTimeAccum,CurMoveMode;
  public int CurWayPoint,CurMovPattern;
  public int[] MovSpeeds=new int[10];
  public int SensRadSQR;
  public int CurMapSlotX,CurMapSlotY;
  public boolean Drawed;
  public int BackX,BackY,BackMM;
  public boolean BackWalk;
  public boolean drawText=false;
  public MystText text=new MystText();
  public int textTime=0; 
  public int stayTime=0;
  public String nameId;
  public String Name;
  public String GPFile;
  public WayPoint[] wps;

  public int WayMode,BodyInd,HeadInd,WalkSpeed,SensRad,Agression,gameID;
  public boolean fightable=false;
  public int direction=1;
  public boolean Atacking,Enable,StratInteres;
  public int respaunTime;

  public short fightingBushInd=0;
  public short fightingBushBaseX=0;
  public short fightingBushBaseY=0;
  public short fightingBushLatency=0;
  
  /**
   * Give-up distance factor in tenths, applied to SensRadSQR; squared distances are compared, so
   * it scales the squared radius.
   */
  public static int c_AwaySensRadCoof;
  /**
   * Index 0 is idle and 1 is walking: CurAnim swings 0..1..0, stepping every 333 ms idle or 100 ms
   * walking.
   */
  public static final int[] c_AniMaxVal={1,1},
                            c_AniSpeed={333,100};
  /**
   * Both are compared with squared pixel distances.
   */
  public static int c_StartBattleDist, c_StartInteresDist;
  /**
   * Each pattern is a list of {dx, dy, pauseMs} entries offset from wps[0].
   */
  public static int[][][] c_MovPatterns;
  
  private boolean FromRespaun=false;
  private boolean RespaunEffectStage;
  private long LastRespaunEffect;
  public final void beginRespaun(){
    FromRespaun=true;
    RespaunEffectStage=false;
    LastRespaunEffect=Mystery.currentTimeMillis;
  }
  public final void acceptRespaun(){
    FromRespaun=false;
    RespaunEffectStage=false;
  }
  public Enemy() {
    super((short)0, (short)0, (short)10, (short)5);
    ResetAnimation();
    MovTimeAccum=0;
    if(WayMode==2){
      CurWayPoint=-1;
      CurMovPattern=Mystery.RandInt(c_MovPatterns.length);
    }else{
      CurWayPoint=0;
      CurMovPattern=0;
    }
    Walk=false;
    Drawed=true;
    StratInteres=true;
    // Direction 1 faces decreasing x and 0 increasing x, matching how iteration sets it after each
    // step.
    direction=Mystery.RandInt(2)==0?1:0;
  }
  /**
   * Walk follows the mode (any mode but 0 walks), and the animation restarts only when that flips,
   * so switching between two walking modes keeps the gait.
   */
  public void SetMoveMode(int SetMode){
    CurMoveMode=SetMode;
    boolean was=Walk;
    Walk=(CurMoveMode!=0);
    MovTimeAccum=0;
    if(was!=Walk)
      ResetAnimation();
  }
  public boolean drawQuestCompas=false;
  public void draw(Graphics g, boolean drawPower) {
    // While respawning, the enemy toggles visibility every 200 ms and skips drawing in the off
    // phase.
    if(FromRespaun){
      if(Mystery.currentTimeMillis-LastRespaunEffect>200){
        LastRespaunEffect=Mystery.currentTimeMillis;
        RespaunEffectStage=!RespaunEffectStage;
      }
      if(!RespaunEffectStage)return;
    }
    if(drawQuestCompas){
      ImagesGlobal.addingAnimSprites[26].drawCenter(g, cx, cy, 0);
    }
    int addH=0;  int addB=0;
    // Walking bobs the body by -CurAnim and idling bobs the head by CurAnim.
    if(Walk) addB = -CurAnim;
    else addH = CurAnim;
    Legionery.draw(g, cx, cy, BodyInd, HeadInd,  direction, addB, addH);
    int vertOff=Legionery.getUnitInfoVerticalOffset(0, BodyInd, HeadInd, null);

    if(drawText){
      ImagesGlobal.addingAnimSprites[5].
          drawHCenterBottom(g, cx, cy+vertOff, 0);
      int h=text.getMaxHeight(Com.fontSmall);
      // The text box is 124x18 centred on cx, with the text height centred inside the bubble
      // sprite by (18-h)/2.
      text.draw(g,cx-63,
                cy+vertOff-ImagesGlobal.addingAnimSprites[5].rh+1 +
                (18-h)/2,
                124,
                18,
                0,0,Com.fontSmall);

    }else
      if(level>0 && drawPower){
        // Sprite 9 is the default badge, 43 marks an enemy at least c_enemy_levels_dif_strong
        // above the player, 7 one at least c_enemy_levels_dif_weak below; e.g. level 6 versus
        // player 4 with a threshold of 2 gives 43.
        int useCloud=9;
        int lvlDelta=level-Strategist.instance.GP_Level;
        if(lvlDelta>=0 && lvlDelta>=Com.c_enemy_levels_dif_strong) useCloud=43;
        if(lvlDelta<0 && -lvlDelta>=Com.c_enemy_levels_dif_weak) useCloud=7;
        ImagesGlobal.addingAnimSprites[useCloud].
            draw(g, cx-12, cy+vertOff-19+4,0);
        String levelText=String.valueOf(level);
        Com.fontSmall.writeText(g, levelText,
                              cx-MystFont.getStringLengthSpecSymb(levelText,Com.fontSmall)*
                                   Com.c_font_width/2,
                              cy+vertOff-19+4);
      }
  }
  public void ResetAnimation(){
    AniTimeAccum=0;
    AnimDirect=true;
    CurAnim=0;
  }
  public void LoadBack(){
    cx=(short)BackX;cy=(short)BackY;
    // Walk is restored after SetMoveMode because SetMoveMode derives Walk from the mode alone.
    SetMoveMode(BackMM); Walk=BackWalk;
  }
  public boolean isFightiable(){
    return !FromRespaun && StratInteres && Atacking && fightable;
  }
  public boolean iteration(Camera camera,Strategist strateg,TileMap Map) {
    drawQuestCompas=false;
    AniTimeAccum+=Mystery.FrameTimeI;
    int animIndex=0;
    if(Walk) animIndex=1;
    // Leftover time carries over, so a 250 ms walking frame takes two steps (0 to 1, back to 0)
    // and keeps 50 ms.
    while(AniTimeAccum>=c_AniSpeed[animIndex]){
      if(AnimDirect){
        CurAnim++;
        if(CurAnim==c_AniMaxVal[animIndex]) AnimDirect=false;
      }else{
        CurAnim--;
        if(CurAnim==0) AnimDirect=true;
      }
      AniTimeAccum-=c_AniSpeed[animIndex];
    }
    int vx = cx - strateg.cx;
    int vy = cy - strateg.cy;
    int Dist = vx * vx + vy * vy;

    // Returns true to request a battle; respawning enemies never do.
    if(!FromRespaun)
    if(Dist <= c_StartBattleDist && StratInteres && Atacking)
      return true;

    // Interest lost after an encounter comes back only once the player is at least
    // c_StartInteresDist away.
    if(!StratInteres) StratInteres = (Dist >= c_StartInteresDist);

    if(CurMoveMode != 3 && CurMoveMode != 4){
     if(Dist <= SensRadSQR * 1 && StratInteres){
       if(CurMoveMode != 5){
         // The return point is saved only when not already returning, so repeated sensing keeps
         // the original spot.
         BackX = cx; BackY = cy; BackMM = CurMoveMode; BackWalk=Walk;
       }
       // Aggression 0 flees, 2 chases, and any other value leaves the mode unchanged.
       if(Agression != 0){
         if(Agression == 2)
           SetMoveMode(4);
       }else
         SetMoveMode(3);
     }
     }else
      if ( ( (Dist >= SensRadSQR * c_AwaySensRadCoof / 10)||!StratInteres))
        SetMoveMode(5);

    MovTimeAccum += Mystery.FrameTimeI;
    stayTime-=Mystery.FrameTimeI;
    if(drawText){
      textTime-=Mystery.FrameTimeI;
      if(textTime<=0){textTime=0; drawText=false;}
    }
    int TargetX = cx,TargetY =  cy;
    if(CurMoveMode == 1){
         if(stayTime<=0){
           Walk=true;
           stayTime=0;
           // Patrol heads for the point after CurWayPoint, which is the last point reached.
           int pointIndex=CurWayPoint + 1;
           if(pointIndex >= wps.length) pointIndex = 0;
           TargetX = wps[pointIndex].coord[0];
           TargetY = wps[pointIndex].coord[1];
         }else
           Walk=false;
    }else
      if(CurMoveMode == 2){
         int pointIndex=CurWayPoint + 1;
         if(pointIndex >= c_MovPatterns[CurMovPattern].length) pointIndex = 0;
         if(!Walk){
           // In pattern mode MovTimeAccum doubles as the pause timer, counting toward the next
           // entry's pause before walking.
           if(MovTimeAccum >= c_MovPatterns[CurMovPattern][pointIndex][2]){
             ResetAnimation();
             Walk = true;
             MovTimeAccum = 0;
             CurWayPoint++;
             if(CurWayPoint >= c_MovPatterns[CurMovPattern].length - 1){
               CurWayPoint = -1;
               CurMovPattern = Mystery.RandInt(c_MovPatterns.length);
             }
             TargetX = wps[0].coord[0] + c_MovPatterns[CurMovPattern][CurWayPoint + 1][0];
             TargetY = wps[0].coord[1] + c_MovPatterns[CurMovPattern][CurWayPoint + 1][1];
           }
         }else {
           TargetX = wps[0].coord[0] + c_MovPatterns[CurMovPattern][pointIndex][0];
           TargetY = wps[0].coord[1] + c_MovPatterns[CurMovPattern][pointIndex][1];
         }
      }
      else if(CurMoveMode == 3){
        // The flee target mirrors the player's position through the enemy, giving a point directly
        // away from the player.
        TargetX = cx + cx - strateg.cx;
        TargetY = cy + cy - strateg.cy;
        // The enemy stops at 90% of the give-up distance, since 9/100 equals 0.9 times /10.
        if(Dist >= SensRadSQR * c_AwaySensRadCoof * 9 / 100){
          TargetX = cx;
          TargetY = cy;
        }
      }
      else if(CurMoveMode == 4){
        TargetX = strateg.cx; TargetY = strateg.cy;
      }else
        if(CurMoveMode == 5){
          TargetX = BackX; TargetY = BackY;
          // When the enemy and its home are both off screen, it snaps home instead of walking.
          if(!Drawed && !camera.isPointVisible(BackX,BackY,11,36))
            LoadBack();
        }

    int MDirect = getMoveDirectionToTarget(TargetX, TargetY) ;

    // Arrival (a direction of 8 or more) clears the step timer except in modes 0 and 2, where it
    // also serves as the pause timer.
    if(MDirect >= 8)
      if(CurMoveMode != 0 && CurMoveMode != 2)
        MovTimeAccum = 0;
        
    if(CurMoveMode == 0)
      if(strateg.cx-cx < 0) direction=1;
      else
        if(strateg.cx-cx > 0) direction=0;
        
    if(MDirect < 8){
      boolean moving = true;
      int scx,scy;
      // Even directions cost WalkSpeed*1404/1000 ms per step and odd ones WalkSpeed, so several
      // steps can happen in a long frame.
      while(MovTimeAccum >= MovSpeeds[MDirect] && moving){
        scx=cx;scy=cy;
        collidMoveStep(MDirect,Map);
        if(cx-scx < 0) direction=1;
        else
          if(cx-scx > 0) direction=0;

        MDirect = getMoveDirectionToTarget(TargetX, TargetY);

        if(CurMoveMode == 2){
          if(MDirect < 8)
          if(scx==cx && scy==cy){
              CurWayPoint++;
              if(CurWayPoint >= c_MovPatterns[CurMovPattern].length - 1){
                CurWayPoint = -1;
                CurMovPattern = Mystery.RandInt(c_MovPatterns.length);
              }
            }
          }

        if (MDirect >= 8){
          moving = false;
          if(CurMoveMode == 1)
            do{
              CurWayPoint++;
              if(CurWayPoint >= wps.length) CurWayPoint = 0;
              stayTime = wps[CurWayPoint].pause;
              drawText=wps[CurWayPoint].say;
              if(drawText){
                MystString ms=new MystString();
                ms.Create(wps[CurWayPoint].text,Com.fontSmall);
                text.create(ms,110,2,(char)0,1,Com.fontSmall);
                textTime=wps[CurWayPoint].sayTime;
              }
              if(wps[CurWayPoint].teleport){
                int pointIndex=CurWayPoint + 1;
                if(pointIndex >= wps.length) pointIndex = 0;
                cx=(short)wps[pointIndex].coord[0];
                cy=(short)wps[pointIndex].coord[1];
              }
            }while(wps[CurWayPoint].teleport);
          else
            if(CurMoveMode == 2){
              ResetAnimation(); Walk = false;
            }else
              if(CurMoveMode == 5){
                getMoveDirectionToTarget(TargetX, TargetY);
                LoadBack();
              }
        }
        MovTimeAccum -= MovSpeeds[MDirect];
      }
    }
    return false;
  }
  /**
   * Field order must match the writer; with loadFull false, waypoints, WayMode, WalkSpeed and
   * SensRad are not read and keep their current values.
   */
  public void LoadFromStream(DataInputStream is, boolean loadFull, boolean initParams) {
    try{
      nameId = is.readUTF();
      Name=is.readUTF();
      GPFile=is.readUTF();
      // GPFile "no" marks a non-fightable enemy, whose level is then forced to 0 so no badge is
      // drawn.
      fightable = !GPFile.equals("no");
      if(loadFull){
        int nwp=is.readInt();
        wps=new WayPoint[nwp];
        for(int i=0;i<nwp;i++){
          wps[i]=new WayPoint();
          wps[i].coord[0]=is.readInt();
          wps[i].coord[1]=is.readInt();
          wps[i].pause=is.readInt();
          wps[i].sayTime=is.readInt();
          wps[i].say=is.readBoolean();
          wps[i].text=is.readUTF();
          wps[i].teleport=is.readBoolean();
        }
      }
      Atacking=is.readBoolean();
      if(loadFull){
        WayMode=is.readInt();
      }
      BodyInd = is.readInt();
      HeadInd=is.readInt();
      if(loadFull){
        WalkSpeed=is.readInt();
        SensRad=is.readInt();
      }
      Agression=is.readInt();
      gameID=is.readInt();
      level=is.readShort();
      if(!fightable) level=0;
      Enable=is.readBoolean();
      respaunTime=is.readInt();

        fightingBushInd=is.readShort();
        fightingBushBaseX=is.readShort();
        fightingBushBaseY=is.readShort();
        fightingBushLatency=is.readShort();

    } catch (IOException ex) {
      // The error is reported and loading stops, leaving the fields read so far.
      Com.SendMistace("Can't load enemy", false, true, ex);
    }
    if(initParams)reinitParams(wps[0].coord[0], wps[0].coord[1]);
  }
  /**
   * Copies identity, look and battle fields only; waypoints, movement settings and position stay
   * as they are.
   */
  public void applyFrom(Enemy enemy){
    nameId=enemy.nameId;
    Name=enemy.Name;
    GPFile=enemy.GPFile;
    Atacking=enemy.Atacking;
    BodyInd = enemy.BodyInd;
    HeadInd=enemy.HeadInd;
    Agression=enemy.Agression;
    gameID=enemy.gameID;
    level=enemy.level;
    Enable=enemy.Enable;
    respaunTime=enemy.respaunTime;
    fightable=enemy.fightable;
  }
  public void reinitParams(int cx, int cy){
    reset((short)cx, (short)cy);
    // WayMode 1 maps to standing (0) and 0 to patrol (1); other values are used as the mode
    // directly.
    if(WayMode == 1)
      SetMoveMode(0);
    else
      if(WayMode == 0)
        SetMoveMode(1);
      else
        SetMoveMode(WayMode);
    for(int i = 1; i < 10; i += 2) MovSpeeds[i] = WalkSpeed;
    // E.g. WalkSpeed 100 gives 100 ms steps in odd directions and 140 ms in even ones.
    for(int i = 0; i < 10; i += 2) MovSpeeds[i] = WalkSpeed * 1404 / 1000;
    if(WayMode == 2){
      CurWayPoint = -1;
      CurMovPattern = Mystery.RandInt(c_MovPatterns.length);
    }else
      CurWayPoint = 0;
    // Squared so iteration can compare it with squared distances without a square root.
    SensRadSQR = SensRad * SensRad;
  }
}
