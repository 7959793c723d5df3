/*
 * Turns an XML asset descriptor into ICS variables, output-list values and database column
 * definitions. Execute is the entry point: it splits the command value into tokens, resolves the
 * descriptor text through getDescriptor, and dispatches each token to genAssetTagList,
 * genPropertyList or createAssetTable. Descriptor parsing goes through parseDocument, which keeps
 * the first parsed Document in an instance field, so every later step on the same instance works
 * on that one tree. genPropertyList walks the PROPERTIES children through genPropertyClassList,
 * which builds comma-separated property lists in instance fields and then copies them into vOut.
 * createAssetTable2 walks the same children through genTableElementProperty to fill a caller's
 * schema Vector, using m_aDataType and GetType for type names. SetICS or SetAppLogic must run
 * before any other method, because almost every path uses ics.
 */
package com.zalralix.assetmaker.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.XML.Template.Seed2;

import com.ms.xml.om.Document;
import com.ms.xml.om.Element;
import com.ms.xml.om.ElementCollection;
import com.ms.xml.parser.ParseException;
import com.ms.xml.util.Attribute;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Seed2 implementation whose work starts in Execute; it holds per-instance parse caches and
 * accumulated lists, so results depend on which calls the same instance has already served.
 */
public class AssetMaker implements Seed2 {
    public static final String COMMANDKEY = "command";
    public static final String COMMAND_PARSEASSET = "parseasset";
    public static final String COMMAND_PARSEPROPERTIES = "parseproperties";
    public static final String COMMAND_CREATEASSETTABLE = "createassettable";
    public static final String PROPERTYTAGS = "propertytags";
    public static final String ASSETTAGS = "assettags";
    public static final String ASSETTYPE = "assettype";
    public static final String OVERRIDEDEFDIRVAR = "defdirvar";
    public static final String DESCRIPTOR = "assetdescriptor";
    /**
     * Names the store key for forced lower-case names, but the methods below read the literal
     * "cc.forcelower" directly instead of this constant.
     */
    public static final String coulmnCaseProperty = "cc.forcelower";
    public static final String PROPERTIES = "PROPERTIES";
    public static final String DEFAULTS = "DEFAULTS";
    public static final String PROPERTY = "PROPERTY";
    public static final String INPUTFORM = "INPUTFORM";
    public static final String STORAGE = "STORAGE";
    /**
     * Error codes are written as strings under "assetmakererrno". Most paths pair them with text
     * from XcelErrorCode.translate rather than these messages; only ERROR_PARSEMESSAGE is used
     * literally, in parseDocument's ParseException branch.
     */
    public static final String ERROR_NOCOMMAND = "-2000";
    public static final String ERROR_NOCOMMANDMESSAGE = "AssetMaker: No command specified";
    public static final String ERROR_NODESCRIPTOR = "-2001";
    public static final String ERROR_NODESCRIPTORMESSAGE = "AssetMaker: XML source descriptor not found. Valid assettype or assetdescriptor argument must be supplied to AssetMaker.";
    public static final String ERROR_PARSE = "-2002";
    public static final String ERROR_PARSEMESSAGE = "AssetMaker: Descriptor parse failed. ";
    public static final String ERROR_NOPROPERTIES = "-2003";
    public static final String ERROR_NOPROPERTIESMESSAGE = "AssetMaker: Descriptor file is missing 'PROPERTIES' tag.";
    public static final String ERROR_NONAMEFIELD = "-2004";
    public static final String ERROR_NONAMEFIELDMESSAGE = "AssetMaker: No name field was specified for the asset in the descriptor file.";
    public static final String ERROR_CREATETABLE = "-2005";
    public static final String ERROR_CREATETABLEMESSAGE = "AssetMaker: An error occurred creating the asset table.  Please check the descriptor file for invalid STORAGE tags.";
    public static final String ERROR_TABLEEXISTS = "-2006";
    public static final String ERROR_TABLEEXISTSMESSAGE = "AssetMaker: An error occurred creating the asset table.  The table already exists.";
    public static final String ERROR_REGISTERELEMENT = "-2007";
    public static final String ERROR_REGISTERELEMENTMESSAGE = "AssetMaker: An error occurred registering asset elements.";
    public static final String ERROR_LOCKELEMENT = "-2008";
    public static final String ERROR_LOCKELEMENTMESSAGE = "AssetMaker: An error occurred locking asset elements.";
    public static final String ERROR_UNLOCKELEMENT = "-2009";
    public static final String ERROR_UNLOCKELEMENTMESSAGE = "AssetMaker: An error occurred unlocking asset elements.";
    public static final String ERROR_COMMITELEMENT = "-2010";
    public static final String ERROR_COMMITELEMENTMESSAGE = "AssetMaker: An error occurred committing asset elements.";
    /**
     * Marker text that genAssetTagList uses when the descriptor root has neither MARKERTEXT nor
     * MARKERIMAGE.
     */
    public static final String DEFAULTMARKERTEXT = "*";
    public static final String VARCHAR = "VARCHAR";
    public static final String CHAR = "CHAR";
    public static final String NAMEFIELD = "name";
    public static final String YES = "Yes";
    /**
     * Comma-separated property names that genPropertyClassList appends to and genPropertyList
     * copies to vOut. Nothing in this class ever clears them, so a second parseproperties run on
     * the same instance appends the names again.
     */
    String propertylist = null;
    String requiredpropertylist = null;
    String uploadpropertylist = null;
    String ewebeditpropertylist = null;
    String embeddedlinkspropertylist = null;
    /**
     * Parse caches filled by parseDocument: parsedDocument for descriptors (isDescriptor true) and
     * parsedProperties otherwise.
     */
    Document parsedDocument = null;
    Document parsedProperties = null;
    /**
     * Set through SetICS or SetAppLogic. It carries the property variables, error variables and
     * database queries.
     */
    ICS ics;
    private static Log log = LogFactory.getLog((String)"oracle.wcsites.xcelerate.assetmaker");
    /**
     * Numeric codes that are the values in m_aDataType and the case labels in GetType(int).
     */
    public static final int SQL_CHAR = 1;
    public static final int SQL_VARCHAR = 2;
    public static final int SQL_LONGVARCHAR = 3;
    public static final int SQL_DECIMAL = 4;
    public static final int SQL_NUMERIC = 5;
    public static final int SQL_BIT = 6;
    public static final int SQL_TINYINT = 7;
    public static final int SQL_SMALLINT = 8;
    public static final int SQL_INTEGER = 9;
    public static final int SQL_BIGINT = 10;
    public static final int SQL_REAL = 11;
    public static final int SQL_FLOAT = 12;
    public static final int SQL_DOUBLE = 13;
    public static final int SQL_BINARY = 14;
    public static final int SQL_VARBINARY = 15;
    public static final int SQL_LONGVARBINARY = 16;
    public static final int SQL_DATE = 17;
    public static final int SQL_TIME = 18;
    public static final int SQL_TIMESTAMP = 19;
    /**
     * Maps upper-case generic type names to the SQL_ codes above; the static block at the end
     * fills it. Lookups use exact case, so "VARCHAR" maps to 2 while "varchar" is not found.
     */
    public static final Hashtable m_aDataType = new Hashtable<String, Integer>(19);

