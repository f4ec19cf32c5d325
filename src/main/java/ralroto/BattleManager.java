/*
 * Keeps one current battle and an optional pending replacement as static state, and turns the
 * player's battle actions into network requests. Both battle fields are read and written only
 * under globalLock. Setting a replacement makes incoming events go to it at once, and
 * processReplaceBattle later promotes it to current. The request methods each show the progress
 * bar, send a request and branch on the integer reply code, and each path ends by stopping the
 * bar.
 */
package ralroto;

import Base.ClientState;
import Base.Com;
import Base.GameCommons;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import SyleNor.ListTypes.BattleMenuList;
import SyleNor.MenuManager;

import Moduls.BattleInfo;
import Moduls.Strategist;

import ralroto.client.BattleTh;

import java.io.IOException;
import java.util.Vector;

public class BattleManager
{
	/**
	 * Guards the current/replacement pair, so choosing an event target and promoting a replacement
	 * never see a half-updated pair.
	 */
	private static final Object globalLock = new Object();
	private static Battle currentBattle=null;
	/**
	 * Pending battle; while non-null it receives every routed event instead of currentBattle,
	 * until processReplaceBattle or setCurrentBattle clears it.
	 */
	private static Battle replaceBattle=null;
	
	
	public static void setReplaceBattle(Battle replaceBattleP)
	{
		synchronized(globalLock)
		{
			replaceBattle=replaceBattleP;
		}
	}

	/**
	 * The target is picked under the lock, but events are added after releasing it, so the
	 * battle's own processing does not hold globalLock.
	 */
	public static void addEventsWithSpeedCorrectionToActualBattle(Vector events)
	{
		Battle toBattle;
		synchronized(globalLock)
		{
			toBattle = replaceBattle!=null ? replaceBattle : currentBattle;
		}
		toBattle.addEventsWithSpeedCorrection(events);
	}
	
	public static void addEventsWithoutSpeedCorrectionToActualBattle(Vector events)
	{
		Battle toBattle;
		synchronized(globalLock)
		{
			toBattle = replaceBattle!=null ? replaceBattle : currentBattle;
		}
		toBattle.addEventsWithoutSpeedCorrection(events);
	}

	/**
	 * A finish is signalled as a vector with a single null element; the call does nothing when
	 * there is neither a replacement nor a current battle.
	 */
	public static void addBattleFinishEventToActualBattle()
	{
		Battle toBattle;
		synchronized(globalLock)
		{
			toBattle = replaceBattle!=null ? replaceBattle : currentBattle;
		}
		if (toBattle==null)
			return;		
		
		Vector v=new Vector();
		v.addElement(null);
		toBattle.addEventsWithoutSpeedCorrection(v);
	}

	/**
	 * Under the lock, the outgoing battle's lastTickTime is handed to the replacement before the
	 * swap, so no event can land between the hand-over and the switch. The call does nothing when
	 * no replacement is pending.
	 */
	public static void processReplaceBattle() 
	{
		synchronized (globalLock)
		{
			if (replaceBattle==null)
				return;
			replaceBattle.setsAfterThisBattleIncomeActualFromPreviousBattle(currentBattle.lastTickTime);
			currentBattle=replaceBattle;
			replaceBattle=null;
		}
	}
	

	public static Battle getCurrentBattle()
	{
		synchronized(globalLock)
		{
			return currentBattle;
		}
	}
	
	/**
	 * Also drops any pending replacement, so a later processReplaceBattle cannot overwrite the
	 * battle set here.
	 */
	public static void setCurrentBattle(Battle currentBattleP) 
	{
		synchronized(globalLock)
		{
			currentBattle=currentBattleP;
			replaceBattle=null;
		}
	}

	/**
	 * This getter and the two after it return null when there is no current battle.
	 */
	public static BattleUnit getCurrentBattlePlayerAvatar() 
	{
		Battle battle = getCurrentBattle();
		if (battle==null)
			return null;
		return battle.getPlayerAvatar();
	}

	public static BattleMember getCurrentBattlePlayerMember() 
	{
		Battle battle = getCurrentBattle();
		if (battle==null)
			return null;
		return battle.getPlayerMember();
	}	
	
	public static BattleMemberSmall getCurrentBattlePlayerMemberSmall() 
	{
		Battle battle = getCurrentBattle();
		if (battle==null)
			return null;
		return battle.getPlayerMemberSmall();
	}	
	

