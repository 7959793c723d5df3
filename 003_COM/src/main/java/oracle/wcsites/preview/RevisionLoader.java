/*
 * Source of revisioned content. After init with the ICS, it supplies page data, elements, and the
 * current revision and controller.
 */
package oracle.wcsites.preview;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.ICS;

public interface RevisionLoader {

	public void init(ICS ics);

	int getRevision();

	public String getController();
	
	public PageData getPageData(String template, String siteentry);

	public Element getElement(String elementid,boolean isMultiValued);


}
