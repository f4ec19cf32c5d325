/*
 * Checks that Connector.open with a socket URL gives a SocketConnection whose options reach the
 * underlying socket and whose streams carry bytes both ways, and that opening a port with no
 * listener fails with IOException.
 */
package javax.microedition.io;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class SocketConnectionTest {

    @Test
    public void opensTheGameSocketAndCarriesBytesBothWays() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // The peer reads one byte and answers with that byte plus one, so the 41 written below
            // must come back as 42.
            Thread echo = new Thread(() -> {
                try (Socket s = server.accept()) {
                    int b = s.getInputStream().read();
                    s.getOutputStream().write(b + 1);
                } catch (IOException e) {
                }
            });
            echo.start();
            SocketConnection c = (SocketConnection) Connector.open("socket://127.0.0.1:" + server.getLocalPort());
            // A DELAY of 0 must turn TCP no-delay on, as the next assertions check on the wrapped
            // socket.
            c.setSocketOption(SocketConnection.DELAY, 0);
            c.setSocketOption(SocketConnection.KEEPALIVE, 1);
            assertEquals(true, c.socket.getTcpNoDelay());
            assertEquals(true, c.socket.getKeepAlive());
            OutputStream os = c.openOutputStream();
            InputStream is = c.openInputStream();
            os.write(41);
            // Flushing before the read keeps the byte from sitting in a buffer while the read
            // blocks.
            os.flush();
            assertEquals(42, is.read());
            c.close();
        }
    }

    @Test(expected = IOException.class)
    public void aClosedPortFailsInOpen() throws Exception {
        int port;
        // Closing the server frees the port, so nothing listens there when it is opened.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Connector.open("socket://127.0.0.1:" + port);
    }
}
