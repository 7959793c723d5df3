/*
 * Gives tags read and write access to per-visitor data. worker fetches an IVisitorDataManager for
 * the request with VisitorDataManagerFactory.getVDM. Depending on mMethod, it then sets or reads
 * scalar values, aliases and access IDs, records or summarizes history data, saves or loads scalar
 * objects, or flushes and merges inactive data. Text answers go to the variable named by VARNAME
 * through setVar, while loadscalarobject stores an object with SetObj. getanonymousdata bypasses
 * the manager and asks the anonymous data service instead.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.AnonymousData.AnonymousDataManager;
import COM.AldeNo.AnonymousData.AnonymousDataManagerService;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import oracle.wcsites.preview.ServiceLocator;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.gator.interfaces.IVisitorDataManager;
import com.zalralix.gator.interfaces.VisitorDataManagerFactory;

import java.util.Hashtable;

public class VisitorDataManager extends BaseSeed {

    final static public int setscalar = 1;
    final static public int recordhistory = 2;
    final static public int getscalar = 3;
    final static public int gethistorycount = 4;
    final static public int gethistorysum = 5;
    final static public int getalias = 6;
    final static public int setalias = 7;
    final static public int getcommerceid = 8;
    final static public int setcommerceid = 9;
    final static public int gethistoryearliest = 10;
    final static public int gethistorylatest = 11;
    final static public int getaccessid = 12;
    final static public int setaccessid = 13;
    final static public int savescalarobject = 14;
    final static public int loadscalarobject = 15;
    final static public int flushinactive = 16;
    final static public int mergeinactive = 17;
    final static public int getanonymousdata = 18;

	/**
	 * loadscalarobject and savescalarobject are put in the opposite order to their codes. Only the
	 * name-to-code pairs matter, not the insertion order.
	 */
	static Hashtable mMethods = new Hashtable();
	static {
        mMethods.put("setscalar", new Integer(setscalar));
        mMethods.put("recordhistory", new Integer(recordhistory));
        mMethods.put("getscalar", new Integer(getscalar));
        mMethods.put("gethistorycount", new Integer(gethistorycount));
        mMethods.put("gethistorysum", new Integer(gethistorysum));
        mMethods.put("getalias", new Integer(getalias));
        mMethods.put("setalias", new Integer(setalias));
        mMethods.put("getcommerceid", new Integer(getcommerceid));
        mMethods.put("setcommerceid", new Integer(setcommerceid));
        mMethods.put("gethistoryearliest", new Integer(gethistoryearliest));
        mMethods.put("gethistorylatest", new Integer(gethistorylatest));
        mMethods.put("getaccessid", new Integer(getaccessid));
        mMethods.put("setaccessid", new Integer(setaccessid));
        mMethods.put("loadscalarobject", new Integer(loadscalarobject));
        mMethods.put("savescalarobject", new Integer(savescalarobject));
        mMethods.put("flushinactive", new Integer(flushinactive));
        mMethods.put("mergeinactive", new Integer(mergeinactive));
        mMethods.put("getanonymousdata", new Integer(getanonymousdata));
	}

    /**
     * STARTDATE and ENDDATE are read as longs. The history queries default them to 0 and
     * Long.MAX_VALUE, so leaving both out covers every timestamp.
     */
    protected final static String startdate = "STARTDATE";
    protected final static String enddate = "ENDDATE";
    protected final static String key = "KEY";
    protected final static String object = "OBJECT";
    protected final static String namespace = "NAMESPACE";
	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
	    IVisitorDataManager vdm = VisitorDataManagerFactory.getVDM(ics);
	    
		switch (mMethod) {
			case setscalar:
			    // VALUE is read straight from vIn without getRequiredString, so only ATTRIBUTE
			    // goes through the base helper here. setalias treats VALUE the same way.
			    vdm.setScalarDatum(getRequiredString(vIn, "ATTRIBUTE"), vIn.getValString("VALUE"));
				break;
			case recordhistory:
			    vdm.recordHistoryDatum(getRequiredString(vIn, "ATTRIBUTE"), getOptionalList(ics, vIn, "LIST"));
				break;
			case getscalar:
			    setVar(ics, vIn, "VARNAME", vdm.getScalarDatum(getRequiredString(vIn, "ATTRIBUTE")));
				break;
			case gethistorycount:
			    // The count is written to VARNAME as decimal text. LIST is optional here and in
			    // the other history queries, and it is passed on as getOptionalList returns it.
			    setVar(ics, vIn, "VARNAME", Integer.toString(vdm.getHistoryDatumCount(getRequiredString(vIn, "ATTRIBUTE"), getOptionalLong(vIn, startdate, 0), getOptionalLong(vIn, enddate, Long.MAX_VALUE), getOptionalList(ics, vIn, "LIST"))));
				break;
			case gethistorysum:
			    // The sum also takes a FIELD argument. Unlike the count, its result goes to setVar
			    // without an Integer.toString step.
			    setVar(ics,vIn, "VARNAME", vdm.getHistoryDatumSum(getRequiredString(vIn, "ATTRIBUTE"), getOptionalLong(vIn, startdate, 0), getOptionalLong(vIn, enddate, Long.MAX_VALUE), getOptionalList(ics, vIn, "LIST"), getRequiredString(vIn, "FIELD")));
				break;
			case getalias:
			    setVar(ics, vIn, "VARNAME", vdm.getAlias(getRequiredString(vIn, key)));
				break;
            case setalias:
                vdm.setAlias(getRequiredString(vIn, key), vIn.getValString("VALUE"));
                break;
			case getcommerceid:
				// The commerce ID is the access ID kept under the fixed key "tx". getcommerceid
				// therefore gives the same value as getaccessid with KEY set to tx, and
				// setcommerceid pairs with setaccessid in the same way.
				setVar(ics, vIn, "VARNAME", vdm.getAccessID("tx"));
			    break;
			case setcommerceid:
				vdm.setAccessID("tx", vIn.getValString("ID"));
			    break;
			case gethistoryearliest:
			    // Earliest and latest timestamps use the same STARTDATE/ENDDATE defaults as the
			    // count and are written with Long.toString.
			    setVar(ics, vIn, "VARNAME", Long.toString(vdm.getHistoryDatumEarliestTimestamp(getRequiredString(vIn, "ATTRIBUTE"), getOptionalLong(vIn, startdate, 0), getOptionalLong(vIn, enddate, Long.MAX_VALUE), getOptionalList(ics, vIn, "LIST"))));
				break;
			case gethistorylatest:
			    setVar(ics,vIn, "VARNAME", Long.toString(vdm.getHistoryDatumLatestTimestamp(getRequiredString(vIn, "ATTRIBUTE"), getOptionalLong(vIn, startdate, 0), getOptionalLong(vIn, enddate, Long.MAX_VALUE), getOptionalList(ics, vIn, "LIST"))));
				break;
			case getaccessid:
				setVar(ics, vIn, "VARNAME", vdm.getAccessID(getRequiredString(vIn, key)));
				break;
			case setaccessid:
				vdm.setAccessID(getRequiredString(vIn, key), vIn.getValString("ID"));
			    break;
            case savescalarobject:
                vdm.saveScalarObject(getRequiredString(vIn, "ATTRIBUTE"), getRequiredObject(ics, vIn, object));
                break;
			case loadscalarobject:
			    String attrName = getRequiredString(vIn, "ATTRIBUTE");
			    Object x = vdm.loadScalarObject(attrName);
			    // A missing value sets error code -13050 naming the attribute. The null is still
			    // stored under VARNAME on the next line.
			    if (x == null) {
			    	ErrorCode.Set(ics,-13050,"No such attribute value yet: " + attrName);
			    }
				ics.SetObj(getRequiredString(vIn, "VARNAME"), x);
				break;
            case flushinactive:
                // flushinactive and mergeinactive read STARTDATE through getRequiredLong, with no
                // default, unlike the history queries.
                vdm.flushInactiveData(getRequiredLong(vIn, startdate));
                break;
            case mergeinactive:
                vdm.mergeInactiveVisitors(getRequiredLong(vIn, startdate));
                break;
            case getanonymousdata: {
                // The service is looked up by name and class on each call. Its active manager
                // resolves the value from ATTRIBUTE, NAMESPACE, KEY and VALUE, and the toString of
                // that value is what lands in VARNAME.
                AnonymousDataManagerService adms = (AnonymousDataManagerService)ServiceLocator.getService("AnonymousDataManagerService", AnonymousDataManagerService.class);
                AnonymousDataManager manager = adms.getActiveAnonymousDataManager();
                Object val = manager.getValue(getRequiredString(vIn, "ATTRIBUTE"), getRequiredString(vIn, namespace), getRequiredString(vIn, key), getRequiredString(vIn, "VALUE"));
                setVar(ics, vIn, "VARNAME", val.toString());
				break;
            }
			default:
				throw new Exception("Invalid tag method!");
		}
		return null;
	}
	protected Hashtable getMethodHash() {
		return mMethods;
	}
}
