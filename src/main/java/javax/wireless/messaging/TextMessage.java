/*
 * Text message whose payload setter discards the text.
 */
package javax.wireless.messaging;

public class TextMessage {

	public void setPayloadText(String s) {}
}
