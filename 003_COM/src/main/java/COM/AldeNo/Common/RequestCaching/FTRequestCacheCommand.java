/*
 * The command of a request served through the request cache: serve a response, flush the cached
 * responses of one table, or flush them all. The command string is the request parameter that
 * named the command.
 */
package COM.AldeNo.Common.RequestCaching;

public final class FTRequestCacheCommand
{
	private static final int UNKNOWN = 0;
	private static final int SERVE = 1;
	private static final int FLUSH = 2;
	private static final int FLUSHALL = 3;

	public static final FTRequestCacheCommand unknown = new FTRequestCacheCommand(UNKNOWN, null);

	private final int m_nCommand;
	private final String m_sCommand;

	private FTRequestCacheCommand(int nCommand, String sCommand)
	{
		m_nCommand = nCommand;
		m_sCommand = sCommand;
	}

	public static FTRequestCacheCommand serve(String sCommand)
	{
		return new FTRequestCacheCommand(SERVE, sCommand);
	}

	public static FTRequestCacheCommand flush(String sCommand)
	{
		return new FTRequestCacheCommand(FLUSH, sCommand);
	}

	public static FTRequestCacheCommand flushall(String sCommand)
	{
		return new FTRequestCacheCommand(FLUSHALL, sCommand);
	}

	public boolean isServe()
	{
		return m_nCommand == SERVE;
	}

	/**
	 * @return true for both flush commands
	 */
	public boolean isFlush()
	{
		return m_nCommand == FLUSH || m_nCommand == FLUSHALL;
	}

	public boolean isFlushAll()
	{
		return m_nCommand == FLUSHALL;
	}

	public String getCommandString()
	{
		return m_sCommand;
	}
}
