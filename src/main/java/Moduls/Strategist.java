/*
 * Holds the player's own character: a static shared instance with profile, avatar stats,
 * inventory, trades, party rows, pet state and interface settings. loadStrategFullFromStream fills
 * it from one DataInputStream, reading items through LoadFromStreamItems and loadIndventoryItem
 * and then the quest data. onChanged then derives the pet from the first Higher, recomputes skill
 * totals and effects, and notifies Com. animate runs once per frame to handle regeneration,
 * money-driven Higher activation, status countdowns, animation time and pet following, and draw
 * renders the avatar with the pet in front or behind. The item checks total the needed counts by
 * typeId and subtract inventory stacks from those totals.
 */
package Moduls;

import Base.ClientState;
import Base.Com;

import Engine.Mystery;

import Moduls.quests.QuestStrateg;
import Moduls.quests.QuestSupItemNeed;
import Moduls.strategevents.StrategEventSupportPartyElement;
import Moduls.trading.PlayersTrade;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The position is kept by the MoveableUnitDiscretShort base in cx and cy, and each constructor
 * argument is narrowed to short before being passed to it.
 */
public class Strategist extends MoveableUnitDiscretShort {


    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;

    public static final int CHAT_COMMON_SHOW_ALL = 0;
    public static final int CHAT_COMMON_SHOW_PRIVATES_PARTY = 1;
    public static final int CHAT_COMMON_SHOW_CLAN_PARTY = 2;
    public static final int CHAT_COMMON_SHOW_NONE = 3;

    public static final int GUI_MODE_INVISIBLE = 0;
    public static final int GUI_MODE_HIDE = 1;
    public static final int GUI_MODE_VISIBLE = 2;

    public static final int COMPASS_MODE_TEXT_FLAG = 1;
    public static final int COMPASS_MODE_SIGNES_FLAG = 2;

    /**
     * The shared instance starts at centre 240,240 with zero cd sizes, and every later load
     * overwrites its fields in place.
     */
    public static final Strategist instance = new Strategist(240, 240, 0, 0);
    /**
     * Vector of PlayersTrade; tradeAdd puts the newest trade at index 0, applyIncomeTrades swaps
     * in a whole new vector, and copyTo shares the same vector object.
     */
    public Vector trades = new Vector();

    public static String accountEmail = null;


    /**
     * Holds one of the CHAT_COMMON_* values, read back as a byte by loadStrategFullFromStream.
     */
    public int commonChatShowTypes = 0;
    public boolean isAutoFixItems = true;
    public boolean isAutoCancelTrade = false;
    public boolean isAutoCancelFights = false;
    public boolean isAutoCancelParty = false;
    /**
     * The value 3 is COMPASS_MODE_TEXT_FLAG | COMPASS_MODE_SIGNES_FLAG (1 | 2), so both compass
     * parts start enabled.
     */
    public int compassMode = 3;
    public int guiMode = GUI_MODE_HIDE;
    public boolean guiDrawMiniMap = true;
    /**
     * Stays at -1 until a full profile load sets it from the stream's short.
     */
    public int curMapInd = -1;
    public String curMapId = null;
    /**
     * флаг, расчитывает ли сервер клан для текущего игрока.
     */
    public boolean isInClan = false;
    public String clanIcon = "";
    /**
     * флаг, мы модер или нет
     */
    public boolean isModer = false;


    public int id = 0;

    /* ------------ партия */
    public byte partyState;
    public int partyId;

    public static final byte PARTY = 0;
    public static final byte PARTY_LEADER = 1;
    public static final byte NON_PARTY = 2;

    /**
     * Each row holds three strings: name, current life and max life. The array is rebuilt as a new
     * object under partyInfoLock, so a reader that takes the lock never sees a half-filled array.
     */
    public String[][] partyInfo = new String[0][];
    /**
     * Guards every rebuild of partyInfo in applyPartyInfo, loadPartyInfo and transferPartyInfo.
     */
    public final Object partyInfoLock = new Object();
    /* ------------ */

    /* инвентарь */
    public Vector items = new Vector();
    /* ------------ */

    public int TimeAccum2, LifeAcc;
    public boolean hasMaster;

    //-------------------------------------------- require for draw pet
    public int petB = -1, petH = -1;
    /**
     * Pet position, moved one unit per step in animate. petB and petH are -1 whenever there is no
     * pet, and both draw and animate skip the pet in that case.
     */
    public int petX = -1, petY = -1;
    public int petDirection = 1;
    //--------------------------------------------

    public int GP_FireLevel;
    public int GP_IceLevel;
    public int GP_HeroLevel;

    public boolean protectionStatus = false;
    public long protectionStatusEndTime = 0;

    /**
     * -1 means no VIP status; animate subtracts frame time from vipStatusEndTime and sets this
     * back to -1 once the time reaches zero.
     */
    public byte vipStatus = -1;
    public long vipStatusEndTime = 0;

    /**
     * Added to the base bag size in getMaxInventorySize.
     */
    public int buyedBagSize = 0;
    public int unstableCount = 0;

