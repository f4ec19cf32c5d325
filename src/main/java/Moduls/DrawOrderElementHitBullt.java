/*
 * Draw-order item for an exchange of hits between a hero on the map and an enemy, picked by
 * indices into the heroes vector and the enemy array, plus a time value. Instances come from a
 * shared pool through getInstance and go back with returnInstance, so every field is overwritten
 * on reuse. draw skips the frame when the heroes manager holds another map, the hero entry is null
 * or the enemy index is out of range. Otherwise it draws up to two bush animations, each in its
 * own time window.
 */
package Moduls;

import Base.Com;

import Moduls.otherheroes.HeroOnMap;
import Moduls.otherheroes.HeroesOnMapManager;

import ralroto.Battle;
import ralroto.BattleUnit;

import javax.microedition.lcdui.Graphics;

public class DrawOrderElementHitBullt extends DrawOrderElement
{
    /**
     * When its free list is empty, the factory calls newInstance on this element to make a new
     * one.
     */
    private static final DrawOrderElementFactory factory =
        new DrawOrderElementFactory(new DrawOrderElementHitBullt((short)-1, (short)-1, (short)-1, -1, -1, -1));

    private DrawOrderElementHitBullt(short rx, short ry, short sortInd, int heroInd, int enemyInd, int time)
    {
        super(rx, ry, sortInd);
        this.heroInd = heroInd;
        this.enemyInd = enemyInd;
        this.time = time;
    }

    public int heroInd;
    public int enemyInd;
    public int time;

    public void draw(Graphics g)
    {
        if (HeroesOnMapManager.instance.forMapInd != Com.currentGameMap.serverIndex ) {
            return;
        }

        // Only a null entry is filtered here, so heroInd must already be within the vector's size.
        HeroOnMap psom = (HeroOnMap) HeroesOnMapManager.instance.heroes.elementAt(heroInd);
        if (psom == null) {
            return;
        }
        if (enemyInd < 0 || enemyInd >= Com.EnsMap.Enemys.length) {
            return;
        }
        Enemy enemy = Com.EnsMap.Enemys[enemyInd];
        drawAnimateBushes(g, psom, psom.cx, psom.cy, time, enemy);
    }

    private void drawAnimateBushes(Graphics g, HeroOnMap psom, int posX, int posY, int time, Enemy enemy) {
        int strategBulletSinceTime = 0;
        // The hero's attack animation plays while time is in [0, c_all_apply_atacks_time). It runs
        // from the hero's position toward the enemy and uses the enemy's vertical offset from its
        // body and head.
        if (time >= strategBulletSinceTime && time < strategBulletSinceTime + Battle.c_all_apply_atacks_time) {
            BattleUnit.drawAniBush(g, time
                    - strategBulletSinceTime, psom.
                    fightingAtackMobBushInd, psom.fightingAtackMobBushBaseX, psom.
                    fightingAtackMobBushBaseY, psom.
                    fightingAtackMobBushLatency, posX, posY, psom.watchDirection, 
                    enemy.cx, enemy.cy, Legionery.getUnitInfoVerticalOffset(0,
                    enemy.BodyInd, enemy.HeadInd, null));
        }

        // The enemy's reply plays in the next window of the same length, [T, 2T), from the enemy
        // toward the hero. For example, with T = 500, time 700 draws only this animation, at local
        // time 200.
        int mobBulletSinceTime = Battle.c_all_apply_atacks_time;
        if (time >= mobBulletSinceTime && time < mobBulletSinceTime + Battle.c_all_apply_atacks_time) {
            BattleUnit.drawAniBush(g, time
                    - mobBulletSinceTime, enemy.
                    fightingBushInd, enemy.fightingBushBaseX, enemy.
                    fightingBushBaseY, enemy.fightingBushLatency, enemy.cx, enemy.cy, enemy.direction, 
                    posX, posY, Legionery.getUnitInfoVerticalOffset(1, -1,
                    -1, psom.strategGraphic));
        }
    }

    public DrawOrderElement newInstance()
    {
        return new DrawOrderElementHitBullt((short)-1, (short)-1, (short)-1, -1, -1, -1);
    }

    public void returnInstance()
    {
        factory.returnInstance(this);
    }


    /**
     * Takes a pooled or new element and overwrites every field, so the result never depends on its
     * previous use.
     */
    public static DrawOrderElementHitBullt getInstance(short rx, short ry, short sortInd, int heroInd, int enemyInd, int time)
    {
        DrawOrderElementHitBullt res = (DrawOrderElementHitBullt) factory.getInstance();
        res.rx = rx;
        res.ry = ry;
        res.sortInd = sortInd;
        res.heroInd = heroInd;
        res.enemyInd = enemyInd;
        res.time = time;

        return res;
    }
}