    public void AssetMaker() {
    }

    /**
     * Takes the ICS object from the IPS, with the same effect as SetICS.
     */
    public void SetAppLogic(final IPS app) {
        this.ics = app.GetICSObject();
    }

    public void SetICS(final ICS iCS) {
        this.ics = iCS;
    }

    /**
     * Publishes one PROPERTY element. For each child whose tag name occurs in propertytags, every
     * attribute becomes an ICS variable, and INPUTFORM attributes also feed the required, upload,
     * ewebedit and embedded-links lists. The property name is always appended to propertylist, and
     * its DESCRIPTION becomes another ICS variable. vOut is not written here; genPropertyList
     * copies the lists out afterwards.
     */
    public void genPropertyClassList(final Element property, final String propertytags, final FTValList vOut) {
        String name = property.getAttribute("NAME").toString();
        // When the store value is "true", the property name is lower-cased before it enters keys
        // and lists. Tag and attribute names in keys are lower-cased in every case.
        if ("true".equals(KeyValueStoreProvider.getStore().getValue("cc.forcelower").toString())) {
            name = name.toLowerCase();
        }
        final String type = property.getAttribute("DESCRIPTION").toString();
        final ElementCollection children = property.getChildren();
        final int numchildren = children.getLength();
        // Matching is a substring test on the lower-cased tag string, so separators don't matter:
        // "InputForm;SearchForm" matches both the inputform and searchform children.
        final String s = propertytags.toLowerCase();
        for (int i = 0; i < numchildren; ++i) {
            final Element e = children.getChild(i);
            final String t = e.getTagName().getName().toLowerCase();
            if (s.indexOf(t) != -1) {
                final Enumeration attributes = e.getAttributes();
                while (attributes.hasMoreElements()) {
                    final Attribute attribute = (Attribute)attributes.nextElement();
                    // For example, property "Title" with <INPUTFORM REQUIRED="YES"/> sets
                    // "assetmaker/property/Title/inputform/required" to "YES". The name becomes
                    // "title" only when forcelower is on.
                    final String propertydescriptor = "assetmaker/property/" + name + "/" + t + "/" + attribute.getName().getName().toLowerCase();
                    log.debug((Object)("Asset Maker :" + propertydescriptor + " = " + attribute.getValue()));
                    this.ics.SetVar(propertydescriptor, (String)attribute.getValue());
                    if (t.equals("inputform")) {
                        // Value comparisons here are case-sensitive, so REQUIRED="Yes" or
                        // TYPE="upload" does not add the property to a list. Only the attribute
                        // name is compared without regard to case.
                        if (attribute.getName().getName().toLowerCase().equals("required") && attribute.getValue().equals("YES")) {
                            if (this.requiredpropertylist == null) {
                                this.requiredpropertylist = name;
                            }
                            else {
                                this.requiredpropertylist = this.requiredpropertylist + "," + name;
                            }
                        }
                        if (attribute.getName().getName().toLowerCase().equals("type") && attribute.getValue().equals("UPLOAD")) {
                            if (this.uploadpropertylist == null) {
                                this.uploadpropertylist = name;
                            }
                            else {
                                this.uploadpropertylist = this.uploadpropertylist + "," + name;
                            }
                        }
                        if (attribute.getName().getName().toLowerCase().equals("type") && attribute.getValue().equals("EWEBEDITPRO")) {
                            if (this.ewebeditpropertylist == null) {
                                this.ewebeditpropertylist = name;
                            }
                            else {
                                this.ewebeditpropertylist = this.ewebeditpropertylist + "," + name;
                            }
                        }
                        // Any attribute other than EMBEDDEDLINKS="YES" skips straight to the next
                        // attribute. This is the last list check, so skipping loses nothing.
                        if (!attribute.getName().getName().toLowerCase().equals("embeddedlinks") || !attribute.getValue().equals("YES")) {
                            continue;
                        }
                        if (this.embeddedlinkspropertylist == null) {
                            this.embeddedlinkspropertylist = name;
                        }
                        else {
                            this.embeddedlinkspropertylist = this.embeddedlinkspropertylist + "," + name;
                        }
                    }
                }
                // The default is applied after the attribute loop, so an explicit VERB attribute
                // already set the variable and is kept. A value left in ICS under the same key
                // from an earlier run also blocks the default.
                if (t.equals("searchform")) {
                    // search forms default to an equality comparison
                    if (this.ics.GetVar("assetmaker/property/" + name + "/" + t + "/verb") == null) {
                        log.debug((Object)("Asset Maker :assetmaker/property/" + name + "/" + t + "/verb = '='"));
                        this.ics.SetVar("assetmaker/property/" + name + "/" + t + "/verb", "=");
                    }
                }
            }
        }
        // Every PROPERTY is listed in document order, whether or not any of its children matched
        // propertytags.
        if (this.propertylist == null) {
            this.propertylist = name;
        }
        else {
            this.propertylist = this.propertylist + "," + name;
        }
        // The DESCRIPTION attribute is stored as the property's description variable; this call
        // has no null check on it.
        final String propertydescriptor = "assetmaker/property/" + name + "/description";
        log.debug((Object)("AssetMaker : " + propertydescriptor + " = " + type));
        this.ics.SetVar(propertydescriptor, type);
    }

