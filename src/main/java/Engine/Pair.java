package Engine;

/**
 * Two values held together; compared by identity, not by value.
 */
public class Pair {
    public Object value1;
    public Object value2;

    public Pair(Object value1, Object value2) {
        this.value1 = value1;
        this.value2 = value2;
    }
}
