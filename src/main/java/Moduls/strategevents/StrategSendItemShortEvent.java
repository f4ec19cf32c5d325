/*
 * Reads an item index and a short value. For elementId 111 the value becomes the count of the
 * indexed inventory item, and any other id makes applyForStrateg throw an IOException.
 */
package Moduls.strategevents;

import Moduls.InventoryItem;
import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendItemShortEvent extends StrategSendEvent {


    public short itemInd;
    public short content;

    protected StrategSendItemShortEvent(byte elementId) {
        super(elementId);
    }

    /**
     * Both fields are read as signed 16-bit values, so the count can only range from -32768 to
     * 32767.
     */
    public @Override void loadFromStream(DataInputStream dis) throws Exception {
        itemInd = dis.readShort();
        content = dis.readShort();
    }

    public @Override void applyForStrateg() throws Exception {
        switch (elementId){
            case 111:
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).count = content;
                break;

            default:throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }


}
