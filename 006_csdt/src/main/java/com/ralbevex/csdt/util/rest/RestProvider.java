/*
 * Offers static, one-shot queries against the server's REST API, each built as a RestTask for a
 * project's credential. Every query names a resource path under the REST base and treats only HTTP
 * 200 as success. It reads the JSON body into a bean and returns the part it needs inside an
 * AccessResponse. Any other status makes InvocationBuilder log a status message and throw a
 * RestInvocationException. The existence checks reuse these queries and turn a missing entity,
 * such as when no ticket was obtained, into AccessResponse.noCreds().
 */
package com.ralbevex.csdt.util.rest;

import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.util.Transformers;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.enumeration.ResourceType;
import com.ralbevex.csdt.valueobject.service.DeviceGroups;
import com.ralbevex.csdt.valueobject.service.RootElement;
import com.ralbevex.csdt.valueobject.ui.ControllerElement;
import com.ralbevex.rest.beans.AclsBean;
import com.ralbevex.rest.beans.AssetInfo;
import com.ralbevex.rest.beans.AssetTypesBean;
import com.ralbevex.rest.beans.AssetsBean;
import com.ralbevex.rest.beans.EnabledType;
import com.ralbevex.rest.beans.EnabledTypesBean;
import com.ralbevex.rest.beans.SiteBean;
import com.ralbevex.rest.beans.SitesBean;
import com.ralbevex.rest.beans.Type;
import com.ralbevex.rest.beans.UserBean;
import com.ralbevex.rest.beans.UserSite;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.client.SyncInvoker;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Shell;

/**
 * Class providing REST operations against the server.
 */
public class RestProvider {

	private RestProvider() {

		// prevent instantiation
	}

	/**
	 * Returns users' sites.
	 * 
	 * @param shell
	 *            the active shell
	 * @param project
	 *            Project containing desired credential
	 * @param username
	 *            Username
	 * @return obtained sites
	 */
	public static AccessResponse<List<UserSite>> getUserSites(Shell shell, ProjectId project, String username) {

		// Requests <baseUrl>/REST/users/<username>?multiticket=<ticket>; for example, username
		// editor gives the path users/editor. A 404 or 401 throws from InvocationBuilder with a
		// message naming the user and the status. Status.fromStatusCode returns null for codes
		// outside its enum, which then prints as null.
		return RestTask.<List<UserSite>>createFor(project)// /users/<user>
				.target(tgt -> tgt.path("users").path(username))
				.successWhen(response -> Status.fromStatusCode(response.getStatus()) == Status.OK)
				.onSuccess(response -> response.readEntity(UserBean.class).getSites())
				.errorMessage(response -> "Reading sites for user: " + username + " returned status: "
						+ Status.fromStatusCode(response.getStatus()))
				.invoke(SyncInvoker::get).execute(shell);
	}

	/**
	 * Returns asset types existing on the server.
	 * 
	 * @param shell
	 *            the active shell
	 * @param project
	 *            Project containing desired credential
	 * @return obtained types
	 */
	public static AccessResponse<Collection<Type>> getAllAssetTypes(Shell shell, ProjectId project) {

		// Lists every asset type on the server from the types resource, with no site filter, and
		// returns the bean's type collection as read.
		return RestTask.<Collection<Type>>createFor(project)// /types
				.target(tgt -> tgt.path("types"))
				.successWhen(response -> Status.fromStatusCode(response.getStatus()) == Status.OK)
				.onSuccess(response -> response.readEntity(AssetTypesBean.class).getTypes())
				.errorMessage(response -> "Reading all asset types returned status: "
						+ Status.fromStatusCode(response.getStatus()))
				.invoke(SyncInvoker::get).execute(shell);
	}

