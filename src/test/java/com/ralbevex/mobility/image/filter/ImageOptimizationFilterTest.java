/*
 * Saves Doc_C assets of definition Image on a fresh copy of the seed database. A PNG in the file
 * attribute must come back with a rendition in file_Tablet at half its width and height and with
 * fewer bytes. A text file must come back with none. The test logs in, points uploads at a
 * temporary folder, writes each asset through AssetDataManager and reads it back.
 */
package com.ralbevex.mobility.image.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.publish.SitesTestDatabase;

/**
 * The seed's definition Image of the flex family Doc runs the image optimisation filter on save:
 * a picture in the attribute file gets in file_Tablet the rendition the device group Tablet's
 * image properties ask for (half the size, in fewer bytes); a file no image reader takes gets none.
 */
public class ImageOptimizationFilterTest {
    /**
     * Inserts a new Doc_C Image asset named after the file, with the bytes as its file blob. It
     * then reads the asset back by id and returns the raw file_Tablet value, so the check sees
     * what the save stored rather than the object held in memory. That value is a BlobObject when
     * a rendition was made and null when not.
     */
    private static Object save(AssetDataManager assets, String file, byte[] data) throws Exception {
        MutableAssetData doc = assets.newAssetData("Doc_C", "Image");
        doc.getAttributeData("name").setData(file);
        doc.getAttributeData("file").setData(new BlobObjectImpl(file, null, data));
        assets.insert(List.of(doc));
        return assets.read(List.of(doc.getAssetId())).iterator().next().getAttributeData("file_Tablet").getData();
    }

    @Test
    public void saveStoresTheRenditionOfTheDeviceGroup() throws Exception {
        // The test works on a copy of the seed. The finally block clears that copy even when an
        // assertion fails.
        SitesTestDatabase.use(SitesTestDatabase.copySeed());
        // the uploads go to a new folder
        Path config = Paths.get(System.getProperty("sites.config"), "wcs_properties.json");
        // Each text occurrence of "Shared/assets in the config file becomes the temp folder, and
        // the rest of each path is kept. For example, "Shared/assets/x" becomes "<temp>/x".
        Files.writeString(config, Files.readString(config).replace("\"Shared/assets",
                "\"" + Files.createTempDirectory("assets")));
        try {
            ICS ics = Factory.newCS();
            FTValList cmd = new FTValList();
            cmd.setValString("ftcmd", "login");
            cmd.setValString("username", "ContentServer");
            cmd.setValString("password", "AldeNo");
            // The CatalogManager login must succeed before any asset is written.
            assertTrue(ics.CatalogManager(cmd));
            AssetDataManager assets = (AssetDataManager) SessionFactory.newSession("ContentServer", "AldeNo")
                    .getManager(AssetDataManager.class.getName());

            // The picture is 200 by 100 pixels, so the expected Tablet rendition is 100 by 50.
            BufferedImage picture = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 200; x++)
                for (int y = 0; y < 100; y++)
                    picture.setRGB(x, y, x * 7919 + y * 104729);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            byte[] rendition = ((BlobObject) save(assets, "photo.png", png.toByteArray())).getBinaryStream().readAllBytes();
            BufferedImage read = ImageIO.read(new java.io.ByteArrayInputStream(rendition));
            assertEquals(100, read.getWidth());
            assertEquals(50, read.getHeight());
            // The rendition must be smaller in bytes than the PNG that was uploaded.
            assertTrue(rendition.length < png.size());

            // A file that no image reader accepts leaves file_Tablet null.
            assertNull(save(assets, "notes.txt", "no picture".getBytes()));
        } finally {
            SitesTestDatabase.clear();
        }
    }
}
