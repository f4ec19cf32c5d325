/*
 * Copies the party state and id into Strategist.instance and shows the text that came with them as
 * floating text, passing 3000 as the second argument.
 */
package Moduls.indirectevents;

import Base.GameCommons;

import Moduls.Strategist;

import java.io.DataInputStream;

public class HeroEventPartyState extends HeroEvent {

	private String stateInfo;

	private byte partyState;

	private int partyId;

	@Override
	public void loadFromStream(DataInputStream dis) throws Exception {
		// Stream order is the state byte, then the party id, then the text.
		partyState = dis.readByte();
		partyId = dis.readInt();
		stateInfo = dis.readUTF();
	}

	@Override
	public void apply() throws Exception {
		Strategist.instance.partyState = partyState;
		Strategist.instance.partyId = partyId;
		GameCommons.instance.showFloatText(stateInfo, 3000);
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	}

}
