/*
 * Reads batches of versioned events from a stream on any thread, queues them, and applies them in
 * version order on the main thread. loadFromStreamInner parses each event with the registered
 * parsers, queues a Pair of {big version, version} and an Event array (null for a version-only
 * notice) in eventPulls, then loops until processEventsPullsFromMainThread has applied and removed
 * that Pair. An entry is applied only as a full set (version 1) or as exactly the next version
 * within the current big version; others wait.
 */
package Base;

import Engine.Pair;

import java.io.DataInputStream;
import java.util.Vector;

public class IndirectNetworkHandler {
	
    /**
     * Applied with the rest of its batch in ascending applyPriority order; onAfterDataVersionApply
     * runs once the handler's versions have been updated.
     */
    public static interface Event {
		public void loadFromStream(DataInputStream input) throws Exception;
	    public void apply() throws Exception;
	    public void onAfterDataVersionApply() throws Exception;
	    public int applyPriority();
    }
    
    /**
     * Returns null for an unknown id so the next parser is tried.
     */
    public static interface EventsStreamParser {
		public Event pars(byte id, DataInputStream input) throws Exception;
    }
    
    private byte curDataBigVersion = 0;
    private int curDataVersion = 0;
    
    /**
     * Shared by the reading and main threads and always accessed under its own monitor; a caller's
     * Pair instance is its handle for checking completion.
     */
    private final Vector eventPulls = new Vector();//<Pair(Integer[2], Event[])>
    private EventsStreamParser[] parsers = new EventsStreamParser[0];
    
    public synchronized void clearParsers() {
    	parsers = new EventsStreamParser[0];
    }
    
    /**
     * The array is replaced rather than mutated, so a loop already holding the old reference
     * iterates it unchanged.
     */
    public synchronized void addParser(EventsStreamParser parser) {
    	EventsStreamParser[] old = parsers;
    	parsers = new EventsStreamParser[old.length + 1];
    	System.arraycopy(old, 0, parsers, 0, old.length);
    	parsers[parsers.length - 1] = parser;
    }
    
    public byte getCurDataBigVersion() {return curDataBigVersion;}
    public int getCurDataVersion() {return curDataVersion;}
    public void resetData() {
    	curDataBigVersion = 0;
    	curDataVersion = 0;
    }
    
    /**
     * Returns the queued Pair when the call stops waiting before it is applied, null once applied
     * or when reading failed; failures are reported, not thrown.
     */
    public Pair loadFromStreamAndApply(DataInputStream ds, boolean mainThread, boolean waitUntilDoneApplying) {
    	try {
    		return loadFromStreamInner(ds, mainThread, waitUntilDoneApplying);
    	} catch (Exception e) {
    		Com.SendMistace("Can't load indirect events", true, true, e);
    	    return null;
    	}
    }
    
    public void loadFromStreamAndApply(DataInputStream ds) {
    	loadFromStreamAndApply(ds, true, true);
    }
    
    /**
     * A null handle means the batch was applied before loading returned.
     */
    public boolean isDoneWithDataFromSecondThreadByMainThread(Pair checkeableTriger) {
    	if (checkeableTriger == null) return true;
    	synchronized (eventPulls) {return !eventPulls.contains(checkeableTriger);}
    }
    
    /**
     * Layout: big version byte, version int, a flag for whether events follow, then a count and,
     * per event, an id byte and the bytes that event reads.
     */
    private Pair loadFromStreamInner(DataInputStream ds, boolean mainThread, boolean waitUntilDoneApplying) throws Exception {//null если команды обработаны
    	byte incomeDataBigVer = ds.readByte();
    	int incomeDataVer = ds.readInt();
    	Pair addPairToPullsAndWaitTriger;
    	boolean income = ds.readBoolean();//прислан с данными или только изменение версий, данные придут неизвестно когда
    	if (income) {
    		int count = ds.readInt();
    		if (count > 120) System.out.println("WARNING load many indirect events " + count);
    		if (count < 0) throw new Exception("Wrong indirect events count " + count);
    		Vector loadedEvents = new Vector();
    		for (int i = 0; i < count; i++) {
    			byte key = ds.readByte();
    			boolean success = false;
    			// The most recently added parser is tried first; an id no parser accepts aborts
    			// the batch before anything is queued.
    			for (int parserIndex = parsers.length - 1; parserIndex >= 0; parserIndex--) {
    				EventsStreamParser parser = parsers[parserIndex];
    				Event event = parser.pars(key, ds);
    				if (event != null) {
    					success = true;
    					event.loadFromStream(ds);//стрим примаем в любом случае с отложенной обработкой или без
    					loadedEvents.addElement(event);
    					break;
    				}
    			}
    			if (!success) {
    				throw new Exception("Can't pars indirect event " + key);
    			}
    		}
    		Event[] events = new Event[loadedEvents.size()];
    		loadedEvents.copyInto(events);
	        synchronized (eventPulls) {//стримы закинули в общий список для обработки
	        	addPairToPullsAndWaitTriger  = new Pair(new Integer[]{new Integer(incomeDataBigVer), new Integer(incomeDataVer)}, events);
	        	eventPulls.addElement(addPairToPullsAndWaitTriger);
	        }
    	} else {//версии изменились а данных нет еще, просто оставим пометку
            synchronized (eventPulls) {//стримы закинули в общий список для обработки
            	addPairToPullsAndWaitTriger  = new Pair(new Integer[]{new Integer(incomeDataBigVer), new Integer(incomeDataVer)}, null);
            	eventPulls.addElement(addPairToPullsAndWaitTriger);
            }
    	}
    	// Version 1 is a complete data set, so arriving at it with a version already applied is
    	// flagged.
    	if (incomeDataVer == 1 && curDataVersion > 0) System.out.println("WARNING income full indirect data " + curDataVersion + " -> " + incomeDataVer);
        //стрим уже зачитан остальное надо сделать в основном треде
    	long startTime = System.currentTimeMillis();
    	boolean isContains = true;
    	// On the main thread each pass tries to apply entries; elsewhere it only polls. Waiting
    	// 30000 ms throws, and a background caller that won't wait leaves after the first check
    	// with its Pair.
    	while (isContains) {//ждем пока все скачается и обработается
    		if (mainThread) processEventsPullsFromMainThread();//только если вызываем в основном треде
    		synchronized (eventPulls) {isContains = eventPulls.contains(addPairToPullsAndWaitTriger);}
    		if (isContains && System.currentTimeMillis() - startTime >= 30000) throw new Exception("Can't load indirect events, waiting correct version is too long " + curDataVersion + " -> " + incomeDataVer);
    		Thread.yield();
    		if (!waitUntilDoneApplying && isContains && !mainThread) break;//не вызывать из основного треда
    	}
    	if (isContains) return addPairToPullsAndWaitTriger; else return null;
    }
    
