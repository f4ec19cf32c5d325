package SyleNor;

/**
 * Current bottom listener, activity and fast-OK flag of GUIHandler, as taken by makeSnapshot.
 */
public class GUIHandlerSnapshot {
    public GUIHandlerEvents eventListener;
    public GUIBaseActivity bottomActivity;
    public boolean fastAnim;

    public GUIHandlerSnapshot(GUIHandlerEvents eventListener, GUIBaseActivity bottomActivity, boolean fastAnim) {
        this.eventListener = eventListener;
        this.bottomActivity = bottomActivity;
        this.fastAnim = fastAnim;
    }
}
