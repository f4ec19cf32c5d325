/*
 * Builds and handles the chat section of the menu system: the chat root menu (58), a player list
 * for private chats or punishment (59), the ignore list and the removal list for it (90, 91), and
 * the friends list with its add and remove screens (216, 217, 218). For list menus it sends a
 * request to the server, fills MenuSupport.instance.otherPlayers from the reply and returns the
 * item labels. The hint, click, yes/no and text-entry handlers then index into that same array,
 * where item k usually maps to otherPlayers[k-1] because item 0 is a header. Static fields carry
 * state between screens: the mode of menu 59, the player chosen before a confirmation, and whether
 * the friends menus must refetch. Relation changes go through two setRelation overloads that send
 * a name or an id together with a relation code; callers use 2 to ignore, 1 to befriend and 0 to
 * remove.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.NetRequest;

import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuPlayerDescription;
import SyleNor.MenuSupport;

import Moduls.Strategist;
import Moduls.chat.Chat;

import java.util.Vector;

public final class ChatMenuList extends MenuList
{
	/**
	 * Mode of menu 59, sent as the only int of request 4520000. At 0 the list is headed
	 * "Приваты:", ends with a "Введи имя" item, and clicks open a private chat. At any other value
	 * it is headed "Молчанка:", has no entry item, and clicks store curFriend and open menu 60.
	 */
	private static int menu59Ind=0;
	/**
	 * Player picked in a list just before a yes/no question; onYesNoEnterEvent reads its id. It
	 * stays null until a list click sets it.
	 */
	private static MenuPlayerDescription curPlayer=null;
	/**
	 * When true, menus 216 and 218 refetch the friend list from the server; otherwise they rebuild
	 * from the otherPlayers already held. It is set before the friends screens open and after each
	 * confirmed friend change.
	 */
	public static boolean needUpdateFriendsList=true;
	/**
	 * @param id     - идентификатор листа который мы хотим создать
	 * @param backId - идектификатор родительского меню
	 * @param name   - название листа
	 */
	public ChatMenuList(int id, int backId, String name)
	{
		super(id, backId, name);
		// Only menu 58 gets hints. The '|'-separated string yields one hint per item in item
		// order: location, clan, party, private, friends, ignore. These match the six cases that
		// onListClickEvent handles for 58.
		switch(id)
		{
		case 58:
			hints = Mystery.vectorFromString("Чат локации. Запрещены: мат, грубость, оскорбления, реклама других проектов. Бан за: куплю, продажу, обмен, передачу героев; сделки за реальные деньги."+"|"+
											"Общайся со своим кланом"+"|"+
											"Общайся со своим отрядом"+"|"+
											"Приватные сообщения"+"|"+
											"Просмотри список твоих друзей, добавь новых или удали старых"+"|"+
											"Добавить игрока в игнорируемые или убрать из игнорируемых");
			break;
		}
	}
	
	/**
	 * Picks the top hint and the strategist graphic for the highlighted item. hideStrateg runs
	 * first in each case, so header and action items do not keep the previous player's picture.
	 */
	protected void onGenerateHintEvent(int menuId, int selItemId)
	{
		switch (menuId)
		{
		//private chats
		case 59:
			hideStrateg();
			// In mode 0 the list is header, N players and "Введи имя", so index N+1 is the entry
			// item; with N=3, items run 0..4 and 4 is the entry. In the other mode there is no
			// such item, so the mode check is needed.
			if(selItemId==MenuSupport.instance.otherPlayers.length+1&&menu59Ind==0)
			{
				showTopHintText("Введи имя того, с кем ты хочешь начать общение в привате.");
			}
			else if(selItemId==0)
			{
				if(menu59Ind==0)showTopHintText("Для привата, выбери героя из списка");
				else showTopHintText("Для наказания, выбери героя из списка");
			}
			else
				if(MenuSupport.instance.otherPlayers[selItemId-1].id==-1)
				{
					showTopHintText(MenuSupport.instance.otherPlayers[selItemId-1].aboutMe);
				}	
			
				else 
				{
					showTopHintText(MenuSupport.instance.otherPlayers[selItemId-1].aboutMe);
					showStrateg(MenuSupport.instance.otherPlayers[selItemId-1].strategGraphic);
				}
			break;
//ignor list
		case 90:
			hideStrateg();
			// Menu 90 ends with "Введи имя" and "Твои игноры"; with 2 players it has 5 items, 3 is
			// the entry and 4 opens the ignored list.
			if(selItemId==getCurrentMenuListsCount()-2)
				showTopHintText("Введи имя того, кого ты хочешь игнорировать");
			else if(selItemId==0)
				showTopHintText("Для игнорирования, выбери героя из списка");
			else if(selItemId==getCurrentMenuListsCount()-1)
				showTopHintText("Выбери, чтобы увидеть список заигнорированных");
			else
				{
					showTopHintText(MenuSupport.instance.otherPlayers[selItemId-1].aboutMe);
					showStrateg(MenuSupport.instance.otherPlayers[selItemId-1].strategGraphic);
				}	
			break;
			
			//remove from Ignor list
		case 91:
			hideStrateg();
			if(selItemId==0)
			showTopHintText("Для того, чтобы убрать из игнорируемых, выбери героя из списка");
		else 
		{
			showTopHintText(MenuSupport.instance.otherPlayers[selItemId-1].aboutMe);
			showStrateg(MenuSupport.instance.otherPlayers[selItemId-1].strategGraphic);
		}	
			break;
			//friends list
		case 216:
			hideStrateg();
			// Layout from formFriendsList is header, friends, "Добавить в друзья", "Убрать из
			// друзей", so the last index is remove and the one before it is add.
			if(selItemId==getCurrentMenuListsCount()-1)
				showTopHintText("Выбери, чтобы убрать желаемого героя из списка друзей");
			else if(selItemId==getCurrentMenuListsCount()-2)
				showTopHintText("Выбери, чтобы добавить желаемого героя в список друзей");
			else if(selItemId==0)
				showTopHintText(Mystery.stringFormat("У тебя в друзьях % героев", '%', new String[]{String.valueOf(MenuSupport.instance.otherPlayers.length)}));
			else
				{
					showTopHintText(MenuSupport.instance.otherPlayers[selItemId-1].aboutMe);
					showStrateg(MenuSupport.instance.otherPlayers[selItemId-1].strategGraphic);
				}	
			break;
			
			//add to friends
		case 217:
			hideStrateg();
			// Menu 217 ends with a single "Введи имя" item.
			if(selItemId==getCurrentMenuListsCount()-1)
			showTopHintText("Введи имя того, кого ты хочешь добавить в список друзей");
		else if(selItemId==0)
			showTopHintText("Для добавления в друзья, выбери героя из списка");
		else 
		{
			showTopHintText(MenuSupport.instance.otherPlayers[selItemId-1].aboutMe);
			showStrateg(MenuSupport.instance.otherPlayers[selItemId-1].strategGraphic);
		}
			break;
			
		case 218:
			hideStrateg();
			// Menu 218 has no header, so item k maps to otherPlayers[k] without the shift; the
			// bound check keeps indexes outside the array from being read.
			if(selItemId<MenuSupport.instance.otherPlayers.length)
			{
				showTopHintText(MenuSupport.instance.otherPlayers[selItemId].aboutMe);
				showStrateg(MenuSupport.instance.otherPlayers[selItemId].strategGraphic);
			}
			break;	
			
		default:
			super.onGenerateHintEvent(menuId, selItemId);
			break;
		}
	}

	/**
	 * Генерация элементов меню для меню
	 * @param menuId идентификатор меню, для которого необходимо сформировать
	 *               список элементов
	 * @return вектор с обектами класса String, присутствующими в меню.
	 */
	
	
	protected Vector onGenerateItemsAndSkipsEvent(int menuId)
	{
		Vector result=null;
		NetRequest request;
		switch (menuId)
		{
			//Chat menu
			case 58:
				// Skips are cleared first so flags from an earlier opening do not remain. Item 1
				// (clan) is skipped outside a clan and item 2 (party) when partyState is 2.
				clearSkips();
				if(!Strategist.instance.isInClan) addSkip(1);
				if(Strategist.instance.partyState==2) addSkip(2);
				result = super.onGenerateItemsAndSkipsEvent(menuId);
				break;
				
			//private chats
			case 59:
				result = new Vector();
				// The catch absorbs any exception, so Stop below is reached after a failed send or
				// read as well.
				Com.PrBarTh.Set(true);
				request = new NetRequest();
				try{
					// The reply starts with a status int; 4520001 is followed by a count and that
					// many player records, each followed by a boolean withNew.
					request.writeHeader(4520000);
					request.dos.writeInt(menu59Ind);
					Com.sendRequest(request);
					int pack = request.dis.readInt();
					switch (pack)
					{
					case 4520001:
					{
						if(menu59Ind==0)
							result.addElement("Приваты:");
							else result.addElement("Молчанка:");
							MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis.readInt()];
							for(int i=0;i<MenuSupport.instance.otherPlayers.length;++i)
							{														
									MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(request.dis);
									MenuSupport.instance.otherPlayers[i].withNew=request.dis.readBoolean();
									// Players with withNew get a two-character prefix; entries
									// with id -1 show their name instead of toLevelNameText().
									result.addElement((MenuSupport.instance.otherPlayers[i].withNew?"\u0284\u0285":"")+(MenuSupport.instance.otherPlayers[i].id==-1?MenuSupport.instance.otherPlayers[i].name:MenuSupport.instance.otherPlayers[i].toLevelNameText()));
							}
										if(menu59Ind==0) result.addElement("Введи имя");
						break;
					}
					default:
					{
						// otherPlayers is not replaced in this branch, so it keeps its previous
						// contents.
						result.addElement("Рядом никого нет!");
						break;
					}
					}
				}catch (Exception e)
				{e.printStackTrace();}
				Com.PrBarTh.Stop();
				break;
			//ignor list
			case 90:
				result = new Vector();
				Com.PrBarTh.Set(true);
				request = new NetRequest();
				try{
					// Same request as menu 217: the count and values from getLastWriters() are
					// sent, and reply 4540001 returns the players to list.
					int[] indexes = Chat.instance.getLastWriters();
					request.writeHeader(4540000);
					request.dos.writeInt(indexes.length);
					for(int i = 0; i<indexes.length;++i)
					{
						request.dos.writeInt(indexes[i]);
					}
					Com.sendRequest(request);
					int pack = request.dis.readInt();
					switch (pack)
					{
					case 4540001:
					{
						result.addElement("Пишущие в чат:");
						MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis.readInt()];
						for(int i=0;i<MenuSupport.instance.otherPlayers.length;++i)
						{														
								MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(request.dis);
								result.addElement(MenuSupport.instance.otherPlayers[i].toLevelNameText());
						}
									result.addElement("Введи имя");
									result.addElement("Твои игноры");
						break;
					}
					default:
					{
						result.addElement("Ошибка");
						break;
					}
					}
				}catch (Exception e)
				{e.printStackTrace();}
				Com.PrBarTh.Stop();
				break;
			//remove from Ignor list
			case 91:
				result = new Vector();
				Com.PrBarTh.Set(true);
				request = new NetRequest();
				try{
					// The request carries no body; reply 4560001 lists the players currently
					// ignored.
					request.writeHeader(4560000);
					Com.sendRequest(request);
					int pack = request.dis.readInt();
					switch (pack)
					{
					case 4560001:
					{
						result.addElement("Игнорируемые:");
						MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis.readInt()];
						for(int i=0;i<MenuSupport.instance.otherPlayers.length;++i)
						{														
								MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(request.dis);
								result.addElement(MenuSupport.instance.otherPlayers[i].toLevelNameText());
						}						
						break;
					}
					default:
					{
						result.addElement("Ошибка");
						break;
					}
					}
				}catch (Exception e)
				{e.printStackTrace();}
				Com.PrBarTh.Stop();
				break;
				//friends list
				
			case 216:
			case 218:

				// Menus 216 and 218 share one fetch of request 4570000 and differ only in how the
				// items are laid out. When the flag is false, the lists are rebuilt from the
				// otherPlayers already held.
				if(needUpdateFriendsList)
				{
					result = new Vector();
					Com.PrBarTh.Set(true);
					request = new NetRequest();
					try{
						request.writeHeader(4570000);
						Com.sendRequest(request);
						int pack = request.dis.readInt();
						switch (pack)
						{
						case 4570001:
						{
							MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis.readInt()];
							for(int i=0;i<MenuSupport.instance.otherPlayers.length;++i)
							{														
									MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(request.dis);
							}
							switch(menuId)
							{
								case 216:
								formFriendsList(result);
								break;
								
								case 218:
								// formRemoveFriendsList may return LIST_IGNORE instead of the
								// vector, hence the reassignment.
								result=formRemoveFriendsList(result);
								break;
							}											
							break;
						}
						default:
						{
							// On a failed status the array is emptied, so handlers that index it
							// see no players.
							MenuSupport.instance.otherPlayers = new MenuPlayerDescription[0];
							result.addElement("Ошибка");
							break;
						}
						}
					}catch (Exception e)
					{e.printStackTrace();}
					Com.PrBarTh.Stop();
				}
				else
				{
					switch(menuId)
					{
						case 216:
						formFriendsList(result);
						break;
						
						case 218:
						result=formRemoveFriendsList(result);
						break;
					}	
				}		
				break;
				
				//add to friends
			case 217:
				result = new Vector();
				Com.PrBarTh.Set(true);
				request = new NetRequest();
				try{
					// Same exchange as menu 90, but only "Введи имя" follows the players and there
					// is no "Твои игноры" item.
					int[] indexes = Chat.instance.getLastWriters();
					request.writeHeader(4540000);
					request.dos.writeInt(indexes.length);
					for(int i = 0; i<indexes.length;++i)
					{
						request.dos.writeInt(indexes[i]);
					}
					Com.sendRequest(request);
					int pack = request.dis.readInt();
					switch (pack)
					{
					case 4540001:
					{
						result.addElement("Пишущие в чат:");
						MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis.readInt()];
						for(int i=0;i<MenuSupport.instance.otherPlayers.length;++i)
						{														
								MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(request.dis);
								result.addElement(MenuSupport.instance.otherPlayers[i].toLevelNameText());
						}
									result.addElement("Введи имя");					

						break;
					}
					default:
					{
						result.addElement("Ошибка");
						break;
					}
					}
				}catch (Exception e)
				{e.printStackTrace();}
				Com.PrBarTh.Stop();
				break;
			default:
				result = super.onGenerateItemsAndSkipsEvent(menuId);
				break;
		}
		return result;
	}
	
	/**
	 * Appends header, friends and the two action items to v. It reads otherPlayers, so the array
	 * must be filled first.
	 */
	private void formFriendsList(Vector v)
	{
		v.addElement("Твои друзья:");
		for(int i = 0; i < MenuSupport.instance.otherPlayers.length; ++i)
			v.addElement(MenuSupport.instance.otherPlayers[i].toLevelNameText());
		v.addElement("Добавить в друзья");
		v.addElement("Убрать из друзей");
		// With no friends, the last item "Убрать из друзей" is skipped; 0 friends gives 3 items
		// and skip index 2.
		if(MenuSupport.instance.otherPlayers.length <= 0)
			addSkip(v.size() - 1);
	}
	
	/**
	 * Lists friends with no header, matching the unshifted indexing of menu 218. When the list is
	 * empty it adds a placeholder, switches to 216 and returns LIST_IGNORE in place of the list.
	 */
	private Vector formRemoveFriendsList(Vector v)
	{
		for(int i = 0; i < MenuSupport.instance.otherPlayers.length; ++i)
			v.addElement(MenuSupport.instance.otherPlayers[i].toLevelNameText());
		if(MenuSupport.instance.otherPlayers.length <= 0)
		{
			v.addElement("Список пуст");
			showListMenu(216);
			return LIST_IGNORE;
		}
		else return v;
	}

	/**
	 * Обработчик ответа в меню подтверждения ("Да"/"Нет")
	 * @param backIndex идентификатор вопроса
	 * @param res       true, если выбрано "Да"
	 */

	
	protected void onYesNoEnterEvent(int backIndex, boolean res)throws Exception
	{
		// backIndex is the id given to showYesNoMenu. Each relation case acts on curPlayer only
		// when confirmed, then returns to the list it came from either way.
		switch (backIndex)
		{
		//add to ignor
			case 111 :
				if(res==true)
					setRelation(curPlayer.id,2);
				showListMenu(90);
				break;
				//delete from ignor
			case 112 :
				if(res==true)
					setRelation(curPlayer.id,0);
				showListMenu(91);
				break;

				//delete from friends
			case 219 :
				if(res==true)
				{
					// Setting the flag makes the next 216 or 218 opening refetch, so the removed
					// friend drops out.
					needUpdateFriendsList=true;
					setRelation(curPlayer.id,0);
				}
				showListMenu(218);
				break;

				//add to friends
			case 221 :
				if(res==true)
				{
					needUpdateFriendsList=true;
					setRelation(curPlayer.id,1);
				}
				showListMenu(217);
				break;
			// Id 0 and any unknown id send a chat report (1459000, fixed text and int 1) when
			// confirmed. The reply is not read, and control always returns to menu 58.
			case 0:
			default:	
				//report the chat, then go back to chat
				if(res==true)
				{
					Com.PrBarTh.Set(true);
					NetRequest request = new NetRequest();
					try
					{
						request.writeHeader(1459000);
						request.dos.writeUTF("Бардак в чате!");
						request.dos.writeInt(1);
						Com.sendRequest(request);
						showFloatMessage("Сообщение отправлено");
					}catch (Exception e)
					{e.printStackTrace();}
					Com.PrBarTh.Stop();
				}
				showListMenu(58);
				break;
		}
	}

	//back from any chat to game
	
	protected int onGenerateBackIdEvent(int currentMenuId)
	{
		// From menus 58 and 59, when opened from the game menu, -2 is returned instead of the
		// parent id; all other cases use the base rule.
		if ((currentMenuId==58||currentMenuId==59)&&GameCommons.instance.isFromGameMenu) return -2;
		else return super.onGenerateBackIdEvent(currentMenuId);
	}

	/**
	 * Обработчик события нажатия на листе клавиши "Просмотр"
	 * @param menuId идентификатор текущего меню.
	 */
	
	
	protected void onListClickEvent(int menuId, int elementId)throws Exception
	{
		switch (menuId)
		{
		//ChatMenu
		case 58:
			switch(elementId)
			{
				case 0:
				case 1:
				// Location chat needs GP_Level of at least 2; clan chat has no level check here.
				if(elementId == 0&&Strategist.instance.GP_Level<2)
					showFloatMessage("Нужно быть уровня 2");
				else
				{
					if(elementId == 0)
					Chat.instance.startCommonChat();
					if(elementId == 1)
					Chat.instance.startClanChat();
				}
				break;
				case 2:
					Chat.instance.startPartyChat();
				break;
				case 3:
					// Forces private-chat mode before opening 59.
					menu59Ind=0;
					showListMenu(59);
					break;
				case 4:
					needUpdateFriendsList=true;
					showListMenu(216);
					break;
				case 5:
					showListMenu(90);
					break;
			}
			break;
			
			//private chats. 
		case 59:
			// Uses the same index layout as the hints. The entry item opens text entry 110, which
			// onTextEnterEvent handles by name.
			if(elementId==MenuSupport.instance.otherPlayers.length+1&&menu59Ind==0)
			{
				showTextEnter(110, "Напиши имя", "");
			}
			else if(elementId>0)
				{
					if(menu59Ind==0) Chat.instance.startPrivateChat(MenuSupport.instance.otherPlayers[elementId-1].id);
					else
					{
						// In punishment mode the chosen player's id goes to curFriend before menu
						// 60 opens.
						MenuSupport.instance.curFriend=MenuSupport.instance.otherPlayers[elementId-1].id;
						showListMenu(60);
					}
				}
			break;
			
			//Ignor list
		case 90:
			// Index 0 is the header and is ignored by the elementId>0 check. A player click sets
			// curPlayer and asks question 111.
			if(elementId==getCurrentMenuListsCount()-1)
				showListMenu(91);
			else if(elementId==getCurrentMenuListsCount()-2)
				showTextEnter(109, "Введи имя того, кого ты хочешь игнорировать", "");
			else if(elementId>0)
				{curPlayer=MenuSupport.instance.otherPlayers[elementId-1];
				showYesNoMenu(111,"Добавить игрока "+MenuSupport.instance.otherPlayers[elementId-1].name+" в список игнорируемых?");}
			break;
			
			//remove from Ignor list
			case 91:
			if(elementId>0)
				{curPlayer=MenuSupport.instance.otherPlayers[elementId-1];
				showYesNoMenu(112,"Убрать игрока "+MenuSupport.instance.otherPlayers[elementId-1].name+" из списка игнорируемых?");}
			break;
			
			//friends list
		case 216:
			if(elementId==getCurrentMenuListsCount()-1)
				{
					showListMenu(218);				
				}
			else if(elementId==getCurrentMenuListsCount()-2)
				{
					// The flag is set so that 216 or 218, when reached afterwards, refetch.
					needUpdateFriendsList=true;
					showListMenu(217);
				}
			else if(elementId>0)
			{
				// Clicking a friend opens a private chat with that player.
				curPlayer=MenuSupport.instance.otherPlayers[elementId-1];
				Chat.instance.startPrivateChat(curPlayer.id); 
				break;
			}
			
			break;
			
			//add to friends
		case 217:
			if(elementId==getCurrentMenuListsCount()-1)
			showTextEnter(220, "Введи имя того, кого ты хочешь доавить с список друзей", "");
		else if(elementId>0)
			{curPlayer=MenuSupport.instance.otherPlayers[elementId-1];
			showYesNoMenu(221,Mystery.stringFormat("Добавить % в список друзей?",'%', new String[]{curPlayer.name}));}
			break;
			
		// Unshifted index, as in the hint handler for 218.
		case 218:
			if(elementId<MenuSupport.instance.otherPlayers.length)
			{curPlayer=MenuSupport.instance.otherPlayers[elementId];
			showYesNoMenu(219,Mystery.stringFormat("Уверен что хочешь удалить % из списка друзей?",'%', new String[]{curPlayer.name}));}
			break;	
		}
	}
	
	
	protected void onTextEnterEvent(int backIndex, boolean res, String text)throws Exception
	{
		// Handles the name-entry dialogs: 109 ignores by name, 110 opens a private chat by name,
		// 220 befriends by name.
		switch (backIndex)
		{
			case 109:
				if(res==true)
				setRelation(text,2);
				showListMenu(90);
				break;
			case 110:
				// Cancelling 110 returns to the chat root. If the chat cannot be started, "Игрок
				// не найден" is shown for 3000.
				if(!res){ showListMenu(58); break;}
					
				if(!Chat.instance.startPrivateChat(text))
				{
					GameCommons.instance.showFloatText("Игрок не найден", 3000);					
				}
				break;
			case 220:
				if(res==true)
					setRelation(text,1);
					// Runs whether or not the entry was confirmed.
					showListMenu(217);
				break;
			default:
				break;
		}
	}

	
	/**
	 * Sends request 4550000 with the relation code, then the name. Reply 4550001 shows "Успех!";
	 * any other status shows "Провал!".
	 */
	private void setRelation(String name, int res)
	{
		Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try
        {
            request.writeHeader(4550000);
            request.dos.writeInt(res);
            request.dos.writeUTF(name);            
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            switch (pack)
            {
	            case 4550001:
	            {
	                GameCommons.instance.showFloatText("Успех!");
	                break;
	            }
	            default:
	            {
	            	GameCommons.instance.showFloatText("Провал!");
	                break;
	            }
            }
        } catch (Exception e)
        {e.printStackTrace();}
        Com.PrBarTh.Stop();
	}
	
	
	/**
	 * Same exchange as the name overload, but uses request 4551000 with the player id; success is
	 * reply 4551001.
	 */
	private void setRelation(int id, int res)
	{
		Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try
        {
            request.writeHeader(4551000);
            request.dos.writeInt(res);
            request.dos.writeInt(id);            
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            switch (pack)
            {
	            case 4551001:
	            {
	            	GameCommons.instance.showFloatText("Успех!");
	                break;
	            }
	            default:
	            {
	            	GameCommons.instance.showFloatText("Провал!");
                break;
	            }
            }
        } catch (Exception e)
        {e.printStackTrace();}
        Com.PrBarTh.Stop();
	}

}
