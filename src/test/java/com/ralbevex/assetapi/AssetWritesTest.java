/*
 * Gives the seed's ContentServer user a known password, opens an asset API session with it, and
 * takes one page asset through insert, read, update, query and delete. The database copy starts
 * once for the class and stops after it, and the manager field is shared by all tests in the
 * class.
 */
package com.ralbevex.assetapi;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.query.ConditionFactory;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.SimpleQuery;
import com.ralbevex.system.SessionFactory;

/**
 * Writes of the asset API as a caller makes them through SessionFactory and AssetDataManager: a
 * page asset (SiteEntry) inserted into the seed's site, read back with the site's name, updated,
 * found by name and deleted (voided, its workflow assignments closed by the element
 * OpenMarket/Xcelerate/Actions/Workflow/CloseAssignments). Runs on a copy of the seed database.
 */
public class AssetWritesTest {
    private static AssetDataManager assets;

    @BeforeClass
    public static void contentServer() throws Exception {
        // SHA-1 yields 20 bytes; BigInteger with signum 1 reads them as a positive number, which
        // loses any leading zero bytes, so %040x pads the hex back to 40 digits.
        String hash = String.format("%040x", new BigInteger(1,
                MessageDigest.getInstance("SHA-1").digest("writes".getBytes(StandardCharsets.UTF_8))));
        // The UPDATE is handed to SeedDatabase.start, so the stored digest is in place before
        // newSession logs in with "writes".
        SeedDatabase.start("UPDATE SystemUsers SET password='" + hash + "' WHERE username='ContentServer'");
        assets = (AssetDataManager) SessionFactory.newSession("ContentServer", "writes")
                .getManager(AssetDataManager.class.getName());
    }

    @AfterClass
    public static void clear() {
        SeedDatabase.stop();
    }

    private static AssetData read(AssetId id) throws Exception {
        // read takes a list of ids; with a single id, the first element returned is that asset.
        return assets.read(Collections.singletonList(id)).iterator().next();
    }

    @Test
    public void pageAssetIsWrittenFoundAndDeleted() throws Exception {
        MutableAssetData page = assets.newAssetData("SiteEntry", "");
        page.getAttributeData("name").setData("Box");
        page.getAttributeData("pagename").setData("HelloSite/Box");
        page.getAttributeData("rootelement").setData("HelloSite/Box");
        page.getAttributeData("cs_wrapper").setData("n");
        page.getAttributeData("Publist").setDataAsList(Collections.singletonList("HelloSite"));
        assets.insert(Collections.<AssetData>singletonList(page));
        // The id is taken from the page only after insert has run.
        AssetId id = page.getAssetId();
        assertEquals(Collections.singletonList("HelloSite"), read(id).getAttributeData("Publist").getDataAsList());
        // Changes go through readForUpdate, which returns mutable data, and update then writes
        // that data back.
        MutableAssetData data = assets.readForUpdate(Collections.singletonList(id)).iterator().next();
        data.getAttributeData("description").setData("changed");
        assets.update(Collections.<AssetData>singletonList(data));
        assertEquals("changed", read(id).getAttributeData("description").getData());
        // Searches the asset's type for name equal to "Box" and takes the first match, which must
        // be the inserted asset.
        AssetData found = assets.read(new SimpleQuery(id.getType(), null,
                ConditionFactory.createCondition("name", OpTypeEnum.EQUALS, "Box"), null)).iterator().next();
        assertEquals(id, found.getAssetId());
        assets.delete(Collections.singletonList(id));
        // After delete, the asset can still be read by its id, and its status reads VO.
        assertEquals("VO", read(id).getAttributeData("status").getData());
    }
}
