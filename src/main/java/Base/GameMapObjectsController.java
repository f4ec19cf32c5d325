/*
 * Handles the player's use of objects on the current game map. analisMapObject picks a handler by
 * the object's type code. Most handlers send the object's GPFile string to the server through
 * Com.sendRequest, read an int reply code and then change the map, the player or the menus to
 * match. The single instance implements Delegateable so that purchase menus can call back into
 * executeDelegated with one of the DELEGATE_ constants. Public fields hold the object index and
 * the missing-cost data between the call that opens a menu and that later callback. A reply of
 * 4140004 from any request handler ends the session through brokeMapObjectsOrder.
 */
package Base;

import Engine.Delegate;
import Engine.Delegateable;
import Engine.Mystery;

import SyleNor.ListTypes.OtherMenuList;
import SyleNor.ListTypes.ServicesMenuList;
import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.MenuShowListDelegate;
import SyleNor.MenuSupport;

import Moduls.InventoryItem;
import Moduls.ItemSimple;
import Moduls.Strategist;
import Moduls.Town;
import Moduls.quests.QuestInPlayer;
import Moduls.quests.QuestSingle;
import Moduls.quests.QuestStrateg;
import Moduls.quests.QuestSupItemNeed;
import Moduls.quests.QuestsOnMap;

import java.io.IOException;
import java.util.Vector;

/**
 * Singleton: the private constructor means that instance is the only object, and it is the one
 * that delegates created here call back into.
 */
public class GameMapObjectsController implements Delegateable{
    private GameMapObjectsController() {}
    public static final GameMapObjectsController instance = new GameMapObjectsController();

    /**
     * Returns false when a menu is visible and fastUse is false. Delegate callbacks pass fastUse
     * true so that an open purchase menu does not block the retry. Most known types return true.
     * Types 401 and 409 return their handler's result, and unknown type codes return false. For
     * example, type 401 whose chest is not yet needed by a quest returns false without any
     * request.
     */
    public boolean analisMapObject(int tInd, boolean fastUse){
        if (MenuManager.instance.isMenuVisible() && !fastUse)
            return false;
        // The object is stamped as activated before the switch, so type 0 and unknown types are
        // stamped too.
        Com.currentGameMap.towns[tInd].activedAtTime = Mystery.currentTimeMillis;
        switch (Com.currentGameMap.towns[tInd].type){
            case 0:
                return true;
            case 1:
                // Each handled type records the object index first, because the menus it opens and
                // the DELEGATE_DISABLE_MAP_OBJECT callback read curActiveTownInd.
                MenuSupport.instance.curActiveTownInd = tInd;
                // In fast use with a menu already up, the index is recorded but no menu is shown
                // over the open one.
                if (!MenuManager.instance.isMenuVisible())
                    new OtherMenuList().showOKMenu(174, Com.currentGameMap.towns[tInd].GPFile);
                return true;
            case 401:
                MenuSupport.instance.curActiveTownInd = tInd;
                return actionMapObjectTreasure(tInd);
            case 402:
                MenuSupport.instance.curActiveTownInd = tInd;
                actionMapObjectItemsSeller(tInd);
                return true;
            case 403:
                MenuSupport.instance.curActiveTownInd = tInd;
                actionMapObjectMonsterSeller(tInd);
                return true;
            case 404:
                MenuSupport.instance.curActiveTownInd = tInd;
                actionMapObjectMapPortal(tInd, fastUse);
                return true;
            case 405:
                MenuSupport.instance.curActiveTownInd = tInd;
                actionMapObjectDirectPortal(tInd, fastUse);
                return true;
            case 406:
                MenuSupport.instance.curActiveTownInd = tInd;
                actionMapObjectDecorCreator(tInd, fastUse);
                return true;
            case 407:
                MenuSupport.instance.curActiveTownInd = tInd;
                actionMapObjectHeatStart(tInd);
                return true;
            case 408:
                MenuSupport.instance.curActiveTownInd = tInd;
                actionMapObjectHeatFinish(tInd);
                return true;
            case 409:
                MenuSupport.instance.curActiveTownInd = tInd;
                return actionMapObjectQuestGiver(tInd);
        }
        return false;
    }

