package com.zalralix.gator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AssetTypeInfo;
import com.ralbevex.assetapi.def.FlexAssetFamilyInfo;
import com.ralbevex.firstsite.filter.GetMime;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.blobservice.BlobService;
import com.zalralix.xcelerate.publish.SitesTestDatabase;

/**
 * A flex family made by createFlexFamily (its types installed by their managers) takes a
 * definition with the GetMime filter; a flex asset's save runs it, so the value of the output
 * attribute read back is the one the filter derived from the file's name. A value for an asset
 * that is no attribute of the family is refused.
 */
public class FlexFiltersTest {
    private static AssetTypeInfo type(String name) {
        return new AssetTypeInfo() {
            public String getAssetTypeName() { return name; }
            public String getDescription() { return name; }
            public String getPlural() { return name + "s"; }
            public boolean isAssetTypeIndexingEnabled() { return false; }
        };
    }

    private static ComplexAsset save(IAssetTypeManager atm, String type, String... fields) throws AssetException {
        AssetManager manager = (AssetManager) atm.locateAssetManager(type);
        ComplexAsset asset = manager.create();
        for (int i = 0; i < fields.length; i += 2)
            asset.set(fields[i], fields[i + 1]);
        manager.save(asset);
        return asset;
    }

    @Test
    public void saveStoresTheValueTheDefinitionsFilterDerives() throws Exception {
        SitesTestDatabase.use(SitesTestDatabase.copySeed());
        try {
            ICS ics = Factory.newCS();
            FTValList cmd = new FTValList();
            cmd.setValString("ftcmd", "login");
            cmd.setValString("username", "ContentServer");
            cmd.setValString("password", "AldeNo");
            assertTrue(ics.CatalogManager(cmd));
            assertTrue(new AssetTypeDefManagerImpl(ics).createFlexFamily(new FlexAssetFamilyInfo() {
                public AssetTypeInfo getFlexAttributeInfo() { return type("Doc_A"); }
                public AssetTypeInfo getFlexParentDefInfo() { return type("Doc_PD"); }
                public AssetTypeInfo getFlexDefInfo() { return type("Doc_CD"); }
                public AssetTypeInfo getFlexParentInfo() { return type("Doc_P"); }
                public AssetTypeInfo getFlexAssetInfo() { return type("Doc_C"); }
                public AssetTypeInfo getFlexFilterInfo() { return type("Doc_F"); }
            }));
            cmd = new FTValList();
            cmd.setValString("ftcmd", "createtable");
            cmd.setValString("tablename", "Filters");
            cmd.setValString("systable", "obj");
            cmd.setValString("colname0", "name");
            cmd.setValString("colvalue0", "VARCHAR(64)");
            cmd.setValString("colname1", "classname");
            cmd.setValString("colvalue1", "VARCHAR(255)");
            assertTrue(ics.CatalogManager(cmd));
            cmd = new FTValList();
            cmd.setValString("ftcmd", "addrow");
            cmd.setValString("tablename", "Filters");
            cmd.setValString("id", ics.genID(true));
            cmd.setValString("name", "GetMime");
            cmd.setValString("classname", GetMime.class.getName());
            assertTrue(ics.CatalogManager(cmd));
            new BlobService(ics).install();

            IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
            String file = save(atm, "Doc_A", "name", "file", "type", "blob", "valuestyle", "S").getAssetID();
            String mime = save(atm, "Doc_A", "name", "mimetype", "type", "string", "valuestyle", "S").getAssetID();
            String filter = save(atm, "Doc_F", "name", "Mime", "class", GetMime.class.getName(), "arguments",
                    "Input attribute name=file&Output attribute name=mimetype").getAssetID();
            AssetManager defs = (AssetManager) atm.locateAssetManager("Doc_CD");
            BaseFlexDefInstance def = (BaseFlexDefInstance) defs.create();
            def.set("name", "Document");
            def.addFilter(filter, 1);
            defs.save(def);

            AssetManager docs = (AssetManager) atm.locateAssetManager("Doc_C");
            BaseFlexInstance doc = (BaseFlexInstance) docs.create();
            doc.set("name", "Report");
            doc.setTemplateAssetID(def.getAssetID());
            FTValList upload = new FTValList();
            upload.setValBLOB("file", "%PDF-1.4".getBytes());
            BLOBList value = new BLOBList(1);
            value.setRow(0, "report.pdf", "", "1", upload.getVal("file"));
            doc.setAttribute(file, value);
            docs.save(doc);
            BaseFlexInstance read = (BaseFlexInstance) docs.load(doc.getAssetID(), 0);
            assertEquals("application/pdf", read.getAttribute(mime).getValue("value"));

            read.setAttributeSingle(filter, "x", "");
            try {
                docs.save(read);
                fail("saved a value of a filter as an attribute");
            } catch (AssetException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("No attribute " + filter));
            }
        } finally {
            SitesTestDatabase.clear();
        }
    }
}
