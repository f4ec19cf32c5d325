/*
 * Holds one inventory item's data: identity, count, forge and upgrade figures, sale flags, costs
 * and sprite overrides for its preview. readAdditional fills the preview data from a stream, and
 * transferAdditional takes it over from another item. createStrategGraphic merges the race's
 * default sprites with the item's overrides into a StrategGraphic. showInMenu pushes the
 * description and both previews to a MenuList, using the current player's race and gender.
 */
package Moduls;

import Base.Com;

import SyleNor.MenuList;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class InventoryItem {

    public static final int USE_TYPES_COUNT = 12;
    public static final int USE_TYPE_HEAD = 0;
    public static final int USE_TYPE_CLOAK = 1;
    public static final int USE_TYPE_AMULET = 2;
    public static final int USE_TYPE_ARMOR = 3;
    public static final int USE_TYPE_WEAPON = 4;
    public static final int USE_TYPE_ELIXIR = 5;
    public static final int USE_TYPE_RING = 6;
    public static final int USE_TYPE_BOOTS = 7;
    public static final int USE_TYPE_SKILL = 8;
    public static final int USE_TYPE_TROPHY = 9;
    public static final int USE_TYPE_QUEST = 10;
    public static final int USE_TYPE_GLOVE = 11;
    public static final int USE_TYPE_USEFULL = 12;
    public static final int USE_TYPE_PETS = 13;

    public int id = -1;
    public long typeId = -1;
    public int count = 1;
    public int state = 0;
    public boolean forgeAvail = false;
// forge params
    public boolean forgeCan = false;
    public String forgeInfo = null;
    public int forgeNeedCrys = 0;
    public long forgeNeedGold = 0;
// upgrade params
    public Hashtable upgrades = new Hashtable();
    public boolean upgradeCheapSpeed,  upgradeCheapPull,  upgradeCheapAnswer,  upgradeCheapFriends,  upgradeCheapParalize,  upgradeCheapPoison,  upgradeCheapHitDist,  upgradeCheapHealth;
    public int upgradeLevel,  maxUpgrade;
    public boolean isCanUpgradeCheap = false;
    public int durability,  maxDurability,  repairCost;

    /**
     * An absent key gives 0. Lookups box the key as a Byte, so only entries stored under Byte keys
     * are found.
     */
    public int getUpgradeByKey(byte key) {
        if (!upgrades.containsKey(new Byte(key))) {
            return 0;
        }
        return (Integer) upgrades.get(new Byte(key));
    }

    public static final byte UPGRADE_SPEED = 0;
    public static final byte UPGRADE_PULL = 1;
    public static final byte UPGRADE_ANSWER = 2;
    public static final byte UPGRADE_FRIEND_INC = 3;
    public static final byte UPGRADE_PARALIZE = 4;
    public static final byte UPGRADE_POISON = 5;
    public static final byte UPGRADE_HIT_DISTANCE = 6;
    public static final byte UPGRADE_HEALTH = 7;

    /**
     * Every flag must allow the sale: not unsoldeable, resell and isStable set, and either no clan
     * restriction or a buyer from the same clan. For example, justInClan true with sameClan false
     * gives false.
     */
    public boolean isSoldeableToPlayerTrade(boolean sameClan) {
        return (!unsoldeable && resell && isStable && (!justInClan || sameClan));
    }
// main params
    public boolean useable;
    public boolean isStable;
    public int costGold, costCrys, crysSell;
    public int useType;
    public String icon, name, description;
    public boolean resell, justInClan;
    public boolean unsoldeable = false;
    public boolean unweight = false;
    public byte battleSlot;
    public boolean isCanSpawn;
    public String spawnDescription;
    public byte canMutateInd = -1,  canBeMutatedInd = -1;
    public boolean putonable = true;
    public boolean canUse = true;

    public String getFullName() {
        return icon + name;
    }

    public String getNameForMenu() {
        return InventoryItem.getNameForMenu(count, icon, name);
    }

    /**
     * A count of 1 drops the prefix; count 3 gives "3x" followed by icon and name.
     */
    public static String getNameForMenu(int count, String icon, String name) {
        if (count == 1) {
            return icon + name;
        } else {
            return count + "x" + icon + name;
        }
    }

    /**
     * Crystals are converted at Com.c_serv_gold_add gold each, so gold 10, crystals 2, rate 50 and
     * count 3 give (10 + 100) * 3 = 330.
     */
    public long getFullCost(long count) {
        return (long) (costGold + costCrys * Com.c_serv_gold_add) * count;
    }
    public boolean drawMob = false;
    public int drawMobHead = -1,  drawMobBody = -1;
    public byte openState;
    public String openInfo;
    public ItemSimple openItem = null;
    /**
     * These are parallel arrays: entry i pairs slot setSpritesSlot[i] with its candidate sprites
     * setSpritesSprite[i]. Each setSpritesOtherSlots row is a (slot, index) pair choosing which
     * candidate a slot shows.
     */
    public byte[] setSpritesSlot = new byte[]{};
    public short[][] setSpritesSprite = new short[][]{};
    public byte[][] setSpritesOtherSlots = new byte[][]{};
    public int changeHitPowerBase,  changeLifeBase,  changeAtackBase,  changeDefenceBase;
    public int changeHitPowerNow,  changeLifeNow,  changeAtackNow,  changeDefenceNow;

    /**
     * Reads the drawMob flag, then two ints only when it is set. Next come byte-counted slot
     * entries, each with a byte-counted short list, then byte-counted slot/index pairs. Byte
     * counts are signed, so each list holds at most 127 entries.
     */
    public void readAdditional(DataInputStream dis) throws IOException {
        drawMob = dis.readBoolean();
        if (drawMob) {
            drawMobHead = dis.readInt();
            drawMobBody = dis.readInt();
        }
        byte len = dis.readByte();
        setSpritesSlot = new byte[len];
        setSpritesSprite = new short[len][];
        for (int i = 0; i < len; ++i) {
            setSpritesSlot[i] = dis.readByte();
            setSpritesSprite[i] = new short[dis.readByte()];
            for (int j = 0; j < setSpritesSprite[i].length; ++j) {
                setSpritesSprite[i][j] = dis.readShort();
            }
        }
        setSpritesOtherSlots = new byte[dis.readByte()][];
        for (int i = 0; i < setSpritesOtherSlots.length; ++i) {
            setSpritesOtherSlots[i] = new byte[2];
            setSpritesOtherSlots[i][0] = dis.readByte();
            setSpritesOtherSlots[i][1] = dis.readByte();
        }
    }

    /**
     * Assigns array references, so both items then share the same sprite arrays.
     */
    public void transferAdditional(InventoryItem from) throws IOException {
        drawMob = from.drawMob;
        drawMobHead = from.drawMobHead;
        drawMobBody = from.drawMobBody;
        setSpritesSlot = from.setSpritesSlot;
        setSpritesSprite = from.setSpritesSprite;
        setSpritesOtherSlots = from.setSpritesOtherSlots;
    }

    public boolean hasStrategGraphic() {
        return setSpritesSlot.length > 0;
    }

    /**
     * Fills 17 slot lists with the race's defaults for the gender, then replaces the list of each
     * slot the item sets. For each slot, orders takes the largest index among the pairs. Each
     * nonempty slot shows the element at its order and empty slots get -1; slot 4 holding [10, 11]
     * with pair (4, 1) yields 11. Any exception is printed and null is returned.
     */
    public StrategGraphic createStrategGraphic(int race, int gender) {
        if (setSpritesSlot.length <= 0) {
            return null;
        }
        try {
            StrategGraphic res = new StrategGraphic();
            Vector temp[] = new Vector[17];
            byte orders[] = new byte[temp.length];
            for (int i = 0; i < temp.length; ++i) {
                temp[i] = new Vector();
                orders[i] = 0;
            }

            StrategRace strRace = StrategRace.strategRaces[race];
            for (int i = 0; i < strRace.spritesSetSlot.length; ++i) {
                // Clearing first makes a later entry for the same slot replace the list instead of
                // appending to it.
                temp[strRace.spritesSetSlot[i]].removeAllElements();
                for (int j = 0; j < strRace.spritesSetSpritesByGender[i].length; ++j) {
                    temp[strRace.spritesSetSlot[i]].addElement(new Short(strRace.spritesSetSpritesByGender[i][j][gender]));
                }
            }

            for (int i = 0; i < setSpritesSlot.length; ++i) {
                temp[setSpritesSlot[i]].removeAllElements();
                for (int j = 0; j < setSpritesSprite[i].length; ++j) {
                    temp[setSpritesSlot[i]].addElement(new Short(setSpritesSprite[i][j]));
                }
                for (int j = 0; j < setSpritesOtherSlots.length; ++j) {
                    if (setSpritesOtherSlots[j][1] > orders[setSpritesOtherSlots[j][0]]) {
                        orders[setSpritesOtherSlots[j][0]] = setSpritesOtherSlots[j][1];
                    }
                }
            }
            for (int i = 0; i < temp.length; ++i) {
                if (temp[i].size() > 0) {
                    res.itemsSprites[i] = ((Short) temp[i].elementAt(orders[i])).shortValue();
                } else {
                    res.itemsSprites[i] = -1;
                }
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void showInMenu(MenuList ml) {
        ml.showTopHintText(description);
        if (drawMob) {
            ml.showMonster(drawMobHead, drawMobBody);
        }
        // The preview uses the race and gender held by Strategist.instance.
        if (hasStrategGraphic()) {
            ml.showStrateg(createStrategGraphic(Strategist.instance.GP_Race, Strategist.instance.GP_Gender));
        }
    }
}
