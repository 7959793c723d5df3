/*
 * Builds one shared AssemblerEngine when the class loads, from the ServletRequest category of the
 * key-value store. It uses that engine to turn URL strings into servlet Definitions.
 */
package com.zalralix.xcelerate.controlpanel;

import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.cs.core.uri.AssemblerEngine;
import com.ralbevex.cs.core.uri.Definition;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public
class
ControlPanel
{
	private final static Log request_log = LogFactory.getLog("oracle.wcsites.request");
	private final static Log log = LogFactory.getLog("oracle.wcsites.cs");
	protected static Properties mProps;
	private static AssemblerEngine mAssemblerEngine;
	
	static {
		KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		// If the category is missing, only an error is logged and the engine is still built from
		// whatever mProps holds.
		Properties props = kvStore.getPropertiesByCategory("ServletRequest");
		if (null != props) {
			mProps = props;
		}
		else {
			request_log.error("Unable to read ServletRequest properties in classpath");
		}
		mAssemblerEngine = AssemblerEngine.newInstance(mProps, mProps);
	}

	/**
	 * Returns null when url is not a valid URI. Otherwise it returns whatever the engine yields
	 * for the servlet container type.
	 */
	public static Definition disassemble(String url) {
		Definition definition = null;
		try {
			URI uri = new URI(url);
			definition = mAssemblerEngine.disassemble(uri, Definition.ContainerType.SERVLET);
		} catch (URISyntaxException e) {
		}
		
		return definition;
	}

	/**
	 * Loads the resource through the thread's context class loader inside doPrivileged. It returns
	 * null if the resource is absent or cannot be loaded.
	 */
	private static Properties getResourceAsProperties(final String name) {
      Properties result = null;
      InputStream is = (InputStream) AccessController.doPrivileged(new PrivilegedAction() {
         public Object run() {
            ClassLoader threadCL = Thread.currentThread().getContextClassLoader();
            return threadCL.getResourceAsStream(name);
         }
         });
         
      if (is != null) {
         try {
            result = new Properties();
            result.load(is);
         }
         catch (IOException e) {
        	 log.error("Failure loading properties file '" + name + "' from InputStream: " + e.toString());
            result = null;
         }

         // The stream is closed whether or not loading succeeded; if closing fails, it tries once
         // more and logs only if that fails too.
         try { 
            is.close();
         }
         catch (IOException e) {
            try {is.close();} catch (IOException e2) {log.error("Failure closing InputStream on property file '" + name + "': " + e.toString());}
         }  
      }	

      return result;
   }
}
