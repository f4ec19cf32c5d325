/*
 * Carries a light item reference: type id, count and visible name, read from a stream as a long,
 * an int and a UTF string. readInstance reads a presence flag first and returns null when it is
 * false, and copy builds a new instance from the same three fields.
 */
package Moduls;

import java.io.DataInputStream;
import java.io.IOException;

public class ItemSimple {

    public long typeId = -1;
    public int count = 1;
    public String nameVis;

    public ItemSimple() {
    }

    public ItemSimple(DataInputStream dis) throws Exception {
        read(dis);
    }

    public ItemSimple(long typeId, int count, String nameVis) {
        this.typeId = typeId;
        this.count = count;
        this.nameVis = nameVis;
    }

    public void read(DataInputStream dis) throws IOException {
        typeId = dis.readLong();
        count = dis.readInt();
        nameVis = dis.readUTF();
    }

    public static ItemSimple readInstance(DataInputStream dis) throws IOException {
        if (dis.readBoolean()) {
            ItemSimple res = new ItemSimple();
            res.read(dis);
            return res;
        }
        return null;
    }

    public ItemSimple copy() {
        return (new ItemSimple(typeId, count, nameVis));
    }

}
