/*
 * Single tag seed that runs one of seven analysis-data operations, chosen by the integer method
 * that each tag subclass sets in its constructor. worker reads its parameters from vIn and checks
 * every named table against cd.tablenames through checkACTables. It then either hands the work to
 * the ICommerceDataManager from the factory or computes the result itself. Lists are registered
 * under the CDMLIST name, and single values go out through setVar.
 */
package com.zalralix.commercedata.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.seed.BaseSeed;
import com.zalralix.commercedata.interfaces.CommerceDataManagerFactory;
import com.zalralix.commercedata.interfaces.ICommerceDataManager;
import com.zalralix.commercedata.interfaces.ITableManager;
import com.zalralix.commercedata.interfaces.TableManagerFactory;
import com.zalralix.commercedata.util.Properties;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This tag is the main store data interface.
 * It has the following methods:
 * GETCOMMERCEDATA
 * CREATETABLES
 * DELETETABLES
 * FLUSHTABLEROWS
 * GETTABLEDEF
 * CONVERTDATETOLONG
 * FITTOINTERVAL
 *
 * GETCOMMERCEDATA is used to retrieve analytic data from tables.
 *
 * CREATETABLES creates the analysis connector tables.
 *
 * DELETETABLES undoes the work done by CREATETABLES.
 *
 * FLUSHTABLEROWS removes rows older than a given date.
 *
 * GETTABLEDEF is used when an AC table schema needs to be known.
 *
 * CONVERTDATETOLONG puts a date as a long into a variable.
 *
 * FITTOINTERVAL is used for figuring out what range of numbers a raw number fits in.
 *
 */

public class CommerceDataManager extends BaseSeed {

    /**
     * Property that holds the whitespace-separated names of the allowed tables; checkACTables
     * accepts only the names listed here.
     */
    private static final String CD_TABLENAMES = "cd.tablenames";

    // Method Constants
    protected static final int getcommercedata = 1;
    /**
     * These values must stay distinct and must match both mMethods and the setMethod calls in the
     * jsp tag classes, because worker switches on them.
     */
    protected static final int createtables = 2;
    protected static final int deletetables = 3;
    protected static final int flushtablerows = 4;
    protected static final int gettabledef = 5;
    protected static final int convertdatetolong = 6;
    protected static final int fittointerval = 7;

    // Method Name/Integer mapping
    static Hashtable mMethods = new Hashtable();
    /**
     * Maps each lower-case method name to its constant for getMethodHash. A name added here also
     * needs a case in worker, or it reaches the default branch and throws.
     */
    static
    {
        mMethods.put("getcommercedata", new Integer(getcommercedata));
        mMethods.put("createtables", new Integer(createtables));
        mMethods.put("deletetables", new Integer(deletetables));
        mMethods.put("flushtablerows", new Integer(flushtablerows));
        mMethods.put("gettabledef", new Integer(gettabledef));
        mMethods.put("convertdatetolong", new Integer(convertdatetolong));
        mMethods.put("fittointerval", new Integer(fittointerval));
    }

    // Required Variable Constants
    protected static final String afterdate = "AFTERDATE";
    /**
     * Keys read from vIn; the jsp tag setters store their values under these same upper-case
     * strings.
     */
    protected static final String beforedate = "BEFOREDATE";
    protected static final String tablename = "TABLENAME";
    protected static final String tablenames = "TABLENAMES";
    protected static final String cdmlist = "CDMLIST";
    protected static final String inputdate = "INPUTDATE";
    protected static final String type = "TYPE";
    protected static final String rawnumber = "RAWNUMBER";

    /**
     * Also used as the variable name under which the fittointerval result is set.
     */
    protected static final String INTERVAL = "INTERVAL";
   
