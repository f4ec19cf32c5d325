/*
 * Adapts an HttpURLConnection to the StreamConnection API: connect opens it, and every stream
 * accessor, getResponseCode and close delegate to it, so connect must run first or they hit a null
 * connection.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class HttpConnection extends StreamConnection{
    public static final int HTTP_OK = 200;

    private String url;
    private HttpURLConnection connection;

    public void connect(String url) throws IOException {
        this.url = url;

        // URI.create throws IllegalArgumentException on a malformed string, and toURL fails unless
        // the URI is absolute.
        URI uri = URI.create(url);

        URL u = uri.toURL();

        connection = (HttpURLConnection) u.openConnection();
        // Output must be enabled before connecting, because HttpURLConnection refuses setDoOutput
        // once connected and getOutputStream needs it enabled.
        connection.setDoOutput(true);
        connection.connect();
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }
    @Override
    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(connection.getInputStream());
    }

    @Override
    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(connection.getOutputStream());
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        connection.disconnect();
    }
}
