/*
 * Extends Controller with accessors for an ICS handle, a device, query parameters, headers,
 * template and element catalog parameters, session and plain variables, a template map, view
 * markup, a redirect page name and models. Most values come in getter and setter pairs.
 */
package COM.AldeNo.Interfaces;

import com.ralbevex.cs.core.mobility.device.Device;

import java.util.List;
import java.util.Map;

public interface WCSController extends Controller {

	/**
	 * No getter for the ICS handle is declared here.
	 */
	public abstract void setICS(ICS ics);

	public abstract Device getDevice();

	public abstract void setDevice(Device device);

	/**
	 * Query parameters and headers map each name to a list, so a repeated name keeps every value.
	 */
	public abstract Map<String, List<String>> getQueryParams();

	public abstract Map<String, List<String>> getHeaders();

	public abstract Map<String, String> getTemplateParams();

	public abstract String getViewMarkup();

	public abstract List<Map<String, String>> getTemplateMap();

	public abstract Map<String, String> getSessionVariables();

	public abstract Map<String, String> getVariables();

	public abstract Map<String, String> getElementCatalogParameters();

	public abstract void setViewMarkup(String view);

	public abstract void setRedirectViewPagename(String view);

	public abstract String getRedirectViewPagename();

	public abstract void setQueryParams(Map<String, List<String>> args);

	public abstract void setHeaders(Map<String, List<String>> headers);

	public abstract void setTemplateParams(Map<String, String> templateParams);

	public abstract void setTemplateMap(List<Map<String, String>> templateMap);

	public abstract void setSessionVariables(Map<String, String> sessionVariables);

	public abstract void setVariables(Map<String, String> variables);

	public abstract void setElementCatalogParameters(Map<String, String> attributeParameters);

	/**
	 * Takes a raw Map and has no matching getter.
	 */
	public abstract void setModels(Map models);
}
