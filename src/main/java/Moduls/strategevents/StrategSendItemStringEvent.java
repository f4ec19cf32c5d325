/*
 * Reads an item index and a string. For elementId 121 the string becomes the indexed item's
 * description, and any other id throws an IOException.
 */
package Moduls.strategevents;

import Moduls.InventoryItem;
import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendItemStringEvent extends StrategSendEvent {


    public short itemInd;
    public String content;

    protected StrategSendItemStringEvent(byte elementId) {
        super(elementId);
    }

    public @Override void loadFromStream(DataInputStream dis) throws Exception {
        itemInd = dis.readShort();
        // readUTF expects a two-byte length prefix followed by modified UTF-8 bytes, so the sender
        // must write the string in the matching writeUTF format.
        content = dis.readUTF();
    }

    public @Override void applyForStrateg() throws Exception {
        switch (elementId){
            case 121:
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).description = content;
                break;

            default:throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }


}
