/*
 * Stores cached data in RMS record stores and evicts old stores when space runs short. Each cache
 * store's name is kept in one record of a queue store, with names joined by '*' and the newest
 * first. createStorage adds a name to the queue, and deleteStorageByName with report set removes
 * it. Callers create a store with createStorage, append chunks in order with addStorageWithData,
 * and read them back by zero-based index with getDataFromStorage. When space is short,
 * tryToFreeSpace deletes stores from the old end of the queue until their summed sizes cover the
 * need.
 */
package Base;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RSManager {

    /**
     * Errors are swallowed, so deleting a store that does not exist does nothing. With report set,
     * the name is removed from the cache queue first, even if the delete then fails.
     */
    public static void deleteStorageByName(String name, boolean report) {
        try {
            if (report) {
                removeCacheNameFromQueue(name);
            }
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Scans the device's store list twice, once to count matches and once to fill an array of
     * exactly that size. Returns null rather than an empty array when nothing matches or no stores
     * exist.
     */
    public static String[] getStoragesByPrefix(String prefix) {
        String[] storages = RecordStore.listRecordStores();
        int matchesCount = 0;
        int storagesCount = 0;
        if (storages != null) {
            storagesCount = storages.length;
        }
        for (int i = 0; i < storagesCount; i++) {
            if (storages[i].startsWith(prefix)) {
                matchesCount++;
            }
        }
        String[] result = null;
        if (matchesCount > 0) {
            result = new String[matchesCount];
            int counter = 0;
            for (int i = 0; i < storagesCount; i++) {
                if (storages[i].startsWith(prefix)) {
                    result[counter] = storages[i];
                    counter++;
                }
            }
        }
        return result;
    }

    /**
     * Returns the store's size in bytes as reported by RMS. It opens without creating, so it
     * returns 0 when the store cannot be opened, for example when it does not exist.
     */
    public static int getStorageSizeByName(String name) {
        int result = 0;
        RecordStore rs = null;
        try {
            rs = Com.innerOpenRecordStore(name, false);
            result = rs.getSize();
            Com.innerCloseRecordStore(rs);
        } catch (RecordStoreException e) {
            try {
                if (rs != null) Com.innerCloseRecordStore(rs);
            } catch (RecordStoreException ex) {
            }
        }
        return result;
    }

    /**
     * Recreates the store from scratch, so any earlier store and queue entry with that name are
     * dropped and record IDs restart. Com.dumpWorkType picks the policy: 1 checks free space and
     * evicts old stores if needed, 3 refuses to create, and any other value creates without a
     * check. Returns true only after the name is put at the front of the queue.
     */
    public static boolean createStorage(String name, int needPlace) {
        RecordStore rs = null;
        try {
            deleteStorageByName(name, true);
            rs = Com.innerOpenRecordStore(name, true);

            switch (Com.dumpWorkType) {
                case 1:
                    // needPlace is compared with the space available to the new, empty store. If
                    // eviction cannot cover it, the store is deleted again and false is returned.
                    if (rs.getSizeAvailable() < needPlace) {
                        if (!tryToFreeSpace(needPlace)) {
                            try {
                                Com.innerCloseRecordStore(rs);
                                RecordStore.deleteRecordStore(name);
                                return false;
                            } catch (RecordStoreException e) {
                                return false;
                            }
                        }
                    }
                    break;
                case 3:
                    Com.innerCloseRecordStore(rs);
                    return false;
            }

            addCacheNameToQueue(name);
            Com.innerCloseRecordStore(rs);
            return true;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    /**
     * setInd must equal the current record count, so chunks are written strictly in order. In a
     * freshly created store, chunk 0 becomes record ID 1, chunk 1 becomes record ID 2, and so on.
     * Any other count shows a fatal screen. On an RMS error the store is closed and deleted along
     * with its queue entry.
     */
    public static void addStorageWithData(String name, byte[] data, int setInd) {
        RecordStore rs = null;
        try {
            rs = Com.innerOpenRecordStore(name, false);
            if (rs.getNumRecords() == setInd) {
                rs.addRecord(data, 0, data.length);
            } else {
                Com.innerCloseRecordStore(rs);
                Com.showFatalScreen("Нарушен порядок сохранения карты");
            }
            Com.innerCloseRecordStore(rs);
        } catch (RecordStoreException e) {
            try {
                if (rs != null) {
                    Com.innerCloseRecordStore(rs);
                    deleteStorageByName(name, true);
                }
            } catch (RecordStoreException ex) {
            }
        }
    }

    /**
     * Reads chunk dataInd, which lives under record ID dataInd + 1 because RMS IDs start at 1.
     * Returns null when the index is past the last record or on any RMS error.
     */
    public static byte[] getDataFromStorage(String name, int dataInd) {
        byte[] result = null;
        RecordStore rs = null;
        try {
            rs = Com.innerOpenRecordStore(name, true);
            int numRecords = rs.getNumRecords();
            if (numRecords <= dataInd) {
                Com.innerCloseRecordStore(rs);
                return null;
            }
            result = rs.getRecord(dataInd + 1);
            Com.innerCloseRecordStore(rs);
        } catch (RecordStoreException e) {
            try {
                if (rs != null) Com.innerCloseRecordStore(rs);
            } catch (RecordStoreException ex) {
            }
        }
        return result;
    }

    // попытаться удалить минимальное количество карт (аля FIFO),
    // чтобы освободить хотя бы minSpaceRequired
    public static boolean tryToFreeSpace(int minSpaceRequired) {
        // New names are prepended, so the queue's last entry is the oldest store.
        String que = getCachedQueue();
        if (que == null) {
            return false;
        }
        String[] storages = splitString(que, '*');
        if (storages == null) {
            // в очереди только одно хранилище
            storages = new String[]{que};
        }
        int spaceAvailable = 0;
        int lastIndex = -1;
        boolean enough = false;
        // Walks from the oldest store toward newer ones, adding sizes until the total reaches
        // minSpaceRequired. Example: with queue "c*b*a", sizes a=3000 and b=5000, and a need of
        // 6000, the walk stops at b with 8000, so a and b are deleted and c stays. If all stores
        // together fall short, nothing is deleted and false is returned.
        for (int i = storages.length - 1; i >= 0; i--) {
            spaceAvailable += getStorageSizeByName(storages[i]);
            lastIndex = i;
            if (spaceAvailable >= minSpaceRequired) {
                enough = true;
                break;
            }
        }
        if (enough) {
            // Deleting with report set also removes each name from the queue.
            for (int i = storages.length - 1; i >= lastIndex; i--) {
                deleteStorageByName(storages[i], true);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the raw queue string from record 1 of the queue store, which is created empty on
     * first use. Returns null when that store has no record yet or cannot be read. Bytes are
     * decoded with the platform default encoding, matching getBytes in the writers.
     */
    public static String getCachedQueue() {
        byte[] queue = null;
        RecordStore rs = null;
        try {
            rs = Com.innerOpenRecordStore("feastofwar_cache_queue", true);
            int numRecords = rs.getNumRecords();
            if (numRecords <= 0) {
                Com.innerCloseRecordStore(rs);
                return null;
            }
            queue = rs.getRecord(1);
            Com.innerCloseRecordStore(rs);
        } catch (RecordStoreException e) {
            try {
                if (rs != null) Com.innerCloseRecordStore(rs);
            } catch (RecordStoreException ex) {
            }
        }
        if (queue == null) {
            return null;
        }
        String result = new String(queue);
        return result;
    }

    /**
     * Keeps exactly one record: it overwrites record 1 when present and otherwise adds it. Errors
     * are swallowed, so a failed write leaves the old queue in place.
     */
    public static void saveCachedQueue(byte[] bytes) {
        RecordStore rs = null;
        try {
            rs = Com.innerOpenRecordStore("feastofwar_cache_queue", true);
            int numRecords = rs.getNumRecords();
            if (numRecords > 0) {
                rs.setRecord(1, bytes, 0, bytes.length);
            } else {
                rs.addRecord(bytes, 0, bytes.length);
            }
            Com.innerCloseRecordStore(rs);
        } catch (RecordStoreException e) {
            try {
                if (rs != null) Com.innerCloseRecordStore(rs);
            } catch (RecordStoreException ex) {
            }
        }
    }

    /**
     * Moves or inserts name at the front of the queue and saves it. Example: adding "a" to "c*b*a"
     * finds a at index 4, keeps "c*b*", trims the trailing '*' to get "c*b", and yields "a*c*b". A
     * stored empty queue is not null, so in that case the result is the name followed by a bare
     * '*'.
     */
    public static String addCacheNameToQueue(String name) {
        String currentQueue = getCachedQueue();
        if (currentQueue == null) {
            currentQueue = name;
        } else {
            if ((name.length() > 0) && (currentQueue.indexOf(name) >= 0)) {
                String newQueue = "";
                // Cuts out the name together with the '*' after it. Math.min keeps the cut inside
                // the string when the name is the last entry.
                newQueue = currentQueue.substring(0, currentQueue.indexOf(name)) + currentQueue.substring(Math.min(currentQueue.indexOf(name) + name.length() + 1, currentQueue.length()));
                if (newQueue.endsWith("*")) {
                    newQueue = newQueue.substring(0, newQueue.length() - 1);
                }
                currentQueue = newQueue;
            }
            currentQueue = name + "*" + currentQueue;
        }
        saveCachedQueue(currentQueue.getBytes());
        return currentQueue;
    }

    /**
     * Removes the first occurrence of name using the same cut as addCacheNameToQueue and saves the
     * result. The queue is not written when the name is absent or empty.
     */
    public static void removeCacheNameFromQueue(String name) {
        String currentQueue = getCachedQueue();
        if (currentQueue == null) {
            return;
        }
        String newQueue = "";
        if ((name.length() >= 1) && (currentQueue.indexOf(name) >= 0)) {
            newQueue = currentQueue.substring(0, currentQueue.indexOf(name)) + currentQueue.substring(Math.min(currentQueue.indexOf(name) + name.length() + 1, currentQueue.length()));
            if (newQueue.endsWith("*")) {
                newQueue = newQueue.substring(0, newQueue.length() - 1);
            }
            saveCachedQueue(newQueue.getBytes());
        }
    }

    /**
     * Returns null, not a one-element array, when the delimiter does not occur. Otherwise it
     * returns count + 1 parts and keeps empty ones: "a*b" gives ["a","b"] and "a*" gives ["a",""].
     */
    public static String[] splitString(String source, char delimiter) {
        int partsCount = 0;
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) == delimiter) {
                partsCount++;
            }
        }
        if (partsCount < 1) {
            return null;
        }
        partsCount++;
        String[] result = new String[partsCount];
        String currentBuffer = "";
        int partsPassed = 0;
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) == delimiter) {
                result[partsPassed] = currentBuffer;
                partsPassed++;
                currentBuffer = "";
                continue;
            } else {
                currentBuffer += source.charAt(i);
            }
        }
        result[partsPassed] = currentBuffer;
        return result;
    }
}
