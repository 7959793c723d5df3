/*
 * Controller contract: exposes its models and handles a request, returning a dependency-aware
 * view.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.Common.ControllerException;

import java.util.Map;

public interface Controller {
	Map getModels();

	DependenciesAwareModelAndView handleRequest() throws ControllerException;
}
