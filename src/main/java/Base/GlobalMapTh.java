/*
 * Runs one background thread that, while unpaused, sends the hero's walked path together with
 * pending quest, town and private-mark data to the server, then applies the reply to the map
 * state. startThread creates the single instance under lock, and suspend clears the loop flag,
 * after which run exits and clears the static references. pauseAndWait stops further processing
 * and spins until the current cycle ends, and resumeNoWait lets cycles call process again. Each
 * cycle also sends a bare 6700000 request when no request has gone out for eight seconds, then
 * sleeps ten milliseconds.
 */
package Base;

import Engine.Pair;

import Moduls.Strategist;
import Moduls.chat.Chat;
import Moduls.otherheroes.HeroesOnMapManager;
import Moduls.quests.QuestInPlayerKillPlayerDescExtend;
import Moduls.quests.QuestInPlayerKillPlayerPositionExtend;
import Moduls.quests.QuestStrateg;

import com.welvoto.framework.FrameWork;

import java.util.Vector;

public class GlobalMapTh implements Runnable
{
	/**
	 * Loop condition of run; suspend clears it, and so does any send or parse failure in process,
	 * which ends the thread.
	 */
	private volatile boolean isActiveWorkLoop = false;
	/**
	 * True while a cycle has started and is not skipped; pauseAndWait spins until it drops to
	 * false.
	 */
	private volatile boolean isInProcessPhase = false;
	/**
	 * Starts true, so a new thread only sends the bare requests until resumeNoWait is called;
	 * replies 1400112 and 1101119 set it again.
	 */
	private volatile boolean isProcessPhasePause = true;
	
	/**
	 * Serialises pauseAndWait and resumeNoWait so they don't race on the pause flag.
	 */
	private final Object lockPauseResume = new Object();
	
	/**
	 * Cycles run since the last pauseAndWait; only reported in its stall message.
	 */
	private long loopsCount = 0;
	/**
	 * Time of the last elapsed-time report; process sends the gap once it reaches 1500 ms.
	 */
	private long lastSendTime = -1;
	
	
	/**
	 * Guards gmTh and gmThThread in startThread, suspend and the exit of run.
	 */
	public static final Object lock = new Object();
	public static Thread gmThThread;
	public static GlobalMapTh gmTh = null;

	/**
	 * Town indices queued by addUsedTown and guarded by the list's own monitor; the next process
	 * cycle that builds a request writes them out and clears them.
	 */
	private final Vector usedTownsList = new Vector();
    
    public GlobalMapTh()
    {
        lastSendTime = System.currentTimeMillis();
    }
    
	public void onClientLogined()
	{
		clientDeltaAntichitReset();	
	}
	
	/**
	 * Restarts the elapsed-time window, so the next report measures from this moment.
	 */
	public void clientDeltaAntichitReset()
	{
		lastSendTime = System.currentTimeMillis();
	}
    
	public static void startThread()
	{
        // At most one instance exists: while gmTh is set, this call does nothing.
        synchronized (lock) 
        {
            if (gmTh != null)
                return;

            gmThThread = null;
            gmTh = null;

            gmTh = new GlobalMapTh();
            gmTh.isActiveWorkLoop = true;
            gmTh.isProcessPhasePause = true;

            gmThThread = FrameWork.makeThreadBackground(new Thread(gmTh));

            gmThThread.start();		
        }
    }
	
	/**
	 * Only clears the loop flag; gmTh stays set until run finishes its current cycle and exits,
	 * and until then startThread does nothing.
	 */
	public static void suspend()
    {
        synchronized (lock) 
        {
            if (gmTh != null)
                gmTh.isActiveWorkLoop = false;
        }        
    }
	
	public void addUsedTown(short townInd)
	{
		synchronized (usedTownsList) 
		{
			usedTownsList.addElement(new Short(townInd));
		}
	}
	
