/*
 * Turns an asset queue, or three supplied entry lists, into an index source that hands out new,
 * modified and deleted rows. The first getter call runs startIndexing, which reads one batch from
 * the queue into `entries` and sorts it into the `_modified` and `_deleted` buckets. Each getter
 * wraps its bucket in an IndexSourceIteratorImpl built with the shared ICS and metadata.
 * endIndexing closes the run: it drops failed rows from `entries` so they stay queued, and removes
 * the rest from the queue.
 */
package com.ralbevex.search.source;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.queue.QueueException;
import com.ralbevex.cs.core.search.data.IndexRow;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.source.IndexSource;
import com.ralbevex.cs.core.search.source.IndexSourceException;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.queue.AssetIdQueueEntry;
import com.ralbevex.queue.AssetQueue;
import com.ralbevex.search.query.QueryExpressionImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssetIndexSourceImpl implements IndexSource {

	private AssetIndexSourceMetadata _metaData;

	private AssetQueue _queue;

	private String name;

	private ICS _ics;

	/**
	 * When this is zero or below, _getQueueEntries asks the queue for -1 entries instead of a
	 * positive batch size.
	 */
	private int _dequeueSize = -1;

	/**
	 * With the queue constructors these start null. startIndexing replaces any null one with an
	 * empty list, so the getters never pass null to the iterator.
	 */
	private List<AssetIdQueueEntry> _new, _modified, _deleted;;

	/**
	 * startIndexing sets this and endIndexing clears it, so entries are loaded once per run, on
	 * whichever getter is called first.
	 */
	private boolean _startIndex = false;

	/**
	 * Holds the batch last read from the queue. endIndexing later removes this list's contents
	 * from the queue.
	 */
	private List<AssetIdQueueEntry> entries;

	private static Log log = LogFactory.getLog("oracle.wcsites.search");

	public AssetIndexSourceImpl(ICS ics, String name,
			AssetIndexSourceMetadata metadata, AssetQueue queue) {
		this.name = name;
		_metaData = metadata;
		_queue = queue;
		_ics = ics;
	}

	public AssetIndexSourceImpl(ICS ics, String name,
			AssetIndexSourceMetadata metadata, AssetQueue queue, int dequeueSize) {
		this.name = name;
		_metaData = metadata;
		_queue = queue;
		_ics = ics;

	}

	/**
	 * Creates a source over the given entry lists instead of a queue.
	 * 
	 * @param ics
	 * @param name
	 * @param metadata
	 * @param _new
	 * @param _modified
	 * @param _deleted
	 */
	public AssetIndexSourceImpl(ICS ics, String name,
			AssetIndexSourceMetadata metadata, List<AssetIdQueueEntry> _new,
			List<AssetIdQueueEntry> _modified, List<AssetIdQueueEntry> _deleted) {
		this.name = name;
		_metaData = metadata;
		_ics = ics;
		this._new = _new;
		this._modified = _modified;
		this._deleted = _deleted;

	}

	public String getName() {
		return name;
	}

	/**
	 * Queue entries never go into `_new`, because adds are routed to `_modified`. This yields rows
	 * only from a list given to the list constructor.
	 */
	public Iterable<IndexRow> getNew() throws IndexSourceException {
		if (!_startIndex)
			startIndexing();
		return _getData(this._new);
	}

	public Iterable<IndexRow> getModified() throws IndexSourceException {
		if (!_startIndex)
			startIndexing();

		return _getData(this._modified);
	}

	public Iterable<IndexRow> getDeleted() throws IndexSourceException {
		if (!_startIndex)
			startIndexing();

		return _getData(this._deleted);
	}

	/**
	 * Returns a query only for a queue whose action is Delete. A SiteId queue gives siteid = the
	 * queue's site id, or null if that id is absent. An AssetType queue gives AssetType = type,
	 * with subtype ANDed on when present: type "Article" with no subtype gives a single clause.
	 */
	public QueryExpression getDeleteQuery() {
		if (null == _queue) {
			return null;
		}
		if ("Delete".equalsIgnoreCase(_queue.getAction())) {
			if ("SiteId".equalsIgnoreCase(_queue.getQueueType())) {
				Long siteid = _queue.getSiteid();
				if (null != siteid)
					return new QueryExpressionImpl("siteid",
							Operation.EQUALS, siteid.toString());
			} else if ("AssetType".equalsIgnoreCase(_queue.getQueueType())) {
				Long siteid = _queue.getSiteid();
				String assettype = _queue.getType();
				String subtype = _queue.getSubtype();
				if (null != assettype) {
					QueryExpression assettypeQuery = new QueryExpressionImpl(
							"AssetType", Operation.EQUALS, assettype);
					if (null != subtype)
						assettypeQuery.and("subtype", Operation.EQUALS, subtype);
					return assettypeQuery;
				}
			}

		}
		return null;
	}

	public void startIndexing() throws IndexSourceException {
		_new = null == _new ? new ArrayList<AssetIdQueueEntry>() : _new;
		_modified = null == _modified ? new ArrayList<AssetIdQueueEntry>()
				: _modified;
		_deleted = null == _deleted ? new ArrayList<AssetIdQueueEntry>()
				: _deleted;
		// List-based sources have no queue, so only the supplied lists are indexed.
		if (null != _queue)
			_getQueueEntries();
		_startIndex = true;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.search.source.IndexSource#endIndexing(java.util.List)
	 */
	public void endIndexing(List<IndexRow> failed) {
		// Each failed row is matched to a queued entry by its AssetType and id data. The match is
		// dropped from `entries`, so it is not removed from the queue and will be read again on
		// the next run. All remaining entries are then removed from the queue, and a
		// QueueException is rethrown unchecked.
		_startIndex = false;
		if (failed != null	&& !failed.isEmpty()) {				
			for (IndexRow row : failed){
				String assetType = row.getIndexData("AssetType").getData();
				String assetId = row.getIndexData("id").getData();				
				if(Utilities.goodString(assetType) && Utilities.goodString(assetId)){	
					for(AssetIdQueueEntry entry : entries){
						// The numeric id is compared as decimal text, so entry id 1234 matches row
						// id "1234".
						if(assetType.equals(entry.getType()) && assetId.equals(Long.toString(entry.getId()))){
							// The break straight after removal keeps the for-each iterator from
							// advancing over a list that was just changed.
							entries.remove(entry);
							break;
						}						
					}					
				}				
			}					
		}
		if (_queue != null && !entries.isEmpty()) {
			try {
				_queue.removeQueueEntries(entries);
				entries.clear();
			} catch (QueueException qex) {
				throw new RuntimeException(qex);
			}
		}
	}

	public IndexSourceMetadata getConfiguration() {
		return this._metaData;
	}

	/**
	 * The iterator is built on the first call and that same instance is returned afterwards. A
	 * second pass therefore resumes where the first stopped instead of restarting.
	 */
	private Iterable<IndexRow> _getData(final Iterable<AssetIdQueueEntry> data) {
		return new Iterable<IndexRow>() {
			private Iterator<IndexRow> _iterator;

			public Iterator<IndexRow> iterator() {
				if (null == _iterator) {
					_iterator = new IndexSourceIteratorImpl(_ics, data,
							_metaData);
				}
				return _iterator;
			}
		};
	}

	/**
	 * Both ADD and UPDATE entries go to `_modified` only if `contains` finds no equal entry there.
	 * Every other op is appended to `_deleted` without that check. A QueueException is logged
	 * only, and the buckets and `entries` are left unchanged.
	 */
	private synchronized void _getQueueEntries() {
		try {
			if (this._dequeueSize > 0) {
				entries = _queue.getQueueEntries(this._dequeueSize);
			} else {
				entries = _queue.getQueueEntries(-1);
			}
			for (AssetIdQueueEntry entry : entries) {
				// add
				if (entry.getOp().equals(AssetIdQueueEntry.OP_TYPE.ADD)) {
					// re-indexed even for create event.
					if (!_modified.contains(entry)) {
						_modified.add(entry);
					}
				}
				// update
				else if (entry.getOp().equals(AssetIdQueueEntry.OP_TYPE.UPDATE)) {
					if (!_modified.contains(entry)) {
						_modified.add(entry);
					}
				} else {
					_deleted.add(entry);
				}
			}
		} catch (QueueException e) {
			log.error("Exception caught in getting Queue Entries from Queue "
					+ _queue + "\n" + e);
		}
	}

}
