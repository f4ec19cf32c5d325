/*
 * Keeps the player's active quests and the ids of finished ones, loads both from server streams,
 * and updates quest progress when chests, decorators, questers, monsters or players are used or
 * killed. It also tracks one "compassed" quest, whose name and preview texts it trims and measures
 * with the small font. A change to that quest is flagged under sendCompassLock until
 * trySendCompassedQuest writes it out. Updates about kill-player targets can be queued from any
 * thread with the add methods, then applied in processUpdateKillPlayers. checkGetnQuestsForDone
 * picks a finishable quest, sends it to the server and, on success, moves it into questsDone.
 */
package Moduls.quests;

import Base.Com;
import Base.GameCommons;
import Base.GameMapObjectsController;
import Base.NetRequest;

import Engine.Mystery;

import Moduls.EnemysMap;
import Moduls.Strategist;
import Moduls.TileMap;

import Resources.StringResources;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class QuestStrateg {
	
	public static final String QUESTS_CHECK_RESULT_CANT_GIVE_REWARD = "CANT_GIVE_REWARD";
	public static final String QUESTS_CHECK_RESULT_SUCCESS = "SUCCESS";
	public static final String QUESTS_CHECK_RESULT_SUCCESS_FLOAT = "SUCCESS_FLOAT";
	public static final String QUESTS_CHECK_RESULT_SUCCESS_SILENT = "SUCCESS_SILENT";
	public static final String QUESTS_CHECK_RESULT_SUCCESS_ERROR = "SUCCESS_ERROR";
	public static final String QUESTS_CHECK_RESULT_BROKE_ORDER = "BROKE_ORDER";
	public static final String QUESTS_CHECK_RESULT_NOTHING = "NOTHING";

	public static final QuestStrateg instance = new QuestStrateg();
	
	/**
	 * Holds QuestInPlayer elements; list indexes are used by removeQuest and loadJustWays.
	 */
	public Vector quests = new Vector();	
	/**
	 * Keyed by the string from createStringIdSmall, so findDoneQuest and checkGetnQuestsForDone
	 * must build keys the same way.
	 */
	public Hashtable questsDone = new Hashtable();// Hashtable<String nameIdsmall, QuestSingleIdSmall>
	
	private QuestInPlayer compassedQuest = null; //getCompassedQuest()
	/**
	 * Guards sendCompassedQuest and compassedQuestForSend together, so a writer never sees the
	 * flag without the matching quest.
	 */
	public final Object sendCompassLock = new Object();
	public boolean sendCompassedQuest = false; 
	public QuestInPlayer compassedQuestForSend = null;
	
	/**
	 * Set by needCalculateWays() and cleared by tryCalculateWays, so paths are rebuilt at most
	 * once per request.
	 */
	private boolean needCalculateWays = false;
	
	/**
	 * Cached display data for the compassed quest, filled by calculateCompassedQuestInfoTexts; the
	 * name is null when no quest is compassed.
	 */
	public String compassQuestInfoName = null;
    public String[] compassQuestInfoText = null;
	public int compassQuestInfoMaxWidth = 0;
	public int compassQuestInfoNameWidth = 0;
	public int[] compassQuestInfoTextsWidth = null;
	
	/**
	 * Queues filled by the add methods under their own monitors and drained by
	 * processUpdateKillPlayers.
	 */
	private final Vector questsUpdateKillPlayers = new Vector();//Vector<QuestInPlayerKillPlayerDescExtend>
	private final Vector questsUpdateKillPlayersPos = new Vector();//Vector<QuestInPlayerKillPlayerPositionExtend>	
	
	public QuestSingleIdSmall findDoneQuest(QuestSingleIdSmall idSmall){
		return (QuestSingleIdSmall)questsDone.get(idSmall.createStringIdSmall());
	}
	
	public void addUpdateKillPlayers(QuestInPlayerKillPlayerDescExtend questInPlayer){
		synchronized (questsUpdateKillPlayers) {
			questsUpdateKillPlayers.addElement(questInPlayer);
		}
	}
	
	/**
	 * Each queue is walked from its last element to its first, so if two entries hit the same
	 * quest, the one queued first is applied last and wins. Each queue is emptied afterwards, even
	 * where no quest matched. Returns true only if some position entry matched a quest.
	 */
	public boolean processUpdateKillPlayers(Strategist strateg){
		boolean res = false;
		synchronized (questsUpdateKillPlayers) {
			for(int i=questsUpdateKillPlayers.size()-1;i>=0;i--){
				QuestInPlayerKillPlayerDescExtend el = (QuestInPlayerKillPlayerDescExtend)questsUpdateKillPlayers.elementAt(i);
				QuestInPlayer quest = findGetnQuest(el.idSmall);
				if(quest!=null){
					quest.needToKillPlayer = el.needToKillPlayer;
					// The preview texts depend on the kill target, so they are rebuilt when the
					// compassed quest changes.
					if(quest == getCompassedQuest())
						calculateCompassedQuestInfoTexts(strateg);
				}
			}
			questsUpdateKillPlayers.removeAllElements();
		}
		synchronized (questsUpdateKillPlayersPos) {
			for(int i=questsUpdateKillPlayersPos.size()-1;i>=0;i--){
				QuestInPlayerKillPlayerPositionExtend el = (QuestInPlayerKillPlayerPositionExtend)questsUpdateKillPlayersPos.elementAt(i);
				QuestInPlayer quest = findGetnQuestByTargetPlayerId(el.playerId);
				if(quest!=null){
					quest.needToKillPlayerPos = el.needToKillPlayerPos;
					// Ways are recomputed only when the map, enemy map and strategist all exist;
					// res is still set, so the caller learns of the change.
					if (Com.currentGameMap != null && Com.EnsMap != null && Strategist.instance != null)						
						quest.calculateWays(Com.currentGameMap, Com.EnsMap, Strategist.instance);
					res = true;
				}
			}
			questsUpdateKillPlayersPos.removeAllElements();
		}
		return res;
	}
	
	public void addUpdateKillPlayersPos(QuestInPlayerKillPlayerPositionExtend questInPlayer){
		synchronized (questsUpdateKillPlayersPos) {
			questsUpdateKillPlayersPos.addElement(questInPlayer);
		}		
	}
	
	public QuestInPlayer getCompassedQuest() {
		return compassedQuest;
	}
	
	/**
	 * Every quest is offered the use, not only the first that accepts it, and the change listener
	 * fires once if any quest took it.
	 */
	public boolean tryAddDecoratorUse(String mapName, short townInd, String decoratorName){
		boolean res = false;
		for(int i=0;i<quests.size();i++){
			QuestInPlayer questInPlayer = (QuestInPlayer)quests.elementAt(i);
			if(questInPlayer.tryAddDecoratorUse(mapName, townInd, decoratorName))
				res = true;
		}
		if(res) Com.onQuestsChanged(true);
		return res;
	}
	
	public boolean tryAddChestUse(String mapName, short townInd, String chestName){
		boolean res = false;
		for(int i=0;i<quests.size();i++){
			QuestInPlayer questInPlayer = (QuestInPlayer)quests.elementAt(i);
			if(questInPlayer.tryAddChestUse(mapName, townInd, chestName))
				res = true;
		}
		if(res) Com.onQuestsChanged(true);
		return res;
	}	
	
	public boolean tryAddQuesterUse(String mapName, short townInd, String questerName) {
		boolean res = false;
		for(int i=0;i<quests.size();i++){
			QuestInPlayer questInPlayer = (QuestInPlayer)quests.elementAt(i);
			if(questInPlayer.tryAddQuesterUse(mapName, townInd, questerName))
				res = true;
		}
		if(res) Com.onQuestsChanged(true);
		return res;
	}
	
	public void onQuestRemove(QuestInPlayer questInPlayer){
		// Does nothing unless the removed quest is the compassed one, compared by id.
		if(questInPlayer == null || compassedQuest == null || !compassedQuest.questSingle.equalsById(questInPlayer.questSingle)) return;
		compassedQuest = null;
		QuestInPlayer newQuest = null;
		// A new compass target is chosen: the first quest that is already done; otherwise the
		// quest with the highest reqMinLevelLevel, with ties going to the later one. E.g. levels
		// 5, 8, 8 with none done select the third.
		for(int i=0;i<quests.size();i++){
			QuestInPlayer q = (QuestInPlayer)quests.elementAt(i);
			if(q.questSingle.isDone(Strategist.instance, q)){
				newQuest = q;
				break;
			}
			if(newQuest==null || q.questSingle.reqMinLevelLevel>=newQuest.questSingle.reqMinLevelLevel)
				newQuest = q;
		}
		if(newQuest!=null)
			changeCompassedQuest(newQuest);
		else{
			// With no quests left, the texts are still recalculated so the cleared compass empties
			// the preview.
			onCompassedQuestChanged(Strategist.instance);
		}
	}
	
	public void changeCompassedQuest(QuestInPlayer compassedQuest){
		// Shows a float text made from the quest name and a fixed message; passing null clears the
		// compass silently.
		if(compassedQuest!=null)
			GameCommons.instance.showFloatText(compassedQuest.questSingle.name+"\n\u043e\u0442\u0441\u043b\u0435\u0436\u0438\u0432\u0430\u0435\u0442\u0441\u044f");
		this.compassedQuest = compassedQuest;
		synchronized (sendCompassLock) {
			sendCompassedQuest = true;
			compassedQuestForSend = compassedQuest;
		}		
		onCompassedQuestChanged(Strategist.instance);
	}	
	
	/**
	 * Writes one of three shapes: false (nothing pending); true,false (compass cleared); or
	 * true,true followed by the quest id. The pending flag is reset before writing, so a later
	 * change sets it again.
	 */
	public void trySendCompassedQuest(DataOutputStream dos) throws Exception{
		synchronized (sendCompassLock) {
			if(sendCompassedQuest){
				sendCompassedQuest = false;
				dos.writeBoolean(true);
				if(compassedQuestForSend!=null){
					dos.writeBoolean(true);
					compassedQuestForSend.questSingle.saveToStreamId(dos);
				}
				else dos.writeBoolean(false);
			}
			else dos.writeBoolean(false);
		}
	}
	
	public boolean isNeedSendCompassedQuest(){
		synchronized (sendCompassLock) {
			return sendCompassedQuest;
		}	
	}
	
	/**
	 * Reads a flag and, if set, an id; the id is matched against quests, so the quest list must
	 * already be loaded. An id not in the list leaves no compassed quest.
	 */
	public void loadCompassedQuest(DataInputStream dis) throws Exception{
		if(dis.readBoolean()){
			QuestSingleIdSmall idSmall = new QuestSingleIdSmall(dis);
			compassedQuest = findGetnQuest(idSmall);
		}
		else 
			compassedQuest = null;					
		onCompassedQuestChanged(Strategist.instance);
	}
	
    public void loadJustWays(DataInputStream dis) throws Exception{
        // Ways are read for at most min(count, quests.size()) quests, in list order, so the stream
        // order must match the quests vector.
        short l = dis.readShort();
        for (int i = 0; i < Math.min(l, quests.size()); i++) {
            QuestInPlayer questInPlayer = (QuestInPlayer)quests.elementAt(i);
            questInPlayer.loadWays(dis);
        }	
    }
	
	/**
	 * Stream order: a short count, that many quests, then the compassed-quest block read by
	 * loadCompassedQuest.
	 */
	public void loadFromStreamJustQuests(DataInputStream dis, boolean mainThread) throws Exception{
		quests.removeAllElements();
		int c = dis.readShort();
		for (int i = 0; i < c; i++) {
			quests.addElement(new QuestInPlayer(dis));
		}
		loadCompassedQuest(dis);
		Com.onQuestsChanged(mainThread);
	}
	
	/**
	 * Each done entry is a UTF key followed by a QuestSingleIdSmall; the old set is replaced, not
	 * merged.
	 */
	public void loadFromStreamJustDone(DataInputStream dis, boolean mainThread) throws Exception{
		questsDone.clear();
		int c = dis.readShort();
		for (int i = 0; i < c; i++) 
			questsDone.put(dis.readUTF(), new QuestSingleIdSmall(dis));
		Com.onQuestsChanged(mainThread);
	}	
	
	public QuestInPlayer findGetnQuest(QuestSingleIdSmall idSmall){
		for(int i=0;i<quests.size();i++){
			QuestInPlayer questInPlayer = (QuestInPlayer)quests.elementAt(i);
			if(questInPlayer.questSingle.equalsById(idSmall))
				return questInPlayer;
		}
		return null;
	}
	
	public QuestInPlayer findGetnQuestByName(String name){
		for(int i=0;i<quests.size();i++){
			QuestInPlayer questInPlayer = (QuestInPlayer)quests.elementAt(i);
			if(questInPlayer.questSingle.name.equals(name))
				return questInPlayer;
		}
		return null;		
	}
	
	public QuestInPlayer findGetnQuestByTargetPlayerId(int playerId){
		for(int i=0;i<quests.size();i++){
			QuestInPlayer questInPlayer = (QuestInPlayer)quests.elementAt(i);
			// The kill-target data is read only for quests that need a kill, so other quests are
			// never checked for it.
			if(questInPlayer.questSingle.isNeedToKillPlayer && questInPlayer.needToKillPlayer.needToKillPlayerId==playerId)
				return questInPlayer;
		}
		return null;			
	}
	
	/**
	 * A monster counts when its name matches and its map list is empty (any map) or contains
	 * mapName. The inner break limits each quest to one addKilledMonster per kill, even if several
	 * targets match.
	 */
	public void tryAddKilledMonster(String monsterNameId, String mapName){
		for(int i=0;i<quests.size();i++){
			QuestInPlayer quest = (QuestInPlayer)quests.elementAt(i);
			QuestSupMonsterTarget[] needMonsters = quest.questSingle.needMonsters;
			for(int j=0;j<needMonsters.length;j++){
				QuestSupMonsterTarget monster = needMonsters[j];
				if(monster.monsterName.equals(monsterNameId) && (monster.maps.length==0 || Mystery.isContainsStringInArray(monster.maps, mapName))){
					quest.addKilledMonster(monsterNameId);
					Com.onQuestsChanged(true);
					break;
				}
			}
		}
	}
	
	/**
	 * Marks every matching quest whose target is not yet killed; a quest already marked is
	 * skipped, so the listener does not fire twice for it.
	 */
	public void tryAddKilledPlayer(int killedPlayerId){
		for(int i=0;i<quests.size();i++){
			QuestInPlayer quest = (QuestInPlayer)quests.elementAt(i);
			if(quest.questSingle.isNeedToKillPlayer && !quest.isTargetPlayerKilled && quest.needToKillPlayer.needToKillPlayerId==killedPlayerId){
				quest.isTargetPlayerKilled = true;
				Com.onQuestsChanged(true);
			}
		}		
	}
	
	public void tryRemoveQuestForKillPlayer(int killedPlayerId){
		// Walks backwards so removing index i does not shift the quests not yet visited.
		for(int i = quests.size()-1;i>=0;i--){
			QuestInPlayer quest = (QuestInPlayer)quests.elementAt(i);
			if(quest.questSingle.isNeedToKillPlayer && !quest.isTargetPlayerKilled && quest.needToKillPlayer.needToKillPlayerId==killedPlayerId)
				instance.removeQuest(i, true);
		}		
	}
	
	/**
	 * Removes the quest at the index, lets onQuestRemove re-pick the compass if needed, then
	 * notifies listeners; returns the removed quest.
	 */
	public QuestInPlayer removeQuest(int ind, boolean mainThread){
		QuestInPlayer questInPlayer = (QuestInPlayer)instance.quests.elementAt(ind);
		instance.quests.removeElementAt(ind);
		instance.onQuestRemove(questInPlayer);
        Com.onQuestsChanged(mainThread);
		return questInPlayer;
	}
	
	/**
	 * Returns {result, info, "0" or "1"} when a quest was sent, with "0" when isWillChangeMapRew
	 * is true; {CANT_GIVE_REWARD, info} when quests are done but blocked; otherwise {NOTHING, ""}.
	 * Only the first quest that is done, has room and has a matching VIP reward is sent.
	 */
	public String[] checkGetnQuestsForDone(TileMap map, int qNum, QuestsOnMap quester, Strategist strateg, boolean analyzeSpaceJustForLast) throws Exception{
		Vector wrongVIPQuests = new Vector();
		Vector noSpaceQuests = new Vector();
		QuestInPlayer doneQuest = null;
		int doneQuestInd = 0;
		int needSpaceMinCount=Integer.MAX_VALUE;
		for(int i=0;i<quests.size();i++){
			QuestInPlayer questInPlayer = (QuestInPlayer)quests.elementAt(i);
			QuestSingle questSingle = questInPlayer.questSingle;
			// A quest with backToOtherQuester must be handed to that quester, so a null quester
			// never matches. Otherwise it must belong to this map, and either qNum is a quester
			// index equal to inMapQuesterInd, or qNum is negative and the quest can be finished on
			// the map.
			if(questInPlayer.questSingle.backToOtherQuester.length()>0 ? (quester!=null && quester.nameId.equals(questInPlayer.questSingle.backToOtherQuester)): (questInPlayer.questSingle.inMap.equals(map.nameId) && questSingle!=null && (qNum<0 || questSingle.inMapQuesterInd==qNum) && (qNum>=0 || questSingle.onMapDone))){
				if(questSingle.isDone(strateg, questInPlayer)){
					// A quest whose last attempt failed less than 10 seconds ago is skipped, which
					// stops repeated failing requests.
					if(questInPlayer.lastTimeTryToFinishWithError>=0 && Mystery.currentTimeMillis-questInPlayer.lastTimeTryToFinishWithError<10000){ 
						System.out.println("Skip quest finish becouse was error");
						continue;
					}
						
					// Free space counts the reward bag, with a negative size taken as zero. E.g.
					// max 20, bag 5, weight 22 gives space 3; rewards weighing 5 give needed 2, so
					// the quest goes to noSpaceQuests.
					int space = strateg.getMaxInventorySize() + Math.max(questSingle.rewBagSize,0) - strateg.getItemsWeight();
					int needed = questSingle.getRewItemsWeightCount() - space;
					if(needed>0){
						// With analyzeSpaceJustForLast, only the last quest in the list can report
						// missing space; needSpaceMinCount keeps the smallest shortfall.
						if(!analyzeSpaceJustForLast || i==quests.size()-1){
							noSpaceQuests.addElement(questInPlayer);
							if(needed<needSpaceMinCount) needSpaceMinCount = needed;
						}
					}
					else{
						// The reward is allowed when the player has no VIP status, the reward
						// gives no VIP time, or the VIP types match; otherwise the quest is listed
						// for the mismatch message.
						if(Strategist.instance.vipStatus<0 || questSingle.rewVIPSecs<=0 || Strategist.instance.vipStatus==questSingle.rewVIPType){
							doneQuest = questInPlayer;
							doneQuestInd = i;
							break;
						}
						else wrongVIPQuests.addElement(questInPlayer);
					}
				}
			}
		}
		
		if(doneQuest!=null){
            // The progress indicator is started here and stopped below on every path, because the
            // catch handles all exceptions.
            Com.PrBarTh.Set(true);
			NetRequest request = new NetRequest();
			String info = null;
			String result = QUESTS_CHECK_RESULT_SUCCESS;
			// Result style: SILENT when no reward window is shown, FLOAT when it is shown as float
			// text, else SUCCESS.
			if(!doneQuest.questSingle.showRewardWindow) result = QUESTS_CHECK_RESULT_SUCCESS_SILENT;
			else if(doneQuest.questSingle.showInFloat) result = QUESTS_CHECK_RESULT_SUCCESS_FLOAT;
			try {
				request.writeHeader(4141020);
				doneQuest.questSingle.saveToStreamId(request.dos);
				Com.sendRequest(request);
				int pack = request.dis.readInt();
			    if (pack==4141021){
			    	info = request.dis.readUTF();
			    	Com.loadStrategWithTrophy(request);
			    	// On success the trophies are loaded from the reply, the id is stored in
			    	// questsDone, and the quest is removed by its index from the scan.
			    	questsDone.put(doneQuest.questSingle.createStringIdSmall(), new QuestSingleIdSmall(doneQuest.questSingle.inMap,doneQuest.questSingle.inMapQuesterInd,doneQuest.questSingle.inQuesterInd));
			    	instance.removeQuest(doneQuestInd, true);
			    }
			    else if (pack==4140004){
					// This reply code also calls brokeMapObjectsOrder before reporting an error.
					GameMapObjectsController.brokeMapObjectsOrder();
					info = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043f\u043e\u043f\u044b\u0442\u043a\u0435 \u0441\u0434\u0430\u0442\u044c \u043a\u0432\u0435\u0441\u0442";	
					result = QUESTS_CHECK_RESULT_SUCCESS_ERROR;
			    }
			    else{
			    	info = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043f\u043e\u043f\u044b\u0442\u043a\u0435 \u0441\u0434\u0430\u0442\u044c \u043a\u0432\u0435\u0441\u0442";
					result = QUESTS_CHECK_RESULT_SUCCESS_ERROR;
			    }
			} catch (Exception e) {
				info = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043f\u043e\u043f\u044b\u0442\u043a\u0435 \u0441\u0434\u0430\u0442\u044c \u043a\u0432\u0435\u0441\u0442";
				result = QUESTS_CHECK_RESULT_SUCCESS_ERROR;
			}
            Com.PrBarTh.Stop();
            // Stamping the error time is what makes the 10-second skip above take effect on the
            // next call.
            if(result == QUESTS_CHECK_RESULT_SUCCESS_ERROR) doneQuest.lastTimeTryToFinishWithError = Mystery.currentTimeMillis;
			return new String[]{result, info, doneQuest.questSingle.isWillChangeMapRew() ? "0" : "1"};
		}
		else{
			String info = null;
			// Builds the missing-space message from a single quest name or from all names,
			// together with the smallest shortfall and the cost from Com.c_inventory_cost.
			if(noSpaceQuests.size()>0){
				if(noSpaceQuests.size()==1){
					QuestInPlayer quest = (QuestInPlayer)noSpaceQuests.elementAt(0);
					info = concatRewInfo(info, Mystery.stringFormat("%\n\n\u0420\u044e\u043a\u0437\u0430\u043a \u043f\u043e\u043b\u043e\u043d, \u043d\u0443\u0436\u043d\u043e \u0435\u0449\u0435 % \u043c\u0435\u0441\u0442.\n\u0420\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435 \u0440\u044e\u043a\u0437\u0430\u043a\u0430 \u0447\u0435\u0440\u0435\u0437 \u041c\u0415\u041d\u042e-\u0411\u041e\u041d\u0423\u0421\u042b-\u0412\u043c\u0435\u0441\u0442\u0438\u043c\u043e\u0441\u0442\u044c\n+1 \u043c\u0435\u0441\u0442\u043e \u0437\u0430 %\u027e\u027f", new String[]{quest.questSingle.name,String.valueOf(needSpaceMinCount),String.valueOf(Com.c_inventory_cost)}));
				}
				else{
					String names = "";
					for(int i=0;i<noSpaceQuests.size();i++){
						QuestInPlayer quest = (QuestInPlayer)noSpaceQuests.elementAt(i);
						names += "\n"+quest.questSingle.name;
					}
					// Removes the leading newline added before the first name.
					names = names.substring(1);
					info = concatRewInfo(info, Mystery.stringFormat("%\n\n\u0420\u044e\u043a\u0437\u0430\u043a \u043f\u043e\u043b\u043e\u043d, \u043d\u0443\u0436\u043d\u043e \u0435\u0449\u0435 % \u043c\u0435\u0441\u0442.\n\u0420\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435 \u0440\u044e\u043a\u0437\u0430\u043a\u0430 \u0447\u0435\u0440\u0435\u0437 \u041c\u0415\u041d\u042e-\u0411\u041e\u041d\u0423\u0421\u042b-\u0412\u043c\u0435\u0441\u0442\u0438\u043c\u043e\u0441\u0442\u044c\n+1 \u043c\u0435\u0441\u0442\u043e \u0437\u0430 %\u027e\u027f", new String[]{names,String.valueOf(needSpaceMinCount),String.valueOf(Com.c_inventory_cost)}));
				}
					
			}
			// The VIP message is appended after the space message; indexes into c_vip_exp_coof are
			// clamped at zero so a negative type cannot index below the array.
			if(wrongVIPQuests.size()>0){
				if(wrongVIPQuests.size()==1){
					QuestInPlayer quest = (QuestInPlayer)wrongVIPQuests.elementAt(0);
					info = concatRewInfo(info, Mystery.stringFormat("%\n\n\u041f\u0440\u0435\u043c\u0438\u0443\u043c \u043d\u0435 \u0441\u043e\u0432\u043f\u0430\u0434\u0430\u0435\u0442, \u0430\u043a\u0442\u0438\u0432\u0435\u043d \u0445%, \u043d\u0430\u0433\u0440\u0430\u0434\u0430 \u0445%", new String[]{quest.questSingle.name,Com.c_vip_exp_coof[Math.max(0, Strategist.instance.vipStatus)],Com.c_vip_exp_coof[Math.max(0, quest.questSingle.rewVIPType)]}));
				}
				else{
					String names = "";
					for(int i=0;i<wrongVIPQuests.size();i++){
						QuestInPlayer quest = (QuestInPlayer)wrongVIPQuests.elementAt(i);
						names += "\n"+quest.questSingle.name;
					}
					names = names.substring(1);
					info = concatRewInfo(info, Mystery.stringFormat("%\n\n\u041f\u0440\u0435\u043c\u0438\u0443\u043c \u043d\u0435 \u0441\u043e\u0432\u043f\u0430\u0434\u0430\u0435\u0442, \u0430\u043a\u0442\u0438\u0432\u0435\u043d \u0445%", new String[]{names,Com.c_vip_exp_coof[Math.max(0, Strategist.instance.vipStatus)]}));
				}
					
			}
			if(info!=null)
				return new String[]{QUESTS_CHECK_RESULT_CANT_GIVE_REWARD, info};
		}
		return new String[]{QUESTS_CHECK_RESULT_NOTHING,""};
	}
	
	/**
	 * Joins messages with a blank line; the first message is returned as is.
	 */
	private String concatRewInfo(String info, String newInfo){
		return (info!=null ? info+"\n\n" : "")+newInfo;
	}
	
	public void needCalculateWays(){
		needCalculateWays = true;
	}
	
	public void tryCalculateWays(TileMap map, EnemysMap enemysMap, Strategist strateg){
		if(!needCalculateWays) return;
		needCalculateWays = false;
		calculateWays(map, enemysMap, strateg);
	}
	
	/**
	 * Recomputes every quest's ways, then refreshes the compass texts, which may depend on those
	 * ways.
	 */
	public void calculateWays(TileMap map, EnemysMap enemysMap, Strategist strateg){
		int l = quests.size();
		for (int i = 0; i < l; i++) {
			QuestInPlayer questInPlayer = (QuestInPlayer)quests.elementAt(i);
			questInPlayer.calculateWays(map, enemysMap, strateg);
		}		
		calculateCompassedQuestInfoTexts(strateg);
	}
	
	public void onCompassedQuestChanged(Strategist strateg){
		calculateCompassedQuestInfoTexts(strateg);
	}
	
	
	/**
	 * Returns whole seconds left on a timed compassed quest, or -1 when there is no quest, no
	 * timer, or more than 999 seconds. E.g. timeLeft 90000 ms with 30000 ms since load gives 60.
	 */
	public int getCompassedQuestTimerInfo(){
		QuestInPlayer quest = compassedQuest;
		if(quest!=null && quest.questSingle.time>0){
			long delta = Math.max(0, quest.timeLeft- (Mystery.currentTimeMillis - quest.timeOnLoad))/1000;
			if(delta<=999) return (int)delta;
		}
		return -1;
	}
	
	public void calculateCompassedQuestInfoTexts(Strategist strateg){
		// Reads the field once into a local so a concurrent compass change cannot swap the quest
		// midway.
		QuestInPlayer quest = compassedQuest;
		if(quest==null){
			compassQuestInfoName = null;
			compassQuestInfoText = null;
			compassQuestInfoTextsWidth = null;
			return;
		}
		
		compassQuestInfoName = quest.questSingle.name;
    	// The name is cut to 16 characters before measuring; the width floor of 4 keeps the box
    	// from collapsing when the name is empty.
    	if(compassQuestInfoName.length()>16) compassQuestInfoName = compassQuestInfoName.substring(0, 16);
		compassQuestInfoNameWidth = Com.fontSmall.getTextWidth(compassQuestInfoName, StringResources.FONT_ACCORDINGS);
		compassQuestInfoMaxWidth = Math.max(4, compassQuestInfoNameWidth);
		
		Vector txts = quest.questSingle.getPreviewQuestTexts(strateg, quest);
        compassQuestInfoText = new String[txts.size()];
		compassQuestInfoTextsWidth = new int[txts.size()];
        for (int i = 0; i < compassQuestInfoText.length; i++) {
        	compassQuestInfoText[i]= (String)txts.elementAt(i);
     		compassQuestInfoTextsWidth[i] = Com.fontSmall.getTextWidth(compassQuestInfoText[i], StringResources.FONT_ACCORDINGS);
    		// The max width ends as the widest of the name and every preview line, for sizing the
    		// box.
    		compassQuestInfoMaxWidth =  Math.max(compassQuestInfoMaxWidth, compassQuestInfoTextsWidth[i]);
		}        
	}
	
	public boolean isHaveCompassedQuestPreviewText(){
		return instance.compassQuestInfoName!=null;
	}
	
	public boolean containsNeedChest(String nameId, String mapNameId){
		int l = quests.size();
		for (int i = 0; i < l; i++) {
			QuestInPlayer questInPlayer = (QuestInPlayer)quests.elementAt(i);
			// Quests with isDoneCach set are skipped, so finished quests never ask for more
			// chests.
			if(!questInPlayer.isDoneCach){
				QuestSupTextIdsNeed[] needChests = questInPlayer.questSingle.needChests;
				for(int j=0;j<needChests.length;j++){
					QuestSupTextIdsNeed chest = needChests[j];
					// Needed when the name matches, the map is listed, and either count is -1
					// (unlimited) or fewer have been used. E.g. count 3 with 2 used gives true,
					// and with 3 used gives false.
					if(chest.name.equals(nameId) && Mystery.isContainsStringInArray(chest.maps, mapNameId) && (QuestInPlayer.getFullCountForNameMapCountMap(nameId, questInPlayer.usedChests)<chest.count || chest.count==-1))
						return true;
				}
			}
		}	
		return false;
	}
	
	/**
	 * Same rule as containsNeedChest, applied to decorators and usedDecorators.
	 */
	public boolean containsNeedDecorator(String nameId, String mapNameId){
		int l = quests.size();
		for (int i = 0; i < l; i++) {
			QuestInPlayer questInPlayer = (QuestInPlayer)quests.elementAt(i);
			if(!questInPlayer.isDoneCach){
				QuestSupTextIdsNeed[] needDecorators = questInPlayer.questSingle.needDecorators;
				for(int j=0;j<needDecorators.length;j++){
					QuestSupTextIdsNeed dec = needDecorators[j];
					if(dec.name.equals(nameId) && Mystery.isContainsStringInArray(dec.maps, mapNameId) && (QuestInPlayer.getFullCountForNameMapCountMap(nameId, questInPlayer.usedDecorators)<dec.count || dec.count==-1))
						return true;
				}
			}
		}	
		return false;		
	}
	
}
