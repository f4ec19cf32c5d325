/*
 * Has no payload; apply only shows a fixed floating text through GameCommons.
 */
package Moduls.indirectevents;

import Base.GameCommons;

import java.io.DataInputStream;

public class HeroEventToSold extends HeroEvent {

	/**
	 * Reads nothing, so no bytes after the type are used.
	 */
	@Override
	public void loadFromStream(DataInputStream dis) throws Exception {
	}

	@Override
	public void apply() throws Exception {
		GameCommons.instance.showFloatText("Ушло в сбытое");
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	}

}
