package COM.AldeNo.Util;

/**
 * Error that carries a service code (which part of the system failed), a result code (what
 * failed) and the parameters of its message.
 */
public class ftErrors extends Exception
{
	private final int m_nServiceCode;
	private final int m_nResultCode;
	private final String[] m_aParams;

	public ftErrors(String strError)
	{
		super(strError);
		m_nServiceCode = 0;
		m_nResultCode = 0;
		m_aParams = new String[0];
	}

	public ftErrors(int nServiceCode, int nResultCode)
	{
		this(nServiceCode, nResultCode, new String[0]);
	}

	public ftErrors(int nServiceCode, int nResultCode, String strParam0)
	{
		this(nServiceCode, nResultCode, new String[] { strParam0 });
	}

	public ftErrors(int nServiceCode, int nResultCode, String[] aParams)
	{
		super(nServiceCode + ":" + nResultCode + (aParams.length > 0 ? " " + String.join(", ", aParams) : ""));
		m_nServiceCode = nServiceCode;
		m_nResultCode = nResultCode;
		m_aParams = aParams;
	}

	public int getServiceCode()
	{
		return m_nServiceCode;
	}

	public int getResultCode()
	{
		return m_nResultCode;
	}

	public String[] getParams()
	{
		return m_aParams;
	}
}
