/*
 * A quest reward item: read(dis) fills the base item fields first, then four reward fields follow
 * in a fixed order.
 */
package Moduls.quests;

import Moduls.ItemSimple;

import java.io.DataInputStream;

public class QuestSupItemRew extends ItemSimple{
	public boolean unweight=false;
	public int chance;
	public int maxCount;
	public int stackMaxCount;
	
	public QuestSupItemRew(DataInputStream dis) throws Exception{
		loadFromStream(dis);
	}

	public void loadFromStream(DataInputStream dis)
			throws Exception {
		read(dis);
		unweight=dis.readBoolean();
		chance=dis.readInt();
		maxCount=dis.readInt();
		stackMaxCount=dis.readInt();
	}
	
	/**
	 * If count and maxCount are both 1, only the name is returned. If they are equal, as with 3
	 * and 3, the result is "3xName". If they differ, as with 2 and 5, it is 2, a separator
	 * character, 5, then "xName".
	 */
	public String getNameWithCount() {
		if(count==maxCount&&count==1){
			return nameVis;
		}
		return (count==maxCount?String.valueOf(count):(count+"\u0259"+maxCount))+'x'+nameVis;
	}
}
