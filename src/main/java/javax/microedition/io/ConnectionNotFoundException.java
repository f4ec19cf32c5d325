/*
 * Checked exception signalling that a connection target could not be found.
 */
package javax.microedition.io;

public class ConnectionNotFoundException extends Exception {
    public ConnectionNotFoundException() {

    }

    public ConnectionNotFoundException(String s) {

    }
}
