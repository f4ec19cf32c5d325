/*
 * Reads a length-prefixed list of shorts and replaces one of the strategist's skill-level arrays
 * with it. Id -109 targets GP_SelfSkillsLevels and -79 targets GP_AddSkillsLevels; other ids throw
 * an IOException.
 */
package Moduls.strategevents;

import Moduls.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendShortArrayEvent extends StrategSendEvent {


    public int[] content;

    protected StrategSendShortArrayEvent(byte elementId) {
        super(elementId);
    }

    public @Override void loadFromStream(DataInputStream dis) throws Exception {
        // The length is a signed byte, so at most 127 entries fit, and a negative length byte
        // makes the allocation throw NegativeArraySizeException.
        content = new int[dis.readByte()];
        for (int i = 0; i < content.length; i++) {
            // Each short is widened to int with its sign kept, so the bytes 0xFFFF become -1.
            content[i] = dis.readShort();
        }
    }

    public @Override void applyForStrateg() throws Exception {
        switch (elementId){
            case -109:
                // The array object itself is assigned rather than copied, so the strategist and
                // this event share it.
                Strategist.instance.GP_SelfSkillsLevels  = content;
                break;

            case -79:
                Strategist.instance.GP_AddSkillsLevels  = content;
                break;
            default:throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }


}
