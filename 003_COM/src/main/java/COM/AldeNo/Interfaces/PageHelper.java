/*
 * Declares site-scoped lookups, each taking an ICS handle, for controller names, template maps and
 * dependency lists, plus a listing of every controller name.
 */
package COM.AldeNo.Interfaces;

import java.util.List;
import java.util.Map;

public interface PageHelper {

	/**
	 * Interface fields are implicitly public static final, so each implementer shares these
	 * field-name constants.
	 */
	String ownerIDField = "cs_ownerid";
	String siteIDField = "site";
	String keyField = "key";
	String typeField = "type";
	String valueField = "value";
	
	String getController(ICS ics, String sSiteID, String sType);
	
	List<Map<String, String>> getTemplateMap(ICS ics, String sSiteID);

	List<String> getChildrenControllers(ICS ics, String sSiteID);

	String getControllerDep(ICS ics, String sSiteID);
	
	String getControllerElementCatalogName(ICS ics, String sSiteID);

	List<String> getTemplateDep(ICS ics, String sSiteID, String tname);
	
	String getControllerQualifiedName(ICS ics, String qualifiedPageName);

	List<String> getAllControllerNames(ICS ics) throws NoSuchFieldException;
}
