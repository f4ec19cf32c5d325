/*
 * Runs one battle as a tick-driven simulation that replays per-tick event batches
 * (BattleQuantumEvent) received from outside, and also answers drawing and order queries.
 * processBattle turns elapsed wall time into fixed 50 ms ticks. Each tick takes the oldest queued
 * batch and applies it in four phases: around member timers, around every unit's AI and status
 * step, and around the update of distance punches in flight. While no batch is queued, up to ten
 * empty ticks are invented and a snapshot is kept; if a later batch proves the guess wrong, the
 * snapshot is restored and replayed. Simulation, drawing and event intake all synchronize on the
 * shared totalLock; player orders are buffered under a separate ordersLock.
 */
package ralroto;

import Base.Com;
import Base.GameSimpleObjectHighlight;
import Base.ImagesGlobal;

import Engine.AnimSprite;
import Engine.Camera;
import Engine.MRandom;
import Engine.MathGame;
import Engine.Mystery;

import Moduls.DrawOrderList;
import Moduls.Tile;
import Moduls.TileMap;

import ralroto.client.BattleDrawUnitOrderElement;
import ralroto.client.BattleOffscreenIcon;
import ralroto.client.BattleSkillCircle;
import ralroto.client.BattleTh;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Owns all mutable battle state: members by id, units by index and in insertion order, corpses,
 * punches in flight and the queue of pending tick batches.
 */
public class Battle {

	/**
	 * Each tick advances battleTime by this many ms; processActiveState runs one tick per 50 ms of
	 * wall time, or one per 25 ms while catching up.
	 */
	public static final int BATTLE_TICK_TIME = 50;

	/**
	 * Cap on empty ticks invented ahead of the server before tickOnce stalls; 10 ticks of 50 ms is
	 * 500 ms of guessed simulation.
	 */
	public static final int EMPTY_EVENTS_COMPENSATON_MAX_COUNT = 10;

	/** процесс боя*/
	public static final int STATE_ACTIVE = 3;

	/**
	 * Maps a side index to the opposing side for two sides: side 0 gives 1, side 1 gives 0.
	 */
	public static final int[] ENEMY_SIDE_FAST = new int[] {1, 0};

	/** юнит высота прыжка*/
	public static int c_unit_jump_height = 30;
	/** юнит время до удаления*/
	public static int c_unit_death_time_before_remove = 1500;
	/** юнит в % от скорости атаки за сколько % времени до того начнет атаку сразу же при выборе цели*/
	public static int c_unit_atack_start_cooldown_part_1000 = 900;
	/**
	 * Twenty seconds, in milliseconds.
	 */
	public static int c_step_back_allow_time = 20*1000;
	/** время до применения всех эффектов удара*/
	public static int c_all_apply_atacks_time = 400;
	/** время до начала следующего удара*/
	public static int c_all_finish_atacks_time = 500;
	
	public static int[] c_btl_fieldSize;
	
	public static int[] c_battle_field_margins;
	
	//offs draw glpus [spr_ind][left rihgt]
	public static final int[][] c_ord_DrawOffs = {{-18, -10}, {-17, -25}};

	/** минимальный интервал между отправками приказов второго типа в милисекундах*/
	public static int c_battle_time_between_actions_temporal = 1200;

	/**
	 * Rage tuning: addRage converts each c_rage_AddTime ms spent by a player's avatar into
	 * c_rage_AddVal rage, so 3000 ms of activity gives +50.
	 */
	public static int c_rage_distance = 50;
	public static int c_rage_AddVal = 50;
	public static int c_rage_AddTime = 3000;
	/**
	 * Bounds, in thousandths, of the random factor used by activateDistPunch for the rage push;
	 * with 100 and 1000 the push ranges from 10% to 100% of c_battle_rage_push_100.
	 */
	public static int c_battle_rage_push_min_rnd_d3 = 100;
	public static int c_battle_rage_push_max_rnd_d3 = 1000;
	/**
	 * Push power of a rage punch at maximum rage (c_rage_Levels' last entry) with the random
	 * factor at 1000.
	 */
	public static int c_battle_rage_push_100 = 1000;

	/**
	 * Indexed by the rage level from getRageLevel; activateDistPunch clamps that level to
	 * 1..c_rage_Levels.length-1, i.e. 1..2 with three levels.
	 */
	public static int[] c_rage_Bushs = { 0, 9, 10, 11};
	public static int[] c_rage_Coofs_int = {100, 200, 300};
	/**
	 * The last entry (300) is the divisor that turns current rage into a fraction of full push
	 * power.
	 */
	public static int[] c_rage_Levels = {100, 200, 300};
	public static int[] c_rage_Colors = {0x7f7f7f, 0xFFFF00, 0xFF0000};
	/**
	 * Added to the avatar member's rage on each melee hit it lands, unless its rage is stopped.
	 */
	public static int c_rage_Add = 50;
	public static int c_rage_Sub = 10;
	public static int c_rage_cost;

	public static int c_fix_ai_refresh_time;

	public static int c_InertSpeed;

	public static int[][] c_JumpOffsets;

	public static int c_HorrorTime;

	public static int c_OkopTime;

	public static int c_JumpPause;

	public static int c_ShowValTime = 1200;

	public static int c_ClosetsDist;

	/**
	 * Period in ms of one poison tick; iterateUnit subtracts it in a while loop, so it has to be
	 * positive.
	 */
	public static int c_PoisonTime;

	/**
	 * Multiplied by a push or pull power to give the duration handed to addIntertion.
	 */
	public static int c_battle_InertSpeed;

	/**
	 * Milliseconds.
	 */
	public static int c_battle_min_time_between_hits;

	/**
	 * Period in ms of one acid tick; like c_PoisonTime it is consumed in a while loop and has to
	 * be positive.
	 */
	public static int c_AcidTime;

	/**
	 * Period in ms of one regeneration tick; must be positive for the same reason.
	 */
	public static int c_RegenTime;

	/**
	 * Poison decay divisor in thousandths: after each poison tick power becomes power*1000/this,
	 * so 1250 leaves 80%; below 1000 the poison ends.
	 */
	public static int c_battle_weak_fire_new;

	public static int c_DyingTime;

	public static int c_JumpSpeed;
	public static int c_JumpDist;

	public static final int c_LifeBarWidth = 20;
	/**
	 * Half of c_LifeBarWidth, i.e. 10.
	 */
	public static final int c_LifeBarHWidth = c_LifeBarWidth / 2;
	public static final int c_LifeBarHeight = 2;
	public static final int c_LifeBarHeightEnemys = 1;
	public static final int c_CountXOff = -10;
	public static final int c_CountYOff = 3;

	/**
	 * Random damage factor in thousandths: btlRandom.nextInt(max - min) is added to min, so the
	 * factor starts at 500/1000 = 0.5 and ranges upward from there.
	 */
	public static int c_battle_action_random_min = 500;
	public static int c_battle_action_random_max = 1500;

	/** in type
	 * по порядку для UNIT_TYPE_*
	 * */
	public static final int[] c_atack_images_inds = {
			// веружи
			1, 2, 3, 5, 7,
			// муж
			15,
			// дротикопуз
			14,
			// спасение
			17,
			// радуга
			19,
			// Краб
			21,
			// Жаб
			23,
			// Лев
			24,
			//Медвед
			16,
			// Гриф
			20,
			// Пчела
			22,
			// рак
			25,
			
			// Жрица данных
			26,
			// Чучельник2
			27,
			// Чучельник2
			18,
			// Дичь
			28,		
			// роза
			29,		
			// ион
			30,		
			// бабочка
			31,		
			// берсер
			32,		
			// матриарх
			33,		
			// ларва
			34,		
	};
	
	/** соответствует порядку картинок в animClientSprites */
	public static final int[] c_heart_images_inds = {
			36, -1,
			36, -1, -1, 36, 36, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			38, 37, -1, -1, -1,
			-1,
	};
	
	/**
	 * Collision box size used when a point is corrected to a reachable one from the battle center
	 * rather than from a unit.
	 */
	public static int CD_H;
	public static int CD_W;
	public static int CD_HW;
	public static int CD_HH;

	public static int c_battle_add_power_legioner_vs_higher;
	
	/**
	 * Set once a null batch is dequeued; from then on tickOnce keeps ticking with empty batches
	 * instead of waiting for the server.
	 */
	private boolean wasEnd = false;
	private TileMap currentMap;

	/** точка, от которой строится путь при коррекции координат до достижимых */
	private int centerCorrectCoordX;
    /** точка, от которой строится путь при коррекции координат до достижимых */
	private int centerCorrectCoordY;
	/** индекс последнего добавленного в бой юнита */
	private int lastUnitInd = -1;

	/** состояние бтл в котором он щас есть */
	private int battleState = STATE_ACTIVE;

	/** рандом разрешенный конкретно бтл*/
	private MRandom btlRandom;

	/**
	 * Member id (Integer) to BattleMemberSmall; rebuilt by loadFromStream and
	 * copyForStoreRestoreTo, changed by event types 5 and 6.
	 */
	private Hashtable members = new Hashtable();
	/** активный юзер - данные юзера */
	private BattleMember playerMember;
	/**
	 * The entry of members whose id equals playerMember.id, or null when no such member exists.
	 */
	private BattleMemberSmall playerMemberSmall;
	
	/**
	 * Cached avatar unit of the player member; kept in step by addUnitToBattle, loadFromStream,
	 * copyForStoreRestoreTo and event type 5.
	 */
	private BattleUnit playerAvatar = null;
	
	/** юнит-инды to юнит */
	private Hashtable units = new Hashtable();

	/**
	 * Holds the same units as the units table but in insertion order; every per-tick loop and
	 * getPreferedTargetUnit walk this order, so it also fixes the order of btlRandom draws.
	 */
	private Vector unitsInOrder = new Vector();
	
	/** елементы BattleDeadman дохлых юнитов*/
	private Vector deadmans = new Vector();

	/**
	 * Simulated time in ms, grown by the tick length in tickOnce.
	 */
	private int battleTime;

	/**
	 * Wall-clock time up to which ticks have been consumed; -1 means the clock starts on the next
	 * processActiveState call.
	 */
	public long lastTickTime = -1;

	/** число обработанных тактов */
	private int curTickInd = 0;

	/** код гоовности, если > 1 то сам генерим пустые события
	 * если 0 то ждем такто, когда из сервера придет первый такт
	 * если -1 то равен числу подтвержденных сервером пустых контрольных тактов
	 * */
	private int emptyQuantumEventsCompensationCount = 0;
	/** число полученных пустых контрольных тактов в этом состоянии, которые надо подтвердить*/
	private int emptyQuantumEventsCompensationConfirmedEmptyQuantsCount = 0;
	/**
	 * Snapshot taken when the first empty tick of a run is invented; restored by
	 * analyzeAddingEventsByHavingEmptyQuantumEventsCompensation when real events arrive while
	 * guessed ticks are still unconfirmed.
	 */
	private Battle emptyQuantumEventsCompensationSavedBattleState = null;
	
	/** элементы BattleQuantumEvent. Последние элементы - самые поздние*/
	private Vector quantumEventsAccumed = new Vector();

	/**
	 * BattleDistPunch objects in flight or in impact animation; calculateDistPunchs drops them
	 * when their animation ends.
	 */
	private Vector distPunchs = new Vector();

	private boolean isCanRunFromBattle = true;

	/**
	 * Monitor shared with the caller; every simulation step, drawing pass and queue change holds
	 * it.
	 */
	private final Object totalLock;
	
	/** число тактов, которые надо проиграть ускоренно, чтобы догнать накопившиеся события */
	private int speedUpForQuantsCount = 0;

	/**
	 * Ring buffer of the queue length measured just before each speed-corrected append; the
	 * minimum over it decides catch-up speed.
	 */
	private int[] lastFewLeftEventsCounters = new int[10];
	private int lastFewLeftEventsCountersIndex = 0;
	
	/**
	 * With a null stream nothing is read and btlRandom stays null; tickOnce uses that form as an
	 * empty target for copyForStoreRestoreTo.
	 */
	public Battle(TileMap currentMap, DataInputStream dis, Object totalLock) throws Exception {
		this.currentMap = currentMap;
		this.totalLock = totalLock;
		if (dis != null) {
			loadFromStream(dis);
		}
	}


	/** изменяет значение на percentChange стотысячных долей;
	 * при уменьшении ненулевое значение не становится нулем */
	public static long percentLogic(long baseVal, int percentChange) {
		// Zero stays zero; for nonzero values a negative change divides rather than subtracts, so
		// the result keeps its sign and never reaches zero.
		if (baseVal == 0) {
			return 0;
		}
		if (baseVal > 0) {
			if (percentChange < 0) {
				// Example: 200 with -50000 gives 200*100000/150000 = 133, with -100000 gives 100;
				// 200 with +50000 gives 200*150000/100000 = 300.
				return Math.max(1, baseVal * 100000 / (100000 - percentChange));
			}
			else {
				return baseVal * (100000 + percentChange) / 100000;
			}
		}
		else {
			if (percentChange < 0) {
				return Math.min(-1, baseVal * 100000 / (100000 - percentChange));
			}
			else {
				return baseVal * (100000 + percentChange) / 100000;
			}
		}
	}
	
	/**
	 * Registers a unit under the next free index, copies side, member id and freeze resistance
	 * from the member, and places it at coord; caller must pass a member already in members.
	 */
	public void addUnitToBattle(BattleMemberSmall member, BattleUnit unit, int[] coord) {
		lastUnitInd++;
		unit.side = (member.side);

		unit.hisInd = lastUnitInd;
		unit.HeadLorR = member.side == 1;
		unit.LeftRight = member.side;
		unit.hisBattleMemberId = member.id;
		unit.btl_freezResist = member.gpEffects[13];
		// Starts the attack cooldown at 90% full, so with a 1000 ms interval the first hit is
		// ready 100 ms after a target is in reach.
		unit.ai_AtackTimeSpend = (int) (unit.getRealTimeBetweenHitsMs() * c_unit_atack_start_cooldown_part_1000 / 1000);
		// -2: спрайт удара берется у участника боя
		if (unit.bushInd == -2) {
			unit.bushInd = member.atackSprite;
			// A member attack sprite of 0 becomes 1 for archers and 2 for everyone else.
			if (unit.bushInd == 0 && unit.params.isArcher) {
				unit.bushInd = 1;
			}
			else if (unit.bushInd == 0) {
				unit.bushInd = 2;
			}
		}
		// Even sides face direction 0, odd sides direction 1.
		unit.watchDirection = ((member.side % 2) == 0)? (byte) 0 : (byte) 1;

		unit.cx = (short) coord[0];
		unit.cy = (short) coord[1];
		if (unit.playersAvatar) {
			if (unit.hisBattleMemberId == playerMember.id) {
				playerAvatar = unit;
			}
		}
		// Both containers must get the unit: lookups go through units, iteration and drawing
		// through unitsInOrder.
		units.put(new Integer(unit.hisInd), unit);

		unitsInOrder.addElement(unit);
	}
	
	/**
	 * Keeps only the ten newest corpses; the oldest is dropped first.
	 */
	public void addDeadman(short cx, short cy, boolean playersAvatar, byte watchDirection, boolean animate) {
		deadmans.addElement(new BattleDeadman(cx, cy, playersAvatar, watchDirection, animate));
		
		if (deadmans.size() > 10) {
			deadmans.removeElementAt(0);
		}
	}
	
	/**
	 * Lets a restored or rebuilt battle continue the wall-clock schedule of the one it replaces
	 * instead of restarting the tick clock.
	 */
	public void setsAfterThisBattleIncomeActualFromPreviousBattle(long prevBattleLastTickTime) {
		lastTickTime = prevBattleLastTickTime;
	}
	
	public void processBattle() {
		// Held for the whole catch-up loop, so drawing never sees a half-applied tick.
		synchronized (totalLock) {
			switch (battleState) {
			case STATE_ACTIVE:
				processActiveState();
				break;
			default:
			}
		}
	}
	