    public String GP_Name,
            GP_AboutMe;
    public int GP_Heads,
            GP_Gender,
            GP_Level,
            GP_Money,
            GP_Crystals,
            GP_Race;
    public byte watchDirection = 0;
    /**
     * Grows by frame time while the walk/stay state stays the same, and is reset to 0 by animate
     * when the state changes.
     */
    public long animationTime = 0;
    public int animationLastStateType = -1;

    /**
     * Скорость перемещения аватара по карте
     */
    public int avatarWalkSpeed = 1000;
    /**
     * Внешний вид аватара
     */
    public StrategGraphic avatarGraphic = new StrategGraphic();
    /**
     * Спрайт атаки аватара
     */
    public int atackSprite = -2;
    /**
     * точка на стволе оружия (x)(спрайт атаки аватара)
     */
    public int atackBaseX = 0;
    /**
     * точка на стволе оружия (y)(спрайт атаки аватара)
     */
    public int atackBaseY = -13;
    /**
     * смещение, задержка каждого спрайта атаки при прорисовке
     */
    public int atackLatency = 0;

    public int avatarRegeneration;
    public int avatarArmor;

    public int avatarAtack;
    public int avatarLife;
    public int avatarHit;
    public int avatarSpeed;
    public int avatarDmg;
    public int avatarLifeCur;
    public int avatarHitCur;
    public int avatarSpeedCur;
    public int avatarDmgCur;
    public int avatarAtackDistance;

    public int maxFireLvl, maxIceLvl;

    public int GP_MaxTroops;
    public int GP_NextLevelExp;
    public int GP_TemperTime;
    public int GP_AddTemperature;
    public int GP_Life;
    public int GP_Prisoners;
    public int GP_Temperature;
    public int[] GP_SelfSkillsLevels;
    public int[] GP_AddSkillsLevels;
    public int[] GP_TotalSkillsLevels;
    //-------------------------------------------- require for calculate experience
    public int GP_Exp;
    public int GP_SkillPoints;
    //--------------------------------------------
    public int[] GP_Effects = new int[20];
    /**
     * Cleared on each full load but never read from the stream there, so it stays empty after
     * loadStrategFullFromStream.
     */
    public Vector GP_Army = new Vector();
    /**
     * Vector of Higher. Element 0 supplies the pet's head and body in onChanged, and animate
     * toggles each element's Active flag as money runs out and comes back.
     */
    public Vector GP_Highers = new Vector();
    /**
     * Set after the Highers have been switched off for lack of money, so the switch-off and the
     * switch-back each run once per change instead of every frame.
     */
    public boolean was_deactive_highs;
    public static int cd_wi = 0;
    public static int cd_hi = 0;

    /**
     * Skill arrays start at Skill.MaxSkills entries; loadStrategFullFromStream later replaces the
     * self and additional arrays with sizes taken from the stream.
     */
    public Strategist(int cX, int cY, int cdW, int cdH) {
        super((short) cX, (short) cY, (short) cdW, (short) cdH);
        GP_Heads = 0;
        GP_Temperature = 0;
        TimeAccum2 = 0;
        LifeAcc = 0;
        items.removeAllElements();
        GP_SelfSkillsLevels = new int[Skill.MaxSkills];
        GP_AddSkillsLevels = new int[Skill.MaxSkills];
        GP_TotalSkillsLevels = new int[Skill.MaxSkills];
    }


    public int tradesCount() {
        return trades.size();
    }

    /**
     * Checks both sides of each trade and returns the first trade in which playerId appears on
     * either side, or null.
     */
    public PlayersTrade tradeFindWithPlayerId(final int playerId) {
        for (int i = 0; i < trades.size(); i++) {
            PlayersTrade trade = (PlayersTrade) trades.elementAt(i);
            if (trade.suggestion1.playerId == playerId) {
                return trade;
            }
            if (trade.suggestion2.playerId == playerId) {
                return trade;
            }
        }
        return null;
    }

    /**
     * Linear search by trade id; returns the first match or null.
     */
    public PlayersTrade tradeFind(final int id) {
        for (int i = 0; i < trades.size(); i++) {
            PlayersTrade trade = (PlayersTrade) trades.elementAt(i);
            if (trade.id == id) {
                return trade;
            }
        }
        return null;
    }

    /**
     * Removes only the first trade with this id and returns it, or null when there is none.
     */
    public PlayersTrade tradeRemove(final int id) {
        for (int i = 0; i < trades.size(); i++) {
            PlayersTrade trade = (PlayersTrade) trades.elementAt(i);
            if (trade.id == id) {
                trades.removeElementAt(i);
                return trade;
            }
        }
        return null;
    }

    /**
     * Replaces any trade with the same id and puts the new one at the front. Example: with [A(id
     * 5), B(id 7)], adding C(id 7) leaves [C, A] and returns B; with no match it returns null.
     */
    public PlayersTrade tradeAdd(PlayersTrade playersTrade) {
        PlayersTrade res = null;
        for (int i = 0; i < trades.size(); i++) {
            PlayersTrade trade = (PlayersTrade) trades.elementAt(i);
            if (trade.id == playersTrade.id) {
                trades.removeElementAt(i);
                res = trade;
                break;
            }
        }
        trades.insertElementAt(playersTrade, 0);
        return res;
    }

