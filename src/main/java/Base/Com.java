/*
 * Keeps the client's global static state and runs its main network and storage flows. startMIDlet
 * first loads local fonts and images. connectToServer then picks a port and performs the version
 * handshake, and loadCommonData fetches or restores skills, constants and graphics before the
 * menus take over for loginToServer or registerHero. Every server exchange goes through
 * sendRequest, which frames a NetRequest with a four-byte length, holds sendLock for the whole
 * write-and-read round trip and leaves the reply in the request's input stream. Settings live in a
 * versioned record written by SaveMainData and read by LoadMainData, while downloaded resources
 * and maps are cached in further record stores keyed by index or by name. State is shared through
 * public static fields, so what a method sees depends on which of these steps have already run.
 */
package Base;

import Engine.Adler32;
import Engine.Camera;
import Engine.MystFont;
import Engine.Mystery;

import SyleNor.GUIDecorator;
import SyleNor.GUIHandler;
import SyleNor.ListTypes.OtherMenuList;
import SyleNor.MenuManager;
import SyleNor.MenuSupport;

import Moduls.AuraType;
import Moduls.Body;
import Moduls.Decor;
import Moduls.Enemy;
import Moduls.EnemysMap;
import Moduls.Head;
import Moduls.ImageLevelAreaDesc;
import Moduls.InventoryItem;
import Moduls.Legionery;
import Moduls.MapBuffer;
import Moduls.PlayerGameState;
import Moduls.Skill;
import Moduls.StrategAnimGroup;
import Moduls.StrategAnimSprite;
import Moduls.StrategGraphic;
import Moduls.StrategProgramAnim;
import Moduls.StrategRace;
import Moduls.Strategist;
import Moduls.Tile;
import Moduls.TileMap;
import Moduls.Town;
import Moduls.chat.Chat;
import Moduls.indirectevents.IndirectEventsParser;
import Moduls.quests.QuestStrateg;
import Moduls.strategevents.StrategEventsParser;

import Resources.StringResources;

import applet.Main;

import ralroto.Battle;
import ralroto.BattleUnit;
import ralroto.client.BattleTh;

