/*
 * A corpse drawn in draw order at (cx, cy): while drawDying is set, animate advances dyingTime and
 * draw plays the dying animation, and once the sprite reports its last frame it switches for good
 * to a static dead image. Both drawings are centered horizontally on cx with their bottom edge 9
 * pixels below cy, and are mirrored when watchDirection is 0. playersAvatar picks the hero or mob
 * sprite and image.
 */
package ralroto;

import Base.ImagesGlobal;

import Engine.AnimSprite;

import Moduls.DrawOrderElement;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BattleDeadman extends DrawOrderElement {

    public short cx;
    public short cy;
    public boolean playersAvatar;
    public byte watchDirection;
    public boolean drawDying = true;
    public int dyingTime = 0;

    /**
     * cy is passed twice to super; the stream constructor sets rx, ry and sortInd to cx, cy and
     * cy, the same values.
     */
    public BattleDeadman(short cx, short cy, boolean playersAvatar,
                         byte watchDirection, boolean drawDying) {
        super(cx, cy, cy);
        this.cx = cx;
        this.cy = cy;

        this.playersAvatar = playersAvatar;
        this.watchDirection = watchDirection;
        this.drawDying = drawDying;
    }

    /**
     * Reads only position, avatar flag and direction; drawDying is forced false, so a loaded
     * corpse shows the dead image at once.
     */
    public BattleDeadman(DataInputStream dis) throws IOException {
        super((short) 0, (short) 0, (short) 0);

        cx = dis.readShort();
        cy = dis.readShort();

        playersAvatar = dis.readBoolean();
        watchDirection = dis.readByte();

        rx = cx;
        ry = cy;
        sortInd = cy;
        drawDying = false;

    }

    /**
     * Copies dyingTime as well, so a copy resumes the dying animation where the original stopped.
     */
    public BattleDeadman cloneTo() {

        BattleDeadman res = new BattleDeadman(cx, cy, playersAvatar,
                watchDirection, drawDying);
        res.dyingTime = dyingTime;
        return res;
    }

    public int getSpriteForDying() {
        return playersAvatar ? 35 : 4;
    }

    public Image getImageForDead() {
        return playersAvatar ? ImagesGlobal.deadHero : ImagesGlobal.deadMob;
    }

    /**
     * Draws adding-sprite 1 centered on the spot, then the dying frame chosen by dyingTime; its
     * top edge is dy - sh + 9, so the frame's bottom sits 9 pixels below dy.
     */
    public void dyingDraw(Graphics g, int dx, int dy) {
        ImagesGlobal.addingAnimSprites[1].drawCenter(g, dx, dy, 0);
        AnimSprite sprite = ImagesGlobal.animClientSprites[getSpriteForDying()];
        sprite.draw(g, dyingTime, false, dx - sprite.swHalf, dy - sprite.sh
                + 9, watchDirection == 0);
    }

    /**
     * For a 40x20 image at (100, 200) the top-left corner is (80, 189), so the bottom sits at y
     * 209.
     */
    public void deadDraw(Graphics g, int dx, int dy) {
        Image img = getImageForDead();
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                watchDirection == 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                dx - img.getWidth() / 2, dy - img.getHeight() + 9, 0);
    }

    /**
     * timeDouble accumulates into dyingTime; after the sprite's last frame is reached by time,
     * drawDying turns off and the time stops advancing.
     */
    public void animate(int timeDouble) {
        if (this.drawDying) {
            dyingTime += timeDouble;

            if (ImagesGlobal.animClientSprites[getSpriteForDying()]
                    .isLastFrameByTime(dyingTime)) {
                this.drawDying = false;
            }
        }
    }

    @Override
    public void draw(Graphics g) {
        if (drawDying) {
            dyingDraw(g, cx, cy);
        } else {
            deadDraw(g, cx, cy);
        }
    }

    @Override
    public DrawOrderElement newInstance() {
        return null;
    }

    @Override
    public void returnInstance() {
    }

}
