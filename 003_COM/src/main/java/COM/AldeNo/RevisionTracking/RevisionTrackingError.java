/*
 * Error of a revision tracking command: it carries the service code of revision tracking and the
 * result code of what failed, and reports itself into the status code and output list of the
 * command.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftErrorsException;
import COM.AldeNo.Util.ftStatusCode;

public class RevisionTrackingError extends ftErrorsException
{
	private static final int m_nAppServiceCode = -4000;

	private static final int m_nROLLBACK_NONECOMPLETE = -12;

	/**
	 * A rollback that restored the row but not all the rows it refers to.
	 */
	public static final RevisionTrackingError ROLLBACK_NONECOMPLETE(String sDetail)
	{
		return new RevisionTrackingError(m_nROLLBACK_NONECOMPLETE, sDetail);
	}

	protected RevisionTrackingError(int nResultCode, String sParam0)
	{
		super(m_nAppServiceCode, nResultCode, sParam0);
	}

	/**
	 * Writes the error into the command's status (error number and message) and output list.
	 */
	public void SetStatus(ftStatusCode status, FTValList valOut)
	{
		status.setError(getResultCode());
		status.setReason(getMessage());
		status.setResult(false);
		SetValOut(valOut);
	}
}
