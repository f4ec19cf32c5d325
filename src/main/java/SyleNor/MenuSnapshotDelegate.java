/*
 * Callback that restores a captured menu snapshot, or closes the menu when it holds none; built
 * from a MenuList, it captures the snapshot at construction time.
 */
package SyleNor;

import Engine.Delegateable;

public class MenuSnapshotDelegate implements Delegateable {

    public MenuListSnapshot snapshot = null;

    public MenuSnapshotDelegate() {
    }

    public MenuSnapshotDelegate(MenuList menu) {
        this.snapshot = menu == null ? null : menu.makeSnapshot();
    }

    public MenuSnapshotDelegate(MenuListSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public void executeDelegated(int id) {
        if (this.snapshot != null) {
            this.snapshot.restore();
        } else {
            MenuManager.instance.closeMenu();
        }
        // Clearing the snapshot makes it one-shot, so a second call closes the menu.
        this.snapshot = null;
    }
}
