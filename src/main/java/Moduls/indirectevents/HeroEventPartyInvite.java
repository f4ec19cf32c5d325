/*
 * Shows a yes/no menu (166) asking whether to join the party of the leader named in the stream,
 * and turns off background clicks on it.
 */
package Moduls.indirectevents;

import SyleNor.ListTypes.OtherMenuList;

import java.io.DataInputStream;

public class HeroEventPartyInvite extends HeroEvent {

	private String leaderName;

	@Override
	public void loadFromStream(DataInputStream dis) throws Exception {
		leaderName = dis.readUTF();
	}

	@Override
	public void apply() throws Exception {
		OtherMenuList menuList = new OtherMenuList();
		menuList.showYesNoMenu(166, "Присоединиться к отряду " + leaderName + "?");
		menuList.disableBackgroundClick();
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	}

}