	/**
	 * Returns asset types enabled for given site.
	 * 
	 * @param shell
	 *            the active shell
	 * @param project
	 *            Project containing desired credential
	 * @param siteName
	 *            Name of site to explore
	 * @return obtained types
	 */
	public static AccessResponse<List<EnabledType>> getEnabledTypes(Shell shell, ProjectId project, String siteName) {

		// Has the same shape as getUserSites but uses the path sites/<siteName>/types, so it
		// returns only the types enabled for that site.
		return RestTask.<List<EnabledType>>createFor(project)// /sites/<site>/types
				.target(tgt -> tgt.path("sites").path(siteName).path("types"))
				.successWhen(response -> Status.fromStatusCode(response.getStatus()) == Status.OK)
				.onSuccess(response -> response.readEntity(EnabledTypesBean.class).getTypes())
				.errorMessage(response -> "Reading enabled types for site: " + siteName + " returned status: "
						+ Status.fromStatusCode(response.getStatus()))
				.invoke(SyncInvoker::get).execute(shell);
	}

	/**
	 * Returns ACL items existing on the server.
	 * 
	 * @param shell
	 *            the active shell
	 * @param project
	 *            Project containing desired credential
	 * @return obtained ACL items
	 */
	public static AccessResponse<List<String>> getACLs(Shell shell, ProjectId project) {

		// Reads the acls resource and returns the plain list of ACL names held by the bean.
		return RestTask.<List<String>>createFor(project)// /acls
				.target(tgt -> tgt.path("acls"))
				.successWhen(response -> Status.fromStatusCode(response.getStatus()) == Status.OK)
				.onSuccess(response -> response.readEntity(AclsBean.class).getAcls())
				.errorMessage(response -> "Reading ACLs returned status: "
						+ Status.fromStatusCode(response.getStatus()))
				.invoke(SyncInvoker::get).execute(shell);
	}

	/**
	 * Returns sites existing on the server.
	 * 
	 * @param shell
	 *            the active shell
	 * @param project
	 *            Project containing desired credential
	 * @return obtained sites
	 */
	public static AccessResponse<SitesBean> getAllSites(Shell shell, ProjectId project) {

		// Returns the whole SitesBean instead of extracting a list, which is the input
		// RestUtil.asUserSiteBiMap takes to read ids and names.
		return RestTask.<SitesBean>createFor(project)// /sites
				.target(tgt -> tgt.path("sites"))
				.successWhen(response -> Status.fromStatusCode(response.getStatus()) == Status.OK)
				.onSuccess(response -> response.readEntity(SitesBean.class))
				.errorMessage(
						response -> "Reading Sites returned status: " + Status.fromStatusCode(response.getStatus()))
				.invoke(SyncInvoker::get).execute(shell);
	}

	/**
	 * Returns details of requested site.
	 * 
	 * @param shell
	 *            the active shell
	 * @param project
	 *            Project containing desired credential
	 * @param siteName
	 *            Name of site in question
	 * @return obtained site's details
	 */
	public static AccessResponse<SiteBean> getSite(Shell shell, ProjectId project, String siteName) {

		// Reads one site's details at sites/<siteName>, and the error message names that site.
		return RestTask.<SiteBean>createFor(project)// /sites/<site>
				.target(tgt -> tgt.path("sites").path(siteName))
				.successWhen(response -> Status.fromStatusCode(response.getStatus()) == Status.OK)
				.onSuccess(response -> response.readEntity(SiteBean.class))
				.errorMessage(response -> "Reading Site: " + siteName + " returned status: "
						+ Status.fromStatusCode(response.getStatus()))
				.invoke(SyncInvoker::get).execute(shell);
	}

