/*
 * Reads one string and stores it as the strategist's GP_Name (-120) or GP_AboutMe (-114). Other
 * ids throw an IOException.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendStringEvent extends StrategSendEvent {


    public String content;

    protected StrategSendStringEvent(byte elementId) {
        super(elementId);
    }

    public @Override void loadFromStream(DataInputStream dis) throws Exception {
        // No presence flag comes before this string, unlike the nullable string event, so content
        // is never null after loading.
        content = dis.readUTF();
    }

    public @Override void applyForStrateg() throws Exception {
        switch (elementId){
            case -120:
                Strategist.instance.GP_Name = content;
                break;
            case -114:
                Strategist.instance.GP_AboutMe = content;
                break;


            default:throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }


}
