package COM.AldeNo.Security.Context;

import com.ralbevex.security.common.SecurityBasis;

/**
 * Gives the "sites" security context: the legacy context built on the installation's
 * SecurityBasis, created once.
 */
public final class SitesSecurity {

	private static SecurityContext context = null;

	private SitesSecurity() {
	}

	public static synchronized SecurityContext Context() {
		if (context == null) {
			BasicSecurityContextImpl basic = new BasicSecurityContextImpl();
			basic.setSecurityBasis(SecurityBasis.getInstance());
			context = basic;
		}
		return context;
	}
}
