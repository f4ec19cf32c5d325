/*
 * Reads an item index and an item's additional data block into a temporary InventoryItem, then
 * passes that item to transferAdditional on the stored item at that index.
 */
package Moduls.strategevents;

import Moduls.InventoryItem;
import Moduls.Strategist;

import java.io.DataInputStream;

public class StrategSendItemAdditionalDataEvent extends StrategSendEvent {


    public short itemInd;
    public InventoryItem itemContent;

    protected StrategSendItemAdditionalDataEvent(byte elementId) {
        super(elementId);
    }

    public @Override void loadFromStream(DataInputStream dis) throws Exception {
        itemInd = dis.readShort();
        // This fresh InventoryItem only carries the parsed extra data until applyForStrateg hands
        // it to the stored item.
        itemContent = new InventoryItem();
        itemContent.readAdditional(dis);
    }

    public @Override void applyForStrateg() throws Exception {
        ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).transferAdditional(itemContent);
    }
}
