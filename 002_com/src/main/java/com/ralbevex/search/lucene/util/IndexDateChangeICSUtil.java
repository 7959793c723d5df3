/*
 * Rewrites stored Lucene index documents so that date fields holding 14-character values get three
 * zeros appended, giving millisecond precision. process finds the Lucene working folder from the
 * search engine configuration and picks index subfolders, either all of them or a comma list.
 * addMillisecondToDate then opens each index, reads every document, passes it through _changeDate
 * with the date field names from _getDataFields, and writes it back keyed by its "id" field. main
 * builds an ICS context for a command-line run, calls process once and then always exits.
 */
package com.ralbevex.search.lucene.util;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.search.engine.SearchEngineConfigImpl;
import com.ralbevex.search.nio.SitesSimpleNioDirectory;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import oracle.sites.nio.nioPath;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;

public class IndexDateChangeICSUtil {

    /**
     * Context used by every configuration and asset-definition lookup; set once in the
     * constructor.
     */
    private ICS ics;

    /**
     * @param ics - the ics context
     */
    public IndexDateChangeICSUtil(ICS ics) {
        this.ics = ics;
    }

    /**
     * @param indexes - could be a list of indexes delimited by comma or
     *        _ALL_ to process all the indexes
     * @return list of indexes that are processed
     */
    public List<String> process(String indexes) throws Exception {
        // Collects the names of index folders that exist; the same list is returned, so it is
        // empty when the working folder is invalid.
        List<String> indexNames = new ArrayList<String>();
        SearchEngineConfig engConfig = new SearchEngineConfigImpl(ics);
        SearchEngineMetadata engMetadata = engConfig.getMetadata("lucene");
        String dir = engMetadata.getWorkingFolder();
        Path f = nioPath.get(dir);
        // A missing or non-directory working folder is reported on standard output and yields an
        // empty list rather than an exception.
        if (!(Files.exists(f) && Files.isDirectory(f))) {
            System.out.println(dir + " is not a valid directory for Lucene indexes");
            return indexNames;
        }
        // The literal _ALL_ selects every subdirectory of the working folder; plain files there
        // are ignored.
        if ("_ALL_".equals(indexes)) {
            DirectoryStream<Path> stream = Files.newDirectoryStream(f);
            for (Path fa : stream) {
                if (Files.isDirectory(fa)) {
                    indexNames.add(fa.getFileName().toString());
                }
            }
            stream.close();
        } else {
            // StringTokenizer drops empty tokens and does not trim, so "a,,b" yields a and b,
            // while "a, b" looks for a folder named " b" with a leading space.
            StringTokenizer st = new StringTokenizer(indexes, ",");
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                Path fl = nioPath.get(dir + "/" + s);
                // A name with no matching subfolder is reported and skipped, so one bad entry does
                // not stop the others.
                if (!(Files.exists(fl) && Files.isDirectory(fl))) {
                    System.out.println("Index " + s + " does not exist");
                    continue;
                }
                indexNames.add(s);
            }
        }

