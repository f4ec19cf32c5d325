/*
 * Turns a key byte and the stream data after it into an event object. Only key -125 is handled: it
 * reads an int type and maps it to a new event instance. The returned instance has read nothing
 * beyond the type, so its own fields are left for its loadFromStream. Unknown types are logged
 * and, like every other key, give null.
 */
package Moduls.indirectevents;

import Base.IndirectNetworkHandler;

import ralroto.calls.HeroEventAddBattleCall;
import ralroto.calls.HeroEventRemoveBattleCall;

import java.io.DataInputStream;

public class IndirectEventsParser implements IndirectNetworkHandler.EventsStreamParser {

    @Override
    public IndirectNetworkHandler.Event pars(byte key, DataInputStream dis) throws Exception {
        switch (key) {
            case -125:
                // Reading the type uses four bytes; the event's own payload after it stays unread
                // here.
                int type = dis.readInt();
                switch (type) {
                    case 1000: {
                        return new HeroEventNewLevel();
                    }
                    case 1001: {
                        return new HeroEventToSold();
                    }
                    case 1002: {
                        return new HeroEventFloatMessage();
                    }
                    case 1004: {
                        return new HeroEventPrerespawnEnemy();
                    }
                    case 1005: {
                        return new HeroEventRespawnEnemy();
                    }
                    case 1006: {
                        return new HeroEventPartyState();
                    }
                    case 1007: {
                        return new HeroEventPartyKillMobs();
                    }
                    case 1008: {
                        return new HeroEventPartyUseTowns();
                    }
                    case 1009: {
                        return new HeroEventPartyInvite();
                    }
                    case 1010: {
                        return new HeroEventMenuMessage();
                    }
                    case 1011: {
                        return new HeroEventBanDevice();
                    }
                    case 1012: {
                        return new HeroEventPartyInfo();
                    }

		// chat
		case 1100: {
			return new HeroEventChatMessagesPack();
		}
		case 1101: {
			return new HeroEventChatCounting();
		}
		case 1102: {
			return new HeroEventChatUnreadnPrivates();
		}
		// 1200 builds a world event. 1301 and 1302 come from ralroto.calls.
		case 1200: {
			return new WorldHeroEventCreateSkeletor();
		}
		case 1301: {
			return new HeroEventRemoveBattleCall();
		}
		case 1302: {
			return new HeroEventAddBattleCall();
		}

		// An unknown type prints a message and then falls through to the outer default, which
		// returns null.
		default:
			System.out.println("IndirectEventsParser unknown indirect event type " + type);
		}
		//$FALL-THROUGH$
	default:
		// Reached with nothing read for keys other than -125, and for unknown types after logging.
		return null;
	}
    }
}