    /**
     * Builds a column for one PROPERTY from its first STORAGE child only, appending a
     * ColumnDefinition to schema. Returns the possibly lower-cased property name, or null when
     * there is no STORAGE child or it has no TYPE attribute.
     */
    public String genTableElementProperty(final Element property, final FTValList vOut, final Vector schema) {
        String name = property.getAttribute("NAME").toString();
        if ("true".equals(KeyValueStoreProvider.getStore().getValue("cc.forcelower").toString())) {
            name = name.toLowerCase();
        }
        // Every column starts with ColumnConstraint type 1. A true UNIQUE attribute adds type 3 to
        // the same per-property list.
        final Vector cc_Null = new Vector(2);
        cc_Null.addElement(new ColumnConstraint(this.ics, 1));
        final ElementCollection children = property.getChildren();
        boolean done = false;
        final int numchildren = children.getLength();
        String propertydef = null;
        for (int i = 0; i < numchildren && !done; ++i) {
            final Element e = children.getChild(i);
            if (e.getTagName().getName().equalsIgnoreCase("STORAGE")) {
                boolean bHaveLength = false;
                final String sDataType = this.getAttributeValue(e, "TYPE");
                final String sDataLength = this.getAttributeValue(e, "LENGTH");
                final String sUnique = this.getAttributeValue(e, "UNIQUE");
                // Boolean.valueOf accepts only "true" in any case, so UNIQUE="YES" adds no
                // constraint.
                if (StringUtils.isNotEmpty(sUnique) && Boolean.valueOf(sUnique)) {
                    cc_Null.addElement(new ColumnConstraint(this.ics, 3));
                }
                if (sDataType != null) {
                    // The mapped database type name is only logged, with " NULL" appended. The
                    // ColumnDefinition itself receives the generic sDataType exactly as written in
                    // the descriptor.
                    String tempstr = this.GetType(sDataType);
                    log.debug((Object)("AssetMaker : Generic datatype is " + sDataType));
                    log.debug((Object)("AssetMaker : Mapped datatype is " + tempstr));
                    if (sDataType.equalsIgnoreCase("VARCHAR") || sDataType.equalsIgnoreCase("CHAR")) {
                        // For CHAR or VARCHAR without LENGTH the error is only logged. The column
                        // is still added, with a null length.
                        if (sDataLength != null) {
                            bHaveLength = true;
                        }
                        else {
                            log.error((Object)("AssetMaker : ERROR IN STORAGE TAG FOR THE " + name + " field. THE LENGTH MUST BE SPECIFIED FOR THE " + sDataType + " DATA TYPE "));
                        }
                    }
                    tempstr += " NULL";
                    log.debug((Object)("AssetMaker : name = " + name + " value = " + tempstr));
                    Integer iDataLength = null;
                    if (bHaveLength) {
                        // A LENGTH is parsed only for CHAR and VARCHAR; other types ignore it. A
                        // non-numeric LENGTH throws NumberFormatException out of this method.
                        iDataLength = new Integer(sDataLength);
                    }
                    schema.addElement(new ColumnDefinition(this.ics, name, sDataType, iDataLength, null, cc_Null));
                    propertydef = name;
                }
                // Set even when TYPE is missing, so any later STORAGE children of the same
                // property are never examined.
                done = true;
            }
        }
        return propertydef;
    }

