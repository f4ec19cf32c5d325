/*
 * Battle description read from a stream: four texts, a general head value, a list of Higher
 * entries and an attack description. LoadFromStream fills the fields in stream order. An
 * IOException stops reading silently, so the fields after the failed read keep their earlier
 * values. Army men are not read, and the army list is reset to empty on each load.
 */
package Moduls;

import java.io.DataInputStream;
import java.io.IOException;

public class BattleInfo
{

    public class ArmyMan
    {
        public int type;   // Тип легионщика
        public int count;  // Количество легионщиков данного типа
        public int head;   // Главный ли в "слоёном пироге" или ниже?

        public ArmyMan(int Type,
                int Count,
                int Head)
        {
            type = Type; count = Count; head = Head;
        }
    }

    public int GenHead;
    public ArmyMan Army[];
    public Higher Highers[];

    public String atackInfo; // Описание атаки полностью

    public void LoadFromStream(DataInputStream ds)
    {
        try
        {
            Name = ds.readUTF();
            Intro = ds.readUTF();
            WinAutro = ds.readUTF();
            LoseAutro = ds.readUTF();

            GenHead = ds.readInt();
            // Army is given a zero-length array instead of being read, so code that loops over it
            // after a load sees no entries rather than null.
            Army = new ArmyMan[0];

            // The Higher count is one byte, and each entry then reads its own data from the same
            // stream, so this order must match how the stream was written.
            int s = (int) ds.readByte();
            Highers = new Higher[s];
            for (int i = 0; i < s; i++)
            {
                Highers[i] = new Higher();
                Highers[i].LoadFromStream(ds);
            }
            atackInfo = ds.readUTF();
        }
        catch (IOException ie)
        {
        }
    }
    public String Name;
    public String Intro;
    public String WinAutro;
    public String LoseAutro;
}
