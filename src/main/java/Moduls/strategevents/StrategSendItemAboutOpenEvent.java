/*
 * Reads an item index, a state byte and a nested item from the stream, then writes the state and
 * the nested item onto the matching entry of Strategist.instance.items. loadFromStream has to run
 * before applyForStrateg.
 */
package Moduls.strategevents;

import Moduls.InventoryItem;
import Moduls.ItemSimple;
import Moduls.Strategist;

import java.io.DataInputStream;

public class StrategSendItemAboutOpenEvent extends StrategSendEvent {


    public short itemInd;
    public byte byteContent;
    public ItemSimple itemContent=null;

    protected StrategSendItemAboutOpenEvent(byte elementId) {
        super(elementId);
    }

    public @Override void loadFromStream(DataInputStream dis) throws Exception {
        itemInd = dis.readShort();
        byteContent = dis.readByte();
        itemContent = ItemSimple.readInstance(dis);
    }

    public @Override void applyForStrateg() throws Exception {
        // itemInd is read as a signed short and picks the element of Strategist.instance.items,
        // which is cast to InventoryItem.
        InventoryItem inventoryItem = ((InventoryItem)Strategist.instance.items.elementAt(itemInd));
        inventoryItem.openState = byteContent;
        inventoryItem.openItem = itemContent;
    }
}
