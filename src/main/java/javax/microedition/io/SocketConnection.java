package javax.microedition.io;

import java.io.IOException;

/**
 * Connects in the constructor, so a caller that waits for Connector.open to return knows the port is open.
 */
public class SocketConnection extends StreamConnection {
    public static final byte DELAY = 0;
    public static final byte KEEPALIVE = 2;

    public SocketConnection(String host, int port) throws IOException {
        super(host, port);
    }

    /**
     * DELAY 0 turns Nagle's algorithm off; KEEPALIVE 1 turns keep-alive on. Other options are ignored.
     */
    public void setSocketOption(byte option, int value) throws IOException {
        if (option == DELAY)
            socket.setTcpNoDelay(value == 0);
        else if (option == KEEPALIVE)
            socket.setKeepAlive(value != 0);
    }
}