    /**
     * Sums the counts of every stack with this typeId, whatever the durability.
     */
    public int getItemsTotalCount(long typeId) {
        int res = 0;
        for (Enumeration enu = items.elements(); enu.hasMoreElements(); ) {
            InventoryItem inventoryItem = (InventoryItem) enu.nextElement();
            if (inventoryItem.typeId == typeId) {
                res += inventoryItem.count;
            }
        }
        return res;
    }

    /**
     * True only when no needed type is left short after subtracting the inventory.
     */
    public boolean isEnoughtItems(ItemSimple[] need, boolean checkDurability) {
        Hashtable work = isEnoughtItemsTempStep(need, checkDurability);
        return work.size() <= 0;
    }

    /**
     * Returns one remainder per short type, holding the count still missing. The order follows the
     * Hashtable key enumeration, not the order of need.
     */
    public ItemSimple[] isEnoughtItemsCount(ItemSimple[] need, boolean checkDurability) {
        Hashtable work = isEnoughtItemsTempStep(need, checkDurability);
        ItemSimple[] res = new ItemSimple[work.size()];
        int i = 0;
        for (Enumeration enu = work.keys(); enu.hasMoreElements(); i++) {
            Long key = (Long) enu.nextElement();
            res[i] = (ItemSimple) work.get(key);
        }
        return res;
    }

    /**
     * First merges need by typeId into stored copies, so later count changes hit the map entries
     * and not the caller's array. Then each inventory stack is subtracted, and fully covered types
     * are dropped. With checkDurability, stacks below maxDurability are skipped. Example: need
     * {type 3 x2, type 3 x4} gives {3:6}; stacks of type 3 with 4 and 5 leave 2, then -3, so the
     * type is removed.
     */
    private Hashtable isEnoughtItemsTempStep(ItemSimple[] need, boolean checkDurability) {
        Hashtable work = new Hashtable();
        for (int i = need.length - 1; i >= 0; i--) {
            ItemSimple needEl = need[i];
            Long aLong = new Long(needEl.typeId);
            ItemSimple c = (ItemSimple) work.get(aLong);
            if (c == null) {
                work.put(aLong, needEl.copy());
            } else {
                c.count += needEl.count;
            }
        }
        for (Enumeration enu = items.elements(); enu.hasMoreElements(); ) {
            InventoryItem inventoryItem = (InventoryItem) enu.nextElement();
            if (checkDurability && inventoryItem.durability < inventoryItem.maxDurability) {
                continue;
            }
            Long aLong = new Long(inventoryItem.typeId);
            ItemSimple itemSimple = (ItemSimple) work.get(aLong);
            if (itemSimple != null) {
                int left = itemSimple.count - inventoryItem.count;
                if (left <= 0) {
                    work.remove(aLong);
                } else {
                    itemSimple.count = left;
                }
            }
        }
        return work;
    }

    /**
     * Returns null both when nothing is missing and when some missing type has availableInMarket
     * false. Otherwise it returns the first matching need entry for a missing type. That entry is
     * the caller's original element, not the remaining count, and later matches are still checked
     * for market availability.
     */
    public QuestSupItemNeed isEnoughtItemsJustFromMarket(QuestSupItemNeed[] need, boolean checkDurability) {
        Hashtable work = isEnoughtItemsTempStep(need, checkDurability);
        QuestSupItemNeed res = null;
        for (Enumeration enu = work.keys(); enu.hasMoreElements(); ) {
            // The Long key is auto-unboxed, so the comparison with need[i].typeId is a numeric
            // comparison.
            long key = (Long) enu.nextElement();
            for (int i = 0; i < need.length; i++) {
                if (need[i].typeId == key) {
                    if (!need[i].availableInMarket) {
                        return null;
                    } else if (res != null) {
                        continue;
                    }
                    res = need[i];
                }
            }
        }
        return res;
    }

    /**
     * count is only a local copy being reduced stack by stack; a count of 0 or less returns true
     * at once, even with an empty inventory.
     */
    public boolean isEnoughtItems(long itemTypeId, int count, boolean checkDurability) {
        for (Enumeration enu = items.elements(); enu.hasMoreElements(); ) {
            InventoryItem inventoryItem = (InventoryItem) enu.nextElement();
            if (inventoryItem.typeId == itemTypeId) {
                if (!checkDurability || inventoryItem.durability >= inventoryItem.maxDurability) {
                    count -= inventoryItem.count;
                }
            }
        }
        return count <= 0;
    }

    /**
     * Example: a base size of 20, hero level 3 and 5 bought slots give 28 slots.
     */
    public int getMaxInventorySize() {
        return Com.c_max_bag_size + GP_HeroLevel + buyedBagSize;
    }

    /**
     * Weight counts stacks, not item units. With 10 stacks, 2 of them flagged unweight, the weight
     * is 8.
     */
    public int getItemsWeight() {
        return items.size() - getUnweightItemsCount();
    }

