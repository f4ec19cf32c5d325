/*
 * Holds one request and its reply as in-memory streams. A constructor opens dos over a byte buffer
 * and writes headerMark first; callers then add a header int and payload through dos. When a reply
 * arrives, incomeBytes wraps it in dis for reading and marks the request done. destroy closes both
 * sides and drops the references.
 */
package Base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NetRequest {
	/** получен ли ответ */
	public boolean done = false;
	/** корректен ли полученный ответ */
	public boolean correct = false;
	/** read server data from here */
	public DataInputStream dis;
	/** bytes from server here */
	public InputStream net_pdis;
	/** fill stream from here before send */
	public DataOutputStream dos;
	/** bytes to server here */
	public OutputStream net_os;
	
	public ByteArrayOutputStream net_bdos;
	public ByteArrayInputStream net_bdis;
	
	public boolean saveBytes = false;
	public byte[] savedBytes = null;
	
	public NetRequest() {
		net_bdos = new ByteArrayOutputStream();
		dos = new DataOutputStream(net_bdos);
		try {
			dos.write(headerMark);					
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * With saveBytes true, incomeBytes also keeps the reply array in savedBytes.
	 */
	public NetRequest(boolean saveBytes) {
		this.saveBytes = saveBytes;
		net_bdos = new ByteArrayOutputStream();
		dos = new DataOutputStream(net_bdos);
		try {
			dos.write(headerMark);					
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void writeHeader(int val) {
		// An IOException is rethrown unchecked, carrying only its message text.
		try {
			dos.writeInt(val);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}
	
	public void incomeBytes(byte[] bytes, boolean correct) {			
		// dis stays null until this runs, so readers should wait for done; correct holds the
		// caller's verdict on the reply.
		if(saveBytes) {
			savedBytes = bytes;
		}
		net_bdis = new ByteArrayInputStream(bytes);
		dis = new DataInputStream(net_bdis);
		this.correct = correct;
		done = true;			
	}
	
	/** Закрываем потоки и освобождаем данные запроса
	 * @throws IOException */
	public void destroy() throws IOException {
		// A second call finds the fields null and only clears savedBytes again.
		if (net_bdos != null) {
			net_bdos.reset();
			net_bdos.close();
			net_bdos = null;
		}
		if (dos != null) {
			dos.close();
			dos = null;
		}
		savedBytes = null;
		if (net_bdis != null) {
			net_bdis.close();
		}
		if (dis != null) {
			dis.close();
		}
		net_bdis = null;
		dis = null;
	}
	
	private static final byte[] headerMark = new byte[4];
}
