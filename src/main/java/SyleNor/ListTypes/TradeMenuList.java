/*
 * Drives three list menus for player-to-player trading: a list of open trades (245), the editor
 * for one trade (239) and a picker of inventory items to offer (243). Each build of a list fills a
 * cache vector in the same order as the visible rows, and later hint and click events look up the
 * row index in that cache. State about the trade being edited lives in the public tradeMenu*
 * fields, which tradeMenuStartNew sets before opening 239. Changes go to the server as blocking
 * requests inside a progress bar; replies are applied through IndirectNetworkHandler before the
 * editor is rebuilt from Strategist's copy of the trade.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.MathGame;
import Engine.Mystery;
import Engine.Pair;

import SyleNor.MenuList;
import SyleNor.MenuManager;

import Moduls.InventoryItem;
import Moduls.Strategist;
import Moduls.trading.PlayersTrade;
import Moduls.trading.TradeSuggestion;

import java.util.Vector;

/**
 * Used as a single shared instance; the menu ids passed to the super constructor are the ones
 * whose events this class handles.
 */
public class TradeMenuList extends MenuList {
	public static final TradeMenuList instance = new TradeMenuList();
	
	/**
	 * Identity markers stored in tradeMenuTags so the hint and click handlers for menu 239 can
	 * tell row kinds apart by reference and not by position.
	 */
	private static final Object TAG_TRADE_MY_HEADER = new Object();
	private static final Object TAG_TRADE_MY_GOLD = new Object();
	private static final Object TAG_TRADE_MY_ADD_ITEM = new Object();
	/**
	 * Item rows are stored as a Pair of one of these two markers and the InventoryItem, so one
	 * kind of row can carry its item.
	 */
	private static final Object TAG_TRADE_MY_ITEM = new Object();
	private static final Object TAG_TRADE_AGREE = new Object();
	private static final Object TAG_TRADE_DECLINE = new Object();
	
	private static final Object TAG_TRADE_HIS_HEADER = new Object();
	private static final Object TAG_TRADE_HIS_GOLD = new Object();
	private static final Object TAG_TRADE_HIS_ITEM = new Object();
	
	/**
	 * Below zero means no trade is known yet, and building menu 239 then asks the server to find
	 * or create one with tradeMenuCreateWithPlayerId.
	 */
	public int tradeMenuWorkTradeId = -1;
	public int tradeMenuCreateWithPlayerId = -1;
	/**
	 * Menu that tradeMenuBack returns to; a negative value closes the menu instead.
	 */
	public int tradeMenuBackMenu = -1;
	/**
	 * Item chosen for the next add or remove request, set before the count prompt or the
	 * confirmation opens.
	 */
	public int tradeMenuCurItemId = -1;
	/**
	 * Each cache below matches the rows of one menu index for index and is cleared when that menu
	 * closes.
	 */
	private Vector tradesListMenuCach = new Vector();
	private Vector tradeMenuTags = new Vector();
	private Vector tradeMenuItemsCach = new Vector();
	/**
	 * Countdown seconds last drawn on the agree row, kept so onFunctionate rebuilds the list only
	 * when the shown number changes.
	 */
	private int curVisibleProtectionTimeDelta = 0;
	
	private TradeMenuList() {
		super(new int[] { 239, 243, 245
			}, -2, "");
	}
	
