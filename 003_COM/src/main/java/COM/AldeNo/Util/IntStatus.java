package COM.AldeNo.Util;

/**
 * Mutable int through which a method reports a status code back to its caller.
 */
public class IntStatus
{
	public int value;

	public IntStatus()
	{
		this(0);
	}

	public IntStatus(int i)
	{
		value = i;
	}
}
