package Base;

import Engine.AnimSost;
import Engine.AnimSprite;

import Moduls.ImageLevelAreaDesc;

import com.welvoto.framework.FrameWork;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import ralroto.Battle;

/**
 * Images shared by the whole client.
 *
 * Client images are jar resources under /Data/All/: loading/ (spinner), itrfc/ (HUD, chat and world
 * map icons), battle/ and battle/buff/ (battle icons), Cursors/0..10.png, anim/0..38.png. Every
 * anim/N.png is a horizontal strip of 32-pixel frames played at 100 ms per frame, so the frame
 * count is the strip width / 32.
 *
 * Server data (DataOutputStream encoding, big-endian; UTF is writeUTF; every reply body starts
 * after the int packet id that Com.smallReq reads):
 * - loadStrategGameImages, request 1000000 {int 971, int strategsLevel, short phase}, once per
 *   phase 0..strategGameImagesPhasesCount-1 (render type 1): int len; byte[len] PNG. The image is
 *   strategGameImages[phase], the index the sprite descriptions of request 973 read.
 * - loadAddingAnimSprites, request 1000000 {int 996} (render type 2: {int 995, int tilesLevel,
 *   int decorsLevel, int monstersLevel, int drawAuras ? 0 : 1, int strategsLevel}): short count
 *   (at least 45); count times an ImageLevelAreaDesc: UTF imgName (key of an image already in
 *   ImagesCach, e.g. from request 997), int rx, int ry, int rw, int rh, int numFrames, int
 *   frameTime, int addingCount, addingCount times int. In render type 2 Com reads two more
 *   ImageLevelAreaDesc after them (small and clan font).
 * - loadAnimSprites(DataInputStream), only with drawAuras, request 1000000 {int 965, int
 *   animSpritesLevel} (render type 2: {int 994, int decorsLevel, int monstersLevel, int 0, int
 *   strategsLevel}), after the creature data that Legionery.LoadTypes reads and before the aura
 *   types: short count; count times (byte numFrames, short animTime, int len, byte[len] PNG strip
 *   of numFrames equal frames). Index i is the AuraType.sprite value i.
 */
public class ImagesGlobal
{
    public static Image loadingSmoke0, loadingSmoke1, loadingSnake;

    public static Image iconChatDisable, iconChatCommon, iconChatCommonSelect, iconChatPrivate, iconChatPrivateSelect,
            iconChatClan, iconChatClanSelect, iconChatParty, iconChatPartySelect;
    public static Image uiSideArrow, playersIcon, joystickStick, questCompass, questMinimapHave, questMinimapDone;
    public static Image worldMapPlayerPosition, worldMapQuest;

    public static Image iconBattleFriends, iconBattleEnemys, iconAtack, iconStepBack, iconSurrender;
    public static Image iconParalized, iconPoisoned, iconStopSkills, heartAcid, heartRegen;
    public static Image effectIconStand, effectIconProtection, effectIconDesarm;
    public static Image deadHero, deadMob, hitEffectKrit, hitEffectBlock, hitEffectDodge;
    public static Image iconBattleOffscreenMy, iconBattleOffscreenFriend, iconBattleOffscreenEnemy;

    public static Image buffAcidAdd, buffAcidRem, buffAnswerDown, buffAnswerUp, buffAtackDown, buffAtackUp,
            buffDamageDown, buffDamageUp, buffDefenceDown, buffDefenceUp, buffEnemysDown, buffEnemysUp,
            buffFriendsDown, buffFriendsUp, buffHealthDown, buffHealthUp, buffMoveDown, buffMoveUp,
            buffParalizeRem, buffPoisAdd, buffPoisRem, buffRangeDown, buffRangeUp, buffRegenAdd,
            buffSpeedDown, buffSpeedUp;

    public static Image[] Cursors;
    /** One per rage level (Battle.c_rage_Levels). */
    public static Image[] ragesIcons;
    /** One per Battle.c_atack_images_inds entry; all null, so BattleUnit draws the attack sprite instead. */
    public static Image[] battleAtacksIconsOverHead;

    public static AnimSprite[] animClientSprites;
    public static AnimSost[] GSprtsSost;
    public static AnimSprite[] animServerSprites;
    public static ImageLevelAreaDesc[] addingAnimSprites;

