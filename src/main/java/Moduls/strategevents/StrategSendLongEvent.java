/*
 * Reads one eight-byte long and stores it on the strategist: id -102 sets vipStatusEndTime and
 * -100 sets protectionStatusEndTime. Other ids throw an IOException. The ids that target
 * strategist fields are negative, while the item events use ids from 111 to 125.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendLongEvent extends StrategSendEvent {


    public long content;

    protected StrategSendLongEvent(byte elementId) {
        super(elementId);
    }

    public @Override void loadFromStream(DataInputStream dis) throws Exception {
         content = dis.readLong();
    }

    public @Override void applyForStrateg() throws Exception {
        switch (elementId){
            case -102:
                Strategist.instance.vipStatusEndTime = content;
                break;

            case -100:
                Strategist.instance.protectionStatusEndTime = content;
                break;

            default:throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }


}