	/**
	 * Every branch ends by returning null, so results leave only through registered lists, setVar,
	 * or what the manager does. Any failure propagates as an exception.
	 */
	protected String worker(ICS ics,FTValList vIn,FTValList vOut) throws Exception {

		ICommerceDataManager cdm = CommerceDataManagerFactory.getCDM(ics);
        
        switch (mMethod)
        {
            case getcommercedata:
                    // The parsed dates are discarded here; these calls only validate the values,
                    // and getCommerceData receives the whole vIn.
                    getRequiredLong(vIn,afterdate);
                    getRequiredLong(vIn,beforedate);
                    String tName = getRequiredString(vIn,tablename);
                    // checkACTables either returns true or throws, so this guard never skips
                    // silently. CDMLIST is read only after the table has passed.
                    if (CommerceDataManager.checkACTables(ics,tName,"GETCOMMERCEDATA"))
                    {
                        String clist = getRequiredString(vIn,cdmlist);
                        ics.RegisterList(clist,cdm.getCommerceData(vIn));
                    }
                    break;
            case createtables:
                    // All the tables are checked before any is created, so a single unlisted name
                    // stops the whole call.
                    String cNames = getRequiredString(vIn,tablenames);
                    if (CommerceDataManager.checkACTables(ics,cNames,"CREATETABLES"))
                        cdm.createTables(cNames);
                    break;
            case deletetables:
                    cNames = getRequiredString(vIn,tablenames);
                    if (CommerceDataManager.checkACTables(ics,cNames,"DELETETABLES"))
                        cdm.deleteTables(cNames);
                    break;
            case flushtablerows:
                    cNames = getRequiredString(vIn,tablenames);
                    if (CommerceDataManager.checkACTables(ics,cNames,"FLUSHTABLEROWS"))
                    {
                        // The value is parsed to a long and turned back into a decimal string, so
                        // deleteTableRows always receives the canonical form.
                        String fbefore = new Long(getRequiredLong(vIn,beforedate)).toString();
                        cdm.deleteTableRows(cNames,fbefore);
                    }
                    break;
            case gettabledef:
                    String thisTable = getRequiredString(vIn,tablename);
                    StringBuffer errStr = new StringBuffer();
                    int errorNo;
                    if (CommerceDataManager.checkACTables(ics,thisTable,"GETTABLEDEF"))
                    {
                        // The catalog definition decides which columns appear and how many rows
                        // the list has; the type strings come from properties instead.
                        IList tableCols = ics.CatalogDef(thisTable,"id",errStr);
                        if (tableCols != null && tableCols.hasData())
                        {
                            int numRows = tableCols.numRows();
                            DoubleStringList tableDef = new DoubleStringList(numRows,"COLNAME","COLTYPE");
                            Hashtable tableHash = new Hashtable();
                            String sc = ".";
                            // Builds a map from column name to type using thisTable.#columns and,
                            // for each N counted from 1, colnameN, colvalueN and an optional
                            // colnullN. For example, colvalue2 VARCHAR(64) with colnull2 NOT NULL
                            // maps to VARCHAR(64) NOT NULL.
                            for (int i = 1; i <= Integer.parseInt(Properties.getRequiredProperty(ics,thisTable + sc + "#columns")); i++)
                            {
                                String nullProp = Properties.getSubsProperty(ics,thisTable + sc + "colnull" + i);
                                // If colnullN is missing, the type is left bare; if it is present,
                                // it is appended after a single space.
                                if (nullProp == null)
                                    nullProp = "";
                                else
                                    nullProp = " " + nullProp;
                                tableHash.put(Properties.getRequiredProperty(ics,thisTable + sc + "colname" + i),Properties.getRequiredProperty(ics,thisTable + sc + "colvalue" + i) + nullProp);
                            }
                            int colMax = numRows;
                            for (int j = 1; j <= colMax; j++)
                            {
                                String columnName = tableCols.getValue("COLNAME");
                                // id is never looked up in the map; its type is always built from
                                // cc.bigint, the word NOT and cc.null.
                                if (columnName.equals("id"))
                                    tableDef.setRow(j-1,"id",Properties.getRequiredProperty(ics,"cc." + "bigint") + " NOT " + Properties.getRequiredProperty(ics,"cc.null"));               
                                else
                                    tableDef.setRow(j-1,columnName,(String)tableHash.get(columnName));
                                tableCols.moveToRow(1,0);
                            }
                            ics.RegisterList(getRequiredString(vIn,cdmlist),tableDef);
                        }
                        else
                        {
                            // Reached when the catalog returns no definition; the message combines
                            // the errStr text from CatalogDef with the ICS error number.
                            errorNo = ics.GetErrno();
                            throw new Exception(errStr.toString() + " (Table may not be " + "installed)" + " : " + errorNo);
                        }
                    }
                    break;
            case convertdatetolong:
                    // The result is milliseconds since the epoch, written out as a decimal string.
                    Long longDate = new Long(getRequiredDateAsLong(vIn,inputdate));
                    setVar(ics,vIn,"OUTPUTDATE",longDate.toString());
                    break;
            case fittointerval:
                    // TYPE is compared with age exactly, so Age or any other value selects the
                    // income settings.
                    String interval = fitToInterval(ics,getRequiredString(vIn,rawnumber),getRequiredString(vIn,type));
                    setVar(ics,vIn,INTERVAL,interval);
                    break;
            default:
                // Reached when mMethod is not one of the seven constants.
                throw new Exception("Invalid tag method!");
        }
        return null;
    }

