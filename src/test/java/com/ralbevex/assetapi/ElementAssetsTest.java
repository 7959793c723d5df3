/*
 * Inserts CSElement, SiteEntry and Template assets through the asset API and reads each back by
 * its id to check what was stored. A Template's nested data is built with struct: a map of named
 * fields held by an AttributeData of a single-valued copy of the attribute's definition, with
 * definitions nested inside definitions through each one's data map. A single session, opened as
 * ContentServer after its password digest is set, serves all tests in the class.
 */
package com.ralbevex.assetapi;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.system.SessionFactory;

/**
 * Writing element-bearing assets through the asset API, as the developer tools do, and reading
 * them back: a CSElement's element goes to ElementCatalog, a Template's element and page to
 * ElementCatalog and SiteCatalog, its slots to its composition table and its arguments to its
 * _ArgVals table; a SiteEntry's page to SiteCatalog. Runs as the seed's ContentServer user on a
 * copy of the seed database, which holds these asset types and their tables.
 */
public class ElementAssetsTest {
    /**
     * Static so the one manager from BeforeClass is shared by every test.
     */
    private static AssetDataManager assets;

    @BeforeClass
    public static void contentServer() throws Exception {
        // SHA-1 yields 20 bytes; as a positive BigInteger any leading zero bytes are lost, so
        // %040x pads the hex back to 40 digits.
        String hash = String.format("%040x", new BigInteger(1,
                MessageDigest.getInstance("SHA-1").digest("tools".getBytes(StandardCharsets.UTF_8))));
        SeedDatabase.start("UPDATE SystemUsers SET password='" + hash + "' WHERE username='ContentServer'");
        // The session logs in with "tools", the password whose digest was stored above.
        assets = (AssetDataManager) SessionFactory.newSession("ContentServer", "tools")
                .getManager(AssetDataManager.class.getName());
    }

    @AfterClass
    public static void clear() {
        SeedDatabase.stop();
    }

    /**
     * Returns the first asset read for the written asset's id, or null when the read returns
     * nothing.
     */
    private static AssetData readBack(AssetData written) throws Exception {
        for (AssetData read : assets.read(Collections.singletonList(written.getAssetId()))) {
            return read;
        }
        return null;
    }