	public static BattleUnit getCurrentBattleUnit(int unitInd) 
	{
		Battle battle = getCurrentBattle();
		if (battle==null)
			return null;
		return battle.getUnit(unitInd);
	}

	/**
	 * With no current battle this returns an empty array rather than null, so callers can loop
	 * without checking.
	 */
	public static BattleUnit[] getCurrentBattleUnits() 
	{
		Battle battle = getCurrentBattle();
		if (battle==null)
			return new BattleUnit[0];
		return battle.getUnitsArray();
	}
	
	public static BattleUnit[] getPlayerUnits() 
	{
		Battle battle = getCurrentBattle();
		if (battle==null)
			return new BattleUnit[0];
		return battle.getPlaterUnitsArray();
	}
	
	/**
	 * The success reply keeps its stream in BattleTh.viewBattleDIS and starts the battle with
	 * true, then returns, leaving client state 10 in place. Every other reply code, and an
	 * IOException, falls through to reset state 4 and stop the bar. An error reply shows the
	 * server's own text, and any other code shows a fixed text.
	 */
	public static void startWatchBattle(String logId)
	{
		Com.PrBarTh.Set(true);
		ClientState.instance.set(10);
		NetRequest request = new NetRequest();
	   try 
	   {
		        request.writeHeader(4620000);
		        request.dos.writeUTF(logId);
			    Com.sendRequest(request);
			    int PacketID = request.dis.readInt();
			    if (PacketID==4620001)
			    {
			    	// This int is read and discarded so the stream is positioned at the battle
			    	// data that BattleTh.startBattle reads.
			    	request.dis.readInt();
			    	BattleTh.viewBattleDIS=request.dis;
			    	GameCommons.instance.stopTimer();
					MenuManager.instance.closeMenu();		
					BattleTh.startBattle(request,true);
					Com.PrBarTh.Stop();
					return;
			    }
			    if (PacketID==4620003)
			    {
			    	String msg=request.dis.readUTF();
					GameCommons.instance.showFloatText(msg);
			    	
			    }
			    else
			    {
			    	GameCommons.instance.showFloatText("Запись боя отсутствует",5000);
			    }
	    } catch (IOException e) {
		    e.printStackTrace();
	    }
		ClientState.instance.set(4);
		Com.PrBarTh.Stop();
	}

