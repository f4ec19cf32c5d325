package Base;

/**
 * An account name used on this device with its last-use time; saved in settings and sent at login.
 */
public class EnterName
{
	public String name;
	public long date;

	public EnterName(String name)
	{
		this(name, System.currentTimeMillis());
	}

	public EnterName(String name, long date)
	{
		this.name = name;
		this.date = date;
	}
}