	/**
	 * Builds one request in a fixed order the server reads back: flag byte, optional quest data,
	 * optional town list, optional private-mark ids, elapsed-time block, then the path. Returns
	 * without sending if the game loop is unavailable or heroes on the map are not free for
	 * loading.
	 */
	public void process()
	{
		if (!GameCommons.instance.isGameLoopAvailable())
            return;
        
        Chat.instance.processHeadMessages();
        
        // Stage marker included in error reports to show how far the cycle got.
        int et = 0;        
        
        try
        {
            try
            {
                et = 1;
			
                if (!HeroesOnMapManager.instance.isFreeForLoad())
                    return;
				
                et = 2;

                Pair pathPick = Com.GameTh.myPathPick();			
                NetRequest request = new NetRequest();
			
                et = 3;

                request.writeHeader(1400000);
			
                // Bit 1 marks compassed quest data, bit 2 queued towns and bit 4 private marks;
                // for example, towns plus marks give 6, and only the flagged sections follow, in
                // that order.
                byte flag = 0;
			
                if (QuestStrateg.instance.isNeedSendCompassedQuest())
                    flag |= 1; 
			
                // Only the flag is set here; the list is read again under the lock when written,
                // so a town added in between is also sent and the written count matches.
                synchronized (usedTownsList) 
                {				
                    if (usedTownsList.size() > 0)
                        flag |= 2;				
                }
			
                // Pulled once into a local, so the flag and the written list come from the same
                // value.
                int[] markPrivatesList = Chat.instance.pullMarkPrivatesList();
                if (markPrivatesList != null)
                    flag |= 4;
			
                request.dos.writeByte(flag);
			
                if ((flag & 1) > 0)
                {
                    QuestStrateg.instance.trySendCompassedQuest(request.dos);
                }
			
                if ((flag & 2) > 0)
                {
                    synchronized (usedTownsList) 
                    {								
                        request.dos.writeShort(usedTownsList.size());
					
                        for (int i = 0; i < usedTownsList.size(); i++)
                        {
                            request.dos.writeShort(((Short) usedTownsList.elementAt(i)).shortValue());
                        }		
					
                        // Cleared as soon as it is written, so these towns are not kept for a
                        // retry if the send fails.
                        usedTownsList.removeAllElements();
                    }
                }
			
                if ((flag & 4) > 0)
                {
                    request.dos.writeShort(markPrivatesList.length);
				
                    for (int i = 0; i < markPrivatesList.length; i++)
                    {
                        request.dos.writeInt(markPrivatesList[i]);
                    }
                }
			
                // If at least 1500 ms have passed, true and the gap are written and the window
                // restarts; for example, last 10000 and now 11700 writes 1700. Otherwise only
                // false is written.
                long curTime = System.currentTimeMillis();
                long deltaTime = curTime - lastSendTime; 
                if (deltaTime >= 1500)
                {                                              
                    lastSendTime = curTime;
				
                    request.dos.writeBoolean(true);
                    request.dos.writeLong(deltaTime);
                }
                else
                {
                    request.dos.writeBoolean(false);				
                }
			
                et = 5;

                // Path section: the short in value1 of myPathPick, the step count, then x, y and
                // watch direction for each step.
                request.dos.writeShort(((Short) pathPick.value1).shortValue());

                request.dos.writeShort(((Vector) pathPick.value2).size());

                for (int i = 0; i < ((Vector) pathPick.value2).size(); i++)
                {
                    GameWalkPathElement pr = (GameWalkPathElement) ((Vector) pathPick.value2).elementAt(i);
                    request.dos.writeShort(pr.x);
                    request.dos.writeShort(pr.y);
                    request.dos.writeByte(pr.watchDirection);						
                }
			
                et = 6;
            
                // If the send fails, the loop stops and the error is reported with the stage
                // marker.
                if (Com.sendRequest(request))
                {
                    et = 7;
                
                    int packetID = request.dis.readInt();                
                
                    et = 8;
                
                    // 1400112 and 1101119 pause processing and show a fatal screen, 1400113 only
                    // sets the map centre, 1400001 carries the full update, 1400002 carries
                    // nothing, 1200000 is accepted silently, and any other code is reported.
                    switch (packetID) 
                    {
                        case 1400112:
                        {
                            et = 93;
                            GameCommons.instance.showFloatText("Клиент игры\nускорен", 4000);
                            isProcessPhasePause = true;
                            Com.showFatalScreen("Клиент игры\nускорен");
                            break;
                        }
                        case 1400113:
                        {
                            et = 92;
                            Strategist.instance.cx = (short) request.dis.readInt();
                            Strategist.instance.cy = (short) request.dis.readInt();
                        
                            break;
                        }
                        case 1101119:
                        {
                                              
                            isProcessPhasePause = true;
                            Com.showFatalScreen("Осуществлен вход персонажем с другого устройства");                           
                        			
                            break;
                        }
                        case 1400001:
                        {
                            // False means new cx and cy follow; true means no coordinates are
                            // sent.
                            if (!request.dis.readBoolean())
                            {
                                Strategist.instance.cx = (short) request.dis.readInt();
                                Strategist.instance.cy = (short) request.dis.readInt();
                            }
	
                            Com.dontFightAndAction = false;
						
                            IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis, false, true);						
                        
                            et = 12;
                        
                            HeroesOnMapManager.instance.loadHeroes(request.dis);						
						
                            et = 999;                        
						
                            // Bit 1 precedes kill-player quest entries and bit 2 their positions,
                            // each list led by a one-byte count; the player count is read last in
                            // every case.
                            byte flag1 = request.dis.readByte();
                            if ((flag1 & 1) > 0)
                            {
                                byte c = request.dis.readByte();
							
                                for (int i = 0; i < c; i++)
                                {
                                    QuestStrateg.instance.addUpdateKillPlayers(new QuestInPlayerKillPlayerDescExtend(request.dis));
                                }
                            }
						
                            if ((flag1 & 2) > 0)
                            {
                                byte c = request.dis.readByte();
							
                                for (int i = 0; i < c; i++)
                                {
                                    QuestStrateg.instance.addUpdateKillPlayersPos(new QuestInPlayerKillPlayerPositionExtend(request.dis));
                                }
                            }
                            Com.playersInGame = request.dis.readByte();
						
                            break;
                        }
                        case 1400002:
                        {
                            et = 9;                        				
                            break;
                        }				
                        default:
                        {						
                            if (packetID != 1200000)
                            {
                                Com.SendMistace("in GlobalMapTh income incorrect packet " + packetID, true, false, null);
                            }
						
                            break;
                        }				
                    }
                }
                else
                {
                    isActiveWorkLoop = false;
                
                    Com.SendMistace("ERROR in GlobalMapTh can't send req " + et, true, true, null);
                }
			
            } 
            catch (Exception e) 
            {
                isActiveWorkLoop = false;
            
                Com.SendMistace("ERROR in GlobalMapTh " + et + " " + e.toString(), true, true, e); 
            }
		
            // Runs after every cycle that got past the early returns, including one whose inner
            // block caught a failure.
            Com.fixLag();
        }
        catch (Exception e)
        {
            isActiveWorkLoop = false;

            Com.SendMistace("ERROR in GlobalMapTh BIG " + e.toString(), true, true, e);
        }
    }
	
	
	/**
	 * Sets the pause flag, then spins, processing main-thread network events through
	 * IndirectNetworkHandler, until the worker leaves its current cycle. Returns at once if
	 * already paused. enter is only echoed in the stall report.
	 */
	public void pauseAndWait(int enter)
    {
        synchronized (lockPauseResume) 
        {
            if (isProcessPhasePause)
               return;
            
            isProcessPhasePause = true;
           
            long start = System.currentTimeMillis();
			long start1 = System.currentTimeMillis();
			loopsCount = 0;

            do 
            {
                IndirectNetworkHandler.instance.processEventsInMainThreadWithThrow();
                Thread.yield();
               
                // Once a minute while still waiting, reports the flags, loop count, total wait and
                // the worker's stack; start is reset so the report repeats every minute.
                if (System.currentTimeMillis() - start >= (1000 * 60))
                {
                    start = System.currentTimeMillis();
                    
                    try 
                    {
                        // deliberate division by zero to get an exception with a stack trace for the report
                        int i = 0;
                        
                        i /= i;
                    } 
                    catch (Exception e) 
                    {
                        Com.SendMistace("Error in Pause GlobalMapTh " 
                                + isProcessPhasePause + " " + isProcessPhasePause + " " 
                                + isInProcessPhase	+ " " + loopsCount + " " + enter + " "
                                + (System.currentTimeMillis() - start1)
                                + " - " + Com.getThreadStack(gmThThread), 
                                true, false, e);
                    }
                }
                
            } while (isInProcessPhase);
        }        
    }
	
	/**
	 * Clears the pause flag without waiting; the next cycle that finds no income block calls
	 * process.
	 */
	public void resumeNoWait()
    {
        synchronized (lockPauseResume) 
        {
            if (!isProcessPhasePause)
               return;
           
            isProcessPhasePause = false;
        }
    }
    
	/**
	 * While Game.incomeBlockChangeMap is set, cycles skip process just as when paused.
	 */
	private boolean isHaveIncomeBlock()
    {
        return Game.incomeBlockChangeMap;
    }
    
	public void run()
	{		
		FrameWork.makeThreadBackgroundInRun();
        
		while (isActiveWorkLoop) 
		{	
				inActiveLoopForIOS();		
		}

		// Cleared on exit so that a running pauseAndWait stops spinning.
		isInProcessPhase = false;
		
		synchronized (lock)
		{		
			// The statics are cleared only if they still refer to this instance.
			if (gmTh == this)
			{
				gmTh = null;
				gmThThread = null;
			}
		}	
		
    }
	
	private void inActiveLoopForIOS()
    {
		try {
            loopsCount++;

            // Set before the pause check, so a pauseAndWait that sets the pause after this point
            // waits for the cycle. After process the flag stays true until a later cycle sees the
            // pause and clears it.
            isInProcessPhase = true;
            if (isProcessPhasePause || isHaveIncomeBlock())
            {
                isInProcessPhase = false;
            }
            else
            {
                process();
            }

            try
            {
                // Sends a bare 6700000 request when none has gone out for 8 s and none is active;
                // failures are only printed.
                if (System.currentTimeMillis() - Com.lastSendRequestTime >= (1000 * 8) && !Com.isActiveRequest)
                {
                    NetRequest request = new NetRequest();
                    request.writeHeader(6700000);
                    Com.sendRequest(request);
                }
            }
            catch (Exception e) { e.printStackTrace(); }        

            try {
            // Sleeps 10 ms between cycles, whether or not process ran.
            Thread.sleep(10);
            }
            catch (Exception e) { e.printStackTrace(); }

            Thread.yield();
		} catch (Exception e) { e.printStackTrace(); }
    }
}
