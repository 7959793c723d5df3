/*
 * Contract for running templates and controllers and for managing controller compilation, with B
 * carried in every CompilationResult. evaluate runs a template for a device and returns a
 * ModelAndView, and getController yields a Controller instance. compile, remove, compileAll and
 * getControllerStatuses report their outcome through CompilationResult; compileAll takes a set of
 * names to ignore.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.Common.ControllerException;

import com.ralbevex.cs.core.mobility.device.Device;

import java.io.IOException;
import java.util.Set;

import javax.script.ScriptException;

import oracle.wcsites.controllers.compilation.state.CompilationResult;

public interface ControllerProcessor<B> {
	ModelAndView evaluate(ICS ics, String templatePath, String contextVar, Device device) throws ScriptException;

	Controller getController(ICS ics, String controllerPath, String contextVar, Device device)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, ControllerException,
			IOException, Exception;

	CompilationResult<B> compile(String controller) throws Exception;

	CompilationResult<B> remove(String controller) throws Exception;

	CompilationResult<B> compileAll(Set<String> xmlIgnorelist) throws Exception;

	CompilationResult<B> getControllerStatuses() throws Exception;

	/**
	 * See {@link ControllerProcessor#compileAll(Set)}
	 */
	CompilationResult<B> compileAllNoCacheInvalidation(Set<String> xmlIgnorelist) throws Exception;

}
