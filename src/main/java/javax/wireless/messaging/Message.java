/*
 * Empty message type with no fields or methods.
 */
package javax.wireless.messaging;

public class Message {
}
