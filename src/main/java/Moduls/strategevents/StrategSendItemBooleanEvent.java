/*
 * Carries an item index and one boolean, and elementId, fixed at construction, chooses which flag
 * of the indexed inventory item receives the value. Ids 112 to 119 set the cheap-upgrade flags,
 * 122 sets forgeCan, 124 sets isCanUpgradeCheap and 125 sets canUse. Any other id makes
 * applyForStrateg throw an IOException.
 */
package Moduls.strategevents;

import Moduls.InventoryItem;
import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendItemBooleanEvent extends StrategSendEvent {


    public short itemInd;
    public boolean content;

    protected StrategSendItemBooleanEvent(byte elementId) {
        super(elementId);
    }

    /**
     * Field order must match the sender: a two-byte item index, then a one-byte boolean.
     */
    public @Override void loadFromStream(DataInputStream dis) throws Exception {
        itemInd = dis.readShort();
        content = dis.readBoolean();
    }

    public @Override void applyForStrateg() throws Exception {
        // elementId is the value given to the superclass constructor; for example, id 114 with
        // content true sets upgradeCheapPoison on the item at itemInd.
        switch (elementId){
            case 112:
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).upgradeCheapHealth = content;
                break;


            case 113:
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).upgradeCheapHitDist = content;
                break;


            case 114:
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).upgradeCheapPoison = content;
                break;


            case 115:
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).upgradeCheapParalize = content;
                break;


            case 116:
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).upgradeCheapFriends = content;
                break;


            case 117:
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).upgradeCheapAnswer = content;
                break;


            case 118:
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).upgradeCheapPull = content;
                break;


            case 119:
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).upgradeCheapSpeed = content;
                break;


            // Ids 120, 121 and 123 have no case in this switch and fall to the default.
            case 122:
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).forgeCan = content;
                break;


            case 124:
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).isCanUpgradeCheap = content;
                break;


            case 125:
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).canUse = content;
                break;


            // An id without a case fails as a stream error instead of being skipped, so an event
            // class paired with the wrong id stops the processing.
            default:throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }


}
