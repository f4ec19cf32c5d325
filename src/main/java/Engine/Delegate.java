package Engine;

/**
 * A deferred call of target.executeDelegated(context), kept for later (e.g. after a purchase).
 */
public class Delegate {
    private Delegateable target;
    private int context;

    public Delegate(Delegateable target, int context) {
        this.target = target;
        this.context = context;
    }

    public void execute() {
        target.executeDelegated(context);
    }
}
