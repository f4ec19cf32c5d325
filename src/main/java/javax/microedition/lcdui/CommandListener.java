package javax.microedition.lcdui;

/**
 * Told when a Form button is clicked, or when Enter or Escape is routed to its first or second button.
 */
public interface CommandListener {
    void commandAction(Command c, Displayable d);
}
