/*
 * Fakes an index source that reports a set of generated asset names as new, modified or deleted.
 * The constructor fills at most one of the three lists with names "Asset1" to "AssetN", with N at
 * least 10. getNew, getModified and getDeleted each wrap their list in an Iterable that yields
 * IndexSourceIteratorTestImpl rows built with the same metadata. That metadata is also returned by
 * getConfiguration.
 */
package com.ralbevex.search.test;

import com.ralbevex.cs.core.search.data.IndexRow;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.source.IndexSource;
import com.ralbevex.cs.core.search.source.IndexSourceException;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.search.source.AssetIndexSourceMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IndexSourceTestImpl implements IndexSource {

    private boolean                  _startIndex = false;
    private String                   name;
    private AssetIndexSourceMetadata meta;
    private List<String>             add         = new ArrayList<String>();
    private List<String>             update      = new ArrayList<String>();
    private List<String>             delete      = new ArrayList<String>();

    public IndexSourceTestImpl(String name, AssetIndexSourceMetadata meta,
            int numberOfAssets, boolean addIndex, boolean updateIndex,
            boolean deleteIndex) {
        this.name = name;
        this.meta = meta;
        // Small counts are raised to ten, so 3 still produces Asset1 to Asset10.
        if (numberOfAssets < 10) {
            numberOfAssets = 10;
        }
        // Flags are checked in order add, update, delete and only the first true one fills a list.
        // For example, updateIndex and deleteIndex both true leave the delete list empty.
        if (addIndex) {
            for (int k = 1; k <= numberOfAssets; k++) {
                add.add("Asset" + k);
            }
        } else if (updateIndex) {
            for (int k = 1; k <= numberOfAssets; k++) {
                update.add("Asset" + k);
            }
        } else if (deleteIndex) {
            for (int k = 1; k <= numberOfAssets; k++) {
                delete.add("Asset" + k);
            }
        }
    }

    public String getName() {
        return this.name;
    }

    public Iterable<IndexRow> getNew() throws IndexSourceException {
        return _getCreateData();
    }

    public Iterable<IndexRow> getModified() throws IndexSourceException {
        return _getUpdateData();
    }

    public Iterable<IndexRow> getDeleted() throws IndexSourceException {
        return _getDeleteData();
    }

    public QueryExpression getDeleteQuery() {
        return null;
    }

    /**
     * Only sets the flag; endIndexing clears it again and ignores the list of failed rows.
     */
    public void startIndexing() throws IndexSourceException {
        _startIndex = true;
    }

    public void endIndexing(List<IndexRow> failed) {
        _startIndex = false;
    }

    public IndexSourceMetadata getConfiguration() {
        return meta;
    }

    private Iterable<IndexRow> _getCreateData() {
        // Each call to getNew returns a new Iterable. Within one Iterable, the iterator is created
        // lazily and then reused, so a second iterator() call continues where the first stopped
        // rather than starting over.
        return new Iterable<IndexRow>() {

            private Iterator<IndexRow> _iterator;

            public Iterator<IndexRow> iterator() {
                if (null == _iterator) {
                    // The iterator reads the live add list, so names added after creation but
                    // before iteration are included.
                    _iterator = new IndexSourceIteratorTestImpl(add, meta);
                }
                return _iterator;
            }

        };
    }

    private Iterable<IndexRow> _getUpdateData() {
        return new Iterable<IndexRow>() {

            private Iterator<IndexRow> _iterator;

            public Iterator<IndexRow> iterator() {
                if (null == _iterator) {
                    _iterator = new IndexSourceIteratorTestImpl(update, meta);
                }
                return _iterator;
            }

        };
    }

    private Iterable<IndexRow> _getDeleteData() {
        return new Iterable<IndexRow>() {

            private Iterator<IndexRow> _iterator;

            public Iterator<IndexRow> iterator() {
                if (null == _iterator) {
                    _iterator = new IndexSourceIteratorTestImpl(delete, meta);
                }
                return _iterator;
            }

        };
    }

}
