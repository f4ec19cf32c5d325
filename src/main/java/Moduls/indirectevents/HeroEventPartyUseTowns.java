/*
 * Marks towns used by the party and adds decorations on the current map. apply checks each town
 * index against the map's towns array, moves matching towns from state 0 to 1 and reports them to
 * QuestStrateg. It then passes the three-short decoration entries to addDecors.
 */
package Moduls.indirectevents;

import Base.Com;

import Moduls.Town;
import Moduls.quests.QuestStrateg;

import java.io.DataInputStream;

public class HeroEventPartyUseTowns extends HeroEvent
{

	private int[] townsList;
	private int[][] creatingDecsList;

	@Override
	public void loadFromStream(DataInputStream dis) throws Exception
	{
		int c = dis.readShort();
		townsList = new int[c];
		for (int i = 0; i < c; i++)
			townsList[i] = dis.readShort();

		c = dis.readShort();
		creatingDecsList = new int[c][];
		for (int i = 0; i < c; i++)
		{
			creatingDecsList[i] = new int[3];
			creatingDecsList[i][0] = dis.readShort();
			creatingDecsList[i][1] = dis.readShort();
			creatingDecsList[i][2] = dis.readShort();
		}
	}

	@Override
	public void apply() throws Exception
	{
		for (int i = 0; i < townsList.length; i++)
		{
			int ind = townsList[i];
			// Indexes outside the towns array are skipped instead of throwing.
			if (ind >= 0 && ind < Com.currentGameMap.towns.length)
			{
				Town town = Com.currentGameMap.towns[ind];
				// Only towns of type 406 still in state 0 change, so an index listed twice is
				// reported once.
				if (town.type == 406 && town.state == 0)
				{
					town.state = 1;
					QuestStrateg.instance.tryAddDecoratorUse(Com.currentGameMap.nameId, (short) ind, town.typeIdName);
				}
			}
		}

		Com.currentGameMap.addDecors(creatingDecsList, true);
	}

	@Override
	public void onAfterDataVersionApply() throws Exception
	{
	}
}
