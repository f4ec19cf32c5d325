/*
 * Runs the in-game services menu (list 37) and its sub-menus: crystal top-ups through native
 * bundles, external payment pages or SMS, crystal-to-gold exchange, skill reset, timed premium and
 * protection, inventory expansion, gender change and pet rename. The MenuList callbacks form one
 * flow. A list click opens a number picker or a yes/no dialog. The picker stores its count in a
 * static field, and the yes/no handler reads that count back. The handler then sends a NetRequest,
 * reads an int reply code and applies the rest of the reply through IndirectNetworkHandler. Static
 * suggestBuy* helpers let other code open a prompt; they park success and back delegates in static
 * fields, which the dialog handlers run once and then reset to null.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Delegate;
import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.MenuSnapshotDelegate;
import SyleNor.MenuSupport;

import Moduls.ItemSimple;
import Moduls.Strategist;

import com.welvoto.framework.FrameWork;
import com.welvoto.framework.NativePaymentBundle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Класс меню 'услуги' 
 */
public class ServicesMenuList extends MenuList {
	/**
	 * Bundles offered by the native payment system; null until delivered. Menus 228, 230 and 231
	 * list one row per entry and index this array by row position, so rows and entries must stay
	 * in the same order.
	 */
	public static NativePaymentBundle[] nativeBundles = null;

	/**
	 * Counts chosen in number pickers 164, 163, 162 and 161, stored here by onNumberEnterEvent and
	 * read back by yes/no handlers 158, 157, 156 and 154.
	 */
	public static int bagCountBuy = 0;
	public static int protectCountBuy = 0;
	public static int vipCountBuy = 0;
	public static int crysCountBuy = 0;

	/**
	 * Row picked in premium list 92, used as an index into Com.c_vip_cost and sent as a byte in
	 * request 6200000.
	 */
	public static byte curVipType = 0;
	
	/**
	 * Set together by suggestBuyItem; suggestBuyItemResult runs one of the two delegates and then
	 * resets all three.
	 */
	public static Delegate sugestBuyItemSuccessDelegate = null;
	public static Delegate sugestBuyItemBackDelegate = null;
	public static ItemSimple sugestBuyItemSimple = null;
	
	/**
	 * Read by yes/no handlers 223 and 224, by goBack from 231 and by OK 233, and reset to null
	 * after each use.
	 */
	public static Delegate sugestBuyGoldSuccessDelegate = null;
	public static Delegate sugestBuyGoldBackDelegate = null;
	/**
	 * Crystals spent by the exchange in dialog 223, and the quantity handed to the external
	 * payment pages in dialog 224.
	 */
	public static int sugestBuyGoldCrysCount = 0; 
	
	/**
	 * Stored by suggestBuyCrystals and consumed by dialog 222, by goBack from 230 and by OK 232.
	 */
	public static Delegate sugestBuyCrystalsSuccessDelegate = null;
	public static Delegate sugestBuyCrystalsBackDelegate = null;
	/**
	 * Crystal shortfall computed by suggestBuyCrystals, or -1 when no amount was asked for. The
	 * payment page helpers add a quantity only when it is positive.
	 */
	public static int sugestBuyCrysCount = -1;
	
	/**
	 * One SMS tariff row from reply 7810001; the constructor's argument order matches the order
	 * the fields are read from the stream.
	 */
	private static class FGNumber {
		private FGNumber(String countryName___, int tarifId___, String phone___,	String prefix___, String costText___, int crysGet___) {
			countryName = countryName___;
			tarifId = tarifId___;
			phone = phone___;
			prefix = prefix___;
			costText = costText___;
			crysGet = crysGet___;
		}
		public String countryName; 
		public int tarifId;
		public String phone;
		public String prefix;
		public String costText;
		public int crysGet;
	}
	
	/**
	 * Tariffs for list 85, replaced by a new Vector on each successful load, so row index and
	 * element index match.
	 */
	public static Vector fgNumbers = new Vector();
	/**
	 * Tariff picked in list 85 and read by dialog 152 to build the SMS text and the fallback
	 * instructions.
	 */
	private static FGNumber curFgNumber;
	
