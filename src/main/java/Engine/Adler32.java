package Engine;

/**
 * The standard Adler-32 checksum, handed on to java.util.zip.
 */
public class Adler32 {
    private final java.util.zip.Adler32 sum = new java.util.zip.Adler32();

    public void update(byte[] b) {
        sum.update(b);
    }

    public void update(byte[] b, int off, int len) {
        sum.update(b, off, len);
    }

    public long getValue() {
        return sum.getValue();
    }
}
