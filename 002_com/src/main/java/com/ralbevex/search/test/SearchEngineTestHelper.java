/*
 * Builds a Lucene search engine by reflection and wires it to SearchEngineMetadataTestImpl and one
 * shared IndexSourceConfigTestImp. A query converter is built from the metadata and given both
 * objects. Any exception is only printed.
 */
package com.ralbevex.search.test;

import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.cs.core.search.query.QueryConverter;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;

public class SearchEngineTestHelper {

    public SearchEngine getEngine(String name, String workingFolder) {
        SearchEngine ret = null;
        try {
        	String classname="com.ralbevex.search.lucene.LuceneSearchEngine";
            if (null != classname) {
                // Loading and instantiating by name requires a public no-argument constructor. A
                // failure here jumps to the catch and the method returns null.
                Class temp = Class.forName(classname);
                ret = (SearchEngine) temp.newInstance();

                SearchEngineMetadata config = new SearchEngineMetadataTestImpl(workingFolder);
                // Metadata is set first so the engine has its working folder before the converter
                // and config are attached.
                ret.setMetadata(config);
                // make query converter
                String qcName = config.getQueryConverterClass();
                // One config instance is given to both the converter and the engine, so both see
                // the same "Global" source.
                IndexSourceConfig indexConfig = new IndexSourceConfigTestImp();
                // Skipped when the metadata gives no converter class name, leaving the engine
                // without a converter.
                if (null != qcName && qcName.length() > 0) {
                    temp = Class.forName(qcName);
                    QueryConverter converter = (QueryConverter) temp
                            .newInstance();
                    converter.setIndexSourceConfig(indexConfig);
                    converter.setSearchEngineMetadata(config);
                    ret.setQueryConverter(converter);
                }
                ret.setIndexSourceConfig(indexConfig);
            }
        } catch (Exception e) {
            System.out
                    .println("Exception caught trying to get Search Engine "
                            + name + "\n" + e);
        }
        return ret;
    }

}