	/**
	 * Конструктор
	 */
	public ServicesMenuList(int id, int backId, String extra) {
		super(id, backId, extra);
		switch (id) {
			case 37: {
				// One hint per row of list 37, split on '|'. Rows 0–2 are payments, 3 is the gold
				// exchange, 4 the skill reset, 5 premium, 6 protection, 7 inventory, 8 race, 9
				// gender and 10 pet rename. Prices are formatted once here. onGenerateHintEvent
				// re-formats several rows with current values, and it fills row 0's rate
				// placeholders, which are left unfilled in this string.
				hints = Mystery.vectorFromString(
				"Пополни баланс кристаллов\n"+
				"Примерный курс: 10\u027e\u027f=%руб=%грн\n"+
				"Помощь: www.game.example/pay/"+
				"|Пополни баланс кристаллов\n"+
				"Примерный курс: 10\u027e\u027f=10руб=4грн\n"+
				"Принимаем смс, QIWI, Webmoney, Visa, Mastercard, Yandex.Деньги, платежные терминалы, кассы, банковские отделения, и еще более 150 видов платежей. Помощь: www.game.example/pay/"+
				"|Пополни баланс кристаллов\n"+
				"Примерный курс: 10\u027e\u027f=10руб=4грн\n"+
				"Принимаем смс, QIWI, Webmoney, Visa, Mastercard, Yandex.Деньги, платежные терминалы, кассы, банковские отделения, и еще более 150 видов платежей. Помощь: www.game.example/pay/|"+
				Mystery.stringFormat("Получи %\u027c\u027d за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_serv_gold_add), "1" })+"|"+
				Mystery.stringFormat("Заново расставь баллы по умениям за %\u027e\u027f", '%', new String[] { String.valueOf( Com.c_serv_skills ) })+"|"+
				"Получай больше опыта и золота от боев с монстрами!|"+
				Mystery.stringFormat("Безопасность позволяет отказываться от любых нападений других игроков. Цена %\u027e\u027f за % мин", '%', new String[] { String.valueOf( Com.c_protection_cost ), String.valueOf( Com.c_protection_time_for_one_pay / 60L / 1000L ) })+"|"+
				Mystery.stringFormat("Увеличь размер инвентаря +1 место за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_inventory_cost)})+"|"+
				Mystery.stringFormat("Смени расу своего героя за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_serv_class_cost)})+"|"+
				Mystery.stringFormat("Смени пол своего героя за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_gender_choo_cost)})+"|"+
				Mystery.stringFormat("Смени имя своему питомцу за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_serv_rename_cost)})+
			"");
			} break;
			case 82: {
				// Gender list 82 has two rows; the row index is compared with GP_Gender in
				// onListClickEvent.
				hints = Mystery.vectorFromString(
				"Выбери пол|"+				
				"Выбери пол"+				
			"");
			} break;
		}
	}

	/**
	 * When the services menu was opened from the game menu, returns -2 instead of the parent's
	 * back id; MenuList decides what -2 does.
	 */
	@Override
	protected int onGenerateBackIdEvent(int curId) {
		if( GameCommons.instance.isFromGameMenu ) {
			return -2;
		}
		return super.onGenerateBackIdEvent( curId );
	}

	/**
	 * OK on 232 follows a native purchase started from bundle list 230 and runs the crystal
	 * success delegate. OK on 233 follows list 231 and runs the gold back delegate. Both clear
	 * their pair so a later prompt starts empty. OK on 229, 149 or 150 returns to the services
	 * list.
	 */
	public void onOKMenuEvent(int backId) {
		switch (backId) {
			case 232: {
				if (sugestBuyCrystalsSuccessDelegate != null) {
					sugestBuyCrystalsSuccessDelegate.execute();
				}
				else {
					closeMenu();
				}
				sugestBuyCrystalsBackDelegate = null;
				sugestBuyCrystalsSuccessDelegate = null;					
			} break;
			case 233: {
				if (sugestBuyGoldBackDelegate != null) {
					sugestBuyGoldBackDelegate.execute();
				}
				else {
					closeMenu();
				}
				sugestBuyGoldBackDelegate = null;
				sugestBuyGoldSuccessDelegate = null;
			} break;
			case 229: 
			case 149: 
			case 150: {
				showListMenu(37);
			} break;
		}
	}

	/**
	 * Backing out of a bundle list opened by a suggestion prompt resolves that prompt's back
	 * delegate, or closes the menu when none is set, and clears both delegates. All other menus
	 * use MenuList's back handling.
	 */
	protected void goBack() {
		switch( curMenuId ) {
			case 230: {
				if (sugestBuyCrystalsBackDelegate != null) {
					sugestBuyCrystalsBackDelegate.execute();
				}
				else {
					closeMenu();
				}
				sugestBuyCrystalsBackDelegate = null;
				sugestBuyCrystalsSuccessDelegate = null;
			} break;
			case 231: {
				if (sugestBuyGoldBackDelegate != null) {
					sugestBuyGoldBackDelegate.execute();
				}
				else {
					closeMenu();
				}
				sugestBuyGoldBackDelegate = null;
				sugestBuyGoldSuccessDelegate = null;
			} break;
			default: super.goBack();
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void onYesNoEnterEvent(int backId, boolean yes) throws Exception {
		switch (backId) {

			// Crystal suggestion dialog. With custom payments, "yes" opens an external page for
			// the shortfall and at once runs the success delegate, because payment completes
			// outside the game. Without custom payments, "yes" opens native bundle list 230 and
			// leaves the delegates set for goBack or OK 232.
			case 222: {
				if( isCustomPaymentsAvailable() ) {
					Delegate delToCall = null;
					if( yes ) {
						if( isCustomPayment2PayEnabled() ) {
							open2PayPayment( sugestBuyCrysCount );
						} else if( isCustomPaymentNextPayEnabled() ) {
							openNextPayPayment( sugestBuyCrysCount );
						}
						delToCall = sugestBuyCrystalsSuccessDelegate;
					} else {
						delToCall = sugestBuyCrystalsBackDelegate;
					}
					if (delToCall != null) {
						delToCall.execute();
					}
					else {
						closeMenu();
					}
					sugestBuyCrystalsBackDelegate = null;
					sugestBuyCrystalsSuccessDelegate = null;
				} else {
					if( yes ) {
						showListMenu(230);
					} else {
						if (sugestBuyCrystalsBackDelegate != null) {
							sugestBuyCrystalsBackDelegate.execute();
						}
						else {
							closeMenu();
						}
						sugestBuyCrystalsBackDelegate = null;
						sugestBuyCrystalsSuccessDelegate = null;
					}
				}
			} break;
			// Gold suggestion: the success delegate runs only when exchangeCrysToGold reports that
			// the server accepted the exchange. A refusal, a local shortfall or "no" runs the back
			// delegate.
			case 223: {
				Delegate delToCall = null;
				if (yes) {
					if (exchangeCrysToGold(sugestBuyGoldCrysCount)) {
						delToCall = sugestBuyGoldSuccessDelegate;
					}
					else {
						delToCall = sugestBuyGoldBackDelegate;
					}
				}
				else {
					delToCall = sugestBuyGoldBackDelegate;
				}
				
				if (delToCall != null) {
					delToCall.execute();
				}
				else {
					closeMenu();
				}

				sugestBuyGoldBackDelegate = null;
				sugestBuyGoldSuccessDelegate = null;
			} break;
			// Unlike dialog 222, this branch always runs the back delegate after opening the
			// payment page, whether the answer is yes or no.
			case 224: {
				if( isCustomPaymentsAvailable() ) {
					// Запускаем страничку через platformRequest
					if( yes ) {
						if( isCustomPayment2PayEnabled() ) {
							open2PayPayment( sugestBuyGoldCrysCount );
						} else if( isCustomPaymentNextPayEnabled() ) {
							openNextPayPayment( sugestBuyGoldCrysCount );
						}
					}
					if (sugestBuyGoldBackDelegate != null) {
						sugestBuyGoldBackDelegate.execute();
					}
					else {
						closeMenu();
					}
					sugestBuyGoldBackDelegate = null;
					sugestBuyGoldSuccessDelegate = null;
				} else {
					if( yes ) {
						showListMenu(231);
					} else {
						if (sugestBuyGoldBackDelegate != null) {
							sugestBuyGoldBackDelegate.execute();
						}
						else {
							closeMenu();
						}
						sugestBuyGoldBackDelegate = null;
						sugestBuyGoldSuccessDelegate = null;
					}
				}
			} break;
			
			// "Yes" preloads the market search with the item type and count, resets the market
			// list selection and opens menu 104. The item delegates stay stored here, and only
			// "no" resolves them through suggestBuyItemResult.
			case 225: {
				if (yes) {
					MarketMenuList.searchId = sugestBuyItemSimple.typeId;
					MarketMenuList.searchNeedCount = sugestBuyItemSimple.count;
					setLastSelectedListElForced(104, -1);
					MenuManager.instance.showMenu(104);
				}
				else {
					suggestBuyItemResult(false);
				}
			} break;

			// SMS top-up. After an automatic send the server is told with header 1454000, and no
			// reply is read. If the phone cannot send, manual instructions appear under OK 150,
			// and the return keeps showListMenu(37) from replacing them.
			case 151: {
				if (yes) {
					if (Com.sendSMS(Com.c_SMS_number, Com.smsText)) {
						Com.PrBarTh.Set(true);
						NetRequest request = new NetRequest();
						request.writeHeader(1454000);
						Com.sendRequest(request);
						Com.PrBarTh.Stop();
						showFloatMessage("Отправка смс\rпрошла успешно!");
					} else {
						showOKMenu(150, "Автоматическая отправка смс из игры через этот телефон невозможна.\r"+
								"Чтобы добавить себе кристаллов, отправь смс:\r"+ ( "\"" + Com.smsText + "\"" )+"\rбез кавычек, на номер\r"+Com.c_SMS_number+"\rСтоимость сообщения "+Com.c_serv_SMS_cost+" без НДС.");	
						return;
					}
				}
				else {
					showFloatMessage("Отправка смс отменена!");
				}
				showListMenu(37);
			} break;
			
			case 152: {
				if (yes) {
					// SMS body: tariff prefix, "_lastlimit_", then the copy number, tariff id and
					// hero id joined by underscores; each number goes through Mystery.fillString
					// with '0' and widths 5, 2 and 8.
					String smsText = (curFgNumber.prefix + "_lastlimit_" + (Mystery.fillString(String.valueOf(Com.fgDataCopyNum), '0', 5)) + "_" + (Mystery.fillString(String.valueOf(curFgNumber.tarifId), '0', 2))+ "_" + (Mystery.fillString(String.valueOf(Strategist.instance.id), '0', 8)));
					if (Com.sendSMS(curFgNumber.phone, smsText)) {
						showFloatMessage("Отправка смс\rпрошла успешно!");
					}
					else {
						showOKMenu(150, "Автоматическая отправка смс из игры через этот телефон невозможна.\r"+
								"Чтобы добавить себе кристаллов, отправь смс:\r\""+smsText+"\"\rбез кавычек, на номер\r"+
								curFgNumber.phone+"\r"+
								curFgNumber.costText
								);
						return;
					}
				}
				else {
					showFloatMessage("Отправка смс отменена!");
				}
				showListMenu(37);
			} break;
			
			// Exchanges the count picked in number picker 161; exchangeCrysToGold does its own
			// balance check and messages.
			case 154: {
				if (yes) {
					exchangeCrysToGold( crysCountBuy );
				}
				showListMenu(37);
			} break;
			
			// Checks the balance locally before contacting the server, which sends
			// Com.newg_sprite. Reply 1457001 applies the returned state and 1457002 reports a
			// shortage; any other code is ignored. Read failures are printed, and the progress bar
			// is stopped either way.
			case 155: {
				if (yes) {
					if (Strategist.instance.GP_Crystals < Com.c_serv_skills) {
						GameCommons.instance.showFloatText( "Не хватает кристаллов!", 2000 );
					}
					else {
						Com.PrBarTh.Set(true);
						NetRequest request = new NetRequest();
						request.writeHeader(1457000);
						request.dos.writeInt(Com.newg_sprite);
						Com.sendRequest(request);
						
						try {
							int newCode = request.dis.readInt();
							switch( newCode ) {
								case 1457001: {
									IndirectNetworkHandler.instance.loadFromStreamAndApply( request.dis );
								} break;
								case 1457002: {
									GameCommons.instance.showFloatText( "Не хватает кристаллов!", 2000 );
								} break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Com.PrBarTh.Stop();
					}
				}
				showListMenu(37);
			} break;
			
			case 156: {
				if (yes) {
					
					int curCnt = vipCountBuy;
					// Total price is count times the per-use price of the chosen premium type; for
					// example, 3 uses at 10 cost 30. The request sends the count as an int and
					// then the type as a byte.
					int needCrys = curCnt*Com.c_vip_cost[curVipType];
					if( needCrys > Strategist.instance.GP_Crystals ) {
						GameCommons.instance.showFloatText( "Не хватает кристаллов!", 2000 );
					} else {
						Com.PrBarTh.Set(true);
						NetRequest request = new NetRequest();
						request.writeHeader( 6200000 );
						request.dos.writeInt( curCnt );
						request.dos.writeByte( curVipType );
						Com.sendRequest(request);
						
						try {
							int newCode = request.dis.readInt();
							if( newCode == 6200001 ) {
								IndirectNetworkHandler.instance.loadFromStreamAndApply( request.dis );								
								GameCommons.instance.showFloatText( "Героизм\rдействует!", 3000 );
							} 
							else if( newCode == 6200002 ) {
								GameCommons.instance.showFloatText( "Не хватает кристаллов!", 2000 );
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Com.PrBarTh.Stop();
					}
					
				}
				showListMenu(37);
			} break;
			
			case 157: {
				if (yes) {
					
					// Same pattern as premium: price = count × c_protection_cost, with reply
					// 6201001 applying state and 6201002 reporting a shortage.
					int curCnt = protectCountBuy;
					int needCrys = curCnt*Com.c_protection_cost;
					if( needCrys > Strategist.instance.GP_Crystals ) {
						GameCommons.instance.showFloatText( "Не хватает кристаллов!", 2000 );
					} else {
						Com.PrBarTh.Set(true);
						NetRequest request = new NetRequest();
						request.writeHeader( 6201000 );
						request.dos.writeInt( curCnt );
						Com.sendRequest(request);
						
						try {
							int newCode = request.dis.readInt();
							if( newCode == 6201001 ) {
								IndirectNetworkHandler.instance.loadFromStreamAndApply( request.dis );								
								GameCommons.instance.showFloatText( "Ты теперь\rв безопасности!", 3000 );
							} 
							else if( newCode == 6201002 ) {
								GameCommons.instance.showFloatText( "Не хватает кристаллов!", 2000 );
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Com.PrBarTh.Stop();
					}
					
				}
				showListMenu(37);
			} break;
						
			case 158: {
				if (yes) {
					
					// Each unit adds one inventory slot at c_inventory_cost; reply 6300001 applies
					// the new state.
					int curCnt = bagCountBuy;
					int needCrys = curCnt*Com.c_inventory_cost;
					if( needCrys > Strategist.instance.GP_Crystals ) {
						GameCommons.instance.showFloatText( "Не хватает кристаллов!", 2000 );
					} else {
						Com.PrBarTh.Set(true);
						NetRequest request = new NetRequest();
						request.writeHeader( 6300000 );
						request.dos.writeInt( curCnt );
						Com.sendRequest(request);
						
						try {
							int newCode = request.dis.readInt();
							if( newCode == 6300001 ) {
								IndirectNetworkHandler.instance.loadFromStreamAndApply( request.dis );								
								GameCommons.instance.showFloatText( "Инвентарь расширен!", 3000 );
							} 
							else if( newCode == 6300002 ) {
								GameCommons.instance.showFloatText( "Не хватает кристаллов!", 2000 );
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Com.PrBarTh.Stop();
					}
					
				}
				showListMenu(37);
			} break;
						
			case 159:
			case 160: {
				if (yes) {
					// When short of crystals, the break leaves the switch before showListMenu(37),
					// so the crystal suggestion dialog stays on screen. The request byte is 0 for
					// dialog 159 (male) and 1 for 160 (female).
					int needCrys = Com.c_gender_choo_cost;
					if( needCrys > Strategist.instance.GP_Crystals ) {
						suggestBuyCrystals( new Delegate( new MenuSnapshotDelegate(this), 0), needCrys );
						break;
					} else {
						Com.PrBarTh.Set(true);
						NetRequest request = new NetRequest();
						request.writeHeader( 4675000 );
						request.dos.writeByte( backId == 159 ? 0 : 1 );
						Com.sendRequest(request);
						
						try {
							int newCode = request.dis.readInt();
							if( newCode == 4675001 ) {
								IndirectNetworkHandler.instance.loadFromStreamAndApply( request.dis );								
								GameCommons.instance.showFloatText( "Пол сменен!", 3000 );
							} 
							else if( newCode == 4675002 ) {
								GameCommons.instance.showFloatText( "Не хватает кристаллов!", 2000 );
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Com.PrBarTh.Stop();
					}
					
				}
				showListMenu(37);
			} break;

			
		}		
	}
	
	/**
	 * Returns true only on server reply 1456001. A local shortfall shows a message without sending
	 * anything. Errors while reading the reply are caught and printed, but exceptions from
	 * building or sending the request propagate through throws IOException.
	 */
	static public boolean exchangeCrysToGold( int cnt ) throws IOException {
		boolean bRes = false;
		if (cnt > Strategist.instance.GP_Crystals) {
			GameCommons.instance.showFloatText( "Не хватает кристаллов!", 2000 );
		}
		else {
			Com.PrBarTh.Set(true);
			NetRequest request = new NetRequest();
			request.writeHeader(1456000);
			request.dos.writeInt( cnt );
			Com.sendRequest(request);
			
			try {
				int newCode = request.dis.readInt();
				if( newCode == 1456001 ) {
					IndirectNetworkHandler.instance.loadFromStreamAndApply( request.dis );
					bRes = true;
				} 
				else if( newCode == 1456002 ) {
					GameCommons.instance.showFloatText( "Не хватает кристаллов!", 2000 );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Com.PrBarTh.Stop();
		}
		
		return bRes;
	}

	/**
	 * Hints that depend on live values are built here; rows and menus not matched fall through to
	 * MenuList.
	 */
	protected void onGenerateHintEvent(int menuId, int index) {
		switch (menuId) {
			case 37: {
				switch( index ) {
					// Row 0 derives both rates from the framework's native price per crystal with
					// integer division: ×10/1000 and ×3/1000. For example, 1000 gives 10 and 3.
					case 0: { showTopHintText( Mystery.stringFormat("Пополни баланс кристаллов\n" +
									"Примерный курс: 10\u027e\u027f=%руб=%грн\n"+
									"Помощь: www.game.example/pay/"
									,
									'%', 
									new String[] { 
										String.valueOf( FrameWork.getInstance().getNativePaymentsRublsPerCrys()*10/1000 ),
										String.valueOf( FrameWork.getInstance().getNativePaymentsRublsPerCrys()*3/1000 ),
									}) ); return;
					}
					case 3: {
						showTopHintText( Mystery.stringFormat("Получи %\u027c\u027d за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_serv_gold_add), "1" }) );
						return;
					}
					case 4: {
						showTopHintText( Mystery.stringFormat("Заново расставь баллы по умениям за %\u027e\u027f", '%', new String[] { String.valueOf( Com.c_serv_skills ) }) );
						return;
					}
					case 6: {
						showTopHintText( Mystery.stringFormat("Безопасность позволяет отказываться от любых нападений других игроков. Цена %\u027e\u027f за % мин", '%', new String[] { String.valueOf( Com.c_protection_cost ), String.valueOf( Com.c_protection_time_for_one_pay / 60L / 1000L ) }) );
						return;
					}
					case 7: {
						showTopHintText( Mystery.stringFormat("Увеличь размер инвентаря +1 место за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_inventory_cost)}) );
						return;
					}
					case 8: {
						showTopHintText( Mystery.stringFormat("Смени расу своего героя за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_serv_class_cost)}) );
						return;
					}
					case 9: {
						showTopHintText( Mystery.stringFormat("Смени пол своего героя за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_gender_choo_cost)}) );
						return;
					}
					case 10: {
						showTopHintText( Mystery.stringFormat("Смени имя своему питомцу за %\u027e\u027f", '%', new String[] { String.valueOf(Com.c_serv_rename_cost)}) );
						return;
					}
				}
				
			} break;
			// The premium row index selects from the parallel arrays c_vip_exp_coof,
			// c_vip_money_coof and c_vip_cost. Duration in minutes is time/1000/60, so 3600000
			// gives 60.
			case 92: showTopHintText( Mystery.stringFormat( "Получай в % раза больше опыта и в % раза больше золота от боев с монстрами.\nЦена %\u027e\u027f за % минут.", new String[] { Com.c_vip_exp_coof[index], Com.c_vip_money_coof[index], String.valueOf(Com.c_vip_cost[index]), String.valueOf(Com.c_vip_time_for_one_pay/1000/60) }) ); return;
			case 85: showTopHintText( ("СМС на номер "+((FGNumber) fgNumbers.elementAt(index)).phone+"\r"+((FGNumber) fgNumbers.elementAt(index)).costText+"\rты получишь "+((FGNumber) fgNumbers.elementAt(index)).crysGet+"\u027e\u027f") ); return;
			// These bundle lists break instead of returning, so MenuList's hint handler also runs
			// after this text is shown.
			case 228: 
			case 230:  
			case 231: showTopHintText( Mystery.stringFormat( "Купить %\u027e\u027f за %", 
																new String[] { 
																		String.valueOf(nativeBundles[index].crys),
																		nativeBundles[index].costText
																}) ); break;
		}
		super.onGenerateHintEvent(menuId, index);
	}

	/**
	 * Opens picker 161 with a range from 1 to the current crystal count. The game-menu flag is
	 * only ever set here, never cleared, and it later decides the back id and the cancel target.
	 */
	public void showCountChangeCrystals( boolean isFromGameMenu ) {
		
		if( isFromGameMenu )
			GameCommons.instance.isFromGameMenu = true;
		showNumberEnter(161, 1, Strategist.instance.GP_Crystals, "\u027e\u027f");
	}
	
	/**
	 * Each case stores the picked count for the matching yes/no handler and then asks for
	 * confirmation with the computed price.
	 */
	public void onNumberEnterEvent(int backId, int number) {
		switch (backId) {
			case 164: {
				bagCountBuy = number;
				showYesNoMenu(158, "Расширить инвентарь?\nЦена "+number*Com.c_inventory_cost+
						"\u027e\u027f. +"+number+" мест в твой инвентарь!");
			} break;
			case 161: {
				crysCountBuy = number;
				showYesNoMenu(154, "Получить золото?\nЦена " + (number) 
						+ "\u027e\u027f. +"+number*Com.c_serv_gold_add+" золотых в твой кошелек!");
			} break;
			case 163: {
				protectCountBuy = number;
				showYesNoMenu(157, "Получить безопасность?\nЦена "+number*Com.c_protection_cost+
						"\u027e\u027f. Получить безопасность на "+number*Com.c_protection_time_for_one_pay/60/1000+" минут");
			} break;
			case 162: {
				vipCountBuy = number;
				// Duration splits into whole hours and leftover minutes. For example, 3 uses of
				// 1800000 ms give 5400000, which is 1 hour and 90 % 60 = 30 minutes.
				showYesNoMenu(156, "Стать героем?\nЦена "+number*Com.c_vip_cost[curVipType]+
						"\u027e\u027f. Стать героем на "+number*Com.c_vip_time_for_one_pay/60/60/1000+" часов" + " " +(number*Com.c_vip_time_for_one_pay/60/1000%60) +" минут");
			} break;
		}
	}

	/**
	 * Inventory and protection cancels return to the services list. Premium returns to premium
	 * list 92. The gold picker closes completely when it was opened from the game menu.
	 */
	protected void onNumberCancelEvent(int backId) {
		switch (backId) {
			case 164:
			case 163: {
				showListMenu(37);
			} break;

			case 161: {
				if( GameCommons.instance.isFromGameMenu )
					closeMenu();
				else
					showListMenu(37);
			} break;
			case 162: {
				showListMenu(92);				
			} break;
		}
	}

	/**
	 * Live preview while the picker value changes. For inventory, the current capacity is base
	 * size + hero level + slots already bought.
	 */
	public void onNumberChangedEvent(int backId, int number) {
		switch (backId) {
			case 161: {
				showTopHintText("Сколько кристаллов потратить?\nТы получишь "+number*Com.c_serv_gold_add+"\u027c\u027d");
			} break;
			case 164: {
				showTopHintText("Ты переносишь "+
						(Com.c_max_bag_size+Strategist.instance.GP_HeroLevel+Strategist.instance.buyedBagSize)+
						" мест. За "+number*Com.c_inventory_cost+"\u027e\u027f ты получишь +"+number+" мест");
			} break;
			case 162: {
				showTopHintText("Ты потратишь "+number*Com.c_vip_cost[curVipType]+"\u027e\u027f и станешь героем на "
						+number*Com.c_vip_time_for_one_pay/60/60/1000+" часов" + " " +(number*Com.c_vip_time_for_one_pay/60/1000%60) +" минут");
			} break;
			case 163: {
				showTopHintText("Ты потратишь "+number*Com.c_protection_cost+"\u027e\u027f и получишь \u030e\u030fбезопасность на "+
						number*Com.c_protection_time_for_one_pay/60/1000+" минут!");
			} break;
		}
	}

	/**
	 * For list 37 this records rows to hide before MenuList builds the list. Row 0 is hidden
	 * without native payments. Rows 1 and 2 are hidden when custom payments are off, when FG
	 * payments are SMS-only, or when that provider's flag is off.
	 */
	protected Vector onGenerateItemsAndSkipsEvent(int backId) {
		if (backId == 37) {
			clearSkips();
			// Не надо показывать родное меню оплаты
			if( !isNativePaymentsAvailable() ) {
				addSkip(0);
			}
			boolean needSkip2pay = false;
			boolean needSkipNextPay = false;
			if( isCustomPaymentsAvailable() ) {
				if( Com.isFGPays() && Com.isFGJustSMS() ) {
					needSkip2pay = true;
					needSkipNextPay = true;
				}				
			 	if( !isCustomPayment2PayEnabled() ) {
			 		needSkip2pay = true;
			 	}				
				if( !isCustomPaymentNextPayEnabled() ) {
					needSkipNextPay = true;
			 	}				
			} else {
				needSkip2pay = true;
				needSkipNextPay = true;
			}
			if( needSkip2pay )
				addSkip(1);			
			if( needSkipNextPay )
				addSkip(2);			
			return super.onGenerateItemsAndSkipsEvent(backId);
		}
		
		// For other menus, rows are appended to the list the parent built.
		Vector v = super.onGenerateItemsAndSkipsEvent(backId);
		switch (backId) {
			// Loads SMS tariffs for the copy number. Reply 7810001 carries a count followed by
			// rows of country, tariff id, phone, prefix, cost text and crystals. Any other code
			// adds an "error" row and goes back. An exception mid-read leaves the rows read so
			// far.
			case 85: {
				Com.PrBarTh.Set(true);
				NetRequest request = new NetRequest();
				try {
					request.writeHeader( 7810000 );
					request.dos.writeInt( Com.getFGCopyNum() );
					Com.sendRequest(request);
					int newCode = request.dis.readInt();
					if( newCode == 7810001 ) {
						fgNumbers = new Vector();
						int pr = request.dis.readInt();
						for( int i = 0; i < pr; i++ ) {
							FGNumber fg = new FGNumber( request.dis.readUTF(), request.dis.readInt(), request.dis.readUTF(), request.dis.readUTF(), request.dis.readUTF(), request.dis.readInt() );
							fgNumbers.addElement(fg);
							v.addElement(fg.countryName+" +"+fg.crysGet+"\u027e\u027f");
						}
					} else {
						v.addElement("error");
						showFloatMessage("Ошибка");
						goBack();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Com.PrBarTh.Stop();
			} break;
			
			case 92: {
				// One row per premium type; c_vip_exp_coof sets the row count, so c_vip_cost needs
				// at least as many entries.
				for (int i = 0; i < Com.c_vip_exp_coof.length; i++) {
					v.addElement( Mystery.stringFormat("Премиум x% за %\u027e\u027f", new String[] { Com.c_vip_exp_coof[i], String.valueOf(Com.c_vip_cost[i]) }) );
				}
			} break;
			
			case 228:
			case 230:				  
			case 231: {
				// Bundles are requested once, and the loop yields until nativeBundles is assigned.
				// After that the cached array serves all three bundle lists.
				if( nativeBundles == null ) {
					Com.PrBarTh.Set(true);
					try {				
						FrameWork.getInstance().requestNativePaymentBundles();
						// Ждём, пока наборы придут от платёжной системы
						while( nativeBundles == null ) {
							Thread.yield();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Com.PrBarTh.Stop();
				}
				
				for( int i = 0; i < nativeBundles.length; i++ ) {
					v.addElement( Mystery.stringFormat("+%\u027e\u027f за %", new String[] { String.valueOf(nativeBundles[i].crys), nativeBundles[i].costText }) );
				}
				
			} break;

		}
		return v;
	}

	/**
	 * Pet rename: both reply branches return to the services list, and only 4650001 applies the
	 * returned state. On an exception no menu is shown from here.
	 */
	protected void onTextEnterEvent(int backId, boolean newName, String name) throws Exception {
		switch (backId) {
			case 182: {
				if (newName) {
					Com.PrBarTh.Set(true);
					NetRequest request = new NetRequest();
					try {
						request.writeHeader( 4650000 );
						request.dos.writeUTF( name );
						Com.sendRequest(request);
						int newCode = request.dis.readInt();
						if( newCode == 4650001 ) {
							IndirectNetworkHandler.instance.loadFromStreamAndApply( request.dis );
							showListMenu(37);
						} else {
							showListMenu(37);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Com.PrBarTh.Stop();

				}
				else {
					showListMenu(37);
				}
			} break;
		}
	}

	/**
	 * Rows of list 37 that cost crystals first compare the balance with the price; when short,
	 * they open the crystal suggestion with a delegate built from a MenuSnapshotDelegate of this
	 * menu.
	 */
	protected void onListClickEvent(int menuId, int index) throws Exception {
		switch (menuId) {
			case 37: {
				switch( index ) {
					case 0: { // Платежи
						if( FrameWork.getInstance().isNativePaymentSystemAvailable() ) {
							showListMenu(228);
						}
						else {
							showFloatMessage("Платежи отключены!");
						}
					} break;
					 
					case 1: { // 2Pay Ru
						// -1 leaves the quantity out of the payment URL.
						open2PayPayment( -1 );
					} break;
					case 2: { // NextPay Ru
						openNextPayPayment( -1 );
					} break;
					case 3: { // Обменять кристаллы на золото
						// With zero or fewer crystals, asks for at least 1 crystal instead of
						// opening picker 161.
						if( Strategist.instance.GP_Crystals <= 0 ) {
							suggestBuyCrystals( new Delegate(new MenuSnapshotDelegate(this), 0), 1 );
						} else {
							showCountChangeCrystals(false);
						}
					} break;
					case 4: { // Сбросить умения
						if (Strategist.instance.GP_Crystals < Com.c_serv_skills) {
							suggestBuyCrystals( new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_serv_skills );
						}
						else {
							showYesNoMenu(155, "Сбросить умения?\nЦена " + Integer.toString( Com.c_serv_skills ) + "\u027e\u027f. Все баллы умений снимаются в запас, и затем ты сможешь расставить их заново, как угодно.");
						}
					} break;
					case 5: { // Герой
						showListMenu(92);
					} break;
                    case 6: {
						if( Strategist.instance.GP_Crystals < Com.c_protection_cost ) {
							suggestBuyCrystals( new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_protection_cost );
						} else {
	                        // Picker maximum is how many units the balance covers; for example, 25
	                        // crystals at price 10 allow 2.
	                        showNumberEnter( 163, 1, Strategist.instance.GP_Crystals/Com.c_protection_cost, "");
						}
                    } break;
                    case 7: {
						if( Strategist.instance.GP_Crystals < Com.c_inventory_cost ) {
							suggestBuyCrystals( new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_inventory_cost );
						} else {
	                        showNumberEnter( 164, 1, Strategist.instance.GP_Crystals/Com.c_inventory_cost, "");
						}
                    } break;
                    case 8: {
                        // Flag read by menu 2, which is opened here for the race change.
                        MenuSupport.instance.isCreateStrategFromServiceMenu = true;                    
                    	showListMenu(2); 
                    } break;
                    case 9: { // пол
                    	showListMenu(82);
                    } break;
                    case 10: { // имя питомца
                    	// The hero counts as having a pet only when both petB and petH are
                    	// non-negative.
                    	if( Strategist.instance.petB < 0 || Strategist.instance.petH < 0 ) {
                    		showFloatMessage("У вас нет питомца");
                    	} else {
							if( Strategist.instance.GP_Crystals < Com.c_serv_rename_cost ) {
								suggestBuyCrystals( new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_serv_rename_cost );
							} else {
		                        showTextEnter(182, "Напиши имя питомца", "");
							}
                    	}
                    } break;
                    
				}
			} break;
			case 82: {
				// Row index equals the gender value, so re-choosing the current gender is refused
				// before any dialog.
				if (Strategist.instance.GP_Gender == index) {
					GameCommons.instance.showFloatText( "Это твой текущий пол!",  3000);
					return;
				}
				switch( index ) {
					case 0: {
						showYesNoMenu(159, "Сменить пол героя на мужской за " + Com.c_gender_choo_cost + "\u027e\u027f?");
					} break;
					case 1: { 
						showYesNoMenu(160, "Сменить пол героя на женский за " + Com.c_gender_choo_cost + "\u027e\u027f?");
					} break;
				}
			} break;
			case 85: {  
				FGNumber tNum = ((FGNumber)(fgNumbers.elementAt(index)));
				curFgNumber = tNum;
				String str = "Отправить СМС?\r"+
				tNum.crysGet+"\u027e\u027f\n"+tNum.costText;
				showYesNoMenu(152, str);
			} break;
			case 92: {
				// Premium can be bought when none is active (vipStatus negative) or to extend the
				// same type; another active type blocks the purchase.
				curVipType = (byte)index;
				if( Strategist.instance.GP_Crystals < Com.c_vip_cost[curVipType] ) {
					suggestBuyCrystals( new Delegate(new MenuSnapshotDelegate(this), 0), Com.c_vip_cost[curVipType] );
				} else if( (Strategist.instance.vipStatus < 0) || (curVipType==Strategist.instance.vipStatus) ) {
					showNumberEnter( 162, 1, Strategist.instance.GP_Crystals/Com.c_vip_cost[curVipType], "");
				} else {
					GameCommons.instance.showFloatText( "Активен другой премиум!",  3000);
				}
			} break;
			
			// Starts the native purchase, then OK 232 or 233 settles the suggestion delegates of
			// whichever bundle list was open.
			case 230:				
			case 231: {
				// Покупка через родную платёжную систему
				FrameWork.getInstance().buyNativeBundle( nativeBundles[index] );
				final String goodTxt = "Пожалуйста, подтвердите оплату. После успешной покупки кристаллы поступят персонажу в течении нескольких минут."; 
				showOKMenu( menuId == 230 ? 232 : 233, goodTxt );
			} break;
			
			// Purchase started from the services flow; OK 229 returns to list 37.
			case 228: {
				// Покупка через родную платёжную систему
				FrameWork.getInstance().buyNativeBundle( nativeBundles[index] );
				final String goodTxt = "Пожалуйста, подтвердите оплату. После успешной покупки кристаллы поступят персонажу в течении нескольких минут."; 
				showOKMenu( 229, goodTxt );
			} break;
		}
	}
	
	/**
	 * Opens the external payment page with the hero name URL-encoded; a quantity is appended only
	 * for a positive needCrys.
	 */
	private void open2PayPayment( int needCrys ) throws IOException {
		Com.midlet.platformRequest("https://secure.xsolla.com/paystation2/index.php?marketplace=mobile&theme=100&country=RU&project=XSOLLA_PROJECT_ID&v1="+Mystery.encodeURL(Strategist.instance.GP_Name)+(needCrys>0?("&out="+((int)needCrys)):"") );
	}
	
	/**
	 * The name is converted to windows-1251 bytes before URL encoding; if that encoding is
	 * unsupported, an empty name is sent.
	 */
	private void openNextPayPayment( int needCrys ) throws Exception {
		byte [] url1251Encoded;
		try {
			url1251Encoded = Strategist.instance.GP_Name.getBytes("windows-1251");
		} catch( UnsupportedEncodingException exc ) {
			url1251Encoded = new byte[0];
		}
		Com.midlet.platformRequest("http://www.nextpay.ru/buy/index.php?command=show_product_form&product_id=NEXTPAY_PRODUCT_ID&root_folder_id=NEXTPAY_FOLDER_ID&" + (needCrys>0?("quantity="+( ((int)needCrys) )+"&"):"") + "character=" +Mystery.encodeURL(url1251Encoded));
	}

    // utils
    static public void suggestBuyCrystals(final Delegate successDelegate, final int needCrystals) {
    	// The same delegate serves both outcomes, so "yes" and "no" lead to the same place.
    	suggestBuyCrystals( successDelegate, successDelegate, needCrystals, null, null, null );
    }

    
    static public void suggestBuyCrystals(final Delegate successDelegate, final Delegate backDelegate, final int needCrystals) {
    	suggestBuyCrystals( successDelegate, backDelegate, needCrystals, null, null, null );
    }
    
    static public void suggestBuyCrystals(final Delegate successDelegate, final Delegate backDelegate, final int needCrystals, final String topInfoText ) {
    	suggestBuyCrystals( successDelegate, backDelegate, needCrystals, topInfoText, null, null );
    }
    
    static public void suggestBuyCrystals(final Delegate successDelegate, final Delegate backDelegate, final int needCrystals, final String topInfoText, final String bottomInfoText, final String totalInfoText ) {
    	
    	sugestBuyCrystalsSuccessDelegate = successDelegate;
    	sugestBuyCrystalsBackDelegate = backDelegate;
    	// Shortfall = needed − current; for example, need 50 with 20 held gives 30. needCrystals ≤
    	// 0 stores -1 and chooses the text without an amount.
    	sugestBuyCrysCount = needCrystals > 0 ? (needCrystals - Strategist.instance.GP_Crystals) : -1;
    	
    	// Текст предложения получить кристаллы
		String textToShow = totalInfoText != null ?
							totalInfoText :  
							(
							(topInfoText != null ? (topInfoText + "\n") : "")
							+
							( needCrystals > 0 ?
							 "У тебя %now\u027e\u027f, нужно еще %needdelta\u027e\u027f. Получить кристаллы?" :
							 "Не хватает кристаллов: сейчас %now\u027e\u027f. Получить кристаллы?" )
							)
							+( bottomInfoText != null ? ("\n\n" + bottomInfoText) : "" );
		// %needval appears only in caller-supplied text; the built-in texts use %now and
		// %needdelta.
		textToShow = Mystery.stringReplace(textToShow, "%now", Integer.toString(Strategist.instance.GP_Crystals) );
		textToShow = Mystery.stringReplace(textToShow, "%needval", Integer.toString(needCrystals) );
		textToShow = Mystery.stringReplace(textToShow, "%needdelta", Integer.toString(sugestBuyCrysCount) );

		// A throwaway instance with id 222 hosts the dialog, so static callers need no menu of
		// their own; its answer comes back to onYesNoEnterEvent case 222.
		ServicesMenuList slm = new ServicesMenuList( 222, -1, "" );
		slm.showYesNoMenu(222, textToShow );
    }

    static public void suggestBuyGold( final Delegate successDelegate, final Delegate backDelegate, final long needMinGold ) {
    	suggestBuyGold( successDelegate, backDelegate, needMinGold, needMinGold, null, null, null, -1, -1 );
    }
    
    static public void suggestBuyGold( final Delegate successDelegate, final Delegate backDelegate, final long needMinGold, final String topInfoText ) {
    	suggestBuyGold( successDelegate, backDelegate, needMinGold, needMinGold, topInfoText, null, null, -1, -1 );
    }

    static public void suggestBuyGold( final Delegate successDelegate, final Delegate backDelegate, final long needMinGold, final long needPrefGold, final String topInfoText, final String bottomInfoText, final String totalInfoText ) {
    	suggestBuyGold( successDelegate, backDelegate, needMinGold, needPrefGold, topInfoText, bottomInfoText, totalInfoText, -1, -1 );
    }
    
    /***
     * Показывает, сколько золота не хватает, и возвращается назад
     */
    static public void suggestBuyGold( final Delegate successDelegate, final Delegate backDelegate, final long needMinGold, final long needPrefGold, final String topInfoText, final String bottomInfoText, final String totalInfoText, final int sprToBuy, final int sprToSale ) {
    	
    	// Shows the shortfall needMinGold − current money, for example 500 − 320 = 180, as float
    	// text, then runs backDelegate or closes the menu. The success delegate and the remaining
    	// parameters are not used in this method.
    	String textToShow = "Не хватает %needdelta\u027c\u027d";
		textToShow = Mystery.stringReplace(textToShow, "%needdelta", String.valueOf(needMinGold-Strategist.instance.GP_Money) );
		GameCommons.instance.showFloatText( textToShow );		 

    	if( backDelegate != null ) {
    		backDelegate.execute();
    	} else {
    		MenuManager.instance.closeMenu();
    	}
    }

    public static void suggestBuyItem(final Delegate successDelegate, final Delegate backDelegate, final ItemSimple item ) {
    	suggestBuyItem( successDelegate, backDelegate, item, null, null, null );
    }
    
    public static void suggestBuyItem(final Delegate successDelegate, final Delegate backDelegate, final ItemSimple item, final String topInfoText ) {
    	suggestBuyItem( successDelegate, backDelegate, item, topInfoText, null, null );
    }
    
    public static void suggestBuyItem(final Delegate successDelegate, final Delegate backDelegate, final ItemSimple item, final String topInfoText, final String bottomInfoText, final String totalInfoText ) {
    	
    	// All three are stored for dialog 225 and suggestBuyItemResult, replacing any earlier
    	// pending suggestion.
    	sugestBuyItemSuccessDelegate = successDelegate;
    	sugestBuyItemBackDelegate = backDelegate;
    	sugestBuyItemSimple = item;
    	
    	// Текст предложения поискать вещь на рынке
		String textToShow = totalInfoText != null ?
							totalInfoText :  
							(
							(topInfoText != null ? (topInfoText + "\n") : "")
							+
							( "Требуется %needval. Поискать эту вещь на рынке?" )
							)
							+( bottomInfoText != null ? ("\n\n" + bottomInfoText) : "" );
		// %needval becomes count, "x" and the visible name, for example 3 and "Herb" give
		// "3xHerb".
		textToShow = Mystery.stringReplace(textToShow, "%needval", item.count + "x" + item.nameVis );

		ServicesMenuList slm = new ServicesMenuList( 225, -1, "" );
		slm.showYesNoMenu(225, textToShow );    	
    }    
    
    /**
     * Runs the success or back delegate, or closes the menu when none is set, then clears all
     * stored item-suggestion state so it fires only once.
     */
    public static void suggestBuyItemResult( final boolean ok ) {
    	Delegate delToCall = null;
        if( ok ) {
        	delToCall = sugestBuyItemSuccessDelegate;
        } else {
        	delToCall = sugestBuyItemBackDelegate;
        }
        if (delToCall != null) {
        	delToCall.execute();
        }
        else {
        	MenuManager.instance.closeMenu();
        }
        sugestBuyItemSimple = null;
        sugestBuyItemBackDelegate = null;
        sugestBuyItemSuccessDelegate = null;    	    	
    }

// =========================== PAYMENTS DETERMINATION ==========================

    static public boolean isNativePaymentsAvailable() {
		// The platform index is bounds-checked, so platform types beyond the config array count as
		// disabled.
		int tplat = FrameWork.getInstance().getPlatformType();
		boolean showNative =
			FrameWork.getInstance().isHaveNativePaymentSystem() &&
		    tplat < Com.c_paymentsNativeByPlatformEnabled.length && Com.c_paymentsNativeByPlatformEnabled[ tplat ]; 
    	return showNative;
    }

    static public boolean isCustomPaymentsAvailable() {
		// Custom payments depend only on the per-platform config flag; the bounds check treats
		// unknown platforms as disabled.
		int tplat = FrameWork.getInstance().getPlatformType();
		boolean customAvailable = 
		    tplat < Com.c_paymentsCustomByPlatformEnabled.length && 
		    Com.c_paymentsCustomByPlatformEnabled[ tplat ]; 
    	return customAvailable;
    }
    
    static public boolean isCustomPayment2PayEnabled() {
    	// Config switch that both the list-37 row skips and the 222/224 dialogs consult before
    	// opening this provider.
    	return Com.c_paymentsCustom2PayEnabled;
    }

    static public boolean isCustomPaymentNextPayEnabled() {
    	return Com.c_paymentsCustomNextPayEnabled;
    }    
    
}
