package COM.AldeNo.Util;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.LogFactory;

public class CollectionList extends AbstractList
{
	public CollectionList(String asName, List oList, Collection oCollection)
	{
		super(oList,asName,oCollection.size());
		m_aObject = oCollection.toArray();
		m_mLabel = new HashMap();
		for(int i=0; i<oList.size(); i++)
			m_mLabel.put(oList.get(i), new Integer(i));
	}
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
	public void flush()
	{
		super.flush();
		m_aObject = null;
	}
	public String getValue(String sName) throws NoSuchFieldException
	{
		String result = null;
		Integer iLabel;
		if ((iLabel = ((Integer)m_mLabel.get(sName))) == null) throw new NoSuchFieldException(sName);
		try
		{
			int iIndex;
			if ((iIndex = currentRow()) > 0)
			{	
				String[] asValue = (String[])m_aObject[iIndex-1];
				if (iLabel.intValue() < asValue.length)
					result = asValue[iLabel.intValue()];
			}
		}
		catch(Exception exception)
		{
			LogFactory.getLog("oracle.wcsites").error("Exception getting a value for column " + sName + " from list " + getName(), exception);
		}
		return result;
	}
	private Object[] m_aObject;
	private final Map m_mLabel;
}
