/*
 * Runs the battle network loop on a background thread, with the current instance and its thread
 * kept in static fields guarded by lock. runNewWithWaitOldDone stops any earlier instance and
 * starts a new one, whose run() repeats inActiveLoopForIOS until active is cleared. In a real
 * battle each pass sends the accumulated orders and reads the reply's events, grouped into quantum
 * events, into BattleManager. In viewer mode it reads a recorded event stream from
 * BattleTh.viewBattleDIS, packing events by tick into up to ten quantum events per pass and
 * filling gaps with empty ticks. Errors, the end of the stream or an end or fatal reply clear
 * active, which ends the loop.
 */
package ralroto.client;

import Base.Com;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Pair;

import Moduls.chat.Chat;

import ralroto.Battle;
import ralroto.BattleEvent;
import ralroto.BattleManager;
import ralroto.BattleOrder;
import ralroto.BattleQuantumEvent;

import com.welvoto.framework.FrameWork;

import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

public class BattleNetTh implements Runnable
{
    /**
     * Both statics are set together by runNewWithWaitOldDone and cleared together by run() when it
     * exits, but only while they still refer to that instance.
     */
    public static Thread btNetThThread = null;
    public static BattleNetTh btNetTh = null;

    /**
     * Blocks until the running instance leaves run() and clears btNetTh. Each round asks it to
     * stop again, because run() sets active to true when it starts.
     */
    public static void waitOldDone()
    {
        while (true)
        {
            synchronized (lock)
            {
                if (btNetTh == null)
                    return;

                // ask the old thread to exit
                btNetTh.active = false;
            }

            Thread.yield();
            try { Thread.sleep(10); } catch (Exception ignore) { }
        }
    }

    /**
     * Waits for the previous instance to leave run(), then creates and starts the new one inside
     * lock so btNetTh and btNetThThread are published together.
     */
    public static void runNewWithWaitOldDone()
    {
        waitOldDone();

        synchronized (lock)
        {
            btNetTh = new BattleNetTh();
            btNetThThread = FrameWork.makeThreadBackground(new Thread(btNetTh));
            btNetThThread.start();
        }
    }

    /**
     * Volatile because waitOldDone and suspend clear it from other threads while the loop reads
     * it; the loop also clears it itself on errors and on battle end.
     */
    public volatile boolean active = false;
    public static final Object lock = new Object();

    /**
     * Holds what loadFromStreamAndApply returned; a new request is only sent once
     * isDoneWithDataFromSecondThreadByMainThread reports it done, and it is reset to null just
     * before that request.
     */
    private Pair indirectNetworkCheckTriger = null;

    /**
     * Step marker overwritten as a pass proceeds and appended to the error report in
     * inActiveLoopForIOS, so the report shows how far the pass got; it is static, so every
     * instance shares it.
     */
    public static int et = 0;

    public BattleNetTh()
    {
    }

    /**
     * Writes the order count, then per order six ints and one byte in a fixed order, 25 bytes
     * each; two orders give 4 + 2 * 25 = 54 bytes. A write failure is reported and not rethrown,
     * so the caller still sends the request.
     */
    public void writeOrders(NetRequest request, BattleOrder[] orders)
    {
        try
        {
            request.dos.writeInt(orders.length);
            for (int i = 0; i < orders.length; i++)
            {
                BattleOrder order = orders[i];

                request.dos.writeInt(order.unitInd);
                request.dos.writeInt(order.targetInd);
                request.dos.writeInt(order.targetX);
                request.dos.writeInt(order.targetY);
                request.dos.writeByte(order.orderType);
                request.dos.writeInt(order.bushInd);
                request.dos.writeInt(order.value2);
            }
        }
        catch (Exception e)
        {
            Com.SendMistace("Can't send orders " + e.toString(), true, true, e);
        }
    }

