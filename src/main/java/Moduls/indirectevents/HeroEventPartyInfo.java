/*
 * Party info is parsed straight into Strategist.instance while the stream is decoded; apply and
 * the post-version hook do nothing.
 */
package Moduls.indirectevents;

import Moduls.Strategist;

import java.io.DataInputStream;

public class HeroEventPartyInfo extends HeroEvent {

	@Override
	public void loadFromStream(DataInputStream dis) throws Exception {
		Strategist.instance.loadPartyInfo(dis);
	}

	@Override
	public void apply() throws Exception {
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	}

}