    public static int strategGameImagesPhasesCount;
    public static Image[] strategGameImages;

    // every client image, in load order, for addForAtlasing
    private static Vector clientImages = new Vector();

    private static Image load(String path)
    {
        Image img = Image.createImage(path);
        clientImages.addElement(img);
        return img;
    }

    // TrackBar paints these, so they load before PrBarTh exists
    public static void loadBaseImages()
    {
        loadingSmoke0 = load("/Data/All/loading/smoke0.png");
        loadingSmoke1 = load("/Data/All/loading/smoke1.png");
        loadingSnake = load("/Data/All/loading/snake.png");
    }

    public static void loadCommonImages()
    {
        iconChatDisable = load("/Data/All/itrfc/chat_disable.png");
        iconChatCommon = load("/Data/All/itrfc/chat_common.png");
        iconChatCommonSelect = load("/Data/All/itrfc/chat_common_select.png");
        iconChatPrivate = load("/Data/All/itrfc/chat_private.png");
        iconChatPrivateSelect = load("/Data/All/itrfc/chat_private_select.png");
        iconChatClan = load("/Data/All/itrfc/chat_clan.png");
        iconChatClanSelect = load("/Data/All/itrfc/chat_clan_select.png");
        iconChatParty = load("/Data/All/itrfc/chat_party.png");
        iconChatPartySelect = load("/Data/All/itrfc/chat_party_select.png");
        uiSideArrow = load("/Data/All/itrfc/side_arrow.png");
        playersIcon = load("/Data/All/itrfc/players_icon.png");
        joystickStick = load("/Data/All/itrfc/joystick_stick.png");
        questCompass = load("/Data/All/itrfc/quest_compass.png");
        questMinimapHave = load("/Data/All/itrfc/quest_minimap_have.png");
        questMinimapDone = load("/Data/All/itrfc/quest_minimap_done.png");
        worldMapPlayerPosition = load("/Data/All/itrfc/world_map_player.png");
        worldMapQuest = load("/Data/All/itrfc/world_map_quest.png");
        //
        iconBattleFriends = load("/Data/All/battle/friends.png");
        iconBattleEnemys = load("/Data/All/battle/enemys.png");
        iconAtack = load("/Data/All/battle/atack.png");
        iconStepBack = load("/Data/All/battle/step_back.png");
        iconSurrender = load("/Data/All/battle/surrender.png");
        iconParalized = load("/Data/All/battle/paralized.png");
        iconPoisoned = load("/Data/All/battle/poisoned.png");
        iconStopSkills = load("/Data/All/battle/stop_skills.png");
        heartAcid = load("/Data/All/battle/heart_acid.png");
        heartRegen = load("/Data/All/battle/heart_regen.png");
        effectIconStand = load("/Data/All/battle/effect_stand.png");
        effectIconProtection = load("/Data/All/battle/effect_protection.png");
        effectIconDesarm = load("/Data/All/battle/effect_desarm.png");
        deadHero = load("/Data/All/battle/dead_hero.png");
        deadMob = load("/Data/All/battle/dead_mob.png");
        hitEffectKrit = load("/Data/All/battle/hit_krit.png");
        hitEffectBlock = load("/Data/All/battle/hit_block.png");
        hitEffectDodge = load("/Data/All/battle/hit_dodge.png");
        iconBattleOffscreenMy = load("/Data/All/battle/offscreen_my.png");
        iconBattleOffscreenFriend = load("/Data/All/battle/offscreen_friend.png");
        iconBattleOffscreenEnemy = load("/Data/All/battle/offscreen_enemy.png");
        //
        buffAcidAdd = load("/Data/All/battle/buff/acid_add.png");
        buffAcidRem = load("/Data/All/battle/buff/acid_rem.png");
        buffAnswerDown = load("/Data/All/battle/buff/answer_down.png");
        buffAnswerUp = load("/Data/All/battle/buff/answer_up.png");
        buffAtackDown = load("/Data/All/battle/buff/atack_down.png");
        buffAtackUp = load("/Data/All/battle/buff/atack_up.png");
        buffDamageDown = load("/Data/All/battle/buff/damage_down.png");
        buffDamageUp = load("/Data/All/battle/buff/damage_up.png");
        buffDefenceDown = load("/Data/All/battle/buff/defence_down.png");
        buffDefenceUp = load("/Data/All/battle/buff/defence_up.png");
        buffEnemysDown = load("/Data/All/battle/buff/enemys_down.png");
        buffEnemysUp = load("/Data/All/battle/buff/enemys_up.png");
        buffFriendsDown = load("/Data/All/battle/buff/friends_down.png");
        buffFriendsUp = load("/Data/All/battle/buff/friends_up.png");
        buffHealthDown = load("/Data/All/battle/buff/health_down.png");
        buffHealthUp = load("/Data/All/battle/buff/health_up.png");
        buffMoveDown = load("/Data/All/battle/buff/move_down.png");
        buffMoveUp = load("/Data/All/battle/buff/move_up.png");
        buffParalizeRem = load("/Data/All/battle/buff/paralize_rem.png");
        buffPoisAdd = load("/Data/All/battle/buff/pois_add.png");
        buffPoisRem = load("/Data/All/battle/buff/pois_rem.png");
        buffRangeDown = load("/Data/All/battle/buff/range_down.png");
        buffRangeUp = load("/Data/All/battle/buff/range_up.png");
        buffRegenAdd = load("/Data/All/battle/buff/regen_add.png");
        buffSpeedDown = load("/Data/All/battle/buff/speed_down.png");
        buffSpeedUp = load("/Data/All/battle/buff/speed_up.png");
        //
        Cursors = new Image[11];
        for (int i = 0; i < Cursors.length; i++)
            Cursors[i] = load("/Data/All/Cursors/" + i + ".png");
        ragesIcons = new Image[3];
        for (int i = 0; i < ragesIcons.length; i++)
            ragesIcons[i] = load("/Data/All/battle/rage" + i + ".png");
        battleAtacksIconsOverHead = new Image[Battle.c_atack_images_inds.length];
    }

