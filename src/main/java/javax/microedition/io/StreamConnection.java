package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A plain TCP connection: the (host, port) form opens the socket, the no-arg form opens nothing and
 * leaves the streams to the subclass.
 */
public class StreamConnection {
    protected Socket socket;

    public StreamConnection() {
    }

    public StreamConnection(String host, int port) throws IOException {
        socket = new Socket(host, port);
    }

    public InputStream openInputStream() throws IOException {
        return socket.getInputStream();
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void close() throws IOException {
        if (socket != null)
            socket.close();
    }
}