import com.welvoto.framework.FrameWork;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class Com
{
    /**
     * Failure codes that loginToServer stores in lastCantLoginCode when the login reply is not the
     * success packet, and that loginFromMenu switches on. BANNED is followed on the wire by a text
     * kept in loginInfo. NEED_EMAIL is followed by an optional address kept in lastLoginEmail, and
     * BAN_EMAIL by a remaining time in milliseconds kept in lastLoginLaterTime.
     */
    public final static int NOLOGIN_STATE_NO_NAME = 2;
    public final static int NOLOGIN_STATE_WRONG_PASSWORD = 3;
    public final static int NOLOGIN_STATE_BANNED = 4;
    public final static int NOLOGIN_STATE_NEED_EMAIL = 7;
    public final static int NOLOGIN_STATE_BAN_EMAIL = 8;
    // хранение данных о бане устройства
    public final static String BAN_DEVICE_RECORD_STORE_NAME_OLD = "banned_player_id";
    /**
     * Current store name for the device ban record. getBannedDevicePlayerId tries this name first
     * and falls back to the OLD name only when this store cannot be opened, while removeDeviceBan
     * deletes both.
     */
    public final static String BAN_DEVICE_RECORD_STORE_NAME = "rqWPBnn_56";

    // Имя для подключения
    public final static String c_VersionID = "newlastlimit098";

    //
    public static final int[] c_net_ports_main = new int[]
    {
        5190, 5050, 50000, 10000, 2000
    };
    /**
     * connectToServer uses the main list above unless the HTTP check answers exactly "0", in which
     * case it uses this list. The first entry of whichever list is chosen becomes the starting
     * lastValidPort when none is known yet.
     */
    public static final int[] c_net_ports_second = new int[]
    {
        5193
    };
    /**
     * Port for error reports. SendMistace opens a fresh socket to c_net_server2 plus this port for
     * each report, separate from the game connection held in socket.
     */
    public static final String c_net_mistace_port = "54001";
    public static final String c_net_server2 = "socket://win.gamehost.example:";
    /**
     * Queried at the start of connectToServer. A body of exactly "0" selects the second port list,
     * while any other body, a non-OK status or a failed request keeps the main ports.
     */
    public static final String c_net_is_main_port_url = "http://win.gamehost.example/connect_main.php?client_version_id=" + c_VersionID;

    // данные сервиса
    public final static boolean withSMS = false;
    public final static boolean browser = true;

    public final static boolean logBattleActions = false;
    // Connect
    public static RecordStore connRS;

    //
    public static boolean isAndroid = false;
    public static boolean drawCover = true;
    public static boolean safeBuffersDisable = false;
    /**
     * Graphics detail levels. SaveMainData stores each as a single byte, and LoadSomeData passes
     * them as parameters of the resource requests, so changing one makes the server send different
     * data. Of these, LoadMainData clamps only strategsLevel, to the range 0 to 4.
     */
    public static int animSpritesLevel = 0;
    public static int monstersLevel = 0;
    public static int decorsLevel = 0;
    public static int strategsLevel = 0;
    public static int tilesLevel = 0;
    public static int animationLevel = 0;
    public static boolean drawAuras = true;
    /**
     * When set, LoadMostNecesory builds fontBig from fontSmall instead of loading the big font
     * image, and both LoadMostNecesory and ChangeResolution use the low double buffer.
     * LoadMainData resets it to false before reading saved settings, and only records of version
     * 30020 or later restore it.
     */
    public static boolean isEverythingBad = true;
    //
    public static final int TOUCH_CONTROL_TYPE_JOYSTICK = 0;
    public static final int TOUCH_CONTROL_TYPE_DIRECT = 1;
    public static final int TOUCH_CONTROL_TYPE_JOYSTICK_LEFT = 2;
    public static final int TOUCH_CONTROL_TYPE_JOYSTICK_RIGHT = 3;
    public static final int TOUCH_CONTROL_TYPE_TOUCH = 4;
    /**
     * LoadMainData finishes by choosing TOUCH, or DIRECT when the browser preference is
     * "key_control", so the saved value does not survive a restart.
     */
    public static int touchControlType = TOUCH_CONTROL_TYPE_DIRECT;
    
    public static int menuLineAddingHeight = 0;
    public static int softLineAddingHeight = 0;

    //
    public static final int DUMP_CHECK = 1;
    public static final int DUMP_IGNORE = 2;
    public static final int DUMP_NO = 3;
    /**
     * Resolved into dumping by LoadMostNecesory. DUMP_CHECK caches only if the main store's size
     * plus available space reaches 512000 bytes, DUMP_IGNORE always caches, and DUMP_NO never
     * does. loadMapStartData looks only at DUMP_NO to turn its map cache off.
     */
    public static int dumpWorkType = DUMP_CHECK;
    /**
     * Decides whether loadCommonData and LoadSomeData save server replies into the net resource
     * store and may later read them back instead of downloading.
     */
    public static boolean dumping = true;
    /**
     * When true, loadCommonData downloads everything again even if the identification record
     * matches.
     */
    public static boolean settingsChanged = false;
    public static boolean drawMiniMap = true;
    public static boolean autoGameEnter = true;
    /**
     * Written to the main data record as a presence flag followed by a UTF string. startMIDlet
     * logs in with it automatically when autoGameEnter is set and the value is not null.
     */
    public static String savedPassword = null;

    //
    public static Display display;
    /**
     * Last reply code read by startOnPlayerClick, loginToServer and registerHero. tryMoveToNextMap
     * declares its own local variable of the same name, so it does not update this field.
     */
    public static int PacketID = 0;
    /**
     * Set by tryPort from the 8000011 reply. It stays at its previous value when the server
     * answers with another code, and values of 9 or more change the name of the net resource
     * store.
     */
    public static int serverProtocolVersion = 1;
    /**
     * Published by a ConnectTask thread under that task's lock. tryPort opens net_os and net_pdis
     * on it only after the task reports connected.
     */
    public static SocketConnection socket;
    private static InputStream net_pdis;
    private static OutputStream net_os;
    /**
     * Holds -1 while no working port is known. It is saved in the main data record and tried first
     * by connectToServer on the next start.
     */
    public static int lastValidPort = -1;
    public static long lastConnectTime = 0;
    // SMS
    public static String c_SMS_number = "";
    public static String c_ID_text = "";

    //
    public static MainTh mainTh;
    public static TextWrite textWrite = new TextWrite();
    public static Game GameTh;
    public static BattleTh battleTh;
    public static Cover CoverTh;
    //
    public static TrackBar PrBarTh;
    public static Black BlackTh = new Black();

    //Logic
    public static Tile[] Tiles;
    public static Decor[] Decors;
    /**
     * Indices into Decors of every decoration whose style is 0 or more. LoadSomeData rebuilds it
     * each time Decors is loaded.
     */
    public static int[] triangleDecors;
    /**
     * Progress marker stored in the main data record. LoadMainData uses 1 when no record exists,
     * loadCommonData writes 2 before downloading and 3 after finishing, and LoadMainData deletes
     * the net resource store when it finds 2, because that means an earlier download never reached
     * its end.
     */
    public static int curSaveCode = 0;
    /**
     * Largest extents over all decorations, recomputed in LoadSomeData from each Decor's w2,
     * Offset and height after all four are reset to 0.
     */
    public static int decorMaxLeft = 0;
    public static int decorMaxRight = 0;
    public static int decorMaxTop = 0;
    public static int decorMaxBottom = 0;
    // anims
    public static Head[] Heads;
    public static Body[] Bodys;
    public static AuraType[] AurasTypes;
    // fonts
    public static MystFont fontSmall;
    public static MystFont fontBig;
    public static MystFont fontDigitGame;
    public static MystFont fontDigitGameRed;
    public static MystFont fontClan;
    public static MystFont fontRed;
    public static MystFont fontGreen;
    //
    public static boolean privMessHas = false;
    public static String smsText;
    /**
     * These values, together with c_ID_text, c_SMS_number and c_come_text, are read from the tail
     * of map part 19 in loadMapStartData, so they change on every map load.
     */
    public static int mapPayCoof;
    /**
     * Kept from the last failed login so that loginFromMenu can choose the message and the next
     * menu after loginToServer returns false.
     */
    public static int lastCantLoginCode = 0;
    public static String loginInfo = "";
    /**
     * Remaining ban time in milliseconds. loginFromMenu splits it into days, hours, minutes and
     * seconds for display.
     */
    public static long lastLoginLaterTime = 0;
    public static String lastLoginEmail = null;
    /**
     * Set to true by every successful loginToServer.
     */
    public static boolean dontFightAndAction = false;
    public static boolean skipGameLoop = false;
    //
    public static TileMap currentGameMap = new TileMap();
    public static TileMap currentBattleMap = new TileMap();
    public static EnemysMap EnsMap = new EnemysMap();
    public static MapBuffer MB = new MapBuffer();
    /**
     * The three cameras start with the same size. initCameras later gives world and battle the
     * screen camera's width and reduces their heights by the soft-key bar and, for battle, the
     * unit slot bar.
     */
    public static Camera cameraScreen = new Camera(0, 0, 200, 250, 0, 0, 1, 1, 700);
    public static Camera cameraWorld = new Camera(0, 0, 200, 250, 0, 0, 1, 1, 700);
    public static Camera cameraBattle = new Camera(0, 0, 200, 250, 0, 0, 1, 1, 700);
    public static int playersInChat = 0;
    public static int playersInClanChat = 0;
    public static int playersInGame = 0;
    public static boolean cht_Moder = false;
    // pet accessories
    public static int petOffAcc = 0;
    public static int petOffHead = 0;
    public static int petOffBody = 0;
    // names
    public static Vector enteredNames = new Vector();
    //
    public static boolean flgs_GameRuned;
    public static boolean flgs_MidletStart = false;
    public static boolean flgs_ClearScreen;
    public static int ScreenFullW;
    public static int ScreenFullH;
    public static int ScreenCurW;
    public static int ScreenCurH;
    public static int chatFontSize;
    public static FeastOfWar midlet;
    /**
     * Lets only the first full startGameMap call ChangeResolution with the current screen camera
     * size.
     */
    private static boolean firstStartGameMap = true;
    //
    public static boolean battleStop = false;
    // for lag fix
    public static long lagShowTimeLastSecTime = 0;
    /**
     * Frame gap figures maintained by fixLag. lagShowTime is the largest gap seen in the last
     * completed window of at least five seconds, and startGameMap resets all five fields before
     * each full map start.
     */
    public static long lagShowTime = 100;
    public static long lagShowTimeCurMax = 0;
    public static long lagTimeLast = 0;
    public static long lagTime = 0;
    // new hero params
    public static int newg_sprite = 0;
    public static String newg_name = "";
    public static int newg_pol = 0;
    public static String newg_password = "";
    public static String newg_contact = "";
    //
    public static int c_fast_fight_party_join_for_client_pixels_x = 36;
    public static int c_fast_fight_party_join_for_client_pixels_y = 36;
    public static int c_trading_items_max_count = 5;
    public static long c_trading_expires_time = 600000;
    public static boolean c_world_map_cur_pos_is = true; 
    public static int c_world_map_cur_pos_x = 0; 
    public static int c_world_map_cur_pos_y = 0; 
    public static String c_world_map_cur_loc_info = "";
    public static int c_world_map_zero_pos_x = 137;
    public static int c_world_map_zero_pos_y = 46;
    public static int c_world_map_step_x = 11;
    public static int c_world_map_step_y = 11;
    public static Image c_world_map_image = null;
    // client
    public static String masterPlayer = "";
    public static String masterCompany = "";
    public static String toDownloadURL = "";
    public static boolean afterFatalLoadClient = false;
    public static String toOtherClientURL = "";
    // версии клиента и сервера
    public static String version_client = "c.ll.2.7.2";
    public static String version_server = "";
    // url для клиента
    public static boolean custom_url_active = false;
    public static String custom_url_value = "";
    public static String custom_url_text = "";
    public static String custom_url_top = "";
    // предмет для отказа от поединка
    public static String c_battle_reject_item_name = "";
    //
    public static boolean c_paymentsCustom2PayEnabled = false;
    public static boolean c_paymentsCustomNextPayEnabled = false;
    /**
     * Sized from the server reply in loadCommonData, so their lengths follow the server rather
     * than the initial size of four.
     */
    public static boolean[] c_paymentsCustomByPlatformEnabled = new boolean[4];
    public static boolean[] c_paymentsNativeByPlatformEnabled = new boolean[4];
    //
    public static int c_font_width = 8;
    //
    public static int c_quests_max_count = 5;

    public static String c_share_vk_image_url = "";

    /**
     * Received in loadCommonData and written as record 6 of every map cache. loadMapStartData
     * drops a cached map whose record holds a different value.
     */
    public static int c_maps_cach_data_version = 0;

    public static int c_name_min_len = 3;
    public static int c_name_max_len = 15;
    //
    public static int c_pass_min_len = 3;
    public static int c_pass_max_len = 15;
    //
    public static int c_serv_SMS_add = 15;
    public static String c_serv_SMS_cost = "3 у.е.";
    public static int c_serv_skills = 30;
    public static int c_serv_gold_add = 300;
    public static int c_serv_class_cost = 15;
    public static int c_serv_rename_cost = 1;
    public static int c_serv_changepass_cost = 1;
    public static int c_player_block_timeout = 1;
    //
    public static int c_clan_max_description_len = 200;
    public static int c_clan_create_lvl = 1;
    public static int c_clan_join_lvl = 1;
    public static int c_clan_create_cost = 25;
    public static int c_clan_join_cost = 3;
    public static int c_trade_offer_tax_clan = 12;
    public static int c_clan_teleport_cost = 5;
    public static int c_clan_give_cost = 1;
    public static int c_clan_give_add = 4;
    public static int c_clan_one_member_cost = 300;
    public static int c_clan_min_days_gold_left_in_treasury = 7;
    //
    public static int c_serv_jug_cost = 30;
    //
    public static long clanLastCheckArenaTime = 0;
    //
    public static int c_aspect_dif_val = 15;
    //
    public static int c_strateg_max_choose = 3;
    //
    public static int c_timerAgree = 60;
    public static int c_timerBattle = 300;
    public static int c_timerArrgh = 20;

    public static int c_enemy_levels_dif_weak = -10;
    public static int c_enemy_levels_dif_strong = 10;
    public static int c_enemy_power_switch_color = -5;

    public static int c_max_bag_size = 50;

    public static int c_battle_add_for_oppose_elements = 100;
    
    public static int c_battle_weak_fire_new = 2;

    public static String c_come_text = "";

    public static int c_trade_to_gos_cost_procent = 10;
    public static int c_trade_offer_timeout_client = 20000;
    public static int c_trade_offer_tax = 25;
    public static int c_trading_after_change_time_protection = 3000;
    //
    public static int[] c_items_get_on_count;
    public static int c_pet_dest_sqr_max = 458;
    public static int c_pet_off_base_x = 5;
    public static int c_pet_off_base_y = -5;
    public static int c_pet_off_x_up = 5;
    // master
    public static int c_master_avail_max_lvl = 10;
    public static int c_photo_max_size = 250000;
    //
    public static int c_battle_action_random_min = 500; // ms
    public static int c_battle_action_random_max = 1500; // ms
    /**
     * Width of the random battle action delay. LoadConstants recomputes it right after reading new
     * bounds, and the defaults give 1500 - 500 = 1000 ms.
     */
    public static int c_battle_action_random_add = c_battle_action_random_max - c_battle_action_random_min; // ms
    public static int c_photo_max_number_for_player = 20;
    //
    public static final int MAX_RES_VALUE = 10000;

    /**
     * Defaults of 86400000 ms and 1800000 ms. LoadConstants replaces both with long values from
     * the server.
     */
    public static long c_protection_time_for_one_pay = 24 * 60 * 60 * 1000;
    public static long c_vip_time_for_one_pay = 30 * 60 * 1000;
    public static int[] c_vip_cost = new int[]
    {
        10
    };
    public static String[] c_vip_exp_coof = new String[]
    {
    };
    public static String[] c_vip_money_coof = new String[]
    {
    };
    public static String[] c_vip_drop_coof = new String[]
    {
    };
    public static int c_protection_cost = 12;
    public static int c_inventory_cost = 20;
    public static int c_gender_choo_cost = 50;
    // 
    public static int c_party_fight_tiles = 5;

    // station updrades
    public static int[] c_items_upgrade_cost_money = new int[]
    {
        1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000
    };
    /**
     * The upgrade and pet tables in this block are replaced by LoadConstants through loadInt1, so
     * their lengths come from the server and need not match these defaults.
     */
    public static int[] c_items_upgrade_chance = new int[]
    {
        99, 85, 65, 28, 24, 20, 18, 15, 12, 9, 9, 9, 6, 3, 1, 1, 1, 1
    };
    public static int[] c_items_upgrade_cost_chip = new int[]
    {
        5
    };
    public static String c_items_upgrade_chip_item_symb = "";
    public static long c_items_upgrade_chip_item_id = 0;
    public static boolean c_items_upgrade_chip_item_on_market = false;
    public static int[] c_items_upgrade_power_inc = new int[]
    {
        10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200
    };

    // pet items
    public static int[] c_items_pet_chance_success = new int[]
    {
        50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50
    };
    public static int[] c_items_pet_cost_chip = new int[]
    {
        5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5
    };
    public static int[] c_items_pet_cost_money = new int[]
    {
        1000
    };
    public static int[] c_items_pet_speed_inc = new int[]
    {
        10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200
    };
    public static int c_items_pet_speed_chip_item_id = 738;
    public static boolean c_items_pet_speed_chip_item_on_market = false;
    public static String c_items_pet_speed_chip_item_symb = "";
    public static int[] c_items_pet_pull_inc = new int[]
    {
        10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200
    };
    public static int c_items_pet_pull_chip_item_id = 738;
    public static boolean c_items_pet_pull_chip_item_on_market = false;
    public static String c_items_pet_pull_chip_item_symb = "";
    public static int[] c_items_pet_friends_inc = new int[]
    {
        10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200
    };
    public static int c_items_pet_friends_chip_item_id = 738;
    public static boolean c_items_pet_friends_chip_item_on_market = false;
    public static String c_items_pet_friends_chip_item_symb = "";
    public static int[] c_items_pet_answer_inc = new int[]
    {
        10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200
    };
    public static int c_items_pet_answer_chip_item_id = 738;
    public static boolean c_items_pet_answer_chip_item_on_market = false;
    public static String c_items_pet_answer_chip_item_symb = "";
    public static int[] c_items_pet_paralize_inc = new int[]
    {
        10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200
    };
    public static int c_items_pet_paralize_chip_item_id = 738;
    public static boolean c_items_pet_paralize_chip_item_on_market = false;
    public static String c_items_pet_paralize_chip_item_symb = "";
    public static int[] c_items_pet_poison_inc = new int[]
    {
        10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200
    };
    public static int c_items_pet_poison_chip_item_id = 738;
    public static boolean c_items_pet_poison_chip_item_on_market = false;
    public static String c_items_pet_poison_chip_item_symb = "";
    public static int[] c_items_pet_hit_dist_inc = new int[]
    {
        10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200
    };
    public static int c_items_pet_hit_dist_chip_item_id = 738;
    public static boolean c_items_pet_hit_dist_chip_item_on_market = false;
    public static String c_items_pet_hit_dist_chip_item_symb = "";
    public static int[] c_items_pet_health_inc = new int[]
    {
        10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200
    };
    public static int c_items_pet_health_chip_item_id = 738;
    public static boolean c_items_pet_health_chip_item_on_market = false;
    public static String c_items_pet_health_chip_item_symb = "";

    //
    public static boolean fgDataPresent = false;
    public static boolean fgDataJustSMS = false;
    public static String fgDataString = "";
    public static int fgDataCopyNum = -1;
    public static int c_clan_treasure_max_percents_per_day = 10;
    public static int c_market_min_cost_percent = 1;
    public static int c_market_max_cost_percent = 1000;
    public static int c_market_place_cost_percent = 10;
    public static long c_battle_max_ping_for_pause = 7000L;

    // Работа с защитой и рег. данными FGames    
    public static void initFGData()
    {
        fgDataPresent = false;
    }

    public static boolean isFGPays()
    {
        return fgDataPresent;
    }

    public static boolean isFGJustSMS()
    {
        return fgDataJustSMS;
    }

    public static int getFGCopyNum()
    {
        return fgDataCopyNum;
    }
    // Для регистрации платежных аккаунтов

    public static String getFGCopyString()
    {
        return fgDataString;
    }

    //
    public static void initSystemGUI()
    {
        Chat.chatWindow.initSystemGUI();
        textWrite.initSystemGUI();
    }

    //
    public static void onQuestsChanged(boolean mainThread)
    {
        // While loadMapStartData is running, the map is half built, so quest markers are skipped.
        // loadMapStartData calls onStrategChanged itself once loading has finished.
        if (GameCommons.instance.loadMap) return;  
    
        // Acts only when the loaded game map is the one the player is on. The path calculation
        // runs at once on the main thread and is otherwise only flagged, to be done later.
        if (Com.currentGameMap != null && Strategist.instance.curMapId != null && Strategist.instance.curMapId.equals(Com.currentGameMap.nameId))
        {
            currentGameMap.initQuestersDrawSignes(Strategist.instance, QuestStrateg.instance);
            if (mainThread)
                QuestStrateg.instance.calculateWays(currentGameMap, EnsMap, Strategist.instance);
            else
                QuestStrateg.instance.needCalculateWays();
        }        
    }   
    
    /**
     * Applies quest-related refreshes to the current map, with the same main-thread rule as
     * onQuestsChanged.
     */
    public static void onStrategChanged(boolean mainThread)
    {
        onQuestsChanged(mainThread);
    }
            
    //
    public static int getArrayInRangeVal(int[] arr, int ind)
    {
        // Clamps the index into the array instead of throwing. With a length 3 array, index 7
        // reads arr[2] and index -1 reads arr[0], so the array must hold at least one element.
        if (ind < 0) ind = 0;
        if (ind > arr.length - 1) ind = arr.length - 1;
        return arr[ind];
    }

    public static void hideCursor()
    {
        Main.hideCur();
    }

    public static void showCursor()
    {
        Main.showCur();
    }

    //
    public static String getThreadStack(Thread th)
    {
        try
        {
            // Builds one line per stack frame of the given thread. Any exception while doing so
            // yields that exception's text instead.
            StackTraceElement[] st = th.getStackTrace();
            String txt = "";
            for (int i = 0; i < st.length; i++)
            {
                txt += st[i].toString() + '\n';
            }
            return txt;
        }
        catch (Exception e)
        {
            return e.toString();
        }
    }

    public static String getAllThreadsStack()
    {
        // Uses Thread.getAllStackTraces to put each live thread's name above its frames.
        // SendMistace appends this to every error report.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        Iterator<Thread> iterator = threads.iterator();
        String res = "";
        Thread th;
        String s;
        while (iterator.hasNext())
        {
            th = iterator.next();
            s = getThreadStack(th);
            res += th.getName() + '\n' + s;
        }
        return res;
    }

    public static String getStackTrace(Throwable e)
    {
        // Captures printStackTrace output in a string so that it can be added to a report.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    //
    public static void loadAuraTypes(DataInputStream dis, boolean draw) throws Exception
    {
        // The stream holds a count followed by that many AuraType records, and each record is
        // built with the same draw flag. LoadSomeData passes true only when drawAuras is on and
        // the animation sprites were read just before.
        AurasTypes = new AuraType[dis.readInt()];
        int i;
        if (draw)
        {
            for (i = 0; i < AurasTypes.length; i++)
            {
                AurasTypes[i] = new AuraType(dis, true);
            }
        }
        else
        {
            for (i = 0; i < AurasTypes.length; i++)
            {
                AurasTypes[i] = new AuraType(dis, false);
            }
        }
    }

    public static NetRequest smallReqWithMap(int packId, int add, boolean saveBytes) throws IOException
    {
        // Writes the header, the int argument and the player's current map id, then sends the
        // request and consumes the first int of the reply. Callers therefore read the payload
        // directly from request.dis. When saveBytes is set, the raw reply is kept for caching.
        NetRequest request = new NetRequest(saveBytes);
        request.writeHeader(packId);
        request.dos.writeInt(add);
        request.dos.writeUTF(Strategist.instance.curMapId); // игрок, находящийся в ТЕКУЩЕЙ локации
        sendRequest(request);
        request.dis.readInt();
        return request;
    }

    public static NetRequest smallReq(int packId, int add, boolean saveBytes) throws IOException
    {
        // Same round trip as smallReqWithMap but without the map id. The reply's leading int is
        // read and discarded without being checked.
        NetRequest request = new NetRequest(saveBytes);
        request.writeHeader(packId);
        request.dos.writeInt(add);
        sendRequest(request);
        request.dis.readInt();
        return request;
    }

    public static NetRequest smallReq(int packId, int add, int add2, boolean saveBytes) throws IOException
    {
        NetRequest request = new NetRequest(saveBytes);
        request.writeHeader(packId);
        request.dos.writeInt(add);
        request.dos.writeInt(add2);
        sendRequest(request);
        request.dis.readInt();
        return request;
    }

    /**
     * Writes every value of adds after the first int, with no count, so the server must know from
     * packId how many ints follow.
     */
    public static NetRequest smallReq(int packId, int add, int[] adds, boolean saveBytes) throws IOException
    {
        NetRequest request = new NetRequest(saveBytes);
        request.writeHeader(packId);
        request.dos.writeInt(add);
        for (int i = 0; i < adds.length; i++)
        {
            request.dos.writeInt(adds[i]);
        }
        sendRequest(request);
        request.dis.readInt();
        return request;
    }

    public static NetRequest smallReq(int packId, int add, int add2, short add3, boolean saveBytes) throws IOException
    {
        NetRequest request = new NetRequest(saveBytes);
        request.writeHeader(packId);
        request.dos.writeInt(add);
        request.dos.writeInt(add2);
        request.dos.writeShort(add3);
        sendRequest(request);
        request.dis.readInt();
        return request;
    }

    public static String getSendID()
    {
        // Joins the platform fields and the screen camera size, for example "...; 240x320", and
        // sends the result at login and registration.
        return FeastOfWar.platform + "; " + FeastOfWar.profiles + "; " + FeastOfWar.configuration + "; " +
               Integer.toString(cameraScreen.getCw()) + "x" + Integer.toString(cameraScreen.getCh());
    }

    public static boolean sendSMS(String number, String text)
    {
        return false;
    }

    //
    public static void loadStrategWithTrophy(NetRequest request)
    {
        loadStrategWithTrophy(request, 0);
    }

    public static void loadStrategWithTrophy(NetRequest request, int delayTime)
    {
        // Snapshots the player's stats, VIP and protection state and the total item count before
        // the server's changes are applied, so that the differences can be shown as a trophy
        // afterwards.
        int oldLevel = Strategist.instance.GP_Level;
        int oldFireLevel = Strategist.instance.GP_FireLevel;
        int oldIceLevel = Strategist.instance.GP_IceLevel;
        int oldHeroLevel = Strategist.instance.GP_HeroLevel;
        int oldMoney = Strategist.instance.GP_Money;
        int oldPrisoners = Strategist.instance.GP_Prisoners;
        int oldExp = Strategist.instance.GP_Exp;
        int oldLife = Strategist.instance.GP_Life;
        byte oldVipStatus = Strategist.instance.vipStatus;
        boolean oldProtectionStatus = Strategist.instance.protectionStatus;
        int oldItemCount = 0;
        for (int i = 0; i < Strategist.instance.items.size(); i++)
        {
            oldItemCount += ((InventoryItem) Strategist.instance.items.elementAt(i)).count;
        }
        // 
        boolean wasFloatText = false;
        // применение  изменений
        IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
        // передача на вывод сообщений об изменениях
        if (oldLevel != Strategist.instance.GP_Level)
        {
            // After a level change the experience difference is measured from zero: going from 900
            // exp to a new level holding 50 reports 50 instead of -850. Only the first float text
            // uses delayTime, and any later ones get a delay of 0.
            oldExp = 0;
            GameCommons.instance.showFloatText("Ты получил\rуровень!", 3000, (wasFloatText ? 0 : delayTime));
            wasFloatText = true;
        }
        if (oldVipStatus != Strategist.instance.vipStatus)
        {
            if (Strategist.instance.vipStatus >= 0)
            {
                GameCommons.instance.showFloatText("Героизм\rдействует", 3000, (wasFloatText ? 0 : delayTime));
            }
            else
            {
                GameCommons.instance.showFloatText("Героизм\rзакончился", 3000, (wasFloatText ? 0 : delayTime));
            }
            wasFloatText = true;
        }
        if (oldProtectionStatus != Strategist.instance.protectionStatus)
        {
            if (Strategist.instance.protectionStatus)
            {
                GameCommons.instance.showFloatText("Ты теперь\rв безопасности!", 3000, (wasFloatText ? 0 : delayTime));
            }
            else
            {
                GameCommons.instance.showFloatText("Ты больше не\rв безопасности!", 3000, (wasFloatText ? 0 : delayTime));
            }
            wasFloatText = true;
        }

        // The battle result fields are cleared and then filled with plain differences, for example
        // 1200 money after against 1000 before gives res_WinMoney 200.
        BattleTh.resultBattleClear();
        BattleTh.res_ChangeFire = Strategist.instance.GP_FireLevel - oldFireLevel;
        BattleTh.res_ChangeIce = Strategist.instance.GP_IceLevel - oldIceLevel;
        BattleTh.res_ChangeHero = Strategist.instance.GP_HeroLevel - oldHeroLevel;
        BattleTh.res_WinMoney = Strategist.instance.GP_Money - oldMoney;
        BattleTh.res_WinPrisons = Strategist.instance.GP_Prisoners - oldPrisoners;
        BattleTh.res_WinExps = Strategist.instance.GP_Exp - oldExp;
        BattleTh.res_ChangeLife = Strategist.instance.GP_Life - oldLife;

        // Item gain is the change in the summed count of all stacks, so a new stack of 3 and a
        // used-up stack of 1 give 2.
        int newItemCount = 0;
        for (int i = 0; i < Strategist.instance.items.size(); i++)
        {
            newItemCount += ((InventoryItem) Strategist.instance.items.elementAt(i)).count;
        }
        BattleTh.res_WinItem = newItemCount - oldItemCount;
        GameTh.trophyStart(0, BattleTh.res_WinMoney, BattleTh.res_WinExps, BattleTh.res_WinItem, BattleTh.res_ChangeFire, BattleTh.res_ChangeIce, BattleTh.res_ChangeHero, delayTime);

    }

    //
    public static void startOnPlayerClick(int id, int backMod) throws Exception
    {
        // Requests another player's profile. Reply 4630001 carries the name, about text, graphics,
        // peace flag, race, gender, equipment and attack info in this order, and any other reply
        // shows a "busy" message.
        PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        request.writeHeader(4630000);
        request.dos.writeInt(id);
        sendRequest(request);
        PacketID = request.dis.readInt();
        if (PacketID == 4630001)
        {
            MenuSupport.instance.otherPlayerMenuBack = backMod;
            //
            MenuSupport.instance.otherPlayerMenuPlayer.id = id;
            MenuSupport.instance.otherPlayerMenuPlayer.name = request.dis.readUTF();
            MenuSupport.instance.otherPlayerMenuPlayer.aboutMe = request.dis.readUTF();
            MenuSupport.instance.otherPlayerMenuPlayer.strategGraphic = new StrategGraphic(request.dis);
            MenuSupport.instance.otherPlayerMenuPeace = request.dis.readBoolean();
            MenuSupport.instance.otherPlayerMenuPlayer.race = request.dis.readByte();
            MenuSupport.instance.otherPlayerMenuPlayer.gender = request.dis.readByte();
            // процессинг снаряжения для показа
            int pr = request.dis.readInt();
            // The four equipment arrays are parallel and indexed alike. The wire sends all icons
            // first, then all names, then all infos, and finally one flag per slot telling whether
            // an item record follows.
            MenuSupport.instance.otherPlayerMenuIcons = new String[pr];
            MenuSupport.instance.otherPlayerMenuItems = new String[pr];
            MenuSupport.instance.otherPlayerMenuItemsInfos = new String[pr];
            MenuSupport.instance.otherPlayerMenuItemsCont = new InventoryItem[pr];
            for (int i = 0; i < pr; i++)
            {
                MenuSupport.instance.otherPlayerMenuIcons[i] = request.dis.readUTF();
            }
            for (int i = 0; i < pr; i++)
            {
                MenuSupport.instance.otherPlayerMenuItems[i] = request.dis.readUTF();
            }
            for (int i = 0; i < pr; i++)
            {
                MenuSupport.instance.otherPlayerMenuItemsInfos[i] = request.dis.readUTF();
            }
            for (int i = 0; i < pr; i++)
            {
                // A false flag means no item record follows for this slot, and the slot is left
                // null.
                if (request.dis.readBoolean())
                {
                    InventoryItem inventoryItem = new InventoryItem();
                    inventoryItem.readAdditional(request.dis);
                    MenuSupport.instance.otherPlayerMenuItemsCont[i] = inventoryItem;
                }
                else
                {
                    MenuSupport.instance.otherPlayerMenuItemsCont[i] = null;
                }
            }
            //
            MenuSupport.instance.otherPlayerMenuAtackInfo = request.dis.readUTF();

            // показ меню
            MenuManager.instance.showMenu(63);
        }
        else
        {
            GameCommons.instance.showFloatText("Игрок занят", 4000);
        }
        PrBarTh.Stop();
    }

    public static void startExitGame()
    {
        // Puts the client into state 2 before asking the server to exit. Only reply 1408001
        // completes the exit, and any other reply restores the previous state through revert.
        try
        {
            PrBarTh.Set(true);
            ClientState.instance.set(2);
            NetRequest request = new NetRequest();
            request.writeHeader(1408000);
            sendRequest(request);
            PrBarTh.Stop();
            if (request.dis.readInt() == 1408001)
            {
                makeNewGameExit();
            }
            else
            {
                ClientState.instance.revert();
            }
        }
        catch (Exception e)
        {
        }
    }

    public static void makeNewGameExit()
    {
        // Shows the black screen, tells the framework the user logged out and opens menu 1. The
        // client state is set to 2 again because callers outside startExitGame may come here
        // directly.
        ClientState.instance.set(2);
        BlackTh.Set();
        FrameWork.getInstance().userUnlogined();
        MenuManager.instance.showMenu(1);
    }

    // вход в игру
    public static void loginFromMenu(String withText)
    {
        // The progress bar is stopped in finally on both outcomes. A network exception ends at the
        // fatal screen before any of the result handling below runs.
        privMessHas = false;
        boolean loginToServer = false;
        try
        {
            PrBarTh.Set(true);
            if (withText != null)
            {
                PrBarTh.setText(withText);
            }
            // Passes true so that the indirect data handler is reset before the fresh login data
            // arrives.
            loginToServer = loginToServer(true);
        }
        catch (Exception e)
        {
            showFatalScreen("Ошибка связи. Перезапустите приложение и повторите попытку.");
            return;
        }
        finally
        {
            PrBarTh.Stop();
        }
        // On success the name is recorded with a fresh date and settings are saved. On failure the
        // menu shown depends on lastCantLoginCode, and codes not listed in the switch leave the
        // screen unchanged.
        if (loginToServer)
        {
            // всё отлично!
            addEnterName(newg_name);
            SaveMainData(curSaveCode);
        }
        else
        {
            // сюрприз!
            switch (lastCantLoginCode)
            {
                case NOLOGIN_STATE_NO_NAME:
                    GameCommons.instance.showFloatText("Неверное имя");
                    MenuManager.instance.showMenu(1);
                    break;
                case NOLOGIN_STATE_WRONG_PASSWORD:
                    GameCommons.instance.showFloatText("Неверный пароль");
                    OtherMenuList menuList = new OtherMenuList();
                    menuList.startSelectPassword();
                    break;
                case NOLOGIN_STATE_BANNED:
                    GameCommons.instance.showFloatText(loginInfo, 5000);
                    MenuManager.instance.showMenu(1);
                    break;
                case NOLOGIN_STATE_NEED_EMAIL:
                    menuList = new OtherMenuList();
                    if (lastLoginEmail == null)
                    {
                        menuList.showTextEnter(210, 
                                "Герою нужна привязка к почте (email) для дальнейшей игры. " + 
                                "Укажите вашу почту, затем проверьте ее: " + 
                                "загляните в папку ВХОДЯЩИЕ или СПАМ, получите письмо от игры, и перейдите по ссылке из письма.", 
                                "", 1);
                    }
                    else
                    {
                        menuList.showTextEnter(210, 
                                Mystery.stringReplace(
                                "На почту % уже было выслано письмо для активации. " + 
                                "Загляните в почтовую папку СПАМ. " + 
                                "Если письма нет и там, то вы можете указать другую почту, " + 
                                "или ввести тот же самый адрес для повторной отправки письма со ссылкой.", 
                                '%', lastLoginEmail), 
                                "", 1);
                    }
                    break;
                case NOLOGIN_STATE_BAN_EMAIL:
                    // Splits milliseconds into parts: 93784000 ms gives 93784 s, so sec 4, then
                    // 1563 min gives min 3, then 26 h gives hour 2 and day 1, shown as "1 дн 2 ч 3
                    // м 4 с". Leading zero units are left out.
                    long time = lastLoginLaterTime;
                    time /= 1000;
                    int sec = (int) (time % 60);
                    time /= 60;
                    int min = (int) (time % 60);
                    time /= 60;
                    int hour = (int) (time % 24);
                    time /= 24;
                    int day = (int) (time);
                    String text = "email героя забанен на\n";
                    if (day > 0)
                    {
                        text += Mystery.stringFormat("% дн % ч % м % с", '%', new String[] { String.valueOf(day), String.valueOf(hour), String.valueOf(min), String.valueOf(sec) });
                    }
                    else if (hour > 0)
                    {
                        text += Mystery.stringFormat("% ч % м % с", '%', new String[] { String.valueOf(hour), String.valueOf(min), String.valueOf(sec) });
                    }
                    else if (min > 0)
                    {
                        text += Mystery.stringFormat("% м % с", '%', new String[] { String.valueOf(min), String.valueOf(sec) });
                    }
                    else
                    {
                        text += Mystery.stringFormat("% с", '%', new String[] { String.valueOf(sec) });
                    }
                    GameCommons.instance.showFloatText(text);
                    MenuManager.instance.showMenu(1);
                    break;
            }
        }
    }

    public static void stopGlobalMap(int fateTown)
    {
        // Does nothing if the global map thread was never started. Otherwise it pauses that thread
        // and waits, passing the town value on.
        if (GlobalMapTh.gmTh != null)
        {
            GlobalMapTh.gmTh.pauseAndWait(fateTown);
        }
    }

    public static void resumeGlobalMap()
    {
        if (GlobalMapTh.gmTh != null)
        {
            GlobalMapTh.gmTh.resumeNoWait();
        }
    }

    public static void drawLifeBar(Graphics g, int sX, int sY, int dW, int dH, long curProg, long maxProg)
    {
        drawLifeBar(g, sX, sY, dW, dH, curProg, maxProg, false);
    }

    /**
     * Fills a bar whose length and red-to-green colour follow curProg/maxProg. maxProg is raised
     * to at least 1 and curProg is clamped to 0..maxProg first, so a zero or negative maximum
     * cannot divide by zero.
     */
    public static void drawLifeBar(Graphics g, int sX, int sY, int dW, int dH, long curProg, long maxProg, boolean backdraw)
    {
        int G, R;
        if (backdraw)
        {
            g.setColor(0);
            g.fillRect(sX, sY, dW, dH);
        }
        maxProg = Math.max(1, maxProg);
        curProg = Math.max(0, Math.min(curProg, maxProg));
        // Above half, green stays 255 and red falls, so 75 of 100 gives R = 255 - 191 = 64. At
        // half or below, red stays 255 and green rises, so 20 of 100 gives G = 20*255*2/100 = 102.
        if (curProg > maxProg / 2)
        {
            G = 255;
            R = Math.max(0, (int) (-curProg * 255 / maxProg + 255));
            if (R < 0)
            {
                R = 0;
            }
        }
        else
        {
            R = 255;
            G = Math.max(0, (int) (curProg * 255 * 2 / maxProg));
            if (G > 255)
            {
                G = 255;
            }
        }
        g.setColor(R, G, 0);
        // The filled width always keeps at least one pixel: with dW 41 and 75 of 100 it is 1 +
        // 40*75/100 = 31, and with 0 of 100 it is 1.
        g.fillRect(sX, sY, Math.max(0, (int) (1 + (dW - 1) * curProg / maxProg)), dH);
    }

    public static boolean loadMapStartData()
    {
        // Loads the player's current map into currentGameMap and currentBattleMap, either from the
        // server or from a per-map record store cache. Part 1 names the map and gives its version
        // and the server's checksum, parts 2 to 6 and 18 carry the map body, and part 19 carries
        // bounds and extra texts. GameCommons.loadMap stays true for the whole load.
        boolean saveBytes = false;
        try
        {
            GameCommons.instance.loadMap = true;
            NetRequest request = smallReqWithMap(1200000, 1, false);
            String mapName = request.dis.readUTF();
            short mapIndex = request.dis.readShort();
            int mapVersion = request.dis.readInt();
            long mapCRC32 = request.dis.readLong();
            BattleTh.resultBattleClear();
            //
            boolean cachMaps = true;
            // Only DUMP_NO disables the map cache. DUMP_CHECK does not consult the free-space
            // check that LoadMostNecesory applies to the other caches.
            switch (dumpWorkType)
            {
                case DUMP_CHECK:
                case DUMP_IGNORE:
                    cachMaps = true;
                    break;
                case DUMP_NO:
                    cachMaps = false;
                    break;
            }
            // 
            boolean dumpMapToCach = false,
                    isMapCached = false;
            String dumpMapName = "";
            String chachMapRecordName = "", cachedMapName;
            if (cachMaps)
            {
                // проверяем кэш
                long cachMapCode;
                // Cache storages are named by a prefix plus the Adler32 of the map name, followed
                // by "@" and the map version. Every storage for the same map therefore shares the
                // prefix, and the version can be parsed after the last '@'.
                cachedMapName = mapName;
                // алгоритм слеповатый, но быстрый и с минимумом памяти
                Adler32 coder = new Adler32();
                coder.update(cachedMapName.getBytes());
                //
                cachedMapName = (serverProtocolVersion >= 9 ? "22@" : "22@") + String.valueOf(coder.getValue());
                // итак, что по кэшу?
                String[] cachedMap = RSManager.getStoragesByPrefix(cachedMapName);
                // Every cached storage of another version is deleted. If several match the current
                // version, the last one found is used.
                if (cachedMap != null && cachedMap.length > 0)
                {
                    // есть кэш; удаляем окончательно кэш не действующей версии
                    for (int i = 0; i < cachedMap.length; i++)
                    {
                        int cachedVersion = Integer.parseInt(cachedMap[i].substring(cachedMap[i].lastIndexOf('@') + 1));
                        if (cachedVersion == mapVersion)
                        {
                            isMapCached = true;
                            chachMapRecordName = cachedMap[i];
                        }
                        else
                        {
                            // протухшую закладку сносим
                            RSManager.deleteStorageByName(cachedMap[i], true);
                        }
                    }
                }
                // проверили версию?
                if (isMapCached)
                {
                    byte[] tmpData;
                    // Record 6 holds the cache data version and is written only after all parts
                    // have been stored, so a missing record 6 marks an interrupted download and
                    // the storage is deleted.
                    if ((tmpData = RSManager.getDataFromStorage(chachMapRecordName, 6)) == null)
                    {
                        // данные не грузятся
                        isMapCached = false;
                        // удаляем их
                        RSManager.deleteStorageByName(chachMapRecordName, true);
                    }
                    else
                    {
                        // всё ок
                        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(tmpData));
                        int savedMapsDataVersion = dis.readInt();
                        dis.close();
                        tmpData = null;
                        //                                            
                        if (savedMapsDataVersion != c_maps_cach_data_version)
                        {
                            // другая версия
                            isMapCached = false;
                            RSManager.deleteStorageByName(chachMapRecordName, true);
                        }
                    }
                }
                // проверем кэш дальше
                cachMapCode = 0;
                // Record 4 only has to be present. The checksum then covers records 0, 1 and 3,
                // each without its first four bytes, and is compared with the server's value
                // below.
                if (isMapCached)
                {
                    // этап проверки целостности после проверки валидности
                    // и необходимости обновления
                    if (RSManager.getDataFromStorage(chachMapRecordName, 4) == null)
                    {
                        // данные не грузятся
                        isMapCached = false;
                        // удаляем их
                        RSManager.deleteStorageByName(chachMapRecordName, true);
                    }
                    else
                    {
                        Adler32 coder2 = new Adler32();
                        byte[] mapData;

                        // первая часть
                        if ((mapData = RSManager.getDataFromStorage(chachMapRecordName, 0)) == null)
                        {
                            // данные не грузятся
                            isMapCached = false;
                            // удаляем их
                            RSManager.deleteStorageByName(chachMapRecordName, true);
                        }
                        else
                        {
                            // The first four bytes of each record are the reply code that
                            // smallReqWithMap consumes, so skipping them makes the checksum cover
                            // only map data.
                            coder2.update(mapData, 4, mapData.length - 4);
                            // вторая часть
                            if ((mapData = RSManager.getDataFromStorage(chachMapRecordName, 1)) == null)
                            {
                                // данные не грузятся
                                isMapCached = false;
                                // удаляем их
                                RSManager.deleteStorageByName(chachMapRecordName, true);
                            }
                            else
                            {
                                coder2.update(mapData, 4, mapData.length - 4);
                                // третья часть
                                if ((mapData = RSManager.getDataFromStorage(chachMapRecordName, 3)) == null)
                                {
                                    // данные не грузятся
                                    isMapCached = false;
                                    // удаляем их
                                    RSManager.deleteStorageByName(chachMapRecordName, true);
                                }
                                else
                                {
                                    coder2.update(mapData, 4, mapData.length - 4);
                                    //
                                    cachMapCode = coder2.getValue();
                                    coder2 = null;
                                }
                            }
                        }
                    }
                }
                // контрольная сумма кэша не совпала с серверной
                if (isMapCached == true && cachMapCode != mapCRC32)
                {
                    // A checksum mismatch keeps the storage but reloads from the network. A new
                    // storage of 200000 bytes is then created under the same versioned name, and
                    // saveBytes is set only if that creation succeeds.
                    isMapCached = false;
                }
                //
                dumpMapName = cachedMapName + "@" + mapVersion;
                //
                if (isMapCached)
                {
                    // грузим из кэша
                    saveBytes = false;
                }
                else
                {
                    // создаем кэш
                    dumpMapToCach = RSManager.createStorage(dumpMapName, 200000);
                    // нам так же нужно скачать кэш
                    saveBytes = dumpMapToCach;
                }
                // конец работ с кэшем
            } // кэш используется?

            // грузим кусками
            long safe = 0;
            // Server parts 2 to 6 go to records 0 to 4 and load stages 1 to 5, and the mask part
            // 18 goes to record 5 and stage 18. The counter safe adds up bytes taken from cache
            // instead of the network.
            int i;
            for (i = 2; i <= 6; i++)
            {
                safe = loadMapPart(saveBytes, dumpMapToCach, dumpMapName, isMapCached, chachMapRecordName, safe, i, i - 2, i - 1);
                // After the fifth part the game map holds what the battle map needs, and
                // applyVirginFromMap copies it at that point.
                if (i - 2 == 4)
                {
                    // для боя
                    currentBattleMap.applyVirginFromMap(currentGameMap, true);
                }
            }
            // грузим маску
            safe = loadMapPart(saveBytes, dumpMapToCach, dumpMapName, isMapCached, chachMapRecordName, safe, 18, 5, 18);
            // Written last so that the record 6 check above treats any storage missing it as
            // incomplete.
            if (dumpMapToCach)
            {
                // версия данных кэша
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(byteArrayOutputStream);
                dos.writeInt(c_maps_cach_data_version);
                dos.flush();
                byte[] data = byteArrayOutputStream.toByteArray();
                dos.close();
                RSManager.addStorageWithData(dumpMapName, data, 6);
            }
            System.out.println("economy " + safe);

            // устанавливаем данные карты (границы)
            if (isMapCached)
            {
                // A cached load also requests part 8 from the server as stage 7. A fresh download
                // does not request that part in this method.
                for (i = 8; i <= 8; i++)
                {
                    request = smallReqWithMap(1200000, i, false);
                    currentGameMap.loadFromStream(request, request.dis, fontSmall, i - 1);
                }
            }

            // Part 19 is always fetched from the server. It is read as stage 16, then stage 6,
            // then the trailing scalar fields, and this order must match the reply.
            request = smallReqWithMap(1200000, 19, false);
            currentGameMap.loadFromStream(request, request.dis, fontSmall, 16);
            currentGameMap.loadFromStream(request, request.dis, fontSmall, 6);
            //
            for (i = 0; i < currentGameMap.towns.length; i++)
            {
                // Towns of type 406 carry decorations that are added to the battle map as well.
                Town town = currentGameMap.towns[i];
                if (town.type == 406)
                {
                    currentBattleMap.addDecors(((Town.AddingDecorCreator) town.additional).creatingDecs, false);
                }
            }
            //
            mapPayCoof = request.dis.readInt();
            // Read in wire order after the town decorations. Adding or moving a field here shifts
            // every later read.
            smsText = request.dis.readUTF();
            c_ID_text = request.dis.readUTF();
            c_SMS_number = request.dis.readUTF();
            c_come_text = request.dis.readUTF();
            //
            c_world_map_cur_pos_is = request.dis.readBoolean();
            c_world_map_cur_pos_x = request.dis.readInt(); 
            c_world_map_cur_pos_y = request.dis.readInt();
            c_world_map_cur_loc_info = request.dis.readUTF();
            //
            currentGameMap.initAfterLoad();
            // Home maps make the player's items stable via stableAllItems.
            if (currentGameMap.home == true)
            {
                // стабилизируем вещи героя
                Strategist.instance.stableAllItems();
            }
            //
            currentGameMap.nameId = mapName;
            // Both maps take the same name and server index so that later checks, such as the map
            // match in onQuestsChanged, recognise them.
            currentGameMap.serverIndex = mapIndex;
            //
            currentBattleMap.nameId = mapName;
            currentBattleMap.serverIndex = mapIndex;
        }
        catch (Exception e)
        {
            // Any failure clears the loading flag before the fatal report, so quest refreshes are
            // not left blocked, and the method returns false without calling onStrategChanged.
            GameCommons.instance.loadMap = false;
            SendMistace("Кеш неисправен. Удалите игру и поставьте заново. Нажмите НЕТ при вопросе о сохранении старых данных приложения, или сотрите папку temp. Подробнее: www.gamehost.example/support/", true, true, e);
            return false;
        }
        GameCommons.instance.loadMap = false;
        // Runs after the flag is cleared, because onQuestsChanged returns at once while loadMap is
        // true.
        onStrategChanged(true);
        return true;
    }

    private static long loadMapPart(boolean saveBytes, boolean dumpMapToCach, String dumpMapName, boolean mapCached, String chachMapRecordName, long safe, int serverPartInd, int recordStorePartImd, int mapLoadEtapInd) throws IOException
    {
        // Returns safe increased by the cached record's length when mapCached is set. Both
        // branches leave request2.dis just past the four-byte reply code, so loadFromStream sees
        // identical input either way.
        NetRequest request2 = new NetRequest();
        //
        if (!mapCached)
        {
            request2 = smallReqWithMap(1200000, serverPartInd, saveBytes);
        }
        else
        {
            byte[] tmp = RSManager.getDataFromStorage(chachMapRecordName, recordStorePartImd);
            //
            safe += tmp.length;
            //
            request2.dis = new DataInputStream(new ByteArrayInputStream(tmp));
            tmp = null;
            //
            request2.dis.readInt();
        }
        // When dumpMapToCach is set, the raw bytes kept by smallReqWithMap are stored as the
        // record at recordStorePartImd and then released.
        currentGameMap.loadFromStream(request2, request2.dis, fontSmall, mapLoadEtapInd);
        //
        if (dumpMapToCach)
        {
            RSManager.addStorageWithData(dumpMapName, request2.savedBytes, recordStorePartImd);
            request2.savedBytes = null;
        }
        return safe;
    }

    public static void sendWhatInBlock()
    {
        // Sends request 4100000 at most once until startGameMap clears GameTh.sendWhatInBlock on
        // the next full map start.
        if (GameTh.sendWhatInBlock) return;

        GameTh.sendWhatInBlock = true;
        PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        request.writeHeader(4100000);
        sendRequest(request);
        PrBarTh.Stop();
    }

    public static void startGameMap(boolean justLoading)
    {
        // justLoading only reloads map data and redraws the buffer under state 3, then restores
        // the previous state. The full path also resets lag figures, threads and menus, starts the
        // game in state 4 and checks quests on the new map.
        if (justLoading)
        {
            PrBarTh.Set(true);
            ClientState.instance.set(3);
            try
            {
                if (!loadMapStartData()) return;
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                return;
            }
            PrBarTh.setProgress(100);
            // The world camera may scroll one tile past each edge: a 640x480 map with 32-pixel
            // tiles gives limits from -32,-32 with size 704x544.
            cameraWorld.setLimit(-Tile.width, -Tile.height, currentGameMap.widthPx + Tile.width * 2, currentGameMap.heightPx + Tile.height * 2);
            //
            GameCommons.instance.redrawMapBuffer();
            //
            ClientState.instance.revert();
            PrBarTh.Stop();
        }
        else if (justLoading == false)
        {
            PrBarTh.Set(true);
            //
            ClientState.instance.set(3);
            //
            GameTh.sendWhatInBlock = false;
            // Lag figures start fresh on each map so that an old peak is not carried over.
            lagShowTime = 100;
            lagShowTimeLastSecTime = Mystery.currentTimeMillis;
            lagShowTimeCurMax = 0;
            lagTime = 0;
            lagTimeLast = Mystery.currentTimeMillis;
            //
            try
            {
                if (!loadMapStartData()) return;
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                return;
            }
            PrBarTh.setProgress(100);

            cameraWorld.setLimit(-Tile.width, -Tile.height, currentGameMap.widthPx + Tile.width * 2, currentGameMap.heightPx + Tile.height * 2);
            //
            MB.Reset();
            // The map buffer is reset and redrawn before the game loop restarts, so the first
            // frame shows the new map.
            MB.TryRedraw(cameraWorld, currentGameMap, Tiles);
            //
            tryCloseMenuWithNecessaryCheck();
            //
            GameTh.Reset();
            mainTh.reset();
            MenuSupport.instance.curActiveTownInd = -1;
            GameTh.waitChangeMap = false;
            clanLastCheckArenaTime = Mystery.currentTimeMillis;
            //
            GameTh.Set();
            //
            ClientState.instance.set(4);
            //
            if (firstStartGameMap)
            {
                firstStartGameMap = false;
                // The first full start after launch applies the current screen size once, which
                // runs initCameras and rebuilds the double buffer.
                ChangeResolution(cameraScreen.getCw(), cameraScreen.getCh(), false);
            }

            try
            {
                String[] res = QuestStrateg.instance.checkGetnQuestsForDone(currentGameMap, -1, null, Strategist.instance, false);
                // The first array entry is a status and the second a message. Status SUCCESS or
                // CANT_GIVE_REWARD opens OK dialog 185, SUCCESS_FLOAT shows a float text, and any
                // other status shows nothing.
                if (res[0] == "CANT_GIVE_REWARD" || res[0] == "SUCCESS")
                {
                    (new OtherMenuList()).showOKMenu(185, res[1]);
                }
                if (res[0] == "SUCCESS_FLOAT")
                {
                    GameCommons.instance.showFloatText(res[1]);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                GameCommons.instance.showFloatText("Ошибка при попытке сдать квест на карте");
            }
            PrBarTh.Stop();
        }
    }

    public static void fixLag()
    {
        // Meant to be called once per frame. Each gap since the previous call raises the running
        // maximum, and every five seconds that maximum becomes lagShowTime and starts again at 0.
        // With 40 ms frames and one 300 ms stall, lagShowTime becomes 300.
        long ppt;
        ppt = Mystery.currentTimeMillis;
        lagTime = ppt - lagTimeLast;
        lagTimeLast = ppt;
        if (lagTime > lagShowTimeCurMax)
        {
            lagShowTimeCurMax = lagTime;
        }
        if (ppt - lagShowTimeLastSecTime >= 5000)
        {
            lagShowTimeLastSecTime = ppt;
            lagShowTime = lagShowTimeCurMax;
            lagShowTimeCurMax = 0;
        }
    }

    public static String getPlayersInGameFix()
    {
        // Counts above 9 are shown as "9+", so 12 gives "9+" and 7 gives "7".
        return playersInGame > 9 ? "9+" : String.valueOf(playersInGame);
    }

    //
    public static void ChangeResolution(int w, int h, boolean justPaint)
    {
        // Each dimension is clamped to 128..10000, so a width of 100 becomes 128. The result
        // becomes the current size and is saved before the cameras are updated.
        ScreenFullW = w;
        ScreenFullH = h;

        if (ScreenFullW < 128)
        {
            ScreenFullW = 128;
        }
        if (ScreenFullW > 10000)
        {
            ScreenFullW = 10000;
        }
        if (ScreenFullH < 128)
        {
            ScreenFullH = 128;
        }
        if (ScreenFullH > 10000)
        {
            ScreenFullH = 10000;
        }
        //

        ScreenCurW = ScreenFullW;
        ScreenCurH = ScreenFullH;

        //
        SaveMainData(curSaveCode);

        // The screen camera has to be resized before initCameras, which derives the world and
        // battle sizes from it.
        cameraScreen.setCw(ScreenFullW);
        cameraScreen.setCh(ScreenFullH);

        //
        initCameras();
        
        // Render type 2 always uses the low double buffer. The other render types use it only when
        // isEverythingBad is set.
        if (FrameWork.getInstance().getCurrentRenderType() != 2)
        {
            if (!isEverythingBad)
            {
                Mystery.initDoubleBuffer(cameraScreen.getCw(), cameraScreen.getCh());
            }
            else
            {
                Mystery.initDoubleBufferLow(cameraScreen.getCw(), cameraScreen.getCh());
            }
        }
        else
        {
            Mystery.initDoubleBufferLow(cameraScreen.getCw(), cameraScreen.getCh());
        }
        //
        flgs_ClearScreen = true;
        // Game and battle are notified only if they already exist, since a resolution change can
        // happen before startMIDlet creates them.
        if (GameTh != null)
        {
            GameTh.onChangeResolution(cameraScreen.getCw(), cameraScreen.getCh());
        }
        if (battleTh != null)
        {
            battleTh.onChangeResolution(cameraScreen.getCw(), cameraScreen.getCh());
        }
        MenuManager.instance.onChangeResolution(cameraScreen.getCw(), cameraScreen.getCh(), justPaint);
        GameCommons.instance.onChangeResolution();
    }

    public static void changeFontSize(int fs)
    {
        // Takes effect through the saved settings, where the size is stored in the main data
        // record.
        chatFontSize = fs;
        SaveMainData(curSaveCode);
    }

    public static void addEnterName(String name)
    {
        // An existing name only gets a new date, which keeps the list free of duplicates. Settings
        // are saved either way.
        boolean b = true;
        for (int i = 0; i < enteredNames.size(); i++)
        {
            if (((EnterName) enteredNames.elementAt(i)).name.equals(name))
            {
                ((EnterName) enteredNames.elementAt(i)).date = System.currentTimeMillis();
                b = false;
                break;
            }
        }
        if (b)
        {
            enteredNames.addElement(new EnterName(name));
        }
        SaveMainData(curSaveCode);
    }

    //
    public static void SaveMainData(int saveCode)
    {
        // Uses the framework's current render type, which is written as the last byte of the
        // record.
        SaveMainData(saveCode, FrameWork.getInstance().getCurrentRenderType());
    }
    
    public static void SaveMainData(int saveCode, int renderType)
    {
        try
        {
            int i;
            
            // Whatever code is passed becomes curSaveCode, so writing 2 or 3 here also records
            // download progress.
            curSaveCode = saveCode;
            //
            RecordStore RS = innerOpenRecordStore(getRecordStoreBaseName() + "_main_data", true);

            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            DataOutputStream da = new DataOutputStream(ba);
            // Format 30022. The field order written below must match the 30022 case in
            // LoadMainData, and any new field needs a higher version and a new case there.
            da.writeInt(30022); // version
            //
            da.writeInt(lastValidPort);
            da.writeInt(ScreenCurW);
            da.writeInt(ScreenCurH);
            da.writeInt(chatFontSize);
            // данные игрока
            da.writeUTF(newg_name);
            da.writeInt(saveCode);
            //
            da.writeBoolean(drawMiniMap);
            da.writeBoolean(autoGameEnter);
            // save pass
            if (savedPassword != null)
            {
                da.writeBoolean(true);
                da.writeUTF(savedPassword);
            }
            else
            {
                da.writeBoolean(false);
            }
            // resource data
            da.writeByte(strategsLevel);
            da.writeByte(monstersLevel);
            da.writeByte(decorsLevel);
            da.writeByte(tilesLevel);
            da.writeByte(animSpritesLevel);
            // dumping
            da.writeByte(dumpWorkType);
            da.writeBoolean(safeBuffersDisable);
            // cover
            da.writeBoolean(drawCover);
            // animation
            da.writeByte(animationLevel);
            // menu line adding height
            da.writeInt(menuLineAddingHeight);
            //
            da.writeInt(enteredNames.size());
            for (i = 0; i < enteredNames.size(); i++)
            {
                da.writeUTF(((EnterName) enteredNames.elementAt(i)).name);
                da.writeLong(((EnterName) enteredNames.elementAt(i)).date);
            }
            da.writeInt(softLineAddingHeight);
            da.writeBoolean(drawAuras);
            da.writeBoolean(isEverythingBad);
            da.writeInt(touchControlType);
            da.writeByte(renderType);
            //
            da.flush();
            byte[] res = ba.toByteArray();
            // Settings always live in record 1: it is overwritten when present and created as the
            // first record otherwise.
            if (RS.getNumRecords() >= 1)
            {
                RS.setRecord(1, res, 0, res.length);
            }
            else
            {
                RS.addRecord(res, 0, res.length);
            }
            //
            da.close();
            ba.close();
            //
            innerCloseRecordStore(RS);
            //
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public static String getRecordStoreBaseName()
    {
        // All store names start from this string, so a new version_client ignores the stores of
        // older clients.
        return "NewFOWOL " + version_client;
    }
    
    public static String getRecordStoreForNetResourcesName()
    {
        // Protocol 9 and later use a separate store, so resources cached for older protocols are
        // not read back.
        return getRecordStoreBaseName() + "_net_data" + (serverProtocolVersion >= 9 ? "_2" : "");
    }  

    public static void LoadMainData()
    {
        // Defaults apply before reading, so fields missing from older record versions keep these
        // values.
        menuLineAddingHeight = FrameWork.getInstance().getPrefAddingMenuHeight();
        softLineAddingHeight = FrameWork.getInstance().getPrefAddingSoftHeight();
        animationLevel = 0;
        touchControlType = TOUCH_CONTROL_TYPE_DIRECT;
        drawAuras = true;
        isEverythingBad = false;
        
        try
        {
            int pr, l, i, ver, last_load_code, i1;
            boolean removeAll = false;
            //
            RecordStore RS = innerOpenRecordStore(getRecordStoreBaseName() + "_main_data", true);
            StatCollect.fixMesure("LoadMainData openRecordStore");
            curSaveCode = 1;
            // With no record, or an empty one, the defaults stay and a fresh record is written in
            // the current format.
            if (RS.getNumRecords() >= 1)
            {
                StatCollect.fixMesure("LoadMainData getNumRecords");
                byte[] res = RS.getRecord(1);
                StatCollect.fixMesure("LoadMainData getRecord");
                l = res.length;
                if (l > 0)
                {
                    ByteArrayInputStream ba = new ByteArrayInputStream(res);
                    DataInputStream da = new DataInputStream(ba);
                    //
                    ver = da.readInt();
                    //
                    drawMiniMap = true;
                    // Reset before every version branch, so versions that lack these fields keep
                    // the defaults.
                    autoGameEnter = true;       
                    savedPassword = null;
                    drawCover = true;
                    //
                    StatCollect.fixMesure("LoadMainData read ver " + ver);
                    //
                    switch (ver)
                    {
                        // Versions 30017 to 30022 share one layout and differ only in fields at
                        // the end, which are read under "ver >=" checks in ascending order.
                        case 30022:
                        case 30021:
                        case 30020:
                        case 30019:
                        case 30018:
                        case 30017:
                        {
                            //
                            lastValidPort = da.readInt();
                            // размеры экрана не используются
                            da.readInt();
                            da.readInt();
                            //
                            chatFontSize = da.readInt();
                            //
                            newg_name = da.readUTF();
                            last_load_code = da.readInt();
                            curSaveCode = last_load_code;
                            drawMiniMap = da.readBoolean();
                            autoGameEnter = da.readBoolean();
                            if (da.readBoolean()) savedPassword = da.readUTF();
                            else savedPassword = null;
                            // resource data
                            strategsLevel = da.readByte();
                            monstersLevel = da.readByte();
                            decorsLevel = da.readByte();
                            tilesLevel = da.readByte();
                            animSpritesLevel = da.readByte();
                            // dumping
                            dumpWorkType = da.readByte();
                            safeBuffersDisable = da.readBoolean();
                            // cover
                            drawCover = da.readBoolean();
                            //
                            if (ver >= 30018) animationLevel = da.readByte();
                            else da.readByte();
                            //
                            menuLineAddingHeight = da.readInt();
                            // Old records store names first and then the newer fields after them,
                            // which is why the ver checks come after the name loop.
                            StatCollect.fixMesure("LoadMainData read base data");
                            //
                            pr = da.readInt();
                            //
                            for (i = 0; i < pr; i++)
                            {
                                enteredNames.addElement(new EnterName(da.readUTF(), da.readLong()));
                            }
                            //
                            if (ver >= 30019) 
                            {
                                softLineAddingHeight = da.readInt();
                                drawAuras = da.readBoolean();
                            }
                            // 
                            if (ver >= 30020)
                            {
                                isEverythingBad = da.readBoolean();
                            }
                            // 
                            if (ver >= 30021)
                            {
                                touchControlType = da.readInt();
                            }
                            // 
                            if (ver >= 30022)
                            {
                                // The saved render type is applied to the framework right away.
                                // SaveMainData writes it back from the current value.
                                FrameWork.getInstance().setCurrentRenderType(da.readByte());
                            }
                            //
                            StatCollect.fixMesure("LoadMainData read names");
                            //
                            da.close();
                            ba.close();
                        }
                        break;
                        // Versions 30014 to 30016 lack autoGameEnter and the saved password,
                        // except 30016, and skip one or two unused bytes. Anything they do not
                        // hold keeps its default.
                        case 30016:
                        {
                            //
                            lastValidPort = da.readInt();
                            //
                            da.readInt();
                            da.readInt();
                            //
                            chatFontSize = da.readInt();
                            //
                            newg_name = da.readUTF();
                            last_load_code = da.readInt();
                            curSaveCode = last_load_code;
                            drawMiniMap = da.readBoolean();
                            autoGameEnter = da.readBoolean();
                            if (da.readBoolean()) savedPassword = da.readUTF();
                            else savedPassword = null;
                            // resource data
                            strategsLevel = da.readByte();
                            monstersLevel = da.readByte();
                            decorsLevel = da.readByte();
                            tilesLevel = da.readByte();
                            animSpritesLevel = da.readByte();
                            // dumping
                            dumpWorkType = da.readByte();
                            safeBuffersDisable = da.readBoolean();
                            // cover
                            drawCover = da.readBoolean();
                            //
                            da.readByte();
                            da.readByte();
                            StatCollect.fixMesure("LoadMainData read base data");
                            //
                            pr = da.readInt();
                            //
                            for (i = 0; i < pr; i++)
                            {
                                enteredNames.addElement(new EnterName(da.readUTF(), da.readLong()));
                            }
                            //
                            StatCollect.fixMesure("LoadMainData read names");
                            //
                            da.close();
                            ba.close();
                        }
                        break;
                        // Lacks autoGameEnter and the password. Otherwise it matches 30016 and
                        // also skips two bytes.
                        case 30015:
                        {
                            //
                            lastValidPort = da.readInt();
                            //
                            da.readInt();
                            da.readInt();
                            //
                            chatFontSize = da.readInt();
                            //
                            newg_name = da.readUTF();
                            last_load_code = da.readInt();
                            curSaveCode = last_load_code;
                            drawMiniMap = da.readBoolean();
                            // resource data
                            strategsLevel = da.readByte();
                            monstersLevel = da.readByte();
                            decorsLevel = da.readByte();
                            tilesLevel = da.readByte();
                            animSpritesLevel = da.readByte();
                            // dumping
                            dumpWorkType = da.readByte();
                            safeBuffersDisable = da.readBoolean();
                            // cover
                            drawCover = da.readBoolean();
                            //
                            da.readByte();
                            da.readByte();
                            StatCollect.fixMesure("LoadMainData read base data");
                            //
                            pr = da.readInt();
                            //
                            for (i = 0; i < pr; i++)
                            {
                                enteredNames.addElement(new EnterName(da.readUTF(), da.readLong()));
                            }
                            //
                            StatCollect.fixMesure("LoadMainData read names");
                            //
                            da.close();
                            ba.close();
                        }
                        break;
                        // Has a single skipped byte where 30015 has two.
                        case 30014:
                        {
                            //
                            lastValidPort = da.readInt();
                            //
                            da.readInt();
                            da.readInt();
                            //
                            chatFontSize = da.readInt();
                            //
                            newg_name = da.readUTF();
                            last_load_code = da.readInt();
                            curSaveCode = last_load_code;
                            drawMiniMap = da.readBoolean();
                            // resource data
                            strategsLevel = da.readByte();
                            monstersLevel = da.readByte();
                            decorsLevel = da.readByte();
                            tilesLevel = da.readByte();
                            animSpritesLevel = da.readByte();
                            // dumping
                            dumpWorkType = da.readByte();
                            safeBuffersDisable = da.readBoolean();
                            // cover
                            drawCover = da.readBoolean();
                            //
                            da.readByte();
                            StatCollect.fixMesure("LoadMainData read base data");
                            //
                            pr = da.readInt();
                            //
                            for (i = 0; i < pr; i++)
                            {
                                enteredNames.addElement(new EnterName(da.readUTF(), da.readLong()));
                            }
                            //
                            StatCollect.fixMesure("LoadMainData read names");
                            //
                            da.close();
                            ba.close();
                        }
                        break;
                        // The layout ends at drawCover, with no skipped bytes before the name
                        // list.
                        case 30013:
                        {
                            //
                            lastValidPort = da.readInt();
                            //
                            da.readInt();
                            da.readInt();
                            //
                            chatFontSize = da.readInt();
                            //
                            newg_name = da.readUTF();
                            last_load_code = da.readInt();
                            curSaveCode = last_load_code;
                            drawMiniMap = da.readBoolean();
                            // resource data
                            strategsLevel = da.readByte();
                            monstersLevel = da.readByte();
                            decorsLevel = da.readByte();
                            tilesLevel = da.readByte();
                            animSpritesLevel = da.readByte();
                            // dumping
                            dumpWorkType = da.readByte();
                            safeBuffersDisable = da.readBoolean();
                            // cover
                            drawCover = da.readBoolean();
                            //
                            pr = da.readInt();
                            //
                            for (i = 0; i < pr; i++)
                            {
                                enteredNames.addElement(new EnterName(da.readUTF(), da.readLong()));
                            }
                            //
                            da.close();
                            ba.close();
                        }
                        break;
                        case 30012:
                        {
                            //
                            lastValidPort = da.readInt();
                            //
                            mainTh.getWidth();
                            // The width and height calls discard their results. Both stored sizes
                            // are then read and ignored, as in the other versions.
                            mainTh.getHeight();
                            da.readInt();
                            da.readInt();
                            //
                            chatFontSize = da.readInt();
                            //
                            newg_name = da.readUTF();
                            last_load_code = da.readInt();
                            curSaveCode = last_load_code;
                            drawMiniMap = da.readBoolean();
                            // resource data
                            strategsLevel = da.readByte();
                            monstersLevel = da.readByte();
                            decorsLevel = da.readByte();
                            tilesLevel = da.readByte();
                            animSpritesLevel = da.readByte();
                            // dumping
                            dumpWorkType = da.readByte();
                            safeBuffersDisable = da.readBoolean();
                            // cover
                            drawCover = da.readBoolean();
                            //
                            pr = da.readInt();
                            //
                            for (i = 0; i < pr; i++)
                            {
                                enteredNames.addElement(new EnterName(da.readUTF(), da.readLong()));
                            }
                            //
                            da.close();
                            ba.close();
                        }
                        break;
                        // Has no drawCover field, so the default set before the switch stays.
                        case 30011:
                        {
                            //
                            lastValidPort = da.readInt();
                            //
                            mainTh.getWidth();
                            mainTh.getHeight();
                            da.readInt();
                            da.readInt();
                            //
                            chatFontSize = da.readInt();
                            //
                            newg_name = da.readUTF();
                            last_load_code = da.readInt();
                            curSaveCode = last_load_code;
                            drawMiniMap = da.readBoolean();
                            // resource data
                            strategsLevel = da.readByte();
                            monstersLevel = da.readByte();
                            decorsLevel = da.readByte();
                            tilesLevel = da.readByte();
                            animSpritesLevel = da.readByte();
                            // dumping
                            dumpWorkType = da.readByte();
                            safeBuffersDisable = da.readBoolean();
                            //
                            pr = da.readInt();
                            //
                            for (i = 0; i < pr; i++)
                            {
                                enteredNames.addElement(new EnterName(da.readUTF(), da.readLong()));
                            }
                            //
                            da.close();
                            ba.close();
                        }
                        break;
                        // Stores one level byte, read as strategsLevel minus one, so a stored 3
                        // becomes 2. The clamp below keeps the result within 0..4.
                        case 30010:
                        {
                            //
                            lastValidPort = da.readInt();
                            //
                            da.readInt();
                            da.readInt();
                            //
                            chatFontSize = da.readInt();
                            //
                            newg_name = da.readUTF();
                            last_load_code = da.readInt();
                            curSaveCode = last_load_code;
                            drawMiniMap = da.readBoolean();
                            // resource data
                            strategsLevel = da.readByte() - 1;
                            // dumping
                            dumpWorkType = da.readByte();
                            safeBuffersDisable = da.readBoolean();
                            //
                            pr = da.readInt();
                            //
                            for (i = 0; i < pr; i++)
                            {
                                enteredNames.addElement(new EnterName(da.readUTF(), da.readLong()));
                            }
                            //
                            da.close();
                            ba.close();
                        }
                        break;
                        // Has no graphics levels or cache mode, so those stay at their current
                        // values.
                        case 30009:
                        {
                            //
                            lastValidPort = da.readInt();
                            //
                            da.readInt();
                            da.readInt();
                            //
                            chatFontSize = da.readInt();
                            //
                            newg_name = da.readUTF();
                            last_load_code = da.readInt();
                            curSaveCode = last_load_code;
                            drawMiniMap = da.readBoolean();
                            //
                            pr = da.readInt();
                            //
                            for (i = 0; i < pr; i++)
                            {
                                enteredNames.addElement(new EnterName(da.readUTF(), da.readLong()));
                            }
                            //
                            da.close();
                            ba.close();
                        }
                        break;
                        // Names are stored without dates, so EnterName's one-argument constructor
                        // is used.
                        case 30008:
                        {
                            //
                            lastValidPort = da.readInt();
                            //
                            da.readInt();
                            da.readInt();
                            //
                            chatFontSize = da.readInt();
                            //
                            newg_name = da.readUTF();
                            last_load_code = da.readInt();
                            curSaveCode = last_load_code;
                            drawMiniMap = da.readBoolean();
                            //
                            pr = da.readInt();
                            //
                            for (i = 0; i < pr; i++)
                            {
                                enteredNames.addElement(new EnterName(da.readUTF()));
                            }
                            //
                            da.close();
                            ba.close();
                        }
                        break;
                        // From 30007 down, the other records of the settings store are deleted
                        // after parsing, and the entered names are not restored.
                        case 30007:
                        {
                            removeAll = true;
                            //
                            lastValidPort = da.readInt();
                            //
                            da.readInt();
                            da.readInt();
                            //
                            chatFontSize = da.readInt();
                            //
                            newg_name = da.readUTF();
                            last_load_code = da.readInt();
                            curSaveCode = last_load_code;
                            drawMiniMap = da.readBoolean();
                            da.close();
                            ba.close();
                        }
                        break;
                        // Versions older than 30007 have no port field, so lastValidPort stays
                        // unchanged.
                        case 30006:
                        {
                            removeAll = true;
                            da.readInt();
                            da.readInt();
                            chatFontSize = da.readInt();
                            newg_name = da.readUTF();
                            last_load_code = da.readInt();
                            curSaveCode = last_load_code;
                            drawMiniMap = da.readBoolean();
                            da.close();
                            ba.close();
                        }
                        break;
                        case 30005:
                        {
                            removeAll = true;
                            da.readInt();
                            da.readInt();
                            chatFontSize = da.readInt();
                            newg_name = da.readUTF();
                            last_load_code = da.readInt();
                            curSaveCode = last_load_code;
                            da.close();
                            ba.close();
                        }
                        break;
                        case 30004:
                        {
                            removeAll = true;
                            da.readInt();
                            da.readInt();
                            newg_name = da.readUTF();
                            last_load_code = da.readInt();
                            curSaveCode = last_load_code;
                            da.close();
                            ba.close();
                        }
                        break;
                        case 30003:
                        {
                            removeAll = true;
                            da.readInt();
                            da.readInt();
                            newg_name = da.readUTF();
                            da.close();
                            ba.close();
                        }
                        break;
                        // An unknown version keeps every default and deletes all records except
                        // record 1.
                        default:
                        {
                            removeAll = true;
                            da.close();
                            ba.close();
                        }
                    }
                    //
                    if (removeAll)
                    {
                        // Deletes from the highest id down to 2, leaving record 1 for the rewrite
                        // that follows.
                        for (i = RS.getNumRecords(); i > 1; i--)
                        { // Совсем все скидываем
                            RS.deleteRecord(i);
                        }
                    }
                    StatCollect.fixMesure("LoadMainData removeAll");
                    // удаляем повторяющиеся имена
                    i = 0;
                    // Keeps the first occurrence of each name: [A, B, A] loses index 2. After a
                    // removal, i is moved back one so that the same position is examined again.
                    while (i < enteredNames.size())
                    {
                        for (i1 = 0; i1 < i; i1++)
                        {
                            if (((EnterName) enteredNames.elementAt(i)).name.equals(((EnterName) enteredNames.elementAt(i1)).name))
                            {
                                enteredNames.removeElementAt(i);
                                i--;
                                break;
                            }
                        }
                        i++;
                    }
                    // ограничиваем уровень графики
                    if (strategsLevel < 0) strategsLevel = 0;
                    if (strategsLevel > 4) strategsLevel = 4;
                    //                                     
                    StatCollect.fixMesure("LoadMainData proc names");
                    //
                    innerCloseRecordStore(RS);
                    StatCollect.fixMesure("LoadMainData closeRecordStore");
                    // Rewriting at once converts any older layout into format 30022.
                    SaveMainData(curSaveCode);
                    StatCollect.fixMesure("LoadMainData SaveMainData");
                }
                else
                {
                    innerCloseRecordStore(RS);
                    SaveMainData(curSaveCode);
                }
            }
            else
            {
                innerCloseRecordStore(RS);
                SaveMainData(curSaveCode);
            }
            //
            if (curSaveCode == 2)
            {
                // A stored code of 2 means the last download stopped before SaveMainData(3), so
                // the partly written resource store is deleted.
                try
                {
                    RecordStore.deleteRecordStore(getRecordStoreForNetResourcesName());
                }
                catch (RecordStoreException e)
                {
                    e.printStackTrace();
                }
            }
            //
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        StatCollect.fixMesure("LoadMainData exit");
        
        if (touchControlType != TOUCH_CONTROL_TYPE_TOUCH && touchControlType != TOUCH_CONTROL_TYPE_DIRECT)
            touchControlType = TOUCH_CONTROL_TYPE_TOUCH;
            
        touchControlType = TOUCH_CONTROL_TYPE_TOUCH;
        
        // A browser preference of "key_control" selects direct control instead of touch.
        if (FeastOfWar.browserPrefControl.equalsIgnoreCase("key_control"))
        {
            touchControlType = TOUCH_CONTROL_TYPE_DIRECT;
        }
    }

    public static RecordStore innerOpenRecordStore(String rName, boolean create) throws RecordStoreException
    {
        // Every record store open and close in this class goes through these two helpers.
        return RecordStore.openRecordStore(rName, create);
    }

    public static void innerCloseRecordStore(RecordStore rs) throws RecordStoreException
    {
        rs.closeRecordStore();
    }

    public static DataInputStream connectToRSForNetResources(int rsIndex) throws Exception
    {
        // Returns null when the index is past the last record. Otherwise it returns a stream over
        // a copy of the record, already past its four-byte reply code, and it closes the store
        // before the caller reads.
        connRS = innerOpenRecordStore(getRecordStoreForNetResourcesName(), true);
        if (connRS.getNumRecords() >= rsIndex)
        {
            byte[] res = connRS.getRecord(rsIndex);
            ByteArrayInputStream ba = new ByteArrayInputStream(res);
            DataInputStream da = new DataInputStream(ba);
            da.readInt(); // code saved for me
            innerCloseRecordStore(connRS);
            return da;
        }
        innerCloseRecordStore(connRS);
        return null;
    }

    public static void dumpToRSForNetResources(int rsIndex, byte[] bts) throws Exception
    {
        // Overwrites an existing index, or appends otherwise. Appending gets the next free id, so
        // indices only line up when parts are written in ascending order without gaps.
        connRS = innerOpenRecordStore(getRecordStoreForNetResourcesName(), true);
        if (connRS.getNumRecords() >= rsIndex)
        {
            connRS.setRecord(rsIndex, bts, 0, bts.length);
        }
        else
        {
            connRS.addRecord(bts, 0, bts.length);
        }
        innerCloseRecordStore(connRS);
    }

    //
    public static int[][][] loadInt3(NetRequest request) throws Exception
    {
        int i1;
        // Each level is an int count followed by its items. For example, the input 2, 3, 1, 2, 3,
        // 0 read by loadInt2 gives {{1,2,3},{}}.
        int[][][] res = new int[request.dis.readInt()][][];
        for (i1 = 0; i1 < res.length; i1++)
        {
            res[i1] = loadInt2(request);
        }
        return res;
    }

    public static int[][] loadInt2(NetRequest request) throws Exception
    {
        int i1;
        int[][] res = new int[request.dis.readInt()][];
        for (i1 = 0; i1 < res.length; i1++)
        {
            res[i1] = loadInt1(request);
        }
        return res;
    }

    public static int[] loadInt1(NetRequest request) throws Exception
    {
        int i1;
        int[] res = new int[request.dis.readInt()];
        for (i1 = 0; i1 < res.length; i1++)
        {
            res[i1] = request.dis.readInt();
        }
        return res;
    }

    public static void LoadConstants(NetRequest request)
    {
        try
        {
            int i;
            // The first array of the constants reply is read and discarded.
            loadInt1(request);
            //
            version_server = request.dis.readUTF();
            //
            custom_url_active = request.dis.readBoolean();
            custom_url_value = request.dis.readUTF();
            custom_url_text = request.dis.readUTF();
            custom_url_top = request.dis.readUTF();
            //
            {
                // Help texts, menu titles and hints are three arrays of one shared length, sent
                // one complete array after another.
                MenuSupport.instance.helpTexts = new String[request.dis.readInt()];
                for (i = 0; i < MenuSupport.instance.helpTexts.length; i++)
                {
                    MenuSupport.instance.helpTexts[i] = request.dis.readUTF();
                }
                MenuSupport.instance.helpMenuList = new String[MenuSupport.instance.helpTexts.length];
                for (i = 0; i < MenuSupport.instance.helpTexts.length; i++)
                {
                    MenuSupport.instance.helpMenuList[i] = request.dis.readUTF();
                }
                MenuSupport.instance.helpHintsList = new String[MenuSupport.instance.helpTexts.length];
                for (i = 0; i < MenuSupport.instance.helpTexts.length; i++)
                {
                    MenuSupport.instance.helpHintsList[i] = request.dis.readUTF();
                }
                //
                Enemy.c_AwaySensRadCoof = request.dis.readInt();
                // Every read below must follow the server's exact order. A missed or extra read
                // misaligns all later values, and the resulting exception ends in a fatal report.
                Enemy.c_StartBattleDist = request.dis.readInt();
                Enemy.c_StartInteresDist = request.dis.readInt();
                Enemy.c_MovPatterns = loadInt3(request);
                //
                Strategist.cd_wi = request.dis.readInt();
                Strategist.cd_hi = request.dis.readInt();
                c_serv_SMS_add = request.dis.readInt();
                c_serv_skills = request.dis.readInt();
                c_serv_gold_add = request.dis.readInt();
                c_serv_SMS_cost = request.dis.readUTF();
                c_enemy_levels_dif_weak = request.dis.readInt();
                c_enemy_levels_dif_strong = request.dis.readInt();
                //
                c_serv_jug_cost = request.dis.readInt();
                //
                c_strateg_max_choose = request.dis.readInt();
                // The int that follows is read and discarded.
                c_aspect_dif_val = request.dis.readInt();
                // не используется
                request.dis.readInt();
                //
                c_max_bag_size = request.dis.readInt();
                //
                c_battle_add_for_oppose_elements = request.dis.readInt();
                c_trade_offer_timeout_client = request.dis.readInt();
                c_trade_offer_tax = request.dis.readInt();
                //
                c_serv_class_cost = request.dis.readInt();
                c_clan_create_lvl = request.dis.readInt();
                c_clan_join_lvl = request.dis.readInt();
                c_clan_create_cost = request.dis.readInt();
                c_clan_join_cost = request.dis.readInt();
                c_trade_offer_tax_clan = request.dis.readInt();
                c_clan_teleport_cost = request.dis.readInt();
                c_clan_give_cost = request.dis.readInt();
                c_clan_give_add = request.dis.readInt();
                c_clan_one_member_cost = request.dis.readInt();
                c_clan_min_days_gold_left_in_treasury = request.dis.readInt();
                //
                c_name_min_len = request.dis.readInt();
                c_name_max_len = request.dis.readInt();
                //
                c_pass_min_len = request.dis.readInt();
                c_pass_max_len = request.dis.readInt();
                //
                c_trade_to_gos_cost_procent = request.dis.readInt();
                //
                c_timerBattle = request.dis.readInt();
                //
                c_items_get_on_count = new int[request.dis.readInt()];
                for (i = 0; i < c_items_get_on_count.length; i++)
                {
                    c_items_get_on_count[i] = request.dis.readInt();
                }
                //
                c_serv_rename_cost = request.dis.readInt();
                c_serv_changepass_cost = request.dis.readInt();
                //
                c_player_block_timeout = request.dis.readInt();
                //
                c_master_avail_max_lvl = request.dis.readInt();
                c_photo_max_size = request.dis.readInt();
                c_photo_max_number_for_player = request.dis.readInt();
                //
                c_battle_weak_fire_new = request.dis.readInt();
                //
                c_battle_action_random_min = request.dis.readInt();
                c_battle_action_random_max = request.dis.readInt();
                // The derived width is recomputed here so that it matches the new bounds.
                c_battle_action_random_add = c_battle_action_random_max - c_battle_action_random_min;
                //
                c_vip_cost = new int[request.dis.readInt()];
                for (i = 0; i < c_vip_cost.length; i++)
                {
                    c_vip_cost[i] = request.dis.readInt();
                }
                //
                c_protection_cost = request.dis.readInt();
                c_inventory_cost = request.dis.readInt();
                // 
                c_vip_time_for_one_pay= request.dis.readLong();
                c_protection_time_for_one_pay = request.dis.readLong();
                //
                {
                    int count = request.dis.readInt();
                    for (i=0;i<count;i++)
                    {
                        // Each colour group is a name with three ints, put into the font's shared
                        // table, where a repeated name replaces the earlier entry.
                        MystFont.COLOR_GROUPS.put(request.dis.readUTF(), new int[] { request.dis.readInt(), request.dis.readInt(), request.dis.readInt() }); 
                    }
                }
                //
                request.dis.readInt();
                //
                c_gender_choo_cost = request.dis.readInt();
                //
                {
                    // A count of strings that are read and discarded, kept only to stay in step
                    // with the stream.
                    int pr2 = request.dis.readInt();
                    for (i=0;i<pr2;i++)
                    {
                        request.dis.readUTF();
                    }
                }                
                //
                c_party_fight_tiles = request.dis.readInt();
                //
                c_items_pet_chance_success = loadInt1(request);
                // Pet tables and their chip items are read per stat, each as an array followed by
                // an id and a symbol.
                c_items_pet_cost_chip = loadInt1(request);
                c_items_pet_cost_money = loadInt1(request);
                //
                c_items_pet_speed_inc = loadInt1(request);
                c_items_pet_speed_chip_item_id = request.dis.readInt();
                c_items_pet_speed_chip_item_symb = request.dis.readUTF();
                c_items_pet_pull_inc = loadInt1(request);
                c_items_pet_pull_chip_item_id = request.dis.readInt();
                c_items_pet_pull_chip_item_symb = request.dis.readUTF();
                c_items_pet_friends_inc = loadInt1(request);
                c_items_pet_friends_chip_item_id = request.dis.readInt();
                c_items_pet_friends_chip_item_symb = request.dis.readUTF();
                c_items_pet_answer_inc = loadInt1(request);
                c_items_pet_answer_chip_item_id = request.dis.readInt();
                c_items_pet_answer_chip_item_symb = request.dis.readUTF();
                c_items_pet_paralize_inc = loadInt1(request);
                c_items_pet_paralize_chip_item_id = request.dis.readInt();
                c_items_pet_paralize_chip_item_symb = request.dis.readUTF();
                c_items_pet_poison_inc = loadInt1(request);
                c_items_pet_poison_chip_item_id = request.dis.readInt();
                c_items_pet_poison_chip_item_symb = request.dis.readUTF();
                c_items_pet_hit_dist_inc = loadInt1(request);
                c_items_pet_hit_dist_chip_item_id = request.dis.readInt();
                c_items_pet_hit_dist_chip_item_symb = request.dis.readUTF();
                c_items_pet_health_inc = loadInt1(request);
                c_items_pet_health_chip_item_id = request.dis.readInt();
                c_items_pet_health_chip_item_symb = request.dis.readUTF();
                // upgrade
                c_items_upgrade_chip_item_symb = request.dis.readUTF();
                // The upgrade chip id arrives as a long, unlike the pet chip ids, which are ints.
                c_items_upgrade_chip_item_id = request.dis.readLong();
                c_items_upgrade_cost_chip = loadInt1(request);
                c_items_upgrade_cost_money = loadInt1(request);
                c_items_upgrade_chance = loadInt1(request);
                c_items_upgrade_power_inc = loadInt1(request);
                // vip
                c_vip_exp_coof = new String[request.dis.readInt()];
                // VIP coefficients arrive as three string arrays, each with its own count.
                for (i=0;i<c_vip_exp_coof.length;i++)
                {
                    c_vip_exp_coof[i] = request.dis.readUTF();
                }
                c_vip_money_coof = new String[request.dis.readInt()];
                for (i=0;i<c_vip_money_coof.length;i++)
                {
                    c_vip_money_coof[i] = request.dis.readUTF();
                }
                c_vip_drop_coof = new String[request.dis.readInt()];
                for (i=0;i<c_vip_drop_coof.length;i++)
                {
                    c_vip_drop_coof[i] = request.dis.readUTF();
                }  
                //
                Battle.c_rage_Add = request.dis.readInt();
                // The battle tuning that follows is stored in Battle's static fields, not in this
                // class.
                Battle.c_rage_Sub = request.dis.readInt();
                Battle.c_rage_Colors = loadInt1(request);
                Battle.c_rage_Levels = loadInt1(request);
                Battle.c_rage_Coofs_int = loadInt1(request);
                //
                Battle.c_battle_action_random_min = request.dis.readInt(); // ms
                Battle.c_battle_action_random_max = request.dis.readInt(); // ms            
                //
                Battle.c_rage_AddVal = request.dis.readInt();       
                Battle.c_rage_AddTime = request.dis.readInt();             
                Battle.c_rage_cost = request.dis.readInt();
                //            
                Battle.c_battle_add_power_legioner_vs_higher = request.dis.readInt();
                // This int is read and discarded.
                request.dis.readInt();
                Battle.c_fix_ai_refresh_time = request.dis.readInt();
                //
                Battle.c_InertSpeed = request.dis.readInt();
                //
                Battle.c_JumpOffsets = loadInt2(request);
                //
                Battle.c_btl_fieldSize = new int[2];
                // The field size and margins are two ints each, stored as new two-element arrays.
                Battle.c_btl_fieldSize[0] = request.dis.readInt();
                Battle.c_btl_fieldSize[1] = request.dis.readInt();
                Battle.c_battle_field_margins = new int[2];
                Battle.c_battle_field_margins[0] = request.dis.readInt();
                Battle.c_battle_field_margins[1] = request.dis.readInt();
                Battle.c_HorrorTime = request.dis.readInt();
                Battle.c_OkopTime = request.dis.readInt();
                Battle.c_JumpPause = request.dis.readInt();
                Battle.c_ClosetsDist = request.dis.readInt();
                Battle.c_DyingTime = request.dis.readInt();
                Battle.c_JumpSpeed = request.dis.readInt();
                Battle.c_JumpDist = request.dis.readInt();
                Battle.c_PoisonTime = request.dis.readInt();
                Battle.c_battle_InertSpeed = request.dis.readInt();
                Battle.c_AcidTime = request.dis.readInt();
                Battle.c_battle_weak_fire_new = request.dis.readInt();
                Battle.c_RegenTime = request.dis.readInt();
                Battle.c_battle_min_time_between_hits = request.dis.readInt();
                Battle.c_all_apply_atacks_time = request.dis.readInt();
                Battle.c_all_finish_atacks_time = request.dis.readInt();
                Battle.CD_H = request.dis.readInt();
                Battle.CD_W = request.dis.readInt();
                Battle.CD_HW = request.dis.readInt();
                Battle.CD_HH = request.dis.readInt(); 
                Battle.c_battle_time_between_actions_temporal = request.dis.readInt();
                //
                Battle.c_rage_Bushs = loadInt1(request);
                //
                c_timerAgree = request.dis.readInt();
                c_clan_treasure_max_percents_per_day = request.dis.readInt();
                c_market_min_cost_percent = request.dis.readInt();
                c_market_max_cost_percent = request.dis.readInt();
                c_market_place_cost_percent = request.dis.readInt();
                c_battle_reject_item_name = request.dis.readUTF();
                c_battle_max_ping_for_pause = request.dis.readLong();
                //
                c_enemy_power_switch_color = request.dis.readInt();
                //
                c_clan_max_description_len = request.dis.readInt();
                // 
                c_items_upgrade_chip_item_on_market = request.dis.readBoolean();
                c_items_pet_speed_chip_item_on_market = request.dis.readBoolean();
                c_items_pet_pull_chip_item_on_market = request.dis.readBoolean();
                c_items_pet_answer_chip_item_on_market = request.dis.readBoolean();
                c_items_pet_friends_chip_item_on_market = request.dis.readBoolean();
                c_items_pet_paralize_chip_item_on_market = request.dis.readBoolean();
                c_items_pet_poison_chip_item_on_market = request.dis.readBoolean();
                c_items_pet_hit_dist_chip_item_on_market = request.dis.readBoolean();
                c_items_pet_health_chip_item_on_market = request.dis.readBoolean();
                //
                c_share_vk_image_url = request.dis.readUTF();
                //
                c_quests_max_count = request.dis.readInt();
                //
                c_trading_expires_time = request.dis.readLong();
                c_trading_items_max_count = request.dis.readInt();
                //
                c_trading_after_change_time_protection = request.dis.readInt();
                // 
                StringResources.c_chat_channels_names_new = new String[request.dis.readShort()];
                // These string arrays use short counts, unlike the int counts used above.
                for (i=0;i<StringResources.c_chat_channels_names_new.length;i++)
                {
                    StringResources.c_chat_channels_names_new[i] = request.dis.readUTF();
                }
                //
                StringResources.c_chat_sex_symb = new String[request.dis.readShort()];
                for (i=0;i<StringResources.c_chat_sex_symb.length;i++)
                {
                    StringResources.c_chat_sex_symb[i] = request.dis.readUTF();
                }
                //
                StringResources.c_chat_class_symb = new String[request.dis.readShort()];
                for (i=0;i<StringResources.c_chat_class_symb.length;i++)
                {
                    StringResources.c_chat_class_symb[i] = request.dis.readUTF();
                }         
                //
                Battle.c_step_back_allow_time = request.dis.readInt();
                Battle.c_unit_atack_start_cooldown_part_1000 = request.dis.readInt();
                Battle.c_unit_death_time_before_remove = request.dis.readInt();
                Battle.c_unit_jump_height = request.dis.readInt();
                //
                c_fast_fight_party_join_for_client_pixels_x = request.dis.readInt();
                c_fast_fight_party_join_for_client_pixels_y = request.dis.readInt();
                //
                Battle.c_battle_rage_push_min_rnd_d3 = request.dis.readInt();
                Battle.c_battle_rage_push_max_rnd_d3 = request.dis.readInt();
                Battle.c_battle_rage_push_100 = request.dis.readInt();
                Battle.c_rage_distance = request.dis.readInt();
            }
            //
        }
        catch (Exception e)
        {
            // Any failure stops at the fatal screen without a network report, leaving constants
            // partly updated.
            SendMistace("Can't load constants", false, true, e);
        }
    }

    public static void LoadSomeData(boolean byDump) throws Exception
    {
        // Loads race data, sprites, bodies, decorations, tiles, heads, creatures and the world
        // map, in this fixed order. Each step either reads record curStore of the net resource
        // store (byDump) or requests it and saves it there, so both paths must advance curStore
        // identically. loadCommonData passes true only when dumping is on.
        NetRequest request = new NetRequest();
        //
        int curStore = 4;
        // Record 4 follows the identification, skills and constants records 1 to 3.
        PrBarTh.setText((byDump ? "[Кэш]" : "[Сеть]") + "Описание рас");
        if (byDump)
        {
            if (dumping) request.dis = connectToRSForNetResources(curStore);
        }
        else
        {
            request = smallReq(1000000, 970, dumping);
            if (dumping)
            {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes = null;
            }
        }
        PrBarTh.setText("Расы получены");
        StrategRace.loadAllFromStream(request.dis);
        request.dis.close();
        //
        curStore++;
        
        // Render type 1 fetches the sprite sheet in phases, one record per phase. The phase count
        // comes from the skills reply in loadCommonData.
        if (FrameWork.getInstance().getCurrentRenderType() == 1)
        {
            short i;
            for (i = 0; i < ImagesGlobal.strategGameImagesPhasesCount; i++)
            {
                //
                PrBarTh.setText((byDump ? "[Кэш]" : "[Сеть]") + "Игровые спрайты" + " " + (i + 1) + "/" + ImagesGlobal.strategGameImagesPhasesCount);
                if (byDump)
                {
                    if (dumping) request.dis = connectToRSForNetResources(curStore);
                }
                else
                {
                    request = smallReq(1000000, 971, strategsLevel, i, dumping);
                    if (dumping)
                    {
                        dumpToRSForNetResources(curStore, request.savedBytes);
                        request.savedBytes = null;
                    }
                }
                //
                ImagesGlobal.loadStrategGameImages(request.dis, i);
                request.dis.close();
                //
                curStore++;
            }
        }
        else
        {
            // Other render types take the sprites through ImagesCach.loadCach, which returns the
            // next record index to use.
            curStore = ImagesCach.loadCach("Игровые спрайты", "Игровые спрайты", curStore, 
                    new int[] { decorsLevel, monstersLevel, (drawAuras ? 0 : 1), strategsLevel }, byDump, dumping, 990);
            ImagesGlobal.setStrategGameImage(ImagesCach.getImage(ImagesCach.lastName));
        }
        //
        PrBarTh.setText((byDump ? "[Кэш]" : "[Сеть]") + "Описание программных анимации");
        if (byDump)
        {
            if (dumping) request.dis = connectToRSForNetResources(curStore);
        }
        else
        {
            request = smallReq(1000000, 972, dumping);
            if (dumping)
            {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes = null;
            }
        }
        //
        StrategProgramAnim.loadAllFromStream(request.dis);
        request.dis.close();
        //
        curStore++;
        PrBarTh.setText((byDump ? "[Кэш]" : "[Сеть]") + "Описание спрайтов");
        if (byDump)
        {
            if (dumping) request.dis = connectToRSForNetResources(curStore);
        }
        else
        {
            if (FrameWork.getInstance().getCurrentRenderType() == 2)
            {
                // Render type 2 sends all four levels, including the aura flag, as extra ints,
                // while the others send only strategsLevel.
                request = smallReq(1000000, 991, new int[] { decorsLevel, monstersLevel, (drawAuras ? 0 : 1), strategsLevel }, dumping);
            }
            else
            {
                request = smallReq(1000000, 973, strategsLevel, dumping);
            }
            if (dumping)
            {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes = null;
            }
        }
        //
        StrategAnimSprite.loadAllFromStream(request.dis, ImagesGlobal.strategGameImages);
        //
        request.dis.close();
        //
        curStore++;
        //
        PrBarTh.setText((byDump ? "[Кэш]" : "[Сеть]") + "Описание спрайтов в игре");
        if (byDump)
        {
            if (dumping) request.dis = connectToRSForNetResources(curStore);
        }
        else
        {
            request = smallReq(1000000, 974, strategsLevel, dumping);
            if (dumping)
            {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes = null;
            }
        }
        //
        StrategAnimGroup.loadAllFromStream(request.dis);
        //
        request.dis.close();
        //
        curStore++;
        //
        if (FrameWork.getInstance().getCurrentRenderType() == 2)
        {
            // Render type 2 loads one combined land and decor image set. The others load bodies,
            // decor, lands, heads and effects separately, each advancing curStore.
            curStore = ImagesCach.loadCach("Графика\rземель", "Графика\rземли", curStore, 
                new int[] { tilesLevel, decorsLevel }, byDump, dumping, 968);
        }
        else
        {
            curStore = ImagesCach.loadCach("Графика\rтел", "Графика\rтела", curStore, 
                new int[] { monstersLevel }, byDump, dumping, 910);
            curStore = ImagesCach.loadCach("Графика\rдекора", "Графика\rдекора", curStore, 
                new int[] { decorsLevel }, byDump, dumping, 920);
            curStore = ImagesCach.loadCach("Графика\rземель", "Графика\rземли", curStore, 
                new int[] { tilesLevel }, byDump, dumping, 930);
            curStore = ImagesCach.loadCach("Графика\rголов", "Графика\rголовы", curStore, 
                new int[] { monstersLevel }, byDump, dumping, 940);
            curStore = ImagesCach.loadCach("Графика\rэффектов", "Графика\rэффекта", curStore, 
                new int[] { 0 }, byDump, dumping, 950);
        }
        //       
        if (FrameWork.getInstance().getCurrentRenderType() == 1)
        {
            curStore = ImagesCach.loadCach("Дополнительные спрайты", "Дополнительные спрайты", curStore, 
                new int[] { }, byDump, dumping, 997);
        }               
        PrBarTh.setText((byDump ? "[Кэш]" : "[Сеть]") + "Дополнительные спрайты");
        if (byDump)
        {
            if (dumping) request.dis = connectToRSForNetResources(curStore);
        }
        else
        {
            if (FrameWork.getInstance().getCurrentRenderType() == 2)
            {
                request = smallReq(1000000, 995, new int[] { tilesLevel, decorsLevel, monstersLevel, (drawAuras ? 0 : 1), strategsLevel }, dumping);
            }
            else
            {
                request = smallReq(1000000, 996, dumping);
            }
            if (dumping)
            {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes = null;
            }
        }
        //
        ImagesGlobal.loadAddingAnimSprites(request.dis);
        //
        if (FrameWork.getInstance().getCurrentRenderType() == 2)
        {
            {
                ImageLevelAreaDesc smallFontImageDesc = new ImageLevelAreaDesc(request.dis);
                ImageLevelAreaDesc clanFontImageDesc = new ImageLevelAreaDesc(request.dis);
                fontSmall = new MystFont(smallFontImageDesc.img, smallFontImageDesc.rx, smallFontImageDesc.ry, smallFontImageDesc.rw, smallFontImageDesc.rh, 8, 8, null, "/Data/All/FontAnim/", 200, 1);
                // Reads fontClan.src before fontClan is replaced on the next line, so these two
                // lines must stay in this order. The clan font must already exist from
                // loadCommonData.
                FrameWork.getInstance().replaceInImage(clanFontImageDesc.img, fontClan.src, clanFontImageDesc.rx, clanFontImageDesc.ry);
                fontClan = new MystFont(clanFontImageDesc.img, clanFontImageDesc.rx, clanFontImageDesc.ry, clanFontImageDesc.rw, clanFontImageDesc.rh, 8);
            }
        }
        request.dis.close();
        //
        curStore++;
        PrBarTh.setText((byDump ? "[Кэш]" : "[Сеть]") + "Получение\rтел");
        if (byDump)
        {
            if (dumping) request.dis = connectToRSForNetResources(curStore);
        }
        else
        {
            if (FrameWork.getInstance().getCurrentRenderType() == 2)
            {
                request = smallReq(1000000, 992, new int[] { decorsLevel, monstersLevel, (drawAuras ? 0 : 1), strategsLevel }, dumping);
            }
            else
            {
                request = smallReq(1000000, 961, monstersLevel, dumping);
            }
            if (dumping)
            {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes = null;
            }
        }
        PrBarTh.setText("Тела\rполучены");
        //
        Bodys = new Body[request.dis.readInt()];
        // The body count precedes the records, and each Body reads its own data from the stream.
        for (int i = 0; i < Bodys.length; i++)
        {
            PrBarTh.setText("Тело\r" + i + "/" + Bodys.length);
            Bodys[i] = new Body(request.dis);
        }
        request.dis.close();
        //
        curStore++;
        PrBarTh.setText((byDump ? "[Кэш]" : "[Сеть]") + "Получение\rдекора");
        if (byDump)
        {
            if (dumping) request.dis = connectToRSForNetResources(curStore);
        }
        else
        {
            if (FrameWork.getInstance().getCurrentRenderType() == 2)
            {
                request = smallReq(1000000, 969, new int[] { tilesLevel, decorsLevel, monstersLevel, (drawAuras ? 0 : 1), strategsLevel }, dumping);
            }
            else
            {
                request = smallReq(1000000, 962, decorsLevel, dumping);
            }
            if (dumping)
            {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes = null;
            }
        }
        PrBarTh.setText("Декор\rполучен");
        // Reset here so that maxima from an earlier load cannot exceed the new set.
        decorMaxLeft = 0;
        decorMaxRight = 0;
        decorMaxTop = 0;
        decorMaxBottom = 0;
        //
        Vector tempV = new Vector();
        //       
        Decors = new Decor[request.dis.readInt()];
        for (int i = 0; i < Decors.length; i++)
        {
            PrBarTh.setText("Декорация\r" + i + "/" + Decors.length);
            Decors[i] = new Decor(request.dis);
            Decor decor = Decors[i];
            if (decor.w2 > decorMaxLeft)
            {
                decorMaxLeft = decor.w2;
            }
            if (decor.w2 > decorMaxRight)
            {
                decorMaxRight = decor.w2;
            }
            if (decor.Offset > decorMaxTop)
            {
                decorMaxTop = decor.Offset;
            }
            if (decor.height - decor.Offset > decorMaxBottom)
            {
                decorMaxBottom = decor.height - decor.Offset;
            }
            //
            if (decor.style >= 0)
            {
                // Indices are gathered in a Vector first because the number of matching
                // decorations is known only after the loop.
                tempV.addElement(new Integer(i));
            }
        }
        //
        triangleDecors = new int[tempV.size()];
        for (int i = 0; i < tempV.size(); i++)
        {
            triangleDecors[i] = ((Integer) tempV.elementAt(i)).intValue();
        }
        //
        curStore++;
        PrBarTh.setText((byDump ? "[Кэш]" : "[Сеть]") + "Получение\rземель");
        if (byDump)
        {
            if (dumping) request.dis = connectToRSForNetResources(curStore);
        }
        else
        {
            // Render type 2 asks for request 967 with tile and decor levels, the others for 963
            // with the tile level only.
            request = smallReq(1000000, FrameWork.getInstance().getCurrentRenderType() == 2 ? 967 : 963, 
                    (FrameWork.getInstance().getCurrentRenderType() == 2 ? new int[] { tilesLevel, decorsLevel } : new int[] { tilesLevel }), dumping);            
            if (dumping)
            {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes = null;
            }
        }
        PrBarTh.setText("Земли\rполучены");
        Tiles = new Tile[request.dis.readInt()];
        for (int i = 0; i < Tiles.length; i++)
        {
            PrBarTh.setText("Земля\r" + i + "/" + Tiles.length);
            Tiles[i] = new Tile(request.dis, i);
        }
        // Run only after every tile has been read.
        Tile.calculateConstants();
        request.dis.close();
        //
        curStore++;
        PrBarTh.setText((byDump ? "[Кэш]" : "[Сеть]") + "Получение\rголов");
        if (byDump)
        {
            if (dumping) request.dis = connectToRSForNetResources(curStore);
        }
        else
        {
            if (FrameWork.getInstance().getCurrentRenderType() == 2)
            {
                request = smallReq(1000000, 993, new int[] { decorsLevel, monstersLevel, (drawAuras ? 0 : 1), strategsLevel }, dumping);
            }
            else
            {
                request = smallReq(1000000, 964, monstersLevel, dumping);
            }
            if (dumping)
            {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes = null;
            }
        }
        PrBarTh.setText("Головы\rполучены");
        Heads = new Head[request.dis.readInt()];
        for (int i = 0; i < Heads.length; i++)
        {
            PrBarTh.setText("Голова\r" + i + "/" + Heads.length);
            Heads[i] = new Head(request.dis);
        }
        request.dis.close();
        //
        curStore++;
        PrBarTh.setText((byDump ? "[Кэш]" : "[Сеть]") + "Получение\rсуществ");
        if (byDump)
        {
            if (dumping) request.dis = connectToRSForNetResources(curStore);
        }
        else
        {
            if (FrameWork.getInstance().getCurrentRenderType() == 2)
            {
                // Request 994, or 965 outside render type 2, carries animation sprites before the
                // aura types. Request 966 carries only the aura types, which is why the reads
                // below depend on drawAuras.
                request = smallReq(1000000, (drawAuras ? 994 : 966), (drawAuras ? new int[] { decorsLevel, monstersLevel, (drawAuras ? 0 : 1), strategsLevel } : new int[] { animSpritesLevel }), dumping);
            }
            else
            {
                request = smallReq(1000000, (drawAuras ? 965 : 966), animSpritesLevel, dumping);
            }
            if (dumping)
            {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes = null;
            }
        }
        PrBarTh.setText("Существа\rполучены");
        // Creature types come first in the stream, so Legionery.LoadTypes must run before the
        // sprite and aura reads.
        Legionery.LoadTypes(request);
        //
        if (drawAuras)
        {
            ImagesGlobal.loadAnimSprites(request.dis);
            loadAuraTypes(request.dis, true);
        }
        else
        {
            loadAuraTypes(request.dis, false);
        }
        request.dis.close();
        //
        curStore++;
        
        PrBarTh.setText((byDump ? "[Кэш]" : "[Сеть]") + "Получение\rкарты мира");
        if (byDump)
        {
            if (dumping) request.dis = connectToRSForNetResources(curStore);
        }
        else
        {
            request = smallReq(1000000, 71, dumping);
            if (dumping)
            {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes = null;
            }
        }
        {
            PrBarTh.setText("Карта получена");
            // Grid origin and step for the world map, followed by a byte count and that many bytes
            // of image data.
            c_world_map_zero_pos_x = request.dis.readInt();
            c_world_map_zero_pos_y = request.dis.readInt();
            c_world_map_step_x = request.dis.readInt();
            c_world_map_step_y = request.dis.readInt();
            byte[] arr = new byte[request.dis.readInt()];
            request.dis.read(arr);
            c_world_map_image = Image.createImage(arr, 0, arr.length);
            //
            request.dis.close();
        }
    }

    public static void loadCommonData() throws Exception
    {
        // Record 1 holds the last identification reply. Its id matching the server's current id
        // lets resources come from cache. The method then syncs the clock, reads payment flags and
        // the clan font, and loads the rest from network or cache.
        PrBarTh.setText("[Сеть]\rИдентификация");
        boolean loadFromNet = true;
        if (dumping)
        {
            // A missing record yields -1. The identification request is still sent so that the map
            // cache version is received in either case.
            DataInputStream dis = connectToRSForNetResources(1);
            int id;
            if (dis != null)
            {
                id = dis.readInt();
                dis.close();
            }
            else
            {
                id = -1;
            }
            //
            NetRequest request = smallReq(1000000, 10, true);
            int id_old = request.dis.readInt();
            c_maps_cach_data_version = request.dis.readInt();
            // 
            if (id_old == id)
            {
                loadFromNet = false;
            }
            // The new reply replaces record 1, so the next start compares against the current id.
            dumpToRSForNetResources(1, request.savedBytes);
        }

        PrBarTh.setText("[Сеть]Время");
        NetRequest request = new NetRequest(false);
        // The clock offset is client time minus server time: a client at 1000000 and a server at
        // 998000 gives 2000 ms. Any reply other than 8000021 leaves the chat offset unchanged.
        request.writeHeader(8000020);
        sendRequest(request);
        if (request.dis.readInt() == 8000021)
        {
            long serverTime = request.dis.readLong();
            long deltaTime = ((new Date()).getTime()) - serverTime;
            Chat.instance.setDeltaTimeClientServer(deltaTime);
        }

        PrBarTh.setText("[Сеть]Шрифты");
        request = smallReq(1000000, 130, false);
        c_paymentsCustom2PayEnabled = request.dis.readBoolean();
        c_paymentsCustomNextPayEnabled = request.dis.readBoolean();
        int i;
        c_paymentsCustomByPlatformEnabled = new boolean[request.dis.readInt()];
        for (i=0;i<c_paymentsCustomByPlatformEnabled.length;i++)
        {
            c_paymentsCustomByPlatformEnabled[i] = request.dis.readBoolean();
        }
        c_paymentsNativeByPlatformEnabled = new boolean[request.dis.readInt()];
        for (i=0;i<c_paymentsNativeByPlatformEnabled.length;i++)
        {
            c_paymentsNativeByPlatformEnabled[i] = request.dis.readBoolean();
        }
        // The clan font is built from the rest of this reply. Render type 2 later relies on it in
        // LoadSomeData.
        fontClan = new MystFont(request.dis, 8);

        // сохранение для возможности 
        // пересохранения с новым кодом
        if (curSaveCode != 3)
        {
            // A code other than 3 means the last download did not finish, so everything is fetched
            // again.
            loadFromNet = true;
        }
        if (settingsChanged)
        {
            loadFromNet = true;
        }

        // Даные с сервера
        if (loadFromNet)
        {
            // Code 2 is saved before downloading. If the client stops mid-download, the next
            // LoadMainData finds 2 and clears the resource store.
            SaveMainData(2);
        }
        PrBarTh.setProgress(70);

        if (loadFromNet)
        {
            //
            //  получаем навыки
            boolean saveBytes = false;
            if (dumping)
            {
                saveBytes = true;
            }
            //
            request = new NetRequest(saveBytes);
            PrBarTh.setText("[Сеть]Получение\rнавыков");
            // The strategsLevel byte selects the skills data. The reply also carries the sprite
            // phase count used by LoadSomeData, and it is saved as record 2.
            request.writeHeader(1000000);
            request.dos.writeInt(1);
            request.dos.writeByte(strategsLevel);
            sendRequest(request);
            request.dis.readInt();
            // Дампим
            if (dumping)
            {
                dumpToRSForNetResources(2, request.savedBytes);
                request.savedBytes = null;
            }
            //
            PrBarTh.setText("Навыки\rполучены");
            ImagesGlobal.strategGameImagesPhasesCount = request.dis.readInt();
            Skill.LoadSkills(request);
            //
            PrBarTh.setProgress(75);
            // Получаем константы
            PrBarTh.setProgress(80);
            request = new NetRequest(saveBytes);
            PrBarTh.setText("[Сеть]Получение\rпараметров");
            // The constants request sends the client id and a false flag. Its reply is saved as
            // record 3 and parsed by LoadConstants.
            request.writeHeader(1000000);
            request.dos.writeInt(3);
            request.dos.writeUTF(c_VersionID);
            request.dos.writeBoolean(false);
            sendRequest(request);
            request.dis.readInt();
            // Дампим
            if (dumping)
            {
                dumpToRSForNetResources(3, request.savedBytes);
                request.savedBytes = null;
            }
            PrBarTh.setText("Загрузка\rпараметров");
            LoadConstants(request);
            //
            PrBarTh.setProgress(85);
            //
            LoadSomeData(false);
            //
            PrBarTh.setProgress(95);
        }
        //
        else // данные уже были
        {
            // The cached path reads records 2 and 3 the same way and then sends request 11 to the
            // server.
            request = new NetRequest();
            PrBarTh.setText("[Кэш]Получение\rнавыков");
            request.dis = connectToRSForNetResources(2);
            ImagesGlobal.strategGameImagesPhasesCount = request.dis.readInt();
            Skill.LoadSkills(request);
            request.dis.close();
            //
            PrBarTh.setText("[Кэш]Получение\rпараметров");
            request.dis = connectToRSForNetResources(3);
            LoadConstants(request);
            request.dis.close();
            //
            LoadSomeData(true);
            //
            smallReq(1000000, 11, false);
        }
        // Code 3 is saved last, which marks the cache as complete for the next start.
        PrBarTh.setText("Данные\rполучены");
        //
        SaveMainData(3);
    }

    public static void initCameras()
    {
        //
        Com.cameraWorld.setCw(Com.cameraScreen.getCw());
        // Without fontBig no bars are subtracted. With a 320-pixel screen, a 20-pixel soft-key bar
        // and 40-pixel slots, world gets 300 and battle gets 320 - 22 - 42 = 256.
        Com.cameraWorld.setCh(Com.cameraScreen.getCh() - (Com.fontBig != null ? GUIHandler.getSoftkeyHeight(Com.fontBig, GameCommons.instance.guiSoftSpacing) : 0));        
        Com.cameraBattle.setCw(Com.cameraScreen.getCw());
        Com.cameraBattle.setCh(Com.cameraScreen.getCh() - (Com.fontBig != null ? GUIHandler.getSoftkeyHeight(Com.fontBig, GameCommons.instance.guiSoftSpacing) + 2 : 0) 
                - (Com.fontBig != null ? BattleTh.getSlotHeight() + 2 : 0));   
    }
    
    public static void applyGlobalSettings()
    {
        // Animated GUI is on only at animationLevel 0.
        GameCommons.instance.guiAnimate = (animationLevel == 0);
    }

    public static boolean LoadMostNecesory()
    {
        // Clamps the screen to 128..10000, loads settings, resolves dumping, builds fonts, GUI
        // resources, menus, cameras and the double buffer, and returns whether the screen camera
        // covers the clamped size.
        boolean sizeOk = true;
        CoverTh = new Cover();
        chatFontSize = 8;
        ScreenFullW = mainTh.getWidth();
        ScreenFullH = mainTh.getHeight();
        if (ScreenFullW < 128)
        {
            ScreenFullW = 128;
        }
        if (ScreenFullW > 10000)
        {
            ScreenFullW = 10000;
        }
        if (ScreenFullH < 128)
        {
            ScreenFullH = 128;
        }
        if (ScreenFullH > 10000)
        {
            ScreenFullH = 10000;
        }
        ScreenCurW = ScreenFullW;
        ScreenCurH = ScreenFullH;
        cameraScreen.setCw(ScreenCurW);
        cameraScreen.setCh(ScreenCurH);
        // данные
        LoadMainData();
        // The main store is opened just to measure it. DUMP_CHECK needs its size plus available
        // space to reach 512000 bytes.
        try
        {
            RecordStore RS = innerOpenRecordStore(getRecordStoreBaseName(), true);
            //
            switch (dumpWorkType)
            {
                case DUMP_CHECK:
                    if (RS.getSize() + RS.getSizeAvailable() < 512000)
                    {
                        dumping = false;
                    }
                    break;
                case DUMP_IGNORE:
                    dumping = true;
                    break;
                case DUMP_NO:
                    dumping = false;
                    break;
            }
            innerCloseRecordStore(RS);
        }
        catch (RecordStoreException e1)
        {
            e1.printStackTrace();
        }
        // проверка границ
        if (ScreenCurW < 128)
        {
            ScreenCurW = 128;
        }
        if (ScreenCurW > 10000)
        {
            ScreenCurW = 10000;
        }
        if (ScreenCurH < 128)
        {
            ScreenCurH = 128;
        }
        if (ScreenCurH > 10000)
        {
            ScreenCurH = 10000;
        }
        //
        if (cameraScreen.getCw() < ScreenCurW || cameraScreen.getCh() < ScreenCurH)
        {
            // sizeOk turns false only if the screen camera is smaller than the clamped current
            // size.
            sizeOk = false;
        }

        //
        
        applyGlobalSettings();
        
        cameraScreen.setCw(ScreenCurW);
        cameraScreen.setCh(ScreenCurH);
        CoverTh.loadData();
        // fontSmall must exist before fontBig, because isEverythingBad derives fontBig from it.
        fontSmall = new MystFont("/Data/All/Font2.png", "/Data/All/FontAnim/", 8, 8, false, 200, 1);
        if (isEverythingBad)
        {
            fontBig = new MystFont(fontSmall, StringResources.FONT_ACCORDINGS);
        }
        else
        {
            fontBig = new MystFont("/Data/All/font_big.png", "/Data/All/font_anim_big/", 8, 16, false, 200, 1);
        }
        fontDigitGame = new MystFont("/Data/All/font_digit_game.png", null, 8, 10, new int[] 
            { 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 13, 11, 26, 5, 14, 146, 143, 0 }, 200, 0);
        fontDigitGameRed = new MystFont("/Data/All/font_digit_game_red.png", null, 8, 10, new int[] 
            { 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 13, 11, 26, 5, 14, 146, 143, 0, 88, 67, 86, 66 }, 200, 0);
        //
        try
        {
            GUIHandler.loadResources();
            GUIDecorator.loadResources(drawCover);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Menus use fontBig and the digit font, with line and soft-key spacing of 2 plus the saved
        // extra heights. GameCommons takes the same values.
        MenuManager.instance.init(fontBig, fontDigitGame, GameCommons.instance.guiAnimate, 2 + menuLineAddingHeight, 2 + softLineAddingHeight, 1, cameraScreen.getCw(), cameraScreen.getCh());
        GameCommons.instance.guiFont = fontBig;
        GameCommons.instance.guiLineSpacing = 2 + menuLineAddingHeight;
        GameCommons.instance.guiSoftSpacing = 2 + softLineAddingHeight;
        //
        initCameras();
        if (FrameWork.getInstance().getCurrentRenderType() != 2)
        {
            if (!isEverythingBad)
            {
                Mystery.initDoubleBuffer(cameraScreen.getCw(), cameraScreen.getCh());
            }
            else
            {
                Mystery.initDoubleBufferLow(cameraScreen.getCw(), cameraScreen.getCh());
            }
        }
        else
        {
                Mystery.initDoubleBufferLow(cameraScreen.getCw(), cameraScreen.getCh());
        }
        //
        return sizeOk;
    }

    //
    public static Vector addFontsAndGuiForAtlasing(Vector vect)
    {
        // Adds every font and GUI image to the list. makeAtlas then adds the global images and
        // hands everything to the framework; startMIDlet calls this only for render type 2.
        fontSmall.addForAtlasing(vect);
        fontBig.addForAtlasing(vect);
        fontDigitGame.addForAtlasing(vect);
        fontDigitGameRed.addForAtlasing(vect);
        fontRed.addForAtlasing(vect);
        fontGreen.addForAtlasing(vect);
        GUIHandler.addForAtlasing(vect);
        GUIDecorator.addForAtlasing(vect);
        return vect;
    }
    
    public static Vector addGlobalImagesForAtlasing(Vector vect)
    {
        return ImagesGlobal.addForAtlasing(vect);
    }
    
    public static void makeAtlas()
    {
        FrameWork.getInstance().makeAtlasImagesWithPallette(addGlobalImagesForAtlasing(addFontsAndGuiForAtlasing(new Vector())), true);
    }

    //
    public static byte[] rint = new byte[4];

    /**
     * Reads four bytes from the game socket, with rint as the buffer. A closed stream, or 120 s
     * without a single new byte, returns -1.
     */
    public static int ReadInt()
    {
        try
        {
            int a, py = 0, u;
            long startRep = System.currentTimeMillis();
            while (py < 4)
            {
                u = net_pdis.read(rint, py, 4 - py);
                if (u == -1)
                {
                    return -1;
                }
                if (u > 0)
                {
                    startRep = System.currentTimeMillis();
                    py += u;
                }
                else if (System.currentTimeMillis() - startRep >= 1000l * 120)
                {
                    return -1;
                }
                Thread.yield();
            }
            // Each byte is sent as its value minus 128, so adding 128 gives back 0..255. The bytes
            // are least significant first: -84, -127, -128, -128 decode to 44 + 1*256 = 300.
            a = rint[0] + 128;
            int b = rint[1] + 128;
            int c = rint[2] + 128;
            int d = rint[3] + 128;
            py = 0;
            return ((a << (8 * py++))) | ((b << (8 * py++))) | ((c << (8 * py++))) | ((d << (8 * py++)));
        }
        catch (Exception e)
        {
            SendMistace("ERROR in read int is " + e.toString(), true, true, e);
            return -1;
        }
    }

    /**
     * Running totals of request and reply bytes, including length prefixes.
     */
    public static long sentBytes = 0;
    public static long getBytes = 0;
    public static long lastSendRequestTime = System.currentTimeMillis();
    public static boolean isActiveRequest = false;
    /**
     * Guards the whole write-then-read of a request, so replies cannot be read by the wrong
     * caller.
     */
    private final static Object sendLock = new Object();

    public static boolean sendRequest(NetRequest request)
    {
        return sendRequest(request, true);
    }

    public static boolean sendRequest(NetRequest request, boolean fullRead)
    {
        // The timestamps and isActiveRequest mark a request in progress. The finally block clears
        // the flag on every path.
        lastSendRequestTime = System.currentTimeMillis();
        isActiveRequest = true;
        try
        {
            int pr;
            // done starts true and is cleared by any failure. pr holds the reply length, or a
            // marker of the stage that failed.
            request.done = true;
            pr = -10000;
            try
            {
                synchronized (sendLock) // только один может отдавать команду на сервер на отправку - это гарантия того, 
                                        // что сетевые данные (запрос, ответ) записаны в местный парсер последовательно и правильно
                {
                    sentBytes += request.net_bdos.size();
                    byte[] pb1 = request.net_bdos.toByteArray();
                    request.net_bdos.reset();
                    // The first four bytes of the buffer are overwritten with the payload length,
                    // so every request must start with four reserved bytes. A 304-byte buffer
                    // sends 300 as -84, -127, -128, -128.
                    int sz = pb1.length - 4;
                    pb1[0] = (byte) ((sz & 0xFF) - (128));
                    pb1[1] = (byte) (((sz >> 8) & 0xFF) - (128));
                    pb1[2] = (byte) (((sz >> 16) & 0xFF) - (128));
                    pb1[3] = (byte) (((sz >> 24) & 0xFF) - (128));
                    //
                    pr = -11000;
                    net_os.write(pb1);
                    net_os.flush();
                    pb1 = null;
                    //
                    request.net_bdos.close();
                    request.dos.close();
                    request.net_bdos = null;
                    request.dos = null;
                    //
                    pr = ReadInt();
                    // Reply lengths below 1 or above 2097152 bytes count as failure. With fullRead
                    // false, the length is read but the body is left unread.
                    if (pr < 1) request.done = false;
                    else if (pr > 2097152) request.done = false;
                    else if (fullRead)
                    {
                        getBytes += pr + 4;
                        byte[] pb = new byte[pr];
                        int py = 0, u;
                        long startRep = System.currentTimeMillis();
                        //
                        while (py < pr)
                        {
                            u = net_pdis.read(pb, py, pr - py);
                            if (u == -1)
                            {
                                pr = -13000;
                                request.done = false;
                                break;
                            }
                            if (u > 0)
                            {
                                startRep = System.currentTimeMillis();
                                py += u;
                            }
                            else
                            {
                                // Gives up after 120 s without progress, which resets each time
                                // bytes arrive.
                                if (System.currentTimeMillis() - startRep >= 1000L * 120)
                                {
                                    pr = -12000;
                                    request.done = false;
                                    break;
                                }
                            }
                            Thread.yield();
                        }
                        if (request.done)
                        {
                            // The reply body is handed to the request, where callers read it
                            // through request.dis.
                            request.incomeBytes(pb, true);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                System.out.println("SendRequest error");
                request.done = false;
                SendMistace("ERROR in SendRequest is " + e.toString(), true, false, e);
            }
            // Any failure reports the stage marker over the network and shows the fatal screen.
            // The request's done flag is returned either way.
            if (request.done == false)
            {
                System.out.println("SendRequest error");
                SendMistace("BAD in SendRequest is " + pr + " ", true, false, null);
                showFatalScreen("Соединение с сервером потеряно. Перезапустите игру.");
            }
        }
        finally
        {
            lastSendRequestTime = System.currentTimeMillis();
            isActiveRequest = false;
        }
        return request.done;
    }

    public static void showFatalScreen(String text)
    {
        // Stops the timer and progress bar, closes and locks menus, and shows the OK dialog with
        // the text over the black screen. Text input and chat are shut down only when
        // mainTh.stopPaint is set.
        GameCommons.instance.stopTimer();
        //
        PrBarTh.Stop();
        if (mainTh.stopPaint)
        {
            textWrite.totalExit();

            Chat.chatWindow.diactivate();
        }
        MenuManager.instance.closeMenu();
        MenuManager.instance.lockMenu();
        if (BlackTh != null)
        {
            BlackTh.setLockReplace(true);
        }
        mainTh.reset();
        mainTh.setPFter1(BlackTh);
        (new OtherMenuList()).showOKMenuFast(172, text);
    }

    public static void SendMistace(String s, boolean sendNet, boolean fatal, Exception e)
    {
        try
        {
            String add = "";
            add = s;
            if (e != null)
            {
                // Adds the exception's trace when one is given, and always adds the stacks of all
                // threads.
                add += "\nStack trace:\n" + getStackTrace(e);
            }
            add += "\n== ALL THREADS ==\n" + getAllThreadsStack();
            //
            System.out.println("Browser " + add);
            if (e != null)
            {
                e.printStackTrace();

            }
            //
            if (sendNet)
            {
                System.out.println(s);
                // The network report is one UTF string carrying the player name, client id and
                // message, framed with the same four-byte length encoding as sendRequest.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream os = new DataOutputStream(byteArrayOutputStream);
                os.writeUTF(newg_name + " || " + c_VersionID + " || " + s + add);
                os.flush();
                //
                byte[] arr = byteArrayOutputStream.toByteArray();
                SocketConnection conn = (SocketConnection) Connector.open(c_net_server2 + c_net_mistace_port);
                try
                {
                    OutputStream osi = conn.openDataOutputStream();
                    osi.write((byte) ((arr.length & 0xFF) - (128)));
                    osi.write((byte) (((arr.length >> 8) & 0xFF) - (128)));
                    osi.write((byte) (((arr.length >> 16) & 0xFF) - (128)));
                    osi.write((byte) (((arr.length >> 24) & 0xFF) - (128)));
                    osi.write(arr);
                    osi.flush();
                    os.close();
                }
                finally
                {
                    conn.close();
                }
            }
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }
        //
        if (fatal)
        {
            // Report failures are only printed. With fatal set, the fatal screen is shown even if
            // sending failed.
            showFatalScreen(s);
        }
    }

    public static void printStackTrace(String prefix)
    {
    }

    //
    public static void tryCloseMenuWithNecessaryCheck()
    {
        // Menus 185 and 195 stay open. Any other menu is closed, and startGameMap uses 185 for the
        // quest result dialog it opens.
        boolean close = true;
        if (MenuManager.instance.getCurMenuList()!=null)
        {
            switch (MenuManager.instance.getCurMenuList().getCurMenuId())
            {
                case 185:
                case 195:
                {
                    close = false;
                }
                break;
            }
        }
        if (close)
        {
            MenuManager.instance.closeMenu();
        }        
    }
    
    public static boolean tryMoveToNextMap(int direct)
    {
        // Sends the direction and the player's cell. Reply 6100001 applies the server's changes
        // and returns true, 6100002 shows a blocked-passage message, and anything else returns
        // false silently.
        boolean res = false;
        PrBarTh.Set(true);
        try
        {
            NetRequest request = new NetRequest();
            request.writeHeader(6100000);
            request.dos.writeInt(direct);
            request.dos.writeInt(Strategist.instance.cx);
            request.dos.writeInt(Strategist.instance.cy);
            Com.sendRequest(request);
            try
            {
                int PacketID = request.dis.readInt();
                if (PacketID == 6100001)
                {
                    IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                    res = true;
                }
                else if (PacketID == 6100002)
                {
                    GameCommons.instance.showFloatText("Проход заблокирован");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        PrBarTh.Stop();
        return res;
    }

    /**
     * Runs the blocking socket open on its own thread so that tryPort can give up after a timeout.
     * The lock on this object decides whether the new socket is kept or dropped.
     */
    static class ConnectTask implements Runnable {
        private int port;
        public volatile boolean connected;
        public volatile boolean active;

        /**
         * active is already true at creation, so tryPort's wait loop keeps waiting before run
         * starts.
         */
        ConnectTask(int port) {
            this.port = port;
            this.connected = false;
            this.active = true;
        }

        public void run() {
            this.active = true;
            SocketConnection conn = null;
            try {
                // Opens the game socket and stores it in Com.socket unless tryPort has stopped
                // waiting; tryPort reads it only after connected is set.
                conn = (SocketConnection)Connector.open("socket://win.gamehost.example:" + Integer.toString(this.port));
                // Nagle delay is turned off and keep-alive is turned on.
                conn.setSocketOption(SocketConnection.DELAY, 0);
                conn.setSocketOption(SocketConnection.KEEPALIVE, 1);
                synchronized (this) {
                    if (this.active) {
                        Com.socket = conn;
                        conn = null;
                        this.connected = true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A socket opened after tryPort stopped waiting was not published, so it is closed
            // here.
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                }
            }
            this.active = false;
        }
    }

    // Попытка соединения с сервером: сначала HTTP-проверка способа подключения, затем перебор портов
    public static int connectToServer()
    {
        // флаг, что нужно пересканировать все порты
        boolean needResearch = false;
        // mainConn - порты, которые работают при обычном способе подключения к интернету
        // secondConn - порты для остальных способов подключения
        boolean useMainPort = true;
        // Returns tryPort's code when the last working port answers. When a scan finds a port, it
        // saves that port and returns 4. It returns 1 when scanning fails or an exception occurs.
        int res = 0;
        try
        {
            // проверяем способ подключения
            {
                HttpConnection httpConn = null;
                InputStream is = null;
                try
                {
                    int chr;
                    httpConn = (HttpConnection)Connector.open(Com.c_net_is_main_port_url);
                    int respCode = httpConn.getResponseCode();
                    if (respCode == HttpConnection.HTTP_OK)
                    {
                        StringBuffer sb = new StringBuffer();
                        is = httpConn.openDataInputStream();
                        while ((chr = is.read()) != -1)
                            sb.append((char)chr);
                        // Only a body of exactly "0" selects the second port list, and a failed
                        // check keeps the main list.
                        useMainPort = !sb.toString().equals("0");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    useMainPort = true;
                }
                finally
                {
                    if (is != null)
                        is.close();
                    if (httpConn != null)
                        httpConn.close();

                }
            }

            // выбираем массив с портами, подходящий для нашего способа подключения к интернету
            int usePorts[] = useMainPort ? Com.c_net_ports_main : Com.c_net_ports_second;
            // если рабочий порт ещё не известен, начинаем с первого порта в списке
            if (lastValidPort == -1)
                lastValidPort = usePorts[0];
            
            // пробуем последний рабочий порт
            if (lastValidPort != -1)
            {
                boolean containsLastPortInUsePorts = false;
                for (int i = 0; i < usePorts.length; i++)
                {
                    int port = usePorts[i];
                    if (lastValidPort == port)
                    {
                        containsLastPortInUsePorts = true;
                        break;
                    }
                }
                
                // Если последний рабочий порт не относится к нашему способу подключения, ищем ему замену
                if (containsLastPortInUsePorts)
                {
                    // Пытаемся зайти на игру с нашего последнего рабочего порта
                    if ((res = tryPort(lastValidPort)) == 1)
                    {
                        // A last port that no longer connects is forgotten, and every port in the
                        // list is scanned.
                        lastValidPort = -1;
                        needResearch = true;
                    }
                }
                else
                    needResearch = true;
            }
            else
                needResearch = true;
            
            // перебираем все порты, пока не найдём доступный
            if (needResearch)
            {
                int i;
                // Any result other than 1, including a version mismatch, stops the scan and stores
                // that port.
                for (i = 0; i < usePorts.length; i++)
                {
                    if ((res = tryPort(usePorts[i])) != 1)
                    {
                        lastValidPort = usePorts[i];
                        SaveMainData(curSaveCode);
                        return 4;
                    }
                }
                // No port in the list connected, so the fatal screen is shown, and res keeps 1
                // from the last try.
                showFatalScreen("Не удалось выполнить соединение");
            }
        }
        catch (Exception e)
        {
            res = 1;
        }
        return res;
    }
    
    // возвращает результат подключения:
    // 1	сервер недоступен по нашему способу подключения к интернету
    // 2	версии клиента и сервера не соответствуют
    // 3	на этом порту все хорошо
    public static int tryPort(int portnumber)
    {
        // Each call starts a new ConnectTask thread and waits for it.
        int res = 1;
        try
        {
            PrBarTh.setText("Соединение\rна порт " + portnumber);
            
            ConnectTask connector = new ConnectTask(portnumber);
            Thread t = new Thread(connector);
            
            long beginTime = System.currentTimeMillis();
            t.start();
            // Checks once a second for up to 60 s and stops early once the task connects or gives
            // up.
            while (System.currentTimeMillis() - beginTime < 1000L * 60 && !connector.connected && connector.active)
                Thread.sleep(1000L);
            // Clearing active under the same lock that run uses makes a connection arriving after
            // this point close its socket, instead of replacing socket.
            synchronized (connector)
            {
                if (!connector.connected)
                {
                    connector.active = false;
                    return 1;
                }
            }
            // Streams are taken from the socket the task published and are used by every later
            // sendRequest and ReadInt.
            net_os = socket.openOutputStream();
            net_pdis = socket.openInputStream();
            //
            NetRequest request = new NetRequest();
            // Packet 8000000 carries the client id and a value from the midlet. A reply of 1 means
            // the server accepts this client version.
            request.dos.writeInt(8000000);
            request.dos.writeUTF(c_VersionID);
            request.dos.writeUTF(midlet.someZ89IL());
            sendRequest(request);
            int port = request.dis.readInt(); // 1 - версия подходит
            if (port == 1)
            {
                res = 3;
            }
            else
            {
                res = 2;
            }
            lastConnectTime = System.currentTimeMillis();
            if (res == 3)
            {
                // получение версии сервера
                request = new NetRequest();
                // Request 8000010 asks for the server's protocol version.
                request.dos.writeInt(8000010);
                sendRequest(request);
                int packetId = request.dis.readInt();
                if (packetId == 8000011)
                {
                    serverProtocolVersion = request.dis.readInt();
                }
                if (!isAcceptableServerProtocolVersion(serverProtocolVersion)) // не соответствуем серверу, то отключаемся
                {
                    // A rejected protocol closes the socket and reports a version mismatch.
                    res = 2;
                    try
                    {
                        Com.socket.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return res;
    }

    private static boolean isAcceptableServerProtocolVersion(int protocolVersion)
    {
        // Any protocol version of 0 or more is accepted.
        return protocolVersion >= 0;
    }
    
    //
    public static void startMIDlet()
    {
        // Startup order: event parsers, map buffer, base images and the progress bar, then fonts
        // and sprites, app properties, connection, common data and finally the login or fatal
        // screen.
        IndirectNetworkHandler.instance.clearParsers();
        IndirectNetworkHandler.instance.addParser(new StrategEventsParser());
        IndirectNetworkHandler.instance.addParser(new IndirectEventsParser());
        //
        MB.Create(cameraWorld, Tiles);

        // Images needed by the progress bar are loaded before it is created.
        ImagesGlobal.loadBaseImages();
        
        PrBarTh = new TrackBar();
        PrBarTh.Set(true);

        ClientState.instance.set(1);
        PrBarTh.setProgress(10);
        //
        initFGData();
        try
        {
            // Шрифт
            PrBarTh.setProgress(20);
            PrBarTh.setText("Шрифт");
            // The small digit fonts are shared with battle units right after they are created.
            fontRed = new MystFont("/Data/All/DigitRed.png", null, 8, 8, true, 200, 0);
            fontGreen = new MystFont("/Data/All/DigitGreen.png", null, 8, 8, true, 200, 0);
            //
            BattleUnit.mFont = fontSmall;
            BattleUnit.dGFont = fontGreen;
            BattleUnit.dRFont = fontRed;
            //
            PrBarTh.setProgress(30);
            PrBarTh.setText("Рисунки\rиз клиента");
            // Базовые рисунки
            ImagesGlobal.loadCommonImages();           
            //
            PrBarTh.setProgress(40);
            PrBarTh.setText("Анимации\rиз клиента");
            ImagesGlobal.loadAnimSprites();
            //
            if (FrameWork.getInstance().getCurrentRenderType() == 2)
            {
                // Render type 2 builds the atlas once all local fonts, GUI and sprites are loaded.
                makeAtlas();
            }
            //
            PrBarTh.setProgress(50);
            //
            PrBarTh.setText("Получение\rid");
            try
            {
                // Each property falls back to an empty string when it is missing or reading it
                // fails.
                masterPlayer = midlet.getAppProperty("Master-Player");
                if (masterPlayer == null) masterPlayer = "";
            }
            catch (Exception e)
            {
                masterPlayer = "";
            }
            try
            {
                masterCompany = midlet.getAppProperty("Master-Company");
                if (masterCompany == null) masterCompany = "";
            }
            catch (Exception e)
            {
                masterCompany = "";
            }
            try
            {
                toDownloadURL = midlet.getAppProperty("Download-Url");
                if (toDownloadURL == null) toDownloadURL = "";
            }
            catch (Exception e)
            {
                toDownloadURL = "";
            }
            try
            {
                toOtherClientURL = midlet.getAppProperty("FireIce-Client");
                if (toOtherClientURL == null) toOtherClientURL = "";
            }
            catch (Exception e)
            {
                toOtherClientURL = "";
            }
            // Для регистрации платежных аккаунтов
            if (isFGPays())
            {
                // The client name depends on whether the download URL mentions the other client.
                String clientName = "LastLimit";
                if (toDownloadURL.indexOf("OgneLed") >= 0)
                {
                    clientName = "OgneLed";
                }
                String vers = "full";
                if (vers.indexOf("full_NS") >= 0)
                {
                    vers = "full_NS";
                }
                if (vers.indexOf("full_NF") >= 0)
                {
                    vers = "full_NF";
                }
                toDownloadURL = "http://game.gamehost.example/getclient/getjar.php?specfg=00__jar__" + vers + "__" + clientName + "__" + getFGCopyString();
                masterCompany = "fgames" + getFGCopyNum();
            }
            //
            PrBarTh.setProgress(60);
            PrBarTh.setText("Установка\rсоединения");
            //
            int isConn = connectToServer();
            //
            boolean connectedToWWW = isConn == 3;
            // The common game objects and threads exist only after a successful connection, and
            // loadCommonData fills them from the server.
            flgs_GameRuned = false;
            if (connectedToWWW)
            {
                GameCommons.instance.init();
                //
                GameTh = new Game();
                battleTh = new BattleTh();
                
                PrBarTh.setText("Данные с сервера");
                // Data from server
                loadCommonData();

                // Sizes read by LoadConstants initialise the player.
                Strategist.instance.init((short) Strategist.cd_wi, (short) Strategist.cd_hi);
                //
            }
            PrBarTh.setProgress(100);
            //
            PrBarTh.Stop();
            //
            if (connectedToWWW)
            {
                // Auto-login needs autoGameEnter, a saved password and a name. Otherwise the start
                // menu opens. In both cases the global map thread is started.
                if (autoGameEnter && savedPassword != null && newg_name != null)
                {
                    ClientState.instance.set(12);
                    newg_password = savedPassword;
                    BlackTh.Set();
                    GlobalMapTh.startThread();
                    loginFromMenu("Авто-вход");
                }
                else
                {
                    ClientState.instance.set(2);
                    BlackTh.Set();
                    MenuManager.instance.showMenu(1);
                    GlobalMapTh.startThread();
                }
            }
            else
            {
                ClientState.instance.set(11);
                
                // Code 2 sets afterFatalLoadClient and reports an outdated client. Code 4 asks for
                // a restart after a port scan, and anything else reports no connection.
                if (isConn == 2)
                {
                    Com.afterFatalLoadClient = true;
                    showFatalScreen("Файл игры устарел. Нажмите \"ок\" для получения новой версии игры, или скачайте её на\nwww.gamehost.example\nЕсли установка проходит неудачно, то нужно удалить старую версию игры.");
                }
                else if (isConn == 4)
                {
                    showFatalScreen("Сканирование открытых портов провайдера завершено. Пожалуйста, перезапустите приложение для оптимальной работы.");
                }
                else
                {
                    showFatalScreen("Нет соединения с сервером. Подробности на \rwww.gamehost.example");
                }
            }
            //
        }
        catch (RecordStoreFullException e1)
        {
            // A full record store wipes every store of the application and then asks for a
            // restart.
            String[] list = RecordStore.listRecordStores();
            for (int i = 0; i < list.length; i++)
            {
                try
                {
                    RecordStore.deleteRecordStore(list[i]);
                }
                catch (Exception e)
                {
                }
            }
            SendMistace("Переполнение кеша. Кеш очищен, запустите игру заново.", false, true, e1);
        }
        catch (Exception e)
        {
            SendMistace("Exception in StartMIDlet " + e.toString(), true, true, e);
        }
    }

    // регистрация нового имени (вход)
    public static void tryRegistration()
    {
        // Maps registerHero's codes to screens: 1 saves the name, 2 and 4 reopen the name menu, 3
        // asks again for contact data, and 0 shows the fatal screen.
        int result = registerHero();
        if (1 == result)
        {
            // всё отлично!
            addEnterName(newg_name);
            SaveMainData(curSaveCode);
        }
        else if (result == 2)
        {
            // сюрприз!
            OtherMenuList ml = new OtherMenuList();
            ml.startSelectNameMenu();
            GameCommons.instance.showFloatText("Имя уже занято!");
        }
        else if (result == 3)
        {
            // сюрприз!
            OtherMenuList ml = new OtherMenuList();
            ml.showTextEnter(177, "Введи свой email или номер телефона, по которому с тобой можно связаться в случае необходимости", newg_contact);
            GameCommons.instance.showFloatText("Контактная информация неверна!");
        }
        else if (result == 4)
        {
            // сюрприз!
            OtherMenuList ml = new OtherMenuList();
            ml.startSelectNameMenu();
            GameCommons.instance.showFloatText("Превышена частота регистраций, попробуйте через час.");
        }
        else
        {
            showFatalScreen("Ошибка связи. Перезапустите приложение и повторите попытку.");
        }
    }
    
    public static void removeDeviceBan()
    {
        try
        {
            // Both names are deleted, and a store that is missing is ignored.
            RecordStore.deleteRecordStore(BAN_DEVICE_RECORD_STORE_NAME_OLD);
        }
        catch (Exception e)
        {
        }
        try
        {
            RecordStore.deleteRecordStore(BAN_DEVICE_RECORD_STORE_NAME);
        }
        catch (Exception e)
        {
        }
    }
    
    //
    public static long getBannedDevicePlayerId()
    {
        RecordStore recordStore;
        try
        {
            // Returns the player id stored as the first long of record 1. It returns -1 when
            // neither store opens, the store is empty or reading fails.
            recordStore = RecordStore.openRecordStore(BAN_DEVICE_RECORD_STORE_NAME, false);
        }
        catch (Exception e)
        {
            try
            {
                recordStore = RecordStore.openRecordStore(BAN_DEVICE_RECORD_STORE_NAME_OLD, false);
            }
            catch (Exception e2)
            {
                return -1;
            }
        }
        
        try
        {
            if (recordStore.getNumRecords() < 1)
            {
                return -1;
            }
            byte[] arr = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            //
            ByteArrayInputStream bais = new ByteArrayInputStream(arr);
            DataInputStream dis = new DataInputStream(bais);
            long playerId = dis.readLong();
            dis.close();
            bais.close();
            return playerId;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    // залогиниться
    public static boolean loginToServer(boolean resetIndirectData) throws Exception
    {
        // Indirect data is reset only when asked, so the server's full state can be applied
        // afterwards.
        if (resetIndirectData)
        {
            IndirectNetworkHandler.instance.resetData();
        }
        PlayerGameState.instance.reset();
        NetRequest request = new NetRequest();
        request.writeHeader(1100040);
        request.dos.writeUTF(newg_name);
        request.dos.writeUTF(newg_password);
        request.dos.writeUTF(getSendID());
        request.dos.writeUTF(FrameWork.getInstance().getPlatformName());
        // информация о бане устройства
        long device = getBannedDevicePlayerId();
        request.dos.writeLong(device);
        //
        request.dos.writeUTF("newlastlimit098");
        // The current indirect data versions are sent with the login.
        request.dos.writeByte(IndirectNetworkHandler.instance.getCurDataBigVersion());
        request.dos.writeInt(IndirectNetworkHandler.instance.getCurDataVersion());
        // Known names travel as a count followed by name and date pairs.
        request.dos.writeInt(enteredNames.size());
        for (int i = 0; i < enteredNames.size(); i++)
        {
            EnterName el = ((EnterName) enteredNames.elementAt(i));
            request.dos.writeUTF(el.name);
            request.dos.writeLong(el.date);
        }
        Com.sendRequest(request);
        PacketID = request.dis.readInt();
        if (PacketID == 1100001) {
            // The server's first flag allows the local device ban records to be removed, which
            // happens only if a ban id was sent.
            if (request.dis.readBoolean() && device >= 0) {
                removeDeviceBan();
            }
            if (request.dis.readBoolean()) {
                Strategist.accountEmail = request.dis.readUTF();
            } else {
                Strategist.accountEmail = null;
            }
            // This int is read and discarded before the indirect data.
            request.dis.readInt();
            dontFightAndAction = true;
            //
            FrameWork.getInstance().userLogined(Com.newg_name);
            GlobalMapTh.gmTh.onClientLogined();
            //
            IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
            return true;
        }
        // Each failure code carries its own extra fields, which are read only for that code.
        lastCantLoginCode = request.dis.readInt();
        if (lastCantLoginCode == NOLOGIN_STATE_BANNED)
        {
            loginInfo = request.dis.readUTF();
        }
        if (lastCantLoginCode == NOLOGIN_STATE_NEED_EMAIL)
        {
            if (request.dis.readBoolean()) lastLoginEmail = request.dis.readUTF();
            else lastLoginEmail = null;
        }
        if (lastCantLoginCode == NOLOGIN_STATE_BAN_EMAIL)
        {
            lastLoginLaterTime = request.dis.readLong();
        }
        return false;
    }

    // зарегистрировать нового игрока
    public static int registerHero()
    {
        // Result codes: 1 registered and logged in, 2 name taken, or login right after registering
        // failed with the name cleared, 3 contact rejected, 4 too many registrations, and 0 any
        // other reply or an error.
        privMessHas = false;
        int result = 0;
        try
        {
            PrBarTh.Set(true);

            NetRequest request = new NetRequest();
            request.writeHeader(1100050);
            request.dos.writeUTF(newg_name);
            request.dos.writeUTF(newg_password);
            request.dos.writeInt(newg_pol);
            request.dos.writeInt(newg_sprite);
            request.dos.writeUTF(getSendID());
            request.dos.writeUTF("newlastlimit098");
            request.dos.writeUTF(newg_contact);
            request.dos.writeUTF(masterPlayer);
            request.dos.writeUTF(masterCompany);
            Com.sendRequest(request);
            Com.PacketID = request.dis.readInt();
            if (Com.PacketID == 1100011)
            {
                // A successful registration logs in at once with the same name and password.
                if (loginToServer(true))
                {
                    result = 1;
                }
                else
                {
                    newg_name = "";
                    result = 2;
                }
            }
            else if (Com.PacketID == 1100012)
            {
                // The server may return a corrected name, which replaces the entered one.
                newg_name = request.dis.readUTF();
                result = 2;
            }
            else if (Com.PacketID == 1100013)
            {
                result = 3;
            }
            else if (Com.PacketID == 1100014)
            {
                result = 4;
            }
        }
        catch (Exception e)
        {
            showFatalScreen("Ошибка связи. Перезапустите приложение и повторите попытку.");
        }
        PrBarTh.Stop();
        return result;
    }
    
    public static void ProcessClanActions(int backIndex)
    {
        // Maps a menu index to a clan request code. The default code 994450000 is used for indices
        // not listed, and the progress bar is stopped whatever the result.
        NetRequest request = new NetRequest();
        try
        {
            int code = 994450000;
            boolean withFriend = false;
            switch (backIndex)
            {
                case 105:
                    code = 4480000;
                    break;
                case 108:
                    withFriend = true;
                    code = 4402000;
                    break;
                case 110:
                    withFriend = true;
                    code = 4490010;
                    break;
                case 116:
                    code = 4450000;
                    break;
                case 127:
                    withFriend = true;
                    code = 4404000;
                    break;
                case 128:
                    withFriend = true;
                    code = 4405000;
                    break;
                case 129:
                    withFriend = true;
                    code = 4490000;
                    break;
            }
            request.writeHeader(code);
            // Actions that involve a friend also send the id held in MenuSupport.curFriend.
            if (withFriend) request.dos.writeInt(MenuSupport.instance.curFriend);
            sendRequest(request);
            int p = request.dis.readInt();
            // Success is the request code plus 1, for example 4402000 expects 4402001, and only
            // then is the server's state applied.
            if (p == code+1)
            {
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        PrBarTh.Stop();
    }
}
