/*
 * Documents the REST API from the resource classes the configured resource configs register: one
 * entry per path, with the HTTP methods answered there, sorted by path.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ResourceConfig;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.beans.Doc;
import com.ralbevex.rest.beans.DocsBean;
import com.ralbevex.rest.resources.BeanLookup;
import com.ralbevex.rest.service.DocsService;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.Path;

public class DocsServiceImpl implements DocsService {

	@Override
	public RESTResponse<DocsBean> getDocs(RuntimeContext context) {
		Map<String, Doc> docs = new TreeMap<String, Doc>();
		for (ResourceConfig config : BeanLookup.getInstance().getResourceConfigs().getResourceConfigs()) {
			for (Class<?> resource : config.getResourceClasses()) {
				Path classPath = resource.getAnnotation(Path.class);
				if (classPath == null) {
					continue;
				}
				for (Method method : resource.getMethods()) {
					String httpMethod = getHttpMethod(method);
					if (httpMethod == null) {
						continue;
					}
					Path methodPath = method.getAnnotation(Path.class);
					String path = join(classPath.value(), methodPath == null ? "" : methodPath.value());
					Doc doc = docs.get(path);
					if (doc == null) {
						doc = new Doc();
						doc.setPath(path);
						docs.put(path, doc);
					}
					if (!doc.getMethods().contains(httpMethod)) {
						doc.getMethods().add(httpMethod);
					}
				}
			}
		}
		DocsBean bean = new DocsBean();
		bean.getDocumentation().addAll(docs.values());
		return new GenericRESTResponse<DocsBean>(bean);
	}

	// The method's JAX-RS designator (GET, PUT, ...), or null for a method that answers no request.
	private static String getHttpMethod(Method method) {
		for (Annotation a : method.getAnnotations()) {
			HttpMethod designator = a.annotationType().getAnnotation(HttpMethod.class);
			if (designator != null) {
				return designator.value();
			}
		}
		return null;
	}

	// Joins two path templates with exactly one slash between them and one in front.
	private static String join(String classPath, String methodPath) {
		String path = "/" + classPath.replaceAll("^/+|/+$", "");
		String sub = methodPath.replaceAll("^/+|/+$", "");
		return sub.isEmpty() ? path : path + "/" + sub;
	}
}
