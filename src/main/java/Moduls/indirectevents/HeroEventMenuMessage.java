/*
 * Shows a text from the stream in a new OK menu (showOKMenu with 175) and passes the int read
 * after the text to ignoreClickDeltaTime.
 */
package Moduls.indirectevents;

import SyleNor.ListTypes.OtherMenuList;

import java.io.DataInputStream;

public class HeroEventMenuMessage extends HeroEvent
{
	private String message;
	private int time;

	@Override
	public void loadFromStream(DataInputStream dis) throws Exception
	{
		message = dis.readUTF();
		// Read after the message, so the field order must match the stream.
		time = dis.readInt();
	}

	@Override
	public void apply() throws Exception
	{
		OtherMenuList otherMenuList = new OtherMenuList();
		otherMenuList.showOKMenu(175, message);
		otherMenuList.ignoreClickDeltaTime(time);
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	}
}