	/**
	 * Returns list of Elements available at specified Site.
	 * 
	 * @param shell
	 *            the active shell
	 * @param project
	 *            Project containing desired credential
	 * @param siteName
	 *            Name of site to look at
	 * @return acquired {@link RootElement}s descriptor
	 */
	public static AccessResponse<List<RootElement>> getElements(Shell shell, ProjectId project, String siteName) {

		// Runs a basic search on the element type within the site, using the path
		// sites/<site>/types/<element type>/search with searchengine=dbbasic and
		// fields=id,rootelement; the join makes the two names one comma-separated value.
		return RestTask.<List<RootElement>>createFor(project)// /sites/<site>/types/<element type>/search
				.target(tgt -> tgt.path("sites").path(siteName).path("types").path(ResourceType.ELEMENT.getName())
						.path("search").queryParam("searchengine", "dbbasic")
						.queryParam("fields", String.join(",", Arrays.asList("id", "rootelement"))))
				.successWhen(response -> Status.fromStatusCode(response.getStatus()) == Status.OK).onSuccess(response -> {

					// Transformers maps the returned asset list into RootElement descriptors, and
					// only the id and rootelement fields were requested.
					return Transformers.asRootElements(response.readEntity(AssetsBean.class));
				}).errorMessage(
						response -> "Reading Elements returned status: " + Status.fromStatusCode(response.getStatus()))
				.invoke(SyncInvoker::get).execute(shell);

	}

	/**
	 * Returns list of Controllers available at specified Site.
	 * 
	 * @param shell
	 *            the active shell
	 * @param project
	 *            Project containing desired credential
	 * @param siteName
	 *            Name of site to look at
	 * @return acquired {@link ControllerElement}s descriptor
	 */
	public static AccessResponse<List<ControllerElement>> getControllers(Shell shell, ProjectId project,
			String siteName) {

		// Runs the same search as getElements but on the controller type, asking for
		// fields=id,name,description.
		return RestTask.<List<ControllerElement>>createFor(project)// /sites/<site>/types/<controller type>/search
				.target(tgt -> tgt.path("sites").path(siteName).path("types").path(ResourceType.CONTROLLER.getName())
						.path("search").queryParam("searchengine", "dbbasic")
						.queryParam("fields", String.join(",", Arrays.asList("id", "name", "description"))))
				.successWhen(response -> Status.fromStatusCode(response.getStatus()) == Status.OK)
				.onSuccess(response -> {

					// Conversion of the asset list into ControllerElement items is left to
					// Transformers.
					return Transformers.asControllerElements(response.readEntity(AssetsBean.class));
				})
				.errorMessage(response -> "Reading Controllers returned status: "
						+ Status.fromStatusCode(response.getStatus()))
				.invoke(SyncInvoker::get).execute(shell);

	}

	/**
	 * Returns all devicegroups available at specified server.
	 * 
	 * @param shell
	 *            the active shell
	 * @param project
	 *            Project containing desired credential
	 * @return acquired {@link DeviceGroups} descriptor
	 */
	public static AccessResponse<DeviceGroups> getAllDeviceGroups(Shell shell, ProjectId project) {

		// Searches device groups across the whole server rather than within a site, because the
		// path starts at types; the requested fields are name, description and devicegroupsuffix.
		return RestTask.<DeviceGroups>createFor(project)// /types/<device group type>/search
				.target(tgt -> tgt.path("types").path(ResourceType.DEVICE_GROUP.getName()).path("search")
						.queryParam("searchengine", "dbbasic").queryParam("fields",
								String.join(",", Arrays.asList("name", "description", "devicegroupsuffix"))))
				.successWhen(response -> Status.fromStatusCode(response.getStatus()) == Status.OK).onSuccess(response -> {

					return Transformers.asDeviceGroups(response.readEntity(AssetsBean.class));
				})
				.errorMessage(response -> "Reading Device Groups returned status: "
						+ Status.fromStatusCode(response.getStatus()))
				.invoke(SyncInvoker::get).execute(shell);

	}

