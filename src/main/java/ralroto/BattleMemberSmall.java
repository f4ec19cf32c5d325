/*
 * Holds a lighter per-member record: id, side, attack sprite, start coordinates, twenty effect
 * values, spawned mobs per item type, rage state and stopped items. It is loaded from a stream in
 * fixed order or deep-copied by clone. changeRage keeps rage between 0 and the top value of
 * Battle.c_rage_Levels.
 */
package ralroto;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BattleMemberSmall {
	public Battle hisBattle;
	public int id;
	public int side;
	public int atackSprite;
	public Hashtable spawnedMobsByItemType=new Hashtable();
	/**
	 * Fixed at 20 entries; loadFromStream reads exactly gpEffects.length ints into it.
	 */
	public int[] gpEffects=new int[20];
	
	//rage
	public int rage;
	public int rageTimes=0;
	public int stopRageTime;
	public Vector stopedItems=new Vector();
	
	public int startCoordX;
	public int startCoordY;
	
	
	public BattleMemberSmall(Battle hisBattleP,DataInputStream dis) throws Exception
	{
		hisBattle=hisBattleP;
		if (dis!=null)
			loadFromStream(dis);
	}

	/**
	 * Each spawned-mob entry is an int key, then an int count, then that many ints. The map is
	 * cleared before it is refilled.
	 */
	public void loadFromStream(DataInputStream dis) throws Exception 
	{
		this.id=dis.readInt();
		this.side=dis.readInt();
		this.atackSprite=dis.readInt();
		this.startCoordX=dis.readInt();
		this.startCoordY=dis.readInt();
		for(int i=0;i<gpEffects.length;i++)
			gpEffects[i]=dis.readInt();
		spawnedMobsByItemType.clear();
		int c=dis.readInt();
		for(int i=0;i<c;i++)
		{
			Integer id=new Integer(dis.readInt());
			Vector v=new Vector();
			spawnedMobsByItemType.put(id,v);
			int l=dis.readInt();
			for(int j=0;j<l;j++)
				v.addElement(new Integer(dis.readInt()));
		}
		
		this.rage=dis.readInt();
		this.rageTimes=dis.readInt();
		this.stopRageTime=dis.readInt();
			
			int pr=dis.readShort();
			for(int i=0;i<pr;i++)
			{
				int[] arr=new int[dis.readShort()];
				for(int j=0;j<arr.length;j++)
				{
					arr[j]=dis.readInt();
				}
				stopedItems.addElement(arr);
			}	
			
	}
	/**
	 * The vectors and int arrays are copied rather than shared, so editing the copy leaves this
	 * object unchanged; only immutable Integer elements are shared.
	 */
	public BattleMemberSmall clone(Battle hisBattleP) throws Exception 
	{
		BattleMemberSmall R=new BattleMemberSmall(hisBattleP,null);
		R.id=id;
		R.side=side;
		R.atackSprite=atackSprite;
		R.startCoordX=startCoordX;
		R.startCoordY=startCoordY;
		System.arraycopy(gpEffects,0,R.gpEffects,0,gpEffects.length);
		for(Enumeration ke=spawnedMobsByItemType.keys();ke.hasMoreElements();)
		{
			Integer key=(Integer) ke.nextElement();
			Vector v=(Vector) spawnedMobsByItemType.get(key);
			Vector Rv=new Vector();
			R.spawnedMobsByItemType.put(key, Rv);
			for(Enumeration ve=v.elements();ve.hasMoreElements();)
				Rv.addElement(ve.nextElement());
		}
		R.rage=rage;
		R.rageTimes=rageTimes;
		R.stopRageTime=stopRageTime;
		for(int i=0;i<stopedItems.size();i++)
		{
			int []el=(int[]) stopedItems.elementAt(i); 
			int []n=new int[el.length];
			System.arraycopy(el,0,n,0,n.length);
			R.stopedItems.addElement(n);
		}
		return R;
	}
	/**
	 * Returns the highest index whose threshold rage reaches, or 0 if none is reached. Example:
	 * with thresholds {0,100,250}, rage 120 gives level 1.
	 */
	public int getRageLevel()
	{
		int lvl=0;		
		for(int i=0;i<Battle.c_rage_Levels.length;i++)
		{
			if(rage>=Battle.c_rage_Levels[i])
				lvl=i;
		}		
		return lvl;
	}
	public void dropRage()
	{
		rage=0;
	}
	/**
	 * Clamps to the range from 0 to the last threshold. Example: rage 10 with delta -25 gives -15,
	 * which becomes 0.
	 */
	public int changeRage(int deltaP)
	{
		rage+=deltaP;
		if(rage<0)
			rage=0;
		if(rage>Battle.c_rage_Levels[Battle.c_rage_Levels.length-1])
			rage=Battle.c_rage_Levels[Battle.c_rage_Levels.length-1];
		return rage;
	}
	public int getRage()
	{
		return rage;
	}

}
