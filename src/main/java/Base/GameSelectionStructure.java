package Base;

import Moduls.otherheroes.HeroOnMap;

/**
 * What a tap or a movement target points at. -1, null and false mean nothing selected.
 */
public class GameSelectionStructure
{
	public int selectedTown = -1;
	public int selectedMapMove = -1;
	public int selectedMapMoveX;
	public int selectedMapMoveY;
	public int selectedEnemyInd = -1;
	public int selectedOtherStrategId = -1;
	public HeroOnMap selectedOtherStrategObj;
	public boolean selectStrateg;

	public void reset()
	{
		selectedTown = -1;
		selectedMapMove = -1;
		selectedMapMoveX = 0;
		selectedMapMoveY = 0;
		selectedEnemyInd = -1;
		selectedOtherStrategId = -1;
		selectedOtherStrategObj = null;
		selectStrateg = false;
	}

	public boolean isClean()
	{
		return selectedTown < 0 && selectedMapMove < 0 && selectedEnemyInd < 0 && selectedOtherStrategId < 0 && !selectStrateg;
	}

	/**
	 * The hero object is refilled while the heroes are walked this frame, so a hero that is gone
	 * leaves it null at the end of the frame.
	 */
	public void onBeginFunctionate()
	{
		selectedOtherStrategObj = null;
	}

	/**
	 * Drops a hero selection whose object was not refreshed this frame.
	 */
	public void onEndFunctionate()
	{
		if (selectedOtherStrategObj == null)
			selectedOtherStrategId = -1;
	}
}
