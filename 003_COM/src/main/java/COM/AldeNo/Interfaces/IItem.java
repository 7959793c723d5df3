/*
 * One dependency recorded for a page: the id of the item the page shows, the time it was recorded
 * with, the optional window in which the item is valid, and the blob key when the item is a blob.
 */
package COM.AldeNo.Interfaces;

import java.util.Date;

public interface IItem {

	String getID();

	String getTime();

	Date getStartDate();

	Date getEndDate();

	String getBlobKey();
}
