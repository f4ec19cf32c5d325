/*
 * Reads one UTF string and shows it as floating text through GameCommons when applied.
 */
package Moduls.indirectevents;

import Base.GameCommons;

import java.io.DataInputStream;

public class HeroEventFloatMessage extends HeroEvent {

	private String message;

	@Override
	public void loadFromStream(DataInputStream dis) throws Exception {
		// readUTF reads a two-byte length before the text.
		message = dis.readUTF();
	}

	@Override
	public void apply() throws Exception {
		GameCommons.instance.showFloatText(message);
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	}

}