    // 0 looped in battle, 1-3, 5, 7, 14-34 attacks (Battle.c_atack_images_inds), 4 dead mob, 6 explosion,
    // 8 path end marker, 10-11 falling skulls, 35 dead hero, 36-38 hearts (Battle.c_heart_images_inds)
    public static void loadAnimSprites()
    {
        animClientSprites = new AnimSprite[39];
        GSprtsSost = new AnimSost[animClientSprites.length];
        for (int i = 0; i < animClientSprites.length; i++)
        {
            animClientSprites[i] = new AnimSprite(32, 100, "/Data/All/anim/" + i + ".png");
            clientImages.addElement(animClientSprites[i].Source);
            GSprtsSost[i] = new AnimSost(0);
        }
    }

    public static void loadAnimSprites(DataInputStream dis) throws IOException
    {
        animServerSprites = new AnimSprite[dis.readShort()];
        for (int i = 0; i < animServerSprites.length; i++)
        {
            int numFrames = dis.readByte();
            int animTime = dis.readShort();
            byte[] pb = new byte[dis.readInt()];
            dis.readFully(pb);
            animServerSprites[i] = new AnimSprite(pb, numFrames, animTime);
        }
    }

    public static void loadAddingAnimSprites(DataInputStream dis) throws IOException
    {
        addingAnimSprites = new ImageLevelAreaDesc[dis.readShort()];
        for (int i = 0; i < addingAnimSprites.length; i++)
            addingAnimSprites[i] = new ImageLevelAreaDesc(dis);
    }

    public static void loadStrategGameImages(DataInputStream dis, int phase) throws IOException
    {
        if (phase == 0)
            strategGameImages = new Image[strategGameImagesPhasesCount];
        byte[] pb = new byte[dis.readInt()];
        dis.readFully(pb);
        strategGameImages[phase] = Image.createImage(pb, 0, pb.length);
        FrameWork.getInstance().freeableImage(strategGameImages[phase]);
    }

    // render type 2: one atlas image, so every sprite description of request 991 carries index 0
    public static void setStrategGameImage(Image img)
    {
        strategGameImages = new Image[] { img };
    }

    public static Vector addForAtlasing(Vector vect)
    {
        for (int i = 0; i < clientImages.size(); i++)
            vect.addElement(clientImages.elementAt(i));
        return vect;
    }
}
