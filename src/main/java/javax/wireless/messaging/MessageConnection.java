/*
 * Message connection with no real transport: it passes an empty address and zero to
 * StreamConnection, and send does nothing.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

public class MessageConnection extends StreamConnection {
	public static final int TEXT_MESSAGE = 1;

	public MessageConnection() throws IOException {
		super("", 0);
	}
	
	public void send(TextMessage msg) {
		
	}
	
	public TextMessage newMessage(int type) {
		return new TextMessage();
	}
}
