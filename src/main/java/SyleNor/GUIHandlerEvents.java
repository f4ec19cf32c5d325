package SyleNor;

/**
 * Receiver of GUIHandler events. Every method does nothing by default: each action event goes to
 * both the current listener and the common listener (MenuManager), which overrides only what it
 * needs.
 */
public class GUIHandlerEvents {

    public void onMenuContentChanged() {
    }

    public void onStartShowMenus() {
    }

    public void onEndShowMenus() {
    }

    public void onDisableMenu(Object contextForCloseableMenu, Object contextForWillMenu) {
    }

    public void onEnableMenu() {
    }

    public void functionate() {
    }

    public void onWorldMapChanged() {
    }

    public void onWorldMapSelected() {
    }

    public void onInventoryChanged(int slotInd) {
    }

    public void onInventorySelected(int slotInd) {
    }

    public void onInventoryBackSelected() {
    }

    public void onInventoryFixSelected() {
    }

    public void onTextListChanged(int textId) {
    }

    public void onTextListSelected(int textId) {
    }

    public void onTextListBackSelected(boolean byBackgroundClick) {
    }

    public void onNumberChanged(int value) {
    }

    public void onNumberCancel() {
    }

    public void onNumberSelected(int value) {
    }

    public void onTextChanged(String value) {
    }

    public void onTextSelected(String value) {
    }

    public void onTextDeclane() {
    }

    public void onYesNoSelected(boolean value, boolean byBackgroundClick) {
    }

    public void onYesNoChanged() {
    }

    public void onOKSelected() {
    }

    public void onOKChanged() {
    }

    /**
     * Prefix put before the label of soft key softId (GUIHandler.UI_LEFT_SOFT, UI_RIGHT_SOFT,
     * UI_MID_SOFT). The activities concatenate it, so it must not be null.
     */
    public String guiHandlerEventsGetSoftPrefix(int softId) {
        return "";
    }
}
