/*
 * Dispatches generator tag calls. The static table maps each tag method name to a code, and worker
 * switches on the inherited mMethod to run that step on an IGenerator. create builds a generator
 * through GeneratorFactory and stores it as an ICS object under OBJVARNAME. begin, addworksheet
 * and end fetch the generator named by the NAME attribute and drive it. Anything carried between
 * calls lives in that stored generator object.
 */
package com.zalralix.commercedata.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.seed.BaseSeed;
import com.zalralix.commercedata.interfaces.GeneratorFactory;
import com.zalralix.commercedata.interfaces.IGenerator;

import java.util.Hashtable;

/**
 * Seed called by the generator tag library.
 */

public class Generator extends BaseSeed
{
	protected static final int begin = 1;
	protected static final int addworksheet = 2;
	protected static final int end = 3;
	protected static final int create = 4;
	/**
	 * Shared by every instance and filled once in the static block; getMethodHash hands it to the
	 * base class.
	 */
	static Hashtable mMethods= new Hashtable();

	protected static final String docname = "DOCNAME";
	protected static final String sheetname = "SHEETNAME";
	protected static final String query = "QUERY";
	protected static final String list = "LIST";
	protected static final String name = "NAME";
	protected static final String type = "TYPE";
	protected static final String objvarname = "OBJVARNAME";
	protected static final String tablename = "TABLENAME";



	// initialize list of methods
	static
	{
		mMethods.put("begin",new Integer(begin));
		mMethods.put("addworksheet",new Integer(addworksheet));
		mMethods.put("end",new Integer(end));
		mMethods.put("create",new Integer(create));
	}

	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception
	{
		switch (mMethod)
		{
		case begin:
			String docName = getRequiredString(vIn, docname);
			IGenerator gen = (IGenerator)getRequiredObject(ics, vIn, name);
			gen.begin(docName);
			break;
		case addworksheet:
			String sheetName = getOptionalString(vIn, sheetname);
			String queryString = getOptionalString(vIn, query);
			String tableName = getOptionalString(vIn, tablename);
			IList listObject = getOptionalList(ics, vIn, list);
			// A worksheet needs either QUERY together with TABLENAME, or a LIST. For example,
			// QUERY and TABLENAME with no LIST takes the query overload below, while LIST alone
			// takes the list overload.
			if ((queryString != null && tableName != null) || listObject != null)
			{
				gen = (IGenerator)getRequiredObject(ics, vIn, name);
				// An empty QUERY counts as absent here, so when both a list and a query are given,
				// the query wins only if it is non-empty.
				if (queryString == null || queryString.length() == 0)
					gen.addWorksheet(sheetName, listObject);
				else 
					gen.addWorksheet(sheetName, tableName, queryString);
			}
			else
				throw new Exception("Need either a " + list + " attribute or a " + query + " attribute");
			break;
		case end:
			gen = (IGenerator)getRequiredObject(ics, vIn, name);
			gen.end();
			break;
		case create:
			String objVarName = getRequiredString(vIn, objvarname);
			String typeString = getOptionalString(vIn, type);
			// TYPE may be absent, in which case null is passed to the factory.
			gen = GeneratorFactory.make(ics, typeString);
			ics.SetObj(objVarName, gen);
			break;
		default:
			throw new Exception("Invalid tag method!");
		}
		// Results go through the stored object or the ICS variable, so worker always returns null.
		return null;
	}

	protected Hashtable getMethodHash()
	{
		return mMethods;
	}
}
