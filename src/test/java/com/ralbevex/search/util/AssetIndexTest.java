package com.ralbevex.search.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;
import com.zalralix.xcelerate.publish.SitesTestDatabase;

/**
 * An asset type's index made the way the index administration makes it
 * (AssetIndexSourceConfigHandler): its asset queue is installed and registered and its index
 * source saved, with the field descriptor read back from the source's row.
 */
public class AssetIndexTest {
    @Test
    public void enablingATypeMakesItsIndexSource() throws Exception {
        SitesTestDatabase.use(SitesTestDatabase.copySeed());
        try {
            ICS ics = Factory.newCS();
            FTValList login = new FTValList();
            login.setValString("ftcmd", "login");
            login.setValString("username", "ContentServer");
            login.setValString("password", "AldeNo");
            assertTrue(ics.CatalogManager(login));
            new AssetIndexSourceConfigHandler(ics).manageAssetTypeIndex("CSElement", AssetIndexSourceConfigHandler.ENABLE);
            AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(ics);
            assertTrue(config.getIndexSources().toString(), config.getIndexSources().contains("CSElement"));
            AssetIndexSourceMetadata metadata = config.getConfiguration("CSElement");
            assertEquals("_ALL_", metadata.getFieldDescriptorString());
        } finally {
            SitesTestDatabase.clear();
            // the seed's upload folder of IndexSourceMetaDataConfig, under the working directory
            FileUtils.deleteDirectory(new File("IndexSourceMetaDataConfig"));
        }
    }
}
