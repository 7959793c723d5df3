/*
 * Carries a controller result through three independent getters: a model map for expression
 * resolution, view markup to render, and a redirect location.
 */
package COM.AldeNo.Interfaces;

import java.util.Map;

public interface ModelAndView {
	
	/**
	 * @return a Map where you have placed objects in the map for
	 * resolution by the front-end expression language.
	 */
	public Map getModel();
	/**
	 * @return a mapped view (typically a resource on the classpath).
	 */
	public String getViewMarkup();
                                                          
	/**
	 * URL encodes this value prior to redirecting.  Note that you'll
	 * probably want to map to an url entry point.
	 * @return a location to redirect to.
	 */
	public String getRedirectView();
}
