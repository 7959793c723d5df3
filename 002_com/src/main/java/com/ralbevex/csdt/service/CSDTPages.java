/*
 * What the elements of the developer tools' pages (OpenMarket/Xcelerate/PrologActions/Publish/csdt/*)
 * run: each logs in with the posted username and password, turns the request into a service call,
 * an asset save or a share, and streams the answer the plug-in parses.
 */
package com.ralbevex.csdt.service;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;


import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetExceptionEnum;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.csdt.service.factory.CSDTServicefactory;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.common.ElementCatalogEntry;
import com.zalralix.xcelerate.common.ElementCatalogTable;
import com.zalralix.xcelerate.site.Publication;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The csdt pages' code, one static method a page, called by the page's element with its ICS.
 */
public final class CSDTPages {

    /**
     * Only the static page methods are used, so no instance is ever made.
     */
    private CSDTPages() {
    }

    /** CSDTService: the command's service on the request's value object; its response, then its messages. */
    public static void service(ICS ics) {
        // login has already streamed "Login Error" when it fails, so the page only returns and
        // streams nothing else.
        if (!login(ics)) {
            return;
        }
        // Every request variable the services read goes through this value object, so the service
        // itself sees only what valueObject copied into it.
        ServiceQueryValueObject valObj = valueObject(ics);
        try {
            // The service is chosen by the command variable. Its response is streamed first, then
            // each returned line with a newline. If the lookup or execute throws, only the
            // exception's message is streamed, and any response set before the failure is not.
            List<String> output = CSDTServicefactory.getService(ics.GetVar("command")).execute(ics, valObj);
            // Services such as DeleteService and ListCSService put their whole answer in the
            // response and return an empty list, so for them only this text is streamed.
            if (valObj.getResponse() != null) {
                ics.StreamText(valObj.getResponse());
            }
            for (String line : output) {
                ics.StreamText(line + "\n");
            }
        } catch (Exception e) {
            CSDTService._logger.error("CSDT " + ics.GetVar("command") + " failed", e);
            ics.StreamText(e.getMessage());
        }
    }

    /** Stream: the export; with remote=true only the zip the export service streams, else its messages. */
    public static void stream(ICS ics) {
        // Unlike service, stream has no try/catch, so an exception from the export goes back to
        // the calling element.
        if (!login(ics)) {
            return;
        }
        ServiceQueryValueObject valObj = valueObject(ics);
        // ExportService is called directly rather than looked up by command.
        List<String> output = new com.ralbevex.csdt.service.impl.ExportService().execute(ics, valObj);
        // When remote is set, the export streams the zip itself, and writing the message lines
        // here would mix text into that stream, so they are dropped.
        if (!valObj.isRemote()) {
            for (String line : output) {
                ics.StreamText(line + "\n");
            }
        }
    }

    /** The value object of a CSDTService or Stream request. */
    static ServiceQueryValueObject valueObject(ICS ics) {
        ServiceQueryValueObject valObj = new ServiceQueryValueObject();
        valObj.setIds(ics.GetVar("resources"));
        valObj.setDataStoreName(ics.GetVar("datastore"));
        valObj.setDataStoreBaseDir(ics.GetVar("basedir"));
        // Boolean.parseBoolean gives true only for "true" in any case, so an absent or misspelled
        // includeDeps or remote variable means false.
        valObj.setIsDeps(Boolean.parseBoolean(ics.GetVar("includeDeps")));
        valObj.setRemote(Boolean.parseBoolean(ics.GetVar(CSDTService.REMOTE)));
        valObj.setDsKeys(ics.GetVar("dskeys"));
        return valObj;
    }

    /**
     * Save&lt;kind&gt;: saves what the wizard posted (the properties of its Template, SiteEntry or
     * Controller) and answers the saved resource as type:id, or "Save Error: ..." or
     * "Insufficient Privileges".
     */
    public static void save(ICS ics, String kind) {
        if (!login(ics)) {
            return;
        }
        try {
            // ElementCatalog and SiteCatalog rows are not assets. Their answer is the row's name
            // prefixed by the same @ELEMENTCATALOG or @SITECATALOG type that
            // CSDTServiceUtil.listCS accepts.
            if ("ElementCatalog".equals(kind)) {
                ics.StreamText("@ELEMENTCATALOG:" + saveElementCatalog(ics));
            } else if ("SiteCatalog".equals(kind)) {
                ics.StreamText("@SITECATALOG:" + saveSiteCatalog(ics));
            } else {
                // Every other kind is built by assetOf and inserted as a new asset. The type:id
                // answer is read from the asset after the insert.
                MutableAssetData asset = assetOf(ics, kind);
                manager(ics).insert(Collections.<AssetData>singletonList(asset));
                ics.StreamText(asset.getAssetId().getType() + ":" + asset.getAssetId().getId());
            }
        } catch (Exception e) {
            // Any failure, including a bad number in a posted id or an unknown site id, becomes
            // one streamed line through answerError.
            answerError(ics, "Save Error", e);
        }
    }

