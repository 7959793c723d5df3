/*
 * Runs assets whose columns, input fields and associations come from a descriptor text stored in
 * the asset type's "urldescriptor" field, on top of BulkAsset's read, save, scatter and dependency
 * handling. Descriptor text is cached per asset type name in a process-wide synchronized hash,
 * which stays null until initializeCache runs. GenPropertyList and GenAssetTags run AssetMaker
 * over a descriptor and copy every result into ICS variables under "assetmaker/...". The instance
 * methods then read those shared variables, so the order is always load descriptor, generate, then
 * read, and a call for one asset type can replace the values another type's code was about to
 * read. The comma list in "assetmaker/embeddedlinkspropertylist" drives publish dependencies,
 * replication fixes, shared-asset checks and reference tracking after a save.
 */
package com.zalralix.assetmaker.asset;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.ISyncHash;

import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.def.DependencyTypeEnum;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetAssociationDefImpl;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.BulkAsset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.publish.EmbeddedLink;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Descriptor-driven asset. Static factories (Create, Load) build instances, static helpers cache
 * and expand descriptors, and the overrides add descriptor-based behavior after calling the
 * BulkAsset or Asset version.
 */
public class AMAsset extends BulkAsset {

    private static final long serialVersionUID = 2362533829868053844L;
    /**
     * Name of the category column. Install adds it to the schema when the descriptor lacks it,
     * Create sets it to "g" on new assets, and Inspect and getAttributeDefs expose it as an
     * editable enum of the codes listed for the asset type.
     */
    private static final String CATEGORY = "category";
    /**
     * Shared by all instances and threads, and keyed by asset type name with the descriptor text
     * as the value. It is null until initializeCache runs; until then addToCache,
     * getFromCache(String) and flushCache do nothing, and LoadDescriptorFile rereads the asset
     * type every time.
     */
    static ISyncHash syncDescriptorFileCache = null;
    private static Log log = LogFactory.getLog("oracle.wcsites.xcelerate.assetmaker");

    protected static Log getLog() {
        return log;
    }

    protected AMAsset(ICS ics, AssetType type) {
        this(ics,type,null);
    }

    /**
     * Drops one type's cached descriptor so the next LoadDescriptorFile rereads "urldescriptor"
     * from the asset type. A null type, or a cache that has not been created yet, makes this a
     * no-op.
     */
    public static void flushCache(String assetType) {
        if (null != assetType && syncDescriptorFileCache != null) {
            syncDescriptorFileCache.remove(assetType);
            getLog().debug("Flushing the asset descriptor file content cache for asset type:" + assetType);
        }
    }

    protected AMAsset(ICS ics, AssetType type, Long id) {
        super(ics, type, id);
    }

    public static IAbstractBase Create(ICS ics, String sAssetType) {
        return Create(ics, sAssetType, null);
    }

    /**
     * Returns null when the asset type cannot be looked up. Otherwise it returns a new, unsaved
     * asset whose category is already "g" and whose tags come from the "fwtags" variable, as done
     * by setAssetTags.
     */
    public static IAbstractBase Create(ICS ics, String sAssetType, Long assetId) {
        AssetType at = LookupAssetType(ics, sAssetType);
        if (at == null) {
            return null;
        }
        AMAsset result = new AMAsset(ics, at, assetId);
        result.Set(CATEGORY, "g");
        setAssetTags(ics, result);
        return result;
    }

    /**
     * A fresh AssetMaker is bound to ics for each call, and it fills the caller's schema Vector
     * from the descriptor. The same error number is returned and stored with ics.SetErrno, so
     * callers may check either one. Install treats 0 as success.
     */
    public static int CreateAssetTable(ICS ics, String descriptor, Vector schema, String uploadDir) {
        AssetMaker am = new AssetMaker();
        am.SetICS(ics);
        int errno = am.createAssetTable2(descriptor, schema, uploadDir);
        ics.SetErrno(errno);
        return errno;
    }