	protected Hashtable getMethodHash() {
		return mMethods;
	}

    /**
     * Reads digits at fixed offsets: a four-digit year at 0, then two-digit month, day, hour,
     * minute and second at 5, 8, 11, 14 and 17. The separators between them are ignored. A shorter
     * string throws StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    protected static final long getRequiredDateAsLong(FTValList vIn, String varName) throws Exception
    {
        String ds = CommerceDataManager.getRequiredString(vIn, varName);
        // The month is reduced by one because Calendar counts months from zero. The calendar uses
        // the JVM's default time zone, so the same string gives different longs in different
        // zones.
        Calendar date = new GregorianCalendar(Integer.parseInt(ds.substring(0,4)),Integer.parseInt(ds.substring(5,7))-1,Integer.parseInt(ds.substring(8,10)),Integer.parseInt(ds.substring(11,13)),Integer.parseInt(ds.substring(14,16)),Integer.parseInt(ds.substring(17,19)));
        return date.getTime().getTime();
    }


    /**
     * Returns an inclusive label of the form lower - upper for the bucket of width interval that
     * holds number. The bounds are offset by lowest, and both settings come from the cd.age or
     * cd.income properties.
     */
    protected static final String fitToInterval(ICS ics, String number, String type) throws Exception
    {
        int lowest;
        int interval;
        // Surrounding spaces are trimmed. Any other non-numeric text throws NumberFormatException,
        // and an interval property of zero makes the division below throw ArithmeticException.
        int raw = Integer.parseInt(number.trim());
        ITableManager itm = TableManagerFactory.getTM(ics);
        if (type.equals("age"))
        {
            lowest = Integer.parseInt(itm.getProperty("cd.agelowest"));
            interval = Integer.parseInt(itm.getProperty("cd.ageinterval"));
        }
        else
        {
            lowest = Integer.parseInt(itm.getProperty("cd.incomelowest"));
            interval = Integer.parseInt(itm.getProperty("cd.incomeinterval"));
        }
        // The bucket index comes from raw alone and is then shifted by lowest. With lowest 0 and
        // interval 10, raw 25 gives index 2 and takes the first branch, giving 20 - 29.
        int nthinterval = (raw / interval);
        int lowerlimit;
        int upperlimit;
        if ( (lowest + (nthinterval * interval)) <= raw)
        {
            lowerlimit = lowest + (nthinterval * interval);
            upperlimit = lowerlimit + interval - 1;
        }
        else
        {
            // Taken when the shifted start passes raw. With lowest 5 and interval 10, raw 23 gives
            // index 2; 5+20=25 exceeds 23, so the bucket steps back to 15 - 24.
            lowerlimit = lowest + ((nthinterval-1) * interval);
            upperlimit = lowerlimit + interval - 1;
        }
        String range = lowerlimit + " - " + upperlimit;
        return range;
    }

    /* checkACTables 
     * Checks the tableNames to see if they are Analysis Connector tables.
     * Throws an exception if the table names are bad.
     * Returns true otherwise.
     *
     */

    protected static boolean checkACTables(ICS ics, String tableNames, String tableAction) throws Exception
    {
        // Never returns false. Each whitespace-separated token of tableNames must match a token of
        // cd.tablenames exactly, case included; the first one that does not sets errno -20002 and
        // throws. An empty tableNames passes without any check.
        StringTokenizer tables = new StringTokenizer(tableNames);
        String acTableNames = Properties.getProperty(ics, CD_TABLENAMES);
        String tableName = null;
        boolean goodTable = false;
        StringTokenizer acTables = null;
        while (tables.hasMoreTokens())
        {
            tableName = tables.nextToken();
            // now check against each of the good names
            goodTable = false;
            // The allowed list is split again for each table because a StringTokenizer cannot be
            // rewound.
            acTables = new StringTokenizer(acTableNames);
            while (acTables.hasMoreTokens())
            {
                if (tableName.equals(acTables.nextToken()))
                    goodTable = true;
            }
            if (goodTable == false)
            {
                ics.SetErrno(-20002);
                throw new Exception("Table : " + tableName + " NOT an Analysis Connector Table. " + tableAction + " NOT allowed.");
            }
        }
        return true;
    }


}
