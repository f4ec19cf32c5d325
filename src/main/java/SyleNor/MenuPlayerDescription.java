/*
 * Carries one player's menu data, such as name, about text, level, avatar graphic, id and a few
 * extra flags. It is built either from explicit values or from a binary stream.
 */
package SyleNor;

import Moduls.StrategGraphic;

import java.io.DataInputStream;
import java.io.IOException;

public class MenuPlayerDescription {
    public String name;
    public String aboutMe;
    public int level;
    public boolean inClan = false;
    public int id = -1;
    
    public String time;
    public String logId;
    
    public boolean withNew;
    
    public byte race;
    public byte gender;
    
    public StrategGraphic strategGraphic;
    
    public MenuPlayerDescription(String name,String aboutMe,int level,StrategGraphic strategGraphic) {
        this.name = name;
        this.aboutMe = aboutMe;
        this.level = level;
        this.strategGraphic = strategGraphic;
    }
    
    /**
     * Reads the fields in a fixed order (name, aboutMe, level, a StrategGraphic from the same
     * stream, then id), so the sender must write them in that order. All other fields keep their
     * defaults.
     */
    public MenuPlayerDescription(DataInputStream dis) throws IOException {
        name = dis.readUTF();
        aboutMe = dis.readUTF();
        level = dis.readInt();
        strategGraphic = new StrategGraphic(dis);
        id = dis.readInt();
    }

    /**
     * Puts the level in brackets before the name; for example, level 12 and name "Hero" give
     * "(12)Hero".
     */
    public final String toLevelNameText() {
        return "("+level+")"+name;
    }
}
