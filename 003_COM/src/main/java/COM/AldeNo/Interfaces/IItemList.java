/*
 * The dependencies a page records while it is generated: the items and blobs it shows. Recording
 * happens between requestStart and requestEnd, and the page cache stores the lists with the page.
 */
package COM.AldeNo.Interfaces;

import java.util.Date;
import java.util.Iterator;

public interface IItemList {

	void requestStart(ICS ics);

	/**
	 * @param bCommit true to keep the items recorded since requestStart
	 */
	void requestEnd(ICS ics, boolean bCommit);

	void recordItem(ICS ics, String id);

	void recordItem(ICS ics, String id, String time);

	void recordItem(ICS ics, String id, String time, Date startDate, Date endDate);

	void recordBlob(ICS ics, String id, String blobKey);

	/**
	 * @return the recorded items, as {@link IItem}
	 */
	Iterator getList();

	/**
	 * @return the recorded blobs, as {@link IItem}
	 */
	Iterator getBlobList();
}