    /**
     * Returns the value of the first attribute whose name matches attr without regard to case, or
     * null when none matches.
     */
    String getAttributeValue(final Element e, final String attr) {
        String value = null;
        final Enumeration attributes = e.getAttributes();
        while (attributes.hasMoreElements()) {
            final Attribute attribute = (Attribute)attributes.nextElement();
            if (attribute.getName().getName().equalsIgnoreCase(attr)) {
                return (String)attribute.getValue();
            }
        }
        return value;
    }

    /**
     * Calls AMAsset.Install with a new empty schema, the defdirvar value, a fixed role list, false
     * and the assettype value; descriptor and vOut are not consulted. Status -22 is reported as
     * -2006 and any other nonzero status as -2005. These errors go to ICS variables, not to vOut,
     * and the method always returns null.
     */
    public String createAssetTable(final String descriptor, final FTValList vIn, final FTValList vOut) {
        final Vector schema = new Vector(2);
        final int status = AMAsset.Install(this.ics, schema, vIn.getValString("defdirvar"), "Browser,SiteGod,xceleditor,xceladmin", false, vIn.getValString("assettype"));
        if (status != 0) {
            if (status == -22) {
                this.ics.SetVar("assetmakererrno", "-2006");
                this.ics.SetVar("assetmakererrnomessage", XcelErrorCode.translate(this.ics, null, "dvin/Assetmaker/ErrorTableExists"));
            }
            else {
                this.ics.SetVar("assetmakererrno", "-2005");
                this.ics.SetVar("assetmakererrnomessage", XcelErrorCode.translate(this.ics, null, "dvin/Assetmaker/ErrorCreateTable"));
            }
        }
        return null;
    }

