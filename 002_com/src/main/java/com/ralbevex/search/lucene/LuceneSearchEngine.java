/*
 * A search engine on Lucene indexes: each index source has its own index in a folder of its name
 * under the engine's working folder. index applies an index source: its delete query and deleted
 * rows remove documents, its new and modified rows replace the document with the same unique id;
 * rows that fail are handed back to the source at the end. A field is indexed by its descriptor:
 * tokenized text (and large text, streams and referenced files) word by word, other text as one
 * value that can also sort, numbers and dates (JDBC date text, several joined by the date
 * separator) as points that can be searched by range and sort; fields stored in the index come
 * back in the results. search runs the query made by the query converter on the named indexes
 * and gives back the page of rows the query's start index and maximum ask for, in the query's
 * sort order or by relevance.
 */
package com.ralbevex.search.lucene;

import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.cs.core.search.data.IndexData;
import com.ralbevex.cs.core.search.data.IndexRow;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.QueryConverter;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.cs.core.search.source.IndexSource;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;
import com.ralbevex.search.data.IndexDataImpl;
import com.ralbevex.search.nio.SitesSimpleNioDirectory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import oracle.sites.nio.nioPath;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.DocValuesType;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.util.BytesRef;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LuceneSearchEngine implements SearchEngine {

	private static final Log log = LogFactory.getLog("oracle.wcsites.search.lucene");

	/** The longest value a sortable text field keeps for sorting (Lucene's term limit). */
	private static final int MAX_SORT_BYTES = 32766;

	private IndexSourceConfig indexSourceConfig;

	private QueryConverter converter;

	private SearchEngineMetadata metadata;

	public void setIndexSourceConfig(IndexSourceConfig config) {
		this.indexSourceConfig = config;
	}

	public void setQueryConverter(QueryConverter converter) {
		this.converter = converter;
	}

	public void setMetadata(SearchEngineMetadata metadata) {
		this.metadata = metadata;
	}

	public void index(IndexSource indexSource) throws SearchEngineException {
		String uidField = indexSource.getConfiguration() == null ? null
				: indexSource.getConfiguration().getUniqueIDField();
		if (uidField == null) {
			throw new SearchEngineException("Index source " + indexSource.getName() + " has no unique id field");
		}
		List<IndexRow> failed = new ArrayList<IndexRow>();
		try {
			indexSource.startIndexing();
			try (Directory dir = new SitesSimpleNioDirectory(_folder(indexSource.getName()));
					IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig(LuceneQueryConverter.ANALYZER))) {
				QueryExpression deleteQuery = indexSource.getDeleteQuery();
				if (deleteQuery != null) {
					writer.deleteDocuments(_nativeQuery(deleteQuery, Collections.singletonList(indexSource.getName())));
				}
				for (IndexRow row : indexSource.getDeleted()) {
					String uid = _data(row, uidField);
					if (uid == null) {
						failed.add(row);
					} else {
						writer.deleteDocuments(new Term(uidField, uid));
					}
				}
				for (Iterable<IndexRow> rows : Arrays.asList(indexSource.getNew(), indexSource.getModified())) {
					for (IndexRow row : rows) {
						String uid = _data(row, uidField);
						try {
							if (uid == null) {
								throw new SearchEngineException("Row without " + uidField);
							}
							writer.updateDocument(new Term(uidField, uid), _document(row, uidField));
						} catch (Exception e) {
							log.error("Cannot index " + uidField + " " + uid + " of " + indexSource.getName(), e);
							failed.add(row);
						}
					}
				}
				writer.commit();
			}
		} catch (SearchEngineException e) {
			throw e;
		} catch (Exception e) {
			throw new SearchEngineException("Cannot index " + indexSource.getName(), e);
		} finally {
			indexSource.endIndexing(failed);
		}
	}

	public SearchResult<ResultRow> search(List<String> indexNames, QueryExpression query)
			throws SearchEngineException {
		List<IndexReader> readers = new ArrayList<IndexReader>();
		boolean owned = false;
		try {
			for (String name : indexNames) {
				Directory dir = new SitesSimpleNioDirectory(_folder(name));
				if (DirectoryReader.indexExists(dir)) {
					readers.add(DirectoryReader.open(dir));
				} else {
					dir.close();
				}
			}
			if (readers.isEmpty()) {
				return new Result(new ArrayList<ResultRow>(), 0);
			}
			owned = true;
			try (MultiReader reader = new MultiReader(readers.toArray(new IndexReader[readers.size()]), true)) {
				IndexSearcher searcher = new IndexSearcher(reader);
				Query q = _nativeQuery(query, indexNames);
				int start = Math.max(0, query.getStartIndex());
				int max = query.getMaxResults() > 0 ? query.getMaxResults() : Integer.MAX_VALUE - start;
				int n = Math.max(1, (int) Math.min((long) start + max, Integer.MAX_VALUE));
				Sort sort = _sort(reader, query.getSortOrder());
				TopDocs top = sort == null ? searcher.search(q, n) : searcher.search(q, n, sort, true);
				List<ResultRow> rows = new ArrayList<ResultRow>();
				for (int i = start; i < top.scoreDocs.length; i++) {
					ScoreDoc sd = top.scoreDocs[i];
					rows.add(new Row(searcher.doc(sd.doc), sd.score));
				}
				return new Result(rows, (int) Math.min(top.totalHits.value, Integer.MAX_VALUE));
			}
		} catch (SearchEngineException e) {
			throw e;
		} catch (Exception e) {
			throw new SearchEngineException("Cannot search " + indexNames, e);
		} finally {
			if (!owned) {
				for (IndexReader r : readers) {
					try {
						r.close();
					} catch (IOException e) {
						log.warn("Cannot close index reader", e);
					}
				}
			}
		}
	}

	private String _folder(String indexName) throws SearchEngineException {
		if (metadata == null || metadata.getWorkingFolder() == null) {
			throw new SearchEngineException("The search engine has no working folder");
		}
		String folder = metadata.getWorkingFolder();
		return folder + (folder.endsWith("/") || folder.endsWith("\\") ? "" : "/") + indexName;
	}

	/** The query of the converter, or of a LuceneQueryConverter when the engine was given none. */
	@SuppressWarnings("unchecked")
	private Query _nativeQuery(QueryExpression query, List<String> indexNames) throws Exception {
		QueryConverter<Query> c = converter;
		if (c == null) {
			LuceneQueryConverter lc = new LuceneQueryConverter();
			lc.setIndexSourceConfig(indexSourceConfig);
			lc.setSearchEngineMetadata(metadata);
			c = lc;
		}
		return c.getNativeForm(query, indexNames);
	}

	/** The sort of the order, by each field's kind of values in the index; null for relevance. */
	private static Sort _sort(IndexReader reader, List<SortOrder> order) {
		if (order == null || order.isEmpty()) {
			return null;
		}
		FieldInfos infos = FieldInfos.getMergedFieldInfos(reader);
		List<SortField> fields = new ArrayList<SortField>();
		for (SortOrder o : order) {
			FieldInfo fi = infos.fieldInfo(o.getFieldName());
			SortField.Type type = fi != null && fi.getDocValuesType() == DocValuesType.NUMERIC ? SortField.Type.LONG
					: SortField.Type.STRING;
			fields.add(new SortField(o.getFieldName(), type, !o.getAse()));
		}
		return new Sort(fields.toArray(new SortField[fields.size()]));
	}

	private static String _data(IndexRow row, String field) {
		IndexData d = row.getIndexData(field);
		return d == null ? null : d.getData();
	}

	/** The document of the row; the unique id field is always indexed as one stored value. */
	private static Document _document(IndexRow row, String uidField) throws IOException {
		Document doc = new Document();
		for (String name : row.getFieldNames()) {
			IndexData data = row.getIndexData(name);
			FieldDescriptor fd = data.getFieldDescriptor();
			FieldType type = fd == null || fd.getType() == null ? FieldType.TEXT : fd.getType();
			boolean stored = fd == null || !Boolean.FALSE.equals(fd.isStoredInIndex());
			boolean tokenized = fd != null && Boolean.TRUE.equals(fd.isTokenized());
			if (name.equals(uidField)) {
				doc.add(new StringField(name, data.getData(), Field.Store.YES));
				continue;
			}
			switch (type) {
			case NUMERIC:
			case DATETIME:
				_addLongs(doc, name, data.getData(), type, stored);
				break;
			case LARGE_TEXT:
				_addText(doc, name, data.getData(), stored);
				break;
			case INPUT_STREAM:
				_addText(doc, name, _read(data.getDataStream()), false);
				break;
			case FILE_REF:
				_addText(doc, name, data.getData() == null ? null
						: new String(Files.readAllBytes(nioPath.get(data.getData())), StandardCharsets.UTF_8), false);
				break;
			default:
				if (tokenized) {
					_addText(doc, name, data.getData(), stored);
				} else if (data.getData() != null) {
					doc.add(new StringField(name, data.getData(), stored ? Field.Store.YES : Field.Store.NO));
					BytesRef bytes = new BytesRef(data.getData());
					if (bytes.length <= MAX_SORT_BYTES) {
						doc.add(new SortedDocValuesField(name, bytes));
					}
				}
			}
		}
		return doc;
	}

	private static void _addText(Document doc, String name, String text, boolean stored) {
		if (text != null) {
			doc.add(new TextField(name, text, stored ? Field.Store.YES : Field.Store.NO));
		}
	}

	/**
	 * Numbers, or dates as milliseconds, as points; the first also sorts. The text is stored as
	 * given.
	 */
	private static void _addLongs(Document doc, String name, String text, FieldType type, boolean stored) {
		if (text == null || text.trim().length() == 0) {
			return;
		}
		boolean first = true;
		for (String part : type == FieldType.DATETIME ? text.split(IndexData.DateSeparator) : new String[] { text }) {
			Long v = null;
			if (type == FieldType.DATETIME) {
				Date d = com.ralbevex.cs.core.db.Util.parseJdbcDate(part);
				v = d == null ? null : Long.valueOf(d.getTime());
			} else {
				try {
					v = Long.valueOf(part.trim());
				} catch (NumberFormatException e) {
					v = null;
				}
			}
			if (v != null) {
				doc.add(new LongPoint(name, v.longValue()));
				if (first) {
					doc.add(new NumericDocValuesField(name, v.longValue()));
					first = false;
				}
			}
			doc.add(new StringField(name, part.trim(), Field.Store.NO));
		}
		if (stored) {
			doc.add(new StoredField(name, text));
		}
	}

	private static String _read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			char[] buf = new char[8192];
			for (int n = r.read(buf); n >= 0; n = r.read(buf)) {
				sb.append(buf, 0, n);
			}
		}
		return sb.toString();
	}

	/** A row found: the stored fields of its document and its relevance. */
	private static final class Row implements ResultRow {

		private final Map<String, IndexData> fields = new LinkedHashMap<String, IndexData>();

		private final double relevance;

		Row(Document doc, float score) {
			for (IndexableField f : doc.getFields()) {
				if (f.stringValue() != null && !fields.containsKey(f.name())) {
					fields.put(f.name(), new IndexDataImpl(f.name(), f.stringValue(), null));
				}
			}
			this.relevance = score;
		}

		public Set<String> getFieldNames() {
			return fields.keySet();
		}

		public IndexData getIndexData(String name) {
			return fields.get(name);
		}

		public double getRelevance() {
			return relevance;
		}
	}

	/** The page of rows found and the number of all rows the query matches. */
	private static final class Result implements SearchResult<ResultRow> {

		private final Iterator<ResultRow> rows;

		private final int total;

		Result(List<ResultRow> rows, int total) {
			this.rows = rows.iterator();
			this.total = total;
		}

		public int getTotal() {
			return total;
		}

		public boolean hasNext() {
			return rows.hasNext();
		}

		public ResultRow next() {
			if (!rows.hasNext()) {
				throw new NoSuchElementException();
			}
			return rows.next();
		}
	}
}
