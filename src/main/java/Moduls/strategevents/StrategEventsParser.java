/*
 * Maps a one-byte event key from the network stream to a new StrategSendEvent subclass that stores
 * the key as its elementId and has not yet read its payload. Many keys share a class by payload
 * type, such as int, short, boolean or byte, and that class later switches on the same key to pick
 * the Strategist field to write. Each remaining key maps to a class of its own.
 */
package Moduls.strategevents;

import Base.IndirectNetworkHandler;

import java.io.DataInputStream;

public class StrategEventsParser implements IndirectNetworkHandler.EventsStreamParser {
  public StrategEventsParser() {
  }

  /**
   * Only creates the event: dis is not read here, so filling the object from the stream happens
   * outside this method. A key that matches no case leaves res null and null is returned, so
   * callers must handle null.
   */
  public IndirectNetworkHandler.Event pars(byte key, DataInputStream dis) throws Exception {
    StrategSendEvent res = null;
    switch (key) {
      case -126:
        res = new StrategFullSynchEvent(key);
        break;
      case -120:
      case -114:
        res = new StrategSendStringEvent(key);
        break;
      case -117:
      case -116:
      case -113:
      case -110:
      case -107:
      case -106:
      case -105:
      case -99:
      case -98:
      case -97:
      case -96:
      case -95:
      case -94:
      case -93:
      case -92:
      case -91:
      case -90:
      case -89:
      case -88:
      case -87:
      case -85:
      case -84:
      case -81:
      case -78:
      case -70:
        // A key added here must also get a case in StrategSendIntEvent.applyForStrateg, whose
        // default throws an IOException for unknown keys.
        res = new StrategSendIntEvent(key);
        break;
      case -122:
      case -118:
      case -115:
        res = new StrategSendShortEvent(key);
        break;
      case -102:
      case -100:
        res = new StrategSendLongEvent(key);
        break;
      case -77:
        res = new StrategSendPartyContentEvent(key);
        break;
      case -101:
      case -86:
      case -80:
      case -76:
      case -75:
      case -74:
      case -73:
      case -71:
      case -62:
        // As with the int keys, StrategSendBooleanEvent has a matching case for each of these
        // keys, -73 included.
        res = new StrategSendBooleanEvent(key);
        break;
      case -119:
      case -104:
      case -103:
      case -82:
      case -72:
      case -69:
      case -61:
        res = new StrategSendByteEvent(key);
        break;
      case -83:
        res = new StrategSendStringNullEvent(key);
        break;
      case -121:
        res = new StrategSendDifInItemsEvent(key);
        break;
      case -68:
        res = new StrategSendDifInTradesEvent(key);
        break;
      case -65:
        res = new StrategTradesFullSynchEvent(key);
        break;
      case -64:
        res = new StrategPartyFullSynchEvent(key);
        break;
      case -63:
        res = new StrategClanFullSynchEvent(key);
        break;
      case -67:
        res = new StrategSendCurMapEvent(key);
        break;
      case -66:
        res = new StrategSendPlayerStateEvent(key);
        break;
      case -109:
      case -79:
        res = new StrategSendShortArrayEvent(key);
        break;
      case -108:
        res = new StrategSendStrategForceEvent(key);
        break;
      case -112:
        res = new StrategSendStrategGraphicsEvent(key);
        break;
      case -60:
        res = new StrategFullQuestsSynchEvent(key);
        break;
      //items
      //send boolean
      case 112:
      // The keys from 111 upward are positive and go to the item event classes below.
      case 113:
      case 114:
      case 115:
      case 116:
      case 117:
      case 118:
      case 119:
      case 122:
      case 124:
      case 125:
        res = new StrategSendItemBooleanEvent(key);
        break;
      //send short
      case 111:
        res = new StrategSendItemShortEvent(key);
        break;
      //send string
      case 121:
        res = new StrategSendItemStringEvent(key);
        break;
      case 120:
        res = new StrategSendItemAdditionalDataEvent(key);
        break;
      case 123:
        res = new StrategSendItemAboutOpenEvent(key);
        break;
    }
    return res;
  }
}
