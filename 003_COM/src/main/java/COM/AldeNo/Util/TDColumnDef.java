package COM.AldeNo.Util;

/**
 * Header of one column of a TableData: its name, its schema text and its column type code.
 */
public class TDColumnDef
{
	private String m_sName;
	private String m_sSchema;
	private int m_nType;

	public TDColumnDef(String sName, String sSchema, int nType)
	{
		m_sName = sName;
		m_sSchema = sSchema;
		m_nType = nType;
	}

	public String getName()
	{
		return m_sName;
	}

	public void setName(String sName)
	{
		m_sName = sName;
	}

	public String getSchema()
	{
		return m_sSchema;
	}

	public void setSchema(String sSchema)
	{
		m_sSchema = sSchema;
	}

	public int getType()
	{
		return m_nType;
	}

	public void setType(int nType)
	{
		m_nType = nType;
	}
}