    public void processEventsInMainThreadWithThrow() {
    	try {
    		processEventsPullsFromMainThread();
    	} catch (Exception e) {
    		Com.SendMistace("Error in processStrategPullsWithThrow", true, true, e);
    	}
    }
    
    /**
     * The lock blocks other threads; the flag catches re-entry on the same thread, such as from an
     * event's apply, which the reentrant monitor lets through.
     */
    private void processEventsPullsFromMainThread() throws Exception {//должен быть только один вызов в основном треде
    	synchronized (mainThreadProcessLock) {
	        if (isAllreadyActiveApplyingVersion) throw new Exception("Error double call of processEventsPullsFromMainThread");
	        isAllreadyActiveApplyingVersion = true;
	        Event[] events = null;
	        try {
	            Pair forApplyEvents;
	    		synchronized (eventPulls) {
	    			if (eventPulls.size() <= 0) return;
	    			forApplyEvents = null;
	        		// Takes the smallest version; "<=" gives a tie to the later entry, so for 5,
	        		// 3, 3 the second 3 is chosen.
	        		for (int i = 0; i < eventPulls.size(); i++) {
	        			Pair el = (Pair)eventPulls.elementAt(i);
	        			Integer[] value1 = (Integer[])el.value1;
	        			if (forApplyEvents == null || value1[1].intValue() <= ((Integer[])forApplyEvents.value1)[1].intValue()) forApplyEvents = el;
	        		}
	        		if (forApplyEvents == null) {
	        			System.out.println("WARNING forApplyEvents = null");
	        			return;
	        		}
	    		}
    	        byte dataBigVer = (byte)((Integer[])forApplyEvents.value1)[0].intValue();
    	        int dataVer = ((Integer[])forApplyEvents.value1)[1].intValue();
    	        // With current version 4, an entry of 6 stays queued until 5 has been applied.
    	        if (dataVer == 1 || (dataBigVer == curDataBigVersion && dataVer == curDataVersion + 1)) {//пришла полная игра или версия равна текущей+1
    	        	events = (Event[])forApplyEvents.value2;
    	        	if (events != null) {
	    	        	// Bubble sort; the strict comparison keeps parse order among equal
	    	        	// priorities.
	    	        	for (int i = 0; i < events.length - 1; i++) {
	    	        		for (int j = 0; j < events.length - i - 1; j++) {
	    	        			if (events[j].applyPriority() > events[j + 1].applyPriority()) {
	    	        				Event tmp = events[j];
	    	        				events[j] = events[j + 1];
	    	        				events[j + 1] = tmp;
	    	        			}
	    	        		}
	    	        	}
	    	        	for (int i = 0; i < events.length; i++) events[i].apply();//выполняем все действия
    	        	}
    	        	synchronized (eventPulls) {
	    	        	try {
	    	        		if (dataVer == 1) {//полная игра
	    	        			// Entries of other big versions can never follow this full set, so
	    	        			// they are dropped.
	    	        			for (int i = 0; i < eventPulls.size(); i++) {//удалим все версии с другой большой версией
	    	        				Pair pair = (Pair)eventPulls.elementAt(i);
	    	        				byte elDataBigVer = (byte)((Integer[])pair.value1)[0].intValue();
	    	        				if (elDataBigVer != dataBigVer) {
	    	        					eventPulls.removeElementAt(i);
	    	        					i--;
	    	        				}
	    	        			}
	    	        			curDataBigVersion = dataBigVer;
	    	        		}
	    	        		curDataVersion = dataVer;
	    	        	} finally {
	    	        		// Removal ends the wait loop of the thread that queued this entry.
	    	        		eventPulls.removeElement(forApplyEvents);
	    	        	}
    	        	}
    	        }
	        } finally {isAllreadyActiveApplyingVersion = false;}
	        // Runs after the flag is cleared, so these callbacks may queue events and re-enter
	        // processing, which sees the new version.
	        if (events != null) {
	        	for (int i = 0; i < events.length; i++) events[i].onAfterDataVersionApply();//эвенты потом после того как изменили версию отрабатываем, в них можем запулить еще эвентов и коснуться версии
	        }
    	}
    }
    private final Object mainThreadProcessLock = new Object();
    private boolean isAllreadyActiveApplyingVersion = false;
    
    public static final IndirectNetworkHandler instance = new IndirectNetworkHandler();
}
