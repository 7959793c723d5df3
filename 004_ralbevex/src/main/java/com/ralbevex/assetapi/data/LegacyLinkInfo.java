/*
 * Declares the fluent settings for legacy page links (pagelet, ICS or SSLink style), added on top
 * of LinkInfo's asset, template, parameters, device, webroot and site. Each setter returns E, so
 * calls chain and the expression ends with the concrete holder, which a LinkFactory.makeLink call
 * can then consume. Each setter has a matching getter that reads the stored value back. Compared
 * with LegacyBlobLinkInfo, it has no blob table, cache, CSBlobid or optimization settings. Instead
 * it adds dependency logging, tType, tid, rendermode and a forced wrapper. It shares session
 * insertion, assembler, satellite context, fragment, container type, scheme and authority with
 * LegacyBlobLinkInfo. The getter for forTtype is spelled getTType, so a search by one
 * capitalization misses the other.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.def.DependencyTypeEnum;

import oracle.javatools.annotations.Exported;

/**
 * This interface provides methods for setting additional information required 
 * to generate a legacy link (pagelet/ICS/SSLink). 
 *
 * @param <E> the type of link information holder
 */
@Exported
public interface LegacyLinkInfo<E extends LegacyLinkInfo> extends LinkInfo<E>{

    /**
     * Defines whether the session entries insertion is enabled or not.
     *
     * @param session session insertion will be performed if true, otherwise not
     *
     * @return self reference
     */
    E addSession (boolean session);
     /**
     * Sets the name of assembler used to display page content within link URL.
     *
     * @param assembler the name of component used to assemble the page content.
     *
     * @return self reference
     */
    E useAssembler(String assembler);
    
     /**
     * Sets the dependency type to log ({@code href} or {@code ref}).
     *
     * @param dependencyType the dependency type
     *
     * @return self reference
     */
    E logDep(DependencyTypeEnum dependencyType);
    
      /**
	 * Sets the satellite context.
	 *
	 * @param satelliteContext the satellite context
	 *
	 * @return self reference
	 */
	E forSatelliteContext(String satelliteContext);
	/**
	 * Sets the type of link to be used.
	 *
	 * @param tType link type e.g. "Direct"
	 *
	 * @return self reference
	 */
	E forTtype(String tType);
	/**
	 * Sets the tid identifier.
	 *
	 * @param tid the tid identifier
	 *
	 * @return self reference
	 */
	E forTid(String tid);
	/**
	 * Sets the rendermode to be used.
	 *
	 * @param rendermode rendermode e.g. "edit"
	 *
	 * @return self reference
	 */
	E forRendermode(String rendermode);

	/**
	 * Sets the fragment attribute.
	 *
	 * @param fragment fragment to be used during the link generation
	 * @return self reference
	 */
	E forFragment(String fragment);

	/**
	 * Sets the container type of the parent asset for which the link will be produced.
	 *
	 * @param container the container type of the parent asset.
	 *
	 * @return self reference
	 */
	E forContainerType(String container);
	/**
	 * Forces a specific scheme to be used in the link.
	 * @param scheme the scheme to be used (e.g. HTTP).
	 * @return self reference
	 */
	E forScheme(String scheme);
	/**
	 * Forces a specific authority to be used in the link.
	 * @param authority an URI fragment
	 * @return self reference
	 */
	E forAuthority(String authority);

    /**
     * Instructs the LinkFormatter to add a request parameter that forces a particular wrapper to be used.
     * @param wrapper wrapper to be used for generating the link
     * @return self reference
     */
    E useWrapper(String wrapper);

    /**
    * @return wrapper set for link
    */
    String getWrapper();
    /**
    * @return the name of the assembler set for link
    */

    String getAssembler();
     /**
    * Get the current value for session insertion.
    *
    * @return current setting value.
    */
    boolean getSession ();
     /**
    * Retrieve the dependency.
    *
    * @return if set dependency
    */
    DependencyTypeEnum getDep ();
    /**
    * Retrieve the SatelliteContext defined for a link.
    *
    * @return the SatelliteContext defined for a link
    */

    String getSatelliteContext();
    /**
    * @return the Type of the link
    */

    String getTType();
    /**
    * @return the tid
    */

    String getTid();
    /**
    * @return the rendermode
    */

    String getRendermode();
    /**
    * @return the fragment set for link
    */

    String getFragment();

    /**
     * Read side of forContainerType. It returns the container type of the parent asset, not of the
     * asset the link points to.
     */
    String getContainerType();
      /**
	 * Get the scheme (protocol) in use
	 * @return the protocol scheme for the URL, such as http, https etc.
	 */

    String getScheme();
	/**
	 * Get the domain name for the URL
	 * @return the domain name for the URL
	 */

    String getAuthority();
}