    /**
     * Parses the descriptor, using the parse cache, and appends one ColumnDefinition per PROPERTY
     * with STORAGE to the caller's schema. Returns 0, or -2003 when the root has no PROPERTIES
     * child. Parse errors land in the local vOut, which is only logged here, so a failed parse
     * also returns 0 with schema unchanged.
     */
    public int createAssetTable2(final String descriptor, final Vector schema, final String uploadDir) {
        int errval = 0;
        final FTValList vOut = new FTValList();
        log.debug((Object)("AssetMaker : Parsing document " + descriptor));
        final Document d = this.parseDocument(descriptor, vOut, true);
        if (d == null) {
            log.error((Object)"AssetMaker : PARSE DOCUMENT FAILED");
        }
        if (d != null) {
            Element e = d.getRoot();
            final ElementCollection children = e.getChildren();
            final int len = children.getLength();
            boolean done = false;
            // The loop stops at the first PROPERTIES element, so any later one is ignored.
            for (int i = 0; i < len && !done; ++i) {
                e = children.getChild(i);
                if (e.getTagName().getName().equalsIgnoreCase("PROPERTIES")) {
                    done = true;
                    final ElementCollection properties = e.getChildren();
                    final int numprops = properties.getLength();
                    for (int j = 0; j < numprops; ++j) {
                        final Element property = properties.getChild(j);
                        final String p = this.genTableElementProperty(property, vOut, schema);
                        log.debug((Object)("AssetMaker : NAME = " + p));
                    }
                }
            }
            if (!done) {
                // Parsing the error-code string gives the int -2003 returned to the caller, while
                // the same string goes to the ICS error variable.
                errval = Integer.parseInt("-2003");
                this.ics.SetVar("assetmakererrno", "-2003");
                this.ics.SetVar("assetmakererrnomessage", XcelErrorCode.translate(this.ics, null, "dvin/Assetmaker/ErrorNoProperties"));
            }
        }
        return errval;
    }

    /**
     * Resolves a generic type name through m_aDataType to a code, then to a database type name.
     * For example, "VARCHAR" gives 2, then the store value under "cc.varchar". Unknown or
     * lower-case names return null.
     */
    public String GetType(final String sDataType) {
        String result = null;
        if (AssetMaker.m_aDataType.containsKey(sDataType)) {
            result = this.GetType(((Integer)AssetMaker.m_aDataType.get(sDataType)).intValue());
        }
        return result;
    }

    /**
     * Several SQL codes share one store key: DECIMAL, NUMERIC and INTEGER use cc.integer; BIT,
     * TINYINT and SMALLINT use cc.smallint; REAL, FLOAT and DOUBLE use cc.double; the binaries use
     * cc.blob; DATE, TIME and TIMESTAMP use cc.datetime. Codes outside 1 to 19 return null.
     */
    public String GetType(final int iDataType) {
        String result = null;
        final KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        switch (iDataType) {
            case 1: {
                result = kvStore.getValue("cc.char").toString();
                break;
            }
            case 2: {
                result = kvStore.getValue("cc.varchar").toString();
                break;
            }
            case 3: {
                result = kvStore.getValue("cc.bigtext").toString();
                break;
            }
            case 4: {
                result = kvStore.getValue("cc.integer").toString();
                break;
            }
            case 5: {
                result = kvStore.getValue("cc.integer").toString();
                break;
            }
            case 6:
            case 7:
            case 8: {
                result = kvStore.getValue("cc.smallint").toString();
                break;
            }
            case 9: {
                result = kvStore.getValue("cc.integer").toString();
                break;
            }
            case 10: {
                result = kvStore.getValue("cc.bigint").toString();
                break;
            }
            case 11:
            case 12:
            case 13: {
                result = kvStore.getValue("cc.double").toString();
                break;
            }
            case 14:
            case 15:
            case 16: {
                result = kvStore.getValue("cc.blob").toString();
                break;
            }
            case 17:
            case 18:
            case 19: {
                result = kvStore.getValue("cc.datetime").toString();
                break;
            }
        }
        return result;
    }