    /**
     * The identity check keeps run() from clearing fields that already point to another instance.
     */
    public void run()
    {
        FrameWork.makeThreadBackgroundInRun();
        active = true;

        while (active)
        {
            inActiveLoopForIOS();
        }

        synchronized (lock)
        {
            if (btNetTh == this)
            {
                btNetTh = null;
                btNetThThread = null;
            }
        }
    }

    /**
     * Only asks the current instance to stop and returns at once; waitOldDone is the blocking
     * variant.
     */
    public static void suspend()
    {
        synchronized (lock)
        {
            if (btNetTh != null)
                btNetTh.active = false;
        }
    }

    /**
     * One pass of the loop. Outside a real battle it first polls for indirect network data, but
     * only once the previous data has been consumed; any exception stops the loop and is reported
     * with the et marker.
     */
    private void inActiveLoopForIOS()
    {
        et = 0;
        try
        {
            et = 1;
            if (! BattleTh.realBattle &&
                IndirectNetworkHandler.instance.isDoneWithDataFromSecondThreadByMainThread(indirectNetworkCheckTriger))
            {
                indirectNetworkCheckTriger = null;

                NetRequest request = new NetRequest();
                request.writeHeader(4622000); // indirect network

                Com.sendRequest(request);
                int pack = request.dis.readInt();
                // Only this reply code carries indirect data; otherwise the trigger stays null.
                if (pack == 4622001)
                    indirectNetworkCheckTriger =
                        IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis, false, false);
                request.destroy();
            }
            processEventsAction();
            Com.fixLag();
            Thread.yield();
        }
        catch (Exception ex)
        {
            active = false;
            Com.SendMistace("Error in battleTh " + et + " " + ex.toString(), true, true, ex);
        }
    }

    /**
     * Does nothing when inactive or when there is no current battle; BattleTh.realBattle picks
     * sending orders or replaying a recorded stream.
     */
    public void processEventsAction()
    {
        if (! active)
            return;
        Chat.instance.processHeadMessages();

        // main battle proc
        if (BattleManager.getCurrentBattle() != null)
        {
            et = 2;

            // reqStat is true only after a real-battle request was sent and marked done;
            // wasSkipWaitApply marks a pass skipped while indirect data is pending, so it is not
            // reported as a send failure.
            boolean reqStat = false;
            boolean wasSkipWaitApply = false;
            DataInputStream cDIS = null;

            et = 3;
            if (BattleTh.realBattle)
            {
                if (IndirectNetworkHandler.instance.isDoneWithDataFromSecondThreadByMainThread(indirectNetworkCheckTriger))
                {
                    BattleOrder[] orders = BattleManager.getCurrentBattle().pullAccumOrders();

                    indirectNetworkCheckTriger = null;

                    // Request
                    et = 9;
                    NetRequest request = new NetRequest();
                    request.writeHeader(1300100);
                    et = 10;
                    writeOrders(request, orders);

                    et = 11;
                    Com.sendRequest(request);

                    // The reply is parsed later from cDIS, once et reaches 13.
                    reqStat = request.done;
                    cDIS = request.dis;

                    et = 12;
                }
                else // skip, previous indirect data not applied yet
                    wasSkipWaitApply = true;
            }
            else
            {
                // skip orders in viewer mod
                BattleManager.getCurrentBattle().pullAccumOrders(); // skip

                // BattleTh statics carry the replay reader's state between passes: a pending
                // packet header, the quantum read ahead, its tick, the end tick and the next tick
                // to add.
                cDIS = BattleTh.viewBattleDIS;
                // Reading waits while more than ten quantum events remain queued in the battle.
                if (BattleManager.getCurrentBattle().getLeftQuantumEventsCount() <= 10)
                {
                    // read up to 10 quantum events
                    int qEventsCounter = 0;
                    BattleQuantumEvent[] battleQuantumEvents = new BattleQuantumEvent[10];
                    // Each iteration fills at most one slot: the read-ahead quantum, an empty
                    // tick, and possibly the end marker.
                    for (int c = 0; c < 10 && active && qEventsCounter < battleQuantumEvents.length; c++)
                    {
                        // Reads every packet of one tick into tmpEvents when nothing is read
                        // ahead.
                        if (BattleTh.viewBattleNextReadnQuantumEvent == null)
                        {
                            // -1 means no packet of the current tick has been consumed yet.
                            int curEventsTick = -1;
                            Vector tmpEvents = new Vector();
                            // A header is read once and kept in BattleTh statics, so a packet of
                            // the next tick stays pending when the loop breaks and is consumed in
                            // a later call.
                            while (BattleTh.viewBattleWillEndTick < 0)
                            {
                                try
                                {
                                    if (BattleTh.viewBattleNextPacketSize < 0)
                                    {
                                        // batleEvent stream: size, id, data
                                        BattleTh.viewBattleNextPacketSize = cDIS.readInt();
                                        BattleTh.viewBattleNextPacketId = cDIS.readInt(); 
                                        BattleTh.viewBattleNextPacketTickInd = cDIS.readInt();
                                    }
                                    // Only packets of the first seen tick are consumed; a
                                    // different tick falls through to the break below.
                                    if (curEventsTick == -1 || curEventsTick == BattleTh.viewBattleNextPacketTickInd)
                                    {
                                        curEventsTick = BattleTh.viewBattleNextPacketTickInd;
                                        switch (BattleTh.viewBattleNextPacketId)
                                        {
                                        case 1600: // add quantum
                                            BattleEvent battleEvent = new BattleEvent(cDIS);
                                            tmpEvents.addElement(battleEvent);
                                            break;
                                        case 1700: // battle end
                                            // Setting the end tick ends the while condition.
                                            BattleTh.viewBattleWillEndTick = curEventsTick;
                                            break;
                                        }
                                        // ready for new event
                                        BattleTh.viewBattleNextPacketSize = -1;
                                        continue;
                                    }
                                }
                                catch (EOFException eof)
                                {
                                    // this is not a error
                                    if (BattleTh.viewBattleWillEndTick < 0)
                                        BattleTh.viewBattleWillEndTick = BattleTh.viewBattleLastAddedEventsTillTick + qEventsCounter;
                                }
                                catch (Exception e)
                                {
                                    // Any other read error stops the loop and posts the finish
                                    // event directly.
                                    active = false;
                                    // also update will end tick
                                    BattleTh.viewBattleWillEndTick = BattleTh.viewBattleLastAddedEventsTillTick + qEventsCounter;
                                    BattleManager.addBattleFinishEventToActualBattle();
                                }
                                // Reached when the pending packet belongs to another tick or after
                                // a caught exception.
                                break;
                            }

                            // A group exists only if at least one packet was consumed; an end
                            // packet alone gives an empty quantum.
                            if (curEventsTick >= 0)
                            {
                                BattleEvent[] battleEvents = new BattleEvent[tmpEvents.size()];
                                for (int i = 0; i < tmpEvents.size(); ++i)
                                    battleEvents[i] = (BattleEvent) tmpEvents.elementAt(i);

                                BattleTh.viewBattleNextReadnQuantumEvent = new BattleQuantumEvent(battleEvents);
                                BattleTh.viewBattleNextReadnQuantumEventTick = curEventsTick;
                            }
                        }

                        if (BattleTh.viewBattleNextReadnQuantumEvent != null)
                        {
                            // Slot index qEventsCounter stands for tick
                            // viewBattleLastAddedEventsTillTick + qEventsCounter; with next tick
                            // 40 and a quantum read for tick 42, slots 0 and 1 get empty quanta
                            // and slot 2 gets it.
                            if (BattleTh.viewBattleNextReadnQuantumEventTick == BattleTh.viewBattleLastAddedEventsTillTick + qEventsCounter)
                            {
                                battleQuantumEvents[qEventsCounter++] = BattleTh.viewBattleNextReadnQuantumEvent;
                                BattleTh.viewBattleNextReadnQuantumEvent = null;
                            }
                            else
                                // add an empty tick
                                battleQuantumEvents[qEventsCounter++] = new BattleQuantumEvent(new BattleEvent[0]);
                        }

                        // if battle stream is finished, execute orders
                        if (BattleTh.viewBattleWillEndTick >= 0 && ! BattleTh.viewBattleWillEndTickApplyed &&
                            BattleTh.viewBattleWillEndTick <= BattleTh.viewBattleLastAddedEventsTillTick + qEventsCounter)
                        {
                            // The flag makes the null end marker appended only once; the array
                            // grows by one when all ten slots are full, so up to eleven entries
                            // are added.
                            BattleTh.viewBattleWillEndTickApplyed = true;

                            // add null quant event to trigger the finish logic
                            if (qEventsCounter == battleQuantumEvents.length)
                            {
                                // array copy
                                BattleQuantumEvent[] tmp = battleQuantumEvents;
                                battleQuantumEvents = new BattleQuantumEvent[battleQuantumEvents.length + 1];
                                System.arraycopy(tmp, 0, battleQuantumEvents, 0, tmp.length);
                            }
                            battleQuantumEvents[qEventsCounter++] = null;

                            // Stops the loop once the end marker is queued.
                            active = false;
                        }
                    }

                    // shrink array to ready events
                    if (battleQuantumEvents.length != qEventsCounter)
                    {
                        // Trims unused slots, so nothing is added past the last filled slot.
                        BattleQuantumEvent[] tmp = battleQuantumEvents;
                        battleQuantumEvents = new BattleQuantumEvent[qEventsCounter];
                        System.arraycopy(tmp, 0, battleQuantumEvents, 0, qEventsCounter);
                    }

                    // make ready vector
                    Vector evsTmp = new Vector(battleQuantumEvents.length);
                    for (int i = 0; i < battleQuantumEvents.length; ++i)
                        evsTmp.addElement(battleQuantumEvents[i]);

                    // add events here
                    BattleManager.addEventsWithoutSpeedCorrectionToActualBattle(evsTmp);

                    // Advances by every slot added, end marker included: next tick 40 plus 10
                    // slots gives 50.
                    BattleTh.viewBattleLastAddedEventsTillTick += qEventsCounter;
                }
                // else skip reading, not increment viewBattleLastAddedEventsTillTick
            }

            et = 13;

            if (reqStat)
            {
                try
                {
                    // Counted for every reply handled, whatever its code.
                    BattleManager.getCurrentBattle().hasUnDoneActSendNum++;
                    int pack = 1300101; // assume ok when viewing remotely
                    if (BattleTh.realBattle)
                        pack = cDIS.readInt();//real battle
                    switch (pack)
                    {
                        // Normal reply: events, then indirect data, whose trigger gates the next
                        // request.
                        case 1300101:
                            if (BattleTh.realBattle)
                            {
                                readEvents(cDIS); // read battle events 
                                indirectNetworkCheckTriger =
                                    IndirectNetworkHandler.instance.loadFromStreamAndApply(cDIS, false, false);
                            }
                            break;
                        // End reply: exit reason and final events, then busy-waits until the chat
                        // window and text input have closed before stopping the loop and posting
                        // the finish event.
                        case 1300110:
                            BattleTh.res_ExitReason = cDIS.readInt(); //real battle
                            readEvents(cDIS); // read battle events
                            // close chat window
                            Chat.chatWindow.diactivate();
                            Com.textWrite.totalExit();
                            while (Chat.chatWindow.isActive || Com.textWrite.isActive)
                                Thread.yield();
                            // terminate battle loop
                            active = false;

                            // send finish event manually                    
                            BattleManager.addBattleFinishEventToActualBattle();
                            break;
                        // Stops the loop and shows a fatal screen with a fixed message.
                        case 1101119:
                            active = false;
                            Com.showFatalScreen("\u041e\u0441\u0443\u0449\u0435\u0441\u0442\u0432\u043b\u0435\u043d \u0432\u0445\u043e\u0434 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0435\u043c \u0441 \u0434\u0440\u0443\u0433\u043e\u0433\u043e \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430");
                            break;
                        // Nothing to read; the next pass sends again.
                        case 1300201:
                            break;
                        // Any unknown code stops the loop, reports the code and shows a fatal
                        // screen.
                        default:

                            active = false;
                            Com.SendMistace("Income wrong packet in battle " + pack, true, false, null);
                            Com.showFatalScreen("\u0421\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c \u043f\u043e\u0442\u0435\u0440\u044f\u043d\u043e. \u041f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u0435 \u0438\u0433\u0440\u0443.");
                            break;
                    }
                }
                catch (Exception e)
                {
                    // A read failure is only reported; active stays set, so the loop keeps going.
                    Com.SendMistace("Can't get orders " + e.toString(), true, true, e);
                }
                et = 14;
            }
            else if (BattleTh.realBattle && ! wasSkipWaitApply)
            {
                // print error
                active = false;
                // A real battle whose request was neither sent nor skipped ends the loop.
                Com.SendMistace("BattleNetTh cant send req", true, true, null);
            }

            et = 15;
        }
    }

    /**
     * The reply gives the record count as a short.
     */
    private void readEvents(DataInputStream dis) throws Exception
    {
        short count = dis.readShort();
        readEvents(dis, count);
    }

    /**
     * Groups consecutive records with the same quantum index into one BattleQuantumEvent. Types 0
     * and 2 carry an int index; type 0 is followed by an event body, type 2 only marks the index.
     * For example (0,5),(0,5),(2,6),(0,7) yield quanta of 2, 0 and 1 events. Other types read only
     * their type byte.
     */
    private void readEvents(DataInputStream dis, int count) throws Exception
    {
        Vector quantumEvents = new Vector();

        int tmpQuantInd = -1;
        Vector tmpAcc = new Vector();
        for (int i = 0; i < count; ++i)
        {
            byte type = dis.readByte();
            if (type == 0 || type == 2)
            {
                int incomeQuantInd = dis.readInt();

                // first event
                if (tmpQuantInd == -1)
                    tmpQuantInd = incomeQuantInd;

                // add accum and start new quantum
                if (tmpQuantInd != incomeQuantInd)
                {
                    BattleEvent[] events = new BattleEvent[tmpAcc.size()];
                    for (int j = 0; j < events.length; ++j)
                        events[j] = (BattleEvent) tmpAcc.elementAt(j);

                    BattleQuantumEvent quantumEvent = new BattleQuantumEvent(events);
                    quantumEvents.addElement(quantumEvent);

                    tmpQuantInd = incomeQuantInd;
                    tmpAcc.removeAllElements();
                }

                if (type == 0)
                    tmpAcc.addElement(new BattleEvent(dis));
            }
            else if (type == 1) // new battle, special case
            {
                System.out.println("income battle type 1");
                // The remaining count - i - 1 records go to the recursive call, which adds its own
                // groups; this call then returns without adding anything.
                Battle newBattle = new Battle(Com.currentBattleMap, dis, new Object());
                BattleManager.setReplaceBattle(newBattle);
                readEvents(dis, count - i - 1);
                return;
            }
        }

        // Closes the last open group; no group is added when no indexed record came.
        if (tmpQuantInd >= 0)
        {
            BattleEvent[] events = new BattleEvent[tmpAcc.size()];
            for (int j = 0; j < events.length; ++j)
                events[j] = (BattleEvent) tmpAcc.elementAt(j);

            BattleQuantumEvent quantumEvent = new BattleQuantumEvent(events);
            quantumEvents.addElement(quantumEvent);

            tmpAcc.removeAllElements();
        }

        // Live replies go through speed correction, unlike the replay path.
        BattleManager.addEventsWithSpeedCorrectionToActualBattle(quantumEvents);
    }

}
