/*
 * Callback that ignores its id argument: shows the stored menu through MenuManager, or closes the
 * menu when menuId is negative.
 */
package SyleNor;

import Engine.Delegateable;

public class MenuShowListDelegate implements Delegateable {

    public int menuId;

    public MenuShowListDelegate(int menuId) {
        this.menuId = menuId;
    }

    public void executeDelegated(int id) {
        if (this.menuId >= 0) {
            MenuManager.instance.showMenu(this.menuId);
        } else {
            MenuManager.instance.closeMenu();
        }
    }
}
