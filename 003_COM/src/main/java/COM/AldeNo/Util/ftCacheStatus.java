package COM.AldeNo.Util;

/**
 * Whether the response to a request came from a cache, as the engine records it for the request.
 */
public final class ftCacheStatus
{
	public static final int STATUS_NOTCACHED = 0;
	public static final int STATUS_CACHED = 1;

	private ftCacheStatus()
	{
	}
}
