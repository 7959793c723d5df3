/*
 * Resolves the controller for a page, and returns null when none applies. While no install is
 * running, it loads a page helper by reflection, looks the page up in the site catalog, and asks
 * the helper for a controller based on the page name and root element. A controller is kept only
 * if its element catalog name exists as an element. Reflection failures are logged and give null.
 */
package COM.AldeNo.Common;

import COM.AldeNo.CatalogManager.ElementCatalog;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.ContentServer.SiteCatalog;
import COM.AldeNo.Interfaces.ControllerResolver;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.PageHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ControllerResolverImpl implements ControllerResolver {

	private static final Log log_jsp = LogFactory.getLog("oracle.wcsites.jsp");
	public ControllerResolverImpl() {
	}
	@Override
	public String resolve(ICS ics, String pagename) {
		try {
			String controller = null;
			if (!ContentServer.installRunning.get()) {
				ftAppLogic _cs = ((CS) ics).getManager();
				ElementCatalog elementCatalog = new ElementCatalog(_cs);
				Class pageHelperClass = null;
				pageHelperClass = Class.forName("com.zalralix.xcelerate.asset.PageHelperImpl");

				PageHelper pageHelper = (PageHelper) pageHelperClass.newInstance();

				SiteCatalog siteCatalog = new SiteCatalog(((CS) ics).getManager());
				PageData pageData = siteCatalog.get(pagename);
				// The error number is saved before the catalog and helper lookups so that it can
				// be put back at the end.
				int errno = ics.GetErrno();
				controller = pageHelper.getController(ics, pageData.getPagename(), pageData.getRootElement());
				if (null != controller && !elementCatalog.isElement(pageHelper.getControllerElementCatalogName(ics, controller))) {
					controller = null;
				}
				// the lookups' error (-101 for a page without a controller) is not the page's
				ics.SetErrno(errno);
				return controller;
			}
			log_jsp.info("InstallManager.installRunning returned true, so skip processing Controller");
			// The controller is still null here, so during an install this returns null.
			return controller;
		} catch (ClassNotFoundException e) {
			log_jsp.error(e);
		} catch (InstantiationException e) {
			log_jsp.error(e);
		} catch (IllegalAccessException e) {
			log_jsp.error(e);
		}
		return null;
	}
}