    /**
     * Parses descriptor text into a Document, or returns the one cached for the same isDescriptor
     * flag. The cache is keyed only by that flag, so later calls on this instance return the first
     * Document whatever descriptor text they pass. On failure it writes an error code and message
     * to vOut and returns null.
     */
    public Document parseDocument(final String descriptor, final FTValList vOut, final boolean isDescriptor) {
        // a previously parsed document is reused for the lifetime of this instance
        if (isDescriptor) {
            if (this.parsedDocument != null) {
                return this.parsedDocument;
            }
        }
        else if (this.parsedProperties != null) {
            return this.parsedProperties;
        }
        if (descriptor != null) {
            byte[] b = null;
            try {
                // Java's "Unicode" charset encodes as UTF-16 with a byte order mark. If that
                // charset can't be used, the platform default encoding is used instead.
                b = descriptor.getBytes("Unicode");
            }
            catch (Exception ex) {
                log.error((Object)("AssetMaker : Exception: " + ex), (Throwable)ex);
                b = descriptor.getBytes();
            }
            final ByteArrayInputStream bas = new ByteArrayInputStream(b);
            final Document d;
            if (isDescriptor) {
                // The new Document is stored in the cache field before load runs.
                d = (this.parsedDocument = new Document());
            }
            else {
                d = (this.parsedProperties = new Document());
            }
            try {
                log.debug((Object)("AssetMaker : Attempting to load descriptor " + descriptor));
                d.load(bas);
                return d;
            }
            catch (ParseException ex2) {
                log.error((Object)("AssetMaker : ParseException: " + ex2 + " line:" + ex2.line + " column:" + ex2.column + "\n"), (Throwable)ex2);
                // A ParseException gets the fixed message constant, while other exceptions get
                // translated text with the exception message appended; both use code -2002.
                vOut.setValString("assetmakererrno", "-2002");
                vOut.setValString("assetmakererrnomessage", "AssetMaker: Descriptor parse failed. ");
            }
            catch (Exception ex3) {
                log.error((Object)("AssetMaker : Exception: " + ex3), (Throwable)ex3);
                vOut.setValString("assetmakererrno", "-2002");
                vOut.setValString("assetmakererrnomessage", XcelErrorCode.translate(this.ics, null, "dvin/Assetmaker/ErrorParse") + ex3.getMessage());
            }
            return null;
        }
        // A null descriptor is reported as -2001 without touching either cache.
        vOut.setValString("assetmakererrno", "-2001");
        vOut.setValString("assetmakererrnomessage", XcelErrorCode.translate(this.ics, null, "dvin/Assetmaker/ErrorNoDescriptor"));
        return null;
    }

    /**
     * Copies the descriptor root's attributes into vOut under "assetmaker/assettags/..." keys and
     * always returns null. Type, description and processor are always written, even when null.
     * Markertext, markerimage, defdir and plural are written only when present.
     * renderusingtemplate defaults to "YES" and unnamedassociations to "NO".
     */
    public String genAssetTagList(final String descriptor, final FTValList vOut) {
        final Document d = this.parseDocument(descriptor, vOut, true);
        if (d != null) {
            final Element e = d.getRoot();
            final String name = this.getAttributeValue(e, "NAME");
            final String description = this.getAttributeValue(e, "DESCRIPTION");
            String markertext = this.getAttributeValue(e, "MARKERTEXT");
            final String markerimage = this.getAttributeValue(e, "MARKERIMAGE");
            final String processor = this.getAttributeValue(e, "PROCESSOR");
            final String defdir = this.getAttributeValue(e, "DEFDIR");
            final String plural = this.getAttributeValue(e, "PLURAL");
            String renders = this.getAttributeValue(e, "RENDERUSINGTEMPLATE");
            if (renders == null) {
                renders = "YES";
            }
            String unnamedassociations = this.getAttributeValue(e, "UNNAMEDASSOCIATIONS");
            if (unnamedassociations == null) {
                unnamedassociations = "NO";
            }
            // For a root with neither attribute, markertext becomes "*" and no markerimage key is
            // written. With only MARKERIMAGE, markertext stays null and is skipped.
            if (markertext == null && markerimage == null) {
                markertext = "*";
            }
            String assettags = "assetmaker/assettags/assettype";
            vOut.setValString(assettags, name);
            log.debug((Object)("AssetMaker : " + assettags + " = " + name));
            assettags = "assetmaker/assettags/description";
            vOut.setValString(assettags, description);
            log.debug((Object)("AssetMaker : " + assettags + " = " + description));
            if (markertext != null) {
                assettags = "assetmaker/assettags/markertext";
                vOut.setValString(assettags, markertext);
                log.debug((Object)("AssetMaker : " + assettags + " = " + markertext));
            }
            if (markerimage != null) {
                assettags = "assetmaker/assettags/markerimage";
                vOut.setValString(assettags, markerimage);
                log.debug((Object)("AssetMaker : " + assettags + " = " + markerimage));
            }
            assettags = "assetmaker/assettags/processor";
            vOut.setValString(assettags, processor);
            log.debug((Object)("AssetMaker : " + assettags + " = " + processor));
            if (defdir != null) {
                assettags = "assetmaker/assettags/defdir";
                vOut.setValString(assettags, defdir);
                log.debug((Object)("AssetMaker : " + assettags + " = " + defdir));
            }
            if (plural != null) {
                assettags = "assetmaker/assettags/plural";
                vOut.setValString(assettags, plural);
                log.debug((Object)("AssetMaker : " + assettags + " = " + plural));
            }
            assettags = "assetmaker/assettags/unnamedassociations";
            vOut.setValString(assettags, unnamedassociations);
            log.debug((Object)("AssetMaker : " + assettags + " = " + unnamedassociations));
            assettags = "assetmaker/assettags/renderusingtemplate";
            vOut.setValString(assettags, renders);
            log.debug((Object)("AssetMaker : " + assettags + " = " + renders));
        }
        return null;
    }