    public int getUnweightItemsCount() {
        int res = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            InventoryItem el = (InventoryItem) items.elementAt(i);
            if (el.unweight) {
                res++;
            }
        }
        return res;
    }

    public int forcePower = 0;

    /**
     * Reads cx and cy after reset, so the pet starts on the avatar's position with a random
     * facing, and the regeneration and animation accumulators start from zero.
     */
    public void InitSecond(int cX, int cY) {
        reset((short) cX, (short) cY);
        TimeAccum2 = 0;
        LifeAcc = 0;
        animationTime = 0;
        was_deactive_highs = false;
        petX = (int) cx;
        petY = (int) cy;
        petDirection = (Mystery.RandInt(2) == 0 ? 1 : 0);
    }

    public void Init(int cX, int cY) {
        InitSecond(cX, cY);
    }

    /**
     * Пересчитывает суммарные уровни скиллов (собственные + дополнительные,
     * не выше максимального уровня скилла) и накопленные от них эффекты.
     */
    public void CalculateSkills() {
        // REFRESH EFFECTS
        for (int i = 0; i < 20; i++) {
            // Effects are rebuilt from scratch on each call, so calling again never stacks old
            // values.
            GP_Effects[i] = 0;
        }
        // Self levels can be resized by the stream, so the totals array follows their length. The
        // loop below still runs to Skill.MaxSkills, so the self and additional arrays need at
        // least that many entries.
        if (GP_TotalSkillsLevels.length != GP_SelfSkillsLevels.length) {
            GP_TotalSkillsLevels = new int[GP_SelfSkillsLevels.length];
        }
        // Scratch buffer: each skill's modifications are written here, added into GP_Effects, and
        // zeroed before the next skill.
        int[] efs = new int[20];
        for (int i = 0; i < Skill.MaxSkills; i++) {
            GP_TotalSkillsLevels[i] = GP_SelfSkillsLevels[i] + GP_AddSkillsLevels[i];
            // Caps the level at the last index of valueBySkillLvl. Example: a table of length 6
            // with self 4 and additional 3 gives min(7, 5) = 5.
            GP_TotalSkillsLevels[i] = Math.min(GP_TotalSkillsLevels[i], Skill.Skills[i].valueBySkillLvl.length - 1);
            Skill.Skills[i].GetModification(efs, (int) GP_TotalSkillsLevels[i]);
            for (int j = 0; j < 20; j++) {
                GP_Effects[j] += efs[j];
                efs[j] = 0;
            }
        }
    }

    public int getXForCamera() {
        return cx;
    }

    /**
     * The camera aims 24 units above the unit's position.
     */
    public int getYForCamera() {
        return cy - 24;
    }

    /**
     * Per-frame update. Facing, life regeneration, Higher activation, status timers, animation
     * time and pet following all use Mystery.FrameTimeI.
     */
    public void animate() {
        // Directions 0-2 face one way and 4-6 the other; 3 and 7 keep the previous watchDirection.
        switch (moveLastDirection8D) {
            case 0:
            case 1:
            case 2:
                watchDirection = 0;
                break;
            case 4:
            case 5:
            case 6:
                watchDirection = 1;
                break;
            default:
                break;
        }
        // Regeneration time only builds up while ClientState reports 4.
        if (ClientState.instance.get() == 4) {
            TimeAccum2 += (int) (Mystery.FrameTimeI);
        }
        int wasGL = GP_Life;

        // Each whole 100 ms adds avatarLife*avatarRegeneration/60 thousandths of life. Example:
        // life 300 and regeneration 2 add 10 per tick, so 100 ticks (10 s) add 1000, which is 1
        // life point.
        while (TimeAccum2 >= 100) {
            LifeAcc += (avatarLife * (long) avatarRegeneration) / 60;
            TimeAccum2 -= 100;
        }
        // Whole points move into GP_Life and the remainder under 1000 stays for later frames.
        if (LifeAcc / 1000 > 0) {
            GP_Life += (LifeAcc / 1000);
            LifeAcc %= 1000;
        }
        // Regenerated life is capped at avatarLife.
        int maxHC = avatarLife;
        if (GP_Life > maxHC) {
            if (GP_Life < maxHC) {
                GP_Life = wasGL;
            } else {
                GP_Life = maxHC;
            }
        }
        boolean b = false;
        // Проверка на наличие денег для следования и для скиллов...
        if (GP_Money <= 0) {
            GP_Money = 0;
            if (!was_deactive_highs) {
                was_deactive_highs = true;
                b = true;
                GP_Money = 0;
                for (int i = 0; i < GP_Highers.size(); i++) {
                    if (((Higher) GP_Highers.elementAt(i)).curCost != 0) {
                        ((Higher) GP_Highers.elementAt(i)).Active = false;
                    }
                }
            }
        } else if (was_deactive_highs) {
            was_deactive_highs = false;
            b = true;
            for (int i = 0; i < GP_Highers.size(); i++) {
                ((Higher) GP_Highers.elementAt(i)).Active = true;
            }
        }
        if (b) {
            CalculateSkills();
        }
        // VIP and protection both count down by frame time and clear themselves at zero.
        if (vipStatus >= 0) {
            vipStatusEndTime -= Mystery.FrameTimeI;
            if (vipStatusEndTime <= 0) {
                vipStatusEndTime = 0;
                vipStatus = -1;
            }
        }
        if (protectionStatus) {
            protectionStatusEndTime -= Mystery.FrameTimeI;
            if (protectionStatusEndTime <= 0) {
                protectionStatusEndTime = 0;
                protectionStatus = false;
            }
        }
        // A change between walking and standing restarts animationTime so the new animation plays
        // from its first frame.
        int curStateType = isMoving() ? StrategAnimGroup.ANIMATION_STATE_WALK : StrategAnimGroup.ANIMATION_STATE_STAY;
        if (animationLastStateType != curStateType) {
            animationTime = 0;
            animationLastStateType = curStateType;
        } else {
            animationTime += Mystery.FrameTimeI;
        }
        // Moves the pet one unit per iteration until its squared distance is within
        // Com.c_pet_dest_sqr_max. When the pet's y is greater than the avatar's, y always drops
        // and x heads toward the c_pet_off_x_up offset; otherwise x heads toward the avatar and y
        // rises only while dy > 0. petDirection is 1 after a step to lower x and 0 after a step to
        // higher x.
        if (petB > -1 && petH > -1) {
            int dx = cx - petX;
            int dy = cy - petY;
            while (dx * dx + dy * dy > Com.c_pet_dest_sqr_max) {
                if (dy < 0) {
                    if (dx < Com.c_pet_off_x_up) {
                        --petX;
                        petDirection = 1;
                    }
                    if (dx > Com.c_pet_off_x_up) {
                        ++petX;
                        petDirection = 0;
                    }
                    --petY;
                } else {
                    if (dx < 0) {
                        --petX;
                        petDirection = 1;
                    }
                    if (dx > 0) {
                        ++petX;
                        petDirection = 0;
                    }
                    if (dy > 0) {
                        ++petY;
                    }
                }
                dx = cx - petX;
                dy = cy - petY;
            }
        }
    }

    /**
     * The target is (pX,pY) mirrored through the avatar. Example: the avatar at (100,100) and a
     * point at (90,100) give a target of (110,100), so the single collision-checked step moves
     * away from the point.
     */
    public void OffsetFromPoint(TileMap Map, int pX, int pY) {
        int pr = getMoveDirectionToTarget(cx + cx - pX, cy + cy - pY);
        collidMoveStep(pr, Map);
    }

    /**
     * The pet is drawn before the avatar when petY <= dy and after it otherwise, so a pet lower
     * than the draw position overlaps the avatar. A standing pet passes Com.petOffHead as the last
     * argument, and a moving pet passes Com.petOffBody in the one before it.
     */
    public void draw(Graphics g, int dx, int dy) {
        boolean petD = petH > -1 && petB > -1;
        if (petD && petY <= dy) {
            if (isStaing()) {
                Legionery.draw(g, petX, petY, petB, petH, petDirection, 0, Com.petOffHead);
            } else {
                Legionery.draw(g, petX, petY, petB, petH, petDirection, Com.petOffBody, 0);
            }
        }
        avatarGraphic.draw(g, dx, dy, watchDirection, isMoving() ? StrategAnimGroup.ANIMATION_STATE_WALK : StrategAnimGroup.ANIMATION_STATE_STAY, animationTime, true);
        if (petD && petY > dy) {
            if (isStaing()) {
                Legionery.draw(g, petX, petY, petB, petH, petDirection, 0, Com.petOffHead);
            } else {
                Legionery.draw(g, petX, petY, petB, petH, petDirection, Com.petOffBody, 0);
            }
        }
    }

    /**
     * Many fields are assigned by reference: items, trades, GP_Army, GP_Highers, both skill level
     * arrays, avatarGraphic and partyInfo, so later changes through either object are seen by
     * both. Party state and id, clan fields, pet position and the accumulators are not copied.
     */
    public void copyTo(Strategist toStr) {
        toStr.curMapInd = curMapInd;
        toStr.curMapId = curMapId;
        toStr.id = id;
        toStr.GP_Name = GP_Name;
        toStr.GP_Race = GP_Race;
        toStr.GP_Heads = GP_Heads;
        toStr.GP_Level = GP_Level;
        toStr.GP_Money = GP_Money;
        toStr.GP_Temperature = GP_Temperature;
        toStr.GP_Exp = GP_Exp;
        toStr.GP_SkillPoints = GP_SkillPoints;
        toStr.GP_Prisoners = GP_Prisoners;
        toStr.cx = this.cx;
        toStr.cy = this.cy;
        toStr.avatarWalkSpeed = this.avatarWalkSpeed;
        toStr.avatarGraphic = this.avatarGraphic;
        toStr.atackSprite = this.atackSprite;
        toStr.atackBaseX = this.atackBaseX;
        toStr.atackBaseY = this.atackBaseY;
        toStr.atackLatency = this.atackLatency;
        toStr.GP_AboutMe = this.GP_AboutMe;
        toStr.GP_Crystals = this.GP_Crystals;
        toStr.GP_MaxTroops = this.GP_MaxTroops;
        toStr.GP_TemperTime = this.GP_TemperTime;
        toStr.GP_AddTemperature = this.GP_AddTemperature;
        toStr.GP_NextLevelExp = this.GP_NextLevelExp;
        toStr.GP_SelfSkillsLevels = this.GP_SelfSkillsLevels;
        toStr.GP_AddSkillsLevels = this.GP_AddSkillsLevels;
        toStr.GP_Army = this.GP_Army;
        toStr.GP_Highers = this.GP_Highers;
        toStr.GP_FireLevel = this.GP_FireLevel;
        toStr.GP_IceLevel = this.GP_IceLevel;
        toStr.GP_HeroLevel = this.GP_HeroLevel;
        toStr.protectionStatus = this.protectionStatus;
        toStr.protectionStatusEndTime = this.protectionStatusEndTime;
        toStr.vipStatus = this.vipStatus;
        toStr.vipStatusEndTime = this.vipStatusEndTime;
        toStr.buyedBagSize = this.buyedBagSize;
        toStr.GP_Gender = this.GP_Gender;
        toStr.items = this.items;
        toStr.unstableCount = this.unstableCount;
        toStr.avatarLife = this.avatarLife;
        toStr.avatarHit = this.avatarHit;
        toStr.avatarSpeed = this.avatarSpeed;
        toStr.avatarLifeCur = this.avatarLifeCur;
        toStr.avatarHitCur = this.avatarHitCur;
        toStr.avatarSpeedCur = this.avatarSpeedCur;
        toStr.avatarArmor = this.avatarArmor;
        toStr.avatarAtackDistance = this.avatarAtackDistance;
        toStr.avatarAtack = this.avatarAtack;
        toStr.avatarDmg = this.avatarDmg;
        toStr.avatarDmgCur = this.avatarDmgCur;
        toStr.hasMaster = this.hasMaster;
        toStr.GP_Life = this.GP_Life;
        toStr.avatarRegeneration = this.avatarRegeneration;
        toStr.petH = this.petH;
        toStr.petB = this.petB;
        toStr.commonChatShowTypes = this.commonChatShowTypes;
        toStr.isAutoFixItems = this.isAutoFixItems;
        toStr.isAutoCancelFights = this.isAutoCancelFights;
        toStr.isAutoCancelTrade = this.isAutoCancelTrade;
        toStr.isAutoCancelParty = this.isAutoCancelParty;
        toStr.guiMode = this.guiMode;
        toStr.compassMode = this.compassMode;
        toStr.guiDrawMiniMap = this.guiDrawMiniMap;
        toStr.isModer = this.isModer;
        toStr.trades = this.trades;
        toStr.partyInfo = this.partyInfo;
        toStr.maxFireLvl = this.maxFireLvl;
        toStr.maxIceLvl = this.maxIceLvl;


        // Rebuilds GP_TotalSkillsLevels and GP_Effects in the target from the shared self and
        // additional levels.
        toStr.CalculateSkills();
    }

    /**
     * Sets party state, id and member rows together under the lock, so readers that take the lock
     * see a matching set.
     */
    public void applyPartyInfo(byte partyState, int partyId, StrategEventSupportPartyElement[] party) {
        synchronized (partyInfoLock) {
            this.partyState = partyState;
            this.partyId = partyId;
            this.partyInfo = new String[party.length][];
            for (int i = 0; i < party.length; i++) {
                this.partyInfo[i] = new String[3];
                this.partyInfo[i][0] = party[i].name;
                this.partyInfo[i][1] = String.valueOf(party[i].life);
                this.partyInfo[i][2] = String.valueOf(party[i].maxLife);
            }
        }
    }

    /**
     * Wire format is a signed byte count, then for each member a UTF name, an int life and an int
     * max life. Only the rows change here; partyState and partyId are left as they were.
     */
    public void loadPartyInfo(DataInputStream ds) throws IOException {
        final int count = ds.readByte();
        synchronized (partyInfoLock) {
            this.partyInfo = new String[count][];
            for (int i = 0; i < count; i++) {
                this.partyInfo[i] = new String[3];
                this.partyInfo[i][0] = ds.readUTF();
                this.partyInfo[i][1] = String.valueOf(ds.readInt());
                this.partyInfo[i][2] = String.valueOf(ds.readInt());
            }
        }
    }

    /**
     * Same row building as applyPartyInfo, but partyState and partyId stay unchanged.
     */
    public void transferPartyInfo(StrategEventSupportPartyElement[] from) throws IOException {
        synchronized (partyInfoLock) {
            this.partyInfo = new String[from.length][];
            for (int i = 0; i < from.length; i++) {
                this.partyInfo[i] = new String[3];
                this.partyInfo[i][0] = from[i].name;
                this.partyInfo[i][1] = String.valueOf(from[i].life);
                this.partyInfo[i][2] = String.valueOf(from[i].maxLife);
            }
        }
    }

    /**
     * Takes the pet's head and body from the first Higher, or -1 when there are none. The pet is
     * moved to the base offset only when its look actually changed, then skills are recomputed
     * before Com is notified with the mainThread flag.
     */
    public void onChanged(boolean mainThread) {
        int wasH = petH;
        int wasB = petB;
        petH = -1;
        petB = -1;
        if (GP_Highers.size() > 0) {
            petH = ((Higher) GP_Highers.elementAt(0)).HeadInd;
            petB = ((Higher) GP_Highers.elementAt(0)).BodyInd;
        }
        if (petH != wasH || petB != wasB) {
            petX = this.cx + Com.c_pet_off_base_x;
            petY = this.cy + Com.c_pet_off_base_y;
        }
        CalculateSkills();
        Com.onStrategChanged(mainThread);
    }

    /**
     * The read order is the wire format and must match the writer field for field. Temperature,
     * prisoners, temper time (Integer.MAX_VALUE) and added temperature are set locally rather than
     * read. No skill recalculation happens here; onChanged or CalculateSkills has to run
     * afterwards to refresh totals, effects and the pet.
     */
    public void loadStrategFullFromStream(DataInputStream ds) throws Exception {
        this.id = ds.readInt();
        this.GP_Name = ds.readUTF();
        this.GP_Race = ds.readByte();
        this.GP_Level = ds.readShort();
        this.GP_Money = ds.readInt();
        this.GP_Temperature = 0;
        this.GP_Exp = ds.readInt();
        this.GP_SkillPoints = ds.readShort();
        this.GP_Prisoners = 0;
        // Coordinates arrive as ints and are narrowed to short, so values outside the short range
        // wrap.
        this.cx = (short) ds.readInt();
        this.cy = (short) ds.readInt();
        curMapInd = ds.readShort();
        curMapId = ds.readUTF();
        this.GP_AboutMe = ds.readUTF();
        this.GP_Crystals = ds.readInt();
        this.avatarGraphic.readFromNet(ds);
        this.atackSprite = ds.readShort();
        this.atackBaseX = ds.readShort();
        this.atackBaseY = ds.readShort();
        this.atackLatency = ds.readInt();
        this.GP_MaxTroops = ds.readByte();
        this.GP_TemperTime = Integer.MAX_VALUE;
        this.GP_AddTemperature = 0;
        this.GP_NextLevelExp = ds.readInt();
        // The array length comes from a signed byte in the stream, so it replaces whatever size
        // the constructor chose.
        this.GP_SelfSkillsLevels = new int[ds.readByte()];
        for (int i = 0; i < this.GP_SelfSkillsLevels.length; i++) {
            this.GP_SelfSkillsLevels[i] = ds.readShort();
        }
        GP_Army.removeAllElements();
        int higherCount = ds.readByte();
        this.GP_Highers.removeAllElements();
        // Each Higher is appended first and then filled from the stream through lastElement.
        for (int i = 0; i < higherCount; i++) {
            this.GP_Highers.addElement(new Higher());
            ((Higher) this.GP_Highers.lastElement()).LoadFromStream(ds);
        }
        GP_FireLevel = ds.readInt();
        GP_IceLevel = ds.readInt();
        GP_HeroLevel = ds.readInt();
        GP_Gender = ds.readByte();
        vipStatus = ds.readByte();
        vipStatusEndTime = ds.readLong();
        protectionStatus = ds.readBoolean();
        protectionStatusEndTime = ds.readLong();
        buyedBagSize = ds.readInt();
        this.LoadFromStreamItems(ds);
        this.avatarLife = ds.readInt();
        this.avatarHit = ds.readInt();
        this.avatarSpeed = ds.readInt();
        this.avatarDmg = ds.readInt();
        this.avatarLifeCur = ds.readInt();
        this.avatarHitCur = ds.readInt();
        this.avatarSpeedCur = ds.readInt();
        this.avatarDmgCur = ds.readInt();
        this.avatarArmor = ds.readInt();
        this.avatarAtack = ds.readInt();
        this.avatarAtackDistance = ds.readInt();
        this.avatarWalkSpeed = ds.readInt();
        this.maxFireLvl = ds.readInt();
        this.maxIceLvl = ds.readInt();
        this.hasMaster = ds.readBoolean();
        this.GP_Life = ds.readInt();
        this.avatarRegeneration = ds.readInt();
        this.isModer = ds.readBoolean();
        this.GP_AddSkillsLevels = new int[ds.readByte()];
        for (int i = 0; i < this.GP_AddSkillsLevels.length; i++) {
            this.GP_AddSkillsLevels[i] = ds.readShort();
        }
        this.isAutoCancelTrade = ds.readBoolean();
        this.isAutoCancelFights = ds.readBoolean();
        this.isAutoCancelParty = ds.readBoolean();
        this.isAutoFixItems = ds.readBoolean();
        this.commonChatShowTypes = ds.readByte();
        this.guiMode = ds.readByte();
        this.guiDrawMiniMap = ds.readBoolean();
        this.compassMode = ds.readByte();
        // Quest lists follow the profile in the same stream, so they must be read last.
        QuestStrateg.instance.loadFromStreamJustQuests(ds, true);
        QuestStrateg.instance.loadFromStreamJustDone(ds, true);
    }

    /**
     * Replaces the vector reference instead of merging, so objects that shared the old vector
     * through copyTo keep the old one.
     */
    public void applyIncomeTrades(Vector trades) {
        this.trades = trades;
    }

    /**
     * Marks every current stack as stable; stacks loaded later keep the isStable flag read from
     * the stream.
     */
    public void stableAllItems() {
        for (int i = 0; i < items.size(); i++) {
            InventoryItem item = (InventoryItem) items.elementAt(i);
            item.isStable = true;
        }
    }

    /**
     * The list is cleared before reading a short count of items and a trailing int unstableCount.
     * If a read fails partway, the items read so far stay in the list.
     */
    public void LoadFromStreamItems(DataInputStream ds) throws IOException {
        this.items.removeAllElements();
        int itemCount = ds.readShort();
        for (int i = 0; i < itemCount; i++) {
            InventoryItem it = loadIndventoryItem(ds);
            this.items.addElement(it);
        }
        unstableCount = ds.readInt();
    }

    /**
     * Reads one item in the fixed wire order. Several blocks are present only when a preceding
     * flag or state says so, and any change has to match the writer exactly.
     */
    public static InventoryItem loadIndventoryItem(DataInputStream dis) throws IOException {
        byte count;
        InventoryItem it = new InventoryItem();
        //1
        it.id = dis.readInt();
        it.typeId = dis.readInt();
        it.count = dis.readShort();
        it.state = dis.readByte();
        //2
        it.durability = dis.readInt();
        //3 уровень, для каждого итема
        it.upgradeLevel = dis.readInt();
        //4 может ли пользоваться
        it.canUse = dis.readBoolean();
        //5 улучшения
        count = dis.readByte();
        // Upgrades are a byte count of (byte key, int value) pairs put into a cleared map, so a
        // repeated key keeps the last value.
        it.upgrades.clear();
        for (int i = 0; i < count; i++) {
            it.upgrades.put(new Byte(dis.readByte()), new Integer(dis.readInt()));
        }
        //6 флаг дешевых апгрейдов
        it.isCanUpgradeCheap = dis.readBoolean();
        //7
        it.openState = dis.readByte();
        // Only openState 2 carries an embedded item, while any positive openState carries an info
        // string.
        if (it.openState == 2) {
            it.openItem = ItemSimple.readInstance(dis);
        }
        if (it.openState > 0) {
            it.openInfo = dis.readUTF();
        }
        //8
        it.forgeAvail = dis.readBoolean();
        // The forge block (info, crystals, long gold, can-flag) is present only when forgeAvail is
        // true.
        if (it.forgeAvail) {
            it.forgeInfo = dis.readUTF();
            it.forgeNeedCrys = dis.readInt();
            it.forgeNeedGold = dis.readLong();
            it.forgeCan = dis.readBoolean();
        }
        //9
        it.maxUpgrade = dis.readInt();
        //10
        it.icon = dis.readUTF();
        it.name = dis.readUTF();
        it.description = dis.readUTF();
        // The item reads its own extra fields here, between the description and useType.
        it.readAdditional(dis);
        it.useType = dis.readByte();
        it.costGold = dis.readInt();
        it.crysSell = dis.readInt();
        it.costCrys = dis.readInt();
        it.resell = dis.readBoolean();
        it.justInClan = dis.readBoolean();
        it.unsoldeable = dis.readBoolean();
        it.unweight = dis.readBoolean();
        it.repairCost = dis.readInt();
        it.maxDurability = dis.readInt();
        it.useable = dis.readBoolean();
        it.putonable = dis.readBoolean();
        it.canMutateInd = dis.readByte();
        it.canBeMutatedInd = dis.readByte();
        it.isStable = dis.readBoolean();
        it.battleSlot = dis.readByte();

        it.isCanSpawn = dis.readBoolean();
        // The spawn description and eight cheap-upgrade flags follow only when isCanSpawn is true.
        if (it.isCanSpawn) {
            it.spawnDescription = dis.readUTF();
            it.upgradeCheapSpeed = dis.readBoolean();
            it.upgradeCheapPull = dis.readBoolean();
            it.upgradeCheapAnswer = dis.readBoolean();
            it.upgradeCheapFriends = dis.readBoolean();
            it.upgradeCheapParalize = dis.readBoolean();
            it.upgradeCheapPoison = dis.readBoolean();
            it.upgradeCheapHitDist = dis.readBoolean();
            it.upgradeCheapHealth = dis.readBoolean();
        }

        // Four base and four current stat changes end every item record.
        it.changeHitPowerBase = dis.readInt();
        it.changeLifeBase = dis.readInt();
        it.changeAtackBase = dis.readInt();
        it.changeDefenceBase = dis.readInt();
        it.changeHitPowerNow = dis.readInt();
        it.changeLifeNow = dis.readInt();
        it.changeAtackNow = dis.readInt();
        it.changeDefenceNow = dis.readInt();
        return it;

    }
}
