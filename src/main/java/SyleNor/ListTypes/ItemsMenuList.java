/*
 * Builds and runs the inventory menus: the slot grid of the player's own worn items (menu 5),
 * another player's items (menu 74), the list of items of one slot type (menu 10), the action list
 * for one item (menu 11), pet training (menu 97) and the choice of an item whose look is changed
 * (menu 207). The static _curItem picked in menu 10 is read by every later step. _sellType,
 * _sellCount and toMarketValue carry sale and repair choices across the number-entry and yes/no
 * dialogs. Actions that cost resources either run executeDelegated at once or pass a Delegate to
 * ServicesMenuList, so the same context runs after a purchase. Each server call sets PrBarTh,
 * writes a header with item index and typeId, reads a reply code, stops PrBarTh and reopens a
 * menu.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Delegate;
import Engine.MathGame;
import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuSnapshotDelegate;
import SyleNor.MenuSupport;

import Moduls.InventoryItem;
import Moduls.ItemSimple;
import Moduls.StrategGraphic;
import Moduls.Strategist;

import Resources.StringResources;

import java.util.Vector;

public class ItemsMenuList extends MenuList
{
	// типы делегаций
	public static final int DELEGATE_SHOW_MY_ITEMS_MENU = 1;
	public static final int DELEGATE_REPAIR_OVERED_ITEMS = 2;
	public static final int DELEGATE_IS_REPAIR = 4;
	public static final int DELEGATE_TO_MARKET = 5;
	public static final int DELEGATE_FORGE_ITEM = 6;
	public static final int DELEGATE_UPGRADE_ITEM = 7;
	public static final int DELEGATE_UPGRADE_PET = 8;
	public static final int DELEGATE_OPEN_ITEM = 9;
	

	// типы вещей для кадого слота
	public static final int[] ITEMS_TYPES_BY_SLOT = new int[]
	{
		 0, 3, 6, 1, 7, 4, 2, 8, 9, 8, 12, 8, 13, 11, 5, 10
	};

	// названия типов всех слотов
	public static final String[] INFOS_BY_SLOT = StringResources.ITEMS_SLOTS;

	// переменные, используемые в большинстве функций
	private static Vector itemsForMutate = new Vector();
	/**
	 * Target chosen in menu 207 and sent by the yes branch of dialog 208 together with the sample
	 * at _curItem.
	 */
	private static InventoryItem forMutateItem = null;
	/**
	 * The useType picked on the slot grid; menu 10 lists only items with this type.
	 */
	private static int _curItemType;
	/**
	 * An index into Strategist.instance.items, not an item id. It is set from itemsEquealsIds when
	 * a row of menu 10 is clicked, and menu 11 range-checks it before use.
	 */
	public static int _curItem;
	/**
	 * Count of items chosen for sale or market; for single-item repair it holds the durability
	 * points to restore, computed in DELEGATE_IS_REPAIR.
	 */
	public static int _sellCount;
	/**
	 * Set to 0 for a sale or repair and 6 for the market; onNumberEnterEvent uses it to route
	 * dialogs 123 and 124.
	 */
	private static int _sellType;
	/**
	 * Pet training key 0..7, equal to the clicked row of menu 97; it indexes petsUpCans and is
	 * passed to getUpgradeByKey.
	 */
	private static byte selectPetUpgradeKey;
	/**
	 * One flag per pet training key, true while that key's level is below the last index of its
	 * increment table; rebuilt each time menu 97 is generated.
	 */
	private static boolean[] petsUpCans = new boolean[8];

	// переменные, используемые в showInventoryMenu
	private static String[] bySlotInfos = new String[ITEMS_TYPES_BY_SLOT.length];
	private static String[] bySlotSymbs = new String[ITEMS_TYPES_BY_SLOT.length];
	/**
	 * Number of inventory items whose type matches the slot; the slot grid ignores a Select on a
	 * slot whose count is below 1.
	 */
	private static int[] bySlotCount = new int[ITEMS_TYPES_BY_SLOT.length];
	/**
	 * Value handed to the inventory display: the first slot of a type gets the count, later slots
	 * of the same type get -1.
	 */
	private static int[] bySlotCount2 = new int[ITEMS_TYPES_BY_SLOT.length];
	/**
	 * Head and body pair for showMonster, or null when the worn item draws no monster.
	 */
	private static int[][] bySlotDrawMob = new int[ITEMS_TYPES_BY_SLOT.length][];
	private static StrategGraphic[] bySlotStrategGraphic = new StrategGraphic[ITEMS_TYPES_BY_SLOT.length];

	// переменные, используемые в TO_MARKET
	private static int toMarketValue = 0;

	// переменные, используемые в DELEGATE_*
	private static int delegateOpenItemInd;
	private static int delegateUpgradeItemInd;
	private static int delegateUpgradePetItemInd;
	private static int delegateUpgradePetKeyInd;


	/**
	 * Uses menu id 106, back menu -1 and an empty list string.
	 */
	public ItemsMenuList()
	{
		this(106, -1, "");
	}
  
	/**
	 * Only menu 11 gets hints. They are one per action row in order 0..12, the same indices
	 * onListClickEvent and the skip list use. Rows 3, 4, 5, 7, 11 and 12 are replaced by
	 * item-specific text in onGenerateHintEvent.
	 */
	public ItemsMenuList(int id, int backMenu, String list) {
		super(id, backMenu, list);
    switch(id) {
		  case 11:
        this.hints = Mystery.vectorFromString(
			"Надеть выбраный предмет|"
			+"Снять выбраный предмет|"
      +"Использовать выбранный предмет прямой сейчас|"
      +"Улучшить качества вещи за чистый пределий или кристаллы|"
      +"Сделать из вещи новую вещь|"
      +"Открыть|"
      +"Открыть максимально возможное количество раз? (сколько хватит места и ключей)|"
      +"Призвать|"
      +"Улучшить характеристики питомца, обучив его|"
      +"Выбери, чтобы сменить внешний вид другой вещи такого же типа, образец будет уничтожен|"
      +"Починить выбранный предмет|"
      +"Отправь вещь на рынок, за $% от выбранной цены|"
      +"Моментально продать предмет за государственную цену"
	  );
        break;
    }
  }
	protected void goBack()
	{
		// Leaving the item list rebuilds the slot grid instead of the parent's back step, so
		// counts and icons reflect any change made meanwhile.
		if (this.curMenuId == 10) showMyItemsMenu(false, false);
		else super.goBack();
	}

	// куда возвращаться из меню
	protected int onGenerateBackIdEvent(int menuId)
	{
		switch (menuId)
		{
			// Menu 5 returns -2 when the grid was opened from the game menu and 0 otherwise; menu
			// 74 goes back to 63.
			case 5: return GameCommons.instance.isFromGameMenu ? -2 : 0;
			case 74: return 63;
		}
		return super.onGenerateBackIdEvent(menuId);
	}

	// над каким пунктом меню находится курсор
	protected void onGenerateHintEvent(int menuId, int itemIndex)
	{
	  switch(menuId) {
		  case 11:
		  // Rows with item-dependent text are handled here; the rest fall back to the static hints
		  // from the constructor.
		  if(itemIndex == 3) {
			InventoryItem item = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
			// For example upgradeLevel 2 with maxUpgrade 5 shows the next level as [+3]; at
			// upgradeLevel 5 it shows the limit text.
			showTopHintText((item.upgradeLevel < item.maxUpgrade ? Mystery.stringFormat("Улучшить предмет до [+%]", String.valueOf(item.upgradeLevel + 1)) : "Предельная заточка"));
		} else if(itemIndex == 4) {
        InventoryItem inventoryItem = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
        showTopHintText(inventoryItem.forgeInfo);
		} else if(itemIndex == 7) {
        InventoryItem inventoryItem = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
			showTopHintText(inventoryItem.spawnDescription);
		} else if(itemIndex == 5) {
        InventoryItem inventoryItem = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
        showTopHintText(inventoryItem.openInfo);
		} else if(itemIndex == 11) {
			// Com.c_market_place_cost_percent fills the '$' marker, so the hint shows the current
			// placement fee.
			showTopHintText(Mystery.stringFormat("Отправь вещь на рынок, за $% от выбранной цены", '$', new String[] {String.valueOf(Com.c_market_place_cost_percent)}));
		} else if(itemIndex == 12) {
			// Replaces "$" with c_trade_to_gos_cost_procent; a value of 50 gives "за 50% от цены".
			showTopHintText("Моментально продать предмет за $% от цены".replace("$", Com.c_trade_to_gos_cost_procent+""));
		} else super.onGenerateHintEvent(menuId, itemIndex);
		break;
		
		
		case 97:
		InventoryItem it = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
		// The hovered row index doubles as the pet training key.
		showTopHintText(getInfoTextForPetUpgrade(itemIndex, it));
		break;
		
		case 207:
			// Hovering a look-change candidate shows that item, read from itemsForMutate by row
			// index.
			InventoryItem item = (InventoryItem)itemsForMutate.elementAt(itemIndex);
			item.showInMenu(this);
			break;
      case 10:
        // Rows of menu 10 are mapped through itemsEquealsIds because worn items are moved to the
        // top and no longer match inventory order.
        InventoryItem item1 = (InventoryItem)Strategist.instance.items.elementAt(MenuSupport.instance.itemsEquealsIds[itemIndex]);
        item1.showInMenu(this);
		break;
	  }
	}

	// когда в инвентаре сменился выбранный слот
	protected void onInventoryChangedEvent(int backMenu, int itemIndex)
	{
		switch (backMenu)
		{
			// Menu 5 is the player's own grid, where a worn item may also draw a monster.
			case 5:
				String info = bySlotInfos[itemIndex];
				boolean drawMob = bySlotDrawMob[itemIndex] != null;
				int mobHead = -1, mobBody = -1;
				if (drawMob)
				{
					mobHead = bySlotDrawMob[itemIndex][0];
					mobBody = bySlotDrawMob[itemIndex][1];
				}
				int count = bySlotCount[itemIndex];
				// With no worn item and 3 items of the slot type, INFOS_BY_SLOT for that slot is
				// shown with 3 put in the '%' marker.
				showTopHintText(info != null ? info : Mystery.stringFormat(INFOS_BY_SLOT[itemIndex], '%', new String[]{String.valueOf(count)}));
				if (drawMob) showMonster(mobHead, mobBody);
				if (bySlotStrategGraphic[itemIndex] != null) showStrateg(bySlotStrategGraphic[itemIndex]);
				break;
			// Menu 74 draws no monster; showOtherItemsMenu leaves every count at 0, so the
			// fallback text shows 0.
			case 74:
				info = bySlotInfos[itemIndex];
				count = bySlotCount[itemIndex];
				showTopHintText(info != null ? info : Mystery.stringFormat(INFOS_BY_SLOT[itemIndex], '%', new String[]{String.valueOf(count)}));
				if (bySlotStrategGraphic[itemIndex] != null) showStrateg(bySlotStrategGraphic[itemIndex]);
				break;
		}
	}

	// когда нажимается "Select" на инвентаре
	protected void onInventorySelectEvent(int backMenu, int itemIndex)
	{
		switch (backMenu)
		{
			case 5:
				// A slot with no items of its type does nothing.
				if (bySlotCount[itemIndex] < 1) break;
				// The filter type is set before menu 10 is shown because the list generation reads
				// it.
				_curItemType = ITEMS_TYPES_BY_SLOT[itemIndex];
				this.showListMenu(10);
				break;
		}
	}

	// когда нажимается "Fix" на инвентаре
	protected void onInventoryFixEvent(int backMenu)
	{
		switch (backMenu)
		{
			case 5:
				// A yes answer to dialog 121 repairs all worn items; a no redraws the grid.
				showYesNoMenu(
				 121
				,"Починить все надетые вещи"
				);
				break;
		}
	}

	// сгерерировать все строчки меню
	protected Vector onGenerateItemsAndSkipsEvent(int menuId)
	{
		// The base rows are fetched first; each case below either extends them, replaces them or
		// ignores them.
		Vector v = super.onGenerateItemsAndSkipsEvent(menuId);

		switch (menuId)
		{
			case 5:
				// Menu 5 is not a list: the grid is drawn here and LIST_IGNORE stops the list from
				// showing.
				showMyItemsMenu(false, false);
				return LIST_IGNORE;
			case 10:
				// сгенерировать список вещей
				int withOdet = 0;
        int num = 0;
        for(int i=0;i<Strategist.instance.items.size();i++) {

          if(((InventoryItem)Strategist.instance.items.elementAt(i)).useType == _curItemType) {
            if(((InventoryItem)Strategist.instance.items.elementAt(i)).state == 1) withOdet++;
            num++;
          }

        }

        // With nothing of this type left, for example after a sale, the menu goes back to the
        // grid.
        if(num == 0) {
          goBack();
          return LIST_IGNORE;
        }
				// Row to inventory index map: worn items fill rows 0..withOdet-1 and the rest
				// follow, each group in inventory order. If items 0 and 2 are unworn and item 1 is
				// worn, withOdet is 1 and the map becomes [1, 0, 2].
				MenuSupport.instance.itemsEquealsIds = new int[num];
        // Both counters start at -1 so the pre-increments below yield 0 for the first row of each
        // group.
        num = num = -1;
        int num2 = -1;
        for(int i=0;i<Strategist.instance.items.size();i++) {
          InventoryItem item = (InventoryItem)Strategist.instance.items.elementAt(i);
          if(item.useType == _curItemType)  {
            if(item.state == 1) {
              // надетые вещи идут в начало списка
              v.insertElementAt("\u025e\u025f"+item.getNameForMenu(), ++num2);
              MenuSupport.instance.itemsEquealsIds[num2] = i;
            } else {
              // Unworn rows start at offset withOdet, right after the worn block.
              MenuSupport.instance.itemsEquealsIds[withOdet + ++num] = i;
              v.addElement(item.getNameForMenu());
            }
          }
        }

				return v;
      case 11:
        // проверить доступноть и состояния и проставить скипы
        if (_curItem < 0 || _curItem >= Strategist.instance.items.size())
        {
          // предмета не существует
          this.showListMenu(10);
          return LIST_IGNORE;
        }
        InventoryItem it = (InventoryItem)Strategist.instance.items.elementAt(_curItem);

        // Skips hide rows by the same indices as the hints; they are cleared first so a previous
        // item's skips do not carry over.
        clearSkips();
        // Put-on and take-off are both hidden when the type has no put-on slots (unless it is type
        // 8 with battleSlot >= 0) or the item is not putonable. Otherwise a worn item hides put-on
        // and an unworn one hides take-off.
        if ((Com.c_items_get_on_count[it.useType] < 1
         && !(it.useType == 8 && it.battleSlot >= 0))
         || !it.putonable)
        {
          // нельзя надеть
          addSkip(0);
          addSkip(1);
        }
        else if (it.state != 0)
        {
          addSkip(0);
        }
        else
        {
          addSkip(1);
        }
        if (!it.useable) addSkip(2);
        // Upgrade is hidden when maxUpgrade is 0 or less; forging is hidden when not available or
        // once the item has any upgrade level.
        if (it.maxUpgrade <= 0) addSkip(3);
        if (!it.forgeAvail || it.upgradeLevel > 0) addSkip(4);
        // openState 0 hides both open rows; states 1 and 3 are told apart only when clicked.
        if (it.openState == 0)
        {
          addSkip(5);
          addSkip(6);
        }
        // Summon and pet training share the isCanSpawn flag.
        if (!it.isCanSpawn)
        {
          addSkip(7);
          addSkip(8);
        }
        if (it.canMutateInd < 0) addSkip(9);

        // Repair is hidden when the cost is negative, durability is already full or there is no
        // maximum durability.
        if(it.repairCost < 0 ||it.durability>=it.maxDurability ||it.maxDurability<=0)addSkip(10);
        // An unsellable item hides both market and sale; one that cannot be resold or is clan-only
        // hides only the market row.
        if(it.unsoldeable) {
					addSkip(11);
					addSkip(12);
				} else if(!it.resell || it.justInClan) {
					addSkip(11);
				}
        // The rows are fetched again from the base after the skips are set and replace the earlier
        // v.
        v = super.onGenerateItemsAndSkipsEvent(menuId);
        break;
			case 97:
				it = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
				// Key k is trainable while its level is below the last index of its table: with a
				// 6-entry table, level 4 gives true and level 5 gives false.
				petsUpCans = new boolean[]
				{
					it.getUpgradeByKey((byte)0) < Com.c_items_pet_speed_inc.length - 1
					,it.getUpgradeByKey((byte)1) < Com.c_items_pet_pull_inc.length - 1
					,it.getUpgradeByKey((byte)2) < Com.c_items_pet_answer_inc.length - 1
					,it.getUpgradeByKey((byte)3) < Com.c_items_pet_friends_inc.length - 1
					,it.getUpgradeByKey((byte)4) < Com.c_items_pet_paralize_inc.length - 1
					,it.getUpgradeByKey((byte)5) < Com.c_items_pet_poison_inc.length - 1
					,it.getUpgradeByKey((byte)6) < Com.c_items_pet_hit_dist_inc.length - 1
					,it.getUpgradeByKey((byte)7) < Com.c_items_pet_health_inc.length - 1
				};
				{
				InventoryItem item = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
				// Each row gets its current level in front, such as "(2)". The row index is used
				// as the key, so rows must be in key order 0..7.
				for (int i = 0; i < v.size(); i++) v.setElementAt("(" + item.getUpgradeByKey((byte)i) + ")" + v.elementAt(i), i);
				}
				break;
			case 207:
				// Candidates are listed in itemsForMutate order so the clicked row indexes that
				// vector directly.
				for (int i = 0; i < itemsForMutate.size(); i++)
				{
					InventoryItem item = (InventoryItem)itemsForMutate.elementAt(i);
					v.addElement(item.getNameForMenu());
				}
				break;
		}
		return v;
	}

	// когда NumberEnter отправил событие Cancel в каком либо пункте меню
	protected void onNumberCancelEvent(int backMenu)
	{
		switch (backMenu)
		{
			// Cancelling the price (123) or the count (124) returns to the item's action list.
			case 123: this.showListMenu(11); break;
			case 124: this.showListMenu(11); break;
		}
	}

	// когда NumberEnter отправил событие Enter в каком либо пункте меню
	public void onNumberEnterEvent(int backMenu, int value)
	{
		switch (backMenu)
		{
			case 123:
				// Market price entered. The fee is value * c_market_place_cost_percent / 100, so a
				// price of 1000 at 5 percent needs 50. If money is short, a gold offer is made
				// whose success resumes DELEGATE_TO_MARKET and whose cancel restores this menu.
				if (_sellType == 6) {
					toMarketValue = value;
					int needMoney = value * Com.c_market_place_cost_percent / 100;
					if( Strategist.instance.GP_Money < needMoney)
					{
						ServicesMenuList.suggestBuyGold(
								new Delegate(this, DELEGATE_TO_MARKET) // при успехе
								,new Delegate(new MenuSnapshotDelegate(this), -1) // при отмене
								,needMoney
								,"Надо %needval\u027c\u027d за отправку на рынок." // сообщение
						);
					}
					else executeDelegated(DELEGATE_TO_MARKET);
					return;
				}
				// Any other sale type returns to the item list.
				this.showListMenu(10);
				break;
			case 124:
				// Sale to the state. Gold is shown when costGold is positive or there is no
				// crystal price: 3 items with costGold 100 at 50 percent show 150. Crystals add
				// count * crysSell.
				if(_sellType == 0) {
				InventoryItem item = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
				_sellCount = value;
				String text = "Продать за";
				if ((item.costGold > 0)||(item.crysSell <= 0)) text = text + " " + (_sellCount * item.costGold * Com.c_trade_to_gos_cost_procent / 100) + "\u027c\u027d";
				if (item.crysSell > 0) text = text + " " + (_sellCount * item.crysSell) + "\u027e\u027f";
				this.showYesNoMenu(119, text);
				return;
			}
			// Market: the price range comes from getFullCost for the chosen count. With a full
			// cost of 2000, a 50 percent minimum and a 300 percent maximum, the bounds are
			// 1000..6000; then dialog 123 asks for the price.
			if(_sellType == 6) {
				_sellCount = value;
				InventoryItem item1 = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
				long cost = item1.getFullCost(_sellCount);
				long minC = cost * Com.c_market_min_cost_percent / 100;
				long maxC = cost * Com.c_market_max_cost_percent / 100;
				this.showNumberEnter(123, (int)minC, (int)maxC, "\u027c\u027d", Mystery.stringFormat("По какой цене? Цена указывается за все вещи. Стоимость размещения на рынке $% от указанной цены.", '$', new String[] {String.valueOf(Com.c_market_place_cost_percent)}));
				return;
			}
			this.showListMenu(10);
			break;
		}
	}

	// когда NumberEnter отправил событие в каком либо пункте меню
	public void onNumberChangedEvent(int backMenu, int value)
	{
	}

	// когда SelectList отправил событие Enter в каком либо пункте меню
	protected void onListClickEvent(int menuId, int itemIndex)
	throws Exception
	{
		InventoryItem it;
		switch (menuId)
		{
			case 10:
				// вещь выбрана показать меню с действиями

        _curItem = MenuSupport.instance.itemsEquealsIds[itemIndex];
				
				it = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
				if(!it.isStable) {
          showFloatMessage("Вещь еще нестабильна\nВернись в город");
          return;
        }
				this.showListMenu(11);
				break;
			case 11:
			{
				// действие над вещью
				it = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
				NetRequest request = null;
				InventoryItem item1;
        InventoryItem inventoryItemCur;
				switch (itemIndex)
				{
					case 0:
					case 1:
					case 2:
            // Put-on and use require a stable item; take-off is allowed even when unstable.
            if((itemIndex == 0 || itemIndex == 2) && !it.isStable) {
              showFloatMessage("Вещь еще нестабильна\nВернись в город");
              break;
            }
						// надеть, снять, использовать
						Com.PrBarTh.Set(true);
						request = new NetRequest();
						try
						{
							// Headers for put on, take off and use; each success reply is the
							// header plus 1. Any of the three success codes is accepted whichever
							// action was sent.
							if (itemIndex == 0) request.writeHeader(4310000);
							else if (itemIndex == 1) request.writeHeader(4320000);
							else request.writeHeader(4332000);
							request.dos.writeInt(_curItem);
							request.dos.writeLong(it.typeId);
							Com.sendRequest(request);
							// sendRequest fills request.dis, so the reply is read from the same
							// request object.
							int p = request.dis.readInt();
							if (p != 4310001
								&& p != 4320001
								&& p != 4332001)
							{
								// не удача
								if (itemIndex == 0) showFloatMessage("Нельзя надеть!");
								else if (itemIndex == 1) showFloatMessage("Нельзя снять!");
								else showFloatMessage("Нельзя использовать!");
							}
							else
							{
								// удачно
								Com.loadStrategWithTrophy(request);
								if (itemIndex == 0) showFloatMessage("Надето!");
								else if (itemIndex == 1) showFloatMessage("Снято!");
								else showFloatMessage("Использовано!");
							}
						}
						catch (Exception e)
						{
							// A failed exchange is only printed; PrBarTh is still stopped and the
							// list reopened.
							e.printStackTrace();
						}
						Com.PrBarTh.Stop();
						this.showListMenu(10);
						break;
					case 3:
						// улучшить (заточка)
						it = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
						// The row stays visible at the limit, so the level is checked again here.
						if (it.upgradeLevel >= it.maxUpgrade)
						{
							showFloatMessage("Достигнут предел");
							break;
						}
						// incVal is the percent for the next level; each changed stat is previewed
						// as base * (100 + incVal) / 100 in long math. Base 40 with incVal 25
						// gives 50. Chip cost, money and chance are read for the current level.
						int incVal = Com.getArrayInRangeVal(Com.c_items_upgrade_power_inc, it.upgradeLevel + 1);
						this.showYesNoMenu(237
						 ,"Нужно "
						 + Com.getArrayInRangeVal(Com.c_items_upgrade_cost_chip, it.upgradeLevel)
						 + Com.c_items_upgrade_chip_item_symb
						 + " "
						 + Com.getArrayInRangeVal(Com.c_items_upgrade_cost_money, it.upgradeLevel)
						 + "\u027c\u027d"
						 + "\n"
						 + "Шанс успеха "
						 + Com.getArrayInRangeVal(Com.c_items_upgrade_chance, it.upgradeLevel)
						 + "%"
						 + (it.changeHitPowerBase == 0 ? "" : ("\n" + (it.changeHitPowerNow + "\u0272\u0273")
						 + " >> " + (((long)it.changeHitPowerBase * (100 + incVal)) / 100) + "\u0272\u0273"))
						 + (it.changeLifeBase == 0 ? "" : ("\n" + (it.changeLifeBase > 0 ? "+" : "") + it.changeLifeNow + "\u028e\u028f")
						 + " >> " + (it.changeLifeBase > 0 ? "+" : "") + (((long)it.changeLifeBase * (100 + incVal)) / 100) + "\u028e\u028f")
						 + (it.changeAtackBase == 0 ? "" : ("\n" + (it.changeAtackNow + "\u026e\u026f"))
						 + " >> " + (((long)it.changeAtackBase * (100 + incVal)) / 100) + "\u026e\u026f")
						 + (it.changeDefenceBase == 0 ? "" : ("\n" + (it.changeDefenceNow + "\u0270\u0271"))
						 + " >> " + (((long)it.changeDefenceBase * (100 + incVal)) / 100) + "\u0270\u0271")
						);
						break;
					case 4:
						// сделать из вещи новую вещь
						executeDelegated(DELEGATE_FORGE_ITEM);
						break;
					case 5:
            inventoryItemCur = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
						// The index is saved before any check, so a later DELEGATE_OPEN_ITEM opens
						// this item.
						delegateOpenItemInd = _curItem;
            if(!inventoryItemCur.isStable) {
              showFloatMessage("Вещь еще нестабильна\nВернись в город");
              break;
            }
						// openState 3 means no durability left and 1 means it can be opened now.
						// Any other state means items are missing: if openItem is set, buying it
						// is offered with the open action as success; otherwise a message is
						// shown.
						if (inventoryItemCur.openState == 3) showFloatMessage("Прочность на нуле");
						else if (inventoryItemCur.openState != 1)
            {
              if(inventoryItemCur.openItem != null) {
                ServicesMenuList.suggestBuyItem(
                        new Delegate(this, DELEGATE_OPEN_ITEM) // при успехе открить
                        ,new Delegate(new MenuSnapshotDelegate(this), 0) // при отмене
                        ,inventoryItemCur.openItem // предмет, которег не хватает
                );
              } else {
                showFloatMessage("Не хватает\rвещей!");
              }
            } else executeDelegated(DELEGATE_OPEN_ITEM);
						break;
					case 6:
            inventoryItemCur = (InventoryItem)Strategist.instance.items.elementAt(_curItem);

            if(!inventoryItemCur.isStable) {
              showFloatMessage("Вещь еще нестабильна\nВернись в город");
              break;
            }

						if (inventoryItemCur.openState == 3) showFloatMessage("Прочность на нуле");
						else if (inventoryItemCur.openState != 1) showFloatMessage("Не хватает\rвещей!");
            else {
							boolean notGo = false;
              Com.PrBarTh.Set(true);
              request = new NetRequest();
              try
              {
                // Opening as many times as possible. On 4339001 the result name is shown in OK
                // dialog 117, and notGo keeps the list from replacing it; closing the dialog opens
                // the list. The rest of the reply is applied in both cases.
                request.writeHeader(4339000);
                request.dos.writeInt(_curItem);
                request.dos.writeLong(inventoryItemCur.typeId);
                Com.sendRequest(request);
                int p = request.dis.readInt();
                if (p == 4339001)
                {
  	                String nameRes = request.dis.readUTF();
	                  this.showOKMenu(117
                                    ,nameRes
                                    );
					    	notGo = true;
								} else showFloatMessage("Неудача");
								IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
              }
              catch (Exception e)
              {
                  e.printStackTrace();
              }
              Com.PrBarTh.Stop();
						if (!notGo) this.showListMenu(10);
            }
					break;
					case 7:
						// призвать
						inventoryItemCur = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
						if(!inventoryItemCur.isStable) {
              showFloatMessage("Вещь еще нестабильна\nВернись в город");
              break;
            }
						// Summoning needs durability above 0.
						if (inventoryItemCur.durability <= 0) showFloatMessage("Прочность на нуле");
						else
						{
							Com.PrBarTh.Set(true);
							request = new NetRequest();
							try
							{
								request.writeHeader(4337000);
								request.dos.writeInt(_curItem);
								request.dos.writeLong(inventoryItemCur.typeId);
								Com.sendRequest(request);
								int p = request.dis.readInt();
								if (p == 4337001) showFloatMessage("Призыв удачен");
								else showFloatMessage("Призыв неудачен");
								IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							Com.PrBarTh.Stop();
							this.showListMenu(10);
						}
						break;
					case 8:
						// улучшить питомца
						showListMenu(97);
						break;
					case 9:
						// сменить внешний вид другой вещи
						if (it.canUse)
						{
							itemsForMutate.removeAllElements();
							for (int i = 0; i < Strategist.instance.items.size(); i++)
							{
								item1 = (InventoryItem)Strategist.instance.items.elementAt(i);
								if (item1.canBeMutatedInd == it.canMutateInd
									 && item1.canBeMutatedInd >= 0
									 && i != _curItem)
								{
									itemsForMutate.addElement(item1);
								}
							}
							if (itemsForMutate.size() <= 0) showFloatMessage("Нет подходящих вещей");
							else showListMenu(207);
						}
						else showFloatMessage("Нельзя использовать!");
						break;
      case 10: // Починить предмет
        // The sale type is reset to 0. If the player's money is below the one-point price computed
        // by MathGame.ceil from repairCost and maxDurability, a gold offer is made; it also
        // carries the price for all missing points.
        _sellType = 0;
        it = (InventoryItem)Strategist.instance.items.elementAt(_curItem);

        if (Strategist.instance.GP_Money < MathGame.ceil(it.repairCost,it.maxDurability)) {
					ServicesMenuList.suggestBuyGold (
							new Delegate(this,DELEGATE_IS_REPAIR) 
							,new Delegate(new MenuSnapshotDelegate(this),-1) 
							,MathGame.ceil(it.repairCost,it.maxDurability) 
							,MathGame.ceil(it.repairCost* (it.maxDurability - it.durability),it.maxDurability) 
							,null
							,null
							,null
					);
				} else executeDelegated(DELEGATE_IS_REPAIR);

        break;

			 case 11: 
					// На рынок
					it = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
					if(!it.isStable) {
		              showFloatMessage("Вещь еще нестабильна\nВернись в город");
		              break;
		            }
					if(it.unsoldeable) {
		              showFloatMessage("Вещь нельзя сбыть");
		              break;
		            }
					
					// Market path: a single item skips the count entry by calling the count
					// handler directly with 1.
					_sellType = 6;
					
					if(it.count == 1) onNumberEnterEvent(124, 1);
					else this.showNumberEnter(124, 1, it.count, "", "Сколько штук продать?");
			break;
			case 12:
				// продать
					it = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
		
					if(!it.isStable) {
		              showFloatMessage("Вещь еще нестабильна\nВернись в город");
		              break;
		            }

					if(it.unsoldeable) {
		              showFloatMessage("Вещь нельзя сбыть");
		              break;
		            }
					
					// Sale path: same count step as the market, with _sellType 0 choosing the sale
					// branch of dialog 124.
					_sellType = 0;
					
					if(it.count == 1 ) onNumberEnterEvent(124, 1);
					else this.showNumberEnter(124, 1, it.count, "", "Сколько штук продать?");
			break;	
      default: break;
			}
				break;
			}
			case 97:
				// Keys already at their limit are rejected here even though their row is shown.
				if (petsUpCans[itemIndex])
				{
					
				selectPetUpgradeKey = (byte)itemIndex;
				String infoText = getInfoTextForPetUpgrade(selectPetUpgradeKey, (InventoryItem)Strategist.instance.items.elementAt(_curItem));
				showYesNoMenu(238
					,infoText
				);
					
				}
				else showFloatMessage("Достигнут предел");
				break;
			case 207:
				// The chosen target is stored for dialog 208; the question names the target first
				// and the sample second.
				forMutateItem = (InventoryItem)itemsForMutate.elementAt(itemIndex);
				InventoryItem inventoryItemCur = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
				showYesNoMenu(208
				 ,Mystery.stringFormat("Уверен что хочешь, чтобы % стал выглядеть как %?\nОбразец будет уничтожен"
				 ,'%'
				 ,new String[]{forMutateItem.getFullName(), inventoryItemCur.getFullName()}
				 )
				);
				break;
		}
	}

	/**
	 * Builds the cost, chance and effect text for one pet key. Each case picks the chip symbol,
	 * the current level and the current and next values from the key's table. Cost and chance are
	 * read by level from shared tables. An unknown key leaves level 0 and empty symbol and effect
	 * text.
	 */
	private String getInfoTextForPetUpgrade(int upgradeKey, InventoryItem inventoryItem)
	{
		String cheapSymb = "";
		int upLvl = 0;
		String textAdd = "";
		
		switch (upgradeKey)
		{
			case 0:
				cheapSymb = Com.c_items_pet_speed_chip_item_symb;
				upLvl = inventoryItem.getUpgradeByKey((byte)0);
				textAdd = Mystery.stringFormat("Сейчас бег питомца увеличен на $%\n", '$', new String[] {Integer.toString(Com.getArrayInRangeVal(Com.c_items_pet_speed_inc, upLvl))})
				 + ((upLvl >= Com.c_items_pet_speed_inc.length - 1) ?
				 "Максимально."
				 : Mystery.stringFormat("После обучения бег станет больше на $%", '$', new String[] {Integer.toString(Com.getArrayInRangeVal(Com.c_items_pet_speed_inc, upLvl + 1))})
				 );
				break;
			case 1:
				cheapSymb = Com.c_items_pet_pull_chip_item_symb;
				upLvl = inventoryItem.getUpgradeByKey((byte)1);
				textAdd = Mystery.stringFormat("Сейчас притягивание питомца $\n", '$', new String[] {Integer.toString(Com.getArrayInRangeVal(Com.c_items_pet_pull_inc, upLvl))})
				 + ((upLvl >= Com.c_items_pet_pull_inc.length - 1) ?
				 "Максимально."
				 : Mystery.stringFormat("После обучения притягивание станет равно $", '$', new String[] {Integer.toString(Com.getArrayInRangeVal(Com.c_items_pet_pull_inc, upLvl + 1))})
				 );
				break;
			case 2:
				cheapSymb = Com.c_items_pet_answer_chip_item_symb;
				upLvl = inventoryItem.getUpgradeByKey((byte)2);
				textAdd = Mystery.stringFormat("Сейчас отдача питомца $%\n", '$', new String[] {Integer.toString(Com.getArrayInRangeVal(Com.c_items_pet_answer_inc, upLvl))})
				 + ((upLvl >= Com.c_items_pet_answer_inc.length - 1) ?
				 "Максимально."
				 : Mystery.stringFormat("После обучения отдача станет $%", '$', new String[] {Integer.toString(Com.getArrayInRangeVal(Com.c_items_pet_answer_inc, upLvl + 1))})
				 );
				break;
			case 3:
				cheapSymb = Com.c_items_pet_friends_chip_item_symb;
				upLvl = inventoryItem.getUpgradeByKey((byte)3);
				textAdd = Mystery.stringFormat("Сейчас усиление от союзников у питомца $%\n", '$', new String[] {Integer.toString(Com.getArrayInRangeVal(Com.c_items_pet_friends_inc, upLvl))})
				 + ((upLvl >= Com.c_items_pet_friends_inc.length - 1) ?
				 "Максимально."
				 : Mystery.stringFormat("После обучения усиление от союзников станет $%", '$', new String[] {Integer.toString(Com.getArrayInRangeVal(Com.c_items_pet_friends_inc, upLvl + 1))})
				 );
				break;
			case 4:
				cheapSymb = Com.c_items_pet_paralize_chip_item_symb;
				upLvl = inventoryItem.getUpgradeByKey((byte)4);
				// Freeze time is turned into text by Mystery.floatToString with 1000 and shown in
				// seconds.
				textAdd = Mystery.stringFormat("Сейчас питомец замораживает на $ с\n", '$', new String[] {Mystery.floatToString(Com.getArrayInRangeVal(Com.c_items_pet_paralize_inc, upLvl), 1000)})
				 + ((upLvl >= Com.c_items_pet_paralize_inc.length - 1) ?
				 "Максимально."
				 : Mystery.stringFormat("После обучения питомец станет замораживать на $ с", '$', new String[] {Mystery.floatToString(Com.getArrayInRangeVal(Com.c_items_pet_paralize_inc, upLvl + 1), 1000)})
				 );
				break;
			case 5:
				cheapSymb = Com.c_items_pet_poison_chip_item_symb;
				upLvl = inventoryItem.getUpgradeByKey((byte)5);
				textAdd = Mystery.stringFormat("Сейчас поджог питомца $% от силы удара\n", '$', new String[] {Integer.toString(Com.getArrayInRangeVal(Com.c_items_pet_poison_inc, upLvl))})
				 + ((upLvl >= Com.c_items_pet_poison_inc.length - 1) ?
				 "Максимально."
				 : Mystery.stringFormat("После обучения поджог станет $% от силы удара питомца", '$', new String[] {Integer.toString(Com.getArrayInRangeVal(Com.c_items_pet_poison_inc, upLvl + 1))})
				 );
				break;
			case 6:
				cheapSymb = Com.c_items_pet_hit_dist_chip_item_symb;
				upLvl = inventoryItem.getUpgradeByKey((byte)6);
				textAdd = Mystery.stringFormat("Сейчас дальность удара питомца увеличена на $%\n", '$', new String[] {Integer.toString(Com.getArrayInRangeVal(Com.c_items_pet_hit_dist_inc, upLvl))})
				 + ((upLvl >= Com.c_items_pet_hit_dist_inc.length - 1) ?
				 "Максимально."
				 : Mystery.stringFormat("После обучения дальность удара станет больше на $%", '$', new String[] {Integer.toString(Com.getArrayInRangeVal(Com.c_items_pet_hit_dist_inc, upLvl + 1))})
				 );
				break;
			case 7:
				cheapSymb = Com.c_items_pet_health_chip_item_symb;
				upLvl = inventoryItem.getUpgradeByKey((byte)7);
				textAdd = Mystery.stringFormat("Сейчас здоровье питомца увеличено на $%\n", '$', new String[] {Integer.toString(Com.getArrayInRangeVal(Com.c_items_pet_health_inc, upLvl))})
				 + ((upLvl >= Com.c_items_pet_health_inc.length - 1) ?
				 "Максимально."
				 : Mystery.stringFormat("После обучения здоровье станет больше на $%", '$', new String[] {Integer.toString(Com.getArrayInRangeVal(Com.c_items_pet_health_inc, upLvl + 1))})
				 );
				break;
		}
		
		// Chip count, money and chance are read at the current level, so they price the step to
		// the next level.
		return "Нужно "
		 + Com.getArrayInRangeVal(Com.c_items_pet_cost_chip, upLvl)
		 + cheapSymb
		 + " "
		 + Com.getArrayInRangeVal(Com.c_items_pet_cost_money, upLvl)
		 + "\u027c\u027d"
		 + "\n"
		 + "Шанс успеха "
		 + Com.getArrayInRangeVal(Com.c_items_pet_chance_success, upLvl)
		 + "%\n"
		 + textAdd
		;
	}

	// когда закрыто окно с сообщением
	public void onOKMenuEvent(int backMenu)
	{
		switch (backMenu)
		{
			// Closing the open-max result dialog returns to the item list.
			case 117:
				this.showListMenu(10);
				break;
		}
	}

	// когда нажимается Yes или No в каком либо пункте меню
	protected void onYesNoEnterEvent(int backMenu, boolean result)
	throws Exception
	{
		// Copy of the selected index at entry, used by the sale and repair branches.
		final int shownItem = _curItem;
		NetRequest request;
		switch (backMenu)
		{
			case 118:
				// сделать новую вещь
				if(result){
					Com.PrBarTh.Set(true);
					request = new NetRequest();
					InventoryItem item = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
					try
					{
						request.writeHeader(4335000);
						request.dos.writeInt(_curItem);
						request.dos.writeLong(item.typeId);
						Com.sendRequest(request);
						int p = request.dis.readInt();
						if (p == 4335001)
						{
							showFloatMessage("+" + request.dis.readUTF());
						}
						else showFloatMessage("Неудача");
						IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Com.PrBarTh.Stop();
					this.showListMenu(10);
				}
				else this.showListMenu(11);
				break;
			case 119:
				// продать
				if(result) {
					Com.PrBarTh.Set(true);
					request = new NetRequest();
					InventoryItem item = (InventoryItem)Strategist.instance.items.elementAt(shownItem);
					try
					{
						request.writeHeader(4330000);
						request.dos.writeInt(shownItem);
						request.dos.writeLong(item.typeId);
						request.dos.writeInt(_sellCount);
						Com.sendRequest(request);
						int p = request.dis.readInt();
						if (p == 4330001)
						{
							IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
							showFloatMessage("Продано!");
						}
						else showFloatMessage("Не продано!");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Com.PrBarTh.Stop();
				}
				this.showListMenu(10);
				break;
			case 120:
				// починить предмет
				if(result) {
					Com.PrBarTh.Set(true);
					request = new NetRequest();
					InventoryItem item = (InventoryItem)Strategist.instance.items.elementAt(shownItem);
					try
					{
						request.writeHeader(4331000);
						request.dos.writeInt(shownItem);
						request.dos.writeLong(item.typeId);
						request.dos.writeInt(_sellCount);
						Com.sendRequest(request);
						int p = request.dis.readInt();
						if (p == 4331001)
						{
							IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
							showFloatMessage("Отремонтировано!");
						}
						else showFloatMessage("Не отремонтировано!");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Com.PrBarTh.Stop();
				}
				this.showListMenu(10);
				break;
			case 121:
				// Answer to the repair-all question from the grid's Fix button.
				if(result) executeDelegated(DELEGATE_REPAIR_OVERED_ITEMS);
				else executeDelegated(DELEGATE_SHOW_MY_ITEMS_MENU);
				break;
			case 208:
				// сменить внешний вид
				if(result) {
					Com.PrBarTh.Set(true);
					request = new NetRequest();
					InventoryItem item = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
					try
					{
						request.writeHeader(4350000);
						request.dos.writeInt(_curItem);
						request.dos.writeLong(item.typeId);
						request.dos.writeInt(Strategist.instance.items.indexOf(forMutateItem));
						request.dos.writeLong(forMutateItem.typeId);
						Com.sendRequest(request);
						int p = request.dis.readInt();
						if (p == 4350001) showFloatMessage("Успех!");
						else showFloatMessage("Неудача");
						IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Com.PrBarTh.Stop();
					this.showListMenu(10);
				}
				else this.showListMenu(11);
				break;
			case 237:
				// Upgrade confirmed. Without isCanUpgradeCheap, a chip purchase is offered only
				// when chips are short and the chip is on the market; otherwise a message is
				// shown, and the upgrade does not start. With it, the money cost is clamped to the
				// last table entry: level 7 with a 5-entry table uses index 4.
				if(result)
				{
					InventoryItem item = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
					delegateUpgradeItemInd = _curItem;
					boolean can = true;
					if (!item.isCanUpgradeCheap)
					{
						if (!Strategist.instance.isEnoughtItems(Com.c_items_upgrade_chip_item_id, Com.getArrayInRangeVal(Com.c_items_upgrade_cost_chip, item.upgradeLevel), false)
						     && Com.c_items_upgrade_chip_item_on_market)
						{
							ServicesMenuList.suggestBuyItem(
									new Delegate(this, DELEGATE_UPGRADE_ITEM) // при успехе
									,new Delegate(new MenuSnapshotDelegate(this), 0) // при отмене
									,new ItemSimple(Com.c_items_upgrade_chip_item_id, Com.getArrayInRangeVal(Com.c_items_upgrade_cost_chip, item.upgradeLevel), Com.c_items_upgrade_chip_item_symb) // предмет, которег не хватает
							);
						}
						else
						{
							showFloatMessage("Не хватает\rвещей!");
						}
						can = false;
					}
					else
					{
						int costMoney = Com.c_items_upgrade_cost_money[Math.min(item.upgradeLevel, Com.c_items_upgrade_cost_money.length - 1)];
						if (Strategist.instance.GP_Money < costMoney)
						{
							Delegate delegate = new Delegate(new MenuSnapshotDelegate(this), 0);
							ServicesMenuList.suggestBuyGold(
									new Delegate(this, DELEGATE_UPGRADE_ITEM) // при успехе
									,delegate // при отмене
									,costMoney
							);
							can = false;
						}
					}
					// если можно то вызвать
					if (can) executeDelegated(DELEGATE_UPGRADE_ITEM);
				}
				else this.showListMenu(11);
				break;
			case 238:
				// Pet training confirmed. Index and key are saved for the delegate, then the key
				// chooses its cheap flag, level, chip id, symbol and market flag. The same checks
				// as the item upgrade follow.
				if(result)
				{
					InventoryItem item = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
					delegateUpgradePetItemInd = _curItem;
					delegateUpgradePetKeyInd = selectPetUpgradeKey;
					boolean isCanCheap = false;
					int upLvl = 0;
					int cheapItemTypeId = 0;
					String cheapItemSymb = "";
					boolean isCheapOnMarketItem = false;
					switch (selectPetUpgradeKey)
					{
						case 0:
							isCanCheap = item.upgradeCheapSpeed;
							upLvl = item.getUpgradeByKey((byte)0);
							cheapItemTypeId = Com.c_items_pet_speed_chip_item_id;
							cheapItemSymb = Com.c_items_pet_speed_chip_item_symb;
							isCheapOnMarketItem = Com.c_items_pet_speed_chip_item_on_market;
							break;
						case 1:
							isCanCheap = item.upgradeCheapPull;
							upLvl = item.getUpgradeByKey((byte)1);
							cheapItemTypeId = Com.c_items_pet_pull_chip_item_id;
							cheapItemSymb = Com.c_items_pet_pull_chip_item_symb;
							isCheapOnMarketItem = Com.c_items_pet_pull_chip_item_on_market;
							break;
						case 2:
							isCanCheap = item.upgradeCheapAnswer;
							upLvl = item.getUpgradeByKey((byte)2);
							cheapItemTypeId = Com.c_items_pet_answer_chip_item_id;
							cheapItemSymb = Com.c_items_pet_answer_chip_item_symb;
							isCheapOnMarketItem = Com.c_items_pet_answer_chip_item_on_market;
							break;
						case 3:
							isCanCheap = item.upgradeCheapFriends;
							upLvl = item.getUpgradeByKey((byte)3);
							cheapItemTypeId = Com.c_items_pet_friends_chip_item_id;
							cheapItemSymb = Com.c_items_pet_friends_chip_item_symb;
							isCheapOnMarketItem = Com.c_items_pet_friends_chip_item_on_market;
							break;
						case 4:
							isCanCheap = item.upgradeCheapParalize;
							upLvl = item.getUpgradeByKey((byte)4);
							cheapItemTypeId = Com.c_items_pet_paralize_chip_item_id;
							cheapItemSymb = Com.c_items_pet_paralize_chip_item_symb;
							isCheapOnMarketItem = Com.c_items_pet_paralize_chip_item_on_market;
							break;
						case 5:
							isCanCheap = item.upgradeCheapPoison;
							upLvl = item.getUpgradeByKey((byte)5);
							cheapItemTypeId = Com.c_items_pet_poison_chip_item_id;
							cheapItemSymb = Com.c_items_pet_poison_chip_item_symb;
							isCheapOnMarketItem = Com.c_items_pet_poison_chip_item_on_market;
							break;
						case 6:
							isCanCheap = item.upgradeCheapHitDist;
							upLvl = item.getUpgradeByKey((byte)6);
							cheapItemTypeId = Com.c_items_pet_hit_dist_chip_item_id;
							cheapItemSymb = Com.c_items_pet_hit_dist_chip_item_symb;
							isCheapOnMarketItem = Com.c_items_pet_hit_dist_chip_item_on_market;
							break;
						case 7:
							isCanCheap = item.upgradeCheapHealth;
							upLvl = item.getUpgradeByKey((byte)7);
							cheapItemTypeId = Com.c_items_pet_health_chip_item_id;
							cheapItemSymb = Com.c_items_pet_health_chip_item_symb;
							isCheapOnMarketItem = Com.c_items_pet_health_chip_item_on_market;
							break;
					}
					boolean can = true;
					if (!isCanCheap)
					{
						// Chips short and sold on the market: buying the missing amount is
						// offered, with training run on success.
						if (!Strategist.instance.isEnoughtItems(cheapItemTypeId, Com.getArrayInRangeVal(Com.c_items_pet_cost_chip, upLvl), false)
					 	 && isCheapOnMarketItem)
						{
							ServicesMenuList.suggestBuyItem(
									new Delegate(this, DELEGATE_UPGRADE_PET) // при успехе
									,new Delegate(new MenuSnapshotDelegate(this), 0) // при отмене
									,new ItemSimple(cheapItemTypeId, Com.getArrayInRangeVal(Com.c_items_pet_cost_chip, upLvl), cheapItemSymb) // предмет, которег не хватает
							);
						}
						else
						{
							showFloatMessage("Не хватает\rвещей!");
						}
						can = false;
					}
					else
					{
						// Money cost at the current level, clamped to the table's last entry.
						int costMoney = Com.c_items_pet_cost_money[Math.min(upLvl, Com.c_items_pet_cost_money.length - 1)];
						if (Strategist.instance.GP_Money < costMoney)
						{
							ServicesMenuList.suggestBuyGold(
									new Delegate(this, DELEGATE_UPGRADE_PET) // при успехе
									,new Delegate(new MenuSnapshotDelegate(this), 0) // при отмене
									,costMoney
							);
							can = false;
						}
					}
					// если можно то вызвать
					if (can) executeDelegated(DELEGATE_UPGRADE_PET);
				}
				else this.showListMenu(97);
				break;
		}
	}

	// Delegate, когда надо зделегировать
	public void executeDelegated(int context)
	{
		switch (context)
		{
			case DELEGATE_SHOW_MY_ITEMS_MENU: showMyItemsMenu(false, false); break;
			case DELEGATE_OPEN_ITEM:
				Com.PrBarTh.Set(true);
				NetRequest request = new NetRequest();
				try
				{
					// Works on the index saved when the open action started, not on _curItem.
					InventoryItem inventoryItem = (InventoryItem)Strategist.instance.items.elementAt(delegateOpenItemInd);
					request.writeHeader(4336000);
					request.dos.writeInt(delegateOpenItemInd);
					request.dos.writeLong(inventoryItem.typeId);
					Com.sendRequest(request);
					int p = request.dis.readInt();
					if (p == 4336001)
					{
						String nameRes = request.dis.readUTF();
						showFloatMessage("+" + nameRes);
					}
					else showFloatMessage("Неудача");
					IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Com.PrBarTh.Stop();
				this.showListMenu(10);
			break;
			case DELEGATE_UPGRADE_ITEM:
				Com.PrBarTh.Set(true);
				request = new NetRequest();
				try
				{
					InventoryItem item = (InventoryItem)Strategist.instance.items.elementAt(delegateUpgradeItemInd);
					request.writeHeader(4334000);
					request.dos.writeInt(delegateUpgradeItemInd);
					request.dos.writeLong(item.typeId);
					Com.sendRequest(request);
					int p = request.dis.readInt();
					// Here the rest of the reply is applied before the code is checked, so state
					// updates on success and on failure.
					IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
					if (p == 4334001) showFloatMessage("Заточка успешна!");
					else showFloatMessage("Заточка не удалась");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Com.PrBarTh.Stop();
				this.showListMenu(10);
				break;
			case DELEGATE_UPGRADE_PET:
				Com.PrBarTh.Set(true);
				request = new NetRequest();
				try
				{
					InventoryItem item = (InventoryItem)Strategist.instance.items.elementAt(delegateUpgradePetItemInd);
					request.writeHeader(4338000);
					// The pet key byte goes first, then index and typeId.
					request.dos.writeByte(delegateUpgradePetKeyInd);
					request.dos.writeInt(delegateUpgradePetItemInd);
					request.dos.writeLong(item.typeId);
					Com.sendRequest(request);
					int p = request.dis.readInt();
					IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
					if (p == 4338001) showFloatMessage("Обучение успешно");
					else showFloatMessage("Обучение не удалось");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Com.PrBarTh.Stop();
				this.showListMenu(10);
				break;
			case DELEGATE_REPAIR_OVERED_ITEMS:
				// Repair all: the server returns the amount spent and how much more is needed. A
				// shortfall above 0 offers gold that retries this context, and cancel redraws the
				// grid. Any other reply code leaves needMore at 0, so the grid is redrawn.
				long needMore = 0; // сколько еще не хватает на полную починку
				Com.PrBarTh.Set(true);
				request = new NetRequest();
				try
				{
					request.writeHeader(4333000);
					Com.sendRequest(request);
					int p = request.dis.readInt();
					if (p == 4333001)
					{
						int rcost = request.dis.readInt();
						needMore = request.dis.readLong();
						IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
						showFloatMessage("Починено на " + rcost + "\u027c\u027d");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Com.PrBarTh.Stop();
				if (needMore > 0) ServicesMenuList.suggestBuyGold(
						new Delegate(this, DELEGATE_REPAIR_OVERED_ITEMS) // при успехе починить
						,new Delegate(this, DELEGATE_SHOW_MY_ITEMS_MENU) // при отмене показать вещи
						,needMore
						,"Для полной починки нужно еще %needval\u027c\u027d."
				);
				else executeDelegated(DELEGATE_SHOW_MY_ITEMS_MENU);
				break;
			case DELEGATE_IS_REPAIR:
				InventoryItem item1 = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
				// Points to restore are the smaller of what money buys (money * maxDurability /
				// repairCost, in long math) and the missing durability. Money 50, maxDurability
				// 100, repairCost 200 and durability 60 give min(25, 40) = 25. A repairCost of 0
				// leaves only the missing durability as the limit.
				int max = (int)Math.min(item1.repairCost > 0 ? ((long)Strategist.instance.GP_Money * item1.maxDurability) / item1.repairCost : Long.MAX_VALUE, item1.maxDurability - item1.durability);
				_sellCount = max;

				// The question shows the price of the chosen points and the durability it will
				// reach.
				showYesNoMenu(120, "Починить за " + (MathGame.ceil(max * item1.repairCost, item1.maxDurability)) + "\u027c\u027d? Прочность станет "
				 + (item1.durability + max)
				 + "/" + item1.maxDurability
				);
				break;
				
        case DELEGATE_TO_MARKET:
				Com.PrBarTh.Set(true);
	            request = new NetRequest();
	              try
	              {
	                InventoryItem inventoryItem = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
	                // Sends count and total price. 3110401 loads the reply and confirms, 3110402
	                // shows failure, and any other code shows nothing.
	                request.writeHeader(3110400);
	                request.dos.writeInt(_curItem);
	                request.dos.writeLong(inventoryItem.typeId);
	                request.dos.writeInt(_sellCount);
	                request.dos.writeInt(toMarketValue);
	                Com.sendRequest(request);
	                int p = request.dis.readInt();
	                if (p == 3110401)
	                {
	  	                Com.loadStrategWithTrophy(request);
	                    this.showFloatMessage("Отправлено на рынок");
					} else if(p == 3110402) {
							this.showFloatMessage("Провал!");
					}
	              }
	              catch (Exception e)
	              {
	                  e.printStackTrace();
	              }
	              Com.PrBarTh.Stop();
	              this.showListMenu(10);
				
			break;

			case DELEGATE_FORGE_ITEM:
			InventoryItem inventoryItem = (InventoryItem)Strategist.instance.items.elementAt(_curItem);
			if(!inventoryItem.isStable) {
              showFloatMessage("Вещь еще нестабильна\nВернись в город");
              break;
            }
			// When forgeCan is false, a crystal shortfall offers crystals with only a cancel
			// delegate, and a gold shortfall offers gold that resumes forging. Otherwise a message
			// is shown. When true, dialog 118 asks for confirmation.
			if (!inventoryItem.forgeCan)
			{
				// показать
				if (inventoryItem.forgeNeedCrys > Strategist.instance.GP_Crystals)
				{
					ServicesMenuList.suggestBuyCrystals(
									new Delegate(new MenuSnapshotDelegate(this), 0)
									,inventoryItem.forgeNeedCrys
					);
				}
				else if (inventoryItem.forgeNeedGold > Strategist.instance.GP_Money)
				{
					ServicesMenuList.suggestBuyGold(
									new Delegate(this, DELEGATE_FORGE_ITEM) // при успехе
									,new Delegate(new MenuSnapshotDelegate(this), 0) // при отмене
									,inventoryItem.forgeNeedGold
					);
				}
				else
				{
					showFloatMessage("Не хватает\rресурсов!");
				}
			}
			else
			{
				// спросить
				this.showYesNoMenu(118, inventoryItem.forgeInfo);
			}
			break;
		}
	}

	/**
	 * Returns the first slot showing this type, or -1 when no slot does.
	 */
	public int getSlotByItemType(int type)
	{
		for (int i = 0; i < ITEMS_TYPES_BY_SLOT.length; i++)
		{
			if (ITEMS_TYPES_BY_SLOT[i] == type) return i;
		}
		return -1;
	}

	/**
	 * Returns every slot of this type in slot order, as Integer values; empty when there is none.
	 */
	public Vector getSlotsByItemType(int type)
	{
		Vector res = new Vector();
		for (int i = 0; i < ITEMS_TYPES_BY_SLOT.length; i++)
		{
			if (ITEMS_TYPES_BY_SLOT[i] == type) res.addElement(new Integer(i));
		}
		return res;
	}

	/**
	 * Rebuilds the own-item grid. Every item adds 1 to the count of each slot of its type. In
	 * bySlotCount2 the first slot of a type counts, and later slots of the same type are set to
	 * -1. Worn items then fill slots of their type in slot order.
	 */
	public void showMyItemsMenu(boolean setFromGame, boolean fromGame)
	{
		// The from-game flag is only changed when asked, since goBack and other redraws must keep
		// it.
		if (setFromGame) GameCommons.instance.isFromGameMenu = fromGame;
		for (int i = 0; i < bySlotCount.length; i++) bySlotCount[i] = 0;
		for (int i = 0; i < bySlotCount2.length; i++) bySlotCount2[i] = 0;
		for (int i = 0; i < bySlotInfos.length; i++) bySlotInfos[i] = null;
		for (int i = 0; i < bySlotDrawMob.length; i++) bySlotDrawMob[i] = null;
		for (int i = 0; i < bySlotSymbs.length; i++) bySlotSymbs[i] = null;
		for (int i = 0; i < bySlotStrategGraphic.length; i++) bySlotStrategGraphic[i] = null;

		for (int i = 0; i < Strategist.instance.items.size(); i++)
		{
			InventoryItem item = (InventoryItem)Strategist.instance.items.elementAt(i);

			int slot = getSlotByItemType(item.useType);
			Vector slots = getSlotsByItemType(item.useType);
			// Items whose type has no slot are skipped entirely.
			if(slot < 0) continue;
			
			for (int is = 0; is < slots.size(); is++)
			{
				int el = ((Integer)slots.elementAt(is)).intValue();
				bySlotCount[el]++;
				if (is == 0)
				{
					bySlotCount2[el]++;
				}
				else
				{
					bySlotCount2[el] = -1;
				}
			}

			if (item.state == 1)
			{
				// найти свободный слот этого типа
				int ind = 0;
				// Looks for a slot of this type with no icon yet. Two worn type-8 items fill slot
				// 7, then slot 9.
				while (bySlotSymbs[slot] != null && ind <= slots.size() - 1)
				{
					slot = ((Integer)slots.elementAt(ind)).intValue();
					ind++;
				}
				if (slot < 0 || slot > ITEMS_TYPES_BY_SLOT.length - 1) continue;
				bySlotSymbs[slot] = item.icon;
				bySlotInfos[slot] = item.description;
				if (item.drawMob) bySlotDrawMob[slot] = new int[]{item.drawMobHead, item.drawMobBody};
				// The strateg graphic is built for the player's own race and gender.
				if (item.hasStrategGraphic())bySlotStrategGraphic[slot] = item.createStrategGraphic(Strategist.instance.GP_Race, Strategist.instance.GP_Gender);
			}
		}
		showInventoryMenu(5, bySlotSymbs, bySlotCount2, false, Strategist.instance.avatarGraphic);
	}

	// показать чужие вещи
	public void showOtherItemsMenu(int race, int gender, String[] icons, String[] names, String[] infos, InventoryItem[] inventoryItems, StrategGraphic strategGraphic)
	{
		for (int i = 0; i < bySlotCount.length; i++) bySlotCount[i] = 0;
		for (int i = 0; i < bySlotCount2.length; i++) bySlotCount2[i] = 0;
		for (int i = 0; i < bySlotInfos.length; i++) bySlotInfos[i] = null;
		for (int i = 0; i < bySlotDrawMob.length; i++) bySlotDrawMob[i] = null;
		for (int i = 0; i < bySlotSymbs.length; i++) bySlotSymbs[i] = null;
		for (int i = 0; i < bySlotStrategGraphic.length; i++) bySlotStrategGraphic[i] = null;


		// Empty strings are stored as null so the slot falls back to the default text and shows no
		// icon.
		for (int i = 0; i < names.length; i++)
		{
			int slot = getSlotByItemType(i);
			// информация слота
			bySlotInfos[slot] = (infos[i] != null && infos[i].length() > 0) ? infos[i] : null;
			// символ слота
			bySlotSymbs[slot] = (icons[i] != null && icons[i].length() > 0) ? icons[i] : null;
			// сформировать страт гарфику
			if (inventoryItems[i] != null && inventoryItems[i].hasStrategGraphic()) bySlotStrategGraphic[slot] = inventoryItems[i].createStrategGraphic(race, gender);
		}
		// Slots whose type lies beyond the given arrays are marked "?".
		for (int i = 0; i < ITEMS_TYPES_BY_SLOT.length; i++) if (ITEMS_TYPES_BY_SLOT[i] >= names.length) bySlotSymbs[i] = "?";

		// Menu 74 gets the other player's strateg graphic, with a read-only flag set to true.
		this.showInventoryMenu(74, bySlotSymbs, null, true, strategGraphic);
	}

  
}
