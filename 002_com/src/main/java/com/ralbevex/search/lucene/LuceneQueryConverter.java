/*
 * Turns a query expression into a Lucene query for the indexes LuceneSearchEngine writes. AND and
 * OR nodes become boolean queries of both sides. A text leaf is matched word by word (all words
 * required) in the default search field of the first index searched. A condition leaf matches its
 * field: EQUALS the whole value (the exact value of an untokenized field, the value's words in
 * order in a tokenized one), CONTAINS every word of the value (the value anywhere in an
 * untokenized field), STARTS_WITH a prefix, PHRASE the words in order (tokenized fields only),
 * WILDCARD a pattern with * and ?,
 * SIMILAR words spelled alike, RANGE and RANGE_INCLUSIVE the values between the first and second
 * value (dates and numbers on their numeric points, anything else as text; a null bound is open).
 * Whether a field is tokenized comes from its descriptor in the indexes searched; a field none
 * describes matches either way, its words in any order. Several values match any of them; a
 * negated condition matches the documents that do not match it.
 */
package com.ralbevex.search.lucene;

import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.cs.core.search.query.ConditionNode;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryConversionException;
import com.ralbevex.cs.core.search.query.QueryConverter;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.cs.core.util.BinaryTree;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;

public class LuceneQueryConverter implements QueryConverter<Query> {

	/** The analyzer of the tokenized fields, the same the engine indexes them with. */
	static final Analyzer ANALYZER = new StandardAnalyzer();

	private IndexSourceConfig indexSourceConfig;

	private SearchEngineMetadata metadata;

	public void setIndexSourceConfig(IndexSourceConfig indexSourceConfig) {
		this.indexSourceConfig = indexSourceConfig;
	}

	public void setSearchEngineMetadata(SearchEngineMetadata metadata) {
		this.metadata = metadata;
	}

	public Query getNativeForm(QueryExpression query, List<String> indexNames) throws QueryConversionException {
		if (query == null || query.getBinaryTree() == null) {
			return new MatchAllDocsQuery();
		}
		List<IndexSourceMetadata> mds = new ArrayList<IndexSourceMetadata>();
		if (indexSourceConfig != null && indexNames != null) {
			for (String name : indexNames) {
				IndexSourceMetadata md = indexSourceConfig.getConfiguration(name);
				if (md != null) {
					mds.add(md);
				}
			}
		}
		String defaultField = null;
		for (IndexSourceMetadata md : mds) {
			if (defaultField == null) {
				defaultField = md.getDefaultSearchField();
			}
		}
		return _convert(query.getBinaryTree(), defaultField, mds);
	}

	/** Whether the field is tokenized in the first index that describes it; null when none does. */
	private static Boolean _tokenized(List<IndexSourceMetadata> mds, String field) {
		for (IndexSourceMetadata md : mds) {
			FieldDescriptor fd = md.getFieldDescriptor(field);
			if (fd != null) {
				return Boolean.valueOf(Boolean.TRUE.equals(fd.isTokenized()));
			}
		}
		return null;
	}

	private Query _convert(BinaryTree<Object> node, String defaultField, List<IndexSourceMetadata> mds)
			throws QueryConversionException {
		Object value = node.getValue();
		if (value == ConditionNode.AND || value == ConditionNode.OR) {
			BooleanClause.Occur occur = value == ConditionNode.AND ? BooleanClause.Occur.MUST
					: BooleanClause.Occur.SHOULD;
			return new BooleanQuery.Builder().add(_convert(node.getLeft(), defaultField, mds), occur)
					.add(_convert(node.getRight(), defaultField, mds), occur).build();
		}
		if (value instanceof ConditionNode) {
			return _condition((ConditionNode) value, _tokenized(mds, ((ConditionNode) value).getFieldName()));
		}
		if (value instanceof String) {
			if (defaultField == null) {
				throw new QueryConversionException("No default search field to search \"" + value + "\" in");
			}
			return _allWords(defaultField, (String) value);
		}
		throw new QueryConversionException("Cannot convert query node " + value);
	}

