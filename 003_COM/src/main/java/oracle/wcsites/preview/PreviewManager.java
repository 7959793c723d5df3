/*
 * Contract for revision-aware preview: page data lookup, deploying revisioned JSP, merging element
 * arguments, streaming element source, and reporting the controller and revision of the loaded
 * page.
 */
package oracle.wcsites.preview;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.IJSPObject;

import java.io.InputStream;
import java.util.Map;

public interface PreviewManager {

	public PageData getPageData(String template, String siteentry);

	public PageData getDefaultPageData();

	public boolean isPreview();

	public boolean showDefaultIfNoRevision();

	public IJSPObject deploy(String name, StringBuffer sb);
	
    public boolean manageArguments(String eid,Map arguments,boolean template);
    
    public InputStream getInputStream();

	public String getController();

	public int getRevision();

}
