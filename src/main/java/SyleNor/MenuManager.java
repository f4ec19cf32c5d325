/*
 * Single shared menu dispatcher: it keeps a fixed static table of MenuList objects, finds the list
 * that owns a menu id by scanning each list's joint ids, and asks that list to show the menu or
 * handle a text-entry result. It owns one GUIHandler and passes itself to it in init, so this
 * class also receives the handler's callbacks (content changed, start and end of showing menus).
 * init must run before any menu is shown, since that call gives the handler its fonts, spacing,
 * screen size and this event target. curMenuList is read by textEnterResult and activateListEl,
 * and both do nothing with it when it is null.
 */
package SyleNor;

import Base.Com;
import Base.GameCommons;

import Engine.MystFont;

import SyleNor.ListTypes.AvatarMenuList;
import SyleNor.ListTypes.BattleListMenuList;
import SyleNor.ListTypes.ChatMenuList;
import SyleNor.ListTypes.ClanMembersMenuList;
import SyleNor.ListTypes.ClanMenuList;
import SyleNor.ListTypes.FirstMenuList;
import SyleNor.ListTypes.ItemsMenuList;
import SyleNor.ListTypes.LiederActionsMenuList;
import SyleNor.ListTypes.MainMenuList;
import SyleNor.ListTypes.MarketMenuList;
import SyleNor.ListTypes.NeighborsMenuList;
import SyleNor.ListTypes.OtherMenuList;
import SyleNor.ListTypes.PartyMemberActionList;
import SyleNor.ListTypes.PartyMembersMenuList;
import SyleNor.ListTypes.ServicesMenuList;
import SyleNor.ListTypes.SkillsMenuList;
import SyleNor.ListTypes.StrategMenuList;
import SyleNor.ListTypes.TradeMenuList;
import SyleNor.ListTypes.TrustMenuList;

public final class MenuManager extends GUIHandlerEvents {
    
