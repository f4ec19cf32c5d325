/*
 * Loads image packs in numbered steps, from the network or from copies dumped locally, decodes
 * each entry and stores it in a static name-to-Image table that getImage reads. In network mode
 * with dumping, each step's raw reply is saved under slot incomeStore plus step, and a later
 * byDump run reads the same slots back.
 */
package Base;

import com.welvoto.framework.FrameWork;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImagesCach
{
	public static Hashtable imagesCach = new Hashtable();
	public static String lastName = null;
	
	/**
	 * Wraps loadCachIOS and returns the slot after the last one used.
	 */
	public static int loadCach(String loadText, String loadText2, int incomeStore, int[] levels, boolean byDump, boolean dumping, int reqCode) throws Exception
	{
		int[] arr = new int[1];
		loadCachIOS(loadText, loadText2, incomeStore, levels, byDump, dumping, reqCode, arr); 

		return arr[0];
	}
	
	public static void loadCachIOS(String loadText, String loadText2, int incomeStore, int[] levels, boolean byDump, boolean dumping, int reqCode, int[] res) throws Exception
	{
		int step = 0, totalSteps = 1;
		NetRequest request = new NetRequest();
        
        do
        {
            // The step count is known only after the first reply, so the first label always shows
            // 1/1.
            Com.PrBarTh.setText((byDump ? "[Кэш]" : "[Сеть]") + loadText + " " + (step + 1) + "/" + totalSteps);

            if (byDump)
            {
				if (dumping)
                    request.dis = Com.connectToRSForNetResources(incomeStore + step);
            }
            else 
            {
				request = new NetRequest(dumping);
				request.writeHeader(1000000);
				request.dos.writeInt(reqCode);		

				for (int i = 0; i < levels.length; i++)
				{
					request.dos.writeInt(levels[i]);		
				}
				// Request body: reqCode, each level id, then the step index.
				request.dos.writeInt(step);							

                Com.sendRequest(request);

				// packet id, not used
				request.dis.readInt();
				
				if (dumping)
				{
					// Saves the raw reply bytes under slot incomeStore plus step for later byDump
					// runs.
					Com.dumpToRSForNetResources(incomeStore + step, request.savedBytes);
					request.savedBytes = null;		
				}			
            }

			// Only step 0's reply carries the total step count, so the loop runs once and then
			// repeats until that count is reached.
			if (step == 0)
				totalSteps = request.dis.readInt();				
			
            int count = request.dis.readInt();

            for (int i = 0; i < count; i++)
            {
                Com.PrBarTh.setText(loadText2 + " " + i + "/" + count);

                String key = request.dis.readUTF();
                // Holds the last name read, so it names the entry being decoded if image creation
                // throws.
                lastName = key;

                byte[] pb = readBytes(request.dis, request.dis.readInt());		

                Image image = Image.createImage(pb, 0, pb.length);				

                imagesCach.put(key, image);						

                FrameWork.getInstance().freeableImage(image);
                pb = null;		
            }

            request.dis.close();			
        }
        while (++step < totalSteps);		
			
        // Next free slot; for example, incomeStore 10 with 3 steps gives 13.
        res[0] = incomeStore + totalSteps;
	}
		
	public static Image getImage(String name)
	{	
		return (Image) imagesCach.get(name);
	}	
	
	/**
	 * Reads exactly length bytes in chunks of up to 8192, throwing on a negative length or an
	 * early end of stream, so a short read never yields a truncated image.
	 */
	private static byte[] readBytes(InputStream in, int length) throws IOException
	{
		if (length < 0)
			throw new IOException("Invalid image size " + length);
		
		byte[] buf = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
		int remaining = length;
		
		while (remaining > 0)
		{
			int n = in.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0)
				throw new EOFException();
			out.write(buf, 0, n);
			remaining -= n;
		}
		
		return out.toByteArray();
	}
	
}
