/*
 * Fills Map fields of a controller with values taken from the current request. processAnnotation
 * looks at the fields declared on the controller's own class. For each one marked
 * InitRequestValuesMap, it picks a source from the annotation's type: request query parameters,
 * ICS variables, ICS session variables or, for any other type, the HTTP headers. Each source
 * builds a new HashMap, so no two fields share a map.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.AnnProcessor;
import COM.AldeNo.Interfaces.Controller;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.InitRequestValuesMap;
import com.ralbevex.assetapi.data.RequestValuesType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InitRequestValuesMapAnnotationProcessor implements AnnProcessor
{
	private static Log log = LogFactory.getLog("oracle.wcsites.xcelerate.asset");

	public InitRequestValuesMapAnnotationProcessor(){

	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Interfaces.AnnProcessor#processAnnotation(COM.AldeNo.Interfaces.ICS, COM.AldeNo.Interfaces.Controller, java.util.Map)
	 */
	public void processAnnotation(ICS ics, Controller controller, Map params) {
		Class controllerClass = controller.getClass();

		// find declared fields for map object that annotate with InitRequestValuesMap
		Field[] fields = controllerClass.getDeclaredFields();
		for(Field field: fields){
			InitRequestValuesMap annotation = field.getAnnotation(InitRequestValuesMap.class);
			if(null !=annotation){
				try {
					// The check passes only when the field's declared type is Map or a supertype
					// of it; a field typed as HashMap is rejected.
					if(field.getType().isAssignableFrom(Map.class)){
						// setAccessible lets private controller fields be written.
						field.setAccessible(true);
						field.set(controller,_getRequestValuesMap(ics,annotation));
					}else{
						// A field of the wrong type goes through the same catch as an access
						// failure: it is logged and left unset, and the loop moves on to the next
						// field.
						throw new IllegalAccessException("Field for annotation of InitRequestValuesMap has to be typed of Map<String, Object>");
					}
				}catch (IllegalAccessException e) {
					log.error(e);
				}
			}
		}
	}

	private Map<String, Object> _getRequestValuesMap(ICS ics, InitRequestValuesMap annotation) {
		Map<String, Object> ret = null;
		if(RequestValuesType.QUERY_PARAMS.equals(annotation.type())){
			ret = _getQueryParams(ics);
		}else if(RequestValuesType.VARIABLES.equals(annotation.type())){
			ret =  _getICSVariables(ics);
		}else if(RequestValuesType.SESSION_VARIABLES.equals(annotation.type())){
			ret =  _getICSSessionVariables(ics);
		}else{
			// Any type other than the three checked above, including the header type, falls
			// through to the header map.
			ret =  _getHeadersMap(ics);
		}
		return ret;
	}

	private Map<String, Object> _getQueryParams(ICS ics) {
		Map<String, Object> ret = new HashMap<String, Object>();
		// With no servlet behind the ICS, an empty map is returned.
		if(null != ics.getIServlet()){
	        HttpServletRequest httpRequest = ics.getIServlet().getServletRequest();        
	        Enumeration<String> paramNamesEn = httpRequest.getParameterNames();
	        while(paramNamesEn.hasMoreElements()){
	        	String paramName = paramNamesEn.nextElement();
	        	List<String> paramValues = new ArrayList<String>();
	        	String[] paramValuesArray = httpRequest.getParameterValues(paramName);
	        	if(paramValuesArray != null){
	        		// Each parameter maps to a list of all its values, so ?a=1&a=2 gives a -> [1,
	        		// 2]; Arrays.asList gives a fixed-size list, and a parameter with no values
	        		// keeps an empty list.
	        		paramValues = Arrays.asList(paramValuesArray);
	        	}
	        	ret.put(paramName, paramValues);
	        }
		}
		return ret;
	}

	private Map<String, Object> _getICSSessionVariables(ICS ics) {
		Enumeration enumeration =  ics.GetSSVars();
		Map<String, Object> ret = new HashMap<String, Object>();
		while(enumeration.hasMoreElements()){
			Object element = enumeration.nextElement();
			// Session variable names are cast to String, so every name in the enumeration must be
			// one.
			ret.put((String)element, ics.GetSSVar((String)element));
		}
		return ret;
	}

	private Map<String, Object> _getICSVariables(ICS ics) {
		Enumeration enumeration =  ics.GetVars();
		Map<String, Object> ret = new HashMap<String, Object>();
		while(enumeration.hasMoreElements()){
			Object element = enumeration.nextElement();
			// Null names are skipped here, unlike in the session-variable map.
			if(null != element){
				ret.put((String)element, ics.GetVar((String)element));
			}
		}
		return ret;
	}

	private Map<String, Object> _getHeadersMap(ICS ics) {
		Map<String, Object> ret = new HashMap<String, Object>();
		if(null != ics.getIServlet()){
			Enumeration headerEn = ics.getIServlet().getServletRequest().getHeaderNames();
			while(headerEn.hasMoreElements()){
				String headerName = (String) headerEn.nextElement();
				// A header sent several times keeps all its values, in the order the request gives
				// them.
				Enumeration<String> valuesEn = ics.getIServlet().getServletRequest().getHeaders(headerName);
				List<String> valuesList = new ArrayList<String>();
				while(valuesEn.hasMoreElements()){
					valuesList.add(valuesEn.nextElement());
				}
				ret.put(headerName, valuesList);
			}
		}
		return ret;
	}
}
