/*
 * The inventory class named by the property cs.IItemList: the items and blobs one page evaluation
 * depends on. Items recorded between requestStart and requestEnd are pending; requestEnd keeps
 * them (bCommit) or drops them. Each distinct record is kept once, in the order recorded. Blobs are
 * recorded unless the property cs.recordBlobInventory is false.
 */
package COM.AldeNo.Interfaces;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ItemList implements IItemList {

	private final Set<IItem> items = new LinkedHashSet<IItem>();
	private final Set<IItem> pendingItems = new LinkedHashSet<IItem>();
	private final Set<IItem> blobs = new LinkedHashSet<IItem>();
	private final Set<IItem> pendingBlobs = new LinkedHashSet<IItem>();
	/**
	 * While false, record drops every item, so records made before requestStart or after
	 * requestEnd are lost.
	 */
	private boolean recording = false;

	public void requestStart(ICS ics) {
		// Dropping leftovers here discards pending records of an earlier request that never
		// reached requestEnd; committed items stay across requests.
		pendingItems.clear();
		pendingBlobs.clear();
		recording = true;
	}

	public void requestEnd(ICS ics, boolean bCommit) {
		// Without a commit the pending records are thrown away and the kept sets stay as they
		// were.
		if (bCommit) {
			items.addAll(pendingItems);
			blobs.addAll(pendingBlobs);
		}
		pendingItems.clear();
		pendingBlobs.clear();
		recording = false;
	}

	public void recordItem(ICS ics, String id) {
		record(pendingItems, new Item(id, null, null, null, null));
	}

	public void recordItem(ICS ics, String id, String time) {
		record(pendingItems, new Item(id, time, null, null, null));
	}

	public void recordItem(ICS ics, String id, String time, Date startDate, Date endDate) {
		record(pendingItems, new Item(id, time, startDate, endDate, null));
	}

	public void recordBlob(ICS ics, String id, String blobKey) {
		// A missing property is not "false", so blobs are recorded by default; only "false" in any
		// case turns recording off.
		if (!"false".equalsIgnoreCase(ics.GetProperty("cs.recordBlobInventory")))
			record(pendingBlobs, new Item(id, null, null, null, blobKey));
	}

	public Iterator getList() {
		// The result is a copy: kept items first, then pending ones not already kept, so records
		// made while iterating are not seen. Kept {a} and pending {a, b} give a, b.
		return union(items, pendingItems).iterator();
	}

	public Iterator getBlobList() {
		return union(blobs, pendingBlobs).iterator();
	}

	private void record(Set<IItem> pending, Item item) {
		// Null ids are skipped, which equals and hashCode rely on, since they call id methods
		// unguarded.
		if (recording && item.id != null)
			pending.add(item);
	}

	private static List<IItem> union(Set<IItem> kept, Set<IItem> pending) {
		Set<IItem> all = new LinkedHashSet<IItem>(kept);
		all.addAll(pending);
		return new ArrayList<IItem>(all);
	}

	/** One recorded dependency; records with the same values are equal. */
	private static final class Item implements IItem {

		private final String id;
		private final String time;
		private final Date startDate;
		private final Date endDate;
		private final String blobKey;

		Item(String id, String time, Date startDate, Date endDate, String blobKey) {
			this.id = id;
			this.time = time;
			this.startDate = startDate;
			this.endDate = endDate;
			this.blobKey = blobKey;
		}

		public String getID() {
			return id;
		}

		public String getTime() {
			return time;
		}

		public Date getStartDate() {
			return startDate;
		}

		public Date getEndDate() {
			return endDate;
		}

		public String getBlobKey() {
			return blobKey;
		}

		public boolean equals(Object o) {
			if (!(o instanceof Item))
				return false;
			Item other = (Item) o;
			// Two records of the same id with different times or windows are different entries, so
			// both are kept.
			return id.equals(other.id) && same(time, other.time) && same(startDate, other.startDate)
					&& same(endDate, other.endDate) && same(blobKey, other.blobKey);
		}

		public int hashCode() {
			// Only id and blobKey feed the hash; equal items share both, so it agrees with equals.
			return id.hashCode() * 31 + (blobKey == null ? 0 : blobKey.hashCode());
		}

		private static boolean same(Object a, Object b) {
			return a == null ? b == null : a.equals(b);
		}
	}
}
