/*
 * Finds the comparators configured for the system. The property comparator.<name> names the
 * class of the comparator <name>, which is made with a constructor taking the ICS, or else with
 * none; the property comparators.<group> lists the names of a group's comparators, separated by
 * semicolons or commas. A name with no class property gives no comparator.
 */
package com.zalralix.basic.comparator;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IComparator;
import com.zalralix.basic.interfaces.IComparatorManager;
import com.zalralix.basic.util.BasicProperties;

import java.util.ArrayList;
import java.util.List;

public class ComparatorManager implements IComparatorManager
{
	private static final String CLASS_PREFIX = "comparator.";
	private static final String GROUP_PREFIX = "comparators.";

	private final ICS ics;

	public ComparatorManager(ICS ics)
	{
		this.ics = ics;
	}

	/**
	 * @return the comparator, or null if no class is configured for the name
	 */
	public IComparator findComparator(String name) throws AssetException
	{
		String className = BasicProperties.getProperty(ics, CLASS_PREFIX + name, null);
		if (className == null || className.trim().length() == 0)
			return null;
		try
		{
			Class<?> c = Class.forName(className.trim());
			try
			{
				return (IComparator) c.getConstructor(ICS.class).newInstance(ics);
			}
			catch (NoSuchMethodException e)
			{
				return (IComparator) c.getDeclaredConstructor().newInstance();
			}
		}
		catch (Exception e)
		{
			throw new AssetException("Can't make the comparator " + name + " of class " + className, e);
		}
	}

	/**
	 * @return the group's comparators, with the columns name and classname
	 */
	public IList listComparators(String groupName) throws AssetException
	{
		String names = BasicProperties.getProperty(ics, GROUP_PREFIX + groupName, null);
		List<String[]> rows = new ArrayList<String[]>();
		if (names != null)
			for (String name : names.split("[;,]"))
			{
				String className = BasicProperties.getProperty(ics, CLASS_PREFIX + name.trim(), null);
				if (name.trim().length() > 0 && className != null)
					rows.add(new String[] {name.trim(), className.trim()});
			}
		DoubleStringList list = new DoubleStringList(rows.size(), "name", "classname");
		for (int i = 0; i < rows.size(); i++)
			list.setRow(i, rows.get(i)[0], rows.get(i)[1]);
		return list;
	}
}
