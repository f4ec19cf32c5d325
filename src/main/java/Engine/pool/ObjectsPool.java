/*
 * Recycles objects on a stack kept as a chain through each object's own next link, so pooling
 * needs no extra storage. Taking pops the top or, on an empty stack, asks the subclass to create
 * one; returning cleans an object and pushes it. When built disabled, every take creates a new
 * object and returns are dropped.
 */
package Engine.pool;

import java.util.Vector;

public abstract class ObjectsPool {

    /**
     * Head of the stack, null when empty; the last object returned is handed out first.
     */
    private PooleableObject topObject = null;
    private final boolean enabled;

    public ObjectsPool() {
        enabled = true;
    }

    public ObjectsPool(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * get PooleableObject.
     */
    public PooleableObject peekPooleableObject() {
        if (!enabled) {
            return createPooleableObject();
        }
        if (topObject == null) {
            PooleableObject obj = createPooleableObject();
            obj.setPooleableObjectInPool(false);
            return obj;
        }
        PooleableObject tmp = topObject;
        tmp.setPooleableObjectInPool(false);
        topObject = topObject.getNextPooleableObject();
        return tmp;
    }

    public void returnPooleableObject(PooleableObject o) {
        if (!enabled) {
            return;
        }
        // Stops one object being returned twice, which would put it in the chain twice and corrupt
        // the links.
        if (o.isPooleableObjectInPool()) {
            throw new RuntimeException("PooleableObject allready mark in Pool");
        }
        o.setPooleableObjectInPool(true);
        o.cleanPooleableObject();
        o.setNextPooleableObject(topObject);
        topObject = o;
    }

    /**
     * return Objects del objs
     */
    public void returnPooleableObjects(Vector objs) {
        if (!enabled) {
            return;
        }
        for (int i = 0; i < objs.size(); i++) {
            returnPooleableObject((PooleableObject) objs.elementAt(i));
        }
    }

    public void returnPooleableObjectsWithClean(Vector objs) {
        if (objs.size() == 0) {
            return;
        }
        if (!enabled) {
            // Emptied even when disabled, so callers always get back an empty vector.
            objs.removeAllElements();
            return;
        }
        for (int i = 0; i < objs.size(); i++) {
            returnPooleableObject((PooleableObject) objs.elementAt(i));
        }
        objs.removeAllElements();
    }

    public abstract PooleableObject createPooleableObject();
}