    /**
     * Each entry takes a menu id, a second id that in most rows equals another entry's first id
     * (71 and 37 under 0, 59 under 58), and its item labels, either as one '|'-separated string or
     * an array, where empty means no fixed items. Lookup scans this array in order and returns the
     * first list whose joint ids contain the requested id, so if two lists claim the same id, the
     * one listed earlier wins. The table is static and is built before the instance field below,
     * so it already exists when the singleton is constructed.
     */
    private static final MenuList [] _menuLists = new MenuList[] {
        new MainMenuList(0, -2, "\u025a\u025b\u041c\u0418\u0420|\u025c\u025d\u0427\u0410\u0422|\u025e\u025f\u0413\u0415\u0420\u041e\u0419|\u0260\u0261\u0418\u041d\u0412\u0415\u041d\u0422\u0410\u0420\u042c|\u0262\u0263\u0411\u041e\u041d\u0423\u0421\u042b|\u0264\u0265\u041d\u0410\u0421\u0422\u0420\u041e\u0419\u041a\u0418"),//MAIN
        
        new MainMenuList(71, 0, "Помощь|Информация|Подпись|Шрифт чата|Расширенный интерфейс|Компас|Поток чата|Миникарта|Отказ от сделок|Отказ от нападений|Отказ от отряда|Авто-починка|Авто-вход|Сменить пароль|Выход из игры"),//MAIN_OPTIONS
        
        
        new MainMenuList(36, 0, "Карта|Сделки|Нападения|Соседи|Цитадели|Клан|Отряд|Рынок|Записи боёв"),//MAINACT //2!!!
        new FirstMenuList(1, -1, "Начать игру|Продолжить игру|Забыл пароль|Завершить игру"),
        new ChatMenuList(58, 0, "Общий чат|Чат клана|Чат отряда|Приват|Друзья|Игнор"),//CHAT
        new ChatMenuList(59, 58, ""),//CHAT //5!!!
        new ChatMenuList(90, 58, ""),//CHAT
        new ChatMenuList(216, 58, ""),//CHAT
        new ChatMenuList(218, 216, ""),//CHAT
        new ChatMenuList(217, 216, ""),//CHAT
        new ChatMenuList(91, 90, ""),//CHAT
        
        //APPEREANCE
        new AvatarMenuList(2, 1, new String [] {}),
                
        
        //SERVICES (дополнительные услуги)
        new ServicesMenuList(37, 0, "+\u027e\u027fКристаллы|+\u027e\u027fКристаллы (все способы, все страны - xsolla.com)|+\u027e\u027fКристаллы (5% скидки за опт - nextpay.ru)|Золото|Переобучение|Премиум|Безопасность|Вместимость|Смена расы|Смена пола|Смена имени питомца"), //SERV
        new ServicesMenuList(92, 37, ""), //SERV
        new StrategMenuList(4, 0, "Качества|Умения|Квесты|Фотографии"), //STRATEG
        new ServicesMenuList(82, 37, "\u033e\u033fМужской|\u033c\u033dЖенский"), //GENDER
        new ServicesMenuList(85, 37, ""), //RENAME ALLY
        new ServicesMenuList(228, 37, ""), //TITOLS
        new ServicesMenuList(230, -2, ""), //RACE
        new ServicesMenuList(231, -2, ""), //METEROITE
        
        new NeighborsMenuList(250, 36, ""), //NEAREST
        new NeighborsMenuList(70, 36, ""), //NEIGHBORS
        new NeighborsMenuList(63, 36, "О герое|Изучить|Пригласить в отряд|Напасть|Приват|Торговать|Фотографии"), //NEIGHB_TARGET_ACT
        
        new ClanMenuList(48, 36, "\u027e\u027fСоздать клан|О нас|Добавить иконку|Соклановцы|Заявки|Казна|Пополнить казну|События|Покинуть клан|Все кланы Предела"), //CLAN
        
        new ClanMenuList(80, 48, new String [] {}), //CLAN_JOIN_LIST
        new ClanMembersMenuList(81, 80, new String [] {}), //CLAN_MEMBERS_JOIN_LIST
        new ClanMembersMenuList(51, 48, new String [] {}), //ALIEN_MEMBERS
        
        new ClanMenuList(94, 36, new String [] {} ), //ALL CLANS
        new ClanMenuList(95, 94, new String [] {} ), //CLAN_JOIN_LIST_WHOLE_GAME
        
        
        new LiederActionsMenuList(55, 51, "\u027e\u027fК другу!|Дать из казны|Торговать|Выгнать|Звания|Переходы|Бои с монстрами|Бои с героями|Отдать власть!|Это ты"), //LIEDER_ACTIONS
        new LiederActionsMenuList(57, 55, ""), //RANK_SUBMENU
        
        new PartyMembersMenuList(87, 36, new String [] {}), //ALIEN_MEMBERS
        new PartyMemberActionList(88, 87, "Выгнать|Сделать лидером|Покинуть отряд"), //ALIEN_MEMBER_ACTIONS
        
        new BattleListMenuList(64, 36, new String [] {} ), //LAST_BATTLES_MENU
        new TrustMenuList(43, 36, new String [] {} ), //FRIEND
        new SkillsMenuList(7, 4, new String [] {}), //SKILS
        
        new MarketMenuList(100, 36, "Предложения|Твои товары|События|Поиск"), //SHOPS
        new MarketMenuList(103, 100, "Продажи|Возвраты|Покупки"), //SHOP
        new MarketMenuList(101, 100, ""), //PRODUCTS LIST
        new MarketMenuList(102, 100, ""), //ITEM OPTIONS
        new MarketMenuList(104, 100, ""), //MY ITEMS LIST
        
        //ITEMS
        new ItemsMenuList(5, 0, ""), //ITEMS
        new ItemsMenuList(10, 5, ""), //MESSAGES
        new ItemsMenuList(11, 10, "Надеть|Снять|Использовать|Заточить|Перековать|Открыть|Открыть до предела|Призвать|Обучить|Дать образ|Починить|Выставить на рынок|Сбыть"), //ITEMOPTIONS
        new ItemsMenuList(207, 11, ""), //MORPH
        new ItemsMenuList(97, 11, "Бег|Притягивание|Отдача|Усиление от союзников|Заморозка|Поджог|Дистанция|Здоровье"), //BATTLE_SPEED_MENU
        
        //+++OTHER
        new OtherMenuList(19, 71, ""),
        
        new OtherMenuList(60, 59, "5 минут|10 минут|1 час|3 часа"),
        new OtherMenuList(61, 71, "Малый|Средний|Большой"),
        new OtherMenuList(206, 71, "Всегда|При остановке|Никогда"),
        new OtherMenuList(209, 71, "Все|Приваты и Отряд|Клан и Отряд|Ничего"),
        new OtherMenuList(236, 71, "Всегда|Только текст|Только значки|Никогда"),
        
        
        new OtherMenuList(66, 37, ""),
        new OtherMenuList(67, 4, ""),
        new OtherMenuList(52, 63, ""), //ДОВЕРИТЬ A FRIEND

        new OtherMenuList(68, 67, ""), //APPEREANCE +++
        new OtherMenuList(215, 48, ""), //ATTACHED PHOTOS MENU OTHER//APPEREANCE SEASONS
        //+++OTHER

        new OtherMenuList(69, 67, "Посмотреть|Переименовать|Удалить"), //ATTACHED_PHOTOS_DROP//APPEREANCE SEASON_ADD_PHOTO

        new OtherMenuList(190, -2, ""),
        new OtherMenuList(191, 190, ""),
        new OtherMenuList(196, -2, ""), //RED
        new OtherMenuList(199, -2, ""), //GIFT
        new OtherMenuList(200, 4, ""), //AV_SHP
        
        new OtherMenuList(235, -2, "Следить|Отказаться"),
        new OtherMenuList(226, -2, "Оценить|Позже"),
        new OtherMenuList(227, -2, "Поделиться|Отлично!"),
        TradeMenuList.instance //тоже список, но просто для callback
        };
    