	public void processActiveState() {
		// First call sets the clock to now, so no backlog of ticks is run for the time before the
		// battle started.
		if (lastTickTime == -1) {
			lastTickTime = Mystery.currentTimeMillis;
		}
		long now = Mystery.currentTimeMillis;

		// при ускорении такты проигрываются вдвое чаще
		long currentFrameTime = now - lastTickTime;
		int realTick = BATTLE_TICK_TIME;
		// While catching up each 25 ms of wall time runs a full 50 ms tick; example: 100 ms
		// elapsed gives 4 ticks when speeding up and 2 otherwise, and any remainder carries over.
		int fixTick = (speedUpForQuantsCount > 0)? realTick/2 : realTick;
		
		while (currentFrameTime >= fixTick) {
			lastTickTime += fixTick;
			currentFrameTime -= fixTick;
			if (speedUpForQuantsCount > 0) {
				speedUpForQuantsCount--;
			}
			
			// The result is ignored and lastTickTime has already advanced, so a tick stalled for
			// lack of events is not run again later for that slice of wall time.
			tickOnce(BATTLE_TICK_TIME, true);
		}
		
	}
			
	/**
	 * Runs one simulation step; returns false without changing state when it has to wait for
	 * server events or could not save a snapshot, and true after a tick was applied.
	 */
	private boolean tickOnce(int realTick, boolean mainBattleObject) {
		BattleQuantumEvent curQuantumEvent = null;
		// пока события от сервера не пришли, генерируем пустые такты и сохраняем состояние для отката
		if (quantumEventsAccumed.size() == 0) {
			// After the end marker the battle keeps running with empty ticks.
			if (wasEnd) {
				curQuantumEvent = new BattleQuantumEvent(new BattleEvent[0]);
			}
			else if (emptyQuantumEventsCompensationCount >= EMPTY_EVENTS_COMPENSATON_MAX_COUNT) {
				return false;
			}
			else if (emptyQuantumEventsCompensationCount < 0) {
				emptyQuantumEventsCompensationCount++;
				return false;
			}
			else {
				boolean successCopy = true;
				try {
					// Only the first guessed tick of a run saves a snapshot; later ones extend the
					// same run, and the confirmed count restarts with it.
					if (emptyQuantumEventsCompensationCount == 0) {
						Battle tmpBattle = new Battle(currentMap, null, totalLock);
						copyForStoreRestoreTo(tmpBattle);
						emptyQuantumEventsCompensationSavedBattleState = tmpBattle;
						emptyQuantumEventsCompensationConfirmedEmptyQuantsCount = 0;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					successCopy = false;
				}
				if (!successCopy) {
					return false;
				}
					
				curQuantumEvent = new BattleQuantumEvent(new BattleEvent[0]);
				emptyQuantumEventsCompensationCount++;
			}
		}
		else {
			// Oldest batch first, since the queue is appended at its end.
			curQuantumEvent = ((BattleQuantumEvent) quantumEventsAccumed.elementAt(0));
			quantumEventsAccumed.removeElementAt(0);
			// A null batch marks the end of the server stream.
			if (curQuantumEvent == null) {
				wasEnd = true;
				curQuantumEvent = new BattleQuantumEvent(new BattleEvent[0]);
			}
			// A negative stall counter is cleared once real batches are flowing; a positive guess
			// count is left to analyzeAddingEventsByHavingEmptyQuantumEventsCompensation.
			if (emptyQuantumEventsCompensationCount <= 0) {
				emptyQuantumEventsCompensationCount = 0;
			}
		}

		// события такта применяются в четыре фазы между шагами симуляции
		curQuantumEvent.applyEvents(this, 0);
		// Member timers run after phase 0 and battleTime grows before phase 1, so phase 0 events
		// see the previous tick's time.
		processMembers(realTick);
		battleTime += realTick;
		curQuantumEvent.applyEvents(this, 1);
		innerIterateUnits(realTick);
		curQuantumEvent.applyEvents(this, 2);
		calculateDistPunchs(realTick);
		curQuantumEvent.applyEvents(this, 3);
		
		animateSecondaryElements(realTick);
		curTickInd++;
		
		return true;
	}

	private void animateSecondaryElements(int realTick) {
		for (int i = 0; i < deadmans.size(); i++) {
			BattleDeadman deadman = (BattleDeadman) deadmans.elementAt(i);
			deadman.animate(realTick);
		}
	}
	
	/** уменьшает таймеры участников и кулдауны бутылок*/
	private void processMembers(int realTick) {
		// Hashtable order is unspecified, but each member's update touches only that member, so
		// the order does not change the outcome.
		Enumeration enu = members.elements();
		while (enu.hasMoreElements()) {
			BattleMemberSmall member = (BattleMemberSmall) enu.nextElement();
			if (member.stopRageTime > 0) {
				member.stopRageTime -= realTick;
				if (member.stopRageTime <= 0) {
					member.stopRageTime = 0;
				}
			}
			
			// Walks backward so removeElementAt does not skip the next entry; els[0] is the
			// remaining block time.
			for (int i = member.stopedItems.size() - 1; i >= 0; i--) {
				int[] els = (int[]) member.stopedItems.elementAt(i);
				els[0] -= realTick;
				if (els[0] <= 0) {
					member.stopedItems.removeElementAt(i);
				}
			}
		}
		
		Enumeration enu1 = playerMember.bottlesBySlot.elements();
		while (enu1.hasMoreElements()) {
			BattleBottle bottle = (BattleBottle) enu1.nextElement();
			if (bottle.cooldownTimeCur > 0) {
				bottle.cooldownTimeCur = Math.max(0, bottle.cooldownTimeCur - realTick);
			}
		}
	}

	/**
	 * Copies all simulation state into toBattle, cloning members, units, queued batches, punches
	 * and corpses and copying the random generator, so ticking one object leaves the other
	 * untouched. The map and the saved snapshot are shared by reference, and the order buffers and
	 * undone-act fields are not copied. lastTickTime is overwritten too, so callers that restore
	 * from a snapshot keep their own wall time aside.
	 */
	public void copyForStoreRestoreTo(Battle toBattle) throws Exception {
		toBattle.wasEnd = wasEnd;
		toBattle.currentMap = currentMap;
		toBattle.centerCorrectCoordX = centerCorrectCoordX;
		toBattle.centerCorrectCoordY = centerCorrectCoordY;
		toBattle.lastUnitInd = lastUnitInd;
		toBattle.battleState = battleState;
		toBattle.btlRandom = btlRandom.cloneTo();
		toBattle.battleTime = battleTime;
		toBattle.lastTickTime = lastTickTime;
		toBattle.curTickInd = curTickInd;
		toBattle.emptyQuantumEventsCompensationCount = emptyQuantumEventsCompensationCount;
		toBattle.emptyQuantumEventsCompensationConfirmedEmptyQuantsCount = emptyQuantumEventsCompensationConfirmedEmptyQuantsCount;
		toBattle.emptyQuantumEventsCompensationSavedBattleState = emptyQuantumEventsCompensationSavedBattleState;
		toBattle.isCanRunFromBattle = isCanRunFromBattle;
		toBattle.speedUpForQuantsCount = this.speedUpForQuantsCount;
		
		toBattle.lastFewLeftEventsCountersIndex = lastFewLeftEventsCountersIndex;
		toBattle.lastFewLeftEventsCounters = new int[lastFewLeftEventsCounters.length];
		System.arraycopy(lastFewLeftEventsCounters, 0, toBattle.lastFewLeftEventsCounters, 0, lastFewLeftEventsCounters.length);
		
		// Cleared first so a player member left over from earlier contents of toBattle cannot stay
		// attached.
		toBattle.playerMemberSmall = null;
		toBattle.members.clear();
		
		Enumeration elements = members.elements();
		while (elements.hasMoreElements()) {
			// Each member clone is bound to toBattle, not to this battle.
			BattleMemberSmall el = ((BattleMemberSmall) elements.nextElement()).clone(toBattle);
			toBattle.members.put(new Integer(el.id), el);
			
			if (playerMemberSmall != null && el.id == playerMemberSmall.id) {
				toBattle.playerMemberSmall = el;
			}
		}
		if (playerMember == null) {
			toBattle.playerMember = null;
		}
		else {
			toBattle.playerMember = playerMember.clone(toBattle);
		}
		
		toBattle.units.clear();
		toBattle.unitsInOrder.removeAllElements();
		Enumeration elements1 = unitsInOrder.elements();
		while (elements1.hasMoreElements()) {
			BattleUnit el = ((BattleUnit) elements1.nextElement());
			
			// Unit clones go into both containers in the same order, keeping the btlRandom draw
			// order identical to this battle's.
			BattleUnit clone = el.cloneTo(new BattleUnit(null));
			
			toBattle.units.put(new Integer(clone.hisInd), clone);
			toBattle.unitsInOrder.addElement(clone);

			if (toBattle.playerMember != null && clone.playersAvatar) {
				if (clone.hisBattleMemberId == toBattle.playerMember.id) {
					toBattle.playerAvatar = clone;
				}
			}
		}
		
		toBattle.quantumEventsAccumed.removeAllElements();
		for (int i = 0; i < quantumEventsAccumed.size(); i++) {
			toBattle.quantumEventsAccumed.addElement(((BattleQuantumEvent) quantumEventsAccumed.elementAt(i)).cloneTo());
		}
		
		toBattle.distPunchs.removeAllElements();
		for (int i = 0; i < distPunchs.size(); i++) {
			toBattle.distPunchs.addElement(((BattleDistPunch) distPunchs.elementAt(i)).cloneTo());
		}

		toBattle.deadmans.removeAllElements();
		for (int i = 0; i < deadmans.size(); i++) {
			toBattle.deadmans.addElement(((BattleDeadman) deadmans.elementAt(i)).cloneTo());
		}
	}

	/**
	 * Reads fields in a fixed order that has to match the writer: tick index, random seed, end
	 * flag, player member, last unit index, members, units, battle time, punches, corpses, flee
	 * flag and correction center.
	 */
	public void loadFromStream(DataInputStream dis) throws Exception {
		curTickInd = dis.readInt();
		btlRandom = new MRandom(dis.readLong());
		wasEnd = dis.readBoolean();
		playerMember = new BattleMember(this, dis);
		playerMemberSmall = null;
		lastUnitInd = dis.readInt();

		members = new Hashtable();
		int memberCount = dis.readInt();
		for (int i = 0; i < memberCount; i++) {
			BattleMemberSmall battleMemberSmall = new BattleMemberSmall(this, dis);
			members.put(new Integer(battleMemberSmall.id), battleMemberSmall);
			// playerMemberSmall ends up as the member whose id matches playerMember; it stays null
			// if none does.
			if (battleMemberSmall.id == playerMember.id) {
				playerMemberSmall = battleMemberSmall;
			}
		}
		
		playerAvatar = null;
		units = new Hashtable();
		unitsInOrder = new Vector();
		int unitCount = dis.readInt();
		for (int i = 0; i < unitCount; i++) {
			BattleUnit unit = new BattleUnit(dis);
			units.put(new Integer(unit.hisInd), unit);
			unitsInOrder.addElement(unit);
			
			if (unit.playersAvatar) {
				if (unit.hisBattleMemberId == playerMember.id) {
					playerAvatar = unit;
				}
			}
		}

		battleTime = dis.readInt();

		int distPunchCount = dis.readInt();
		// Read punches are appended to whatever distPunchs already holds.
		for (int i = 0; i < distPunchCount; i++) {
			BattleDistPunch distPunch = new BattleDistPunch(dis);
			distPunchs.addElement(distPunch);
		}

		int deadmanCount = dis.readInt();
		deadmans.removeAllElements();
		for (int i = 0; i < deadmanCount; i++) {
			BattleDeadman deadman = new BattleDeadman(dis);
			deadmans.addElement(deadman);
		}
		
		isCanRunFromBattle = dis.readBoolean();

		centerCorrectCoordX = dis.readInt();
		centerCorrectCoordY = dis.readInt();
	}

	/**
	 * Returns the live vector that ticks modify; getUnitsArray gives a copy taken under the lock.
	 */
	public Vector getUnits() {
		return unitsInOrder;
	}

	public BattleMember getPlayerMember() {
		return playerMember;
	}

	public BattleMemberSmall getPlayerMemberSmall() {
		return playerMemberSmall;
	}

	/**
	 * @return the battleTime
	 */
	public int getBattleTime() {
		return battleTime;
	}
	
	/**
	 * Unknown indices, including the -1 and -2 markers used for no target, give null.
	 */
	public BattleUnit getUnit(int ind) {
		synchronized (totalLock) {
			return (BattleUnit) units.get(new Integer(ind));
		}
	}

	public BattleMemberSmall getBattleMember(int memberId) {
		synchronized (totalLock) {
			return (BattleMemberSmall) members.get(new Integer(memberId));
		}
	}
	
	/**
	 * Looks the avatar up through the player's unit ids rather than through the cached
	 * playerAvatar field.
	 */
	public BattleUnit getPlayerAvatarUnit() {
		synchronized (totalLock) {
			if (playerMember == null) {
				return null;
			}
			Enumeration enu = playerMember.hisUnits.elements();
			while (enu.hasMoreElements()) {
				BattleUnit unit = getUnit((Integer) enu.nextElement());
				if (unit != null) {
					if (unit.playersAvatar) {
						return unit;
					}
				}
			}
			return null;
		}
	}
	
	public int getLeftQuantumEventsCount() {
		synchronized (totalLock) {
			return quantumEventsAccumed.size();
		}
	}
	
	/** добавляет пришедшие такты и ускоряет воспроизведение, если в последние разы их оставалось много непроигранными*/
	protected void addEventsWithSpeedCorrection(Vector events) {
		if (!(events.size() > 0)) {
			return;
		}
		synchronized (totalLock) {
			// If guessed ticks are outstanding, the incoming batches first confirm or overturn
			// them and may be fully consumed there.
			if (analyzeAddingEventsByHavingEmptyQuantumEventsCompensation(events)) {
				return;
			}
			
			lastFewLeftEventsCounters[lastFewLeftEventsCountersIndex] = quantumEventsAccumed.size();
			lastFewLeftEventsCountersIndex++;
			if (lastFewLeftEventsCountersIndex >= lastFewLeftEventsCounters.length) {
				lastFewLeftEventsCountersIndex = 0;
			}
			int min = Integer.MAX_VALUE;
			for (int i1 = 0; i1 < lastFewLeftEventsCounters.length; i1++) {
				min = Math.min(min, lastFewLeftEventsCounters[i1]);
			}
			// One batch is kept as a buffer, and the rest is doubled because each catch-up tick
			// takes half the wall time.
			speedUpForQuantsCount = (Math.max(0, (min == Integer.MAX_VALUE)? 0 : min - 1)) * 2;
			
			for (int i = 0; i < events.size(); i++) {
				quantumEventsAccumed.addElement(events.elementAt(i));
			}
		}
	}
	
	/**
	 * Same intake as addEventsWithSpeedCorrection but leaves the catch-up count as it is; a null
	 * or empty vector is ignored.
	 */
	protected void addEventsWithoutSpeedCorrection(Vector events) {
		if (events == null || !(events.size() > 0)) {
			return;
		}
		synchronized (totalLock) {
			if (analyzeAddingEventsByHavingEmptyQuantumEventsCompensation(events)) {
				return;
			}
			for (int i = 0; i < events.size(); i++) {
				quantumEventsAccumed.addElement(events.elementAt(i));
			}
		}
	}
	
	/**
	 * @return whethr abort adding events as event fully analyzed
	 */
	private boolean analyzeAddingEventsByHavingEmptyQuantumEventsCompensation(Vector events) {
		if (emptyQuantumEventsCompensationCount > 0) {
			int removeFromIncomeEventsEmptyFirstCount = 0;
			for (int i = 0;
					i < events.size()
					&& emptyQuantumEventsCompensationCount > 0;
					i++) {
				BattleQuantumEvent event = (BattleQuantumEvent) events.elementAt(i);
				// The first non-empty or null batch ends confirmation; everything after it is real
				// data.
				if (event != null && event.battleEvents.length == 0) {
					removeFromIncomeEventsEmptyFirstCount++;
					emptyQuantumEventsCompensationCount--;
					emptyQuantumEventsCompensationConfirmedEmptyQuantsCount++;
				}
				else {
					break;
				}
			}
			
			// Size before the confirmed empties are removed; it scales how much of the backlog is
			// replayed at once.
			int baseEventsCount = events.size();
			for (int i = 0; i < removeFromIncomeEventsEmptyFirstCount; i++) {
				events.removeElementAt(0);
			}
			if (events.size() > 0 && emptyQuantumEventsCompensationCount > 0) {
				// compensate with real quantums as enough acums
				Battle savedBattleState = emptyQuantumEventsCompensationSavedBattleState;
				// Cleared before the restore so the reference is not carried into the restored
				// state.
				emptyQuantumEventsCompensationSavedBattleState = null;

				int savedEmptyQuantumEventsCompensationCount = emptyQuantumEventsCompensationCount;
				int savedEmptyQuantumEventsCompensationConfirmedEmptyQuantsCount = emptyQuantumEventsCompensationConfirmedEmptyQuantsCount;

				// The restore overwrites lastTickTime with the snapshot's value; the current wall
				// time is put back at the end.
				long saveLastTickTime = lastTickTime;
				try {
					savedBattleState.copyForStoreRestoreTo(this);
				}
				catch (Exception e) {
					Com.SendMistace("Error in restore battle", true, true, e);
					return true;
				}
				
				// remake compensation state as real quantums from active stored battle state
				for (int i = 0;
						i < savedEmptyQuantumEventsCompensationConfirmedEmptyQuantsCount;
						i++) {
					// Confirmed ticks are re-queued as empty batches, so the replay starts from
					// the snapshot with exactly what the server confirmed.
					quantumEventsAccumed.addElement(new BattleQuantumEvent(new BattleEvent[0]));
				}
				// then add incomed events
				for (int i = 0; i < events.size(); i++) {
					quantumEventsAccumed.addElement(events.elementAt(i));
				}
				// then replay at once the ticks already shown locally, partly catching up
				int uncofirmedEmptyCount = (removeFromIncomeEventsEmptyFirstCount + savedEmptyQuantumEventsCompensationCount);
				int speedUpIncomeEventsCount;
				// Example with 10 incoming batches: 4 guessed ticks are replayed in full; 8 are
				// capped at 10/2 = 5; 14 exceed the batch count and are halved to 7.
				if (uncofirmedEmptyCount <= baseEventsCount / 2) {
					speedUpIncomeEventsCount = uncofirmedEmptyCount;
				}
				else if (uncofirmedEmptyCount <= baseEventsCount) {
					speedUpIncomeEventsCount = Math.min(uncofirmedEmptyCount, baseEventsCount / 2);
				}
				else {
					speedUpIncomeEventsCount = uncofirmedEmptyCount / 2;
				}

				// Confirmed count minus those just confirmed is the part confirmed by earlier
				// deliveries. Example: 2 earlier, 3 empty plus 7 real now, 5 still guessed: 5 - 3
				// + min(8, 5) = 7 ticks run now, using the 5 re-queued empties and 2 real batches.
				int tickEventsCount = (savedEmptyQuantumEventsCompensationConfirmedEmptyQuantsCount + (-removeFromIncomeEventsEmptyFirstCount) + speedUpIncomeEventsCount);
				
				for (int i = 0; i < tickEventsCount; i++) {
					tickOnce(BATTLE_TICK_TIME, true);
				}
				
				// The immediate replay replaces the gradual catch-up.
				speedUpForQuantsCount = 0;

				setsAfterThisBattleIncomeActualFromPreviousBattle(saveLastTickTime);
				return true;
			}
			else if (emptyQuantumEventsCompensationCount <= 0) {
				emptyQuantumEventsCompensationSavedBattleState = null;
				emptyQuantumEventsCompensationConfirmedEmptyQuantsCount = 0;
				emptyQuantumEventsCompensationCount = 0;
			}
			else if (emptyQuantumEventsCompensationConfirmedEmptyQuantsCount > 3) {
				// продвигаем сохраненное состояние на уже подтвержденные пустые такты
				for (int i = 0;
						i < emptyQuantumEventsCompensationConfirmedEmptyQuantsCount;
						i++) {
					emptyQuantumEventsCompensationSavedBattleState.quantumEventsAccumed.addElement(new BattleQuantumEvent(new BattleEvent[0]));
					// The snapshot runs its own tick on the queued empty batch; its counters do
					// not affect this battle.
					emptyQuantumEventsCompensationSavedBattleState.tickOnce(BATTLE_TICK_TIME, false);
				}
				emptyQuantumEventsCompensationConfirmedEmptyQuantsCount = 0;
			}
		
			// True only when every incoming batch was an empty confirmation.
			return (events.size() <= 0);// done as no events left
		}
		
		// No guesses outstanding: the caller appends the batches as they are.
		return false;
	}

	/**
	 * Applies one event by its type: 0 sets a unit's target, 1 starts a distance punch, 5 removes
	 * a member and its units, 6 adds a member, 7 adds a unit, 12 gives the player a bottle; other
	 * types are ignored. It returns true in every case.
	 */
	protected boolean applyEvent(BattleEvent event) {
		BattleUnit unit;
		switch (event.eventType) {
		case 0:
			unit = getUnit(event.setTargetUnitInd);
			if (unit != null) {
				setTargetByPlayerOrAI(unit, event.setTargetTargetInd, event.setTargetTargetX, event.setTargetTargetY, true);
			}
			break;
		case 1:
			startDistPunchExecution(event.addPunchPunch);
			
			unit = getUnit(event.addPunchPunch.atackerInd);
			
			if (unit != null && unit.hisBattleMemberId == playerMember.id) {
				// The server has echoed one of the player's own punches, so the pending-action
				// markers are cleared.
				drawUnDoneAct = -1;
				hasUnDoneAct = false;
			}
			break;
		case 5: {
			members.remove(new Integer(event.removeMemberId));
			for (int i = 0; i < event.removeMemberUnits.length; i++) {
				int remUnit = event.removeMemberUnits[i];
				BattleUnit unitRes = (BattleUnit) units.remove(new Integer(remUnit));
				unitsInOrder.removeElement(unitRes);
				// Units removed while still alive leave an animated corpse; dead ones are only
				// dropped.
				if (unitRes != null && !unitRes.Dead) {
					addDeadman(unitRes.cx, unitRes.cy, unitRes.playersAvatar, unitRes.watchDirection, true);
				}
				
				if (unitRes != null && unitRes.playersAvatar) {
					if (unitRes.hisBattleMemberId == playerMember.id) {
						playerAvatar = null;
					}
				}
			}
			break;}
		case 6: {
			// The back reference is set before the member is stored, so it is usable at once.
			event.addMemberMember.hisBattle = this;
			members.put(new Integer(event.addMemberMember.id), event.addMemberMember);
			break;}
		case 7: {
			// The unit's member has to be present already, from an earlier type 6 event, since
			// addUnitToBattle reads its fields.
			BattleMemberSmall battleMemberSmall = (BattleMemberSmall) members.get(new Integer(event.addUnitUnit.hisBattleMemberId));
			addUnitToBattle(battleMemberSmall, event.addUnitUnit, new int[] { event.addUnitUnit.cx, event.addUnitUnit.cy });
			break;}
		case 12:
			// Only the local player's bottles are kept, so bottles for other members are skipped.
			if (playerMember.id == event.addBottleMemberId) {
				playerMember.readBottle(event.addBottleBottle);
			}
			break;
		default:

		}
		return true;
	}
	
	/**
	 * One unit phase of a tick: every unit animates and runs iterateUnit, then units dead for
	 * c_unit_death_time_before_remove ms become corpses, then idle units are nudged apart.
	 * Resetting the avatar's counters first leaves them at zero when the avatar is gone.
	 */
	public void innerIterateUnits(int time) {
		playerMember.avatarEnemysCount = 0;
		playerMember.avatarFriendsCount = 0;
		
		Enumeration enu = unitsInOrder.elements();
		while (enu.hasMoreElements()) {
			BattleUnit battleUnit = (BattleUnit) enu.nextElement();
			
			battleUnit.processAnimation(time);

			iterateUnit(battleUnit, time);
		}

        // reverse order cause removing need for fix
		for (int i = unitsInOrder.size() - 1; i >= 0; i--) {
			BattleUnit battleUnit = (BattleUnit) unitsInOrder.elementAt(i);

			if (battleUnit.Dead) {
				// With 50 ms ticks and 1500 ms this removes a unit on the 30th tick after its
				// death.
				if (battleUnit.deadTimer >= c_unit_death_time_before_remove) {
					addDeadman(battleUnit.cx, battleUnit.cy, battleUnit.playersAvatar, battleUnit.watchDirection, false);
					units.remove(new Integer(battleUnit.hisInd));
					unitsInOrder.removeElementAt(i);
				}
			}
		}
		
		// Separation runs only after removals, so units just removed cannot push others.
		Enumeration enu1 = unitsInOrder.elements();
		while (enu1.hasMoreElements()) {
			BattleUnit battleUnit = (BattleUnit) enu1.nextElement();
			
			pullStayingUnitFromOthers(battleUnit);
		}
	}

	/**
	 * Advances one unit by time ms. A flight overrides everything, a dead unit only counts its
	 * death timer, and a pushed unit only moves along its push. Otherwise status effects tick and
	 * the AI picks targets, paths and melee attacks. It also sets the bounce flags that
	 * pullStayingUnitFromOthers reads later in the same tick.
	 */
	public void iterateUnit(BattleUnit battleUnit, int time) {
		if (battleUnit.playersAvatar) {
			if (battleUnit.hisBattleMemberId == playerMember.id) {
				int[] cEF = getEnemysFriendsCount(battleUnit);
				playerMember.avatarEnemysCount = cEF[0];
				playerMember.avatarFriendsCount = cEF[1];
			}
		}
		
		// Height is recomputed every tick and only a flight sets it above zero.
		battleUnit.cz = 0;
		
		// Bounce flags are rebuilt each tick; they stay false unless the unit ends up standing
		// this tick.
		battleUnit.iterationStayingForBouncing = false;
		battleUnit.iterationForBouncingCanAtack = false;
		
		//// проверка на окончание трансформации
		if (battleUnit.transfromationActive) {
			battleUnit.transformationLeftTime -= time;
			if (battleUnit.transformationLeftTime <= 0) {
				battleUnit.transformBack();
			}
		}
		
		//// проверка на начало атаки дист оружием по готовности позиции
		if (battleUnit.executableDistPunch != null) {
			boolean allow = true;
			if (battleUnit.executableDistPunch.bottleEffect.distance > 0) {// запрет стоять дальше сколбы позволяет
				allow = false;

				int tx = battleUnit.executableDistPunch.groundX;
				int ty = battleUnit.executableDistPunch.groundY;
				// If the target unit is gone, range is measured to the stored ground point.
				if (battleUnit.executableDistPunch.targetInd >=0) {
					BattleUnit targetUnit = getUnit(battleUnit.executableDistPunch.targetInd);
					if (targetUnit != null) {
						tx = targetUnit.cx;
						ty = targetUnit.cy;
					}
				}
				int dx = (tx - battleUnit.cx);
				int dy = (ty - battleUnit.cy);
				// Squared comparison: a target 60 and 80 px away is 100 px off and passes a
				// distance of 100, since 3600 + 6400 = 10000.
				if ((dx * dx + dy * dy) <= battleUnit.executableDistPunch.bottleEffect.distance * battleUnit.executableDistPunch.bottleEffect.distance) {
					allow = true;
				}
			}
			if (allow) {
				activateDistPunch(battleUnit);
			}
		}
		
		//// обработка атаки
		
		if (battleUnit.ai_Atacking) {
			// Records whether the hit moment had passed before this tick, so applyPunchParams
			// fires exactly once; with 50 ms ticks it fires when the counter reaches 400 and the
			// swing ends at 500.
			boolean wasPunch = battleUnit.atk_TimeAcc >= c_all_apply_atacks_time;
			battleUnit.atk_TimeAcc += time;
			BattleUnit targetUnit = getUnit(battleUnit.atk_Target);
			if (targetUnit != null) {
				if (targetUnit.cx - battleUnit.cx > 0) {
					battleUnit.watchDirection = 0;
				}
				if (targetUnit.cx - battleUnit.cx < 0) {
					battleUnit.watchDirection = 1;
				}
			}
			if (! wasPunch && battleUnit.atk_TimeAcc >= c_all_apply_atacks_time) {
				applyPunchParams(battleUnit, battleUnit.atk_Target);
			}
			if (battleUnit.atk_TimeAcc >= c_all_finish_atacks_time) {
				battleUnit.ai_Atacking = false;
				battleUnit.atk_TimeAcc = 0;
			}
			
			// Rage accrues only while the swing continues after this tick.
			if (battleUnit.ai_Atacking) {
				addRage(battleUnit, time);
			}
		}
		// During a flight no other timer or AI runs for this unit, so poison, paralysis and the
		// rest pause until it lands.
		if (battleUnit.btl_FlyToPointTime > 0) {
			battleUnit.btl_FlyToPointTime -= time;
			if (battleUnit.btl_FlyToPointTime < 0) {
				battleUnit.btl_FlyToPointTime = 0;
			}
			// Linear blend from the start point (time at base) to the end point (time at 0);
			// halfway through it is the midpoint.
			battleUnit.cx = (short) (battleUnit.btl_FlyToToX + (battleUnit.btl_FlyToFromX - battleUnit.btl_FlyToToX) * battleUnit.btl_FlyToPointTime / battleUnit.btl_FlyToPointBaseTime);
			battleUnit.cy = (short) (battleUnit.btl_FlyToToY + (battleUnit.btl_FlyToFromY - battleUnit.btl_FlyToToY) * battleUnit.btl_FlyToPointTime / battleUnit.btl_FlyToPointBaseTime);
			
			// высота полета по параболе с вершиной c_unit_jump_height посередине пути
			long fourHeight = 4L * c_unit_jump_height;
			long dTime = battleUnit.btl_FlyToPointBaseTime - battleUnit.btl_FlyToPointTime;
			// 4h*t - 4h*t^2 with t = elapsed/base; with height 30 at t = 1/2 this is 60 - 30 = 30,
			// and it is 0 at both ends.
			battleUnit.cz = (short) (fourHeight * dTime / battleUnit.btl_FlyToPointBaseTime - fourHeight * dTime / battleUnit.btl_FlyToPointBaseTime * dTime / battleUnit.btl_FlyToPointBaseTime);

			int d = battleUnit.btl_FlyToToX - battleUnit.btl_FlyToFromX;
			if (d != 0) {
				battleUnit.watchDirection = (d > 0)? (byte) 0 : (byte) 1;
			}
		}
		else {
			// A dead unit only ages toward removal.
			if (battleUnit.Dead) {
				battleUnit.deadTimer += time;
			}
			else {
				// A pushed unit does nothing else this tick: no status timers and no AI.
				if (battleUnit.btl_Inerted) {
					battleUnit.btl_StayTimeAcc = 0;
					battleUnit.btl_InertTimeAcc += time;
					if (battleUnit.btl_InertTimeAcc > battleUnit.btl_InertMaxTime) {
						battleUnit.btl_InertTimeAcc = battleUnit.btl_InertMaxTime;
					}
					if (battleUnit.btl_InertMaxTime > 0) {
						// Movement is measured from the last tick that moved on each axis, so
						// small per-tick fractions add up; a 3 px push over 500 ms moves its first
						// pixel after 200 ms, as 200*3/500 = 1.
						int vx = (battleUnit.btl_InertTimeAcc - battleUnit.btl_InertLastTimeX) * battleUnit.btl_InertVect[0] / battleUnit.btl_InertMaxTime;
						int vy = (battleUnit.btl_InertTimeAcc - battleUnit.btl_InertLastTimeY) * battleUnit.btl_InertVect[1] / battleUnit.btl_InertMaxTime;

						if (vx != 0 || vy != 0) {
							if (vx != 0) {
								battleUnit.btl_InertLastTimeX = battleUnit.btl_InertTimeAcc;
							}
							if (vy != 0) {
								battleUnit.btl_InertLastTimeY = battleUnit.btl_InertTimeAcc;
							}
							// When collidMoveOffset reports false the push ends early.
							if (!battleUnit.collidMoveOffset(vx, vy, currentMap)) {
								battleUnit.btl_Inerted = false;
							}
						}
						
						if (battleUnit.btl_InertTimeAcc >= battleUnit.btl_InertMaxTime) {
							battleUnit.btl_Inerted = false;
						}
					}
					else {
						battleUnit.btl_Inerted = false;
					}
				}
				else {
					if (battleUnit.btl_Poisoned) {
						battleUnit.btl_PoisTimeAcc += time;
						// Loops so several periods in one long tick all deal damage; starting the
						// accumulator at c_PoisonTime makes the first damage land on the next
						// tick.
						while (battleUnit.btl_PoisTimeAcc >= c_PoisonTime) {
							battleUnit.btl_PoisTimeAcc -= c_PoisonTime;
							int power = (int) applyProtectionToHitPower(battleUnit, battleUnit.btl_PoisPower);
							battleUnit.hit(this, power, ImagesGlobal.iconPoisoned);
							if (power > 0) {
								battleUnit.startOffHit(!battleUnit.HeadLorR);
							}
							// Example with c_battle_weak_fire_new 2000: 4000 becomes 2000 and then
							// 1000, then 500 ends the poison.
							battleUnit.btl_PoisPower = battleUnit.btl_PoisPower * 1000 / c_battle_weak_fire_new;
							if (battleUnit.btl_PoisPower < 1000) {
								battleUnit.btl_Poisoned = false;
							}
						}
					}
					if (battleUnit.btl_AcidPower > 0) {
						battleUnit.btl_AcidTimeAcc += time;
						// Acid does not decay here; only removesAcidPower lowers it.
						while (battleUnit.btl_AcidTimeAcc >= c_AcidTime) {
							battleUnit.btl_AcidTimeAcc -= c_AcidTime;
							int power = (int) applyProtectionToHitPower(battleUnit, battleUnit.btl_AcidPower);
							battleUnit.hit(this, power, ImagesGlobal.heartAcid);
							if (power > 0) {
								battleUnit.startOffHit(!battleUnit.HeadLorR);
							}
						}
					}
					if (battleUnit.btl_RegenPower > 0) {
						battleUnit.btl_RegenTimeAcc += time;
						while (battleUnit.btl_RegenTimeAcc >= c_RegenTime) {
							battleUnit.btl_RegenTimeAcc -= c_RegenTime;
							battleUnit.heal(battleUnit.btl_RegenPower, ImagesGlobal.heartRegen);
						}
					}
					if (battleUnit.btl_Paralize) {
						battleUnit.btl_ParalTime -= time;
						if (battleUnit.btl_ParalTime <= 0) {
							battleUnit.btl_ParalTime = 0;
							battleUnit.btl_Paralize = false;
						}
					}
					
					if (battleUnit.btl_StandTime > 0) {
						battleUnit.btl_StandTime -= time;
						if (battleUnit.btl_StandTime <= 0) {
							battleUnit.btl_StandTime = 0;
						}
					}
					
					if (battleUnit.btl_StopFlyTime > 0) {
						battleUnit.btl_StopFlyTime -= time;
						if (battleUnit.btl_StopFlyTime <= 0) {
							battleUnit.btl_StopFlyTime = 0;
						}
					}
					
					if (battleUnit.btl_DesarmTime > 0) {
						battleUnit.btl_DesarmTime -= time;
						if (battleUnit.btl_DesarmTime <= 0) {
							battleUnit.btl_DesarmTime = 0;
						}
					}
					
					if (battleUnit.btl_ProtectionTime > 0) {
						battleUnit.btl_ProtectionTime -= time;
						if (battleUnit.btl_ProtectionTime <= 0) {
							battleUnit.btl_ProtectionTime = 0;
						}
					}
					
					if (!battleUnit.ai_Atacking) {// не ходишь если атакуешь
						// A frozen unit stays put and skips the AI, but can still be nudged apart
						// from others.
						if (battleUnit.btl_Paralize) {
							battleUnit.iterationStayingForBouncing = true;
						}
						else {
							battleUnit.walkStayAnimationTime += time;

							if (battleUnit.ai_FirstTarget) {
								battleUnit.ai_FirstTarget = false;
								defineTarget(battleUnit);
							}
							
							// The attack cooldown fills while walking as well, so a unit can hit
							// at once when it arrives in range.
							battleUnit.ai_AtackTimeSpend += time;
							battleUnit.btl_StayTimeAcc += time;
							
							boolean needRetarget = false;
							// ai_targetMoveUnit is a unit index when >= 0, -1 for a point, and -2
							// after the point was reached.
							if (battleUnit.ai_targetMoveUnit > -1) {
								BattleUnit targetUnit = getUnit(battleUnit.ai_targetMoveUnit);
								if (targetUnit == null || targetUnit.Dead) {
									needRetarget = true;
								}
							}
							else {
								long vx = battleUnit.ai_targetMoveX - battleUnit.cx;
								long vy = battleUnit.ai_targetMoveY - battleUnit.cy;

								if (vx == 0 && vy == 0) {
									// A non-avatar unit standing on its point looks for a new
									// target; the avatar waits for orders.
									if (!battleUnit.playersAvatar) {
										needRetarget = true;
									}
								}
							}
							if (needRetarget) {
								defineTarget(battleUnit);
							}
							
							BattleUnit atackUnit = getUnit(battleUnit.ai_targetAtackUnit);
							if (atackUnit == null || atackUnit.Dead) {
								// getUnit(-1) is null, so a unit with no attack target picks the
								// nearest enemy every tick.
								battleUnit.ai_targetAtackUnit = (short) getPreferedTargetUnit(battleUnit);//// force retarget
							}
							
							boolean canAtack = false;
							if (battleUnit.ai_targetAtackUnit >= 0) {// только по target unit
								// Melee is only allowed while chasing a unit or after reaching the
								// move point, and never while a distance punch is pending.
								if (battleUnit.ai_targetMoveUnit != -1
										|| (battleUnit.cx == battleUnit.ai_targetMoveX
										    && battleUnit.cy == battleUnit.ai_targetMoveY)) {
					                if (battleUnit.executableDistPunch == null) {
							            BattleUnit targetUnit = getUnit(battleUnit.ai_targetAtackUnit);
							            if (targetUnit != null) {
							                long vx = targetUnit.cx - battleUnit.cx;
							                long vy = targetUnit.cy - battleUnit.cy;
							                				                
							                // Range scaled by changeRange; 40 px with +25000 gives
							                // 50 px.
							                long realRange = percentLogic(battleUnit.params.hitRangePix, battleUnit.changeRange);
							                
							                if (vx * vx + vy * vy <= realRange * realRange) {
							                    canAtack = true;
							                    if (vx > 0) {
							                        battleUnit.watchDirection = 0;
							                    }
							                    else if (vx < 0) {
							                        battleUnit.watchDirection = 1;
							                    }
							                }
							            }
							        }
								}
					        }
					        
							if (!canAtack) {
								int poweredTargetMoveUnit = battleUnit.ai_targetMoveUnit;
								short poweredTargetMoveX = battleUnit.ai_targetMoveX;
								short poweredTargetMoveY = battleUnit.ai_targetMoveY;
								//// если уже стоим возле для атаки дист оружием
								if (battleUnit.executableDistPunch != null) {
									// A pending distance punch overrides the normal move target.
									poweredTargetMoveUnit = battleUnit.executableDistPunch.targetInd;
									poweredTargetMoveX = (short) battleUnit.executableDistPunch.groundX;
									poweredTargetMoveY = (short) battleUnit.executableDistPunch.groundY;
								}
								
								if (poweredTargetMoveUnit == -1) {//// пробимся к точке
									// Rebuilds the path when the unit is not yet at the point and
									// has no path, or its path ends elsewhere, or a rebuild was
									// forced.
									if ((battleUnit.cx != poweredTargetMoveX
											|| battleUnit.cy != poweredTargetMoveY)
										&& (battleUnit.pathFolower.isMovePathAbsent()
											|| !battleUnit.pathFolower.isAchivePoint(poweredTargetMoveX, poweredTargetMoveY))
										|| battleUnit.forceRebuildPath) {
										
										battleUnit.forceRebuildPath = false;
										battleUnit.pathFolower.buildPath(currentMap.pathfindingGrid, currentMap,
												battleUnit.cx, battleUnit.cy, poweredTargetMoveX, poweredTargetMoveY,
												battleUnit.cdW, battleUnit.cdH, (short) Tile.width, (short) Tile.height);
										battleUnit.pathFolowedToTargetTileX = (short) TileMap.pxToTl(poweredTargetMoveX, 1);
										battleUnit.pathFolowedToTargetTileY = (short) TileMap.pxToTl(poweredTargetMoveY, 0);
									}
								}
								else if (poweredTargetMoveUnit >= 0) {//// идем к юниту-цели
									BattleUnit targetUnit = getUnit(poweredTargetMoveUnit);
									if (targetUnit != null) {
										short targetUnitCurTileX = (short) TileMap.pxToTl(targetUnit.cx, 1);
										short targetUnitCurTileY = (short) TileMap.pxToTl(targetUnit.cy, 0);

										// For unit targets the path is rebuilt only when the
										// target changes tile, not every time it moves a pixel.
										if (battleUnit.pathFolower.isMovePathAbsent()
											|| battleUnit.pathFolowedToTargetTileX != targetUnitCurTileX
											|| battleUnit.pathFolowedToTargetTileY != targetUnitCurTileY
											|| battleUnit.forceRebuildPath) {

											battleUnit.forceRebuildPath = false;
											battleUnit.pathFolower.buildPath(currentMap.pathfindingGrid, currentMap,
													battleUnit.cx, battleUnit.cy, targetUnit.cx, targetUnit.cy,
													battleUnit.cdW, battleUnit.cdH, (short) Tile.width, (short) Tile.height);
											
											battleUnit.pathFolowedToTargetTileX = targetUnitCurTileX;
											battleUnit.pathFolowedToTargetTileY = targetUnitCurTileY;
										}
									}
								}
							}
							// Every active non-attacking tick adds avatar rage, just as swinging
							// does.
							addRage(battleUnit, time);
							boolean wasWalk = false;
							if (canAtack) {
								BattleUnit targetUnit = getUnit(battleUnit.ai_targetAtackUnit);
								if (targetUnit != null) {
									battleUnit.iterationForBouncingCanAtack = true;
									battleUnit.iterationForBouncingCanAtackPointX = targetUnit.cx;
									battleUnit.iterationForBouncingCanAtackPointY = targetUnit.cy;
									if (targetUnit.cx - battleUnit.cx > 0) {
										battleUnit.watchDirection = 0;
									}
									if (targetUnit.cx - battleUnit.cx < 0) {
										battleUnit.watchDirection = 1;
									}
								}
								// Disarm blocks new swings, only fighters swing, and the full
								// interval must have passed since the last one.
								if (battleUnit.btl_DesarmTime <= 0) {
									if (battleUnit.params.isFighter) {
										if (battleUnit.ai_AtackTimeSpend >= battleUnit.getRealTimeBetweenHitsMs()) {
											battleUnit.ai_AtackTimeSpend = 0;
											battleUnit.ai_Atacking = true;
											battleUnit.atk_TimeAcc = 0;
											battleUnit.atk_Target = battleUnit.ai_targetAtackUnit;
										}
									}
								}
							}
							else {
								boolean originalUnitTarget = true;
								int poweredTargetMoveUnit = battleUnit.ai_targetMoveUnit;
								//// если уже стоим возле для атаки дист оружием
								if (battleUnit.executableDistPunch != null) {
									originalUnitTarget = false;
									poweredTargetMoveUnit = battleUnit.executableDistPunch.targetInd;
								}
								
								if (battleUnit.btl_StandTime <= 0
									&& poweredTargetMoveUnit >= -1) {
									// Speed is scaled by changeMove, capped by the clean speed
									// when heading for a point, then inverted; 200 becomes
									// 100000/200 = 500. The scaled value must not be zero.
									int rSpeed = battleUnit.params.speedMsPix2P[0];
									rSpeed = (int) percentLogic(rSpeed, battleUnit.changeMove);
									
									if (poweredTargetMoveUnit < 0) {
										rSpeed = Math.min(rSpeed, battleUnit.params.speedCleanMsPix2P[0]);
									}
									rSpeed = 100000/rSpeed;
									
									if (battleUnit.pathFolower.folow(battleUnit, time, rSpeed, currentMap)) {
										wasWalk = true;
										// Directions 4, 5 and 6 face left (1) and 0, 1 and 2 face
										// right (0); direction 8 counts as not walking.
										if (battleUnit.moveLastDirection8D == 5
												|| battleUnit.moveLastDirection8D == 4
												|| battleUnit.moveLastDirection8D == 6) {
											battleUnit.watchDirection = 1;
										}
										if (battleUnit.moveLastDirection8D == 1
												|| battleUnit.moveLastDirection8D == 2
												|| battleUnit.moveLastDirection8D == 0) {
											battleUnit.watchDirection = 0;
										}
										if (battleUnit.moveLastDirection8D == 8) {
											wasWalk = false;
										}
									}
									if (originalUnitTarget
										&& battleUnit.ai_targetMoveUnit == -1
										&& battleUnit.ai_targetMoveX == battleUnit.cx
										&& battleUnit.ai_targetMoveY == battleUnit.cy) {
										
										// Marks arrival and drops the path; on the next tick a
										// non-avatar unit retargets from here.
										battleUnit.ai_targetMoveUnit = -2;
										battleUnit.pathFolower.disableMovePath();
									}
								}
							}
							if (wasWalk) {
								battleUnit.resetBouncingPartialLeft();
								// The walk/stay animation restarts only on a change between
								// walking and standing.
								if (!battleUnit.isWalkOrStay) {
									battleUnit.isWalkOrStay = true;
									battleUnit.walkStayAnimationTime = 0;
								}
							}
							else {
								battleUnit.iterationStayingForBouncing = true;
								if (battleUnit.isWalkOrStay) {
									battleUnit.isWalkOrStay = false;
									battleUnit.walkStayAnimationTime = 0;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Nudges an idle, live, non-avatar unit one pixel away from each overlapping same-side, live,
	 * non-avatar unit, using up its bounce budget. The move goes along the axis with the smaller
	 * offset. A unit in melee only moves if its target stays in range, trying the other axis
	 * second. When they are more than 1 px apart, the other unit is pushed the opposite way under
	 * the same rules.
	 */
	private void pullStayingUnitFromOthers(BattleUnit unit) {
		if (unit.Dead) {
			return;
		}
		if (unit.playersAvatar) {
			return;
		}
		if (!unit.iterationStayingForBouncing) {
			return;
		}
		if (!(unit.bouncingPartialLeft > 0)) {
			return;
		}
		
        Enumeration elements = unitsInOrder.elements();
		while (elements.hasMoreElements()) {
			BattleUnit withUnit = (BattleUnit) elements.nextElement();
			if (withUnit == unit) {
				continue;
			}
			if (withUnit.side != unit.side) {
				continue;
			}
			if (withUnit.Dead) {
				continue;
			}
			if (withUnit.playersAvatar) {
				continue;
			}
			
			int deltaX = (unit.cx - withUnit.cx);
            int absDeltaX = Math.abs(deltaX);
            int deltaY = (unit.cy - withUnit.cy);
            int absDeltaY = Math.abs(deltaY);

			// Overlap is a square test on the sum of both units' half widths.
			if (absDeltaX < unit.bouncingSenseHWidth + withUnit.bouncingSenseHWidth
			    && absDeltaY < unit.bouncingSenseHWidth + withUnit.bouncingSenseHWidth) {
				
				// Holds the chosen 1 px offset; process discards it when the range check fails and
				// marks the other unit for a push only when the pair is more than 1 px apart on
				// that axis.
				class PullResult {
					public boolean applyed = false;
					public boolean offOther = false;
					public int offX = 0;
					public int offY = 0;
					
					public void process(int setOffX, int setOffY, boolean withDistanceCheck, long vx, long vy, long sqrRealRange, int absDelta) {
						offX = setOffX;
						offY = setOffY;
						if (withDistanceCheck) {
							if ((vx + offX) * (vx + offX) + (vy + offY) * (vy + offY)
								> sqrRealRange) {
								
								offX = 0;
								offY = 0;
								return;
							}
						}
						
						applyed = true;
						if (absDelta > 1) {
							offOther = true;
						}
					}
				}
				
				PullResult pullResult = new PullResult();
				if (unit.iterationForBouncingCanAtack) {
					//// сдвиг разрешен, только если цель удара остается в досягаемости
					long vx = unit.cx - unit.iterationForBouncingCanAtackPointX;
					long vy = unit.cy - unit.iterationForBouncingCanAtackPointY;
					
					long realRange = percentLogic(unit.params.hitRangePix, unit.changeRange);

					long sqrRealRange = realRange * realRange;
					
					// With equal offsets on an axis of zero, left is tried before right.
					if (absDeltaX < absDeltaY) {
						if (deltaX == 0) {
							if (!pullResult.applyed) {
								pullResult.process(-1, 0, true, vx, vy, sqrRealRange, absDeltaX);
							}
							if (!pullResult.applyed) {
								pullResult.process(1, 0, true, vx, vy, sqrRealRange, absDeltaX);
							}
						}
						else if (!pullResult.applyed) {
							pullResult.process((deltaX < 0)? -1 : 1, 0, true, vx, vy, sqrRealRange, absDeltaX);
						}
					}
					else {
						if (deltaY == 0) {
							if (!pullResult.applyed) {
								pullResult.process(0, -1, true, vx, vy, sqrRealRange, absDeltaY);
							}
							if (!pullResult.applyed) {
								pullResult.process(0, 1, true, vx, vy, sqrRealRange, absDeltaY);
							}
						}
						else if (!pullResult.applyed) {
							pullResult.process(0, (deltaY < 0)? -1 : 1, true, vx, vy, sqrRealRange, absDeltaY);
						}
					}
					
					///// если все еще неразрешено то еще попытка самостоятельно проскочить по другой оси
					if (!pullResult.applyed) {
						if (absDeltaX >= absDeltaY) {
							if (deltaX == 0) {
								if (!pullResult.applyed) {
									pullResult.process(-1, 0, true, vx, vy, sqrRealRange, absDeltaX);
								}
								if (!pullResult.applyed) {
									pullResult.process(1, 0, true, vx, vy, sqrRealRange, absDeltaX);
								}
							}
							else if (!pullResult.applyed) {
								pullResult.process((deltaX < 0)? -1 : 1, 0, true, vx, vy, sqrRealRange, absDeltaX);
							}
						}
						else {
							if (deltaY == 0) {
								if (!pullResult.applyed) {
									pullResult.process(0, -1, true, vx, vy, sqrRealRange, absDeltaY);
								}
								if (!pullResult.applyed) {
									pullResult.process(0, 1, true, vx, vy, sqrRealRange, absDeltaY);
								}
							}
							else if (!pullResult.applyed) {
								pullResult.process(0, (deltaY < 0)? -1 : 1, true, vx, vy, sqrRealRange, absDeltaY);
							}
						}
					}
				}
				else {
					if (absDeltaX < absDeltaY) {
						if (!pullResult.applyed) {
							// Without an attack to protect, zero offset moves in the positive
							// direction.
							pullResult.process((deltaX < 0)? -1 : 1, 0, false, 0, 0, 0, absDeltaX);
						}
					}
					else {
						if (!pullResult.applyed) {
							pullResult.process(0, (deltaY < 0)? -1 : 1, false, 0, 0, 0, absDeltaY);
						}
					}
				}
				
				if (pullResult.applyed) {
					
					unit.decBouncingPartialLeft();
					
					// The nudge invalidates the path, and point targets are moved to the new spot
					// so the unit does not walk back.
					unit.forceRebuildPath = true;
					unit.collidMoveOffset(pullResult.offX, pullResult.offY, currentMap);
					if (unit.ai_targetMoveUnit < 0) {
						unit.ai_targetMoveX = unit.cx;
						unit.ai_targetMoveY = unit.cy;
					}
					
					if (pullResult.offOther) {
						if (withUnit.iterationStayingForBouncing
					            && withUnit.bouncingPartialLeft > 0) {

							if (withUnit.iterationForBouncingCanAtack) {
								// Range for the other unit is checked at its would-be position
								// after moving by the negated offset.
								long vx = withUnit.cx - pullResult.offX - withUnit.iterationForBouncingCanAtackPointX;
								long vy = withUnit.cy - pullResult.offY - withUnit.iterationForBouncingCanAtackPointY;
								
								long realRange = percentLogic(withUnit.params.hitRangePix, withUnit.changeRange);
								if (vx * vx + vy * vy
								    <= realRange * realRange) {
									
									withUnit.collidMoveOffset(-pullResult.offX, -pullResult.offY, currentMap);
									withUnit.forceRebuildPath = true;
									withUnit.decBouncingPartialLeft();
									if (withUnit.ai_targetMoveUnit < 0) {
										withUnit.ai_targetMoveX = withUnit.cx;
										withUnit.ai_targetMoveY = withUnit.cy;
									}
								}
							}
							else {
								withUnit.collidMoveOffset(-pullResult.offX, -pullResult.offY, currentMap);
								withUnit.forceRebuildPath = true;
								withUnit.decBouncingPartialLeft();
								if (withUnit.ai_targetMoveUnit < 0) {
									withUnit.ai_targetMoveX = withUnit.cx;
									withUnit.ai_targetMoveY = withUnit.cy;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Resolves one melee hit from ovnerUnit on the unit at targetInd: damage, retaliation,
	 * crit/block/dodge, poison, paralysis, push, pull, rage and visuals. The target may then
	 * switch to the attacker. Missing or same-side targets are ignored.
	 */
	public void applyPunchParams(BattleUnit ovnerUnit, int targetInd) {

		BattleUnit targetUnit = getUnit(targetInd);
		if (targetUnit == null) {
			return;
		}
		if (targetUnit.side == ovnerUnit.side) {
			return;
		}
		
		BattleMemberSmall ovnerMember = (BattleMemberSmall) members.get(new Integer(ovnerUnit.hisBattleMemberId));
		BattleMemberSmall targetMember = (BattleMemberSmall) members.get(new Integer(targetUnit.hisBattleMemberId));
		
		int mod = getAtackModific(ovnerUnit, targetUnit);
		long atackVal = getAtackValue(ovnerUnit);

		//// тож не ниже единицы
		int at = (int) Math.max(percentLogic(ovnerUnit.params.atackValue, ovnerUnit.changeAtack), 1);
		int de = (int) Math.max(percentLogic(targetUnit.params.defenceValue, targetUnit.changeDefence), 1);
		long pr1;
		// Example: hitPower0P 10 and CurCount 50 give 5000; with mod 0, attack 20 and defence 10
		// that is 10000, then scaled by the random per-mille factor.
		pr1 = (percentLogic(atackVal, mod) * at / de);
		pr1 = pr1 * ((int) btlRandom.nextInt(c_battle_action_random_max - c_battle_action_random_min)
				+ c_battle_action_random_min) / 1000;
		// The retaliation dealt back to the attacker is answerPowerPerc percent of the damage.
		long pr2 = pr1 * targetUnit.params.answerPowerPerc / 100;
		long add = 0;

		// gpEffects: 14 - крит, 16 - блок, 15 - уворот
		boolean krit = (btlRandom.nextInt(10000) < ovnerMember.gpEffects[14]);
		// Crit is drawn per 10000, block and dodge per 1000. All three are drawn on every hit, so
		// btlRandom moves by the same amount whatever the outcome.
		boolean block = (btlRandom.nextInt(1000) < targetMember.gpEffects[16]);
		boolean dodge = (btlRandom.nextInt(1000) < targetMember.gpEffects[15]);
		byte atackSpecialEffect = 0;
		if (dodge) {
			pr1 = 0;
			pr2 = 0;

			atackSpecialEffect = 3;
		}
		else if (krit & block) {//// оба эффекта взаимно гасятся
		}
		else if (krit) {
			// A crit without a block triples both the hit and the retaliation.
			pr1 *= 3;
			pr2 *= 3;

			atackSpecialEffect = 1;
		}
		else if (block) {
			pr1 = MathGame.ceil(pr1, 3);
			pr2 = MathGame.ceil(pr2, 3);
			
			atackSpecialEffect = 2;
		}
		
		
		if (pr1 < 0) {
			pr1 = 0;
		}
		long hitPowerTarget = applyProtectionToHitPower(targetUnit, pr1);
		long hitPowerOvner = applyProtectionToHitPower(ovnerUnit, pr2);
		long healPowerOvner = add * ((int) btlRandom.nextInt(c_battle_action_random_max - c_battle_action_random_min)
				+ c_battle_action_random_min) / 1000;

		targetUnit.hit(this, hitPowerTarget, BattleUnit.getImageForAtackSpecialEffect(atackSpecialEffect));
		ovnerUnit.hit(this, hitPowerOvner, null);
		ovnerUnit.heal(healPowerOvner, null);
		if (ovnerUnit.params.poisonPower0P > 0) {
			if (!dodge) {
				int pp;
				if (ovnerUnit.HigherLegi) {
					pp = (ovnerUnit.params.poisonPower0P * 1000);
				}
				else {
					// Poison in thousandths scaled by unit count: 4 per unit at CurCount 50 gives
					// 2000, and a 25% resistance in gpEffects[3] leaves 1500.
					pp = (int) (ovnerUnit.CurCount * ovnerUnit.params.poisonPower0P * 1000 / 100);
				}
				
				pp = pp * (100 - targetMember.gpEffects[3]) / 100;
				
				// A new poison replaces the current one only if stronger; it restarts the
				// accumulator so damage starts next tick.
				if (!(targetUnit.btl_Poisoned && pp <= targetUnit.btl_PoisPower)) {
					targetUnit.btl_Poisoned = true;
					
					targetUnit.btl_PoisPower = pp;
					targetUnit.btl_PoisTimeAcc = c_PoisonTime;
				}
			}
		}
		
		if (ovnerUnit.params.paralizeTimeMs > 0) {
			if (!dodge) {
				int value;
				if (ovnerUnit.HigherLegi) {
					value = (int) (ovnerUnit.params.paralizeTimeMs
						        * (100 - targetMember.gpEffects[13]) / 100);
				}
				else {
					value = (int) (ovnerUnit.params.paralizeTimeMs
						        * ovnerUnit.CurCount
						        * (100 - targetMember.gpEffects[13]) / 100);
				}

				// Longer paralysis replaces shorter; a shorter one is ignored.
				if (!(targetUnit.btl_Paralize && value <= targetUnit.btl_ParalTime)) {
					targetUnit.btl_ParalTime = value;
					targetUnit.btl_Paralize = true;
				}
			}
		}
		
		if (ovnerUnit.params.pushPowerPix > 0) {
			if (!dodge) {
				long vx = targetUnit.cx - ovnerUnit.cx;
				long vy = targetUnit.cy - ovnerUnit.cy;

				long len = MathGame.sqrtNewton((vx * vx + vy * vy));
				if (len == 0) {
					len = 1;
				}
				// Direction scaled to pushPowerPix; offset (30, 40) with push 10 gives (6, 8).
				// Units on the same spot use length 1.
				vx = vx * Math.abs(ovnerUnit.params.pushPowerPix) / len;
				vy = vy * Math.abs(ovnerUnit.params.pushPowerPix) / len;

				// Push duration is push power times c_battle_InertSpeed.
				targetUnit.addIntertion(new int[] { (int) vx, (int) vy }, ovnerUnit.params.pushPowerPix * c_battle_InertSpeed);
			}
		}
		
		if (ovnerUnit.params.pullPowerPix > 0) {
			if (!dodge) {
				// Pull uses the vector toward the attacker.
				long vx = ovnerUnit.cx - targetUnit.cx;
				long vy = ovnerUnit.cy - targetUnit.cy;

				long len = MathGame.sqrtNewton((vx * vx + vy * vy));
				if (len == 0) {
					len = 1;
				}

				vx = vx * Math.abs(ovnerUnit.params.pullPowerPix) / len;
				vy = vy * Math.abs(ovnerUnit.params.pullPowerPix) / len;

				targetUnit.addIntertion(new int[] { (int) vx, (int) vy }, ovnerUnit.params.pullPowerPix
						* c_battle_InertSpeed);
			}
		}
		if (ovnerUnit.playersAvatar) {
			BattleMemberSmall battleMember = getBattleMember(ovnerUnit.hisBattleMemberId);
			if (!(battleMember.stopRageTime > 0)) {
				battleMember.changeRage(c_rage_Add);
			}
		}
		if (ovnerUnit.bushInd >= 0) {
			// The attacker's bushInd indexes c_heart_images_inds.
			targetUnit.startDrawHeart(c_heart_images_inds[ovnerUnit.bushInd], (ovnerUnit.cx - targetUnit.cx) >= 0? (byte) 0 : (byte) 1);
		}
		if (hitPowerTarget > 0) {
			targetUnit.startOffHit(targetUnit.cx - ovnerUnit.cx < 0);
		}
		if (hitPowerOvner > 0) {
			ovnerUnit.startOffHit(ovnerUnit.cx - targetUnit.cx < 0);
		}
		
		targetUnit.startShacke();
		
		// An AI target not mid-swing switches to its attacker when its own target is gone, dead or
		// out of range, or when an avatar hits it while it chases a non-avatar. It switches only
		// if the attacker is within the target's own reach.
		if (!targetUnit.playersAvatar) {
			if (!targetUnit.ai_Atacking) {//// если атакует, то цель не меняем
				BattleUnit targetOfTargetUnit = getUnit(targetUnit.ai_targetMoveUnit);
				long vx = 0, vy = 0;
				if (targetOfTargetUnit != null) {
					vx = targetOfTargetUnit.cx - targetUnit.cx;
					vy = targetOfTargetUnit.cy - targetUnit.cy;
				}

				if (targetOfTargetUnit == null
					|| targetOfTargetUnit.Dead
					|| vx * vx + vy * vy
						> Mystery.sqr(percentLogic(targetUnit.params.hitRangePix, targetUnit.changeRange))
					|| (!targetOfTargetUnit.playersAvatar && ovnerUnit.playersAvatar && !targetUnit.playersAvatar)
					) {

					vx = targetUnit.cx - ovnerUnit.cx;
					vy = targetUnit.cy - ovnerUnit.cy;
					if (vx * vx + vy * vy <= Mystery.sqr(percentLogic(targetUnit.params.hitRangePix, targetUnit.changeRange))) {
			    		setTargetByPlayerOrAI(targetUnit, ovnerUnit.hisInd, 1, 1, false);
					}
				}
			}
		}
	}
	
	/**
	 * Returns {enemies, friends} within c_ClosetsDist of forUnit, not counting forUnit or dead
	 * units; note that enemies come first.
	 */
	public int[] getEnemysFriendsCount(BattleUnit forUnit) {
		int cF = 0, cE = 0;
		Enumeration els = unitsInOrder.elements();
		while (els.hasMoreElements()) {
			BattleUnit unit = (BattleUnit) els.nextElement();
			if (unit.hisInd == forUnit.hisInd) {
				continue;
			}
			if (unit.Dead) {
				continue;
			}
			
			long vx = unit.cx - forUnit.cx;
			long vy = unit.cy - forUnit.cy;
			if ( vx * vx + vy * vy <= c_ClosetsDist * c_ClosetsDist ) {
				if (forUnit.side == unit.side) {
					cF++;
				}
				else {
					cE++;
				}
			}
		}
		return new int[] {cE, cF};
	}
	
	/**
	 * Percent bonuses times 1000 give the 1/100000 units of percentLogic; 5% per friend with 2
	 * friends minus 3% for 1 enemy gives 7000, i.e. +7%.
	 */
	public int getAtackModific(BattleUnit ovnerUnit, BattleUnit targetUnit) {
		int pr = 0;
		int[] cEF = getEnemysFriendsCount(ovnerUnit);
		pr += ovnerUnit.params.damageIncForNearFriendsPerc * cEF[1];
		pr -= ovnerUnit.params.damageDecForNearEnemysPerc * cEF[0];
		pr *= 1000;
		pr += ovnerUnit.changeDamage;
		
        return pr;
	}
	
	/**
	 * Attack power in thousandths; a HigherLegi unit uses its full power, others scale by
	 * CurCount/100, so power 10 at count 50 gives 5000.
	 */
	public int getAtackValue(BattleUnit battleUnit) {
		if (battleUnit.HigherLegi) {
			return battleUnit.params.hitPower0P * 1000;
		}
		else {
			return (int) (battleUnit.CurCount * battleUnit.params.hitPower0P * 1000 / 100);
		}
	}
	
	/**
	 * Protection is in 1/100000: 25000 leaves 75% of the hit, and 100000 or more leaves nothing.
	 */
	private long applyProtectionToHitPower(BattleUnit toUnit, long hitPower) {
		if (toUnit.btl_ProtectionTime > 0) {
			hitPower = (int) (hitPower * Math.max(0, 100000 - toUnit.btl_ProtectionPower) / 100000);
		}
		return hitPower;
	}
	
	/**
	 * Only avatars gain rage; 7000 ms of accumulated time gives two grants and leaves 1000 ms for
	 * later.
	 */
	public void addRage(BattleUnit battleUnit, int time) {
		if (battleUnit.playersAvatar) {
			BattleMemberSmall member = getBattleMember(battleUnit.hisBattleMemberId);
			member.rageTimes += time;
			while (member.rageTimes >= c_rage_AddTime) {
				member.rageTimes -= c_rage_AddTime;
				if (!(member.stopRageTime > 0)) {
					member.changeRage(c_rage_AddVal);
				}
			}
		}
	}

	/**
	 * Builds a path from the battle's correction center and returns its last node as the nearest
	 * reachable point; with no path it returns the center.
	 */
	private int[] correctCoordToAchivable(int toX, int toY) {
		Vector path = new Vector();
		currentMap.buildPath(path, (short) centerCorrectCoordX, (short) centerCorrectCoordY, (short) toX, (short) toY, (short) CD_W, (short) CD_H);
		if (path.size() == 0) {
			return new int[] {centerCorrectCoordX, centerCorrectCoordY};
		}
		return new int[] {((short[]) (short[]) path.elementAt(path.size() - 1))[0], ((short[]) (short[]) path.elementAt(path.size() - 1))[1]};
	}

	/**
	 * Same, starting from the unit with its own box size; an empty path still falls back to the
	 * battle center, not to the unit.
	 */
	private int[] correctCoordToAchivable(BattleUnit forUnit, int toX, int toY) {
		Vector path = new Vector();
		currentMap.buildPath(path, forUnit.cx, forUnit.cy, (short) toX, (short) toY, forUnit.cdW, forUnit.cdH);
		if (path.size() == 0) {
			return new int[] {centerCorrectCoordX, centerCorrectCoordY};
		}
		return new int[] {((short[]) (short[]) path.elementAt(path.size() - 1))[0], ((short[]) (short[]) path.elementAt(path.size() - 1))[1]};
	}
	
	/**
	 * Chases the nearest enemy, or with none returns to the member's start point.
	 */
	public void defineTarget(BattleUnit ovnerUnit) {

		int forSetTarget = getPreferedTargetUnit(ovnerUnit);
		
		BattleMemberSmall battleMemberSmall = (BattleMemberSmall) members.get(new Integer(ovnerUnit.hisBattleMemberId));
		setTargetByPlayerOrAI(ovnerUnit, forSetTarget, battleMemberSmall.startCoordX, battleMemberSmall.startCoordY, false);
	}
	
	/**
	 * Nearest live enemy by squared distance. When a candidate is within 400 (20 squared) of the
	 * best so far, a coin flip decides, so best 10000 and candidate 10300 swap half the time.
	 * Returns -1 when no enemy is alive.
	 */
	private int getPreferedTargetUnit(BattleUnit ovnerUnit) {
		int forSetTarget = -1;
		long pd = 2000000000;
		Enumeration enu = unitsInOrder.elements();
		while (enu.hasMoreElements()) {
			BattleUnit unit = (BattleUnit) enu.nextElement();
			
			if (unit.side != ovnerUnit.side) {
				if (!unit.Dead) {
					long vx = unit.cx - ovnerUnit.cx;
					long vy = unit.cy - ovnerUnit.cy;
					long dist = (vx * vx + vy * vy);
					// при почти равном расстоянии выбираем случайно
					if (Math.abs(pd - dist) <= 20*20) {
						if (btlRandom.nextInt(100) >= 50) {
							pd = dist;
							forSetTarget = unit.hisInd;
						}
					}
					else if (dist < pd) {
						pd = (vx * vx + vy * vy);
						forSetTarget = unit.hisInd;
					}
				}
			}
		}
		return forSetTarget;
	}
	
	/**
	 * Player orders apply as given, cancel any pending distance punch and are shown as a drawn
	 * order. AI orders skip a repeat of the same unit target and snap point targets to a reachable
	 * spot. Both drop the current path.
	 */
	public void setTargetByPlayerOrAI(BattleUnit ovnerUnit, int targetInd, int targetX, int targetY, boolean byPlayer) {
		if (byPlayer) {
			if (targetInd >= 0) {
				// A point order keeps the previous attack target.
				ovnerUnit.ai_targetAtackUnit = (short) targetInd;
			}
			ovnerUnit.ai_targetMoveUnit = (short) targetInd;
			ovnerUnit.ai_targetMoveX = (short) targetX;
			ovnerUnit.ai_targetMoveY = (short) targetY;
			
			ovnerUnit.pathFolower.disableMovePath();
			
			ovnerUnit.executableDistPunch = null;
			BattleTh.addDrawOrder(ovnerUnit.hisBattleMemberId == playerMember.id, targetInd, targetX, targetY);
		}
		else {
			/// или ровно тем же юнитом цель ровно такой же цели то есть ничего и не надо делать
			if (targetInd >= 0
				&& ovnerUnit.ai_targetMoveUnit == targetInd
				&& ovnerUnit.ai_targetAtackUnit == targetInd) {

				return;
			}
			
			if (targetInd < 0) {
				int[] coordToAchivable = correctCoordToAchivable(ovnerUnit, targetX, targetY);
				targetX = coordToAchivable[0];
				targetY = coordToAchivable[1];
			}
			
			// переназначаемся - цель или координаты
			// но если цель на юнит, то даже если координаты те же
			if (targetInd >= 0) {
				ovnerUnit.ai_targetAtackUnit = (short) targetInd;
			}
			ovnerUnit.ai_targetMoveUnit = (short) targetInd;
			ovnerUnit.ai_targetMoveX = (short) targetX;
			ovnerUnit.ai_targetMoveY = (short) targetY;
			ovnerUnit.pathFolower.disableMovePath();
		}
	}
	
	/**
	 * When an avatar dies, every other live unit of its member is killed too.
	 */
	public void unitDead(int unitInd) {
		BattleUnit unit = getUnit(unitInd);
		if (unit == null) {
			return;
		}
		if (unit.playersAvatar) {
			Enumeration enu = unitsInOrder.elements();
			while (enu.hasMoreElements()) {
				BattleUnit battleUnit = (BattleUnit) enu.nextElement();
				if (battleUnit == unit) {
					continue;
				}
				if (battleUnit.hisBattleMemberId == unit.hisBattleMemberId) {
					if (!battleUnit.Dead) {
						battleUnit.kill(this, false);
					}
				}
			}
		}
	}

	/**
	 * Only stores the punch on its attacker; iterateUnit fires it once the attacker is close
	 * enough. An unknown attacker leaves it unused.
	 */
	public void startDistPunchExecution(BattleDistPunch dp) {
		synchronized (totalLock) {
			
			BattleUnit ovnerUnit = getUnit(dp.atackerInd);
			BattleUnit targetUnit = getUnit(dp.targetInd);
			
			if (ovnerUnit == null) {
				return;
			}
			ovnerUnit.executableDistPunch = dp;

			BattleTh.addDrawOrder(ovnerUnit.hisBattleMemberId == playerMember.id, dp.targetInd, dp.groundX, dp.groundY);
		}
	}
	
	/** применяет ход и как результат вызывает применение дист удара + сам сбрасывает ход*/
	public void activateDistPunch(BattleUnit ovnerUnit) {
		BattleDistPunch dp = ovnerUnit.executableDistPunch;
		if (dp == null) {
			return;
		}
		ovnerUnit.executableDistPunch = null;
		
		BattleUnit targetUnit = getUnit(dp.targetInd);

		/** запрет активации если цель это юнит но мы не узнали где она щас 
		 * если цель это земля то не запретим ничего*/
		if (dp.targetInd >= 0) {
			if (targetUnit == null) {
				return;
			}
		}
		
		if (targetUnit != null) {
			dp.groundX = (int) targetUnit.cx;
			dp.groundY = (int) targetUnit.cy;
		}

		// The landing point is snapped to a spot reachable from the attacker.
		int[] coordToAchivable = correctCoordToAchivable(ovnerUnit, dp.groundX, dp.groundY);
		dp.groundX = coordToAchivable[0];
		dp.groundY = coordToAchivable[1];
		
		dp.flyDirect = (dp.groundX > ovnerUnit.cx);
		if (dp.atackerInd != dp.targetInd) {
			int d = dp.groundX - ovnerUnit.cx;
			if (d != 0) {
				ovnerUnit.watchDirection = (d > 0)? (byte) 0 : (byte) 1;
			}
		}

		if (ovnerUnit.hisBattleMemberId == playerMember.id) {
			// Only the player's own bottles are counted down and start their cooldown here.
			if (dp.fromBottleInd >= 0) {
				if (playerMember.leftUsesCount > 0) {
					playerMember.leftUsesCount--;
				}
				BattleBottle bottle = (BattleBottle) playerMember.bottlesBySlot.get(new Byte((byte) dp.fromBottleInd));
				if (bottle != null) {
					bottle.count--;
					bottle.cooldownTimeCur = bottle.cooldownTimeBase;
				}
			}
		}
		
		if (dp.rageCost > 0) {
			BattleMemberSmall battleMemberSmall = ((BattleMemberSmall) members.get(new Integer(ovnerUnit.hisBattleMemberId)));
			int rageLevel = battleMemberSmall.getRageLevel();

			// Rage level is clamped to 1..2 for the three-level tables.
			if (rageLevel < 1) {
				rageLevel = 1;// не можеть быть чтобы ничего в колбе не было а рейдж был
			}
			if (rageLevel >= c_rage_Levels.length) {
				rageLevel = c_rage_Levels.length - 1;
			}
			dp.bottleEffect.bushIndex = c_rage_Bushs[rageLevel];
			
			// Example: power 10 with changeDamage 0 at level 2 (300) and gpEffects[11] 0 gives
			// 3000.
			dp.bottleEffect.hitPower = (int) (percentLogic(ovnerUnit.params.hitPower0P, ovnerUnit.changeDamage) * c_rage_Coofs_int[rageLevel] * (10000 + battleMemberSmall.gpEffects[11]) / 10000);

			long rand = 1000;
			if (c_battle_rage_push_min_rnd_d3 <= c_battle_rage_push_max_rnd_d3) {
				long rndV = btlRandom.nextInt(10000 + 1);
				rand = c_battle_rage_push_min_rnd_d3 + rndV * (c_battle_rage_push_max_rnd_d3 - c_battle_rage_push_min_rnd_d3) / 10000;
			}
			
			// Example: rage 150 with random 550 gives 150*1000*550/300/1000 = 275; the rage is
			// then emptied.
			dp.bottleEffect.punchPower = (int) (((long) battleMemberSmall.getRage() * c_battle_rage_push_100 * rand
					/ c_rage_Levels[c_rage_Levels.length - 1]) / 1000);
			battleMemberSmall.dropRage();
			
		}
		distPunchs.addElement(dp);
	}
	
	/** применяет к атакующему эффект перелета в точку удара */
	private void applySelfFlyFromDistPunch(BattleDistPunch battleDistPunch) {
		BattleUnit toUnit = getUnit(battleDistPunch.atackerInd);
		if (toUnit == null) {
			return ;
		}
		int groundX = battleDistPunch.groundX;
		int groundY = battleDistPunch.groundY;

		BattleUnit targetUnit = getUnit(battleDistPunch.targetInd);
		if (targetUnit != null) {
			groundX = (int) targetUnit.cx;
			groundY = (int) targetUnit.cy;
		}

		BottleEffect effect = battleDistPunch.bottleEffect;

		if (effect.flySelfToPoint > 0) {
			if (!(toUnit.btl_StopFlyTime > 0)) {
				//// передвигаем себя
				int[] toC = correctCoordToAchivable(groundX, groundY);
				
				toUnit.btl_FlyToPointTime = effect.flySelfToPoint;
				toUnit.btl_FlyToPointBaseTime = effect.flySelfToPoint;
				toUnit.btl_FlyToFromX = (int) toUnit.cx;
				toUnit.btl_FlyToFromY = (int) toUnit.cy;
				
				toUnit.btl_FlyToToX = toC[0];
				toUnit.btl_FlyToToY = toC[1];
				if (battleDistPunch.targetInd != battleDistPunch.atackerInd) {
					if (targetUnit == null || targetUnit.side == toUnit.side) {
						toUnit.ai_targetMoveUnit = -1;
						toUnit.ai_targetMoveX = (short) toC[0];
						toUnit.ai_targetMoveY = (short) toC[1];
					}
					else {
						toUnit.ai_targetAtackUnit = (short) battleDistPunch.targetInd;
						toUnit.ai_targetMoveUnit = (short) battleDistPunch.targetInd;
					}
				}
				
				toUnit.pathFolower.disableMovePath();
			}
		}
	}
	
	/**
	 * Lands a distance punch: may spawn a summon, then applies the effect to the single target
	 * (range 0 or less) or to every matching unit within range of the landing point.
	 */
	private void applyDistPunch(BattleDistPunch battleDistPunch) {
		BattleUnit ovnerUnit = getUnit(battleDistPunch.atackerInd);
		int groundX = battleDistPunch.groundX;
		int groundY = battleDistPunch.groundY;

		BattleUnit targetUnit = getUnit(battleDistPunch.targetInd);
		if (targetUnit != null) {
			groundX = (int) targetUnit.cx;
			groundY = (int) targetUnit.cy;
		}
		
		BottleEffect effect = battleDistPunch.bottleEffect;
		if (effect.spawnUnit != null) {
			int[] toC = correctCoordToAchivable(groundX, groundY);

			BattleMemberSmall ovnerMember = (BattleMemberSmall) members.get(new Integer(ovnerUnit.hisBattleMemberId));
			
			BattleUnit battleUnit = effect.spawnUnit;
			addUnitToBattle(ovnerMember, battleUnit, toC);

			// Summons per item type are capped; with a cap of 2, the third spawn kills the oldest.
			if (effect.spawnMonsterMaxCount > 0) {
				Integer key = new Integer(battleDistPunch.fromItemTypeId);
				Vector monstersIds = (Vector) ovnerMember.spawnedMobsByItemType.get(key);
				if (monstersIds == null) {
					monstersIds = new Vector();
					ovnerMember.spawnedMobsByItemType.put(key, monstersIds);
				}
				monstersIds.addElement(new Integer(battleUnit.hisInd));
				// лишних призванных убиваем, начиная с самого старого
				if (monstersIds.size() > effect.spawnMonsterMaxCount) {
					int removedInd = ((Integer) monstersIds.elementAt(0)).intValue();
					monstersIds.removeElementAt(0);
					BattleUnit unit = getUnit(removedInd);
					if (unit != null) {
						unit.kill(this, true);
					}
				}
			}
		}
		
		if (effect.range <= 0) {
			if (targetUnit == null) {// только земля
				applyToUnitBottleEffectOvner(null, groundX, groundY, effect, ovnerUnit);
			}
			else {
				applyToUnitBottleEffect(battleDistPunch.atackerInd, battleDistPunch.startX, battleDistPunch.startY,
						groundX, groundY, effect, targetUnit, battleDistPunch.targetInd, battleDistPunch.getHeartSpriteInd());
				applyToUnitBottleEffectOvner(targetUnit, groundX, groundY, effect, ovnerUnit);
			}
		}
		else {
			Enumeration enu = unitsInOrder.elements();
			while (enu.hasMoreElements()) {
				BattleUnit unit = (BattleUnit) enu.nextElement();

				// The effect reaches allies if it affects friends, enemies if it affects enemies,
				// and same-side avatars if it affects self.
				boolean app = ((ovnerUnit.side == unit.side) && effect.friends);
				app = app || ((ovnerUnit.side != unit.side) && effect.enemys);
				app = app || ((ovnerUnit.side == unit.side) && effect.self && unit.playersAvatar);
				
				if (app) {
					int dx = unit.cx - groundX;
					int dy = unit.cy - groundY;
					if ((dx * dx + dy * dy) <= effect.range * effect.range) {
						applyToUnitBottleEffect(battleDistPunch.atackerInd, battleDistPunch.startX, battleDistPunch.startY,
								groundX, groundY, effect, unit, battleDistPunch.targetInd, battleDistPunch.getHeartSpriteInd());
						applyToUnitBottleEffectOvner(unit, groundX, groundY, effect, ovnerUnit);
					}
				}
			}
		}
	}
	
	/**
	 * i is stepped back after a removal so the next punch is not skipped.
	 */
	private void calculateDistPunchs(int time) {
		for (int i = 0; i < distPunchs.size(); i++) {
			BattleDistPunch distPunch = (BattleDistPunch) distPunchs.elementAt(i);
			if (animateDistPunch(time, distPunch)) {
				distPunchs.removeElementAt(i);
				i--;
			}
		}
	}

	/**
	 * @return true when the punch animation is over and it can be removed
	 */
	private boolean animateDistPunch(int time, BattleDistPunch distPunch) {
		BattleUnit ovnerUnit = getUnit(distPunch.atackerInd);
		if (ovnerUnit == null) {
			return false;
		}
		
		if (distPunch.gameTime < distPunch.bottleEffect.timeOfBulletFlight) {
			// True once the self-flight offset had passed before this tick; requiring gameTime > 0
			// lets an offset of 0 fire on the first tick.
			boolean wasSelfFlyApply = distPunch.gameTime >= distPunch.bottleEffect.flySelfToPointApplyTimeOffset	&& distPunch.gameTime > 0;
			distPunch.gameTime += time;

			if (distPunch.bottleEffect.flySelfToPoint > 0) {
				if (!wasSelfFlyApply) {
					if (distPunch.gameTime >= distPunch.bottleEffect.flySelfToPointApplyTimeOffset) {
						applySelfFlyFromDistPunch(distPunch);
					}
				}
			}

			// Landing happens on the tick the flight time is reached, exactly once.
			if (distPunch.gameTime >= distPunch.bottleEffect.timeOfBulletFlight) {
				applyDistPunch(distPunch);
			}
		}
		else {
			distPunch.gameTime += time;
			// The impact frame is chosen from total time, including the flight.
			if (ImagesGlobal.animClientSprites[distPunch.getGPSpriteInd()].isLastFrameByTime(distPunch.gameTime)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param targetToUnit - if pushe power applyed directly to unit from direct actrion (becouse other unit will be with other direction of atack)
	 */
	private void applyToUnitBottleEffect(int atackerInd, int startX, int startY, int groundX, int groundY,
			BottleEffect effect, BattleUnit toUnit, int targetToUnit, int disPunchHeartInd) {
		
		BattleUnit ovnerUnit = getUnit(atackerInd);
		BattleMemberSmall ovnerMember = (BattleMemberSmall) members.get(new Integer(ovnerUnit.hisBattleMemberId));
		BattleMemberSmall toMember = (BattleMemberSmall) members.get(new Integer(toUnit.hisBattleMemberId));
		
		if (effect.transformToUnit != null) {
			toUnit.transformWithHystory(effect.transformToUnit, effect.transformToMonsterTime);
		}
		if (effect.hitPower > 0) {
			long hitPower;
			if (effect.appArmorAndShip) {// учитываем атаку и защиту
				int at = (int) Math.max(percentLogic(ovnerUnit.params.atackValue, ovnerUnit.changeAtack), 1);
				int de = (int) Math.max(percentLogic(toUnit.params.defenceValue, toUnit.changeDefence), 1);
				// Damage with the random factor and, when enabled, attack over defence.
				hitPower = (int) ((long) effect.hitPower * ((int) btlRandom.nextInt(c_battle_action_random_max
						- c_battle_action_random_min) + c_battle_action_random_min) / 1000 * at / de);
			}
			else {
				hitPower = (int) ((long) effect.hitPower * ((int) btlRandom.nextInt(c_battle_action_random_max
						- c_battle_action_random_min) + c_battle_action_random_min) / 1000);
			}
			hitPower = applyProtectionToHitPower(toUnit, hitPower);
			toUnit.hit(this, hitPower, null);
			if (disPunchHeartInd >= 0) {
				toUnit.startDrawHeart(disPunchHeartInd, (ovnerUnit.cx - toUnit.cx) >= 0? (byte) 0 : (byte) 1);
			}
			toUnit.startOffHit(toUnit.cx - ovnerUnit.cx < 0);
		}
		if (effect.flyToPoint > 0) {
			//// передвигаем цель
			int[] toC = correctCoordToAchivable(groundX, groundY);
			
			toUnit.btl_FlyToPointTime = effect.flyToPoint;
			toUnit.btl_FlyToPointBaseTime = effect.flyToPoint;
			toUnit.btl_FlyToFromX = (int) toUnit.cx;
			toUnit.btl_FlyToFromY = (int) toUnit.cy;
			
			toUnit.btl_FlyToToX = toC[0];
			toUnit.btl_FlyToToY = toC[1];

			toUnit.ai_targetMoveX = (short) toC[0];
			toUnit.ai_targetMoveY = (short) toC[1];
			
			toUnit.pathFolower.disableMovePath();
		}
		// позитивная
		if (effect.hitPower < 0) {
			// A negative hitPower heals: -2000 with gpEffects[12] 0 and factor 1000 heals
			// 2000*1000*1000/1000000 = 2000.
			toUnit.heal((int) ((long) -effect.hitPower * (1000 + ovnerMember.gpEffects[12])
					* ((int) btlRandom.nextInt(c_battle_action_random_max - c_battle_action_random_min) + c_battle_action_random_min) / 1000000), null);
		}
		if (effect.freezPower > 0) {
			// Freeze time is reduced by the unit's freeze resistance in percent.
			int value = (int) (effect.freezPower * (100 - toUnit.btl_freezResist) / 100);
			if (!(toUnit.btl_Paralize && value <= toUnit.btl_ParalTime)) {
				toUnit.btl_ParalTime = value;
				toUnit.btl_Paralize = true;
			}
		}
		
		if (effect.protectionPower > 0) {
			// Replaces the shield only if power times time beats the current one; 30000 for 2000
			// ms (6e7) beats 50000 for 1000 ms (5e7).
			if (!(toUnit.btl_ProtectionTime > 0 && effect.protectionPower * effect.protectionTime <= toUnit.btl_ProtectionTime * toUnit.btl_ProtectionPower)) {
				toUnit.btl_ProtectionTime = effect.protectionTime;
				toUnit.btl_ProtectionPower = effect.protectionPower;
			}
		}
		
		if (effect.standTime > 0) {
			if (!(toUnit.btl_StandTime > 0 && effect.standTime <= toUnit.btl_StandTime)) {
				toUnit.btl_StandTime = effect.standTime;
			}
		}
		if (effect.rageStop > 0) {
			if (toUnit.playersAvatar) {
				BattleMemberSmall member = ((BattleMemberSmall) members.get(new Integer(toUnit.hisBattleMemberId)));
				if (member != null) {
					if (effect.rageStop > member.stopRageTime) {
						member.stopRageTime = effect.rageStop;
					}
				}
			}
		}
		
		if (effect.flyStop > 0) {
			if (!(toUnit.btl_StopFlyTime > 0 && effect.flyStop <= toUnit.btl_StopFlyTime)) {
				toUnit.btl_StopFlyTime = effect.flyStop;
			}
		}
		
		if (effect.itemsStopTime > 0) {
			if (toUnit.playersAvatar) {
				BattleMemberSmall member = ((BattleMemberSmall) members.get(new Integer(toUnit.hisBattleMemberId)));
				if (member != null) {
					// [0] - оставшееся время, далее id заблокированных предметов
					int[] stopItems = new int[1 + effect.itemsStopIds.length];
					stopItems[0] = effect.itemsStopTime;
					System.arraycopy(effect.itemsStopIds, 0, stopItems, 1, effect.itemsStopIds.length);
					
					member.stopedItems.addElement(stopItems);
				}
			}
		}
		
		if (effect.desarmTime > 0) {
			if (!(toUnit.btl_DesarmTime > 0 && effect.desarmTime <= toUnit.btl_DesarmTime)) {
				toUnit.btl_DesarmTime = effect.desarmTime;
			}
		}
		
		if (effect.changeDamage != 0) {
			toUnit.changeDamage += effect.changeDamage;

			if (effect.changeDamage < 0) {
				toUnit.addDrawBuff(ImagesGlobal.buffDamageDown);
			}
			else {
				toUnit.addDrawBuff(ImagesGlobal.buffDamageUp);
			}
		}
		
		if (effect.changeHealth != 0) {

			if (effect.changeHealth < 0) {
				toUnit.addDrawBuff(ImagesGlobal.buffHealthDown);
			}
			else {
				toUnit.addDrawBuff(ImagesGlobal.buffHealthUp);
			}
			
			// Current count is rescaled with the new maximum: 40 of 100 becomes 60 of 150, then
			// kept between 1 and the new maximum.
			long wasCount = percentLogic(toUnit.MaxCount, toUnit.changeHealth);
			toUnit.changeHealth += effect.changeHealth;
			long nowCount = percentLogic(toUnit.MaxCount, toUnit.changeHealth);
			
			toUnit.curHealthMaxCount = nowCount;
			toUnit.healthAnimPrepear();
			
			toUnit.CurCount = (int) (nowCount * toUnit.CurCount / wasCount);
			if (toUnit.CurCount <= 0) {
				toUnit.CurCount = 1;
			}
			if (toUnit.CurCount > nowCount) {
				toUnit.CurCount = (int) nowCount;
			}
		}
		
		if (effect.rageChange != 0) {
			if (toUnit.playersAvatar) {
				BattleMemberSmall battleMember = getBattleMember(toUnit.hisBattleMemberId);
				battleMember.changeRage(effect.rageChange);
			}
		}
		
		if (effect.changeAtack != 0) {
			toUnit.changeAtack += effect.changeAtack;
			if (effect.changeAtack < 0) {
				toUnit.addDrawBuff(ImagesGlobal.buffAtackDown);
			}
			else {
				toUnit.addDrawBuff(ImagesGlobal.buffAtackUp);
			}
		}
		if (effect.changeDefence != 0) {
			toUnit.changeDefence += effect.changeDefence;

			if (effect.changeDefence < 0) {
				toUnit.addDrawBuff(ImagesGlobal.buffDefenceDown);
			}
			else {
				toUnit.addDrawBuff(ImagesGlobal.buffDefenceUp);
			}
		}
		if (effect.changeSpeed != 0) {
			toUnit.changeSpeed += effect.changeSpeed;

			if (effect.changeSpeed < 0) {
				toUnit.addDrawBuff(ImagesGlobal.buffSpeedDown);
			}
			else {
				toUnit.addDrawBuff(ImagesGlobal.buffSpeedUp);
			}
		}
		if (effect.changeMove != 0) {
			toUnit.changeMove += effect.changeMove;

			if (effect.changeMove < 0) {
				toUnit.addDrawBuff(ImagesGlobal.buffMoveDown);
			}
			else {
				toUnit.addDrawBuff(ImagesGlobal.buffMoveUp);
			}
		}
		if (effect.changeRange != 0) {
			toUnit.changeRange += effect.changeRange;

			if (effect.changeRange < 0) {
				toUnit.addDrawBuff(ImagesGlobal.buffRangeDown);
			}
			else {
				toUnit.addDrawBuff(ImagesGlobal.buffRangeUp);
			}
		}
		
		if (effect.changeDamageIncForNearFriendsPerc != 0) {
			toUnit.params.damageIncForNearFriendsPerc += effect.changeDamageIncForNearFriendsPerc;

			if (effect.changeDamageIncForNearFriendsPerc < 0) {
				toUnit.addDrawBuff(ImagesGlobal.buffFriendsDown);
			}
			else {
				toUnit.addDrawBuff(ImagesGlobal.buffFriendsUp);
			}
		}
		if (effect.changeDamageDecForNearEnemysPerc != 0) {
			toUnit.params.damageDecForNearEnemysPerc += effect.changeDamageDecForNearEnemysPerc;

			if (effect.changeDamageDecForNearEnemysPerc < 0) {
				toUnit.addDrawBuff(ImagesGlobal.buffEnemysDown);
			}
			else {
				toUnit.addDrawBuff(ImagesGlobal.buffEnemysUp);
			}
		}
		
		if (effect.changeAnswerPowerPerc != 0) {
			toUnit.params.answerPowerPerc += effect.changeAnswerPowerPerc;

			if (effect.changeAnswerPowerPerc < 0) {
				toUnit.addDrawBuff(ImagesGlobal.buffAnswerDown);
			}
			else {
				toUnit.addDrawBuff(ImagesGlobal.buffAnswerUp);
			}
		}

		
		if (effect.burnPower > 0) {
			// Burn uses the poison fields, reduced by the resistance in gpEffects[3].
			long bp = effect.burnPower * (100 - toMember.gpEffects[3]) / 100;
			if (!(toUnit.btl_Poisoned && bp <= toUnit.btl_PoisPower)) {
				toUnit.btl_Poisoned = true;
				toUnit.btl_PoisPower = (int) bp;
				toUnit.btl_PoisTimeAcc = c_PoisonTime;
				
				toUnit.addDrawBuff(ImagesGlobal.buffPoisAdd);
			}
		}
		if (effect.acidPower > 0) {

			// A fresh acid effect primes its accumulator so damage lands next tick; power stacks
			// on top of the current one.
			if (!(toUnit.btl_AcidPower > 0)) {
				toUnit.btl_AcidTimeAcc = c_AcidTime;
			}
			toUnit.btl_AcidPower += effect.acidPower;
			
			toUnit.addDrawBuff(ImagesGlobal.buffAcidAdd);
		}
		
		if (effect.regenPower > 0) {

			if (!(toUnit.btl_RegenPower > 0)) {
				toUnit.btl_RegenTimeAcc = c_RegenTime;
			}
			toUnit.btl_RegenPower += effect.regenPower;
			
			toUnit.addDrawBuff(ImagesGlobal.buffRegenAdd);
		}

		if (effect.removesFreezPower > 0) {
			if (toUnit.btl_Paralize) {
				toUnit.btl_ParalTime = Math.max(0, toUnit.btl_ParalTime - effect.removesFreezPower);
			}
			
			toUnit.addDrawBuff(ImagesGlobal.buffParalizeRem);
		}
		
		if (effect.removesBurnPower > 0) {
			if (toUnit.btl_Poisoned) {
				toUnit.btl_PoisPower = Math.max(0, toUnit.btl_PoisPower - effect.removesBurnPower);
			}
			
			toUnit.addDrawBuff(ImagesGlobal.buffPoisRem);
		}
		
		if (effect.removesAcidPower > 0) {
			if (toUnit.btl_AcidPower > 0) {
				toUnit.btl_AcidPower = Math.max(0, toUnit.btl_AcidPower - effect.removesAcidPower);
			}
			
			toUnit.addDrawBuff(ImagesGlobal.buffAcidRem);
		}
		

		if (effect.punchPower > 0) {
			long pVectF[] = new long[2];
			// The direct target is pushed away from the punch start, others from the attacker or
			// from the landing point.
			if (targetToUnit >= 0 && toUnit.hisInd == targetToUnit) {
				pVectF[0] = (int) toUnit.cx - startX;
				pVectF[1] = (int) toUnit.cy - startY;
			}
			else if (effect.pushFromIniter) {
				pVectF[0] = (int) toUnit.cx - ovnerUnit.cx;
				pVectF[1] = (int) toUnit.cy - ovnerUnit.cy;
			}
			else {
				pVectF[0] = (int) toUnit.cx - groundX;
				pVectF[1] = (int) toUnit.cy - groundY;
			}
			long len = MathGame.sqrtNewton(pVectF[0] * pVectF[0] + pVectF[1] * pVectF[1]);
			if (len == 0) {
				len = 1;
			}
			pVectF[0] = (pVectF[0] * effect.punchPower / len);
			pVectF[1] = (pVectF[1] * effect.punchPower / len);
			toUnit.addIntertion(new int[] { (int) pVectF[0], (int) pVectF[1] }, (effect.punchPower < 0? (-effect.punchPower) : effect.punchPower) * c_battle_InertSpeed);
		}
		// A negative power pulls toward the same source: the vector points to it and is scaled by
		// -punchPower.
		if (effect.punchPower < 0) {
			long pVectF[] = new long[2];
			if (targetToUnit >= 0 && toUnit.hisInd == targetToUnit) {
				pVectF[0] = (int) startX - toUnit.cx;
				pVectF[1] = (int) startY - toUnit.cy;
			}
			else if (effect.pushFromIniter) {
				pVectF[0] = (int) ovnerUnit.cx - toUnit.cx;
				pVectF[1] = (int) ovnerUnit.cy - toUnit.cy;
			}
			else {
				pVectF[0] = (int) groundX - toUnit.cx;
				pVectF[1] = (int) groundY - toUnit.cy;
			}
			long len = MathGame.sqrtNewton(pVectF[0] * pVectF[0] + pVectF[1] * pVectF[1]);
			if (len == 0) {
				len = 1;
			}
			pVectF[0] = (-pVectF[0] * effect.punchPower / len);
			pVectF[1] = (-pVectF[1] * effect.punchPower / len);
			toUnit.addIntertion(new int[] { (int) pVectF[0], (int) pVectF[1] }, (effect.punchPower < 0? (-effect.punchPower) : effect.punchPower) * c_battle_InertSpeed);
		}
	}
	
	/**
	 * Effects on the attacker (toUnit) from hitting targetUnit: retaliation when armor applies,
	 * and a vampiric heal capped by the target's count in thousandths. Example: hit 5000 on count
	 * 3 with vampiric 50000 heals 3000*50000/100000 = 1500.
	 */
	private void applyToUnitBottleEffectOvner(BattleUnit targetUnit, int groundX, int groundY, BottleEffect effect, BattleUnit toUnit) {
		if (targetUnit != null) {

			if (effect.hitPower > 0) {
				if (effect.appArmorAndShip) {// ответный удар от цели
					toUnit.hit(this, applyProtectionToHitPower(toUnit,
							effect.hitPower * targetUnit.params.answerPowerPerc / 100), null);
				}
			}
			if (effect.vampiricPower > 0) {
				toUnit.heal(Math.min(effect.hitPower, targetUnit.CurCount * 1000L) * effect.vampiricPower / 100000L,
						null);
			}
		}
	}
	
	/**
	 * Order buffers guarded by ordersLock, not totalLock.
	 */
	private Vector accumOrders = new Vector();
	private BattleOrder accumSecondOrder = null;

	private final Object ordersLock = new Object();
	private long lastApplySecondTime = 0;
	/**
	 * Pending-action markers; event type 1 for the player's punch resets drawUnDoneAct and
	 * hasUnDoneAct.
	 */
	public int drawUnDoneAct = -1;
	public boolean hasUnDoneAct = false;
	public int hasUnDoneActSendNum = 0;
	public int unDoneActTarget = -1;
	
	/**
	 * Returns every queued regular order in arrival order, plus the latest type-2 order if at
	 * least c_battle_time_between_actions_temporal ms passed since the last one sent. Otherwise
	 * that order waits; with 1200 ms, a second send 800 ms after the first is held.
	 */
	public BattleOrder[] pullAccumOrders() {
		synchronized (ordersLock) {
			BattleOrder[] res;
			boolean sendSecond = false;
			if (accumSecondOrder != null) {
				long time = Mystery.currentTimeMillis;
				if (time - lastApplySecondTime >= Battle.c_battle_time_between_actions_temporal) {
					lastApplySecondTime = time;
					sendSecond = true;
				}
			}
			res = new BattleOrder[accumOrders.size() + (sendSecond? 1 : 0)];
			int i = 0;
			Enumeration enu = accumOrders.elements();
			while (enu.hasMoreElements()) {
				BattleOrder order = (BattleOrder) enu.nextElement();
				res[i] = order;
				i++;
			}
			if (sendSecond) {
				res[i] = accumSecondOrder;
				accumSecondOrder = null;
			}
			accumOrders.removeAllElements();
			return res;
		}
	}

	/** приказ типа 2 заменяет предыдущий такой же и отправляется не чаще c_battle_time_between_actions_temporal,
	 * остальные приказы накапливаются
	 */
	public void giveOrder(BattleOrder order) {
		synchronized (ordersLock) {
			switch (order.orderType) {
			case 2:
				accumSecondOrder = order;
				break;
			default:
				accumOrders.addElement(order);
			}
		}
	}
	
	/**
	 * Draws each punch sliding from its attacker toward its target or landing point, rising from
	 * half the attacker's effect offset to half the target's; past the flight time it stays at the
	 * end. Flight time must be positive.
	 */
	public void drawDistPunchs(Graphics g) {
		synchronized (totalLock) {
			for (int i = 0; i < distPunchs.size(); i++) {
				BattleDistPunch distPunch = ((BattleDistPunch) distPunchs.elementAt(i));

				BattleUnit ovnerUnit = getUnit(distPunch.atackerInd);
				BattleUnit targetUnit = getUnit(distPunch.targetInd);
				if (ovnerUnit == null || (distPunch.targetInd >= 0 && targetUnit == null)) {
					continue;
				}
				
				int ovnerPadding = ovnerUnit.getVertOffsetForEffects(0);
				int targetPadding = ovnerPadding;
				int groundX = distPunch.groundX;
				int groundY = distPunch.groundY;
				if (targetUnit != null) {
					groundX = (int) targetUnit.cx;
					groundY = (int) targetUnit.cy;
					targetPadding = targetUnit.getVertOffsetForEffects(0);
				}
				int vx = groundX - ovnerUnit.cx;
				int vy = groundY + targetPadding/2 - (ovnerUnit.cy + ovnerPadding/2);

				int flightTime = distPunch.bottleEffect.timeOfBulletFlight;
				// Linear progress of gameTime over flightTime, capped at the end point.
				vx = ovnerUnit.cx + vx * Math.min(distPunch.gameTime, flightTime) / flightTime;
				vy = ovnerUnit.cy + ovnerPadding/2 + vy * Math.min(distPunch.gameTime, flightTime) / flightTime;
				
				AnimSprite sprite = ImagesGlobal.animClientSprites[distPunch.getGPSpriteInd()];
				sprite.draw(g, sprite.getFrameByTime(distPunch.gameTime),
						vx - sprite.swHalf,
						vy - sprite.shHalf,
						distPunch.flyDirect);
			}
		}
	}
	
	public void drawUnits(Graphics g) {
		synchronized (totalLock) {
			Enumeration enu = unitsInOrder.elements();
			while (enu.hasMoreElements()) {
				BattleUnit unit = (BattleUnit) enu.nextElement();
				// Only units mid-swing draw the swing sprite.
				if (unit.ai_Atacking) {
					unit.drawAniBush(g, this);
				}
			}
		}
	}
	
	/**
	 * Adds a unit, its optional highlight and an optional off-screen icon. The chosen unit is
	 * highlighted and drawn on top. Then the self, friends and enemies flags apply, then the
	 * avatar's attack target. A matching skill circle overrides all of these, and the last
	 * matching circle wins.
	 */
	private void addUnitToDraw(Camera camera, Vector skillCircles, DrawOrderList drawOrderList,
			 BattleUnit unit, boolean highlightSelf, boolean highlightFriends, boolean highlightEnemys, Vector offscreenIconsRes) {
		
		int highlightType = -1;
		boolean orderByUnit = true;
		if (BattleTh.currentChoosedUnit == unit.hisInd) {
			highlightType = 2;
			orderByUnit = false;// выбираемое всегда рисуем сверху
		}
		else {
			if (playerAvatar != null) {
				if (highlightSelf && playerAvatar.hisInd == unit.hisInd) {
					highlightType = 3;
				}
				else if (highlightFriends && playerAvatar.side == unit.side) {
					highlightType = 3;
				}
				else if (highlightEnemys && playerAvatar.side != unit.side) {
					highlightType = 4;
				}
				else if (playerAvatar.ai_targetAtackUnit == unit.hisInd) {
					highlightType = 4;
				}
			}
		}
		
		if (skillCircles.size() > 0) {

			for (int i1 = 0; i1 < skillCircles.size(); i1++) {
				BattleSkillCircle circle = (BattleSkillCircle) skillCircles.elementAt(i1);
				if ((circle.markSelf && unit.hisInd == circle.ovenrUnit)
					|| (circle.markFriends && unit.side == circle.ovnerSide
						&& MathGame.isPointInCircle(unit.cx, unit.cy, circle.cx, circle.cy, circle.radius))
					|| (circle.markEnemys && unit.side != circle.ovnerSide
						&& MathGame.isPointInCircle(unit.cx, unit.cy, circle.cx, circle.cy, circle.radius))) {
					highlightType = circle.getGameSimpleObjectHighlightType();
				}
			}
		}
		if (highlightType >= 0) {
			int[] paddings = unit.getPaddings();
			int lastPadding = -2;
			// The chosen unit's sort key lies below the map's bottom, so it is placed after every
			// other object.
			GameSimpleObjectHighlight gameSimpleObjectHighlight = new GameSimpleObjectHighlight(unit.cx, unit.cy,
					orderByUnit? unit.cy : (short) (Com.currentBattleMap.heightPx + Tile.height), paddings[0] + lastPadding, paddings[1] + lastPadding, paddings[3] + lastPadding, paddings[2] + lastPadding, highlightType);
			drawOrderList.addAndSortFromEnd(gameSimpleObjectHighlight);
		}
		
		drawOrderList.addAndSortFromEnd(BattleDrawUnitOrderElement.getInstance(unit.cx, unit.cy, unit.cy, unit, this));
		
		BattleOffscreenIcon battleOffscreenIcon = BattleOffscreenIcon.tryCreate(camera, unit.cx, unit.cy);
		if (battleOffscreenIcon != null) {
			int coverType = unit.getCoverType(this);
			// Cover type 0 gets the friend icon, 2 the player's own, and anything else the enemy
			// icon.
			switch (coverType) {
			case 0:
				battleOffscreenIcon.setImage(ImagesGlobal.iconBattleOffscreenFriend);
				break;
			case 2:
				battleOffscreenIcon.setImage(ImagesGlobal.iconBattleOffscreenMy);
				break;
			default:
				battleOffscreenIcon.setImage(ImagesGlobal.iconBattleOffscreenEnemy);
			}
			offscreenIconsRes.addElement(battleOffscreenIcon);
		}
	}
	
	public void iterateGraphicUnits(Camera camera, Vector skillCircles, DrawOrderList drawOrderList, boolean highlightSelf, boolean highlightFriends, boolean highlightEnemys, Vector offscreenIconsRes) {
		
		synchronized (totalLock) {
			// do'nt clean drawOrderList because it is shared with other visible objects
			
			Enumeration enu = unitsInOrder.elements();
			while (enu.hasMoreElements()) {
				BattleUnit unit = (BattleUnit) enu.nextElement();

				addUnitToDraw(camera, skillCircles, drawOrderList, unit, highlightSelf, highlightFriends, highlightEnemys, offscreenIconsRes);
				// Marks each unit as drawn in this pass.
				unit.Drawed = true;
			}
			for (int i = 0; i < deadmans.size(); i++) {
				BattleDeadman deadman = (BattleDeadman) deadmans.elementAt(i);
				drawOrderList.addAndSortFromEnd(deadman);
			}
		}
	}

	/**
	 * @return the wasEnd
	 */
	public boolean isWasEnd() {
		return wasEnd;
	}
	
	public int getSpeedUpForQuantsCount() {
		return speedUpForQuantsCount;
	}
	
	/**
	 * Returns the cached avatar, else the first avatar among the player's units, else null.
	 */
	protected BattleUnit getPlayerAvatar() {
		synchronized (totalLock) {
			if (playerAvatar == null) {
				BattleUnit resUnit = null;
				BattleUnit[] units1 = getPlaterUnitsArray();
				for (int i = 0; i < units1.length && resUnit == null; i++) {
					if (units1[i].playersAvatar) {
						resUnit = units1[i];
					}
				}
				return resUnit;
			}
			return playerAvatar;
		}
	}

	/**
	 * Copy of unitsInOrder taken under the lock, safe to iterate while ticks continue.
	 */
	protected BattleUnit[] getUnitsArray() {
		BattleUnit[] res;
		synchronized (totalLock) {
			res = new BattleUnit[getUnits().size()];
			int i = 0;
			Enumeration enu = getUnits().elements();
			while (enu.hasMoreElements()) {
				res[i] = (BattleUnit) enu.nextElement();
				i++;
			}
		}
		return res;
	}

	/**
	 * Live units of the player member in id order; ids whose unit is gone are skipped.
	 */
	protected BattleUnit[] getPlaterUnitsArray() {
		if (playerMember == null) {
			return new BattleUnit[0];
		}
		BattleUnit[] res;
		synchronized (totalLock) {
			Vector resV = new Vector();
			Enumeration enu = playerMember.hisUnits.elements();
			while (enu.hasMoreElements()) {
				BattleUnit unit = getUnit(((Integer) enu.nextElement()).intValue());
				if (unit != null) {
					resV.addElement(unit);
				}
			}
			res = new BattleUnit[resV.size()];
			int i = 0;
			Enumeration enu1 = resV.elements();
			while (enu1.hasMoreElements()) {
				res[i] = (BattleUnit) enu1.nextElement();
				i++;
			}
		}
		return res;
	}

}