    /**
     * Parses the descriptor, publishes the root NAME as "assetmaker/assettype", and runs
     * genPropertyClassList over each child of the first PROPERTIES element. It then copies each
     * non-null accumulated list to vOut, and always returns null.
     */
    public String genPropertyList(final String descriptor, final String propertytags, final FTValList vOut) {
        log.debug((Object)("AssetMaker : propertytags = " + propertytags));
        final Document d = this.parseDocument(descriptor, vOut, true);
        if (d != null) {
            Element e = d.getRoot();
            final String name = this.getAttributeValue(e, "NAME");
            vOut.setValString("assetmaker/assettype", name);
            log.debug((Object)("AssetMaker : assetmaker/assettype = " + name));
            final ElementCollection children = e.getChildren();
            final int len = children.getLength();
            boolean done = false;
            for (int i = 0; i < len && !done; ++i) {
                e = children.getChild(i);
                if (e.getTagName().getName().equalsIgnoreCase("PROPERTIES")) {
                    done = true;
                    final ElementCollection properties = e.getChildren();
                    final int numprops = properties.getLength();
                    // An empty PROPERTIES element sets propertylist to "" so the key is still
                    // written. When PROPERTIES is missing altogether, propertylist keeps its
                    // earlier value, null on a fresh instance, and is written only if non-null.
                    if (numprops > 0) {
                        for (int j = 0; j < numprops; ++j) {
                            final Element property = properties.getChild(j);
                            this.genPropertyClassList(property, propertytags, vOut);
                        }
                    }
                    else {
                        this.propertylist = "";
                    }
                }
            }
            // These fields may hold names from earlier calls on this instance, because
            // genPropertyClassList only ever appends.
            if (this.propertylist != null) {
                vOut.setValString("assetmaker/propertylist", this.propertylist);
                log.debug((Object)("AssetMaker : assetmaker/propertylist = " + this.propertylist));
            }
            if (this.requiredpropertylist != null) {
                vOut.setValString("assetmaker/requiredpropertylist", this.requiredpropertylist);
                log.debug((Object)("AssetMaker : assetmaker/requiredpropertylist = " + this.requiredpropertylist));
            }
            if (this.uploadpropertylist != null) {
                vOut.setValString("assetmaker/uploadpropertylist", this.uploadpropertylist);
                log.debug((Object)("AssetMaker : assetmaker/uploadpropertylist = " + this.uploadpropertylist));
            }
            if (this.ewebeditpropertylist != null) {
                vOut.setValString("assetmaker/ewebeditpropertylist", this.ewebeditpropertylist);
                log.debug((Object)("AssetMaker : assetmaker/ewebeditpropertylist = " + this.ewebeditpropertylist));
            }
            if (this.embeddedlinkspropertylist != null) {
                vOut.setValString("assetmaker/embeddedlinkspropertylist", this.embeddedlinkspropertylist);
                log.debug((Object)("AssetMaker : assetmaker/embeddedlinkspropertylist = " + this.embeddedlinkspropertylist));
            }
        }
        return null;
    }

    /**
     * Returns descriptor XML text. An assettype argument takes precedence: the type must match
     * exactly one AssetType row, and its text comes from AMAsset's cache or, on a miss, from the
     * row's urldescriptor file, which is then cached. Without assettype, the raw assetdescriptor
     * argument is returned. Lookup failures are logged and give null.
     */
    public String getDescriptor(final FTValList vIn) {
        String descriptor = null;
        final String assettype = vIn.getValString("assettype");
        if (assettype != null) {
            // The assettype ICS variable is set just before the SelectTo query, which names
            // "assettype" as its where argument.
            this.ics.SetVar("assettype", assettype);
            final IList at = this.ics.SelectTo("AssetType", "*", "assettype", null, -1, null, true, new StringBuffer());
            // Zero rows, several rows or a null result all skip loading, so the method returns
            // null and logs the error below.
            if (at != null && at.numRows() == 1) {
                try {
                    AMAsset.initializeCache(this.ics);
                    descriptor = AMAsset.getFromCache(assettype);
                    if (descriptor == null) {
                        log.debug((Object)("Reading the asset descriptor file content from file for asset type:" + assettype));
                        descriptor = at.getFileString("urldescriptor");
                        AMAsset.addToCache(assettype, descriptor);
                    }
                }
                catch (NoSuchFieldException e) {
                    log.error((Object)e, (Throwable)e);
                }
                catch (Exception ex) {
                    log.error((Object)this.getStackTraceString(ex));
                }
            }
            if (descriptor == null) {
                log.error((Object)("AssetMaker - error loading asset type" + assettype));
            }
        }
        else {
            descriptor = vIn.getValString("assetdescriptor");
        }
        return descriptor;
    }

