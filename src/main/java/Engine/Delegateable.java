package Engine;

/**
 * Target of a Delegate. The context is an int constant of the target, or 0/-1 when it is ignored.
 */
public interface Delegateable {
    void executeDelegated(int context);
}
