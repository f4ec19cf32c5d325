/*
 * Drives a root menu (type 0), a world submenu (type 36) and a settings menu (type 71), plus
 * password, about-me, world-map and hero-summary dialogs. The base MenuList calls the protected
 * on...Event hooks. Hints and item lists are built before a menu is shown, then click, text-entry,
 * OK and yes/no callbacks route by menu or back id to other menus or to blocking server requests.
 * Each request shows the progress bar, writes a header code and payload, reads a reply code, and
 * stops the bar afterwards. A password change spans two callbacks: text entry 131 validates and
 * stores the text in newPass, and the yes branch of dialog 133 sends it.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuManager;
import SyleNor.MenuSupport;

import Moduls.Skill;
import Moduls.Strategist;
import Moduls.Tile;
import Moduls.quests.QuestInPlayer;
import Moduls.quests.QuestStrateg;

import Resources.StringResources;

import ralroto.calls.BattleCallsHero;

import java.util.Vector;

public class MainMenuList extends MenuList {
	/**
	 * Holds the password accepted by text entry 131 until the user confirms it in dialog 133, the
	 * only place that reads it.
	 */
	private String newPass = "";

	public MainMenuList() {
		// Builds menu type 202 with back type -2 and no specials; the constructor's switch sets no
		// hints for this type.
		this(202, -2, "");
	}

	public MainMenuList(int menuType, int backMenuType, String specials) {
		super(menuType, backMenuType, specials);
		switch (menuType) {
		case 0:
			// Holds one hint per root item in item order; the fourth hint has three % placeholders
			// that onGenerateHintEvent fills.
			hints = Mystery
					.vectorFromString("Узнай мировые новости|Пообщайся с игроками|Полюбуйся собой|Вещей: % из % возможных.\nНестабильных: %|Получи особые награды!|Настройки, помощь, выход");
			break;
		case 36:
			hints = Mystery
					.vectorFromString("Карта всех локаций игры, со схемой кварталов Арены и Таверны|Твои сделки с другими игроками|Вызовы на дуэль|Игроки рядом с тобой|Мировые цитадели\rДают членам клана владельца бонус к опыту и золоту|Братство героев с общей целью|Отряд|Торговые предложения от других игроков|Посмотреть бои других героев|Выбери, чтобы вернуться в меню");
			break;
		}
	}

	protected void onGenerateHintEvent(int requestedMenuType, int menuItem) {
		switch (requestedMenuType) {
		case 0:
			if (menuItem == 3) {
				// Fills the placeholders with carried weight, then capacity as base bag size plus
				// hero level plus bought bag size, then the unstable count; e.g. base 20, level 5,
				// bought 10 gives capacity 35.
				showTopHintText(Mystery.stringFormat(hints.elementAt(3)
						.toString(), new String[] {
						String.valueOf(Strategist.instance.getItemsWeight()),
						String.valueOf(Com.c_max_bag_size
								+ Strategist.instance.GP_HeroLevel
								+ Strategist.instance.buyedBagSize),
						String.valueOf(Strategist.instance.unstableCount) }));
				return;
			}
			super.onGenerateHintEvent(requestedMenuType, menuItem);
			break;
		case 71:
			switch (menuItem) {
			case 0:
				showTopHintText("Прочти помощь по игре");
				break;
			case 1:
				// The email line appears only when accountEmail is non-null; session length is the
				// current time minus the last connect time.
				showTopHintText((Strategist.accountEmail != null ? Mystery
						.stringFormat("Почта привязки:\n%\n",
								Strategist.accountEmail) : "")
						+ "Аватарка:\nhttp://game.example/\navatars/get.php?id="
						+ Strategist.instance.id
						+ "\n"
						+ "Трафик за текущий сеанс\r"
						+ "Принято "
						+ Com.getBytes
						+ " байт\r"
						+ "Передано "
						+ Com.sentBytes
						+ " байт\r"
						+ "Длительность сеанса \r"
						+ Mystery.milisecondsToTime(Mystery.currentTimeMillis
								- Com.lastConnectTime));
				break;
			case 2:
				showTopHintText("Задай текст о себе, видный всем игрокам");
				break;
			case 3:
				showTopHintText("Выбери, чтобы сменить размер шрифта в чате");
				break;
			case 4:
				showTopHintText("Выбери режим показа миникарты, золота, счетчиков, и т.п.");
				break;
			case 5:
				showTopHintText("Выбери режим показа компаса");
				break;
			case 6:
				showTopHintText("Выбери, что показывать в потоке общего чата");
				break;
			case 7:
				showTopHintText("Выбери, показывать миникарту или нет");
				break;
			case 8:
				showTopHintText("Выбери, чтобы отклонять предложения о торговле");
				break;
			case 9:
				showTopHintText("Выбери, чтобы отказываться от вызовов на бой на тех картах, где это разрешено");
				break;
			case 10:
				showTopHintText("Выбери, чтобы отказываться от всех приглашений в отряд");
				break;
			case 11:
				showTopHintText("Выбери чтобы чинить надетые вещи после гибели");
				break;
			case 12:
				showTopHintText("Выбери, чтобы входить в игру без ввода пароля");
				break;
			case 13:
				showTopHintText("Смени свой пароль");
				break;
			case 14:
				showTopHintText("Покинуть игру? После выхода в опасной зоне, твой герой находится в игре ещё 60 секунд, и может быть атакован без тебя другими героями. Опасные зоны помечены красным на карте мира (МЕНЮ-Мир-Карта)");
				break;
			}
			break;
		default:
			super.onGenerateHintEvent(requestedMenuType, menuItem);
			break;
		}
	}

	/**
	 * When the menus were opened from the game menu, back always returns -2 whatever the menu
	 * type; otherwise the base rule applies.
	 */
	protected int onGenerateBackIdEvent(int menuType) {
		if (GameCommons.instance.isFromGameMenu)
			return -2;
		return super.onGenerateBackIdEvent(menuType);
	}

	protected Vector onGenerateItemsAndSkipsEvent(int menuType) {
		switch (menuType) {
		case 36:
			// Skips are cleared and rebuilt on every opening so hiding from an earlier state does
			// not persist: trades (1) hide when there are none, duel calls (2) when there are
			// none, and item 6 when partyState is 2; the break then falls to the base item list at
			// the end.
			clearSkips();
			if (Strategist.instance.tradesCount() == 0)
				addSkip(1);
			if (BattleCallsHero.instance.getCallsCount() == 0)
				addSkip(2);
			if (Strategist.instance.partyState == 2)
				addSkip(6);
			break;
		case 71:
			Vector v = super.onGenerateItemsAndSkipsEvent(menuType);
			// Maps chat font size to a name index: 8 gives 0, 0 gives 1, and any other size gives
			// 2.
			int indFont = Com.chatFontSize == 8 ? 0
					: Com.chatFontSize == 0 ? 1 : 2;
			int indCompass;
			// Maps compass mode to a name index: 3 gives 0, 1 gives 1, 2 gives 2, and any other
			// mode gives 3.
			if (Strategist.instance.compassMode == 3)
				indCompass = 0;
			else if (Strategist.instance.compassMode == 1)
				indCompass = 1;
			else if (Strategist.instance.compassMode == 2)
				indCompass = 2;
			else
				indCompass = 3;
			// Appends the current setting to labels 3 to 6; guiMode and commonChatShowTypes are
			// used directly as indexes, so they must stay within their name arrays.
			v.setElementAt((String) v.elementAt(3) + ": "
					+ StringResources.FONTS_NAMES_IN_OPTIONS[indFont], 3);
			v.setElementAt((String) v.elementAt(4) + ": "
					+ StringResources.GUI_MODES_NAMES_IN_OPTIONS[Strategist.instance.guiMode], 4);
			v.setElementAt((String) v.elementAt(5) + ": "
					+ StringResources.COMPASS_MODES_IN_OPTIONS[indCompass], 5);
			v.setElementAt((String) v.elementAt(6) + ": "
					+ StringResources.CHAT_MODES_IN_OPTIONS[Strategist.instance.commonChatShowTypes], 6);
			// glyph prefixes mark each toggle option as on or off
			v.setElementAt((Strategist.instance.guiDrawMiniMap ? "\u0292\u0293" : "\u0294\u0295") + (String) v.elementAt(7), 7);
			v.setElementAt((Strategist.instance.isAutoCancelTrade ? "\u0292\u0293" : "\u0294\u0295") + (String) v.elementAt(8), 8);
			v.setElementAt((Strategist.instance.isAutoCancelFights ? "\u0292\u0293" : "\u0294\u0295") + (String) v.elementAt(9), 9);
			v.setElementAt((Strategist.instance.isAutoCancelParty ? "\u0292\u0293" : "\u0294\u0295") + (String) v.elementAt(10), 10);
			v.setElementAt((Strategist.instance.isAutoFixItems ? "\u0292\u0293" : "\u0294\u0295") + (String) v.elementAt(11), 11);
			v.setElementAt( (Com.autoGameEnter ? "\u0292\u0293" : "\u0294\u0295") + (String) v.elementAt(12), 12);
			return v;
		}
		return super.onGenerateItemsAndSkipsEvent(menuType);
	}

	/**
	 * While password entry 131 is open, each edit is passed to showPasswordTyped.
	 */
	public void onTextChanged(String data) {
		super.onTextChanged(data);
		switch (curMenuId) {
		case 131:
			showPasswordTyped(data);
			break;
		}
	}

	/**
	 * Routes clicks by menu type and item to submenus; world item 0 opens the world map with quest
	 * marks instead of a list.
	 */
	protected void onListClickEvent(int menuType, int menuItem) throws Exception {
		switch (menuType) {
		case 0:
			switch (menuItem) {
			case 0:
				showListMenu(36);
				break;
			case 1:
				showListMenu(58);
				break;
			case 2:
				showListMenu(4);
				break;
			case 3:
				new ItemsMenuList().showMyItemsMenu(true, false);
				break;
			case 4:
				showListMenu(37);
				break;
			case 5:
				showListMenu(71);
				break;
			}
			break;
		case 36:
			switch (menuItem) {
			case 0:
				showWorldMapMenu();
				break;
			case 1:
				showListMenu(245);
				break;
			case 2:
				NeighborsMenuList.showDuelsMenu();
				break;
			case 3:
				showListMenu(70);
				break;
			case 4:
				showListMenu(94);
				break;
			case 5:
				showListMenu(48);
				break;
			case 6:
				showListMenu(87);
				break;
			case 7:
				showListMenu(100);
				break;
			case 8:
				showListMenu(64);
				break;
			}
			break;
		case 71:
			switch (menuItem) {
			case 0:
				showListMenu(19);
				break;
			case 1:
				// Item 1 has no action; its hint shows the account and session details.
				break;
			case 2:
				showTextEnterSystem(130, "Напиши текст о себе",
						Strategist.instance.GP_AboutMe, 512);
				break;
			case 3:
				showListMenu(61);
				break;
			case 4:
				showListMenu(206);
				break;
			case 5:
				showListMenu(236);
				break;
			case 6:
				showListMenu(209);
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				// Items 7 to 11 toggle a server-side flag: header 1458000, an option code (5, 0,
				// 1, 2 or 7), then the opposite of the current local value, so a minimap that is
				// on sends 5 then 0. The local flag is not flipped here; changes arrive only when
				// the reply is 1458001 and loadFromStreamAndApply reads the stream.
				Com.PrBarTh.Set(true);
				NetRequest request = new NetRequest();
				try {
					request.writeHeader(1458000);
					boolean wasVal = false;
					switch (menuItem) {
						case 7:
							wasVal = Strategist.instance.guiDrawMiniMap;
							request.dos.writeInt(5);
						break;
						case 8:
							wasVal = Strategist.instance.isAutoCancelTrade;
							request.dos.writeInt(0);
						break;
						case 9:
							wasVal = Strategist.instance.isAutoCancelFights;
							request.dos.writeInt(1);
						break;
						case 10:
							wasVal = Strategist.instance.isAutoCancelParty;
							request.dos.writeInt(2);
						break;
						case 11:
							wasVal = Strategist.instance.isAutoFixItems;
							request.dos.writeInt(7);
						break;
					}
					
					request.dos.writeInt(wasVal ? 0 : 1);
					Com.sendRequest(request);
					if (request.dis.readInt() == 1458001) {
						IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
						showFloatMessage("Успех!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Com.PrBarTh.Stop();
				// Reopens the settings menu whether or not the request succeeded, so the labels
				// are rebuilt from whatever state was applied.
				showListMenuInner(71, true);
				break;
			case 12:
				// Auto game entry is local only: it is flipped and saved with no server request.
				Com.autoGameEnter = !Com.autoGameEnter;
				Com.SaveMainData(Com.curSaveCode);
				showListMenuInner(71, true);
				break;
			case 13:
				// The prompt shows the same min and max lengths that text entry 131 later checks.
				showTextEnter(
						131,
						"Введи новый пароль (обязательно "
								+ Com.c_pass_min_len + "\u0259"
								+ Com.c_pass_max_len + " символов, "
								+ "буквы и цифры)", "");
				break;
			case 14:
				showYesNoMenu(134, "Ты уверен?");
				break;
			}
			break;

		}
	}

	/**
	 * OK on the hero summary (72) closes the menus when they came from the game menu; otherwise it
	 * returns to menu 4.
	 */
	protected void onOKMenuEvent(int backIndex) {
		switch (backIndex) {
		case 72:
			if (GameCommons.instance.isFromGameMenu) {
				closeMenu();
				return;
			}
			showListMenu(4);
			break;
		}
	}

	protected void onYesNoEnterEvent(int backIndex, boolean yes)
			throws Exception {
		switch (backIndex) {
		// On yes, sends newPass under header 4670000. On reply 4670001 the stream is applied, and
		// the password is stored as both newg_password and savedPassword and saved, so the stored
		// login matches the server. Any other reply shows a failure message. If an exception is
		// thrown, no menu is reopened but the progress bar still stops.
		case 133:
			if (yes) {
				NetRequest request;
				Com.PrBarTh.Set(true);
				try {
					request = new NetRequest();
					request.writeHeader(4670000);
					request.dos.writeUTF(newPass);
					Com.sendRequest(request);
					int pack = request.dis.readInt();
					if (pack == 4670001) {
						IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
						Com.newg_password = newPass;
						Com.savedPassword = newPass;
						Com.SaveMainData(Com.curSaveCode);
						if (Strategist.accountEmail != null)
							GameCommons.instance.showFloatText(Mystery.stringFormat("Пароль сменен\nи отправлен на почту\n%", Strategist.accountEmail), 4000);
						else
							GameCommons.instance.showFloatText("Пароль сменен!", 4000);
						
						showListMenu(71);
					} else {
						GameCommons.instance.showFloatText("Пароль не сменен");
						showListMenu(71);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Com.PrBarTh.Stop();
				return;
			}
			showListMenu(71);
			break;
		case 134:
			if (yes) {
				// Yes on dialog 134 starts the game exit; no returns to settings.
				Com.startExitGame();
				return;
			}
			showListMenu(71);
			break;
		}
	}

	protected void onTextEnterEvent(int backIndex, boolean isEntered,
			String text) throws Exception {
		switch (backIndex) {
		// A cancelled search returns to the world menu; an entered one is stored in two fields
		// before menu 64 opens.
		case 65:
			if (!isEntered) {
				showListMenu(36);
				return;
			}
			MenuSupport.instance.moderBattlesListSaveSearchString = text;
			MenuSupport.instance.adminSaveText = text;
			showListMenu(64);
			break;
		case 130:
			if (isEntered) {
				// The about-me text is set locally before the request, so it changes even if
				// sending fails; the reply code is read but ignored.
				Strategist.instance.GP_AboutMe = text;
				Com.PrBarTh.Set(true);
				NetRequest request = new NetRequest();
				try {
					request.writeHeader(1452000);
					request.dos.writeUTF(text);
					Com.sendRequest(request);
					request.dis.readInt();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Com.PrBarTh.Stop();
			}
			showListMenu(71);
			break;
		case 131:
			if (isEntered) {
				// Checks in order: no space, length within the min and max, and not letters only.
				// Each failure shows a message and returns without changing the menu.
				if (text.indexOf(" ") >= 0) {
					GameCommons.instance
							.showFloatText("Нельзя использовать пробел в пароле");
					return;
				}
				if (text.length() < Com.c_pass_min_len
						|| text.length() > Com.c_pass_max_len) {
					GameCommons.instance.showFloatText("Неверная длина пароля");
					return;
				}
				if (MenuSupport.isPasswordHaveJustLetters(text)) {
					GameCommons.instance
							.showFloatText("Нужны буквы и символы!");
					return;
				}
				newPass = text;
				showYesNoMenu(133, "Сменить пароль?");
				// Returning here leaves the menu to the confirmation dialog 133, which sends
				// newPass.
				return;
			}
			showListMenu(71);
			break;
		case 132:
			if (isEntered) {
				boolean doit = true;
				// Empty text sends nothing; otherwise header 1459000 is sent with the text and a
				// zero, the reply code is ignored, and settings reopen either way.
				if (text.equals("")) {
					doit = false;
				}
				int spa = 1459000;
				if (doit) {
					Com.PrBarTh.Set(true);
					NetRequest request = new NetRequest();
					try {
						request.writeHeader(spa);
						request.dos.writeUTF(text);
						request.dos.writeInt(0);
						Com.sendRequest(request);
						request.dis.readInt();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Com.PrBarTh.Stop();
				}
			}
			showListMenu(71);
			break;
		}
	}

	/**
	 * Leaving the world map (96) closes the menus when opened from the game menu; otherwise it
	 * returns to the world menu 36.
	 */
	protected void onWorlMapMenuEvent(int backIndex) {
		switch (backIndex) {
		case 96:
			if (GameCommons.instance.isFromGameMenu) {
				closeMenu();
				return;
			}
			showListMenu(36);
			break;
		}
	}

	public void showWorldMapMenu() {
		// Copies the first two values of each row of the compassed quest's calcWaysToMaps into int
		// pairs; with no compassed quest the mark array is empty.
		QuestInPlayer qip = QuestStrateg.instance.getCompassedQuest();
		int[][] questsMarks;
		if (qip != null) {
			short[][] calcWays = qip.calcWaysToMaps;
			questsMarks = new int[calcWays.length][];
			for (int i = 0; i < calcWays.length; i++) {
				questsMarks[i] = new int[] { calcWays[i][0], calcWays[i][1] };
			}
		} else
			questsMarks = new int[0][];
		showWorldMapMenu(96, Com.c_world_map_cur_loc_info, questsMarks);
	}

	public void showHeroMenu() {
		String text = new StringBuilder().append(Strategist.instance.GP_Name)
				.append(" (").append(Integer.toString(Strategist.instance.GP_Level))
				.append("ур)\n").append(
						Integer.toString(Strategist.instance.GP_Exp)).append("\u027a\u027b")
				.append(" из ").append(
						Integer.toString(Strategist.instance.GP_NextLevelExp))
				.append("\u027a\u027b\n").append(
						Integer.toString(Strategist.instance.GP_Money))
				.append("\u027c\u027d ").append(Strategist.instance.GP_Crystals)
				.append("\u027e\u027f").toString();
		// The end time is split as milliseconds into hours and minutes, e.g. 5,400,000 gives 90
		// minutes, shown as 1h 30m; the protection block below uses the same split.
		if (Strategist.instance.vipStatus >= 0) {
			long mins = (Strategist.instance.vipStatusEndTime / 1000 / 60) % 60;
			long hour = (Strategist.instance.vipStatusEndTime / 1000 / 60) / 60;
			text += "\n\u02e6\u02e7Герой еще " + hour + "ч " + mins + "м";
		}
		if (Strategist.instance.protectionStatus) {
			long mins = (Strategist.instance.protectionStatusEndTime / 1000 / 60) % 60;
			long hour = (Strategist.instance.protectionStatusEndTime / 1000 / 60) / 60;
			text += "\n\u030e\u030fБезопасность еще " + hour + "ч " + mins + "м";
		}
		
		String skills = "";
		
		// Lists only skills with a level above zero; the first is preceded by a newline and each
		// later one by a comma.
		for (int i = 0; i < Skill.MaxSkills; i++) {
			if (Strategist.instance.GP_TotalSkillsLevels[i] > 0) {
				skills += (skills.length() == 0 ? "\n" : ", ") + "(" + Strategist.instance.GP_TotalSkillsLevels[i] + ")" + Skill.Skills[i].Name;
			}
		}
		
		
		// Damage range is avatarDmg times the random min and max divided by 1000, e.g. 50 with 800
		// and 1200 gives 40 to 60. Speed is shown with one decimal from integer division: with
		// speed 100 and tile width 24, 60000/100/24 gives 25 and 600000/100/24 gives 250, whose
		// last digit 0 makes "25.0".
		text = text
				+ "\n\n"
				+ (Strategist.instance.avatarDmg
						* Com.c_battle_action_random_min / 1000)
				+ "\u0259"
				+ (Strategist.instance.avatarDmg
						* Com.c_battle_action_random_max / 1000)
				+ "\u0272\u0273"
				+ " в "
				+ Mystery.floatToString(Strategist.instance.avatarHit, 1000)
				+ " сек\n" + Strategist.instance.GP_Life + "\u028e\u028f" + " из "
				+ Strategist.instance.avatarLife + "\u028e\u028f\n"
				+ (60000 / Strategist.instance.avatarSpeed / Tile.width) + "."
				+ (600000 / Strategist.instance.avatarSpeed / Tile.width % 10)
				+ "\u0268\u0269 " + Strategist.instance.avatarAtack + "\u026e\u026f "
				+ Strategist.instance.avatarArmor + "\u0270\u0271\n"
				+ skills;
		// Shows the summary under OK id 72, which onOKMenuEvent handles.
		showOKMenu(72, text);
	}
}
