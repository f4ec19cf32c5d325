package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Delegate;

import SyleNor.MenuList;
import SyleNor.MenuSnapshotDelegate;
import SyleNor.MenuSupport;

import Moduls.StrategRace;
import Moduls.Strategist;

import java.util.Vector;

/**
 * Menu 2: race and gender. From menu 1 it is the first step of a new hero (race and gender, then
 * name 12, password 13 and contact 14 text entries, then Com.tryRegistration). With
 * MenuSupport.isCreateStrategFromServiceMenu it is the paid race change of the services menu:
 * rows of the hero's own gender only, back to 37, confirmation 15.
 *
 * Race change request (not in the tree; chosen in the pattern of the gender change 4675000):
 *   request 4676000 {byte raceInd}
 *   reply   int 4676001 + indirect block (IndirectNetworkHandler.loadFromStreamAndApply) = changed;
 *           int 4676002 = not enough crystals, nothing follows; any other int: nothing follows.
 *   Example for race 1: request 85 80 80 80 | 00 47 59 A0 | 01; not-enough reply
 *   84 80 80 80 | 00 47 59 A2.
 */
public class AvatarMenuList extends MenuList {

    /**
     * Race index and gender of each row of list 2, in row order.
     */
    private static int[] rowRaces = new int[0];
    private static int[] rowGenders = new int[0];

    /**
     * Race chosen for the paid change, kept between the list and confirmation 15.
     */
    private static int newRace;

    public AvatarMenuList(int id, int backMenu, String[] items) {
        super(id, backMenu, items);
    }

    protected int onGenerateBackIdEvent(int menuId) {
        if (MenuSupport.instance.isCreateStrategFromServiceMenu) {
            return 37;
        }
        return super.onGenerateBackIdEvent(menuId);
    }

    protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
        // Every race open to players, once per gender; a race change keeps the hero's gender.
        Vector v = new Vector();
        rowRaces = new int[StrategRace.strategRaces.length * 2];
        rowGenders = new int[rowRaces.length];
        for (int i = 0; i < StrategRace.strategRaces.length; i++) {
            StrategRace race = StrategRace.strategRaces[i];
            if (!race.availableForPlayer) {
                continue;
            }
            for (int g = 0; g < 2; g++) {
                if (MenuSupport.instance.isCreateStrategFromServiceMenu && g != Strategist.instance.GP_Gender) {
                    continue;
                }
                rowRaces[v.size()] = race.ind;
                rowGenders[v.size()] = g;
                v.addElement(race.names[g]);
            }
        }
        return v;
    }

    protected void onGenerateHintEvent(int menuId, int itemIndex) {
        StrategRace race = StrategRace.strategRaces[rowRaces[itemIndex]];
        showTopHintText(race.descriptions[rowGenders[itemIndex]]);
        showStrateg(race.getStrategGraphic(rowGenders[itemIndex]));
    }

    protected void onListClickEvent(int menuId, int itemIndex) throws Exception {
        StrategRace race = StrategRace.strategRaces[rowRaces[itemIndex]];
        if (!MenuSupport.instance.isCreateStrategFromServiceMenu) {
            Com.newg_sprite = race.ind;
            Com.newg_pol = rowGenders[itemIndex];
            showNameEnter();
            return;
        }
        if (race.ind == Strategist.instance.GP_Race) {
            GameCommons.instance.showFloatText("Это твоя текущая раса!", 3000);
            return;
        }
        if (Strategist.instance.GP_Crystals < Com.c_serv_class_cost) {
            ServicesMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_serv_class_cost);
            return;
        }
        newRace = race.ind;
        showYesNoMenu(15, "Сменить расу героя на " + race.names[rowGenders[itemIndex]] + " за " + Com.c_serv_class_cost + "\u027e\u027f?");
    }

    protected void onYesNoEnterEvent(int backIndex, boolean yes) throws Exception {
        if (backIndex != 15) {
            return;
        }
        if (yes) {
            if (Com.c_serv_class_cost > Strategist.instance.GP_Crystals) {
                ServicesMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_serv_class_cost);
                return;
            }
            Com.PrBarTh.Set(true);
            try {
                NetRequest request = new NetRequest();
                request.writeHeader(4676000);
                request.dos.writeByte(newRace);
                Com.sendRequest(request);
                int pack = request.dis.readInt();
                if (pack == 4676001) {
                    IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                    GameCommons.instance.showFloatText("Раса сменена!", 3000);
                } else if (pack == 4676002) {
                    GameCommons.instance.showFloatText("Не хватает кристаллов!", 2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Com.PrBarTh.Stop();
        }
        showListMenu(37);
    }

    protected void onTextEnterEvent(int backIndex, boolean res, String text) throws Exception {
        switch (backIndex) {
            case 12:
                if (!res) {
                    showListMenu(2);
                    return;
                }
                if (text.length() < Com.c_name_min_len || text.length() > Com.c_name_max_len) {
                    GameCommons.instance.showFloatText("Неверная длина имени");
                    return;
                }
                Com.newg_name = text;
                showPasswordEnter();
                break;
            case 13:
                if (!res) {
                    showNameEnter();
                    return;
                }
                // The same checks as a password change (MainMenuList 131).
                if (text.indexOf(" ") >= 0) {
                    GameCommons.instance.showFloatText("Нельзя использовать пробел в пароле");
                    return;
                }
                if (text.length() < Com.c_pass_min_len || text.length() > Com.c_pass_max_len) {
                    GameCommons.instance.showFloatText("Неверная длина пароля");
                    return;
                }
                if (MenuSupport.isPasswordHaveJustLetters(text)) {
                    GameCommons.instance.showFloatText("Нужны буквы и символы!");
                    return;
                }
                Com.newg_password = text;
                // Kept for the auto-login, as a typed login password is (OtherMenuList 212).
                Com.savedPassword = text;
                showTextEnter(14, "Введи свой email или номер телефона, по которому с тобой можно связаться в случае необходимости", Com.newg_contact, 1);
                break;
            case 14:
                if (!res) {
                    showPasswordEnter();
                    return;
                }
                Com.newg_contact = text;
                Com.tryRegistration();
                break;
        }
    }

    private void showNameEnter() {
        showTextEnter(12, "Введи имя героя (" + Com.c_name_min_len + "\u0259" + Com.c_name_max_len + " символов)", Com.newg_name);
    }

    private void showPasswordEnter() {
        showTextEnter(13, "Введи пароль (обязательно " + Com.c_pass_min_len + "\u0259" + Com.c_pass_max_len + " символов, буквы и цифры)", "");
    }
}