    /**
     * One handler per manager; all showing, hiding, locking and resolution changes go through it.
     */
    public GUIHandler guiHandler = new GUIHandler();
    
    protected MenuList curMenuList = null;

    public static MenuManager instance = new MenuManager();

    
    /**
     * Passes this manager as the handler's event target, which is how the on... callbacks below
     * get called.
     */
    public void init(MystFont font, MystFont fontDigit, boolean animateMenu,
            int lineSpacing,int softSpacing,int textSpacing,int w,int h
            ) {
        guiHandler.init(font, fontDigit, animateMenu, lineSpacing, softSpacing, textSpacing, w, h, this);
    }
    
    public void onChangeResolution(int w,int h, boolean justPaint) {
        guiHandler.onChangeResolution(w, h, justPaint);
    }
    
    public void onMenuContentChanged() {
        GameCommons.instance.repositionateFloatText();
    }
    
    /**
     * Player controls are disabled only when the game thread object exists; with no game thread,
     * menus still open and nothing else is touched.
     */
    public void onStartShowMenus() {
        if (Com.GameTh!=null)
            Com.GameTh.playerControllDisableAll();
    }
    
    public void onEndShowMenus() {
    }
    
    /**
     * The id must belong to some registered list: for an unknown id getMenuListById returns null,
     * and the next line then throws NullPointerException, which this method does not catch.
     */
    public void showMenu(int id) {
        MenuList menuList = getMenuListById(id);
        menuList.showListMenuInner(id, false);
    }
    
    //allows reusing an already obtained menuList
    public void showMenu(MenuList menuList,int id) {
        // The caller must pass the list that owns id; nothing here checks that the two match.
        menuList.showListMenuInner(id, false);
    }
    
    public boolean isMenuVisible() {
        return guiHandler.isActive();
    }
    
    public void textEnterSystem(String titleText,String defaultText, int id,int backIndex,int maxLen) {
        // Forwards the title, default text, menu id, back index and length limit to the shared
        // text input, with fixed arguments 0 and false.
        Com.textWrite.activate(0, titleText,defaultText, id,backIndex,false, maxLen);
    }
    
    /**
     * Sends the result to the list that owns id, then fires onCloseMenuEvent on the current list
     * with its own current menu id. Any exception, including NullPointerException for an unknown
     * id, is caught and printed, so a failure here never reaches the caller.
     */
    public void textEnterResult(int id,int backIndex,boolean res, String text) {
        try {
            getMenuListById(id).onTextEnterEvent(backIndex, res, text);
            
            /* костыль для того, чтобы заставить проапдейтиться главное меню */
            if (curMenuList != null) {
                curMenuList.onCloseMenuEvent(curMenuList.curMenuId);
            }
            
        }catch(Exception e) {e.printStackTrace();}
    }
    
    /**
     * Linear scan over every list and each of its joint ids; for example, looking up 71 returns
     * the first list whose getJointIds() contains 71. Returns null when no list claims the id, and
     * callers must handle that.
     */
    public MenuList getMenuListById(int id) {
        for(int i=0;i<_menuLists.length;i++) {
            int [] ids = _menuLists[i].getJointIds();
            for(int j=0;j<ids.length;j++) {
                if (ids[j]==id)
                    return _menuLists[i];
            }
        }
        
        return null;
    }
    
    public void closeMenu() {
        guiHandler.hideAllWindows();
    }
    
    public void lockMenu() {
        // Sets the handler's lock-replace flag; unlockMenu clears it, so the two calls are
        // expected in pairs.
        guiHandler.setLockReplace(true);
    }
    
    public void unlockMenu() {
        guiHandler.setLockReplace(false);
    }
    
    /**
     * Does nothing when there is no current list; any exception thrown by activateEl reaches the
     * caller through the throws clause.
     */
    public void activateListEl(int i) throws Exception {
        if (curMenuList==null)
            return;
        curMenuList.activateEl(i);
    }
    
    public MenuList getCurMenuList() {
        return curMenuList;
    }
}
