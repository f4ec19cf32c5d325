package javax.microedition.io;

import java.io.IOException;

import javax.microedition.io.file.FileConnection;

public class Connector {
    public static final int READ_WRITE = 0x01;
    public static final int WRITE = 0x02;
    public static final int READ = 0x03;

    public static StreamConnection open(String url) throws IOException {
        if (url.contains("sms://"))throw new IOException("can't sand SMS");
        if (url.startsWith("file://")){
            FileConnection fc = new FileConnection();
            fc.connectF(url);
            return fc;
        }
        if (url.startsWith("http://")){
            HttpConnection ht = new HttpConnection();
            ht.connect(url);
            return ht;
        }
        String h =url;
        h = h.replaceAll("socket://","");

        int i = h.indexOf(":");

        String adres = "";
        int port = 0;
        if (i!=-1){
            adres = h.substring(0, i);
            port = Integer.parseInt(h.substring(i+1));
        }
        
        return new SocketConnection(adres, port);
    }

    /**
     * mode and type are not used. Only the sms and file schemes are handled apart, and everything
     * else returns a plain StreamConnection.
     */
    public static StreamConnection open(String url, int mode, boolean type) throws IOException {
        if (url.contains("sms://"))throw new IOException("can't sand SMS");
        if (url.startsWith("file://")){
            FileConnection fc = new FileConnection();
            fc.connectF(url);
            return fc;
        }

        String h =url;
        h = h.replaceAll("socket://","");

        int i = h.indexOf(":");

        String adres = "";
        int port = 0;
        if (i!=-1){
            adres = h.substring(0, i);
            port = Integer.parseInt(h.substring(i+1));
        }
        return new StreamConnection(adres, port);
    }
}
