/*
 * Holds one battle participant's full record: unit indices, bottles keyed by slot, uses left and
 * the step-back type. It is read from a stream in a fixed field order or copied for another Battle
 * with clone. isAllowStepBack combines the step-back type with the owning battle's elapsed time.
 */
package ralroto;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BattleMember 
	{
		/**
		 * Values for stepBackType. Any value other than STEP_BACK_TYPE_NO allows a step-back
		 * inside the time window.
		 */
		public static final int STEP_BACK_TYPE_NO=0;
		public static final int STEP_BACK_TYPE_PEACEFULL=1;
		public static final int STEP_BACK_TYPE_PROTECTON=2;
		public static final int STEP_BACK_TYPE_PEACE_SIGN=3;
		public Battle hisBattle;
		public int automation;
		public int id;
		public int side;
		//unit data
		public Vector hisUnits=new Vector();
		//bottle data
		public int leftUsesCount;
		public int maxSlotInd=0;
		public Hashtable bottlesBySlot=new Hashtable();
		public int stepBackType=STEP_BACK_TYPE_NO;
		//friend&enemy BattleUnits counters
		public int avatarFriendsCount=0;
		public int avatarEnemysCount=0;
		
		public BattleMember(Battle hisBattleP,DataInputStream dis) throws Exception
		{
			hisBattle=hisBattleP;
			if (dis!=null)
				loadFromStream(dis);
		}
		/**
		 * True only when stepBackType is non-zero and hisBattle.getBattleTime() is still below
		 * Battle.c_step_back_allow_time.
		 */
		public boolean isAllowStepBack()
		{
			return stepBackType!=0 && hisBattle.getBattleTime()<Battle.c_step_back_allow_time;
		}
		
		
		/**
		 * maxSlotInd is reset to 2 and can only grow while bottles are read, so after a load it is
		 * at least 2. Every discarded read must stay in place to keep the later fields aligned.
		 */
		public void loadFromStream(DataInputStream dis) throws Exception 
		{
			maxSlotInd=2;	
			bottlesBySlot.clear();

			automation=dis.readInt();
			id=dis.readInt();
			side=dis.readInt();
			int pr=dis.readInt();
			for(int i=0;i<pr;i++)
			{
				hisUnits.addElement(new Integer(dis.readInt()));
			}	
			// skipped values
			for(int i=0;i<20;i++)
				dis.readInt();
			
			leftUsesCount=dis.readInt();
			pr=dis.readInt();
			for(int i=0;i<pr;i++)
			{
				readBottle(dis);
			}
			// Four ints that are read and discarded.
			dis.readInt();
			dis.readInt();
			dis.readInt();
			dis.readInt();
			
			stepBackType=dis.readInt();
			
			// The tail is a short count of arrays, each prefixed by a short length. They are read
			// and discarded so the stream ends up past this member's record.
			pr=dis.readShort();
			for(int i=0;i<pr;i++)
			{
				int[] arr=new int[dis.readShort()];
				for(int j=0;j<arr.length;j++)
				{
					arr[j]=dis.readInt();
				}
			}
			
			
		}
		/**
		 * Builds the copy without a stream, then copies the fields one by one. Each bottle is
		 * copied with cloneTo under its slot key, while the Integer unit entries are shared.
		 */
		public BattleMember clone(Battle hisBattleP) throws Exception 
		{
			BattleMember R=new BattleMember(hisBattleP,null);
			R.id=id;
			R.side=side;
			R.automation=automation;
			R.leftUsesCount=leftUsesCount;
			R.maxSlotInd=maxSlotInd;
			for(int i=0;i<hisUnits.size();i++)
				R.hisUnits.addElement(hisUnits.elementAt(i));
			for(Enumeration bE=bottlesBySlot.elements();bE.hasMoreElements();)
			{
				BattleBottle b=(BattleBottle) bE.nextElement();
				R.bottlesBySlot.put(new Byte(b.slotInd),b.cloneTo());
			}
			R.stepBackType=stepBackType;
			return R;
		}

		public void readBottle(DataInputStream dis) throws Exception 
		{
			readBottle(new BattleBottle(dis));
		}
		/**
		 * A bottle in an occupied slot replaces the previous one. Example: after a load, with
		 * bottles in slots 1 and 5, maxSlotInd is max(2,1,5)=5.
		 */
		public void readBottle(BattleBottle b) 
		{
			maxSlotInd=Math.max(maxSlotInd,b.slotInd);
			bottlesBySlot.put(new Byte(b.slotInd),b);
		}

}
