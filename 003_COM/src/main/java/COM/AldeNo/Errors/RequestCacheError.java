/*
 * Error of a request served through the request cache (the blob server): the service code names
 * the server, the result code what failed, and the details are the values involved. The instance
 * a server makes at the start of a request builds the errors it throws, each with the server's
 * service code.
 */
package COM.AldeNo.Errors;

import COM.AldeNo.Util.ftErrors;

public class RequestCacheError extends ftErrors
{
	protected static final int m_nINIT = -1;
	protected static final int m_nINIT_COMMAND = -2;
	protected static final int m_nEXCEPTION = -3;
	protected static final int m_nSECURITY_FLUSH = -4;
	protected static final int m_nSECURITY_SERVE = -5;

	public RequestCacheError(int nServiceCode)
	{
		super(nServiceCode, 0);
	}

	protected RequestCacheError(int nServiceCode, int nResultCode, String[] aDetails)
	{
		super(nServiceCode, nResultCode, aDetails);
	}

	/**
	 * @return a new error of this service
	 */
	protected RequestCacheError error(int nResultCode, String[] aDetails)
	{
		return new RequestCacheError(getServiceCode(), nResultCode, aDetails);
	}

	public RequestCacheError INIT()
	{
		return error(m_nINIT, new String[0]);
	}

	public RequestCacheError INIT_COMMAND()
	{
		return error(m_nINIT_COMMAND, new String[0]);
	}

	public RequestCacheError EXCEPTION(Exception e)
	{
		RequestCacheError error = error(m_nEXCEPTION, new String[] { e.toString() });
		error.initCause(e);
		return error;
	}

	public RequestCacheError SECURITY_FLUSH()
	{
		return error(m_nSECURITY_FLUSH, new String[0]);
	}

	public RequestCacheError SECURITY_SERVE()
	{
		return error(m_nSECURITY_SERVE, new String[0]);
	}

	/**
	 * @return the service code
	 */
	public int getError()
	{
		return getServiceCode();
	}

	/**
	 * @return the result code
	 */
	public int getReason()
	{
		return getResultCode();
	}

	/**
	 * @return the number of details
	 */
	public int details()
	{
		return getParams().length;
	}

	public String detail(int i)
	{
		return getParams()[i];
	}
}
