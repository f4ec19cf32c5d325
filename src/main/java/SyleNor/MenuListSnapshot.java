/*
 * Holds a saved copy of one MenuList's display state (current menu id, skip list, hints, visible
 * list items, title and preview settings) so that the list can be put back into that state later.
 * The constructor stores each argument, passing the skip list, hints and item array through
 * Mystery's clone helpers, and keeps the rest as given. restore() hands the whole snapshot back to
 * the MenuList it was taken from, which reads these public fields through restoreSnapshot.
 */
package SyleNor;

import Engine.Mystery;

import Moduls.StrategGraphic;

import java.util.Vector;

public class MenuListSnapshot {
    public MenuList menuList;
    
    public GUIHandlerSnapshot guiHandlerSnapshot;
    
    public int curEnterState;
    public int curMenuId;
    public Vector _skipList;
    public int _backId;
    
    public Vector hints;
    
    public int curListArraySkipedCount = 0;
    public String[] curListArray = new String[0];
    
    public String textEnterTitleText = null;
    public long clickHoldTimeTill = -1;
    public boolean allowBackgroundClick = true;
        
    public String nextTitleText = null;
    public boolean nextTitleShowMob = false;
    public int nextTitleShowMobHead=-1, nextTitleShowMobBody=-1;    
    public boolean nextTitleShowMobs = false;
    public int [][] nextTitleShowMobsUnits = null;
    public boolean nextTitleShowAvatar = false;
    public StrategGraphic nextTitleShowAvatarGraphic = null;
    
    public int curInnerInfoBackId = -2;
    
    public MenuListSnapshot(GUIHandlerSnapshot guiHandlerSnapshot,
            MenuList menuList,int curEnterState, int curMenuId, 
            Vector _skipList, int _backId,
            Vector hints,
            String [] curListArray,
            int curListArraySkipedCount,
            String textEnterTitleText,
            long clickHoldTimeTill,
            boolean allowBackgroundClick,
            String nextTitleText,
            boolean nextTitleShowMob,int nextTitleShowMobHead,int nextTitleShowMobBody,
            boolean nextTitleShowMobs,int[][] nextTitleShowMobsUnits,
            boolean nextTitleShowAvatar,StrategGraphic nextTitleShowAvatarGraphic,
            int curInnerInfoBackId
            ) {        
        this.guiHandlerSnapshot = guiHandlerSnapshot;
        this.menuList = menuList;
        this.curEnterState = curEnterState;
        this.curMenuId = curMenuId;
        // Only the skip list, hints and item array go through Mystery's clone helpers; other
        // reference arguments are stored as given.
        this._skipList=Mystery.cloneVector(_skipList);
        this._backId=_backId;
        this.hints= Mystery.cloneVector(hints);
        this.curListArray=Mystery.cloneArray(curListArray);
        this.curListArraySkipedCount=curListArraySkipedCount;
        this.textEnterTitleText = textEnterTitleText;
        this.clickHoldTimeTill = clickHoldTimeTill;
        this.allowBackgroundClick = allowBackgroundClick;
        this.nextTitleText=nextTitleText;
        this.nextTitleShowMob =  nextTitleShowMob;
        this.nextTitleShowMobHead = nextTitleShowMobHead;
        this.nextTitleShowMobBody = nextTitleShowMobBody;
        this.nextTitleShowMobs = nextTitleShowMobs;
        // This stores the caller's array reference, so any later change to its cells by the caller
        // also shows up in the snapshot when it is restored.
        this.nextTitleShowMobsUnits = nextTitleShowMobsUnits;
        this.nextTitleShowAvatar = nextTitleShowAvatar;
        this.nextTitleShowAvatarGraphic = nextTitleShowAvatarGraphic;
        this.curInnerInfoBackId = curInnerInfoBackId;
    }
    
    /**
     * Restores into the MenuList captured at construction, not into whichever list is current, so
     * a snapshot always returns to its own list.
     */
    public void restore() {
        menuList.restoreSnapshot(this);
    }
}
