/*
 * Holds one battle item whose fields are read from a DataInputStream in a fixed order, and copies
 * itself for cloning; a null stream gives a blank object that cloneTo fills in.
 */
package ralroto;

import java.io.DataInputStream;

public class BattleBottle {

    public String icon;
    public String name;
    public String descr;
    public int count;
    public BottleEffect effect;
    public int itemTypeId;

    public int wasCount;
    public byte slotInd;

    public int cooldownTimeCur = 0;
    public int cooldownTimeBase = 0;

    public BattleBottle(DataInputStream dis) throws Exception {

        if (dis != null) {
            loadFromStream(dis);
        }
    }

    /**
     * The read order must match the writer exactly: three modified-UTF strings, count, the nested
     * effect, item type, wasCount, a one-byte slot index, then the current and base cooldowns. A
     * short stream throws and leaves the object partly filled.
     */
    public void loadFromStream(DataInputStream dis) throws Exception {

        icon = dis.readUTF();
        name = dis.readUTF();
        descr = dis.readUTF();
        count = dis.readInt();
        effect = new BottleEffect(dis);
        itemTypeId = dis.readInt();
        wasCount = dis.readInt();
        slotInd = dis.readByte();
        cooldownTimeCur = dis.readInt();
        cooldownTimeBase = dis.readInt();
    }

    public BattleBottle cloneTo() throws Exception {
        BattleBottle res = new BattleBottle(null);
        res.icon = this.icon;
        res.name = this.name;
        res.descr = this.descr;
        res.count = this.count;

        res.itemTypeId = this.itemTypeId;
        res.wasCount = this.wasCount;
        res.slotInd = this.slotInd;
        res.cooldownTimeCur = this.cooldownTimeCur;
        res.cooldownTimeBase = this.cooldownTimeBase;
        // The effect is copied through its own cloneTo so the copy does not share it; effect must
        // not be null here.
        res.effect = effect.cloneTo();
        return res;
    }
}
