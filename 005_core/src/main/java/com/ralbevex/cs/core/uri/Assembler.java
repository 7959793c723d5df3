/*
 * Defines the contract every URI assembler follows: it receives configuration through
 * setProperties, turns a Definition into a URI with assemble, and turns a URI back into a
 * Definition with disassemble. The constants name the configuration keys and the logger shared by
 * the engine and the assemblers.
 */
package com.ralbevex.cs.core.uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import oracle.javatools.annotations.Exported;

	/**
	 * Provides support for constructing/parsing URIs.  Assemblers are
	 * registered with and used through the {@link AssemblerEngine}.
	 */
	@Exported
	public interface Assembler {
            
        	/**
        	 * Each path key is this prefix plus an application type name, since AppType.toString
        	 * returns that name; for example PROP_URIBASE_CONTENT_SERVER is "path.ContentServer"
        	 * and PROP_URIBASE_SATELLITE_SERVER is "path.SatelliteServer".
        	 */
        	public static final String PROP_PATH_PREFIX = "path.";
        	public static final String PROP_URIBASE_CONTENT_SERVER =
        		PROP_PATH_PREFIX+Definition.AppType.CONTENT_SERVER;
        	public static final String PROP_URIBASE_BLOB_SERVER =
        		PROP_PATH_PREFIX+Definition.AppType.BLOB_SERVER;
        	public static final String PROP_URIBASE_CATALOG_MANAGER =
        		PROP_PATH_PREFIX+Definition.AppType.CATALOG_MANAGER;
                public static final String PROP_URIBASE_TREE_MANAGER =
                        PROP_PATH_PREFIX+Definition.AppType.TREE_MANAGER;
                public static final String PROP_URIBASE_COOKIE_SERVER =
                        PROP_PATH_PREFIX+Definition.AppType.COOKIE_SERVER;
                public static final String PROP_URIBASE_CACHE_SERVER =
                        PROP_PATH_PREFIX+Definition.AppType.CACHE_SERVER;
                public static final String PROP_URIBASE_PAGE_DISPATCH_SERVER =
                        PROP_PATH_PREFIX+Definition.AppType.PAGE_DISPATCH_SERVER;
                public static final String PROP_URIBASE_DISPATCH_MANAGER =
                    PROP_PATH_PREFIX+Definition.AppType.DISPATCH_MANAGER;
                public static final String PROP_URIBASE_SYNC_SEED_DISPATCH_SERVER =
                    PROP_PATH_PREFIX+Definition.AppType.SYNC_SEED_DISPATCH_SERVER;
                public static final String PROP_URIBASE_SEED_DISPATCH_SERVER =
                    PROP_PATH_PREFIX+Definition.AppType.SEED_DISPATCH_SERVER;
                public static final String PROP_URIBASE_SATELLITE_SERVER =
                    PROP_PATH_PREFIX+"SatelliteServer";
        	public static final String BASE_NAME = "oracle.wcsites";
        	/**
        	 * This resolves to "oracle.wcsites.cs.core.uri.assembler"; AbstractAssembler and
        	 * AssemblerEngine both log under this name.
        	 */
        	public static final String LOG_NAME = BASE_NAME + ".cs.core.uri.assembler";
  
        
		/**
		 * Properties needed by implementating assemblers
		 * @param props
		 */
		void setProperties(Properties props);

		/**
		 * 
		 * Construct a URI as specified by the config
		 * @param def
		 *            instance of Defintion to use
		 * @return URI
		 * @throws URISyntaxException
		 */
		URI assemble(Definition def) throws URISyntaxException;


		/**
		 * A null return means this assembler does not recognize the URI, and AssemblerEngine then
		 * offers it to the next registered assembler; AbstractAssembler returns null whenever a
		 * parser marks the URI foreign.
		 */
		Definition disassemble(URI uri, Definition.ContainerType ct) throws URISyntaxException;
	}
