/*
 * Buckets enemies into a coarse grid of map slots so each frame only the enemies near the player
 * are updated and drawn. Create sizes the grid from the tile map, and AssociateEnemys must then
 * fill the slots with indices into Enemys. iterateCloseEnemys visits a 2x2 block of slots around
 * the player: it queues visible enemies for drawing, runs each one's iteration, reports each one
 * to the listener and rebuckets enemies that changed slot.
 */
package Moduls;

import Base.ClientState;

import Engine.Camera;

import java.util.Vector;

public class EnemysMap {
  public Enemy[] Enemys;
  public Vector[][] Map;
  public int Width,Height;
  public int SlotW,SlotH;
  public static final int c_MinSlotWidth=660;
  public static final int c_MinSlotHeight=660;
  public void Create(TileMap tMap){
      // E.g. a 2000 px wide map gives 4 slots of 500 px each.
      Width=tMap.widthPx/c_MinSlotWidth+1;
      Height=tMap.heightPx/c_MinSlotHeight+1;
      SlotW=tMap.widthPx/Width;
      SlotH=tMap.heightPx/Height;
      Map=new Vector[Width][Height];
      for(int x=0;x<Width;x++)
        for(int y=0;y<Height;y++)
          Map[x][y]=new Vector();
  }
  public void AssociateEnemy(int enemyInd){
      Enemys[enemyInd].CurMapSlotX=Enemys[enemyInd].cx/SlotW;
      Enemys[enemyInd].CurMapSlotY=Enemys[enemyInd].cy/SlotH;
      // Integer slot width can leave remainder pixels at the right and bottom edges; these are
      // clamped into the last slot.
      if(Enemys[enemyInd].CurMapSlotX>=Width) Enemys[enemyInd].CurMapSlotX=Width-1;
      if(Enemys[enemyInd].CurMapSlotY>=Height) Enemys[enemyInd].CurMapSlotY=Height-1;
      Map[Enemys[enemyInd].CurMapSlotX][Enemys[enemyInd].CurMapSlotY].
        addElement(new Integer(enemyInd));
  }
  public void AssociateEnemys(){
    for(int i=0;i<Enemys.length;i++)
      AssociateEnemy(i);
  }
  /**
   * Progress marker updated at each stage of the scan, left at the last stage reached.
   */
  public static int closeEnsPhase;
  public int iterateCloseEnemys(Camera Cam, Strategist strateg, TileMap tMap,DrawOrderList drawList,
                                EnemysMapListener listener){
    closeEnsPhase=10000;
    int res=-1;
    int sX,eX,sY,eY;
    int mapX,mapY;
    if(Width==1){ closeEnsPhase=10100; sX=0;eX=0; }
    else{closeEnsPhase=10200;
        // A player in the left half of slot s scans slots s-1 and s, otherwise s and s+1; e.g. cx
        // 1200 with 500 px slots scans 1 and 2. Out-of-range indices wrap around the grid.
        if(strateg.cx%SlotW<SlotW/2){closeEnsPhase=10300;
            sX=strateg.cx/SlotW-1;if(sX<0)sX+=Width;
            eX=sX+1;
        }else{closeEnsPhase=10400;sX=strateg.cx/SlotW;eX=sX+1;}
    }
    closeEnsPhase=10500;
    if(Height==1){ closeEnsPhase=10600; sY=0;eY=0; }
    else{
        if(strateg.cy%SlotH<SlotH/2){closeEnsPhase=10700;
            sY=strateg.cy/SlotH-1;if(sY<0)sY+=Height;
            eY=sY+1;
        }else{closeEnsPhase=10800;sY=strateg.cy/SlotH;eY=sY+1;}
    }
    closeEnsPhase=10900;
    Vector moved=new Vector();
    for(int i=sX;i<=eX;i++){closeEnsPhase=11000+i;
      mapX=i;
      if(mapX>=Width) mapX%=Width;
      for(int j=sY;j<=eY;j++){closeEnsPhase=12000+j;
        mapY=j;
        if(mapY>=Height) mapY%=Height;
        closeEnsPhase=13000+j;
        // Walking backward lets removeElementAt(k) drop an entry without skipping the next one.
        for(int k=Map[mapX][mapY].size()-1;k>=0;k--){closeEnsPhase=14000+j;
            int pr=((Integer)Map[mapX][mapY].elementAt(k)).intValue();
            closeEnsPhase=15000+j;
            Enemy enemy=Enemys[pr];
            // Disabled enemies are neither drawn, updated nor passed to the listener.
            if(!enemy.Enable) continue;
            closeEnsPhase=16000+j;
            if(Cam.isPointVisible(enemy.cx,enemy.cy,
                                           11,
                                           36)){
              closeEnsPhase=18000+j;
              drawList.addAndSortFromEnd(
                DrawOrderElementEnemy.getInstance(enemy.cx,enemy.cy,
                  enemy.cy,(short)pr));
              enemy.Drawed=true;
            }else enemy.Drawed=false;
          closeEnsPhase=19000+j;
          if(enemy.iteration(Cam,strateg,tMap)){
            closeEnsPhase=20000+j;
            // Only while the client state is 4 is a battle request recorded; the last one in scan
            // order is returned, or -1.
            if(ClientState.instance.get()==4) res=pr;
          }
          closeEnsPhase=21000+j;
          int px=enemy.cx/SlotW; int py=enemy.cy/SlotH;
          if(px>=Width) px=Width-1;
          if(py>=Height) py=Height-1;
          closeEnsPhase=22000+j;
          if(px!=enemy.CurMapSlotX||py!=enemy.CurMapSlotY){
              closeEnsPhase=23000+j;
              moved.addElement(new Integer(pr));
              Map[mapX][mapY].removeElementAt(k);
          }
          listener.processEnemy(pr, enemy);
        }
      }
    }
    // Moved enemies are rebucketed after the scan so none is visited twice in one pass.
    for(int m=0;m<moved.size();m++)
      AssociateEnemy(((Integer)moved.elementAt(m)).intValue());
    return res;
  }


}