    /** ShareAsset: adds the sites of publist (site ids, ";" between) to the asset of assettype with fw_uid uid. */
    public static void share(ICS ics) {
        if (!login(ics)) {
            return;
        }
        // The posted asset type is used both as the table name in the query and as the type of the
        // asset id.
        String type = ics.GetVar("assettype");
        try {
            PreparedStmt stmt = new PreparedStmt("SELECT id FROM " + type + " WHERE fw_uid=?",
                    Collections.singletonList(type));
            stmt.setElement(0, type, "fw_uid");
            StatementParam param = stmt.newParam();
            param.setString(0, ics.GetVar("uid"));
            // The asset is found by its fw_uid. No row is an ASSETNOTEXIST error, and only the
            // first row is used.
            IList row = ics.SQL(stmt, param, true);
            if (row == null || !row.hasData()) {
                throw new AssetAccessException("No " + type + " with uid " + ics.GetVar("uid"),
                        AssetExceptionEnum.ASSETNOTEXIST);
            }
            row.moveTo(1);
            AssetDataManager manager = manager(ics);
            MutableAssetData asset = manager.readForUpdate(Collections.<AssetId>singletonList(
                    new AssetIdImpl(type, Long.parseLong(row.getValue("id"))))).iterator().next();
            // The LinkedHashSet keeps the current Publist order and drops duplicates. For example,
            // Publist [A, B] with publist "2;3", where 2 is B and 3 is C, becomes [A, B, C].
            Set<String> sites = new LinkedHashSet<String>(asset.getAttributeData("Publist").getDataAsList());
            // Every id is turned into a site name before update runs, so one unknown id fails the
            // whole share and the asset is left unchanged.
            for (String pubid : split(ics.GetVar("publist"), ";")) {
                sites.add(siteName(ics, pubid));
            }
            asset.getAttributeData("Publist").setDataAsList(new ArrayList<String>(sites));
            manager.update(Collections.<AssetData>singletonList(asset));
            ics.StreamText(type + ":" + asset.getAssetId().getId());
        } catch (Exception e) {
            answerError(ics, "Save Error", e);
        }
    }

    /** Logs in with the posted username and password; answers "Login Error" when that fails. */
    static boolean login(ICS ics) {
        FTValList login = new FTValList();
        login.setValString("ftcmd", "login");
        login.setValString("username", ics.GetVar("username"));
        login.setValString("password", ics.GetVar("password"));
        // A missing username skips the CatalogManager call entirely. Otherwise both a false return
        // and a negative errno count as failure, and the errno at that moment is streamed.
        if (ics.GetVar("username") == null || !ics.CatalogManager(login) || ics.GetErrno() < 0) {
            ics.StreamText("Login Error: " + ics.GetErrno());
            return false;
        }
        return true;
    }

    private static void answerError(ICS ics, String what, Exception e) {
        CSDTService._logger.error(what, e);
        // A NOPERMISSION AssetAccessException is answered as "Insufficient Privileges" whatever
        // the caller's label. Every other exception gets the label and its message, and all of
        // them are logged.
        if (e instanceof AssetAccessException
                && ((AssetAccessException) e).getExceptionEnum() == AssetExceptionEnum.NOPERMISSION) {
            ics.StreamText("Insufficient Privileges: " + e.getMessage());
        } else {
            ics.StreamText(what + ": " + e.getMessage());
        }
    }

    private static AssetDataManager manager(ICS ics) {
        // The asset manager comes from the request's session, so the saves and updates run as the
        // user that login signed in.
        return (AssetDataManager) SessionFactory.getSession(ics).getManager(AssetDataManager.class.getName());
    }

