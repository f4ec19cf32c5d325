/*
 * Drives a menu-based market screen. List 100 is a root with four entries, lists 101, 102 and 104
 * show lots fetched from the server, and list 103 shows three text summaries.
 * onGenerateItemsAndSkipsEvent sends a NetRequest, fills the static marketLots array and returns
 * the row names, and the hint and click handlers then index into that array, so they rely on the
 * same list having been generated first. Clicking a lot stores it in curLot and opens a yes/no
 * dialog, whose answer sends a buy (142) or return (143) request. An item search can be driven
 * from outside through searchId and searchNeedCount, and its outcome goes to
 * ServicesMenuList.suggestBuyItemResult.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.GameCommons;
import Base.NetRequest;

import Engine.Delegate;
import Engine.Mystery;

import SyleNor.MenuList;
import SyleNor.MenuSnapshotDelegate;

import Moduls.InventoryItem;
import Moduls.Strategist;

import java.util.Vector;

public class MarketMenuList extends MenuList
{
	/**
	 * Holds one lot as decoded from a server reply; id and usesCount are sent back unchanged in
	 * buy and return requests.
	 */
	static public class MarketLot
	{
		public String name;
		public String info;
		public int id;
		public int usesCount;
		public int cost;
		public InventoryItem item;
		
		public MarketLot(String _name,String _info,int _id,int _usesCount,int _cost,InventoryItem _item)
		{
			name=_name;
			info=_info;
			id=_id;
			usesCount=_usesCount;
			cost=_cost;
			item=_item;
		}
	}
	
	/**
	 * Name fragment typed into text entry 141; it is static, so the dialog is prefilled with the
	 * last query next time.
	 */
	private static String search="";
	/**
	 * When zero or more, list 104 searches by this item id instead of by name, and an empty result
	 * or leaving the list reports to ServicesMenuList; -1 selects a name search.
	 */
	public static long searchId=-1;
	/**
	 * Quantity still wanted in an id search; each successful buy subtracts the lot's item count,
	 * and zero or less is reported as satisfied. Example: need 5, buy a lot of 3, leaving 2, so
	 * false is reported.
	 */
	public static int searchNeedCount=0;
	
	/**
	 * Summary texts from reply 3110201, shown as hints for rows 0, 1 and 2 of list 103; they stay
	 * empty until that reply succeeds.
	 */
	private String sells = "";
	private String backs = "";
	private String buys = "";
	
	/**
	 * Lots of the most recently generated lot list, where row n maps to marketLots[n]; being
	 * static, it is shared by all instances.
	 */
	private static MarketLot [] marketLots;
	
	/**
	 * Lot picked on click, read later by the dialog handlers and executeDelegated.
	 */
	private MarketLot curLot;
	/**
	 * List to reopen after a purchase dialog, either 101 or 104.
	 */
	private int prevMarketMenuId;
	
	/**
	 * Delegate id that opens the purchase confirmation, either directly or after
	 * ServicesMenuList.suggestBuyGold.
	 */
	public final static int DELEGATE_BUY_LOT=1;
	
	protected void goBack()
	{
		// while searching for a suggested item, leaving the list reports the result instead
		if(curMenuId==104 && searchId>=0)
			ServicesMenuList.suggestBuyItemResult(searchNeedCount<=0);
		else
			super.goBack();
	}
	
	public MarketMenuList(int _id,int _backId,String _backName)
	{
		super(_id,_backId,_backName);
		
		// Only the root list 100 gets hints, one per each of its four rows.
		switch(_id)
		{
			case 100:
			{
				hints=Mystery.vectorFromString("Посмотри на новые товары|Список того что ты выставил на продажу. Тут ты можешь забрать вещь|Твои покупки, продажи, и возвраты|Введи часть названия товара (например ВЕКС, ПРЕД, или СУН)");
			}break;
		}
	}

	protected int onGenerateBackIdEvent(int currentListId)
	{
		// back from the market root returns to the game menu
		if(currentListId==100 && GameCommons.instance.isFromGameMenu)
			return -2;
			
		return super.onGenerateBackIdEvent(currentListId);
	}
	
	protected void onGenerateHintEvent(int currentListId,int index)
	{
		super.onGenerateHintEvent(currentListId, index);
		
		switch(currentListId)
		{
			case 101:
			case 102:
			case 104:
			{
				// An empty result still shows one placeholder row, so its index must not reach the
				// array.
				if(marketLots.length==0)
				{
					showTopHintText("Ничего не найдено");
					return;
				}
				
				MarketLot m=marketLots[index];
				showTopHintText(m.info);
				
				if(m.item.drawMob)
					showMonster(m.item.drawMobHead,m.item.drawMobBody);
				
				if(m.item.hasStrategGraphic())
					showStrateg(m.item.createStrategGraphic(Strategist.instance.GP_Race, Strategist.instance.GP_Gender));
			}break;
		
			case 103:
			{
				switch(index)
				{
					case 0:
					{
						showTopHintText(sells);
					}break;
						
					case 1:
					{
						showTopHintText(backs);
					}break;
						
					case 2:
					{
						showTopHintText(buys);
					}break;							
				}
			}break;
		}
	}
	
	protected Vector onGenerateItemsAndSkipsEvent(int currentListId)
	{
		Vector ret=super.onGenerateItemsAndSkipsEvent(currentListId);
		
		switch(currentListId)
		{
			case 101:
			case 102:
			case 104:
			{
				// The progress bar starts before the blocking request and stops after the try
				// block, so it also stops when reading fails.
				Com.PrBarTh.Set(true);
				
				NetRequest request=new NetRequest();
				
				try
				{
					// Reply code expected for this list; any other code ignores the list and
					// navigates away.
					int waitingAnswer=0;

					if(currentListId==102)
					{
						request.writeHeader(3110100);
						waitingAnswer=3110101;
					}
					
					if(currentListId==104)
					{
						request.writeHeader(3110300);
						
						// search either by item id or by part of the name
						if(searchId>=0)
						{
							request.dos.writeBoolean(true);
							request.dos.writeLong(searchId);
						}
						else
						{
							request.dos.writeBoolean(false);
							request.dos.writeUTF(search);
						}
						
						waitingAnswer=3110301;
					}
					
					if(currentListId==101)
					{
						request.writeHeader(3110000);
						waitingAnswer=3110001;
					}

					Com.sendRequest(request);
					
					// The reply is read in server order: count, then per lot name, info, item
					// extras, unweight flag, id, usesCount and cost.
					int code=request.dis.readInt();
					
					if(code==waitingAnswer)
					{
						marketLots=new MarketLot[request.dis.readInt()];
						for(int n=0;n<marketLots.length;n++)
						{
							InventoryItem item=new InventoryItem();

							String name=request.dis.readUTF();
							String info=request.dis.readUTF();
							
							item.readAdditional(request.dis);
							item.unweight=request.dis.readBoolean();
						
							// Java evaluates arguments left to right, so the three ints are read
							// as id, usesCount and cost in that order.
							marketLots[n]=new MarketLot(name,info,request.dis.readInt(),request.dis.readInt(),request.dis.readInt(),item);
							
							ret.addElement(marketLots[n].name);
						}

						// An empty result returns LIST_IGNORE and either ends the id search with a
						// float message or shows OK dialog 205, which leads back to the root.
						if(marketLots.length==0)
						{
							ret.addElement("Ничего не найдено");
							ret=LIST_IGNORE;
							
							if(currentListId==104 && searchId>=0)
							{
								showFloatMessage("Ничего не найдено");
								ServicesMenuList.suggestBuyItemResult(searchNeedCount<=0);
							}
							else
								showOKMenu(205, "Ничего не найдено");							
						}
					}
					else
					{
						ret=LIST_IGNORE;
						
						if(currentListId==104 && searchId>=0)
							ServicesMenuList.suggestBuyItemResult(searchNeedCount<=0);
						else
							showListMenu(100);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				Com.PrBarTh.Stop();
				
			}break;

			case 103:
			{
				Com.PrBarTh.Set(true);
				
				NetRequest request=new NetRequest();
				
				try
				{
					request.writeHeader(3110200);
					Com.sendRequest(request);
														
					int code=request.dis.readInt();
					
					// On any other code the previous summaries are kept.
					if(code==3110201)
					{
						sells=request.dis.readUTF();
						backs=request.dis.readUTF();
						buys=request.dis.readUTF();
					}			
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				Com.PrBarTh.Stop();				
			}break;
		}

		return ret;
	}
	
	protected void onListClickEvent(int currentListId,int index)throws Exception
	{
		switch(currentListId)
		{
			case 100 :
			{
				switch(index)
				{
					case 0:
					{
						showListMenu(101);
					}break;
						
					case 1:
					{
						showListMenu(102);
					}break;
						
					case 2:
					{
						showListMenu(103);
					}break;	
						
					case 3:
					{
						showTextEnter(141, "Введи часть названия товара (например ВЕКС, ПРЕД, или СУН)", search);
					}break;
				}
			}break;

			case 101:
			case 102:
			case 104:
			{
				if(marketLots.length==0)
					return;
				
				// own lots are offered for return
				if(currentListId==102)
				{
					curLot=marketLots[index];
					showYesNoMenu(143,Mystery.stringFormat("Вернуть $?",'$', new String [] { curLot.name }));
				}
					
				// Buying checks money first: if cost exceeds GP_Money, suggestBuyGold gets
				// DELEGATE_BUY_LOT to continue and a snapshot delegate to restore this menu;
				// otherwise the confirmation opens at once.
				if(currentListId==101 || currentListId==104)
				{
					curLot=marketLots[index];
					
					prevMarketMenuId=currentListId;
					
					if(curLot.cost>Strategist.instance.GP_Money)
						ServicesMenuList.suggestBuyGold(new Delegate(this,DELEGATE_BUY_LOT),new Delegate(new MenuSnapshotDelegate(this),0), curLot.cost, null);
					else
						executeDelegated(DELEGATE_BUY_LOT);
				}
			}break;
		}
	}		

	protected void onTextEnterEvent(int backId,boolean success,String result)throws Exception
	{
		switch(backId)
		{
			case 141:
			{
				if(success)
				{
					search=result;
					searchId=-1;
					
					// Resetting the remembered selection makes the new search start at the top.
					setLastSelectedListElForced(104, -1);
					showListMenu(104);
				}
				else
					showListMenu(100);
			}break;
		}
	}
	
	protected void onYesNoEnterEvent(int backId,boolean accepted)throws Exception
	{
		switch(backId)
		{
			case 142:
			{
				if(accepted)
				{
					Com.PrBarTh.Set(true);
					
					NetRequest request=new NetRequest();
					
					try
					{
						request.writeHeader(3110500);
						
						// The lot is identified to the server by its id plus usesCount.
						request.dos.writeInt(curLot.id);
						request.dos.writeInt(curLot.usesCount);

						Com.sendRequest(request);
						
						int code=request.dis.readInt();
						
						if(code==3110501)
						{
							// On success, Com.loadStrategWithTrophy reads the rest of the reply.
							Com.loadStrategWithTrophy(request);
							
							if(searchId>=0 )
								searchNeedCount-=curLot.item.count;
							
							showFloatMessage("Успех!");
						}
						else
							showFloatMessage("Провал!");
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					Com.PrBarTh.Stop();
					
					// Reopening the list regenerates it, so the lots are fetched again after the
					// purchase.
					showListMenu(prevMarketMenuId);
				}
				else
					showListMenu(prevMarketMenuId);
			}break;

			case 143:
			{
				if(accepted)
				{
					Com.PrBarTh.Set(true);
					
					NetRequest request=new NetRequest();
					
					try
					{
						request.writeHeader(3110600);
						
						request.dos.writeInt(curLot.id);
						request.dos.writeInt(curLot.usesCount);

						Com.sendRequest(request);
						
						int code=request.dis.readInt();
						
						if(code==3110601)
						{
							Com.loadStrategWithTrophy(request);
							
							showFloatMessage("Успех!");
						}
						else
							showFloatMessage("Провал!");
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					Com.PrBarTh.Stop();
					
					// Returns go back to list 102, which is fetched again.
					showListMenu(102);
				}
				else
					showListMenu(102);
			}break;
		}
	}
	
	protected void onOKMenuEvent(int backId)
	{
		switch(backId)
		{
			case 205:
			{
				showListMenu(100);
			}break;
		}
	}
	
	public void executeDelegated(int id)
	{		
		switch(id)
		{
			case DELEGATE_BUY_LOT:
			{
				// Mystery.stringFormat fills the two $ marks with the lot name and cost in order.
				showYesNoMenu(142,Mystery.stringFormat("Купить $ за $\u027c\u027d?",'$', new String [] { curLot.name,String.valueOf( curLot.cost ) }));
			}break;
		}
	}
}
