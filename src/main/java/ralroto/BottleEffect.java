package ralroto;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Battle effect parameters read from a stream. The read order in loadFromStream is the wire
 * format, and cloneTo gives the copy its own item-id array and fresh nested units.
 */
public class BottleEffect {
	public int bushIndex;
	// урон
	public int hitPower, burnPower, freezPower, punchPower;
	// дальность полета (в клетках)
	public int range;
	// расстояние от бутылки до цели (в клетках)
	public int distance;
	// время полета в мс
	public int timeOfBulletFlight = 300;
	
	// юниты, наносящие это попадание или получающие бафф/дебафф
	public boolean
		enemys, friends, self,
		appEnemys, appFriends, appSelf;
	// для пушей - true - пушим от источника пуша, false - пушим от цели (что значит будет неззависимо)
	public boolean pushFromIniter = false;
	
	public boolean appArmorAndShip = false;
	
	public int changeDamage,
		changeHealth,
		changeAtack,
		changeDefence,
		changeSpeed,
		changeMove,
		changeRange;
	// увеличение/уменьшение урона в процентах, если рядом есть дружественный/вражеский солдат
	public int changeDamageIncForNearFriendsPerc = 0;
	public int changeDamageDecForNearEnemysPerc = 0;
	public int changeAnswerPowerPerc = 0;
	
	public int acidPower;
	public int regenPower;
	
	public int removesFreezPower = 0;
	public int removesBurnPower = 0;
	public int removesAcidPower = 0;
	
	public int flyToPoint = 0;
	// полет на ходящего (0 - не полет (тогда отрабатывают changeMove - движения),
	// 1 - отрабатывать полет по траектории, 2- отрабатывать полет по направленеию)
	public int flySelfToPoint = 0;
	// время смещения эффектов во временные точки, когда летаем (по сути отображение эффекта полета)
	public int flySelfToPointApplyTimeOffset = 0;
	public boolean appGround = false;

	// вампиризьм
	public int vampiricPower = 0;
	// остановка (не может ходить) (подорван бочкой)
	public int standTime = 0;
	// разоружение (не может атаковать, но или не всегда) (выпил зелье)
	public int desarmTime = 0;
	// защита (броня и щиты собственные не действуют) (бафф щит/ защитное зелье)
	public int protectionPower = 0;
	public int protectionTime = 0;
	// останавливает ярость
	public int rageStop = 0;
	// изменяет ярость
	public int rageChange = 0;
	// не может летать
	// 0 - не останавливает полет
	// 1 - не может взлететь, но если в воздухке, то нет
	// 2 - не может летать
	public int flyStop = 0;

	// блокируемые предметы и время блокировки
	public int[] itemsStopIds = new int[]{};
	public int itemsStopTime = 0;
	
	// вызов монстров с указанием количества их
	public BattleUnit spawnUnit = null;
	public int spawnMonsterMaxCount = 3;
	
	// трансформация в монстров (атака и защита, как у монстров, типа берсерков, например)
	public BattleUnit transformToUnit = null;
	public int transformToMonsterTime = 0;


