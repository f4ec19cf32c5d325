package SyleNor.ListTypes;

import Base.Com;
import Base.EnterName;
import Base.NetRequest;

import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuSupport;

import java.util.Vector;

/**
 * Menu 1, the first screen after connecting: new hero, log in, forgot password, quit.
 *
 * Windows on this list: 3 = list of the names used on this device (back 1), 6 = text entry of a
 * name to log in with, 8 = text entry of the name whose password is forgotten.
 *
 * Forgot-password request (not in the tree; chosen in the pattern of 1100040/1100050/1100060):
 *   request 1100070 {UTF heroName}
 *   reply   int 1100071 = the password was sent to the hero's e-mail; any other int = refused.
 *           Nothing follows the int in either case.
 *   Example for the name "Hero": request 8A 80 80 80 | 00 10 C9 26 | 00 04 48 65 72 6F,
 *   reply 84 80 80 80 | 00 10 C9 27.
 */
public class FirstMenuList extends MenuList {

    public FirstMenuList(int id, int backMenu, String items) {
        super(id, backMenu, items);
        hints = Mystery.vectorFromString("Создай нового героя|Войди в игру своим героем|Восстанови пароль героя|Выйти из игры");
    }

    protected int onGenerateBackIdEvent(int menuId) {
        if (menuId == 3) {
            return 1;
        }
        return super.onGenerateBackIdEvent(menuId);
    }

    protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
        if (menuId == 3) {
            // The device's names in stored order, then the row for typing another name.
            Vector v = new Vector();
            for (int i = 0; i < Com.enteredNames.size(); i++) {
                v.addElement(((EnterName) Com.enteredNames.elementAt(i)).name);
            }
            v.addElement("Другое имя");
            return v;
        }
        return super.onGenerateItemsAndSkipsEvent(menuId);
    }

    protected void onGenerateHintEvent(int menuId, int itemIndex) {
        if (menuId == 3) {
            showTopHintText(itemIndex < Com.enteredNames.size() ? "Войти этим героем" : "Введи имя своего героя");
            return;
        }
        super.onGenerateHintEvent(menuId, itemIndex);
    }

    protected void onListClickEvent(int menuId, int itemIndex) throws Exception {
        switch (menuId) {
            case 1:
                switch (itemIndex) {
                    case 0:
                        MenuSupport.instance.isCreateStrategFromServiceMenu = false;
                        showListMenu(2);
                        break;
                    case 1:
                        if (Com.enteredNames.size() == 0) {
                            showNameEnter();
                        } else {
                            showListMenuInner(3, false);
                        }
                        break;
                    case 2:
                        showTextEnter(8, "Введи имя героя. Новый пароль придет на почту, привязанную к герою", Com.newg_name);
                        break;
                    case 3:
                        Com.CoverTh.Set(3);
                        break;
                }
                break;
            case 3:
                if (itemIndex < Com.enteredNames.size()) {
                    login(((EnterName) Com.enteredNames.elementAt(itemIndex)).name);
                } else {
                    showNameEnter();
                }
                break;
        }
    }

    protected void onTextEnterEvent(int backIndex, boolean res, String text) throws Exception {
        switch (backIndex) {
            case 6:
                if (!res) {
                    showListMenu(1);
                    return;
                }
                if (text.length() == 0) {
                    showFloatMessage("Введи имя");
                    return;
                }
                login(text);
                break;
            case 8:
                if (!res) {
                    showListMenu(1);
                    return;
                }
                if (text.length() == 0) {
                    showFloatMessage("Введи имя");
                    return;
                }
                Com.PrBarTh.Set(true);
                try {
                    NetRequest request = new NetRequest();
                    request.writeHeader(1100070);
                    request.dos.writeUTF(text);
                    Com.sendRequest(request);
                    if (request.dis.readInt() == 1100071) {
                        showFloatMessage("Новый пароль выслан на почту героя");
                    } else {
                        showFloatMessage("Не удалось восстановить пароль");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                showListMenu(1);
                break;
        }
    }

    private void showNameEnter() {
        showTextEnter(6, "Введи имя героя", Com.newg_name);
    }

    /**
     * With auto-enter on, the saved password of the saved hero is used without asking, as at start
     * (Com.startMIDlet). Otherwise the password is asked for, as after a wrong password.
     */
    private void login(String name) {
        if (Com.autoGameEnter && Com.savedPassword != null && name.equals(Com.newg_name)) {
            Com.newg_password = Com.savedPassword;
            Com.loginFromMenu(null);
            return;
        }
        Com.newg_name = name;
        new OtherMenuList().startSelectPassword();
    }
}
