/*
 * Holds the client's current state as one of the CLIENT_STATE codes, in one shared instance, and
 * reacts to each change. set records the old state, stores the new one and calls onChanged.
 * onChanged stops the global map when leaving the map state, resumes it when entering, and closes
 * the chat window and text writer on entering either battle state. revert goes back one step only.
 */
package Base;

import Moduls.chat.Chat;

public class ClientState {
    public static final int CLIENT_STATE_START = 0;
    public static final int CLIENT_STATE_LOADING_DATA = 1;
    public static final int CLIENT_STATE_LOGIN = 2;
    public static final int CLIENT_STATE_LOGIN_AUTO = 12;
    public static final int CLIENT_STATE_LOADING_MAP = 3;
    public static final int CLIENT_STATE_MAP = 4;
    public static final int CLIENT_STATE_BATTLE = 7;
    public static final int CLIENT_STATE_BATTLE_AFTER = 8;
    public static final int CLIENT_STATE_WATCH_BATTLE = 10;
    public static final int CLIENT_STATE_CLOSE = 11;
    private int currentState = CLIENT_STATE_START;
    /**
     * -1 means there is nothing to revert to. set stores the state it replaced here.
     */
    private int prevState = -1;

    private ClientState() {
    }

    public void onChanged(int previousGameState, int currentGameState) {
        switch (previousGameState) {
            case ClientState.CLIENT_STATE_MAP:
                if (currentGameState != ClientState.CLIENT_STATE_MAP) {
                    // The stop call receives previous*100+current as a code, so leaving map (4)
                    // for battle (7) passes 407.
                    Com.stopGlobalMap(previousGameState * 100 + currentGameState);
                    Com.GameTh.myPathDiactivate();
                }
                break;
        }
        switch (currentGameState) {
            case ClientState.CLIENT_STATE_MAP:
                Com.GameTh.myPathReset();
                Com.resumeGlobalMap();
                Com.GameTh.myPathActivate();
                return;
            case ClientState.CLIENT_STATE_BATTLE:
            case ClientState.CLIENT_STATE_BATTLE_AFTER:
                Chat.chatWindow.diactivate();
                Com.textWrite.totalExit();
                return;
            default:
                return;
        }
    }

    public void revert() {
        if (prevState >= 0) {
            set(prevState);
            prevState = -1;
        }
    }

    public void set(int newGameState) {
        // Setting the same state is a no-op: prevState is kept and onChanged does not run.
        if (newGameState == currentState) {
            return;
        }
        int was = currentState;
        prevState = was;
        currentState = newGameState;
        onChanged(was, newGameState);
    }

    public int get() {
        return currentState;
    }
    public static ClientState instance = new ClientState();
}