    /**
     * A null stream leaves the field defaults in place (300 ms flight, spawn count 3, empty item
     * list). cloneTo relies on this to get a blank instance.
     */
    public BottleEffect(DataInputStream dis) throws Exception {
        if (dis == null) return;
        loadFromStream(dis);
    }
    /**
     * Each read consumes the next value, so reordering, adding or dropping one shifts every later
     * field. The order differs from the declaration order (rage and fly fields come after the
     * transform block) and must match the writer.
     */
    public void loadFromStream(DataInputStream dis) throws Exception {
        bushIndex = dis.readInt();
        hitPower = dis.readInt();
        burnPower = dis.readInt();
        freezPower = dis.readInt();
        punchPower = dis.readInt();
        range = dis.readInt();
        distance = dis.readInt();
        timeOfBulletFlight = dis.readInt();
        enemys = dis.readBoolean();
        friends = dis.readBoolean();
        self = dis.readBoolean();
        appEnemys = dis.readBoolean();
        appFriends = dis.readBoolean();
        appSelf = dis.readBoolean();
        pushFromIniter = dis.readBoolean();
        appArmorAndShip = dis.readBoolean();
        changeDamage = dis.readInt();
        changeHealth = dis.readInt();
        changeAtack = dis.readInt();
        changeDefence = dis.readInt();
        changeSpeed = dis.readInt();
        changeMove = dis.readInt();
        changeRange = dis.readInt();
        changeDamageIncForNearFriendsPerc = dis.readInt();
        changeDamageDecForNearEnemysPerc = dis.readInt();
        changeAnswerPowerPerc = dis.readInt();
        acidPower = dis.readInt();
        regenPower = dis.readInt();
        removesFreezPower = dis.readInt();
        removesBurnPower = dis.readInt();
        removesAcidPower = dis.readInt();
        flyToPoint = dis.readInt();
        flySelfToPoint = dis.readInt();
        flySelfToPointApplyTimeOffset = dis.readInt();
        appGround = dis.readBoolean();
        vampiricPower = dis.readInt();
        standTime = dis.readInt();
        desarmTime = dis.readInt();
        protectionPower = dis.readInt();
        protectionTime = dis.readInt();
        // Presence flag for the spawn block. When false, spawnMonsterMaxCount is not read and
        // keeps its previous value: 3 on a fresh object, or whatever an earlier load set.
        if(dis.readBoolean()){
        	spawnMonsterMaxCount = dis.readInt();
        	spawnUnit = new BattleUnit(dis);
        } else
        	spawnUnit = null;
        // Presence flag for the transform unit. transformToMonsterTime follows in the stream
        // either way.
        if(dis.readBoolean())
        	transformToUnit = new BattleUnit(dis);
        else
        	transformToUnit = null;
        transformToMonsterTime = dis.readInt();
        rageStop = dis.readInt();
        rageChange = dis.readInt();
        flyStop = dis.readInt();
        // The length prefix is read first, then that many ints.
        itemsStopIds = readIntArray(dis, dis.readInt());
        itemsStopTime = dis.readInt();
    }
    /**
     * A negative count is rejected, and zero returns an empty array with no reads. The buffer
     * starts at min(count, 64) and doubles, so a bogus huge count runs out of stream instead of
     * allocating up front. For example, count 200 grows 64, 128, 200. The long math keeps the
     * doubling from overflowing int.
     */
    private static int[] readIntArray(DataInputStream dis, int count) throws Exception {
        if (count < 0) throw new IOException("Negative array length: " + count);
        int[] res = new int[Math.min(count, 64)];
        for (int i = 0; i < count; i++) {
            if (i == res.length) {
                int[] grown = new int[(int)Math.min((long)count, (long)res.length * 2)];
                System.arraycopy(res, 0, grown, 0, res.length);
                res = grown;
            }
            res[i] = dis.readInt();
        }
        return res;
    }
    /**
     * Field-by-field copy. Nested units are cloned into new BattleUnit instances and the item-id
     * array gets its own copy.
     */
    public BottleEffect cloneTo() throws Exception {
    	BottleEffect res = new BottleEffect(null);
        res.bushIndex = bushIndex;
        res.hitPower = hitPower;
        res.burnPower = burnPower;
        res.freezPower = freezPower;
        res.punchPower = punchPower;
        res.range = range;
        res.distance = distance;
        res.timeOfBulletFlight = timeOfBulletFlight;
        res.enemys = enemys;
        res.friends = friends;
        res.self = self;
        res.appEnemys = appEnemys;
        res.appFriends = appFriends;
        res.appSelf = appSelf;
        res.pushFromIniter = pushFromIniter;
        res.appArmorAndShip = appArmorAndShip;
        res.changeDamage = changeDamage;
        res.changeHealth = changeHealth;
        res.changeAtack = changeAtack;
        res.changeDefence = changeDefence;
        res.changeSpeed = changeSpeed;
        res.changeMove = changeMove;
        res.changeRange = changeRange;
        res.changeDamageIncForNearFriendsPerc = changeDamageIncForNearFriendsPerc;
        res.changeDamageDecForNearEnemysPerc = changeDamageDecForNearEnemysPerc;
        res.changeAnswerPowerPerc = changeAnswerPowerPerc;
        res.acidPower = acidPower;
        res.regenPower = regenPower;
        res.removesFreezPower = removesFreezPower;
        res.removesBurnPower = removesBurnPower;
        res.removesAcidPower = removesAcidPower;
        res.flyToPoint = flyToPoint;
        res.flySelfToPoint = flySelfToPoint;
        res.flySelfToPointApplyTimeOffset = flySelfToPointApplyTimeOffset;
        res.appGround = appGround;
        res.vampiricPower = vampiricPower;
        res.standTime = standTime;
        res.desarmTime = desarmTime;
        res.protectionPower = protectionPower;
        res.protectionTime = protectionTime;
        // Copied even when spawnUnit is null, to keep the value that loadFromStream may have left.
        res.spawnMonsterMaxCount = spawnMonsterMaxCount;
        res.spawnUnit = spawnUnit == null ? null :  spawnUnit.cloneTo(new BattleUnit(null));
        res.transformToUnit = transformToUnit == null ? null : transformToUnit.cloneTo(new BattleUnit(null));
        res.transformToMonsterTime = transformToMonsterTime;
        res.rageStop = rageStop;
        res.rageChange = rageChange;
        res.flyStop = flyStop;
        res.itemsStopIds = new int[itemsStopIds.length];
        System.arraycopy(itemsStopIds, 0, res.itemsStopIds, 0, res.itemsStopIds.length);
        res.itemsStopTime = itemsStopTime;
        return res;
    }
}