        try {
            System.out.println("Processing indexese " + indexNames);
            // Any failure is printed and rethrown to the caller; indexes finished before it keep
            // their changes, because each index is committed when its writer closes.
            addMillisecondToDate(dir, indexNames);
        } catch (Exception exp) {
            System.out.println(exp);
            throw exp;
        }
        return indexNames;

    }

    /**
     * @param args [1] -> comma separated names of the indexes or _ALL_ for all of them.
     */

    public static void main(String[] args) {
        try {
            ICS ics = Factory.newCS();
            IndexDateChangeICSUtil util = new IndexDateChangeICSUtil(ics);
            // Exactly two arguments are required; only args[1], the index list, is used and
            // args[0] is ignored.
            if (null != args && args.length == 2) {
                util.process(args[1]);
            } else {
                System.out
                        .println("Usage: IndexDateChangeUtil -Dsites.home=<content server installation dir> [indexes - comma(,) seperated lists or _ALL_ indicating all the indexes]");
            }
        } catch (Exception e) {
            System.err.println(e);
            e.printStackTrace();
        } finally {
            // Runs after success, failure and the usage message alike, so the process exit status
            // is always 0.
            System.exit(0);
        }
    }

    /**
     * Appends milliseconds to the 14 digit date values of every document in the given indexes.
     */
    public void addMillisecondToDate(String indexFolder, List<String> indexNames)  throws Exception {
        DirectoryReader fsReader;

        SitesSimpleNioDirectory fsDir;

        IndexWriter fsWriter;
        AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(ics);
        for (String indexName : indexNames) {
            // The index folder name doubles as the key for its index source configuration, and the
            // result is cast to the asset source type.
            AssetIndexSourceMetadata meta = (AssetIndexSourceMetadata) config.getConfiguration(indexName);
            List<String> dateFields = _getDataFields(ics, meta);
            System.out.println("Date fields are " + dateFields + " for index " + indexName);
            fsWriter = null;
            fsDir = null;
            fsReader = null;
            try {
            	String folder = indexFolder + "/" + indexName;
                Path path = nioPath.get(folder);
                // An index folder that is gone by now is skipped without a message.
                if(!Files.exists(path)){
                	continue;
                }
                
                fsDir = new SitesSimpleNioDirectory(folder);
                IndexWriterConfig wConfig = new IndexWriterConfig(new StandardAnalyzer());
                // The writer is opened before the reader, and the reader sees only the last
                // committed state. Documents the writer re-adds during the loop are therefore
                // never visited again, and maxDoc stays fixed while iterating.
                fsWriter = new IndexWriter(fsDir, wConfig);
                fsReader = DirectoryReader.open(fsDir);
                try{
	                // Document numbers run from 0 to maxDoc - 1 over the reader's snapshot.
	                int numberOfDocs = fsReader.maxDoc();
	                for (int i = 0; i < numberOfDocs; i++){
	                    Document d = fsReader.document(i);
	                    d = _changeDate(d, dateFields);
	                    // updateDocument deletes every document whose id term equals this value
	                    // and adds the rewritten one, so a document needs an "id" field for its
	                    // old copy to be replaced.
	                    Term t = new Term("id", d.get("id"));
	                    fsWriter.updateDocument(t, d);
	                 }
                } catch (Exception e){
                	System.out.println(e);
                } finally {
                	if(null!=fsReader){
                        fsReader.close();
                	}
                	// Closing the writer commits every pending updateDocument call to the index
                	// folder.
                	if (null!=fsWriter){
                        fsWriter.close();
                	}
                }
            } catch (Exception e){
            	// Failures while opening the directory, writer or reader end the run for all
            	// remaining indexes.
            	throw e;
            }
        }        
    }
    
    /**
     * Builds the field names treated as dates: the four fixed names first, then every field typed
     * DATETIME, with repeats skipped by the contains check. When all fields are indexed, a flex
     * type contributes DATETIME fields from every subtype definition and a flat type from its one
     * definition, looked up with a null subtype. Otherwise only the field names configured for the
     * index are checked.
     */
    private List<String> _getDataFields(ICS ics, AssetIndexSourceMetadata meta) throws AssetAccessException {
        List<String> ret = new ArrayList<String>();
        ret.add("updateddate");
        ret.add("createddate");
        ret.add("startdate");
        ret.add("enddate");
        if (meta.indexAllFields()) {
            AssetTypeDefManager atdm = new AssetTypeDefManagerImpl(ics);
            if (AssetUtil.isFlexAsset(ics, meta.getName())) { // flex
                // Subtypes can share field names; the contains check keeps one entry per name
                // across all of them.
                List<String> subtypes = AssetUtil.getSubtypes(ics, meta.getName(), null);
                for (String subtype : subtypes) {
                    AssetTypeDef def = atdm.findByName(meta.getName(), subtype);
                    Map<String, FieldDescriptor> allFields = meta.getFieldDescriptors(def);
                    Set<String> names = allFields.keySet();
                    for (String name : names) {
                        FieldDescriptor fd = allFields.get(name);
                        if (fd.getType().equals(FieldType.DATETIME) && !ret.contains(name)) {
                            ret.add(name);
                        }
                    }
                }
            } else { // flat
                AssetTypeDef def = atdm.findByName(meta.getName(), null);
                Map<String, FieldDescriptor> allFields = meta.getFieldDescriptors(def);
                Set<String> names = allFields.keySet();
                for (String name : names) {
                    FieldDescriptor fd = allFields.get(name);
                    if (fd.getType().equals(FieldType.DATETIME) && !ret.contains(name)) {
                        ret.add(name);
                    }
                }
            }
        } else { // selective
            Set<String> names = meta.getFieldNames();
            for (String name : names) {
                if (meta.getFieldDescriptor(name).getType().equals(FieldType.DATETIME) && !ret.contains(name)) {
                    ret.add(name);
                }
            }
        }
        return ret;
    }

    
    /**
     * Appends "000" to each field whose name is in dateFields and whose value is exactly 14
     * characters long, so a 14-character value becomes 17 characters. A 17-character value fails
     * the length test, so a second run appends nothing. Fields are changed in place, so the
     * returned d carries the new values.
     */
    @SuppressWarnings("unchecked")
	private Document _changeDate(Document d, List<String> dateFields) {
        List<IndexableField> fields = d.getFields();
        Document ret = new Document();
        for (IndexableField fld : fields) {
            Field field = (Field) fld;
            String value = d.get(field.name());
            if (value.length() == 14 && dateFields.contains(field.name())){
                try {
                    // setStringValue throws when the field does not hold a string; such a field is
                    // left unchanged.
                    field.setStringValue(value + "000");
                } catch (Exception exp){
                }
            }

            ret.add(field);
        }
        return d;
    }

}
