/*
 * Indexes the ten sample assets of the search test source with the engine the search test helper
 * makes by name, then searches them: by exact name, by a word of the combined default field, and
 * all of them sorted by id, one page at a time.
 */
package com.ralbevex.search.lucene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.search.query.QueryExpressionImpl;
import com.ralbevex.search.query.SortOrderImpl;
import com.ralbevex.search.test.IndexSourceMetadataTestImpl;
import com.ralbevex.search.test.IndexSourceTestImpl;
import com.ralbevex.search.test.SearchEngineTestHelper;

import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LuceneSearchEngineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void indexesAndSearchesTheSampleAssets() throws Exception {
		SearchEngine engine = new SearchEngineTestHelper().getEngine("test", folder.getRoot().getAbsolutePath());
		assertNotNull(engine);
		engine.index(new IndexSourceTestImpl("Global", new IndexSourceMetadataTestImpl(), 10, true, false, false));
		List<String> global = Collections.singletonList("Global");

		SearchResult<ResultRow> byName = engine.search(global, new QueryExpressionImpl("name", Operation.EQUALS,
				"Article 3"));
		assertEquals(1, byName.getTotal());
		assertEquals("3", byName.next().getIndexData("id").getData());

		assertEquals(10, engine.search(global, new QueryExpressionImpl("Chandrasekaran")).getTotal());

		QueryExpression all = new QueryExpressionImpl("createdby", Operation.CONTAINS, "testuser");
		all.setSortOrder(Collections.<SortOrder> singletonList(new SortOrderImpl("id_sortfield_", false)));
		all.setStartIndex(1);
		all.setMaxResults(2);
		SearchResult<ResultRow> page = engine.search(global, all);
		assertEquals(10, page.getTotal());
		assertEquals("9", page.next().getIndexData("id").getData());
		assertEquals("8", page.next().getIndexData("id").getData());
		assertFalse(page.hasNext());
	}
}