    /** The new asset of the kind (Template, CSElement, SiteEntry, Controller) from the posted properties. */
    private static MutableAssetData assetOf(ICS ics, String kind) throws Exception {
        AssetDataManager manager = manager(ics);
        // Only Controller is renamed, to the WCS_Controller type. Template, CSElement, SiteEntry
        // and any other kind are used as the type directly, and any kind other than the named
        // three falls into the Template branch below.
        String type = "Controller".equals(kind) ? "WCS_Controller" : kind;
        MutableAssetData asset = manager.newAssetData(type, "");
        set(asset, "Publist", Collections.singletonList(siteName(ics, ics.GetVar("pubId"))));
        // Before this point every kind gets Publist as a one-name list from pubId. siteName throws
        // for a missing or unknown id, so the save fails before any other field is set.
        if ("SiteEntry".equals(kind)) {
            set(asset, "name", ics.GetVar("siteEntryName"));
            set(asset, "description", ics.GetVar("siteEntryDescription"));
            set(asset, "pagename", ics.GetVar("pageName"));
            set(asset, "rootelement", ics.GetVar("rootElement"));
            set(asset, "cs_wrapper", ics.GetVar("csWrapper"));
            set(asset, "pageletonly", ics.GetVar("pageletonly"));
            set(asset, "csstatus", ics.GetVar("csStatus"));
            set(asset, "cscacheinfo", ics.GetVar("csCacheRule"));
            set(asset, "sscacheinfo", ics.GetVar("ssCacheRule"));
            // a site entry's acl is one string, the ACLs with "," between (its page's acl)
            set(asset, "acl", String.join(",", list(ics.GetVar("acl"))));
            set(asset, "pagecriteria", list(ics.GetVar("cacheCriteria")));
            // csElementId is only linked when posted. A non-numeric value makes parseLong throw,
            // which save answers as a Save Error.
            if (good(ics.GetVar("csElementId"))) {
                set(asset, "cselement_id", new AssetIdImpl("CSElement", Long.parseLong(ics.GetVar("csElementId"))));
            }
            // A SiteEntry returns here, so it never gets the name and description variables or the
            // url blob built below.
            return asset;
        }
        set(asset, "name", ics.GetVar("name"));
        set(asset, "description", ics.GetVar("description"));
        // The blob's file name is urlSpec, or else the name with ".groovy" added: name "Foo" and
        // no urlSpec gives "Foo.groovy". Its content is the UTF-8 bytes of url, empty when url is
        // absent.
        BlobObjectImpl url = new BlobObjectImpl(good(ics.GetVar("urlSpec")) ? ics.GetVar("urlSpec")
                : ics.GetVar("name") + ".groovy", null, bytes(ics.GetVar("url")));
        if ("Controller".equals(kind)) {
            set(asset, "url", url);
        } else if ("CSElement".equals(kind)) {
            set(asset, "rootelement", ics.GetVar("rootElement"));
            set(asset, "elementname", ics.GetVar("rootElement"));
            set(asset, "resdetails1", ics.GetVar("resdetails1"));
            set(asset, "resdetails2", ics.GetVar("resdetails2"));
            // With useExisting set to true the CSElement gets no url, so only its other fields are
            // saved.
            if (!Boolean.parseBoolean(ics.GetVar("useExisting"))) {
                set(asset, "url", url);
            }
        } else {
            set(asset, "rootelement", ics.GetVar("rootElement"));
            set(asset, "ttype", ics.GetVar("ttype"));
            set(asset, "controller", ics.GetVar("controller"));
            set(asset, "subtype", ics.GetVar("subType"));
            set(asset, "applicablesubtypes", list(ics.GetVar("applicableSubtypes")));
            set(asset, "acl", list(ics.GetVar("acl")));
            set(asset, "pagecriteria", list(ics.GetVar("pageCriteria")));
            // A Template's element struct is only built when useExisting is not true. Its field
            // definitions are found by walking element, then siteentry, then defaultarguments.
            if (!Boolean.parseBoolean(ics.GetVar("useExisting"))) {
                AttributeDef element = asset.getAttributeData("element").getAttributeDef();
                AttributeDef siteentry = element.getProperties().getDataMap().get("siteentry");
                List<AttributeData> args = new ArrayList<AttributeData>();
                AttributeDef arg = siteentry.getProperties().getDataMap().get("defaultarguments");
                // arguments reads "name:value,name:value". Each pair is split at its first colon,
                // so "a:b:c" gives name a and value "b:c", and a pair with no colon gets the value
                // "".
                for (String pair : split(ics.GetVar("arguments"), ",")) {
                    String[] nameValue = pair.split(":", 2);
                    args.add(struct(manager, arg, "name", nameValue[0], "value", nameValue.length > 1 ? nameValue[1] : ""));
                }
                AttributeData page = struct(manager, siteentry, "pagename", ics.GetVar("pageName"), "defaultarguments", args);
                // The element is a list holding one struct whose csstatus is always "live". struct
                // leaves out fields whose value is null, so variables that were not posted are
                // simply omitted.
                asset.getAttributeData("element").setData(Arrays.asList(struct(manager, element, "elementname",
                        ics.GetVar("rootElement"), "description", ics.GetVar("elementDescription"), "url", url,
                        "csstatus", "live", "cscacheinfo", ics.GetVar("csCacheInfo"), "sscacheinfo",
                        ics.GetVar("ssCacheInfo"), "siteentry", Arrays.asList(page))));
            }
        }
        return asset;
    }

