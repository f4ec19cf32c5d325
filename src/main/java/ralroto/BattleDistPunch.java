/*
 * One ranged attack as read from a stream: attacker and target indices, start and ground
 * coordinates, game time, rage cost, the source item or bottle and a BottleEffect. The effect's
 * bushIndex selects sprite indices from Battle's lookup tables. A null stream gives a blank
 * instance that cloneTo fills.
 */
package ralroto;

import java.io.DataInputStream;

public class BattleDistPunch {
    public int atackerInd;
    public int targetInd;
    public int startX;
    public int startY;
    public int groundX;
    public int groundY;
    public int gameTime;
    public int rageCost;
    public boolean flyDirect;

    /**
     * Both default to -1; loadFromStream always overwrites them.
     */
    public int fromItemTypeId = -1;
    public int fromBottleInd = -1;

    public BottleEffect bottleEffect;

    public BattleDistPunch(DataInputStream dis) throws Exception {
        if (dis != null) {
            loadFromStream(dis);
        }
    }

    public BattleDistPunch cloneTo() throws Exception {
        BattleDistPunch res = new BattleDistPunch(null);
        res.atackerInd = this.atackerInd;
        res.targetInd = this.targetInd;
        res.startX = this.startX;
        res.startY = this.startY;
        res.groundX = this.groundX;
        res.groundY = this.groundY;
        res.gameTime = this.gameTime;
        res.rageCost = this.rageCost;
        res.flyDirect = this.flyDirect;
        res.fromItemTypeId = this.fromItemTypeId;
        res.fromBottleInd = this.fromBottleInd;
        // Deep-copies the effect so the copy can change independently; bottleEffect must not be
        // null.
        res.bottleEffect = this.bottleEffect.cloneTo();
        return res;
    }

    /**
     * flyDirect is read first; fromBottleInd comes from a single signed byte, so it ranges from
     * -128 to 127 and a sent -1 stays -1.
     */
    public void loadFromStream(DataInputStream dis) throws Exception {
        flyDirect = dis.readBoolean();
        atackerInd = dis.readInt();
        targetInd = dis.readInt();
        startX = dis.readInt();
        startY = dis.readInt();
        groundX = dis.readInt();
        groundY = dis.readInt();
        gameTime = dis.readInt();
        rageCost = dis.readInt();
        fromItemTypeId = dis.readInt();
        fromBottleInd = dis.readByte();
        bottleEffect = new BottleEffect(dis);
    }

    /**
     * Indexes the table with bushIndex directly, so callers need bushIndex to be a valid index.
     */
    public int getGPSpriteInd() {
        return Battle.c_atack_images_inds[bottleEffect.bushIndex];
    }

    /**
     * A negative bushIndex yields -1; otherwise the index comes from the heart table.
     */
    public int getHeartSpriteInd() {
        if (bottleEffect.bushIndex < 0) {
            return -1;
        } else {
            return Battle.c_heart_images_inds[bottleEffect.bushIndex];
        }
    }
}
