/*
 * The errors of the blob server. A missing or unreadable blob gives one of the result codes -101
 * to -106, which the blob server reports as a blob not found.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Errors.RequestCacheError;

class BlobServerError extends RequestCacheError
{
	private static final int m_nAppServiceCode = -3000;

	private static final int m_nSERVE = -101;
	private static final int m_nINIT_PARAMS = -102;
	private static final int m_nRETRIVE = -103;
	private static final int m_nINIT_PROPS = -107;

	BlobServerError()
	{
		super(m_nAppServiceCode);
	}

	/**
	 * A property the blob server needs is missing or wrong.
	 */
	RequestCacheError INIT_PROPS(String sProperty, String sValue)
	{
		return error(m_nINIT_PROPS, new String[] { sProperty, sValue });
	}

	/**
	 * The column, where value or key of the blob is missing.
	 */
	RequestCacheError INIT_PARAMS(String sColumn, String sWhere, String sKey)
	{
		return error(m_nINIT_PARAMS, new String[] { sColumn, sWhere, sKey });
	}

	/**
	 * The blob of the row cannot be served, for the given reason.
	 */
	RequestCacheError SERVE(String sWhere, int nReason)
	{
		return error(nReason, new String[] { sWhere });
	}

	/**
	 * The table, column or row of the blob does not exist.
	 */
	RequestCacheError SERVE(String sTable, String sColumn, String sWhere, String sKey)
	{
		return error(m_nSERVE, new String[] { sTable, sColumn, sWhere, sKey });
	}

	/**
	 * Reading the blob failed with the given error number; 0 counts as a read failure.
	 */
	RequestCacheError RETRIVE(String sTable, String sColumn, String sWhere, String sKey, int nError)
	{
		return error(nError != 0 ? nError : m_nRETRIVE, new String[] { sTable, sColumn, sWhere, sKey });
	}
}
