/*
 * Describes one battle command and writes it to a stream in a fixed field order.
 */
package ralroto;

import java.io.DataOutputStream;

public class BattleOrder
{
	public static final byte ORDER_TO_UNIT=0;
	public static final byte ORDER_RAGE=1;
	public static final byte ORDER_BOTTLE=2;
	public byte orderType;
	public int bushInd;
	public int unitInd;
	public int targetInd;
	public int targetX;
	public int targetY;
	public int value2;
	public BattleOrder(int unitIndP,int targetIndP,int targetXP,int targetYP,byte orderTypeP,int bushIndP,int value2P)
	{
		unitInd=unitIndP;
		targetInd=targetIndP;
		targetX=targetXP;
		targetY=targetYP;
		orderType=orderTypeP;
		bushInd=bushIndP;
		value2=value2P;
	}
	
	/**
	 * Writes six ints and one byte, 25 bytes in all, and the reader must use the same order.
	 */
	public void saveToStream(DataOutputStream dos) throws Exception
	{
		dos.writeInt(unitInd);
		dos.writeInt(targetInd);
		dos.writeInt(targetX);
		dos.writeInt(targetY);
		dos.writeByte(orderType);
		dos.writeInt(bushInd);
		dos.writeInt(value2);
	}
}
