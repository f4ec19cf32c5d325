/*
 * Stores a player id read from the stream on the device. apply writes the id as an 8-byte long and
 * removes two record stores if present. It then saves the bytes as the only record of a newly
 * created store and calls Com.CoverTh.Set(3).
 */
package Moduls.indirectevents;

import Base.Com;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class HeroEventBanDevice extends HeroEvent {

	private long playerId;

	@Override
	public void loadFromStream(DataInputStream dis) throws Exception 
	{
		playerId = dis.readLong();
	}

	@Override
	public void apply() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
    	DataOutputStream dos = new DataOutputStream(baos);
    	dos.writeLong(playerId);
    	dos.flush();
    	dos.close();
    	byte[] arr = baos.toByteArray();
    	baos.close();
		// A failed delete is ignored, so a missing store does not stop apply.
		try{
			RecordStore.deleteRecordStore("banned_player_id");
		}catch(Exception err){/*record store does'n exist*/}
		try{
			RecordStore.deleteRecordStore("rqWPBnn_56");
		}catch(Exception err){/*record store does'n exist*/}
    	RecordStore rs = RecordStore.openRecordStore("rqWPBnn_56", true);
    	rs.addRecord(arr, 0, arr.length);
    	rs.closeRecordStore();
    	
		Com.CoverTh.Set(3);
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	}

}