    @Test
    public void csElementKeepsItsElementInTheElementCatalog() throws Exception {
        MutableAssetData element = assets.newAssetData("CSElement", "");
        element.getAttributeData("name").setData("Greeting");
        element.getAttributeData("rootelement").setData("Shared/Greeting");
        element.getAttributeData("elementname").setData("Shared/Greeting");
        element.getAttributeData("description").setData("says hello");
        // The blob is named Greeting.jsp, but it reads back as Shared/Greeting.jsp, the folder of
        // the element name followed by the blob's file name.
        element.getAttributeData("url").setData(new BlobObjectImpl("Greeting.jsp", null, "hello".getBytes()));
        assets.insert(Collections.<AssetData>singletonList(element));

        AssetData read = readBack(element);
        assertEquals("Greeting", read.getAttributeData("name").getData());
        assertEquals("Shared/Greeting", read.getAttributeData("elementname").getData());
        assertEquals("says hello", read.getAttributeData("description").getData());
        assertEquals("Shared/Greeting.jsp", ((BlobObject) read.getAttributeData("url").getData()).getFilename());
        // A Scanner with the delimiter \A returns the whole stream as one token, here "hello".
        assertEquals("hello", new java.util.Scanner(((BlobObject) read.getAttributeData("url").getData())
                .getBinaryStream(), "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    public void siteEntryWithoutElementIsNoPageletUnlessPosted() throws Exception {
        MutableAssetData page = assets.newAssetData("SiteEntry", "");
        page.getAttributeData("name").setData("Teaser");
        page.getAttributeData("pagename").setData("HelloSite/Teaser");
        page.getAttributeData("rootelement").setData("HelloSite/Teaser");
        page.getAttributeData("cs_wrapper").setData("n");
        assets.insert(Collections.<AssetData>singletonList(page));

        AssetData read = readBack(page);
        assertEquals("HelloSite/Teaser", read.getAttributeData("pagename").getData());
        // No element was given for this page, and pageletonly reads back as the string "false".
        assertEquals("false", read.getAttributeData("pageletonly").getData());
    }

    /** One struct value of the (multi-valued) definition, with the named fields. */
    private static AttributeData struct(AttributeDef def, Object... namesAndValues) {
        // Arguments come in name and value pairs, so an odd count fails at namesAndValues[i + 1];
        // each field's definition is found by name in the parent definition's data map.
        Map<String, AttributeData> fields = new HashMap<String, AttributeData>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            AttributeData field = assets.newAttributeData(def.getProperties().getDataMap().get(namesAndValues[i]));
            field.setData(namesAndValues[i + 1]);
            fields.put((String) namesAndValues[i], field);
        }
        AttributeDef single = def.copy();
        // The definition may be multi-valued, so a copy set to SINGLE holds one value, whose data
        // is the field map.
        single.getProperties().setValueCount(AttributeDefProperties.ValueCount.SINGLE);
        AttributeData ret = assets.newAttributeData(single);
        ret.setData(fields);
        return ret;
    }

    private static Object field(AttributeData struct, String name) {
        // Casts the struct's data to the field map that struct built and returns the named field's
        // own data.
        return ((Map<String, AttributeData>) struct.getData()).get(name).getData();
    }

    @Test
    public void templateKeepsItsElementPageAndSlots() throws Exception {
        MutableAssetData template = assets.newAssetData("Template", "");
        template.getAttributeData("name").setData("Layout");
        template.getAttributeData("rootelement").setData("HelloSite/Layout");
        template.getAttributeData("ttype").setData("l");
        template.getAttributeData("acl").setData(Arrays.asList("Browser"));
        template.getAttributeData("pagecriteria").setData(Arrays.asList("c", "p"));
        // Definitions nest here as element, then siteentry, then defaultarguments, each taken from
        // its parent's data map.
        AttributeDef element = template.getAttributeData("element").getAttributeDef();
        AttributeDef siteentry = element.getProperties().getDataMap().get("siteentry");
        AttributeDef args = siteentry.getProperties().getDataMap().get("defaultarguments");
        // One page, HelloSite/Layout, with one default argument c = Page.
        AttributeData page = struct(siteentry, "pagename", "HelloSite/Layout",
                "defaultarguments", Arrays.asList(struct(args, "name", "c", "value", "Page")));
        // The element attribute receives a one-item list: the element name, a blob named
        // Layout.jsp, and the page list.
        template.getAttributeData("element").setData(Arrays.asList(struct(element, "elementname", "HelloSite/Layout",
                "url", new BlobObjectImpl("Layout.jsp", null, "layout".getBytes()), "siteentry", Arrays.asList(page))));
        AttributeDef slot = template.getAttributeData("Composition").getAttributeDef();
        AttributeDef members = slot.getProperties().getDataMap().get("members");
        AttributeDef targs = members.getProperties().getDataMap().get("targs");
        // The member points to the template's own asset id, and targs receives the field map of a
        // struct whose name and value fields hold lists, not the AttributeData around that map.
        AttributeData member = struct(members, "tname", "Summary", "theme", "", "site", "HelloSite", "context", "",
                "assetid", template.getAssetId(), "targs", struct(targs, "name", Arrays.asList("size"), "value",
                Arrays.asList("small")).getData());
        // One slot, Main, holding the single member.
        template.getAttributeData("Composition").setData(Arrays.asList(struct(slot, "slot", "Main", "members",
                Arrays.asList(member))));
        AttributeDef arg = template.getAttributeData("Arguments").getAttributeDef();
        AttributeDef values = arg.getProperties().getDataMap().get("values");
        // One argument, size, whose only listed value is small.
        template.getAttributeData("Arguments").setData(Arrays.asList(struct(arg, "name", "size", "description",
                "how big", "values", Arrays.asList(struct(values, "value", "small", "description", "a little")))));
        // A single insert writes the element, page, slots and arguments together.
        assets.insert(Collections.<AssetData>singletonList(template));

        AssetData read = readBack(template);
        List<AttributeData> slots = read.getAttributeData("Composition").getDataAsList();
        assertEquals("Main", field(slots.get(0), "slot"));
        // members reads back as a list, and the first entry is the member that was written.
        AttributeData readMember = ((List<AttributeData>) field(slots.get(0), "members")).get(0);
        assertEquals("Summary", field(readMember, "tname"));
        // Only the numeric ids are compared, since assetid reads back as an AssetId.
        assertEquals(template.getAssetId().getId(), ((AssetId) field(readMember, "assetid")).getId());
        // targs reads back as a field map, and its value field still holds the list ["small"].
        assertEquals(Arrays.asList("small"),
                ((Map<String, AttributeData>) field(readMember, "targs")).get("value").getDataAsList());
        List<AttributeData> elements = read.getAttributeData("element").getDataAsList();
        assertEquals(1, elements.size());
        assertEquals("HelloSite/Layout", field(elements.get(0), "elementname"));
        // As with the CSElement, the blob's file name reads back with the element's folder in
        // front: HelloSite/Layout.jsp.
        assertEquals("HelloSite/Layout.jsp", ((BlobObject) field(elements.get(0), "url")).getFilename());
        List<AttributeData> pages = (List<AttributeData>) field(elements.get(0), "siteentry");
        assertEquals("HelloSite/Layout", field(pages.get(0), "pagename"));
        List<AttributeData> defaults = (List<AttributeData>) field(pages.get(0), "defaultarguments");
        assertEquals("Page", field(defaults.get(0), "value"));
        assertEquals(Arrays.asList("Browser"), read.getAttributeData("acl").getDataAsList());
        assertEquals(Arrays.asList("c", "p"), read.getAttributeData("pagecriteria").getDataAsList());
        // Arguments reads back as a list; its first struct's values list holds the value small.
        AttributeData readArg = (AttributeData) read.getAttributeData("Arguments").getDataAsList().get(0);
        assertEquals("small", field(((List<AttributeData>) field(readArg, "values")).get(0), "value"));
    }
}
