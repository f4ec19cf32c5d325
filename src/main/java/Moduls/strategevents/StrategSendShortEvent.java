/*
 * Reads one signed short and, depending on elementId, writes it to the strategist's GP_Level
 * (-118), unstableCount (-122) or GP_SkillPoints (-115). Any other id throws an IOException.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendShortEvent extends StrategSendEvent {


    public short content;

    protected StrategSendShortEvent(byte elementId) {
        super(elementId);
    }

    /**
     * The value is a two-byte signed short, so each of these fields only receives values from
     * -32768 to 32767.
     */
    public @Override void loadFromStream(DataInputStream dis) throws Exception {
         content = dis.readShort();
    }

    public @Override void applyForStrateg() throws Exception {
        switch (elementId){
            case -118:
                Strategist.instance.GP_Level = content;
                break;

            case -122:
                Strategist.instance.unstableCount = content;
                break;

            case -115:
                Strategist.instance.GP_SkillPoints = content;
                break;
            default:throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }


}
