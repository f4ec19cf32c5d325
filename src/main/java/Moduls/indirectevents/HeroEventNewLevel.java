/*
 * Reads two flags and, when sugestRate is set, opens either the rate menu or the share menu.
 */
package Moduls.indirectevents;

import Base.GameCommons;

import com.welvoto.framework.FrameWork;

import java.io.DataInputStream;

public class HeroEventNewLevel extends HeroEvent {

	private boolean isRateGame;

	private boolean sugestRate;

	@Override
	public void loadFromStream(DataInputStream dis) throws Exception {
		sugestRate = dis.readBoolean();
		isRateGame = dis.readBoolean();
	}

	@Override
	public void apply() throws Exception {
		// The rate menu opens only when the framework has a rating system and isRateGame is false;
		// otherwise the share menu opens. If sugestRate is false, no menu opens.
		if (sugestRate) {
			if (FrameWork.getInstance().hasRatingSystem() && !isRateGame) {
				GameCommons.instance.startRateMenu();
			} else {
				GameCommons.instance.startShareMenu();
			}
		}
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	}

}
