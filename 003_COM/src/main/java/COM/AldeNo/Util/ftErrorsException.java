package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.FTValList;

/**
 * ftErrors thrown by a service, which reports its codes into the service's output list.
 */
public class ftErrorsException extends ftErrors
{
	public ftErrorsException(String strError)
	{
		super(strError);
	}

	public ftErrorsException(int nServiceCode, int nResultCode)
	{
		super(nServiceCode, nResultCode);
	}

	public ftErrorsException(int nServiceCode, int nResultCode, String strParam0)
	{
		super(nServiceCode, nResultCode, strParam0);
	}

	public ftErrorsException(int nServiceCode, int nResultCode, String[] aParams)
	{
		super(nServiceCode, nResultCode, aParams);
	}

	/**
	 * Writes the service code as errno, the result code as errdetail and the message as reason
	 * into the output list.
	 */
	public void SetValOut(FTValList valOut)
	{
		valOut.setValString(ftMessage.errno, Integer.toString(getServiceCode()));
		valOut.setValString(ftMessage.errdetail, Integer.toString(getResultCode()));
		valOut.setValString("reason", getMessage());
	}
}
