/*
 * Contract for objects an ObjectsPool can chain into its free stack, flag as pooled and clear on
 * return.
 */
package Engine.pool;

public interface PooleableObject {

    public void setPooleableObjectInPool(boolean inPool);

    public boolean isPooleableObjectInPool();

    public void setNextPooleableObject(PooleableObject next);

    public PooleableObject getNextPooleableObject();

    public void cleanPooleableObject();
}
