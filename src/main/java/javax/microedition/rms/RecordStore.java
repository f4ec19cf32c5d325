/*
 * Keeps each record as a numbered file "<index>.rs" in a per-store folder under the system temp
 * directory. openRecordStore builds the folder and loads the files 0.rs, 1.rs and so on into an
 * ordered list. Record ids are 1-based, so id n is list element n-1 and file (n-1).rs. addRecord
 * appends a file and writes it through setRecord, and deleteRecord renames the later files so
 * names and ids stay matched.
 */
package javax.microedition.rms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class RecordStore {
	
	// total size of all record files
	public int getSize() {		
		int size = 0;
		for(int i=0;i<stores.size();i++) {
			File f = (File)stores.get(i);
			size += f.length();
		}
		return size;
	}
	
	// 1GB
	public int getSizeAvailable() {
		return 1024 * 1024 * 1024;
	}

	// getting instance by name of store
	public static RecordStore openRecordStore(String recordStroreName, boolean create) throws RecordStoreException {
		// The temp directory is found by creating a temp file, taking its parent folder and
		// deleting the file.
		File temp;
		try {
			File tmp = File.createTempFile("llll",".tmp");
			temp = tmp.getParentFile();
			tmp.delete();
		} catch (IOException e) {
			throw new RecordStoreException("Couldn't create temp file");
		}
		// store folder
		File log = new File(temp, "new_lastlimit_browser_cache_ll/"+recordStroreName+"/");
		// Without create, a missing folder is an error; with create, mkdirs makes it and leaves an
		// existing folder as it is.
		if(!create && !log.exists()) throw new RecordStoreException("no record store");
		
		log.mkdirs();
		
		RecordStore rs = new RecordStore(log);
		int idx = -1;
		boolean ok = false;
		// Loading stops at the first missing number: with 0.rs, 1.rs and 3.rs present, only 0.rs
		// and 1.rs are loaded.
		do {
			idx++;
			File f = new File(log,Integer.toString(idx)+".rs");
			if(f.exists()) {
				rs.stores.add(f);
			}
			else ok = true;
		} while (!ok);
		return rs;
	}
	
	public RecordStore() {}
	
	public RecordStore(File dir) {
		workDir = dir;
	}
	
	private File workDir;
	/**
	 * Element i is the file i.rs and holds the record with id i+1.
	 */
	private Vector stores = new Vector();
	
	// number of all saved records
	public int getNumRecords() {
		return stores.size();
	}
	
	public void setRecord(int id, byte[] record, int offset, int rl) {
		// Converts the 1-based id to a list index; an id outside 1..size makes elementAt throw.
		id--;
		try {
			File f = (File)stores.elementAt(id);
			f.createNewFile();
			// Opening the stream truncates the file, so the new bytes replace the whole old
			// record.
			FileOutputStream fout = new FileOutputStream(f);
			fout.write(record,offset,rl);
			fout.close();
		} catch (IOException e) {
			// The IO failure is rethrown unchecked but keeps the original stack trace.
			UnsupportedOperationException u;
			u = new UnsupportedOperationException("can't setRecord");
			u.setStackTrace(e.getStackTrace());
			throw u;
		}
	}

	// names of all stores in the cache folder
	public static String[] listRecordStores() {
		
		File temp = null;
		try {
			File tmp = File.createTempFile("llll",".tmp");
			temp = tmp.getParentFile();
			tmp.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		File log = new File(temp, "new_lastlimit_browser_cache_ll/");
		// File.list gives null when the cache folder does not exist yet.
		return log.list();
	}
	
	// deleting folder "new_lastlimit_browser_cache_ll/<name>/" in the temp directory
	public static void deleteRecordStore(String recordStroreName) throws RecordStoreException {

		File temp;
		try {
			File tmp = File.createTempFile("llll",".tmp");
			temp = tmp.getParentFile();
			tmp.delete();
		} catch (IOException e) {
			throw new RecordStoreException("Couldn't create a temp file");
		}
		File log = new File(temp, "new_lastlimit_browser_cache_ll/"+recordStroreName+"/");
		deleteDirectory(log);
	}
	
	// recursive deletion, run it from deleteRecordStore
	public static boolean deleteDirectory(File dir) {
		if(dir.exists()) {
			File[] files = dir.listFiles();
		    for(int i=0; i<files.length; i++) {
		       if(files[i].isDirectory()) {
		         deleteDirectory(files[i]);
		       }
		       else {
		         files[i].delete();
		       }
		    }
		}
		// A missing folder is not an error here; delete then just returns false.
		return(dir.delete());
	}
	
	public int addRecord(byte[] record, int offset, int rl) throws RecordStoreFullException {
		// The new file is named by the size before adding: with 2 records it is 2.rs, setRecord
		// gets id 3, and 3 is returned.
		stores.add(new File(workDir,Integer.toString(stores.size())+".rs"));
		setRecord(stores.size(),record,offset,rl);
		return stores.size();
	}

	// nothing to close
	public void closeRecordStore() throws RecordStoreException {}

	
	public int getRecord(int id, byte[] result, int offset) throws RecordStoreException {
		id--;
		try {
			// Bytes past the room left in the buffer after offset are not read.
			File f = (File)stores.elementAt(id);
			FileInputStream fin = new FileInputStream(f);
			// Reads until end of stream or until the buffer is full; an empty file gives 0.
			int res = 0;
			while(result.length - offset - res > 0) {
				int r = fin.read(result,offset+res,result.length-offset-res);
				if(r < 0) break;
				res += r;
			}
			fin.close();
			return res;
		} catch (IOException e) {
			UnsupportedOperationException u;
			u = new UnsupportedOperationException("can't setRecord");
			u.setStackTrace(e.getStackTrace());
			throw u;
		}
	}
		
	public void deleteRecord(int id) {
		id--;
		// Deleting id 2 of 4 removes 1.rs, then renames 2.rs to 1.rs and 3.rs to 2.rs.
		File f = (File)stores.remove(id);
		f.delete();
		// The later files move down one number, so the files stay 0.rs to n-1.rs as the ids do.
		for (int i = id; i < stores.size(); i++) {
			File to = new File(workDir, Integer.toString(i) + ".rs");
			((File) stores.get(i)).renameTo(to);
			stores.set(i, to);
		}
	}
	
	// getting byte[] by id
	public byte[] getRecord(int id) throws RecordStoreException {
		id--;
		try {
			File f = (File)stores.elementAt(id);
			FileInputStream fin = new FileInputStream(f);
			// The buffer is sized to the file length, and the loop stops early if the stream ends
			// before it is full.
			byte[] result = new byte[(int)f.length()];
			int read = 0;
			while(result.length - read > 0) {
				int r = fin.read(result,read,result.length-read);
				if(r < 0) break;
				read += r;
			}
			fin.close();
			return result;
		} catch (IOException e) {
			UnsupportedOperationException u;
			u = new UnsupportedOperationException("can't setRecord");
			u.setStackTrace(e.getStackTrace());
			throw u;
		}
	}
	
}
