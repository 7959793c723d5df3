/*
 * The search engine of the page engine's index and search tags (INDEXCREATE, INDEXADD, SEARCH ...)
 * on Lucene, registered with SearchFactory through cs.searchenglist under the ID lucene. Each index
 * is a Lucene directory under <xcelerate.defaultbase>/FTSearch; a row is a document with its id
 * (the ROWID) and its text (the ARGS and the values of the fields given), and a search answers the
 * ids of the documents holding any word of the query, best first, in the column id with the
 * score in score. A search of an asset index (an index source of the search engine configuration,
 * that the tags have no index of) runs the query text on it with its engine and answers the ids of
 * the assets found the same way.
 */
package com.ralbevex.search.lucene;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Search.FTSearchEngine;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.search.engine.SearchEngineConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.util.SearchUtils;
import com.zalralix.basic.common.DoubleStringList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;

public class LuceneFTSearchEngine extends FTSearchEngine
{
	private static final String ID = "id";
	private static final String TEXT = "text";

	private final Analyzer analyzer = new StandardAnalyzer();

	public LuceneFTSearchEngine(Object oApp)
	{
		super(oApp);
	}

	public String getIDAttributeValue()
	{
		return "lucene";
	}

	private static Path dir(String index)
	{
		Object base = KeyValueStoreProvider.getStore().getValue("xcelerate.defaultbase");
		return Paths.get(base == null ? "." : base.toString(), "FTSearch", index);
	}

	private IndexWriter writer(String index, IndexWriterConfig.OpenMode mode) throws IOException
	{
		return new IndexWriter(FSDirectory.open(dir(index)), new IndexWriterConfig(analyzer).setOpenMode(mode));
	}

	public boolean IndexCreate(FTValList oArgs, String sIndexName, String sIndexType, StringBuffer sbError)
	{
		try (IndexWriter w = writer(sIndexName, IndexWriterConfig.OpenMode.CREATE)) {
			w.commit();
			return true;
		} catch (IOException e) {
			sbError.append(e.getMessage());
			return false;
		}
	}

	public boolean IndexDestroy(String sIndexName, String sIndexType, StringBuffer sbError)
	{
		try (Stream<Path> files = Files.walk(dir(sIndexName))) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			return true;
		} catch (IOException e) {
			sbError.append(e.getMessage());
			return false;
		}
	}

	public boolean IndexExists(String sIndexName, String sIndexType, StringBuffer sbError)
	{
		try {
			return DirectoryReader.indexExists(FSDirectory.open(dir(sIndexName)));
		} catch (IOException e) {
			sbError.append(e.getMessage());
			return false;
		}
	}

	public boolean IndexAdd(String sArgs, String sRowID, String sIndexName, String sIndexType, String sBlobName,
			String sURL, FTValList oSrcFields, FTValList oSrcValues, FTValList oFields, String sAttrTypes,
			String sLanguage, StringBuffer sbError)
	{
		return put(sArgs, sRowID, sIndexName, oFields, sbError);
	}

	public boolean IndexReplace(String sArgs, String sRowID, String sIndexName, String sAttributeID,
			String sBlobName, String sURL, FTValList oSrcFields, FTValList oSrcValues, FTValList oFields,
			String sAttrTypes, String sLanguage, StringBuffer sbError)
	{
		return put(sArgs, sRowID, sIndexName, oFields, sbError);
	}

	/** Adds the row, or replaces the one with its id. */
	private boolean put(String sArgs, String sRowID, String sIndexName, FTValList oFields, StringBuffer sbError)
	{
		if (!ftUtil.goodString(sRowID)) {
			sbError.append("No row id");
			return false;
		}
		StringBuilder text = new StringBuilder(ftUtil.safeString(sArgs));
		for (Enumeration e = oFields == null ? null : oFields.keys(); e != null && e.hasMoreElements();)
			text.append(' ').append(oFields.getValString((String) e.nextElement()));
		Document doc = new Document();
		doc.add(new StringField(ID, sRowID, Field.Store.YES));
		doc.add(new TextField(TEXT, text.toString(), Field.Store.NO));
		try (IndexWriter w = writer(sIndexName, IndexWriterConfig.OpenMode.APPEND)) {
			w.updateDocument(new Term(ID, sRowID), doc);
			return true;
		} catch (IOException e) {
			sbError.append(e.getMessage());
			return false;
		}
	}

	/** sArgs names the index; removes the row of the id. */
	public boolean IndexRemove(String sArgs, String sRowID, String sIndexType, StringBuffer sbError)
	{
		try (IndexWriter w = writer(sArgs, IndexWriterConfig.OpenMode.APPEND)) {
			w.deleteDocuments(new Term(ID, sRowID));
			return true;
		} catch (IOException e) {
			sbError.append(e.getMessage());
			return false;
		}
	}

	/** Dates are indexed as text: the date as given. */
	public boolean SearchDateToNative(String sDate, StringBuffer sOut, String sDateFormat, String sMask,
			StringBuffer sbError)
	{
		sOut.append(ftUtil.safeString(sDate));
		return true;
	}

	public IList Search(String sCollection, String sQuery, String sSortMap, int iMaxHits, FTValList oFields,
			String sMask, String sOptions, String sTimeout, StringBuffer sbError)
	{
		ICS ics = app.iRequestObject.GetICSObject();
		// Only a folder that is there is opened: opening one makes it.
		boolean indexed = Files.isDirectory(dir(sCollection)) && IndexExists(sCollection, null, sbError);
		IndexSourceMetadata assets = indexed ? null
				: new AssetIndexSourceConfigImpl(ics).getConfiguration(sCollection);
		if (assets != null) {
			try {
				QueryExpression query = SearchUtils.newQuery(ftUtil.safeString(sQuery));
				query.setMaxResults(iMaxHits);
				SearchResult<ResultRow> result = new SearchEngineConfigImpl(ics).getEngine(assets.getSearchEngineName())
						.search(Collections.singletonList(sCollection), query);
				List<ResultRow> rows = new ArrayList<ResultRow>();
				while (result.hasNext())
					rows.add(result.next());
				DoubleStringList list = new DoubleStringList(rows.size(), ID, "score");
				for (int i = 0; i < rows.size(); i++)
					list.setRow(i, String.valueOf(rows.get(i).getIndexData(ID).getData()),
							Double.toString(rows.get(i).getRelevance()));
				return list;
			} catch (Exception e) {
				sbError.append(e.getMessage());
				return null;
			}
		}
		if (!indexed) {
			sbError.append("No index " + sCollection);
			return null;
		}
		try (DirectoryReader reader = DirectoryReader.open(FSDirectory.open(dir(sCollection)))) {
			BooleanQuery.Builder query = new BooleanQuery.Builder();
			try (TokenStream ts = analyzer.tokenStream(TEXT, ftUtil.safeString(sQuery))) {
				CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
				ts.reset();
				while (ts.incrementToken())
					query.add(new TermQuery(new Term(TEXT, term.toString())), BooleanClause.Occur.SHOULD);
				ts.end();
			}
			IndexSearcher searcher = new IndexSearcher(reader);
			ScoreDoc[] hits = searcher.search(query.build(), iMaxHits > 0 ? iMaxHits : Math.max(1, reader.numDocs())).scoreDocs;
			DoubleStringList list = new DoubleStringList(hits.length, ID, "score");
			for (int i = 0; i < hits.length; i++)
				list.setRow(i, searcher.doc(hits[i].doc).get(ID), Float.toString(hits[i].score));
			return list;
		} catch (IOException e) {
			sbError.append(e.getMessage());
			return null;
		}
	}
}
