/*
 * Reads a quest requirement from a binary stream: a name and a needed count, then a short-counted
 * list of map names, each followed by a boolean and, if it is set, two shorts of coordinates. The
 * map section has the same layout as in QuestSupStartDropItem, but there are no inherited item
 * fields before it.
 */
package Moduls.quests;

import java.io.DataInputStream;

public class QuestSupTextIdsNeed {

    public String name;
    public short count;
    public String[] maps = new String[0];
    public short[][] mapsWorldCoords = new short[0][];

    public QuestSupTextIdsNeed(DataInputStream parFormstream) throws Exception {
        this.loadFromStream(parFormstream);
    }

    public void loadFromStream(DataInputStream parFormstream) throws Exception {

        this.name = parFormstream.readUTF();
        this.count = parFormstream.readShort();

        this.maps = new String[parFormstream.readShort()];
        this.mapsWorldCoords = new short[this.maps.length][];
        for (short h = 0; h < this.maps.length; h++) {
            this.maps[h] = parFormstream.readUTF();
            // world coordinates are optional per map
            if (parFormstream.readBoolean()) {
                this.mapsWorldCoords[h] = new short[]{parFormstream.readShort(), parFormstream.readShort()};
            } else {
                this.mapsWorldCoords[h] = null;
            }
        }

    }

}
