/*
 * Implements the asset-set tag family: a name-to-code table selects one branch of worker. Each
 * branch either builds a new IAssetSet (empty, from searched types, from listed assets, or from
 * one asset) and stores it with setObject, or fetches a stored set with getObject and writes its
 * assets, counts or attribute values into ICS lists and variables. A set must therefore be built
 * by one tag before the query tags that name it run. setasset also stores the asset id in an ICS
 * object keyed by TIMELINE plus NAME, which the attribute-value branches read on timeline preview.
 * Nested sortlistentry tags append rows under LIST in the enclosing AssetSet's attribute map, and
 * getmultiplevalues picks that list up.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AssetSetPreview;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.common.TripleDynamicStringList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.AssetSetFactory;
import com.zalralix.gator.interfaces.IAssetSet;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.wcsites.preview.PreviewUtils;

public class AssetSet extends BaseSeed {

     /**
      * Method codes for the switch in worker; each must stay unique and match the value stored for
      * its name in mMethods.
      */
     final protected static int setempty = 1;
     final protected static int setsearchedassets = 2;
     final protected static int setlistedassets = 3;
     final protected static int getassetlist = 4;
     final protected static int getassetcount = 5;
     final protected static int getattributevalues = 6;
     final protected static int getattributevaluecount = 7;
     final protected static int getmultiplevalues = 8;
     final protected static int establishratings = 9;
     final protected static int setasset = 10;
     final protected static int sortlistentry = 11;
    /*
    Maps the tag method names to the method codes handled in worker.
     */
    static Hashtable mMethods = new Hashtable();

     final protected static String direction = "DIRECTION";

     final protected static String ordering = "ORDERING";

     final protected static String relationshipname = "RELATIONSHIPNAME";

     final protected static String prefix = "PREFIX";

     final protected static String byasset = "BYASSET";

     final protected static String deptype = "DEPTYPE";

     final protected static String immediateonly = "IMMEDIATEONLY";

     final protected static String distinctonly = "DISTINCTONLY";

     final protected static String fixedlist = "FIXEDLIST";

     final protected static String lowerAttributetypename = "attributetypename";

     final protected static String lowerAttributename = "attributename";

     final 
    protected static String lowerDirection = "direction";

     /**
      * Prefix of the ICS object key under which setasset stores the AssetId for a named set; the
      * attribute-value branches look it up with the same NAME.
      */
     final protected static String TIMELINE = "__TimelineAssetObject__";

    static
    {
        //fill the method hash with these values so that in worker, the
        //case object will be an Integer object that we can map to
        //one of the values below.
        mMethods.put("setempty", new Integer(setempty));
        mMethods.put("setsearchedassets", new Integer(setsearchedassets));
        mMethods.put("setlistedassets", new Integer(setlistedassets));
        mMethods.put("getassetlist", new Integer(getassetlist));
        mMethods.put("getassetcount", new Integer(getassetcount));
        mMethods.put("getattributevalues", new Integer(getattributevalues));
        mMethods.put("getattributevaluecount", new Integer(getattributevaluecount));
        mMethods.put("getmultiplevalues", new Integer(getmultiplevalues));
        mMethods.put("establishratings", new Integer(establishratings));
        mMethods.put("setasset", new Integer(setasset));
        mMethods.put("sortlistentry", new Integer(sortlistentry));
    }
    
    
    /**
     * Maps the DEPTYPE argument to the code passed to setDeptype: "exact" gives 2 and "exists"
     * gives 0, while null or any other text, including a different case such as "Exact", gives -1.
     */
    static protected int stringToDepType(String str)
    {
        if (str == null)
        {
            return -1;
        }
        else if (str.equals("exact"))
        {
            return 2;
        }
        else if (str.equals("exists"))
        {
            return 0;
        }
        else
        {
            return -1;
        }
    }



    /**
     * Every branch that makes a new set goes through here, so locale and deptype are applied
     * before any assets are added; without LOCALE, setLocale gets whatever getOptionalObject
     * returns.
     */
    private static IAssetSet Create(ICS ics, Locale loc, int deptype) throws Exception
    {
        IAssetSet as = AssetSetFactory.makeAssetSet(ics);
        as.setLocale(loc);
        as.setDeptype(deptype);
        return as;
    }


    /**
     * Runs the branch for mMethod and always returns null; results leave only through setObject,
     * RegisterList or setVar, and an unknown code throws.
     */
    protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
        switch (mMethod)
        {
            case setempty:
            {
                IAssetSet as = Create(ics, (Locale) getOptionalObject(ics, vIn, "LOCALE"), stringToDepType(vIn.getValString("DEPTYPE")));
                setObject(ics, vIn, as);
                break;
            }
            case setsearchedassets:
            {
                SingleStringList rval = null;
                // ASSETTYPES is a comma list; StringTokenizer drops empty pieces, so "A,,B" gives
                // two rows, and countTokens sizes the list before any token is read. Without
                // ASSETTYPES a null list is passed on.
                String assets = vIn.getValString("ASSETTYPES");
                if (assets != null)
                {
                    StringTokenizer st = new StringTokenizer(assets, ",");
                    rval = new SingleStringList(st.countTokens(), "assettype");
                    int i = 0;
                    while (st.hasMoreTokens())
                    {
                        rval.setRow(i++, st.nextToken());
                    }
                }

                ISearchState ss = (ISearchState) getOptionalObject(ics, vIn, "CONSTRAINT");
                IAssetSet as = Create(ics, (Locale) getOptionalObject(ics, vIn, "LOCALE"), stringToDepType(vIn.getValString("DEPTYPE")));
                // FIXEDLIST defaults to false; SITE is read without a check, so it may be null
                // here.
                as.setSearchedAssets(vIn.getValString("SITE"), rval, ss, getOptionalBoolean(vIn, "FIXEDLIST", false));
                setObject(ics, vIn, as);
                break;
            }
            case setlistedassets:
            {
                IList rval = null;
                String list = vIn.getValString("ASSETTYPES");
                if (list != null)
                {
                    rval = ics.GetList(list);

                    if (rval == null)
                    {
                        StringTokenizer st = new StringTokenizer(list, ",");
                        SingleStringList var = new SingleStringList(st.countTokens(), "assettype");
                        int i = 0;
                        while (st.hasMoreTokens())
                        {
                            var.setRow(i++, st.nextToken());
                        }
                        rval = var;
                    }
                }

                // The type list handed to setListedAssets is the result of getOptionalList for
                // ASSETTYPES.
                rval = getOptionalList(ics, vIn, "ASSETTYPES");
                // ASSETS is required; it is wrapped as a global typed query list keyed on the
                // assettype column.
                IList assetlist = getRequiredList(ics, vIn, "ASSETS");

                IAssetSet as = Create(ics, (Locale) getOptionalObject(ics, vIn, "LOCALE"), stringToDepType(vIn.getValString("DEPTYPE")));

                as.setListedAssets(rval, TypedQueryListFactory.makeGlobal("assettype", QueryListFactory.makeList(assetlist)));
                setObject(ics, vIn, as);
                break;
            }
            case getassetlist:
            {
                // getObject fetches a set stored earlier by one of the set-building branches; the
                // cast fails if some other kind of object is found.
                IAssetSet as = (IAssetSet) getObject(ics, vIn);

                IList list = getOptionalList(ics, vIn, "LIST");
                // MAXCOUNT defaults to 0 and METHOD is resolved by determineMethod; both go to
                // getAssets unchanged, together with the immediate and distinct flags.
                int maxcount = getOptionalInteger(vIn, "MAXCOUNT", 0);
                int methodology = determineMethod(vIn, "METHOD");
                String listvar = getRequiredString(vIn, "LISTVARNAME");
                boolean immediate = getOptionalBoolean(vIn, "IMMEDIATEONLY", false);
                boolean distinct = getOptionalBoolean(vIn, "DISTINCTONLY", false);
                IList rval = as.getAssets(list, maxcount, methodology, immediate, distinct);
                ics.RegisterList(listvar, rval);
                break;
            }
            case getassetcount:
            {
                IAssetSet as = (IAssetSet) getObject(ics, vIn);

                IList list = getOptionalList(ics, vIn, "LIST");
                boolean immediate = getOptionalBoolean(vIn, "IMMEDIATEONLY", false);
                boolean distinct = getOptionalBoolean(vIn, "DISTINCTONLY", false);
                // The count is written as decimal text into the variable named by VARNAME; for
                // example, 12 becomes "12".
                int rval = as.getAssetCount(list, immediate, distinct);
                setVar(ics, vIn, "VARNAME", Integer.toString(rval));

                break;
            }
            case getattributevalues:
            {
                IAssetSet as = (IAssetSet) getObject(ics, vIn);
                int ordering = determineOrdering(vIn, "ORDERING");
                String tname = getTypeName(ics, vIn, "TYPENAME");
                String attname = getRequiredString(vIn, "ATTRIBUTE");
                String listvar = getRequiredString(vIn, "LISTVARNAME");
                boolean immediate = getOptionalBoolean(vIn, "IMMEDIATEONLY", false);
                IList rval = null;
                boolean ready = false;

                //on a timeline preview, read the values from the asset revision at the preview date
                if (PreviewUtils.isTimeline(ics))
                {
                    String pname = getRequiredString(vIn, "NAME");
                    // Finds the AssetId that setasset stored for this NAME; if setasset ran
                    // outside timeline preview or used another NAME, it is null and the current
                    // values are read.
                    AssetId aid = (AssetId) ics.GetObj(TIMELINE + pname);
                    if (aid != null)
                    {
                        // Revision in effect at the preview date. A positive number selects the
                        // AssetSetPreview path. A -1 without showCurrentAssetIfNoAsset marks the
                        // branch done with rval still null, so a null list is registered. Any
                        // other result falls through to the current values.
                        int rev = PreviewUtils.getVersion(ics, aid.getType(), aid.getId() + "", PreviewUtils.getPreviewDate(ics));
                        if (rev > 0)
                        {
                            //it was found
                            AssetSetPreview asp = new AssetSetPreview(ics);
                            rval = asp.getAttributeValues(aid, ordering, tname, attname, immediate, rev, as);
                            ready = true;
                        }
                        else if(rev == -1 && !PreviewUtils.showCurrentAssetIfNoAsset(ics))
                        {
                            ready = true;
                        }
                    }
                }
                // Reached outside timeline preview, when no id was stored, or when the preview
                // revision was not used.
                if(!ready)
                {
                    rval = as.getAttributeValues(ordering, tname, attname, immediate);
                }
                ics.RegisterList(listvar, rval);

                break;
            }
            case getattributevaluecount:
            {
                IAssetSet as = (IAssetSet) getObject(ics, vIn);
                String tname = getTypeName(ics, vIn, "TYPENAME");
                String attname = getRequiredString(vIn, "ATTRIBUTE");
                boolean immediate = getOptionalBoolean(vIn, "IMMEDIATEONLY", false);
                int rval = as.getAttributeValueCount(tname, attname, immediate);
                setVar(ics, vIn, "VARNAME", Integer.toString(rval));

                break;
            }
            case getmultiplevalues:
            {
                IAssetSet as = (IAssetSet) getObject(ics, vIn);
                boolean immediate = getOptionalBoolean(vIn, "IMMEDIATEONLY", false);
                IList list = null;
                // A LIST entry in this tag's attribute map, filled by nested sortlistentry tags,
                // takes priority; the LIST argument is required only when no such entry exists.
                Map hash = (Map) getAttributes(ics);
                if (hash != null)
                {
                    list = (IList) hash.get("LIST");
                }
                if (list == null)
                {
                    list = getRequiredList(ics, vIn, "LIST");
                }

                String prefix = getRequiredString(vIn, "PREFIX");
                // With BYASSET true the timeline branch is skipped, so current values are always
                // read.
                boolean namespace = getOptionalBoolean(vIn, "BYASSET", false);
                IList rval = null;
                boolean ready = false;

                //get multiple attribute values
                if (!namespace && PreviewUtils.isTimeline(ics))
                {
                    String pname = getRequiredString(vIn, "NAME");
                    AssetId aid = (AssetId) ics.GetObj(TIMELINE + pname);
                    if (aid != null)
                    {
                        int rev = PreviewUtils.getVersion(ics, aid.getType(), aid.getId() + "", PreviewUtils.getPreviewDate(ics));
                        if (rev > 0)
                        {
                            //it was found
                            AssetSetPreview asp = new AssetSetPreview(ics);
                            // No list is registered in this branch; any output comes from
                            // getMultipleAttributeValues, which is given PREFIX and BYASSET.
                            asp.getMultipleAttributeValues(aid, list, prefix, namespace, immediate, rev, as);
                            ready = true;
                        }
                        else if(rev == -1 && !PreviewUtils.showCurrentAssetIfNoAsset(ics))
                        {
                            ready = true;
                        }
                    }
                }
                if(!ready)
                {
                    as.getMultipleAttributeValues(list, prefix, namespace, immediate);
                }

                break;
            }
            case establishratings:
            {
                IAssetSet as = (IAssetSet) getObject(ics, vIn);

                // DEFAULTRATING defaults to 50 when absent.
                int rval = getOptionalInteger(vIn, "DEFAULTRATING", 50);

                as.establishRatings(rval);
                break;
            }
            case setasset:
            {
                IAssetSet as = Create(ics, (Locale) getOptionalObject(ics, vIn, "LOCALE"), stringToDepType(vIn.getValString("DEPTYPE")));

                String type = getRequiredString(vIn, "TYPE");
                String id = getRequiredString(vIn, "ID");


                // The single asset is set before the timeline check, so it is already in place
                // even if building the AssetId below throws.
                as.setSingleAsset(type, id);

                if (PreviewUtils.isTimeline(ics, type))
                {
                    String pname = getRequiredString(vIn, "NAME");
                    // Long.valueOf throws NumberFormatException for a non-numeric ID such as
                    // "12a"; this only happens on timeline preview for this type.
                    AssetId aid = new AssetIdImpl(type, Long.valueOf(id));
                    // Must run before any getattributevalues or getmultiplevalues tag with the
                    // same NAME, or those tags cannot read the preview revision.
                    ics.SetObj(TIMELINE + pname, aid);
                }

                setObject(ics, vIn, as);
                break;
            }
            case sortlistentry:
            {
                //this tag must be embedded in an assetSet object
                com.zalralix.basic.seed.BaseSeed bs = getBaseSeedParent();

                // Under a parent that is not an AssetSet, the tag does nothing and raises no
                // error.
                if (bs instanceof AssetSet)
                {

                    String tname = getRequiredString(vIn, lowerAttributetypename);
                    String aname = getRequiredString(vIn, lowerAttributename);
                    // The direction defaults to "ascending"; the attribute type and name are
                    // required.
                    String dir = getOptionalString(vIn, lowerDirection, "ascending");
                    Map hash = (Map) bs.getAttributes(ics);

                    if (hash == null) throw new Exception("Unexpected failure gettings attributes in sortlistentry");

                    TripleDynamicStringList sl = (TripleDynamicStringList) hash.get("LIST");

                    // The first sortlistentry creates the three-column list and later ones append
                    // to it, so rows keep tag order: two entries give two rows in the order
                    // written. A duplicate entry is added again.
                    if (sl == null)
                    {
                        sl = new TripleDynamicStringList(lowerAttributetypename, lowerAttributename, lowerDirection);
                        hash.put("LIST", sl);
                    }

                    sl.addRow(tname, aname, dir);
                }

                break;
            }
            default:
                throw new Exception("Invalid tag method!");
        }

        return null;
    }

    /**
     * Returns the shared static table, not a copy, so any change made through it affects every
     * instance.
     */
    protected Hashtable getMethodHash()
    {
        return mMethods;
    }
}
