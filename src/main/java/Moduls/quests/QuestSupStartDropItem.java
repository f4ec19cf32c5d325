/*
 * Fills one quest drop-item record from a binary stream: first the inherited item fields through
 * read, then monster strings, a chance and two indices, then a counted list of maps with optional
 * coordinates. The constructor just delegates to loadFromStream.
 */
package Moduls.quests;

import Moduls.ItemSimple;

import java.io.DataInputStream;

public class QuestSupStartDropItem extends ItemSimple {

    public String monsterVis;
    public String monsterName;
    public int chance;
    public int headInd;
    public int bodyInd;
    public String[] maps = new String[0];
    public short[][] mapsWorldCoords = new short[0][];

    public QuestSupStartDropItem(DataInputStream parFormstream) throws Exception {
        this.loadFromStream(parFormstream);
    }

    public void loadFromStream(DataInputStream parFormstream) throws Exception {

        read(parFormstream);

        // The stream carries the name before the visual id, so these reads must stay in this order
        // whatever order the fields are declared in.
        this.monsterName = parFormstream.readUTF();
        this.monsterVis = parFormstream.readUTF();
        this.chance = parFormstream.readInt();
        this.headInd = parFormstream.readInt();
        this.bodyInd = parFormstream.readInt();

        // A short count sizes both parallel arrays; entry h of mapsWorldCoords stays null when its
        // flag is false.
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
