package SyleNor.ListTypes;

import Moduls.BattleInfo;

import SyleNor.MenuList;

import ralroto.BattleManager;

/**
 * The question "Сражаться?" (246) before joining the fight of another hero
 * (BattleManager.showBattleInfoByPlayer). Yes joins through BattleManager.createFightJoinToPlayer.
 */
public class BattleMenuList extends MenuList
{
    public int isJoinBattlePlayerId;
    public BattleInfo isJoinBattleInfo;

    public BattleMenuList(int id, int backMenu, String items)
    {
        super(id, backMenu, items);
    }

    protected void onYesNoEnterEvent(int backIndex, boolean res) throws Exception
    {
        if (backIndex == 246)
        {
            closeMenu();
            if (res)
                BattleManager.createFightJoinToPlayer(isJoinBattlePlayerId);
        }
    }
}