	/**
	 * Checks whether given site is present on server
	 * 
	 * @param shell
	 *            the active shell
	 * @param project
	 *            Project containing desired credential
	 * @param username
	 *            Username for checking existing site
	 * @param sitename
	 *            Site to check
	 * @return whether site exists
	 */
	public static AccessResponse<Boolean> siteExists(Shell shell, ProjectId project, String username, String sitename) {

		// Both names are required, so a null fails the assertion before any request is made.
		Assert.isNotNull(username);
		Assert.isNotNull(sitename);

		// Only sites assigned to this user are checked, so a site that exists but is not assigned
		// to them reports false.
		final AccessResponse<List<UserSite>> userSitesResponse = getUserSites(shell, project, username);

		// A failed status never reaches this check because getUserSites throws; a missing entity
		// comes, for example, from RestTask obtaining no ticket.
		if (!userSitesResponse.hasEntity()) {

			// credential issue or server is down
			return AccessResponse.noCreds();
		}

		// The match is exact and case-sensitive on the site name; for example, sites [Alpha, Beta]
		// with sitename beta give false.
		return AccessResponse
				.create(userSitesResponse.entity().stream().anyMatch(item -> sitename.equals(item.getSite())));
	}

	/**
	 * Returns whether given asset type is enabled for given site.
	 * 
	 * @param shell
	 *            the active shell
	 * @param project
	 *            Project containing desired credential
	 * @param sitename
	 *            Site to check
	 * @param typename
	 *            Asset type to check
	 * @return whether type exists in site
	 */
	public static AccessResponse<Boolean> assetTypeExists(Shell shell, ProjectId project, String sitename,
			String typename) {

		// A null site name fails here, before the enabled-types request is made.
		Assert.isNotNull(sitename);

		// Reuses getEnabledTypes, so only types enabled for this site count, not every type on the
		// server.
		final AccessResponse<List<EnabledType>> enabledTypeResponse = getEnabledTypes(shell, project, sitename);

		// Handles a missing ticket the same way siteExists does.
		if (!enabledTypeResponse.hasEntity()) {

			// credential issue or server is down
			return AccessResponse.noCreds();
		}

		// Uses an exact, case-sensitive name match over the enabled types.
		return AccessResponse.create(enabledTypeResponse.entity().stream().anyMatch(item -> typename.equals(item.getName())));
	}

	/**
	 * Checks whether given template by name is present on server, searching
	 * across all sites.
	 * 
	 * @param shell
	 *            the active shell
	 * @param project
	 *            Project containing desired credential
	 * @param templateName
	 *            Name of template to check
	 * @return whether template exists
	 */
	public static AccessResponse<Boolean> templateExists(Shell shell, ProjectId project, String templateName) {

		// Rejects null, empty or whitespace-only names before any request is made.
		Assert.isLegal(StringUtils.isNotBlank(templateName));

		// Searches templates server-wide with the key built by RestUtil.buildSearchKey; for
		// example, the name Layout yields field:rootelement:equals=Layout alongside
		// searchengine=dbbasic and fields=rootelement.
		return RestTask.<Boolean>createFor(project)// /types/<template type>/search?field:rootelement:equals=<name>
				.target(tgt -> tgt.path("types").path(ResourceType.TEMPLATE.getName()).path("search")
						.queryParam("searchengine", "dbbasic").queryParam("fields", "rootelement").queryParam(
								RestUtil.buildSearchKey("rootelement", "equals"), templateName))
				.successWhen(response -> Status.fromStatusCode(response.getStatus()) == Status.OK)
				.onSuccess(response -> {

					// The bean's asset list is guarded against null, because it is wrapped in an
					// Optional before use.
					Optional<List<AssetInfo>> results = Optional
							.ofNullable(response.readEntity(AssetsBean.class).getAssetinfos());

					// Gives true only for a non-null, non-empty list, so both null and empty mean
					// no template was found.
					return results.isPresent() && !results.get().isEmpty();
				})
				.errorMessage(response -> "Searching templates returned status: "
						+ Status.fromStatusCode(response.getStatus())).invoke(SyncInvoker::get).execute(shell);
	}
}