	private Query _condition(ConditionNode cond, Boolean tokenized) throws QueryConversionException {
		String field = cond.getFieldName();
		List values = cond.getValues();
		if (field == null || values == null || values.isEmpty()) {
			throw new QueryConversionException("Incomplete condition on " + field);
		}
		Query ret;
		switch (cond.getOperation()) {
		case RANGE:
		case RANGE_INCLUSIVE:
			ret = _range(field, values.get(0), values.size() > 1 ? values.get(1) : null,
					cond.getOperation() == Operation.RANGE_INCLUSIVE);
			break;
		default:
			BooleanQuery.Builder any = new BooleanQuery.Builder();
			for (Object v : values) {
				any.add(_match(cond, field, _text(v), tokenized), BooleanClause.Occur.SHOULD);
			}
			ret = values.size() == 1 ? _match(cond, field, _text(values.get(0)), tokenized) : any.build();
		}
		if (cond.isNegate()) {
			return new BooleanQuery.Builder().add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST)
					.add(ret, BooleanClause.Occur.MUST_NOT).build();
		}
		return ret;
	}

	/** The query of one value of a condition other than a range. */
	private Query _match(ConditionNode cond, String field, String value, Boolean tokenized)
			throws QueryConversionException {
		List<String> words = _words(field, value);
		switch (cond.getOperation()) {
		case EQUALS:
			return _pick(tokenized, new TermQuery(new Term(field, value)), _phrase(field, words),
					_allWords(field, value));
		case CONTAINS:
			Query wildcard = new WildcardQuery(new Term(field, "*" + value + "*"));
			return _pick(tokenized, wildcard, _allWords(field, value), _allWords(field, value));
		case STARTS_WITH:
			return _pick(tokenized, new PrefixQuery(new Term(field, value)),
					new PrefixQuery(new Term(field, value.toLowerCase())),
					new PrefixQuery(new Term(field, value.toLowerCase())));
		case PHRASE:
			return _phrase(field, words);
		case WILDCARD:
			return _pick(tokenized, new WildcardQuery(new Term(field, value)),
					new WildcardQuery(new Term(field, value.toLowerCase())),
					new WildcardQuery(new Term(field, value.toLowerCase())));
		case SIMILAR: {
			BooleanQuery.Builder b = new BooleanQuery.Builder();
			for (String w : words) {
				b.add(new FuzzyQuery(new Term(field, w)), BooleanClause.Occur.MUST);
			}
			return words.isEmpty() ? new FuzzyQuery(new Term(field, value)) : b.build();
		}
		default:
			throw new QueryConversionException("Unsupported operation " + cond.getOperation() + " on " + field);
		}
	}

	/** Dates and numbers as a range of points, anything else as a range of text. */
	private Query _range(String field, Object low, Object high, boolean inclusive) {
		Long lo = _long(low);
		Long hi = _long(high);
		if ((low == null || lo != null) && (high == null || hi != null)) {
			long from = lo == null ? Long.MIN_VALUE : (inclusive ? lo.longValue() : Math.addExact(lo.longValue(), 1));
			long to = hi == null ? Long.MAX_VALUE : (inclusive ? hi.longValue() : Math.addExact(hi.longValue(), -1));
			return LongPoint.newRangeQuery(field, from, to);
		}
		return TermRangeQuery.newStringRange(field, low == null ? null : _text(low), high == null ? null : _text(high),
				inclusive, inclusive);
	}

	/** The date (milliseconds) or number of a bound, or null when it is neither. */
	static Long _long(Object v) {
		if (v instanceof Date) {
			return Long.valueOf(((Date) v).getTime());
		}
		if (v instanceof Number) {
			return Long.valueOf(((Number) v).longValue());
		}
		if (v instanceof String) {
			String s = ((String) v).trim();
			try {
				return Long.valueOf(s);
			} catch (NumberFormatException e) {
				Date d = com.ralbevex.cs.core.db.Util.parseJdbcDate(s);
				return d == null ? null : Long.valueOf(d.getTime());
			}
		}
		return null;
	}

	private static String _text(Object v) {
		return v instanceof Date ? String.valueOf(((Date) v).getTime()) : String.valueOf(v);
	}

	/**
	 * The query for an untokenized field, for a tokenized one, or, for a field of unknown kind,
	 * one that matches either the untokenized query or the given alternative.
	 */
	private static Query _pick(Boolean tokenized, Query untokenized, Query tokenizedQuery, Query either) {
		if (tokenized != null) {
			return tokenized.booleanValue() ? tokenizedQuery : untokenized;
		}
		return new BooleanQuery.Builder().add(untokenized, BooleanClause.Occur.SHOULD)
				.add(either, BooleanClause.Occur.SHOULD).build();
	}

	private static Query _phrase(String field, List<String> words) {
		return new PhraseQuery(field, words.toArray(new String[words.size()]));
	}

	private static Query _allWords(String field, String text) throws QueryConversionException {
		BooleanQuery.Builder b = new BooleanQuery.Builder();
		for (String w : _words(field, text)) {
			b.add(new TermQuery(new Term(field, w)), BooleanClause.Occur.MUST);
		}
		return b.build();
	}

	/** The words of the text as the analyzer indexes them. */
	static List<String> _words(String field, String text) throws QueryConversionException {
		List<String> ret = new ArrayList<String>();
		try (TokenStream ts = ANALYZER.tokenStream(field, text)) {
			CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
			ts.reset();
			while (ts.incrementToken()) {
				ret.add(term.toString());
			}
			ts.end();
		} catch (IOException e) {
			throw new QueryConversionException("Cannot analyze " + text, e);
		}
		return ret;
	}
}
