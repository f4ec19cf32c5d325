/*
 * Turns a file URL into a local java.io.File and answers existence, listing, size and read
 * requests from it. connectF must run first, because the other methods use the file it sets and
 * the constructors leave it null. close does nothing, so callers close streams from
 * openInputStream themselves.
 */
package javax.microedition.io.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

/*
 *  Stub connection object for file
 *
 */
public class FileConnection extends StreamConnection {
    File file;

    public FileConnection() {
    }

    public FileConnection(String url, int port) throws IOException {
        super(url, port);
    }

    public void connectF(String file) throws IOException {
        this.file = new File(file.replaceFirst("file://(localhost)?/", ""));
    }

    public boolean exists() {
        return file.exists();
    }

    public Enumeration list() throws IOException {
        File[] ffs = file.listFiles();
        // listFiles gives null for a non-directory or unreadable path, which surfaces as an
        // IOException rather than an empty enumeration.
        if (ffs == null) {
            throw new IOException("Cannot list " + file.getPath());
        }
        final Vector<String> vec = new Vector<String>();
        for (int i = 0; i < ffs.length; i++) {
            if (ffs[i].isDirectory()) {
                // Directory names get a trailing slash, so callers can tell "docs/" from
                // "notes.txt".
                vec.add(ffs[i].getName().replace("\\", "/") + "/");
            } else {
                vec.add(ffs[i].getName().replace("\\", "/"));
            }
        }
        return vec.elements();
    }

    public InputStream openInputStream() throws IOException {
        return new FileInputStream(this.file);
    }

    public long fileSize() throws IOException {
        return this.file.length();
    }

    public void close() throws IOException {
    }
}
