// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A reply body under construction: big-endian fields as the client's DataInputStream reads them
 * (UTF = u16 length + modified UTF-8). Writes go to memory, so they cannot fail; the checked
 * IOException is turned into an unchecked one to keep the callers plain.
 */
class Out {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream dos = new DataOutputStream(bytes);

    Out() {
    }

    Out(int packetId) {
        i(packetId);
    }

    /** Writes a reply's event batch with the session's own versions (GameServer.Session.batch). */
    interface Batch {
        void write(Out o, int count, Out events);
    }

    Out i(int... v) {
        try {
            for (int x : v) dos.writeInt(x);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    Out s(int... v) {
        try {
            for (int x : v) dos.writeShort(x);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    Out b(int... v) {
        try {
            for (int x : v) dos.writeByte(x);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    Out z(boolean... v) {
        try {
            for (boolean x : v) dos.writeBoolean(x);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    Out l(long v) {
        try {
            dos.writeLong(v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    Out u(String... v) {
        try {
            for (String x : v) dos.writeUTF(x);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Raw bytes, no length. */
    Out raw(byte[] v) {
        bytes.write(v, 0, v.length);
        return this;
    }

    /** int length, then the bytes (the client's image blobs). */
    Out blob(byte[] v) {
        return i(v.length).raw(v);
    }

    int size() {
        return bytes.size();
    }

    byte[] bytes() {
        return bytes.toByteArray();
    }
}
