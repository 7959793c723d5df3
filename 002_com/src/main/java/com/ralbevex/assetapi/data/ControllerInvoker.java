package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ModelAndView;

import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * Exposes functionality to invoke a controller action
 * 
 *
 */
@Exported
public interface ControllerInvoker {
	/**
	 *  Invoke a controller action 
	 * @param inputParameters
	 * @return the resulting model and view
	 * @throws Exception
	 */
	ModelAndView invoke(Map inputParameters) throws Exception;
}