	/**
	 * The request carries the target id and the player's own map position. A success reply's
	 * remaining stream is applied by IndirectNetworkHandler, and unknown codes do nothing. Any
	 * exception is reported through Com.SendMistace. The finally block stops the bar again even
	 * after the early Stop in the exit branch.
	 */
	public static void createFightWithPlayer(int playerId)
	{
		Com.PrBarTh.Set(true);
		try
		{
			NetRequest request=new NetRequest();
			request.writeHeader(1392000);
			request.dos.writeInt(playerId);
			request.dos.writeInt(Strategist.instance.cx);
			request.dos.writeInt(Strategist.instance.cy);
			Com.sendRequest(request);
			int packetID=request.dis.readInt();
			switch (packetID)
			{
				case 1392001: IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis); break;
				case 1392003: GameCommons.instance.showFloatText("Автоотказ от боя!",3000); break;
				case 1392004: GameCommons.instance.showFloatText("Мирная зона",3000); break;
				case 1392005: GameCommons.instance.showFloatText("Игрок занят",3000); break;
				case 1392008: GameCommons.instance.showFloatText("Отправлен запрос\nна дуэль"); break;
				case 1392009: GameCommons.instance.showFloatText("Запрос на дуэль\nуже отправлен"); break;
				// This reply shows a text, calls Com.makeNewGameExit and sets client state 2. The
				// bar is stopped first so it is already down before those calls.
				case 1392006:
					Com.PrBarTh.Stop();
					GameCommons.instance.showFloatText("Нарушена целостность",4000);
					Com.makeNewGameExit();
					ClientState.instance.set(2);
					break;
			}
		}
		catch(Exception e)
		{
			Com.SendMistace("Error in createFightWithPlayer",true,true,e);
		}
		finally
		{
			Com.PrBarTh.Stop();
		}
	}

	/**
	 * The enemy's coordinates come from Com.EnsMap.Enemys[ind] before the request is built. An
	 * index with no entry there throws and is reported by the catch without any request being
	 * sent.
	 */
	public static void createFightWithMob(int ind)
	{
		Com.PrBarTh.Set(true);
		try
		{
			int enX=Com.EnsMap.Enemys[ind].cx;
			int enY=Com.EnsMap.Enemys[ind].cy;

			NetRequest request=new NetRequest();
			request.writeHeader(1391000);
			request.dos.writeInt(ind);
			request.dos.writeInt(enX);
			request.dos.writeInt(enY);
			request.dos.writeInt(Strategist.instance.cx);
			request.dos.writeInt(Strategist.instance.cy);
			Com.sendRequest(request);
			int packetID=request.dis.readInt();
			switch (packetID)
			{
				case 1391001: IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis); break;
				case 1391006:
					Com.PrBarTh.Stop();
					GameCommons.instance.showFloatText("Нарушена целостность",4000);
					Com.makeNewGameExit();
					ClientState.instance.set(2);
					break;
			}
		}
		catch(Exception e)
		{
			Com.SendMistace("Error in createFightWithMob",true,true,e);
		}
		finally
		{
			Com.PrBarTh.Stop();
		}
	}

	/**
	 * Follows the same request and reply pattern as createFightWithPlayer, with its own codes and
	 * no informational replies.
	 */
	public static void createFightJoinToPlayer(int otherPlayerId)
	{
		Com.PrBarTh.Set(true);
		try
		{
			NetRequest request=new NetRequest();
			request.writeHeader(1321000);
			request.dos.writeInt(otherPlayerId);
			request.dos.writeInt(Strategist.instance.cx);
			request.dos.writeInt(Strategist.instance.cy);
			Com.sendRequest(request);
			int packetID=request.dis.readInt();
			switch (packetID)
			{
				case 1321001: IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis); break;
				case 1321006:
					Com.PrBarTh.Stop();
					GameCommons.instance.showFloatText("Нарушена целостность",4000);
					Com.makeNewGameExit();
					ClientState.instance.set(2);
					break;
			}
		}
		catch(Exception e)
		{
			Com.SendMistace("Error in createFightJoinToPlayer",true,true,e);
		}
		finally
		{
			Com.PrBarTh.Stop();
		}
	}
	
	/**
	 * The client state is set to 7 and the timer is stopped before the request goes out. On any
	 * reply other than success, or on an exception, ClientState.revert restores the previous
	 * state.
	 */
	public static void appearBattle()
	{
		Com.PrBarTh.Set(true);
		ClientState.instance.set(7);
		NetRequest request = new NetRequest();
		GameCommons.instance.stopTimer();
		try 
		{
			   // The code is written with dos.writeInt directly rather than through writeHeader.
			   request.dos.writeInt(1390000);
			   Com.sendRequest(request);
	           int pack=request.dis.readInt();
		       if(pack==1390001)
		       {    
					MenuManager.instance.closeMenu();															/*закрыть текущее меню*/
					Com.cameraWorld.resetSmooth();																		/*обновляем координаты*/
					BattleTh.CurBattleInf.LoadFromStream(request.dis);											/*читаем данные боя*/						
					BattleTh.startBattle(request,false);										/*запуск боя*/
					Com.PrBarTh.Stop();																		/*стоп отображение процесса*/
					return;
		       }

		} 
	    catch (Exception e) 
	    {
			e.printStackTrace();
	    }
	    ClientState.instance.revert();
	    Com.PrBarTh.Stop();
	}

	/**
	 * The reply code is stored in the shared Com.PacketID rather than in a local. On success, the
	 * target id and the loaded BattleInfo are put on the menu list, so the yes/no answer has what
	 * it needs to join.
	 */
	public static void showBattleInfoByPlayer(int otherPlayerId)
	{
		Com.PrBarTh.Set(true);
		try
		{
			NetRequest request=new NetRequest();
			request.writeHeader(1323000);
			request.dos.writeInt(otherPlayerId);
			Com.sendRequest(request);
			Com.PacketID=request.dis.readInt();
			if (Com.PacketID==1323001)
			{
				BattleInfo BI=new BattleInfo();
				BI.LoadFromStream(request.dis);
				String stT="Сражаться?";
				stT+="\nПротивник:\n"+BI.atackInfo;
				BattleMenuList BL=new BattleMenuList(246,-1,"");
				BL.isJoinBattlePlayerId=otherPlayerId;
				BL.isJoinBattleInfo=BI;
				BL.showYesNoMenu(246,stT);
			}
			else
			{
				GameCommons.instance.showFloatText("Состояние изменилось\nпопробуйте еще раз",4000);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			Com.PrBarTh.Stop();
		}
	}
}
