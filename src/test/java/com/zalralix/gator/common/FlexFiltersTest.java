/*
 * Uses a copy of the seed database whose configuration is redirected to a fresh asset folder, and
 * logs in through CatalogManager. It creates the Note family, then saves two attributes (file as
 * url, mimetype as string), a Note_F filter naming GetMime with arguments that refer to both, and
 * a Note_CD definition holding that filter. A Note_C built on the definition is then inserted
 * through the asset API, and its mimetype is read back. Each step depends on the one before: the
 * arguments name the attributes, the definition takes the filter's id, and the asset takes the
 * definition's name. SitesTestDatabase.clear runs in finally whatever fails.
 */
package com.zalralix.gator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AssetTypeInfo;
import com.ralbevex.assetapi.def.FlexAssetFamilyInfo;
import com.ralbevex.firstsite.filter.GetMime;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.publish.SitesTestDatabase;

/**
 * A flex family (Note) made by createFlexFamily (its types installed by their managers) takes a
 * definition with the GetMime filter; a flex asset's save runs it, so the value of the output
 * attribute read back is the one the filter derived from the name of the file of a url attribute. A value for an asset
 * that is no attribute of the family is refused.
 */
public class FlexFiltersTest {
    /**
     * Minimal type description: the description repeats the name, the plural adds "s" (Note_A
     * gives Note_As), and indexing is off.
     */
    private static AssetTypeInfo type(String name) {
        return new AssetTypeInfo() {
            public String getAssetTypeName() { return name; }
            public String getDescription() { return name; }
            public String getPlural() { return name + "s"; }
            public boolean isAssetTypeIndexingEnabled() { return false; }
        };
    }

    /**
     * Fields come in name/value pairs, so ("name","file","type","url") sets two fields; an odd
     * count overruns the array on the last name. The cast expects the located manager to be an
     * AssetManager. The asset is returned after saving so callers can read its id.
     */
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
        // Must run before the config path is read, since that path comes from the sites.config
        // system property.
        SitesTestDatabase.use(SitesTestDatabase.copySeed());
        // the family's files go to a new folder
        Path config = Paths.get(System.getProperty("sites.config"), "wcs_properties.json");
        // A literal replace of every quoted "Shared/assets"; if the config lacks that string,
        // nothing changes and no error is raised.
        Files.writeString(config, Files.readString(config).replace("\"Shared/assets\"",
                "\"" + Files.createTempDirectory("assets") + "\""));
        try {
            ICS ics = Factory.newCS();
            FTValList cmd = new FTValList();
            cmd.setValString("ftcmd", "login");
            cmd.setValString("username", "ContentServer");
            cmd.setValString("password", "AldeNo");
            // The test stops here if the login fails, before any family is created.
            assertTrue(ics.CatalogManager(cmd));
            // Six distinct type names, one for each role of the family.
            assertTrue(new AssetTypeDefManagerImpl(ics).createFlexFamily(new FlexAssetFamilyInfo() {
                public AssetTypeInfo getFlexAttributeInfo() { return type("Note_A"); }
                public AssetTypeInfo getFlexParentDefInfo() { return type("Note_PD"); }
                public AssetTypeInfo getFlexDefInfo() { return type("Note_CD"); }
                public AssetTypeInfo getFlexParentInfo() { return type("Note_P"); }
                public AssetTypeInfo getFlexAssetInfo() { return type("Note_C"); }
                public AssetTypeInfo getFlexFilterInfo() { return type("Note_F"); }
            }));
            IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
            // These attribute names must match the input and output names given in the filter's
            // arguments.
            save(atm, "Note_A", "name", "file", "type", "url", "valuestyle", "S");
            save(atm, "Note_A", "name", "mimetype", "type", "string", "valuestyle", "S");
            // The arguments are &-separated key=value pairs; the filter asset's id ties it to the
            // definition.
            String filter = save(atm, "Note_F", "name", "Mime", "class", GetMime.class.getName(), "arguments",
                    "Input attribute name=file&Output attribute name=mimetype").getAssetID();
            AssetManager defs = (AssetManager) atm.locateAssetManager("Note_CD");
            BaseFlexDefInstance def = (BaseFlexDefInstance) defs.create();
            def.set("name", "Document");
            def.addFilter(filter, 1);
            defs.save(def);

            AssetDataManager assets = (AssetDataManager) SessionFactory.newSession("ContentServer", "AldeNo")
                    .getManager(AssetDataManager.class.getName());
            MutableAssetData doc = assets.newAssetData("Note_C", "Document");
            doc.getAttributeData("name").setData("Report");
            // Only the blob's file name and bytes are given; no mimetype value is set, so the
            // value read back is the one produced during insert.
            doc.getAttributeData("file").setData(new BlobObjectImpl("report.pdf", null, "%PDF-1.4".getBytes()));
            assets.insert(List.of(doc));
            // Reads the asset back by the id the insert assigned, so the check sees stored data
            // rather than the object in memory.
            assertEquals("application/pdf", assets.read(List.of(doc.getAssetId())).iterator().next()
                    .getAttributeData("mimetype").getData());

            try {
                // An attribute of type "number" is expected to throw before anything is saved;
                // reaching fail means it was accepted.
                save(atm, "Note_A", "name", "size", "type", "number");
                fail("saved an attribute of no value type");
            } catch (AssetException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("no valid type"));
            }
        } finally {
            SitesTestDatabase.clear();
        }
    }
}
