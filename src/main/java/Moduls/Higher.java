/*
 * Holds one unit's stats and reads them from a stream in a fixed field order.
 */
package Moduls;

import java.io.DataInputStream;
import java.io.IOException;

public class Higher {
  public String Name;
  public int BodyInd,HeadInd;
  public boolean[] Abbils=new boolean[4];
  public int[] Params=new int[18];
  public int curHP,curCost;
  public int Type;
  public boolean Eatable,Immortal,Active;
  public int PayTimeAccum;
  public int SpendMoneyTime;
  public int sx,sy;
  public int Level;
  public int[] SkillsLvl=new int[Skill.MaxSkills];
  
  /**
   * The stream's length prefixes resize Params, Abbils and SkillsLvl, replacing the defaults. A
   * read error is swallowed and leaves the fields partly filled. sx and sy are always reset to -1
   * afterwards, overriding the values read.
   */
  public void LoadFromStream(DataInputStream ds){
      try{
        Name=ds.readUTF();
        BodyInd=ds.readShort();
        HeadInd=ds.readShort();
        curHP=ds.readInt();
        curCost=ds.readInt();
        Type=ds.readByte();
        Level=ds.readShort();
        SpendMoneyTime=ds.readInt();
        sx=ds.readShort(); sy=ds.readShort();
        Eatable=ds.readBoolean();
        Immortal=ds.readBoolean();
        int l=ds.readByte();
        Params=new int[l];
        for(int i=0;i<Params.length;i++)
          Params[i]=ds.readInt();
        l=ds.readByte();
        Abbils=new boolean[l];
        for(int i=0;i<Abbils.length;i++)
          Abbils[i]=ds.readBoolean();
        l=ds.readShort();
        SkillsLvl=new int[l];
        for(int i=0;i<SkillsLvl.length;i++)
          SkillsLvl[i]=ds.readInt();
      }catch(IOException ex){

      }
    PayTimeAccum=0;
    Active=true;
    sx=-1;sy=-1;
  }
  public static final int[] c_MaxLifeColor={0x00,0xff,0x36};
}