    private static String saveElementCatalog(ICS ics) throws Exception {
        ElementCatalogEntry entry = new ElementCatalogEntry();
        entry.setElementname(ics.GetVar("name"));
        entry.setDescription(ics.GetVar("description"));
        entry.setResDetails1(ics.GetVar("resdetails1"));
        entry.setResDetails2(ics.GetVar("resdetails2"));
        entry.setUrlSpec(ics.GetVar("urlSpec"));
        entry.setUrlFileData(ics.GetVar("url"));
        // The entry is built only from request variables and written through ElementCatalogTable.
        // Its exceptions reach save's catch, and the returned name becomes the answer.
        new ElementCatalogTable(ics).setEntry(entry);
        return entry.getElementname();
    }

    private static String saveSiteCatalog(ICS ics) throws Exception {
        FTValList args = new FTValList();
        args.setValString("ftcmd", "replacerow");
        args.setValString("tablename", "SiteCatalog");
        // The row is written with replacerow and keyed by pagename, which is taken from the posted
        // name.
        args.setValString("tablekey", "pagename");
        args.setValString("pagename", ics.GetVar("name"));
        args.setValString("rootelement", ics.GetVar("rootElement"));
        args.setValString("resargs1", ics.GetVar("resdetails1"));
        args.setValString("resargs2", ics.GetVar("resdetails2"));
        args.setValString("cscacheinfo", ics.GetVar("csCacheInfo"));
        args.setValString("sscacheinfo", ics.GetVar("ssCacheInfo"));
        // An acl of "*" is written as an empty acl, matching list, which turns "*" into no values.
        args.setValString("acl", "*".equals(ics.GetVar("acl")) ? "" : ics.GetVar("acl"));
        args.setValString("pagecriteria", ics.GetVar("pageCriteria"));
        // Only the exact string "true" gives "T". Null or any other value gives "F".
        args.setValString("pageletonly", "true".equals(ics.GetVar("pageletonly")) ? "T" : "F");
        args.setValString("csstatus", "live");
        // A failed write becomes an AssetAccessException carrying the errno, so save answers "Save
        // Error: ...".
        if (!ics.CatalogManager(args)) {
            throw new AssetAccessException("SiteCatalog row " + ics.GetVar("name") + " not written, errno "
                    + ics.GetErrno());
        }
        return ics.GetVar("name");
    }

    /** The name of the site of the id, which Publist holds. */
    private static String siteName(ICS ics, String pubid) throws AssetAccessException {
        // A null or empty id, and an id that Publication.Load does not resolve, both throw the
        // same "No site" error.
        Publication site = good(pubid) ? Publication.Load(ics, "id", pubid) : null;
        if (site == null) {
            throw new AssetAccessException("No site with id " + pubid);
        }
        return site.GetName();
    }

    /** A single struct value of the definition with the named fields. */
    private static AttributeData struct(AssetDataManager manager, AttributeDef def, Object... namesAndValues) {
        Map<String, AttributeData> fields = new HashMap<String, AttributeData>();
        // The arguments alternate name and value. A name the definition lacks, or a null value, is
        // skipped, so "pagename", null adds no field.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            AttributeDef fieldDef = def.getProperties().getDataMap().get(namesAndValues[i]);
            if (fieldDef != null && namesAndValues[i + 1] != null) {
                AttributeData field = manager.newAttributeData(fieldDef);
                field.setData(namesAndValues[i + 1]);
                fields.put((String) namesAndValues[i], field);
            }
        }
        AttributeDef single = def.copy();
        // The single value count is set on def.copy() and not on def, so the returned data holds
        // exactly one struct made of the collected fields.
        single.getProperties().setValueCount(AttributeDefProperties.ValueCount.SINGLE);
        AttributeData ret = manager.newAttributeData(single);
        ret.setData(fields);
        return ret;
    }

    /** Sets the attribute when the value is given ("" and an empty list count as not given). */
    private static void set(MutableAssetData asset, String name, Object value) {
        // Values that were not posted leave the attribute as newAssetData made it. For example,
        // list("*") gives an empty list, so nothing is set.
        if (value != null && !"".equals(value) && !(value instanceof List && ((List<?>) value).isEmpty())) {
            asset.getAttributeData(name).setData(value);
        }
    }

    /** The comma-separated values; "*" (any) is none. */
    private static List<String> list(String values) {
        return "*".equals(values) ? Collections.<String>emptyList() : split(values, ",");
    }

    private static List<String> split(String values, String sep) {
        List<String> ret = new ArrayList<String>();
        if (good(values)) {
            // The separator is a regular expression for String.split, and the ";" and "," passed
            // here match only themselves. Tokens are trimmed and blanks dropped, so " a, ,b" gives
            // [a, b].
            for (String each : values.split(sep)) {
                if (each.trim().length() > 0) {
                    ret.add(each.trim());
                }
            }
        }
        return ret;
    }

    private static boolean good(String s) {
        return s != null && s.length() > 0;
    }

    private static byte[] bytes(String s) {
        // A missing url gives an empty blob rather than a null content.
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }
}
