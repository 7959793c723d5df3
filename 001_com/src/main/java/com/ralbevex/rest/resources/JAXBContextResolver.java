/*
 * Supplies JAX-RS with a JAXB context for bean classes, one context per resource config. The
 * constructor builds a context for each config's bean package from the Spring lookup. getContext
 * then returns the context whose package exactly equals the requested class's package. The
 * injected request fields are used only to build a runtime context on demand.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.ResourceConfig;
import com.ralbevex.rest.ResourceConfigs;
import com.ralbevex.rest.RuntimeContext;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;
import javax.ws.rs.ext.Providers;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;

/**
 * 
 * @jax.rs.provider
 */
@Provider
public class JAXBContextResolver implements ContextResolver<JAXBContext> {
	@Context
	private SecurityContext securityContext;
	@Context
	private UriInfo info;
	@Context
	private ServletConfig servletConfig;
	@Context
	private ServletContext servletContext;
	@Context
	private HttpServletRequest servletRequest;
	@Context
	private HttpServletResponse servletResponse;
	@Context
	private HttpHeaders headers;
	@Context
	private Providers providers;
	
	/**
	 * Keyed by bean package. If two configs name the same package, the later one replaces the
	 * earlier.
	 */
	private Map<String, JAXBContext> contexts = new HashMap<String, JAXBContext>();

	public JAXBContextResolver() throws Exception {
		//copy resource configs to map of contexts
		ResourceConfigs configs = BeanLookup.getInstance().getResourceConfigs();
		// Contexts are built eagerly, so an invalid bean package fails the resolver's construction
		// with a JAXBException instead of failing on the first request.
		for(ResourceConfig config : configs.getResourceConfigs()) {
			contexts.put(config.getBeanPackage(), new RESTJAXBContext(config));
		}
	}

	@Override
	public JAXBContext getContext(Class<?> objectType) {
		// A linear scan with an exact string comparison on the package name. A class in a
		// subpackage of a configured package does not match.
		for (Map.Entry<String, JAXBContext> entry : contexts.entrySet()) {
			String packageName = objectType.getPackage().getName();
			if (packageName.equals(entry.getKey()))
				return entry.getValue();
		}
		// Returning null tells JAX-RS that this resolver has no context for the type, so another
		// resolver or the default is used.
		return null;
	}
	
	protected RuntimeContext getContext() {
		return new GenericRuntimeContext(
			securityContext, info, 
			servletConfig, servletContext, 
			servletRequest, servletResponse, 
			headers, providers);
	}
	
	/**
	 * Thin wrapper that passes marshaller, unmarshaller and validator creation through to a
	 * context built from the config's bean package.
	 */
	public class RESTJAXBContext extends JAXBContext {
		private JAXBContext context;
		private ResourceConfig config;
		public RESTJAXBContext(ResourceConfig config) throws JAXBException {
			this.config = config;
			// newInstance with a package name needs the package to provide an ObjectFactory or a
			// jaxb.index file, as JAXB requires for a context path.
			context = JAXBContext.newInstance(config.getBeanPackage());
		}
		@Override
		public Marshaller createMarshaller() throws JAXBException {
			Marshaller rv = context.createMarshaller();
			return rv;
		}
		@Override
		public Unmarshaller createUnmarshaller() throws JAXBException {
			return context.createUnmarshaller();
		}
		@Override
		public Validator createValidator() throws JAXBException {
			return context.createValidator();
		}		
		
	}
}