    /**
     * Install has two stages: AssetMaker turns the descriptor into column definitions in schema,
     * then Asset.Install creates the table from that schema. The category column is added between
     * the two stages.
     */
    public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack, String sAssetType) {
        int status = 0;
        String descriptor = LoadDescriptorFile(ics, sAssetType);
        if ((descriptor != null) && (descriptor.length() > 0)) {
            status = CreateAssetTable(ics, descriptor, schema, uploadDir);
            if (status == 0) {
                // Constraint list for the category column only. It is built on every successful
                // first stage but used only when the descriptor did not already define category.
                Vector cc_Null = new Vector(2);
                cc_Null.addElement(new ColumnConstraint(ics, 1));
                // Adding the column only when findDefinition misses keeps a descriptor-defined
                // category column and avoids a duplicate definition in the schema.
                ColumnDefinition categoryDefinition = findDefinition(CATEGORY, schema);

                if (categoryDefinition == null) {
                    schema.addElement(new ColumnDefinition(ics, CATEGORY, 12, new Integer(4), null, cc_Null));
                }
                status = Asset.Install(ics, schema, uploadDir, aclList, bTrack, sAssetType);
                // A nonzero Asset.Install status is returned unchanged, and the ICS variables get
                // an assetmaker code and a translated message. Status -22 maps to "-2006" with the
                // ErrorTableExists text, and any other nonzero status maps to "-2005" with
                // ErrorCreateTable.
                if (status != 0) {
                    if (status == -22) {
                        ics.SetVar("assetmakererrno", "-2006");
                        ics.SetVar("assetmakererrnomessage", XcelErrorCode.translate(ics, null, "dvin/Assetmaker/ErrorTableExists"));
                    } else {
                        ics.SetVar("assetmakererrno", "-2005");
                        ics.SetVar("assetmakererrnomessage", XcelErrorCode.translate(ics, null, "dvin/Assetmaker/ErrorCreateTable"));
                    }
                }
            }
        } else {
            // When no descriptor text is available, the errno is set to -2001 and the table steps
            // are skipped.
            ics.SetErrno(-2001);
        }
        return status;
    }

    /**
     * Defaults are a dependency type of -1 and load option 2, passed on to the full overload.
     */
    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType) {
        return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(-1), 2);
    }

    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType) {
        return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, iDepType, 2);
    }

    /**
     * The asset cache is checked first. On a hit, only the cached dependencies are recorded for
     * depType, and no new read or tag setup happens. On a miss the asset is read fresh, and a
     * nonzero Read result returns null. lObjectId must be non-null because its longValue is taken
     * before anything else.
     */
    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType,
            int loadoption) {
        IAsset result = getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId.longValue()), loadoption, iObjectVersion);
        if (null == result) {
            if (isAssetCacheAvailable(ics, sAssetType)) {
                // Set before Read so the read sees the variable while the asset cache is available
                // for this type. It is left set in ICS after the call.
                ics.SetVar("forceUseRealFileName", "true");
            }

            AssetType at = LookupAssetType(ics, sAssetType);
            if (at == null) {
                return null;
            }

            result = new AMAsset(ics, at);
            if (result.Read(ics, lObjectId, iObjectVersion, bLock, iDepType.intValue(), loadoption) != 0) {
                result = null;
            } else {
                // The post-read cache step runs only when the loaded id equals the requested one,
                // so a read that resolved to a different object is not cached under the requested
                // id.
                if (result.GetObjectId().equals(lObjectId)) {
                    int depType = iDepType == null ? -1 : iDepType.intValue();
                    Asset.handleCachePostRead(ics, result, loadoption, iObjectVersion, depType);
                }
                // Tags come from the request variable "fwtags", split on ";". For example,
                // "news;sports" gives [news, sports]. A missing or empty value gives an empty
                // list, so a freshly read asset never carries tags from an earlier object.
                String tags = ics.GetVar("fwtags");
                if (null != tags && tags.length() > 0) {
                    String[] tagArray = tags.split(";");
                    ((AMAsset) result).setTags(Arrays.asList(tagArray));
                } else {
                    ((AMAsset) result).setTags(Collections.EMPTY_LIST);
                }
            }
        } else {
            int depType = iDepType == null ? -1 : iDepType.intValue();
            result.trackCachedDependencies(ics, depType);
        }

        return result;
    }

    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType) {
        return Load(ics, sField, sValue, sAssetType, new Integer(-1), 2, null);
    }

    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, String site) {
        return Load(ics, sField, sValue, sAssetType, iDepType, 2, site);
    }

    /**
     * Builds a match list with the optional site and a single sField=sValue pair and reads with
     * it. Unlike the id-based Load, this skips the asset cache and does not set tags. iDepType
     * must be non-null. The result is null when the type is unknown or Read returns nonzero.
     */
    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, int loadoption, String site) {
        AssetType at = LookupAssetType(ics, sAssetType);
        if (at == null) {
            return null;
        }

        AMAsset result = new AMAsset(ics, at);
        FTValList list = new FTValList();

        if (site != null) {
            list.setValString("site", site);
        }

        list.setValString(sField, sValue);
        if (result.Read(ics, list, iDepType.intValue(), loadoption) != 0) {
            result = null;
        }

        return result;
    }

    /**
     * A no-op before initializeCache. Otherwise it replaces any earlier text for the same asset
     * type.
     */
    public static void addToCache(String assetType, String adf) {
        if (syncDescriptorFileCache != null) {
            getLog().debug("Adding the descriptor file content  to cache for asset type:" + assetType);
            syncDescriptorFileCache.put(assetType, adf);
        }
    }

    /**
     * This is the descriptor-text cache, not the asset cache used in Load. It returns null when
     * the hash does not exist or has no entry, and logs only on a hit.
     */
    public static String getFromCache(String assetType) {
        if (syncDescriptorFileCache != null) {
            String val = (String) syncDescriptorFileCache.get(assetType);
            if (val != null) {
                getLog().debug("Getting the asset descriptor file content from cache for asset type:" + assetType);
            }
            return val;
        }
        return null;
    }

    /**
     * Creates the hash on first use, keyed by this class's name. Later calls keep the existing
     * hash, so entries persist until flushCache removes them.
     */
    public static void initializeCache(ICS ics) {
        if (syncDescriptorFileCache == null) {
            syncDescriptorFileCache = ics.GetSynchronizedHash(AMAsset.class.getName(), true, -1, 1000, true, true);
        }
    }

    /**
     * Order of sources: cache, then the asset type's "urldescriptor" field. An unknown asset type
     * returns null without setting an errno. A known type with no descriptor sets errno -2001,
     * logs and returns null. Text found on the asset type is cached, so later calls skip
     * AssetType.Load.
     */
    public static String LoadDescriptorFile(ICS ics, String sAssetType) {
        initializeCache(ics);
        String adf = getFromCache(sAssetType);
        if (adf == null) {
            AssetType at = AssetType.Load(ics, sAssetType);
            if (at != null) {
                adf = at.Get("urldescriptor");
                getLog().debug("Reading the asset descriptor file content from file for asset type:" + sAssetType);
                if (adf != null) {
                    addToCache(sAssetType, adf);
                } else {
                    ics.SetErrno(-2001);
                    getLog().error(
                            "AssetMaker: XML source descriptor not found. Valid assettype or assetdescriptor argument must be supplied to AssetMaker."
                                    + "for asset type" + sAssetType);
                    return null;
                }
            } else {
                return null;
            }
        }
        return adf;
    }

    /**
     * Runs AssetMaker.genPropertyList for the sections named in propertytags, such as
     * "storage,inputform", and copies every output pair into ICS variables. Success means no
     * "assetmakererrno" variable and a present "assetmaker/propertylist". The method then returns
     * that comma-separated list of property names, which the callers below tokenize.
     */
    public static String GenPropertyList(ICS ics, String descriptor, String propertytags) {
        AssetMaker am = new AssetMaker();
        am.SetICS(ics);
        FTValList outValues = new FTValList();
        am.genPropertyList(descriptor, propertytags, outValues);

        Enumeration vars = outValues.keys();
        while (vars.hasMoreElements()) {
            String name = (String) vars.nextElement();
            ics.SetVar(name, outValues.getValString(name));
        }

        // did validation call complete without error.
        if (ics.GetVar("assetmakererrno") == null && ics.GetVar("assetmaker/propertylist") != null) {
            return ics.GetVar("assetmaker/propertylist");
        } else {
            String errno = ics.GetVar("assetmakererrno");
            if (errno != null) {
                // The errno text must parse as an integer, or parseInt throws
                // NumberFormatException. With no assetmaker errno, the failure is reported as
                // -2002, for example when the property list variable is simply absent.
                ics.SetErrno(Integer.parseInt(errno));
            } else {
                ics.SetErrno(-2002);
            }
            getLog().error("AMAsset:GenPropertyList error " + errno + "," + ics.GetVar("assetmakererrnomessage"));
            return null;
        }
    }

    /**
     * Same pattern as GenPropertyList, but for the descriptor's asset-level tags. Nothing is
     * returned; callers read "assetmaker/assettags/..." variables afterward. Success is marked by
     * "assetmaker/assettags/assettype" being set.
     */
    public static void GenAssetTags(ICS ics, String descriptor) {
        AssetMaker am = new AssetMaker();
        am.SetICS(ics);
        FTValList outValues = new FTValList();
        am.genAssetTagList(descriptor, outValues);

        Enumeration vars = outValues.keys();
        while (vars.hasMoreElements()) {
            String name = (String) vars.nextElement();
            ics.SetVar(name, outValues.getValString(name));
        }
        // did validation call complete without error.
        if (ics.GetVar("assetmakererrno") != null || ics.GetVar("assetmaker/assettags/assettype") == null) {
            String errno = ics.GetVar("assetmakererrno");
            if (errno != null) {
                ics.SetErrno(Integer.parseInt(errno));
            } else {
                ics.SetErrno(-2002);
            }
            getLog().error("AMAsset:GenAssetTags error " + errno + "," + ics.GetVar("assetmakererrnomessage"));
        }
    }

    /**
     * Builds a map from field name to an attribute description string, then passes it to
     * Asset.Inspect to add the base fields. Each string begins with ="UI name" followed by
     * space-separated words for access, requirement, type and constraints. It returns null only
     * when the descriptor cannot be loaded. A NoSuchFieldException from a list read is logged, and
     * Asset.Inspect still runs on the fields built so far.
     */
    public static FTValList Inspect(ICS ics, String sAssetType, String subtype, FTValList fieldlist, Long pubid) {
        // A caller-supplied list is filled in place and returned as the same object.
        FTValList fields = fieldlist;
        if (fields == null) {
            fields = new FTValList();
        }
        String value;

        try {
            String descriptor = null;
            String assetproperties = null;

            // PART 1 - INSPECT the properties ======================
            String assettype = ics.GetVar("assetmaker/assettype");
            // Reuse path: when the property variables already belong to sAssetType, the property
            // list is taken from ICS without regenerating it. Tags are regenerated only when the
            // tag variables name another type.
            if (assettype != null && assettype.equals(sAssetType)) {
                assetproperties = ics.GetVar("assetmaker/propertylist");
                String name = ics.GetVar("assetmaker/assettags/assettype");
                if ((name == null) || (!name.equals(sAssetType))) {
                    descriptor = LoadDescriptorFile(ics, sAssetType);
                    if (descriptor == null)
                        return null;
                    // Clean the variable before calling the gentag so we have it if the subtype reaches
                    // the end of this method.
                    ics.RemoveVar("assetmaker/assettags/unnamedassociations");
                    GenAssetTags(ics, descriptor);
                }
            } else {
                descriptor = LoadDescriptorFile(ics, sAssetType);
                if (descriptor == null)
                    return null;
                // Both sections are requested because the loop below reads storage/type and
                // storage/length as well as inputform values.
                assetproperties = GenPropertyList(ics, descriptor, "storage,inputform");
                // Clean the variable before calling the gentag so we have it if the subtype reaches
                // the end of this method.
                ics.RemoveVar("assetmaker/assettags/unnamedassociations");
                GenAssetTags(ics, descriptor);
            }

            // Worked example: field "headline" with description Headline, input type TEXT,
            // required YES, a storage code that falls to the string branch, and length 80. That
            // field gives ="Headline" editable required string length 80 followed by a space.
            if (assetproperties != null && assetproperties.length() > 0) {
                StringTokenizer proplist = new StringTokenizer(assetproperties, ",");
                while (proplist.hasMoreTokens()) {
                    String field = proplist.nextToken();

                    String sUIForm = ics.GetVar("assetmaker/property/" + field + "/description");
                    // A missing description is concatenated as the text null, giving ="null".
                    value = new String("=\"" + sUIForm + "\" ");

                    String inputtype = ics.GetVar("assetmaker/property/" + field + "/inputform/type");
                    // HIDDEN fields are marked readonly and every other input type editable. A
                    // field with no input type is left out of fields entirely, because
                    // setValString runs only inside the inputtype check below.
                    if (inputtype != null) {
                        if (inputtype.equalsIgnoreCase("HIDDEN"))
                            value += "readonly ";
                        else
                            value += "editable ";
                    }
                    String required = ics.GetVar("assetmaker/property/" + field + "/inputform/required");
                    if (required != null && required.equalsIgnoreCase("YES"))
                        value += "required ";
                    else
                        value += "optional ";

                    int ixTYPE = -1;
                    if (inputtype != null) {
                        // based on the storage as well as the input form info, build the inspect values.
                        // 0 = string, 1 = int, 2 = float, 3 = date, 5 = binary, 6 = file
                        int ixType = -1;

                        // Names starting with "url" are treated as files whatever their storage
                        // type. Any other field's storage type must be a key in
                        // AssetMaker.m_aDataType, or the Integer cast unboxes null and throws.
                        if (field.startsWith("url")) {
                            ixType = 6;
                        } else {
                            String sType = ics.GetVar("assetmaker/property/" + field + "/storage/type");
                            int type = ((Integer) AssetMaker.m_aDataType.get(sType)).intValue();
                            // Storage codes 4 to 10 become int, 11 to 13 float, 14 to 16 binary
                            // and 17 to 19 date, and every other code becomes string.
                            switch (type) {
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                                ixType = 1;
                                break;
                            case 11:
                            case 12:
                            case 13:
                                ixType = 2;
                                break;
                            case 14:
                            case 15:
                            case 16:
                                ixType = 5;
                                break;
                            case 17:
                            case 18:
                            case 19:
                                ixType = 3;
                                break;
                            default:
                                ixType = 0;
                                break;
                            }
                        }

                        String multiple = ics.GetVar("assetmaker/property/" + field + "/inputform/multiple");
                        // For string, int and float fields, multiple=YES takes precedence and an
                        // array description is appended. Otherwise SELECT, CHECKBOX and RADIO, in
                        // any case, get an enum. Plain string fields get their storage length
                        // ("length null" if unset), and plain numbers get "unconstrained". Date,
                        // binary and file fields get only their type word.
                        switch (ixType) {
                        case 0:
                            value += "string ";
                            if ((multiple != null) && (multiple.equalsIgnoreCase("YES"))) {
                                value += inspectArrayOptions(ics, field, inputtype, true, ixType);
                            } else if (inputtype.equalsIgnoreCase("SELECT") || inputtype.equalsIgnoreCase("CHECKBOX")
                                    || inputtype.equalsIgnoreCase("RADIO")) {
                                value += inspectEnumOptions(ics, field, inputtype, true);
                            } else {
                                String length = ics.GetVar("assetmaker/property/" + field + "/storage/length");
                                value += ("length " + length + " ");
                            }
                            break;
                        case 1:
                            value += "int ";
                            if ((multiple != null) && (multiple.equalsIgnoreCase("YES"))) {
                                value += inspectArrayOptions(ics, field, inputtype, true, ixType);
                            } else if (inputtype.equalsIgnoreCase("SELECT") || inputtype.equalsIgnoreCase("CHECKBOX")
                                    || inputtype.equalsIgnoreCase("RADIO")) {
                                value += inspectEnumOptions(ics, field, inputtype, true);
                            } else {
                                value += ("unconstrained ");
                            }
                            break;
                        case 2:
                            value += "float ";
                            if ((multiple != null) && (multiple.equalsIgnoreCase("YES"))) {
                                value += inspectArrayOptions(ics, field, inputtype, true, ixType);
                            } else if (inputtype.equalsIgnoreCase("SELECT") || inputtype.equalsIgnoreCase("CHECKBOX")
                                    || inputtype.equalsIgnoreCase("RADIO")) {
                                value += inspectEnumOptions(ics, field, inputtype, true);
                            } else {
                                value += ("unconstrained ");
                            }
                            break;
                        case 3:
                            value += "date ";
                            break;
                        case 5:
                            value += "binary ";
                            break;
                        case 6:
                            value += "file ";
                            break;
                        default:
                            break;
                        }

                        fields.setValString(field, value);
                    }
                }
            }

            // add category
            value = getUIForm(ics, sAssetType, CATEGORY, "Category");
            value += "editable required string enum[";
            FTValList where = new FTValList();
            where.setValString("assettype", sAssetType);
            IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where, null);
            if (categoryCodes != null) {
                // The first row is read before the loop, and each later row is appended with a
                // leading comma while moveToRow keeps succeeding.
                value += "\"" + categoryCodes.getValue("category") + "\"";
                value += "=\"" + categoryCodes.getValue("description") + "\"";

                while (categoryCodes.moveToRow(1, 0)) {
                    value += (",\"" + categoryCodes.getValue("category") + "\"");
                    value += "=\"" + categoryCodes.getValue("description") + "\"";
                }
                value += "] ";
                fields.setValString(CATEGORY, value);
                ics.RegisterList(categoryCodes.getName(), null);
            }

            // Enabled only when the descriptor's unnamedassociations tag is exactly "YES". This
            // adds an optional array field whose element struct holds an optional int rank and a
            // required reference limited to asset types flagged as possible children.
            String unnamedassociations = ics.GetVar("assetmaker/assettags/unnamedassociations");
            if (unnamedassociations != null && unnamedassociations.equals("YES")) {
                value = getUIForm(ics, sAssetType, "Association-unnamed", "Associated Assets");
                value += "editable optional array 0 ";
                value += "struct [";
                // add rank
                value += "rank=optional int unconstrained ,";
                value += "ref=required assetreference types [";
                FTValList canbechild = new FTValList();
                canbechild.setValString(AssetType.CANBECHILD, AssetType.CANBECHILDTRUE);
                IList assettypes = AssetType.List(ics, canbechild, null);
                String legalchildren = new String("");
                if ((assettypes != null) && (assettypes.hasData())) {
                    boolean needComma = false;
                    do {
                        // The flag is always true, so every listed child type is added as
                        // "type"="description", separated by commas. For example, two child types
                        // give "A"="First","B"="Second".
                        boolean bLegalAssetType = true;
                        if (bLegalAssetType) {
                            if (needComma)
                                legalchildren += ",";
                            legalchildren += ("\"" + assettypes.getValue("assettype") + "\"");
                            legalchildren += ("=\"" + assettypes.getValue("description") + "\"");
                            needComma = true;
                        }
                    } while (assettypes.moveToRow(1, 0));
                    ics.RegisterList(assettypes.getName(), null);
                }
                value += legalchildren + "] ";
                value += "] ";
                fields.setValString("Association-unnamed", value);
            }

        } catch (NoSuchFieldException e) {
            getLog().error(e, e);
        }

        // call Asset.Inspect
        Asset.Inspect(ics, sAssetType, subtype, fields, pubid);

        return fields;
    }

    /**
     * Returns an enum clause such as enum["a"="Apple","b"="Banana"] followed by a space, or an
     * empty string when the input type is not SELECT, CHECKBOX or RADIO or a table source has no
     * rows. bNeedsQuotes quotes only the values; descriptions are always quoted.
     */
    private static String inspectEnumOptions(ICS ics, String field, String inputtype, boolean bNeedsQuotes) {
        StringBuilder sbvalue = new StringBuilder();

        if (inputtype.equalsIgnoreCase("SELECT") || inputtype.equalsIgnoreCase("CHECKBOX") || inputtype.equalsIgnoreCase("RADIO")) {
            String sourcetype = ics.GetVar("assetmaker/property/" + field + "/inputform/sourcetype");
            if ((sourcetype != null) && (sourcetype.equalsIgnoreCase("TABLE"))) {
                String tablename = ics.GetVar("assetmaker/property/" + field + "/inputform/tablename");
                String tablekey = null;
                String descriptioncol = null;
                // The key and description column variables differ by input type: optionvaluekey
                // and optiondesckey for SELECT, cbvaluekey and cbdesckey for CHECKBOX, rbvaluekey
                // and rbdesckey for RADIO.
                if (inputtype.equals("SELECT")) {
                    tablekey = ics.GetVar("assetmaker/property/" + field + "/inputform/optionvaluekey");
                    descriptioncol = ics.GetVar("assetmaker/property/" + field + "/inputform/optiondesckey");
                } else if (inputtype.equals("CHECKBOX")) {
                    tablekey = ics.GetVar("assetmaker/property/" + field + "/inputform/cbvaluekey");
                    descriptioncol = ics.GetVar("assetmaker/property/" + field + "/inputform/cbdesckey");
                } else if (inputtype.equals("RADIO")) {
                    tablekey = ics.GetVar("assetmaker/property/" + field + "/inputform/rbvaluekey");
                    descriptioncol = ics.GetVar("assetmaker/property/" + field + "/inputform/rbdesckey");
                }

                // A per-field "sql" variable replaces the default two-column SELECT. Either text
                // goes through ics.ResolveVariables before ics.SQL runs it. The query result must
                // still contain the configured key and description columns, because the loop reads
                // those names.
                String sql = "SELECT " + tablekey + "," + descriptioncol + " from " + tablename;
                if (ics.GetVar("assetmaker/property/" + field + "/inputform/sql") != null)
                    sql = ics.GetVar("assetmaker/property/" + field + "/inputform/sql");

                sql = ics.ResolveVariables(sql);
                IList values = ics.SQL(tablename, sql, null, -1, true, new StringBuffer());
                try {
                    if (values != null) {
                        if (values.hasData()) {
                            sbvalue.append("enum");
                            sbvalue.append("[");

                            // Rows are visited while moveToRow succeeds. A comma follows each row
                            // unless atEnd reports the last one, so there is no trailing comma.
                            for (int i = 0; values.moveToRow(3, i + 1); i++) {
                                if (bNeedsQuotes) {
                                    sbvalue.append("\"");
                                }
                                sbvalue.append(values.getValue(tablekey));
                                if (bNeedsQuotes) {
                                    sbvalue.append("\"");
                                }
                                sbvalue.append("=\"");
                                sbvalue.append(values.getValue(descriptioncol));
                                sbvalue.append("\"");
                                if (!values.atEnd())
                                    sbvalue.append(",");
                            }

                            sbvalue.append("] ");
                        }

                        ics.RegisterList(values.getName(), null);
                    }
                } catch (NoSuchFieldException ex) {
                    getLog().error("AMAsset:Inspect" + ex, ex);
                }
            } else {
                // Inline source: parallel comma lists of values and descriptions. Values must be
                // non-null, and there must be at least as many description tokens as values, or
                // the tokenizer throws. Example: values "a,b" with descriptions "Apple,Banana".
                String optionvalues = null;
                String optiondescriptions = null;
                if (inputtype.equalsIgnoreCase("SELECT")) {
                    optionvalues = ics.GetVar("assetmaker/property/" + field + "/inputform/optionvalues");
                    optiondescriptions = ics.GetVar("assetmaker/property/" + field + "/inputform/optiondescriptions");
                } else if (inputtype.equalsIgnoreCase("CHECKBOX")) {
                    optionvalues = ics.GetVar("assetmaker/property/" + field + "/inputform/cbvalues");
                    optiondescriptions = ics.GetVar("assetmaker/property/" + field + "/inputform/cbdescriptions");
                } else if (inputtype.equalsIgnoreCase("RADIO")) {
                    optionvalues = ics.GetVar("assetmaker/property/" + field + "/inputform/rbvalues");
                    optiondescriptions = ics.GetVar("assetmaker/property/" + field + "/inputform/rbdescriptions");
                }

                sbvalue.append("enum");
                sbvalue.append("[");
                StringTokenizer values = new StringTokenizer(optionvalues, ",");
                StringTokenizer descriptions = new StringTokenizer(optiondescriptions, ",");
                while (values.hasMoreTokens()) {
                    if (bNeedsQuotes) {
                        sbvalue.append("\"");
                    }
                    sbvalue.append(values.nextToken());
                    if (bNeedsQuotes) {
                        sbvalue.append("\"");
                    }
                    sbvalue.append("=\"");
                    sbvalue.append(descriptions.nextToken());
                    sbvalue.append("\"");
                    if (values.hasMoreTokens())
                        sbvalue.append(",");
                }
                sbvalue.append("] ");
            }
        }
        return sbvalue.toString();
    }

    /**
     * Builds the part that follows the type word for multi-valued fields. It starts with "1 " when
     * the field is required and "0 " otherwise, then the element type word for string, int or
     * float, then an enum clause for SELECT or CHECKBOX. Example: required int CHECKBOX with
     * inline "1,2"/"One,Two" gives 1 int enum["1"="One","2"="Two"].
     */
    private static String inspectArrayOptions(ICS ics, String field, String inputtype, boolean bNeedsQuotes, int ixtype) {
        StringBuilder sbvalue = new StringBuilder();

        String required = ics.GetVar("assetmaker/property/" + field + "/inputform/required");
        if (required != null && required.equalsIgnoreCase("YES"))
            sbvalue.append("1 ");
        else
            sbvalue.append("0 ");

        switch (ixtype) {
        case 0:
            sbvalue.append("string ");
            break;
        case 1:
            sbvalue.append("int ");
            break;
        case 2:
            sbvalue.append("float ");
            break;
        default:
            break;
        }

        // Only SELECT and CHECKBOX reach the enum part here. Any other input type yields just the
        // count and type words.
        if (inputtype.equalsIgnoreCase("SELECT") || inputtype.equalsIgnoreCase("CHECKBOX")) {
            String sourcetype = ics.GetVar("assetmaker/property/" + field + "/inputform/sourcetype");
            if ((sourcetype != null) && (sourcetype.equalsIgnoreCase("TABLE"))) {
                String tablename = ics.GetVar("assetmaker/property/" + field + "/inputform/tablename");
                String tablekey = null;
                String descriptioncol = null;
                if (inputtype.equals("SELECT")) {
                    tablekey = ics.GetVar("assetmaker/property/" + field + "/inputform/optionvaluekey");
                    descriptioncol = ics.GetVar("assetmaker/property/" + field + "/inputform/optiondesckey");
                } else if (inputtype.equals("CHECKBOX")) {
                    tablekey = ics.GetVar("assetmaker/property/" + field + "/inputform/cbvaluekey");
                    descriptioncol = ics.GetVar("assetmaker/property/" + field + "/inputform/cbdesckey");
                } else if (inputtype.equals("RADIO")) {
                    tablekey = ics.GetVar("assetmaker/property/" + field + "/inputform/rbvaluekey");
                    descriptioncol = ics.GetVar("assetmaker/property/" + field + "/inputform/rbdesckey");
                }

                String sql = "SELECT " + tablekey + "," + descriptioncol + " from " + tablename;
                if (ics.GetVar("assetmaker/property/" + field + "/inputform/sql") != null)
                    sql = ics.GetVar("assetmaker/property/" + field + "/inputform/sql");

                sql = ics.ResolveVariables(sql);
                IList values = ics.SQL(tablename, sql, null, -1, true, new StringBuffer());
                try {
                    if (values != null) {
                        if (values.hasData()) {
                            sbvalue.append("enum");
                            sbvalue.append("[");

                            for (int i = 0; values.moveToRow(3, i + 1); i++) {
                                if (bNeedsQuotes) {
                                    sbvalue.append("\"");
                                }
                                sbvalue.append(values.getValue(tablekey));
                                if (bNeedsQuotes) {
                                    sbvalue.append("\"");
                                }
                                sbvalue.append("=\"");
                                sbvalue.append(values.getValue(descriptioncol));
                                sbvalue.append("\"");
                                if (!values.atEnd())
                                    sbvalue.append(",");
                            }
                            sbvalue.append("] ");
                        }
                        ics.RegisterList(values.getName(), null);
                    }
                } catch (NoSuchFieldException ex) {
                    getLog().error("AMAsset:Inspect" + ex, ex);
                }
            } else {
                String optionvalues = null;
                String optiondescriptions = null;
                if (inputtype.equalsIgnoreCase("SELECT")) {
                    optionvalues = ics.GetVar("assetmaker/property/" + field + "/inputform/optionvalues");
                    optiondescriptions = ics.GetVar("assetmaker/property/" + field + "/inputform/optiondescriptions");
                } else if (inputtype.equalsIgnoreCase("CHECKBOX")) {
                    optionvalues = ics.GetVar("assetmaker/property/" + field + "/inputform/cbvalues");
                    optiondescriptions = ics.GetVar("assetmaker/property/" + field + "/inputform/cbdescriptions");
                } else if (inputtype.equalsIgnoreCase("RADIO")) {
                    optionvalues = ics.GetVar("assetmaker/property/" + field + "/inputform/rbvalues");
                    optiondescriptions = ics.GetVar("assetmaker/property/" + field + "/inputform/rbdescriptions");
                }

                sbvalue.append("enum");
                sbvalue.append("[");
                StringTokenizer values = new StringTokenizer(optionvalues, ",");
                StringTokenizer descriptions = new StringTokenizer(optiondescriptions, ",");
                while (values.hasMoreTokens()) {

                    if (bNeedsQuotes) {
                        sbvalue.append("\"");
                    }
                    sbvalue.append(values.nextToken());
                    if (bNeedsQuotes) {
                        sbvalue.append("\"");
                    }
                    sbvalue.append("=\"");
                    sbvalue.append(descriptions.nextToken());
                    sbvalue.append("\"");
                    if (values.hasMoreTokens())
                        sbvalue.append(",");
                }
                sbvalue.append("] ");
            }
        }
        return sbvalue.toString();
    }

    /**
     * After the base scatter, each property named in the "xcelerate.<storage name>.loadonscatter"
     * setting gets two variables: <prefix:prop>_file holds the asset's stored filename and
     * <prefix:prop> holds the scattered content. Each is set to "" when absent, so readers never
     * see a stale value.
     */
    @Override
    public void Scatter(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) {
        super.Scatter(ics, prefix, excludeFlag, attributes);

        String assettype = getAssetType(ics).getStorageName();
        String urlproplist = XcelProperties.getProperty(ics, "xcelerate." + assettype + ".loadonscatter");

        if (urlproplist != null) {
            StringTokenizer props = new StringTokenizer(urlproplist, ",");
            while (props.hasMoreElements()) {
                String propname = props.nextToken();

                // With excludeFlag, properties listed in attributes are skipped. Without it, a
                // property is processed when attributes is null, contains LocalFields, or lists
                // the property. Example: excludeFlag false with attributes {title} and no
                // LocalFields skips "urlbody".
                if (!(excludeFlag ? ((null != attributes) && (null != attributes.getVal(propname))) : ((null != attributes)
                        && (null == attributes.getVal("LocalFields")) && (null == attributes.getVal(propname))))) {
                    String sFullName;
                    if (prefix != null) {
                        sFullName = prefix + ":" + propname;
                    } else {
                        sFullName = propname;
                    }

                    String filename = null;
                    if ((filename = Get(propname + "_file")) != null) {
                        ics.SetVar(sFullName + "_file", filename);
                    } else {
                        ics.SetVar(sFullName + "_file", "");
                    }
                    FTVAL contents = ics.GetCgi(sFullName);
                    if (contents != null) {
                        ics.SetVar(sFullName, contents);
                    } else {
                        ics.SetVar(sFullName, "");
                    }
                }
            }
        }
    }

    /**
     * Adds the mirror dependencies of every embedded-link field to those the base class found. If
     * the descriptor cannot be loaded, only the base dependencies are returned.
     */
    @Override
    public void getPubDependencies(ICS ics, AssetList list) {
        super.getPubDependencies(ics, list);
        String myassettype = getAssetType(ics).getStorageName();

        String descriptor;
        String assettype = ics.GetVar("assetmaker/assettype");
        // Regenerates the property variables only when they belong to another type. Just the
        // inputform section is requested, because only the embedded-link property list is read
        // afterward.
        if ((null == assettype) || (!assettype.equals(myassettype))) {
            descriptor = LoadDescriptorFile(ics, myassettype);
            if (descriptor == null) {
                return;
            }

            GenPropertyList(ics, descriptor, "inputform");
        }

        String embeddedLinkFields = ics.GetVar("assetmaker/embeddedlinkspropertylist");
        if ((embeddedLinkFields != null) && (embeddedLinkFields.length() > 0)) {
            // Scattering with the "getpubdeps" prefix puts each field's value into the CGI
            // variable "getpubdeps:<field>", which the loop parses as an EmbeddedLink.
            super.Scatter(ics, "getpubdeps");
            StringTokenizer fields = new StringTokenizer(embeddedLinkFields, ",");
            while (fields.hasMoreTokens()) {
                FTVAL contents = ics.GetCgi("getpubdeps:" + fields.nextToken());
                EmbeddedLink link = new EmbeddedLink(ics, contents);

                link.GetMirrorDeps(list);
            }
        }

    }

    public static void getPubDepsAll(ICS ics, String assetType, IAsset assets[], AssetList list, String listname) {
        Asset.getPubDepsAll(ics, assetType, assets, list, listname);
    }

    public static void getPubDepsAll(ICS ics, String assetType, String ids, char delim, AssetList list, String listname) {
        Asset.getPubDepsAll(ics, assetType, ids, delim, list, listname);
    }

    /**
     * Descriptor assets start as non-core, non-flex types that allow subtypes. A descriptor whose
     * renderusingtemplate tag is "no", in any case, turns off template rendering, subtypes and
     * preview. If no descriptor loads, the defaults are returned.
     */
    public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType) {
        AssetTypeProperties props = new AssetTypeProperties();
        props.setIsAssetMakerAsset(true);
        props.setCanAddSubtypes(true);
        props.setIsCoreAssetType(false);
        props.setIsFlexAsset(false);

        String name = ics.GetVar("assetmaker/assettags/assettype");
        String descriptor;
        if (null == name || !name.equals(sAssetType)) {
            descriptor = LoadDescriptorFile(ics, sAssetType);
            if (descriptor == null) {
                return props;
            }
            // Clean the variable before calling the gentag so we have it if the subtype reaches
            // the end of this method.
            ics.RemoveVar("assetmaker/assettags/renderusingtemplate");
            GenAssetTags(ics, descriptor);
        }

        String renders = ics.GetVar("assetmaker/assettags/renderusingtemplate");
        if (renders != null && renders.equalsIgnoreCase("no")) {
            props.setRenderUsingTemplate(false);
            props.setCanAddSubtypes(false);
            props.setCanPreview(false);
        }

        return props;
    }

    @Override
    public boolean canTakeAction(ICS ics, String action, String attributename, String memberid, String replacingmember) {
        boolean result = false;

        if (!attributename.equals("Association-unnamed"))
            return super.canTakeAction(ics, action, attributename, memberid, replacingmember);

        String descriptor;
        String assetproperties;
        String assettype = ics.GetVar("assetmaker/assettype");
        if (null != assettype && assettype.equals(GetObjectType())) {
            String name = ics.GetVar("assetmaker/assettags/assettype");
            if (null == name || !name.equals(GetObjectType())) {
                descriptor = LoadDescriptorFile(ics, GetObjectType());
                if (descriptor == null) {
                    return false;
                }
                // Clean the variable before calling the gentag so we have it if the subtype reaches
                // the end of this method.
                ics.RemoveVar("assetmaker/assettags/unnamedassociations");
                GenAssetTags(ics, descriptor);
            }
        } else {
            descriptor = LoadDescriptorFile(ics, GetObjectType());
            if (descriptor == null) {
                return false;
            }
            // Clean the variable before calling the gentag so we have it if the subtype reaches
            // the end of this method.
            ics.RemoveVar("assetmaker/assettags/unnamedassociations");
            GenAssetTags(ics, descriptor);
        }

        String unnamedassociations = ics.GetVar("assetmaker/assettags/unnamedassociations");
        if (unnamedassociations != null && unnamedassociations.equals("YES")) {
            if (action.equalsIgnoreCase("add"))
                return true;
            // Children are listed under association name "-", the same name
            // getAssetAssociationDefs gives the unnamed association, ordered by nrank. For
            // example, one child allows remove but not moveto.
            IList rankedChildren = Children(ics, null, null, null, "-", "nrank");
            if (rankedChildren != null && rankedChildren.hasData()) {
                if (action.equalsIgnoreCase("remove") || action.equalsIgnoreCase("change"))
                    result = true;
                if (action.equalsIgnoreCase("moveto") && rankedChildren.numRows() > 1)
                    result = true;
            }
            if (rankedChildren != null)
                ics.RegisterList(rankedChildren.getName(), null);
        }

        return result;
    }

    /**
     * After the base copy, every embedded-link field's scattered value is rewritten through
     * link.Replicate and stored back with Set. Fields with no CGI content are left unchanged. A
     * missing descriptor throws AssetException, so the copy is reported as failed rather than left
     * half-fixed.
     */
    @Override
    public void CopyFixAssetData(ICS ics, IAsset srcAsset, IReplicate replicate) throws AssetException {

        super.CopyFixAssetData(ics, srcAsset, replicate);

        String myassettype = getAssetType(ics).getStorageName();
        String assettype = ics.GetVar("assetmaker/assettype");
        if ((null == assettype) || (!assettype.equals(myassettype))) {
            String descriptor = LoadDescriptorFile(ics, myassettype);
            if (descriptor == null) {
                throw new AssetException("AMAsset.CopyFixAssetData Cannot load descriptor file");
            }
            GenPropertyList(ics, descriptor, "inputform");
        }

        String embeddedLinkFields = ics.GetVar("assetmaker/embeddedlinkspropertylist");
        if ((embeddedLinkFields != null) && (embeddedLinkFields.length() > 0)) {
            // The "replicate" prefix keeps these CGI variables apart from those written under
            // "getpubdeps" and "embeddedref" by the other methods.
            super.Scatter(ics, "replicate");
            StringTokenizer fields = new StringTokenizer(embeddedLinkFields, ",");
            while (fields.hasMoreTokens()) {
                String token = fields.nextToken();
                FTVAL contents = ics.GetCgi("replicate:" + token);
                if (contents != null) {
                    EmbeddedLink link = new EmbeddedLink(ics, contents);
                    Set(token, link.Replicate(replicate));
                }
            }
        }
    }

    public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName) {
        return Asset.createAssetTypeDescriptor(ics, typeName);
    }

    /**
     * Default folder variables are set before the base save. Embedded references are tracked only
     * when the save returned 0. Tracking errors are logged and not passed on, so the save result
     * stays as the base class reported it.
     */
    @Override
    protected int SaveNoLocks(ICS ics, boolean bSaveAfterMirrorPublish, IAssetDataAccumulator ada) {
        SetDefaultFolderVariables(ics);
        int result = super.SaveNoLocks(ics, bSaveAfterMirrorPublish, ada);
        if (result == 0) {
            try {
                trackEmbeddedReferences(ics, ada);
            } catch (AssetException ex) {
                getLog().error("AMAsset.SaveNoLocks error tracking embedded asset. " + ex, ex);
            }
        }
        return result;
    }

    /**
     * Reads the embedded-link property list as it currently stands in ICS, without checking which
     * asset type generated it. It does nothing when that list is empty. When the asset's status
     * field is "VO", an empty, non-scattered EmbeddedLink is tracked instead of the field
     * contents.
     */
    private void trackEmbeddedReferences(ICS ics, IAssetDataAccumulator ada) throws AssetException {
        String embeddedLinkFields = ics.GetVar("assetmaker/embeddedlinkspropertylist");
        if ((embeddedLinkFields != null) && (embeddedLinkFields.length() > 0)) {
            if (!"VO".equals(Get("status"))) {
                super.Scatter(ics, "embeddedref");
                StringTokenizer fields = new StringTokenizer(embeddedLinkFields, ",");
                while (fields.hasMoreTokens()) {
                    FTVAL contents = ics.GetCgi("embeddedref:" + fields.nextToken());
                    EmbeddedLink link = new EmbeddedLink(ics, contents);

                    link.TrackEmbeddedLink(GetObjectType(), GetObjectId().toString(), ada);
                }
            } else {
                EmbeddedLink link = new EmbeddedLink(ics, "", false);
                link.TrackEmbeddedLink(GetObjectType(), GetObjectId().toString(), ada);
            }
        }
    }

    /**
     * Every element must be an AMAsset, because of the cast below, and the array must be non-null.
     * Folder variables are set on all assets before one bulk save. Tracking runs only after a 0
     * result, and the first AssetException stops tracking for the remaining assets, since the
     * catch sits outside the loop.
     */
    public static int SaveAllNoLocks(ICS ics, String assetType, IAsset assets[], boolean bSaveAfterMirror, IAssetDataAccumulator ada) {
        for (int j = 0; j < assets.length; j++) {
            assets[j].SetDefaultFolderVariables(ics);
        }

        int result = BulkAsset.SaveAllNoLocks(ics, assetType, assets, bSaveAfterMirror, ada);
        if (result == 0) {
            try {
                for (int i = 0; i < assets.length; i++) {
                    ((AMAsset) assets[i]).trackEmbeddedReferences(ics, ada);
                }
            } catch (AssetException ex) {
                getLog().error("AMAsset.SaveAllNoLocks error tracking embedded asset. " + ex, ex);
            }
        }
        return result;
    }

    /**
     * Returns the base class's changed flag unchanged; the embedded-link check can only throw, not
     * alter it. A missing descriptor throws AssetException. Each embedded-link field's scattered
     * content is checked with CheckReferencesInSharedAsset against the replicate.
     */
    @Override
    public boolean ShareFixAssetData(ICS ics, IReplicate replicate) throws AssetException {
        boolean changed = super.ShareFixAssetData(ics, replicate);
        String myassettype = getAssetType(ics).getStorageName();
        String assettype = ics.GetVar("assetmaker/assettype");
        if ((null == assettype) || (!assettype.equals(myassettype))) {
            String descriptor = LoadDescriptorFile(ics, myassettype);
            if (descriptor == null) {
                throw new AssetException("AMAsset.ShareFixAssetData Cannot load descriptor file");
            }
            GenPropertyList(ics, descriptor, "inputform");
        }

        String embeddedLinkFields = ics.GetVar("assetmaker/embeddedlinkspropertylist");
        if ((embeddedLinkFields != null) && (embeddedLinkFields.length() > 0)) {
            super.Scatter(ics, "embeddedref");
            StringTokenizer fields = new StringTokenizer(embeddedLinkFields, ",");
            while (fields.hasMoreTokens()) {
                FTVAL contents = ics.GetCgi("embeddedref:" + fields.nextToken());
                EmbeddedLink link = new EmbeddedLink(ics, contents);
                link.CheckReferencesInSharedAsset(replicate);
            }
        }
        return changed;
    }

    /**
     * Always reloads the descriptor and regenerates the property list, with no ICS shortcut. Each
     * property becomes an AttributeDef with its description, its mapped data type, required when
     * inputform/required is YES, and its default value. The category definition is added after
     * them, and cloned copies are appended to the base list that is returned.
     */
    @Override
    public List<AttributeDef> getAttributeDefs(ICS ics) {
        List<AttributeDef> ret = super.getAttributeDefs(ics);
        String assetType = getAssetType(ics).Get("assettype");
        String desc = LoadDescriptorFile(ics, assetType);
        String propList = GenPropertyList(ics, desc, "storage,inputform");
        List<AttributeDef> attList = new ArrayList<AttributeDef>();

        if (propList != null && propList.length() > 0) {
            StringTokenizer proplist = new StringTokenizer(propList, ",");
            while (proplist.hasMoreTokens()) {
                String name = proplist.nextToken();
                String descr = ics.GetVar("assetmaker/property/" + name + "/description");

                String required = ics.GetVar("assetmaker/property/" + name + "/inputform/required");
                String defaultValue = ics.GetVar("assetmaker/property/" + name + "/inputform/default");
                boolean req = "YES".equalsIgnoreCase(required) ? true : false;

                AttributeDefProperties props = new AttributeDefProperties();
                AttributeTypeEnum dataType = _getAdditionalFieldInfo(ics, name, props);
                props.setDefaultValue(defaultValue);

                AttributeDef def = new AttributeDefImpl(name, descr, dataType, req);
                def.setProperties(props);
                attList.add(def);
            }
        }

        AttributeDef categoryDef = null;
        try {
            // If the category lookup throws NoSuchFieldException, the warning is logged and the
            // list is returned without a category definition.
            categoryDef = _getCategory(ics, assetType);
            attList.add(categoryDef);
        } catch (NoSuchFieldException ex) {
            getLog().warn("AMAsset.getAttributeDefs no such filed called category. " + ex, ex);
        }

        ret.addAll(Asset.cloneAttributeDefList(attList));
        return ret;
    }

    /**
     * Builds the category enum from the content catalog rows for this asset type, mapping code to
     * description. Example: rows g/General and p/Press give {g=General, p=Press}. A repeated code
     * keeps the last description. HashMap keeps no row order. The attribute is a non-required,
     * editable metadata string.
     */
    private AttributeDef _getCategory(ICS ics, String assetType) throws NoSuchFieldException {
        FTValList where = new FTValList();
        where.setValString("assettype", assetType);
        IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where, null);
        Map<String, String> categoryenumValues = new HashMap<String, String>();

        if (null != categoryCodes && categoryCodes.hasData()) {
            int x = 0;
            // Counts rows with numRows and advances with moveToRow after each read, so exactly
            // numRows rows are read starting from the current one.
            while (x < categoryCodes.numRows()) {
                String category = categoryCodes.getValue("category");
                String disp = categoryCodes.getValue("description");
                categoryenumValues.put(category, disp);
                x++;
                categoryCodes.moveToRow(1, 0);
            }
        }
        if (categoryCodes != null)
            ics.RegisterList(categoryCodes.getName(), null);
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, categoryenumValues);

        String displayName = Asset.getUIName(ics, assetType, CATEGORY, "Category");
        AttributeDef attdef = new AttributeDefImpl(CATEGORY, displayName, AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        AttributeDefProperties categoryProperties = new AttributeDefProperties();
        categoryProperties.setEnumData(enumData);
        categoryProperties.setEditable(true);
        attdef.setProperties(categoryProperties);

        return attdef;
    }

    /**
     * Fills props from the inputform and storage variables and returns the data type. A storage
     * length must parse as an integer. The type mapping differs from Inspect: code 3 is LARGE_TEXT
     * and code 10 is LONG here, while Inspect reports both through its string and int branches.
     */
    private AttributeTypeEnum _getAdditionalFieldInfo(ICS ics, String name, AttributeDefProperties props) {
        AttributeTypeEnum retType = null;
        String typeStr = ics.GetVar("assetmaker/property/" + name + "/storage/type");
        String sizeStr = ics.GetVar("assetmaker/property/" + name + "/storage/length");
        String multiple = ics.GetVar("assetmaker/property/" + name + "/inputform/multiple");
        String inputtype = ics.GetVar("assetmaker/property/" + name + "/inputform/type");
        boolean allowEmbeddedLinks = "YES".equalsIgnoreCase(ics.GetVar("assetmaker/property/" + name + "/inputform/embeddedlinks")) ? true
                : false;

        props.setAllowEmbeddedLinks(allowEmbeddedLinks);

        if (multiple != null && multiple.equalsIgnoreCase("YES")) {
            props.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        }

        if (null != inputtype && "HIDDEN".equalsIgnoreCase(inputtype)) {
            props.setEditable(false);
        } else {
            props.setEditable(true);
        }

        if (null != sizeStr) {
            props.setSize(Integer.parseInt(sizeStr));
        }

        // As in Inspect, a "url" name prefix decides the type before the storage code is looked
        // up. Other names need their storage type to be a key in m_aDataType.
        if (name.startsWith("url")) {
            retType = AttributeTypeEnum.URL;
        } else {
            int itype = ((Integer) AssetMaker.m_aDataType.get(typeStr)).intValue();
            switch (itype) {
            case 3:
                retType = AttributeTypeEnum.LARGE_TEXT;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                retType = AttributeTypeEnum.INT;
                break;
            case 10:
                retType = AttributeTypeEnum.LONG;
                break;
            case 11:
            case 12:
            case 13:
                retType = AttributeTypeEnum.FLOAT;
                break;
            case 14:
            case 15:
            case 16:
                retType = AttributeTypeEnum.BLOB;
                break;
            case 17:
            case 18:
            case 19:
                retType = AttributeTypeEnum.DATE;
                break;
            default:
                retType = AttributeTypeEnum.STRING;
                String length = ics.GetVar("assetmaker/property/" + name + "/storage/length");
                if (null != length && length.length() != 0) {
                    props.setSize(Integer.parseInt(length));
                }
                break;
            }
        }
        return retType;
    }

    /**
     * Always regenerates the asset tags. When unnamedassociations is "YES", it appends one
     * association named "-", labeled Associated Assets, that allows multiple values, uses EXACT
     * dependency, applies to the given subtype and lists every asset type flagged as a possible
     * child.
     */
    @Override
    public List<AssetAssociationDef> getAssetAssociationDefs(ICS ics, String subtype) throws AssetException {
        List<AssetAssociationDef> ret = new ArrayList<AssetAssociationDef>();
        ret.addAll(super.getAssetAssociationDefs(ics, subtype));

        String assetType = getAssetType(ics).Get("assettype");

        String descriptor = LoadDescriptorFile(ics, assetType);
        // Clean the variable before calling the gentag so we have it if the subtype reaches
        // the end of this method.
        ics.RemoveVar("assetmaker/assettags/unnamedassociations");
        GenAssetTags(ics, descriptor);

        String unnamedassociations = ics.GetVar("assetmaker/assettags/unnamedassociations");
        if (unnamedassociations != null && unnamedassociations.equals("YES")) {

            FTValList canbechild = new FTValList();
            canbechild.setValString(AssetType.CANBECHILD, AssetType.CANBECHILDTRUE);
            IList assettypes = AssetType.List(ics, canbechild, null);
            List<String> legalchildren = new ArrayList<String>();

            if ((assettypes != null) && (assettypes.hasData())) {
                for (int i = 0; i < assettypes.numRows(); i++) {
                    try {
                        // Rows are addressed from 1. A row missing the assettype column is
                        // skipped, and the rest are still collected.
                        assettypes.moveTo(i + 1);
                        legalchildren.add(assettypes.getValue("assettype"));
                    } catch (NoSuchFieldException e) {
                    }
                }
            }

            AssetAssociationDefImpl associationDef = new AssetAssociationDefImpl("-", "Associated Assets", legalchildren, DependencyTypeEnum.EXACT);
            associationDef.setSubTypes(Arrays.asList(new String[] { subtype }));
            associationDef.setMultiple(true);

            ret.add(associationDef);
        }
        return ret;
    }

    /**
     * Passes the call on with a fresh Long of the same value. Afterwards a nonzero ICS errno is
     * logged and left set for the caller to see.
     */
    public static void notifyOfGetReferring(ICS ics, String assetType, Long id, String mainAssetType, FTValList referringAssets) {
        Asset.notifyOfGetReferring(ics, assetType, new Long(id.longValue()), mainAssetType, referringAssets);
        if (ics.GetErrno() != 0)
            getLog().error("Error in notification of assets for " + mainAssetType);
    }

    /**
     * Null arguments are ignored, and a non-empty tag list already on the asset is kept. Otherwise
     * tags come from "fwtags" split on ";", so "a;b" gives [a, b], or an empty list when the
     * variable is missing or empty. Both lists are fixed-size, so later code cannot add to them in
     * place.
     */
    private static void setAssetTags(ICS ics, AMAsset asset) {
        if (ics == null || asset == null)
            return;

        List<String> tags = asset.getTags();

        if (null != tags && tags.size() > 0) {
            // Indicates that the tags were set in the environment
            // dont overwrite them
            return;
        }

        String tagValues = ics.GetVar("fwtags");
        if (null != tagValues && tagValues.length() > 0) {
            String[] tagArray = tagValues.split(";");
            asset.setTags(Arrays.asList(tagArray));
        } else {
            asset.setTags(Collections.EMPTY_LIST);
        }
    }
}