	/**
	 * Shows a hint for the focused row; for 239 the row kind comes from tradeMenuTags at the same
	 * index, so the tags must come from the same build as the rows on screen.
	 */
	protected void onGenerateHintEvent(int menuId, int ind) {
		switch (menuId) {
		case 239: {
			PlayersTrade trade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
			if (trade == null)
				return;
			TradeSuggestion mySuggestion = trade.findSuggestion(Strategist.instance.id);
			TradeSuggestion targetSuggenstion = trade.findInvertSuggestion(Strategist.instance.id);
			Object el = tradeMenuTags.elementAt(ind);
			if (el == TAG_TRADE_MY_HEADER) {
				showTopHintText(Mystery.stringFormat("Твои предложения\nдля %", targetSuggenstion.playerName));
				return;
			}
			if (el == TAG_TRADE_MY_GOLD) {
				showHintForMyGoldTrade(mySuggestion.gold, trade);
				return;
			}
			if (el == TAG_TRADE_MY_ADD_ITEM) {
				showTopHintText("Нажми, чтобы добавить вещи к обмену");
				return;
			}
			if (el == TAG_TRADE_HIS_HEADER) {
				showTopHintText(Mystery.stringFormat("%\nдаст взамен", targetSuggenstion.playerName));
				return;
			}
			if (el == TAG_TRADE_HIS_GOLD) {
				showTopHintText(Mystery.stringFormat("Ты получишь $\u027c\u027d", '$', new String[] {
					String.valueOf(targetSuggenstion.gold)
				}));
				return;
			}
			if (el == TAG_TRADE_AGREE) {
				showTopHintText(mySuggestion.isAccept ? "Ты согласился на обмен на этих условиях.\nНажми, чтобы убрать согласие." : 
					"Нажми, чтобы подтвердить обмен на этих условиях");
				return;
			}
			if (el == TAG_TRADE_DECLINE) {
				showTopHintText("Нажми, чтобы полностью закрыть сделку");
				return;
			}
			// Both own and partner item rows get the same item view here.
			if (el instanceof Pair) {
				Pair pair = (Pair) el;
				((InventoryItem) pair.value2).showInMenu(this);
				return;
			}
			break;
		}
		case 243: {
			((InventoryItem) tradeMenuItemsCach.elementAt(ind)).showInMenu(this);
			return;
		}
		case 245: {
			showTopHintText(Mystery.stringFormat("Нажми для редактирования сделки с %", 
				((PlayersTrade) tradesListMenuCach.elementAt(ind)).findInvertSuggestion(Strategist.instance.id).playerName));
			return;
		}
		default:
			super.onGenerateHintEvent(menuId, ind);
			return;
		}
	}
	
	/**
	 * Gives the menu to return to: the editor goes back to whatever tradeMenuStartNew recorded,
	 * and the item picker returns to the editor.
	 */
	protected int onGenerateBackIdEvent(int menuId) {
		switch (menuId) {
		case 239:
			return tradeMenuBackMenu;
		case 245:
		case 250:
			return GameCommons.instance.isFromGameMenu ? -2 : 36;
		case 243:
			return 239;
		default:
			return super.onGenerateBackIdEvent(menuId);
		}
	}
	
	protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
		switch (menuId) {
		case 239: {
			// Without a trade id, an open trade with that player is reused if Strategist already
			// has one; only otherwise is a request sent, and on the success reply both the new id
			// and the state are read from it.
			if (tradeMenuWorkTradeId < 0) {
				PlayersTrade findWithPlayerId = Strategist.instance.tradeFindWithPlayerId(tradeMenuCreateWithPlayerId);
				if (findWithPlayerId == null) {
					Com.PrBarTh.Set(true);
					Com.PrBarTh.Set(true);
					NetRequest req = new NetRequest();
					try {
						req.writeHeader(4360010);
						req.dos.writeInt(tradeMenuCreateWithPlayerId);
						Com.sendRequest(req);
						int pack = req.dis.readInt();
						if (pack == 4360011) {
							tradeMenuWorkTradeId = req.dis.readInt();
							IndirectNetworkHandler.instance.loadFromStreamAndApply(req.dis);
						}
						else if (pack == 4360017)
							showFloatMessage("Автоотказ от торговли!");
						else
							showFloatMessage("Сделка невозможна");						
					}
					catch (Exception e) {
						// A failed request leaves tradeMenuWorkTradeId negative, so the lookup
						// below finds nothing and the menu goes back.
						e.printStackTrace();
					}
					Com.PrBarTh.Stop();					
				} else {
					tradeMenuWorkTradeId = findWithPlayerId.id;
				}
			}
			// The old selection is saved as its tag, not its index, because rows can shift when
			// items are added or removed.
			int wasListId = getLastSelectedListEl();
			Object wasTag = null;
			if (wasListId >= 0 && wasListId < tradeMenuTags.size()) {
				wasTag = tradeMenuTags.elementAt(wasListId);
			}
			// Every row added to res below is matched by one addElement on tradeMenuTags in the
			// same order.
			Vector res = new Vector();
			tradeMenuTags.removeAllElements();
			PlayersTrade trade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
			if (trade == null) {
				res = LIST_IGNORE;
				tradeMenuBack();
			} else {
				int preferIndex = wasListId;
				{
					// таймер
					int timeLimit = (int) MathGame.ceil(Com.c_trading_expires_time - (System.currentTimeMillis() - trade.loadTime + trade.expireTimeOnLoad), 1000);
					GameCommons.instance.startTimer(timeLimit, -1);
				}
				{
					// шапка
					TradeSuggestion mySuggestion = trade.findSuggestion(Strategist.instance.id);
					TradeSuggestion targetSuggenstion = trade.findInvertSuggestion(Strategist.instance.id);
					// Called each time the editor is built for this trade.
					targetSuggenstion.fixNew();
					res.addElement("Ты отдашь:");
					tradeMenuTags.addElement(TAG_TRADE_MY_HEADER);
					if (wasTag == TAG_TRADE_MY_HEADER)		
						preferIndex = res.size() - 1;
					
					res.addElement(Mystery.stringFormat("Золото %\u027c\u027d", new String[] {
						String.valueOf(mySuggestion.gold)
					}));
					tradeMenuTags.addElement(TAG_TRADE_MY_GOLD);
					if (wasTag == TAG_TRADE_MY_GOLD)		
						preferIndex = res.size() - 1;
					{
						for(int i = 0; i < mySuggestion.items.length; ++i) {
							InventoryItem item = mySuggestion.items[i];
							res.addElement(item.getNameForMenu());
							tradeMenuTags.addElement(new Pair(TAG_TRADE_MY_ITEM, item));
							if (wasTag instanceof Pair) {
								Pair pair = (Pair) wasTag;
								// Item rows are matched by item id, since every build makes new
								// Pair objects and a reference check would never match.
								if (((Object) (pair.value1)) == TAG_TRADE_MY_ITEM && ((InventoryItem) pair.value2).id == item.id)
									preferIndex = res.size() - 1;
							}
						}
					}
					res.addElement("Добавить вещь");
					tradeMenuTags.addElement(TAG_TRADE_MY_ADD_ITEM);
					if (wasTag == TAG_TRADE_MY_ADD_ITEM)		
						preferIndex = res.size() - 1;
					
					// хедер
					{
						res.addElement("Ты получишь:");
						tradeMenuTags.addElement(TAG_TRADE_HIS_HEADER);
						if (wasTag == TAG_TRADE_HIS_HEADER)		
							preferIndex = res.size() - 1;
					}
					// золото
					{
						res.addElement(Mystery.stringFormat("Золото %\u027c\u027d", new String[] {
							String.valueOf(targetSuggenstion.gold)
						}));
						tradeMenuTags.addElement(TAG_TRADE_HIS_GOLD);
						if (wasTag == TAG_TRADE_HIS_GOLD)		
							preferIndex = res.size() - 1;
					}
					// вещи
					{
						for(int i = 0; i < targetSuggenstion.items.length; ++i) {
							InventoryItem item = targetSuggenstion.items[i];
							res.addElement(item.getNameForMenu());
							tradeMenuTags.addElement(new Pair(TAG_TRADE_HIS_ITEM, item));
							if (wasTag instanceof Pair) {
								Pair pair = (Pair) wasTag;
								if (((Object) (pair.value1)) == TAG_TRADE_HIS_ITEM && ((InventoryItem) pair.value2).id == item.id)
									preferIndex = res.size() - 1;
							}
						}
					}
					{
						// согласен
						int deltaProtectionSec = (int) MathGame.ceil(
								Math.max(0, 3000L - (System.currentTimeMillis() - targetSuggenstion.lastChangeTime)),
								1000
						);
						curVisibleProtectionTimeDelta = deltaProtectionSec;
						// The countdown is shown only while my side has not accepted; after
						// accepting the row shows only the accepted label.
						res.addElement((mySuggestion.isAccept ? "Согласился" : (deltaProtectionSec > 0 ? "(" + deltaProtectionSec + ")" : "") + "Согласен?"));
						tradeMenuTags.addElement(TAG_TRADE_AGREE);
						if (wasTag == TAG_TRADE_AGREE)		
							preferIndex = res.size() - 1;
						// отказаться
						res.addElement("Отказаться");
						tradeMenuTags.addElement(TAG_TRADE_DECLINE);
						if (wasTag == TAG_TRADE_DECLINE)		
							preferIndex = res.size() - 1;						
					}
					// If no tag matched, the saved index is reused as it stands.
					setLastSelectedListElForced(preferIndex);
				}
			}
			return res;
		}
		case 243: {
			// Offers only items for which isSoldeableToPlayerTrade passes, with the trade's clan
			// flag, and whose state is 0; a missing trade counts as not in a clan.
			tradeMenuItemsCach.removeAllElements();
			Vector res = new Vector();
			PlayersTrade trade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
			for(int i = 0; i < Strategist.instance.items.size(); ++i) {
				InventoryItem it = (InventoryItem) Strategist.instance.items.elementAt(i);
				if (it.isSoldeableToPlayerTrade(trade != null && trade.inClan) && it.state == 0) {
					tradeMenuItemsCach.addElement(it);
					res.addElement(it.getNameForMenu());
				}
			}
			return res;
		}
		case 245: {
			// Partner names may get a prefix while that partner's suggestion has haveNew set.
			tradesListMenuCach.removeAllElements();
			Vector res = new Vector();
			for(int i = 0; i < Strategist.instance.trades.size(); ++i) {
				PlayersTrade trade = (PlayersTrade) Strategist.instance.trades.elementAt(i);
				tradesListMenuCach.addElement(trade);
				TradeSuggestion suggestion = trade.findInvertSuggestion(Strategist.instance.id);
				res.addElement((suggestion.haveNew ? "\u036a\u036b" : "") + suggestion.playerName);
			}
			return res;
		}
		}
		return super.onGenerateItemsAndSkipsEvent(menuId);
	}
	
	/**
	 * Shows the gold amount, a tax of value times getTax passed to MathGame.ceil with 100, and the
	 * rate itself.
	 */
	private void showHintForMyGoldTrade(long value, PlayersTrade trade) {
		showTopHintText(Mystery.stringFormat("Ты отдашь $\u027c\u027d и налог $\u027c\u027d ($%)", '$', new String[] {
			String.valueOf(value),
			String.valueOf(MathGame.ceil(value * trade.getTax(), 100)),
			String.valueOf(trade.getTax())
		}));
	}
	
	/**
	 * Updates the tax hint live while the gold number is being typed, before it is confirmed.
	 */
	public void onNumberChangedEvent(int backIndex, int number) {
		switch (backIndex) {
		case 240: {
			PlayersTrade trade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
			if (trade == null)
				return;
			showHintForMyGoldTrade(number, trade);
			break;
		}
		}
	}
	
	public void onNumberEnterEvent(int backIndex, int number) {
		switch (backIndex) {
		case 240: {
			PlayersTrade trade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
			TradeSuggestion mySuggestion = trade == null ? null : trade.findSuggestion(Strategist.instance.id);
			// A request is sent only if the amount differs from the current suggestion, but the
			// editor is reopened in any case.
			if (mySuggestion == null || mySuggestion.gold != number) {
				Com.PrBarTh.Set(true);
				NetRequest req = new NetRequest();
				try {
					req.writeHeader(4360020);
					req.dos.writeInt(tradeMenuWorkTradeId);
					req.dos.writeLong(number);
					Com.sendRequest(req);
					int pack = req.dis.readInt();
					if (pack == 4360021)
						IndirectNetworkHandler.instance.loadFromStreamAndApply(req.dis);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				Com.PrBarTh.Stop();					
			}
			showListMenu(239);
			break;
		}
		case 244: {
			// The count chosen in the prompt opened from the item picker goes straight to the
			// server.
			tradePostItemToTrade(number);
			break;
		}
		}
	}
	
	protected void onNumberCancelEvent(int backIndex) {
		switch (backIndex) {
		case 240:
		case 243:
			showListMenu(239);
			break;
		case 244:
			showListMenu(243);
			break;
		}
	}
	
	/**
	 * Recomputes the same countdown as the editor build and rebuilds the list only when the
	 * whole-second value differs from what is drawn.
	 */
	protected void onFunctionate(int menuId) {
		switch (menuId) {
		case 239: {
			PlayersTrade trade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
			if (trade == null)
				return;
			TradeSuggestion targetSuggenstion = trade.findInvertSuggestion(Strategist.instance.id);
			int deltaProtectionSec = (int) MathGame.ceil(
					Math.max(0, 3000L - (System.currentTimeMillis() - targetSuggenstion.lastChangeTime)),
					1000
			);
			if (deltaProtectionSec != curVisibleProtectionTimeDelta) {
				showListMenuInner(239, true);
			}
			break;
		}
		}
	}
	
	protected void onListClickEvent(int menuId, int ind) throws Exception {
		switch (menuId) {
		case 239: {
			PlayersTrade trade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
			if (trade == null)
				return;
			TradeSuggestion mySuggestion = trade.findSuggestion(Strategist.instance.id);
			TradeSuggestion targetSuggenstion = trade.findInvertSuggestion(Strategist.instance.id);
			Object el = tradeMenuTags.elementAt(ind);
			if (el == TAG_TRADE_MY_GOLD) {
				// Caps the offer so gold plus tax fits the player's money: with 1100 money and a
				// tax of 10 the cap is 110000 / 110 = 1000, rounded down by integer division.
				int maxVal = (int) (Strategist.instance.GP_Money * 100L / (100 + trade.getTax())); // инвертируем процент
				showNumberEnter(240, (int) mySuggestion.gold, 0, maxVal, "");
				return;
			}
			if (el == TAG_TRADE_MY_ADD_ITEM) {
				// A configured limit below 1 turns the item count check off.
				if (Com.c_trading_items_max_count >= 1 && mySuggestion.items.length >= Com.c_trading_items_max_count) {
					showFloatMessage(Mystery.stringFormat("Не больше %\nвещей в сделке", String.valueOf(Com.c_trading_items_max_count)));
					return;
				}
				showListMenu(243);
				return;
			}
			if (el == TAG_TRADE_AGREE) {
				// Acceptance is refused locally while the partner's latest change is less than the
				// window old, so a last-moment change cannot be accepted unseen.
				int deltaProtectionSec = (int) MathGame.ceil(
						Math.max(0, 3000L - (System.currentTimeMillis() - targetSuggenstion.lastChangeTime)),
						1000
				);
				if (deltaProtectionSec > 0) {
					showFloatMessage(Mystery.stringFormat("Защитный интервал\nеще % сек", '%', new String[] {
						String.valueOf(deltaProtectionSec)
					}));
					return;
				}
				Com.PrBarTh.Set(true);
				NetRequest req = new NetRequest();
				try {
					req.writeHeader(4360040);
					req.dos.writeInt(tradeMenuWorkTradeId);
					// Sends the opposite of the current flag, so the same row both accepts and
					// withdraws.
					req.dos.writeBoolean(!mySuggestion.isAccept);
					Com.sendRequest(req);
					int pack = req.dis.readInt();
					if (pack == 4360041) {
						IndirectNetworkHandler.instance.loadFromStreamAndApply(req.dis);
						boolean hasMessage = req.dis.readBoolean();
						if (hasMessage)
							showOKMenuWithBackMenu(tradeMenuBackMenu, req.dis.readUTF());
					}
					else if (pack == 4360043)
						IndirectNetworkHandler.instance.loadFromStreamAndApply(req.dis);
					else if (pack == 4360045) {
						// The server can also refuse with its own elapsed time, which goes through
						// the same 3000 ms formula to give seconds left.
						long deltaTime = req.dis.readLong();
						showFloatMessage(Mystery.stringFormat("Защитный интервал\nеще % сек", '%', new String[] {
							String.valueOf((int) MathGame.ceil(
									Math.max(0, 3000L - deltaTime), 1000
							))
						}));
					}
				}
				finally {
					// There is no catch here: a failure propagates to the caller, and finally
					// still stops the progress bar.
					Com.PrBarTh.Stop();		
				}
				// Refreshes the hint so the agree row's text follows the new acceptance state.
				onGenerateHintEvent(menuId, ind);
				return;
			}
			if (el == TAG_TRADE_DECLINE) {
				showYesNoMenu(241, "Уверен, что хочешь полностью отклонить сделку?");
				return;
			}
			if (el instanceof Pair) {
				Pair pair = (Pair) el;
				// Only own items can be removed; a click on a partner item row does nothing.
				if (pair.value1 == TAG_TRADE_MY_ITEM) {
					InventoryItem inventoryItem = ((InventoryItem) pair.value2);
					tradeMenuCurItemId = inventoryItem.id;
					showYesNoMenu(242, Mystery.stringFormat("Убрать %?", inventoryItem.getNameForMenu()));
				}
				return;
			}
			break;
		}
		case 243: {
			InventoryItem item = ((InventoryItem) tradeMenuItemsCach.elementAt(ind));
			tradeMenuCurItemId = item.id;
			// Stacks ask for a count from 1 up to the stack size; a single item is sent with a
			// count of 1 right away.
			if (item.count > 1)
				showNumberEnter(244, 0, 1, item.count, "Сколько штук продать?");
			else {
				tradePostItemToTrade(1);
				return;
			}
			break;
		}
		case 245: {
			// Opens an existing trade by id with no player id, and returns to this list
			// afterwards.
			tradeMenuStartNew(((PlayersTrade) tradesListMenuCach.elementAt(ind)).id, -1, 245);
			break;
		}
		}
	}
	
	/**
	 * Adds tradeMenuCurItemId in the given count to the working trade, then reopens the editor
	 * whatever the reply was.
	 */
	private void tradePostItemToTrade(int selectedCount) {
		Com.PrBarTh.Set(true);					
		NetRequest req = new NetRequest();
		try {
			req.writeHeader(4360030);
			req.dos.writeInt(tradeMenuWorkTradeId);
			req.dos.writeInt(tradeMenuCurItemId);
			req.dos.writeInt(selectedCount);
			Com.sendRequest(req);
			int pack = req.dis.readInt();
			if (pack == 4360031)
				IndirectNetworkHandler.instance.loadFromStreamAndApply(req.dis);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			Com.PrBarTh.Stop();
		}		
		showListMenu(239);
	}

	protected void onYesNoEnterEvent(int backIndex, boolean yes) throws Exception {
		switch (backIndex) {
		// Confirming sends the decline request and leaves the editor; answering no just reopens
		// it.
		case 241: {
			if (yes) {
				Com.PrBarTh.Set(true);
				NetRequest req = new NetRequest();
				try {
					req.writeHeader(4360050);
					req.dos.writeInt(tradeMenuWorkTradeId);
					Com.sendRequest(req);
					int pack = req.dis.readInt();
					if (pack == 4360051)
						IndirectNetworkHandler.instance.loadFromStreamAndApply(req.dis);
				}
				finally {
					Com.PrBarTh.Stop();				
				}
				tradeMenuBack();
				return;
			}
			showListMenu(239);
			return;
		}
		case 242: {
			if (yes) {
				Com.PrBarTh.Set(true);					
				NetRequest req = new NetRequest();
				try {
					// количество 0 убирает вещь из сделки
					req.writeHeader(4360030);
					req.dos.writeInt(tradeMenuWorkTradeId);
					req.dos.writeInt(tradeMenuCurItemId);
					req.dos.writeInt(0);
					Com.sendRequest(req);
					int pack = req.dis.readInt();
					if (pack == 4360031)
						IndirectNetworkHandler.instance.loadFromStreamAndApply(req.dis);
				}
				finally {
					Com.PrBarTh.Stop();
				}
			}
			showListMenu(239);
			return;
		}
		}
	}
	
	/**
	 * Closing the editor also stops the trade timer it started, so no countdown outlives the menu.
	 */
	protected void onCloseMenuEvent(int menuId) {
		super.onCloseMenuEvent(menuId);
		switch (menuId) {
		case 239:
			tradeMenuTags.removeAllElements();
			GameCommons.instance.stopTimer();			
			break;
		case 243:
			tradeMenuItemsCach.removeAllElements();
			break;
		case 245:
			tradesListMenuCach.removeAllElements();
			break;
		}
	}
	
	/**
	 * Sets up the editor and opens it; pass a trade id to open an existing trade, or -1 with a
	 * player id to find or create a trade with that player.
	 */
	public void tradeMenuStartNew(int tradeId, int withPlayerId, int backMenuId) {
		tradeMenuBackMenu = backMenuId;
		tradeMenuWorkTradeId = tradeId;
		tradeMenuCreateWithPlayerId = withPlayerId;
		MenuManager.instance.showMenu(239);
	}
	
	/**
	 * Rebuilds the editor in place only when it is the visible menu and shows the changed trade.
	 */
	public void onTradeChanged(int tradeId) {
		if (!MenuManager.instance.isMenuVisible())
			return;
		switch (MenuManager.instance.getCurMenuList().getCurMenuId()) {
		case 239:
			if (tradeMenuWorkTradeId == tradeId)
				showListMenuInner(239, true);
			break;
		}
	}

	/**
	 * Leaves the editor if the trade it shows has been removed.
	 */
	public void onTradeRemove(int tradeId) {
		if (!MenuManager.instance.isMenuVisible())
			return;
		switch (MenuManager.instance.getCurMenuList().getCurMenuId()) {
		case 239:
			if (tradeMenuWorkTradeId == tradeId)
				tradeMenuBack();
			break;
		}
	}
	
	private void tradeMenuBack() {
		if (tradeMenuBackMenu >= 0)
			showListMenu(tradeMenuBackMenu);
		else
			closeMenu();
	}
}
