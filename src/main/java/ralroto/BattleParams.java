package ralroto;

import java.io.DataInputStream;

/**
 * A unit's combat parameters. Each BattleUnit owns its copy: transformations and bottle effects
 * change it in place, so rollback snapshots and transformations take a cloneTo.
 *
 * Stream layout (read inside BattleUnit, after MaxCount), big-endian as DataInputStream:
 * <pre>
 * boolean isArcher                      1 byte (only picks the default attack sprite)
 * boolean isFighter                     1 byte (false: the unit never swings)
 * int hitRangePix                       4 bytes, melee reach in px, > 0
 * int atackValue                        4 bytes, attack ratio, > 0
 * int defenceValue                      4 bytes, defence ratio, > 0
 * int answerPowerPerc                   4 bytes, % of damage reflected to the attacker
 * int hitPower0P                        4 bytes, melee damage per 100 count, > 0
 * int poisonPower0P                     4 bytes, poison per hit per 100 count
 * int paralizeTimeMs                    4 bytes, paralysis per hit
 * int pushPowerPix                      4 bytes, knock-back in px
 * int pullPowerPix                      4 bytes, pull in px
 * int damageIncForNearFriendsPerc       4 bytes, % per friend nearby
 * int damageDecForNearEnemysPerc        4 bytes, % per enemy nearby
 * int timeBetweenHitsMs                 4 bytes, swing interval, > 0
 * int n, n x int speedMsPix2P           4 + 4n bytes, n >= 1, [0] in 1..100000 (ms per px = 100000/[0])
 * int n, n x int speedCleanMsPix2P      4 + 4n bytes, n >= 1, [0] in 1..100000 (cap when walking to a point)
 * </pre>
 * 66 bytes in all with one speed each.
 */
public class BattleParams {

    public boolean isArcher;
    public boolean isFighter;
    public int hitRangePix;
    public int atackValue;
    public int defenceValue;
    public int answerPowerPerc;
    public int hitPower0P;
    public int poisonPower0P;
    public int paralizeTimeMs;
    public int pushPowerPix;
    public int pullPowerPix;
    public int damageIncForNearFriendsPerc;
    public int damageDecForNearEnemysPerc;
    public int timeBetweenHitsMs;
    public int[] speedMsPix2P;
    public int[] speedCleanMsPix2P;

    /**
     * Field order must match the stream layout in the class comment.
     */
    public void loadFromStream(DataInputStream dis) throws Exception {
        isArcher = dis.readBoolean();
        isFighter = dis.readBoolean();
        hitRangePix = dis.readInt();
        atackValue = dis.readInt();
        defenceValue = dis.readInt();
        answerPowerPerc = dis.readInt();
        hitPower0P = dis.readInt();
        poisonPower0P = dis.readInt();
        paralizeTimeMs = dis.readInt();
        pushPowerPix = dis.readInt();
        pullPowerPix = dis.readInt();
        damageIncForNearFriendsPerc = dis.readInt();
        damageDecForNearEnemysPerc = dis.readInt();
        timeBetweenHitsMs = dis.readInt();
        speedMsPix2P = new int[dis.readInt()];
        for (int i = 0; i < speedMsPix2P.length; i++) {
            speedMsPix2P[i] = dis.readInt();
        }
        speedCleanMsPix2P = new int[dis.readInt()];
        for (int i = 0; i < speedCleanMsPix2P.length; i++) {
            speedCleanMsPix2P[i] = dis.readInt();
        }
    }

    /**
     * Independent copy; the speed arrays are copied too, so both must be loaded.
     */
    public BattleParams cloneTo() {
        BattleParams res = new BattleParams();
        res.isArcher = isArcher;
        res.isFighter = isFighter;
        res.hitRangePix = hitRangePix;
        res.atackValue = atackValue;
        res.defenceValue = defenceValue;
        res.answerPowerPerc = answerPowerPerc;
        res.hitPower0P = hitPower0P;
        res.poisonPower0P = poisonPower0P;
        res.paralizeTimeMs = paralizeTimeMs;
        res.pushPowerPix = pushPowerPix;
        res.pullPowerPix = pullPowerPix;
        res.damageIncForNearFriendsPerc = damageIncForNearFriendsPerc;
        res.damageDecForNearEnemysPerc = damageDecForNearEnemysPerc;
        res.timeBetweenHitsMs = timeBetweenHitsMs;
        res.speedMsPix2P = new int[speedMsPix2P.length];
        System.arraycopy(speedMsPix2P, 0, res.speedMsPix2P, 0, speedMsPix2P.length);
        res.speedCleanMsPix2P = new int[speedCleanMsPix2P.length];
        System.arraycopy(speedCleanMsPix2P, 0, res.speedCleanMsPix2P, 0, speedCleanMsPix2P.length);
        return res;
    }
}
