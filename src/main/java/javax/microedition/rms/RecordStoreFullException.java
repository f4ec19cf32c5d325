/*
 * Adds nothing but its type, so catching RecordStoreException also catches it.
 */
package javax.microedition.rms;

public class RecordStoreFullException extends RecordStoreException {
    public RecordStoreFullException(String message) {
        super(message);
    }
}