    /**
     * Returns false without contacting the server when the object has a non-empty typeIdName that
     * QuestStrateg does not list as a needed chest on this map. A null or empty typeIdName skips
     * that check. Otherwise it returns false only on an unknown reply or an exception.
     */
    private boolean actionMapObjectTreasure(int tInd){
        Town town = Com.currentGameMap.towns[tInd];
        if (town.typeIdName != null && town.typeIdName.length() > 0)
            if (!QuestStrateg.instance.containsNeedChest(town.typeIdName, Com.currentGameMap.nameId))
                return false;

        boolean res = true;
        // The bar is set before the request. Stop is always reached because every exception is
        // caught below.
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try{
            request.writeHeader(4140100);
            request.dos.writeUTF(Com.currentGameMap.towns[tInd].GPFile);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4140101){
                // The info string comes first in the reply, so it must be read before the
                // strategist and trophy data.
                String info = request.dis.readUTF();
                Com.loadStrategWithTrophy(request);
                // The object is destroyed before the chest use is recorded. tryAddChestUse still
                // reads typeIdName from the same town entry.
                destroyMapObject(tInd);
                QuestStrateg.instance.tryAddChestUse(Com.currentGameMap.nameId, (short)tInd, Com.currentGameMap.towns[tInd].typeIdName);
                GameCommons.instance.showFloatText(info, 3000, 200, 1000, 0);
            }else if (pack == 4140004){
                // res stays true on this path, so analisMapObject reports the object as handled
                // while the session is being ended.
                GameMapObjectsController.brokeMapObjectsOrder();
            }else{
                GameCommons.instance.showFloatText("Произошла ошибка!");
                res = false;
            }
        }catch(Exception ex){
            GameCommons.instance.showFloatText("Произошла ошибка!");
            res = false;
        }
        Com.PrBarTh.Stop();
        return res;
    }

    /**
     * The quest check applies only outside fast use, so a delegate retry always reaches the
     * server. On reply 4140611, fast use applies the decorator at once with a second request.
     * Otherwise the yes/no menu 188 is shown with the info text.
     */
    private void actionMapObjectDecorCreator(int tInd, boolean fastUse){
        Town town = Com.currentGameMap.towns[tInd];
        if (!fastUse && town.typeIdName != null && town.typeIdName.length() > 0)
            if (!QuestStrateg.instance.containsNeedDecorator(town.typeIdName, Com.currentGameMap.nameId))
                return;

        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try{
            request.writeHeader(4140610);
            request.dos.writeUTF(town.GPFile);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4140611){
                String info = request.dis.readUTF();
                MenuSupport.instance.curActiveTownInd = tInd;
                if (fastUse)
                    actionMapObjectDecorCreatorlUse(tInd);
                else
                    new OtherMenuList().showYesNoMenu(188, info);
            }else if (pack == 4140612){
                // Java evaluates the arguments left to right, so the reads follow the stream
                // order: info, float info, crystals, gold, then an item.
                showForCantUseObject(tInd, request.dis.readUTF(), request.dis.readUTF(), request.dis.readInt(), request.dis.readLong(), ItemSimple.readInstance(request.dis));
            }else if (pack == 4140004){
                GameMapObjectsController.brokeMapObjectsOrder();
            }else{
                GameCommons.instance.showFloatText("Произошла ошибка!");
            }
        }catch(Exception ex){
            GameCommons.instance.showFloatText("Произошла ошибка!");
        }
        Com.PrBarTh.Stop();
    }

    // Delegate contexts handled in executeDelegated
    public static final int DELEGATE_SUGEST_MONSTER = 1;
    public static final int DELEGATE_RELOAD_QUESTER = 2;
    public static final int DELEGATE_RELOAD_QUESTER_IGNORE_SPACE = 4;
    public static final int DELEGATE_ANALIS_MAP_OBJECT = 3;
    public static final int DELEGATE_DISABLE_MAP_OBJECT = 5;

    /**
     * These five fields are filled by showForCantUseObject and read later by
     * suggestByObjectCantUseInfoAndData, so they hold the data of the last object that was
     * refused.
     */
    public String curInfo = "";
    public String curFloatInfo = "";
    public int curNeedCrys = 0;
    public long curNeedGold = 0;
    public ItemSimple curNeedItem = null;

    /**
     * Also stores tInd in delegateAnalisMapObjectInd so that a later DELEGATE_ANALIS_MAP_OBJECT
     * callback runs the analysis again on this same object after a purchase.
     */
    private void showForCantUseObject(int tInd, String info, String floatInfo, int needCrys, long needGold, ItemSimple needItem) throws IOException {
        this.curInfo = info;
        this.curFloatInfo = floatInfo;
        this.curNeedCrys = needCrys;
        this.curNeedGold = needGold;
        this.curNeedItem = needItem;
        delegateAnalisMapObjectInd = tInd;

        MenuSupport.instance.curActiveTownInd = tInd;
        new OtherMenuList().showYesNoMenu(247, curInfo);
    }

    /**
     * Only the first positive need is offered, checked in the order gold, crystals, item. For
     * example, with gold 0 and crystals 5 only crystals are offered. The crystal offer passes null
     * as its first delegate, while gold and item pass the re-analysis delegate. If nothing is
     * needed, only the float text appears.
     */
    public void suggestByObjectCantUseInfoAndData(){
        GameCommons.instance.showFloatText(curFloatInfo);
        if (curNeedGold > 0)
            ServicesMenuList.suggestBuyGold(new Delegate(this, DELEGATE_ANALIS_MAP_OBJECT), new Delegate(this, DELEGATE_DISABLE_MAP_OBJECT), curNeedGold);
        else if (curNeedCrys > 0)
            ServicesMenuList.suggestBuyCrystals(null, new Delegate(this, DELEGATE_DISABLE_MAP_OBJECT), curNeedCrys);
        else if (curNeedItem != null)
            ServicesMenuList.suggestBuyItem(new Delegate(this, DELEGATE_ANALIS_MAP_OBJECT), new Delegate(this, DELEGATE_DISABLE_MAP_OBJECT), curNeedItem);
    }

    /**
     * Reads a count and then that many triples of ints. For example, a count of 2 reads 1 + 6 ints
     * before the remaining stream is handed to IndirectNetworkHandler. The decors are added and
     * the object is marked used (state 1) only after that stream has been applied.
     */
    public void actionMapObjectDecorCreatorlUse(int tInd) {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try{
            request.writeHeader(4140620);
            request.dos.writeUTF(Com.currentGameMap.towns[tInd].GPFile);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4140621){
                // A negative count throws NegativeArraySizeException, which the catch below turns
                // into the error text.
                int[][] cds = new int[request.dis.readInt()][];
                for(int i = 0; i < cds.length; i++){
                    cds[i] = new int[3];
                    cds[i][0] = request.dis.readInt();
                    cds[i][1] = request.dis.readInt();
                    cds[i][2] = request.dis.readInt();
                }
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                Com.currentGameMap.addDecors(cds, true);
                Com.currentGameMap.towns[tInd].state = 1;
                // Records the decorator use for quest progress, keyed by map name, object index
                // and typeIdName.
                QuestStrateg.instance.tryAddDecoratorUse(Com.currentGameMap.nameId, (short)tInd, Com.currentGameMap.towns[tInd].typeIdName);
            }else if (pack == 4140004){
                GameMapObjectsController.brokeMapObjectsOrder();
            }else{
                GameCommons.instance.showFloatText("Произошла ошибка!");
            }
        }catch(Exception ex){
            GameCommons.instance.showFloatText("Произошла ошибка!");
        }
        Com.PrBarTh.Stop();
    }

    /**
     * Both success replies store the seller's head, body and info in MenuSupport first, because
     * the DELEGATE_SUGEST_MONSTER callback reads them from there. On 4140311 the offer is shown at
     * once.
     */
    private void actionMapObjectMonsterSeller(int tInd){
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try{
            request.writeHeader(4140310);
            request.dos.writeUTF(Com.currentGameMap.towns[tInd].GPFile);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4140311){
                MenuSupport.instance.curActiveTownInd = tInd;
                MenuSupport.instance.monsterSellerHead = request.dis.readInt();
                MenuSupport.instance.monsterSellerBody = request.dis.readInt();
                MenuSupport.instance.monsterSellerInfo = request.dis.readUTF();

                // This calls the delegate handler directly, so the offer menu is the same one a
                // delegate callback would show.
                executeDelegated(DELEGATE_SUGEST_MONSTER);
            }else if (pack == 4140312){
                MenuSupport.instance.monsterSellerHead = request.dis.readInt();
                MenuSupport.instance.monsterSellerBody = request.dis.readInt();
                MenuSupport.instance.monsterSellerInfo = request.dis.readUTF();
                long needGold = request.dis.readLong();

                // After gold is bought, the success delegate shows the stored offer again without
                // asking the server a second time. needGold is passed twice in this call.
                ServicesMenuList.suggestBuyGold(new Delegate(this, DELEGATE_SUGEST_MONSTER), new Delegate(this, DELEGATE_DISABLE_MAP_OBJECT), needGold, needGold, null, MenuSupport.instance.monsterSellerInfo, null, MenuSupport.instance.monsterSellerHead, MenuSupport.instance.monsterSellerBody);
            }else if (pack == 4140004){
                GameMapObjectsController.brokeMapObjectsOrder();
            }else{
                GameCommons.instance.showFloatText("Произошла ошибка!");
            }
        }catch(Exception ex){
            GameCommons.instance.showFloatText("Произошла ошибка!");
        }
        Com.PrBarTh.Stop();
    }

    /**
     * Sends the use request for a monster seller. On success, loadStrategWithTrophy reads the
     * updated player data.
     */
    public void actionMapObjectMonsterSellerUse(int tInd){
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try{
            request.writeHeader(4140320);
            request.dos.writeUTF(Com.currentGameMap.towns[tInd].GPFile);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4140321){
                Com.loadStrategWithTrophy(request);
            }else if (pack == 4140004){
                GameMapObjectsController.brokeMapObjectsOrder();
            }else{
                GameCommons.instance.showFloatText("Произошла ошибка!");
            }
        }catch(Exception ex){
            GameCommons.instance.showFloatText("Произошла ошибка!");
        }
        Com.PrBarTh.Stop();
    }

    /**
     * Keeps the quester object's index so that reload delegates can run the quest check again for
     * the same object.
     */
    public int delegateRealoadQuesterTownInd;
    public boolean actionMapObjectQuestGiver(int tInd){
        delegateRealoadQuesterTownInd = tInd;
        // Clears the remembered selection of list 196 before the full check runs with all skip
        // flags false.
        MenuList.setLastSelectedListElForced(196, -1);
        return actionMapObjectQuestGiverForDelegate(false, false, false);
    }

    /**
     * checkGetnQuestsForDone returns a status at [0] and a text at [1]. For the float and silent
     * statuses it also returns a flag at [2]. skipNoSpace lets CANT_GIVE_REWARD fall through to
     * the later checks. skipJustNeed together with a false analyzeSpaceAndNeedJustForLast skips
     * the missing-cost block. Returns false only when nothing is shown or an exception occurs.
     */
    public boolean actionMapObjectQuestGiverForDelegate(boolean skipNoSpace, boolean skipJustNeed, boolean analyzeSpaceAndNeedJustForLast){
        try{
            Town town = Com.currentGameMap.towns[delegateRealoadQuesterTownInd];
            int questerInd = town.typeInd;
            OtherMenuList.questGiverInMapInd = questerInd;
            boolean questVisit = false;
            // On the first use of this quester, the town is also marked as used in the global map
            // thread. The final "visited" menu depends on that.
            if (QuestStrateg.instance.tryAddQuesterUse(Com.currentGameMap.nameId, (short)delegateRealoadQuesterTownInd, town.typeIdName)){
                questVisit = true;
                GlobalMapTh.gmTh.addUsedTown((short)delegateRealoadQuesterTownInd);
            }
            String[] checkResult = QuestStrateg.instance.checkGetnQuestsForDone(Com.currentGameMap, questerInd, Com.currentGameMap.questers[questerInd], Strategist.instance, analyzeSpaceAndNeedJustForLast);
            if (checkResult[0] == "BROKE_ORDER"){
                return true;
            }else if (checkResult[0] == "SUCCESS" || checkResult[0] == "SUCCESS_ERROR"){
                MenuSupport.instance.curActiveTownInd = delegateRealoadQuesterTownInd;
                MenuSupport.instance.questSuccessInfoMap = Com.currentGameMap.nameId;
                new OtherMenuList().showOKMenu(195, checkResult[1]);
                return true;
            }else if (checkResult[0] == "SUCCESS_FLOAT" || checkResult[0] == "SUCCESS_SILENT"){
                // A flag of 1 runs the whole quester check again from the start on the same town.
                // If that check shows nothing, the menu is closed.
                if (Integer.parseInt(checkResult[2]) == 1){
                    MenuSupport.instance.curActiveTownInd = delegateRealoadQuesterTownInd;
                    if (MenuSupport.instance.curActiveTownInd >= 0 && !actionMapObjectQuestGiver(MenuSupport.instance.curActiveTownInd))
                        MenuManager.instance.closeMenu();
                }else{
                    MenuManager.instance.closeMenu();
                }
                if (checkResult[0] == "SUCCESS_FLOAT")
                    GameCommons.instance.showFloatText(checkResult[1]);
                return true;
            }else if (checkResult[0] == "CANT_GIVE_REWARD"){
                if (!skipNoSpace){
                    MenuSupport.instance.curActiveTownInd = delegateRealoadQuesterTownInd;
                    new OtherMenuList().showYesNoMenu(234, checkResult[1], "Квесты", "В игру");
                    return true;
                }
            }

            // This block runs unless skipJustNeed is true and analyzeSpaceAndNeedJustForLast is
            // false. With skipJustNeed true, the loop starts at the last quest, so only that quest
            // is checked. For example, with 4 quests i starts at 3.
            if (!skipJustNeed || analyzeSpaceAndNeedJustForLast){
                int sugestNeedCrystallsCount = 0;
                long sugestNeedGoldCount = 0;
                QuestSupItemNeed justItem = null;
                Vector quests = QuestStrateg.instance.quests;
                for(int i = skipJustNeed ? quests.size() - 1 : 0; i < quests.size(); i++){
                    QuestInPlayer el = (QuestInPlayer) quests.elementAt(i);
                    // Only quests placed on this map and belonging to this quester are counted.
                    if (el.questSingle.inMap.equals(Com.currentGameMap.nameId)){
                        if (el.questSingle.inMapQuesterInd == questerInd){
                            QuestSingle questSingle = el.questSingle;
                            if (questSingle.isNeedJustCrystalls(Strategist.instance, el))
                                sugestNeedCrystallsCount += questSingle.needCrys;
                            if (questSingle.isNeedJustGold(Strategist.instance, el))
                                sugestNeedGoldCount += questSingle.needMoney;
                            QuestSupItemNeed it;
                            if ((it = questSingle.isNeedJustSelleableItem(Strategist.instance, el)) != null){
                                justItem = it;
                            }
                        }
                    }
                }

                // Crystals take priority, then gold, then the item. Cancelling any of these offers
                // returns to list 196.
                if (sugestNeedCrystallsCount > 0){
                    ServicesMenuList.suggestBuyCrystals(null, new Delegate(new MenuShowListDelegate(196), 0), sugestNeedCrystallsCount, "Для квеста не хватает кристаллов.");
                    return true;
                }else if (sugestNeedGoldCount > 0){
                    // The reload context keeps skipNoSpace across the purchase, so a retry after
                    // buying still ignores CANT_GIVE_REWARD when it was ignored before.
                    ServicesMenuList.suggestBuyGold(new Delegate(this, skipNoSpace ? DELEGATE_RELOAD_QUESTER_IGNORE_SPACE : DELEGATE_RELOAD_QUESTER), new Delegate(new MenuShowListDelegate(196), 0), sugestNeedGoldCount, "Для квестов не хватает %needval\u027c\u027d.");
                    return true;
                }else if (justItem != null){
                    ServicesMenuList.suggestBuyItem(new Delegate(this, skipNoSpace ? DELEGATE_RELOAD_QUESTER_IGNORE_SPACE : DELEGATE_RELOAD_QUESTER), new Delegate(new MenuShowListDelegate(196), 0), justItem, "Для квеста не хватает вещей.");
                    return true;
                }
            }

            QuestsOnMap quest = Com.currentGameMap.questers[questerInd];

            // The quest list is opened when there is any quest to take or any quest in progress.
            // Otherwise an OK menu is shown if a quest becomes takeable later, or if this use was
            // the first visit.
            if (quest.getQuestsForTake(Strategist.instance, QuestStrateg.instance).size() > 0 ||
                    quest.getQuestsInProgress(Com.currentGameMap, questerInd, QuestStrateg.instance).size() > 0)
            {
                MenuManager.instance.showMenu(196);
                return true;
            }else if (quest.getQuestsWillCanTakeCount(Strategist.instance, QuestStrateg.instance) > 0){
                new OtherMenuList().showOKMenu(185, "Уровень слишком мал");
                return true;
            }else if (questVisit){
                new OtherMenuList().showOKMenu(185, "Успех!");
                return true;
            }
        }catch(Exception ex){
            // Unlike the other handlers, this one also prints the stack trace before showing the
            // float text.
            ex.printStackTrace();
            GameCommons.instance.showFloatText("Произошла ошибка!");
        }
        return false;
    }

    /**
     * Must be set before any offer whose success delegate is DELEGATE_ANALIS_MAP_OBJECT, because
     * that callback runs the analysis again on this index.
     */
    public int delegateAnalisMapObjectInd;
    /**
     * On 4140211, the sold items are read before the items for sale, as the reply stream orders
     * them, and then menu 190 opens. On 4140212, the need is offered in the order gold, crystals,
     * item, or else only the info text is shown.
     */
    private void actionMapObjectItemsSeller(int tInd) {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try{
            request.writeHeader(4140210);
            request.dos.writeUTF(Com.currentGameMap.towns[tInd].GPFile);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4140211){
                MenuSupport.instance.itemsSellerCurId = Com.currentGameMap.towns[tInd].GPFile;
                MenuSupport.instance.itemsSellerStartText = request.dis.readUTF();
                loadItemsSellerSoldData(request);
                loadItemsSellerItemsData(request);
                MenuManager.instance.showMenu(190);
            }else if (pack == 4140212){
                String info = request.dis.readUTF();
                int needCrys = request.dis.readInt();
                long needGold = request.dis.readLong();
                ItemSimple needItem = ItemSimple.readInstance(request.dis);
                if (needGold > 0){
                    delegateAnalisMapObjectInd = tInd;
                    ServicesMenuList.suggestBuyGold(new Delegate(this, DELEGATE_ANALIS_MAP_OBJECT), new Delegate(this, DELEGATE_DISABLE_MAP_OBJECT), needGold, needGold, null, info, null);
                }else if (needCrys > 0){
                    // The crystal offer has no success delegate, so delegateAnalisMapObjectInd is
                    // not updated on this path.
                    ServicesMenuList.suggestBuyCrystals(null, new Delegate(this, DELEGATE_DISABLE_MAP_OBJECT), needCrys, null, info, null);
                }else if (needItem != null){
                    delegateAnalisMapObjectInd = tInd;
                    ServicesMenuList.suggestBuyItem(new Delegate(this, DELEGATE_ANALIS_MAP_OBJECT), new Delegate(this, DELEGATE_DISABLE_MAP_OBJECT), needItem, null, info, null);
                }else{
                    new OtherMenuList().showOKMenu(185, info);
                }
            }else if (pack == 4140004){
                GameMapObjectsController.brokeMapObjectsOrder();
            }else{
                GameCommons.instance.showFloatText("Произошла ошибка!");
            }
        }catch(Exception ex){
            GameCommons.instance.showFloatText("Произошла ошибка!");
        }
        Com.PrBarTh.Stop();
    }

    /**
     * Replaces the sold-items array on each call. A count of 0 leaves an empty array. Here gold
     * and crystal costs are read before the count, while loadItemsSellerItemsData reads the count
     * first. Each reader must keep its own order to stay aligned with its part of the stream.
     */
    public static void loadItemsSellerSoldData(NetRequest request) throws IOException {
        InventoryItem i;
        int sc = request.dis.readInt();
        MenuSupport.instance.itemsSellerSoldItems = new InventoryItem[sc];
        for(int s = 0; s < sc; s++){
            i = new InventoryItem();
            MenuSupport.instance.itemsSellerSoldItems[s] = i;
            i.icon = request.dis.readUTF();
            i.name = request.dis.readUTF();
            i.description = request.dis.readUTF();
            i.readAdditional(request.dis);
            i.costGold = request.dis.readInt();
            i.costCrys = request.dis.readInt();
            i.count = request.dis.readInt();
            i.unweight = request.dis.readBoolean();
        }
    }

    /**
     * Fills itemsSellerItems the same way, but reads the count before the two costs.
     */
    public static void loadItemsSellerItemsData(NetRequest request) throws IOException {
        InventoryItem i;
        int sc = request.dis.readInt();
        MenuSupport.instance.itemsSellerItems = new InventoryItem[sc];
        for(int s = 0; s < sc; s++){
            i = new InventoryItem();
            MenuSupport.instance.itemsSellerItems[s] = i;
            i.icon = request.dis.readUTF();
            i.name = request.dis.readUTF();
            i.description = request.dis.readUTF();
            i.readAdditional(request.dis);
            i.count = request.dis.readInt();
            i.costGold = request.dis.readInt();
            i.costCrys = request.dis.readInt();
            i.unweight = request.dis.readBoolean();
        }
    }

    /**
     * On 4140511 the reply says whether the portal is used at once. Either that flag or the
     * caller's fastUseMode skips the confirmation menu and jumps directly. The info string is read
     * only on the menu path.
     */
    private void actionMapObjectDirectPortal(int tInd, boolean fastUseMode) {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try{
            request.writeHeader(4140510);
            request.dos.writeUTF(Com.currentGameMap.towns[tInd].GPFile);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4140511){
                boolean fastUse = request.dis.readBoolean();
                if (fastUse || fastUseMode)
                    actionMapObjectDirectPortalUse(tInd);
                else{
                    String info = request.dis.readUTF();
                    MenuSupport.instance.curActiveTownInd = tInd;
                    new OtherMenuList().showYesNoMenu(187, info);
                }
            }else if (pack == 4140512){
                showForCantUseObject(tInd, request.dis.readUTF(), request.dis.readUTF(), request.dis.readInt(), request.dis.readLong(), ItemSimple.readInstance(request.dis));
            }else if (pack == 4140004){
                GameMapObjectsController.brokeMapObjectsOrder();
            }else{
                GameCommons.instance.showFloatText("Произошла ошибка!");
            }
        }catch(Exception ex){
            GameCommons.instance.showFloatText("Произошла ошибка!");
        }
        Com.PrBarTh.Stop();
    }
    public void actionMapObjectDirectPortalUse(int tInd) {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try{
            request.writeHeader(4140520);
            request.dos.writeUTF(Com.currentGameMap.towns[tInd].GPFile);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4140521){
                // The position arrives as ints and is narrowed to short, so values outside the
                // short range wrap around.
                Strategist.instance.cx = (short)request.dis.readInt();
                Strategist.instance.cy = (short)request.dis.readInt();
                // This boolean is read and discarded only so that the next read starts at the
                // right place in the stream.
                request.dis.readBoolean();
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                // The smoothing is reset after the new position and state are applied, so the
                // camera moves straight to the new spot.
                Com.cameraWorld.resetSmooth();
            }else if (pack == 4140004){
                GameMapObjectsController.brokeMapObjectsOrder();
            }else{
                GameCommons.instance.showFloatText("Произошла ошибка!");
            }
        }catch(Exception ex){
            GameCommons.instance.showFloatText("Произошла ошибка!");
        }

        Com.PrBarTh.Stop();
    }

    /**
     * allowHideLoad turns false only when the fast-use path reports that the map has changed.
     */
    private void actionMapObjectMapPortal(int tInd, boolean fastUseMode) {
        boolean allowHideLoad = true;
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try{
            request.writeHeader(4140410);
            request.dos.writeUTF(Com.currentGameMap.towns[tInd].GPFile);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4140411){
                boolean fastUse = request.dis.readBoolean();
                if (fastUse || fastUseMode)
                    allowHideLoad = actionMapObjectMapPortalUse(tInd);
                else{
                    String info = request.dis.readUTF();
                    MenuSupport.instance.curActiveTownInd = tInd;
                    new OtherMenuList().showYesNoMenu(186, info);
                }
            }else if (pack == 4140412){
                showForCantUseObject(tInd, request.dis.readUTF(), request.dis.readUTF(), request.dis.readInt(), request.dis.readLong(), ItemSimple.readInstance(request.dis));
            }else if (pack == 4140004){
                GameMapObjectsController.brokeMapObjectsOrder();
            }else{
                GameCommons.instance.showFloatText("Произошла ошибка!");
            }
        }catch(Exception ex){
            GameCommons.instance.showFloatText("Произошла ошибка!");
        }
        // the loading bar stays up when the portal has switched to another map
        if (allowHideLoad)
            Com.PrBarTh.Stop();
    }
    /**
     * Returns false, and leaves the bar running, only when applying the reply changed curMapInd.
     * For example, wasMap 3 becoming 5 returns false. Error replies and exceptions return true and
     * stop the bar.
     */
    public boolean actionMapObjectMapPortalUse(int tInd) {
        boolean allowStop = true;
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try{
            request.writeHeader(4140420);
            request.dos.writeUTF(Com.currentGameMap.towns[tInd].GPFile);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4140421){
                int wasMap = Strategist.instance.curMapInd;
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                if (wasMap != Strategist.instance.curMapInd)
                    allowStop = false;
            }else if (pack == 4140004){
                GameMapObjectsController.brokeMapObjectsOrder();
            }else{
                GameCommons.instance.showFloatText("Произошла ошибка!");
            }
        }catch(Exception ex){
            GameCommons.instance.showFloatText("Произошла ошибка!");
        }
        if (allowStop)
            Com.PrBarTh.Stop();

        return allowStop;
    }

    private void actionMapObjectHeatStart(int tInd) {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try{
            request.writeHeader(4140700);
            request.dos.writeUTF(Com.currentGameMap.towns[tInd].GPFile);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            // Both reply codes are handled alike: the info text is read, the object is destroyed
            // and the text is shown in menu 185.
            if (pack == 4140701 || pack == 4140705){
                String info = request.dis.readUTF();
                GameMapObjectsController.destroyMapObject(tInd);
                new OtherMenuList().showOKMenu(185, info);
            }else if (pack == 4140004){
                GameMapObjectsController.brokeMapObjectsOrder();
            }else{
                GameCommons.instance.showFloatText("Произошла ошибка!");
            }
        }catch(Exception ex){
            GameCommons.instance.showFloatText("Произошла ошибка!");
        }
        Com.PrBarTh.Stop();
    }

    /**
     * Only shows the server's info text. Unlike the start handler, the object is left in place.
     */
    private void actionMapObjectHeatFinish(int tInd) {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try{
            request.writeHeader(4140800);
            request.dos.writeUTF(Com.currentGameMap.towns[tInd].GPFile);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4140801){
                String info = request.dis.readUTF();
                new OtherMenuList().showOKMenu(185, info);
            }else if (pack == 4140004){
                GameMapObjectsController.brokeMapObjectsOrder();
            }else{
                GameCommons.instance.showFloatText("Произошла ошибка!");
            }
        }catch(Exception ex){
            GameCommons.instance.showFloatText("Произошла ошибка!");
        }
        Com.PrBarTh.Stop();
    }

    /**
     * Static so that any handler, and other code, can end the session without the instance. The
     * open menu is closed before the client state changes, the text is shown and the game exits.
     */
    public static void brokeMapObjectsOrder(){
        MenuManager.instance.closeMenu();
        ClientState.instance.set(2);
        GameCommons.instance.showFloatText("Нарушена целостность", 4000);
        Com.makeNewGameExit();
    }

    /**
     * Marks the object as used (state 1) and draws its ruin sprite at its cell. The map buffer is
     * redrawn only after the decor change so that the ruin becomes visible. The explosion is
     * placed at the object's draw position, raised by addingHeight.
     */
    public static void destroyMapObject(int tInd){
        Com.currentGameMap.towns[tInd].state = 1;
        Com.currentGameMap.decorModifiNoBack(Com.currentGameMap.towns[tInd].cx, Com.currentGameMap.towns[tInd].cy, Com.currentGameMap.towns[tInd].RuinSpriteInd,  Com.currentGameMap.towns[tInd].addingHeight);
        GameCommons.instance.redrawMapBuffer();
        GameEffects.instance.startExplode(Com.currentGameMap.towns[tInd].dx, Com.currentGameMap.towns[tInd].dy + Com.currentGameMap.towns[tInd].addingHeight);
    }

    /**
     * Callback entry for delegates created in this class, keyed by the DELEGATE_ constants.
     * Unknown contexts do nothing.
     */
    public void executeDelegated(int context) {
        switch (context){
            case DELEGATE_SUGEST_MONSTER:
                OtherMenuList menuList = new OtherMenuList();
                menuList.showYesNoMenu(189, MenuSupport.instance.monsterSellerInfo, false, null, true, MenuSupport.instance.monsterSellerHead, MenuSupport.instance.monsterSellerBody, false, (int[][])null);
                break;
            case DELEGATE_DISABLE_MAP_OBJECT:
                // curActiveTownInd may be -1 or may come from an earlier map, so it is checked
                // against the current towns array before the activation time is stamped.
                if (MenuSupport.instance.curActiveTownInd > -1 && MenuSupport.instance.curActiveTownInd < Com.currentGameMap.towns.length)
                    Com.currentGameMap.towns[MenuSupport.instance.curActiveTownInd].activedAtTime = Mystery.currentTimeMillis;
                MenuManager.instance.closeMenu();
                break;
            case DELEGATE_ANALIS_MAP_OBJECT:
                // fastUse is true so that the purchase menu still on screen does not block the
                // retry.
                analisMapObject(delegateAnalisMapObjectInd, true);
                break;
            case DELEGATE_RELOAD_QUESTER:
            case DELEGATE_RELOAD_QUESTER_IGNORE_SPACE:
                // Only DELEGATE_RELOAD_QUESTER_IGNORE_SPACE sets skipNoSpace. Both contexts run
                // the full missing-cost check again.
                actionMapObjectQuestGiverForDelegate(context == DELEGATE_RELOAD_QUESTER_IGNORE_SPACE, false, false);
                break;
        }
    }
}
