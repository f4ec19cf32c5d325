package Resources;

/**
 * UI strings and tables. The chat symbol tables come from the server's constants (Com.LoadConstants).
 */
public class StringResources {
    public static final String[] COVER_HINT_TEXTS = {
        "Компас указывает путь к цели задания.",
        "Шрифт чата меняется в меню НАСТРОЙКИ.",
        "Вещи надевают в меню ИНВЕНТАРЬ.",
        "Написать другим игрокам можно в меню ЧАТ.",
    };

    /**
     * Remap over the cells of fontSmall (MystFont.charToFontPosition): -1 keeps the cell. It
     * covers all 458 cells, so every glyph is kept.
     */
    public static final short[] FONT_ACCORDINGS = new short[458];
    static {
        for (int i = 0; i < FONT_ACCORDINGS.length; i++)
            FONT_ACCORDINGS[i] = -1;
    }

    public static String[] c_chat_channels_names_new;
    public static String[] c_chat_sex_symb;
    public static String[] c_chat_class_symb;

    /**
     * On-screen keyboard [layout][row][column]. The last four cells of the last row are change
     * layout (labelled with the next layout), delete, yes and no (GUIActivityKeyboard); equal
     * neighbouring cells make one wide key.
     */
    public static final String[][][] insSymbols = {
        {
            { "а", "б", "в", "г", "д", "е", "ё", "ж", "з", "и", "й" },
            { "к", "л", "м", "н", "о", "п", "р", "с", "т", "у", "ф" },
            { "х", "ц", "ч", "ш", "щ", "ъ", "ы", "ь", "э", "ю", "я" },
            { " ", " ", " ", " ", "-", ".", ",", "АБВ", "<", "Да", "Нет" },
        },
        {
            { "А", "Б", "В", "Г", "Д", "Е", "Ё", "Ж", "З", "И", "Й" },
            { "К", "Л", "М", "Н", "О", "П", "Р", "С", "Т", "У", "Ф" },
            { "Х", "Ц", "Ч", "Ш", "Щ", "Ъ", "Ы", "Ь", "Э", "Ю", "Я" },
            { " ", " ", " ", " ", "-", ".", ",", "abc", "<", "Да", "Нет" },
        },
        {
            { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "_" },
            { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "-" },
            { "a", "s", "d", "f", "g", "h", "j", "k", "l", ".", "," },
            { "z", "x", "c", "v", "b", "n", "m", "ABC", "<", "Да", "Нет" },
        },
        {
            { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "_" },
            { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "-" },
            { "A", "S", "D", "F", "G", "H", "J", "K", "L", ".", "," },
            { "Z", "X", "C", "V", "B", "N", "M", "абв", "<", "Да", "Нет" },
        },
    };

    /**
     * Hint of an empty inventory slot, % = number of owned items of the slot's type
     * (ItemsMenuList.ITEMS_TYPES_BY_SLOT; type 8 = battle items, slots 7, 9, 11).
     */
    public static final String[] ITEMS_SLOTS = {
        "Ничего не надето. Вещей этого типа: %",
        "Ничего не надето. Вещей этого типа: %",
        "Ничего не надето. Вещей этого типа: %",
        "Ничего не надето. Вещей этого типа: %",
        "Ничего не надето. Вещей этого типа: %",
        "Ничего не надето. Вещей этого типа: %",
        "Ничего не надето. Вещей этого типа: %",
        "Боевой слот пуст. Вещей для боя: %",
        "Ничего не надето. Вещей этого типа: %",
        "Боевой слот пуст. Вещей для боя: %",
        "Ничего не надето. Вещей этого типа: %",
        "Боевой слот пуст. Вещей для боя: %",
        "Ничего не надето. Вещей этого типа: %",
        "Ничего не надето. Вещей этого типа: %",
        "Ничего не надето. Вещей этого типа: %",
        "Ничего не надето. Вещей этого типа: %",
    };

    // as menu 61
    public static final String[] FONTS_NAMES_IN_OPTIONS = { "Малый", "Средний", "Большой" };
    // by Strategist.guiMode: GUI_MODE_INVISIBLE, GUI_MODE_HIDE, GUI_MODE_VISIBLE (menu 206)
    public static final String[] GUI_MODES_NAMES_IN_OPTIONS = { "Никогда", "При остановке", "Всегда" };
    // as menu 236 (MainMenuList maps compassMode 3, 1, 2, 0 onto it)
    public static final String[] COMPASS_MODES_IN_OPTIONS = { "Всегда", "Только текст", "Только значки", "Никогда" };
    // by Strategist.commonChatShowTypes, as menu 209
    public static final String[] CHAT_MODES_IN_OPTIONS = { "Все", "Приваты и Отряд", "Клан и Отряд", "Ничего" };

    // skill learning (SkillsMenuList): 1 learnt, 2 no skill points, 4 level too low; 0 and 3 are not shown
    public static final String[] S_TT_EVENTS = {
        "",
        "Навык изучен",
        "Нет очков навыков",
        "",
        "Недостаточный уровень",
    };
}
