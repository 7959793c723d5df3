package COM.AldeNo.Util;

/**
 * Mutable boolean through which a method reports success or a change back to its caller.
 */
public class BoolStatus
{
	public boolean value;

	public BoolStatus()
	{
		this(false);
	}

	public BoolStatus(boolean b)
	{
		value = b;
	}
}
