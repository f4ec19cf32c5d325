/*
 * Reads a string that may be absent and applies it to clan membership for id -83. A present string
 * sets isInClan and becomes clanIcon, while an absent one clears isInClan.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendStringNullEvent extends StrategSendEvent {


    public String content;

    protected StrategSendStringNullEvent(byte elementId) {
        super(elementId);
    }

    public @Override void loadFromStream(DataInputStream dis) throws Exception {
        // A leading boolean says whether a string follows; when it is false, nothing more is read.
        if (dis.readBoolean())
            content = dis.readUTF();
        else
            content = null;
    }

    public @Override void applyForStrateg() throws Exception {
        switch (elementId){
            case -83:
                Strategist.instance.isInClan = content!=null;
                // Absence maps to an empty clanIcon rather than null, while isInClan keeps the
                // present/absent distinction.
                Strategist.instance.clanIcon = (content==null)?"":content;
                break;
            default:throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }


}
