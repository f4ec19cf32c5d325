/*
 * Supplies the link and in-pool flag that ObjectsPool needs, so subclasses only write
 * cleanPooleableObject; an object starts outside any pool with no link.
 */
package Engine.pool;

public abstract class DefaultPooleableObject implements PooleableObject {


    private PooleableObject next = null;
    private boolean inPool = false;

    public void setPooleableObjectInPool(boolean p) {
        inPool = p;
    }

    public boolean isPooleableObjectInPool() {
        return inPool;
    }

    public void setNextPooleableObject(PooleableObject next) {
        this.next = next;
    }

    public PooleableObject getNextPooleableObject() {
        return next;
    }
}