    /**
     * Joins the stack frames, one per line, without the exception's class or message. It returns
     * an empty string when there are no frames.
     */
    private final String getStackTraceString(final Exception ex) {
        final StackTraceElement[] stackTrace = ex.getStackTrace();
        final StringBuffer stackTraceString = new StringBuffer();
        if (stackTrace != null) {
            for (int i = 0; i < stackTrace.length; ++i) {
                stackTraceString.append(stackTrace[i].toString());
                stackTraceString.append("\n");
            }
        }
        return stackTraceString.toString();
    }

    /**
     * Runs each command in vIn's "command" value. Tokens are split on commas and spaces and
     * matched without regard to case; for example, "parseasset, parseproperties" runs
     * genAssetTagList and then genPropertyList. Unknown tokens are skipped silently. A missing
     * command sets -2000, and the method always returns null.
     */
    public String Execute(final FTValList vIn, final FTValList vOut) {
        String value = vIn.getValString("command");
        if (value != null) {
            final StringTokenizer st = new StringTokenizer(value, ", ");
            while (st.hasMoreTokens()) {
                value = st.nextToken();
                // The descriptor is resolved again for every token, but parseDocument returns the
                // cached tree after the first parse. A null descriptor records -2001 and moves on
                // to the next token.
                final String descriptor = this.getDescriptor(vIn);
                if (descriptor != null) {
                    if (value.equalsIgnoreCase("parseasset")) {
                        this.genAssetTagList(descriptor, vOut);
                    }
                    else if (value.equalsIgnoreCase("parseproperties")) {
                        final String propertytags = vIn.getValString("propertytags");
                        this.genPropertyList(descriptor, propertytags, vOut);
                    }
                    else {
                        if (value.equalsIgnoreCase("createassettable")) {
                            this.createAssetTable(descriptor, vIn, vOut);
                            continue;
                        }
                        continue;
                    }
                }
                else {
                    vOut.setValString("assetmakererrno", "-2001");
                    vOut.setValString("assetmakererrnomessage", XcelErrorCode.translate(this.ics, null, "dvin/Assetmaker/ErrorNoDescriptor"));
                }
            }
        }
        else {
            vOut.setValString("assetmakererrno", "-2000");
            vOut.setValString("assetmakererrnomessage", XcelErrorCode.translate(this.ics, null, "dvin/Assetmaker/ErrorNoCommand"));
        }
        return null;
    }

    static {
        // Keys are upper-case and must match the descriptor's STORAGE TYPE exactly for GetType to
        // find them. The values match the SQL_ constants.
        AssetMaker.m_aDataType.put("CHAR", new Integer(1));
        AssetMaker.m_aDataType.put("VARCHAR", new Integer(2));
        AssetMaker.m_aDataType.put("LONGVARCHAR", new Integer(3));
        AssetMaker.m_aDataType.put("DECIMAL", new Integer(4));
        AssetMaker.m_aDataType.put("NUMERIC", new Integer(5));
        AssetMaker.m_aDataType.put("BIT", new Integer(6));
        AssetMaker.m_aDataType.put("TINYINT", new Integer(7));
        AssetMaker.m_aDataType.put("SMALLINT", new Integer(8));
        AssetMaker.m_aDataType.put("INTEGER", new Integer(9));
        AssetMaker.m_aDataType.put("BIGINT", new Integer(10));
        AssetMaker.m_aDataType.put("REAL", new Integer(11));
        AssetMaker.m_aDataType.put("FLOAT", new Integer(12));
        AssetMaker.m_aDataType.put("DOUBLE", new Integer(13));
        AssetMaker.m_aDataType.put("BINARY", new Integer(14));
        AssetMaker.m_aDataType.put("VARBINARY", new Integer(15));
        AssetMaker.m_aDataType.put("LONGVARBINARY", new Integer(16));
        AssetMaker.m_aDataType.put("DATE", new Integer(17));
        AssetMaker.m_aDataType.put("TIME", new Integer(18));
        AssetMaker.m_aDataType.put("TIMESTAMP", new Integer(19));
    }
}
