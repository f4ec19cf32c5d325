/*
 * Strategist's main menu with four items and matching hints: hero qualities, skills list 7, the
 * quests menu, and photos list 67. The back target becomes -2 when the menu was opened from the
 * game menu. Clicks are routed by focused index alone; listID is not checked.
 */
package SyleNor.ListTypes;

import Base.GameCommons;

import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuSupport;

import Moduls.Strategist;

public class StrategMenuList extends MenuList
{

    public StrategMenuList(int menuID, int backex, String caption)
    {
        super(menuID, backex, caption);

        hints = Mystery.vectorFromString("Твои качества|Посмотри свои умения|Твои квесты|Фотографии");
    }

    protected int onGenerateBackIdEvent(int listID)
    {
        if (GameCommons.instance.isFromGameMenu == true)
        {
            return -2;
        }
        return super.onGenerateBackIdEvent(listID);
    }

    protected void onListClickEvent(int listID, int focusedIndex) throws Exception
    {
        switch (focusedIndex)
        {
            case 0:
                new MainMenuList().showHeroMenu();
                break;
            case 1:
                showListMenu(7);
                break;
            case 2:
                OtherMenuList.showQuestsMenu(false);
                break;
            case 3:
                // The id is stored before showListMenu(67) is called, so it is already in place
                // when that list is built.
                MenuSupport.instance.tempStartegId = Strategist.instance.id;
                showListMenu(67);
                break;
        }
    }
}
